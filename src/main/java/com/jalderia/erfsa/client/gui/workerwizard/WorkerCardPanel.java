/*
 * Runs a BackgroundTask when the wizard enters this card from the previous card, and mirrors the
 * task's messages, progress, detail lines and cancel state in Swing components. setTask attaches
 * the task and exception listeners. On entry, execute resets the task, builds the panel layout and
 * attaches the progress and cancel listeners that fit the task, then runs the task with the card's
 * binding map. Leaving in either direction detaches the progress and cancel listeners and copies
 * the detail log into the binding. Entering from the next card is always refused.
 */
package com.jalderia.erfsa.client.gui.workerwizard;

import com.jalderia.erfsa.client.gui.util.SwingHelper;
import com.jalderia.erfsa.client.gui.workerwizard.events.ExceptionEvent;
import com.jalderia.erfsa.client.gui.workerwizard.events.GenericEvent;
import com.jalderia.erfsa.client.gui.workerwizard.events.TaskEvent;
import com.jalderia.erfsa.client.gui.workerwizard.listeners.CancelableStateListener;
import com.jalderia.erfsa.client.gui.workerwizard.listeners.ExceptionListener;
import com.jalderia.erfsa.client.gui.workerwizard.listeners.ProgressAdapter;
import com.jalderia.erfsa.client.gui.workerwizard.listeners.TaskListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;

/**
 * Is a wizard card which can execute a BackgroundTask (which is already associated
 * prior to the start of the wizard).<br><br>
 * 
 * The "binding" Map for this WizardCard is set via {@link #enterFromPrevious(Map)} and  {@link #enterFromNext(Map)}.
 * The binding Map passed here is the same which will be also passed to the BackgroundTask as an argument
 * when it gets executed.<br>
 * Given data - e.g. from previous cards of the DefaultWizard - can be stored here and used to pass to the rest of the process.
 *
 */
public class WorkerCardPanel extends WizardCardPanel {
	private static final long serialVersionUID = 1L;

	private volatile BackgroundTask theTask = null;
	private volatile ProgressAdapter progressAdapter = null;
	private volatile ProgressAdapter progressDetailsAdapter = null;
	private volatile CancelableStateListener cancelableStateListener = null;
	private volatile TaskListener taskListener = null;
	private volatile ExceptionListener exceptionListener = null;

	private String defaultMsg="There's some serious work in progress...";

	private JTextField messageField;
	private JProgressBar progressBar;
	private JScrollPane detailPane;
	private JTextArea detailTextArea;
	private JButton cancelButton;

	/**
	 * Ctor by passing an id and the BackgroundTask which shall be executed.
	 * @param id The id of this card
	 * @param task The task to execute
	 */
	public WorkerCardPanel(String id, BackgroundTask task) {
		// Both navigation buttons start disabled, so the engine cannot move away on its own. A
		// subclass or the task side has to re-enable them through the setters.
		super(id, false, false);
		this.setTask(task);
	}
	/**
	 * Ctor by passing the BackgroundTask which shall be executed.
	 * @param task The task to execute; its simple class name is used as id
	 */
	public WorkerCardPanel(BackgroundTask task) {
		this(task.getClass().getSimpleName(),task);
	}

	public String getDefaultMsg() {
		return defaultMsg;
	}
	public void setDefaultMsg(String defaultMsg) {
		if (defaultMsg != null && defaultMsg.length() > 0)
			this.defaultMsg=defaultMsg;
	}
	public BackgroundTask getTask() {
		return this.theTask;
	}
	/**
	 * The task, progress and cancel-state listeners are detached while theTask still points at the
	 * old task, because each remove method acts on the current theTask. Only then is the new task
	 * stored and new listeners attached.
	 */
	public void setTask(BackgroundTask task) {
		this.removeTaskListener();
		this.removeProgressAdapter();
		this.removeProgressDetailsAdapter();
		this.removeCancelableStateListener();
		this.theTask=task;
		this.addExceptionListener();
		this.addTaskListener();
		if (task != null){
			// A null or empty short description is ignored by setDefaultMsg, so the previous
			// message stays in place.
			this.setDefaultMsg(task.getShortDescription());
		}
	}
	
	/**
	 * Executes the BackgroundTask - for details see {@link #execute()}
	 */
	@Override
	public boolean onEnterFromPrevious() {
		// Any exception from execute is shown to the user in a dialog, and false is returned so
		// the engine refuses the navigation.
		try{
			this.execute();
			return true;
		}catch(Exception ex){
			JOptionPane.showMessageDialog(this.getParent(), "Error while executing the task of WorkerPanel: "+this.getId()+"\n\n" + ex,"ERROR!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	/**
	 * Entering from the next card is not supported - shows an error and refuses.
	 */
	@Override
	public boolean onEnterFromNext() {
		JOptionPane.showMessageDialog(this.getParent(), "You cannot enter a WorkerPanel from the next wizward panel/card!","ERROR!", JOptionPane.ERROR_MESSAGE);
		return false;
	}
	@Override
	public boolean onExitToPrevious() {
		this.doGeneralExitStuff();
		return true;
	}
	@Override
	public boolean onExitToNext() {
		this.doGeneralExitStuff();
		return true;
	}
	
	/**
	 * Removes the listeners and stores the detail log in the binding under "&lt;id&gt;_Log".
	 */
	protected void doGeneralExitStuff(){
		this.removeProgressAdapter();
		this.removeProgressDetailsAdapter();
		this.removeCancelableStateListener();
		// The key is the card id plus "_Log", so an id of "ImportTask" stores under
		// "ImportTask_Log". If the components were never built, an empty string is stored. This
		// relies on a binding having been set by an earlier enterFrom call.
		this.getBinding().put(this.getId() + "_Log", this.detailTextArea != null ? this.detailTextArea.getText() : "");
	}

	/**
	 * The order matters. The reset comes first, then the components and listeners are built, and
	 * only then does the task run, so its earliest progress events already find the listeners in
	 * place.
	 */
	protected void execute() throws Exception {
		if (theTask == null)
			throw new IllegalStateException("No task set prior to execute() call!");
		theTask.reset();
		this.createPanelContent();
		theTask.execute(this.getBinding());
	}
	
	private void createPanelContent(){
		if (theTask instanceof ProgressReporter &&
			((ProgressReporter)theTask).isReporting())
		{
			ProgressReporter reporter = (ProgressReporter)theTask;
			// A task that reports details gets the non-compact layout with the scrollable detail
			// area. Otherwise only the message, the bar and the button are shown.
			if (reporter.isReportingDetails()){
				this.createComponents(false);
				this.addProgressDetailsAdapter();
			}else{
				this.createComponents(true);
			}
			this.progressBar.setIndeterminate(false);
			this.addProgressAdapter();
		}else{
			// A task that does not report progress gets an indeterminate bar, since no percentage
			// will ever arrive.
			this.createComponents(true);
			this.progressBar.setIndeterminate(true);
		}
		if (theTask instanceof Cancelable && ((Cancelable)theTask).isCancelable()){
			final Cancelable cancelable = ((Cancelable)theTask);
			// createComponents makes a new cancel button each time, so this listener goes onto a
			// fresh button and never stacks up on an old one.
			this.cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (theTask.isRunning()){
						// The button is disabled at once so repeated clicks do not call cancel
						// again. The cancel-state listener may enable it again later.
						cancelButton.setEnabled(false);
						cancelable.cancel();
					}
				}
			});
			this.addCancelableStateListener();
			this.cancelButton.setEnabled(cancelable.isCancelable());
			this.cancelButton.setVisible(true);
		}else{
			this.cancelButton.setVisible(false);
		}	
	}

	private void createComponents(boolean compact){
		// Everything is rebuilt from scratch on each execution, and the old message, bar, detail
		// text and button are discarded.
		this.removeAll();
		
		this.messageField = new JTextField(this.defaultMsg);
		this.messageField.setHorizontalAlignment(JTextField.CENTER);
		this.messageField.setEditable(false);
		this.messageField.setBorder(null);
		this.messageField.setFont(new JLabel().getFont());

		// The range runs up to Integer.MAX_VALUE so that a fraction from 0.0 to 1.0 maps finely
		// onto it. For example, 0.5 gives (int)(0.5 * 2147483647) = 1073741823.
		this.progressBar = new JProgressBar(0, 0, Integer.MAX_VALUE);

		this.detailTextArea = new JTextArea("");
		this.detailTextArea.setAutoscrolls(true);
		this.detailPane = new JScrollPane(this.detailTextArea);

		this.cancelButton = new JButton("Cancel");

		this.detailPane.setVisible(!compact);

		if (compact){
			// The growing rows above and below the middle row keep the message, bar and button
			// centered vertically. With hidemode 2 a hidden cancel button has zero size but keeps
			// its gaps.
			this.setLayout(new MigLayout("fill, flowy", "[center]", "[grow][][grow]"));
			this.add(this.messageField, "growx, aligny bottom");
			this.add(this.progressBar, "growx, height pref!");
			this.add(this.cancelButton, "hidemode 2, aligny top, height pref!");
		}else{
			// The detail row grows with priority 100 and the outer rows with 50, so extra height
			// goes to the log first. With hidemode 3 a hidden detail pane takes no space at all.
			this.setLayout(new MigLayout("fill, flowy"
				, "[center]", "[grow 50, growprio 50][][grow 100, growprio 100][grow 50, growprio 50]"));
			this.add(this.messageField, "growx, aligny bottom");
			this.add(this.progressBar, "growx, height pref!");
			this.add(this.detailPane, "grow, hidemode 3");
			this.add(this.cancelButton, "hidemode 2, aligny top, height pref!");
		}
	}

	private void addProgressAdapter(){
		// Removing first guarantees that at most one progress adapter is registered with the task
		// at any time.
		this.removeProgressAdapter();
		if (theTask instanceof ProgressReporter && progressAdapter == null){
			progressAdapter = new ProgressAdapter(){
				@Override
				public void setMessage(final GenericEvent<String> e) {
					// Components are changed only inside the Runnable passed to
					// SwingHelper.invokeAndWait.
					SwingHelper.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							messageField.setText(e.getValue());
							// Moving the caret to 0 shows the start of a long message rather than
							// its end.
							messageField.setCaretPosition(0);
						}
					});
				}
				@Override
				public void setPercentage(final GenericEvent<Double> e) {
					SwingHelper.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							// the percentage is a fraction of 1.0, scaled to the bar's range
							progressBar.setValue((int)(e.getValue() * (double)Integer.MAX_VALUE));
						}
					});
				}
			};
			((ProgressReporter)theTask).addProgressListener(progressAdapter);
		}
	}
	private void removeProgressAdapter(){
		if (theTask instanceof ProgressReporter && progressAdapter != null){
			((ProgressReporter)theTask).removeProgressListener(progressAdapter);
			progressAdapter = null;
		}
	}
	private void addProgressDetailsAdapter(){
		this.removeProgressDetailsAdapter();
		if (theTask instanceof ProgressReporter && progressDetailsAdapter == null){
			progressDetailsAdapter = new ProgressAdapter(){
				@Override
				public void addDetailedLine(final GenericEvent<String> e) {
					SwingHelper.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							// The pane is made visible on the first detail line. The text is
							// appended as-is, so the reporter must supply its own line breaks.
							detailPane.setVisible(true);
							detailTextArea.append(e.getValue());
						}
					});
				}
			};
			((ProgressReporter)theTask).addProgressListener(progressDetailsAdapter);
		}
	}
	private void removeProgressDetailsAdapter(){
		if (theTask instanceof ProgressReporter && progressDetailsAdapter != null){
			((ProgressReporter)theTask).removeProgressListener(progressDetailsAdapter);
			progressDetailsAdapter = null;
		}
	}
	private void addCancelableStateListener(){
		this.removeCancelableStateListener();
		if (theTask instanceof Cancelable && cancelableStateListener == null){
			cancelableStateListener = new CancelableStateListener(){
				@Override
				public void stateChanged(final GenericEvent<Boolean> e) {
					SwingHelper.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							// The event value says whether the task can currently be cancelled,
							// and it sets the button's enabled state directly.
							cancelButton.setEnabled(e.getValue());
						}
					});
				};
			};
			((Cancelable)theTask).addCancelableStateListener(cancelableStateListener);
		}
	}
	private void removeCancelableStateListener(){
		if (theTask instanceof Cancelable && cancelableStateListener != null){
			((Cancelable)theTask).removeCancelableStateListener(cancelableStateListener);
			cancelableStateListener = null;
		}
	}
	private void addTaskListener(){
		this.removeTaskListener();
		if (theTask != null && taskListener == null){
			final JPanel thisPanel = this;
			taskListener = new TaskListener(){
				@Override
				public void taskEventOccurred(TaskEvent e) {
					String errorTitle;
					String errorMessage;
					// Only the instant messages and instant errors produce dialogs. The lifecycle
					// kinds are received but ignored, and an unknown kind raises an internal error
					// dialog.
					switch(e.getEventKind()) {
						case BEFORE_EXECUTION:
							// nothing special to do
							break;
						case AFTER_EXECUTION:
							// nothing special to do
							break;
						case BEFORE_CANCEL:
							// nothing special to do
							break;
						case AFTER_CANCELED:
							// nothing special to do
							break;
						case INSTANT_MESSAGE:
							// String.valueOf turns a null tag into the text "null" instead of
							// failing.
							final String instantMessage = String.valueOf(e.getTag());
							SwingHelper.invokeAndWait(new Runnable(){
								@Override
								public void run() {
									JOptionPane.showMessageDialog(thisPanel, instantMessage, "INSTANT MESSAGE!", JOptionPane.INFORMATION_MESSAGE);
								}
							});
							break;
						case INSTANT_ERROR:
							if (e.getTag() instanceof Exception){
								Exception exception = (Exception)e.getTag();
								// For example, an IllegalArgumentException gets the title "A
								// java.lang.IllegalArgumentException occurred". A blank message is
								// replaced by a generic sentence.
								errorTitle = String.format("A %s occurred", exception.getClass().getName());
								errorMessage = StringUtils.isBlank(exception.getMessage())
									? "The task failed unexpectedly. No further information is available."
									: exception.getMessage();
							}else{
								errorTitle = "INSTANT ERROR!";
								errorMessage = String.valueOf(e.getTag());
							}							
							SwingHelper.invokeAndWait(new Runnable(){
								@Override
								public void run() {
									JOptionPane.showMessageDialog(thisPanel, errorMessage, errorTitle, JOptionPane.ERROR_MESSAGE);
								}
							});
							break;
						default:
							JOptionPane.showMessageDialog(thisPanel, "Internal Error: Task fired unknown TaskEventKind: " + e.getEventKind(), "ERROR!", JOptionPane.ERROR_MESSAGE);
							break;
					}
				}
			};
			theTask.addTaskListener(taskListener);
		}
		
	}

	private void removeTaskListener(){
		if (theTask != null && taskListener != null){
			theTask.removeTaskListener(taskListener);
			taskListener = null;
		}
	}
	
	/**
	 * Exceptions reported by the task are logged with their cause through SLF4J. No dialog is
	 * shown for them.
	 */
	private void addExceptionListener(){
		this.removeExceptionListener();
		if (theTask != null && exceptionListener == null){
			exceptionListener = new ExceptionListener(){
				@Override
				public void exceptionThrown(ExceptionEvent e) {
					LoggerFactory.getLogger(WorkerCardPanel.class).error("exceptionThrown", e.getCause());
				}
			};
			theTask.addExceptionListener(exceptionListener);
		}
	}

	private void removeExceptionListener(){
		if (theTask != null && exceptionListener != null){
			theTask.removeExceptionListener(exceptionListener);
			exceptionListener = null;
		}
	}
}
