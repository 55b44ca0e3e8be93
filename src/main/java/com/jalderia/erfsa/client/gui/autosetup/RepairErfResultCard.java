/*
 * Wizard card that shows the outcome of an automatic ERF repair as an HTML report in a read-only
 * text pane, above a note that the changes are not stored. The pane starts from a template with a
 * repaired and an unrepaired section, each holding an empty list. Each time the binding changes,
 * the card reads the spec and repair result, then replaces each list with generated items, or
 * blanks the whole section when its list is empty. Main PD names that differ from the spec's
 * primary route get the lime "highlight" style. The card is skipped when a repair result exists
 * but reports no changes.
 */
package com.jalderia.erfsa.client.gui.autosetup;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.client.gui.workerwizard.WizardCardPanel;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setup.RepairErfItem;
import com.jalderia.erfsa.serializables.siview.setup.RepairErfResult;
import com.jalderia.erfsa.util.HTMLUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.apache.commons.lang.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepairErfResultCard extends WizardCardPanel
{
    private Logger logger = LoggerFactory.getLogger(RepairErfResultCard.class);

    private static final long serialVersionUID = 1L;
    
    /**
     * The element ids are the anchors that onBindingChanged looks up by id; the generated list
     * HTML keeps the same id on its outer ul.
     */
    private static final String HTML_OUTPUT_TEMPLATE =
            "<html><body>" 
            + "<div id='REPAIRABLE'>These PDs have been repaired:<ul id='REPAIRABLE_LIST'></ul></div>"
            + "<div id='UNREPAIRABLE'>These PDs could not be repaired:<ul id='UNREPAIRABLE_LIST'></ul></div>" 
            + "</body></html>";
    
    /**
     * Both are reloaded from the binding in onBindingChanged; repairResult also decides skipCard.
     */
    private SerializableErfSpec spec;
    private RepairErfResult repairResult;

    private JTextPane txtOutput = new JTextPane();
    
    private JLabel lblResultText = new JLabel(
            "<html>This ERF was automatically repaired. Please check the result log before you continue:");
    
    private JLabel lblWarningText = new JLabel(
            "<html><b>Please note that these changes will not be stored to the database.</b> " +
            "To repair the ERF permanently, please go to the requestor GUI, revalidate the ERF, " +
            "repair all issues and re-submit the ERF.");
    
    public RepairErfResultCard(String id)
    {
        super(id, false, true);
        initializeGUI();
    }
    
    private void initializeGUI()
    {
        setLayout(new BorderLayout());

        lblWarningText.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 0));
        
        HTMLEditorKit kit = new HTMLEditorKit();
        // The rules go into the kit's style sheet, which documents created from this kit draw on,
        // so the "highlight" spans render with a lime background.
        configureCSS(kit);
        
        txtOutput.setEditorKit(kit);
        txtOutput.setContentType("text/html");
        txtOutput.setBackground(Color.WHITE);
        // A document from the configured kit is installed before the template is set, so the
        // template is parsed into an HTMLDocument that onBindingChanged can cast and edit by
        // element id.
        Document htmlDocument = kit.createDefaultDocument();
        txtOutput.setDocument(htmlDocument);
        txtOutput.setText(HTML_OUTPUT_TEMPLATE);
        txtOutput.setEditable(false);
        
        JPanel resultPanel = new JPanel(new BorderLayout());
        
        resultPanel.add(lblResultText, BorderLayout.NORTH);
        
        JScrollPane scpOutput = new JScrollPane(txtOutput);
        resultPanel.add(scpOutput, BorderLayout.CENTER);

        add(resultPanel, BorderLayout.CENTER);
        add(lblWarningText, BorderLayout.SOUTH);
    }
    
    private void configureCSS(HTMLEditorKit kit)
    {
        StyleSheet styleSheet = kit.getStyleSheet();
        
        styleSheet.addRule("body { font-family: sans-serif; }");
        styleSheet.addRule("span.highlight { background-color: lime; }");
    }

    @Override
    protected void onBindingChanged()
    {
        spec = (SerializableErfSpec)getBinding().get("SerializableErfSpec");
        // repairResult is used below without a null check, so the binding must hold a
        // RepairErfResult when this runs.
        repairResult = (RepairErfResult)getBinding().get("RepairErfResult");
        
        HTMLDocument htmlDocument = (HTMLDocument)txtOutput.getDocument();
        
        List<RepairErfItem> repairItemList = repairResult.getRepairItemList();
        
        // With nothing repaired, the whole section, heading included, becomes an empty div with
        // the same id, so no heading is shown over an empty list.
        if (repairItemList.isEmpty())
        {
            HTMLUtils.replaceElementById(htmlDocument, "REPAIRABLE", "<div id='REPAIRABLE'></div>");
        }
        else
        {
            String repairedPDsHTML = createRepairedPDsHTML(spec, repairItemList);
            HTMLUtils.replaceElementById(htmlDocument, "REPAIRABLE_LIST", repairedPDsHTML);
        }
        
        List<PD> unrepairablePDList = repairResult.getUnrepairablePDList();
        
        if (unrepairablePDList.isEmpty())
        {
            HTMLUtils.replaceElementById(htmlDocument, "UNREPAIRABLE", "<div id='UNREPAIRABLE'></div>");
        }
        else
        {
            String unrepairedPDsHTML = createUnrepairedPDsHTML(spec, unrepairablePDList);
            HTMLUtils.replaceElementById(htmlDocument, "UNREPAIRABLE_LIST", unrepairedPDsHTML);
        }
        
        // Logs the resulting HTML so the rendered report can be checked in the log.
        logger.info("HTML document " + HTMLUtils.toString(txtOutput.getEditorKit(), txtOutput.getDocument()));
    }
    
    @Override
    public boolean skipCard()
    {
        // The card is shown when no result has been bound yet; it is skipped only for a result
        // that reports no changes.
        return repairResult != null && !repairResult.hasChanges();
    }
    
    /**
     * None of the four navigation hooks refuses, so this card never holds the user back in either
     * direction.
     */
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
        return true;
    }
    
    /**
     * Builds the replacement for REPAIRABLE_LIST with one item per repair: the PD name in bold,
     * its main PD and branch, and a nested list holding an entry for each of module PD ID and
     * operation number that changed, the old value struck through before the new one. Every name
     * is escaped before insertion.
     */
    private static String createRepairedPDsHTML(SerializableErfSpec spec, List<RepairErfItem> repairItemList)
    {
        StringBuilder result = new StringBuilder();

        result.append("<ul id='REPAIRABLE_LIST'>");
        
        for (RepairErfItem item : repairItemList)
        {
            PD after = item.getAfterChangePD();
            PD before = item.getBeforeChangePD();

            // The style is picked from the before-change main PD name, while the name shown is the
            // after-change one; e.g. with primary route R1 and a PD whose main PD was R2, the name
            // gets the lime background, and "normal" has no rule of its own.
            String mainPDClass = ObjectUtils.equals(before.getNameMainPD(), spec.getGeneral().getErfPrimaryRoute()) ? "normal" : "highlight"; 
            
            result.append("<li>");
            result.append("<b>").append(HTMLUtils.escape(after.getNamePD())).append("</b>");
            result.append(" from  ");
            result.append("<span class='").append(mainPDClass).append("'>").append(HTMLUtils.escape(after.getNameMainPD())).append("</span>");
            result.append(" on branch ").append(HTMLUtils.escape(after.getParent().getParent().getLotname()));

            result.append("<ul>");

            // ObjectUtils.equals treats two nulls as equal, so an item whose values match produces
            // an empty nested list.
            if (!ObjectUtils.equals(before.getModulePDid(), after.getModulePDid()))
            {
                result.append("<li>");
                result.append("ModulePDID: ").append("<strike>").append(HTMLUtils.escape(before.getModulePDid())).append("</strike> ").append(
                        HTMLUtils.escape(after.getModulePDid()));
                result.append("</li>");
            }

            if (!ObjectUtils.equals(before.getOperId(), after.getOperId()))
            {
                result.append("<li>");
                result.append("OpeNo: ").append("<strike>").append(HTMLUtils.escape(before.getOperId())).append("</strike> ").append(
                        HTMLUtils.escape(after.getOperId()));
                result.append("</li>");
            }

            result.append("</ul>");
        }

        result.append("</ul>");

        return result.toString();
    }
    
    /**
     * Same layout as the repaired list, without the nested change list, and with the highlight
     * decided from the PD's own main PD name.
     */
    private static String createUnrepairedPDsHTML(SerializableErfSpec spec, List<PD> unrepairablePDList)
    {
        StringBuilder result = new StringBuilder();

        result.append("<ul id='UNREPAIRABLE_LIST'>");
        
        for (PD pd : unrepairablePDList)
        {
            String mainPDClass = ObjectUtils.equals(pd.getNameMainPD(), spec.getGeneral().getErfPrimaryRoute()) ? "normal" : "highlight"; 
            
            result.append("<li>");
            result.append("<b>").append(HTMLUtils.escape(pd.getNamePD())).append("</b>");
            result.append(" from  ");
            result.append("<span class='").append(mainPDClass).append("'>").append(HTMLUtils.escape(pd.getNameMainPD())).append("</span>");
            result.append(" on branch ").append(HTMLUtils.escape(pd.getParent().getParent().getLotname()));
            result.append("</li>");
        }

        result.append("</ul>");

        return result.toString();
    }
}
