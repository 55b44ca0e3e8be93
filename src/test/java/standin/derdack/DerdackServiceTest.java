package standin.derdack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalderia.erfsa.notification.DerdackClient;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Collections;

import javax.xml.soap.SOAPException;

import org.junit.Test;

/**
 * The project's DerdackClient against the alert service stand-in.
 */
public class DerdackServiceTest {

	@Test
	public void eventsAreNumberedAndOnlyRegisteredProvidersUnregister() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/derdack", new DerdackService());
		http.start();
		try {
			DerdackClient client = new DerdackClient();
			client.initialize("http://localhost:" + http.getAddress().getPort() + "/derdack", "ems", "pw", "EMS",
					"ERF system", "", "EMS-TEST", 5000);
			assertEquals(0, client.register());
			assertEquals(1, client.raiseEvent(Collections.singletonMap("ERFID", "17")));
			assertEquals(2, client.raiseEvent(Collections.singletonMap("ERFID", "18")));
			client.unregister();
			try {
				client.unregister();
				fail();
			} catch (SOAPException e) {
				assertEquals("Derdack service fault: Provider EMS is not registered", e.getMessage());
			}
		} finally {
			http.stop(0);
		}
	}
}
