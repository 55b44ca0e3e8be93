/*
 * Shows the result of the cleanup execution as read-only HTML and keeps the user from going back.
 * On each binding change it reads the CleanupContext and renders each affected object with its
 * severity and escaped message. It also lists any recovery attempts on production MainPDs and
 * keeps the context for the navigation checks. Severity names are turned into CSS classes, which
 * configureCSS styles.
 */
package com.jalderia.erfsa.client.gui.cleanup;

import com.jalderia.erfsa.bl.autocleanup.CleanupContext;
import com.jalderia.erfsa.bl.autocleanup.CleanupExecutionResult;
import com.jalderia.erfsa.bl.autocleanup.CleanupRecoveryResult;
import com.jalderia.erfsa.bl.autocleanup.ResultItem;
import com.jalderia.erfsa.client.gui.workerwizard.WizardCardPanel;
import com.jalderia.erfsa.util.HTMLUtils;
import com.jalderia.erfsa.util.ValidationResultUtils;
import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * Display result of the cleanup execution
 */
public class ExecutionResultCard extends WizardCardPanel {
	private static final long serialVersionUID = 1L;
	private JLabel lblHeader = new JLabel("These objects have been removed. Please review carefully:");
	private JTextPane txtOutput = new JTextPane();
	/**
	 * Set in onBindingChanged; it stays null until then, which blocks onExitToNext.
	 */
	private CleanupContext cleanupContext;

	/**
	 * Constructor
	 */
	public ExecutionResultCard() {
		initializeGUI();
	}

	/**
	 * Initialize GUI elements
	 */
	private void initializeGUI() {
		setLayout(new BorderLayout());

		HTMLEditorKit kit = new HTMLEditorKit();
		configureCSS(kit);
		
		txtOutput.setEditorKit(kit);
		txtOutput.setContentType("text/html");
		txtOutput.setBackground(Color.WHITE);
		Document htmlDocument = kit.createDefaultDocument();
		txtOutput.setDocument(htmlDocument);
		// Placeholder text until onBindingChanged renders the first report.
		txtOutput.setText("<html>na</html>");
		txtOutput.setEditable(false);
		
		add(lblHeader, BorderLayout.NORTH);
		add(new JScrollPane(txtOutput), BorderLayout.CENTER);
	}

	private void configureCSS(HTMLEditorKit kit) {
		StyleSheet styleSheet = kit.getStyleSheet();
		styleSheet.addRule("body#erc { font-family: sans-serif; }");
		// Padding with an equal negative indent makes a hanging indent: the first line starts at
		// the left edge and wrapped lines are inset by 50px.
		styleSheet.addRule("body#erc blockquote { padding-left: 50px; text-indent: -50px; }");
		// These class names match the lower-cased severity names written by renderEntry; e.g. a
		// severity named ERROR gives class error, shown bold and red.
		styleSheet.addRule("body#erc span.info  { font-weight: normal }");
		styleSheet.addRule("body#erc span.error { font-weight: bold; color: red; }");
		styleSheet.addRule("body#erc span.fatal { font-weight: bold; color: blue; }");
	}

	@Override
	protected void onBindingChanged() {
		cleanupContext = (CleanupContext) getBinding().get(CleanupWizard.CLEANUP_CONTEXT);
		String htmlOutput = render(cleanupContext);
		txtOutput.setText(htmlOutput);
	}

	@Override
	protected boolean onEnterFromPrevious() {
		return true;
	}
	
	@Override
	protected boolean onEnterFromNext() {
		return true;
	}

	@Override
	protected boolean onExitToPrevious() {
		// This and isGoToPreviousAllowed both return false, so the user cannot step back from the
		// finished execution.
		return false;
	}

	@Override
	public boolean isGoToPreviousAllowed() {
		// This card cannot be left back
		return false;
	}

	/**
	 * Besides the error check, a missing context also keeps the user on this card.
	 */
	@Override
	protected boolean onExitToNext() {
		// This card can be left forward only if there are no validation errors
		return cleanupContext != null && !ValidationResultUtils.hasErrors(cleanupContext.getCleanupValidationResults());
	}
	
	
	///////////////////////////////////////////////////////////////////////////////
	// Rendering  
	///////////////////////////////////////////////////////////////////////////////
	private static String render(CleanupContext cleanupContext){
		// Unlike the compilation card, an empty execution result here is reported as an internal
		// error, not as a normal empty outcome.
		if (cleanupContext==null || cleanupContext.getCleanupExecutionResult().isEmpty()) return (
				"<html>An internal error occured during the execution of the cleanup task." +
				"<br><br>There is no information about which actions have been performed." +
				"<br><br>Please turn to the application administration to let review the server log files." + 
				"</html>"
				);
		CleanupExecutionResult er = cleanupContext.getCleanupExecutionResult();
		// The recovery result may be null, so it is checked before use further down.
		CleanupRecoveryResult rr = cleanupContext.getCleanupRecoveryResult();
		StringBuilder sb = new StringBuilder(1000)
			.append("<html><body id='erc'>\n")
			.append("<h1>Cleanup Execution Report</h1>\n")
		;

		if (!er.getErfMainPDs().isEmpty()) {
			sb.append("<h2>Experiment MainPDs:</h2>\n");
			// Entries are rendered in the iteration order of the map the result returns.
			for(Map.Entry<ObjectIdentifier_struct, ResultItem> entry : er.getErfMainPDs().entrySet()){
				renderEntry(sb, entry);
			}
		}
		if (!er.getErfModulePDs().isEmpty()) {
			sb.append("<h2>Experiment ModulePDs:</h2>\n");
			for(Map.Entry<ObjectIdentifier_struct, ResultItem> entry : er.getErfModulePDs().entrySet()){
				renderEntry(sb, entry);
			}
		}
		if (!er.getErfPDs().isEmpty()) {
			sb.append("<h2>Experiment Process Definitions:</h2>\n");
			for(Map.Entry<ObjectIdentifier_struct, ResultItem> entry : er.getErfPDs().entrySet()){
				renderEntry(sb, entry);
			}
			sb.append("</table>\n");
		}
		if (!er.getErfLRs().isEmpty()) {
			sb.append("<h2>Experiment Logical Recipes:</h2>\n");
			for(Map.Entry<ObjectIdentifier_struct, ResultItem> entry : er.getErfLRs().entrySet()){
				renderEntry(sb, entry);
			}
		}

		// Build notices are listed here before production ones, the reverse of the order in the
		// compilation report.
		if (!er.getErfBuildCNs().isEmpty() || !er.getErfProductionCNs().isEmpty()) {
			sb.append("<h2>Experiment Change Notices:</h2>\n");
			for(Map.Entry<ObjectIdentifier_struct, ResultItem> entry : er.getErfBuildCNs().entrySet()){
				renderEntry(sb, entry);
			}
			for(Map.Entry<ObjectIdentifier_struct, ResultItem> entry : er.getErfProductionCNs().entrySet()){
				renderEntry(sb, entry);
			}
		}

		if (!er.getProductionMainPDs().isEmpty()) {
			sb.append("<h2>These MainPDs have been altered to detach ERF branches:</h2>\n");
			for(Map.Entry<ObjectIdentifier_struct, ResultItem> entry : er.getProductionMainPDs().entrySet()){
				renderEntry(sb, entry);
			}
		}
		
		// Only the production MainPDs from the recovery result are rendered in this section.
		if(rr != null && !rr.isEmpty()){
			sb.append("<h2>The check-in of some Production MainPDs failed. They have been tried to recover:</h2>\n");
			for(Map.Entry<ObjectIdentifier_struct, ResultItem> entry : rr.getProductionMainPDs().entrySet()){
				renderEntry(sb, entry);
			}
		}
		sb.append("</body></html>");
		return sb.toString();	
	}
	
	private static void renderEntry(StringBuilder sb, Map.Entry<ObjectIdentifier_struct, ResultItem> entry) {
		// One blockquote per entry: the identifier, then the message passed through
		// HTMLUtils.escape, inside a span whose class is the lower-cased severity name; %n ends it
		// with the platform line separator.
		sb.append(String.format("<blockquote>%s: <span class=\"%s\">%s</span></blockquote>%n", 
				entry.getKey().getIdentifier(), 
				entry.getValue().getSeverity().name().toLowerCase(),
				HTMLUtils.escape(entry.getValue().getMessage())));
	}

}
