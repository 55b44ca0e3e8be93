/*
 * Adds a lot attach button after the buttons of the setup preparation panel and enables it only
 * for a full spec whose allowed workflow actions include lot attach. It listens to the shared
 * progress utility and re-evaluates when a progress event names the setup preparation card. While
 * initializing, or with no full spec, the button stays disabled without asking the permission
 * manager. After each evaluation it notifies its own change listeners, then lets the parent
 * evaluate its buttons.
 */
package com.jalderia.erfsa.client.gui.buttons;

import com.jalderia.erfsa.bl.workflow.WFActionsEnum;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.UpdateWFActionsException;
import com.jalderia.erfsa.client.gui.util.PanelProgressUtil;
import com.jalderia.erfsa.client.gui.util.ProgressStateChangeEvent;
import com.jalderia.erfsa.serializables.ErfSpecWFActionsAllowed;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.ObjectUtils;
import org.slf4j.LoggerFactory;

/**
 * 
 * Button panel for the lot attach controls.<br>
 * <br>
 * 
 */

@SuppressWarnings("serial")
public class PanelLotAttachButtons extends PanelSetupPreparationButtons
		implements ChangeListener {

	private static final long serialVersionUID = 1L;

	private ButtonPanelButton btnLotAttach;
		
	private List<ChangeListener> buttonChangeListeners = new ArrayList<ChangeListener>();

	

	/**
	 * Creates the button panel and appends the lot attach button after the
	 * inherited buttons.
	 * 
	 * @param service
	 *            the service used by the panel
	 */
	public PanelLotAttachButtons(ErfsaService service) {
		super(service);

		// Registers with the progress utility singleton so stateChanged is called on progress
		// changes.
		PanelProgressUtil.getInstance().addChangeListener(this);

		
		// Places the new button in the next free column of row 0; with three inherited buttons it
		// lands at x = 3.
		int siblingCount = getContent().size();
		
		btnLotAttach = new ButtonPanelButton(ErfActionType.ATTACH_LOTS);
		addButton(btnLotAttach, siblingCount, 0);
	}

	/**
	 * Sets the lot attach button as appropriate to the WF actions allowed for
	 * the current spec.
	 */
	@Override
	public void setButtonEnabledStates() {
		try {

			// Skips the permission query while initializing, leaving the button disabled.
			boolean initializing = PanelProgressUtil.getInstance()
					.isInitializing();

			SerializableErfSpec spec = getErfBag().getFirstSpec();

			boolean isLotAttachEnabled = false;

			 if (!initializing && spec != null) {
			
			
				// Progress state and text are saved so the error path can restore the progress
				// display after its dialog.
				boolean progress = isProgressDisplayed();
				String originalMessage = getDisplayedProgressText();

				ErfSpecWFActionsAllowed allowedMap = null;
				try {
					// Looks up allowed workflow actions by the id of the first full spec only.
					allowedMap = m_service.getPermissionManager()
							.getAllowedWFActions(spec.getErfId());
				} catch (UpdateWFActionsException ue) {

					String message = ue.getLocalizedMessage();
					// Progress is hidden before the dialog and shown again with its old text only
					// if it was displayed before.
					hideProgress();
					if (ue.getCause() != null) {
						message = message + "\n"
								+ ue.getCause().getLocalizedMessage();
					}
					showMessage(message, "Update action states",
							new Object[] { "Ok" }, JOptionPane.OK_OPTION, true);

					if (progress && originalMessage != null) {
						displayProgress(originalMessage);
					}
				} finally {
					// Leaves no progress display behind when none was showing before the query.
					if (!progress) {
						hideProgress();
					}
				}

				// After a failed query the map stays null, so the button ends up disabled.
				if (allowedMap != null) {

					isLotAttachEnabled = allowedMap
							.isActionAllowed(WFActionsEnum.LOTATTACH);

				}
			}

			btnLotAttach.setEnabled(isLotAttachEnabled);
			// Listeners are notified after every evaluation, even if the enabled state did not
			// change.
			fireButtonStateChanged(new ChangeEvent(this));
		} catch (Exception e) {
			// Errors are logged and swallowed; if thrown before the button update, its previous
			// state is kept.
			LoggerFactory.getLogger(PanelLotAttachButtons.class).error(
					"setButtonEnabledStates failed: " + e.getMessage(), e);
		}
		
	    // The parent panel evaluates its own buttons even if the lot attach part failed.
	    super.setButtonEnabledStates();
	}


	public boolean isLotAttachEnabled() {
		return btnLotAttach.isEnabled();
	}



	/* Observing the progress state changes */
	@Override
	public void stateChanged(ChangeEvent e) {
		if (e == null || !(e instanceof ProgressStateChangeEvent)) {
			return;
		}

		ProgressStateChangeEvent psce = (ProgressStateChangeEvent) e;

		// Null-safe comparison; progress events for any other card are ignored.
		if (ObjectUtils.equals(psce.getCardName(), "panelSetupPrep")) {
			setButtonEnabledStates();
		}

	}

	public void addButtonStateChangeListener(ChangeListener listener) {

		// Null listeners are ignored; adding one twice makes it notified twice.
		if (listener == null) {
			return;
		}

		buttonChangeListeners.add(listener);
	}

	public void removeButtonStateChangeListener(ChangeListener listener) {
		buttonChangeListeners.remove(listener);
	}

	private void fireButtonStateChanged(ChangeEvent changeEvent) {
		for (ChangeListener listener : buttonChangeListeners) {
			listener.stateChanged(changeEvent);
		}
	}

}
