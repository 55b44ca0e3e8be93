/*
 * Shows the objects a compiled cleanup would remove, as read-only HTML, and decides whether the
 * wizard may move forward. Each time the binding changes it reads the CleanupContext under
 * CLEANUP_CONTEXT, renders a report grouped by object kind, and keeps the context. onExitToNext
 * and isGoToNextAllowed then allow moving on only when that context exists and its compilation
 * result is not empty. Going back, and entering from either side, are always allowed.
 */
package com.jalderia.erfsa.client.gui.cleanup;

import com.jalderia.erfsa.bl.autocleanup.CleanupCompilationResult;
import com.jalderia.erfsa.bl.autocleanup.CleanupContext;
import com.jalderia.erfsa.client.gui.workerwizard.WizardCardPanel;
import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * Display result of compilation
 *
 */
public class CompilationResultCard extends WizardCardPanel {
	private static final long serialVersionUID = 1L;
	private JLabel lblHeader = new JLabel("These objects will be removed from SiView. Please review carefully:");
	private JTextPane txtOutput = new JTextPane();
	/**
	 * Context from the latest binding change; it is null before the first one, and while it is
	 * null the user cannot move forward.
	 */
	private CleanupContext cleanupContext;

	/**
	 * Constructor
	 */
	public CompilationResultCard() {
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
		// The rule only matches a body with id crc, which render writes; the fallback message has
		// no such body, so it keeps the default font.
		styleSheet.addRule("body#crc { font-family: sans-serif; }");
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
		return true;
	}

	@Override
	protected boolean onExitToNext() {
		// Moving forward needs a context whose compilation result is not empty; if
		// getCleanupCompilationResult().isEmpty() is true, the user stays on this card.
		return cleanupContext != null && !cleanupContext.getCleanupCompilationResult().isEmpty();
	}
	
	@Override
	public boolean isGoToNextAllowed(){
		// Uses the exit check, so the Next control is enabled for exactly the cases onExitToNext
		// accepts.
		return onExitToNext();
	}
	
	private static String render(CleanupContext cleanupContext){
		// Same condition as onExitToNext, so this message appears exactly when moving forward is
		// blocked.
		if (cleanupContext==null || cleanupContext.getCleanupCompilationResult().isEmpty()) return "<html>No objects found to delete.</html>";
		CleanupCompilationResult cr = cleanupContext.getCleanupCompilationResult();
		StringBuilder sb = new StringBuilder(1000)
			.append("<html><body id='crc'>\n")
			.append("<h1>Cleanup Preparation Report</h1>\n")
		;

		// A mode sentence is written only for Full and UnusedObjects; any other mode value adds no
		// sentence.
		if(cleanupContext.getCleanupMode() == CleanupContext.CleanupMode.Full){
			sb.append("Selected cleanup mode: All setup objects related to this ERF spec family");
		} else if (cleanupContext.getCleanupMode() == CleanupContext.CleanupMode.UnusedObjects) {
			sb.append("Selected cleanup mode: All setup objects that are not related to the current revision of this ERF spec family");
		}
		
		// Each section is written only when its list has entries, so an empty category leaves no
		// heading.
		if (!cr.getErfMainPDs().isEmpty()) {
			sb.append("<h2>Experiment MainPDs:</h2>\n");
			renderEntries(sb, cr.getErfMainPDs());
		}
		if (!cr.getErfModulePDs().isEmpty()) {
			sb.append("<h2>Experiment ModulePDs:</h2>\n");
			renderEntries(sb, cr.getErfModulePDs());
		}
		if (!cr.getErfPDs().isEmpty()) {
			sb.append("<h2>Experiment Process Definitions:</h2>\n");
			renderEntries(sb, cr.getErfPDs());
		}
		if (!cr.getErfLRs().isEmpty()) {
			sb.append("<h2>Experiment Logical Recipes:</h2>\n");
			renderEntries(sb, cr.getErfLRs());
		}

		// Build and production change notices share one heading; production entries come first.
		if (!cr.getErfBuildCNs().isEmpty() || !cr.getErfProductionCNs().isEmpty()) {
			sb.append("<h2>Change Notices:</h2>\n");
			renderEntries(sb, cr.getErfProductionCNs());
			renderEntries(sb, cr.getErfBuildCNs());
		}

		if (!cr.getProductionMainPDs().isEmpty()) {
			sb.append("<h2>These MainPDs will be altered to detach above stated branches:</h2>\n");
			renderEntries(sb, cr.getProductionMainPDs());
		}
		
		sb.append("</body></html>");

		return sb.toString();	
	}

	private static void renderEntries(StringBuilder sb, List<ObjectIdentifier_struct> idList) {
		for(ObjectIdentifier_struct id : idList){
			// Each identifier goes into its own blockquote on its own line.
			sb.append("<blockquote>").append(id.getIdentifier()).append("</blockquote>\n");
		}
	}
}
