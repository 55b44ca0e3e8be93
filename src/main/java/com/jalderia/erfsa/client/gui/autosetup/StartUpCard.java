package com.jalderia.erfsa.client.gui.autosetup;

import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.autosetup.tables.LotsAtBranchTable;
import com.jalderia.erfsa.client.gui.workerwizard.WizardCardPanel;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.mds.LotAtPositionList;

import java.awt.Dimension;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.slf4j.LoggerFactory;

/**
 * This card is displayed on the start of the wizard. It shows the Spec Id,
 * the ErfName and the number of branches and PDs.
 * 
 * If there are currently lots in the ErfBranches of the ERF, they are listed
 * together with a warning.
 */
public class StartUpCard extends WizardCardPanel {

    private static final String HTML_FONT_SIZE = "<html><font size=\"4\">";

    /**
     * This text closes a font tag that HTML_FONT_COLOR_RED_SIZE opens, so the two must be
     * concatenated in that order.
     */
    private static final String EXCEPTION_LOTS_AT_BRANCH = "Exception occured during determining LotsAtBranch:</font><br> ";

    private static final String HTML_FONT_COLOR_RED_SIZE = "<html><font color=\"red\" size=\"10\">";

    /**
     * The \n has no effect inside the HTML label. Line breaks need <br>.
     */
    private static final String PLEASE_LOOK_BY_YOURSELF = HTML_FONT_SIZE
            + "Please look by yourself, if there are currently lots of this Erf in Erf branches\n"
            + "or try later once more!</font></html>";

    private static final long serialVersionUID = 1L;

    private static final String ATTACHED_LOTS_IN_BRANCH = "<html><font color=\"red\" size=\"12\">Attached Lots in ErfBranch: {0}</font></html>";

    private static final String PLEASE_ADJUST = HTML_FONT_SIZE
            + "Please check (and if necessary adjust) in next step the 'ErfOpeNo' according to already done setup!</font></html>";

    private JLabel m_headerLabel;

    private JLabel m_specIdCaptionLabel;

    private JLabel m_specIdLabel;

    private JLabel m_nameCaptionLabel;

    private JLabel m_nameLabel;

    private JLabel m_branchesCaptionLabel;

    private JLabel m_branchesLabel;

    private JLabel m_pdsCaptionLabel;

    private JLabel m_pdsLabel;

    private JLabel m_NonstdPdsRevCaptionLabel;

    private JLabel m_NonstdPdsLabel;

    private JLabel warningAttachedLotsLabel;

    private JLabel adviceAttachedLotsLabel;

    private JScrollPane scrollTable = null;

    LotAtPositionList lotsAtBranch = new LotAtPositionList();

    /**
     * Creates a new StartUpCard.
     */
    public StartUpCard(String successor) {
        super(successor, false, true);

        m_headerLabel = new JLabel("You are about to generate SiView setup files for ERF spec.");
        m_specIdCaptionLabel = new JLabel("Spec: ");
        m_specIdLabel = new JLabel();
        m_nameCaptionLabel = new JLabel("Name: ");
        m_nameLabel = new JLabel();
        m_branchesCaptionLabel = new JLabel("Branches: ");
        m_branchesLabel = new JLabel();
        m_pdsCaptionLabel = new JLabel("PDs: ");
        m_pdsLabel = new JLabel();
        m_NonstdPdsRevCaptionLabel = new JLabel("Non Std PDs: ");
        m_NonstdPdsLabel = new JLabel();

        warningAttachedLotsLabel = new JLabel();
        adviceAttachedLotsLabel = new JLabel();

        // The row gaps follow the add order: header, five caption/value rows, warning, advice,
        // then an optional table. Reordering the add calls shifts which gap applies.
        setLayout(new MigLayout("align 50% 50%", // layout constraints
                "[align right]20pt[align left]", // column constraints
                "[]20pt[][][][][]20pt[]15pt[]10pt[]20pt[][][]" // Row constraints

        ));

        add(m_headerLabel, "spanx 2, alignx center, wrap");

        add(m_specIdCaptionLabel, "");
        add(m_specIdLabel, "wrap");
        add(m_nameCaptionLabel, "");
        add(m_nameLabel, "wrap");

        add(m_branchesCaptionLabel, "");
        add(m_branchesLabel, "wrap");
        add(m_pdsCaptionLabel, "");
        add(m_pdsLabel, "wrap");
        add(m_NonstdPdsRevCaptionLabel, "");
        add(m_NonstdPdsLabel, "wrap");

        add(warningAttachedLotsLabel, "spanx 2, alignx center, wrap");
        add(adviceAttachedLotsLabel, "spanx 2, alignx center, wrap");
    }

    /**
     * Called when the binding was changed.
     */

    @Override
    protected void onBindingChanged() {
        try {
            ErfsaService erfsaService = (ErfsaService) getBinding().get("ErfsaInterface");
            SerializableErfSpec spec = (SerializableErfSpec) getBinding().get("SerializableErfSpec");
            // The label shows the spec ID and revision joined by a slash. A missing binding entry
            // throws here and is reported through the general catch.
            m_specIdLabel.setText("" + spec.getSpecSystem().getSPECID() + "/" + spec.getSpecSystem().getSPECREV());
            m_nameLabel.setText(spec.getGeneral().getErfName());
            int branches = 0;
            int pds = 0;
            int nonstdpds = 0;

            SplitMergeLotList.SplitMergeLotEnumeration splitMergeLots = spec.getPDListMgr().getErfAreas()
                    .elementsSplitMergeLotAll();
            while (splitMergeLots.hasMoreElements()) {
                SplitMergeLot splitMergeLot = splitMergeLots.nextElement();

                // Only entries with a parent are counted as branches. The parentless root entry
                // contributes neither to the branch count nor to the PD count.
                if (splitMergeLot.getParent() == null) {
                    // this is the ERF skip it
                    continue;
                }
                // This is an ERF Branch
                branches++;

                // Every PD in a branch adds to the PD total, and the non-standard PDs are a subset
                // of it, so nonstdpds never exceeds pds.
                for (int i = 0; i < splitMergeLot.getPDList().getPDSize(); i++) {
                    pds++;
                    if (!splitMergeLot.getPDList().getPD(i).isProcessedStandard()) {
                        nonstdpds++;
                    }
                }
            }

            m_branchesLabel.setText("" + branches);
            m_pdsLabel.setText("" + pds);
            m_NonstdPdsLabel.setText("" + nonstdpds);

            // Show the lots currently in the Erf Branches of this Erf

            List<String> splitIds = spec.getPDListMgr().getUsedSplitLotnames();
            // This remote call runs after the counts are set, so if it fails the spec figures stay
            // on screen and only the lot warning shows the error.
            lotsAtBranch = erfsaService.getServerInterface().getLotInfoAtBranch(spec.getSpecSystem().getSPECID(),
                splitIds);

            // The warning labels stay empty and no table is added when the branches hold no lots.
            if (!lotsAtBranch.isEmpty()) {
                addLotsAtBranchTable();
            }

        } catch (RemoteException e) {
            // Both catch branches pass the field, so an earlier successful result is marked
            // invalid in place rather than being replaced.
            handleException(lotsAtBranch, e);
        } catch (Exception e) {
            handleException(lotsAtBranch, e);
        }
    }

    private void addLotsAtBranchTable() {
        int nbLots = lotsAtBranch.size();
        // For example, 3 lots gives "Attached Lots in ErfBranch: 3". MessageFormat applies locale
        // number grouping, so 1234 shows as "1,234".
        String txt = MessageFormat.format(ATTACHED_LOTS_IN_BRANCH, nbLots);
        warningAttachedLotsLabel.setText(txt);
        adviceAttachedLotsLabel.setText(PLEASE_ADJUST);

        LotsAtBranchTable lotTable = new LotsAtBranchTable(lotsAtBranch, true);

        scrollTable = new JScrollPane(lotTable);

        scrollTable.setPreferredSize(new Dimension(450, 300));
        // A new scroll pane is added on every binding change with lots, and earlier ones are not
        // removed, so repeated rebinding stacks tables.
        add(scrollTable, "spanx 2, growx, center, wrap");
    }

    /**
     * Shows the error on the card, logs it and marks the lot list as invalid.
     */
    private void handleException(LotAtPositionList lotsAtBranch, Exception e) {
        // The exception message is placed inside HTML, so markup characters in it are rendered by
        // the label rather than shown as text.
        String errStr = HTML_FONT_COLOR_RED_SIZE + EXCEPTION_LOTS_AT_BRANCH + e.getMessage() + "</html>";
        warningAttachedLotsLabel.setText(errStr);
        adviceAttachedLotsLabel.setText(PLEASE_LOOK_BY_YOURSELF);
        // Marks the list as invalid instead of clearing it. An empty list would look like "no lots
        // attached" to whoever reads it from the binding.
        lotsAtBranch.setInValid();

        LoggerFactory.getLogger(StartUpCard.class).error(errStr, e);
    }

    /**
     * Called when the card is entered from the previous card.
     * 
     * @return Returning 'true' allows the card to be entered, and 'false' disallows the operation.
     */
    @Override
    protected boolean onEnterFromPrevious() {
        return true;
    }

    /**
     * Called when the card is entered from the next card.
     * 
     * @return Returning 'true' allows the card to be entered, and 'false' disallows the operation.
     */
    @Override
    protected boolean onEnterFromNext() {
        return true;
    }

    /**
     * Called when the card is exited to the previous card.
     * 
     * @return Returning 'true' allows the card to be exited, and 'false' disallows the operation.
     */
    @Override
    protected boolean onExitToPrevious() {
        return true;
    }

    /**
     * Called when the card is exited to the next card.
     * 
     * @return Returning 'true' allows the card to be exited, and 'false' disallows the operation.
     */
    @Override
    protected boolean onExitToNext() {
        // Hands the lot list to the following cards. After a failed lookup this is the list marked
        // invalid, so later cards can tell "no lots" from "unknown".
        getBinding().put("LotsAtErfBranch", lotsAtBranch);
        return true;
    }
}
