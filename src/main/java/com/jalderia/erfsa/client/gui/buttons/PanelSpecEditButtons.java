/*
 * Shows the action buttons for editing one spec in two rows: save, view and delete actions first,
 * then navigation and workflow actions. Enabled states are recomputed in three cases: at the end
 * of construction, when the task proxy calls validateAllTasks on the listener registered here, and
 * on progress events for the "panelSpecEdit" card. Most buttons combine the initializing flag with
 * a permission check. Submit, Submit Repair, Cancel and Terminate instead follow the workflow
 * actions the permission manager allows for the first spec's erf id. A progress message is shown
 * during that lookup and then restored or hidden.
 */
package com.jalderia.erfsa.client.gui.buttons;

import com.jalderia.erfsa.bl.workflow.WFActionsEnum;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.UpdateWFActionsException;
import com.jalderia.erfsa.client.bl.tasks.AbstractErfTaskListener;
import com.jalderia.erfsa.client.bl.tasks.ErfTaskListListener;
import com.jalderia.erfsa.client.gui.util.PanelProgressUtil;
import com.jalderia.erfsa.client.gui.util.ProgressStateChangeEvent;
import com.jalderia.erfsa.serializables.ErfSpecWFActionsAllowed;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanelSpecEditButtons extends AbstractButtonPanel implements ChangeListener {


  private static final long serialVersionUID = 1L;
  private Logger logger = LoggerFactory.getLogger(PanelSpecEditButtons.class);
  private ButtonPanelButton btnSave;
  private ButtonPanelButton btnSaveNew;
  private ButtonPanelButton btnSaveRev;
  private ButtonPanelButton btnComment;
  private ButtonPanelButton btnPreview;
  private ButtonPanelButton btnView;
  private ButtonPanelButton btnDelete;
  private ButtonPanelButton btnBackToList;
  private ButtonPanelButton btnSetupPrep;
  private ButtonPanelButton btnAttachLots;
  private ButtonPanelButton btnSubmit;
  private ButtonPanelButton btnSubmitRepair;
  private ButtonPanelButton btnCancel;
  private ButtonPanelButton btnTerminate;
  /**
   * Stays null unless RMS checking was enabled in the config when the panel was built, so every
   * use must check for null first.
   */
  private ButtonPanelButton btnRMSCheck;


  public PanelSpecEditButtons(ErfsaService service) {
    super(service);

    // The anonymous task listener calls back into this panel's setButtonEnabledStates whenever the
    // task proxy asks it to validate all tasks.
    ErfTaskListListener erfTaskListener = new AbstractErfTaskListener() {
      @Override
      public void validateAllTasks() {
        PanelSpecEditButtons.this.setButtonEnabledStates();
      }
    };
    // The listener is given the spec that is first in the bag when the panel is constructed.
    erfTaskListener.setMetaInfo(getErfBag().getFirstSpec());
    service.getTaskProxy().addErfTaskListListener(erfTaskListener);

    PanelProgressUtil.getInstance().addChangeListener(this);

    btnSave = new ButtonPanelButton(ErfActionType.SAVE);
    addButton(btnSave, 0, 0);
    btnSaveNew = new ButtonPanelButton(ErfActionType.SAVE_NEW);
    addButton(btnSaveNew, 1, 0);
    btnSaveRev = new ButtonPanelButton(ErfActionType.SAVE_REV);
    addButton(btnSaveRev, 2, 0);
    btnComment = new ButtonPanelButton(ErfActionType.COMMENT);
    addButton(btnComment, 3, 0);
    btnPreview = new ButtonPanelButton(ErfActionType.PREVIEW);
    addButton(btnPreview, 4, 0);
    btnView = new ButtonPanelButton(ErfActionType.VIEW);
    addButton(btnView, 5, 0);
    btnDelete = new ButtonPanelButton(ErfActionType.DELETE);
    addButton(btnDelete, 6, 0);
    // The config is read only once here, so enabling RMS checking later does not add the button to
    // an existing panel.
    if (m_service.getConfigManager().isRmsCheckEnabled()) {
      btnRMSCheck = new ButtonPanelButton(ErfActionType.RMS_CHECK);
      addButton(btnRMSCheck, 7, 0);
    }

    // The second row starts again at position 0.
    btnBackToList = new ButtonPanelButton(ErfActionType.BACK_TO_LIST);
    addButton(btnBackToList, 0, 1);
    btnSetupPrep = new ButtonPanelButton(ErfActionType.SETUP_PREPARE);
    addButton(btnSetupPrep, 1, 1);
    btnAttachLots = new ButtonPanelButton(ErfActionType.ATTACH_LOTS);
    addButton(btnAttachLots, 2, 1);
    btnSubmit = new ButtonPanelButton(ErfActionType.SUBMIT);
    addButton(btnSubmit, 3, 1);
    btnSubmitRepair = new ButtonPanelButton(ErfActionType.SUBMIT_REPAIR);
    addButton(btnSubmitRepair, 4, 1);
    btnCancel = new ButtonPanelButton(ErfActionType.CANCEL);
    addButton(btnCancel, 5, 1);
    btnTerminate = new ButtonPanelButton(ErfActionType.TERMINATE);
    addButton(btnTerminate, 6, 1);

    // The first computation runs only after every button field has been assigned, because
    // setButtonEnabledStates uses them all.
    setButtonEnabledStates();
  }


  /**
   * Any exception is logged and the remaining buttons keep their previous state. Revalidation
   * always runs in the finally block.
   */
  @Override
  public void setButtonEnabledStates() {
    logger.info("setButtonEnabledStates");
    try {
      SerializableErfSpec spec = getErfBag().getFirstSpec();
      setEnabled(false);
      // A null spec counts as the new splitting type, so without a spec Save New depends only on
      // initialization and mayCopyErf.
      boolean bNewSplittingType = spec == null || spec.isNewSplittingType();
      boolean initializing = PanelProgressUtil.getInstance().isInitializing();

      boolean saveEnabled = !initializing && spec != null && m_service.getPermissionManager().maySaveErf(spec);
      btnSave.setEnabled(saveEnabled);
      boolean saveNewEnabled = !initializing && m_service.getPermissionManager().mayCopyErf() && bNewSplittingType;
      btnSaveNew.setEnabled(saveNewEnabled);
      boolean saveRevEnabled = !initializing && m_service.getPermissionManager().mayCopyErf();
      btnSaveRev.setEnabled(saveRevEnabled);
      boolean commentEnabled = !initializing && m_service.getPermissionManager().mayCommentErf(spec);
      btnComment.setEnabled(commentEnabled);
      boolean previewEnabled = !initializing && m_service.getPermissionManager().mayPreviewErf();
      btnPreview.setEnabled(previewEnabled);
      boolean viewEnabled = !initializing && spec != null && m_service.getPermissionManager().mayView(spec);
      btnView.setEnabled(viewEnabled);

      // Builds the owner and revision arrays for mayDelErf. A null spec gives two empty arrays.
      // Owner "A" with a null revision gives {"A"} and {""}. A null owner gives an empty owner
      // array but a one-element revision array holding the revision as returned.
      String ownerId = null;
      String specRev = "";
      String[] ownerIds = new String[0];
      String[] specRevs = new String[0];

      if (spec != null) {
        ownerId = spec.getGeneral().getOwnerId();
        specRev = spec.getSpecSystem().getSPECREV();
        if (ownerId != null) {
          ownerIds = new String[] {ownerId};
        }
        if (ownerId != null && specRev == null) {
          specRev = "";
        }
        specRevs = new String[] {specRev};
      }
      boolean deleteEnabled = !initializing && m_service.getPermissionManager().mayDelErf(ownerIds, specRevs);
      btnDelete.setEnabled(deleteEnabled);

      // Back to List stays enabled even during initialization.
      btnBackToList.setEnabled(true);
      boolean setupPrepEnabled = !initializing && m_service.getPermissionManager().maySetupErf();
      btnSetupPrep.setEnabled(!initializing && setupPrepEnabled);

      btnAttachLots.setEnabled(!initializing);

      boolean submitOrResubmitEnabled = false;
      boolean submitRepairEnabled = false;
      boolean cancelEnabled = false;
      boolean terminateEnabled = false;

      // All four workflow flags stay false unless the panel is not initializing and a spec exists.
      if (!initializing && spec != null) {

        ErfSpecWFActionsAllowed wfActions = null;
        // Saves whether a progress message was already showing, and its text, so the temporary
        // "Update action states" message can be undone afterwards.
        boolean progress = isProgressDisplayed();
        String originalMessage = getDisplayedProgressText();
        try {
          displayProgress("Update action states");
          wfActions = m_service.getPermissionManager().getAllowedWFActions(spec.getErfId());
        } catch (UpdateWFActionsException ex) {
          String message = ex.getLocalizedMessage();
          hideProgress();
          if (ex.getCause() != null) {
            message += "\n" + ex.getCause().getLocalizedMessage();
          }
          showMessage(message, "Update action states", new Object[] {"Ok"}, 0, true);
          if (progress && originalMessage != null) {
            displayProgress(originalMessage);
          }
        } finally {
          // Progress is hidden only if none was showing before and initialization is not under
          // way. A message that was already up, or one used by initialization, is left in place.
          if (!progress && !PanelProgressUtil.getInstance().isInitializing()) {
            hideProgress();
          }
        }
        if (wfActions != null) {
          // Submit is enabled when either SUBMIT or RESUBMIT is allowed.
          submitOrResubmitEnabled = wfActions.isActionAllowed(WFActionsEnum.SUBMIT) || wfActions.isActionAllowed(WFActionsEnum.RESUBMIT);
          submitRepairEnabled = wfActions.isActionAllowed(WFActionsEnum.SUBMITREPAIR);
          cancelEnabled = wfActions.isActionAllowed(WFActionsEnum.CANCEL);
          terminateEnabled = wfActions.isActionAllowed(WFActionsEnum.TOTERMINATE);
        }
      }
      btnSubmit.setEnabled(submitOrResubmitEnabled);
      btnSubmitRepair.setEnabled(submitRepairEnabled);
      btnCancel.setEnabled(cancelEnabled);
      btnTerminate.setEnabled(terminateEnabled);
      if (btnRMSCheck != null) {
        btnRMSCheck.setEnabled(!initializing);
      }
    } catch (Exception e) {
      logger.error("setButtonEnabledStates failed: " + e.getMessage(), e);
    } finally {
      revalidate();
    }
  }



  @Override
  public void stateChanged(ChangeEvent e) {
    // The same filter applies as on the other panels, matching the "panelSpecEdit" card.
    if (e != null && e instanceof ProgressStateChangeEvent && ObjectUtils.equals(((ProgressStateChangeEvent) e).getCardName(), "panelSpecEdit")) {
      setButtonEnabledStates();
    }
  }



}
