/*
 * Shows one setup-preparation subspec as a vertical split. The top holds one tab per child of a
 * setup container built from the current spec, and each tab has an editable table. The bottom
 * holds the task list for that spec. Call setErfSpec before any task hook fires, because the hooks
 * read the tabs, and call setPanelSpecSysMgr first, because the hooks submit through m_specmgr. A
 * task-execution listener routes hooks by action state or claim. Setup-done and claim actions
 * submit the edited tabs as an "ERF_SV" subspec, and cleanup-done submits an empty container
 * carrying a termination comment. Each hook's success is turned into an error flag on the returned
 * parameter map.
 */
package com.jalderia.erfsa.client.gui.panelsetupprep;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.svsetup.SVSetupMgr;
import com.jalderia.erfsa.client.bl.tasks.ErfTaskExecutionListener;
import com.jalderia.erfsa.client.bl.tasks.TaskUtils;
import com.jalderia.erfsa.client.gui.buttons.AbstractButtonPanel;
import com.jalderia.erfsa.client.gui.buttons.ErfActionEvent;
import com.jalderia.erfsa.client.gui.buttons.PanelSetupPreparationButtons;
import com.jalderia.erfsa.client.gui.tasks.ErfTaskModuleMatcher;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setupprep.SerSiViewSetupChild;
import com.jalderia.erfsa.serializables.siview.setupprep.SerializableSiViewSetup;
import com.jalderia.erfsa.util.matcher.NullTreatment;

import java.awt.BorderLayout;
import java.io.Serializable;
import java.util.Map;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class PanelSpecSVSetup extends PanelSubspec {
  private static final long serialVersionUID = 1L;

  private SerializableErfSpec m_ErfSpec;
  
  private IPanelSpecSysMgr m_specmgr;

  private JTabbedPane m_tbInput = new JTabbedPane();
  private JSplitPane outerSplitPane;
  private SetupTaskListPanel setupTaskListPanel;
  
  /**
   * This text becomes the comment of the empty container that doBeforeCleanUpDone submits in place
   * of the edited tabs.
   */
  private static String m_sTERMINATECOMMENT = "SVSetup was cleaned due to TERMINATION.";

  public PanelSpecSVSetup(ErfsaService erfsaService) {
    super(erfsaService, new PanelSetupPreparationButtons(erfsaService));

    // The matcher limits which tasks reach the listener below: the name is set to DO_NOT_COMPARE
    // and the module to NULL_MATCHES_BLANK.
    ErfTaskModuleMatcher matcher = new ErfTaskModuleMatcher();
    matcher.setName(null, NullTreatment.DO_NOT_COMPARE, null);
    matcher.setModule(null, NullTreatment.NULL_MATCHES_BLANK, null);
    // The task list starts with no spec, and setErfSpec supplies one later.
    setupTaskListPanel = new SetupTaskListPanel(getErfsaService(), null);
    // Both hooks delegate to private methods, which return the parameter map with an error flag
    // set when their work failed.
    setupTaskListPanel.addErfTaskExecutionListener(matcher, new ErfTaskExecutionListener() {
      public Map<String, Object> beforeExecution(Map<String, Object> parameter) {
        return doBeforeExecution(parameter);
      }

      public Map<String, Object> afterExecution(Map<String, Object> parameter) {
        return doAfterExecution(parameter);
      }
    });

    // setup the layout
    outerSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_tbInput, setupTaskListPanel);
    // A divider at 0.7 gives the tabs 70% of the height at first, and a resize weight of 0.7 hands
    // them 70% of any later growth or shrink.
    outerSplitPane.setDividerLocation(0.7);
    outerSplitPane.setResizeWeight(0.7);
    outerSplitPane.setDividerSize(5);

    add(outerSplitPane, BorderLayout.CENTER);
  }

  /**
   * Nothing is handled here, so PanelSubspec forwards every button event to its own listeners
   * unless the event is already marked handled.
   */
  protected void onButtonPanelAction(ErfActionEvent event) {
  }

  /**
   * This override does not call super. It repeats the parent's button-panel update and also
   * refreshes the enabled states. The tabs are rebuilt first, so later hooks see data for the new
   * spec.
   */
  public void setErfSpec(SerializableErfSpec e) {
    m_ErfSpec = e;

    createSVChildPanels();

    setupTaskListPanel.setErfSpec(m_ErfSpec);

    AbstractButtonPanel buttonPanel = getButtonPanel();
    if (buttonPanel != null) {
      buttonPanel.setErfSpec(m_ErfSpec);
      buttonPanel.setButtonEnabledStates();
    }

  }

  public void refreshTaskTableAsync(boolean forceUpdate) {
    setupTaskListPanel.refreshDataAsync(forceUpdate);
  }

  /**
   * removeAll runs first so repeated setErfSpec calls replace tabs instead of piling them up. A
   * child with lot name "L1" gets the tab title "Setup L1".
   */
  private void createSVChildPanels() {
    m_tbInput.removeAll();
    
    // Generate a SV Setup Container object
    SerializableSiViewSetup sv = SVSetupMgr.generateFromErf(m_ErfSpec);
    
    for (int i=0;i<sv.getChildCount();i++){
      SerSiViewSetupChild child = sv.getChild(i);
      PanelSpecSVSetupChild c = new PanelSpecSVSetupChild();
      c.setData(child);
      m_tbInput.add("Setup "+child.getLOTNAME(), c);
    }
  }
  
  /**
   * Collects the tabs, in tab order, back into a new container. Each cast holds because
   * createSVChildPanels is the only code here that adds tabs. getData commits any cell still being
   * edited.
   */
  private Serializable get() {
    SerializableSiViewSetup sv = new SerializableSiViewSetup();
    for (int i = 0; i < m_tbInput.getComponentCount(); i++) {
      PanelSpecSVSetupChild c = (PanelSpecSVSetupChild) m_tbInput.getComponent(i);
      sv.addChild(c.getData());
    }

    return sv;
  }

  /**
   * This type key is passed with every submitSubSpec call in this class.
   */
  public String getSpectype() {
    return "ERF_SV";
  }

  public void setPanelSpecSysMgr(IPanelSpecSysMgr mgr) {
    m_specmgr = mgr;
  }

  /**
   * Only the setup-done and cleanup-done states do any work here. Any other state keeps result
   * true, so the error flag is false.
   */
  private Map<String, Object> doBeforeExecution(Map<String, Object> parameter) {
    boolean result = true;
    if (isActionState(parameter, "EFSA.WF.Task.SetupExecute.SetupDone.State")) {
      result = doBeforeSetupExecDone();
    } else if (isActionState(parameter, "EFSA.WF.Task.CleanupTerminate.CleanupDone.State")) {
      // The user's comment is read from the parameter map and passed on as the submission comment.
      result = doBeforeCleanUpDone((String) parameter.get("PARAM_ACTION_COMMENT"));
    }

    return TaskUtils.insertErrorFlag(parameter, !result);
  }

  /**
   * Only claim actions trigger a submission; every other action passes with the error flag false.
   */
  private Map<String, Object> doAfterExecution(Map<String, Object> parameter) {
    boolean result = true;
    if (TaskUtils.isClaimAction(parameter)) {
      result = doAfterClaim();
    }

    return TaskUtils.insertErrorFlag(parameter, !result);
  }

  /**
   * Submits the current tab contents with an empty comment after a claim, using the same arguments
   * as the setup-done path.
   */
  private boolean doAfterClaim() {
    String subSpecId = null;
    Serializable subSpec = get();
    if (subSpec == null) {
      return false;
    }
    
    m_specmgr.submitSubSpec(getSpectype(), subSpecId, subSpec, "", 4,true);
    
    return true;
  }
  
  /**
   * If updateProcessHolds reports failure, nothing is submitted and the hook returns false, which
   * sets the error flag.
   */
  private boolean doBeforeSetupExecDone() {
    if(!updateProcessHolds(m_ErfSpec)){
      return false;
    }
    
    String subSpecId = null;
    Serializable subSpec = get();
    if (subSpec == null) {
      return false;
    }
    m_specmgr.submitSubSpec(getSpectype(), subSpecId, subSpec, "", 4,true);
    
    return true;
  }

  /**
   * Ignores the tab edits and submits a fresh container holding only the termination comment. This
   * method always reports success.
   */
  private boolean doBeforeCleanUpDone(String comment) {

    String subSpecId = null;
    SerializableSiViewSetup svsubspec = new SerializableSiViewSetup();
    svsubspec.setComment(m_sTERMINATECOMMENT);
                           
    m_specmgr.submitSubSpec(getSpectype(), subSpecId, svsubspec, comment, 28,false);

    return true;
  }
}
