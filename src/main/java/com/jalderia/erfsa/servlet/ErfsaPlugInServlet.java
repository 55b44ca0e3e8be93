package com.jalderia.erfsa.servlet;

import com.jalderia.ems.adapter.MESAdapter;
import com.jalderia.ems.api.EMService;
import com.jalderia.ems.api.EMServiceBRMS;
import com.jalderia.ems.api.EMServiceBRMSExternalInterface;
import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.ems.api.LoggingInvocationHandler;
import com.jalderia.ems.bl.mq.pcrb.PcrbMQEndpointServiceBean;
import com.jalderia.ems.bl.mq.ril.RilMQEndpointServiceBean;
import com.jalderia.ems.bl.mq.rms.RmsConfigProvider;
import com.jalderia.ems.mux.MuxConfiguration;
import com.jalderia.erfsa.EFSAConstants;
import com.jalderia.erfsa.EFSAConstants2;
import com.jalderia.erfsa.bl.workflow.WorkflowStateHelper;
import com.jalderia.erfsa.ldap.LDAPException;
import com.jalderia.erfsa.service.ComponentFactory;
import com.jalderia.erfsa.service.ErfsaDataManager;
import com.jalderia.erfsa.service.ErfsaRemoteDataManager;
import com.jalderia.erfsa.service.Initializer;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.IOUtils;
import com.jalderia.erfsa.util.TextUtils;
import com.jalderia.fabgui.webgui.servlet.AbstractPlugInServlet;
import com.jalderia.fabgui.webgui.servlet.ClassEntry;
import com.jalderia.fabgui.webgui.servlet.ParamEntry;
import com.jalderia.fabgui.webgui.servlet.ServiceEntry;

import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfsaPlugInServlet extends AbstractPlugInServlet implements EFSAConstants {
	private static final long serialVersionUID = -4643210222980783963L;
	private transient Logger logger;

	// Event registry root name
	private String m_theEventRegistry;
	// RMI registry root name for DB Change Broker Plugin
	private String m_theDBChangeBrokerRmiRegistry;
	// Erfsa registry root name
	private String m_theErfsaRegistry;
	// Erfsa BRMS registry root name
	private String m_theErfsaBRMSRegistry;

	private String m_sRelativeReportURL;
	private String m_sHelpFile;
	private String m_sSpecType;
	private String m_sLocCsvSave;
	private String m_sLocCsvBackup;
	private String m_sXDiffService;
	private String m_sXDiffFilterLoc;
	private String m_sXDiffFilterCondition;
	private String m_sXDiffFilterInSubmitTrue;
	private String m_sXDiffFilterInSubmitFalse;
	private String m_sXDiffFilterChainIn;
	private String m_sXDiffFilterChainOut;
	private String m_sStyleSheetDiff;
	private String m_sXDiffSOAPService;
	private String m_sXDiffSpecCond;
	private String m_sXDiffSpConErrMsg;
	private String m_sMainPDVersioningEnabled;
	private String m_sRecipeResolve;

	// App config file parameters
	private Properties appConfig;
	// set when the application configuration could not be loaded
	private boolean m_bAppConfigFailed;

	// this attributes are not readable from init config
	private EMService m_theRMIServerImpl;
	private EMServiceBRMSExternalInterface m_theRMIBRMSServerImpl;

	// Services
	private ErfsaDataManager m_theLocalService;
	private ErfsaRemoteDataManager m_theRemoteService;

	public ErfsaPlugInServlet() {
		super("ERF Spec Assistant");
		logger = LoggerFactory.getLogger(ErfsaPlugInServlet.class);

		m_theEventRegistry = "";
		m_theDBChangeBrokerRmiRegistry = "";
		m_theErfsaRegistry = "";
		m_theErfsaBRMSRegistry = "";
		m_sXDiffService = "";
		m_sXDiffFilterLoc = "";
		m_sXDiffFilterCondition = "";
		m_sXDiffFilterInSubmitTrue = "";
		m_sXDiffFilterInSubmitFalse = "";
		m_sXDiffFilterChainIn = "";
		m_sXDiffFilterChainOut = "";
		m_sStyleSheetDiff = "";
		m_sXDiffSOAPService = "";
		m_sXDiffSpecCond = "";
		m_sXDiffSpConErrMsg = "";
		m_sMainPDVersioningEnabled = "No";
		m_sRecipeResolve = "No";

		this.m_theRMIServerImpl = null;
		this.m_theRMIBRMSServerImpl = null;

		m_theLocalService = null;
		m_theRemoteService = null;

		appConfig = new Properties();
	}

	/**
	 * @return plugin IDentifier
	 */
	@Override
	protected String getPlugInID() {
		return "EFSA";
	}

	/**
	 * Class information to be preloaded at deploytime
	 *
	 * @return Array of Classes
	 */
	@Override
	public ClassEntry[] getClasses() {
		logger.info ( "getClasses()" );

		String componentFactoryPath = ComponentFactory.class.getName().replaceAll("\\.", "/");
		String initializerPath = Initializer.class.getName().replaceAll("\\.", "/");

		logger.info ( "getClasses() ComponentFactory:" + componentFactoryPath );
		logger.info ( "getClasses() Initializer:" + initializerPath );

		// The class names are turned into slash-separated paths, for example a.b.C becomes a/b/C.
		ClassEntry[] serverClasses = {new ClassEntry(getPlugInID() + ".Class.ComponentFactory",componentFactoryPath),
				new ClassEntry(getPlugInID() + ".Class.Initializer",initializerPath)};

		return serverClasses;
	}

	@Override
	public ServiceEntry[] getServices() {
		logger.info ( "getServices()" );

		try {
			// The managers are null until init has run. Any exception from the entry constructor
			// yields an empty array instead of propagating.
			return new ServiceEntry[] { new ServiceEntry(m_theLocalService,m_theRemoteService) };
		} catch (Exception ex) {
			logger.error("Error creating services: ", ex );
		}
		return new ServiceEntry[0];
	}

	@Override
	public ParamEntry[] getParameters() {
		logger.info ( "getParameters()" );

		// Values that no default covers are passed as null, for example when getRuntimeString
		// returns null for a key that is unset.
		ParamEntry[] params = {new ParamEntry("EFSA.Registry", m_theErfsaRegistry),
				new ParamEntry("EFSA.HelpFile", m_sHelpFile),
				// user roles for all check lists
				new ParamEntry("EFSA.UserRolesAllCheckLists", getRuntimeString("EFSA.UserRolesAllCheckLists")),
				// number of Recipe Parameter levels allowed in one ERF
				new ParamEntry("EFSA.SplitLevel", getRuntimeString("EFSA.SplitLevel")),
				// client types allowed to switch from panel A
				new ParamEntry("EFSA.PanelAStateClientTypes", getRuntimeString("EFSA.PanelAStateClientTypes")),
				// check wafer list overlaps with lots on hold
				new ParamEntry("EFSA.CheckWaferSetting", getRuntimeString("EFSA.CheckWaferSetting", "No")),
				// sub lot type settings
				new ParamEntry("EFSA.SubLotType_PROD", getRuntimeString("EFSA.SubLotType_PROD")),
				new ParamEntry("EFSA.SubLotType_QUAL", getRuntimeString("EFSA.SubLotType_QUAL")),
				new ParamEntry("EFSA.SubLotType_TQUL", getRuntimeString("EFSA.SubLotType_TQUL")),
				new ParamEntry("EFSA.SubLotType_DEV", getRuntimeString("EFSA.SubLotType_DEV")),
				new ParamEntry("EFSA.SubLotType_DEV_LEGACY", getRuntimeString("EFSA.SubLotType_DEV_LEGACY")),
				new ParamEntry("EFSA.SubLotType_SCRAP", getRuntimeString("EFSA.SubLotType_SCRAP")),
				new ParamEntry("EFSA.SubLotType_LEGACY", getRuntimeString("EFSA.SubLotType_LEGACY")),
				// wafer shipping categories which have to be entered
				new ParamEntry("EFSA.MandadoryWaferShippingCategories", getRuntimeString("EFSA.MandadoryWaferShippingCategories")),
				// enable or disable the RecipeParameter tuning table in the ERSRecipe step
				new ParamEntry("EFSA.EnableRecipeParameterTuning", getRuntimeString("EFSA.EnableRecipeParameterTuning")),
				// enable or disable non standard litho parameters within the RecipeParameter tuning table
				new ParamEntry("EFSA.EnableLithoRecipeParameters", getRuntimeString("EFSA.EnableLithoRecipeParameters")),
				// enable or disable the contamination check
				new ParamEntry("EFSA.EnableContaminationCheck", getRuntimeString("EFSA.EnableContaminationCheck", "No")),
				// enable or disable the dynamic branch options in the ERF
				new ParamEntry("EFSA.EnableErfDynamicBranch", getRuntimeString("EFSA.EnableErfDynamicBranch","No")),
				new ParamEntry("EFSA.EnableErfTypeEngineeringRemoval", getRuntimeString("EFSA.EnableErfTypeEngineeringRemoval","No")),
				// enable or disable auto approve button in ERF review step
				new ParamEntry("EFSA.EnableErfAdminReviewAutoApprove", getRuntimeString("EFSA.EnableErfAdminReviewAutoApprove","No")),
				// Show Resubmit selection button in Cancelled ERF
				new ParamEntry("EFSA.EnableErfResubmitAfterCancel", getRuntimeString("EFSA.EnableErfResubmitAfterCancel","No")),
				// user roles having authority on parameter related changes in the ERS/ERSRecipe ERF state
				new ParamEntry("EFSA.UserRolesERSRecipe", getRuntimeString("EFSA.UserRolesERSRecipe")),
				// auto generate machine recipe namespace
				new ParamEntry("EFSA.GenerateRecipeNameSpace", getRuntimeString("EFSA.GenerateRecipeNameSpace", "Yes")),
				// value to restrict lot count with in LR task.
				new ParamEntry("EFSA.RestrictedLotCount", getRuntimeString("EFSA.RestrictedLotCount", "")),
				// value to get tolerance in percentage on top of restricted lot count.
				new ParamEntry("EFSA.RestrictedLotCountTolerance", getRuntimeString("EFSA.RestrictedLotCountTolerance", "")),
				// value to show remaining count of restricted lots.
				new ParamEntry("EFSA.ShowRemainingLotCount", getRuntimeString("EFSA.ShowRemainingLotCount", "No")),
				// regular expressions to filter lot id families
				new ParamEntry("EFSA.LotFamilyRegex", getRuntimeString("EFSA.LotFamilyRegex", "")),
				// Autosetup usage switches
				new ParamEntry ( "EFSA.GUI.Autosetup.Usage.ERSAutoLRGeneration", 
								 getRuntimeString ( "EFSA.GUI.Autosetup.Usage.ERSAutoLRGeneration", "No" ) ),
				new ParamEntry ( "EFSA.GUI.Autosetup.Usage.CarrierCategoryEditable", 
								 getRuntimeString ( "EFSA.GUI.Autosetup.Usage.CarrierCategoryEditable", "No" ) ),
				new ParamEntry ( "EFSA.GUI.Autosetup.Usage.PhotoLayerEditable", 
								 getRuntimeString ( "EFSA.GUI.Autosetup.Usage.PhotoLayerEditable", "No" ) ),
				new ParamEntry ( "EFSA.GUI.Autosetup.Usage.ReworkEditable", 
								 getRuntimeString ( "EFSA.GUI.Autosetup.Usage.ReworkEditable", "No" ) ),
				// Location where CSV files for import into EMS are stored
				new ParamEntry ( "EFSA.Location.CsvSave", m_sLocCsvSave ),
				// Location where CSV files for import history into EMS are stored
				new ParamEntry ( "EFSA.Location.CsvBackup", m_sLocCsvBackup ),
				// photolayers that have to have an equipment specified
				new ParamEntry ( "EFSA.Autosetup.Validation.PhotoLayer.MandatoryModules", 
								 getRuntimeString("EFSA.Autosetup.Validation.PhotoLayer.MandatoryModules", "" ) ),
				// photolayers that may have an equipment specified
				new ParamEntry ( "EFSA.Autosetup.Validation.PhotoLayer.OptionalModules", 
								 getRuntimeString ( "EFSA.Autosetup.Validation.PhotoLayer.OptionalModules", "" ) ),
				// Flag for the autosetup validation of carrier categories
				new ParamEntry ( "EFSA.Autosetup.Validation.CarrierCategory.DummySkip", 
								 getRuntimeString ( "EFSA.Autosetup.Validation.CarrierCategory.DummySkip", "Yes" ) ),
				// main process definition types that are relevant for route panel selection
				new ParamEntry ( "EFSA.RouteSelection.MainPDTypes", 
								 getRuntimeString ( "EFSA.RouteSelection.MainPDTypes", "" ) ),
				// subLot types for which the maximal ship delay defined in 
				// "EFSA.ErfSpec.Validation.ShipDelay.MaxDays" will be validated.
				new ParamEntry ( "EFSA.ErfSpec.Validation.ShipDelay.SubLotTypes", 
								 getRuntimeString ( "EFSA.ErfSpec.Validation.ShipDelay.SubLotTypes", "" ) ),
				// Maximal ship delay (in days)
				new ParamEntry ( "EFSA.ErfSpec.Validation.ShipDelay.MaxDays", 
								 getRuntimeString ( "EFSA.ErfSpec.Validation.ShipDelay.MaxDays", "0" ) ),
				// URL of TSG documentation for panels
				new ParamEntry ( "EFSA.GUI.Validation.TSG.URL", 
								 getRuntimeString ( "EFSA.GUI.Validation.TSG.URL", "" ) ),
				// enable or disable the RMS check
				new ParamEntry ( "EFSA.EnableRMSCheck", 
						 		 getRuntimeString ( "EFSA.EnableRMSCheck", "" ) ),
				// Q-Time Authorisation
				new ParamEntry ( "EFSA.QTime.Actions", 
								 getRuntimeString ( "EFSA.QTime.Actions", "" ) ),
				new ParamEntry ( "EFSA.QTime.ReasonCodes", 
						 		 getRuntimeString ( "EFSA.QTime.ReasonCodes", "" ) ),
				new ParamEntry ( "EFSA.QTime.MsgIDs", 
				 				 getRuntimeString ( "EFSA.QTime.MsgIDs", "" ) ),
				new ParamEntry ( "EFSA.QTime.Criticalities", 
				 				 getRuntimeString ( "EFSA.QTime.Criticalities", "" ) ),
				// Master data relevant configuration properties
				new ParamEntry ( "EFSA.MasterData.Enabled", 
						 		 getRuntimeString ( "EFSA.MasterData.Enabled", "" ) ),
				new ParamEntry ( "EFSA.MasterData.NonStdPhotoLayer.Enabled", 
 		 				 		 getRuntimeString ( "EFSA.MasterData.NonStdPhotoLayer.Enabled", "" ) ),
				new ParamEntry ( "EFSA.QTime.Edit.UseMainFlowQTimes", 
 		 				 		 getRuntimeString ( "EFSA.QTime.Edit.UseMainFlowQTimes", "" ) ),
				// Switch to turn on/off POR processing
				new ParamEntry ( "EFSA.EnablePORProcessing", 
								 getRuntimeString ( "EFSA.EnablePORProcessing", "Yes" ) ),
				// Setting for the maximum number of ERF records to be shown in the ErfList of the GUI
				new ParamEntry ( "EFSA.GUI.ErfList.MaxRecs", 
								 getRuntimeString ( "EFSA.GUI.ErfList.MaxRecs", "100" ) ),
				// Spec diff settings
				new ParamEntry("EFSA.XDiffService", getRuntimeString("EFSA.XDiffService", m_sXDiffService)), 
				new ParamEntry("EFSA.XDiffFilterLocation", getRuntimeString("EFSA.XDiffFilterLocation", m_sXDiffFilterLoc)),
				new ParamEntry("EFSA.XDiffFilterChainIn", getRuntimeString("EFSA.XDiffFilterChainIn", m_sXDiffFilterChainIn)),
				new ParamEntry("EFSA.XDiffFilterChainOut", getRuntimeString("EFSA.XDiffFilterChainOut", m_sXDiffFilterChainOut)), 
				new ParamEntry("EFSA.XDiffSpecCondErrMsg_1", getRuntimeString("EFSA.XDiffSpecCondErrMsg_1", m_sXDiffSpConErrMsg)),
				new ParamEntry("EFSA.XDiffSpecCondition_1", getRuntimeString("EFSA.XDiffSpecCondition_1", m_sXDiffSpecCond)), 
				new ParamEntry("EFSA.StyleSheetDiff", getRuntimeString("EFSA.StyleSheetDiff", m_sStyleSheetDiff)), 
				// Workflow task approve/reject workflow status settings
				// Approve states from main task Review
				new ParamEntry ( "EFSA.WF.Task.Review.Approve.State",
								 WorkflowStateHelper.getWorkflowTaskStates ( "EFSA.WF.Task.Review.Approve.State" ) ),
				// Reject states from main task Review
				new ParamEntry ( "EFSA.WF.Task.Review.Reject.State",
								 WorkflowStateHelper.getWorkflowTaskStates ( "EFSA.WF.Task.Review.Reject.State" ) ),
				// Approve state for ModuleApprove
				new ParamEntry ( "EFSA.WF.Task.ModuleApprove.Approve.State",
								 WorkflowStateHelper.getWorkflowTaskStates ( "EFSA.WF.Task.ModuleApprove.Approve.State" ) ),
				// Reject state for ModuleApprove
				new ParamEntry ( "EFSA.WF.Task.ModuleApprove.Reject.State",
								 WorkflowStateHelper.getWorkflowTaskStates ( "EFSA.WF.Task.ModuleApprove.Reject.State" ) ),
				// Setup done state for SetupExecute
				new ParamEntry ( "EFSA.WF.Task.SetupExecute.SetupDone.State",
								 WorkflowStateHelper.getWorkflowTaskStates ( "EFSA.WF.Task.SetupExecute.SetupDone.State" ) ),
				// Reject state for SetupExecute
				new ParamEntry ( "EFSA.WF.Task.SetupExecute.Reject.State",
								 WorkflowStateHelper.getWorkflowTaskStates ( "EFSA.WF.Task.SetupExecute.Reject.State" ) ),
				// Approve state for SetupBuddyCheck
				new ParamEntry ( "EFSA.WF.Task.SetupBuddyCheck.Approve.State",
								 WorkflowStateHelper.getWorkflowTaskStates ( "EFSA.WF.Task.SetupBuddyCheck.Approve.State" ) ),
				// Reject state for SetupBuddyCheck
				new ParamEntry ( "EFSA.WF.Task.SetupBuddyCheck.Reject.State",
								 WorkflowStateHelper.getWorkflowTaskStates ( "EFSA.WF.Task.SetupBuddyCheck.Reject.State" ) ),
				// Cleanup done state for CleanupCancel
				new ParamEntry ( "EFSA.WF.Task.CleanupCancel.CleanupDone.State",
								 WorkflowStateHelper.getWorkflowTaskStates ( "EFSA.WF.Task.CleanupCancel.CleanupDone.State" ) ),
				// Cleanup done state for CleanupTerminate
				new ParamEntry ( "EFSA.WF.Task.CleanupTerminate.CleanupDone.State",
								 WorkflowStateHelper.getWorkflowTaskStates ( "EFSA.WF.Task.CleanupTerminate.CleanupDone.State" ) ),
				// switch main pd version selectable
				new ParamEntry("MAINPDVERSIONSELECTABLE", m_sMainPDVersioningEnabled),
				new ParamEntry("RECIPE_RESOLUTION", m_sRecipeResolve),
				// Enable the PCRB Interlock or not.
				new ParamEntry("EFSA.PCRB.Interlock.Enabled", getRuntimeString("EFSA.PCRB.Interlock.Enabled", "Yes"))
		};
		return params;
	}

	/**
	 * @param[in] a_theConfig the servlet configuration
	 */
	@Override
	public void init(ServletConfig a_theConfig) throws ServletException {
		super.init(a_theConfig);

		m_theEventRegistry = getInitParameter ("RMIRegistry", "");

		m_theErfsaRegistry = getInitParameter("ErfsaRegistry","");
		m_theErfsaBRMSRegistry = getInitParameter("ErfsaBRMSRegistry","");
		String sMesMgr  = getInitParameter("MESMgr");

		MESAdapter.getInstance().setSiViewUser(getInitParameter("SiViewUser"));
		MESAdapter.getInstance().setSiViewPassword(TextUtils.decodeJBossPW(getInitParameter("SiViewPassword")));
		String sDBService = getInitParameter("DBService", "");
		m_sRelativeReportURL = getInitParameter ("RelativeReportURL","");
		m_sHelpFile = getInitParameter("HelpFile", "");
		String sSpecSysService = getInitParameter("SpecSysService", "");
		//format indicator for destination
		m_sSpecType = getInitParameter("SpecType", "ERF");
		String sAPCReceiver = getInitParameter("APCReceiverURL");
		if(sAPCReceiver == null)
		{
			logger.warn("init: Parameter APCReceiverURL not set! \n" +
                    "--> No WaferSampling is possible !!!");
		}
		String sSpectypesTransformLocation = getInitParameter("SpectypesTransformLocation", "");
		String scriptsLocation = getInitParameter("ScriptsLocation", "");
		String templatesLocation = getInitParameter("TemplatesLocation", "");

		String l_Log4JProperties = getInitParameter ("LOG4J-PROPERTIES","");
		String l_mqRmiService = getInitParameter("MQRMIService");
		setRuntimeParameter("MQRMIService", l_mqRmiService);
		m_sLocCsvSave = getInitParameter ("Location.CsvSave");
		setRuntimeParameter ("EFSA.Location.CsvSave", m_sLocCsvSave);
		m_sLocCsvBackup = getInitParameter ("Location.CsvBackup");

		m_sStyleSheetDiff = getInitParameter("StyleSheetDiff", "");
		m_sXDiffService = getInitParameter("XDiffService", "");
		m_sXDiffFilterLoc = getInitParameter("XDiffFilterLocation", "");
		m_sXDiffFilterCondition = getInitParameter("XDiffFilterCondition", "");
		m_sXDiffFilterChainIn = getInitParameter("XDiffFilterChainIn", "");
		m_sXDiffFilterChainOut = getInitParameter("XDiffFilterChainOut", "");
		m_sXDiffSOAPService = getInitParameter("XDiffSOAPService", "");
		m_sXDiffSpecCond = getInitParameter("XDiffSpecCondition_1", "");
		m_sXDiffSpConErrMsg = getInitParameter("XDiffSpecCondErrMsg_1", "");

		setRuntimeParameter("EFSA.Location.CsvBackup", m_sLocCsvBackup);

		// PRINT INFORMATION
		logger.info("----------------------------------------------------");
		logger.info("ErfSaServer INFORMATION:     ");
		logger.info("ERFSA_VERSION:               " + EFSAConstants2.ERFSA_VERSION);
		logger.info("ERFSA_LASTCHANGE:            " + EFSAConstants2.ERFSA_LASTCHANGE);
		logger.info("  Web GUI Framework:        V3.8 [05/06/2009]");
		logger.info("Event-Registry:              " + m_theEventRegistry);
		logger.info("Erfsa-Registry:              " + m_theErfsaRegistry);
		logger.info("Erfsa-BRMS-Registry:         " + m_theErfsaBRMSRegistry);
		logger.info("MESMgr :                     " + sMesMgr);
		logger.info("MQRMIService          " + l_mqRmiService);
		logger.info("DBService:                   " + sDBService);
		logger.info("HelpFile:                    " + m_sHelpFile);
		logger.info("SpecSysService:              " + sSpecSysService);
		logger.info("DBChangeBrokerRmiRegistry:   " + m_theDBChangeBrokerRmiRegistry);
		logger.info("ReportURL:                   " + m_sRelativeReportURL);
		logger.info("APCReceiverURL:              " + sAPCReceiver);
		logger.info("SpecType:                    " + m_sSpecType);
		logger.info("SpectypesTransformLocation:  " + sSpectypesTransformLocation);
		logger.info("ScriptsLocation:             " + scriptsLocation);
		logger.info("TemplatesLocation:           " + templatesLocation);
		logger.info("Log4JProperties :       \t  " + l_Log4JProperties);
		logger.info("SiView User:                 " + getInitParameter("SiViewUser"));

		logger.info("XDiffService:                " + m_sXDiffService);
		logger.info("XDiffFilterLocation:         " + m_sXDiffFilterLoc);
		logger.info("XDiffFilterCondition:        " + m_sXDiffFilterCondition);
		logger.info("XDiffFilterInSubmitTrue:     " + m_sXDiffFilterInSubmitTrue);
		logger.info("XDiffFilterInSubmitFalse:    " + m_sXDiffFilterInSubmitFalse);
		logger.info("XDiffFilterChainIn:          " + m_sXDiffFilterChainIn);
		logger.info("XDiffFilterChainOut:         " + m_sXDiffFilterChainOut);
		logger.info("XDiffSOAPService:            " + m_sXDiffSOAPService);
		logger.info("XDiffSpecCondition_1:        " + m_sXDiffSpecCond);
		logger.info("XDiffSpecCondErrMsg_1:       " + m_sXDiffSpConErrMsg);
		logger.info("StyleSheetDiff:              " + m_sStyleSheetDiff);
		logRuntimeValues();
		logger.info ( "----------------------------------------------------" );

		if ((l_Log4JProperties != null) && (l_Log4JProperties.length() >= 1)) {
			logger.info ( "will take log4j properties file: " + l_Log4JProperties );
		} else {
			logger.error( "Parameter for the log4j property file (" + l_Log4JProperties + ") is not set.");
		}
		// The watch interval is 2*1000 = 2000 ms, so log4j rechecks the file every two seconds.
		// This call runs even when the parameter is empty; the error above only logs that case and
		// does not skip configuration.
		PropertyConfigurator.configureAndWatch(l_Log4JProperties, 2*1000);

		/*
		 * setup local service from plugin manager and bind to namespace for
		 * other servlets that need service
		 */
		try {
			// Erfsa rmi server creation
			m_theRMIServerImpl = EMService.getInstance(m_theErfsaRegistry, this);
			
			m_theRMIServerImpl.setEHCacheConfig(getInitParameter("EHCACHE-PROPERTIES"));
			
			m_theRMIServerImpl.setDBService(sDBService);
			m_theRMIServerImpl.setSpecSysService(sSpecSysService);
			m_theRMIServerImpl.setSpecType(m_sSpecType);
			m_theRMIServerImpl.setSpectypesTransformLocation(sSpectypesTransformLocation);
			m_theRMIServerImpl.setScriptsLocation(scriptsLocation);
			m_theRMIServerImpl.setTemplatesLocation(templatesLocation);
			m_theRMIServerImpl.setRelativeReportURL(m_sRelativeReportURL);
			m_theRMIServerImpl.setMESMgr(sMesMgr);
			m_theRMIServerImpl.setAPCReceiverURL(sAPCReceiver);
			Naming.rebind(this.m_theErfsaRegistry, m_theRMIServerImpl);
			logger.info ("Successfully bound the server :" + m_theErfsaRegistry);

			logger.warn("PlugInId : " + this.getPlugInID());

			m_theLocalService=new ErfsaDataManager(this.getPlugInID());
			m_theRemoteService=new ErfsaRemoteDataManager(this.getPlugInID(),this);

			// Initialize work manager
			m_theRMIServerImpl.initWorkManager(getRuntimeInt("EFSA.WorkManager.PoolSize", 10));

			m_theRMIServerImpl.startScheduler();
		}
		catch(Exception ex)
		{
			logger.error("Error installing the rmiserver : ",ex);
		}

		// ERFSA Business Rules Management System (BRMS) configuration
		try {
			m_theRMIBRMSServerImpl = EMServiceBRMS.getInstance(m_theErfsaBRMSRegistry);
			Naming.rebind(this.m_theErfsaBRMSRegistry, m_theRMIBRMSServerImpl);
			logger.info ("Successfully bound the server :" + m_theErfsaBRMSRegistry);
		}
		catch(Exception ex) {
			logger.error("Error installing the brmsrmiserver : ",ex);
		}

		// These handlers all dereference m_theRMIServerImpl. If server creation above failed, they
		// throw a NullPointerException, because only handleApplicationConfig and
		// handleMuxConfiguration catch exceptions.
		handleApplicationConfig(l_mqRmiService);
		if (m_bAppConfigFailed) {
			return;
		}
		handleRMSCheckConfiguration();
		handleMasterDataConfig();
		handlePCRBConfiguration();
		handleMuxConfiguration();
		// This must run after the bind in init. If the first try block failed, m_theRMIServerImpl
		// may be null and no name may be bound, and the lookup loop then fails into its own catch.
		activateLoggingIntercepter(m_theErfsaRegistry, m_theRMIServerImpl);

		// start() is reached only after every configuration step above has returned.
		// If handleApplicationConfig fails and calls destroy(), init returns before this point.
		this.start();
	}

	/**
	 * Enable the logging interceptor on the eRFSa server 
	 * 
	 * @param erfSaServerName
	 * The eRFSa server name
	 * @param erfSaServer
	 * The eRFSa server instance
	 */
	private void activateLoggingIntercepter(String erfSaServerName, EMService erfSaServer) {
		// The proxy wraps the same server instance, so calls logged through it still reach the
		// original EMService implementation.
		EMServiceInterface interceptedErfsaServer = LoggingInvocationHandler.create(EMServiceInterface.class, erfSaServer);
		Remote exportedErfsaServer = null;
		try {
			// Wait until the unintercepted eRFSa server has been successfully bound in the naming
			do {
				// Wait 5 seconds before checking for bind occurence
				Thread.sleep(5000);
				exportedErfsaServer = Naming.lookup(erfSaServerName);
			} while (exportedErfsaServer == null);
			// The port argument 0 lets RMI choose an anonymous port. The rebind that follows
			// replaces the plain server under the same name, so later lookups receive the logging
			// proxy.
			exportedErfsaServer = UnicastRemoteObject.exportObject(interceptedErfsaServer, 0);
			Naming.rebind(erfSaServerName, exportedErfsaServer);
			logger.info("Logging interceptor activated for " + erfSaServerName);
		} catch (Exception e) {
			logger.error("Error while activating the ErfSa logging interceptor", e);
		}
	}

	/**
	 * Handle the application configuration either from web application context or from application config
	 * properties files. 
	 * 
	 * @param l_mqRmiService The RMI URL for the MQ module
	 */
	private void handleApplicationConfig(String l_mqRmiService) {

		String sPropertiesRoot = getInitParameter("LocalPropertiesRoot");
		setRuntimeParameter("LocalPropertiesRoot", sPropertiesRoot);

		FileInputStream siteIS = null;
		FileInputStream commonIS = null;
		try {
			
			//Open the files
			siteIS = new FileInputStream(getRuntimeString("LocalPropertiesRoot") + "ems.site.properties");

			commonIS = new FileInputStream(getRuntimeString("LocalPropertiesRoot") + "ems.common.properties");

			// The common file is loaded first and the site file second, so a key in the site file
			// overrides the same key from the common file. Both files must open before either is
			// loaded, and a missing file aborts the whole method through the IOException handler.
			appConfig.load(commonIS);
			appConfig.load(siteIS);
			logger.info("----------------------------------------------------");
			logger.info(" A p . C o n f i g : \n"+ getAppConfigString(appConfig));
			logger.info("----------------------------------------------------");
			// The timeout defaults to 180 seconds. A non-numeric value throws
			// NumberFormatException, which falls to the generic catch and destroys the servlet.
			m_theRMIServerImpl.initEICommunication(appConfig.getProperty("EIRequestQueue"), l_mqRmiService, 
					Integer.parseInt(appConfig.getProperty("EICommunicationTimeOutSeconds", "180")));

			// A missing property becomes an empty string through getStringEmpty, so tuning is off
			// unless the value is "yes" in any case, with surrounding spaces ignored.
			m_theRMIServerImpl.initRecipeParameterTuning("yes".equalsIgnoreCase(Helper.
					getStringEmpty(appConfig
							.getProperty("EFSA.EnableRecipeParameterTuning"))
							.toLowerCase().trim()));

			// Contamination Check
			m_theRMIServerImpl.initContaminationCheck("yes".equalsIgnoreCase(Helper.
					getStringEmpty(appConfig
							.getProperty("EFSA.EnableContaminationCheck"))
							.toLowerCase().trim()));

			// Simulation of lot attach checks
			boolean bSimulateLotAttachChecks = "Yes".equalsIgnoreCase(appConfig.getProperty("SimulateLotAttachChecks", "No").trim());
			m_theRMIServerImpl.initSimulateLotAttachChecks(bSimulateLotAttachChecks);

			//Switch  main pd version selectable
			m_sMainPDVersioningEnabled = appConfig.getProperty("EFSA.MAINPDVERSIONSELECTABLE", "No").trim();

			//Switch  RECIPE_RESOLUTION
			m_sRecipeResolve = appConfig.getProperty("EFSA.RECIPE_RESOLUTION", "No").trim();

			//Read the LDAP configuration from the EMS property file
			Map<String, String> ldapConfig = readLDAPConfig(appConfig);
			// Web parameters replace the file values for these keys when the web parameter is
			// set. Otherwise the LDAP file values for these keys are kept.
			ldapConfig = updateLDAPWebConfig(ldapConfig);

			logger.info ( "  LDAP Configuration:" );

			for(Map.Entry<String, String> configEntry : ldapConfig.entrySet()) {
				if("LDAP_READ_PWD".equals(configEntry.getKey())) {
					logger.info("    " + configEntry.getKey() + ":" + "\t\t******");
				} else {
					logger.info("    " + configEntry.getKey() + ":" + "\t\t" + configEntry.getValue());
				}
			}

			try {
				//Initialize the LDAP Manager on the server
				m_theRMIServerImpl.setLDAPMgrConfig(ldapConfig);
			} catch (LDAPException e) {
				logger.error("* * * Could not read the EMS LDAP specific properties * * *", e);
				m_bAppConfigFailed = true;
				this.destroy();
				return;
			}

			//Read the notification configuration
			Map<String, String> notificationConfig = readNotificationConfig(appConfig);
			m_theRMIServerImpl.setNotificationMgrConfig(notificationConfig);
			logger.info ( "  NotificationMgr Configuration:" );

			for(Map.Entry<String, String> configEntry : notificationConfig.entrySet()) {
				if("MAIL_PASSWORD".equals(configEntry.getKey()) || "DERDACK_PASSWORD".equals(configEntry.getKey())) {
					logger.info("    " + configEntry.getKey() + ":" + "\t\t******");
				} else {
					logger.info("    " + configEntry.getKey() + ":" + "\t\t" + configEntry.getValue());
				}
			}

			// Read task configuration from EMS property file
			m_theRMIServerImpl.setWFMgrConfig(readWFConfig(appConfig));
			logger.info ( "  WFMgr Configuration:" );
			Map<String, String> wfMgrConfig = m_theRMIServerImpl.getWFMgrConfig();

			for(Map.Entry<String, String> configEntry : wfMgrConfig.entrySet()) {
				logger.info("    " + configEntry.getKey() + ":" + "\t\t" + configEntry.getValue());
			}

			//Read the BRMS configuration from the EMS property file
			Map<String, String> brmsConfig = readBRMSConfig(appConfig);
			brmsConfig = updateBRMSWebConfig(brmsConfig);
			m_theRMIServerImpl.setBRMSMgrConfig(brmsConfig);

			logger.info ( "  BRMSMgr Configuration:" );
			Map<String, String> brmsMgrConfig = m_theRMIServerImpl.getBRMSMgrConfig();

			for(Map.Entry<String, String> configEntry : brmsMgrConfig.entrySet()) {
				if("BRMS_CONN_SECURITY_CREDENTIALS".equals(configEntry.getKey())) {
					logger.info("    " + configEntry.getKey() + ":" + "\t\t******");
				} else {
					logger.info("    " + configEntry.getKey() + ":" + "\t\t" + configEntry.getValue());
				}
			}

			// Reads the reporting update settings and schedules the update job
			logger.info ( "  REPORTING Configuration:" );
			String updateEnabled = appConfig.getProperty("REPORTING_UPDATE_ENABLED", "No");
			logger.info("    " + "REPORTING_UPDATE_ENABLED:       " + updateEnabled);

			// The interval defaults to 300. A missing or non-numeric REPORTING_UPDATE_INTERVAL
			// keeps that default after a warning, because parseInt of null also throws
			// NumberFormatException.
			if(updateEnabled != null && updateEnabled.toLowerCase().equals("Yes".toLowerCase())) {
				String updateIntervalString = appConfig.getProperty("REPORTING_UPDATE_INTERVAL");
				int updateInterval = 300;

				try {
					updateInterval =  Integer.parseInt(updateIntervalString);
				} catch (NumberFormatException e) {
					logger.warn("Failed to parse interval value: " + updateIntervalString);
				}

				logger.info("    " + "REPORTING_UPDATE_INTERVAL:      " + updateInterval);
				m_theRMIServerImpl.scheduleReportUpdateJob(updateInterval);
			}

			// Every property from both files is copied into the runtime parameters, so a file key
			// can replace a runtime value that was set earlier with the same name.
			setAppConfigRuntimeParams(appConfig);

		} catch(IOException e) {
			logger.error("* * * Could not read the EMS Application specific properties * * *", e);
			m_bAppConfigFailed = true;
			this.destroy();
			return;
		} catch (Exception e) {
			logger.error("* * * Could not load the EMS Application specific properties * * *", e);
			m_bAppConfigFailed = true;
			this.destroy();
			return;
		} finally {
			IOUtils.closeQuietly(siteIS);
			IOUtils.closeQuietly(commonIS);
		}
	}

	/**
	 * This method reads the Task configuration parameters from EMS property file.
	 *
	 * @param props
	 * The task configuration properties to be returned in a map
	 * @return
	 * The task configuration map
	 */
	public static Map<String, String> readWFConfig(Properties props) {

		// A missing key is stored with a null value rather than left out, so callers see every key
		// in the map. The last key is put twice, which has no extra effect.
		Map<String, String> mapCfg = new HashMap<String, String>();
		//Read and set ALLOWED_IN_SRSTATES_* lists
		mapCfg.put("ALLOWED_IN_SRSTATES_CANCEL", props.getProperty("ALLOWED_IN_SRSTATES_CANCEL", null));
		mapCfg.put("ALLOWED_IN_SRSTATES_RESUBMIT", props.getProperty("ALLOWED_IN_SRSTATES_RESUBMIT", null));
		mapCfg.put("ALLOWED_IN_SRSTATES_SUBMIT", props.getProperty("ALLOWED_IN_SRSTATES_SUBMIT", null));
		mapCfg.put("ALLOWED_IN_SRSTATES_SUBMITREPAIR", props.getProperty("ALLOWED_IN_SRSTATES_SUBMITREPAIR", null));
		mapCfg.put("ALLOWED_IN_SRSTATES_TOTERMINATE", props.getProperty("ALLOWED_IN_SRSTATES_TOTERMINATE", null));
		mapCfg.put("ALLOWED_IN_SRSTATES_LOTATTACH", props.getProperty("ALLOWED_IN_SRSTATES_LOTATTACH", null));
		//Set WFTYPE_CANCEL
		mapCfg.put("WFTYPE_CANCEL", props.getProperty("WFTYPE_CANCEL", null));
		//Set WFTYPE_RESUBMIT
		mapCfg.put("WFTYPE_RESUBMIT", props.getProperty("WFTYPE_RESUBMIT", null));
		//Set WFTYPE_SUBMIT
		mapCfg.put("WFTYPE_SUBMIT", props.getProperty("WFTYPE_SUBMIT", null));
		//Set WFTYPE_SUBMITREPAIR
		mapCfg.put("WFTYPE_SUBMITREPAIR", props.getProperty("WFTYPE_SUBMITREPAIR", null));
		//Set WFTYPE_TOTERMINATE
		mapCfg.put("WFTYPE_TOTERMINATE", props.getProperty("WFTYPE_TOTERMINATE", null));
		//Set WFTYPE_TOTERMINATE
		mapCfg.put("WFTYPE_TOTERMINATE", props.getProperty("WFTYPE_TOTERMINATE", null));

		return mapCfg;
	}

	/**
	 * This method reads the notification configuration parameters from the servlet init parameters and returns
	 * them in a map for use by the notification manager of the EMS server.
	 *
	 * @param props
	 * The application configuration properties
	 * @return
	 * The notification configuration map
	 */
	public Map<String, String> readNotificationConfig(Properties props) {

		Map<String, String> mapCfg = new HashMap<String, String>();
		//Taken from servlet config parameters, not from runtime props file
		String specAssitantServlet = getInitParameter("ErfsaAssistantServlet");

		mapCfg.put("WEBSTART_URL", specAssitantServlet);

		//Set Derdack SOAP service parameters
		mapCfg.put("DERDACK_WSLOCATION", getNonEmptyInitParameter("EMS.DERDACK_WSLOCATION", null));
		mapCfg.put("DERDACK_USERNAME", getNonEmptyInitParameter("EMS.DERDACK_USERNAME", null));
		// The password is passed to decodeJBossPW even when the parameter is missing and the value
		// is null.
		mapCfg.put("DERDACK_PASSWORD", TextUtils.decodeJBossPW(getNonEmptyInitParameter("EMS.DERDACK_PASSWORD", null)));
		mapCfg.put("DERDACK_PROVIDERNAME", getNonEmptyInitParameter("EMS.DERDACK_PROVIDERNAME", null));
		mapCfg.put("DERDACK_PROVIDERDESC", getNonEmptyInitParameter("EMS.DERDACK_PROVIDERDESC", null));
		mapCfg.put("DERDACK_RESPONSE_URI", getNonEmptyInitParameter("EMS.DERDACK_RESPONSE_URI", ""));
		mapCfg.put("DERDACK_EXTERNALID", getNonEmptyInitParameter("EMS.DERDACK_EXTERNALID", null));
		mapCfg.put("DERDACK_TIMEOUT_MILLIS", getNonEmptyInitParameter("EMS.DERDACK_TIMEOUT_MILLIS", "10000"));
		//Set the email-related parameters
		mapCfg.put("MAIL_SUBJECT_PREFIX", getNonEmptyInitParameter("EMS.MAIL_SUBJECT_PREFIX", null));
		mapCfg.put("MAIL_SENDER", getNonEmptyInitParameter("EMS.MAIL_SENDER", null));
		mapCfg.put("MAIL_JAVAMAIL", getNonEmptyInitParameter("EMS.MAIL_JAVAMAIL", null));
		mapCfg.put("MAIL_JNDI_NAME", getNonEmptyInitParameter("EMS.MAIL_JNDI_NAME", null));
		mapCfg.put("MAIL_SMTP_HOST", getNonEmptyInitParameter("EMS.MAIL_SMTP_HOST", null));
		//Set the SMTP port
		mapCfg.put("MAIL_SMTP_PORT", getNonEmptyInitParameter("EMS.MAIL_SMTP_PORT", null));
		//Set mailing authentication information
		mapCfg.put("MAIL_SMTP_AUTH", getNonEmptyInitParameter("EMS.MAIL_SMTP_AUTH",null));
		mapCfg.put("MAIL_SMTP_USER", getNonEmptyInitParameter("EMS.MAIL_SMTP_USER", null));

		//Get the password from the web.xml parameters and decrypt it
		mapCfg.put("MAIL_PASSWORD", TextUtils.decodeJBossPW(getNonEmptyInitParameter("EMS.MAIL_PASSWORD", null)));

		//Group Mail mode enabled/disabled and its domain part
		mapCfg.put("MAIL_GROUPMAIL_ENABLED", getNonEmptyInitParameter("EMS.MAIL_GROUPMAIL_ENABLED", "No"));
		mapCfg.put("MAIL_GROUPMAIL_DOMAINPART", getNonEmptyInitParameter("EMS.MAIL_GROUPMAIL_DOMAINPART", null));

		mapCfg.put("EMS_ENVIRONMENT", getNonEmptyInitParameter("EMS.EMS_ENVIRONMENT", ""));
		mapCfg.put("EMS_GROUP_MAIL_REDIRECT_TO", getNonEmptyInitParameter("EMS.EMS_GROUP_MAIL_REDIRECT_TO", null));

		return mapCfg;
	}

	/**
	 * This method reads the LDAP configuration parameters from EMS property file. Keys starting with <i>LDAP_</i> are returned in a
	 * map for use by the LDAP Manager module of the EMS server.
	 *
	 * @param props
	 * The LDAP configuration properties to be returned in a map
	 * @return
	 * The LDAP configuration map
	 */
	public static Map<String, String> readLDAPConfig(Properties props) {

		// Every LDAP key is present in the map, with null when the property is absent.
		Map<String, String> mapCfg = new HashMap<String, String>();
		//Set base LDAP parameters
		mapCfg.put("LDAP_INITIAL_CONTEXT_FACTORY", props.getProperty("LDAP_INITIAL_CONTEXT_FACTORY", null));
		mapCfg.put("LDAP_SECURITY_AUTHENTICATION", props.getProperty("LDAP_SECURITY_AUTHENTICATION", null));
		mapCfg.put("LDAP_CONTEXT_REFERRAL", props.getProperty("LDAP_CONTEXT_REFERRAL", null));
		mapCfg.put("LDAP_PROVIDER_URL", props.getProperty("LDAP_PROVIDER_URL", null));
		//Get LDAP user id and decrypt the password
		mapCfg.put("LDAP_READ_USERID", props.getProperty("LDAP_READ_USERID", null));
		mapCfg.put("LDAP_READ_PWD", TextUtils.decodeJBossPW(props.getProperty("LDAP_READ_PWD", null)));
		//Set parameters related to LDAP search context and parsing
		mapCfg.put("LDAP_SEARCHBASE_GROUP", props.getProperty("LDAP_SEARCHBASE_GROUP", null));
		mapCfg.put("LDAP_GROUP_FILTER", props.getProperty("LDAP_GROUP_FILTER", null));
		mapCfg.put("LDAP_SEARCHBASE_USER", props.getProperty("LDAP_SEARCHBASE_USER", null));
		mapCfg.put("LDAP_USER_FILTER", props.getProperty("LDAP_USER_FILTER", null));
		mapCfg.put("LDAP_GROUP_MEMBER_ATTRIBUTE", props.getProperty("LDAP_GROUP_MEMBER_ATTRIBUTE", null));
		mapCfg.put("LDAP_USER_GROUP_ATTRIBUTE", props.getProperty("LDAP_USER_GROUP_ATTRIBUTE", null));
		mapCfg.put("LDAP_GROUP_PREFIX", props.getProperty("LDAP_GROUP_PREFIX", null));
		mapCfg.put("LDAP_GROUP_CONTAINER_TYPE", props.getProperty("LDAP_GROUP_CONTAINER_TYPE", null));
		mapCfg.put("LDAP_SEARCH_CONTEXT_LIST", props.getProperty("LDAP_SEARCH_CONTEXT_LIST", null));
		mapCfg.put("LDAP_USER_DEREFLINKFLAG", props.getProperty("LDAP_USER_DEREFLINKFLAG", null));
		mapCfg.put("LDAP_GROUP_DEREFLINKFLAG", props.getProperty("LDAP_GROUP_DEREFLINKFLAG", null));

		return mapCfg;
	}

	/**
	 * This method reads the LDAP configuration parameters from web.xml parameters and updates the LDAP mapping
	 * with these values.
	 *
	 * @param mapCfg
	 * The LDAP configuration map obtained from property files
	 * @return
	 * The LDAP configuration map
	 */
	public Map<String, String> updateLDAPWebConfig(Map<String, String> mapCfg) {

		// This overwrites the file values for these keys. An empty or missing web parameter keeps
		// the file value.
		mapCfg.put("LDAP_INITIAL_CONTEXT_FACTORY", getNonEmptyInitParameter("EMS.LDAP_INITIAL_CONTEXT_FACTORY", mapCfg.get("LDAP_INITIAL_CONTEXT_FACTORY")));
		mapCfg.put("LDAP_SECURITY_AUTHENTICATION", getNonEmptyInitParameter("EMS.LDAP_SECURITY_AUTHENTICATION", mapCfg.get("LDAP_SECURITY_AUTHENTICATION")));
		mapCfg.put("LDAP_CONTEXT_REFERRAL", getNonEmptyInitParameter("EMS.LDAP_CONTEXT_REFERRAL", mapCfg.get("LDAP_CONTEXT_REFERRAL")));
		mapCfg.put("LDAP_PROVIDER_URL", getNonEmptyInitParameter("EMS.LDAP_PROVIDER_URL", mapCfg.get("LDAP_PROVIDER_URL")));
		mapCfg.put("LDAP_READ_USERID", getNonEmptyInitParameter("EMS.LDAP_READ_USERID", mapCfg.get("LDAP_READ_USERID")));
		// Web parameters can only replace the keys listed here. The search and filter keys come
		// only from the properties file.
		String sLdapPwd = getNonEmptyInitParameter("EMS.LDAP_READ_PWD", null);
		mapCfg.put("LDAP_READ_PWD", sLdapPwd != null ? TextUtils.decodeJBossPW(sLdapPwd) : mapCfg.get("LDAP_READ_PWD"));
		//Get LDAP timeout parameters
		mapCfg.put("LDAP_TIMEOUT_CONTEXT_CONNECT", getNonEmptyInitParameter("EMS.LDAP_TIMEOUT_CONTEXT_CONNECT", null));
		mapCfg.put("LDAP_TIMEOUT_CONTEXT_READ", getNonEmptyInitParameter("EMS.LDAP_TIMEOUT_CONTEXT_READ", null));
		mapCfg.put("LDAP_TIMEOUT_SEARCH", getNonEmptyInitParameter("EMS.LDAP_TIMEOUT_SEARCH", null));

		return mapCfg;
	}

	/**
	 * This method reads the BRMS configuration parameters from EMS property file.
	 *
	 * @param props
	 * The BRMS configuration properties to be returned in a map
	 * @return
	 * The BRMS configuration map
	 */
	public static Map<String, String> readBRMSConfig(Properties props) {

		Map<String, String> mapCfg = new HashMap<String, String>();
		mapCfg.put("BRMS_CONN_BEAN_NAME", props.getProperty("BRMS_CONN_BEAN_NAME",null));
		mapCfg.put("BRMS_CONN_INITIAL_CONTEXT_FACTORY", props.getProperty("BRMS_CONN_INITIAL_CONTEXT_FACTORY",null));
		mapCfg.put("BRMS_CONN_PROVIDER_URL", props.getProperty("BRMS_CONN_PROVIDER_URL",null));
		//Get user id and decrypt the password
		mapCfg.put("BRMS_CONN_SECURITY_PRINCIPAL", props.getProperty("BRMS_CONN_SECURITY_PRINCIPAL",null));
		mapCfg.put("BRMS_CONN_SECURITY_CREDENTIALS", TextUtils.decodeJBossPW(props.getProperty("BRMS_CONN_SECURITY_CREDENTIALS",null)));
		//Get the pattern for replacing version definition in task name
		mapCfg.put("BRMS_TASK_VERSION_REPLACE_PATTERN", props.getProperty("BRMS_TASK_VERSION_REPLACE_PATTERN",null));

		return mapCfg;
	}

	/**
	 * This method reads the BRMS configuration parameters from web.xml parameters and updates the BRMS mapping
	 * with these values.
	 *
	 * @param mapCfg
	 * The BRMS configuration map obtained from property files
	 * @return
	 * The BRMS configuration map
	 */
	public Map<String, String> updateBRMSWebConfig(Map<String, String> mapCfg) {

		// As with LDAP, each key is overwritten, while a missing web parameter keeps the file
		// value for that key.
		mapCfg.put("BRMS_CONN_INITIAL_CONTEXT_FACTORY", getNonEmptyInitParameter("EMS.BRMS_CONN_INITIAL_CONTEXT_FACTORY", mapCfg.get("BRMS_CONN_INITIAL_CONTEXT_FACTORY")));
		mapCfg.put("BRMS_CONN_BEAN_NAME", getNonEmptyInitParameter("EMS.BRMS_CONN_BEAN_NAME", mapCfg.get("BRMS_CONN_BEAN_NAME")));
		mapCfg.put("BRMS_CONN_PROVIDER_URL", getNonEmptyInitParameter("EMS.BRMS_CONN_PROVIDER_URL", mapCfg.get("BRMS_CONN_PROVIDER_URL")));
		mapCfg.put("BRMS_CONN_SECURITY_PRINCIPAL", getNonEmptyInitParameter("EMS.BRMS_CONN_SECURITY_PRINCIPAL", mapCfg.get("BRMS_CONN_SECURITY_PRINCIPAL")));
		String sBrmsCred = getNonEmptyInitParameter("EMS.BRMS_CONN_SECURITY_CREDENTIALS", null);
		mapCfg.put("BRMS_CONN_SECURITY_CREDENTIALS", sBrmsCred != null ? TextUtils.decodeJBossPW(sBrmsCred) : mapCfg.get("BRMS_CONN_SECURITY_CREDENTIALS"));
		mapCfg.put("BRMS_TASK_VERSION_REPLACE_PATTERN", getNonEmptyInitParameter("EMS.BRMS_TASK_VERSION_REPLACE_PATTERN", mapCfg.get("BRMS_TASK_VERSION_REPLACE_PATTERN")));

		return mapCfg;
	}

	/**
	 * Handle the RMS check configuration from the application config properties and the
	 * RIL MQ endpoint from system properties.
	 */
	private void handleRMSCheckConfiguration() {
		// These values are read from appConfig, so this must run after handleApplicationConfig has
		// loaded the files. Before that, every getter returns its default.
		RmsConfigProvider rmsConfigProvider = new RmsConfigProvider.Builder()
				.rmsCheckEnabled(getAppConfigProperty("EFSA.EnableRMSCheck", "No"))
				.approvalSeverity(getAppConfigProperty("EFSA.RMSCheck.Severity.Approval", "Warning"))
				.lotAttachmentSeverity(getAppConfigProperty("EFSA.RMSCheck.Severity.LotAttachment", "Warning"))
				.rmsSmartBodyFetch(getAppConfigProperty("EFSA.RMSCheck.RMS.SmartBodyFetch", ""))
				.rmsMode(getAppConfigProperty("EFSA.RMSCheck.RMS.Mode", "Prod"))
				.generateMachineRecipeNamespace(getAppConfigProperty("EFSA.GenerateRecipeNameSpace", "Yes"))
				.build();
		m_theRMIServerImpl.setRmsConfigProvider(rmsConfigProvider);
		RilMQEndpointServiceBean rilMQEndpointService = new RilMQEndpointServiceBean();
		// The timeout defaults to 30000 ms and the TTL to 90000 ms. A non-numeric system property
		// throws here, and this method does not catch it.
		rilMQEndpointService.initMQConnectionFactory(System.getProperty("ems.mq.ril.queue.request", ""),
				Integer.parseInt(System
						.getProperty("ems.mq.ril.message.response.timeout", "30000")),
				Integer.parseInt(System
						.getProperty("ems.mq.ril.message.request.ttl", "90000")));
		m_theRMIServerImpl.setRilMQEndpointService(rilMQEndpointService);
	}

	private void handleMasterDataConfig() {
		m_theRMIServerImpl.setMasterDataServiceConfig(
				appConfig.getProperty("EFSA.MasterData.Enabled", ""));
	}

	private void handlePCRBConfiguration() {
		PcrbMQEndpointServiceBean pcrbMQEndpointService = new PcrbMQEndpointServiceBean();
		pcrbMQEndpointService.initMQConnectionFactory(System.getProperty("ems.mq.pcrb.queue.request", ""),
				Integer.parseInt(System.getProperty("ems.mq.pcrb.message.response.timeout", "30000")),
				Integer.parseInt(System.getProperty("ems.mq.pcrb.message.request.ttl", "90000")));
		m_theRMIServerImpl.setPcrbMQEndpointService(pcrbMQEndpointService);
		// The server interlock defaults to "No" here, while getParameters publishes "Yes" as its
		// default for the same key, so the two can disagree when the key is unset.
		m_theRMIServerImpl.setPcrbInterlockEnabled("Yes".equalsIgnoreCase(
				getAppConfigProperty("EFSA.PCRB.Interlock.Enabled", "No")));
	}

    private void handleMuxConfiguration() {
		try {
			// Failures here, including those from the decoder or the builder, are only logged so
			// that the rest of startup continues.
			MuxConfiguration muxConfiugration = new MuxConfiguration.Builder()
					.smAdminUser(getInitParameter("EMS.MUX.SM.ADMIN.USER","sm-admin"))
					.smAdminPassword(TextUtils.decodeJBossPW(getInitParameter("EMS.MUX.SM.ADMIN.PASSWORD","<SM_ADMIN_PASSWORD>")))
					.smDefaultUser(getInitParameter("EMS.MUX.SM.DEFAULT.USER","X-EMS"))
					.smProxyUrl(getInitParameter("EMS.MUX.SM.PROXY_URL","http://MISSING_MUX_SM_PROXY_URL"))
					.dependencyInjectionEnabled("Yes".equalsIgnoreCase(getAppConfigProperty("MUX.SM.DI.ENABLED", "No")))
					.build();
			m_theRMIServerImpl.setMuxConfiguration(muxConfiugration);
		} catch (Exception e) {
			// Do not interrupt the startup
			logger.error("Error setting M-UX configuration", e);
		}
	}

	/**
	 * Builds a printable listing of the application configuration, with secret values masked.
	 *
	 * @param appConfig the application configuration
	 * @return one "key:\tvalue" line per property
	 */
	private String getAppConfigString(Properties appConfig) {
		StringBuilder sb = new StringBuilder();

		// The keys are iterated from a Properties set, so the listing has no fixed order. Only the
		// LDAP and BRMS secrets are masked here.
		for(String key : appConfig.stringPropertyNames()) {
			sb.append(key);
			sb.append(":");
			sb.append("\t");
			if("LDAP_READ_PWD".equals(key) || "BRMS_CONN_SECURITY_CREDENTIALS".equals(key)) {
				sb.append("******");
			} else {
				sb.append(appConfig.getProperty(key));
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Copies all application configuration properties into the runtime parameters.
	 *
	 * @param appConfig the application configuration
	 */
	private void setAppConfigRuntimeParams(Properties appConfig) {
		for(String key : appConfig.stringPropertyNames()) {
			setRuntimeParameter(key, appConfig.getProperty(key));
		}
	}

	@Override
	public void destroy() {
		logger.info("destroy");
		super.destroy();
		// This assumes init created the server. If server creation failed, this throws a
		// NullPointerException, and the calls to destroy() from handleApplicationConfig take this
		// path.
		m_theRMIServerImpl.destroy();
	}

	/**
	 * Gets the specified init parameter value. If the value is null or empty, the default is returned.
	 *
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	protected String getNonEmptyInitParameter(String key, String defaultValue) {

		// Unlike the two-argument String overload below, an empty string is also replaced by the
		// default.
		String result = this.getInitParameter(key);

		if(result == null || result.isEmpty()) {
			return defaultValue;
		} else {
			return result;
		}
	}

	/**
	 * @param[in] a_key
	 * @param[in] a_default
	 * @return The String value from the config if found, else the passed default value.
	 */
	protected String getInitParameter (final String a_key, final String a_default) {
		// Only a null value is replaced by the default. An empty value is returned as it is.
		String l_value = getInitParameter(a_key);

		if (l_value == null) {
			l_value = a_default;
		}

		return l_value;
	}

	/**
	 * @param[in] a_key
	 * @param[in] a_default
	 * @return The int value from the config if found and valid, else the passed default value.
	 */
	protected int getInitParameter (final String a_key, final int a_default) {
		String l_value = getInitParameter(a_key);

		// Blank values, meaning null, empty or whitespace only, fall back to the default. A
		// non-numeric value is logged and also falls back.
		if (StringUtils.isBlank(l_value)) {
			return a_default;
		}
		try {
			return Integer.parseInt(l_value);
		} catch (NumberFormatException ex) {
			logger.error("getInitParameter", ex);
			return a_default;
		}
	}

	/**
	 * @param[in] a_key
	 * @param[in] a_default
	 * @return The long value from the config if found and valid, else the passed default value.
	 */
	protected long getInitParameter (final String a_key, final long a_default) {
		String l_value = getInitParameter(a_key);

		if (StringUtils.isBlank(l_value)) {
			return a_default;
		}

		try {
			return Long.parseLong(l_value);
		} catch (NumberFormatException ex) {
			logger.error("getInitParameter", ex);
			return a_default;
		}
	}

	/**
	 * @param[in] a_key
	 * @param[in] a_default
	 * @return The String value from the config if found, else the passed default value.
	 */
	protected String getAppConfigProperty (final String a_key, final String a_default) {
		// An empty value is returned as it is. The default applies only when the key is absent.
		String l_value = appConfig.getProperty(a_key, a_default);
		return l_value;
	}

	/**
	 * @param[in] a_key
	 * @param[in] a_default
	 * @return The long value from the config if found and valid, else the passed default value.
	 */
	protected long getAppConfigProperty (final String a_key, final long a_default) {
		// Blank or unparsable values return the default. An unparsable value is also logged.
		String l_value = appConfig.getProperty(a_key);
		if (StringUtils.isBlank(l_value)) {
			return a_default;
		}
		try {
			return Long.parseLong(l_value);
		} catch (NumberFormatException ex) {
			logger.error("getAppConfigProperty", ex);
			return a_default;
		}
	}

	/**
	 * @param[in] a_key
	 * @param[in] a_default
	 * @return The String value from the config if found, else the passed default value.
	 */
	protected String getRuntimeString (final String a_key, final String a_default) {
		// Only a null value takes the default. An empty runtime value is kept.
		String l_value = this.getRuntimeString(a_key);

		if (l_value == null) {
			l_value = a_default;
		}

		return l_value;
	}

	/**
	 * @param a_key the key which the value is connected to
	 * @param a_default the default value that should be returned if there is no valid int value connected to the key a_key
	 * @return returns the int value connected to a_key (a_default, if there is no valid value connected to a_key)
	 */
	protected int getRuntimeInt (final String a_key, final int a_default) {
		// The default is kept for blank or non-numeric values. For example, "abc" logs an error
		// and returns a_default.
		int l_result = a_default;

		String l_value = this.getRuntimeString (a_key);

		if (StringUtils.isBlank(l_value) == false) {
			try {
				l_result = Integer.parseInt(l_value);
			} catch (NumberFormatException ex) {
				logger.error("getRuntimeInt", ex);
			}
		}
		return l_result;
	}
}
