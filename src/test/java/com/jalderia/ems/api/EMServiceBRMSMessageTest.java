/*
 * Tests that updateRequestState refuses bad BRMS messages with an EMServiceBRMSException carrying
 * a fixed text. The cases are: a message type the service does not handle (signalExecution, or
 * null), a mandatory variable missing for the given type, and a variable holding the wrong Java
 * type.
 */
package com.jalderia.ems.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * BRMS messages are dispatched on their message type and checked for their mandatory variables
 * before anything is written.
 */
public class EMServiceBRMSMessageTest {

	private static EMServiceBRMSExternalInterface service;

	@BeforeClass
	public static void create() throws Exception {
		// Clearing the singleton first means getInstance creates a service for the test URL
		// instead of reusing one left behind by another test.
		EMServiceBRMS.setInstance(null);
		service = EMServiceBRMS.getInstance("//localhost:15011/ErfSaBRMSServer-test");
	}

	@AfterClass
	public static void release() throws Exception {
		// Unexports the remote object with force, even if calls are still running, and then clears
		// the singleton so later tests start fresh.
		UnicastRemoteObject.unexportObject(service, true);
		EMServiceBRMS.setInstance(null);
	}

	/**
	 * Returns the exception text. If the call is accepted, fail ends the test, so the return null
	 * is never reached.
	 */
	private static String reject(String msgType, Map<String, Object> variables) throws Exception {
		try {
			service.updateRequestState(msgType, variables);
			fail("message accepted");
			return null;
		} catch (EMServiceBRMSException e) {
			return e.getMessage();
		}
	}

	@Test
	public void unknownMessageTypesAreRejected() throws Exception {
		assertEquals("Unknown message type: signalExecution",
				reject(EMServiceBRMSConst.MSGTYPE_signalExecution, new HashMap<String, Object>()));
		assertEquals("Unknown message type: null", reject(null, new HashMap<String, Object>()));
	}

	@Test
	public void mandatoryVariablesOfEachMessageTypeAreChecked() throws Exception {
		Map<String, Object> variables = new HashMap<>();
		variables.put(EMServiceBRMSConst.SPECID, "E100");
		variables.put(EMServiceBRMSConst.SPECREV, "A");
		// With only SPECID and SPECREV set, each message type names the mandatory variable it
		// lacks: STATE for UpdateRequestState, USER for notifyHumanTaskResult.
		assertEquals("Missing parameter: " + EMServiceBRMSConst.STATE,
				reject(EMServiceBRMSConst.MSGTYPE_UpdateRequestState, variables));
		assertEquals("Missing parameter: " + EMServiceBRMSConst.USER,
				reject(EMServiceBRMSConst.MSGTYPE_notifyHumanTaskResult, variables));

		variables.put(EMServiceBRMSConst.STATE, "EFFECTIVE");
		variables.put(EMServiceBRMSConst.PROCESSINSTANCEID, "x17");
		// Once STATE is present, the check moves on to PROCESSINSTANCEID, whose value must be a
		// Long, so the string x17 is refused.
		assertEquals("Wrong data type of parameter value x17, expected class java.lang.Long",
				reject(EMServiceBRMSConst.MSGTYPE_UpdateRequestState, variables));
	}
}
