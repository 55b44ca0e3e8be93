/*
 * Stand-in for the APC receiver (wafer sampling): takes the "controlData=<xml>" POSTs of the
 * project's ErfAPCService, keeps one sampling job per lot (AttachERF stores it, DetachERF removes
 * it) and answers with the controlResults document the service evaluates.
 */
package standin.apc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class ApcReceiver implements HttpHandler {

	private final Logger logger = LoggerFactory.getLogger(ApcReceiver.class);

	/** lot id -> controlData of the AttachERF job */
	private final Map<String, String> jobs = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String[] result;
		if (!body.startsWith("controlData=")) {
			result = new String[] { "Code EMS_1 {controlData missing}", "FAIL" };
		} else {
			result = process(URLDecoder.decode(body.substring("controlData=".length()), StandardCharsets.UTF_8));
		}
		String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<controlResults><jobResults><data>"
				+ "<dataEntry><name>resultString</name><value>" + escape(result[0]) + "</value></dataEntry>"
				+ "<dataEntry><name>resultCode</name><value>" + result[1] + "</value></dataEntry>"
				+ "</data></jobResults></controlResults>";
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** @return result string and result code */
	private String[] process(String controlData) {
		Map<String, String> context = new HashMap<>();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(controlData.getBytes(StandardCharsets.UTF_8)));
			NodeList items = doc.getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				String value = item.getElementsByTagName("value").item(0).getTextContent().trim();
				context.put(item.getElementsByTagName("name").item(0).getTextContent().trim(), value);
			}
		} catch (Exception e) {
			return new String[] { "Code EMS_1 {controlData unreadable: " + e.getMessage() + "}", "FAIL" };
		}
		String lot = context.get("lotID");
		String erf = context.get("erfID");
		if (lot == null || lot.isEmpty() || erf == null || erf.isEmpty()) {
			return new String[] { "Code EMS_1 {lotID and erfID are required}", "FAIL" };
		}
		String request = context.get("EMSRequest");
		if ("AttachERF".equals(request)) {
			jobs.put(lot, controlData);
			logger.info("APC sampling job of ERF {} attached to lot {}", erf, lot);
			return new String[] { "COMPLETE", "PASS" };
		}
		if ("DetachERF".equals(request)) {
			if (jobs.remove(lot) == null) {
				return new String[] { "{No sampling job for lot " + lot + "}", "PASS" };
			}
			logger.info("APC sampling job of ERF {} detached from lot {}", erf, lot);
			return new String[] { "COMPLETE", "PASS" };
		}
		return new String[] { "Code EMS_1 {unknown EMSRequest " + request + "}", "FAIL" };
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
