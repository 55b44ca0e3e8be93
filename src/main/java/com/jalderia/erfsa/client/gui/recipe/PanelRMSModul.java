/*
 * Shows one module's recipe setup: a recipe table above a comment area, above a task list. In the
 * PD list variant the comment area is a tabbed pane that also holds a recipe check tab. When the
 * panel first gets a shown ancestor, the ancestor listener fetches the module's recipe setup list
 * from the recipe spec service, fills the table and check panel, then loads the stored comment
 * subspec. Both steps run at most once per instance. A task execution listener on the task list
 * panel installs a validator before qualifying task actions. That validator runs the recipe check
 * and, on errors, makes the user confirm with a reason, which is written into the action
 * parameters. initGUI must run before any data arrives, because setData, setEnabled, loadSubSpec
 * and detachReferences all use components it creates.
 */
package com.jalderia.erfsa.client.gui.recipe;

import com.jalderia.erfsa.bl.splitting.AUTOMATIONTYPE;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.recipe.ModuleRecipeSetupList;
import com.jalderia.erfsa.client.bl.recipe.ModuleRecipeSetupList_Mgr;
import com.jalderia.erfsa.client.bl.recipe.RecipeSpec;
import com.jalderia.erfsa.client.bl.recipe.RecipeSpecService;
import com.jalderia.erfsa.client.bl.tasks.ErfTaskExecutionListener;
import com.jalderia.erfsa.client.bl.tasks.TaskUtils;
import com.jalderia.erfsa.client.gui.buttons.AbstractButtonPanel;
import com.jalderia.erfsa.client.gui.buttons.ErfActionEvent;
import com.jalderia.erfsa.client.gui.buttons.PanelSetupPreparationButtons;
import com.jalderia.erfsa.client.gui.panelsetupprep.AutomationTypeCellRenderer;
import com.jalderia.erfsa.client.gui.panelsetupprep.IPanelSpecSysMgr;
import com.jalderia.erfsa.client.gui.panelsetupprep.PanelSubspec;
import com.jalderia.erfsa.client.gui.tasks.ConfirmationResult;
import com.jalderia.erfsa.client.gui.tasks.DialogRMSErrorConfirmation;
import com.jalderia.erfsa.client.gui.tasks.ErfTaskModuleMatcher;
import com.jalderia.erfsa.client.gui.tasks.ITaskValidator;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.matcher.ComparatorMode;
import com.jalderia.erfsa.util.matcher.NullTreatment;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanelRMSModul extends PanelSubspec {
	private static final long serialVersionUID = 1L;
	private static final String TITLE_ERROR_REPORT = "RecipeCheck Error Report";
	private static final String RECIPE_CHECK_COMMENT = "Generates Recipe Setup and Checks it";
	private static final String RECIPE_CHECK = "Recipe Check";
	private static final String REALLY_COMPLETE_WITH_ERRORS = "Do you really want to COMPLETE with ERRORS?\nPlease deliver the Reason!";
	private static final String FAILED_CHECK_OVERRIDE = "Recipe Check failed but user wants COMPLETE nevertheless\nOverride reason user comment:\n";
	private static final String COMMENT_TOOLTIP = "Comment is stored in the subspec.";
	private static final String COMMENT = "Comment";
	private static final String ALREADY_LOADED = "loadSubSpec already loaded, do nothing";
	private static final String LOAD_SUB_SPEC = "loadSubSpec ";
	private static final String SET_DATA = "setData ";
	private static final String ERF = "ERF_";
	private static final String SET_ENABLED = "setEnabled ";
	protected static final String STR_TXT_AREA_NAME = "RMSTextArea";

	/**
	 * Starts as the constructor argument and is replaced by the setup list's module name in
	 * setData.
	 */
	private String m_ModuleName;
	private JTable m_recipeInfoTable;

	/**
	 * Set by the first setData call, even with a null list, so every later call returns at once.
	 */
	private boolean m_dataSet = false;
	private RMSTextArea m_text;
	private IPanelSpecSysMgr m_specmgr;
	/**
	 * Static, so every instance uses the service passed to the most recently constructed panel.
	 */
	private static RecipeSpecService m_rsservice;
	/**
	 * Chooses the variant: PD list builds RecipeTablePDList and the tabbed pane with a check tab;
	 * otherwise RecipeTable and a plain text area.
	 */
	private boolean m_bPDList;
	/**
	 * Set after the first loadSubSpec attempt, even a failed one, so the comment is never loaded
	 * twice.
	 */
	private boolean m_bLoaded = false;

	private JSplitPane outerSplitpane = null;
	private JSplitPane innerSplitPane = null;
	private JTabbedPane m_tabbedPane = null;
	/**
	 * Created only in the PD list variant and null otherwise; detachReferences clears it. The task
	 * listener and validator test for null before using it.
	 */
	private PanelRecipeCheck m_panelrecipeCheck;
	/**
	 * Passed as the default spec to loadApplySpec and filled from the UI by get().
	 */
	private RecipeSpec m_RecipeSpec = null;
	private RMSTaskListPanel taskListPanel = null;
	private ErfTaskModuleMatcher matcher = null;
	private ErfTaskExecutionListener erfTaskExecutionListener = null;
	private SerializableErfSpec erfSpec = null;
	private Logger logger = LoggerFactory.getLogger(PanelRMSModul.class);

	/**
	 * taskListPanel is still null here, so setModuleName only stores the name; the task listener
	 * is registered later by initGUI.
	 */
	public PanelRMSModul(final ErfsaService _service,
			final RecipeSpecService _rsservice, final String _module_name,
			final boolean _pdlist) {
		super(_service, new PanelSetupPreparationButtons(_service), _module_name);

		m_rsservice = _rsservice;
		setModuleName(_module_name);

		addAncestorListener(new MyAncestorListener());
		m_bPDList = _pdlist;

		m_RecipeSpec = new RecipeSpec(_module_name);
	}

	/**
	 * Button panel actions are ignored by this panel.
	 */
	@Override
	protected void onButtonPanelAction(ErfActionEvent _e) {
	}

	public String getModuleName() {return m_ModuleName;}
	
	/**
	 * Once the task list exists, a rename also rebuilds the task listener so its matcher compares
	 * against the new module name.
	 */
	private void setModuleName(final String newModulName) {
		m_ModuleName = newModulName;
		if(taskListPanel != null){
			taskListPanel.setModuleName(newModulName);
			initErfTaskExecutionListener();
		}
	}
	
	public SerializableErfSpec getErfSpec() {
		return erfSpec;
	}

	/**
	 * Updates only the button panel; the task list panel receives erfSpec once, when initGUI
	 * constructs it.
	 */
	@Override
	public void setErfSpec(final SerializableErfSpec _erfSpec) {
		this.erfSpec = _erfSpec;
		AbstractButtonPanel buttonPanel = getButtonPanel();
		if (buttonPanel != null) {
			buttonPanel.setErfSpec(erfSpec);
			buttonPanel.setButtonEnabledStates();
		}
	}
	
	/**
	 * Repeated calls clear the previous split panes before building new ones. The inner split
	 * shares extra space evenly; the outer gives 70% to the recipe area and 30% to the task list.
	 */
	public void initGUI() {
		// inner panel with recipe table and subspec panel
		if (innerSplitPane != null) 
			innerSplitPane.removeAll();
		innerSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		innerSplitPane.setResizeWeight(.5);
		innerSplitPane.setDividerLocation(.5);
		innerSplitPane.setDividerSize(3);
		setOpaque(true);
		innerSplitPane.add(initGUITableRecipePart());
		innerSplitPane.add(initGUISubspecPart());
		// outer panel with inner panel taskpanel
		
		taskListPanel = new RMSTaskListPanel(
				getErfsaService(), 
				erfSpec, 
				m_ModuleName);
		// Must follow the construction of taskListPanel, because the listener is registered on it.
		initErfTaskExecutionListener();
		
		if (outerSplitpane != null) 
			outerSplitpane.removeAll();
		outerSplitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, innerSplitPane, taskListPanel);
		outerSplitpane.setResizeWeight(.7);
		outerSplitpane.setDividerLocation(.7);
		outerSplitpane.setDividerSize(5);
		setOpaque(true);
		add(outerSplitpane, BorderLayout.CENTER);
	}

	/**
	 * Any earlier listener is removed together with its matcher before both are replaced, so a
	 * module rename leaves exactly one registration. The new matcher skips the task name and
	 * compares the module ignoring case.
	 */
	private void initErfTaskExecutionListener() {
		if(erfTaskExecutionListener != null) {
			taskListPanel.removeErfTaskExecutionListener(matcher, erfTaskExecutionListener);
		}
		
		matcher = new ErfTaskModuleMatcher();
		matcher.setName(null, NullTreatment.DO_NOT_COMPARE, null);
		matcher.setModule(m_ModuleName, NullTreatment.DO_NOT_COMPARE, ComparatorMode.EQUALS_IGNORE_CASE);
		
		erfTaskExecutionListener = new ErfTaskExecutionListener() {
			@Override
			public Map<String,Object> beforeExecution(Map<String,Object> _map) {
				// result is never set to false, so the error flag inserted below is always false;
				// this method only attaches the validator, which does the real checking.
				boolean result = true;
				if(TaskUtils.isTaskAction(_map)) {
					if(m_panelrecipeCheck != null && isRecipeCheckRequired(_map)) {
						_map.put("PARAM_ACTION_VALIDATOR", new RMSTaskValidator());
						result = true;
					}
				}
				return TaskUtils.insertErrorFlag(_map, !result);
			}
			@Override
			public Map<String,Object> afterExecution(Map<String,Object> _map) {
				boolean result = true;
				// Claiming a task regenerates the recipe check. m_panelrecipeCheck exists only in
				// the PD list variant, so the call is skipped in the other variant.
				if(TaskUtils.isClaimAction(_map) && m_panelrecipeCheck != null) {
					m_panelrecipeCheck.performGenerate("");
				}
				return TaskUtils.insertErrorFlag(_map, !result);
			}
		};
		taskListPanel.addErfTaskExecutionListener(matcher, erfTaskExecutionListener);
	}
	
	/**
	 * Ancestor listener class.
	 */
	private class MyAncestorListener implements AncestorListener {

		private static final String LOG_FUNC1 = "ancestorAdded theEvent=";

		/**
		 * Can fire whenever the panel is re-added to a shown hierarchy; the setup list is fetched
		 * each time, but setData and loadSubSpec act only the first time.
		 */
		@Override
		public void ancestorAdded(AncestorEvent _event) {
			logger.debug(LOG_FUNC1 + _event);

			ModuleRecipeSetupList_Mgr mgr = m_rsservice
					.getModuleRecipeSetupListMgr();
			final String moduleName = getModuleName();
			ModuleRecipeSetupList lst = mgr.getRecipeSetupList(moduleName);

			setData(lst);

			loadSubSpec();
		} 

		@Override
		public void ancestorRemoved(AncestorEvent _event) {
		}

		@Override
		public void ancestorMoved(AncestorEvent _event) {
		}
	}

	/**
	 * The concrete table type chosen here must match the cast in setDataInfo.
	 */
	private JComponent initGUITableRecipePart() {
		if (m_bPDList)
			m_recipeInfoTable = new RecipeTablePDList();
		else
			m_recipeInfoTable = new RecipeTable();

		m_recipeInfoTable.setDefaultRenderer(AUTOMATIONTYPE.class,
				new AutomationTypeCellRenderer());

		JScrollPane scrollPane = new JScrollPane(m_recipeInfoTable);
		scrollPane.getViewport().add(m_recipeInfoTable);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		return scrollPane;
	}

	/**
	 * Reached only from initTabbedPane, which is why the check panel exists only in the PD list
	 * variant.
	 */
	private JPanel initGUITableRecipeCheckPart() {
		m_panelrecipeCheck = new PanelRecipeCheck(new BorderLayout(), m_service, m_rsservice, m_ModuleName);
		return m_panelrecipeCheck;
	}

	/**
	 * The text area shown here holds the comment that loadSubSpec fills from the stored subspec.
	 */
	private JComponent initGUITextPart() {
		m_text = new RMSTextArea();
		m_text.setName(STR_TXT_AREA_NAME);
		
		JScrollPane scrollPane = new JScrollPane(m_text,
			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(400, 20));
		m_text.setEditable(true);
		JPanel myPanel = new JPanel(new BorderLayout());
		myPanel.add(scrollPane, BorderLayout.CENTER);
		return myPanel;
	}

	/**
	 * In the non-PD variant, m_tabbedPane and m_panelrecipeCheck stay null.
	 */
	private JComponent initGUISubspecPart() {
		if (m_bPDList) {
			m_tabbedPane = initTabbedPane();
			return m_tabbedPane;
		}
		return initGUITextPart();
	}

	/**
	 * The comment tab comes first. setData later either selects the check tab or removes it,
	 * depending on whether check data exists.
	 */
	private JTabbedPane initTabbedPane() {
		JTabbedPane tp = new JTabbedPane();
		JComponent comp = null;

		// text-part
		comp = initGUITextPart();
		addTab(tp, comp, "Align-Left-2.gif", COMMENT, COMMENT_TOOLTIP);

		// tableRecipeCheck part
		comp = initGUITableRecipeCheckPart();

		addTab(tp, comp, "wizard.gif", RECIPE_CHECK, RECIPE_CHECK_COMMENT);
		return tp;
	}

	/**
	 * The icon name is resolved relative to this class's package; when the resource is missing,
	 * the URL is null and the tab is added without an icon.
	 */
	private void addTab(final JTabbedPane tp, final JComponent comp,
			final String iconName, final String title, final String tooltip) {
		ImageIcon imgIcon = null;
		URL myurl = this.getClass().getResource(iconName);
		logger.debug("addTab: iconName=" + iconName + ", myurl=" + myurl);
		if (myurl != null)
			imgIcon = new ImageIcon(myurl);
		tp.addTab(title, imgIcon, comp, tooltip);
	}

	/**
	 * Needs m_text, so it may only be called after initGUI.
	 */
	@Override
	public void setEnabled(boolean b) {
		logger.info(SET_ENABLED + b);
		super.setEnabled(b);
		m_text.setEnabled(b);
	}

	/**
	 * The key is built as ERF_ + name with spaces replaced by "" + _R; for example, module "Etch"
	 * gives "ERF_Etch_R".
	 */
	@Override
	public String getSpectype() {
        String moduleName4SpecType = Helper.replace(m_ModuleName, " ", "");
        return ERF + moduleName4SpecType + "_R" ;
	}

	@Override
	public void setPanelSpecSysMgr(final IPanelSpecSysMgr mgr) {
		m_specmgr = mgr;
	}

	/**
	 * Copies the comment text and the recipe check list into m_RecipeSpec. Requires the check
	 * panel, so it only works in the PD list variant.
	 */
	private Serializable get() {
		m_RecipeSpec.setSpecComment(m_text.getText());
		m_RecipeSpec.setRecipeCheckList(m_panelrecipeCheck
				.getRecipeCheckList());

		return m_RecipeSpec;
	}
	
	/**
	 * Looks up the localized names of the setup-done and buddy-approve states by template key; a
	 * key missing from the map adds a null entry.
	 */
	private List<String> getActionStatesForRecipeCheck(){
		List<String> result = new ArrayList<>();
		result.add(getErfsaService().getConfigManager().getTaskformTemplateStateNames().get("EFSA.WF.Task.SetupExecute.SetupDone.State"));
		result.add(getErfsaService().getConfigManager().getTaskformTemplateStateNames().get("EFSA.WF.Task.SetupBuddyCheck.Approve.State"));
		return result;
	}
	
	/**
	 * removeAll on a copy returns true when at least one task state equals an action state, while
	 * leaving the caller's list untouched. For example, states [Open, SetupDone-name] give true
	 * and [Open] gives false. A wrongly typed entry throws ClassCastException, which is logged and
	 * treated as false.
	 */
	private boolean isRecipeCheckRequired(Map<String,Object> _params) {
		if(_params == null) {
			return false;
		}
		try {
			List<String> taskStates = (List<String>) _params.get("PARAM_ERF_TASK_STATE_NAMES");
			return taskStates != null && (new ArrayList<String>(taskStates)).removeAll(getActionStatesForRecipeCheck());
		}
		catch(Exception ex) {
			logger.warn("isMMCheckRequired failed:" + ex);
			return false;
		}
	}

	/**
	 * An empty check result clears the stored report and override comment and allows the action.
	 * Otherwise the user must confirm with a non-blank reason, or false blocks the action. On
	 * confirmation the parameters are rewritten so that a comment is required and pre-filled.
	 */
	private boolean evalRecipeCheck(String _chkResult, Map<String,Object> _params) {
		boolean checkOk = Helper.isStrEmpty(_chkResult);

		if (checkOk) {
			m_RecipeSpec.setCheckRecipeReport("");
			m_RecipeSpec.setCheckErrorOverrideComment("");
		} else {
			ConfirmationResult option = showRecipeCheckError(TITLE_ERROR_REPORT);
			// A null result, such as a dialog closed without a choice, blocks the action in the
			// same way as a refusal.
			if(option == null || option.getResult() != ConfirmationResult.Result.Confirmed) {
				return false;
			}
			else if(option.getResult() == ConfirmationResult.Result.Confirmed && StringUtils.isBlank(option.getComment())) {
				return false;
			}
			else {
				//add action-user-comment to a possibly already existing user-comment
				String comment1 = (String) _params.get("PARAM_ACTION_COMMENT");
				String comment2 = option.getComment();
				// An existing action comment "done" and the reason "drift" are joined by
				// Helper.join with " -- ", for example into "done -- drift".
				String comment = Helper.join(new Object[] {comment1, comment2}, " -- ", false);
				
				_params.put("PARAM_ACTION_COMMENT", comment);
				_params.put("PARAM_COMMENT_REQUIRED", Boolean.TRUE);
				_params.put("PARAM_ACTION_COMMENT_CAPTION", REALLY_COMPLETE_WITH_ERRORS);
				
				StringBuffer reportBuf = new StringBuffer();
				m_panelrecipeCheck.fillCheckReport(reportBuf);
				
				// The prefix is the check report followed by the override notice, mapped to each
				// of the two action states so that the required comment carries it in those
				// states.
				String prefix = reportBuf.toString() + "\n" + FAILED_CHECK_OVERRIDE;
				Map<String, String> prefixMap = new HashMap<String, String>();
				for(String state : getActionStatesForRecipeCheck()) {
					prefixMap.put(state, prefix);
				}
				
				_params.put("PARAM_REQUIRED_COMMENT_PREFIXES", prefixMap);
			}
			
			checkOk = true;
		}
		return checkOk;
	}
	
	private ConfirmationResult showRecipeCheckError(final String _title) {
		StringBuffer reportBuf = new StringBuffer();
		m_panelrecipeCheck.fillCheckReport(reportBuf);
		
		// The result is read right after setVisible returns.
		DialogRMSErrorConfirmation confirmationDialog = new DialogRMSErrorConfirmation(this, _title, reportBuf.toString());
		confirmationDialog.setVisible(true);
		
		return confirmationDialog.getResult();
	}

	public IPanelSpecSysMgr getSpecMgr() {
		return m_specmgr;
	}

	/**
	 * The tabbed pane exists only in the PD list variant. Adopting the list's module name rebuilds
	 * the task listener once the task list exists.
	 */
	public void setData(final ModuleRecipeSetupList _recipeSetupList) {
		logger.info(SET_DATA);
		if (m_dataSet)
			return;

		setDataInfo(_recipeSetupList);
		boolean recipeCheckHasData = false;
		recipeCheckHasData = setDataCheck(_recipeSetupList);
		// the tabbed pane only exists for the PD list variant
		if (m_tabbedPane != null) {
			if (recipeCheckHasData)
				m_tabbedPane.setSelectedComponent(m_panelrecipeCheck); //setze default-comp auf checktab
			else
				m_tabbedPane.remove(m_panelrecipeCheck); //entferne checktab
		}

		if (_recipeSetupList != null)
			setModuleName(_recipeSetupList.getModuleName());
		m_dataSet = true;
	}

	/**
	 * Without a check panel this returns false, so the non-PD variant never reports check data.
	 */
	private boolean setDataCheck(final ModuleRecipeSetupList _recipeSetupList) {
		boolean hasData = false;
		if (m_panelrecipeCheck != null) {
			hasData = m_panelrecipeCheck.initCheckData(_recipeSetupList);
		}
		return hasData;
	}

	private void setDataInfo(final ModuleRecipeSetupList _recipeSetupList) {
		if (m_recipeInfoTable != null) {
			if (!m_bPDList)
				((RecipeTable) m_recipeInfoTable).setData(_recipeSetupList);
			else
				((RecipeTablePDList) m_recipeInfoTable)
						.setData(_recipeSetupList);
		}
	}

	/**
	 * The text is cleared first, so a failed load or an unexpected result type leaves it empty.
	 * Any exception, including one from a spec manager that was never set, shows a message instead
	 * of propagating.
	 */
	private void loadSubSpec() {
		logger.info(LOAD_SUB_SPEC);

		if (m_bLoaded) {
			logger.info(ALREADY_LOADED);
			return;
		}

		m_text.setText(null); // hier kommt die comment

		try {
			Serializable s = m_specmgr.loadApplySpec(getSpectype(), m_RecipeSpec);
			if (s instanceof RecipeSpec) {
				RecipeSpec loaded = (RecipeSpec) s;
				m_text.setText(loaded.getSpecComment());
			}
			else if(s instanceof String) {
				m_text.setText((String)s);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Error during loading Comment field.");
		}

		m_bLoaded = true;
	}

	/**
	 * Requires initGUI to have run, since innerSplitPane is used without a null check. It removes
	 * the first registered ancestor listener, then drops the spec manager, the tabs and the check
	 * panel before removing all children.
	 */
	public void detachReferences() {
		Component[] components = innerSplitPane.getComponents();
		for (Component component : components) {
			if (component instanceof JScrollPane) {
				((JScrollPane) component).getColumnHeader().removeAll();
			}
			innerSplitPane.remove(component);
		}
		removeAncestorListener(getAncestorListeners()[0]);
		m_specmgr = null;
		if (m_tabbedPane != null)
			m_tabbedPane.removeAll();
		m_tabbedPane = null;
		if (m_panelrecipeCheck != null)
			m_panelrecipeCheck.detachReferences();
		m_panelrecipeCheck = null;
		removeAll();
	}

	/**
	 * Installed only after beforeExecution has confirmed that m_panelrecipeCheck is non-null. It
	 * runs a fresh check and applies the confirmation rules of evalRecipeCheck.
	 */
	private class RMSTaskValidator implements ITaskValidator {
		@Override
		public boolean validate(Map<String,Object> _params) {
			return evalRecipeCheck(m_panelrecipeCheck.performCheck(), _params);
		}
	}
}
