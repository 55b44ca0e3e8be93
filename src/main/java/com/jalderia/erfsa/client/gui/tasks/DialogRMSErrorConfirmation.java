/*
 * Modal dialog that shows an error text and asks whether to correct the errors manually or to
 * complete despite them. The constructor builds the content through createContent. The caller then
 * makes the dialog visible, which blocks under APPLICATION_MODAL until a button hides it, and
 * afterwards reads getResult. Completing requires a non-blank comment; the other button and any
 * other way of closing give Rejected.
 */
package com.jalderia.erfsa.client.gui.tasks;

import com.jalderia.fabgui.portal.gui.style.WrapLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;

public class DialogRMSErrorConfirmation extends JDialog {
	

	private static final long serialVersionUID = 1L;
	private static final EmptyBorder DEFAULT_PANEL_BORDER = new EmptyBorder(new Insets(5, 5, 5, 5));
	private static final EmptyBorder COMMENT_PANEL_BORDER = new EmptyBorder(new Insets(5, 15, 5, 15));

	public static final String IT_IS_RECOMMENDED = "<html><br>It is recommended to <b>correct manually </b>the reported errors first!</html>";
	public static final String NO_COMPLETE_WITH_ERRORS = "No, COMPLETE with Errors!";
	public static final String YES_CORRECT_MANUALLY = "Yes, correct manually";
	public static final String PERMISSION_PNG = "Permission.png";



	/**
	 * Starts as Rejected with an empty comment, so closing the window without pressing a button
	 * returns this value.
	 */
	private ConfirmationResult confirmationResult = new ConfirmationResult(
			ConfirmationResult.Result.Rejected, "");
	private JButton confirm;
	private JButton cancel;
	private JTextField commentTextField;


	public DialogRMSErrorConfirmation(final JComponent owner, final String title,
			final String errorText) {
		super(SwingUtilities.windowForComponent(owner),	Dialog.ModalityType.APPLICATION_MODAL);

		Dimension dimension = new Dimension(500, 400);
		
		setTitle(title);
		setSize(dimension);
		setMinimumSize(dimension);

		setLocationRelativeTo(owner);

		JPanel content = createContent(errorText);
		setContentPane(content);
	}


	/**
	 * Must run before any button is used, because both handlers read commentTextField and write
	 * confirmationResult. Calling it again replaces the buttons and the comment field that the
	 * instance fields point to.
	 */
	public JPanel createContent(String errorText) {
		final JPanel contentPanel = new JPanel(new BorderLayout());

		JTextPane pane = new JTextPane();
		pane.setText(errorText);
		pane.setEditable(false);


		JScrollPane scroll = new JScrollPane(pane); 
		scroll.getViewport().add(pane); 

		// Width is set to 400 and the preferred height is kept. Text longer than 60 characters
		// gets 400 by 200 instead; for example, a 61-character message shows in a 200-pixel-high
		// scroll area.
		Dimension size = scroll.getPreferredSize(); 
		size.width = 400;
		scroll.setPreferredSize(size);

		if (errorText.length() > 60){
			scroll.setPreferredSize(new Dimension(400,200));
		}

		JPanel imageAndErrorText = new JPanel(new BorderLayout());

		JPanel panelErrorText = new JPanel(new BorderLayout());
		JLabel label = new JLabel(IT_IS_RECOMMENDED);
		panelErrorText.add(scroll, BorderLayout.CENTER);
		panelErrorText.add(label, BorderLayout.SOUTH);
		panelErrorText.setBorder(DEFAULT_PANEL_BORDER);

		// The resource is resolved relative to this class's package; if it is missing, the icon
		// stays null and the label shows nothing.
		URL iconUrl = getClass().getResource(PERMISSION_PNG);
		ImageIcon imgIcon = null;
		if (iconUrl != null){
			imgIcon = new ImageIcon(iconUrl);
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
		// The manual-correction button yields Rejected and still stores any comment that was
		// typed.
		cancel = new JButton(YES_CORRECT_MANUALLY);
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setResult(new ConfirmationResult(ConfirmationResult.Result.Rejected,
						getComment()));
				closeDialog();
			}
		});
		buttons.add(cancel);
		confirm = new JButton(NO_COMPLETE_WITH_ERRORS);
		confirm.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String comment = getComment();

				// isBlank treats empty and whitespace-only text as missing; the dialog then stays
				// open and focus returns to the comment field.
				if (StringUtils.isBlank(comment)) {
					JOptionPane.showMessageDialog(
							contentPanel,
							"You must enter a comment to complete with errors.",
							"Complete with Errors", JOptionPane.ERROR_MESSAGE);
					commentTextField.requestFocus();
					return;
				}
				setResult(new ConfirmationResult(
						ConfirmationResult.Result.Confirmed, comment));
				closeDialog();
			}
		});
		confirm.setToolTipText("Comment is required to complete with errors.");
		buttons.add(confirm);
		buttons.setBorder(DEFAULT_PANEL_BORDER);

		JPanel commentPanel = new JPanel(new BorderLayout());
		JLabel lblComment = new JLabel("Enter a comment to complete with errors:");
		commentPanel.add(lblComment, BorderLayout.NORTH);

		commentTextField = new JTextField();
		commentPanel.add(commentTextField, BorderLayout.CENTER);
		commentPanel.setBorder(COMMENT_PANEL_BORDER);

		JPanel commentAndText = new JPanel(new BorderLayout());
		commentAndText.add(imageAndErrorText, BorderLayout.CENTER);
		commentAndText.add(commentPanel, BorderLayout.SOUTH);

		contentPanel.add(commentAndText, BorderLayout.CENTER);
		contentPanel.add(buttons, BorderLayout.SOUTH);
		contentPanel.setBorder(DEFAULT_PANEL_BORDER);

		return contentPanel;
	}

	private String getComment() {
		return commentTextField.getText();
	}

	/**
	 * Only hides the dialog without disposing it, so getResult can still be read afterwards.
	 */
	private void closeDialog() {
		setVisible(false);
	}

	private void setResult(ConfirmationResult result) {
		confirmationResult = result;
	}

	public ConfirmationResult getResult() {
		return confirmationResult;
	}
}
