package standin.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalderia.erfsa.bl.setupprep.ErfAPCLotException;
import com.jalderia.erfsa.bl.setupprep.ErfAPCService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

/**
 * The project's ErfAPCService against the APC receiver stand-in.
 */
public class ApcReceiverTest {

	@Test
	public void attachedJobsAreKeptPerLotUntilDetached() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/apc", new ApcReceiver());
		http.start();
		try {
			ErfAPCService apc = ErfAPCService.getInstance();
			apc.setAPCReceiver("http://localhost:" + http.getAddress().getPort() + "/apc");
			assertEquals(ErfAPCService.SUCC, apc.submitAttach_APCJob("S1", "LA0001.000", "12", "admin1", "<dataEntry/>"));
			assertEquals(ErfAPCService.SUCC, apc.submitDetach_APCJob("S1", "LA0001.000", "12", "admin1"));
			assertRefused(apc, "LA0001.000", "APC-Info: No sampling job for lot LA0001.000");
			assertRefused(apc, "", "lotID and erfID are required");
		} finally {
			http.stop(0);
		}
	}

	private static void assertRefused(ErfAPCService apc, String lot, String message) throws Exception {
		try {
			apc.submitDetach_APCJob("S1", lot, "12", "admin1");
			fail();
		} catch (ErfAPCLotException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}
}
