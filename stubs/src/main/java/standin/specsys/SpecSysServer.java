// Stand-in for the maker's SpecSys spec store and its RMI server (not available): keeps every spec,
// its revisions (A, B, ...), their states, their sub-spec links and their approval history in
// ERF1's T_SPEC* tables, which the ERF list query joins. View and preview URLs point to a small
// HTTP endpoint of this server that shows the stored (or submitted) spec content, transformed by the
// stylesheet the URL names where that stylesheet is in the folder the server was given.
package standin.specsys;

import com.jalderia.specsys.bl.SpecSysException;
import com.jalderia.specsys.entities.SpecApprovalHistory;
import com.jalderia.specsys.entities.SpecRevState;
import com.jalderia.specsys.entities.SpecUser;
import com.jalderia.specsys.rmi.SpecSystemRMIServerInterface;
import com.jalderia.specsys.serializables.ErfSpecHistoryItem;
import com.jalderia.specsys.serializables.ErfSpecItem;
import com.jalderia.specsys.serializables.SpecListEntity;
import com.jalderia.specsys.serializables.SpecRevContent;
import com.jalderia.specsys.serializables.SpecRevEntity;
import com.jalderia.specsys.serializables.SubmitSpecRev;
import com.jalderia.specsys.serializables.VecSpecApprovalHistory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Keeps specs, revisions, sub-spec links and approval history in the database behind ds, serves
 * them over RMI, and shows spec content through an embedded HTTP endpoint. Each call runs its SQL
 * through inTx, which is synchronized on the server and works on one connection in one
 * transaction, committing it or rolling it back on any SQLException, SpecSysException or
 * RuntimeException. The remote wrapper rethrows those failures as RemoteException for the methods
 * declared that way. Each state change goes through setRevState, which also resets the EFFECTIVE
 * flag and the spec state, and writes a history row through insertHistory. Previews live only in
 * memory, at most 50 of them, and the constructor runs the lookup script from the classpath before
 * starting the HTTP endpoint on localhost, on the port of standin.specsys.httpPort or a free one.
 */
public class SpecSysServer extends UnicastRemoteObject implements SpecSystemRMIServerInterface {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(SpecSysServer.class);

	/** Type of the main ERF spec (also fixed in the ERF list query). */
	private static final String ERF_SPEC_TYPE = "ERF";
	/** Revision state ids of the project's WFConstants. */
	private static final int STATE_EFFECTIVE = 10;
	private static final String STATE_SUBMITTED = "SUBMITTED";
	private static final String STATE_CANCELED = "CANCELED";
	private static final String TASK_COMMENT = "COMMENT";
	private static final String LOOKUPS = "/db/ERF1-specsys-lookups.sql";
	private static final String ROLE_SEPARATOR = "\n";
	private static final int MAX_PREVIEWS = 50;

	private static final String REV_SEL = "SELECT sr.SPECID, sr.SPECREV, sr.REV_SEQ, sr.SPECREVSTATE_ID, s.SPECTYPE "
			+ "FROM T_SPEC_REV sr JOIN T_SPEC s ON s.SPECID = sr.SPECID WHERE sr.SPECID = ? AND sr.SPECREV = ?";
	private static final String LOAD_SEL = "SELECT s.SPECID, s.FAC, s.NAME, sr.DESCRIPTION, s.SPECTYPE, sr.REQUESTORID, "
			+ "sr.SUBMITUSERID, sr.PRIORITY, sr.SUBMITCOMMENT, s.OWNING_APP, sr.INITIAL_APPROVALSTATE_ID, sr.CONTENT, "
			+ "sr.SPECREV, sr.SPECREVSTATE_ID, srs.NAME, ss.NAME FROM T_SPEC_REV sr JOIN T_SPEC s ON s.SPECID = sr.SPECID "
			+ "LEFT JOIN T_SPEC_REVSTATES srs ON srs.SPECREVSTATE_ID = sr.SPECREVSTATE_ID "
			+ "LEFT JOIN T_SPEC_SPECSTATES ss ON ss.SPECSTATE_ID = s.SPECSTATE_ID WHERE sr.SPECID = ? AND sr.SPECREV = ?";
	private static final String ENTITY_SEL = "SELECT sr.SPECID, sr.SPECREV, srs.NAME, s.SPECTYPE, s.NAME, s.FAC, "
			+ "sr.REQUESTORID, ss.NAME FROM T_SPEC_REV sr JOIN T_SPEC s ON s.SPECID = sr.SPECID "
			+ "LEFT JOIN T_SPEC_REVSTATES srs ON srs.SPECREVSTATE_ID = sr.SPECREVSTATE_ID "
			+ "LEFT JOIN T_SPEC_SPECSTATES ss ON ss.SPECSTATE_ID = s.SPECSTATE_ID ";
	private static final String LINKED_CHILDREN = "JOIN T_SPEC_SUBSPEC l ON l.SPECID = sr.SPECID AND l.SPECREV = sr.SPECREV "
			+ "WHERE l.PARENT_SPECID = ? AND l.PARENT_SPECREV = ? ";
	private static final String CHILDREN_ORDER = "ORDER BY sr.SUBMIT_TS DESC, sr.SPECID DESC, sr.REV_SEQ DESC";
	private static final String ITEM_SEL = "SELECT sr.SPECID, sr.SPECREV, srs.NAME, ess.ERF_ID, ess.BRMS_PI_ID, sr.REQUESTORID "
			+ "FROM T_SPEC_REV sr JOIN T_SPEC s ON s.SPECID = sr.SPECID "
			+ "LEFT JOIN T_SPEC_REVSTATES srs ON srs.SPECREVSTATE_ID = sr.SPECREVSTATE_ID "
			+ "LEFT JOIN ERF_SPEC_SPECSYSTEM ess ON ess.SPECID = sr.SPECID AND ess.SPECREV = sr.SPECREV ";
	private static final String HIST_SEL = "SELECT h.AHISTIDX, h.SPECID, h.SPECREV, h.APPROVALSTATE, srs.NAME, h.USERID, "
			+ "h.COMMENTTEXT, h.ROLENAMES, h.BRMS_PI_ID, h.TS, s.SPECTYPE FROM T_SPEC_APPROVALHISTORY h "
			+ "JOIN T_SPEC s ON s.SPECID = h.SPECID LEFT JOIN T_SPEC_REVSTATES srs ON srs.SPECREVSTATE_ID = h.SPECREVSTATE_ID ";
	private static final String HIST_OF_SUBSPECS = "EXISTS (SELECT 1 FROM T_SPEC_SUBSPEC l WHERE l.SPECID = h.SPECID "
			+ "AND l.SPECREV = h.SPECREV AND l.PARENT_SPECID = ? AND l.PARENT_SPECREV = ?)";
	private static final String HIST_ORDER = " ORDER BY h.AHISTIDX";
	private static final String HIST_INS = "INSERT INTO T_SPEC_APPROVALHISTORY (AHISTIDX, SPECID, SPECREV, APPROVALSTATE_ID, "
			+ "APPROVALSTATE, SPECREVSTATE_ID, REVSTATE_CHANGED, USERID, COMMENTTEXT, ROLENAMES, BRMS_PI_ID, TS) "
			+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
	private static final String LATEST_SEQ = "(SELECT MAX(x.REV_SEQ) FROM T_SPEC_REV x WHERE x.SPECID = sr.SPECID)";

	private final transient DataSource ds;
	private final String rmiUrl;
	private final transient HttpServer http;
	/** the view stylesheets (may be null) */
	private final transient File styleSheets;
	private final transient Map<Integer, SpecRevContent> previews = new LinkedHashMap<Integer, SpecRevContent>() {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<Integer, SpecRevContent> eldest) {
			return size() > MAX_PREVIEWS;
		}
	};
	private int lastPreview = 0;

	/** A unit of work on one connection, run in one transaction. */
	private interface Work<T> {
		T run(Connection c) throws SQLException, SpecSysException;
	}

	/** The parts of a revision row the server works with. */
	private static final class Rev {
		String specId;
		String specRev;
		int seq;
		Integer stateId;
		String specType;
	}

	/** A history row with the type of its spec. */
	private static final class Hist {
		SpecApprovalHistory sah;
		String specType;
	}

	/**
	 * Exports the spec store over RMI and binds it at rmiUrl (the registry must be running).
	 * @param erf1 ERF1, holding the T_SPEC* tables
	 * @param styleSheets the folder of the stylesheets that view URLs may name, or null
	 */
	public static SpecSysServer start(DataSource erf1, String rmiUrl, File styleSheets) throws Exception {
		SpecSysServer server = new SpecSysServer(erf1, rmiUrl, styleSheets);
		Naming.rebind(rmiUrl, server);
		logger.info("SpecSys stand-in bound at {}, content at {}", rmiUrl, server.baseUrl());
		return server;
	}

	private SpecSysServer(DataSource erf1, String rmiUrl, File styleSheets) throws Exception {
		super();
		this.ds = erf1;
		this.rmiUrl = rmiUrl;
		this.styleSheets = styleSheets;
		mergeLookups();
		int port = Integer.getInteger("standin.specsys.httpPort", 0);
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/specsys/", this::serveContent);
		http.start();
	}

	/** Unbinds and unexports the server and stops its HTTP endpoint. */
	public void stop() throws Exception {
		try {
			Naming.unbind(rmiUrl);
		} finally {
			UnicastRemoteObject.unexportObject(this, true);
			http.stop(0);
		}
	}

	private void mergeLookups() throws IOException, SQLException {
		String script;
		try (InputStream in = SpecSysServer.class.getResourceAsStream(LOOKUPS)) {
			if (in == null) {
				throw new IOException("missing resource " + LOOKUPS);
			}
			script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		StringBuilder sql = new StringBuilder();
		for (String line : script.split("\n")) {
			if (!line.trim().startsWith("--")) {
				sql.append(line).append('\n');
			}
		}
		try (Connection c = ds.getConnection(); Statement stmt = c.createStatement()) {
			for (String s : sql.toString().split(";")) {
				if (!s.trim().isEmpty()) {
					stmt.execute(s);
				}
			}
		}
	}

	// ------------------------------------------------------------------ lookups

	@Override
	public Vector<String> getSpecTypes() throws RemoteException {
		return remote(c -> new Vector<String>(strings(c, "SELECT SPECTYPE FROM T_SPEC_TYPES ORDER BY SORTNR")));
	}

	@Override
	public Vector<String> getSpecPriorities() throws SpecSysException {
		return inTx(c -> new Vector<String>(strings(c, "SELECT PRIORITY FROM T_SPEC_PRIORITIES ORDER BY SORTNR")));
	}

	@Override
	public List<SpecRevState> getSpecRevStates() throws SpecSysException {
		return inTx(c -> {
			List<SpecRevState> result = new ArrayList<SpecRevState>();
			try (PreparedStatement ps = c.prepareStatement(
					"SELECT SPECREVSTATE_ID, NAME, OWNING_APP FROM T_SPEC_REVSTATES ORDER BY SORTNR");
					ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(new SpecRevState(rs.getInt(1), rs.getString(2), rs.getInt(3)));
				}
			}
			return result;
		});
	}

	@Override
	public Vector<String> getLotAttachOfRoles(Vector<String> roles) throws SpecSysException {
		if (roles == null || roles.isEmpty()) {
			return new Vector<String>();
		}
		String marks = StringUtils.repeat("?", ",", roles.size());
		return inTx(c -> new Vector<String>(strings(c, "SELECT DISTINCT SUBLOTTYPE FROM T_SPEC_LOTATTACH WHERE ROLENAME IN ("
				+ marks + ") ORDER BY SUBLOTTYPE", roles.toArray())));
	}

	@Override
	public SpecUser addOrGetSpecUser(String userId) throws SpecSysException {
		if (StringUtils.isBlank(userId)) {
			throw new SpecSysException("No user id given.");
		}
		return inTx(c -> {
			if (strings(c, "SELECT USERID FROM T_SPEC_USER WHERE USERID = ?", userId).isEmpty()) {
				update(c, "INSERT INTO T_SPEC_USER (USERID, CREATION_TS) VALUES (?, ?)", userId, now());
			}
			return new SpecUser(userId);
		});
	}

	// ------------------------------------------------------------------ specs and revisions

	@Override
	public SubmitSpecRev saveSpec(SubmitSpecRev sr, boolean reuseSpec, int[] srStatesNotReuse,
			Vector<SpecApprovalHistory> historyNoReapprovalNeeded) throws SpecSysException {
		if (sr == null || sr.getContentAsByteArr() == null) {
			throw new SpecSysException("The spec has no content.");
		}
		if (StringUtils.isBlank(sr.getSpecType())) {
			throw new SpecSysException("The spec has no spec type.");
		}
		return inTx(c -> {
			String parentId = sr.getParentSpecId();
			String parentRev = sr.getParentSpecRev();
			if (parentId != null) {
				requireRev(c, parentId, parentRev);
			}
			String specId = sr.getSpecId();
			if (specId == null && reuseSpec && parentId != null) {
				specId = reusableSubSpec(c, parentId, sr.getSpecType(), srStatesNotReuse);
			}
			int revStateId = initialRevState(c, sr.getInitialApprovalStateId());
			Timestamp now = now();
			int seq;
			if (specId == null) {
				specId = String.format("e%06d", sequence(c, "S_SPEC_ID"));
				update(c, "INSERT INTO T_SPEC (SPECID, NAME, FAC, SPECTYPE, OWNING_APP, SPECSTATE_ID, CREATION_TS) "
						+ "VALUES (?,?,?,?,?,0,?)", specId, sr.getSpecName(), sr.getFacility(), sr.getSpecType(),
						sr.getOwningApp(), now);
				seq = 1;
			} else {
				List<String> type = strings(c, "SELECT SPECTYPE FROM T_SPEC WHERE SPECID = ?", specId);
				if (type.isEmpty()) {
					throw new SpecSysException("Unknown spec " + specId + ".");
				}
				if (!sr.getSpecType().equals(type.get(0))) {
					throw new SpecSysException("Spec " + specId + " is of type " + type.get(0) + ", not " + sr.getSpecType() + ".");
				}
				update(c, "UPDATE T_SPEC SET NAME = ?, FAC = ? WHERE SPECID = ?", sr.getSpecName(), sr.getFacility(), specId);
				seq = 1 + integer(c, "SELECT COALESCE(MAX(REV_SEQ), 0) FROM T_SPEC_REV WHERE SPECID = ?", specId);
			}
			String rev = revName(seq);
			update(c, "INSERT INTO T_SPEC_REV (SPECID, SPECREV, REV_SEQ, SPECREVSTATE_ID, REQUESTORID, EFFECTIVE, SUBMIT_TS, "
					+ "SUBMITUSERID, PRIORITY, DESCRIPTION, SUBMITCOMMENT, INITIAL_APPROVALSTATE_ID, CONTENT) "
					+ "VALUES (?,?,?,?,?,0,?,?,?,?,?,?,?)", specId, rev, seq, revStateId, sr.getRequester(), now,
					sr.getSubmittingUser(), sr.getPriority(), sr.getRevDescription(), sr.getSubmitComment(),
					sr.getInitialApprovalStateId(), sr.getContentAsByteArr());
			if (parentId != null) {
				update(c, "INSERT INTO T_SPEC_SUBSPEC (PARENT_SPECID, PARENT_SPECREV, SPECID, SPECREV) VALUES (?,?,?,?)",
						parentId, parentRev, specId, rev);
			}
			setRevState(c, specId, rev, revStateId);

			SpecApprovalHistory submit = new SpecApprovalHistory();
			submit.setUserId(sr.getSubmittingUser());
			submit.setComment(sr.getSubmitComment());
			submit.setTimestamp(now);
			if (sr.getInitialApprovalStateId() != null) {
				submit.setApprovalstate(strings(c, "SELECT NAME FROM T_SPEC_APPROVALSTATES WHERE APPROVALSTATE_ID = ?",
						sr.getInitialApprovalStateId()).get(0));
			}
			insertHistory(c, specId, rev, submit, sr.getInitialApprovalStateId(), revStateId, true);
			if (historyNoReapprovalNeeded != null) {
				for (SpecApprovalHistory h : historyNoReapprovalNeeded) {
					int state = StringUtils.isBlank(h.getSpecrevstate()) ? revStateId : requireState(c, h.getSpecrevstate());
					insertHistory(c, specId, rev, h, null, state, false);
				}
			}

			sr.setSpecId(specId);
			sr.setSpecRev(rev);
			sr.setSpecRevStateID(revStateId);
			sr.setSpecRevState(stateName(c, revStateId));
			sr.setSpecState(strings(c, "SELECT ss.NAME FROM T_SPEC s JOIN T_SPEC_SPECSTATES ss "
					+ "ON ss.SPECSTATE_ID = s.SPECSTATE_ID WHERE s.SPECID = ?", specId).get(0));
			logger.info("saveSpec: {}/{} ({}) in state {}", specId, rev, sr.getSpecType(), sr.getSpecRevState());
			return sr;
		});
	}

	@Override
	public void addChildSpecToParent(String specId, String specRev, String parentSpecId, String parentSpecRev)
			throws SpecSysException {
		inTx(c -> {
			requireRev(c, specId, specRev);
			requireRev(c, parentSpecId, parentSpecRev);
			if (integer(c, "SELECT COUNT(*) FROM T_SPEC_SUBSPEC WHERE PARENT_SPECID = ? AND PARENT_SPECREV = ? "
					+ "AND SPECID = ? AND SPECREV = ?", parentSpecId, parentSpecRev, specId, specRev) == 0) {
				update(c, "INSERT INTO T_SPEC_SUBSPEC (PARENT_SPECID, PARENT_SPECREV, SPECID, SPECREV) VALUES (?,?,?,?)",
						parentSpecId, parentSpecRev, specId, specRev);
			}
			return null;
		});
	}

	@Override
	public SubmitSpecRev loadSpec(String specId, String specRev) throws RemoteException {
		return remote(c -> load(c, specId, specRev));
	}

	@Override
	public SubmitSpecRev loadSpec(String parentSpecId, String parentSpecRev, String subSpecType) throws RemoteException {
		return remote(c -> {
			List<SpecRevEntity> children = children(c, parentSpecId, parentSpecRev, subSpecType);
			return children.isEmpty() ? null : load(c, children.get(0).getSpecId(), children.get(0).getSpecRev());
		});
	}

	@Override
	public Vector<String> getSpecRevList(String specId) throws RemoteException {
		return remote(c -> new Vector<String>(strings(c,
				"SELECT SPECREV FROM T_SPEC_REV WHERE SPECID = ? ORDER BY REV_SEQ DESC", specId)));
	}

	@Override
	public SpecListEntity getSpecSubSpecList(String parentSpecId, String parentSpecRev, String subSpecType)
			throws RemoteException {
		return remote(c -> new SpecListEntity(children(c, parentSpecId, parentSpecRev, subSpecType)));
	}

	@Override
	public SpecListEntity getSpecParentSpecList(String specId, String specRev) throws RemoteException {
		return remote(c -> new SpecListEntity(entities(c, ENTITY_SEL + "JOIN T_SPEC_SUBSPEC l "
				+ "ON l.PARENT_SPECID = sr.SPECID AND l.PARENT_SPECREV = sr.SPECREV WHERE l.SPECID = ? AND l.SPECREV = ? "
				+ "ORDER BY sr.SPECID, sr.REV_SEQ", specId, specRev)));
	}

	/** The further filters are never set by the callers and are not supported. */
	@Override
	public SpecListEntity getSpecList(String specType, String facility, Object filter3, Object filter4, Object filter5,
			Object filter6, Object filter7, Object filter8, Object filter9) throws SpecSysException {
		return inTx(c -> StringUtils.isEmpty(facility)
				? new SpecListEntity(entities(c, ENTITY_SEL + "WHERE s.SPECTYPE = ? ORDER BY sr.SPECID, sr.REV_SEQ", specType))
				: new SpecListEntity(entities(c, ENTITY_SEL + "WHERE s.SPECTYPE = ? AND s.FAC = ? ORDER BY sr.SPECID, sr.REV_SEQ",
						specType, facility)));
	}

	@Override
	public String viewSpec(String specId, String specRev, String styleSheet) throws SpecSysException {
		inTx(c -> requireRev(c, specId, specRev));
		return baseUrl() + "view?specid=" + encode(specId) + "&specrev=" + encode(specRev)
				+ (styleSheet == null ? "" : "&stylesheet=" + encode(styleSheet));
	}

	@Override
	public String previewSpec(SpecRevContent content, String styleSheet) {
		int id;
		synchronized (previews) {
			id = ++lastPreview;
			previews.put(id, content);
		}
		return baseUrl() + "preview?id=" + id + (styleSheet == null ? "" : "&stylesheet=" + encode(styleSheet));
	}

	/** Specs of this store were never in the old state transfer model: there is nothing to migrate. */
	@Override
	public void checkAndExecMigrationTo354(String specId, String specRev) throws SpecSysException {
		inTx(c -> requireRev(c, specId, specRev));
		logger.info("checkAndExecMigrationTo354 {}/{}: nothing to migrate", specId, specRev);
	}

	// ------------------------------------------------------------------ states and history

	@Override
	public SpecApprovalHistory updateSpecState(String specId, String specRev, String specRevState,
			SpecApprovalHistory sah) throws SpecSysException {
		return inTx(c -> changeState(c, specId, specRev, requireState(c, specRevState), sah));
	}

	@Override
	public SpecApprovalHistory updateSpecState(String specId, String specRev, int specRevStateId,
			SpecApprovalHistory sah) throws SpecSysException {
		return inTx(c -> {
			if (stateName(c, specRevStateId) == null) {
				throw new SpecSysException("Unknown revision state id " + specRevStateId + ".");
			}
			return changeState(c, specId, specRev, specRevStateId, sah);
		});
	}

	@Override
	public SpecApprovalHistory addSpecApprovalHistory(SpecApprovalHistory sah) throws SpecSysException {
		if (sah == null) {
			throw new SpecSysException("No approval history given.");
		}
		return inTx(c -> {
			Rev rev = requireRev(c, sah.getSpecId(), sah.getSpecRev());
			Integer state = StringUtils.isBlank(sah.getSpecrevstate()) ? rev.stateId
					: Integer.valueOf(requireState(c, sah.getSpecrevstate()));
			return insertHistory(c, rev.specId, rev.specRev, sah, null, state, false);
		});
	}

	@Override
	public String addSpecApprovalComment(String specId, String specRev, String comment, String userId,
			String approvalState) {
		try {
			return inTx(c -> {
				Rev rev = revRow(c, specId, specRev);
				if (rev == null) {
					return "Unknown spec revision " + specId + "/" + specRev + ".";
				}
				SpecApprovalHistory sah = new SpecApprovalHistory();
				sah.setApprovalstate(approvalState == null ? TASK_COMMENT : approvalState);
				sah.setComment(comment);
				sah.setUserId(userId);
				insertHistory(c, specId, specRev, sah, null, rev.stateId, false);
				return null;
			});
		} catch (SpecSysException e) {
			return e.getMessage();
		}
	}

	@Override
	public VecSpecApprovalHistory getSpecApprovalHistory(String specId, String specRev, boolean inclSubSpecHist)
			throws SpecSysException {
		return inTx(c -> {
			List<Hist> rows;
			if (specRev == null) {
				rows = history(c, "h.SPECID = ?" + (inclSubSpecHist ? " OR EXISTS (SELECT 1 FROM T_SPEC_SUBSPEC l "
						+ "WHERE l.SPECID = h.SPECID AND l.SPECREV = h.SPECREV AND l.PARENT_SPECID = ?)" : ""),
						inclSubSpecHist ? new Object[] { specId, specId } : new Object[] { specId });
			} else {
				rows = history(c, "(h.SPECID = ? AND h.SPECREV = ?)" + (inclSubSpecHist ? " OR " + HIST_OF_SUBSPECS : ""),
						inclSubSpecHist ? new Object[] { specId, specRev, specId, specRev } : new Object[] { specId, specRev });
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			VecSpecApprovalHistory result = new VecSpecApprovalHistory();
			for (Hist h : rows) {
				SpecApprovalHistory sah = h.sah;
				result.add(new ArrayList<Object>(Arrays.asList(sah.getSpecId(), sah.getSpecRev(),
						StringUtils.defaultString(sah.getSpecrevstate()), StringUtils.defaultString(sah.getApprovalstate()),
						StringUtils.defaultString(sah.getUserId()), sah.getTimestamp() == null ? "" : df.format(sah.getTimestamp()),
						StringUtils.join(sah.getRolenames(), ROLE_SEPARATOR), StringUtils.defaultString(sah.getComment()))));
			}
			return result;
		});
	}

	@Override
	public Vector<SpecApprovalHistory> getSpecApprovalHistorySinceLastApprovalState(String specId, String specRev,
			long approvalStateId1, long approvalStateId2) throws SpecSysException {
		return inTx(c -> {
			int last = integer(c, "SELECT COALESCE(MAX(AHISTIDX), 0) FROM T_SPEC_APPROVALHISTORY WHERE SPECID = ? "
					+ "AND SPECREV = ? AND APPROVALSTATE_ID IN (?, ?)", specId, specRev, approvalStateId1, approvalStateId2);
			return rows(history(c, "h.SPECID = ? AND h.SPECREV = ? AND h.AHISTIDX > ?", specId, specRev, last));
		});
	}

	@Override
	public Vector<SpecApprovalHistory> getSpecApprovalRevstateChanges(String specId, String specRev, long specRevStateId)
			throws SpecSysException {
		return inTx(c -> specRev == null
				? rows(history(c, "h.SPECID = ? AND h.REVSTATE_CHANGED = 1 AND h.SPECREVSTATE_ID = ?", specId, specRevStateId))
				: rows(history(c, "h.SPECID = ? AND h.SPECREV = ? AND h.REVSTATE_CHANGED = 1 AND h.SPECREVSTATE_ID = ?",
						specId, specRev, specRevStateId)));
	}

	@Override
	public int getSpecApprovalHistoryCancel(String specId) throws SpecSysException {
		return inTx(c -> integer(c, "SELECT COUNT(*) FROM T_SPEC_APPROVALHISTORY h JOIN T_SPEC_REVSTATES srs "
				+ "ON srs.SPECREVSTATE_ID = h.SPECREVSTATE_ID WHERE h.SPECID = ? AND h.REVSTATE_CHANGED = 1 AND srs.NAME = ?",
				specId, STATE_CANCELED));
	}

	// ------------------------------------------------------------------ ERF specs for the auto-termination

	@Override
	public ErfSpecItem findErfSpecBySpecId(String specId) throws RemoteException {
		return remote(c -> first(items(c, ITEM_SEL + "WHERE sr.SPECID = ? ORDER BY sr.REV_SEQ DESC", null, specId)));
	}

	@Override
	public ErfSpecItem findLatestEffectiveErfSpec(String specId) throws RemoteException {
		return remote(c -> first(items(c, ITEM_SEL + "WHERE sr.SPECID = ? AND sr.SPECREVSTATE_ID = ? ORDER BY sr.REV_SEQ DESC",
				null, specId, STATE_EFFECTIVE)));
	}

	@Override
	public List<ErfSpecItem> findErfSpecsByRevisionState(int limit, String specRevState, String requestorIdBlacklist)
			throws RemoteException {
		Set<String> blacklist = new HashSet<String>(Arrays.asList(StringUtils.split(
				StringUtils.defaultString(requestorIdBlacklist), ",; \t\n")));
		List<ErfSpecItem> result = remote(c -> items(c, ITEM_SEL + "WHERE s.SPECTYPE = ? AND srs.NAME = ? AND sr.REV_SEQ = "
				+ LATEST_SEQ + " ORDER BY sr.SPECID", blacklist, ERF_SPEC_TYPE, specRevState));
		return new ArrayList<ErfSpecItem>(result.subList(0, Math.min(Math.max(limit, 0), result.size())));
	}

	@Override
	public List<ErfSpecHistoryItem> getErfSpecHistory(String specId, String specRev) throws RemoteException {
		return remote(c -> {
			List<ErfSpecHistoryItem> result = new ArrayList<ErfSpecHistoryItem>();
			for (Hist h : history(c, "(h.SPECID = ? AND h.SPECREV = ?) OR " + HIST_OF_SUBSPECS, specId, specRev, specId, specRev)) {
				result.add(new ErfSpecHistoryItem(h.specType, h.sah.getHistIdx(), h.sah.getTimestamp(),
						h.sah.getSpecrevstate(), h.sah.getApprovalstate()));
			}
			return result;
		});
	}

	@Override
	public String getInfo() throws SpecSysException {
		return inTx(c -> "SpecSys stand-in at " + rmiUrl + ": "
				+ integer(c, "SELECT COUNT(*) FROM T_SPEC") + " specs, "
				+ integer(c, "SELECT COUNT(*) FROM T_SPEC_REV") + " revisions, "
				+ integer(c, "SELECT COUNT(*) FROM T_SPEC_APPROVALHISTORY") + " history rows; spec content at " + baseUrl());
	}

	// ------------------------------------------------------------------ store internals

	private synchronized <T> T inTx(Work<T> work) throws SpecSysException {
		try (Connection c = ds.getConnection()) {
			c.setAutoCommit(false);
			try {
				T result = work.run(c);
				c.commit();
				return result;
			} catch (SQLException | SpecSysException | RuntimeException e) {
				c.rollback();
				throw e;
			}
		} catch (SQLException e) {
			logger.error("spec store", e);
			throw new SpecSysException("Spec store error: " + e.getMessage(), e);
		}
	}

	/** For the calls whose callers expect only a RemoteException. */
	private <T> T remote(Work<T> work) throws RemoteException {
		try {
			return inTx(work);
		} catch (SpecSysException e) {
			throw new RemoteException(e.getMessage(), e);
		}
	}

	private SpecApprovalHistory changeState(Connection c, String specId, String specRev, int stateId,
			SpecApprovalHistory sah) throws SQLException, SpecSysException {
		requireRev(c, specId, specRev);
		setRevState(c, specId, specRev, stateId);
		return insertHistory(c, specId, specRev, sah == null ? new SpecApprovalHistory() : sah, null, stateId, true);
	}

	/**
	 * Sets the revision state, marks the newest EFFECTIVE revision of the spec as the effective one
	 * and, for the spec's latest revision, takes over the spec state the revision state gives.
	 */
	private void setRevState(Connection c, String specId, String specRev, int stateId) throws SQLException {
		update(c, "UPDATE T_SPEC_REV SET SPECREVSTATE_ID = ? WHERE SPECID = ? AND SPECREV = ?", stateId, specId, specRev);
		update(c, "UPDATE T_SPEC_REV SET EFFECTIVE = 0 WHERE SPECID = ?", specId);
		update(c, "UPDATE T_SPEC_REV SET EFFECTIVE = 1 WHERE SPECID = ? AND REV_SEQ = (SELECT MAX(REV_SEQ) "
				+ "FROM T_SPEC_REV WHERE SPECID = ? AND SPECREVSTATE_ID = ?)", specId, specId, STATE_EFFECTIVE);
		update(c, "UPDATE T_SPEC s SET SPECSTATE_ID = COALESCE((SELECT SPECSTATE_ID FROM T_SPEC_REVSTATES "
				+ "WHERE SPECREVSTATE_ID = ?), SPECSTATE_ID) WHERE SPECID = ? AND EXISTS (SELECT 1 FROM T_SPEC_REV sr "
				+ "WHERE sr.SPECID = s.SPECID AND sr.SPECREV = ? AND sr.REV_SEQ = " + LATEST_SEQ + ")", stateId, specId, specRev);
	}

	/**
	 * Stores a history row for the revision with a new index (approval state id looked up by name
	 * if not given, timestamp now if not set) and returns it as stored.
	 */
	private SpecApprovalHistory insertHistory(Connection c, String specId, String specRev, SpecApprovalHistory sah,
			Integer approvalStateId, Integer revStateId, boolean revStateChanged) throws SQLException {
		if (approvalStateId == null && sah.getApprovalstate() != null) {
			approvalStateId = first(ints(c, "SELECT APPROVALSTATE_ID FROM T_SPEC_APPROVALSTATES WHERE NAME = ?",
					sah.getApprovalstate()));
		}
		long idx = sequence(c, "S_SPEC_APPROVALHISTORY");
		Timestamp ts = sah.getTimestamp() == null ? now() : new Timestamp(sah.getTimestamp().getTime());
		List<String> roles = sah.getRolenames() == null ? new ArrayList<String>() : sah.getRolenames();
		update(c, HIST_INS, idx, specId, specRev, approvalStateId, sah.getApprovalstate(), revStateId,
				revStateChanged ? 1 : 0, sah.getUserId(), sah.getComment(),
				roles.isEmpty() ? null : StringUtils.join(roles, ROLE_SEPARATOR), sah.getBrms_pi_id(), ts);
		return history(c, "h.AHISTIDX = ?", idx).get(0).sah;
	}

	private List<Hist> history(Connection c, String where, Object... params) throws SQLException {
		List<Hist> result = new ArrayList<Hist>();
		try (PreparedStatement ps = prepare(c, HIST_SEL + "WHERE " + where + HIST_ORDER, params);
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				SpecApprovalHistory sah = new SpecApprovalHistory();
				sah.setHistIdx(rs.getLong(1));
				sah.setSpecId(rs.getString(2));
				sah.setSpecRev(rs.getString(3));
				sah.setApprovalstate(rs.getString(4));
				sah.setSpecrevstate(rs.getString(5));
				sah.setUserId(rs.getString(6));
				sah.setComment(rs.getString(7));
				String roles = rs.getString(8);
				sah.setRolenames(roles == null ? new Vector<String>() : new Vector<String>(Arrays.asList(roles.split(ROLE_SEPARATOR))));
				long pi = rs.getLong(9);
				sah.setBrms_pi_id(rs.wasNull() ? null : pi);
				Timestamp ts = rs.getTimestamp(10);
				sah.setTimestamp(ts == null ? null : new Date(ts.getTime()));
				Hist h = new Hist();
				h.sah = sah;
				h.specType = rs.getString(11);
				result.add(h);
			}
		}
		return result;
	}

	private static Vector<SpecApprovalHistory> rows(List<Hist> history) {
		Vector<SpecApprovalHistory> result = new Vector<SpecApprovalHistory>();
		for (Hist h : history) {
			result.add(h.sah);
		}
		return result;
	}

	private SubmitSpecRev load(Connection c, String specId, String specRev) throws SQLException {
		try (PreparedStatement ps = prepare(c, LOAD_SEL, specId, specRev); ResultSet rs = ps.executeQuery()) {
			if (!rs.next()) {
				return null;
			}
			List<String[]> parents = new ArrayList<String[]>();
			try (PreparedStatement pp = prepare(c, "SELECT PARENT_SPECID, PARENT_SPECREV FROM T_SPEC_SUBSPEC "
					+ "WHERE SPECID = ? AND SPECREV = ?", specId, specRev); ResultSet prs = pp.executeQuery()) {
				while (prs.next()) {
					parents.add(new String[] { prs.getString(1), prs.getString(2) });
				}
			}
			int astate = rs.getInt(11);
			Integer initialApprovalStateId = rs.wasNull() ? null : astate;
			SubmitSpecRev sr = new SubmitSpecRev(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4),
					rs.getString(5), rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9),
					parents.isEmpty() ? null : parents.get(0)[0], parents.isEmpty() ? null : parents.get(0)[1],
					rs.getInt(10), initialApprovalStateId);
			sr.setContent(rs.getBytes(12));
			sr.setSpecRev(rs.getString(13));
			int state = rs.getInt(14);
			sr.setSpecRevStateID(rs.wasNull() ? -1 : state);
			sr.setSpecRevState(rs.getString(15));
			sr.setSpecState(rs.getString(16));
			return sr;
		}
	}

	private List<SpecRevEntity> children(Connection c, String parentSpecId, String parentSpecRev, String subSpecType)
			throws SQLException {
		return subSpecType == null
				? entities(c, ENTITY_SEL + LINKED_CHILDREN + CHILDREN_ORDER, parentSpecId, parentSpecRev)
				: entities(c, ENTITY_SEL + LINKED_CHILDREN + "AND s.SPECTYPE = ? " + CHILDREN_ORDER, parentSpecId,
						parentSpecRev, subSpecType);
	}

	private List<SpecRevEntity> entities(Connection c, String sql, Object... params) throws SQLException {
		List<SpecRevEntity> result = new ArrayList<SpecRevEntity>();
		try (PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				Map<String, String> elements = new HashMap<String, String>();
				elements.put("SPECTYPE", rs.getString(4));
				elements.put("NAME", rs.getString(5));
				elements.put("FAC", rs.getString(6));
				elements.put("REQUESTORID", rs.getString(7));
				elements.put("SPECSTATE", rs.getString(8));
				result.add(new SpecRevEntity(rs.getString(1), rs.getString(2), rs.getString(3), elements));
			}
		}
		return result;
	}

	/** ERF spec items of the query; rows whose requestor is in blacklist (if given) are left out. */
	private List<ErfSpecItem> items(Connection c, String sql, Set<String> blacklist, Object... params) throws SQLException {
		List<ErfSpecItem> result = new ArrayList<ErfSpecItem>();
		try (PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				if (blacklist != null && blacklist.contains(rs.getString(6))) {
					continue;
				}
				long pi = rs.getLong(5);
				Long processInstance = rs.wasNull() ? null : pi;
				result.add(new ErfSpecItem(rs.getInt(4), processInstance, rs.getString(1), rs.getString(2), rs.getString(3)));
			}
		}
		return result;
	}

	private static <T> T first(List<T> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * With reuse, a sub-spec continues the newest sub-spec of its type under any revision of the
	 * parent spec, unless that one's latest revision is in one of the states not to reuse.
	 */
	private String reusableSubSpec(Connection c, String parentSpecId, String specType, int[] statesNotReuse)
			throws SQLException {
		try (PreparedStatement ps = prepare(c, "SELECT sr.SPECID, sr.SPECREVSTATE_ID FROM T_SPEC_SUBSPEC l "
				+ "JOIN T_SPEC s ON s.SPECID = l.SPECID JOIN T_SPEC_REV sr ON sr.SPECID = l.SPECID "
				+ "WHERE l.PARENT_SPECID = ? AND s.SPECTYPE = ? AND sr.REV_SEQ = " + LATEST_SEQ
				+ " ORDER BY s.CREATION_TS DESC, sr.SPECID DESC", parentSpecId, specType); ResultSet rs = ps.executeQuery()) {
			if (!rs.next()) {
				return null;
			}
			int state = rs.getInt(2);
			if (statesNotReuse != null && !rs.wasNull()) {
				for (int s : statesNotReuse) {
					if (s == state) {
						return null;
					}
				}
			}
			return rs.getString(1);
		}
	}

	/** The revision state a revision saved in the initial approval state starts in. */
	private int initialRevState(Connection c, Integer approvalStateId) throws SQLException, SpecSysException {
		if (approvalStateId == null) {
			return requireState(c, STATE_SUBMITTED);
		}
		try (PreparedStatement ps = prepare(c, "SELECT SPECREVSTATE_ID FROM T_SPEC_APPROVALSTATES WHERE APPROVALSTATE_ID = ?",
				approvalStateId); ResultSet rs = ps.executeQuery()) {
			if (!rs.next()) {
				throw new SpecSysException("Unknown initial approval state id " + approvalStateId + ".");
			}
			int state = rs.getInt(1);
			return rs.wasNull() ? requireState(c, STATE_SUBMITTED) : state;
		}
	}

	private Rev revRow(Connection c, String specId, String specRev) throws SQLException {
		try (PreparedStatement ps = prepare(c, REV_SEL, specId, specRev); ResultSet rs = ps.executeQuery()) {
			if (!rs.next()) {
				return null;
			}
			Rev rev = new Rev();
			rev.specId = rs.getString(1);
			rev.specRev = rs.getString(2);
			rev.seq = rs.getInt(3);
			int state = rs.getInt(4);
			rev.stateId = rs.wasNull() ? null : state;
			rev.specType = rs.getString(5);
			return rev;
		}
	}

	private Rev requireRev(Connection c, String specId, String specRev) throws SQLException, SpecSysException {
		Rev rev = revRow(c, specId, specRev);
		if (rev == null) {
			throw new SpecSysException("Unknown spec revision " + specId + "/" + specRev + ".");
		}
		return rev;
	}

	private int requireState(Connection c, String name) throws SQLException, SpecSysException {
		Integer id = first(ints(c, "SELECT SPECREVSTATE_ID FROM T_SPEC_REVSTATES WHERE NAME = ?", name));
		if (id == null) {
			throw new SpecSysException("Unknown revision state " + name + ".");
		}
		return id;
	}

	private String stateName(Connection c, int stateId) throws SQLException {
		return first(strings(c, "SELECT NAME FROM T_SPEC_REVSTATES WHERE SPECREVSTATE_ID = ?", stateId));
	}

	/** A-Z, then AA, AB, ... for revision numbers 1, 2, ... */
	static String revName(int seq) {
		StringBuilder sb = new StringBuilder();
		for (int n = seq; n > 0; n = (n - 1) / 26) {
			sb.insert(0, (char) ('A' + (n - 1) % 26));
		}
		return sb.toString();
	}

	private static long sequence(Connection c, String name) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement("SELECT " + name + ".NEXTVAL FROM DUAL");
				ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getLong(1);
		}
	}

	private static PreparedStatement prepare(Connection c, String sql, Object... params) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	private static int update(Connection c, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(c, sql, params)) {
			return ps.executeUpdate();
		}
	}

	private static List<String> strings(Connection c, String sql, Object... params) throws SQLException {
		List<String> result = new ArrayList<String>();
		try (PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				result.add(rs.getString(1));
			}
		}
		return result;
	}

	private static List<Integer> ints(Connection c, String sql, Object... params) throws SQLException {
		List<Integer> result = new ArrayList<Integer>();
		try (PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				result.add(rs.getInt(1));
			}
		}
		return result;
	}

	private static int integer(Connection c, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getInt(1);
		}
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	// ------------------------------------------------------------------ view and preview content

	private String baseUrl() {
		return "http://localhost:" + http.getAddress().getPort() + "/specsys/";
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/**
	 * Answers view?specid=&specrev= and preview?id= with an HTML page of the spec contents; with a stylesheet= of the
	 * stylesheet folder, the page is that stylesheet applied to one document holding all contents.
	 */
	private void serveContent(HttpExchange ex) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String path = ex.getRequestURI().getPath();
		String title = null;
		List<String[]> parts = new ArrayList<String[]>();
		try {
			if (path.endsWith("/view")) {
				SubmitSpecRev main = loadSpec(query.get("specid"), query.get("specrev"));
				if (main != null) {
					title = main.getSpecType() + " " + main.getSpecId() + "/" + main.getSpecRev() + " (" + main.getSpecRevState() + ")";
					parts.add(new String[] { title, text(main.getContentAsByteArr()) });
					SpecListEntity subs = getSpecSubSpecList(main.getSpecId(), main.getSpecRev(), null);
					for (int i = 0; i < subs.getSpecRevEntriesCount(); i++) {
						SpecRevEntity e = subs.getSpecRevEntity(i);
						parts.add(new String[] { e.getElement("SPECTYPE") + " " + e.getSpecId() + "/" + e.getSpecRev(),
								text(loadSpec(e.getSpecId(), e.getSpecRev()).getContentAsByteArr()), e.getSpecId() });
					}
				}
			} else if (path.endsWith("/preview")) {
				SpecRevContent content;
				synchronized (previews) {
					content = previews.get(Integer.valueOf(StringUtils.defaultIfEmpty(query.get("id"), "0")));
				}
				if (content != null) {
					title = "Preview " + content.getSpecType();
					parts.add(new String[] { content.getSpecType(), text(content.getContent()) });
					for (SpecRevContent sub : content.getSubSpecContents()) {
						parts.add(new String[] { sub.getSpecType(), text(sub.getContent()) });
					}
				}
			}
		} catch (RemoteException | NumberFormatException e) {
			logger.error("serveContent " + ex.getRequestURI(), e);
		}
		File styleSheet = styleSheets == null || StringUtils.isEmpty(query.get("stylesheet")) ? null
				: new File(styleSheets, query.get("stylesheet"));
		String page = title != null && styleSheet != null && styleSheet.isFile() ? transform(styleSheet, parts, query) : null;
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>");
		if (title == null) {
			html.append("Not found</title></head><body><h1>No such spec content</h1>");
		} else {
			html.append(escape(title)).append("</title></head><body><h1>").append(escape(title)).append("</h1>");
			for (String[] part : parts) {
				html.append("<h2>").append(escape(part[0])).append("</h2><pre>").append(escape(part[1])).append("</pre>");
			}
		}
		html.append("</body></html>");
		byte[] body = (page != null ? page : html.toString()).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(title == null ? 404 : 200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * The stylesheet applied to a SPECS document holding the contents of parts (of a sub spec with revisions, the
	 * newest only, which comes first), given the view's specid and specrev as parameters; null if that fails.
	 */
	private static String transform(File styleSheet, List<String[]> parts, Map<String, String> query) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document specs = builder.newDocument();
			specs.appendChild(specs.createElement("SPECS"));
			Set<String> specIds = new HashSet<String>();
			for (String[] part : parts) {
				if (!part[1].isEmpty() && (part.length < 3 || specIds.add(part[2]))) {
					specs.getDocumentElement().appendChild(
							specs.importNode(builder.parse(new InputSource(new StringReader(part[1]))).getDocumentElement(), true));
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(styleSheet));
			for (String parameter : new String[] { "specid", "specrev" }) {
				if (query.get(parameter) != null) {
					transformer.setParameter(parameter, query.get(parameter));
				}
			}
			transformer.transform(new DOMSource(specs), new StreamResult(out));
			return out.toString(StandardCharsets.UTF_8);
		} catch (Exception e) {
			logger.error("transform with " + styleSheet, e);
			return null;
		}
	}

	private static String text(byte[] content) {
		return content == null ? "" : new String(content, StandardCharsets.UTF_8);
	}

	private static String escape(String s) {
		return StringUtils.replaceEach(s, new String[] { "&", "<", ">", "\"" },
				new String[] { "&amp;", "&lt;", "&gt;", "&quot;" });
	}
}
