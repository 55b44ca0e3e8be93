package com.jalderia.ems.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalderia.ems.adapter.MESAdapter;
import com.jalderia.ems.adapter.exceptions.ErrorCodes;
import com.jalderia.ems.adapter.exceptions.MESException;
import com.jalderia.erfsa.bl.setupprep.ErfMESService;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.rmi.registry.LocateRegistry;
import java.rmi.server.ExportException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.db.Databases;
import standin.mes.MESManagerServer;

/**
 * Process holds set through MESActions show in the MDS process hold table that the project reads.
 */
public class MESActionsProcessHoldTest {

	private static DataSource mds1;

	@BeforeClass
	public static void startMes() throws Exception {
		try {
			LocateRegistry.createRegistry(15011);
		} catch (ExportException e) {
			// created by another test of this JVM
		}
		mds1 = Databases.open("MDS1", "jdbc:h2:mem:mds1-" + System.nanoTime() + ";MODE=Oracle;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1");
		MESManagerServer.start(mds1, "//localhost:15011/MESManager");
		ErfMESService.getInstance().setMesMgrName("//localhost:15011/MESManager");
		MESAdapter.getInstance().setSiViewUser("X-EMS");
		MESAdapter.getInstance().setSiViewPassword("pw");
	}

	/** the project's process hold query (ErfSqlMDSMainData.getProcessHolds) */
	private static List<String> processHolds(String route) throws Exception {
		List<String> result = new ArrayList<>();
		try (Connection con = mds1.getConnection(); PreparedStatement ps = con.prepareStatement(
				"select ope_no, user_id, reason_code, claim_memo from frpd_processhold where route_id = ? and hold_type='ProcessHold' and user_id = ?")) {
			ps.setString(1, route);
			ps.setString(2, MESAdapter.getInstance().getSiViewUser());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(rs.getString(1) + " " + rs.getString(3) + " " + rs.getString(4));
				}
			}
		}
		return result;
	}

	private static SerializableErfSpec specWithProcessHold(String route, String opeNo) {
		SplitMergeLot lot = new SplitMergeLot("LA0001.000");
		lot.setParent(new SplitMerge());
		PDList pdList = new PDList(lot);
		pdList.setNameMainPD_SV(route);
		PD pd = new PD(pdList);
		pd.setOperId_SV(opeNo);
		pd.setProcessHoldActive(true);
		pd.setProcessHoldReasonCode("PHEN");
		pd.setProcessHoldClaimMemo("E300 hold");
		pdList.insertPD(0, pd);
		lot.setPDList(pdList);
		SerializableErfSpec spec = new SerializableErfSpec();
		spec.getPDListMgr().getErfAreas().add(lot);
		return spec;
	}

	@Test
	public void processHoldSetThroughMESActionsShowsInMDS() throws Exception {
		MESActions.getInstance().setProcessHolds(specWithProcessHold("eE300-BR.01", "1000.0100"));

		assertEquals(List.of("1000.0100 PHEN E300 hold"), processHolds("eE300-BR.01"));
	}

	@Test
	public void duplicateHoldAndCancelOfMissingHoldFail() throws Exception {
		SerializableErfSpec spec = specWithProcessHold("eE301-BR.01", "1000.0100");
		MESActions.getInstance().setProcessHolds(spec);
		try {
			MESActions.getInstance().setProcessHolds(spec);
			fail("second hold at the same place was accepted");
		} catch (MESException e) {
			assertEquals(ErrorCodes.MES003, e.getErrorCode());
		}

		MESAdapter.getInstance().cancelProcessHold("ProcessHold", "eE301-BR.01", "1000.0100", "", "PHEN", "PHLC", true, "Cancelled by EMS");
		assertTrue(processHolds("eE301-BR.01").isEmpty());
		try {
			MESAdapter.getInstance().cancelProcessHold("ProcessHold", "eE301-BR.01", "1000.0100", "", "PHEN", "PHLC", true, "Cancelled by EMS");
			fail("cancel of a missing hold was accepted");
		} catch (MESException e) {
			assertEquals(ErrorCodes.MES004, e.getErrorCode());
		}
	}
}
