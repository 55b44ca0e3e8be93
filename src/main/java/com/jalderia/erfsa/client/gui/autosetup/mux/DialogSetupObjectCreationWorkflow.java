/*
 * Runs a modal dialog through a queue of setup steps that compile, validate, create and verify
 * setup objects through the EM service, and adds each step's output to a scrolling stack of
 * panels. executeNextAction pops steps from the orchestrator deque and runs them until one returns
 * Wait. A step returns Wait when it has started a background task or shown a decision panel, and
 * that task's whenDone or the button listener calls executeNextAction again to resume. Each
 * service call replaces the shared setupContext, and later steps read what the earlier ones stored
 * there. An exception or a failed execution phase replaces the queue with FinishFailed, and
 * dispose sets a flag that stops the loop.
 */
package com.jalderia.erfsa.client.gui.autosetup.mux;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.bl.autosetup.SetupContext;
import com.jalderia.erfsa.client.gui.util.SwingBackgroundTask;
import com.jalderia.erfsa.client.gui.util.SwingHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Deque;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.jdesktop.swingx.JXPanel;

/**
 * Modal dialog, because the super constructor is called with modal true; the workflow starts from
 * the constructor, not from showing the dialog.
 */
public class DialogSetupObjectCreationWorkflow extends JDialog {

	/**
	 * Serial.
	 */
	private static final long serialVersionUID = -1975482453095424713L;

	/**
	 * The first six constants are queued at construction, doBranchCN appends one of the three
	 * static lists, and FinishFailed is only pushed after a failure.
	 */
	private enum Action {
		CompileSetup, ValidateSetup, DecideChangeNotice, DecideAutoRelease, DecideAutoAttachErf, BranchCN, CreateAll, CheckAll, CreateLRs, CheckLRs, CreatePDs, CheckPDs,
		CreateModulePDs, CheckModulePDs, CreateMainPDs, CheckMainPDs, AttachErf, CheckAttachErf,
		Finish, FinishFailed };
	/**
	 * Wait means the step handed control to an asynchronous callback that will call
	 * executeNextAction later; Continue means the loop pops the next step at once.
	 */
	private enum Result { Wait, Continue };

	private static final Color COLOR_INFO = new Color(240, 255, 255); // light cyan
	private static final Color COLOR_FAILURE = new Color(255, 240, 240); // reddish
	private static final String TITLE = "SiView SM setup creation dialog";

	private JButton btnClose = new JButton ("Close");
	private JXPanel pnlOutput = new JXPanel();
	private JProgressBar pbWaiting = new JProgressBar(JProgressBar.HORIZONTAL);

	private EMServiceInterface emService;
	private SetupContext setupContext;

	private boolean disposed = false;
	/**
	 * Steps are popped from the head, addAll appends at the tail and push inserts at the head,
	 * which is how a repeated check or FinishFailed jumps ahead of the queued steps.
	 */
	private Deque<Action> orchestrator = new LinkedList<Action>(Arrays.asList(Action.CompileSetup, Action.ValidateSetup, Action.DecideChangeNotice, Action.DecideAutoRelease, Action.DecideAutoAttachErf, Action.BranchCN));
	/**
	 * Without a change notice each object kind is created and then checked in its own step, in the
	 * order LR, PD, ModulePD, MainPD; each step returns Continue without doing anything when its
	 * compiled list is empty.
	 */
	private static final List<Action> WF_WITHOUT_CN = Arrays.asList(Action.CreateLRs, Action.CheckLRs, Action.CreatePDs, Action.CheckPDs, Action.CreateModulePDs, Action.CheckModulePDs, Action.CreateMainPDs, Action.CheckMainPDs, Action.AttachErf, Action.CheckAttachErf, Action.Finish);
	/**
	 * With a change notice one execution covers the whole LR..CN phase range, followed by one
	 * verification of the same range.
	 */
	private static final List<Action> WF_WITH_CN = Arrays.asList(Action.CreateAll, Action.CheckAll, Action.AttachErf, Action.CheckAttachErf, Action.Finish);
	/**
	 * Used when compilation produced nothing, so only the completion message is shown.
	 */
	private static final List<Action> WF_EMPTY = Arrays.asList(Action.Finish);

	public DialogSetupObjectCreationWorkflow (Dialog owner, EMServiceInterface emService, SetupContext setupContext) {
		super(owner, TITLE, true);
		this.emService = emService;
		this.setupContext = setupContext;
		initializeGUI();
		setResizable(true);
		// CompileSetup returns Wait, so the constructor returns once the compilation task has been
		// started, and that task's whenDone continues with validation.
		executeNextAction(); // prime the pump
	}

	private void initializeGUI () {
		setLayout(new BorderLayout());

		JPanel outputPanel = new JPanel(new BorderLayout());
		JScrollPane scpOutput = new JScrollPane(pnlOutput);
		outputPanel.add(scpOutput, BorderLayout.CENTER);
		add(outputPanel, BorderLayout.CENTER);

		pbWaiting.setMaximumSize(new Dimension(250, 15));
		pbWaiting.setIndeterminate(true);

		JPanel bottomPanel = new JPanel();
		BoxLayout bottomBarLayout = new BoxLayout(bottomPanel, BoxLayout.LINE_AXIS);
		bottomPanel.setLayout(bottomBarLayout);
		bottomPanel.add(pbWaiting);
		bottomPanel.add(Box.createHorizontalGlue());
		bottomPanel.add(btnClose);
		bottomPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		add(bottomPanel, BorderLayout.SOUTH);

		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Tasks still running after this may call executeNextAction, but the disposed flag
				// makes the loop return before popping anything.
				dispose();
			}
		});

		// initialize scrollable panel
		BoxLayout outputLayout = new BoxLayout(pnlOutput, BoxLayout.PAGE_AXIS);
		// The panel takes the viewport's width, so the stacked output panels are laid out to the
		// dialog width instead of scrolling sideways.
		pnlOutput.setScrollableTracksViewportWidth(true);
		pnlOutput.setLayout(outputLayout);
		scpOutput.getViewport().setBackground(SwingHelper.getColor(pnlOutput.getBackground()));
	}

	/**
	 * Runs steps until one returns Wait or the queue is empty. Example: after the CN decision is
	 * answered Yes, DecideAutoAttachErf may return Continue, BranchCN appends WF_WITH_CN and
	 * returns Continue, then CreateAll starts a task and returns Wait, ending this call.
	 */
	private void executeNextAction () {
		Result result = null;
		do {
			// stop when disposed
			if (disposed) return;

			// stop when run out of work
			if (orchestrator.peek() == null) return;

			// The peek check above guarantees the deque is non-empty here, so pop does not throw.
			Action nextAction = orchestrator.pop();
			switch (nextAction) {

			case CompileSetup: result = doCompileSetup(); break;
			case ValidateSetup: result = doValidateSetup(); break;
			case DecideChangeNotice: result = doDecideChangeNotice(); break;
			case DecideAutoRelease: result = doDecideAutoRelease(); break;
			case DecideAutoAttachErf: result = doDecideAutoAttachErf(); break;
			case BranchCN: result = doBranchCN(); break;

			case CreateAll: result = doCreateAll(); break;
			case CheckAll: result = doCheckAll(); break;

			case CreateLRs: result = doCreateLRs(); break;
			case CheckLRs: result = doCheckLRs(); break;

			case CreatePDs: result = doCreatePDs(); break;
			case CheckPDs: result = doCheckPDs(); break;

			case CreateModulePDs: result = doCreateModulePDs(); break;
			case CheckModulePDs: result = doCheckModulePDs(); break;


			case CreateMainPDs: result = doCreateMainPDs(); break;
			case CheckMainPDs: result = doCheckMainPDs(); break;

			case AttachErf: result = doAttachErf(); break;
			case CheckAttachErf: result = doCheckAttachErf(); break;

			case Finish: result = doFinish(); break;

			case FinishFailed: result = doFinishFailed(); break;

			default: break;
			}
		} while (result == Result.Continue);
	}

	private Result doCompileSetup () {
		// Returns Wait; SetupCompilationTask.whenDone adds the result panel and resumes the loop.
		new SetupCompilationTask().execute();
		return Result.Wait;
	}

	private Result doValidateSetup () {
		// The announcement stays visible only while validation runs; SetupValidationTask removes
		// it when done.
		PanelText announcementPanel = new PanelText(DialogSetupObjectCreationWorkflowHelper.createSetupValidationAnnouncementHtml(), COLOR_INFO);
		addToOutputPanel(announcementPanel);
		new SetupValidationTask(announcementPanel).execute();
		return Result.Wait;
	}

	private Result doDecideChangeNotice () {
		PanelDecision panelDecision = new PanelDecision(
				"<html>Do you want to use a <b>change notice</b> for object release?<br>",
				"Yes", "No");
		panelDecision.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AbstractButton source = (AbstractButton) e.getSource();
				// Only a button labelled "Yes" sets true, so "No" sets false; the listener then
				// resumes the queue.
				setupContext.setWithChangeNotice("Yes".equals(source.getText()));
				executeNextAction();
			}
		});
		addToOutputPanel(panelDecision);
		return Result.Wait;
	}

	private Result doDecideAutoRelease () {
		PanelDecision panelDecision = new PanelDecision(
				"<html>Do you want to release the objects automatically?",
				"Yes", "No");
		panelDecision.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AbstractButton source = (AbstractButton) e.getSource();
				setupContext.setWithAutoRelease("Yes".equals(source.getText()));
				executeNextAction();
			}
		});
		addToOutputPanel(panelDecision);
		return Result.Wait;
	}

	private Result doDecideAutoAttachErf () {
		// The attachment question is skipped when there are no main PDs or the setup is dynamic,
		// leaving withAutoAttachment at whatever value the context already holds.
		if (setupContext.getSetupCompilationResult().getErfMainPDs().isEmpty()) return Result.Continue;
		if (setupContext.getGeneratedSetup().isDynamic()) return Result.Continue;
		String productionRoute = setupContext.getErfSpec().getGeneral().getErfPrimaryRoute();
		PanelDecision panelDecision = new PanelDecision(
				"<html>Do you want the experiment automatically be attached to <b>" + productionRoute + "</b>?",
				"Yes", "No");
		panelDecision.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AbstractButton source = (AbstractButton) e.getSource();
				setupContext.setWithAutoAttachment("Yes".equals(source.getText()));
				executeNextAction();
			}
		});
		addToOutputPanel(panelDecision);
		return Result.Wait;
	}


	/**
	 * Must run after compilation and the decisions because it reads their results; the chosen list
	 * is appended behind any steps still queued.
	 */
	private Result doBranchCN () {
		if (setupContext.getSetupCompilationResult().isEmpty()) orchestrator.addAll(WF_EMPTY);
		else if (setupContext.isWithChangeNotice()) orchestrator.addAll(WF_WITH_CN);
		else orchestrator.addAll(WF_WITHOUT_CN);
		return Result.Continue;
	}

	
	private Result doCreateAll () {
		// EnumSet.range includes every phase declared from LR through CN, so calculateCheckAction
		// must handle each of them or it throws.
		Set<SetupContext.SetupExecutionPhase> phases = EnumSet.range(SetupContext.SetupExecutionPhase.LR, SetupContext.SetupExecutionPhase.CN);
		PanelText announcementPanel = new PanelText(DialogSetupObjectCreationWorkflowHelper.createSetupExecutionAnnouncementHtml(phases), COLOR_INFO);
		addToOutputPanel(announcementPanel);
		new SetupExecutionTask(phases, announcementPanel).execute();
		return Result.Wait;
	}

	private Result doCheckAll () {
		Set<SetupContext.SetupExecutionPhase> phases = EnumSet.range(SetupContext.SetupExecutionPhase.LR, SetupContext.SetupExecutionPhase.CN);
		PanelText announcementPanel = new PanelText(DialogSetupObjectCreationWorkflowHelper.createSetupCheckAnnouncementHtml(phases), COLOR_INFO);
		addToOutputPanel(announcementPanel);
		new SetupVerificationTask(phases, announcementPanel).execute();
		return Result.Wait;
	}

	
	private Result doCreateLRs () {
		// Nothing of this kind to create: Continue moves straight on to CheckLRs, which skips
		// itself by the same test.
		if (setupContext.getSetupCompilationResult().getErfLRs().isEmpty()) return Result.Continue;
		Set<SetupContext.SetupExecutionPhase> phase = EnumSet.of(SetupContext.SetupExecutionPhase.LR);
		PanelText announcementPanel = new PanelText(DialogSetupObjectCreationWorkflowHelper.createSetupExecutionAnnouncementHtml(phase), COLOR_INFO);
		addToOutputPanel(announcementPanel);
		new SetupExecutionTask(phase, announcementPanel).execute();
		return Result.Wait;
	}

	private Result doCheckLRs () {
		if (setupContext.getSetupCompilationResult().getErfLRs().isEmpty()) return Result.Continue;
		Set<SetupContext.SetupExecutionPhase> phase = EnumSet.of(SetupContext.SetupExecutionPhase.LR);
		PanelText announcementPanel = new PanelText(DialogSetupObjectCreationWorkflowHelper.createSetupCheckAnnouncementHtml(phase), COLOR_INFO);
		addToOutputPanel(announcementPanel);
		new SetupVerificationTask(phase, announcementPanel).execute();
		return Result.Wait;
	}


	private Result doCreatePDs () {
		// Same skip rule as the LR steps, applied to the compiled PD list.
		if (setupContext.getSetupCompilationResult().getErfPDs().isEmpty()) return Result.Continue;
		Set<SetupContext.SetupExecutionPhase> phase = EnumSet.of(SetupContext.SetupExecutionPhase.PD);
		PanelText announcementPanel = new PanelText(DialogSetupObjectCreationWorkflowHelper.createSetupExecutionAnnouncementHtml(phase), COLOR_INFO);
		addToOutputPanel(announcementPanel);
		new SetupExecutionTask(phase, announcementPanel).execute();
		return Result.Wait;
	}

	private Result doCheckPDs () {
		if (setupContext.getSetupCompilationResult().getErfPDs().isEmpty()) return Result.Continue;
		Set<SetupContext.SetupExecutionPhase> phase = EnumSet.of(SetupContext.SetupExecutionPhase.PD);
		PanelText announcementPanel = new PanelText(DialogSetupObjectCreationWorkflowHelper.createSetupCheckAnnouncementHtml(phase), COLOR_INFO);
		addToOutputPanel(announcementPanel);
		new SetupVerificationTask(phase, announcementPanel).execute();
		return Result.Wait;
	}


	private Result doCreateModulePDs () {
		// Same skip rule, applied to the compiled module PD list.
		if (setupContext.getSetupCompilationResult().getErfModulePDs().isEmpty()) return Result.Continue;
		Set<SetupContext.SetupExecutionPhase> phase = EnumSet.of(SetupContext.SetupExecutionPhase.ModulePD);
		PanelText announcementPanel = new PanelText(DialogSetupObjectCreationWorkflowHelper.createSetupExecutionAnnouncementHtml(phase), COLOR_INFO);
		addToOutputPanel(announcementPanel);
		new SetupExecutionTask(phase, announcementPanel).execute();
		return Result.Wait;
	}

	private Result doCheckModulePDs () {
		if (setupContext.getSetupCompilationResult().getErfModulePDs().isEmpty()) return Result.Continue;
		Set<SetupContext.SetupExecutionPhase> phase = EnumSet.of(SetupContext.SetupExecutionPhase.ModulePD);
		PanelText announcementPanel = new PanelText(DialogSetupObjectCreationWorkflowHelper.createSetupCheckAnnouncementHtml(phase), COLOR_INFO);
		addToOutputPanel(announcementPanel);
		new SetupVerificationTask(phase, announcementPanel).execute();
		return Result.Wait;
	}


	private Result doCreateMainPDs () {
		// Same skip rule, applied to the compiled main PD list.
		if (setupContext.getSetupCompilationResult().getErfMainPDs().isEmpty()) return Result.Continue;
		Set<SetupContext.SetupExecutionPhase> phase = EnumSet.of(SetupContext.SetupExecutionPhase.MainPD);
		PanelText announcementPanel = new PanelText(DialogSetupObjectCreationWorkflowHelper.createSetupExecutionAnnouncementHtml(phase), COLOR_INFO);
		addToOutputPanel(announcementPanel);
		new SetupExecutionTask(phase, announcementPanel).execute();
		return Result.Wait;
	}

	private Result doCheckMainPDs () {
		if (setupContext.getSetupCompilationResult().getErfMainPDs().isEmpty()) return Result.Continue;
		Set<SetupContext.SetupExecutionPhase> phase = EnumSet.of(SetupContext.SetupExecutionPhase.MainPD);
		PanelText announcementPanel = new PanelText(DialogSetupObjectCreationWorkflowHelper.createSetupCheckAnnouncementHtml(phase), COLOR_INFO);
		addToOutputPanel(announcementPanel);
		new SetupVerificationTask(phase, announcementPanel).execute();
		return Result.Wait;
	}


	private Result doAttachErf () {
		// Attachment runs only when the user opted in and there are production main PD
		// subprocesses; doCheckAttachErf applies the same two tests, so both steps run or skip
		// together.
		if (!setupContext.isWithAutoAttachment()) return Result.Continue;
		if (setupContext.getSetupCompilationResult().getProductionMainPDSubprocesses().isEmpty()) return Result.Continue;
		Set<SetupContext.SetupExecutionPhase> phase = EnumSet.of(SetupContext.SetupExecutionPhase.Attachment);
		PanelText announcementPanel = new PanelText(DialogSetupObjectCreationWorkflowHelper.createSetupExecutionAnnouncementHtml(phase), COLOR_INFO);
		addToOutputPanel(announcementPanel);
		new SetupExecutionTask(phase, announcementPanel).execute();
		return Result.Wait;
	}

	private Result doCheckAttachErf () {
		// Mirrors the tests in doAttachErf so that a skipped attachment is not verified.
		if (!setupContext.isWithAutoAttachment()) return Result.Continue;
		if (setupContext.getSetupCompilationResult().getProductionMainPDSubprocesses().isEmpty()) return Result.Continue;
		Set<SetupContext.SetupExecutionPhase> phase = EnumSet.of(SetupContext.SetupExecutionPhase.Attachment);
		PanelText announcementPanel = new PanelText(DialogSetupObjectCreationWorkflowHelper.createSetupCheckAnnouncementHtml(phase), COLOR_INFO);
		addToOutputPanel(announcementPanel);
		new SetupVerificationTask(phase, announcementPanel).execute();
		return Result.Wait;
	}

	private Result doFinish () {
		// Returns Continue; Finish is the last queued step, so the loop then finds the queue empty
		// and returns.
		PanelText panelText = new PanelText("<html>The setup creation process has been completed.");
		addToOutputPanel(panelText);
		return Result.Continue;
	}

	private Result doFinishFailed () {
		// Reached only after the queue was cleared and this action pushed, so it is the last step
		// run.
		PanelText panelText = new PanelText("<html>The setup creation process has failed. Aborted.");
		addToOutputPanel(panelText);
		return Result.Continue;
	}

	private void addToOutputPanel (JPanel panel) {
		pnlOutput.add(panel);
		// The panel is added at once, and the layout update is queued on the event thread so the
		// new panel is laid out and becomes visible.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				pnlOutput.revalidate();
			}});
	}

	@Override
	public void dispose () {
		super.dispose();
		disposed = true;
	}

	/**
	 * Shared by all four tasks: toggles the progress bar around each run and turns any exception
	 * into a failure message that ends the workflow.
	 */
	private abstract class DialogBackgroundTask<T> extends SwingBackgroundTask<T> {
		@Override
		public void whenStarting() {showBusyindicator(true);}
		@Override
		public void whenFinished() {showBusyindicator(false);}
		@Override
		public void whenException(Throwable exception) {
			String exceptionMessage = exception.getMessage();
			// A blank message falls back to the exception's string form, so the error panel is
			// never empty.
			if (StringUtils.isBlank(exceptionMessage)) exceptionMessage = String.valueOf(exception);
			addToOutputPanel(new PanelText("<html><h2>Unexpected Error</h2>\n" + exceptionMessage + "\n<br><br>", COLOR_FAILURE));
			// Clearing before pushing leaves FinishFailed as the only step, so the loop shows the
			// failure message and stops.
			orchestrator.clear();
			orchestrator.push(Action.FinishFailed);
			executeNextAction();
		}

		private void showBusyindicator (boolean enabled) {
			pbWaiting.setVisible(enabled);
			pbWaiting.setEnabled(enabled);
		}
	}

	private class SetupCompilationTask extends DialogBackgroundTask<SetupContext> {
		@Override
		public SetupContext doWork() throws Exception {
			// Stored in the field as well as returned, so later steps and hasFailure read the
			// compiled context.
			setupContext = emService.autoSetupSMCompile(setupContext);
			return setupContext;
		}
		@Override
		public void whenDone(SetupContext result) throws Exception {
			String html = DialogSetupObjectCreationWorkflowHelper.createSetupCompilationResultHtml(result);
			addToOutputPanel(new PanelText(html));
			executeNextAction();
		}
	}

	private class SetupValidationTask extends DialogBackgroundTask<SetupContext> {
		private PanelText announcementPanel;
		public SetupValidationTask (PanelText announcementPanel) {
			super();
			this.announcementPanel = announcementPanel;
		}
		@Override
		public SetupContext doWork() throws Exception {
			setupContext = emService.autoSetupSMValidate(setupContext);
			return setupContext;
		}
		@Override
		public void whenDone(SetupContext result) throws Exception {
			// remove the temporary progress announcement panel
			pnlOutput.remove(announcementPanel);

			// wait for decision or proceed immediately
			if (!result.getSetupValidationResults().isEmpty()) {
				String html = DialogSetupObjectCreationWorkflowHelper.createSetupValidationResultHtml(result);
				PanelDecision panel = new PanelDecision(html, "Proceed");
				addToOutputPanel(panel);
				panel.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						executeNextAction();
					}
				});
			} else executeNextAction();
		}
	}

	private class SetupExecutionTask extends DialogBackgroundTask<SetupContext> {
		private Set<SetupContext.SetupExecutionPhase> phases;
		private PanelText announcementPanel;
		public SetupExecutionTask (Set<SetupContext.SetupExecutionPhase> phases, PanelText announcementPanel) {
			super();
			this.phases = phases;
			this.announcementPanel = announcementPanel;
		}
		@Override
		public SetupContext doWork() throws Exception {
			setupContext = emService.autoSetupSMExecute(setupContext, phases);
			return setupContext;
		}
		@Override
		public void whenDone(SetupContext result) throws Exception {
			String html = DialogSetupObjectCreationWorkflowHelper.createSetupExecutionResultHtml(result, phases);
			pnlOutput.remove(announcementPanel);
			// Only the phases this task ran are checked, so failures recorded for other phases do
			// not affect this step.
			if (hasFailure()) {
				addToOutputPanel(new PanelText(html, COLOR_FAILURE));
				// Clearing drops the pending check step for this phase and every later step, so
				// nothing else is created after a failure.
				orchestrator.clear();
				orchestrator.push(Action.FinishFailed);
			} else addToOutputPanel(new PanelText(html));
			executeNextAction();
		}
		private boolean hasFailure () {
			for (SetupContext.SetupExecutionPhase phase : phases) {
				// Reads the field, which doWork has just replaced with the service result.
				Exception failure = setupContext.getSetupExecutionResult().getFailureByPhase(phase);
				if (failure != null) return true;
			}
			return false;
		}
	}

	private class SetupVerificationTask extends DialogBackgroundTask<SetupContext> {
		private Set<SetupContext.SetupExecutionPhase> phases;
		private PanelText announcementPanel;
		public SetupVerificationTask (Set<SetupContext.SetupExecutionPhase> phases, PanelText announcementPanel) {
			super();
			this.phases = phases;
			this.announcementPanel = announcementPanel;
		}
		@Override
		public SetupContext doWork() throws Exception {
			setupContext = emService.autoSetupSMVerify(setupContext, phases);
			return setupContext;
		}
		@Override
		public void whenDone(SetupContext result) throws Exception {
			// Null means that, in every phase checked, the compiled identifiers match the released
			// ones.
			Action checkAction = calculateCheckAction();
			String html = DialogSetupObjectCreationWorkflowHelper.createSetupVerificationResultHtml(result, phases, (checkAction == null));
			pnlOutput.remove(announcementPanel);
			if (checkAction == null) { // nothing missed, proceed immediately
				addToOutputPanel(new PanelText(html));
				executeNextAction();
			} else { // missed something, wait for user decision
				PanelDecision panel = new PanelDecision(html, "Revalidate"); 
				addToOutputPanel(panel);
				// Pushed at the head so the same check runs again before the rest of the queue.
				// Example: a PD mismatch pushes CheckPDs in front of CreateModulePDs, and
				// Revalidate reruns the PD verification.
				orchestrator.push(checkAction);
				panel.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The outdated result panel is removed so only the latest verification is
						// shown.
						pnlOutput.remove(panel);
						executeNextAction();
					}
				});
			}
		}

		/**
		 * Returns the check step for the first phase, in the set's iteration order, whose released
		 * identifiers differ from the compiled ones. In change-notice mode every mismatch returns
		 * CheckAll so the whole range is verified again.
		 */
		private Action calculateCheckAction () {
			for (SetupContext.SetupExecutionPhase phase : phases)
				switch (phase) {
				case LR: {
					if (ObjectUtils.notEqual(
							setupContext.getSetupCompilationResult().getErfLRIndentifiers(),
							setupContext.getSetupVerificationResult().getReleasedErfLRIdentifiers())) 
						return setupContext.isWithChangeNotice() ? Action.CheckAll : Action.CheckLRs;
				} break;
				case PD: {
					if (ObjectUtils.notEqual(
							setupContext.getSetupCompilationResult().getErfPDIndentifiers(),
							setupContext.getSetupVerificationResult().getReleasedErfPDIdentifiers())) 
						return setupContext.isWithChangeNotice() ? Action.CheckAll : Action.CheckPDs;
				} break;
				case ModulePD: {
					if (ObjectUtils.notEqual(
							setupContext.getSetupCompilationResult().getErfModulePDIndentifiers(),
							setupContext.getSetupVerificationResult().getReleasedErfModulePDIdentifiers())) 
						return setupContext.isWithChangeNotice() ? Action.CheckAll : Action.CheckModulePDs;
				} break;
				case MainPD: {
					if (ObjectUtils.notEqual(
							setupContext.getSetupCompilationResult().getErfMainPDIndentifiers(),
							setupContext.getSetupVerificationResult().getReleasedErfMainPDIdentifiers())) 
						return setupContext.isWithChangeNotice() ? Action.CheckAll : Action.CheckMainPDs;
				} break;
				case CN: {
					// The single CN identifier from execution is wrapped in a one-element list so
					// it can be compared with the released CN identifiers using
					// ObjectUtils.notEqual, which is a null-safe equals.
					if (ObjectUtils.notEqual(
							Arrays.<String>asList(setupContext.getSetupExecutionResult().getErfCNIdentifier()),
							setupContext.getSetupVerificationResult().getReleasedErfCNIdentifiers())) 
						return Action.CheckAll;
				} break;
				case Attachment: {
					// For attachment, any production main PD error counts as a mismatch, and this
					// phase returns CheckAttachErf in either mode.
					if (!setupContext.getSetupVerificationResult().getProductionMainPDErrors().isEmpty()) return Action.CheckAttachErf;
				} break;
				// Any phase without a case here throws, so a new phase needs its own comparison
				// added.
				default: throw new UnsupportedOperationException("unsupported phase: " + phase);
				}
			return null;
		}
	}
}
