/*
 * Serves client requests for ERF specs by forwarding them to process-wide managers: the
 * ErfSqlDataMgr database accessors, SpecSysMgr, WFMgr, BRMSMgr, LDAPMgr, NotificationMgr, the
 * ScriptProxy scripts and MuxMgr. Around those calls it adds logging, MonitorTool timing, small
 * reshaping of results and translation of errors. getInstance(registry, servlet) creates the one
 * shared instance, and the no-argument getInstance only reads it back. Several setup calls must
 * run before the methods that depend on them: setDBService before any database access,
 * setEHCacheConfig before cache-backed lookups, initWorkManager before performAutoTermination,
 * startScheduler before scheduleReportUpdateJob, and the RMS, MQ, mux and EI setters before their
 * features. Per-instance state is the snapshot cache of specs being edited, the cache provider,
 * the scheduler, the work manager and a few feature flags set at startup.
 */
package com.jalderia.ems.api;

import com.jalderia.brms.client.interfaces.messaging.data.DefinitionInstanceList;
import com.jalderia.brms.client.interfaces.messaging.data.DefinitionList;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskInfo;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskListResult;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskVariable;
import com.jalderia.ems.bl.MESActions;
import com.jalderia.ems.bl.ei.EICommunication;
import com.jalderia.ems.bl.ei.EICommunicationInterface;
import com.jalderia.ems.bl.mq.SoapOverMQMessageTranslator;
import com.jalderia.ems.bl.mq.SoapOverMQMultiRequestExecutor;
import com.jalderia.ems.bl.mq.pcrb.PcrbMQEndpointServiceBean;
import com.jalderia.ems.bl.mq.ril.RilMQEndpointServiceBean;
import com.jalderia.ems.bl.mq.ril.RilSoapOverMQMessageTranslator;
import com.jalderia.ems.bl.mq.rms.RmsConfigProvider;
import com.jalderia.ems.bl.mq.rms.RmsContextQuery;
import com.jalderia.ems.bl.mq.rms.RmsContextQueryCreator;
import com.jalderia.ems.bl.mq.rms.RmsContextQueryResult;
import com.jalderia.ems.bl.mq.rms.RmsExperimentData;
import com.jalderia.ems.bl.mq.rms.RmsPDQuery;
import com.jalderia.ems.bl.mq.rms.RmsPDQueryCreator;
import com.jalderia.ems.bl.mq.rms.RmsPDQueryDataProvider;
import com.jalderia.ems.bl.mq.rms.RmsPDQueryExecutor;
import com.jalderia.ems.bl.mq.rms.RmsPDQueryResult;
import com.jalderia.ems.mux.MuxConfiguration;
import com.jalderia.erfsa.EFSAConstants2;
import com.jalderia.erfsa.bl.ChecklistManager;
import com.jalderia.erfsa.bl.ErfSpecCache;
import com.jalderia.erfsa.bl.SoftwareVersion;
import com.jalderia.erfsa.bl.approval.SpecSysMgr;
import com.jalderia.erfsa.bl.approval.SubmitDataException;
import com.jalderia.erfsa.bl.autocleanup.CleanupContext;
import com.jalderia.erfsa.bl.autosetup.SetupContext;
import com.jalderia.erfsa.bl.autotermination.AutoTerminationErfFilter;
import com.jalderia.erfsa.bl.autotermination.AutoTerminationExpiration;
import com.jalderia.erfsa.bl.autotermination.AutoTerminationTask;
import com.jalderia.erfsa.bl.brms.BRMSException;
import com.jalderia.erfsa.bl.brms.BRMSMgr;
import com.jalderia.erfsa.bl.brms.BRMSMgrConfig;
import com.jalderia.erfsa.bl.ct.CTDefParam;
import com.jalderia.erfsa.bl.ct.CTParamList;
import com.jalderia.erfsa.bl.ct.SrvCtService;
import com.jalderia.erfsa.bl.mux.MuxMgr;
import com.jalderia.erfsa.bl.recipe.SrvRecipeSpecService;
import com.jalderia.erfsa.bl.setupprep.AttachDetachLotList;
import com.jalderia.erfsa.bl.setupprep.ErfAPCException;
import com.jalderia.erfsa.bl.setupprep.ErfAPCService;
import com.jalderia.erfsa.bl.setupprep.ErfMESService;
import com.jalderia.erfsa.bl.splitting.LotPD;
import com.jalderia.erfsa.bl.splitting.LotWaferArray;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.PDListSVMM;
import com.jalderia.erfsa.bl.splitting.PDListSVMM_Splits;
import com.jalderia.erfsa.bl.splitting.PDSV_MM;
import com.jalderia.erfsa.bl.splitting.RecipeRelationLogEqpParList;
import com.jalderia.erfsa.bl.splitting.RouteOp;
import com.jalderia.erfsa.bl.splitting.RouteOpsMgr;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList;
import com.jalderia.erfsa.bl.validation.ErfValidator;
import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.bl.validation.ValidationSeverity;
import com.jalderia.erfsa.bl.workflow.WFActionsEnum;
import com.jalderia.erfsa.bl.workflow.WFException;
import com.jalderia.erfsa.bl.workflow.WFMgr;
import com.jalderia.erfsa.cache.EMSCacheProvider;
import com.jalderia.erfsa.cache.ErfConfigCacheEntryFactory;
import com.jalderia.erfsa.cache.MainPDVersionCacheEntryFactory;
import com.jalderia.erfsa.cache.PCRBDetailsCacheEntryFactory;
import com.jalderia.erfsa.client.bl.recipe.RecipeCheckList;
import com.jalderia.erfsa.client.bl.validation.AutosetupValidatorInterface;
import com.jalderia.erfsa.client.bl.validation.ValidatorLoader;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.contaminationctrl.ContaminationCtrl;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.contaminationctrl.ContaminationCtrlUtil;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.qtime.QTimeUtil;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.rework.ReworkDataResult;
import com.jalderia.erfsa.client.gui.util.Notifyable;
import com.jalderia.erfsa.database.ErfConnectionPool;
import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.database.ErfSqlMainData;
import com.jalderia.erfsa.database.ErfSqlSpecData;
import com.jalderia.erfsa.database.ErfSqlUserSettingsData;
import com.jalderia.erfsa.database.IErfConnectionPool;
import com.jalderia.erfsa.ldap.LDAPException;
import com.jalderia.erfsa.ldap.LDAPMgr;
import com.jalderia.erfsa.ldap.LDAPUtils;
import com.jalderia.erfsa.log.MonitorTool;
import com.jalderia.erfsa.notification.NotificationException;
import com.jalderia.erfsa.notification.NotificationMgr;
import com.jalderia.erfsa.serializables.Checklist;
import com.jalderia.erfsa.serializables.EquipmentRecipe;
import com.jalderia.erfsa.serializables.ErfError;
import com.jalderia.erfsa.serializables.ErfListFilter;
import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.serializables.ErfSpecTaskShort;
import com.jalderia.erfsa.serializables.ErfSpecWFActionsAllowed;
import com.jalderia.erfsa.serializables.ErfTaskListFilter;
import com.jalderia.erfsa.serializables.LogicalAndEquipmentRecipe;
import com.jalderia.erfsa.serializables.PDMatcher;
import com.jalderia.erfsa.serializables.SerializableOperList;
import com.jalderia.erfsa.serializables.ei.EIRecipeList;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.erfsa.serializables.mds.LotAtPositionList;
import com.jalderia.erfsa.serializables.mds.QTArea;
import com.jalderia.erfsa.serializables.mds.QueueTime;
import com.jalderia.erfsa.serializables.mds.RouteOperation;
import com.jalderia.erfsa.serializables.mds.RouteVersionInfo;
import com.jalderia.erfsa.serializables.mds.SerFRLot;
import com.jalderia.erfsa.serializables.mds.SerFRProdSpec;
import com.jalderia.erfsa.serializables.mds.SerFVPD;
import com.jalderia.erfsa.serializables.notification.NotificationResult;
import com.jalderia.erfsa.serializables.pcrb.PCRBDetails;
import com.jalderia.erfsa.serializables.siview.setup.ExportReworkProcess;
import com.jalderia.erfsa.serializables.siview.setup.GeneratedSetup;
import com.jalderia.erfsa.serializables.siview.setup.LogicalRecipe;
import com.jalderia.erfsa.serializables.siview.setup.MainPD;
import com.jalderia.erfsa.serializables.siview.setup.MainPDAttributes;
import com.jalderia.erfsa.serializables.siview.setup.MainPDModule;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;
import com.jalderia.erfsa.serializables.siview.setup.ModulePDOperation;
import com.jalderia.erfsa.serializables.siview.setup.PDAttributes;
import com.jalderia.erfsa.serializables.siview.setup.PDLogicalRecipes;
import com.jalderia.erfsa.serializables.siview.setup.PDUserData;
import com.jalderia.erfsa.serializables.siview.setup.ProductDetails;
import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;
import com.jalderia.erfsa.serializables.siview.setup.RepairErfResult;
import com.jalderia.erfsa.serializables.siview.setup.RouteOperUserData;
import com.jalderia.erfsa.serializables.siview.setupprep.SerLotAttachList;
import com.jalderia.erfsa.serializables.siview.setupprep.SerializableSiViewSetup;
import com.jalderia.erfsa.serializables.support.TextDocumentBundle;
import com.jalderia.erfsa.servlet.ErfsaPlugInServlet;
import com.jalderia.erfsa.servlet.UpdateReportViewJob;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.ModelHelper;
import com.jalderia.erfsa.util.NotificationHelper;
import com.jalderia.erfsa.util.RegexUtils;
import com.jalderia.erfsa.util.SVHelper;
import com.jalderia.erfsa.util.ScriptProxy;
import com.jalderia.erfsa.util.VersionedID;
import com.jalderia.erfsa.work.EMSWorkManager;
import com.jalderia.erfsa.xml.ErfSpecToXML;
import com.jalderia.fabgui.pfm.data.PFMEventObject;
import com.jalderia.fabgui.servletx.audit.RuntimeAudit;
import com.jalderia.fabgui.servletx.exception.AuditException;
import com.jalderia.fabgui.servletx.servlet.RuntimeParameter;
import com.jalderia.specsys.bl.SpecSysException;
import com.jalderia.specsys.entities.SpecApprovalHistory;
import com.jalderia.specsys.entities.SpecRevState;
import com.jalderia.specsys.entities.SpecUser;
import com.jalderia.specsys.serializables.SubmitSpecRev;
import com.jalderia.specsys.serializables.VecSpecApprovalHistory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.KeyMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server-side service of the EMS application.
 *
 * - Besides the inherited methods from {@link RuntimeAudit}, the ErfSaServer
 * has implementations for several useful methods.
 *
 */
public class EMService extends RuntimeAudit implements EMServiceInterface {

	/**
	 * Per-instance logger; the inner UpdateJobListener also writes through it because it is a
	 * non-static inner class.
	 */
	private Logger logger = LoggerFactory.getLogger(EMService.class);

	/**
	 * Error message when the attached lots of a spec could not be determined.
	 */
	private static final String PROBLEMS_DETERM_ATTACHED_LOTS = "Problems in determining attached Lots for specid=";

	private static final long serialVersionUID = 1L;

	/**
	 * Error message when the ErfInternal PDIDs and PDLISTIDs could not be set.
	 */
	private static final String PROBLEM_ERF_INTERNAL_IDS = "Problem during setting the ErfInternal PDIDS and PDLISTIDs.";

	/**
	 * The ErfSpecCache - holds snapshot Erfspecs
	 */
	protected ErfSpecCache m_ErfCache = new ErfSpecCache();

	/**
	 * The relative URL for the report.
	 */
	private String m_sRelativeReportURL;

	/**
	 * One recipe service shared by recipeCheckGenerate, recipeCheckExecute,
	 * listGenerateRecipeCheck, generateLogicalRecipe, getPerSpecEqps and getEqps4Recipe.
	 */
	private final SrvRecipeSpecService m_recipeSpecService = new SrvRecipeSpecService();
	/**
	 * Used only by calculateCycleTimeAdder, which updateCycleTimeAdderPerErfId also goes through.
	 */
	private final SrvCtService m_ctService = new SrvCtService();
	/**
	 * Stays null until initEICommunication runs, so getEICommunicator returns null before that.
	 */
	private EICommunicationInterface m_eiCommunicator;

	/**
	 * Set at startup by initRecipeParameterTuning; this class only stores it and reports it
	 * through isRecipeParameterTuningEnabled.
	 */
	private boolean enableRecipeParameterTuning = false;

	/**
	 * Passed as the simulate argument into AttachDetachLotList.attachLotList and checkPSMList;
	 * checkLotList does not receive it.
	 */
	private boolean simulateLotattachChecks = false;

	/**
	 * Set by initContaminationCheck and only reported back by isinitContaminationCheckEnabled.
	 */
	private boolean enableContaminationCheck = false;

	/**
	 * Gates getPCRBList: while false that method returns an empty list without touching the cache.
	 */
	private boolean isPcrbInterlockEnabled = false;

	/**
	 * The SubLotType-Hierarchy, last loaded by getSublotTypeHierarchy.
	 */
	private Vector<String> m_subLotTypeHierarchy = new Vector<>();

	/**
	 * Class label passed to every MonitorTool measurement and to the spec save, so timings and
	 * save records carry the same name.
	 */
	private static final String PFM_CLASSNAME = "EMService";

	/**
	 * Static Instance to singleton theService.
	 */
	private static EMService EMServiceInstance = null;

	/**
	 * Null until setEHCacheConfig succeeds. Every cache-backed method dereferences it, as do
	 * destroy and flushCaches, so those fail with NullPointerException before configuration.
	 */
	private EMSCacheProvider cacheProvider;

	/**
	 * Assigned by startScheduler; scheduleReportUpdateJob refuses to schedule while it is null.
	 */
	private Scheduler scheduler;

	/**
	 * Assigned by initWorkManager and needed by performAutoTermination and destroy.
	 */
	private EMSWorkManager workManager;

	/**
	 * Configuration of the RMS checks.
	 */
	private RmsConfigProvider rmsConfigProvider;

	/**
	 * The endpoint that executeRmsPDQueries wraps in its SOAP-over-MQ executor; it must be
	 * injected first.
	 */
	private RilMQEndpointServiceBean rilMQEndpointService;

	/**
	 * Only stored and handed out through getPcrbMQEndpointService; nothing in this class sends
	 * through it.
	 */
	private PcrbMQEndpointServiceBean pcrbMQEndpointService;

	/**
	 * A LinkedHashSet keeps the configured services in their given order and drops repeats; the
	 * field is final, so setMasterDataServiceConfig refills the same set, which the getter returns
	 * live.
	 */
	private final Set<String>  masterDataServiceConfig = new LinkedHashSet<>();
	
	/**
	 * Target of every autoSetup/autoCleanup state machine call and of getMainPDIDs;
	 * setMuxConfiguration configures it in place.
	 */
	private MuxMgr muxManager = new MuxMgr();

	// recipe constants
	private static final String RECIPE_ID 	= "RECIPE_ID";	
	
	/**
	 * Returns the singleton instance, creating it on the first call.
	 * @return EMService the instance of the EMService
	 * @throws RemoteException
	 * @throws AuditException
	 */
	public static EMService getInstance(final String erfsaRegistry, final ErfsaPlugInServlet erfsaPlugInServlet) throws RemoteException, AuditException {
        // Lazy creation on the first call only; later calls ignore both arguments and return the
        // instance already built.
        if (EMServiceInstance == null) {
            EMServiceInstance = new EMService(erfsaRegistry, erfsaPlugInServlet);
        }
        return EMServiceInstance;
    }

	/**
	 * Accessor for code that runs after startup; it throws IllegalStateException rather than
	 * returning null, so a missing initialization surfaces at the caller.
	 */
	public static EMService getInstance() {
        if (EMServiceInstance == null) {
            throw new IllegalStateException("EMService not initialized");
        }
        return EMServiceInstance;
    }

    /**
     * Set instance for tests.
     * 
     * @param testInstance
     */
    public static void setInstance(EMService testInstance) {
        // Replaces the shared instance outright; passing null makes the next two-argument
        // getInstance build a fresh one.
        EMServiceInstance = testInstance;
    }

	/**
	 * Constructor - calls super's constructor and logs the working directory.
	 * @throws AuditException 
	 * @throws RemoteException 
	 *
	 */
	protected EMService(final String erfsaRegistry, final ErfsaPlugInServlet erfsaPlugInServlet) throws RemoteException, AuditException {
		// The RuntimeAudit constructor must run first; the working-directory log afterwards is
		// informational only.
		super(erfsaRegistry, erfsaPlugInServlet);
		verifyPermissionGetSystemProperty();
	}
	
	/**
	 * Sets the config for the EHCache.
	 *
	 * @param filePath The path to the config file.
	 * @throws RemoteException
	 */
	@Override
	public void setEHCacheConfig(String filePath) throws RemoteException {
		// A null or empty path is rejected with IllegalArgumentException; each valid call replaces
		// the provider reference with a new one built from that file.
		if (filePath != null && !filePath.isEmpty()) {
			cacheProvider = new EMSCacheProvider(filePath);
		} else {
			throw new IllegalArgumentException("EHCache config is empty");
		}
	}
	
	/**
	 * The pool size goes straight to EMSWorkManager; must run before performAutoTermination.
	 */
	public void initWorkManager(int poolSize) {
		workManager = new EMSWorkManager(poolSize);
	}

	/**
	 * Stops the snapshot cache first, then the cache manager, then the work pool; it needs
	 * setEHCacheConfig and initWorkManager to have run, or the second or third step throws
	 * NullPointerException.
	 */
	public void destroy() {
		m_ErfCache.interrupt();
        cacheProvider.getCacheManager().shutdown();
        workManager.shutdown();
	}

	@Override
	public Vector<String> getLotNames() throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBMain().getLotNames();
	}

	@Override
	public List<String> getFRLotFamilyIdsForLot(String lotName) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getFRLotFamilyIdsForLot(lotName);
	}

	/**
	 * Returns the PD data for an operation.
	 *
	 * @param operation
	 *            The operation.
	 * @return SerFVPD The PD data or null, if no data available.
	 * @throws Exception
	 */
	@Override
	public SerFVPD getPDData(String operation) throws RemoteException, Exception {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getPDData(operation);
	}

	/**
	 * determine the module for all specified pd's in the spec.
	 *
	 * @return The Spec with determined modules.
	 */

	@Override
	public SerializableErfSpec determineModule(SerializableErfSpec erf) throws RemoteException, Exception {
		// A null spec short-circuits to null before any database call.
		if (erf == null) {
			return null;
		}
		this.logger.info("determineModule erfid="+erf.getErfId());
		String errStr = "";
		// Fills modules for the route operations in place; its return value is not kept, so only
		// the ERF-area pass below supplies the error text.
		ErfSqlDataMgr.getInstance().getDBMDSMain().determineModule(erf.getRouteOperations());
		errStr = ErfSqlDataMgr.getInstance().getDBMDSMain().determineModule(erf.getPDListMgr().getErfAreas());
		// Overwrites any earlier error text; callers such as updateCycleTimeAdderPerErfId and the
		// validation methods rely on this field after the call.
		erf.setErrStr(errStr);
		return erf;
	}

	/**
	 * Determine the EMS-SoftwareVersion of the current ERF Spec.
	 *
	 * @param specid
	 * @param specrev
	 * @return the version or null, if it could not be determined
	 */
	@Override
	public SoftwareVersion getSoftwareVersionOfSpec(String specid, String specrev) {
		// Each part starts at 0, so a part that is never parsed reports as 0, e.g. "3.4" yields
		// 3.4.0.
		Document doc = null;
		int majorVersion = 0;
		int minorVersion = 0;
		int patchLevel = 0;
		try {
			// The stored XML bytes come from the SpecSystem; null means the spec id/rev is unknown
			// there and leads to the "not found" log and a null result.
			byte[] erfSpec = SpecSysMgr.getInstance().getErfSpecContent(specid, specrev);
			if (erfSpec != null) {
				SAXBuilder builder = new SAXBuilder();
				// External general and parameter entities are switched off on the parser before
				// any bytes are parsed.
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				ByteArrayInputStream inStream = new ByteArrayInputStream(erfSpec);
				doc = builder.build(inStream);
				// Takes the first ERFSPEC element anywhere in the document; a document without one
				// makes the next line throw, which the outer catch turns into null.
				Element specNode = ((Element) XPath.selectSingleNode(doc, "//ERFSPEC"));
				String specVersion = specNode.getAttributeValue("SOFTWAREVERSION");
				if (!Helper.isStrEmpty(specVersion)){
					// The version attribute is split on a literal dot, e.g. "3.5.4" gives major 3,
					// minor 5, patch 4.
					String[] version = specVersion.split("\\.");
					try{
						majorVersion = Integer.parseInt(version[0]);
						minorVersion = Integer.parseInt(version[1]);
						if (version.length>2) patchLevel = Integer.parseInt(version[2]);
					}
					catch (NumberFormatException nfe){
						// Parts parsed before the bad one are kept, e.g. "3.x.1" parses 3, fails
						// on "x", and reports 3.0.0.
						this.logger.error("NumberFormatException detected during spec version determination. Recognized version may be a wrong guess: "+majorVersion+"."+minorVersion+"."+patchLevel);
					}
					this.logger.info("Current spec was created by EMS Version "+majorVersion+"."+minorVersion+"."+patchLevel);
					// Returned even after a NumberFormatException, so callers receive the partial
					// guess rather than null.
					return new SoftwareVersion(majorVersion,minorVersion,patchLevel);
				}
				else this.logger.info("Current spec was created by an unknown EMS Version");
				inStream.close();
			}
			else{
				this.logger.info("Current spec not found in SpecSystem");
			}
		}
		catch (Exception e) {
			// Any failure on the way (SpecSystem call, XML parse, missing node) is logged and
			// mapped to null, which callers treat as an unknown version.
			this.logger.error("Exception "+ e.toString());
			return null;
		}
		return null;
	}

	/**
	 * determine the module for all specified pd's in the spec for RMS.
	 *
	 * @return The Spec with determined modules.
	 * @throws RemoteException
	 */
	@Override
	public SerializableErfSpec determineModuleForRMS (SerializableErfSpec erf) throws RemoteException {
		// Null in, null out, as in determineModule.
		if (erf == null) {
			return null;
		}
		String errStr = "";
		Document doc = null;
		try {
			// The spec XML is parsed here so the document can be reused when modules are read from
			// it; when the bytes are null, doc stays null.
			byte[] erfSpec = SpecSysMgr.getInstance().getErfSpecContent(erf.getSpecSystem().getSPECID(), erf.getSpecSystem().getSPECREV());
			if (erfSpec != null) {
				SAXBuilder builder = new SAXBuilder();
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				ByteArrayInputStream inStream = new ByteArrayInputStream(erfSpec);
				doc = builder.build(inStream);
			}
		} catch (Exception e) {
			this.logger.error("Exception "+ e.toString());
			return null;
		}
		// Looks the same spec up again to read its SOFTWAREVERSION; a null result makes the
		// comparison below throw, and that catch returns null.
		SoftwareVersion specSwVersion = getSoftwareVersionOfSpec(erf.getSpecSystem().getSPECID(),erf.getSpecSystem().getSPECREV());
		try{
			SoftwareVersion swVersion = new SoftwareVersion(3,3,0);
			// Specs older than 3.3.0 take the modules from the database, otherwise from the stored
			// XML. E.g. 3.2.9 is neither newer than nor equal to 3.3.0 and goes to the database;
			// 3.3.0 and 3.4.1 go to the XML.
			if (!specSwVersion.isNewerThan(swVersion) && !specSwVersion.isEquals(swVersion)){
				// ErfSpec has been saved with a version older than EMS 3.3.0
				ErfSqlDataMgr.getInstance().getDBMDSMain().determineModule(erf.getRouteOperations());
				errStr = ErfSqlDataMgr.getInstance().getDBMDSMain().determineModule(erf.getPDListMgr().getErfAreas());
			}
			else{
				// ErfSpec has been saved with EMS 3.3.0 or newer: modules are read from the stored XML
				errStr = determineModuleFromXMLSpec(erf.getPDListMgr().getErfAreas(),doc);
			}
			erf.setErrStr(errStr);
			return erf;
		} catch (Exception e) {
			this.logger.error("EMService.determineModuleForRMS ", e);
			return null;
		}
	}

	/**
	 * determine the Module for the PDs of all ERF areas from the saved XML-Spec.
	 * @param erfaeralist the ERF areas
	 * @param doc saved XML-Spec
	 * @return error text of the last area
	 * @throws Exception
	 */
	public String determineModuleFromXMLSpec (SplitMergeLotList erfaeralist, Document doc) throws Exception{
		// Walks every ERF area; each iteration overwrites errString, and an empty area list
		// returns "".
		String errString = "";
		SplitMergeLotList.SplitMergeLotEnumeration enu = erfaeralist.elementsSplitMergeLot();
		while (enu.hasMoreElements()){
			errString = determineModuleFromXMLSpec(enu.nextElement().getPDList(),doc);
		}
		return errString;
	}

	/**
	 * Sets each PD's module from the saved XML by PD name, then recurses into the PD lists of
	 * every split-merge lot under this list, so nested splits are covered at any depth.
	 */
	public String determineModuleFromXMLSpec (PDList pdlist, Document doc) throws Exception{
		String errStr = "";
		for (int i = 0; i < pdlist.getPDSize(); i++) {
			try{
				PD pd = pdlist.getPD(i);
				// The PD name is placed inside single quotes in the XPath, and the first matching
				// PD element anywhere in the document is used; no match yields null and the next
				// line throws into the catch.
				Element myErfPDElement = ((Element) XPath.selectSingleNode(doc, "//PD[@PD='" + pd.getNamePD() + "']"));
				pd.setModule(myErfPDElement.getAttributeValue("MODULE"));
				logger.info("PD: " + pd.getNamePD() + " Module:" + myErfPDElement.getAttributeValue("MODULE"));
			}
			catch (Exception nm5pd){
				// One "No module for PD" line per failed PD, joined by newlines, e.g. two failures
				// give "No module for PD\nNo module for PD".
				if (!Helper.isStrEmpty(errStr)) errStr = errStr + "\n";
				errStr = errStr +  "No module for PD";
				this.logger.error("EMService.determineModuleFromXMLSpec: No module for PD");
			}
		}
		for (int i=0; i<pdlist.getPSMListSize(); i++) {
			SplitMerge sm = pdlist.getListPSMs().getSplitMerge(i);
			for (int j=0; j<sm.getSplitMergeLotCount(); j++) {
				SplitMergeLot sml = sm.getSplitMergeLot(j);
				// Nested results are appended directly, with no separator between this level's
				// text and the child's.
				errStr += determineModuleFromXMLSpec(sml.getPDList(),doc);
			}
		}
		return errStr;
	}


	/**
	 * Returns the list of available modules.
	 *
	 * @return List<String> listOfModules
	 */
	@Override
	public List<String> getModuleList() throws RemoteException
	{
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getModuleList();
	}

	/**
	 * Returns the list of available Carrier CategoryID.
	 *
	 * @return List<String>
	 */
	@Override
	public List<String> getCarrierCategoryList() throws RemoteException
	{
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getCodeIds("Carrier Category");
	}

	/**
	 * Returns the list of available Photo Layer.
	 *
	 * @return List<String>
	 */
	@Override
	public List<String> getPhotoLayerList() throws RemoteException
	{
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getCodeIds("Photo Layer");
	}

	/**
	 * Returns the list of available facilities.
	 *
	 * @return List<String> listOfFacilities
	 */
	@Override
	public List<String> getFacilityListSorted() throws RemoteException
	{
		return ErfSqlDataMgr.getInstance().getDBMain().getFacilityListSorted();
	}

	/**
	 * Returns the default facility: the first of the sorted facilities, or "DEFAULT".
	 *
	 * @return String defaultFacility
	 */
	@Override
	public String getFacilityDefault() throws RemoteException
	{
		String fac = "DEFAULT";
		List<String> result = getFacilityListSorted();
		// E.g. a sorted list ["F1", "F2"] gives "F1"; a null or empty list gives "DEFAULT".
		return result != null && !result.isEmpty() ? result.get(0) : fac;
	}

	/**
	 * Returns the type list.
	 * @return List<String> typeList
	 */
	@Override
	public List<String> getTypeList() throws RemoteException{
		return ErfSqlDataMgr.getInstance().getDBMain().getTypeList();
	}


	/**
	 * Returns the lot types.
	 *
	 * @return Vector<Vector<String>> data
	 */
	@Override
	public Vector<Vector<String>> getLottypeList() throws RemoteException
	{
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getLottypeList();
	}


	/**
	 * Returns the sub lot types of a lot type.
	 *
	 * @param lottype
	 *            The lot type
	 * @return Vector<String> data
	 */
	@Override
	public Vector<String> getSubLottypeList(String lottype) throws RemoteException
	{
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getSubLottypeList(lottype);
	}

	
	/**
	 * Returns all available products.
	 * @return List<String> itemList
	 * @throws RemoteException
	 */
	@Override
	public List<String> getProductList() throws RemoteException{
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getProductList();
	}

	/**
	 * Returns all operations for the selected route.
	 * @param routeName The selected route.
	 * @return SerializableOperList itemList
	 * @throws RemoteException
	 */
	@Override
	public SerializableOperList getOperationList(String routeName) throws RemoteException{
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getOperationList(routeName);
	}


	/**
	 * Returns all routes.
	 *
	 * @return the list of routes
	 */
	@Override
	public Vector<String> getRouteList() throws RemoteException
	{
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getRouteList();
	}

	/**
	 * Returns all routes for the selected product.
	 *
	 * @param product - the product
	 * @return the list of routes
	 */
	@Override
	public Vector<String> getRoutesForSelectedProduct(String product) throws RemoteException
	{
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getRoutesForSelectedProduct(product);
	}


	@Override
	public RouteVersionInfo getRouteVersionsForMainPD(String product, String sMainPD) throws Exception {

		this.logger.info("getRouteVersionsForMainPD product: " + product + ", mainPD: " + sMainPD);

		Object cacheValue = null;
		try {
			// The key combines product and main PD; a cache failure is rethrown as a plain
			// Exception carrying only the original message.
			cacheValue = this.cacheProvider.getMainPDVersionCache().get(new MainPDVersionCacheEntryFactory.MainPDVersionCacheEntryKey(product, sMainPD)).getObjectValue();
		} catch (Exception ex) {
			this.logger.error("getRouteVersionsForMainPD", ex);
			throw new Exception(ex.getMessage());
		}
		// A cache value of any other type, including null, is logged and mapped to null.
		if (cacheValue instanceof RouteVersionInfo) {
			this.logger.debug("getRouteVersionsForMainPD result: " + cacheValue);
			return (RouteVersionInfo) cacheValue;
		}
		this.logger.error("getRouteVersionsForMainPD cacheValue is not of correct instance: " + cacheValue);
		return null;

	}


	/**
	 * Returns true when the route exists.
	 *
	 * @param flowType - type of route
	 * @param routeId - the route
	 */
	@Override
	public boolean existRoute(String flowType, String routeId) throws RemoteException
	{
		return ErfSqlDataMgr.getInstance().getDBMDSMain().existRoute(flowType, routeId);
	}


	/**
	 * Returns the experimentId for the lot.
	 *
	 * @param lotid
	 * @return The experimentId or null, if no data available.
	 */
	@Override
	public String getExpIdForLot(String lotid) throws RemoteException
	{
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getExpIdForLot(lotid);
	}


	/**
	 * Prepares a new ERF for saving by assigning missing ids.
	 *
	 * 1) Id's for route operations, SplitMergeLots, PDLists, SplitMerges and PDs are assigned
	 *
	 * 2) Id's for parent LotWaferArrays and LotPDs are assigned
	 *
	 * @param e
	 *            The new Erf.
	 * @return The new Erf with Id
	 */
	@Override
	public SerializableErfSpec prepareNewErfForSaving(SerializableErfSpec e) {
		// Any id at or below the "missing" threshold gets a fresh one from getNewId; existing ids
		// are kept, so calling this on a saved spec changes nothing there.
		try {
			// check for missing ids and set them

			RouteOpsMgr routeOperations = e.getRouteOperations();
			for (int i = 0, max = routeOperations.getRouteOpCount(); i < max; i++) {
				RouteOp roop = routeOperations.getRouteOp(i);
				// Route operations count 0 as missing (<= 0), while every other object below
				// counts only negative ids as missing.
				if (roop.getRouteSeqKey() <= 0) {
					roop.setRouteSeqKey(this.getNewId(roop));
				}
			}

			for (SplitMergeLot sml : ModelHelper.allSplitMergeLots(e)) {
				if (sml.getID() < 0) {
					sml.setID(this.getNewId(sml));
				}
				PDList pdList = sml.getPDList();
				if (pdList.getID() < 0) {
					// The PD list is flagged new before it gets its id.
					pdList.setToNew(true,false);
					pdList.setID(this.getNewId(pdList));
				}
			}

			// Split-merges and their parent lot arrays get ids after the lots, so no object is
			// skipped even when new splits sit inside new split-merge lots.
			for (SplitMerge sm : ModelHelper.allSplitMerges(e)) {
				if (sm.getPSM_Id() < 0) {
					sm.setPSM_Id(this.getNewId(sm));
				}
				LotWaferArray parentLot = sm.getParentLot();
				if (parentLot.getID() < 0) {
					parentLot.setID(this.getNewId(parentLot));
				}
			}

			// Covers every PD of the PD list manager and each LotPD under it.
			for (PD pd : e.getPDListMgr().getAllPDs()) {
				if (pd.getID() < 0) {
					pd.setID(this.getNewId(pd));
				}
				for (LotPD lotPD : pd.getLotPDList()) {
					if (lotPD.getID() < 0) {
						lotPD.setID(this.getNewId(lotPD));
					}
				}
			}

			// Internal PD and PD list ids are handled only after all database ids exist.
			e = checkErfInternalIDs(e);
			
			// check for missing ids of ctAdder and set them
			ErfSqlDataMgr.getInstance().getDBCycleTimeData().checkAndSetDBIds(e.getCTAdder());

			return e;
		} catch (Exception ex) {
			this.logger.error("prepareNewErfForSaving", ex);
			// Every failure becomes an unchecked IllegalStateException whose message is the
			// original exception's toString.
			throw new IllegalStateException(String.valueOf(ex));
		}
	}

	/**
	 * Stores an ERF.
	 *
	 * Saves the ERF in the database and - if no error - removes it from the
	 * snapshot cache.
	 *
	 * @param e
	 *            The Erf within lotattachments ...
	 * @return the ErfError of the save operation
	 */
	@Override
	public ErfError saveErf(SerializableErfSpec e) {
		// The measurement is labelled with the ERF id and name, so getGeneral() must be non-null.
		PFMEventObject po = MonitorTool.beginMeasurement(PFM_CLASSNAME, "saveERF",
				" erfid=" + e.getErfId() + ", erfname=" + e.getGeneral().getErfName());

		ErfError err = ErfSqlDataMgr.getInstance().getDBSpec().save(e, PFM_CLASSNAME);
		// The snapshot is dropped only after a save without error; a failed save leaves the
		// client's snapshot in place for another try.
		if (!err.hasError()) {
			this.m_ErfCache.remove(e.getErfId());
		}
		MonitorTool.endMeasurement(po);
		return err;
	}

	/**
	 * Updates the branchType of the ERF.
	 *
	 * @param erfId
	 * 			The ERF ID.
	 * @param branchType
	 * 			The branchType of the ERF
	 * @return ErfError of the update.
	 * @throws RemoteException
	 */
	@Override
	public ErfError saveErfBranchType(int erfId, String branchType) throws RemoteException {
		ErfError err = ErfSqlDataMgr.getInstance().getDBSpec().updateBranchType(erfId, branchType);
		// Here a null result keeps the snapshot; in saveRequestedLots a null result counts as
		// success and removes it.
		if( err != null && !err.hasError()) {
			this.m_ErfCache.remove(erfId);
		}
		return err;
	}
	

	/**
	 * Saves the requests in ERF TABLE
	 *
	 * @param erfId
	 *            the ID of ErF table to be updated
	 * @param requestLotnames
	 *            the selected pilot lots to be saved
	 * @throws RemoteException 
	 */

	@Override
	public ErfError saveRequestedLots(int erfId, List<String> requestLotnames) throws RemoteException 
	{
		ErfError err =  ErfSqlDataMgr.getInstance().getDBSpec().saveRequestedLots(erfId, requestLotnames);
		if (err == null || !err.hasError()) {
			this.m_ErfCache.remove(erfId);
		}
		return err;
	} //saveRequestedLots

	/**
	 * to stamp changes, one sets
	 *
	 * @param erfid
	 *            The id to set.
	 * @return the ErfError of the update
	 * @throws RemoteException 
	 */
	@Override
	public ErfError setLastChangeToNow(int erfid) throws RemoteException
	{
		return ErfSqlDataMgr.getInstance().getDBSpec().setLastChangeToNow(erfid);
	}


   /**
    * Builds a fresh AttachDetachLotList per request with the sublot types re-read from runtime
    * parameters, and passes the startup simulation flag into the attach.
    */
   @Override
	public SerLotAttachList  attachLotList(String user, String pwd, String sessionId, SerializableErfSpec erf, SerLotAttachList list, Notifyable notifier) throws RemoteException,Exception {
	   return new AttachDetachLotList(user, pwd, sessionId, erf, list, notifier, getSublotTypes()).attachLotList(simulateLotattachChecks);
	}

   @Override
	public Vector<String> checkPSMList(SerializableErfSpec erf) throws RemoteException, Exception {
	   return new AttachDetachLotList(erf, getSublotTypes()).checkPSMList(simulateLotattachChecks);

	}

   @Override
	public SerLotAttachList checkLotList(SerializableErfSpec erf, SerLotAttachList list, boolean bSubmitcheck) throws RemoteException, Exception {
	   // Check-only variant: user, password, session and notifier are null, since it only
	   // validates the list against the spec.
	   return new AttachDetachLotList(null, null, null, erf, list, null, getSublotTypes()).checkLotList(bSubmitcheck);
	}

	/**
	 * Returns a new id for the object.
	 *
	 * @param o
	 *            The Object for whom the new-id is.
	 * @return int The new-id.
	 * @throws RemoteException 
	 */

	@Override
	public int getNewId(Object o) throws RemoteException, Exception {
		// Ids come from the database provider by object type; prepareNewErfForSaving calls this
		// once per object that lacks an id.
		return ErfSqlDataMgr.getInstance().getDBSpecErfIDprovider().getNewId(o);
	}

	/**
	 * Returns the Erf with the requested id.
	 *
	 * @param id - The id to retrieve.
	 * @return the ERF to the Id
	 */
	@Override
	public SerializableErfSpec getSpec(int id) throws RemoteException {

		PFMEventObject po = MonitorTool.beginMeasurement(PFM_CLASSNAME, "getSpec", "iErfId="+id);
		// The database copy is completed with main-flow sequence numbers before it is returned;
		// getSnapshotErfSpec falls back to this on a cache miss.
		SerializableErfSpec e = ErfSqlDataMgr.getInstance().getDBSpec().get(id);
		e=updatePDSeqNOs(e);
		MonitorTool.endMeasurement(po);

		return e;
	}


	/**
	 * Fills the SVSeqNo of the main flow and subroute PDs with the main flow sequence numbers
	 * of the primary route; PDs without a sequence number get -1.
	 * @param spec
	 * @return the spec
	 */
	private SerializableErfSpec updatePDSeqNOs(SerializableErfSpec spec) {
		// Needs getGeneral() to be non-null; a spec with no PD list manager or a blank primary
		// route is returned untouched.
		String mainpd = spec.getGeneral().getErfPrimaryRoute();
		PDListMgr pdListMgr = spec.getPDListMgr();
		if (pdListMgr == null || Helper.isStrBlank(mainpd) ) {
			return spec;
		}
		// Map from PD name to its sequence number on the primary route's main flow.
		Map<String, Integer> seqNOs = ErfSqlDataMgr.getInstance().getDBMDSMain().getMainFlowSeqNOs(mainpd);

		// Main-flow and subroute PDs are gathered together; a PD present in both lists is simply
		// set twice to the same value.
		List<PD> pdsToUpdate = new ArrayList<>();
		pdsToUpdate.addAll(ModelHelper.allMainFlowPDs(spec));
		pdsToUpdate.addAll(ModelHelper.allSubroutePDs(spec));

		for (PD pd : pdsToUpdate) {
			Integer svSeqNo = seqNOs.get(pd.getNamePD());
			// PDs absent from the main flow get -1. E.g. map {P1: 100} with PDs P1 and P2 gives P1
			// = 100 and P2 = -1.
			if (svSeqNo == null) {
				pd.setSVSeqNo(-1);
			} else {
				pd.setSVSeqNo(svSeqNo);
			}

		}

		return spec;
	}
	/**
	 * Returns the list of available ERF specs.
	 *
	 * @param loginFacility - facility for selection
	 * @param loginUserId - userId for selection
	 * @param erfViewFacility
	 * @param erfViewUser
	 * @param erfViewProduct
	 * @param erfViewModule
	 * @param erfViewRoute
	 * @param erfSpecType
	 * @param requestedLot
	 * @return Vector<ErfSpecShort> eFSPECShortList
	 * @throws RemoteException
	 */

	@Override
	public Vector<ErfSpecShort> getSpecList(String loginFacility, String loginUserId, String erfViewFacility, String erfViewUser, String erfViewProduct, String erfViewModule, String erfViewRoute, String erfSpecType, String requestedLot) throws RemoteException {

		PFMEventObject po = MonitorTool.beginMeasurement(PFM_CLASSNAME, "getSpecList", "loginFacility = "+loginFacility+", loginUserId = "+loginUserId);
		Vector<ErfSpecShort> v=  ErfSqlDataMgr.getInstance().getDBSpec().getSpecList(loginFacility,loginUserId,erfViewFacility, erfViewUser, erfViewProduct, erfViewModule, erfViewRoute, erfSpecType, requestedLot);
		MonitorTool.endMeasurement(po);
		return v;
	}

	/**
	 * Deletes the selected ERF specs.
	 *
	 * @param erfids - The ERF ids
	 * @return boolean the result of the deletion
	 * @throws RemoteException 
	 */

	@Override
	public boolean deleteErfSpec(int[] erfids) throws RemoteException
	{
		return ErfSqlDataMgr.getInstance().getDBSpec().deleteErfSpec(erfids);
	}

	/**
	 * Sets the selected Specs to Type ERFTODEL.
	 *
	 * @param erfids - The ERF id
	 * @return boolean True if type could be set otherwise false
	 * @throws RemoteException 
	 */

	@Override
	public boolean setSpecTypeErfDel(int[] erfids) throws RemoteException
	{
		// The literal "ErfToDel" is the type this marks specs with; setSpecTypeErf writes "Erf"
		// back.
		return ErfSqlDataMgr.getInstance().getDBSpec().setSpecType(erfids, "ErfToDel");
	}


	/**
	 * Sets the selected Specs to Type ERF.
	 *
	 * @param erfids - The ERF id
	 * @return boolean True if type could be set otherwise false
	 * @throws RemoteException 
	 */

	@Override
	public boolean setSpecTypeErf(int[] erfids) throws RemoteException
	{
		return ErfSqlDataMgr.getInstance().getDBSpec().setSpecType(erfids, "Erf");
	}


	/**
	 * Returns a short-version of an ERF-spec
	 * @param iErfId - The ERF id
	 * @return the short-version of an ERF-spec
	 * @throws RemoteException 
	 */

	@Override
	public ErfSpecShort getErfShort(int iErfId) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBSpec().getErfShort(iErfId);
	}


	/**
	 * Returns a List of all Requestor User names from DB.
	 *
	 * @return the list.
	 * @throws RemoteException 
	 */

	@Override
	public Vector<String> getRequestorList() throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBSpec().getUserList();
	}


	/**
	 * Called, when a contoller loads the actual data to begin editing.
	 * Saves the data as a snapshot.
	 *
	 * @param e The actual data 2B saved as a snapshot
	 * @return A key for retrieving the saved snapshot.
	 */

	@Override
	public int putSnapshotErfSpec(SerializableErfSpec e) {
		// Needs getGeneral() to be non-null for the log line.
		this.logger.info("putSnapshotErfSpec specname = " + e.getGeneral().getErfName());
		int key = e.getErfId();
		// Unsaved specs (id 0 or less) are keyed by the hash of the current Date, which is built
		// from its millisecond time; two such snapshots put in the same millisecond get the same
		// key.
		if (key <= 0) {
			key = new Date().hashCode();
		}
		this.logger.debug("key = " + key);
		// The returned key is what the client hands back to getSnapshotErfSpec and
		// removeSnapshotErfSpec.
		this.m_ErfCache.put(key, e, 2);
		return key;
	} // snapShot


	/**
	 * Called, when a contoller needs the the snapshot to store it.
	 *
	 * @param key
	 *            The key to the saved snapshot.
	 * @return The snapshot from the cache if it exists. Otherwise the spec
	 *         from the database if its id matches the key. null, otherwise
	 */

	@Override
	public SerializableErfSpec getSnapshotErfSpec(int key) throws RemoteException {
		this.logger.info("getSnapshotErfSpec key = " + key);

		// The cache is checked first; only a miss reaches the database.
		SerializableErfSpec e = this.m_ErfCache.get(key);
		if (e == null) {
			e = getSpec(key);
			// The database copy is accepted only if its id equals the key, so a time-based key of
			// a dropped snapshot yields null instead of an unrelated spec.
			if (e != null && e.getErfId() != key) {
				e = null;
			}
		}
		return e;
	} // snapShot


	/**
	 * Call when data 2B dropped.
	 *
	 * @param key
	 *            snapShot-Key
	 */

	@Override
	public void removeSnapshotErfSpec(int key) throws RemoteException {
		this.m_ErfCache.remove(key);
	} // snapShot

	/**
	 * Saves Connection-data by spec.
	 *
	 * @param ss
	 *            the SerSpecSystem-object.
	 * @return Null; or the error.
	 * @throws RemoteException 
	 */

	@Override
	public ErfError saveSpecSpecSystem(SerializableSpecSystem ss) throws RemoteException {
		// Failures are not thrown: the exception message comes back in an ErfError, and null means
		// success.
		try {
			ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().save(ss);
		} catch (Exception e) {
			return(new ErfError(e.getMessage()));
		}
		return null;
	}


	/**
	 * Returns SpecSystem-object for an erf.
	 *
	 * @param erfid
	 *            The erfid for which is searched.
	 * @return The SerSpecSystem Object.
	 * @throws RemoteException 
	 */

	@Override
	public SerializableSpecSystem getSpecSpecSystem(int erfid) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().get(erfid);
	}


	/**
	 * Returns SpecSystem-object for an erf.
	 *
	 * @param specid - The specid of the erf
	 * @param specrev - The specrev of the erf
	 * @return The SerSpecSystem  Object.
	 * @throws RemoteException 
	 */
	@Override
	public SerializableSpecSystem getSpec_SpecSystem(String specid, String specrev) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().get(specid,specrev);
	}

	/**
	 * Deletes Connection-data by spec.
	 *
	 * @param ss
	 *            the SerSpecSystem-object.
	 * @return Null; or the error.
	 * @throws RemoteException 
	 */

	@Override
	public ErfError delSpecSpecSystem(SerializableSpecSystem ss) throws RemoteException {
		try {
			// Same error contract as saveSpecSpecSystem: null on success, the exception's message
			// in an ErfError otherwise.
			ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().del(ss);
		} catch (Exception e) {
			return(new ErfError(e.getMessage()));
		}
		return null;
	}


	/**
	 * Calls the spec-system-mgr for the util.
	 *
	 * @param specid
	 * @param specrev
	 * @return Calls the spec-system-mgr for the util.
	 * @throws RemoteException,Exception
	 */

	@Override
	public String viewErfSpec(String specid, String specrev) throws RemoteException,Exception{
		// Passes a null style sheet on to the three-argument variant.
		return(viewErfSpec(specid, specrev, null));
	}

	/**
	 * Calls the spec-system-mgr for the util.
	 *
	 * @param specid
	 * @param specrev
	 * @param styleSheet - name of the style sheet file
	 * @return Calls the spec-system-mgr for the util.
	 * @throws RemoteException,Exception
	 */

	@Override
	public String viewErfSpec(String specid, String specrev, String styleSheet) throws RemoteException,Exception{
		return(SpecSysMgr.getInstance().viewErfSpec(specid, specrev, styleSheet));
	}

	/**
	 * Previews the ErfSpec.
	 * @param erf
	 * @param subspecs
	 * @param stylesheet
	 * @return the preview
	 * @throws RemoteException
	 * @throws Exception
	 */
	@Override
	public String previewErfSpec(SerializableErfSpec erf, Hashtable<String, Serializable> subspecs, String stylesheet) throws RemoteException, Exception{
		// determineModule runs first and fills modules and error text on the caller's spec object
		// before the preview is rendered.
		return SpecSysMgr.getInstance().previewErfSpec(determineModule(erf), subspecs, stylesheet);
	}

	/**
	 * Calls the SpecSystem to save a spec.
	 *
	 * @param spectype
	 * @param specname
	 * @param executinguser
	 * @param submittinguser
	 * @param prio
	 * @param fac
	 * @param specid
	 * @param parentspecid
	 * @param parentspecrev
	 * @param serSubspec
	 * @param comment
	 * @param initialAstateId - optional, if not null it has to be a state which type is 'initial'
	 * @param bReuseSpec
	 * @return The spectype including the specid and specrevision in a SerSpecSystem -class-object.
	 * @throws RemoteException,SubmitDataException,Exception
	 */

	@Override
	public SerializableSpecSystem saveErfSubSpec(String spectype, String specname, String executinguser, String submittinguser, String prio, String fac, String specid, String parentspecid, String parentspecrev, Serializable serSubspec, String comment, Integer initialAstateId, boolean bReuseSpec) throws RemoteException, SubmitDataException, Exception {
		return(SpecSysMgr.getInstance().saveErfSubSpec(spectype, specname, executinguser, submittinguser, prio, fac, specid, parentspecid, parentspecrev, serSubspec, comment, initialAstateId, bReuseSpec));
	}

	/**
	 * Requests the SpecSystem to get the real spec.
	 *
	 * @param specid The id of the spec.
	 * @param specrev The revision to get.
	 * @return the Bytes of the DataField.
	 * @throws RemoteException,Exception
	 */

	@Override
	public byte[] getErfSpecContent(String specid, String specrev) throws RemoteException, Exception {
		return(SpecSysMgr.getInstance().getErfSpecContent(specid, specrev));
	}

	/**
	 * Requests the SpecSystem to get the real spec.
	 *
	 * @param parentspecid
	 * @param parentspecrev
	 * @param subspectype
	 * @return the Bytes of the DataField.
	 * @throws RemoteException,Exception
	 */

	@Override
	public byte[] getErfSpecContent(String parentspecid, String parentspecrev, String subspectype) throws RemoteException, Exception {
		return(SpecSysMgr.getInstance().getErfSpecContent(parentspecid, parentspecrev, subspectype));
	}


	/**
	 * Receives an unconfirmed spec. It determines the
	 * subspec referenced, and merges the parts.
	 *
	 * @param sParentSpecId
	 *            The specid
	 * @param sParentSpecRev
	 *            The specrev.
	 * @param sSubspectype
	 *            The subspectype
	 * @param ser
	 *            The unacknowledged spec.
	 * @return The acknowledged spec.
	 * @throws RemoteException,Exception
	 */

	@Override
	public Serializable loadApplySpec(String sParentSpecId, String sParentSpecRev, String sSubspectype, Serializable ser) throws RemoteException, Exception {
		return(SpecSysMgr.getInstance().loadApplySpec(sParentSpecId, sParentSpecRev, sSubspectype, ser));
	}

	/**
	 * knock-knock.
	 *
	 * @param b
	 * @return the negated value
	 */

	@Override
	public boolean test(boolean b) {
		// Connectivity check: the caller verifies the round trip by the flipped value, e.g.
		// test(true) returns false.
		return !b;
	}


	/**
	 * Returns the audit descriptions of the inherited methods followed by
	 * those of this service.
	 *
	 * @return the descriptions
	 */

	@Override
	public String[] rmiaudit() throws RemoteException {
		// Entries inherited from RuntimeAudit come first, then the 20 entries below, copied into
		// one new array.
		String[] superAudit = super.rmiaudit();
		String[] ownAudit = {
			"getInfo()L/java/lang/String; /*Returns an info about this.*/",
			"setDBService(L/java/lang/String; dbservicename)V /*Sets the name of the DBHandler to use for ErfSa.*/",
			"setSpecLocation(L/java/lang/String; speclocationpath)V /*Sets the path for saving spec's.*/",
			"setRelativeReportURL(L/java/lang/String; reportlocationpath)V /*Sets the relative url for creating reports .*/",
			"setMESMgr(L/java/lang/String; mesmgrname)V /*Sets RMI-Connection-String of MESMgr.*/",
			"setSpecType(L/java/lang/String; spectype)V /*Sets main spectype.*/",
			"setSpecSysService(L/java/lang/String; specsysserver)V /*Sets RMI-Connection-String of SpecSys-Server.*/",
			"setSpectypesTransformLocation(L/java/lang/String; path)V /*Sets path of transformation-files for submitting Erf-specs.*/",
			"setScriptsLocation(L/java/lang/String; path)V /*Sets path of Groovy scripting engine */",
			"setAsciiMode(Z truefalse)V /*Turning on/off AsciiMode.*/",
			"setRelativeReportURL(L/java/lang/String; s)V /*Sets servlet-name for creating reports.*/",
			"getExpIdForLot(L/java/lang/String; s)V /*Asks for experimentid for a lot.*/",
			"setAPCReceiverURL(L/java/lang/String; APCReceiverURL)V /*Sets the Receiver to where the Sampling Requests are sent.*/",
			"submitAPCJob(L/java/lang/String; jobText)V /*takes the jobText - and sends it to the APCReceiverURL*/",
			"submitAPCJob_File(L/java/lang/String; fileNameFullPath)V /*Reads the File - assumed it contains the jobText - and sends it to the APCReceiverURL*/",
			"processSVAction(L/java/lang/String; actionname, L/java/lang/String; object)V /*Executes SVSetup for this object according to actionname.*/",
			"setSVActionChildSplitted(L/java/lang/String; actionname)V /*Sets actionname for action ChildSplitted.*/",
			"updateCycleTimeAdderPerErfId(I erfId)V /*Update CT Adders*/",
			"updateCycleTimeAdderPerSpecId(L/java/lang/String; specid, L/java/lang/String; specrev)V /*Update CT Adders*/",
			"flushCaches()V /*Flush Ehcache caches.*/"
		};
		String[] res = new String[superAudit.length + ownAudit.length];
		System.arraycopy(superAudit, 0, res, 0, superAudit.length);
		System.arraycopy(ownAudit, 0, res, superAudit.length, ownAudit.length);
		return res;
	}
	
	/**
	 * Returns relative Report URL om server.
	 * @return relative Report URL
	 */
	@Override
	public String getRelativeReportURL() {
		return this.m_sRelativeReportURL;
	}

	/**
	 * @param erfid
	 * @return the URL of the split sheet of the ERF
	 */
	@Override
	public String getSplitSheetURL(int erfid) {
		// Plain concatenation onto the configured base, e.g. base "/report" and id 42 give
		// "/report?method=splitsheet&erfid=42"; before setRelativeReportURL the base prints as
		// "null".
		return (this.m_sRelativeReportURL + "?method=splitsheet&erfid=" + erfid);
	}

	/**
	 * Sets relative report URL.
	 * @param s
	 */
	@Override
	public void setRelativeReportURL(String s){
		this.logger.info("RelativeReportURL = " + s);
		this.m_sRelativeReportURL = s;
	}


	/**
	 * Initializes the DBConnection-pool for DB-connections.
	 * @param s  name of DBConnection-Pool, only logged
	 */
	@Override
	public void setDBService(String s){
		// The argument is only logged; each call builds and initializes a new connection pool and
		// installs it in ErfSqlDataMgr, which every database-backed method here depends on.
		this.logger.info("setDBService = " + s);

		IErfConnectionPool conPool = new ErfConnectionPool();
		conPool.initialize();
		ErfSqlDataMgr.getInstance().setDBService(conPool);
	}


	/**
	 * Sets RMI-connection-string for MESMgr.
	 * @param mesmgr name for MesMgr
	 */
	@Override
	public void setMESMgr(String mesmgr) throws RemoteException {
		ErfMESService.getInstance().setMesMgrName(mesmgr);
	}

	/**
	 * Sets the config for the LDAP Mgr.
	 * @param config
	 * @throws LDAPException
	 */
	@Override
	public void setLDAPMgrConfig(Map<String, String> config) throws LDAPException {
		// LDAP errors are logged with their type and rethrown unchanged.
		try {
			LDAPMgr.getInstance().setConfig(config);
		} catch (LDAPException e) {
			this.logger.error("(" + e.getExceptionType() + ") " + e.getMessage(), e);
			throw e;
		}
	}
	
	/**
	 * Sets the config of the WFMgr.
	 *
	 * @param config
	 */
	@Override
	public void setWFMgrConfig(Map<String, String> config) {
		WFMgr.getInstance().setConfig(config);
	}
	@Override
	public Map<String, String> getWFMgrConfig() {
		return WFMgr.getInstance().getConfig();
	}
	
		
	/**
	 * Sets the config of the BRMSMgr.
	 * @param config
	 */
	@Override
	public void setBRMSMgrConfig(Map<String, String> config){
		// Stored in a static field that every later new BRMSMgr(...) call reads, so a change
		// applies from the next BRMS call on.
		BRMSMgrConfig.config = config;
	}

	@Override
	public Map<String, String> getBRMSMgrConfig(){
		return BRMSMgrConfig.config;
	}
	
	/**
	 * Sets the config of the NotificationMgr.
	 * @param config
	 */
	@Override
	public void setNotificationMgrConfig(Map<String, String> config){
		// The config is installed before the ping so the ping uses the new settings.
		NotificationMgr.getInstance().setConfig(config);
		NotificationMgr.getInstance().pingDerdack();
	}

	/**
	 * Sets name of APCReceiver Queue.
	 * @param s name of APCReceiver-Queue
	 * @throws RemoteException
	 */
	@Override
	public void setAPCReceiverURL(String s) throws RemoteException {

	    // An empty receiver is only logged as an error; it is still passed on, and sampling jobs
	    // fail later at submit time.
	    if (s == null || s.isEmpty()) {
	    	this.logger.error("Cannot perform WaferSampling without APCReceiverURL.");
	    }
	    ErfAPCService.getInstance().setAPCReceiver(s);
	}

	/**
	 * Submits an APCJob directly from a String.
	 * @param jobText - string representing a Job
	 * @throws RemoteException
	 */
	@Override
	public void submitAPCJob(String jobText) throws RemoteException {
	    try {
			// APC errors reach the client as RemoteException with only the message kept.
			ErfAPCService.getInstance().submitAPCJob(jobText);
		} catch (ErfAPCException e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Submits the content of a file as an APCJob to the APCReceiver identified by APCReceiverURL.
	 * @param fileNamefullPath
	 * @throws RemoteException
	 */
	@Override
	public void submitAPCJobFile(String fileNamefullPath) throws RemoteException {
	    try {
			// Same translation as submitAPCJob, for a job read from a file path on the server.
			ErfAPCService.getInstance().submitAPCJobFile(fileNamefullPath);
		} catch (ErfAPCException e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Sets RMI-connection-string for SpecSystem.
	 * @param s
	 * @throws RemoteException
	 */

	@Override
	public void setSpecSysService(String s) throws RemoteException {
		this.logger.info("setSpecSysService=" + s);

	    // As with the APC receiver, an empty name is logged but still installed.
	    if (s == null || s.isEmpty()) {
	    	this.logger.error("Cannot perform specsys-calls without SpecSysService.");
	    }
	    SpecSysMgr.getInstance().setSpecSysServerName(s);
	}


	/**
	 * Sets Param specType.
	 * @param s
	 * @throws RemoteException
	 */

	@Override
	public void setSpecType(String s) throws RemoteException{

		this.logger.info("setSpecType=" + s);
		// An empty type is logged but still passed to SpecSysMgr.
		if (s == null || s.isEmpty()) {
			this.logger.error("Cannot perform specsys-calls without SpecType.");
	    }

	    SpecSysMgr.getInstance().setSpecType(s);
	}


	/**
	 * Sets path for spectype-transformation-files.
	 * @param s
	 * @throws RemoteException
	 */

	@Override
	public void setSpectypesTransformLocation(String s) throws RemoteException {
		this.logger.info("setSpectypesTransformLocation=" + s);
	    if (s == null || s.isEmpty()){
	    	this.logger.error("Cannot perform erfspec-submit without SpectypesTransformLocation.");
	    }
	    // Both the workflow manager and the SpecSystem manager receive the same path, so they read
	    // the same transformation files.
	    WFMgr.getInstance().setSpectypeTransformLocation(s);
	    SpecSysMgr.getInstance().setSpectypeTransformLocation(s);
	}

	/**
	 * Sets path for Groovy scripting engine
	 *
	 * @param s
	 * @throws RemoteException
	 */
	@Override
	public void setScriptsLocation(String s) throws RemoteException {
		this.logger.info("setScriptsLocation=" + s);

	    // An empty path is logged and still handed to ScriptProxy.
	    if (s == null || s.isEmpty()){
	    	this.logger.error("Cannot perform recipe name generation without ScriptsLocation.");
	    }
	    ScriptProxy.setScriptsLocation(s);
	}

	
	/**
	 * List variant with no logging or empty check; the list goes straight to ScriptProxy.
	 */
	public void setScriptsLocations(List<String> locations) {
		ScriptProxy.setScriptsLocations(locations);	
	}

	public void setTemplatesLocation(String s) {
		this.logger.info("setTemplatesLocation=" + s);
		// Location of the templates NotificationHelper reads; logged but not checked.
		NotificationHelper.setTemplatesLocation(s);
	}
	
	public void setRmsConfigProvider(RmsConfigProvider rmsConfigProvider) {
		this.rmsConfigProvider = rmsConfigProvider;
	}

	public void setRilMQEndpointService(RilMQEndpointServiceBean rilMQEndpointService) {
		this.rilMQEndpointService = rilMQEndpointService;
	}
	
	public void setPcrbMQEndpointService(PcrbMQEndpointServiceBean pcrbMQEndpointService) {
		this.pcrbMQEndpointService = pcrbMQEndpointService;
	}
	
	public PcrbMQEndpointServiceBean getPcrbMQEndpointService() {
		return this.pcrbMQEndpointService;
	}

	@Override
	public String[] getAttachedErfIdForLot(String lotname) throws RemoteException, Exception {
		return ErfSqlDataMgr.getInstance().getDBSpecAttachedErfLot().getAttachedErfIdForLot(lotname);
	}


	/**
	 * Saves branches in SVSetup Table.
	 *
	 * @param specid
	 * @param specrev
	 * @param svsetup
	 * @throws RemoteException,Exception
	 */
	@Override
	public void saveSVSetupBranches(String specid, String specrev, SerializableSiViewSetup svsetup) throws RemoteException, Exception {
		// Branch routes are stored under spec id and revision first, then the main PD data from
		// the same setup's PD list manager.
		ErfSqlDataMgr.getInstance().getDBSpecErfSpecBranchroutes().save(specid, specrev, svsetup);

		// save separated MainPD SV data
		ErfSqlDataMgr.getInstance().getDBSpec().saveMainPDSV(svsetup.getPDListMgr());

	}


	/**
	 * Deletes branches in SVSetup Table.
	 *
	 * @param specid
	 * @throws RemoteException,Exception
	 */
	@Override
	public void delSVSetupBranches(String specid) throws RemoteException, Exception {
		ErfSqlDataMgr.getInstance().getDBSpecErfSpecBranchroutes().del(specid);
	}


	/**
	 * @return Info-Text.
	 */

	@Override
	public String getInfo() {
		// Needs setDBService to have run, since the DB service name is read from it; the sublot
		// hierarchy shown is whatever getSublotTypeHierarchy last loaded, empty until then.
		String s = "******************************************************\n";
		s += "* ErfSaServer INFORMATION\n";
		s += "* ERFSA_VERSION: "+ EFSAConstants2.ERFSA_VERSION+"\n";
		s += "* ERFSA_LASTCHANGE: "+ EFSAConstants2.ERFSA_LASTCHANGE+"\n";
		s += "* DBService: "+ ErfSqlDataMgr.getInstance().getDBService().getDBServiceName()+"\n";
		s += "* SplitsheetURL : " + this.m_sRelativeReportURL + "\n";
		s += "* SublotType-Hierarchy: " + Helper.strArray2String(this.m_subLotTypeHierarchy.toArray(new String[this.m_subLotTypeHierarchy.size()])) + "\n";

		s += "* MESMgr: "+ ErfMESService.getInstance().getMesMgrName()+"\n";
		s += "* APCReceiverURL: "+ ErfAPCService.getInstance().getAPCReceiver()+"\n";
		s += "* SpecSysService: "+ SpecSysMgr.getInstance().getSpecSysServerName()+"\n";
		s += "* SpecType: "+ SpecSysMgr.getInstance().getSpecType()+"\n";
		s += "* SpectypeTransformLocation: "+ WFMgr.getInstance().getSpectypeTransformLocation()+"\n";
		s += "* Called Object: "+this.getClass().getName()+"\n";

		s += "******************************************************\n";

		return s;
	}


	/**
	 * Returns the sublotType hierarchy
	 * @return Vector<String> subLotTypeHierarchy
	 * @throws RemoteException,Exception
	 */
	@Override
	public Vector<String> getSublotTypeHierarchy() throws RemoteException, Exception {
	    // Each call replaces the stored hierarchy with the database result, which getInfo then
	    // reports.
	    this.m_subLotTypeHierarchy = ErfSqlDataMgr.getInstance().getDBMaterialType().getMaterialTypesVector();
	    return this.m_subLotTypeHierarchy;
	}


	/**
	 * Returns the server file separator.
	 *
	 */
	@Override
	public String getServerFileSeparator() throws RemoteException {
		return File.separator;
	}

	/**
	 * Returns the MM data of a lot.
	 * @param erfid - The ERF id
	 * @param lotname - the lotName
	 * @return  returnValue
	 * @throws RemoteException 
	 */
	@Override
	public PDListSVMM getMMDataForLot(String erfid, String lotname) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getMMDataForLot(erfid, lotname);
	}


	/**
	 * Gets the MM-information from DB.
	 * @param erfid
	 * @param lotnameList
	 * @return PDListSVMM_Splits - splittedListsSVMM
	 * @throws RemoteException
	 */
	@Override
	public PDListSVMM_Splits getMMData(String erfid, List<String> lotnameList) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getMMData(erfid, lotnameList);
	}


	/**
	 * Gets carrier Category MM information from DB.
	 * @param specid
	 * @return Map of carrier categories
	 * @throws RemoteException
	 */
	@Override
	public Map<String,String> getMMDataCarrierCategory(String specid) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getMMDataCarrierCategory(specid);
	}


	/**
	 * Checks the representiveness for the lot selected
	 * @param erfid - The ERF id
	 * @return List<ValidationResultItem> validationResultList
	 * @throws RemoteException 
	 */
	@Override
	public List<ValidationResultItem> checkMM4DynamicBranch(String erfid, boolean isDynamic) throws RemoteException  {
		List<ValidationResultItem> result = new ArrayList<>();
		List<String> errors = ErfSqlDataMgr.getInstance().getDBMDSMain().checkMM4DynamicBranch(erfid, isDynamic);
		// Each error string becomes one ValidationResultItem carrying only its message; an empty
		// error list gives an empty result.
		for (String error : errors) {
			result.add(new ValidationResultItem.Builder().message(error).build());
		}
		return result;
	}


	/**
	 * Gets available chambers for a tool.
	 * @param eqpId
	 * @return String[]
	 */
	@Override
	public String[] getChamber (String eqpId) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getChamber(eqpId);
	}

	/**
	 * Completes tool-informations from DB (all splits)
	 * @param myPDListSVSplits
	 * @throws RemoteException
	 */
	@Override
	public PDListSVMM_Splits completeToolIdsAllSplits(PDListSVMM_Splits myPDListSVSplits) throws RemoteException {

		// Mutates each split list in place and returns the same object it received.
		for (PDListSVMM listSVMM : myPDListSVSplits) {
			completeToolIds1Split(listSVMM);
		}
		return myPDListSVSplits;
	}

	/**
	 * Completes tool-informations from DB (1 split)
	 * @param listSVMM
	 * @throws RemoteException
	 */
	@Override
	public PDListSVMM completeToolIds1Split(PDListSVMM listSVMM) throws RemoteException {

		for (PDSV_MM pdSV : listSVMM.getAllPDs()) {
			// Only PDs with no tool id yet are filled; a PD that already has one is left as it is.
			if (Helper.isStrEmpty(pdSV.getToolId())) {
				Vector<String> myTools = ErfSqlDataMgr.getInstance().getDBMDSMain().getTool4PDAll(pdSV.getNamePD_SV());
				if (myTools == null || myTools.isEmpty()) {
					this.logger.warn("completeToolIds: pdSV =" + pdSV + "\ngot no results");
					continue;
				}
				// A first element containing "Exception" is taken as an error text from the lookup
				// and recorded on the list instead of becoming a tool id.
				if (myTools.firstElement().contains("Exception")) {
					listSVMM.addErr(pdSV.getNamePD_SV() + ": " + myTools.firstElement());
					continue;
				}
				// Tools are joined with commas, e.g. [T1, T2] becomes "T1,T2".
				String resStr = Helper.vector2String(myTools, ",");
				pdSV.setToolId(resStr);
		    	this.logger.info("completeToolIds: resStr="+resStr);
		    }
		}
		return listSVMM;
	}

	@Override
	public ProductDetails getProductDetails(String productID) {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getProductDetails(productID);
	}

	@Override
	public Vector<String> getTool4PDAll(String opname) throws RemoteException {
		Vector<String> res = ErfSqlDataMgr.getInstance().getDBMDSMain().getTool4PDAll(opname);
		return res;
	}

    @Override
	public Vector<String> getTool4PD(String opname, String productID) throws RemoteException {
    	ProductDetails details = getProductDetails(productID);
		// The product group and technology come from the product's details, so an unknown product
		// (null details) throws here.
		Vector<String> res = ErfSqlDataMgr.getInstance().getDBMDSMain().getTool4PD(opname, productID, details.getProductGroupID(), details.getTechnologyID());
		return res;
	}

	/*
	 * returns a list of all machines in the system.
	 */
	@Override
	public Vector<String> getToolsAll() throws RemoteException {
		Vector<String> res = ErfSqlDataMgr.getInstance().getDBMDSMain().getToolsAll();
		return res;
	}

	/*
	 * returns a list of the non-scheduled machines in the system.
	 */
	@Override
	public Vector<String> getToolsNonScheduled() throws RemoteException {
		Vector<String> res = ErfSqlDataMgr.getInstance().getDBMDSMain().getToolsNonScheduled();
		return res;
	}

	/**
	 * Returns true if erf needs contamination-data, otherwise false.
	 * @param erfid
	 * @param pdList
	 * @return true if erf needs contamination-data, otherwise false.
	 * @throws RemoteException
	 */
	@Override
	public boolean isContaminationDataReq(int erfid, String pdList) throws RemoteException {

		// The ERF's own count is checked first; the PD list is queried only when it is zero, e.g.
		// ERF count 0 and PD-list count 2 gives true.
		boolean isContReqData = ErfSqlDataMgr.getInstance().getDBSpec().getLithoCheckCount(erfid) > 0;
		if (!isContReqData) {
			isContReqData = ErfSqlDataMgr.getInstance().getDBMDSMain().getLithoCheckCount(pdList) > 0;
		}
		return isContReqData;
	}

	/**
	 * Returns true if the spec has a grand child branch.
	 * @param specid
	 * @param specrev
	 * @return true if a grand child branch exists
	 * @throws RemoteException
	 */
	@Override
	public boolean isSpecHasGrandChildBranch(String specid, String specrev) throws RemoteException {


		boolean isContReqData = ErfSqlDataMgr.getInstance().getDBSpec().getGrandChildBranchCount(specid, specrev) > 0;
		return isContReqData;
	}


	/**
	 * Checks / updates the ErfInternal PDID an PDLISTID in erfspec.
	 * Is special for splits in split.
	 *
	 * @param erfspec
	 * @return the checked erfspec
	 */
	@Override
	public SerializableErfSpec checkErfInternalIDs(SerializableErfSpec erfspec) throws Exception {
		try {
			// Finds PDs inside splits that share an internal PD id.
			Vector<PD> myDouble = erfspec.getPDListMgr().getDblErfIntPDIDsOfSplits();
			if (myDouble != null && !myDouble.isEmpty()) {
				this.logger.warn("double ErfinternPDIDs in: erfspec:\n ErfId=" + erfspec.getErfId()+", specid="+erfspec.getSpecSystem().getSPECID()+", specrev="+erfspec.getSpecSystem().getSPECREV());
				this.logger.warn("PDs with double ErfinternPDIDs\n" + myDouble.toString());
			}
			// Reset is called even when no duplicates were found; ensureErfInternIDs then fills
			// every internal id that is missing.
			erfspec.getPDListMgr().resetErfInternPDID(myDouble);
			this.logger.info("The Erfintern_PDID of them is reset.");
			erfspec.getPDListMgr().ensureErfInternIDs();
		} catch (Exception e) {
			this.logger.error("checkErfInternalIDs. Problem during setting the ErfInternal PDIDS and PDLISTIDs. erfspec=" + erfspec, e);
			// The cause is only logged; callers receive a generic Exception with the fixed
			// PROBLEM_ERF_INTERNAL_IDS text.
			throw new Exception(PROBLEM_ERF_INTERNAL_IDS);
		}
		return erfspec;
	}


	/**
	 * Generates the recipe checks for the ERF spec.
	 *
	 * @param checkList The check list.
	 * @param erfspecId The ERF spec id.
	 * @return the generated check list.
	 */

	@Override
	public RecipeCheckList recipeCheckGenerate(RecipeCheckList checkList, String erfspecId) {
		this.logger.info("recipeCheckGenerate Start, erfspecId=" + erfspecId);
		// The recipe service returns the list it filled, which replaces the argument.
		checkList = this.m_recipeSpecService.recipeCheckGenerate(checkList, erfspecId );
		this.logger.info("recipeCheckGenerate End" + checkList);
 		return checkList;
	}

	public void initRecipeParameterTuning(boolean enabled) {
		this.enableRecipeParameterTuning = enabled;
	}

	public boolean isRecipeParameterTuningEnabled() {
		return this.enableRecipeParameterTuning;
	}
	
	public void initSimulateLotAttachChecks(boolean enabled) {
		this.simulateLotattachChecks = enabled;
	}

	public boolean isSimulateLotAttachChecks() throws RemoteException {
		return this.simulateLotattachChecks;
	}
	
	public void initContaminationCheck(boolean enabled) {
		this.enableContaminationCheck = enabled;
	}

	public boolean isinitContaminationCheckEnabled() {
		return this.enableContaminationCheck;
	}

	@Override
	public Set<VersionedID> getStandardProcessingPDs() throws Exception {
		this.logger.debug("getStandardProcessingPDs");

		Set<VersionedID> standardProcessingPDs = null;

		Object cacheValue = null;
		try {
			// The config cache entry holds the standard-processing PD list; a cache failure is
			// rethrown as a plain Exception with a prefixed message.
			cacheValue = this.cacheProvider.getErfConfigCache().get(ErfConfigCacheEntryFactory.getPDStdProcOnlyEntryKey()).getObjectValue();
		} catch (Exception ex) {
			String message = "Get StdProc PDs from Erf config failed with errors: " + ex.getMessage();
			this.logger.error(message, ex);
			throw new Exception(message);
		}
		if (cacheValue instanceof List<?>) {
			this.logger.debug("getRouteVersionsForMainPD result: " + cacheValue);

			Set<VersionedID> pdList = new HashSet<>();
			for (Object value : (List<?>) cacheValue) {
				// Null entries are skipped with a warning; each other entry is parsed from its
				// string form into a VersionedID.
				if(value != null) {
					VersionedID versionedID = new VersionedID(value.toString());
					// Repeats are detected through VersionedID equality and only logged; the set
					// keeps the first.
					if(!pdList.contains(versionedID)) {
						pdList.add(versionedID);
					} else {
						this.logger.debug("Skip doublicate entry: " + versionedID);
					}
				} else {
					this.logger.warn("Cannot add a null value to the pd list.");
				}
			}
			return pdList;
		} else {
			this.logger.error("Get StdProc PDs from Erf config returned an invalid type.");
		}
		this.logger.debug("getStandardProcessingPDs " + standardProcessingPDs);
		// Reached only when the cache value is not a List, so the result is null in that case.
		return standardProcessingPDs;
	}
	
	/**
	 * Returns masterDataSystem settings used.
	 * @return the configured services
	 */
	public Set<String> getMasterDataServiceConfig() {
		return masterDataServiceConfig;
	}
	
	/**
	 * Set masterDataSystem settings used.
	 * @param config services separated by '|'
	 */
	public void setMasterDataServiceConfig(String config) {
		// The old entries are cleared first, so each call replaces the whole configuration.
		masterDataServiceConfig.clear();
		// Split on the pipe, entries trimmed, blanks and repeats dropped, e.g. " A | B||A " gives
		// [A, B].
		String[] arr = config.split("\\|");
		for (String string : arr) {
			string = string.trim();
			if(!Helper.isStrEmpty(string))masterDataServiceConfig.add(string);
		}
	}
	
	
	/**
	 * Returns true if the photo layer field is editable according to the  
	 * setting in runtime param - EFSA.GUI.Autosetup.Usage.PhotoLayerEditable
	 * @return true if editable
	 */
	public boolean isPhotoLayerEditable() {
		// Only a value of "yes" in any case enables editing; a missing parameter gives false.
		return "yes".equalsIgnoreCase(getRuntime().getRuntimeString("EFSA.GUI.Autosetup.Usage.PhotoLayerEditable"));
	}
	
	/**
	 * Returns true if the carrier category field is editable according to the  
	 * setting in runtime param - EFSA.GUI.Autosetup.Usage.CarrierCategoryEditable
	 * @return true if editable
	 */
	public boolean isCarrierCategoryEditable() {
		// Same rule as isPhotoLayerEditable, for the carrier category parameter.
		return "yes".equalsIgnoreCase(getRuntime().getRuntimeString("EFSA.GUI.Autosetup.Usage.CarrierCategoryEditable"));
	}

	@Override
	public Vector<String> getPerSpecEqps(String logicalRecipeAndVersion, String modulName) {

		return m_recipeSpecService.getPerSpecEqps(logicalRecipeAndVersion, modulName);

	}


	/**
	 * Execute recipe checks
	 *
	 * @param checkList
	 * @param erfSpecId
	 * @return result is returned inside of the checklist.
	 * @throws RemoteException
	 */
	 @Override
	 public RecipeCheckList recipeCheckExecute (RecipeCheckList checkList, String erfSpecId) throws RemoteException  {
			this.logger.info("recipeCheckExecute Start, checkList=" + checkList);
			checkList = this.m_recipeSpecService.recipeCheckExecute(checkList, erfSpecId);
			this.logger.info("recipeCheckExecute End" + checkList);
			return checkList;
	 }

	@Override
	public RecipeCheckList listGenerateRecipeCheck(String moduleName) throws RemoteException{
		return this.m_recipeSpecService.listGenerateRecipeSettings(moduleName);
	}

	/**
	 * Generates the logical recipes for the PDs of the lists.
	 *
	 * @param pdListMgr
	 *            The lists.
	 * @param erfSpecId
	 *            The ERF spec id.
	 * @return the lists with generated logical recipes
	 */

	@Override
	public PDListMgr generateLogicalRecipe(PDListMgr pdListMgr, String erfSpecId) throws RemoteException{
		// The PD list manager generates recipes itself, using the shared recipe service, and
		// returns the updated manager.
		return pdListMgr.srvGenerateLogicalRecipes(m_recipeSpecService, erfSpecId);
	}

	/**
	 * Returns the ERS logical recipes for the tools and PD. The search name is built
	 * from the module letter of the PD, "-ERS-" and the sorted tool group ids; the
	 * found recipes are reduced to those valid for all tools and without ERS parameters.
	 *
	 * @param toolList
	 *            The tools.
	 * @param namePD
	 *            The PD.
	 * @return the remaining logical recipes
	 * @throws RemoteException
	 */

	@Override
	public List<String> getLogicalRecipesERS(String[] toolList, String namePD) throws RemoteException {

		StringBuilder sb;
		String moduleName = "";
		String moduleLetter;
		List<String> logicalRecipes = null;
		List<String> remainingLogicalRecipes = null;

		// this is technically necessary because we need at least the module name
		// for generating the search name for the logical recipe
		try {
			// If the PD lookup fails or returns null, moduleName stays "" and the search name
			// starts with the letter looked up for "".
			SerFVPD mySiviewPd = getPDData(namePD);
			moduleName = mySiviewPd.getModule();
		}
		catch (Exception e) {
			logger.error("getLogicalRecipesERS: could not resolve PD data", e);
		}

		// Only the part before the first dash is used, e.g. "LITHO-A" gives "LITHO".
		String mainModule = moduleName.split("-")[0];
		moduleLetter = ErfSqlDataMgr.getInstance().getDBMDSMain().getModuleLetter(mainModule);

		logger.debug("getLogicalRecipesERS: module: {}", moduleName);

		Hashtable<String, String> toolGroups = ErfSqlDataMgr.getInstance().getDBMDSMain().getToolGroups(toolList);
		HashSet<String> toolGroupsList = new HashSet<String>();

		for (String key : toolGroups.keySet()) {
			// Each tool group key is cut to its first three characters and the set removes
			// repeats, e.g. ABC1, ABD2, ABC3 give {ABC, ABD}.
			toolGroupsList.add(key.substring(0, 3));
		}

		Iterator<String> iter = toolGroupsList.iterator();
		ArrayList<String> toolGroupIDList = new ArrayList<String>();
		while (iter.hasNext()) {
			toolGroupIDList.add(iter.next());
		}

		List<String> list = Collections.synchronizedList(toolGroupIDList);
		// Sorting makes the search name independent of tool order, e.g. module letter X with {ABD,
		// ABC} gives "X-ERS-ABCABD".
		Collections.sort(list);

		sb = new StringBuilder();
		sb.append(moduleLetter);
		sb.append("-ERS-");

		for (String tg : list) {
			sb.append(tg);
		}

		logger.debug("getLogicalRecipesERS: calling getLogicalRecipes with {}", sb.toString());
		logicalRecipes = ErfSqlDataMgr.getInstance().getDBMDSMain().getLogicalRecipes(sb.toString());

		// The found recipes are first narrowed to those whose per-spec tools include every given
		// tool, then those with ERS parameters are removed.
		remainingLogicalRecipes = this.reducePerTools(toolList, logicalRecipes);

		remainingLogicalRecipes = this.reducePerParameter(toolList, remainingLogicalRecipes);

		return remainingLogicalRecipes;
	}

	/**
	 * Removes the logical recipes which have ERS parameters for one of the tools.
	 * @param toolList
	 * @param logicalRecipes
	 * @return the remaining logical recipes
	 */
	private List<String> reducePerParameter(String[] toolList, List<String> logicalRecipes) {
		// Null inputs pass through unchanged.
		if (toolList ==null || logicalRecipes==null) return logicalRecipes;
		List<String> remainingLogicalRecipes = new ArrayList<>();
		List<String> entities = Arrays.asList(toolList);
		List<String> recipes2Reduce = ErfSqlDataMgr.getInstance().getDBMDSMain().getRecipesWithERSParams(logicalRecipes, entities);
		// With nothing to remove the input list itself is returned; otherwise a filtered copy,
		// e.g. [R1, R2, R3] with R2 flagged gives [R1, R3].
		if (recipes2Reduce == null || recipes2Reduce.isEmpty()) {
			return logicalRecipes;
		}
		else {
			for (String recipe : logicalRecipes) {
			if (recipes2Reduce.contains(recipe)) {
				logger.warn("logical recipe="+recipe+" contains parameter 'ERSRecipeName' for a tool.\n" +
						"Thats why it can not be used for traditionally ERS!!!");
				continue;
			}
			else remainingLogicalRecipes.add(recipe);
		}
			return remainingLogicalRecipes;
		}

	}


	/**
	 * Keeps only the logical recipes whose per-spec tools contain all given tools.
	 * @param toolList
	 * @param logicalRecipes
	 * @return the remaining logical recipes
	 */
	private List<String> reducePerTools(String[] toolList, List<String> logicalRecipes) {
		// A recipe survives only if every requested tool, trimmed, is among its per-spec tools.
		// E.g. tools [" T1", "T2"] against {T1, T2, T3} keep it, against {T1} drop it; the
		// per-spec tools themselves are not trimmed.
		List<String> remainingLogicalRecipes = new ArrayList<>();

		for (String recipe : logicalRecipes) {
			Boolean isValid = true;

			logger.info("getPerSpecTools for LR: " + recipe);
			// One database query per recipe, so cost grows with the number of candidate recipes.
			List<String> perSpecTools = ErfSqlDataMgr.getInstance().getDBMDSMain().getPerSpecTools(recipe, "Logical Recipe");
			HashSet<String> cache = new HashSet<String>();
			for (String tool : perSpecTools) {
				cache.add(tool);
			}

			for (String tool : toolList) {

				String trimmedTool = tool.trim();

				if (!cache.contains(trimmedTool)) {
					isValid = false;
				}
			}

			if (isValid) {
				remainingLogicalRecipes.add(recipe);
			}
		}

		return remainingLogicalRecipes;
	}


	/**
	 *
	 * @param logicalRecipe
	 * @return true, if a logical recipe exists in the DB from mainpd
	 * @throws RemoteException
	 */

	@Override
	public boolean existLogicalRecipe(String logicalRecipe) throws RemoteException{
		return ErfSqlDataMgr.getInstance().getDBMDSMain().existLogicalRecipe(logicalRecipe);
	}


	/**
	 *
	 * @param machineRecipe
	 * @return true, if a machine recipe exists in the DB from mainpd
	 * @throws RemoteException
	 */
	@Override
	public boolean existMachineRecipe(String machineRecipe) throws RemoteException{
		Properties prop = ErfSqlDataMgr.getInstance().getDBMDSMain().getMachineRecipe(machineRecipe);

		// Missing properties or a missing RECIPE_ID mean the recipe does not exist.
		if (prop == null || !prop.containsKey(RECIPE_ID) ){
			return false;
		}

		// The stored id must equal the asked name ignoring case, e.g. "mr1" matches "MR1".
		if (!prop.get(RECIPE_ID).toString().equalsIgnoreCase(machineRecipe)) {
			return false;
		}
		return true;
	}


	/**
	 * Returns the per-spec tools and carrier categories for the selected PDs.
	 *
	 * @param pdsSelected - PDs selected in the given Spec
	 * @return Map keyed by PD
	 * @throws RemoteException
	 */
	@Override
	public Map<String, PD> getPerSpecToolsCC4PDs(String pdsSelected) throws RemoteException {
		// An empty main PD string is passed as the second filter.
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getPerSpecToolsCC4PDs(pdsSelected, "");
	}


	/**
	 * Returns the per-spec tools and carrier categories for the selected PDs.
	 *
	 * @param pdsSelected - PDs selected in the given Spec
	 * @param mainpds - If provided
	 * @return Map keyed by PD
	 * @throws RemoteException
	 */
	@Override
	public Map<String, PD> getPerSpecToolsCC4PDs(String pdsSelected, String mainpds) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getPerSpecToolsCC4PDs(pdsSelected, mainpds);
	}


	/**
	 *
	 * @param machineRecipe
	 * @return a list of equipments which are based on a machine recipe
	 * @throws RemoteException
	 */
	@Override
	public List<String> getEqpsByMachineRecipe(String machineRecipe) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getEqpsByMachineRecipe(machineRecipe);
	}


	/**
	 *
	 * @param machineRecipe
	 * @param toolId - one tool or comma separated tools
	 * @return true, if a machine recipe exists in the DB for all tools
	 * @throws RemoteException
	 */
	@Override
	public boolean existMachineRecipe(String machineRecipe, String toolId) throws RemoteException  {

		boolean isExists = true;
		Properties prop;
		String[] tools = null;
		// Comma-separated tools are split without trimming, so "T1, T2" checks " T2" with its
		// space; String.split also drops a trailing empty entry, e.g. "T1," checks only T1.
		if (toolId.indexOf(",")>-1) {
			tools = toolId.split(",");
		} else {
			tools = new String[] {toolId};
		}

		logger.info("ER Tool Id Check:ER:"+machineRecipe+":toolId:"+toolId+":tools:"+Arrays.asList(tools));

		if (tools != null && tools.length > 0){
			for(String toolIdUsed : tools) {
				// The first tool whose lookup has no RECIPE_ID, or a different one, ends the check
				// with false; all tools must match for true.
				prop = ErfSqlDataMgr.getInstance().getDBMDSMain().getMachineRecipeByMREqp(machineRecipe, toolIdUsed);

				if (prop == null || !prop.containsKey(EMService.RECIPE_ID) ){
					return false;
				}else {
					isExists = prop.get(EMService.RECIPE_ID).toString().equalsIgnoreCase(machineRecipe);
						if(!isExists){
							return isExists;
						}
				}
			}


		}
		return isExists;

	}

	@Override
	public boolean[] existEqps(String[] toolsArr) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().existEqps(toolsArr);
	}

	/**
	 * Returns attached lots for specId
	 *
	 * @param specid
	 * @return String[]  - String[] lotList
	 * @throws Exception
	 */
	@Override
	public String[] getAttachedLots(String specid) throws Exception  {
		try{
			return ErfSqlDataMgr.getInstance().getDBSpecAttachedErfLot().getAttachedLotForErfId(specid);
		} catch(Exception e){
			// Any failure becomes a new Exception with the fixed prefix plus the spec id; the
			// original exception is not attached.
			String errTxt = (PROBLEMS_DETERM_ATTACHED_LOTS + specid);
			this.logger.warn(errTxt);
			throw new Exception(errTxt);
		}
	}

	@Override
	public int getAttachedLotCount(String specId, String specRev) throws RemoteException, Exception {
		try{
			return ErfSqlDataMgr.getInstance().getDBSpecAttachedErfLot().getAttachedLotCount(specId, specRev);
		}catch(Exception e){
			// As in getAttachedLots, the original exception is replaced by one carrying spec id
			// and revision.
			String errTxt = "Could not load attached lot count of spec "+specId+" rev "+specRev;
			this.logger.warn(errTxt);
			throw new Exception(errTxt);
		}
	}


	@Override
	public void checkAndExecMigrationTo354(SerializableErfSpec erf) throws RemoteException, Exception {
		SoftwareVersion swVersion = new SoftwareVersion(3,5,4);
		SoftwareVersion specSwVersion = getSoftwareVersionOfSpec(erf.getSpecSystem().getSPECID(),erf.getSpecSystem().getSPECREV());
		// An unknown version (null) skips migration silently.
		if (specSwVersion != null) {
			// Only specs older than 3.5.4 migrate, e.g. 3.5.3 does, 3.5.4 does not.
			if (specSwVersion.isOlderThan(swVersion)){
				this.logger.warn("Spec was created with EMS Version "+specSwVersion.toString()+" --> migrate state transfer model for EMS 3.5.4.");
				SpecSysMgr.getInstance().checkAndExecMigrationTo354(erf.getSpecSystem().getSPECID(),erf.getSpecSystem().getSPECREV());
			}
			else{
				this.logger.warn("Spec was created with EMS Version "+specSwVersion.toString()+" --> no migration needed.");
			}
		}
	}

	@Override
	public void exportErfReport(String specid, String specrev) throws Exception {
		// Deleting first lets a repeated export replace the report rows instead of adding a second
		// set.
		ErfSqlDataMgr.getInstance().getDBReportData().deleteErfReport(specid,specrev);
		ErfSqlDataMgr.getInstance().getDBReportData().exportErfReport(specid,specrev);
	}


	@Override
	public void updateErfReport(String specid, String specrev, String user, int astateId) throws RemoteException, Exception {

		ErfSqlDataMgr.getInstance().getDBReportData().updateErfReport(specid,specrev,user,astateId);

	}

	@Override
	public void updateAttachedLotsErfReport(String specid, String specrev) throws RemoteException, Exception {

		ErfSqlDataMgr.getInstance().getDBReportData().updateAttachedLotsErfReport(specid, specrev);

	}


	@Override
	public void updateNextAprovalsErfReport(String specid, String specrev, String nextapprovals) throws RemoteException, Exception {

		ErfSqlDataMgr.getInstance().getDBReportData().updateNextAprovalsErfReport(specid, specrev, nextapprovals);


	}

	@Override
	public void updateTimestampErfReport(String specid, String specrev) throws RemoteException, Exception {

		ErfSqlDataMgr.getInstance().getDBReportData().updateTimestampErfReport(specid, specrev);
		
	}
	
	@Override
	public List<SerializableSpecSystem> getChangedERFReports() throws RemoteException, Exception {
		
		return ErfSqlDataMgr.getInstance().getDBReportData().getChangedERFReports();
		
	}


	@Override
	public List<CTDefParam> loadCTDefParamList() throws RemoteException, Exception {
		return ErfSqlDataMgr.getInstance().getDBCycleTimeData().loadDef();
	}


	@Override
	public CTParamList calculateCycleTimeAdder(SerializableErfSpec erfSpec, CTParamList paramList) throws RemoteException, Exception {
		// The adders are calculated into the given list in place, and that same list is returned.
		this.m_ctService.calculate(erfSpec, paramList);
		return paramList;
	}


	@Override
	public void updateCycleTimeAdderPerSpecId(String specid, String specrev) throws RemoteException, Exception {
		// Maps spec id and revision to the ERF id, then reuses the per-ERF update.
		int erfId = ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().getErfId(specid, specrev);
		updateCycleTimeAdderPerErfId(erfId);
	}


	@Override
	public void updateCycleTimeAdderPerErfId(int erfId) throws RemoteException, Exception {
		// Loads the raw database spec, not through getSpec, so main-flow sequence numbers are not
		// filled here.
		SerializableErfSpec erf = ErfSqlDataMgr.getInstance().getDBSpec().get(erfId);
		erf = determineModule(erf);
		// Modules that could not be determined only cause a warning; the calculation still runs on
		// the rest.
		if (!Helper.isStrEmpty(erf.getErrStr()))
			logger.warn("updateCycleTimeAdderPerErfId erfId=" + erfId + ": could not determine Module for all PDs:" + erf.getErrStr());
		CTParamList erfAdders = erf.getCTAdder();
		// The spec's own adder list is recalculated in place and then written back in place of the
		// stored adders.
		CTParamList newAdders = calculateCycleTimeAdder(erf, erfAdders);
		ErfSqlDataMgr.getInstance().getDBCycleTimeData().replace(erfId, newAdders);
	}


	@Override
	public GeneratedSetup compileSetup(SerializableErfSpec spec) throws RemoteException {
		// Compilation runs in the server-side scripts behind ScriptProxy; postCompileSetup and
		// generateSetupFiles take its result in that order.
		GeneratedSetup compiledSetup = ScriptProxy.compileSetup(spec);
		return compiledSetup;
	}

	@Override
	public GeneratedSetup postCompileSetup(GeneratedSetup setup) {
		GeneratedSetup postCompiledSetup = ScriptProxy.postCompileSetup(setup);
		return postCompiledSetup;
	}

	@Override
	public TextDocumentBundle generateSetupFiles(GeneratedSetup setup, boolean includeComments) throws RemoteException {
		return ScriptProxy.generateSetupFiles(setup, includeComments);
	}


	@Override
	public List<LogicalRecipe> compileRecipeSetup(SerializableErfSpec spec) throws RemoteException {
		return ScriptProxy.compileRecipeSetup(spec);
	}


	@Override
	public TextDocumentBundle generateRecipeSetupFiles(SerializableErfSpec spec, List<LogicalRecipe> logicalRecipes, boolean includeComments) throws RemoteException {
		return ScriptProxy.generateRecipeSetupFiles(spec, logicalRecipes, includeComments);
	}


	@Override
	public RepairErfResult repairErf(SerializableErfSpec spec) {
		return ScriptProxy.repairErf(spec);
	}

	@Override
	public Vector<String> getSpecPriorities() throws RemoteException {
		Vector<String> priorities = SpecSysMgr.getInstance().getSpecPriorities();
		return priorities;
	}

	@Override
	public Hashtable<String, String> getProcessHoldReasonCodes() throws RemoteException {
		// Only enabled codes that the MDS database also knows survive, in a new table. E.g. MDS
		// {A: x, B: y} with enabled [A, C] gives {A: x}, and C is logged as ignored.
		Hashtable<String, String> result = new Hashtable<>();
		Hashtable<String, String> codes = ErfSqlDataMgr.getInstance().getDBMDSMain().getProcessHoldReasonCodes();
		List<String> enabledCodes = ErfSqlDataMgr.getInstance().getDBMain().getEnabledProcessHoldReasonCodes();
		for (String c : enabledCodes) {
			if (codes.containsKey(c)) {
				result.put(c, codes.get(c));
			} else {
				logger.warn("getProcessHoldReasonCodes: Enabled reason code '" + c + "' will be ignored because it hasn't been found in the MDS DB. Check DBConfig!");
			}
		}
		return result;
	}

	@Override
	public MainPDAttributes getMainPDAttributes(String mainPDID) {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getMainPDAttributes(mainPDID);
	}

	@Override
	public List<PDUserData> getMainPDUserData(String mainPDID) {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getMainPDUserData(mainPDID);
	}


	@Override
	public List<String> getMainPDsForProgramIdPattern(String routeProgramIdPattern) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getMainPDsForProgramIdPattern(routeProgramIdPattern);
	}


	@Override
	public String getModulePDDescription(String modulePDID) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getModulePDDescription(modulePDID);
	}

	@Override
	public PDAttributes getPDAttributes(String pdId) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getPDAttributes(pdId);
	}

	@Override
	public List<PDUserData> getPDUserData(String pdId) throws RemoteException {
		// The cached list is not handed out; each entry is rebuilt with the PDUserData copy
		// constructor into a new list.
		List<PDUserData> orig = (List<PDUserData>) cacheProvider.getPDUserDataCache().get(pdId).getObjectValue();
		List<PDUserData> copy = new ArrayList<>(orig.size());
		for (PDUserData pdUserData : orig) {
			PDUserData newUdata = new PDUserData(pdUserData);
			copy.add(newUdata);
		}
		return copy;
	}

	@Override
	public Map<String, List<PDUserData>> getPDUserData(List<String> pdIdList) throws RemoteException {
		Map<String, List<PDUserData>> result = new HashMap<>();
		// A null or empty id list gives an empty map; a repeated id just overwrites its own entry.
		if (pdIdList == null || pdIdList.isEmpty()){
			return result;
		}
		for (String pdId : pdIdList){
			result.put(pdId, getPDUserData(pdId));
		}
		return result;
	}

	@Override
	public String getDefaultLogicalRecipeByContext(String pdId, ProductDetails product) {
		PDLogicalRecipes pdLogicalRecipes = ErfSqlDataMgr.getInstance().getDBMDSMain().getPDLogicalRecipes(pdId);
		return getDefaultLogicalRecipeByContext(product, pdLogicalRecipes);
	}

	@Override
	public String getDefaultLogicalRecipeByContext(ProductDetails product, PDLogicalRecipes pdLogicalRecipes) {
		// The placeholders come from the setup constants of the scripts, whereas getDefaultRecipe
		// passes an empty list.
		List<String> logicalRecipePlaceholders = ScriptProxy.getSetupConstants().getLogicalRecipePlaceholders();
		String logicalRecipe = SVHelper.getDefaultLogicalRecipeByContext(product, pdLogicalRecipes, logicalRecipePlaceholders);
		return logicalRecipe;
	}

	@Override
	public ModulePDOperation getModulePDOperation(String moduleID, String pdId, String pdNo) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getModulePDOperation(moduleID, pdId, pdNo);
	}

	@Override
	public MainPDModule getMainPDModule(String mainPDID, String modulePDID, String moduleNo) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getMainPDModule(mainPDID, modulePDID, moduleNo);
	}

	@Override
	public MainPDOperation getMainPDOperation(String mainPDID, String modulePDID, String pdId, String opeNo) {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getMainPDOperation(mainPDID, modulePDID, pdId,  opeNo);
	}

	@Override
	public List<String> getMainRouteOperationUDataVirtualRandomize(String mainpd) {

		List<String> result = new ArrayList<>();

		List<String> filter = new ArrayList<String>(){{ add("RouteOpAutomation");}};

		// An empty main PD returns before the cache is touched.
		if (Helper.isStrEmpty(mainpd)) return result;

		List<RouteOperUserData> udataList = (List<RouteOperUserData>)cacheProvider.getRouteOperUserDataCache().get(mainpd).getObjectValue();

		for (RouteOperUserData udata : udataList) {
			// A PD is listed when its entry is named RouteOpAutomation or its value equals "VRNDM"
			// in any case; a PD with several such entries appears once per entry.
			if(filter.contains(udata.getName())|| udata.getValue().equalsIgnoreCase("VRNDM")){
				String pdID = udata.getPd();
				result.add(pdID);
			}
		}

		return result;
	}

	@Override
	public Map<String, String> getCarrierCategoryOfToolsSelected(String tools) {

		Map<String, String> carrierCategories = ErfSqlDataMgr.getInstance().getDBMDSMain().getCarrierCategoryOfToolsSelected(tools);

		return carrierCategories;
	}

	@Override
	public Map<String, String> getCarrierCategoryOfPDSelected(String pds, String mainpds) {

		Map<String, String> carrierCategories = ErfSqlDataMgr.getInstance().getDBMDSMain().getCarrierCategoryOfPDSelected(pds,mainpds);

		return carrierCategories;
	}

	@Override
	public void updateProcessHolds(SerializableErfSpec erfSpec) throws RemoteException {
		// Process-hold changes for the spec are carried out by MESActions.
		MESActions.getInstance().updateProcessHolds(erfSpec);
	}

	@Override
	public Map<String, String> getEqpAndRecipeByLogRecipe(String logicalRecipeAndVersion)  throws RemoteException{
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getEqpAndRecipeByLogRecipe(logicalRecipeAndVersion);
	}


	@Override
	public Vector<String> getEqps4Recipe(String logicalRecipeAndVersion) {
		return m_recipeSpecService.getEqps4Recipe(logicalRecipeAndVersion);
	}


	@Override
	public void insertErfXml(String erfXml, int erfID, String specID, String specRev) throws RemoteException, Exception {
		ErfSqlDataMgr.getInstance().getDBXml().insertErfXml(erfXml, erfID, specID, specRev);
	}


	@Override
	public void insertErfXml(int erfID) throws RemoteException, Exception {
		// Spec id and revision stay null unless the spec system has non-blank values.
		String specID = null;
		String specRev = null;
		SerializableErfSpec erf = getSpec(erfID);
		SerializableSpecSystem ss = erf.getSpecSystem();
		// The XML is built from the spec as getSpec returns it, including the filled sequence
		// numbers.
		Element xml = new ErfSpecToXML(erf).getXML();
		if (ss != null) {
			specID = Helper.isStrBlank(ss.getSPECID()) ? null : ss.getSPECID();
			specRev = Helper.isStrBlank(ss.getSPECREV()) ? null : ss.getSPECREV();
		}
		ErfSqlDataMgr.getInstance().getDBXml().insertErfXml(xml, erfID, specID, specRev);
	}


	@Override
	public List<String> getRolesOfUserIds(String userid, String rolenamefilter) throws LDAPException {
		List<String> roles = new ArrayList<>();
		try {
			// Errors are logged with their LDAP type and rethrown; the empty default list is
			// returned only if the call succeeds.
			roles = LDAPMgr.getInstance().getRolesOfUserIds(userid, rolenamefilter, true);
		} catch (LDAPException e) {
			this.logger.error("(" + e.getExceptionType() + ") " + e.getMessage(), e);
			throw e;
		}
		return roles;
	}


	@Override
	public Map<String, Checklist> getModuleChecklists() throws RemoteException {
		return ChecklistManager.getInstance().getModuleChecklists();
	}


	@Override
	public Map<String, Checklist> getModuleChecklists(List<String> modules) throws RemoteException {
		return ChecklistManager.getInstance().getModuleChecklists(modules);
	}


	@Override
	public List<String> getAllowedRecipeParameters(String recipe) throws RemoteException {
		List<String> result = ErfSqlDataMgr.getInstance().getDBMain().getAllowedRecipeParameters(recipe);
		return result;
	}


	@Override
	public EIRecipeList listRecipes(String eqpId) throws Exception {
		this.logger.info("start listRecipes");
		// The recipe list per equipment id comes from the cache; a value of another type fails in
		// the cast.
		Object cacheValue = cacheProvider.getEIRecipeListCache().get(eqpId).getObjectValue();
		EIRecipeList result = (EIRecipeList)cacheValue;
		return result;
	}


	/**
	 * Initializes the EI communication.
	 * @param eiRequestQueue
	 * @param mqRmiService
	 * @param eiTimeOut
	 */
	public void initEICommunication(final String eiRequestQueue, final String mqRmiService, final int eiTimeOut) {
		// Replaces any earlier communicator with one for the given queue, RMI service and timeout.
		this.m_eiCommunicator = new EICommunication(eiRequestQueue, mqRmiService, eiTimeOut);
	}

	public EICommunicationInterface getEICommunicator() {
		return this.m_eiCommunicator;
	}


	@Override
	public RecipeRelationLogEqpParList getERSAutoRecipes(String entity) throws Exception {
		// Same query as the two-argument variant, with null as the logical recipe.
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getERSAutoRecipes(entity, null);
	}

	/**
	 * For ERS, to select specific entity and logical recipe in which the drop-down list only
	 * shows the recipes which are based the logical recipe that user has selected before.
	 * @param entity
	 * @param logicalRecipe
	 * @return the recipes
	 * @throws Exception
	 */
	@Override
	public RecipeRelationLogEqpParList getERSAutoRecipes(String entity, String logicalRecipe) throws Exception {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getERSAutoRecipes(entity, logicalRecipe);
	}

	@Override
	public List<String> filterEQPsERSAuto(List<String> entities) throws RemoteException, IllegalArgumentException {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().filterEQPsERSAuto(entities);
	}

	@Override
	public boolean hasRecipeERSParams(List<String> logicalRecipes, List<String> entities) throws RemoteException {
		List<String> recipes2Reduce = ErfSqlDataMgr.getInstance().getDBMDSMain().getRecipesWithERSParams(logicalRecipes, entities);
		// True exactly when reducePerParameter would drop at least one of the recipes for these
		// entities.
		return (recipes2Reduce != null && !recipes2Reduce.isEmpty());
	}

	@Override
	public String getLotScriptParamPPCD(String lotId) throws Exception {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getScriptParamPPCDForLot(lotId);
	}

	@Override
	public String getSubLotTypeForLot(String lotId)  throws Exception {
		// An unknown lot gives "" rather than null.
		String slt ="";
		SerFRLot frLot = ErfSqlDataMgr.getInstance().getDBMDSMain().getFRLotForLot(lotId);
		if (frLot != null) slt = frLot.getSubLotType();
		return slt;
	}

	/**
	 * @param val - Photolayer to be checked with DB
	 * @return boolean
	 */
	@Override
	public boolean existPhotoLayer(String val) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().existPhotoLayer(val);
	}

	@Override
	public boolean isRouteMigrated(String route) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().isRouteMigrated(route);
	}

	@Override
	public Vector<String> getLotAttachOfRoles(Vector<String> roles) throws RemoteException {
		return SpecSysMgr.getInstance().getLotAttachOfRoles(roles);
	}

	@Override
    public LotAtPositionList getLotInfoAtBranch(String erfid, List<String> splitIds) throws  RemoteException, Exception {

		return ErfSqlDataMgr.getInstance().getDBMDSMain().getLotInfoAtBranch(erfid, splitIds);
	}

	@Override
	public Vector<String> getRoutesByType(String type) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getRoutesByType(type);
	}

	@Override
	public int getApprovalHistoryCancelCount(String mainSpecId) throws RemoteException, Exception {
		return SpecSysMgr.getInstance().getSpecApprovalHistoryCancel(mainSpecId);
	}

    @Override
	public SubmitSpecRev getSubmitSpecRev(String specid, String specrev) throws Exception {
    	return SpecSysMgr.getInstance().loadSpec(specid, specrev);
    }

    @Override
	public List<ValidationResultItem> validateErfSpecOnSubmit(SerializableErfSpec erf) throws RemoteException   {
		// Validators are read from the database configuration; none configured returns an empty
		// list before modules are determined.
		ErfSqlMainData dbMain =  ErfSqlDataMgr.getInstance().getDBMain();
		List<ErfValidator> validators = dbMain.getEnabledErfValidators();
		if(validators.isEmpty()) return Collections.emptyList(); //skip if no validators configured

		try {
			// Modules must be set before the scripts run; failure returns one Fatal item with code
			// "EMS00001" instead of throwing.
			determineModule(erf);
		} catch (Exception e) {
			logger.error("validateErfSpec", e);
			return Collections.singletonList((new ValidationResultItem.Builder()
					.severity(ValidationSeverity.Fatal)
					.message(e.getMessage())
					.errorCode("EMS00001")
					.departmentName("EMS").build()));
		}
		List<String> lotnames = erf.getRequest().getRequestLotnames();
		return ScriptProxy.validateErfSpec(validators, erf, lotnames);
	}

    @Override
	public List<ValidationResultItem> validateErfSpecOnApprove(SerializableErfSpec erf, String module) throws RemoteException   {
		List<ErfValidator> validators = new ArrayList<>();

		// The RMS recipe check is the only validator here; it runs only when RMS checks are
		// enabled, with the configured approval severity, limited to the given module.
		ValidationSeverity approvalSeverity  = rmsConfigProvider.getApprovalSeverity();
		if (rmsConfigProvider.isRmsCheckEnabled()) {
			validators.add(new ErfValidator.Builder()
					.category("PD settings")
					.location("ALL_rms_recipe_existence.groovy")
					.department("ALL")
					.moduleFilter(module)
					.severity(approvalSeverity)
					.build());
		}
		if(validators.isEmpty()) return Collections.emptyList(); //skip if no validators configured

		try {
			determineModule(erf);
		} catch (Exception e) {
			logger.error("validateErfSpec", e);
			return Collections.singletonList((new ValidationResultItem.Builder()
					.severity(ValidationSeverity.Fatal)
					.message(e.getMessage())
					.errorCode("EMS00001")
					.departmentName("EMS").build()));
		}
		List<String> lotnames = erf.getRequest().getRequestLotnames();
		return ScriptProxy.validateErfSpec(validators, erf, lotnames);
	}

    @Override
	public List<ValidationResultItem> validateErfSpecOnLotAttachForLots(SerializableErfSpec erf, SerLotAttachList lotAttachList) throws RemoteException   {
		// Three fixed checks: two on overlapping split-merge with Warning and Error severity, one
		// on requested lots as Warning.
		List<ErfValidator> validators = Arrays.asList(
				new ErfValidator.Builder().category("PSM Overlapping Check").location("ALL_lots_overlapping_psm_measurement.groovy").severity(ValidationSeverity.Warning).build(),
				new ErfValidator.Builder().category("PSM Overlapping Check").location("ALL_lots_overlapping_psm_split.groovy").severity(ValidationSeverity.Error).build(),
				new ErfValidator.Builder().category("Requested lots").location("ALL_lots_mainroute.groovy").severity(ValidationSeverity.Warning).build()
		);
		if(validators.isEmpty()) return Collections.emptyList(); //skip if no validators configured

		// Only lots that are re- or unattached in this request are validated, not the ERF's
		// requested lots.
		SerLotAttachList.SerLotEnumeration enumeration = lotAttachList.elementsReOrUnattached();
		List<String> lotnames = new ArrayList<>();
		while(enumeration.hasMoreElements()){
			lotnames.add(enumeration.nextElement().getLotName());
		}
		// The scripts get a copy built from the spec, and modules are not determined here.
		SerializableErfSpec erfClone = new SerializableErfSpec(erf);
		return ScriptProxy.validateErfSpec(validators, erfClone, lotnames);
	}

    @Override
	public List<ValidationResultItem> validateErfSpecOnLotAttachGeneral(SerializableErfSpec erf, SerLotAttachList lotAttachList) throws RemoteException   {

		List<ErfValidator> validators = new ArrayList<>();
		// Same RMS check as on approval but with the lot-attachment severity and no module filter.
		ValidationSeverity lotAttachmentSeverity  = rmsConfigProvider.getLotAttachmentSeverity();
		if (rmsConfigProvider.isRmsCheckEnabled()) {
			validators.add( new ErfValidator.Builder()
					.category("PD settings / Recipe setup")
					.location("ALL_rms_recipe_existence.groovy")
					.department("ALL")
					.severity(lotAttachmentSeverity)
					.build());
		}
		if(validators.isEmpty()) return Collections.emptyList(); //skip if no validators configured

		try {
			determineModule(erf);
		} catch (Exception e) {
			logger.error("validateErfSpec", e);
			return Collections.singletonList((new ValidationResultItem.Builder()
					.severity(ValidationSeverity.Fatal)
					.message(e.getMessage())
					.errorCode("EMS00001")
					.departmentName("EMS").build()));
		}
		// The lot names come from the re- or unattached entries of the request, as in
		// validateErfSpecOnLotAttachForLots.
		SerLotAttachList.SerLotEnumeration enumeration = lotAttachList.elementsReOrUnattached();
		List<String> lotnames = new ArrayList<>();
		while(enumeration.hasMoreElements()){
			lotnames.add(enumeration.nextElement().getLotName());
		}
		return ScriptProxy.validateErfSpec(validators, erf, lotnames);
	}

    @Override
	public List<ValidationResultItem> validateErfSpecOnForTermination(SerializableErfSpec erf)   {
		// Two fixed termination checks run every time; there is no configuration to skip them.
		List<ErfValidator> validators = Arrays.asList(
		new ErfValidator.Builder().category("ERF Termination").location("ALL_termination_attached_lots_psm_done.groovy").severity(ValidationSeverity.Warning).build(),
		new ErfValidator.Builder().category("ERF Termination").location("ALL_termination_active_lots_on_erf_branches.groovy").severity(ValidationSeverity.Error).build()
		);

		try {
			determineModule(erf);
		} catch (Exception e) {
			logger.error("validateErfSpecOnForTermination", e);
			return Collections.singletonList((new ValidationResultItem.Builder()
					.severity(ValidationSeverity.Fatal)
					.message(e.getMessage())
					.errorCode("EMS00001")
					.departmentName("EMS").build()));
		}
		// Termination checks run against the ERF's requested lots.
		List<String> lotnames = erf.getRequest().getRequestLotnames();
		return ScriptProxy.validateErfSpec(validators, erf, lotnames);
	}

	@Override
	public RecipeRelationLogEqpParList getRecipeParameterList(String logicalRecipe) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getRecipeParameterList(logicalRecipe);
	}

	@Override
	public Map<String, List<String>> getSublotTypes() throws RemoteException {
		Map<String, List<String>> result = new HashMap<>();
		// Runtime parameters are read on each call, so changes show on the next attach or check,
		// which all call this.
		RuntimeParameter runtime = getRuntime();
		String prod = runtime.getRuntimeString("EFSA.SubLotType_PROD");
		String qual = runtime.getRuntimeString("EFSA.SubLotType_QUAL");
		String tqul = runtime.getRuntimeString("EFSA.SubLotType_TQUL");
		String dev = runtime.getRuntimeString("EFSA.SubLotType_DEV");
		String dev_legacy = runtime.getRuntimeString("EFSA.SubLotType_DEV_LEGACY");
		String scrap = runtime.getRuntimeString("EFSA.SubLotType_SCRAP");
		String legacy = runtime.getRuntimeString("EFSA.SubLotType_LEGACY");

		// Seven fixed keys, each holding the list SVHelper parses from its parameter, e.g.
		// "EFSA.SubLotType_DEV_LEGACY" under "DEV_LEGACY".
		result.put("PROD", SVHelper.getSublottypeList(prod));
		result.put("QUAL", SVHelper.getSublottypeList(qual));
		result.put("TQUL", SVHelper.getSublottypeList(tqul));
		result.put("DEV", SVHelper.getSublottypeList(dev));
		result.put("SCRAP", SVHelper.getSublottypeList(scrap));
		result.put("LEGACY", SVHelper.getSublottypeList(legacy));
		result.put("DEV_LEGACY", SVHelper.getSublottypeList(dev_legacy));
		return result;
	}

	@Override
	public SerializableOperList getOperationListWithQTime(String routeName, String product, String productGroup, String technology) throws RemoteException {
		SerializableOperList list = getOperationList(routeName);
		// The list from getOperationList is marked in place with queue-time brackets before being
		// returned.
		addQTInfo(routeName, product, productGroup, technology, list);
		return list;
	}

	/**
	 * Draws each queue-time area as a column of marks in the operations' qtCriticality text. The
	 * walk assumes the list is ordered by ascending sort number, because it stops at the first
	 * number beyond the area's end.
	 */
	private void addQTInfo(String mainpd, String product, String productGroup, String technology, SerializableOperList list) throws RemoteException {
		List<QTArea> qtAreas = QTimeUtil.createQTAreasFromQueueTimes(getQueueTimesByContext(mainpd, technology, productGroup, product));
		for (QTArea qt : qtAreas) {
			boolean started = false;
			int start = qt.getStartSeqNo();
			int end = qt.getEndSeqNo();
			String criticality = qt.getCriticality();
			for (int i = 0; i < list.size(); i++) {
				boolean omitEnd = false;
				int sortNr = list.getSortNr(i);
				// Operations at or before the area's start number get no mark; the area begins
				// with the first operation after it.
				if (sortNr > start) {
					if (sortNr > end) {
						// E.g. start 10, end 30, operations 10, 20, 25, 30, 40: 10 unmarked, 20
						// opens, 25 middle, 30 closes, the loop stops at 40.
						break; //no sense to run more loops
					}
					SerializableOperList.Operation operation = list.getOperation(i);
					StringBuilder crit = new StringBuilder(operation.qtCriticality);
					if (sortNr <= end && !started) {
						// Marks of overlapping areas are separated by three spaces in the same
						// text.
						if (crit.length() > 0) {
							crit.append("   ");
						}
						// If the first marked operation is already the end, the single-row mark "[
						// " is used, e.g. start 10, end 20 with operations 10 and 20 marks 20
						// only.
						if(sortNr == end) {
							crit.append("[ ").append(criticality);
							// Keeps the closing step below from adding a second mark to that
							// single row.
							omitEnd=true;
						}else{
							crit.append("\u250c ").append(criticality);
						}
						started = true;
					} else if (sortNr < end && started) {
						if (crit.length() > 0) {
							crit.append("   ");
						}
						crit.append("\u251c ").append(criticality);
					}

					if (sortNr == end) {
						if (crit.length() > 0) {
							crit.append("   ");
						}
						if(!omitEnd){
							crit.append("\u2514 ").append(criticality);
						}
					}
					operation.qtCriticality = crit.toString();
				}
			}
		}
	}

	@Override
	public List<QueueTime> getAllQueueTimes(String mainpd) throws RemoteException {
		List<QueueTime> result = new ArrayList<>();
		// An empty main PD returns an empty list without touching the cache.
		if (Helper.isStrEmpty(mainpd)) return result;
		List<QueueTime> queueTimes = (List<QueueTime>)cacheProvider.getQueueTimeCache().get(mainpd).getObjectValue();
		for (QueueTime qt : queueTimes) {
			// Each cached QueueTime is rebuilt with its copy constructor into a new list, so the
			// cached list itself is never handed out.
			result.add(new QueueTime(qt));
		}
		return result;
	}

	@Override
	public List<QueueTime> getQueueTimesByContext(String mainpd, String technology, String productGroup, String product) throws RemoteException {
		List<QueueTime> all = getAllQueueTimes(mainpd);
		return QTimeUtil.filterByContext(all, technology, productGroup, product);
	}

	@Override
	public List<QueueTime> getQueueTimesByContext(String mainpd, ProductDetails productDetails) throws RemoteException {
		// Null product details filter with empty technology, product group and product.
		String technology = "", productGroup = "", product = "";
		if(productDetails != null){
			technology = productDetails.getTechnologyID();
			productGroup = productDetails.getProductGroupID();
			product = productDetails.getProductID();
		}
		return getQueueTimesByContext(mainpd, technology, productGroup, product);
	}

	@Override
	public void writeWarningToServerLog(String category, String userId, String message) throws RemoteException {
		// The category picks the logger, so the logging configuration decides where each
		// category's client warnings go.
		Logger anWarningLogger = LoggerFactory.getLogger(category);
		anWarningLogger.warn(userId + " | " + message);

	}

	@Override
	public List<RmsPDQuery> createRmsPDQueries(List<PD> pdList, RmsExperimentData erfData) {
		// Builders are created per call; the shared RMS config provider must have been injected,
		// or the creator gets null.
		RmsPDQueryDataProvider rmsPDQueryDataProvider= new RmsPDQueryDataProvider();
		RmsContextQueryCreator rmsContextQueryCreator = new RmsContextQueryCreator();
		RmsPDQueryCreator rmsPDQueryCreator = new RmsPDQueryCreator(rmsPDQueryDataProvider, rmsContextQueryCreator, rmsConfigProvider);

		return rmsPDQueryCreator.create(pdList, erfData);
	}

	@Override
	public List<RmsPDQueryResult> executeRmsPDQueries(List<RmsPDQuery> queries) {
		// The RIL translator and the multi-request executor are wired around the injected endpoint
		// for each call.
		SoapOverMQMessageTranslator<RmsContextQuery, RmsContextQueryResult> rilMessageTranslator = new RilSoapOverMQMessageTranslator(rmsConfigProvider);
		SoapOverMQMultiRequestExecutor<RmsContextQuery, RmsContextQueryResult> rilSoapOverMQRequestExecutor = new SoapOverMQMultiRequestExecutor<>(rilMQEndpointService, rilMessageTranslator);

		RmsPDQueryExecutor rmsPDQueryExecutor = new RmsPDQueryExecutor(rilSoapOverMQRequestExecutor);
		return rmsPDQueryExecutor.execute(queries);
	}

	@Override
	public boolean isPcrbInterlockEnabled() {
		return this.isPcrbInterlockEnabled;
	}

	public void setPcrbInterlockEnabled(boolean enabledState) {
		this.isPcrbInterlockEnabled = enabledState;
	}


	@Override
	public List<RouteOperation> findRouteOperationsByPDID(String pdId) {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().findRouteOperationsByPDID(pdId);
	}


	@Override
	public Map<String, List<RouteOperUserData>> getRouteOperUserData(String mainpd, List<String> filter) {
		Map<String, List<RouteOperUserData>> result = new HashMap<>();
		// An empty main PD gives an empty map before the cache is read.
		if (Helper.isStrEmpty(mainpd)) return result;

		List<RouteOperUserData> udataList = (List<RouteOperUserData>)cacheProvider.getRouteOperUserDataCache().get(mainpd).getObjectValue();

		for (RouteOperUserData udata : udataList) {
			// Entries whose name is not in the filter are skipped; the rest are grouped by PD id
			// in cache order.
			if(!filter.contains(udata.getName())) continue;
			String pdID = udata.getPd();
			List<RouteOperUserData> list = result.get(pdID);
			if(list == null){
			  list = new ArrayList<>();
			  result.put(pdID, list);
			}
			list.add(udata);
		}

		return result;
	}

	@Override
	public Map<String, ContaminationCtrl> getContaminationControlUserData(String mainpd) throws RemoteException {
		Map<String, ContaminationCtrl> result = new HashMap<>();
		List<String> filter = new ArrayList<>();
		// Only these three user-data names feed the contamination control objects.
		filter.add("RiskSegment");
		filter.add("RequiredStep");
		filter.add("NextStepRequiredToNeutralize");

		Map<String, List<RouteOperUserData>> roOpUData = this.getRouteOperUserData(mainpd, filter);
		for(String pdID : roOpUData.keySet()){
			ContaminationCtrl cc = result.get(pdID);
			if(cc == null){
				// Each PD's grouped entries are converted once into a ContaminationCtrl.
				cc = ContaminationCtrlUtil.convertToSvContaminationControl(roOpUData.get(pdID));
			    result.put(pdID, cc);
			}
		}
		return result;
	}

	public EMSCacheProvider getEMSCacheProvider() {
		return this.cacheProvider;
	}

	@Override
	public void flushCaches() throws RemoteException {
		// Flushes every cache the provider holds; the next lookups load fresh values.
		cacheProvider.flushCaches();
	}


	@Override
	public LogicalRecipe getLogicalRecipe(String lrecipeID)  throws RemoteException{
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getLogicalRecipe(lrecipeID);
	}

	/**
	 * For the GUI: Returns a list of short descriptions for the selected ERF specs.
	 *
	 * @param filter The filter to filter For.
	 * @return List<ErfSpecShort> eFSPECShortList
	 * @throws RemoteException
	 */
	@Override
	public List<ErfSpecShort> getERFList(ErfListFilter filter) throws RemoteException {
		// The assert only runs with assertions enabled; otherwise a null filter fails at the
		// getFacility call below.
		assert filter != null;
		PFMEventObject po = MonitorTool.beginMeasurement(PFM_CLASSNAME, "getERFList", "fac  = " +filter.getFacility() + ", owner = " +filter.getErfOwner());
		ErfSqlSpecData x = ErfSqlDataMgr.getInstance().getDBSpec();
		List<ErfSpecShort> v=  x.getERFList(filter);
		MonitorTool.endMeasurement(po);
		return v;
	}




	/**
	 * For the GUI: Returns a list of short descriptions for the selected ERF specs.
	 *
	 * @param filter The filter to filter For.
	 * @param limit the max count of returned entries
	 * @return List<ErfSpecShort> List of ErfSpecShort
	 * @throws RemoteException,Exception
	 */
	@Override
	public List<ErfSpecShort> getERFList(ErfListFilter filter, int limit, boolean includesAttachedLotCount) throws RemoteException, Exception {
		assert filter != null;

		PFMEventObject po = MonitorTool.beginMeasurement(PFM_CLASSNAME, "getERFList", "fac  = " +filter.getFacility() + ", owner = " +filter.getErfOwner() + ", includesAttachedLotCount = " + includesAttachedLotCount);
		ErfSqlSpecData x = ErfSqlDataMgr.getInstance().getDBSpec();
		List<ErfSpecShort> v=  x.getERFList(filter, limit, includesAttachedLotCount);
		MonitorTool.endMeasurement(po);
		return v;
	}

	/**
	 * For the GUI Returns a list of short descriptions for all revisions of the specId.
	 *
	 * @param specId The ERF ID of which to read the revisions
	 * @param includesAttachedLotCount true if the lot count should be attached for each spec short to the objects.
	 * @return List<ErfSpecShort> List of ErfSpecShort
	 * @throws RemoteException,Exception
	 */
	@Override
	public List<ErfSpecShort> getERFRevs(String specId, boolean includesAttachedLotCount) throws RemoteException,  Exception {

		PFMEventObject po = MonitorTool.beginMeasurement(PFM_CLASSNAME, "getERFRevisions", "erfId  = " +specId  + ", includesAttachedLotCount = " +includesAttachedLotCount);
		ErfSqlSpecData x = ErfSqlDataMgr.getInstance().getDBSpec();
		List<ErfSpecShort> v=  x.getERFRevs(specId, includesAttachedLotCount);
		MonitorTool.endMeasurement(po);
		return v;
	}

	/**
	 * For the GUI: Returns a list of short descriptions for the selected ERF tasks.
	 *
	 * @param filter the filter containing the task operator
	 * @param limit the max count of returned entries
	 * @return List<ErfSpecTaskShort> List of ErfSpecTaskShort
	 * @throws Exception
	 */
	@Override
	public List<ErfSpecTaskShort> getERFTaskList(ErfTaskListFilter filter, int limit, boolean includesAttachedLotCount) throws Exception {
		this.logger.info("getERFTaskList");
		// A null filter is rejected up front with IllegalArgumentException.
		if (filter == null)
			throw new IllegalArgumentException("Erf task list filter is null");
		List<ErfSpecTaskShort> humanTaskList = getErfHumanTaskList(filter, limit);
		if (includesAttachedLotCount) {
			// One extra database query per task when attached lot counts are requested.
			for (ErfSpecShort s : humanTaskList) {
				s.setATTACHEDCOUNT(ErfSqlDataMgr.getInstance().getDBSpecAttachedErfLot().getAttachedLotCount(s.getSPECID(), s.getSPECREV()));
			}
		}
		return humanTaskList;
	}


	/**
	 * Returns the ERF tasks of the task operator of the filter.
	 * @param filter
	 * @param limit
	 * @return the tasks
	 * @throws Exception
	 */
	private List<ErfSpecTaskShort> getErfHumanTaskList(ErfTaskListFilter filter, int limit) throws Exception {
		this.logger.info("getErfHumanTaskList");
		List<ErfSpecTaskShort> result = new ArrayList<>();
		String userId = filter.getTaskOperator();
		this.logger.debug("userId: " + userId);
		// The task operator is required, since tasks are looked up for that user.
		if (userId == null) {
			throw new IllegalArgumentException("TaskOperator of filter is required.");
		}
		String requestorName;
		try {
			// The operator id is resolved to the directory's userPrincipalName, which is the name
			// the BRMS task list is queried with.
			requestorName = LDAPUtils.getSingleUserAttributeValue(LDAPMgr.getInstance(), userId, "userPrincipalName", userId);
			this.logger.debug("requestorName: " + requestorName);
		} catch (LDAPException e) {
			String msg = "Failed to resolve task operator \"" + userId + "\".\n" + e.getMessage();
			this.logger.warn(msg, e);
			throw new Exception(msg, e);
		}
		// An operator without a resolved name has no tasks.
		if (requestorName == null)
			return result;
		HumanTaskListResult humanTaskList = new BRMSMgr(BRMSMgrConfig.config).getHumanTaskList(requestorName, false);
		Map<Integer, ErfSpecShort> lookupMap = new HashMap<>();
		if (humanTaskList != null) {
			for (HumanTaskInfo htInfo : humanTaskList.getHumanTaskInfo()) {
				// Check if one of the groups is matching the group filter
				// of the view
				List<String> groups = htInfo.getGroups();
				// Group filter written with database-style wildcards is turned into a regex; a
				// task is kept if any of its groups matches, and an empty filter keeps all.
				if ((null != filter.getGroup()) && (filter.getGroup().length() > 0)) {
					String group_regex = RegexUtils.convertOracleWildcardsToRegex(filter.getGroup());
					boolean include = false;
					for (String group : groups) {
						if (group.matches(group_regex)) {
							include = true;
						}
					}
					if (!include) {
						continue;
					}
				}
				ErfSpecTaskShort esTask = null;
				Map<String, HumanTaskVariable> htVariables = htInfo.getHTVariables();
				String specIdKey = "specId";
				String specRevKey = "specRev";
				String specid = null;
				String specrev = null;
				if (htVariables != null) {
					// Spec id and revision are read from the task variables; a value that is not a
					// string is logged and treated as absent.
					try {
						if (htVariables.containsKey(specIdKey) && (htVariables.get(specIdKey) != null))
							specid = htVariables.get(specIdKey).getValueString();
					} catch (Exception e) {
						logger.warn("SpecId is not a string", e);
					}
					try {
						if (htVariables.containsKey(specRevKey) && (htVariables.get(specRevKey) != null))
							specrev = htVariables.get(specRevKey).getValueString();
					} catch (Exception e) {
						logger.warn("SpecRev is not a string", e);
					}
				}
				if (specid != null && specid.length() > 0) {
					SerializableSpecSystem sss = ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().get(specid, specrev);
					if (sss != null && sss.getErfid() != 0) {
						try {
							ErfSpecShort erfShort;
							// The short spec is loaded once per ERF id and reused for further
							// tasks of the same ERF in this call.
							if (!lookupMap.containsKey(sss.getErfid())) {
								erfShort = ErfSqlDataMgr.getInstance().getDBSpec().getErfShortSingle(filter, sss.getErfid());
								lookupMap.put(sss.getErfid(), erfShort);
							} else {
								erfShort = lookupMap.get(sss.getErfid());
							}
							esTask = ErfSpecTaskShort.updateShortSpec(erfShort);
						} catch (Exception e) {
							this.logger.warn(MessageFormat.format("ERFID {0} not exist in erf-db, caused when getting task for {1}: " + e.getMessage(), String.valueOf(sss.getErfid()), htInfo));
						}
					} else {
						this.logger.warn(MessageFormat.format("ERFID {0},REV {1} not related to an erfspec in erf-db, caused when getting task for {2}", specid, specrev, htInfo));
					}
				} else {
					this.logger.warn("Task is missing specid, can not add short spec data");
				}
				// Tasks with no id, an unknown spec or a failed load are skipped.
				if (esTask == null) {
					continue;
				}
				esTask.setTASKNAME(htInfo.getTaskName());
				esTask.setGROUPNAME(groups.toString());
				String excluded = "excludedOwner";
				boolean buddyCheck = false;
				if (htInfo.getHTVariables().containsKey(excluded)) {
					HumanTaskVariable variable = htInfo.getHTVariables().get(excluded);
					try {
						String excludedOwner = variable.getValueString();
						// Buddy check is set when the task excludes the requesting user as owner,
						// comparing against the resolved directory name.
						buddyCheck = requestorName.equals(excludedOwner);
					} catch (Exception e) {
						this.logger.error("", e);
					}
				}
				esTask.setBuddyCheck(buddyCheck);
				result.add(esTask);
				// Stops at exactly limit tasks; a limit of 0 or less never equals the size after
				// an add, so all tasks are returned.
				if (result.size() == limit)
					return result;
			}
		}
		return result;
	}

	@Override
	public List<SpecRevState> getSpecRevStates() throws RemoteException, Exception {
		return SpecSysMgr.getInstance().getSpecrevStates();
	}

	@Override
	public VecSpecApprovalHistory getSpecApprovalHistory(String specid, String specrev, boolean inclSubSpecHist) throws RemoteException, Exception {
		return SpecSysMgr.getInstance().getSpecApprovalHistory(specid, specrev, inclSubSpecHist);
	}



	@Override
	public SpecUser addOrGetSpecUser(String userid) throws RemoteException, SpecSysException {
		return SpecSysMgr.getInstance().addOrGetSpecUser(userid);
	}


	@Override
	public String claimHumanTask(String userId, long taskId) {
		String methodname = "claimHumanTask";
		this.logger.info(methodname + ", userId:" + userId + ", taskId:" + String.valueOf(taskId));
		try {
			// Success returns null and failure returns the error message; nothing is thrown to the
			// client.
			new BRMSMgr(BRMSMgrConfig.config).claimHumanTask(userId, taskId);
		} catch (Exception e) {
			this.logger.warn(MessageFormat.format("Claiming human task {0} for user {1} failed.", String.valueOf(taskId), userId), e);
			return e.getMessage();
		}
		return null;
	}

	@Override
	public String releaseHumanTask(String userId, long taskId) {
		String methodname = "releaseHumanTask";
		this.logger.info(MessageFormat.format("{0}, userId:{1}, taskId:{2}", methodname, userId, String.valueOf(taskId)));
		try {
			// Same contract as claimHumanTask: null on success, error text on failure.
			new BRMSMgr(BRMSMgrConfig.config).releaseHumanTask(userId, taskId);
		} catch (Exception e) {
			this.logger.warn(MessageFormat.format("Release human task {0} for user {1} failed.", String.valueOf(taskId), userId), e);
			return e.getMessage();
		}
		return null;
	}

	@Override
	public String completeHumanTask(String userId, long taskId, Map<String, String> taskVariables) {
		String methodname = "completeHumanTask";
		this.logger.info(MessageFormat.format("{0}, userId:{1}, taskId:{2}", methodname, userId, String.valueOf(taskId)));
		try {
			// Same contract: null on success, the exception message on failure.
			new BRMSMgr(BRMSMgrConfig.config).completeHumanTask(userId, taskId, taskVariables);
		} catch (Exception e) {
			this.logger.warn("completeHumanTask", e);
			return e.getMessage();
		}
		return null;
	}


	@Override
    public HumanTaskListResult getErfTaskListByErf(final String specId, final String specRev, final boolean includeFormData) throws Exception {
		String methodname = "getErfTaskListByErfId";
		this.logger.info(MessageFormat.format("{0}, specId: {1}, specRev: {2}", methodname, specId, specRev));
        HumanTaskListResult result = null;
        SerializableSpecSystem sss = ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().get(specId, specRev);
        // A missing spec or an ERF id of 0 or less is only logged; the decision below depends on
        // the process instance id.
        if (sss == null || sss.getErfid() <= 0)
			this.logger.info(MessageFormat.format("ERFID {0},REV {1} not related to an erfspec in erf-db", specId, specRev));
        Long processInstanceId = sss == null ? null : sss.getProcessInstanceId();
        // A spec not linked to a process instance gives null rather than an empty task list.
        if (processInstanceId == null) {
        	this.logger.info(MessageFormat.format("ERFID {0},REV {1} is not connected to a process instance", specId, specRev));
            return null;
        }
        try {
            result = new BRMSMgr(BRMSMgrConfig.config).getHumanTaskList(processInstanceId.longValue(), includeFormData);
        } catch (Exception e) {
            logger.error("getErfTaskList", e);
            throw e;
        }
        return result;
    }


	/**
	 * Returns the Prefix of all groups in LDAP
	 * @return String with LDAP group name prefix
	 */
	@Override
	public String getLDAPGroupPrefix() {
		return LDAPMgr.getInstance().getGroupPrefix();
	}


	@Override
	public Map<String, List<Object>> getLDAPUserAttributes(String userId, String[] attributeNames) throws LDAPException {
		this.logger.info("getLDAPUserAttributes: userId:" + userId);
		if (userId == null) {
			throw new IllegalArgumentException("user id is null");
		}
		Map<String, List<Object>> attributes = new HashMap<>();
		try {
			attributes = LDAPMgr.getInstance().getUserAttributes(userId, attributeNames);
		} catch (LDAPException e) {
			// When no attribute names are given, the message names "all".
			String attributesString = attributeNames != null ? Arrays.asList(attributeNames).toString() : "all";
			String msg = String.format("Failed to get \"%s\" attributes of user \"%s\" from directory: (/%s) %s", attributesString, userId, e.getExceptionType(), e.getMessage());
			this.logger.error("getLDAPUserAttributes: LDAPException: " + msg, e);
			throw e;
		}
		return attributes;
	}

	/**
	 * Returns all members with the specified attributes of a group in AD
	 * @param groupName group name
	 * @param attributes attributes of the member in the group
	 * @param multipleValueSeparator separator for attributes with several values
	 * @return List<Map<String,String>>
	 * @throws LDAPException
	 */
	@Override
	public List<Map<String, String>> getLDAPGroupMember(String groupName, String[] attributes, String multipleValueSeparator) throws LDAPException {
		this.logger.info("getLDAPGroupMember groupName: " + groupName + ", attributes: " + Arrays.asList(attributes) + ", multipleValuesSeparator: " + multipleValueSeparator);

		List<Map<String, String>> members = new ArrayList<>();
		// Each member comes back as a distinguished name, which is then queried for its
		// attributes.
		List<String> memberDNNames = LDAPMgr.getInstance().getGroupMembers(groupName, true);
		for (String dn : memberDNNames) {
			if (Helper.isStrBlank(dn)) {
				this.logger.warn("getLDAPGroupMember", "Found an empty dn in result list from LDAPMgr.");
				continue;
			}

			Map<String, List<Object>> userAttributes;
			try {
			// The trimmed DN is matched through a distinguishedName filter; a member whose lookup
			// fails is logged and left out.
			userAttributes = LDAPMgr.getInstance().getUserAttributes("(distinguishedName={0})", dn.trim(), attributes);
			} catch (Exception ex) {
				this.logger.warn(MessageFormat.format("Error getting user attributes {0} for dn \"{1}\" from AD.", Arrays.asList(attributes), dn), ex);
				continue;
			}

			Map<String, String> map = new Hashtable<>();
			for (Map.Entry<String, List<Object>> entry : userAttributes.entrySet()) {
				String key = entry.getKey();
				// Multi-valued attributes are joined with the given separator, e.g. ["a", "b"]
				// with ";" gives "a;b".
				map.put(key, StringUtils.join(entry.getValue(), multipleValueSeparator));
			}
			members.add(map);
		}
		return members;
	}

	@Override
	public void checkErfBeeingInRightSRState(SerializableErfSpec erf, WFActionsEnum action, String userid) throws WFException, LDAPException {

		try {
			// Workflow refusals are logged as warnings and directory errors as errors; both are
			// rethrown unchanged.
			WFMgr.getInstance().checkErfBeeingInRightSRState(erf, action, userid);
		}
			catch (WFException ex) {
				logger.warn("checkErfBeeingInRightSRState: "+ex.getLocalizedMessage(),ex);
				throw ex;
			}
			catch (LDAPException ex) {
				logger.error("checkErfBeeingInRightSRState: "+ex.getLocalizedMessage(), ex);
				throw ex;
			}
	}

	/**
	 * Wf-Action on ERFSPEC.
	 *
	 * @param action the action to execute
	 * @param erf the ERF, which will be in the new state as result of this operation
	 * @param comment the comment that will be associated with this action
	 * @param executingUser the users login name at AD
	 * @return the updated SerializableErfSpec
	 * @throws RemoteException 
	 * @throws NotificationException
	 */
	@Override
	public SerializableErfSpec wfActionErfSpec(WFActionsEnum action, SerializableErfSpec erf, String comment, String executingUser) throws RemoteException, WFException, LDAPException, BRMSException, NotificationException, SpecSysException  {

		try {
			SerializableErfSpec updatedErfSpec = WFMgr.getInstance().wfActionErfSpec(action, erf, comment, executingUser);
			return updatedErfSpec;
		} catch (WFException e) {
			// Error code 110 is logged at warn level and every other code at error; all workflow
			// exceptions are rethrown.
			if(e.getErrcode() == 110){
				logger.warn("wfActionErfSpec: "+e.getMessage(),e);
		   	} else {
		   		logger.error("wfActionErfSpec: "+e.getMessage(),e);
		   	}
		   	throw e;
		} catch (LDAPException e) {
			logger.error("wfActionErfSpec: "+e.getMessage(),e);
		   	throw e;
		} catch (BRMSException e) {
			logger.error("wfActionErfSpec: "+e.getMessage(),e);
		   	throw e;
		} catch (NotificationException e) {
			logger.error("wfActionErfSpec: "+e.getMessage(),e);
		   	throw e;
		} catch (SpecSysException e) {
			logger.error("wfActionErfSpec: "+e.getMessage(),e);
		   	throw e;
		}
	}

	@Override
	public ErfSpecWFActionsAllowed getAllowedWFActionsForErf(int erfid, String userid) throws RemoteException, WFException, LDAPException {
		PFMEventObject po = MonitorTool.beginMeasurement(PFM_CLASSNAME, "getAllowedWFActionsForErf", "erfid="+erfid+", userid="+userid);

		// The raw database spec is checked, not the snapshot the client may be editing.
		SerializableErfSpec erfSpec = ErfSqlDataMgr.getInstance().getDBSpec().get(erfid);
		ErfSpecWFActionsAllowed result = null;
		try {
			result = WFMgr.getInstance().getAllowedWFActionsForErf(erfSpec, userid);
		} catch (LDAPException e) {
			this.logger.error("getAllowedWFActionsForErf: (" + e.getExceptionType() + ") " + e.getMessage(), e);
			throw  e;
		} catch (WFException e) {
			this.logger.warn("getAllowedWFActionsForErf: "+e.getMessage(), e);
			throw e;
		} finally {
			// The measurement ends in finally, so it also closes on exceptions.
			MonitorTool.endMeasurement(po);
		}
		return result;
	}

	/**
	 * For GUI.
	 *
	 * Adds a comment to the SpecApprovalHistory and notifies about it.
	 * @param specid The ERF-id.
	 * @param specrev The ERF-revision.
	 * @param comment The text.
	 * @param userid The commenting user.
	 * @return the error of the SpecSystem
	 * @throws Exception
	 */
	@Override
	public String addErfComment(String specid, String specrev, String comment, String userid) throws Exception {
		// The comment is stored in the SpecSystem before the ERF is looked up, so it stays stored
		// even when this then throws for an unknown spec.
		String error = SpecSysMgr.getInstance().addSpecApprovalComment(specid, specrev, comment, userid);


		SerializableSpecSystem sss = ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().get(specid, specrev);
		if (sss != null && sss.getErfid() > 0){
			SerializableErfSpec erfSpec = ErfSqlDataMgr.getInstance().getDBSpec().get(sss.getErfid());
			// Notification goes out with the database copy of the ERF.
			NotificationMgr.getInstance().notifyComment(userid, comment, erfSpec);
		}else {
			throw new Exception(MessageFormat.format("ERFID {0},REV {1} not related to an erfspec in erf-db", specid, specrev));
		}
		return error;
	}
	
	@Override
	public <T> T getUserSetting(Class<T> type, String userId, String setting) {
		PFMEventObject po = MonitorTool.beginMeasurement(PFM_CLASSNAME, "getUserSetting", String.format("userId=%s, sType=%s", userId, setting));
		// Every setting is stored under the single key "Default" inside the setting's map.
		String settingMapKey = "Default";
		Gson gson = new GsonBuilder().create();
		ErfSqlUserSettingsData dbUserSettingsData = ErfSqlDataMgr.getInstance().getDBUserSettingsData();
		try {
			Map<String, Map<String, String>> rawValue = dbUserSettingsData.getUserSettings(userId, setting, settingMapKey);
			// A missing row, setting or key gives null rather than an error.
			if (rawValue == null || rawValue.get(setting) == null || rawValue.get(setting).get(settingMapKey) == null) {
				return null;
			}
			String json = rawValue.get(setting).get(settingMapKey);
			// The stored JSON is turned back into the requested type by Gson.
			return gson.fromJson(json, type);
		} catch (SQLException e) {
			logger.error("Error loading setting " + setting, e);
            // Database errors reach the caller as IllegalArgumentException with the cause in the
            // message.
            throw new IllegalArgumentException("Error loading setting " + setting + ". Cause: " + e);
		} finally {
			MonitorTool.endMeasurement(po);
		}
	}

	@Override
	public <T> void saveUserSetting(String userId, String setting, T value) {
		PFMEventObject po = MonitorTool.beginMeasurement(PFM_CLASSNAME, "saveUserSetting", String.format("userId=%s, sType=%s, sValue=%s", userId, setting, value));
		String settingMapKey = "Default";
		Gson gson = new GsonBuilder().create();
		ErfSqlUserSettingsData dbUserSettingsData = ErfSqlDataMgr.getInstance().getDBUserSettingsData();
		try {
			// The value is stored as its Gson JSON form, which getUserSetting reads back.
			String json = gson.toJson(value);
			ErfError result = dbUserSettingsData.saveUserSetting(userId, setting, settingMapKey, json);
			// An error result from the database layer is raised as IllegalArgumentException; the
			// finally block still ends the measurement.
			if (result != null && result.hasError()) {
				throw new IllegalArgumentException("Error storing setting " + setting + ". Cause: " + result.getErrTxt());
			}
		} catch (SQLException e) {
			logger.error("Error storing setting " + setting, e);
            throw new IllegalArgumentException("Error storing setting " + setting + ". Cause: " + e);
		} finally {
			MonitorTool.endMeasurement(po);
		}
	}
	
	@Override
	public void deleteUserSetting(String userId, String setting) {
		PFMEventObject po = MonitorTool.beginMeasurement(PFM_CLASSNAME, "deleteUserSetting", String.format("userId=%s, sType=%s", userId, setting));
		String settingMapKey = "Default";
		try {
			ErfError result = ErfSqlDataMgr.getInstance().getDBUserSettingsData().deleteUserSetting(userId, setting, settingMapKey);
			// Same error mapping as saveUserSetting.
			if (result != null && result.hasError()) {
				throw new IllegalArgumentException("Error removing setting " + setting + ". Cause: " + result.getErrTxt());
			}
		} catch (SQLException e) {
			logger.error("Error removing setting " + setting, e);
            throw new IllegalArgumentException("Error removing setting " + setting + ". Cause: " + e);
		} finally {
			MonitorTool.endMeasurement(po);
		}
	}

	public void startScheduler() {
		this.logger.info("startScheduler");
		// The default Quartz scheduler from StdSchedulerFactory is started; a failure is only
		// logged, and the field stays null if getScheduler itself failed.
		SchedulerFactory schedFact = new StdSchedulerFactory();
		try {
			this.scheduler = schedFact.getScheduler();
			this.scheduler.start();
		} catch (SchedulerException e) {
			this.logger.error("Starting scheduler failed: "+e.getMessage(),e);
		}
	}

	public void scheduleReportUpdateJob(int intervalSeconds) {
		this.logger.info("scheduleReportUpdateJob");
		if (this.scheduler == null) {
			this.logger.error("Can not schedule report update job, schedular is null");
			return;
		}

		try {
			// The service is put into the scheduler context under "EMService", where jobs of this
			// scheduler can read it; a failure is logged and scheduling continues.
			this.scheduler.getContext().put("EMService", this);
		} catch (SchedulerException e1) {
			this.logger.error("Could not put EMService in scheduler context for update report job.", e1);
		}

		try {
			String group = "group1";
			String jobName = "updateReportJob";
			// The interval is also stored in the job data as EXECUTION_INTERVAL.
			JobDetail job = JobBuilder.newJob(UpdateReportViewJob.class).withIdentity(jobName, group).usingJobData("EXECUTION_INTERVAL", intervalSeconds).build();

			String triggerName = "updateReportTrigger";

			// Fires immediately, then every intervalSeconds without end, e.g. 300 means every five
			// minutes.
			Trigger trigger = TriggerBuilder
					.newTrigger()
					.withIdentity(triggerName, group)
					.startNow()
					.withSchedule(
					        SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds(intervalSeconds).repeatForever()).build();

			// Quartz rejects a second job with the same name and group, so a second call fails
			// here and is only logged.
			this.scheduler.scheduleJob(job, trigger);
			
			// The listener is attached only to this job's key, so other jobs are not logged by it.
			this.scheduler.getListenerManager().addJobListener(new UpdateJobListener(), KeyMatcher.<JobKey>keyEquals(JobKey.jobKey(jobName, group)));
		} catch (SchedulerException e) {
			this.logger.error("Schedule update report view failed: "+e.getMessage(),e);
		}

	}

	/**
	 * Logs each run of the report update job: start, veto, duration and next fire time.
	 */
	private class UpdateJobListener implements JobListener {
		@Override
		public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
			logger.info("jobWasExecuted JobId: " + context.getFireInstanceId()+", Runtime: "+context.getJobRunTime()+"ms");
			// The next fire time is formatted with the job's own date pattern.
			logger.info("Next fire time of this job: "+new SimpleDateFormat(UpdateReportViewJob.JobDateFormat).format(context.getNextFireTime()));
		}

		@Override
		public void jobToBeExecuted(JobExecutionContext context) {
			logger.info("jobToBeExecuted JobId: " + context.getFireInstanceId());
		}


		@Override
		public void jobExecutionVetoed(JobExecutionContext context) {
			logger.info("jobExecutionVetoed JobId: " + context.getFireInstanceId());
		}

		@Override
		public String getName() {
			// Quartz identifies job listeners by name, here "UpdateJobListener".
			return this.getClass().getSimpleName();
		}
	}
	
	@Override
	public List<String> getERFRevisions(String specid) {
		return SpecSysMgr.getInstance().getSpecRevList(specid);
	}

	@Override
	public Map<String, AutoTerminationExpiration> getAutoTerminationExpirationMap() {
		return ErfSqlDataMgr.getInstance().getDBMain().getAutoTerminationExpirationMap();
	}

	@Override
	public void performAutoTermination(AutoTerminationErfFilter filter) throws RemoteException {
		// The task runs in the work pool, so this returns before termination is done;
		// initWorkManager must have run.
		this.workManager.submitSingletonTask(new AutoTerminationTask(filter));
	}
	
	/**
	 * Under a security manager reading user.dir can throw; the catch lets construction continue
	 * with an error log.
	 */
	private void verifyPermissionGetSystemProperty() {
		try {
			this.logger.info("user.dir = "+System.getProperty("user.dir"));
		} catch (Exception e) {
			this.logger.error("EMService.initParameters System.getProperty(user.dir)",e);
		}
	}
	

	/**
	 * Used for autosetup.
	 * Returns prefill carrier categories for the split family.
	 * @param sml The current splitfamily
	 * @param mainpd MainPD.
	 * @param product
	 * @param mainRoutePDCCs mainPDs with highest CC of mainroute PDs
	 * @return List<String> carrierCategoryList
	 * @throws RemoteException
	 */
	@Override
	public List<String> getPrefillCarrierCategory(SplitMergeLot sml, String mainpd, String product, Map<String, String> mainRoutePDCCs) throws RemoteException{
        return ScriptProxy.getPrefillCarrierCategory(sml, mainpd, product, mainRoutePDCCs);
	}

	@Override
	public Map<String,String> getPhotoLayer(String mainpd) throws RemoteException
	{
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getPhotoLayer(mainpd);
	}

	@Override
	public boolean isPhotoLayerInReticleSet(String photoLayer, String product) throws RemoteException
	{
		return ErfSqlDataMgr.getInstance().getDBMDSMain().isPhotoLayerInReticleSet(photoLayer, product);
	}

	/**
	 * Used for autosetup.
	 * Returns prefill photo layers for the split family.
	 * @param sml The current splitfamily
	 * @param mainpd MainPD.
	 * @param product
	 * @return List<String> photo layers
	 * @throws RemoteException
	 */
	@Override
	public List<String> getPrefillPhotoLayers(SplitMergeLot sml, String mainpd, String product) throws RemoteException	{
		return ScriptProxy.getPrefillPhotoLayers(sml, mainpd, product);
	}

	public String getAutoTerminationRequestorIdBlacklist() {
		// A missing parameter gives "", otherwise the value trimmed.
		String list = getRuntime().getRuntimeString("EFSA.AutoTermination.RequestorIdBlacklist");
		if(list == null){
			return "";
		} else {
			return list.trim();
		}
	}

	public String getAutosetupCSVOutputFormat() {
		String param = getRuntime().getRuntimeString("EFSA.Autosetup.Output.Format");
		// A blank or missing parameter falls back to "R14".
		if(StringUtils.isBlank(param)){
			return "R14";
		} else {
			return param.trim();
		}
	}

	@Override
	public boolean isReticleRequired(String eqpId) throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().isReticleRequired(eqpId);
	}

	public void setMuxConfiguration(MuxConfiguration muxConfiugration) {
		// Configuration goes to the mux manager, which runs the autosetup and autocleanup calls
		// below.
		this.muxManager.setConfiguration(muxConfiugration);
	}

	public String getMuxSmDefaultUser() {
		return muxManager.getMuxSmDefaultUser();
	}

	@Override
	public SetupContext autoSetupSMCompile(SetupContext context) {
		// Each state machine step is forwarded to the mux manager with the same context and its
		// result returned.
		return muxManager.autoSetupSMCompile(context);
	}

	@Override
	public SetupContext autoSetupSMValidate(SetupContext context) {
		return muxManager.autoSetupSMValidate(context);
	}

	@Override
	public SetupContext autoSetupSMExecute(SetupContext context, Set<SetupContext.SetupExecutionPhase> phases) {
		return muxManager.autoSetupSMExecute(context, phases);
	}

	@Override
	public SetupContext autoSetupSMVerify(SetupContext context, Set<SetupContext.SetupExecutionPhase> phases) {
		return muxManager.autoSetupSMVerify(context, phases);
	}

	@Override
	public CleanupContext autoCleanupSMCompile(CleanupContext context) {
		return muxManager.autoCleanupSMCompile(context);
	}

	@Override
	public CleanupContext autoCleanupSMValidate(CleanupContext context) {
		return muxManager.autoCleanupSMValidate(context);
	}

	@Override
	public CleanupContext autoCleanupSMExecute(CleanupContext context) {
		return muxManager.autoCleanupSMExecute(context);
	}

	@Override
	public CleanupContext autoCleanupSMRecover(CleanupContext context) {
		return muxManager.autoCleanupSMRecover(context);
	}

	@Override
	public List<MainPD> getMainPDIDs(String specId, String specVersion) {
		return muxManager.getMainPDIds(specId, specVersion);
	}
	
	/**
	 * return true if automatic StateMachine cleanup is enabled
	 * @return true if enabled
	 */
	public boolean autoCleanupSMEnabled()	{
		// Enabled only by "Yes" in any case; a missing parameter disables it.
		String smCleanupEnabled = getRuntime().getRuntimeString("EFSA.AutoTermination.SMCleanup.Enabled");		
		return ("Yes").equalsIgnoreCase(smCleanupEnabled);
	}

	@Override
	public DefinitionList getBRMSProcessDefinitions() throws RemoteException, Exception {
		String methodname = "getBRMSProcessDefinitions";
		this.logger.info(methodname);
		try {
            // A new BRMS manager is built per call from the static shared config; errors are
            // logged and rethrown.
            return new BRMSMgr(BRMSMgrConfig.config).getProcessDefinitions();
        } catch (Exception e) {
        	logger.error(methodname, e);
            throw e;
        }
	}
	
	@Override
	public DefinitionInstanceList getBRMSProcessInstanceList(String processDefinition) throws RemoteException, Exception  {
		String methodname = "getBRMSProcessInstanceList";
		this.logger.info(MessageFormat.format("{0}, processDefinition:{1}", methodname, processDefinition));
		try {
            return new BRMSMgr(BRMSMgrConfig.config).getProcessInstanceList(processDefinition);
        } catch (Exception e) {
        	logger.error(methodname, e);
            throw e;
        }
	}
	
	@Override
	public void deleteBRMSProcess(long processInstanceId) throws RemoteException, Exception {
		String methodname = "deleteBRMSProcess";
		this.logger.info(MessageFormat.format("{0}, processInstanceId:{1}", methodname, Long.valueOf(processInstanceId)));
		try {
            new BRMSMgr(BRMSMgrConfig.config).deleteProcess(processInstanceId);
        } catch (Exception e) {
        	logger.error(methodname, e);
            throw e;
        }
	}

	@Override
	public String getBRMSProcessInstanceDataset(long processInstanceId) throws Exception {
		String methodname = "getBRMSProcessInstanceDataset";
		this.logger.info(MessageFormat.format("{0}, processInstanceId:{1}", methodname, String.valueOf(processInstanceId)));
		try {
            return new BRMSMgr(BRMSMgrConfig.config).getProcessInstanceDataset(processInstanceId);
        } catch (Exception e) {
        	logger.error(methodname, e);
            throw e;
        }

	}

	@Override
	public HumanTaskListResult getHumanTaskList(final long processInstanceId, final boolean includeFormData) throws RemoteException, Exception {
		String methodname = "getHumanTaskList";
		this.logger.info(MessageFormat.format("{0}, processInstanceId:{1}", methodname, Long.valueOf(processInstanceId)));
		try {
            return new BRMSMgr(BRMSMgrConfig.config).getHumanTaskList(processInstanceId, includeFormData);
        } catch (Exception e) {
        	logger.error(methodname, e);
            throw e;
        }
	}

	@Override
	public HumanTaskListResult getHumanTaskList(String username, boolean includeFormData) throws Exception {
		String methodname = "getHumanTaskList";
		this.logger.info(MessageFormat.format("{0}, username:{1}", methodname, username));
		try {
            return new BRMSMgr(BRMSMgrConfig.config).getHumanTaskList(username, includeFormData);
        } catch (Exception e) {
        	logger.error(methodname, e);
            throw e;
        }
	}

	@Override
	public List<SerializableSpecSystem> getSpecGetAllHavingPI() throws RemoteException {
		return ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().getAllHavingPI();
	}

	@Override
	public NotificationResult performNotificationAction(NotificationMgr.NotificationAction action, Map<String,String> parameters) throws RemoteException {
		return NotificationMgr.getInstance().performNotificationAction(action, parameters);
	}

	@Override
	public List<PCRBDetails> getPCRBList(String product, String route)  {
		// With the interlock off, no lookup is made at all.
		if (!isPcrbInterlockEnabled) {
			return Collections.emptyList();
		}
		if (!StringUtils.isEmpty(product) && !StringUtils.isEmpty(route)) {

			// The fab location comes from a system property and forms part of the cache key with
			// product and route.
			String fabLocation = System.getProperty("ems.database.gemd.specific.fab_location");

			//noinspection unchecked
			return (List<PCRBDetails>) cacheProvider.getPCRBDetailsCache().get(new PCRBDetailsCacheEntryFactory.PCRBDetailsCacheEntryKey(product, route, fabLocation)).getObjectValue();
		}
		// Empty product or route also gives an empty list.
		return Collections.emptyList();
	}


	@Override
	public GeneratedSetup validateSetup(Map<String, Object> configuration, GeneratedSetup generatedSetup) {
		ValidatorLoader loader = new ValidatorLoader();
		// Each validator is initialized with this service, the configuration and the setup; one
		// that throws is logged and the rest still run.
		for(AutosetupValidatorInterface validator : loader.getAutosetupValidators()){
			try {
				validator.init(this, configuration, generatedSetup);
				validator.validate();
			} catch (Exception e) {
				logger.warn(validator.getClass().getSimpleName(), e);
			}
		}
		// The same setup object received is returned.
		return generatedSetup;
	}


	@Override
	public List<RecipeParameter> getLithoRecipeParameters() throws RemoteException{
		return ErfSqlDataMgr.getInstance().getDBMain().getLithoRecipeParameters();
	}


	@Override
	public List<String> existReticleIDs(List<String> reticleIDs) throws RemoteException  {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().existReticleIDs(reticleIDs);
	}


	@Override
	public boolean existReticleInReticleSet(String reticleId, String product, String photoLayer) throws RemoteException
	{
		return ErfSqlDataMgr.getInstance().getDBMDSMain().existReticleInReticleSet(reticleId, product, photoLayer);
	}

	@Override
	public List<ValidationResultItem> validateSVSetup(SerializableErfSpec erf, List<String> branches) throws RemoteException {

		// Five fixed setup checks, all with Warning severity, run against the given branches.
		List<ErfValidator> validators = Arrays.asList(
				new ErfValidator.Builder().name("Reticle in ReticleSet").category("SV Setup").location("SetupComplete_reticle_exists_in_reticleset.groovy").severity(ValidationSeverity.Warning).build(),
				new ErfValidator.Builder().name("NON Standard PhotoLayer in SiView").category("SV Setup").location("SetupComplete_nonstd_photolayer_exists_in_siview.groovy").severity(ValidationSeverity.Warning).build(),
				new ErfValidator.Builder().name("Orphaned branches in SiView setup").category("SV Setup").location("SetupComplete_orphaned_branches.groovy").severity(ValidationSeverity.Warning).build(),
				new ErfValidator.Builder().name("Auto separate in SiView").category("SV Setup").location("SetupComplete_autoseparate_check_pds_in_siview.groovy").severity(ValidationSeverity.Warning).build(),
				new ErfValidator.Builder().name("Reworks in SiView").category("SV Setup").location("SetupComplete_reworks_exist_in_siview.groovy").severity(ValidationSeverity.Warning).build()
		);
		return ScriptProxy.validateSVSetup(validators, erf, branches);
	}

	@Override
	public Map<PDMatcher,ReworkDataResult> getPORReworkData(String mainpd) throws RemoteException {


		Map<PDMatcher, List<ExportReworkProcess>> reworks = ErfSqlDataMgr.getInstance().getDBMDSMain().getReworks(mainpd);
		Map<PDMatcher, Integer> reworkCounts = ErfSqlDataMgr.getInstance().getDBMDSMain().getReworkCounts(mainpd);
		Map<PDMatcher, Integer> processCounts = ErfSqlDataMgr.getInstance().getDBMDSMain().getProcessCounts(mainpd);
		Map<PDMatcher, String> responsibleOperations = ErfSqlDataMgr.getInstance().getDBMDSMain().getResponsibleOpeNOs(mainpd);


		// The union of keys from all four queries, so a PD found by any one of them gets a result.
		Set<PDMatcher> matcher = new HashSet<>();
		matcher.addAll(reworks.keySet());
		matcher.addAll(reworkCounts.keySet());
		matcher.addAll(processCounts.keySet());
		matcher.addAll(responsibleOperations.keySet());

		Map<PDMatcher,ReworkDataResult> result = new HashMap<>();
		for (PDMatcher key : matcher) {
			// Components missing for a key stay null, e.g. a matcher found only among rework
			// counts has a count and null reworks, process count and responsible operation.
			ReworkDataResult value = new ReworkDataResult.ReworkDataResultBuilder()
					.setReworks(reworks.get(key))
					.setReworkCount(reworkCounts.get(key))
					.setProcessCount(processCounts.get(key))
					.setResponsibleOperation(responsibleOperations.get(key))
					.build();

			result.put(key, value);
		}


		return result;
	}

	@Override
	public Map<PDMatcher, ReworkDataResult> getPrefillRework(String mainpd) throws RemoteException {
		return ScriptProxy.getPrefillReworks(mainpd);
	}

	/**
	 * Product-Udata, which belongs to the product-group.
	 * @param productid
	 * @return List of instance PDUserData
	 * @throws RemoteException
	 */
	@Override
	public List<PDUserData> getProdGrpUserDataForProduct(String productid) throws RemoteException {

		SerFRProdSpec prod = (SerFRProdSpec)cacheProvider.getProductDetailCache().get(productid).getObjectValue();
		// A product missing from the cache or without a product group gives an empty list with a
		// warning.
		if(prod == null || Helper.isStrEmpty(prod.getProdGrp())){
			this.logger.warn("Setup problem, product doesnt exists in database or product hasnt a product group defined");
			return new ArrayList<>();
		}
		// The group's cached user data is rebuilt entry by entry with the copy constructor into a
		// new list.
		List<PDUserData> orig = (List<PDUserData>)cacheProvider.getProdGrpUserDataCache().get(prod.getProdGrp()).getObjectValue();
		List<PDUserData> copy = new ArrayList<>(orig.size());
		for (PDUserData pdUserData : orig) {
			PDUserData newUdata = new PDUserData(pdUserData);
			copy.add(newUdata);
		}
		return copy;
	}

	@Override
	public String getProdGrpUdataValueForProductAndUdataName(String productId, String udName) throws RemoteException {
		List<PDUserData> udatas = this.getProdGrpUserDataForProduct(productId);
		// The first entry with that name wins; no match gives "".
		for(PDUserData udata: udatas){
			if(udName.equals(udata.getName())){
			  return udata.getValue();
			}
		}
		return "";
	}

	@Override
	public LogicalAndEquipmentRecipe getDefaultRecipe(String pdId, String product)   {
		logger.debug("getDefaultRecipe " + MessageFormat.format("pd: {0}, product: {1}", pdId, product));

		VersionedID defaultLogicalRecipe = null;
		Set<EquipmentRecipe> equipmentRecipeSet = new HashSet<>();
		// Any failure is logged and the recipe stays unresolved; the method still returns a
		// result.
		try {
			ProductDetails productDetails = getProductDetails(product);
			PDLogicalRecipes pdLogicalRecipes = ErfSqlDataMgr.getInstance().getDBMDSMain().getPDLogicalRecipes(pdId);
			if (productDetails != null && pdLogicalRecipes != null) {
				// No placeholders are passed here, unlike getDefaultLogicalRecipeByContext.
				String recipeByContext = SVHelper.getDefaultLogicalRecipeByContext(productDetails, pdLogicalRecipes, Collections.emptyList());
				if(!StringUtils.isBlank(recipeByContext)){
					defaultLogicalRecipe = new VersionedID(recipeByContext);
					equipmentRecipeSet  = ErfSqlDataMgr.getInstance().getDBMDSMain().getEquipmentRecipe(pdId, defaultLogicalRecipe);
				}else{
					logger.info("Default logical recipe is blank.");
				}
			} else {
				logger.warn(MessageFormat.format("Product details not found for product: {0} or logical recipe for PD not set. Recipe resolution was skipped.", product));
			}
		}catch (Exception ex){
			logger.warn(MessageFormat.format("Could not get default recipe for pd {0} and product {1}", pdId, product), ex);
		}

		// Always a non-null result: a null logical recipe with an empty equipment set means
		// nothing was resolved.
		return new LogicalAndEquipmentRecipe(defaultLogicalRecipe, equipmentRecipeSet);
	}

    @Override
    public SpecApprovalHistory updateSpecState(String specid, String specrev, int specrevstateid, SpecApprovalHistory sah) throws RemoteException, Exception {
        SerializableSpecSystem sss = ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().get(specid, specrev);
        // The spec must be linked to an ERF id above 0, or EMServiceBRMSException is thrown.
        if (sss != null && sss.getErfid() > 0) {
			SpecApprovalHistory result = SpecSysMgr.getInstance().updateSpecState(specid, specrev, specrevstateid, sah);
			// A history row is written only when the SpecSystem returned one, using the spec's
			// current state after the update and that row's history index.
			if (result != null) {
				SubmitSpecRev sr = SpecSysMgr.getInstance().loadSpec(specid, specrev);
				ErfSqlDataMgr.getInstance().getDBReportData().insertErfRevStateHistory(sss.getErfid(), sr.getSpecRevState(), result.getHistIdx());
			}
			return result;
		}
        this.logger.error(MessageFormat.format(EMServiceBRMSException.ES_BRMS_UNKNOWN_SPECIDREV, specid, specrev));
        throw new EMServiceBRMSException(EMServiceBRMSException.EC_BRMS_UNKNOWN_SPECIDREV, MessageFormat.format(EMServiceBRMSException.ES_BRMS_UNKNOWN_SPECIDREV, specid, specrev));
    }

}
