/*
 * Client-side front end for a recipe spec. It wraps a ModuleRecipeSetupList_Mgr built from a
 * SerializableErfSpec and the ErfsaService used for server calls. Most getters dereference the
 * manager, so setRecipeSetupMgr or setModuleRecipeSetupListMgr must run first.
 * getErfDataChangeReport reloads the spec from the spec manager, regenerates its setup structure,
 * builds a fresh manager and has the current manager report the differences. reloadSetupPrep
 * reloads the same way and loads the result into the PanelSetupPrep given by setPanelSetupPrep.
 */
package com.jalderia.erfsa.client.bl.recipe;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.svsetup.SVSetupMgr;
import com.jalderia.erfsa.client.gui.panelsetupprep.PanelSetupPrep;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.util.Helper;

import java.rmi.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class controls the content and generation of a RecipeSpec.
 * 
 * 
 */
public class RecipeSpecService {

	public static final String TO_BE_DETERMINED = "TBD";

    private Logger logger = LoggerFactory.getLogger(RecipeSpecService.class);



	/**
	 * Stays null until one of the two setters assigns it.
	 */
	private ModuleRecipeSetupList_Mgr m_ModRecSetupLst_Mgr = null;

	private ErfsaService m_service;
	private PanelSetupPrep m_PanelSetupPrep;
	
	public RecipeSpecService(ErfsaService service) {
		m_service = service;
	}
	public void setErfsaService(ErfsaService service) {
		m_service = service;
	}

	public ModuleRecipeSetupList_Mgr getModuleRecipeSetupListMgr() {
		return m_ModRecSetupLst_Mgr;
	}

	public void setModuleRecipeSetupListMgr(ModuleRecipeSetupList_Mgr mgr) {
		this.m_ModRecSetupLst_Mgr = mgr;
	}

	public RecipeSpec createRecipeSpec(String moduleName, String specid, String specrev) throws RemoteException, Exception {
		
		// An empty RecipeSpec is returned when the current manager has no ErfSpec id. Otherwise
		// the spec is built from the given specid and specrev, not from the manager's values.
		String erfSpecId = m_ModRecSetupLst_Mgr.getErfSpecId();
		if (erfSpecId == null) {
			return new RecipeSpec();
		}
		RecipeSpec rs = new RecipeSpec(moduleName, specid, specrev);

		return rs;
	}

	/**
	 * Returns the object holding all ModuleRecipeSetup-rows of the module (e.g. G40-07)
	 * @param moduleName
	 * @return
	 */
	public ModuleRecipeSetupList getDataOfModule(String moduleName)
	{
		return m_ModRecSetupLst_Mgr.getRecipeSetupList(moduleName);
	}
	
	public String getFacility() {
		return m_ModRecSetupLst_Mgr.getFacility();
	}

	public String getErfSpecId() {
		return m_ModRecSetupLst_Mgr.getErfSpecId();
	}

	public String getErfSpecVersion() {
		return m_ModRecSetupLst_Mgr.getErfSpecVersion();
	}

	public String getFirstModuleName() {
		return m_ModRecSetupLst_Mgr.getFirstModuleName();
	}

	public String getNextModuleName() {
		return m_ModRecSetupLst_Mgr.getNextModuleName();
	}

	
	  public void setRecipeSetupMgr(SerializableErfSpec erf) throws Exception {
		  // Replaces the current manager, so later reports compare against this newly loaded spec.
		  m_ModRecSetupLst_Mgr = createRecipeSetupMgr(erf); 
	  }                                                                                                
                                                                                                                                                     
	  private ModuleRecipeSetupList_Mgr createRecipeSetupMgr(SerializableErfSpec erf) throws Exception {
	  // Uses the service held at call time, so setErfsaService must come before this if the
	  // service changes.
	  ModuleRecipeSetupList_Mgr mgr = new ModuleRecipeSetupList_Mgr(m_service); 
	  mgr.fillWithData(erf); return mgr; 
	  }
	 

	public RecipeCheckList recipeCheckGenerate(RecipeCheckList checkList) throws RemoteException, Exception {
		// The current ErfSpec id is sent along with the list; the server returns the resulting
		// list.
		RecipeCheckList resultList = m_service.getServerInterface().recipeCheckGenerate(checkList, getErfSpecId());
		return resultList;
	}
	
	/**
	 * @param moduleName
	 * @return code of the module
	 */
	public static String getModulCode(String moduleName){
		// Helper.isStrEmpty decides the empty case, which returns "".
		if(Helper.isStrEmpty(moduleName))
			return "";
		// Keeps the text before the first hyphen: "G40-07" gives "G40". A name without a hyphen
		// comes back whole.
		return moduleName.split("-")[0];
	}

	public String getProduct() { 
		return m_ModRecSetupLst_Mgr.getProduct();
	}

	public RecipeCheckList recipeCheckExecute(RecipeCheckList checkList) throws RemoteException {
	
		RecipeCheckList resultList = m_service.getServerInterface().recipeCheckExecute(checkList, getErfSpecId());
		return resultList;
	}
	public RecipeCheckList listGenerateRecipeCheck( String moduleName) throws RemoteException {
		return m_service.getServerInterface().listGenerateRecipeCheck(moduleName);
	}
	/**
	 * get a report of the changes in the ErfSpec
	 * 
	 * Method:
	 * <li>Create new, fresh SerializableErfSpec
	 * <li>Get new Manager
	 * <li>Compare with current Manager
	 * 
	 * @param ownModule ModuleName of current panels
	 * @return ErfDataChangeReport
	 * @throws Exception
	 */
	public String getErfDataChangeReport(String ownModule) throws Exception {
		String changeReport;

		SerializableErfSpec erfspec = reloadErfSpec();
		
		// A manager without an ErfSpec id yields an empty report.
		if (erfspec == null) {
			return "";
		}
		
		ModuleRecipeSetupList_Mgr mgr = createRecipeSetupMgr(erfspec);
		// The current manager is the receiver and the freshly built one the argument of the
		// comparison.
		changeReport = m_ModRecSetupLst_Mgr.getSetupChangeReport(mgr, ownModule);
		
		return changeReport;
	}
	
	private SerializableErfSpec reloadErfSpec() throws Exception{
		String erfSpecId = m_ModRecSetupLst_Mgr.getErfSpecId();
		String erfSpecRev = m_ModRecSetupLst_Mgr.getErfSpecVersion();
		// Returns null when no ErfSpec id is known; the revision is only read and logged.
		if (erfSpecId == null) {
			return null;
		}

		logger.info("Determine changes of ErfData for RecipeSetup in the meanwhile. erfSpecId=" + erfSpecId + "/" + erfSpecRev);
		
		SerializableErfSpec erfspec = m_service.getSpecManager().getSpec(erfSpecId, erfSpecRev);
		
		// Perform regeneration of PDSetup- and RecipeSetup-structure
		erfspec = SVSetupMgr.generateFromErfPDList(erfspec);
		// Attaches this service to the regenerated PD list manager.
		erfspec.getPDListMgr().setErfsaService(m_service);
		
		return erfspec;
	}

	public void setPanelSetupPrep(PanelSetupPrep panelSetupPrep) {
		m_PanelSetupPrep = panelSetupPrep;
		
	}

	public void reloadSetupPrep(String moduleName, String action) throws Exception {
		SerializableErfSpec erfspec = reloadErfSpec();
		// The task proxy is reset before the panel loads the reloaded spec.
		m_service.getTaskProxy().reset();
		m_PanelSetupPrep.load(erfspec);
		if(!m_PanelSetupPrep.showTab(moduleName)) {
			// nothing to do
		}
		
	}
    
}
