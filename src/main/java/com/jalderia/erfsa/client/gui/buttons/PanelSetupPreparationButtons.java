/*
 * Shows a single row of four action buttons for the setup-preparation view and keeps their enabled
 * states in step with progress. The panel registers on the shared PanelProgressUtil singleton.
 * Each progress event for the "panelSetupPrep" card recomputes the states from the first spec in
 * the bag and the service's permission manager. While the progress utility reports initialization,
 * all four buttons are disabled.
 */
package com.jalderia.erfsa.client.gui.buttons;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.util.PanelProgressUtil;
import com.jalderia.erfsa.client.gui.util.ProgressStateChangeEvent;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.ObjectUtils;

public class PanelSetupPreparationButtons extends AbstractButtonPanel implements ChangeListener {
  private static final long serialVersionUID = 1L;

  private ButtonPanelButton btnBackToList;
  private ButtonPanelButton btnDetailsEdit;
  private ButtonPanelButton btnView;
  private ButtonPanelButton btnComment;


  public PanelSetupPreparationButtons(ErfsaService service) {
    super(service);
    // Registering on the singleton delivers progress events for every card to this panel, so
    // stateChanged must filter them.
    PanelProgressUtil.getInstance().addChangeListener(this);


    btnBackToList = new ButtonPanelButton(ErfActionType.BACK_TO_LIST);
    addButton(btnBackToList, 0, 0);

    btnDetailsEdit = new ButtonPanelButton(ErfActionType.EDIT_DETAILS);
    addButton(btnDetailsEdit, 1, 0);

    btnView = new ButtonPanelButton(ErfActionType.VIEW);
    addButton(btnView, 2, 0);

    btnComment = new ButtonPanelButton(ErfActionType.COMMENT);
    addButton(btnComment, 3, 0);

  }



  /**
   * View needs a non-null spec before it asks mayView, while Comment passes the spec to
   * mayCommentErf even when it is null.
   */
  @Override
  public void setButtonEnabledStates() {
    SerializableErfSpec spec = getErfBag().getFirstSpec();
    setEnabled(false);
    boolean initializing = PanelProgressUtil.getInstance().isInitializing();

    btnBackToList.setEnabled(!initializing);
    btnDetailsEdit.setEnabled(!initializing);
    boolean viewEnabled = !initializing && spec != null && m_service.getPermissionManager().mayView(spec);
    btnView.setEnabled(viewEnabled);
    boolean commentEnabled = !initializing && m_service.getPermissionManager().mayCommentErf(spec);
    btnComment.setEnabled(commentEnabled);

    // Relayout is requested after the flags change.
    revalidate();
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    // Only a ProgressStateChangeEvent whose card name equals "panelSetupPrep" triggers a refresh.
    // ObjectUtils.equals returns false for a null card name rather than throwing.
    if (e != null && e instanceof ProgressStateChangeEvent && ObjectUtils.equals(((ProgressStateChangeEvent) e).getCardName(), "panelSetupPrep")) {
      setButtonEnabledStates();
    }
  }
}
