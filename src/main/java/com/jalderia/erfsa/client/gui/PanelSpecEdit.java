/*
 * Hosts the edit screen for one ERF spec and turns its button events into save, delete, view,
 * preview, comment, submit, cancel, terminate and RMS-check flows, passing any event it leaves
 * unhandled on to its own registered listeners. The edited spec lives in erfSpec and is refreshed
 * from the form through getFormToData before each flow that reads it. After each load or
 * successful save, a second SerializableErfSpec built from it is kept in oldErfSpec, and equals()
 * against that baseline decides whether there are unsaved edits. Submit, cancel and terminate
 * first ask the spec manager whether the workflow action is allowed in the spec's state, then
 * validate, save and send the action. After each step, updateMyPanel pushes the resulting spec
 * back into the sub-panels and buttons.
 */
package com.jalderia.erfsa.client.gui;

import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.bl.workflow.WFActionsEnum;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.buttons.ErfActionEvent;
import com.jalderia.erfsa.client.gui.buttons.ErfActionListener;
import com.jalderia.erfsa.client.gui.buttons.PanelSpecEditButtons;
import com.jalderia.erfsa.client.gui.panelspecedit.PanelSpecEditPanel;
import com.jalderia.erfsa.client.gui.panelspecedit.PanelSpecEditSPECID;
import com.jalderia.erfsa.client.gui.recipe.rms.DialogRmsQueryResult;
import com.jalderia.erfsa.client.gui.util.PanelProgressUtil;
import com.jalderia.erfsa.client.gui.util.UIFactory;
import com.jalderia.erfsa.serializables.ErfError;
import com.jalderia.erfsa.serializables.erfspec.ErfRequestor;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.erfsa.serializables.erfspec.ValidationResult;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.ValidationResultUtils;
import com.jalderia.specsys.serializables.SubmitSpecRev;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanelSpecEdit extends PanelErfsaService {

	private static final long serialVersionUID = 1L;

	private Logger logger = LoggerFactory.getLogger(PanelSpecEdit.class);

	/**
	 * Request code that makes getComment prompt for a free-text comment; code 2 asks for a yes/no
	 * confirmation instead.
	 */
	private static final int OPTION_SAVEASNEW = 1;
	private static final String ADD_COMMENT_FOR = "Add comment for ";
	/**
	 * Outer listeners that receive each button event this panel does not mark as handled. The set
	 * is a HashSet, so the order in which listeners are called is not fixed.
	 */
	private Set<ErfActionListener> erfActionListeners = new HashSet<ErfActionListener>();

	/**
	 * Working spec that the form is written into and that is sent to the server.
	 */
	private SerializableErfSpec erfSpec = new SerializableErfSpec();
	/**
	 * Baseline for change detection. It is null for a brand-new spec or right after setSpecToNew
	 * or setSpecToNewRev, which makes checkForSavingSpecChanges ask before continuing.
	 */
	private SerializableErfSpec oldErfSpec = null;

	private PanelSpecEditPanel panel;

	private PanelSpecEditButtons panelButtons = new PanelSpecEditButtons(m_service);

	private PanelSpecEditSPECID m_panelSpecId;

	public PanelSpecEdit(ErfsaService a_erfService) {
		super(new BorderLayout(5, 5), a_erfService);

		panel = new PanelSpecEditPanel(m_service);

		// Any exception from a button flow is logged and shown in a single Ok dialog here, so one
		// failed action does not end event dispatch.
		panelButtons.addErfActionListener(new ErfActionListener() {

			@Override
			public void erfActionPerformed(ErfActionEvent event) {

				try {
					panelButtonsAction(event);
				} catch (Exception ex) {
					logger.error(Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), ex);
					showMessage(Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
							"Spec edit action",
							new Object[] { "Ok" }, JOptionPane.OK_OPTION);
				}
			}

		});

		m_panelSpecId = new PanelSpecEditSPECID(a_erfService);
		add(m_panelSpecId, BorderLayout.NORTH);
		add(panel, BorderLayout.CENTER);
		add(panelButtons, BorderLayout.SOUTH);
	}

	/**
	 * Each case that marks the event handled stops it here. Cases that leave it unhandled, and any
	 * value not listed, fall through to the outer listeners at the end of the method.
	 */
	private void panelButtonsAction(ErfActionEvent event) throws Exception {
		if (!event.isHandled()) {
			switch (event.getValue()) {
			// Navigation actions go ahead only when the save check returns true. If the user
			// cancels the save prompt, the event is marked handled so the outer listeners never
			// navigate away.
			case BACK_TO_LIST:
			case ATTACH_LOTS:
			case SETUP_PREPARE:
				if (!checkForSavingSpecChanges()) {
					event.setHandled();
				}
				break;
			case DELETE:
				// A declined or failed delete consumes the event. A successful delete stays
				// unhandled, so the outer listeners can react, for example by leaving the editor.
				if (!deleteSpecPhysically()) {
					event.setHandled();
				}
				break;
			case VIEW:
				// Only a frozen spec is opened for viewing. The module is passed as null, and the
				// event is consumed either way.
				if (erfSpec != null && erfSpec.isFrozen()) {
					String module = null;
					viewErfSpec(erfSpec.getSpecSystem().getSPECID(), erfSpec.getSpecSystem().getSPECREV(), module);
				}
				event.setHandled();
				break;
			case PREVIEW:
				// Preview runs only when the save check lets the action go ahead, so a cancelled
				// save prompt also skips the preview.
				if (checkForSavingSpecChanges()) {
					previewErfSpec(erfSpec);
				}
				event.setHandled();
				break;
			case SAVE:
				try {
					// The "panelSpecEdit" initializing flag stays on for the whole flow. Methods
					// further down check isInitializing() to decide whether to hide the progress
					// display themselves, and the finally clears the flag even if the flow throws.
					PanelProgressUtil.getInstance().setInitializing(true, "panelSpecEdit");
					getFormToData();
					saveSpec(true);
				} finally {
					PanelProgressUtil.getInstance().setInitializing(false, "panelSpecEdit");
				}
				event.setHandled();
				break;
			case SAVE_NEW:
				try {
					PanelProgressUtil.getInstance().setInitializing(true, "panelSpecEdit");
					saveSpecAsNew();
				} finally {
					PanelProgressUtil.getInstance().setInitializing(false, "panelSpecEdit");
				}
				event.setHandled();
				break;
			case SAVE_REV:
				try {
					PanelProgressUtil.getInstance().setInitializing(true, "panelSpecEdit");
					saveSpecAsNewRev(true);
				} finally {
					PanelProgressUtil.getInstance().setInitializing(false, "panelSpecEdit");
				}
				event.setHandled();
				break;
			case COMMENT:
				try {
					PanelProgressUtil.getInstance().setInitializing(true, "panelSpecEdit");
					commentErfSpec(erfSpec);
				} finally {
					PanelProgressUtil.getInstance().setInitializing(false, "panelSpecEdit");
				}
				event.setHandled();
				break;
			case SUBMIT:
				try {
					PanelProgressUtil.getInstance().setInitializing(true, "panelSpecEdit");
					// An existing SPECID makes this a resubmit; without one it is a first submit.
					submitErf(erfSpec.getSpecSystem().hasSpecId());
				} finally {
					PanelProgressUtil.getInstance().setInitializing(false, "panelSpecEdit");
				}
				event.setHandled();
				break;
			case SUBMIT_REPAIR:
				try {
					PanelProgressUtil.getInstance().setInitializing(true, "panelSpecEdit");
					submitRepairErf();
				} finally {
					PanelProgressUtil.getInstance().setInitializing(false, "panelSpecEdit");
				}
				event.setHandled();
				event.setHandled();
				break;
			case CANCEL:
				try {
					PanelProgressUtil.getInstance().setInitializing(true, "panelSpecEdit");
					cancelErf();
				} finally {
					PanelProgressUtil.getInstance().setInitializing(false, "panelSpecEdit");
				}
				event.setHandled();
				break;
			case TERMINATE:
				try {
					PanelProgressUtil.getInstance().setInitializing(true, "panelSpecEdit");
					terminateErf();
				} finally {
					PanelProgressUtil.getInstance().setInitializing(false, "panelSpecEdit");
				}
				event.setHandled();
				break;
			case RMS_CHECK:
				// The RMS query dialog is parented to the enclosing frame and receives the button
				// panel and the current spec.
				Frame frame = JOptionPane.getFrameForComponent(this);
				DialogRmsQueryResult dialog = new DialogRmsQueryResult(frame, panelButtons, erfSpec, m_service);
				dialog.setVisible(true);
				event.setHandled();
				break;

			default:
				break;
			}
		}
		if (!event.isHandled()) {
			fireErfActionPerformed(event);
		}
	}

	/**
	 * Nothing happens unless the user clears the save prompt. The spec is then reset to new, the
	 * main PD name is reset, the expiration date is set to the configured auto-termination
	 * maximum, and the spec is saved with a result dialog.
	 */
	private void saveSpecAsNew() {
		if (prepareAsNewSpec()) {
			getFormToData();
			erfSpec.getPDListMgr().resetMainPDSVName();
			Date maxExpirationDate = m_service.getMainDataMgr().getAutoTerminationMaxExpirationDate();
			erfSpec.getGeneral().setExpirationDate(maxExpirationDate);
			saveSpec(true);
			updateMyPanel(erfSpec);
			panel.set(erfSpec.getGeneral());
		}
	}

	/**
	 * Returns true only when the new revision was saved. Saving is refused when the current
	 * revision is not itself cancelled, an earlier cancellation exists, and resubmit-after-cancel
	 * is enabled in the configuration.
	 */
	private boolean saveSpecAsNewRev(boolean withOKDialog) {
		boolean success = false;

		String specid = erfSpec.getSpecSystem().getSPECID();
		String specrev = erfSpec.getSpecSystem().getSPECREV();

		boolean currentIsCanceled = false;
		if (erfSpec.getSpecSystem().hasSpecId() && erfSpec.getSpecSystem().hasSpecRev()) {
			// The server state is checked only when both SPECID and SPECREV are present; otherwise
			// the current revision counts as not cancelled.
			currentIsCanceled = hasSpecRevState(specid, specrev, "CANCELED");
		}

		boolean showMessage = !currentIsCanceled && (hasCancelledRevision())
			&& (m_service.getConfigManager().enableErfResubmitAfterCancel());
		if (showMessage) {
			showCanNotSubmitOrSaveAsNewRevCancelledSpec();
		} else {
			// "erfspec backup" is required for the case that saving fails.
			// This is needed due to the fact that the spec revision number is
			// forced to be incremented.
			SerializableSpecSystem backupSpecSystem = erfSpec.getSpecSystem();
			// prepareAsNewSpecRev forces a new revision. If the following save fails, the spec
			// system captured above is put back, so the spec does not keep a revision that was
			// never stored.
			if (prepareAsNewSpecRev()) {
				getFormToData();
				success = saveSpec(withOKDialog);
				if (!success) {
					erfSpec.setSpecSystem(backupSpecSystem);
				}
				updateMyPanel(erfSpec);
			}
		}
		return success;
	}

	/**
	 * Compares the server's SubmitSpecRev state for specid/specrev with the given state. It
	 * returns false when no SubmitSpecRev exists or the call throws; a failure is logged as a
	 * warning rather than shown.
	 */
	private boolean hasSpecRevState(String specid, String specrev, String state) {
		boolean hasState = false;
		try {
			SubmitSpecRev submitSpecRev = m_service.getServerInterface().getSubmitSpecRev(
				specid, specrev);
			if (submitSpecRev != null) {
				String specRevState = submitSpecRev.getSpecRevState();
				hasState = specRevState.equals(state);
			}
		} catch (RemoteException e) {
			logger.warn("Could call remote method for spec" + specid + "/" + specrev, e);
		} catch (Exception e) {
			logger.warn("Could not get state of spec " + specid + "/" + specrev, e);
		}
		return hasState;
	}

	/**
	 * This call is using a Swingworker to give visual feedback on an long
	 * procedure to the user.
	 *
	 * @param specid
	 * @param specrev
	 * @param module
	 *
	 */
	private void viewErfSpec(final String specid, final String specrev, final String module) {
		// The work returns its exception as the result instead of throwing it. That lets done(),
		// which SwingWorker runs on the event dispatch thread, show the error dialog.
		SwingWorker<Exception, Void> sw = new SwingWorker<Exception, Void>() {

			@Override
			protected Exception doInBackground() throws Exception {
				logger.info("viewErfSpec");
				try {
					displayProgress("Preparing spec");
					m_service.getSpecManager().viewErfSpec(specid, specrev, module);
				} catch (Exception e) {
				    logger.error("viewErfSpec", e);
					return e;
				} finally {
					// The progress display is hidden in finally, on the worker thread, whether the
					// view succeeds or not.
					hideProgress();
				}
				return null;
			}

			@Override
			protected void done() {
				Exception cause;
				try {
					// get() returns the exception caught in doInBackground, or null on success.
					// Interruption or an execution failure is treated the same way as that result.
					cause = get();
				} catch (InterruptedException e) {
					logger.error("viewErfSpec", e);
					cause = e;
				} catch (ExecutionException e) {
					logger.error("viewErfSpec", e);
					cause = e;
				}
				if (cause != null) {
					JOptionPane.showMessageDialog(PanelSpecEdit.this.getParent(),
						Helper.getExceptionMessage(cause.getClass(), cause.getMessage()),
						"View Spec", JOptionPane.ERROR_MESSAGE);
				}
			}
		};

		sw.execute();
	}

	/**
	 * Runs on the calling thread. The form is copied into the spec first so the preview reflects
	 * the unsaved edits, and a failure is reported in a plain dialog.
	 */
	private void previewErfSpec(SerializableErfSpec erf) {
		logger.info("previewErfSpec");
		displayProgress("Building preview");

		getFormToData();
		try {
			m_service.getSpecManager().previewErfSpec(erf);
		} catch (Exception ex) {
			logger.error("previewErfSpec", ex);
			JOptionPane.showMessageDialog(this,
					Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
					"Preview Spec", JOptionPane.PLAIN_MESSAGE);
			return;
		} finally {
			hideProgress();
		}
	}

	/**
	 * Return contract: null means the user backed out, and a string means go ahead. For code 1,
	 * the dialog repeats until the text is at least 3 characters and not blank; "ab" or "    "
	 * asks again, while "ok!" is returned. For code 2, a Yes/No confirmation gives "" on Yes and
	 * null otherwise. Any other code returns "" without a dialog.
	 */
	public static String getComment(Component parent, int iRequestComment, String astatename) {
		String myComment = null;
		String msgText;

		if (iRequestComment == OPTION_SAVEASNEW) {
			msgText = "                                                                                                                                                                                                                                                                    ";
			// The label is shown as the message of the input dialog.
			JLabel commentTxtField = new JLabel(msgText);

			myComment = "";
			String title = ADD_COMMENT_FOR + astatename;
			while (myComment.length() < 3 || StringUtils.isBlank(myComment)) {
				myComment = JOptionPane.showInputDialog(parent, commentTxtField,
					title, JOptionPane.INFORMATION_MESSAGE);

				// Closing or cancelling the input dialog gives null, which ends the loop and is
				// returned as null.
				if (myComment == null) {
					break;
				}
			}
			return myComment;

		} else if (iRequestComment == 2) {
			int x = JOptionPane.showConfirmDialog(parent,
				"Do you really want to set " + astatename + "?", astatename,
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (x != JOptionPane.YES_OPTION) {
				return null;
			}
		}

		return "";
	}

	public void init() {
		panel.init();
	}

	/**
	 * A positive erfId loads that spec from the server and initializes the editor with it. Zero or
	 * a negative id starts a fresh spec for the session user's facility and user id, with the
	 * session user as requester.
	 */
	protected void load(int erfId) {
		logger.info("initWithErf erfId = " + erfId);

		SerializableErfSpec ses = null;
		try {
			// Button states are reset before loading, so they are refreshed even if the load then
			// fails.
			panelButtons.setButtonEnabledStates();
			if (erfId > 0) {
				ses = m_service.getSpecManager().getSpec(erfId);

				initWithErf(ses);
			} else {

				erfSpec = new SerializableErfSpec();
				erfSpec.setToNew(m_service.getSessionUser().getFac(), m_service.getSessionUser()
						.getUserId(), new ErfRequestor(m_service.getSessionUser()), false);
				updateMyPanel(erfSpec);
			}

		} catch (Exception ex) {
			logger.error("initWithErf", ex);
			JOptionPane.showMessageDialog(this,
					Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
					"Loading data.", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Same fresh-spec setup as load with a non-positive id, but the spec is also handed to the
	 * inner panel before the sub-panels are refreshed.
	 */
	protected void initNewErf() {
		logger.info("initNewErf");
		try {
			panelButtons.setButtonEnabledStates();
			erfSpec = new SerializableErfSpec();
			erfSpec.setToNew(m_service.getSessionUser().getFac(), m_service.getSessionUser()
					.getUserId(), new ErfRequestor(m_service.getSessionUser()), false);
			panel.setErfSpec(erfSpec);
			updateMyPanel(erfSpec);
		} catch (Exception ex) {
			logger.error("initNewErf", ex);
			JOptionPane.showMessageDialog(this,
					Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
					"Error While showing erfspec", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Pushes the general and spec-system parts into the form, the spec into the buttons, task
	 * panel and SPECID header, and marks the task proxy dirty so tasks are fetched again.
	 */
	public void updateMyPanel(SerializableErfSpec erf) {
		panel.set(erf.getGeneral());
		panel.set(erf.getSpecSystem());
		panelButtons.setErfSpec(erf);
		getErfsaService().getTaskProxy().setDirty();
		panel.getTaskPanel().setErfSpec(erf);
		m_panelSpecId.set(erf.getSpecSystem());
	}

	/**
	 * Called for existing spec to recalculate all dependencies
	 *
	 * @param e
	 */
	public void initWithErf(SerializableErfSpec e) {
		logger.info("initWithErf");
		logger.info("e.getErfId() = " + String.valueOf(e.getErfId()));
		
		try {
			// The baseline is built from the loaded spec before any editing, so a later equals()
			// against it shows whether the user changed anything.
			oldErfSpec = new SerializableErfSpec(e);
			erfSpec = e;
			// The PD list manager is given the service before its metadata is loaded, because the
			// load goes through that service.
			e.getPDListMgr().setErfsaService(m_service);
			e.getPDListMgr().loadPDMetadata();
			panel.initWithErf(e);
			updateMyPanel(erfSpec);
			
			panel.setErfSpec(erfSpec);
			// When the user has edit tasks for this SPECID/SPECREV and the spec carries validation
			// results, the validation tab is brought to the front.
			if (mayApproveThisSpec(e.getSpecSystem())) {
				if (!e.getValidationResultList().isEmpty()) {
					panel.getValidationPanel().moveTabToForeground();
				}
			}
			
			if (e.hasWarn()) {
				showMessage(e.getWarnStr(), "Spec Content Warnings", new Object[] { "Ok" });
			}
		} catch (Exception ex) {
			logger.error("initWithErf", ex);
			JOptionPane.showMessageDialog(this,
					Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
					"Error While showing erfspec", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * False when the spec system is null or SPECID or SPECREV is empty. Otherwise true only when
	 * the task proxy returns at least one edit task for that pair.
	 */
	private boolean mayApproveThisSpec(SerializableSpecSystem ss) {
		if (ss == null) {
			return false;
		}
		if (Helper.isStrEmpty(ss.getSPECID()) || Helper.isStrEmpty(ss.getSPECREV())) {
			return false;
		}

		return (panel.getErfsaService().getTaskProxy()
				.getEditErfTasks(ss.getSPECID(), ss.getSPECREV()).size() > 0);
	}

	protected boolean maySaveThisSpec() {
		return m_service.getPermissionManager().maySaveErf(erfSpec);
	}

	/**
	 * Runs the server-side termination validation. Any returned item shows a result dialog whose
	 * only option is to abort, and the method returns false. An empty list returns true.
	 */
	private boolean checkSiViewData() {
		displayProgress("Validating ERF Spec For Termination");
		List<ValidationResultItem> result = m_service.getSpecManager()
				.validateErfSpecOnForTermination(erfSpec);
		hideProgress();

		if (!result.isEmpty()) {

			Component parent = JOptionPane.getFrameForComponent(this);
			String tsgUrl = m_service.getConfigManager().getTroubleshootingGuideUrl();
			String abortOption = "Abort ERF Termination";
			ValidationResultUtils.showValidationResult(parent, "ERF Termination Validation Results", tsgUrl,
				new String[] { abortOption }, abortOption, result);

			return false;
		}
		return true;
	}

	private void submitRepairErf() throws SubmitSpecException {
		logger.info("submitRepairErf");
		prepareSubmit(WFActionsEnum.SUBMITREPAIR);
	}

	private void submitErf(boolean resubmit) throws SubmitSpecException {
		logger.info("submitErf - resubmit: " + resubmit);
		prepareSubmit(resubmit ? WFActionsEnum.RESUBMIT : WFActionsEnum.SUBMIT);
	}

	/**
	 * The user is warned that unsaved edits will be lost, because the CANCEL action is sent with
	 * the stored baseline oldErfSpec rather than the edited form data. Answer 0 is the Yes button.
	 */
	private void cancelErf() throws Exception {
		logger.info("cancelErf");
		
		boolean performCancelation = false;
		boolean hasChanges = false;

		try {
			displayProgress("Cancel Erf...");
			getFormToData();
			// Compare old and new
			hasChanges = !erfSpec.equals(oldErfSpec);
			if (hasChanges) {
				logger.info("cancelErf - Erf has changes that will not be saved");
			}
		} finally {
			hideProgress();
		}

		String title = "Cancel a Erf";
		String message = hasChanges ?
				"When cancel a spec, the original data is submitted, your changes are lost.\nCancel the erf?" :
				"Cancel the erf?";
		int n = JOptionPane.showConfirmDialog(this, message, title,
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		performCancelation = (n == 0);
		
		if (!performCancelation) {
			logger.info("cancelErf - Cancel was aborted");
			return;
		}

		String user = m_service.getSessionUser().getUserId();

		try {
			displayProgress("Cancel Spec");
			logger.info(MessageFormat.format("cancelErf - calling service - Erf: {0} - user: {1}", String.valueOf(erfSpec.getErfId()), user));
			// Server errors are shown in the scrollable error dialog, and the panel is still
			// refreshed below.
			m_service.getSpecManager().submitWFAction(WFActionsEnum.CANCEL, oldErfSpec, null, user);
		} catch (Exception e) {
			logger.error("cancelErf", e);
			showError(e.getMessage(), "CancelErf Error");
		} finally {
			hideProgress();
		}
		
		updateMyPanel(erfSpec);
	}

	/**
	 * Order of steps: confirm, validate termination data on the server, throw away any edits by
	 * reverting to the baseline, check that the state allows TOTERMINATE, save a new revision
	 * without a dialog, then submit the action and reload the editor with the spec the server
	 * returns.
	 */
	private void terminateErf() {
		logger.info("terminateErf");
		
		boolean performTermination = false;

		String title = "Terminate a Erf";
		int n = JOptionPane.showConfirmDialog(this, "Terminate the erf?", title,
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		performTermination = (n == 0);
		
		if (!performTermination) {
			logger.info("terminateErf - Termination was canceled");
			return;
		}

		if (checkSiViewData()) {
			getFormToData();

			// When Terminating Erf there is some action required based on the
			// state of the erf.
			// not all actions are possible on every state.
			// Check changes
			if (!erfSpec.equals(oldErfSpec)) {
				logger.info("terminateErf - Erf has changes that will not be saved");
				String message = "When terminate a spec, the original data is submitted, your changes are lost.";
				JOptionPane.showMessageDialog(this, message, title,
					JOptionPane.PLAIN_MESSAGE);
				// Edits are dropped by making the baseline the working spec and initializing the
				// editor from it again.
				erfSpec = oldErfSpec;
				initWithErf(oldErfSpec);
			}

			WFActionsEnum type = WFActionsEnum.TOTERMINATE;
			String user = m_service.getSessionUser().getUserId();

			boolean success = checkErfStateForAction(type, user);
			if (!success) {
				logger.error(MessageFormat.format("Submit action {0} not executed for erf {1} ({2}/{3}): ERF is not in a valid state for action.", 
						type.getActionname(), String.valueOf(erfSpec.getErfId()), erfSpec.getSpecSystem().getSPECID(), erfSpec.getSpecSystem().getSPECREV()));
				return;
			}

			logger.info("terminateErf - save spec as new revision");
			// Termination is only submitted when the new revision was saved. On failure
			// saveSpecAsNewRev has already restored the previous spec system.
			boolean saved = saveSpecAsNewRev(false);
			if (saved) {
				try {
					displayProgress("Terminate Spec");
					logger.info(MessageFormat.format("terminateErf - calling service - Erf: {0} - user: {1}", String.valueOf(erfSpec.getErfId()), user));
					SerializableErfSpec changedSpec = m_service.getSpecManager().submitWFAction(type, erfSpec, null, user);
					initWithErf(changedSpec);
				} catch (Exception e) {
					logger.error("terminateErf", e);
					// Progress is hidden here only when no button flow holds the initializing
					// flag; otherwise the flow's own finally is left to handle it.
					if (!PanelProgressUtil.getInstance().isInitializing()) {
						hideProgress();
					}
					showError(e.getMessage(), "TerminateErf Error");
				} finally {
					if (!PanelProgressUtil.getInstance().isInitializing()) {
						hideProgress();
					}
				}
			} else {
				logger.error("terminateErf - failed to save spec as new revision");
			}
		} else {
			logger.info("terminateErf - termination canceled - check SiViewData failed.");
		}

		updateMyPanel(erfSpec);
	}

	/**
	 * Asks the spec manager whether wfAction is allowed for the current spec and user. An
	 * exception is shown to the user and counts as not allowed.
	 */
	private boolean checkErfStateForAction(WFActionsEnum wfAction, String userid) {
		logger.info(MessageFormat.format("Check if the ERF {0} ({1}/{2}) state is allowed for action {3}", 
				String.valueOf(erfSpec.getErfId()), erfSpec.getSpecSystem().getSPECID(), erfSpec.getSpecSystem().getSPECREV(), wfAction.getActionname()));
		boolean actionIsExecutable = false;

		try {
			actionIsExecutable = m_service.getSpecManager().checkErfStateForAction(erfSpec, wfAction, userid);
		} catch (Exception ex) {
			logger.error(Helper.getExceptionMessage(ex.getClass(), ex.getLocalizedMessage()));
			showError(ex.getLocalizedMessage(), wfAction.getActionname() + " Error");
			actionIsExecutable = false;
		}

		return actionIsExecutable;
	}

	private void showCanNotSubmitOrSaveAsNewRevCancelledSpec() {
		JOptionPane.showMessageDialog(this, String.format("<html>"
			+ "This ERF spec has been cancelled earlier with effective revision.<br/>"
			+ "Can not submit or save as new rev. Please save as new and submit again as new spec<br/>"
			+ "<br/>"), "Resubmit Cancelled Spec",
			JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * Check, if current specrevision has an cancelled (previous) revision
	 *
	 * @return
	 */
	private boolean hasCancelledRevision() {
		try {
			String specid = erfSpec.getSpecSystem().getSPECID();

			int count = m_service.getServerInterface().getApprovalHistoryCancelCount(specid);
			if (count > 0) {
				return true;
			}

			if (count == -1) {// it has error
				showError("Error in retrieving count for Cancel for spec.", "Resubmit Cancelled Spec");
				return true;
			}

		} catch (Throwable th) {
			showError(th.getMessage(), "Resubmit Cancelled Spec");
			return true;
		}

		return false;
	}

	/**
	 * Shared by submit, resubmit and submit-repair in three steps: validate on the client and
	 * server, prepare by saving (a new revision when frozen), then ask for a comment, submit, and
	 * refresh the SPECID/SPECREV from the server. Each step can end the method early with a
	 * message box.
	 */
	private void prepareSubmit(WFActionsEnum type) throws HeadlessException, SubmitSpecException {
		logger.info("prepareSubmit - type: " + type);

		boolean saved = false;
		boolean unchanged = false;
		boolean cancelPerform = false;
		String user = m_service.getSessionUser().getUserId();
		boolean success = checkErfStateForAction(type, user);
		if (!success) {
			logger.error(MessageFormat.format("Submit action {0} not executed for erf {1} ({2}/{3}): ERF is not in a valid state for action.", 
					type.getActionname(), String.valueOf(erfSpec.getErfId()), erfSpec.getSpecSystem().getSPECID(), erfSpec.getSpecSystem().getSPECREV()));
			return;
		}

		// Step one: Validation
		boolean hasValidationErrors = false;
		try {
			displayProgress("Validating Spec");
			// Blocked under the same cancelled-spec rule as saving a new revision, but without the
			// exception for a current revision that is itself cancelled.
			if ((hasCancelledRevision())
					&& (m_service.getConfigManager().enableErfResubmitAfterCancel())) {
				showCanNotSubmitOrSaveAsNewRevCancelledSpec();
				return;
			}

			// Step 1: Validation in Client
			getFormToData();

			// Step 2: Validation on Server
			List<ValidationResultItem> result = m_service.getSpecManager().validateErfSpecOnSubmit(
				erfSpec);
			// Server validation results go into the validation panel first, and the form is read
			// back afterwards, so the spec's result list includes them before the uncommented
			// issues are counted.
			panel.getValidationPanel().updateModelDataForSubmit(result);

			// Summary for validation result
			getFormToData();

			List<ValidationResult> uncommentedValidationResults = erfSpec.getValidationResultList()
					.getUncommentedValidationResults();
			// Any validation result without a comment stops the submit and moves the validation
			// tab to the front.
			hasValidationErrors = !uncommentedValidationResults.isEmpty();
			if (hasValidationErrors) {

				panel.getValidationPanel().moveTabToForeground();
				showExistUncommentedValidationIssues(this, uncommentedValidationResults);
				return;
			}
		} catch (Exception ex) {
			throw new SubmitSpecException(type, "Exception on validating spec: "
					+ ex.getLocalizedMessage());
		} finally {
			// Progress is hidden here only on the validation-error path. On success the display
			// stays up for the prepare step, which replaces its text.
			if (hasValidationErrors && !PanelProgressUtil.getInstance().isInitializing()) {
				hideProgress();
			}
		}

		// Step two: Prepare
		// For Submit - the main PD must refresh
		if (type == WFActionsEnum.SUBMIT) {
			// For a first SUBMIT of a spec that has no SPECID yet, the main PD name is reset
			// before saving.
			if (StringUtils.isBlank(erfSpec.getSpecSystem().getSPECID())) {
				// Reset the pd list name
				erfSpec.getPDListMgr().resetMainPDSVName();
			}
		}
		
		try {
			String prepareInfo = "Preparing " + type.getActionname();
			displayProgress(prepareInfo);

			// Refresh data
			getFormToData();
			// calcCTAdder runs between two form reads, so the spec is fully synced both before and
			// after the recalculation.
			panel.calcCTAdder();
			getFormToData();

			Object[] possibleValues = { type.getActionname(), "Close" };
			int n = 0;
			switch (type) {
			case SUBMIT:
			case RESUBMIT:
			case SUBMITREPAIR:
				if (erfSpec.isFrozen()) {
					// Check changes
					if (oldErfSpec == null || erfSpec.equals(oldErfSpec)) {
						hideProgress();
						logger.info("prepareSubmit - Erf has no changes - submit anyway?");
						String message = "Nothing was changed, submit anyway?";
						n = JOptionPane.showOptionDialog(this, message, type.getActionname()
								+ " Erf", JOptionPane.DEFAULT_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, possibleValues, possibleValues[1]);
						cancelPerform = (n != 0);
						logger.info("prepareSubmit - Erf is not valid - submit anyway: " + 
								!cancelPerform);
						displayProgress(prepareInfo);
					}
					if (!cancelPerform) {
						logger.info("prepareSubmit - Save Erf as new Rev");
						saved = saveSpecAsNewRev(false);
					} else {
						return;
					}
				} else {
					// A user without save rights submits the spec as it stands, as if it were
					// unchanged. With save rights, unchanged data skips the save and changed data
					// is saved without an OK dialog.
					if (maySaveThisSpec()) {
						// Check changes
						if (oldErfSpec != null && erfSpec.equals(oldErfSpec)) {
							 unchanged = true;
						} else {
							logger.info("prepareSubmit - Save Erf");
							saved = saveSpec(false);
						}
					} else {
						unchanged = true;
					}
				}
				break;
			default:
				throw new SubmitSpecException(type, "prepareSubmit() Unhandled workflow type: " + type);
			}
		}
		finally {
			if (!PanelProgressUtil.getInstance().isInitializing()) {
				hideProgress();
			}
		}

		// A failed save has already shown its own dialog from saveSpec, so this path returns
		// without another message.
		boolean readyForSubmit = saved || unchanged;
		
		if (!readyForSubmit) {
			logger.debug("Erf is not unchanged or was not saved, hopefully a message box for the user was shown before.");
			return;
		}

		String submitComment = "";
		if (!cancelPerform) {
			// Only specs that already have a SPECID are asked for a comment. A first submit goes
			// ahead with an empty comment, and closing the comment prompt gives null, which
			// cancels.
			if (erfSpec.getSpecSystem().hasSpecId()) {
				submitComment = getComment(this, 1, type.getActionname());
			}
		}
		logger.info(MessageFormat.format("prepareSubmit - SubmitComment: \"{0}\"", submitComment));
		
		cancelPerform = (submitComment == null);
		if (cancelPerform) {
			logger.info("prepareSubmit - " + type.getActionname() + " canceled");
			return;
		}

		// Step three:
		if ((saved || unchanged) && !cancelPerform) {
			boolean submitted = false;
			
			// When configured, the spec is flagged for admin-review auto-approval before it is
			// sent.
			if (m_service.getConfigManager().enableErfAdminReviewAutoApprove()) {
				erfSpec.setErfAdminReviewAutoApprove(1);
			}

			SerializableErfSpec spec;
			switch (type) {
			case SUBMIT:
				try {
					displayProgress("Submitting Spec");
					logger.info(MessageFormat.format("prepareSubmit - calling service - submit Erf: {0} - user: {1}", String.valueOf(erfSpec.getErfId()), user));
					spec = m_service.getSpecManager().submitWFAction(type, erfSpec, submitComment, user);
					// The spec returned by the server is loaded into the editor and becomes the
					// new baseline.
					initWithErf(spec);
					submitted = true;
				} catch (Exception e) {
					logger.error("submitErf", e);
					// Only an error message
					showError(e.getMessage(), "SubmitErf Error");
				} finally {
					if (!PanelProgressUtil.getInstance().isInitializing()) {
						hideProgress();
					}
				}
				break;
			case RESUBMIT:
				try {
					displayProgress("ReSubmitting Spec");
					logger.info(MessageFormat.format("prepareSubmit - calling service - resubmit Erf: {0} - user: {1}", String.valueOf(erfSpec.getErfId()), user));
					spec = m_service.getSpecManager().submitWFAction(type, erfSpec, submitComment, user);
					initWithErf(spec);
					submitted = true;
				} catch (Exception e) {
					logger.error("submitErf", e);
					// Only an error message
					showError(e.getMessage(), "ReSubmitErf Error");
				} finally {
					if (!PanelProgressUtil.getInstance().isInitializing()) {
						hideProgress();
					}
				}
				break;
			case SUBMITREPAIR:
				try {
					displayProgress("Submit repair Spec");
					logger.info(MessageFormat.format("prepareSubmit - calling service - submit repair Erf: {0} - user: {1}", String.valueOf(erfSpec.getErfId()), user));
					spec = m_service.getSpecManager().submitWFAction(type, erfSpec, submitComment, user);
					initWithErf(spec);
					submitted = true;
				} catch (Exception e) {
					logger.error("submitRepairErf", e);
					// Only an error message
					showError(e.getMessage(), "SubmitRepairErf Error");
				} finally {
					if (!PanelProgressUtil.getInstance().isInitializing()) {
						hideProgress();
					}
				}
				break;
			default:
				throw new SubmitSpecException(type, "Not supported workflow type on prepare submit: " + type);
			} // end of submit
			
			// For SpecSystem - To get SPECID and SPECREVISION
			refreshSpecSystemData();
			
			String specid = erfSpec.getSpecSystem().getSPECID();
			String specrev = erfSpec.getSpecSystem().getSPECREV();
			String submitResultmsg = MessageFormat.format("Spec <{0}/{1}> was submitted", specid, specrev);
			
			if (submitted) {	
				logger.info(MessageFormat.format("prepareSubmit - submitted - Erf: {0} - user: {1}", String.valueOf(erfSpec.getErfId()), user));
	
				if (!PanelProgressUtil.getInstance().isInitializing()) {
					hideProgress();
				}
				JOptionPane.showMessageDialog(this, submitResultmsg, "ERF Submit", JOptionPane.PLAIN_MESSAGE);
			}
			
		} // end of if (saved || unchanged)
		
		updateMyPanel(erfSpec);
	}

	public static void showExistUncommentedValidationIssues(JPanel parentComponent,
			List<ValidationResult> uncommentedValidationResults) {
		JOptionPane.showMessageDialog(parentComponent, String.format(
			"<html>"
			+ "This ERF spec contains %d uncommented validation issue(s).<br/>"
			+ "Please comment or resolve these issues.<br/>" + "<br/>"
			+ "Please note that only users with role ERF_ADMIN<br/>"
			+ "are allowed to comment on validation errors.",
			uncommentedValidationResults.size()), "Pending validation comments",
			JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * Should be a dialog with scrollbar.
	 * 
	 * @param errString
	 * @param title
	 */
	private void showError(String errString, String title) {

		// Long server messages are shown in a read-only, wrapped text area inside a scroll pane
		// with a preferred size of 740x580.
		JTextArea commentArea = UIFactory.createGeneralPurposeTextArea();
		commentArea.setLineWrap(true);
		
		JScrollPane scroll = new JScrollPane(commentArea);
		scroll.getViewport().add(commentArea);

		JPanel thePanel = new JPanel(new BorderLayout());
		thePanel.add(scroll, BorderLayout.CENTER);
		thePanel.setOpaque(true);
		thePanel.setPreferredSize(new Dimension(740, 580));

		commentArea.setText(errString);
		commentArea.setEditable(false);

		JOptionPane.showMessageDialog(this, thePanel, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Returns false when the user cancels the save prompt; otherwise it resets the spec to new and
	 * returns true.
	 */
	private boolean prepareAsNewSpec() {
		logger.info("prepareAsNewSpec");
		if (checkForSavingSpecChanges()) {
			setSpecToNew();
			return true;
		}
		return false;
	}

	private boolean prepareAsNewSpecRev() {
		logger.info("prepareAsNewSpecRev");
		if (checkForSavingSpecChanges()) {
			setSpecToNewRev();
			return true;
		}
		return false;
	}

	/**
	 * A null result from the server leaves the current spec system in place. Exceptions are shown
	 * in a plain dialog instead of being thrown.
	 */
	private void refreshSpecSystemData() {
		try {
			SerializableSpecSystem ss = m_service.getSpecManager().getSpec_SpecSystem(
				erfSpec.getErfId());
			logger.debug("submitErf ss=" + ss);
			if (ss != null) {
				erfSpec.setSpecSystem(ss);
				panel.set(erfSpec.getSpecSystem());
			}
		} catch (Exception ex) {
			logger.error("submitErf", ex);
			JOptionPane.showMessageDialog(this,
					Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
					"SubmitErf Error", JOptionPane.PLAIN_MESSAGE);
		}
	}

	/**
	 * The session user becomes owner and requester, under the user's facility. The validation
	 * panel is reset, and the baseline is cleared because the spec no longer matches anything
	 * stored.
	 */
	public void setSpecToNew() {
		if (erfSpec == null) {
			// Make a new one
			erfSpec = new SerializableErfSpec();
		}

		ErfRequestor requester = new ErfRequestor(m_service.getSessionUser());
		erfSpec.setToNew(m_service.getSessionUser().getFac(), requester.userId, requester, false);

		panel.setToNew();
		panel.set(erfSpec.getGeneral());
		panel.set(erfSpec.getSpecSystem());
		panel.getValidationPanel().set(erfSpec.getValidationResultList());
		oldErfSpec = null;
		updateMyPanel(erfSpec);
	}

	/**
	 * Unlike setSpecToNew, this keeps the current owner and requester for the new revision and
	 * leaves the validation panel as it is.
	 */
	public void setSpecToNewRev() {
		if (erfSpec == null) {
			// Make a new one
			erfSpec = new SerializableErfSpec();
		}
		ErfRequestor requester = erfSpec.getGeneral().getRequester();
		String owner = erfSpec.getGeneral().getOwnerId();
		erfSpec.setToNewRev(owner, requester);

		panel.setToNew();
		panel.set(erfSpec.getGeneral());
		panel.set(erfSpec.getSpecSystem());
		oldErfSpec = null;
		updateMyPanel(erfSpec);
	}

	/**
	 * true means the caller may go ahead; false only when the user picks Cancel. No save rights,
	 * or data equal to the baseline, returns true without asking. No or closing the dialog
	 * continues without saving, Yes returns the save result, and an exception is logged and
	 * returns true.
	 */
	public boolean checkForSavingSpecChanges() {
		logger.info("checkForSavingSpecChanges");
		
		try {
			// Compare old and new and ask for saving
			getFormToData();

			// Prevent ask for save - no right of save
			if (!maySaveThisSpec()) {
				return true;
			}

			// Prevent ask before save - no changes
			if ((oldErfSpec != null) && (erfSpec.equals(oldErfSpec))) {
				return true;
			}

			// Ask for saving
			int n = JOptionPane.showOptionDialog(this,
					"Do you want to save changes in the current Erf Spec ?",
					"Check for saving", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);
			if (n == JOptionPane.CANCEL_OPTION) {
				return false;
			} else if (n != JOptionPane.YES_OPTION) {
				// Changes are not saved
				return true;
			}

			// Changes are going to saved
			return saveSpec(true);
		} catch (Exception e) {
			logger.error("checkForSavingSpecChanges", e);
		}
		return true;
	}

	protected boolean deleteSpecPhysically() {
		boolean result = false;
		Object[] options = {"Yes", "No"};
		int answer = JOptionPane.showOptionDialog(this,
				"Do you want to physical delete the Erf Spec?", "Check for deleting",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
				options[1]);
		// OK_OPTION is 0, the index of "Yes" in the custom options, so only "Yes" deletes. Any
		// other answer returns false.
		if (answer == JOptionPane.OK_OPTION) {
			try {
				displayProgress("Deleting Erf Spec");
				try {
					int erfId = getErfSpec().getErfId();
					// The server takes an array of ids; a single erfId is passed. An exception
					// leaves result false and leads to the error dialog below.
					result = m_service.getServerInterface().deleteErfSpec(new int[] {erfId});
				} catch (Exception e) {
					logger.error("deleteErfsPhysical", e);
				}
				// in case of error
				if (!result) {
					JOptionPane.showMessageDialog(this,
						"An internal error occured during deletion.",
						"ERROR", JOptionPane.ERROR_MESSAGE);
					logger.error("deleteErfsPhysical serverside-error");
				}
			} finally {
				hideProgress();
			}
		}

		return result;
	}

	/**
	 * A last-changed warning lets the user choose. "Discard changes" reloads the spec and returns
	 * false. "Save as NEW" resets the spec to new and saves again, but the method still returns
	 * false even when that save works. "Cancel save" keeps the warning, so it is not treated as
	 * success.
	 */
	protected boolean saveSpec(boolean withOKDialog) {
	    displayProgress("Save Data in ERF Database");

		logger.info("save");
		boolean success = false;

		logger.debug("m_ErfSpec = " + erfSpec);

		int option = JOptionPane.CLOSED_OPTION;
		ErfError err;
		try {
			err = m_service.getSpecManager().save(erfSpec);
			if (err.getErrNr() == ErfError.LASTCHANGED_WARNING) {
				Object[] options = { "Discard changes", "Save as NEW", "Cancel save" };

				// The options are shown as Yes/No/Cancel, so YES_OPTION, NO_OPTION and
				// CANCEL_OPTION map to the three custom labels in order.
				option = JOptionPane.showOptionDialog(this, err.m_sErrTxt, "ERF Save",
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
					options[2]);

				if (option == JOptionPane.YES_OPTION) {
					load(erfSpec.getErfId());
					return false; // Not saved
				} else if (option == JOptionPane.NO_OPTION) {
					setSpecToNew();
					getFormToData();
					err = m_service.getSpecManager().save(erfSpec);
					panelButtons.setErfSpec(erfSpec);
					if (err.getErrNr() == ErfError.NO_ERROR) {
						err.m_sErrTxt = "Spec was saved - as NEW Spec.";
					}
				} else {
					err.m_sErrTxt = "Save canceled";
				}
			}

			if (err.getErrNr() == ErfError.NO_ERROR) {
				// A successful save builds a new baseline from the saved spec, so later change
				// checks compare against what is stored.
				oldErfSpec = new SerializableErfSpec(erfSpec);
				panel.setSavedOk(erfSpec);
				panel.set(erfSpec.getSpecSystem());
				success = (option != JOptionPane.NO_OPTION);
			}
		} catch (Exception e) {
			logger.error("ERF Save", e);
			err = new ErfError(e.getMessage());
		}
		hideProgress();

		// Show the message dialog with Information on saving of data
		if (withOKDialog || err.hasError()) {
			JOptionPane.showMessageDialog(this, err.m_sErrTxt, "ERF Save",
				JOptionPane.PLAIN_MESSAGE);
		}
		return success;
	}

	private void getFormToData() {
		// The panel returns the spec to use from now on, so erfSpec is reassigned rather than only
		// being changed in place.
		erfSpec = panel.getFormToData(erfSpec);
	}

	public void addErfActionListener(ErfActionListener l) {
		erfActionListeners.add(l);
	}

	public void removeErfActionListener(ErfActionListener l) {
		erfActionListeners.remove(l);
	}

	/**
	 * Outer listeners receive the event after this panel's own handling has left it unhandled.
	 */
	private void fireErfActionPerformed(ErfActionEvent e) {
		for (ErfActionListener listener : erfActionListeners) {
			listener.erfActionPerformed(e);
		}
	}

	/**
	 * Returns the current spec.
	 *
	 * @return
	 */
	protected SerializableErfSpec getErfSpec() {
		return erfSpec;
	}
	
	public void cleanUp() {
		panel.cleanUp();
	}
}
