/*
 * Runs the SiView cleanup as a dialog wizard: a selection card, then for compile, validate and
 * execute a background task card, each followed by a card showing its result. getBindings adds a
 * CleanupContext to the inherited binding map under CLEANUP_CONTEXT. The compile and execution
 * tasks replace that entry with the context the server returns, and the result cards read it back
 * from the same key. Closing early, aborting and ending normally each hide and dispose the dialog
 * and then set a flag for the base class.
 */
package com.jalderia.erfsa.client.gui.cleanup;

import com.jalderia.erfsa.bl.autocleanup.CleanupContext;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.autosetup.AbstractWizardDialog;
import com.jalderia.erfsa.client.gui.util.SwingHelper;
import com.jalderia.erfsa.client.gui.workerwizard.WizardCardPanel;
import com.jalderia.erfsa.client.gui.workerwizard.WorkerCardPanel;
import com.jalderia.erfsa.serializables.SessionUser;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;

/**
 * CleanupWizard for removing record from SiView
 */
public class CleanupWizard extends AbstractWizardDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Binding key for the shared CleanupContext; CompileTask, ExecutionTask and both result cards
	 * here use this key to read it, and the tasks also use it to replace it.
	 */
	public static final String CLEANUP_CONTEXT = "CleanupContext";
	/**
	 * Binding key from which CompileTask reads the CleanupContext.CleanupMode and copies it into
	 * the context before compiling.
	 */
	public static final String CLEANUP_MODE = "CleanupMode";
	
	public CleanupWizard(JComponent parent, ErfsaService service, SerializableErfSpec spec) {
		super(parent, service, spec);
	}

	@Override
	protected String getTitle() {
		return "SiView cleanup wizard";
	}

	@Override
	protected void setDialogDimensions() {
		SwingHelper.setWindowSize(dialog, 0.8, 0.8);
	}
	
	@Override
	protected HashMap<String, Object> getBindings(){
		// Starts from the base class bindings, so the entries already there stay and only the
		// context entry is added or overwritten.
		HashMap<String, Object> binding = super.getBindings();
		// add the cleanup context binding
		SerializableErfSpec erfSpec = getSpec();
		SessionUser sessionUser = getService().getSessionUser();
		// A new context is built on every call with only the spec and session user; it has no
		// cleanup mode until CompileTask sets one.
		CleanupContext ceanupContext = new CleanupContext.Builder()
			.erfSpec(erfSpec)
			.sessionUser(sessionUser)
			.build();
		binding.put(CLEANUP_CONTEXT, ceanupContext);
		return binding;
	}

	
	@Override
	protected List<WizardCardPanel> getWizardCards() {
		// Card order matters: each result card comes right after the worker card whose task writes
		// the context it renders, e.g. CompilationResultCard shows what CompileTask stored.
		List<WizardCardPanel> cards = new ArrayList<WizardCardPanel>();
		cards.add(new UserCaseSelectionCard());
		cards.add(new WorkerCardPanel(new CompileTask()));
		cards.add(new CompilationResultCard());
		cards.add(new WorkerCardPanel(new ValidationTask()));
		cards.add(new ValidationResultCard());
		cards.add(new WorkerCardPanel(new ExecutionTask()));
		cards.add(new ExecutionResultCard());
		return cards;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalderia.erfsa.client.gui.autosetup.AbstractWizardDialog#handleClosingBeforeEnd()
	 */
	@Override
	protected void handleClosingBeforeEnd() {
		dialog.setVisible(false);
		dialog.dispose();
		// An early close sets closed, the same flag as a normal end, not aborted.
		closed = true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalderia.erfsa.client.gui.autosetup.AbstractWizardDialog#handleAbort()
	 */
	@Override
	protected boolean handleAbort() {
		dialog.setVisible(false);
		dialog.dispose();
		aborted = true;
		// aborted was just set, so this always returns true.
		return aborted;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalderia.erfsa.client.gui.autosetup.AbstractWizardDialog#handleNormalEnd()
	 */
	@Override
	protected void handleNormalEnd() {
		dialog.setVisible(false);
		dialog.dispose();
		closed = true;
	}
}
