package com.jalderia.ems.bl.ei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.registry.LocateRegistry;
import java.rmi.server.ExportException;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.db.Databases;
import standin.mes.EIRecipeServer;

/**
 * The EI recipe list of a tool comes from the MQ RMI service; an unknown tool is reported as a fault.
 */
public class EICommunicationTest {

	private static EICommunication ei;

	@BeforeClass
	public static void startService() throws Exception {
		try {
			LocateRegistry.createRegistry(15011);
		} catch (ExportException e) {
			// created by another test of this JVM
		}
		EIRecipeServer.start(Databases.open("MDS1", "jdbc:h2:mem:mds1-" + System.nanoTime() + ";MODE=Oracle;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1"),
				"//localhost:15011/MQRMIService");
		ei = new EICommunication("EI.{0}.REQUEST", "//localhost:15011/MQRMIService", 10);
	}

	@Test
	public void listsTheRecipesOfATool() throws Exception {
		List<String> recipes = ei.listRecipes("ETC01");
		assertTrue(recipes.toString(), recipes.contains("GATE_ETCH"));
	}

	@Test
	public void unknownToolIsAFault() {
		try {
			ei.listRecipes("NOSUCHTOOL");
			fail("unknown tool gave a recipe list");
		} catch (EICommunicationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NOSUCHTOOL"));
		}
	}
}
