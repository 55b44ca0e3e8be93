// Stand-in for the SiView setup manager (SM) behind the M-UX facade at the SM proxy URL (EMS.MUX.SM.PROXY_URL):
// an in-memory store of setup objects (users, main PDs, module PDs, PDs, logical recipes, change notices, ...) with
// a build (working) and a production (released) version each, on which logon, import, edit check-out/save/check-in,
// release, detach and delete and the object info queries work. It is reached over RMI through the project's
// com.jalderia.ems.mux.impl.MuxSmFacade. Sign-in is not rebuilt: a user the SM knows logs on with any password.
// Given the MES's database (MDS1), it holds the MES's routes with their operations and sub-process attachments,
// and a release writes the released main PDs with their operations and attachments and the released PDs with their
// logical recipe and equipments there, as the MES takes over a release; a delete in production removes them from
// there again.
package standin.sm;

import com.jalderia.ems.mux.MuxSmProxy;
import com.jalderia.ems.mux.impl.MuxSmFacade;
import com.jalderia.ems.mux.struct.MuxAllMainObjectInfoResult;
import com.jalderia.ems.mux.struct.MuxAllObjectInfoResult;
import com.jalderia.ems.mux.struct.MuxLogonResult;
import com.jalderia.ems.mux.struct.MuxObjectInfoConsistencyCheckResult;
import com.jalderia.ems.mux.struct.MuxObjectInfoForMainObjectConsistencyCheckResult;
import com.jalderia.ems.mux.struct.MuxRelatedMainProcessDefinitionIdsByModuleProcessDefinitionsResult;
import com.jalderia.ems.mux.struct.MuxSaveObjectForImportResult;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrAllRelatedReleaseReportInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrBatchReleaseRequestedObjectInfo;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrClassObjectId_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrClassObjectInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrDocumentEntityInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrFieldSearchCriterias_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrGISReleaseLogMainDIResultInfo;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrMainObjectInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrMainProcessDefinitionInfo__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrModuleProcessDefinitionData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrModuleProcessDefinitionInfo__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrModuleProcessOperationData__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrObjectConsistencyCheckResult_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrObjectInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrPOSData__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrProcessDefinitionInfo__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrPropertyInfo__090;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrRelatedMainProcessDefinitionData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrSearchCriteria_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrSubFlowData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrUserInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;
import com.ibm.siview.workflow.corba.AnyWrapper;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Naming;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetupManagerServer implements MuxSmProxy {

	private static final Logger logger = LoggerFactory.getLogger(SetupManagerServer.class);

	private static final String USER_CLASS = "SC01";
	private static final String MAIN_PD_CLASS = "PC03";

	/** One setup object; a version is a BrMainObjectInfo_struct for main PDs, a BrObjectInfo_struct otherwise. */
	private static final class Entry {
		final String classId;
		final String identifier;
		Serializable production;
		Serializable build;
		Serializable buildBeforeCheckOut;
		String checkedOutBy;
		boolean obsolete;

		Entry(String classId, String identifier) {
			this.classId = classId;
			this.identifier = identifier;
		}

		Serializable current() {
			return build != null ? build : production;
		}
	}

	private final Map<String, Entry> entries = new TreeMap<>();
	private final Set<String> loggedOn = new HashSet<>();
	/** the MES's database (MDS1) */
	private DataSource mds;

	/**
	 * Binds the SM's M-UX facade at url, holding the routes of the MES database mds, to which releases go; users
	 * are the SiView user ids the SM knows (admin and default user first).
	 */
	public static SetupManagerServer start(DataSource mds, String url, String... users) throws Exception {
		SetupManagerServer server = new SetupManagerServer();
		for (String user : users) {
			server.addUser(user);
		}
		server.mds = mds;
		server.addMainPDs();
		MuxSmFacade facade = server.new Facade();
		Naming.rebind(url, UnicastRemoteObject.exportObject(facade, 0));
		logger.info("SiView SM stand-in bound at " + url + " with users " + server.entries.keySet());
		return server;
	}

	public synchronized void addUser(String userId) {
		BrUserInfo_struct userInfo = new BrUserInfo_struct();
		userInfo.setIdentifier(userId);
		Entry entry = new Entry(USER_CLASS, userId);
		entry.production = new BrObjectInfo_struct(oi(userId), new BrPropertyInfo__090(), new BrDocumentEntityInfo_struct(),
				new AnyWrapper(userInfo));
		entries.put(userId, entry);
	}

	/** Adds a released main PD (identifier "id.version") of the given process flow and route type, as the SM holds the MES's routes. */
	private BrMainProcessDefinitionInfo__140 addMainPD(String identifier, String processFlowType, String mainPDType) {
		int dot = identifier.lastIndexOf('.');
		BrMainProcessDefinitionInfo__140 classInfo = new BrMainProcessDefinitionInfo__140();
		classInfo.setIdentifier(identifier);
		classInfo.setMainProcessDefinitionId(dot < 0 ? identifier : identifier.substring(0, dot));
		classInfo.setVersion(dot < 0 ? "" : identifier.substring(dot + 1));
		classInfo.setProcessFlowType(processFlowType);
		classInfo.setMainProcessDefinitionType(mainPDType);
		classInfo.setMainProcessOperations(new BrPOSData__140[0]);
		Entry entry = new Entry(MAIN_PD_CLASS, identifier);
		entry.production = new BrMainObjectInfo_struct(oi(identifier), new BrPropertyInfo__090(), new BrDocumentEntityInfo_struct(), classInfo);
		entries.put(identifier, entry);
		return classInfo;
	}

	/** The MES's main PDs, each with its operations (PD, module PD and sub-processes attached there) from its operation flow. */
	private void addMainPDs() throws SQLException {
		Map<String, BrMainProcessDefinitionInfo__140> mainPDs = new LinkedHashMap<>();
		Map<String, BrPOSData__140> operations = new LinkedHashMap<>();
		try (Connection c = mds.getConnection(); ResultSet rs = c.createStatement().executeQuery(
				"SELECT m.MAINPD_ID, m.FLOW_TYPE, m.MAINPD_TYPE, p.OPE_NO, p.PD_ID, s.BRANCH_MAINPD_ID, s.RTN_OPE_NO, o.MODPD_ID FROM FVMAINPD m"
						+ " LEFT JOIN FRPF f ON f.MAINPD_ID = m.MAINPD_ID AND f.PD_LEVEL = 'Main_Ope' LEFT JOIN FRPOS p ON p.PF_OBJ = f.PF_OBJ"
						+ " LEFT JOIN FRPOS_SUBPF s ON s.D_THESYSTEMKEY = p.D_THESYSTEMKEY"
						+ " LEFT JOIN FVPF_PO o ON o.MAINPD_ID = m.MAINPD_ID AND o.OP_NO = p.OPE_NO ORDER BY m.MAINPD_ID, p.OPE_NO")) {
			while (rs.next()) {
				BrMainProcessDefinitionInfo__140 mainPD = mainPDs.get(rs.getString(1));
				if (mainPD == null) {
					mainPD = addMainPD(rs.getString(1), rs.getString(2), rs.getString(3));
					mainPDs.put(rs.getString(1), mainPD);
				}
				if (rs.getString(4) == null) {
					continue;
				}
				BrPOSData__140 operation = operations.get(rs.getString(1) + " " + rs.getString(4));
				if (operation == null) {
					operation = new BrPOSData__140();
					operation.setOperationNumber(rs.getString(4));
					operation.setProcessDefinition(oi(rs.getString(5)));
					operation.setModuleProcessDefinition(oi(rs.getString(8)));
					operation.setSubProcessDefinitions(new BrSubFlowData_struct[0]);
					operations.put(rs.getString(1) + " " + rs.getString(4), operation);
					List<BrPOSData__140> all = new ArrayList<>(Arrays.asList(mainPD.getMainProcessOperations()));
					all.add(operation);
					mainPD.setMainProcessOperations(all.toArray(new BrPOSData__140[0]));
				}
				if (rs.getString(6) != null) {
					List<BrSubFlowData_struct> subs = new ArrayList<>(Arrays.asList(operation.getSubProcessDefinitions()));
					subs.add(new BrSubFlowData_struct(oi(rs.getString(6)), rs.getString(7)));
					operation.setSubProcessDefinitions(subs.toArray(new BrSubFlowData_struct[0]));
				}
			}
		}
	}

	/** The remote facade: runs the named transaction on the store. */
	private final class Facade implements MuxSmFacade {
		@Override
		public Object call(String transaction, Object[] arguments) {
			synchronized (SetupManagerServer.this) {
				for (Method method : MuxSmProxy.class.getMethods()) {
					if (method.getName().equals(transaction)) {
						try {
							return method.invoke(SetupManagerServer.this, arguments);
						} catch (InvocationTargetException e) {
							logger.info(transaction + " failed: " + e.getCause());
							if (e.getCause() instanceof RuntimeException) {
								throw (RuntimeException) e.getCause();
							}
							throw new IllegalStateException(e.getCause());
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						}
					}
				}
				throw new UnsupportedOperationException("Unknown SM transaction " + transaction);
			}
		}
	}

	// ---------------------------------------------------------------- helpers

	private static ObjectIdentifier_struct oi(String identifier) {
		ObjectIdentifier_struct oi = new ObjectIdentifier_struct();
		oi.identifier = identifier;
		return oi;
	}

	private static boolean isBlank(ObjectIdentifier_struct oi) {
		return oi == null || oi.getIdentifier() == null || oi.getIdentifier().isEmpty();
	}

	private void checkUser(BrUserInfo_struct user) {
		if (user == null || !entries.containsKey(user.getIdentifier()) || !USER_CLASS.equals(entries.get(user.getIdentifier()).classId)) {
			throw new IllegalStateException("Unknown SM user " + (user == null ? null : user.getIdentifier()));
		}
	}

	private Entry existing(ObjectIdentifier_struct id) {
		Entry entry = entries.get(id.getIdentifier());
		if (entry == null || entry.current() == null) {
			throw new IllegalArgumentException("Object not found in SiView SM: " + id.getIdentifier());
		}
		return entry;
	}

	private static void checkNotHeldByOther(Entry entry, BrUserInfo_struct user) {
		if (entry.checkedOutBy != null && !entry.checkedOutBy.equals(user.getIdentifier())) {
			throw new IllegalStateException(entry.identifier + " is checked out by " + entry.checkedOutBy);
		}
	}

	private static BrObjectInfo_struct objectInfo(Serializable version) {
		if (version instanceof BrMainObjectInfo_struct) {
			BrMainObjectInfo_struct main = (BrMainObjectInfo_struct) version;
			return new BrObjectInfo_struct(main.getObjectId(), main.getPropertyInfo(), main.getDocumentEntityInfo(), null);
		}
		return (BrObjectInfo_struct) version;
	}

	private static BrMainObjectInfo_struct mainObjectInfo(Entry entry) {
		if (!(entry.current() instanceof BrMainObjectInfo_struct)) {
			throw new IllegalArgumentException(entry.identifier + " is no main object");
		}
		return (BrMainObjectInfo_struct) entry.current();
	}

	private static BrObjectConsistencyCheckResult_struct violation(String identifier, String message, String... parameters) {
		BrObjectConsistencyCheckResult_struct result = new BrObjectConsistencyCheckResult_struct();
		result.setObjectId(oi(identifier));
		result.setMessage(message);
		result.setParameterInfo(parameters);
		return result;
	}

	private List<Entry> search(String classId, BrSearchCriteria_struct criteria) {
		List<Entry> result = new ArrayList<>();
		for (Entry entry : entries.values()) {
			if (!entry.classId.equals(classId) || entry.current() == null || !matches(entry, criteria.getFieldSearchCriterias())) {
				continue;
			}
			if (criteria.getMaxResults() > 0 && result.size() == criteria.getMaxResults()) {
				break;
			}
			result.add(entry);
		}
		return result;
	}

	private static boolean matches(Entry entry, BrFieldSearchCriterias_struct[] fields) {
		for (BrFieldSearchCriterias_struct field : fields) {
			String value = fieldValue(entry, field.getFieldName());
			boolean any = false;
			for (String wanted : field.getValues()) {
				// "*" is the wildcard of SM searches
				String regex = Pattern.quote(wanted).replace("*", "\\E.*\\Q");
				any |= value != null && value.matches(regex);
			}
			if (!any) {
				return false;
			}
		}
		return true;
	}

	private static String fieldValue(Entry entry, String field) {
		BrMainProcessDefinitionInfo__140 main = entry.current() instanceof BrMainObjectInfo_struct
				? ((BrMainObjectInfo_struct) entry.current()).getClassInfo() : null;
		switch (field) {
			case "BR_FIELD_ENTITY_IDENTIFIER":
			case "BR_FIELD_CHANGENOTICE_CHANGENOTICENUMBER":
				return entry.identifier;
			case "BR_FIELD_DOCUMENTENTITY_OBSOLETEFLAG":
				return entry.obsolete ? "1" : "0";
			case "BR_FIELD_MAINPROCESSDEFINITION_MAINPROCESSDEFINITIONID":
				return main == null ? null : main.getMainProcessDefinitionId();
			case "BR_FIELD_MAINPROCESSDEFINITION_VERSION":
				return main == null ? null : main.getVersion();
			case "BR_FIELD_MAINPROCESSDEFINITION_PROCESSFLOWTYPE":
				return main == null ? null : main.getProcessFlowType();
			default:
				throw new IllegalArgumentException("Unsupported search field " + field);
		}
	}

	/** The objects a version uses: module PDs, sub and rework routes and PDs of a main PD, PDs of a module PD. */
	private static Set<String> references(Serializable version) {
		Set<String> refs = new LinkedHashSet<>();
		if (version instanceof BrMainObjectInfo_struct && ((BrMainObjectInfo_struct) version).getClassInfo() != null) {
			BrMainProcessDefinitionInfo__140 main = ((BrMainObjectInfo_struct) version).getClassInfo();
			if (main.getModuleProcessDefinitions() != null) {
				for (BrModuleProcessDefinitionData_struct module : main.getModuleProcessDefinitions()) {
					addRef(refs, module.getModuleProcessDefinition());
				}
			}
			if (main.getMainProcessOperations() != null) {
				for (BrPOSData__140 pos : main.getMainProcessOperations()) {
					addRef(refs, pos.getProcessDefinition());
					addRefs(refs, pos.getSubProcessDefinitions());
					addRefs(refs, pos.getReworkProcessDefinitions());
				}
			}
		} else if (version instanceof BrObjectInfo_struct && ((BrObjectInfo_struct) version).getClassInfo() != null
				&& ((BrObjectInfo_struct) version).getClassInfo().getValue() instanceof BrModuleProcessDefinitionInfo__140) {
			BrModuleProcessDefinitionInfo__140 module = (BrModuleProcessDefinitionInfo__140) ((BrObjectInfo_struct) version).getClassInfo().getValue();
			if (module.getModuleProcessOperations() != null) {
				for (BrModuleProcessOperationData__140 operation : module.getModuleProcessOperations()) {
					addRef(refs, operation.getProcessDefinition());
				}
			}
		}
		return refs;
	}

	private static void addRefs(Set<String> refs, BrSubFlowData_struct[] flows) {
		if (flows != null) {
			for (BrSubFlowData_struct flow : flows) {
				addRef(refs, flow.getMainProcessDefinition());
			}
		}
	}

	private static void addRef(Set<String> refs, ObjectIdentifier_struct oi) {
		if (!isBlank(oi)) {
			refs.add(oi.getIdentifier());
		}
	}

	private static String changeNoticeOf(Serializable version) {
		BrPropertyInfo__090 property = version instanceof BrMainObjectInfo_struct
				? ((BrMainObjectInfo_struct) version).getPropertyInfo() : ((BrObjectInfo_struct) version).getPropertyInfo();
		return property == null || isBlank(property.getChangeNotice()) ? null : property.getChangeNotice().getIdentifier();
	}

	private static String documentSpecificationOf(Serializable version) {
		BrDocumentEntityInfo_struct document = version instanceof BrMainObjectInfo_struct
				? ((BrMainObjectInfo_struct) version).getDocumentEntityInfo() : ((BrObjectInfo_struct) version).getDocumentEntityInfo();
		return document == null ? null : document.getDocumentSpecification();
	}

	// ---------------------------------------------------------------- session

	@Override
	public void txTouchMe() {
		logger.debug("touched");
	}

	@Override
	public MuxLogonResult txLogon(String user, String password) {
		Entry entry = entries.get(user);
		if (entry == null || !USER_CLASS.equals(entry.classId)) {
			throw new IllegalArgumentException("Unknown SM user " + user);
		}
		loggedOn.add(user);
		return new MuxLogonResult((BrUserInfo_struct) ((BrObjectInfo_struct) entry.production).getClassInfo().getValue());
	}

	@Override
	public void txLogoff(BrUserInfo_struct user) {
		checkUser(user);
		loggedOn.remove(user.getIdentifier());
	}

	// ---------------------------------------------------------------- queries

	@Override
	public MuxAllObjectInfoResult txGetAllObjectInfo(String classId, BrSearchCriteria_struct searchCriteria, BrUserInfo_struct user) {
		checkUser(user);
		List<BrObjectInfo_struct> result = new ArrayList<>();
		for (Entry entry : search(classId, searchCriteria)) {
			result.add(objectInfo(entry.current()));
		}
		return new MuxAllObjectInfoResult(result);
	}

	@Override
	public MuxAllMainObjectInfoResult txGetAllObjectInfoForMainObject(String classId, BrSearchCriteria_struct searchCriteria,
			BrUserInfo_struct user) {
		checkUser(user);
		List<BrMainObjectInfo_struct> result = new ArrayList<>();
		for (Entry entry : search(classId, searchCriteria)) {
			result.add(mainObjectInfo(entry));
		}
		return new MuxAllMainObjectInfoResult(result);
	}

	@Override
	public List<ObjectIdentifier_struct> txGetObjectIds(String classId, BrSearchCriteria_struct searchCriteria, BrUserInfo_struct user) {
		checkUser(user);
		List<ObjectIdentifier_struct> result = new ArrayList<>();
		for (Entry entry : search(classId, searchCriteria)) {
			result.add(oi(entry.identifier));
		}
		return result;
	}

	@Override
	public List<BrMainObjectInfo_struct> txGetObjectInfoForMainObject(String classId, List<ObjectIdentifier_struct> objectIds,
			BrUserInfo_struct user) {
		checkUser(user);
		List<BrMainObjectInfo_struct> result = new ArrayList<>();
		for (ObjectIdentifier_struct id : objectIds) {
			result.add(mainObjectInfo(existing(id)));
		}
		return result;
	}

	/** Objects held (checked out) by another user cannot be registered for a release by this one. */
	@Override
	public List<BrBatchReleaseRequestedObjectInfo> txCheckBatchReleaseRequestedObjects(List<BrClassObjectId_struct> classObjectIds,
			boolean withStateCheckFlag, BrUserInfo_struct user) {
		checkUser(user);
		List<BrBatchReleaseRequestedObjectInfo> result = new ArrayList<>();
		for (BrClassObjectId_struct classObjectId : classObjectIds) {
			Entry entry = entries.get(classObjectId.getObjectId().getIdentifier());
			if (entry != null && entry.checkedOutBy != null && !entry.checkedOutBy.equals(user.getIdentifier())) {
				BrBatchReleaseRequestedObjectInfo info = new BrBatchReleaseRequestedObjectInfo();
				info.setClassId(classObjectId.getClassId());
				info.setObjectId(classObjectId.getObjectId());
				info.setListInfo("checked out by " + entry.checkedOutBy);
				result.add(info);
			}
		}
		return result;
	}

	// ---------------------------------------------------------------- delete

	@Override
	public List<BrObjectConsistencyCheckResult_struct> txDeleteProductionConsistencyCheck(List<ObjectIdentifier_struct> objectIds,
			boolean quickCheck, BrUserInfo_struct user) {
		checkUser(user);
		return deleteConsistency(objectIds, true);
	}

	@Override
	public List<BrObjectConsistencyCheckResult_struct> txDeleteBuildConsistencyCheck(List<ObjectIdentifier_struct> objectIds,
			boolean quickCheck, BrUserInfo_struct user) {
		checkUser(user);
		return deleteConsistency(objectIds, false);
	}

	/** An object can only be deleted where it exists and while no other object there still uses it. */
	private List<BrObjectConsistencyCheckResult_struct> deleteConsistency(List<ObjectIdentifier_struct> objectIds, boolean production) {
		Set<String> deleted = new HashSet<>();
		for (ObjectIdentifier_struct id : objectIds) {
			deleted.add(id.getIdentifier());
		}
		List<BrObjectConsistencyCheckResult_struct> result = new ArrayList<>();
		for (ObjectIdentifier_struct id : objectIds) {
			Entry entry = entries.get(id.getIdentifier());
			if (entry == null || (production ? entry.production : entry.build) == null) {
				result.add(violation(id.getIdentifier(), "Object does not exist in " + (production ? "production" : "build")));
				continue;
			}
			for (Entry other : entries.values()) {
				Serializable version = production ? other.production : other.build;
				if (version != null && !deleted.contains(other.identifier) && references(version).contains(id.getIdentifier())) {
					result.add(violation(id.getIdentifier(), "Object is still used", other.identifier));
				}
			}
		}
		return result;
	}

	@Override
	public List<BrObjectInfo_struct> txDeleteCheckOut(List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user) {
		checkUser(user);
		List<BrObjectInfo_struct> result = new ArrayList<>();
		for (ObjectIdentifier_struct id : objectIds) {
			Entry entry = existing(id);
			checkNotHeldByOther(entry, user);
			entry.checkedOutBy = user.getIdentifier();
			result.add(objectInfo(entry.current()));
		}
		return result;
	}

	@Override
	public void txDeleteProduction(List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user) {
		delete(objectIds, user, true);
	}

	@Override
	public void txDeleteBuild(List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user) {
		delete(objectIds, user, false);
	}

	private void delete(List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user, boolean production) {
		checkUser(user);
		for (ObjectIdentifier_struct id : objectIds) {
			Entry entry = existing(id);
			if (!user.getIdentifier().equals(entry.checkedOutBy)) {
				throw new IllegalStateException(id.getIdentifier() + " is not checked out for delete by " + user.getIdentifier());
			}
		}
		for (ObjectIdentifier_struct id : objectIds) {
			Entry entry = entries.get(id.getIdentifier());
			if (production && (entry.production instanceof BrMainObjectInfo_struct || processDefinitionOf(entry.production) != null)) {
				try (Connection c = mds.getConnection()) {
					removeFromMes(c, mesName(entry.identifier));
				} catch (SQLException e) {
					throw new IllegalStateException("The MES did not remove " + entry.identifier + ": " + e.getMessage(), e);
				}
			}
			if (production) {
				entry.production = null;
			} else {
				entry.build = null;
			}
			entry.checkedOutBy = null;
			if (entry.current() == null) {
				entries.remove(entry.identifier);
			}
		}
	}

	// ---------------------------------------------------------------- edit, save and check-in

	private Entry checkOut(ObjectIdentifier_struct id, BrUserInfo_struct user) {
		Entry entry = existing(id);
		checkNotHeldByOther(entry, user);
		if (entry.checkedOutBy == null) {
			entry.buildBeforeCheckOut = entry.build;
			if (entry.build == null) {
				entry.build = entry.production;
			}
			entry.checkedOutBy = user.getIdentifier();
		}
		return entry;
	}

	@Override
	public List<BrObjectInfo_struct> txEditCheckOut(List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user) {
		checkUser(user);
		List<BrObjectInfo_struct> result = new ArrayList<>();
		for (ObjectIdentifier_struct id : objectIds) {
			result.add(objectInfo(checkOut(id, user).current()));
		}
		return result;
	}

	@Override
	public List<BrMainObjectInfo_struct> txEditCheckOutForMainObject(List<ObjectIdentifier_struct> objectIds, boolean noReturn,
			BrUserInfo_struct user) {
		checkUser(user);
		List<BrMainObjectInfo_struct> result = new ArrayList<>();
		for (ObjectIdentifier_struct id : objectIds) {
			Entry entry = checkOut(id, user);
			if (!noReturn) {
				result.add(mainObjectInfo(entry));
			}
		}
		return result;
	}

	/** Drops the changes made since the check-out. */
	private Entry rollback(ObjectIdentifier_struct id, BrUserInfo_struct user) {
		Entry entry = existing(id);
		checkNotHeldByOther(entry, user);
		if (entry.checkedOutBy != null) {
			entry.build = entry.buildBeforeCheckOut;
			entry.buildBeforeCheckOut = null;
			entry.checkedOutBy = null;
		}
		return entry;
	}

	@Override
	public List<BrObjectInfo_struct> txRollback(List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user) {
		checkUser(user);
		List<BrObjectInfo_struct> result = new ArrayList<>();
		for (ObjectIdentifier_struct id : objectIds) {
			Entry entry = rollback(id, user);
			if (entry.current() != null) {
				result.add(objectInfo(entry.current()));
			}
		}
		return result;
	}

	@Override
	public List<BrObjectInfo_struct> txCheckIn(List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user) {
		checkUser(user);
		List<BrObjectInfo_struct> result = new ArrayList<>();
		for (ObjectIdentifier_struct id : objectIds) {
			Entry entry = existing(id);
			checkNotHeldByOther(entry, user);
			entry.checkedOutBy = null;
			entry.buildBeforeCheckOut = null;
			result.add(objectInfo(entry.current()));
		}
		return result;
	}

	@Override
	public List<BrMainObjectInfo_struct> txSaveObjectForMainObject(String classId, List<BrMainObjectInfo_struct> mainObjectInfos,
			boolean noReturn, BrUserInfo_struct user) {
		checkUser(user);
		for (BrMainObjectInfo_struct info : mainObjectInfos) {
			Entry entry = existing(info.getObjectId());
			if (!user.getIdentifier().equals(entry.checkedOutBy)) {
				throw new IllegalStateException(entry.identifier + " is not checked out by " + user.getIdentifier());
			}
		}
		List<BrMainObjectInfo_struct> result = new ArrayList<>();
		for (BrMainObjectInfo_struct info : mainObjectInfos) {
			entries.get(info.getObjectId().getIdentifier()).build = info;
			if (!noReturn) {
				result.add(info);
			}
		}
		return result;
	}

	@Override
	public List<BrMainObjectInfo_struct> txRollbackAndEditCheckOutAndCheckInForMainObject(List<ObjectIdentifier_struct> objectIds,
			boolean noReturn, BrUserInfo_struct user) {
		checkUser(user);
		List<BrMainObjectInfo_struct> result = new ArrayList<>();
		for (ObjectIdentifier_struct id : objectIds) {
			rollback(id, user);
			Entry entry = checkOut(id, user);
			entry.checkedOutBy = null;
			entry.buildBeforeCheckOut = null;
			if (!noReturn) {
				result.add(mainObjectInfo(entry));
			}
		}
		return result;
	}

	/** Checks in what this user has checked out; anything else is reported. */
	private List<BrObjectConsistencyCheckResult_struct> editCompleteAndCheckIn(List<ObjectIdentifier_struct> objectIds,
			BrUserInfo_struct user) {
		List<BrObjectConsistencyCheckResult_struct> violations = new ArrayList<>();
		for (ObjectIdentifier_struct id : objectIds) {
			Entry entry = entries.get(id.getIdentifier());
			if (entry == null || entry.current() == null) {
				violations.add(violation(id.getIdentifier(), "Object does not exist"));
			} else if (!user.getIdentifier().equals(entry.checkedOutBy)) {
				violations.add(violation(id.getIdentifier(), "Object is not checked out by " + user.getIdentifier(),
						String.valueOf(entry.checkedOutBy)));
			} else {
				entry.checkedOutBy = null;
				entry.buildBeforeCheckOut = null;
			}
		}
		return violations;
	}

	@Override
	public MuxObjectInfoForMainObjectConsistencyCheckResult txEditCompleteAndCheckInForMainObject(List<ObjectIdentifier_struct> objectIds,
			boolean noReturn, BrUserInfo_struct user) {
		checkUser(user);
		return new MuxObjectInfoForMainObjectConsistencyCheckResult(editCompleteAndCheckIn(objectIds, user));
	}

	@Override
	public MuxObjectInfoConsistencyCheckResult txEditCompleteAndCheckIn(String classId, List<ObjectIdentifier_struct> objectIds,
			BrUserInfo_struct user) {
		checkUser(user);
		return new MuxObjectInfoConsistencyCheckResult(editCompleteAndCheckIn(objectIds, user));
	}

	@Override
	public List<BrObjectInfo_struct> txSaveObject(String classId, List<BrObjectInfo_struct> objectInfos, BrUserInfo_struct user) {
		checkUser(user);
		List<BrObjectInfo_struct> result = new ArrayList<>();
		for (BrObjectInfo_struct info : objectInfos) {
			if (isBlank(info.getObjectId())) {
				throw new IllegalArgumentException("An object without identifier cannot be saved");
			}
			Entry entry = entries.get(info.getObjectId().getIdentifier());
			if (entry == null) {
				entry = new Entry(classId, info.getObjectId().getIdentifier());
				entries.put(entry.identifier, entry);
			}
			checkNotHeldByOther(entry, user);
			entry.build = info;
			result.add(info);
		}
		return result;
	}

	@Override
	public MuxSaveObjectForImportResult txSaveObjectForImport(List<BrClassObjectInfo_struct> classObjectInfos, BrUserInfo_struct user) {
		checkUser(user);
		List<BrClassObjectId_struct> created = new ArrayList<>();
		List<BrClassObjectId_struct> updated = new ArrayList<>();
		List<BrClassObjectId_struct> rejected = new ArrayList<>();
		List<BrObjectConsistencyCheckResult_struct> violations = new ArrayList<>();
		for (BrClassObjectInfo_struct classObjectInfo : classObjectInfos) {
			String classId = classObjectInfo.getClassId();
			Serializable version = MAIN_PD_CLASS.equals(classId) ? classObjectInfo.getMainObjectInfo() : classObjectInfo.getObjectInfo();
			ObjectIdentifier_struct id = version instanceof BrMainObjectInfo_struct
					? ((BrMainObjectInfo_struct) version).getObjectId() : ((BrObjectInfo_struct) version).getObjectId();
			BrClassObjectId_struct classObjectId = new BrClassObjectId_struct(classId, id);
			if (isBlank(id)) {
				rejected.add(classObjectId);
				violations.add(violation("", "Object without identifier"));
				continue;
			}
			Entry entry = entries.get(id.getIdentifier());
			if (entry != null && !entry.classId.equals(classId)) {
				rejected.add(classObjectId);
				violations.add(violation(id.getIdentifier(), "Identifier is taken by an object of class " + entry.classId));
			} else if (entry != null && entry.checkedOutBy != null && !entry.checkedOutBy.equals(user.getIdentifier())) {
				rejected.add(classObjectId);
				violations.add(violation(id.getIdentifier(), "Object is checked out by " + entry.checkedOutBy));
			} else if (entry == null) {
				entry = new Entry(classId, id.getIdentifier());
				entry.build = version;
				entries.put(entry.identifier, entry);
				created.add(classObjectId);
			} else {
				entry.build = version;
				updated.add(classObjectId);
			}
		}
		logger.info("import by " + user.getIdentifier() + ": created " + created.size() + ", updated " + updated.size()
				+ ", rejected " + rejected.size());
		return new MuxSaveObjectForImportResult(created, updated, new ArrayList<BrClassObjectId_struct>(),
				new ArrayList<BrClassObjectId_struct>(), rejected, violations);
	}

	// ---------------------------------------------------------------- dependency injection checks

	private List<BrGISReleaseLogMainDIResultInfo> mainDIConsistency(List<ObjectIdentifier_struct> objectIds) {
		List<BrGISReleaseLogMainDIResultInfo> result = new ArrayList<>();
		for (ObjectIdentifier_struct id : objectIds) {
			Entry entry = entries.get(id.getIdentifier());
			BrGISReleaseLogMainDIResultInfo info = new BrGISReleaseLogMainDIResultInfo();
			info.setObjectId(id);
			info.setErrorFlag(entry == null || entry.current() == null);
			info.setResultInfo(info.isErrorFlag() ? "Object does not exist" : "consistent");
			result.add(info);
		}
		return result;
	}

	@Override
	public List<BrGISReleaseLogMainDIResultInfo> txMainDICheckConsistencyInfoForEditComp(String classId,
			List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user) {
		checkUser(user);
		return mainDIConsistency(objectIds);
	}

	@Override
	public List<BrGISReleaseLogMainDIResultInfo> txMainDICheckConsistencyInfoForRelease(String classId,
			List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user) {
		checkUser(user);
		return mainDIConsistency(objectIds);
	}

	@Override
	public void txEqpDICheckForReleaseObjects(String classId, List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user) {
		checkUser(user);
		objectIds.forEach(this::existing);
	}

	@Override
	public void txMainDICheckForReleaseObjects(String classId, List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user) {
		checkUser(user);
		objectIds.forEach(this::existing);
	}

	@Override
	public void txPDICheckForReleaseObjects(String classId, List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user) {
		checkUser(user);
		objectIds.forEach(this::existing);
	}

	// ---------------------------------------------------------------- release

	/** What to release must have a build version and must not be held by another user. */
	private List<BrObjectConsistencyCheckResult_struct> releaseConsistency(Set<String> identifiers, BrUserInfo_struct user) {
		List<BrObjectConsistencyCheckResult_struct> violations = new ArrayList<>();
		for (String identifier : identifiers) {
			Entry entry = entries.get(identifier);
			if (entry == null || entry.build == null) {
				violations.add(violation(identifier, "Object has no version to release"));
			} else if (entry.checkedOutBy != null && !entry.checkedOutBy.equals(user.getIdentifier())) {
				violations.add(violation(identifier, "Object is checked out by " + entry.checkedOutBy));
			}
		}
		return violations;
	}

	@Override
	public void txMakeCheckForRelease(List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user) {
		checkUser(user);
		Set<String> identifiers = new LinkedHashSet<>();
		objectIds.forEach(id -> identifiers.add(id.getIdentifier()));
		List<BrObjectConsistencyCheckResult_struct> violations = releaseConsistency(identifiers, user);
		if (!violations.isEmpty()) {
			throw new IllegalStateException("Not releasable: " + violations.get(0).getObjectId() + " " + violations.get(0).getMessage());
		}
	}

	@Override
	public BrAllRelatedReleaseReportInfo_struct txGetAllRelatedReleaseReportWithoutChangeNotice(List<BrClassObjectId_struct> classObjectIds,
			boolean withObsoleteFlag, BrUserInfo_struct user) {
		checkUser(user);
		// unreleased objects that the given ones use go along
		Set<String> related = new LinkedHashSet<>();
		for (BrClassObjectId_struct classObjectId : classObjectIds) {
			for (String reference : references(existing(classObjectId.getObjectId()).current())) {
				Entry entry = entries.get(reference);
				if (entry != null && entry.build != null) {
					related.add(reference);
				}
			}
		}
		return report(related);
	}

	@Override
	public BrAllRelatedReleaseReportInfo_struct txGetAllRelatedReleaseReportWithChangeNotice(List<BrClassObjectId_struct> classObjectIds,
			boolean withObsoleteFlag, BrUserInfo_struct user) {
		checkUser(user);
		// the unreleased objects assigned to the change notices
		Set<String> changeNotices = new HashSet<>();
		classObjectIds.forEach(id -> changeNotices.add(existing(id.getObjectId()).identifier));
		Set<String> related = new LinkedHashSet<>();
		for (Entry entry : entries.values()) {
			if (entry.build != null && changeNotices.contains(changeNoticeOf(entry.build))) {
				related.add(entry.identifier);
			}
		}
		return report(related);
	}

	private static BrAllRelatedReleaseReportInfo_struct report(Set<String> related) {
		BrAllRelatedReleaseReportInfo_struct report = new BrAllRelatedReleaseReportInfo_struct();
		List<ObjectIdentifier_struct> ids = new ArrayList<>();
		related.forEach(identifier -> ids.add(oi(identifier)));
		report.setRelatedObjectIds(ids.toArray(new ObjectIdentifier_struct[0]));
		return report;
	}

	private List<BrObjectConsistencyCheckResult_struct> release(List<ObjectIdentifier_struct> objectIds,
			List<ObjectIdentifier_struct> relatedObjectIds, boolean withObsoleteFlag, BrUserInfo_struct user) {
		Set<String> identifiers = new LinkedHashSet<>();
		objectIds.forEach(id -> identifiers.add(id.getIdentifier()));
		relatedObjectIds.forEach(id -> identifiers.add(id.getIdentifier()));
		List<BrObjectConsistencyCheckResult_struct> violations = releaseConsistency(identifiers, user);
		if (!violations.isEmpty()) {
			return violations;
		}
		for (String identifier : identifiers) {
			Entry entry = entries.get(identifier);
			entry.production = entry.build;
			entry.build = null;
			entry.buildBeforeCheckOut = null;
			entry.checkedOutBy = null;
			entry.obsolete = false;
			String document = documentSpecificationOf(entry.production);
			if (withObsoleteFlag && document != null) {
				// older released versions of the same document become obsolete
				for (Entry other : entries.values()) {
					if (other != entry && other.production != null && document.equals(documentSpecificationOf(other.production))) {
						other.obsolete = true;
					}
				}
			}
		}
		releaseToMes(identifiers);
		logger.info("released by " + user.getIdentifier() + ": " + identifiers);
		return violations;
	}

	private static final String OPERATIONS = " FROM FRPOS p, FRPF f WHERE p.PF_OBJ = f.PF_OBJ AND f.PD_LEVEL = 'Main_Ope' AND f.MAINPD_ID = ?";

	/**
	 * The MES takes over the released main PDs, each under the name its lookups use ("..." read as "BRANCH"),
	 * with its flow and route type, its operations and the sub-processes attached at its operations, and the released
	 * PDs with their name, department, type, default logical recipe and equipments.
	 */
	private void releaseToMes(Set<String> identifiers) {
		try (Connection c = mds.getConnection()) {
			for (String identifier : identifiers) {
				Serializable version = entries.get(identifier).production;
				BrProcessDefinitionInfo__140 pd = processDefinitionOf(version);
				if (pd != null) {
					removeFromMes(c, identifier);
					update(c, "INSERT INTO V_PD (PD_ID, OPE_NAME, DESCRIPTION, DEPARTMENT, PD_TYPE, RECIPE_ID) VALUES (?, ?, ?, ?, ?, ?)", identifier,
							pd.getProcessDefinitionName(), pd.getDescription(), isBlank(pd.getDepartment()) ? null : pd.getDepartment().getIdentifier(),
							pd.getPdType(), pd.getDefaultLogicalRecipeId());
					for (ObjectIdentifier_struct equipment : pd.getEquipments() == null ? new ObjectIdentifier_struct[0] : pd.getEquipments()) {
						update(c, "INSERT INTO FVPD_EQP (PD_ID, EQP_ID) VALUES (?, ?)", identifier, equipment.getIdentifier());
					}
					continue;
				}
				if (!(version instanceof BrMainObjectInfo_struct) || ((BrMainObjectInfo_struct) version).getClassInfo() == null) {
					continue;
				}
				BrMainProcessDefinitionInfo__140 mainPD = ((BrMainObjectInfo_struct) version).getClassInfo();
				String mainPDID = mesName(identifier);
				removeFromMes(c, mainPDID);
				update(c, "INSERT INTO FVMAINPD (MAINPD_ID, FLOW_TYPE, MAINPD_TYPE, DYNAMIC_ROUTE_FLAG) VALUES (?, ?, ?, ?)", mainPDID,
						mainPD.getProcessFlowType(), mainPD.getMainProcessDefinitionType(), mainPD.isDynamicRouteFlag() ? 1 : 0);
				update(c, "INSERT INTO FRPD (PD_ID, D_THESYSTEMKEY, PD_LEVEL, FLOW_TYPE, DYNAMIC_ROUTE_FLAG) VALUES (?, ?, 'Main', ?, ?)", mainPDID,
						"PD-" + mainPDID, mainPD.getProcessFlowType(), mainPD.isDynamicRouteFlag() ? 1 : 0);
				int seqNo = 0;
				for (BrPOSData__140 operation : mainPD.getMainProcessOperations() == null ? new BrPOSData__140[0] : mainPD.getMainProcessOperations()) {
					update(c, "INSERT INTO FVPF_PO (MAINPD_ID, MODPD_ID, PD_ID, OP_NO, SEQ_NO) VALUES (?, ?, ?, ?, ?)", mainPDID,
							isBlank(operation.getModuleProcessDefinition()) ? null : operation.getModuleProcessDefinition().getIdentifier(),
							isBlank(operation.getProcessDefinition()) ? null : operation.getProcessDefinition().getIdentifier(),
							operation.getOperationNumber(), ++seqNo);
					for (BrSubFlowData_struct sub : operation.getSubProcessDefinitions() == null ? new BrSubFlowData_struct[0]
							: operation.getSubProcessDefinitions()) {
						update(c, "INSERT INTO FRPOS_SUBPF (BRANCH_MAINPD_ID, D_THESYSTEMKEY, RTN_OPE_NO) SELECT ?, p.D_THESYSTEMKEY, ?" + OPERATIONS
								+ " AND p.OPE_NO = ?", mesName(sub.getMainProcessDefinition().getIdentifier()), sub.getJoiningOperationNumber(), mainPDID,
								operation.getOperationNumber());
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The MES did not take over the release: " + e.getMessage(), e);
		}
	}

	/** Removes from the MES what a release of the main PD or PD (by its MES name) wrote there. */
	private static void removeFromMes(Connection c, String mainPDID) throws SQLException {
		update(c, "DELETE FROM V_PD WHERE PD_ID = ?", mainPDID);
		update(c, "DELETE FROM FVPD_EQP WHERE PD_ID = ?", mainPDID);
		update(c, "DELETE FROM FVMAINPD WHERE MAINPD_ID = ?", mainPDID);
		update(c, "DELETE FROM FVPF_PO WHERE MAINPD_ID = ?", mainPDID);
		update(c, "DELETE FROM FRPD WHERE PD_ID = ? AND PD_LEVEL = 'Main'", mainPDID);
		update(c, "DELETE FROM FRPOS_SUBPF WHERE D_THESYSTEMKEY IN (SELECT p.D_THESYSTEMKEY" + OPERATIONS + ")", mainPDID);
	}

	/** The PD info of a PD's version, null for the versions of other objects. */
	private static BrProcessDefinitionInfo__140 processDefinitionOf(Serializable version) {
		AnyWrapper classInfo = version instanceof BrObjectInfo_struct ? ((BrObjectInfo_struct) version).getClassInfo() : null;
		return classInfo != null && classInfo.getValue() instanceof BrProcessDefinitionInfo__140 ? (BrProcessDefinitionInfo__140) classInfo.getValue() : null;
	}

	private static String mesName(String mainPDID) {
		return mainPDID.replaceFirst("\\.\\.\\.", "BRANCH");
	}

	private static void update(Connection c, String sql, Object... parameters) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				ps.setObject(i + 1, parameters[i]);
			}
			ps.executeUpdate();
		}
	}

	@Override
	public MuxObjectInfoConsistencyCheckResult txReleaseObjectsWithoutChangeNotice(List<ObjectIdentifier_struct> objectIds,
			List<ObjectIdentifier_struct> relatedObjectIds, List<BrRelatedMainProcessDefinitionData_struct> relatedMainProcessDefinitions,
			List<BrRelatedMainProcessDefinitionData_struct> relatedMainProcessDefinitionMirrors, BrUserInfo_struct user) {
		checkUser(user);
		return new MuxObjectInfoConsistencyCheckResult(release(objectIds, relatedObjectIds, false, user));
	}

	@Override
	public MuxObjectInfoConsistencyCheckResult txReleaseObjectsWithChangeNotice(List<ObjectIdentifier_struct> changeNoticeIds,
			List<ObjectIdentifier_struct> relatedObjectIds, List<BrRelatedMainProcessDefinitionData_struct> relatedMainProcessDefinitions,
			List<BrRelatedMainProcessDefinitionData_struct> relatedMainProcessDefinitionMirrors, boolean withObsoleteFlag,
			BrUserInfo_struct user) {
		checkUser(user);
		return new MuxObjectInfoConsistencyCheckResult(release(changeNoticeIds, relatedObjectIds, withObsoleteFlag, user));
	}

	@Override
	public MuxRelatedMainProcessDefinitionIdsByModuleProcessDefinitionsResult txGetRelatedMainProcessDefinitionIdsByModuleProcessDefinitions(
			List<ObjectIdentifier_struct> modulePDIds, boolean withObsoleteFlag, BrUserInfo_struct user) {
		checkUser(user);
		List<BrRelatedMainProcessDefinitionData_struct> released = new ArrayList<>();
		List<BrRelatedMainProcessDefinitionData_struct> mirrors = new ArrayList<>();
		for (Entry entry : entries.values()) {
			if (!MAIN_PD_CLASS.equals(entry.classId) || (entry.obsolete && !withObsoleteFlag)) {
				continue;
			}
			for (ObjectIdentifier_struct modulePD : modulePDIds) {
				if (entry.production != null && references(entry.production).contains(modulePD.getIdentifier())) {
					released.add(related(entry.identifier, modulePD));
				}
				if (entry.build != null && !Objects.equals(entry.build, entry.production)
						&& references(entry.build).contains(modulePD.getIdentifier())) {
					mirrors.add(related(entry.identifier, modulePD));
				}
			}
		}
		return new MuxRelatedMainProcessDefinitionIdsByModuleProcessDefinitionsResult(released, mirrors);
	}

	private static BrRelatedMainProcessDefinitionData_struct related(String mainPD, ObjectIdentifier_struct modulePD) {
		BrRelatedMainProcessDefinitionData_struct data = new BrRelatedMainProcessDefinitionData_struct();
		data.setMainProcessDefinition(oi(mainPD));
		data.setModuleProcessDefinition(modulePD);
		return data;
	}
}
