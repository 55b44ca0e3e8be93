package com.jalderia.erfsa.client.gui.panelspecedit;

import com.jalderia.erfsa.bl.ct.CTParamList;
import com.jalderia.erfsa.bl.splitting.SplittingException;
import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.tasks.ErfTaskExecutionListener;
import com.jalderia.erfsa.client.bl.tasks.TaskConstants;
import com.jalderia.erfsa.client.bl.tasks.TaskUtils;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.client.gui.PanelSpecEdit;
import com.jalderia.erfsa.client.gui.panelspecedit.ct.PanelCycleTime;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.PanelSplitting;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.PanelSplittingPDList;
import com.jalderia.erfsa.client.gui.tasks.ErfTaskModuleMatcher;
import com.jalderia.erfsa.serializables.erfspec.ErfRequest;
import com.jalderia.erfsa.serializables.erfspec.SerializableContactList;
import com.jalderia.erfsa.serializables.erfspec.SerializableDetails;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableGeneral;
import com.jalderia.erfsa.serializables.erfspec.SerializableShippings;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.erfsa.serializables.erfspec.ValidationResult;
import com.jalderia.erfsa.util.Helper;

import java.awt.BorderLayout;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * User Interface to edit the ERF data
 *
 */
public class PanelSpecEditPanel extends PanelErfsaService {
	private static final long serialVersionUID = 1L;

	private static final String SHOW_SPLITSHEET = "showSplitsheet";
	private static final String ERR_INIT_EDIT_PANEL = "Error during init Edit Panel";
	private static final String STR_INIT = "init";
    
	/** The logger */
	private Logger logger = LoggerFactory.getLogger(PanelSpecEditPanel.class);	
	
	private JTabbedPane tbInput = new JTabbedPane();
	
	private PanelGeneralInfo panelGeneral = null;
	private PanelDetails panelDetails     = null;
	private PanelShipping panelShipping   = null;
	private PanelContacts panelContacts   = null;
	private PanelAbout panelAbout 	      = null;
	private PanelSplitting panelSplitting = null;
	private PanelSplittingPDList panelSplittingPDlist = null;
	private PanelRequest panelRequest     = null;
	private boolean splitsheetListenerAdded = false;
	
    private PanelCycleTime panelCT 		  = null;
	private PanelValidation panelValidation = null;
    private PanelTaskList panelTaskList   = null;
    private ErfTaskExecutionListener erfTaskExecutionListener = null;
    private ErfTaskModuleMatcher matcher = null;
	
	private SerializableErfSpec erfSpec = new SerializableErfSpec();
	
	/**
	 * Constructor
	 * @param service
	 */
	public PanelSpecEditPanel(ErfsaService service) {
		super(new BorderLayout(), service);

        // Create the panels of all tabs
		panelGeneral = new PanelGeneralInfo(service, this);
		// The product combo box is taken from the General Info panel so the PD-list splitting
		// panel can share it; panelGeneral must therefore be built first.
		JComboBox productComboBox = panelGeneral.getProductCombobox();
		panelContacts    = new PanelContacts(service);
		panelDetails     = new PanelDetails(service);
		panelShipping    = new PanelShipping(service);
		panelAbout	     = new PanelAbout();
		panelSplitting	 = new PanelSplitting(service, this);
		panelSplittingPDlist = new PanelSplittingPDList(service, productComboBox, this);
		panelRequest     = new PanelRequest(service, 1);
		panelValidation  = new PanelValidation(service, this);
		panelTaskList    = new PanelTaskList(service);
		// The CT Adder panel starts with the empty spec created at field initialisation;
		// setErfSpec or initWithErf replaces it later.
		panelCT 		 = new PanelCycleTime(service, erfSpec);
		
		// Add the tabs
		addTabs(true); 
		
		// Add the Tabbs to the main Dialog
		add(tbInput, BorderLayout.CENTER);
	}
	
    /**
     * Passes the ERF spec to the CT Adder panel
     * @param erfspec The ERF spec
     */   
    public void setErfSpec(SerializableErfSpec erfspec) {
    	// Only the CT Adder panel receives the spec here; the erfSpec field and the other panels
    	// keep their current state.
    	panelCT.set(erfspec);
    }
    
	/**
	 * Adds the tab to the tabpane
	 * @param bNew true if the new splitting type is used
	 */
	private final void addTabs(boolean bNew)
	{
		// Remembered before removeAll so the same tab position can be reselected after the tabs
		// are rebuilt.
		int oldIndex = tbInput.getSelectedIndex();

		tbInput.removeAll();

		
		tbInput.addTab("General Info", new JScrollPane(panelGeneral));
		tbInput.addTab("Affected Area & Contacts", panelContacts);
		tbInput.addTab("Details", panelDetails);
		// Both splitting panels use the title "Splitting" and take the same tab position, so the
		// selected index and moveTabToForeground("Splitting") work with either of them.
		if (bNew)
			tbInput.addTab("Splitting",panelSplittingPDlist);
		else
			tbInput.addTab("Splitting",panelSplitting);
		
		// The listener is added only on the first call, although initWithErf calls this method
		// again for each ERF that is opened, so a splitsheet event calls showSplitsheet once.
		if (!splitsheetListenerAdded) {
			splitsheetListenerAdded = true;
			panelSplitting.addSplitsheetListener(new ChangeListener () {
				@Override
				public void stateChanged(ChangeEvent e) {
					showSplitsheet();
				}
			});
		}
		tbInput.addTab("Shipping Rec.",panelShipping);

		tbInput.addTab("CT Adder", panelCT);
		
		tbInput.addTab("Request", new JScrollPane(panelRequest));
		tbInput.addTab("Validation", panelValidation);
		tbInput.addTab("Tasks", panelTaskList);
		tbInput.addTab("About", panelAbout);

		// The index is restored only if a tab was selected and that position still exists;
		// otherwise Swing's default selection after the first addTab is kept.
		if (oldIndex != -1 && tbInput.getTabCount() > oldIndex) {
			tbInput.setSelectedIndex(oldIndex);
		}
	}
	
    /**
     * Tries to load System data 
     *
     */
    public void init(){
		logger.info(STR_INIT);
    	
    	try {
	    	panelGeneral.init();
	    	
	    	// Any exception in this block, including remote failures, is logged and shown to the
	    	// user as a dialog; it is not passed on to the caller.
	    	List<String> modules = m_service.getMainDataMgr().getModuleList();
	    	panelContacts.setModuleList(modules);
	    	
	    	populateLotTypeListForFab();
	    	panelSplittingPDlist.setSelectedMainPD( panelGeneral.getSelectedPrimaryRoute() );
	    	
			// A null spec tells the task list that no ERF is loaded yet.
			panelTaskList.setErfSpec(null);
			
    	} catch (Exception ex) {
 			logger.error(STR_INIT,ex);
           	 
 			JOptionPane.showMessageDialog(this, 
	        		Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), 
	        		ERR_INIT_EDIT_PANEL, 
	             	JOptionPane.PLAIN_MESSAGE); 
    	}
    }


	/**
	 * Sets the lot type list of the General Info panel, leaving out
	 * Engineering lot types if configured.
	 * @throws Exception
	 */
	private void populateLotTypeListForFab() throws Exception {
		Vector<Vector<String>> lotTypeList = m_service.getMainDataMgr().getLotTypeList();		
		// When the removal is enabled, a filtered copy is built so the list held by the main data
		// manager is not changed. An empty or null source list gives an empty filtered list rather
		// than null.
		if(m_service.getConfigManager().enableErfTypeEngineeringRemoval()) {
			Vector<Vector<String>> lotTypeListFab8 = new Vector<Vector<String>>();
			if(lotTypeList != null && lotTypeList.size() > 0) {
				for(Vector<String> v : lotTypeList) {
					// Each row is expected to hold the lot type name at index 1; the comparison
					// ignores case.
					if(!v.get(1).equalsIgnoreCase("Engineering")) {											// if the LotType is Engineering skip it
						lotTypeListFab8.add(v);	
					}
				}
	        }
			panelGeneral.setLotTypeList(lotTypeListFab8);
		} else {
			panelGeneral.setLotTypeList(lotTypeList);       	
		}
	}
	
	/**
	 * Sets the form from an ERF Spec
	 * @param e The ERF Spec
	 * @throws RemoteException from the server (proxy).
	 */
	public void initWithErf(SerializableErfSpec e) throws RemoteException {
		erfSpec = e;
		// The tabs are rebuilt first so the splitting tab matches this ERF's splitting type before
		// the panels are filled.
		addTabs(e.isNewSplittingType());					// Read in the tabs
		
		// The General Info panel is initialised before its values are set, and it is filled before
		// the steps below read the selected product and primary route from it.
		panelGeneral.init();
		panelGeneral.set(e.getGeneral());			// set the general part
		panelGeneral.set(e.getSpecSystem());

		panelDetails.set(e.getDetails());
		panelContacts.set(e.getContacts());
		panelShipping.set(e.getShippings());
		panelSplitting.setRouteOpList(e.getRouteOperations());
		panelSplitting.setSelectedProduct(panelGeneral.getSelectedProduct());
		panelValidation.set(e.getValidationResultList());
		panelTaskList.setErfSpec(e);
        // This must come after panelTaskList.setErfSpec so the approval listener is attached to
        // the task list for the current ERF.
        initErfTaskExecutionListener();
		
		try {
		    //Set the main PD 
		    e.getPDListMgr().setMainPD( panelGeneral.getSelectedPrimaryRoute() );
		 
		} catch (SplittingException se) {
			logger.error("initWithErf", se);
		}
		
		panelSplittingPDlist.setRouteOpList(e.getPDListMgr());
		
		panelCT.set(e);
		
		panelRequest.set(e);
		
		// setErfSpec is called a second time, after all the other panels have been filled.
		panelTaskList.setErfSpec(e);
	}
	
	/**
	 * Sets the database content for the General Info panel.
	 * Used when the user is creating a new ERF
	 * @param gen The data
	 */
	public void set(SerializableGeneral gen){
		panelGeneral.set(gen);
	}	
	
	
	/**
	 * Sets the spec system data for the General Info panel.
	 * @param ss
	 */
	public void set(SerializableSpecSystem ss){
		panelGeneral.set(ss);
	}
	
	/**
	 * Clears/initializes the panels for a new ERF
	 */   
	public void setToNew() {
		// Initialize the contacts
		panelContacts.setToNew();
		
		panelGeneral.setToNew();
		panelDetails.setToNew();
		panelShipping.setToNew();
		
		
		panelValidation.setToNew();
		panelCT.setToNew();
		
	}
	
	/** 
	 * @param erfspec
	 */   
	public void setSavedOk(SerializableErfSpec erfspec) {
		panelContacts.setSavedOk();
		if (erfspec != null) {
			// The splitting and CT panels are marked as saved only when a spec is given; the
			// contacts panel is marked every time.
			panelSplittingPDlist.setSavedOk( erfspec.getPDListMgr() );
			panelCT.setSavedOk();
		}
	}

	/**
	 * Copies all data from the current UI to the internal ERF Spec data for later use.
	 * @return The SerializableErfSpec
	 */
	public SerializableErfSpec getFormToData() {
		return getFormToData(erfSpec);
	}
	
	/**
	 * Copies all data from the current UI to a  SerializableErfSpec for later use.
	 * @param e The SerializableErfSpec
	 * @return The SerializableErfSpec
	 */
	public SerializableErfSpec getFormToData(SerializableErfSpec e) 
	{
		// Every panel's current value overwrites the matching part of the given spec, which is
		// changed in place and also returned.
		e.setGeneral( (SerializableGeneral) (this.panelGeneral.get()) );
		e.setDetails( (SerializableDetails) this.panelDetails.get() );
		e.setContacts( (SerializableContactList) this.panelContacts.get() );
		e.setShippings( (SerializableShippings) this.panelShipping.get() );
		e.setRouteOperation( this.panelSplitting.getRouteOpList() );
		e.setPDList( this.panelSplittingPDlist.getRouteOpList() );
		e.setRequest( (ErfRequest) this.panelRequest.get() );
		e.setCTAdder( (CTParamList) this.panelCT.get() );
		e.setValidationResultList( this.panelValidation.get() );

		return e;
	}
	
	/**
	 * Moves the tab wth the selected title to foreground.
	 * @param title The title of the tab
	 */
	public void moveTabToForeground(String title)
	{
		int indexOfTab = tbInput.indexOfTab(title);
		if (indexOfTab != -1) {
			tbInput.setSelectedIndex(indexOfTab);
		}
	}
	
    /**
     * Tries to save the Specs
     * @return True if saving was successful
     */
    protected boolean saveSpec(){
    	// Always returns false, so callers should treat it as reporting that nothing was saved.
    	return false;
    }	


	/**
	 * Sets the Product. This method is called from the spec manager, 
	 * and is used as "callback".
	 * @param p The product
	 */
	protected void setProduct(String p) {
		panelSplitting.setSelectedProduct(p);
	}

	/**
	 * Sets the Main PD in the Splitting Panel.
	 * @param p The MainPD
	 * @throws Exception Relays a SplittingException to the caller
	 */
	protected void setMainPD(String p) throws Exception {
		try {
			panelSplittingPDlist.setSelectedMainPD(p);
			return;
		} catch (SplittingException se) {
			logger.error("setMainPD", se);
			// The SplittingException is wrapped in a plain Exception that carries a formatted
			// message, so callers only need to handle Exception.
			throw new Exception(Helper.getExceptionMessage(se.getClass(), se.getMessage()));
		}
	}    
	
	/**
	 * Sets the lot type and sub lot type in the Request Panel.
	 * @param lottype The lot type
	 * @param sublottype The sub lot type
	 */
	protected void setLotTypes(String lottype, String sublottype) {		
		panelRequest.setMaterialType(lottype, sublottype);
	}    
	
	/**
		 * Shows the ERf in the Client-WEB-Interface
		 */
		private void showSplitsheet() {
			logger.info(SHOW_SPLITSHEET);
			
			// The form is copied into erfSpec before the snapshot is taken, so the splitsheet
			// shows unsaved edits. The CT panel is then given the updated spec.
			erfSpec = getFormToData(erfSpec);
			panelCT.set(erfSpec);
			
			int id;
			// A snapshot id of 0 means no snapshot was stored, so no URL is requested.
			if ( (id = m_service.getSpecManager().putSnapshot(erfSpec)) != 0 ) 
			{
				try 
				{
					String url = m_service.getServerInterface().getSplitSheetURL(id);
					m_service.getHelpServer().showFile(url);
				} catch (RemoteException e) 
				{
					logger.error(SHOW_SPLITSHEET,e);
					
				}
			}
		}
	    
		/**
		 * Calls the Calculates of the CT Adder Panel
		 */
		public void calcCTAdder() {
			panelCT.calculate();
		}

		@SuppressWarnings("serial")
        private void initErfTaskExecutionListener() {
            // The previous listener is removed before a new one is created, so each spec has only
            // one approval listener registered.
            if (erfTaskExecutionListener != null) {
                panelTaskList.removeErfTaskExecutionListener(matcher, erfTaskExecutionListener);
            }

            erfTaskExecutionListener = new ErfTaskExecutionListener() {
                
                @Override
                public Map<String, Object> beforeExecution(Map<String, Object> parameter) {
                    boolean result = true;
                    
                    Object source = parameter.get("PARAM_ACTION_SOURCE");
                    // Validation runs for normal task actions that do not come from "other
                    // choices". For actions from "other choices", it runs only if the action state
                    // is the configured ModuleApprove approve state.
                    boolean defaultAction = TaskUtils.isTaskAction(parameter)
                            && !TaskConstants.SOURCE_OTHER_CHOICES.equals(source);
                    boolean approveAtOtherChoices = TaskConstants.SOURCE_OTHER_CHOICES.equals(source)
                            && isActionState(parameter, "EFSA.WF.Task.ModuleApprove.Approve.State");
                    if (defaultAction || approveAtOtherChoices) {
                        result = validateErfSpecOnApprove(parameter);
                    }
                    // The error flag is the inverse of the validation result, so a failed
                    // validation stops the task action.
                    return TaskUtils.insertErrorFlag(parameter, !result);
                }

                @Override
                public Map<String, Object> afterExecution(Map<String, Object> parameter) {
                    boolean result = true;
                    // After execution the error flag is always false.
                    return TaskUtils.insertErrorFlag(parameter, !result);
                }
            };

            panelTaskList.addErfTaskExecutionListener(matcher, erfTaskExecutionListener);
        }

        /**
         * Validate Erf Spec on approval. If the action validation methods return
         * <code>true</code>, the approve action can continue.
         * 
         * @param parameter
         *            the task parameter
         */
        private boolean validateErfSpecOnApprove(Map<String, Object> parameter) {
            logger.info("validateErfSpecOnApprove");
            List<ValidationResult> uncommentedValidationResults = null;
            List<String> validationComments = null;

            // If the module parameter is missing, empty or not a String, the server validation is
            // skipped and only the existing commented results are handled below.
            if (parameter.containsKey("PARAM_ERF_TASK_MODULE")) {
                String module = parameter.get("PARAM_ERF_TASK_MODULE") instanceof String ? (String) parameter.get("PARAM_ERF_TASK_MODULE") : null;
                if (module != null && !module.isEmpty()) {
                    // The progress state is saved first so the finally block can restore it: the
                    // progress display is hidden if it was not showing before, and its previous
                    // text is put back if it was.
                    boolean isShownBefore = isProgressDisplayed();
                    String textBefore = getDisplayedProgressText();
                    try {
                        displayProgress("Validating ERF Spec for Approval");
                        List<ValidationResultItem> result = m_service.getSpecManager().validateErfSpecOnApprove(erfSpec, module);
                        getValidationPanel().updateModelDataForApproval(result);
                        uncommentedValidationResults = getValidationPanel().getModelDataForApproval().getUncommentedValidationResults();
                    } finally {
                        if (!isShownBefore) {
                            hideProgress();
                        } else if (textBefore != null) {
                            displayProgress(textBefore);
                        }
                    }
                } else {
                    logger.debug("Module of task for approve-validation is empty: " + parameter);
                }
            }
            
            // Approval is blocked while any validation result has no requestor comment, and the
            // Validation tab is brought to the front.
            if (uncommentedValidationResults != null && !uncommentedValidationResults.isEmpty()) {
                getValidationPanel().moveTabToForeground();
                PanelSpecEdit.showExistUncommentedValidationIssues(this, uncommentedValidationResults);
                return false;
            } else {
                validationComments = new ArrayList<>();
                // Each commented result becomes a line like "message: comment". Any comment the
                // user already entered is put first, and the lines are joined with ",\n" to form
                // the action comment.
                List<ValidationResult> commentedValidationResults = getValidationPanel().getModelDataForApproval();
                for (ValidationResult validationResult : commentedValidationResults) {
                    validationComments.add(String.format("%s: %s", validationResult.getMessage(), validationResult.getRequestorComment()));
                }
                
                if (validationComments.size() > 0) {
                    if (parameter.containsKey("PARAM_ACTION_COMMENT") && StringUtils.isNotBlank((String) parameter.get("PARAM_ACTION_COMMENT"))) {
                        validationComments.add(0, (String) parameter.get("PARAM_ACTION_COMMENT"));
                    }
                    String comment = StringUtils.join(validationComments, ",\n");
                    parameter.put("PARAM_ACTION_COMMENT", comment);
                }
                
                return true;
            }
        }

        public boolean isActionState(Map<String, Object> params, String actionStateConfigId) {
            if (params == null) {
                return false;
            }
            
            String state = (String)params.get("PARAM_ACTION_STATE");
            // The configured state name is looked up by its config id; if there is no entry, the
            // lookup gives null and the method returns false.
            return (state != null && state.equals(getErfsaService().getConfigManager().getTaskformTemplateStateNames().get(actionStateConfigId)));
        }

        public PanelValidation getValidationPanel() {
            return panelValidation;
        }

        public PanelGeneralInfo getGeneralPanel() {
            return panelGeneral;
        }

        public PanelTaskList getTaskPanel() {
            return panelTaskList;
        }
        
        public String getSpecId() {
            // Returns an empty string rather than null when the spec has no spec system.
            String specRev = "";
            SerializableSpecSystem sss = erfSpec.getSpecSystem();
            if (sss != null) {
                specRev = sss.getSPECID();
            }
            return specRev;
        }
        
        public void cleanUp() {
            panelGeneral.cleanUp();
        }
}
