/*
 * For each test, builds new in-memory H2 databases for every DBServiceEnum entry and binds them
 * under their JNDI names through HostContextFactory. It then wires a fresh ErfSqlDataMgr singleton
 * to an ErfConnectionPool initialised from those bindings. Tests work either through the manager's
 * sub-managers or through ErfSql classes on a direct ERF1 connection. saveErf stores an ERF
 * through the spec manager, specSystemStores writes the matching spec-system rows, and isChanged
 * scans the changed-report list.
 */
package com.jalderia.erfsa.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.serializables.ErfError;
import com.jalderia.erfsa.serializables.erfspec.SerializableContact;
import com.jalderia.erfsa.serializables.erfspec.SerializableContactList;
import com.jalderia.erfsa.serializables.erfspec.ErfRequestor;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.erfsa.serializables.mds.QueueTime;
import com.jalderia.erfsa.serializables.siview.setup.RecipeSetting;

import standin.db.Databases;
import standin.host.HostContextFactory;

/**
 * The data layer on the four H2 databases built from the shipped DDL and seed data, reached as
 * the server reaches them: JNDI data sources, ErfConnectionPool, ErfSqlDataMgr. Each test gets new
 * databases.
 */
public class ErfSqlDataMgrH2Test {

	/**
	 * These fields are static but are reassigned in openDatabases before every test, so no test
	 * sees an earlier test's databases.
	 */
	private static ErfSqlDataMgr mgr;
	private static DataSource erf1;

	@Before
	public void openDatabases() {
		// The JNDI factory property must be set before the pool initialises and before any
		// InitialContext is created, so that lookups resolve to the HostContextFactory bindings.
		System.setProperty("java.naming.factory.initial", HostContextFactory.class.getName());
		for (IErfConnectionPool.DBServiceEnum db : IErfConnectionPool.DBServiceEnum.values()) {
			// The nanoTime suffix keeps each test's databases apart. DB_CLOSE_DELAY=-1 keeps them
			// alive between connections within the test.
			DataSource ds = Databases.open(db.getKey(), "jdbc:h2:mem:" + db.getKey() + "-" + System.nanoTime()
					+ ";MODE=Oracle;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1");
			HostContextFactory.bind(db.getJndiName(), ds);
			// ERF1 is kept for the tests that run SQL directly instead of going through the
			// manager.
			if (db == IErfConnectionPool.DBServiceEnum.ERF1) {
				erf1 = ds;
			}
		}
		ErfConnectionPool pool = new ErfConnectionPool();
		pool.initialize();
		// Clearing the singleton makes getInstance build a new manager rather than reuse one tied
		// to the previous test's pool.
		ErfSqlDataMgr.setInstance(null);
		mgr = ErfSqlDataMgr.getInstance();
		mgr.setDBService(pool);
	}

	@Test
	public void gemdAndSetupDbJndiNamesReachTheirOwnDatabases() throws Exception {
		InitialContext context = new InitialContext();
		// Each JNDI constant must resolve to the database that holds the queried table. On the
		// wrong database, the query would throw because the table is missing.
		try (Connection gemd = ((DataSource) context.lookup(DatabaseHelper.GEMD_JNDI_NAME)).getConnection();
				Connection setupDb = ((DataSource) context.lookup(DatabaseHelper.SETUPDB_JNDI_NAME)).getConnection()) {
			// Only success matters here: running and closing the query proves that the table
			// exists in that database.
			gemd.prepareStatement("SELECT COUNT(*) FROM FABCONFIG").executeQuery().close();
			setupDb.prepareStatement("SELECT COUNT(*) FROM ERF_RECIPE_PARAMETER").executeQuery().close();
		}
	}

	@Test
	public void queueTimeWithoutLimitStaysWithoutLimit() throws Exception {
		PD pd = new PD();
		// The ID must match the PD id passed to save, because get loads queue times by the PD's
		// ID.
		pd.setID(77);
		QueueTime qt = new QueueTime.QTimeBuilder("RT-PRODA.01").setErfEndOpeNo("2000.0100")
				.setErfSpecLimit(null).setErfAction("HOLD").createQueueTime();
		try (Connection con = erf1.getConnection()) {
			ErfSql_ERF_PD_QTIME.save(con, 77, Arrays.asList(qt));
			ErfSql_ERF_PD_QTIME.get(con, pd);
		}
		assertEquals(1, pd.getQueueTimes().size());
		assertNull(pd.getQueueTimes().get(0).getErfSpecLimit());
	}

	@Test
	public void reportRowFollowsExportApprovalAndDelete() throws Exception {
		// The ERF is stored with spec id ERF-100002, and the spec system holds that spec with
		// revision A in state 1.
		saveErf("Reported ERF", "ERF-100002", "LB0001.000");
		specSystemStores("ERF-100002", "Reported ERF", 1);
		ErfSqlReportData report = mgr.getDBReportData();

		// The report row moves through these steps: export marks it changed, the next approval
		// state clears that, the update with mtr1 marks it again, and delete removes it from the
		// changed list.
		report.exportErfReport("ERF-100002", "A");
		assertTrue(isChanged("ERF-100002"));
		report.updateNextAprovalsErfReport("ERF-100002", "A", "IN APPROVAL BY MOD");
		assertFalse(isChanged("ERF-100002"));
		report.updateErfReport("ERF-100002", "A", "mtr1", 0);
		assertTrue(isChanged("ERF-100002"));
		report.deleteErfReport("ERF-100002", "A");
		assertFalse(isChanged("ERF-100002"));
	}

	@Test
	public void masterDataLookupsWithOuterJoins() {
		List<QueueTime> queueTimes = mgr.getDBMDSMain().getDefaultQueueTimes("RT-PRODA.01");
		assertTrue(queueTimes.stream().anyMatch(qt -> "1000.0100".equals(qt.getStartOpeNo())
				&& "2000.0100".equals(qt.getSvEndOpeNo()) && "ImmediateHold".equals(qt.getSvAction())));

		// With false the settings are keyed by tool, such as ETC02. With true they are keyed by
		// equipment recipe, such as ETC.GATE_ETCH.01.
		Map<String, RecipeSetting> perTool = mgr.getDBMDSMain().getLogicalRecipeSettings("LR-ETCH-MAIN", false);
		assertEquals("ETC.GATE_ETCH_B.01", perTool.get("ETC02").getEquipmentRecipe());
		assertEquals(1, perTool.get("ETC02").getRecipeParameter().size());
		assertNotNull(mgr.getDBMDSMain().getLogicalRecipeSettings("LR-ETCH-MAIN", true).get("ETC.GATE_ETCH.01"));

		assertEquals(Arrays.asList("1000.0100"), List.copyOf(mgr.getDBMDSMain().getResponsibleOpeNOs("RT-PRODA.01").values()));
		// The result map's key joins the PD and the route with a colon.
		assertEquals("FEOL", mgr.getDBMDSMain().getCarrierCategoryOfPDSelected("LITHO-EXP.01", "RT-PRODA.01").get("LITHO-EXP.01:RT-PRODA.01"));
	}

	@Test
	public void perSpecToolsWithCarrierCategoriesOfAPDAndOfARoute() {
		// With a PD and an empty route, only that PD is returned. With an empty PD and a route,
		// every PD on the route is returned. Results are keyed by PD name, and each PD's toolCC
		// maps a tool to its carrier categories.
		Map<String, PD> ofPD = mgr.getDBMDSMain().getPerSpecToolsCC4PDs("ETCH-MAIN.01", "");
		assertEquals(Map.of("ETC01", Arrays.asList("FEOL")), ofPD.get("ETCH-MAIN.01").getToolCC());
		Map<String, PD> ofRoute = mgr.getDBMDSMain().getPerSpecToolsCC4PDs("", "RT-PRODA.01");
		assertEquals(Set.of("LITHO-EXP.01", "LITHO-MEAS.01", "ETCH-MAIN.01", "ETCH-CLEAN.01"), ofRoute.keySet());
		assertEquals(Map.of("ALC01", Arrays.asList("FEOL")), ofRoute.get("LITHO-EXP.01").getToolCC());
	}

	@Test
	public void notificationRulesByTypeAndCase() {
		// A null case returns every STATECHANGE rule (3 in the seed data). Passing EFFECTIVE
		// narrows this to 1.
		assertEquals(3, mgr.getDBNotify().getNotificationsCfg("STATECHANGE", null).size());
		assertEquals(1, mgr.getDBNotify().getNotificationsCfg("STATECHANGE", "EFFECTIVE").size());
	}

	@Test
	public void emptiedErfAreaLeavesTheOtherAreaStored() throws Exception {
		try (Connection con = erf1.getConnection()) {
			// ERF 7 gets two areas: PD list 10 at SORTNR 0 holding PD 20, and PD list 11 at SORTNR
			// 1 with no PDs.
			for (String sql : new String[] {
					"INSERT INTO ERF_PDLIST (PDLIST_ID, PDLISTID_ERFINTERN) VALUES (10, 1)",
					"INSERT INTO ERF_PDLIST (PDLIST_ID, PDLISTID_ERFINTERN) VALUES (11, 2)",
					"INSERT INTO ERF_PD (PD_ID, PDLIST_ID, SORTNR, MAINPD, OPERID, PD) VALUES (20, 10, 0, 'RT-PRODA.01', '1000.0100', 'LITHO-EXP.01')",
					"INSERT INTO ERF_MAINPDLIST (ERF_ID, PDLIST_ID, SORTNR) VALUES (7, 10, 0)",
					"INSERT INTO ERF_MAINPDLIST (ERF_ID, PDLIST_ID, SORTNR) VALUES (7, 11, 1)" }) {
				try (PreparedStatement ps = con.prepareStatement(sql)) {
					ps.executeUpdate();
				}
			}
			PDListMgr areas = new PDListMgr();
			// get loads both areas into the same PDListMgr that save then writes back.
			new ErfSql_ERF_MAINPDLIST(con, 7, areas).get();
			// the second area has no PDs, so the save drops that area only
			new ErfSql_ERF_MAINPDLIST(con, 7, areas).save();

			PDListMgr reloaded = new PDListMgr();
			new ErfSql_ERF_MAINPDLIST(con, 7, reloaded).get();
			// After the reload, only the first area remains: list 10 with its single PD.
			assertEquals(1, reloaded.getErfAreas().getSplitMergeLotCount());
			assertEquals(10, reloaded.getErfArea(0).getPDList().getID());
			assertEquals(1, reloaded.getErfArea(0).getPDList().getPDSize());
		}
	}

	@Test
	public void contactNameWithApostropheIsStoredAsGivenOnUpdate() throws Exception {
		// A null spec id leaves the ERF without a spec-system link, which the contact test does
		// not need.
		int erfId = saveErf("Contacts", null, "LB0001.000");
		ErfSqlSpecContactsData contacts = new ErfSqlSpecContactsData();
		try (Connection con = erf1.getConnection()) {
			SerializableContactList added = new SerializableContactList();
			// The apostrophe goes through both the insert and the later update. The second save
			// reuses contact id 1 with a new module and flag.
			added.addContact(new SerializableContact(1, "Etch", "O'Neil", true));
			contacts.save(con, erfId, added);
			SerializableContactList changed = new SerializableContactList();
			changed.addContact(new SerializableContact(1, "Litho", "O'Neil", false));
			contacts.save(con, erfId, changed);

			SerializableContactList loaded = new SerializableContactList();
			contacts.get(con, erfId, loaded);
			// A count of 1 shows that the second save updated the existing contact instead of
			// adding one.
			assertEquals(1, loaded.getContactCount());
			assertEquals("Litho", loaded.getContact(0).m_sModule);
			assertEquals("O'Neil", loaded.getContact(0).m_sContactName);
		}
	}

	/**
	 * Builds a minimal spec: a requestor, a name, product PRODA.01, route RT-PRODA.01 and one
	 * request lot. Its cycle-time adder is merged from the loaded defaults, and the first entry is
	 * set to count 2 and value 1.0. checkAndSetDBIds runs on the adder before the save, and the
	 * ERF id set by the save is returned.
	 */
	private static int saveErf(String name, String specId, String lot) throws Exception {
		ErfRequestor requestor = new ErfRequestor();
		requestor.userId = "req1";
		SerializableErfSpec spec = new SerializableErfSpec();
		spec.setToNew("FAB1", "req1", requestor, false);
		spec.getGeneral().setErfName(name);
		spec.getGeneral().setErfProduct("PRODA.01");
		spec.getGeneral().setErfPrimaryRoute("RT-PRODA.01");
		spec.getRequest().getRequestLotnames().add(lot);
		spec.getCTAdder().merge(mgr.getDBCycleTimeData().loadDef());
		spec.getCTAdder().get(0).setCount(2);
		spec.getCTAdder().get(0).setActualValue(1.0);
		mgr.getDBCycleTimeData().checkAndSetDBIds(spec.getCTAdder());
		if (specId != null) {
			spec.setSpecSystem(new SerializableSpecSystem(0, specId, "A"));
		}
		ErfError err = mgr.getDBSpec().save(spec, ErfSqlDataMgrH2Test.class.getName());
		// The error text becomes the assertion message, so a failed save shows why it failed.
		assertFalse(String.valueOf(err.m_sErrTxt), err.hasError());
		return spec.getErfId();
	}

	/** The spec system's part: the spec and its revision A in a revision state. */
	private static void specSystemStores(String specId, String name, int revState) throws Exception {
		// Both rows are written on the same ERF1 connection that the report queries read. The
		// revision is always A, with EFFECTIVE 0 and requestor req1.
		try (Connection con = erf1.getConnection()) {
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO T_SPEC (SPECID, NAME, FAC, SPECTYPE, OWNING_APP, SPECSTATE_ID, CREATION_TS) VALUES (?, ?, 'FAB1', 'ERF', 1, 0, CURRENT_TIMESTAMP)")) {
				ps.setString(1, specId);
				ps.setString(2, name);
				ps.executeUpdate();
			}
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO T_SPEC_REV (SPECID, SPECREV, SPECREVSTATE_ID, REQUESTORID, EFFECTIVE, SUBMIT_TS) VALUES (?, 'A', ?, 'req1', 0, SYSDATE)")) {
				ps.setString(1, specId);
				ps.setInt(2, revState);
				ps.executeUpdate();
			}
		}
	}

	private static boolean isChanged(String specId) throws Exception {
		// This fetches the full changed-report list on every call and matches on SPECID.
		return mgr.getDBReportData().getChangedERFReports().stream().anyMatch(ss -> specId.equals(ss.getSPECID()));
	}
}
