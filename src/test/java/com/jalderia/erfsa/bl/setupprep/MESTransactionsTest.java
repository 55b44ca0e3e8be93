/*
 * Drives lot setup transactions against an MES server backed by an in-memory H2 database, then
 * checks the database views directly. The server is bound in an RMI registry and ErfMESService is
 * pointed at it before any test. query() reads a view's first column, so each test can compare
 * what a transaction wrote with what it expects.
 */
package com.jalderia.erfsa.bl.setupprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.rmi.registry.LocateRegistry;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelsetupprep.PanelSpecLotAttachment;
import com.jalderia.erfsa.serializables.siview.setupprep.SerLotAttachList;

import standin.db.Databases;
import standin.mes.MESManagerServer;

/**
 * What lot detachment sends through the project's SiView transactions (PSM cancel, script parameter
 * delete) reaches the MDS views; a PSM the MES refuses is reported as an error.
 */
public class MESTransactionsTest {

	private static DataSource mds1;

	@BeforeClass
	public static void startMes() throws Exception {
		// The base port is shifted by the system property ems.port.offset (default 0), so parallel
		// runs can use separate ports.
		int port = 15011 + Integer.getInteger("ems.port.offset", 0);
		LocateRegistry.createRegistry(port);
		// The nanoTime suffix gives each run its own database. DB_CLOSE_DELAY=-1 keeps it alive
		// between connections. NON_KEYWORDS=VALUE allows the VALUE column used in the queries
		// below.
		mds1 = Databases.open("MDS1", "jdbc:h2:mem:mds1-" + System.nanoTime() + ";MODE=Oracle;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1");
		MESManagerServer.start(mds1, "//localhost:" + port + "/MESManager");
		// Must name the same URL the server was started under, or the transactions cannot reach
		// it.
		ErfMESService.getInstance().setMesMgrName("//localhost:" + port + "/MESManager");
	}

	/**
	 * Binds each parameter as a string, 1-based, and returns the first column of every row in
	 * result order. An empty list means no row matched.
	 */
	private static List<String> query(String sql, String... params) throws Exception {
		List<String> result = new ArrayList<>();
		try (Connection con = mds1.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(rs.getString(1));
				}
			}
		}
		return result;
	}

	/**
	 * Uses the same route and operation for both the original and the split, so only the
	 * experiment details differ between tests.
	 */
	private static txPSMs psm(String lot, String erfId) {
		txPSMs psm = new txPSMs("X-EMS", "pw", lot, erfId);
		psm.setOriginalRoute("RT-PRODA.01");
		psm.setOriginalOperation("1000.0100");
		psm.setSplitRoute("RT-PRODA.01");
		psm.setSplitOperation("1000.0100");
		return psm;
	}

	@Test
	public void psmCancelRemovesTheExperimentalLotPlan() throws Exception {
		txPSMs psm = psm("LA0001.000", "E100");
		Vector<String> wafers = new Vector<>();
		wafers.add("LA0001.000.01");
		psm.addExpLotDetail("eE100-BR.01", "1000.0300", "1000.0400", wafers);
		psm.setPSM();
		assertEquals(List.of("eE100-BR.01"), query("SELECT BRANCH_ID FROM V_EMS_PSM WHERE ERF_ID = ?", "E100"));

		// A new object built with only the lot and ERF id is enough to cancel. Afterwards both the
		// PSM row and the experiment lot row must be gone.
		psm("LA0001.000", "E100").cancelPSM();

		assertTrue(query("SELECT BRANCH_ID FROM V_EMS_PSM WHERE ERF_ID = ?", "E100").isEmpty());
		assertTrue(query("select EXPERIMENT_ID FROM V_EXPERIMENT_LOTS WHERE LOT_ID = ?", "LA0001.000").isEmpty());
	}

	@Test
	public void scriptParameterDeleteRemovesItFromTheView() throws Exception {
		txParamValue params = new txParamValue();
		// A null return is taken as success. The view then shows the value ASSIGNED under the name
		// ERFID for the lot.
		assertNull(params.setScriptParamErfIdForLot("X-EMS", "pw", "LA0002.000"));
		assertEquals(List.of("ASSIGNED"), query("select value from V_EMS_SCRIPT_PARAM where lot_id=? and name=?", "LA0002.000", "ERFID"));

		assertNull(params.delScriptParamErfIdForLot("X-EMS", "pw", "LA0002.000"));
		assertTrue(query("select value from V_EMS_SCRIPT_PARAM where lot_id=? and name=?", "LA0002.000", "ERFID").isEmpty());
	}

	@Test
	public void ppcdWrittenByTheAttachIsReadBackAsTheLotsPcrbIds() throws Exception {
		// the attach job writes the lot's PCRB ids as attachPPCD does
		SerLotAttachList lots = new SerLotAttachList();
		lots.addLotName("LA0001.000");
		SerLotAttachList.SerLot lot = lots.get(0);
		lot.getPCRBIds().add("PCRB-0001");
		lot.getPCRBIds().add("PCRB-0002");
		// Stores the two ids under the parameter name PPCD, in the form getPCRBIdString builds.
		assertNull(new txParamValue().setScriptParamPPCD4Lot("X-EMS", "pw", "LA0001.000", lot.getPCRBIdString()));
		String stored = query("select value from V_EMS_SCRIPT_PARAM where lot_id=? and name=?", "LA0001.000", "PPCD").get(0);

		// the lot attachment panel reads them back before the next attach
		class Parser extends PanelSpecLotAttachment {
			Parser() {
				// Passing null and a new service is enough to build the panel, and the local
				// subclass exposes its protected parsePPCDs.
				super(null, new ErfsaService());
			}

			Set<String> parse(String value) {
				return parsePPCDs(value);
			}
		}
		Parser parser = new Parser();
		assertEquals(Set.of("PCRB-0001", "PCRB-0002"), parser.parse(stored));
		// The branch form is parsed too. "PCRB-00123-@1" and "PCRB-00123" collapse to one id, so
		// three branches give two ids.
		assertEquals(Set.of("PCRB-00123", "PCRB-00124"),
				parser.parse("{Branch 1:.((PCRB-00123-@1)),Branch 2:.((PCRB-00123)),Branch 3:.((PCRB-00124))}"));
	}

	@Test
	public void psmRefusedByTheMESIsReportedAsError() {
		// The lot XX9999.000 is not known to the MES, so setPSM reports an error through hasError
		// and a non-"0" return code rather than an exception.
		txPSMs unknownLot = psm("XX9999.000", "E101");
		unknownLot.setPSM();
		assertTrue(unknownLot.hasError());
		assertNotEquals("0", unknownLot.getLastReturnCode());
	}
}
