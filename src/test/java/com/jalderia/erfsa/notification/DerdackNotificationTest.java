/*
 * Connects NotificationMgr to an in-memory H2 database in Oracle mode that holds two notification
 * rules and is bound under a JNDI name. It also starts a local HTTP endpoint that records each
 * request body and answers with a fixed SOAP RaiseEventResponse. The first test raises a CANCELED
 * state change, whose rule is sent to the endpoint, and checks the parameters of the single
 * recorded request, which are rendered from server/templates. The second raises REJECTED, whose
 * MAIL rule has no recipients, and passes as long as no exception escapes. The ErfSqlDataMgr
 * instance is cleared before setup and again at teardown.
 */
package com.jalderia.erfsa.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalderia.erfsa.database.ErfConnectionPool;
import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.util.NotificationHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.db.Databases;
import standin.host.HostContextFactory;

/**
 * A notification rule of message type DERDACK turns the notification (rendered from the shipped templates)
 * into an event of the alert service.
 */
public class DerdackNotificationTest {

	private static HttpServer http;
	private static final List<String> requests = new ArrayList<>();

	@BeforeClass
	public static void setUp() throws Exception {
		// Set before any JNDI lookup, so initial contexts are created by HostContextFactory and
		// can find the binding made below.
		System.setProperty("java.naming.factory.initial", HostContextFactory.class.getName());
		// nanoTime gives each run its own database name, and DB_CLOSE_DELAY=-1 keeps the in-memory
		// data alive after this connection closes, so the pool later sees the inserted rules.
		DataSource erf1 = Databases.open("ERF1", "jdbc:h2:mem:erf1-" + System.nanoTime() + ";MODE=Oracle;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1");
		try (Connection con = erf1.getConnection(); Statement st = con.createStatement()) {
			st.executeUpdate("INSERT INTO ERF_NOTIFY (RULE_TYPE, RULE_CASE, APPROVETYPE, RECIPIENTS, MSGTYPE, MSGTEXT, MSGTEMPLATE_NAME, ENABLED)"
					+ " VALUES ('STATECHANGE', 'CANCELED', 0, NULL, 'DERDACK', 'The ERF was canceled.', 'statechange.ftl', 'Y')");
			// A MAIL rule with NULL recipients, used by the second test.
			st.executeUpdate("INSERT INTO ERF_NOTIFY (RULE_TYPE, RULE_CASE, APPROVETYPE, RECIPIENTS, MSGTYPE, MSGTEXT, MSGTEMPLATE_NAME, ENABLED)"
					+ " VALUES ('STATECHANGE', 'REJECTED', 3, NULL, 'MAIL', 'The ERF was rejected.', 'statechange.ftl', 'Y')");
		}
		HostContextFactory.bind("java:/jdbc/iqsysEmsDS", erf1);
		ErfConnectionPool pool = new ErfConnectionPool();
		pool.initialize();
		// Drops any existing instance so the next getInstance builds a fresh one, which then
		// receives this pool.
		ErfSqlDataMgr.setInstance(null);
		ErfSqlDataMgr.getInstance().setDBService(pool);

		NotificationHelper.setTemplatesLocation("server/templates");

		// Port 0 picks a free port; a backlog of 0 means the system default.
		http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/alert", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(body);
			// The handler runs on the HTTP server's thread, so additions to the shared list are
			// synchronized.
			synchronized (requests) {
				requests.add(body.toString(StandardCharsets.UTF_8.name()));
			}
			byte[] answer = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ "<RaiseEventResponse><result>1</result></RaiseEventResponse></soapenv:Body></soapenv:Envelope>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			// The declared length is the exact byte count of the UTF-8 answer.
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		http.start();

		Map<String, String> config = new HashMap<>();
		config.put("DERDACK_WSLOCATION", "http://localhost:" + http.getAddress().getPort() + "/alert");
		config.put("DERDACK_PROVIDERNAME", "EMS");
		config.put("DERDACK_EXTERNALID", "EMS-TEST");
		// Prepended to the subject: "[EMS] " + "ERF CANCELED: Gate etch split ()" gives the
		// expected SUBJECT parameter.
		config.put("MAIL_SUBJECT_PREFIX", "[EMS] ");
		NotificationMgr.getInstance().setConfig(config);
	}

	@AfterClass
	public static void tearDown() {
		http.stop(0);
		ErfSqlDataMgr.setInstance(null);
	}

	@Test
	public void stateChangeRuleRaisesEventWithRenderedTexts() throws Exception {
		SerializableErfSpec spec = new SerializableErfSpec();
		spec.setErfId(42);
		spec.getGeneral().setErfName("Gate etch split");
		// Cleared so that only the request from this call is counted.
		requests.clear();

		NotificationMgr.getInstance().notifyStateChange("CANCELED", "no wafers", spec);

		// Checked right after the call returns, so the event is expected to be sent before
		// notifyStateChange returns.
		assertEquals(1, requests.size());
		String request = requests.get(0);
		assertTrue(request, request.contains("RaiseEvent"));
		assertTrue(request, request.contains("<externalId>EMS-TEST</externalId>"));
		assertParameter(request, "ERFID", "42");
		assertParameter(request, "ERFTITLE", "Gate etch split");
		// The spec has no requester, and the rendered value for that case is "-".
		assertParameter(request, "REQUESTOR", "-");
		assertParameter(request, "RULE_TYPE", "STATECHANGE");
		assertParameter(request, "RULE_CASE", "CANCELED");
		assertParameter(request, "SUBJECT", "[EMS] ERF CANCELED: Gate etch split ()");
		// DETAILS carries HTML as escaped XML text: the rule text, the comment, then the ERF name
		// in brackets.
		assertTrue(request, request.contains("<name>DETAILS</name><value>&lt;p&gt;The ERF was canceled. no wafers  [Gate etch split - ()]&lt;/p&gt;"));
		assertTrue(request, request.contains("&lt;p&gt;Comment: no wafers&lt;/p&gt;"));
	}

	@Test
	public void mailRuleWithoutRecipientsReportsSetupErrorOnce() throws Exception {
		SerializableErfSpec spec = new SerializableErfSpec();
		spec.setErfId(43);
		spec.getGeneral().setErfName("Poly etch split");

		// No TO recipients: a MISSING_RECIPIENTS setup error is raised; the setup-error rule's
		// recipients cannot be resolved either, which must not start the setup error again.
		NotificationMgr.getInstance().notifyStateChange("REJECTED", null, spec);
	}

	/**
	 * Matches one whole parameter element, so the name and value must be adjacent with no
	 * whitespace between the tags.
	 */
	private static void assertParameter(String request, String name, String value) {
		String parameter = "<parameter><name>" + name + "</name><value>" + value + "</value></parameter>";
		assertTrue(request + " lacks " + parameter, request.contains(parameter));
	}
}
