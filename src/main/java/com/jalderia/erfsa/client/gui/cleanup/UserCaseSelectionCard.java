/*
 * Wizard card that lets the user choose between a partial cleanup (only objects no longer
 * referenced by the current spec) and a full cleanup, and stores the choice in the shared binding
 * map under "CleanupMode". initializeGUI builds two toggle buttons in one ButtonGroup, and their
 * item listeners gray out whichever icon is deselected. onBindingChanged reads "CleanupContext"
 * and any earlier "CleanupMode" from the binding to enable and preselect an option, and
 * onExitToNext writes the selection back. Partial cleanup is enabled only when the spec has an id
 * and a revision and hasInvalidMainPDSVIDs finds no blank or "-...-" main PD SV name. Leaving this
 * card backwards is refused.
 */
package com.jalderia.erfsa.client.gui.cleanup;

import com.jalderia.erfsa.bl.autocleanup.CleanupContext;
import com.jalderia.erfsa.bl.autocleanup.CleanupContext.CleanupMode;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.client.gui.util.SwingHelper;
import com.jalderia.erfsa.client.gui.workerwizard.WizardCardPanel;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.erfsa.util.ModelHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;

public class UserCaseSelectionCard extends
        WizardCardPanel
{

    private static final long serialVersionUID = 1L;
    private JToggleButton btnFullCleanup = new JToggleButton("Full Cleanup");
    private JToggleButton btnPartialCleanup = new JToggleButton("Partial Cleanup");
    private JLabel lblSelectType = new JLabel("Please choose to what extend the SiView SM objects shall be removed:");
    private JLabel lblSelectExplanation = new JLabel("<html>A partial cleanup will remove all SiView SM objects that are no longer referenced in the current revision of this ERF spec.<br>"
                                                     + "This option is only available for valid setup-data, e.g. no '...' in branch names.<br><br>"
                                                     + "A full cleanup removes all SiView SM objects ever created for this ERF irrespective of what is defined in the current ERF spec.");
    /**
     * Both icons are loaded from image resources located next to this class, so those files must
     * ship in the same package.
     */
    private ImageIcon fullCleanupIcon = new ImageIcon(getClass().getResource("recycle_warning.png"));
    /**
     * Gray variants are computed once from the colored icons and swapped in by the item listeners
     * whenever a button loses its selection.
     */
    private ImageIcon fullCleanupIconGray = SwingHelper.decolorize(fullCleanupIcon);
    private ImageIcon partialCleanupIcon = new ImageIcon(getClass().getResource("recycle.png"));
    private ImageIcon partialCleanupIconGray = SwingHelper.decolorize(partialCleanupIcon);

    public UserCaseSelectionCard()
    {
        // Initialize and setup GUI components
        this.initializeGUI();
    }

    private void initializeGUI()
    {
        // Left and right inset in pixels around each button, widening the area beside the icon and
        // its text.
        int margin=50;

        this.setLayout(new BorderLayout());

        // Setup the button group for radio-button behavior
        ButtonGroup buttonGroup = new ButtonGroup();
        // Grouping makes the selection exclusive: selecting one button deselects the other and
        // fires a DESELECTED item event on it.
        buttonGroup.add(this.btnPartialCleanup);
        buttonGroup.add(this.btnFullCleanup);

        // Configure buttons
        this.btnPartialCleanup.setIcon(partialCleanupIcon);
        this.btnPartialCleanup.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.btnPartialCleanup.setHorizontalTextPosition(SwingConstants.CENTER);
        this.btnPartialCleanup.setAlignmentX(Component.CENTER_ALIGNMENT);
        this.btnPartialCleanup.setMargin(new Insets(0, margin, 0, margin));
        this.btnPartialCleanup.setFocusPainted(false);
        this.btnPartialCleanup.setBorderPainted(false);
        this.btnPartialCleanup.addItemListener(new ItemListener()
        {

            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // Shows the colored icon only while the button is selected, so the option that is
                // not chosen appears grayed out.
                btnPartialCleanup.setIcon(e.getStateChange()==ItemEvent.SELECTED?partialCleanupIcon:partialCleanupIconGray);
            }
        });
        this.btnFullCleanup.setIcon(fullCleanupIcon);
        this.btnFullCleanup.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.btnFullCleanup.setHorizontalTextPosition(SwingConstants.CENTER);
        this.btnFullCleanup.setAlignmentX(Component.CENTER_ALIGNMENT);
        this.btnFullCleanup.setMargin(new Insets(0, margin, 0, margin));
        this.btnFullCleanup.setFocusPainted(false);
        this.btnFullCleanup.setBorderPainted(false);
        this.btnFullCleanup.addItemListener(new ItemListener()
        {

            @Override
            public void itemStateChanged(ItemEvent e)
            {
                btnFullCleanup.setIcon(e.getStateChange()==ItemEvent.SELECTED?fullCleanupIcon:fullCleanupIconGray);
            }
        });
        // Selecting full and then partial leaves partial selected. The switch fires DESELECTED on
        // full, so full starts with its gray icon while partial keeps the colored icon set above.
        this.btnFullCleanup.setSelected(true);
        this.btnPartialCleanup.setSelected(true);

        // Build the GUI
        JPanel panelButtons = new JPanel();
        BoxLayout layoutButtons = new BoxLayout(panelButtons, BoxLayout.X_AXIS);
        panelButtons.setLayout(layoutButtons);
        panelButtons.add(this.btnPartialCleanup);
        panelButtons.add(Box.createHorizontalStrut(20));
        panelButtons.add(this.btnFullCleanup);
        panelButtons.setAlignmentX(Component.CENTER_ALIGNMENT);

        this.lblSelectType.setAlignmentX(Component.CENTER_ALIGNMENT);
        this.lblSelectExplanation.setAlignmentX(Component.CENTER_ALIGNMENT);
        
        JPanel panelCenter = new JPanel();
        BoxLayout layoutCenter = new BoxLayout(panelCenter, BoxLayout.Y_AXIS);
        panelCenter.setLayout(layoutCenter);
        panelCenter.add(Box.createGlue());
        panelCenter.add(this.lblSelectType);
        panelCenter.add(panelButtons);
        panelCenter.add(this.lblSelectExplanation);
        panelCenter.add(Box.createGlue());
        // Caps the explanation label at the button row's preferred size, so BoxLayout wraps its
        // HTML text to that width instead of stretching it across the card.
        this.lblSelectExplanation.setMaximumSize(panelButtons.getPreferredSize());
        this.add(panelCenter,BorderLayout.CENTER);
    }

    @Override
    protected void onBindingChanged()
    {
        // Retrieve parameter objects and map to GUI elements
        CleanupMode cleanupMode = (CleanupMode) this.getBinding().get("CleanupMode");
        CleanupContext context = (CleanupContext) this.getBinding().get("CleanupContext");
        SerializableErfSpec erfSpec = context.getErfSpec();
        SerializableSpecSystem specSystem = erfSpec.getSpecSystem();
        // A spec counts as valid only when it has a spec system carrying both an id and a
        // revision.
        boolean validSpec = specSystem != null && specSystem.hasSpecId() && specSystem.hasSpecRev();
        boolean invalidMainPDSVIDs = this.hasInvalidMainPDSVIDs(erfSpec);
        
        // Enable and select options based on context's setup status
        this.btnFullCleanup.setEnabled(validSpec);
        // With an invalid spec this clears both options; partial stays disabled too, so the user
        // cannot leave the card.
        if (validSpec)
            this.btnFullCleanup.setSelected(true);
        else
            ((DefaultButtonModel) this.btnFullCleanup.getModel()).getGroup().clearSelection();
        // Partial cleanup needs a valid spec and clean main PD SV names. For example, a single
        // branch named "X-...-Y" disables it even though the spec itself is valid.
        this.btnPartialCleanup.setEnabled(validSpec && !invalidMainPDSVIDs);
        // A stored mode overrides the default. With no stored mode and a valid spec, partial is
        // preselected unless a name is invalid; in that case full stays selected from the step
        // above. Example: returning with Full stored reselects full even though partial would be
        // the default.
        if (cleanupMode == null && validSpec)
            this.btnPartialCleanup.setSelected(!invalidMainPDSVIDs);
        else if (CleanupMode.Full == cleanupMode)
            this.btnFullCleanup.setSelected(true);
        else if (CleanupMode.UnusedObjects == cleanupMode)
            this.btnPartialCleanup.setSelected(true);
    }

    /**
     * Returns true if any branch of this erf spec has a blank main PD SV name
     * or one containing the "-...-" pattern.
     */
    private boolean hasInvalidMainPDSVIDs(SerializableErfSpec erfSpec)
    {

        // allBranches yields a map whose values are the branches. When there are no branches, the
        // loops do not run and the method returns false.
        Collection<SplitMergeLot> smls = ModelHelper.allBranches(erfSpec).values();

        // Collect the main PD SV names of all branches of the ERF spec
        List<String> mainPDIDSVList = new ArrayList<String>();
        for (SplitMergeLot sml : smls)
            mainPDIDSVList.add(sml.getPDList().getNameMainPD_SV());

        // detect main PD versions with blank SVIDs or the "-...-" pattern
        for (String mainPDIDSV : mainPDIDSVList)
        {
            // isBlank also treats null as blank, so a branch without a main PD SV name counts as
            // invalid before contains is reached.
            if (StringUtils.isBlank(mainPDIDSV))
                return true;
            if (mainPDIDSV.contains("-...-"))
                return true;
        }
        return false;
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
        // Returning false keeps the user from leaving this card backwards.
        return false;
    }

    /**
     * The stored value is what onBindingChanged reads back to reselect the matching button when
     * the card is shown again.
     */
    @Override
    protected boolean onExitToNext()
    {
        // Store the selected cleanup mode; refuse if no option is selected
        if (this.btnFullCleanup.isSelected())
            this.getBinding().put("CleanupMode", CleanupMode.Full);
        else if (this.btnPartialCleanup.isSelected())
            this.getBinding().put("CleanupMode", CleanupMode.UnusedObjects);
        else
            return false;
        return true;
    }
}
