package standin.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalderia.ems.bl.mq.SoapOverMQMultiRequestExecutor;
import com.jalderia.ems.bl.mq.SoapOverMQSingleRequestExecutor;
import com.jalderia.ems.bl.mq.pcrb.PcrbApprovalStatus;
import com.jalderia.ems.bl.mq.pcrb.PcrbGetLotCountRequest;
import com.jalderia.ems.bl.mq.pcrb.PcrbGetLotCountResponse;
import com.jalderia.ems.bl.mq.pcrb.PcrbGetLotCountSoapOverMQMessageTranslator;
import com.jalderia.ems.bl.mq.pcrb.PcrbLotAttachRequest;
import com.jalderia.ems.bl.mq.pcrb.PcrbLotAttachResponse;
import com.jalderia.ems.bl.mq.pcrb.PcrbLotAttachSoapOverMQMessageTranslator;
import com.jalderia.ems.bl.mq.pcrb.PcrbMQEndpointServiceBean;
import com.jalderia.ems.bl.mq.pcrb.PcrbValidateStatusRequest;
import com.jalderia.ems.bl.mq.pcrb.PcrbValidateStatusSoapOverMQMessageTranslator;
import com.jalderia.ems.bl.mq.ril.RilMQEndpointServiceBean;
import com.jalderia.ems.bl.mq.ril.RilSoapOverMQMessageTranslator;
import com.jalderia.ems.bl.mq.rms.RmsConfigProvider;
import com.jalderia.ems.bl.mq.rms.RmsContextQuery;
import com.jalderia.ems.bl.mq.rms.RmsContextQueryResult;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The project's SOAP-over-MQ translators and executors against the RIL and PCRB responders.
 */
public class SoapOverMqRespondersTest {

	private static BrokerService broker;
	private static ActiveMQConnectionFactory factory;

	@BeforeClass
	public static void startBroker() throws Exception {
		broker = new BrokerService();
		broker.setBrokerName("responders-test");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.start();
		factory = new ActiveMQConnectionFactory("vm://responders-test?create=false");
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		broker.stop();
	}

	@Test
	public void rilAnswersKnownRecipesAndRefusesUnknownOnes() throws Exception {
		Properties recipes = new Properties();
		recipes.setProperty("ETCH/RCP-ETCH-01", "<recipe name=\"RCP-ETCH-01\"/>");
		RilResponder ril = new RilResponder(recipes);
		ril.start(factory, "RIL.REQUEST");
		RilMQEndpointServiceBean endpoint = new RilMQEndpointServiceBean();
		endpoint.initMQTestConnectionFactory(factory, "RIL.REQUEST", 10000, 20000);
		RmsConfigProvider config = new RmsConfigProvider.Builder().rmsMode("Prod").rmsSmartBodyFetch("").build();

		RmsContextQuery known = new RmsContextQuery.Builder().recipeNamespace("ETCH").recipeName("RCP-ETCH-01").equipment("ETCH01").build();
		RmsContextQuery unknown = new RmsContextQuery.Builder().recipeNamespace("ETCH").recipeName("RCP-NONE").equipment("ETCH01").build();
		Map<RmsContextQuery, RmsContextQueryResult> results = new SoapOverMQMultiRequestExecutor<>(endpoint,
				new RilSoapOverMQMessageTranslator(config)).execute(Arrays.asList(known, unknown));
		ril.stop();

		assertTrue(results.get(known).isSuccess());
		assertFalse(results.get(unknown).isSuccess());
		assertEquals("RIL-404: Recipe ETCH/RCP-NONE not found", results.get(unknown).getErrorMessage());
	}

	@Test
	public void pcrbCountsAttachedLotsAndRefusesUnknownNumbers() throws Exception {
		Properties pcrbs = new Properties();
		pcrbs.setProperty("PCRB-100", "APPROVED,2");
		pcrbs.setProperty("PCRB-200", "PENDING,5");
		PcrbResponder pcrb = new PcrbResponder(pcrbs);
		pcrb.start(factory, "PCRB.REQUEST");
		PcrbMQEndpointServiceBean endpoint = new PcrbMQEndpointServiceBean();
		endpoint.initMQTestConnectionFactory(factory, "PCRB.REQUEST", 10000, 20000);

		assertEquals(PcrbApprovalStatus.APPROVED, validate(endpoint, "PCRB-100"));
		assertEquals(PcrbApprovalStatus.PENDING, validate(endpoint, "PCRB-200"));
		assertEquals(PcrbApprovalStatus.INVALID_PCRB_NO, validate(endpoint, "PCRB-999"));

		assertEquals(2, lotCount(endpoint, "PCRB-100").getLotCount());
		assertTrue(lotCount(endpoint, "PCRB-999").isPcrbNumberInvalid());

		assertEquals(1, attach(endpoint, "PCRB-100", "LOT1").getRemainingLotCount());
		assertEquals(1, attach(endpoint, "PCRB-100", "LOT1").getRemainingLotCount());
		assertEquals(0, attach(endpoint, "PCRB-100", "LOT2").getRemainingLotCount());
		assertEquals(0, lotCount(endpoint, "PCRB-100").getLotCount());
		pcrb.stop();
	}

	private static PcrbApprovalStatus validate(PcrbMQEndpointServiceBean endpoint, String pcrbNo) {
		PcrbValidateStatusRequest request = new PcrbValidateStatusRequest();
		request.setPcrbNo(pcrbNo);
		return new SoapOverMQSingleRequestExecutor<>(endpoint, new PcrbValidateStatusSoapOverMQMessageTranslator())
				.execute(request).getStatus();
	}

	private static PcrbGetLotCountResponse lotCount(PcrbMQEndpointServiceBean endpoint, String pcrbNo) {
		PcrbGetLotCountRequest request = new PcrbGetLotCountRequest();
		request.setPcrbNo(pcrbNo);
		return new SoapOverMQSingleRequestExecutor<>(endpoint, new PcrbGetLotCountSoapOverMQMessageTranslator()).execute(request);
	}

	private static PcrbLotAttachResponse attach(PcrbMQEndpointServiceBean endpoint, String pcrbNo, String lotId) {
		PcrbLotAttachRequest request = new PcrbLotAttachRequest();
		request.setPcrbNo(pcrbNo);
		request.setLotId(lotId);
		request.setErfNo("ERF-1");
		return new SoapOverMQSingleRequestExecutor<>(endpoint, new PcrbLotAttachSoapOverMQMessageTranslator()).execute(request);
	}
}
