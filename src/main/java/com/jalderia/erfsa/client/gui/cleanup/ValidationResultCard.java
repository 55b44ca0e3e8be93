/*
 * Wizard card that renders the cleanup validation results from the binding's "CleanupContext" as
 * an HTML report and blocks advancing while any Fatal or Error item remains. onBindingChanged
 * caches the context and passes it through render and renderEntry into a read-only text pane
 * styled by configureCSS. skipCard uses the cached context to hide the card when the result list
 * is empty. onExitToNext, which isGoToNextAllowed reuses, permits advancing only when the results
 * contain warnings alone. Before a binding arrives, the pane shows a placeholder, the card is not
 * skipped and advancing is refused.
 */
package com.jalderia.erfsa.client.gui.cleanup;

import com.jalderia.erfsa.bl.autocleanup.CleanupContext;
import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.bl.validation.ValidationSeverity;
import com.jalderia.erfsa.client.gui.workerwizard.WizardCardPanel;
import com.jalderia.erfsa.util.HTMLUtils;
import com.jalderia.erfsa.util.ValidationResultUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class ValidationResultCard extends
        WizardCardPanel
{

    private static final long serialVersionUID = 1L;

    // GUI elements
    private JLabel lblHeader = new JLabel("These issues been detected during validation. Please review carefully:");
    /**
     * Read-only HTML view that onBindingChanged fills with the rendered report.
     */
    private JTextPane txtOutput = new JTextPane();

    // Internal fields
    private CleanupContext cleanupContext;

    public ValidationResultCard()
    {

        // Initialize and setup GUI components
        this.initializeGUI();
    }

    private void initializeGUI()
    {

        this.setLayout(new BorderLayout());

        // Prepare a HTMLEditor control for formatting the validation report
        HTMLEditorKit kit = new HTMLEditorKit();
        this.configureCSS(kit);
        txtOutput.setEditorKit(kit);
        txtOutput.setContentType("text/html");
        txtOutput.setBackground(Color.WHITE);


        // Installs a document created by the same kit that holds the CSS rule.
        Document htmlDocument = kit.createDefaultDocument();
        txtOutput.setDocument(htmlDocument);
        // Placeholder text shown until a binding arrives.
        txtOutput.setText("<html>na</html>");
        txtOutput.setEditable(false);

        // Create the GUI layout
        this.add(this.lblHeader, BorderLayout.NORTH);
        this.add(new JScrollPane(this.txtOutput), BorderLayout.CENTER);
    }

    private void configureCSS(HTMLEditorKit kit)
    {
        // Add CSS formatting for the HTML editor
        StyleSheet styleSheet = kit.getStyleSheet();
        // The rule targets body id vrc, which render writes into its report, so the sans-serif
        // font applies only to reports built there.
        styleSheet.addRule("body#vrc { font-family: sans-serif; }");
    }

    @Override
    protected void onBindingChanged()
    {
        // Render validation result list
        this.cleanupContext = (CleanupContext) this.getBinding().get("CleanupContext");
        // The context is cached so that skipCard and onExitToNext evaluate the same context that
        // was rendered.
        String htmlOutput = render(this.cleanupContext);
        this.txtOutput.setText(htmlOutput);
    }

    @Override
    public boolean skipCard()
    {
        // A null context, meaning no binding yet, keeps the card visible. An empty result list
        // skips it, since there is nothing to review.
        return this.cleanupContext != null && this.cleanupContext.getCleanupValidationResults().isEmpty();
    }

    @Override
    protected boolean onEnterFromPrevious()
    {
        return true;
    }

    @Override
    protected boolean onEnterFromNext()
    {
        return true;
    }

    @Override
    protected boolean onExitToPrevious()
    {
        return true;
    }

    @Override
    protected boolean onExitToNext()
    {
        // This card can only be exited if there are no VALIDATION RESULT
        // ITEMS with 'Fatal' or 'Error'
        // Only validation warnings are permitted.
        return (this.cleanupContext != null && !ValidationResultUtils.hasFatals(this.cleanupContext.getCleanupValidationResults()) && !ValidationResultUtils.hasErrors(this.cleanupContext.getCleanupValidationResults()));
    }

    @Override
    public boolean isGoToNextAllowed()
    {
        // Reusing the exit check means that allowing Next and actually leaving the card follow the
        // same condition.
        return this.onExitToNext();
    }

    private static String render(CleanupContext cleanupContext)
    {
        // The short message written here has no body id, so the CSS rule does not apply to it.
        if (cleanupContext == null || cleanupContext.getCleanupValidationResults().isEmpty())
            return "<html>No validation issues found.</html>";

        List<ValidationResultItem> vr = cleanupContext.getCleanupValidationResults();

        List<ValidationResultItem> vrFatal = new ArrayList<ValidationResultItem>();
        List<ValidationResultItem> vrError = new ArrayList<ValidationResultItem>();
        List<ValidationResultItem> vrWarning = new ArrayList<ValidationResultItem>();

        // split validation items by severity
        for (ValidationResultItem item : vr)
        {
            // Items whose severity is none of these three are left out of the report.
            if (item.getSeverity() == ValidationSeverity.Fatal)
                vrFatal.add(item);
            else if (item.getSeverity() == ValidationSeverity.Error)
                vrError.add(item);
            else if (item.getSeverity() == ValidationSeverity.Warning)
                vrWarning.add(item);
        }

        // Setup Cleanup Report
        StringBuilder sb = new StringBuilder(1000).append("<html><body id='vrc'>\n").append("<h1>Cleanup Validation Report</h1>\n").append("The cleanup preflight checks have detected some issues. Please review them carefully. The cleanup cannot proceed as long as there are validation errors.");

        // Sections appear in the fixed order Fatal, Error, Warning, and a section is omitted when
        // it has no items.
        if (!vrFatal.isEmpty())
        {
            sb.append("<h2>Fatal Errors:</h2>\n");
            for (ValidationResultItem item : vrFatal)
                renderEntry(sb, item);
        }
        if (!vrError.isEmpty())
        {
            sb.append("<h2>Errors:</h2>\n");
            for (ValidationResultItem item : vrError)
                renderEntry(sb, item);
        }
        if (!vrWarning.isEmpty())
        {
            sb.append("<h2>Warnings:</h2>\n");
            for (ValidationResultItem item : vrWarning)
                renderEntry(sb, item);
        }
        sb.append("</body></html>");
        String htmlOutput = sb.toString();
        return htmlOutput;
    }

    private static void renderEntry(StringBuilder sb, ValidationResultItem entry)
    {
        // Messages are HTML-escaped, so markup characters in them display literally instead of
        // breaking the report.
        sb.append(String.format("<blockquote>%s</blockquote>\n", HTMLUtils.escape(entry.getMessage())));
    }
}
