/*
 * Shows a modal dialog that lists validation result items in a table, with a recommendation to
 * correct them, a comment field and two buttons. The constructor builds all of the content through
 * createContent. Showing the dialog blocks the caller until one of the buttons hides it again.
 * Each button stores a ConfirmationResult that the caller reads afterwards with getResult:
 * Rejected with the typed comment for manual correction, or Confirmed with a comment that must not
 * be blank.
 */
package com.jalderia.erfsa.client.gui.tasks;

import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.client.gui.panelsetupprep.JTableLotAttachmentValidationItems;
import com.jalderia.erfsa.client.gui.util.SwingHelper;
import com.jalderia.fabgui.portal.gui.style.WrapLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;

public class DialogSetupErrorConfirmation extends JDialog{
    private static final long serialVersionUID = 1L;
    private static final EmptyBorder DEFAULT_PANEL_BORDER = new EmptyBorder(new Insets(5, 5, 5, 5));
    private static final EmptyBorder COMMENT_PANEL_BORDER = new EmptyBorder(new Insets(5, 15, 5, 15));
    public static final String IT_IS_RECOMMENDED = "<html><br>It is recommended to <b>correct manually </b>the reported errors first!</html>";
    public static final String NO_COMPLETE_WITH_ERRORS = "No, COMPLETE with Errors!";
    public static final String YES_CORRECT_MANUALLY = "Yes, correct manually";
    public static final String PERMISSION_PNG = "Permission.png";
    /**
     * Starts as Rejected with an empty comment. A JDialog closed through its window frame is
     * hidden by default without running either listener, so a caller that then reads getResult
     * sees a rejection.
     */
    private ConfirmationResult confirmationResult = new ConfirmationResult(ConfirmationResult.Result.Rejected, "");
    private JButton confirm;
    private JButton cancel;
    private JTextField commentTextField;

    public DialogSetupErrorConfirmation(JComponent jc, String title, List<ValidationResultItem> validationResult, String tsgUrl ) {
    	// Application modality makes setVisible(true) block the calling thread until closeDialog
    	// hides the dialog, so getResult is meant to be read after that call returns.
    	super(SwingUtilities.windowForComponent(jc), Dialog.ModalityType.APPLICATION_MODAL);
    	
    	final Dimension dimension = new Dimension(800, 600);
    	this.setTitle(title);
    	this.setSize(dimension);
    	this.setMinimumSize(dimension);
    	this.setLocationRelativeTo(jc);
        final JPanel content = createContent(validationResult, tsgUrl);
        this.setContentPane(content);
    
    }

	/**
	 * Builds the content pane and assigns the confirm, cancel and comment field members. The
	 * listeners read commentTextField only when clicked, so the field created further down exists
	 * by then. The table scrolls in the center beside an optional icon, the comment field sits
	 * below it, and the buttons sit at the bottom.
	 */
	public JPanel createContent(List<ValidationResultItem> validationResult, String tsgUrl ) {
        final JPanel contentPanel = new JPanel(new BorderLayout());
        
        // Error table
    	final JTableLotAttachmentValidationItems table = new JTableLotAttachmentValidationItems();
		table.setModelData(validationResult);
		table.setTroubleshootingGuideUrl(tsgUrl);
		final JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(800, 600));
		SwingHelper.addJOptionPaneResizableHierarchyListener(scroll);
		
        JPanel imageAndErrorText = new JPanel(new BorderLayout());
        JPanel panelErrorText = new JPanel(new BorderLayout());
        JLabel label = new JLabel(IT_IS_RECOMMENDED);
        panelErrorText.add(scroll, BorderLayout.CENTER);
        panelErrorText.add(label, BorderLayout.SOUTH);
        panelErrorText.setBorder(DEFAULT_PANEL_BORDER);
        
        // getResource with a relative name resolves against this class's package. If the image is
        // not found, the icon stays null and the label shows nothing.
        URL imageURL = getClass().getResource(PERMISSION_PNG);
        ImageIcon imgIcon = null;
        
        if (imageURL != null) {
            imgIcon = new ImageIcon(imageURL);
        }

        JPanel iconPanel = new JPanel(new BorderLayout());
        JPanel spacePanel = new JPanel(new BorderLayout());
        JLabel lIcon = new JLabel();
        lIcon.setIcon(imgIcon);
        JLabel lSpace = new JLabel();
        lSpace.setSize(lIcon.getSize());
        iconPanel.add(lIcon, BorderLayout.NORTH);
        iconPanel.setBorder(DEFAULT_PANEL_BORDER);
        spacePanel.add(lSpace, BorderLayout.NORTH);
        imageAndErrorText.add(iconPanel, BorderLayout.WEST);
        imageAndErrorText.add(panelErrorText, BorderLayout.CENTER);
        imageAndErrorText.add(spacePanel, BorderLayout.EAST);
        
        JPanel buttons = new JPanel(new WrapLayout());
        // The button labelled for manual correction is the rejecting choice. It never requires a
        // comment and passes whatever text was typed, possibly empty.
        cancel = new JButton(YES_CORRECT_MANUALLY);
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setResult(new ConfirmationResult(ConfirmationResult.Result.Rejected, getComment()));
                closeDialog();
            }
        });
        buttons.add(cancel);

        confirm = new JButton(NO_COMPLETE_WITH_ERRORS);
        confirm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final String comment = getComment();
                // isBlank treats null, empty and whitespace-only text alike, so a comment of three
                // spaces is refused, the dialog stays open and focus returns to the field.
                if (StringUtils.isBlank(comment)) {
                    JOptionPane.showMessageDialog(contentPanel, "You must enter a comment to complete with errors.", "Complete with Errors", JOptionPane.ERROR_MESSAGE);
                    commentTextField.requestFocus();
                    return;
                }
                // Only reached with non-blank text, and the comment is stored as typed,
                // surrounding spaces included.
                setResult(new ConfirmationResult(ConfirmationResult.Result.Confirmed, comment));
                closeDialog();
            }
        });
        confirm.setToolTipText("Comment is required to complete with errors.");
        buttons.add(confirm);
        
        buttons.setBorder(DEFAULT_PANEL_BORDER);

        // Comment to complete with errors label and text field
        JPanel commentPanel = new JPanel(new BorderLayout());                                   
        JLabel lblComment = new JLabel("Enter a comment to complete with errors:");
        commentPanel.add(lblComment, BorderLayout.NORTH);
        commentTextField = new JTextField();
        commentPanel.add(commentTextField, BorderLayout.CENTER);
        commentPanel.setBorder(COMMENT_PANEL_BORDER);
 
        JPanel commentAndText = new JPanel(new BorderLayout());
        commentAndText.add(imageAndErrorText, BorderLayout.CENTER);
        commentAndText.add(commentPanel, BorderLayout.SOUTH);
	    
        // Add content
        contentPanel.add(commentAndText, BorderLayout.CENTER);
        contentPanel.add(buttons, BorderLayout.SOUTH);
        contentPanel.setBorder(DEFAULT_PANEL_BORDER);
        
        return contentPanel;
        
    }
    
    private String getComment() {
        return this.commentTextField.getText();
    }
    private void closeDialog() {
        // Hiding rather than disposing keeps the dialog and its result readable, and it ends the
        // blocking setVisible(true) call of the modal dialog.
        this.setVisible(false);
    }
    private void setResult(ConfirmationResult result) {
        this.confirmationResult = result;
    }
    public ConfirmationResult getResult() {
        return this.confirmationResult;
    }
}
