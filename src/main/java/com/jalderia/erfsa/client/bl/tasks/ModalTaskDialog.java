package com.jalderia.erfsa.client.bl.tasks;

import com.jalderia.brms.client.interfaces.messaging.data.actions.CommentType;
import com.jalderia.ems.api.EMServiceBRMSConst;
import com.jalderia.fabgui.portal.gui.style.WrapLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This class represents a dialog. When the dialog is opened, it's a modal dialog, and therefore
 * the main window cannot be handled until the dialog is closed.
 *
 *
 */
public class ModalTaskDialog extends JDialog {

	/**
	 * The %s placeholders take the action display name.
	 */
	private static final String COMMENT_IS_NOT_ALLOWED_STRFMT = "Comment is not allowed on %s.";
	private static final String COMMENT_IS_REQUIRED_AND_NOT_EMPTY_STRFMT = "Comment is required and must have a value on %s.";
	private static final String COMMENT_IS_REQUIRED_STRFMT = "Comment is required on %s.";
	/**
	 * {0} takes a List, so MessageFormat prints it in the form "[a, b]".
	 */
	private static final String COMMENT_REQUIRED_MSGFMT = "Comment is required for {0}";
	/** error message for comment length too long */
	private static final String COMMENT_LENGTH_TOO_LONG_MSGFMT = "The comment length is limited to {0} characters.\n{1}";
	/** error message for comment length too short */
	private static final String COMMENT_LENGTH_TOO_SHORT_MSGFMT = "The comment must contain at least {0} characters.\n{1}";
	/** error message for empty comment */
	private static final String COMMENT_NO_CONTENT_MSGFMT = "The comment must not be empty.\n{0}";
	/** max. length of the comment to be entered by the user */
	private static final int COMMENT_MAX_LENGTH = 200;
	private static final EmptyBorder DEFAULT_PANEL_BORDER = new EmptyBorder(new Insets(5, 5, 5, 5));

	private static final String HEADLINE_FORMAT = "%s";
	/** Format for the headline when a module is set */
	private static final String HEADLINE_FORMAT_MODULE = "%s [%s]";
	/** Separator between different parts of the title */
	private static final String TITLE_SEPARATOR = " ";
	private static final long serialVersionUID = 1L;

	private Logger logger = LoggerFactory.getLogger(ModalTaskDialog.class);
	
	private ErfTaskAction dialogActionResult;

	private ErfTask erfTask;

	private JTextArea taComment;

	private JLabel lblCommentHeader;

	private Font defaultFont = this.getFont();

	private Font highlightFont;

	/**
	 * Sizes are relative to the dialog's default font, so they scale with it.
	 */
	private Font headerFont = new Font(defaultFont.getName(),defaultFont.getStyle(),defaultFont.getSize()+10);

	private Font subHeaderFont = new Font(defaultFont.getName(),defaultFont.getStyle(),defaultFont.getSize()+8);

	private boolean commentRequired;

	/**
	 * Instantiates a new modal task dialog.
	 * @param frame the owner window
	 */
	public ModalTaskDialog(Window frame) {
		// APPLICATION_MODAL blocks input to all other windows of the application until the dialog
		// is hidden.
		super( frame, "Modal task dialog", Dialog.ModalityType.APPLICATION_MODAL );

		// custom font for the comment dialog
		highlightFont = new Font(defaultFont.getName(), defaultFont.getStyle()+Font.BOLD, defaultFont.getSize()+2);
		Dimension dimension = new Dimension(500, 400);
		setSize( dimension );
		setMinimumSize( dimension );
		setLocationRelativeTo( frame );

		JPanel panel = new JPanel();
		JLabel label = new JLabel( "No detail data provided by task." );
		// The panel uses the default FlowLayout, so the CENTER constraint has no effect here.
		panel.add(  label, BorderLayout.CENTER );
		setContentPane( panel );
	}

	public void setErfTask(ErfTask erfTask) {
		this.erfTask = erfTask;
		// Rebuilds the whole content pane on every call; a null task keeps the placeholder
		// content.
		updateLayout();
	}

	/**
	 * Sets the comment required.
	 *
	 * @param isRequired
	 *            {@code true}: a comment is required for the dialog, {@code false}:
	 *            comment is optional
	 */
	public void setCommentRequired(boolean isRequired) {
		// When true, this overrides each action's CommentType in validateInput.
		commentRequired = isRequired;
	}

	/**
	 * Sets the comment label with the given message text.
	 * 
	 * @param text
	 *            The label text
	 */
	public void setCommentLabel(String text) {
		// Has no effect until setErfTask has built the comment panel.
		if (lblCommentHeader != null) {

			// " -- " and newlines become HTML line breaks; the text itself is not escaped.
			Pattern p = Pattern.compile( "( -- )|\n", Pattern.CASE_INSENSITIVE|Pattern.DOTALL); // match label separators
			text = p.matcher( text ).replaceAll( "<br>" );
			text = "<html>"+text+"</html>";

			lblCommentHeader.setText( text );
			lblCommentHeader.setFont(highlightFont);
			lblCommentHeader.setForeground(Color.RED);
		}
	}

	// ******************************************************************
	// private
	// ******************************************************************

	/**
	 * Recreates the layout of the GUI based on the current task.
	 */
	private void updateLayout() {
		if( erfTask == null ) {
			return;
		}

		String title = erfTask.getName();
		String module = "";
		// The module is read straight from the variables here, not through ErfTask.getModule.
		if (erfTask.getHTVariables().containsKey(EMServiceBRMSConst.MODULENAME) &&
				erfTask.getHTVariables().get(EMServiceBRMSConst.MODULENAME) != null) {
			try {
				module = erfTask.getHTVariables().get(EMServiceBRMSConst.MODULENAME).getValueString();
			} catch (Exception e1) {
				// getValueString is taken to fail on multi-valued variables, so the values are
				// joined instead.
				logger.error("Module name does not contain a single value.");
				String[] value = erfTask.getHTVariables().get(EMServiceBRMSConst.MODULENAME).getValue();
				module = StringUtils.join(value, ", ");
			}
		}

		// Without a module the title ends with a trailing space.
		setTitle(title + TITLE_SEPARATOR + module );

		JPanel contentPane = new JPanel( new BorderLayout() );

		// create header
		JPanel headerPanel = createHeaderPanel(title, module );
		contentPane.add( headerPanel, BorderLayout.NORTH );

		// create comment text area
		JPanel panelTextArea = this.createCommentPanel();
		contentPane.add( panelTextArea, BorderLayout.CENTER );

		// create action buttons
		JPanel btnBarPanel = this.createButtonPanel();
		contentPane.add( btnBarPanel, BorderLayout.SOUTH );
		setContentPane( contentPane );
	}

	/**
	 * Creates the button panel.
	 *
	 * @return the j panel
	 */
	private JPanel createButtonPanel() {
		List<String>actionNamesRequireComment = new ArrayList<String>();
		JPanel btnBarPanel = new JPanel(new WrapLayout());
		btnBarPanel.setBorder( DEFAULT_PANEL_BORDER );

		for( ErfTaskAction dialogAction : erfTask.getHumanTaskActions() ) {

			JButton btnAction = new JButton(dialogAction.getDisplayName() );
			btnAction.addActionListener(new ButtonClickListener(this, dialogAction, taComment));

			btnBarPanel.add(btnAction);

			// Collects every action that takes a comment, optional ones included, so the label
			// lists more than the strictly required ones.
			if (dialogAction.getCommentType() != CommentType.NotAllowed) {
				actionNamesRequireComment.add(dialogAction.getDisplayName()); //collect the actions which accept a comment
			}

		}

		JButton btnCancel = new JButton("Close");
		btnCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Close leaves a null result; callers read this as cancelled.
				setActionResult( null );
				closeDialog();
			}
		});
		btnBarPanel.add(btnCancel);

		if (actionNamesRequireComment.size()>0) {
			lblCommentHeader.setText(MessageFormat.format(COMMENT_REQUIRED_MSGFMT, actionNamesRequireComment));
		}

		return btnBarPanel;
	}

	/**
	 * Creates the comment text panel.
	 *
	 * @return the j panel
	 */
	private JPanel createCommentPanel() {
		JPanel panelTextArea = new JPanel(new BorderLayout());
		panelTextArea.setBorder( DEFAULT_PANEL_BORDER  );

		// create comment header text
		lblCommentHeader = new JLabel("Comment:");
		panelTextArea.add(lblCommentHeader, BorderLayout.NORTH);

		taComment = new JTextArea();

		taComment.setLineWrap( true );

		panelTextArea.add(taComment, BorderLayout.CENTER);
		return panelTextArea;
	}

	/**
	 * Creates the header panel for the task view.
	 *
	 * @param title the title of the task
	 * @param module the module of the task
	 * @return the panel
	 */
	private JPanel createHeaderPanel(String title, String module ) {
		JPanel headerPanel = new JPanel(new BorderLayout());
		headerPanel.setBorder( DEFAULT_PANEL_BORDER  );

		// Null ids are formatted as "null", so this string always has at least the "/" and the
		// length check below always passes.
		String erfString = MessageFormat.format("{0}/{1}", erfTask.getSpecId(), erfTask.getSpecRev());
		if (erfString.length()>1) { //only add if filled:
			// add erf id
			JLabel lblErf = new JLabel(erfString); // creates new label
			lblErf.setFont( headerFont );
			headerPanel.add(lblErf, BorderLayout.NORTH);
		}

		// add module name
		String format	= module == null || module.length() == 0? HEADLINE_FORMAT : HEADLINE_FORMAT_MODULE;

		JLabel lblModule = new JLabel( String.format(format, title, module ) ); // creates new label
		lblModule.setFont( subHeaderFont );
		headerPanel.add(lblModule, BorderLayout.CENTER);
		return headerPanel;
	}

	/**
	 * Gets the dialog action result.
	 *
	 * @return the dialog action result
	 */
	public ErfTaskAction getDialogActionResult() {
		return dialogActionResult;
	}

	/**
	 * Sets the action result for this dialog.
	 *
	 * @param dialogAction
	 *            the new dialog action result
	 */
	private void setActionResult(ErfTaskAction dialogAction) {
		this.dialogActionResult = dialogAction;
	}

	/**
	 * Close the dialog.
	 */
	private void closeDialog() {
		this.setVisible( false );
	}

	/**
	 * This class is used for handling the event when the button is clicked. The member
	 * variables dialogAction, commentTextArea, modalTaskDialog are required for handing over the information to the model.
	 */
	class ButtonClickListener implements ActionListener {
		private JTextArea commentTextArea;
		/** instance of <code>ModalTaskDialog</code>, it is required for returning the result */
		private ModalTaskDialog modalTaskDialog;
		private ErfTaskAction dialogAction;

		/**
		 * Instantiates a new button click listener.
		 *
		 * @param modalTaskDialog
		 *            the modal task dialog
		 * @param dialogAction
		 *            the dialog action
		 * @param commentTextArea
		 *            the comment text area
		 */
		public ButtonClickListener(ModalTaskDialog modalTaskDialog, ErfTaskAction dialogAction,JTextArea commentTextArea) {
			this.modalTaskDialog = modalTaskDialog;
			this.dialogAction = dialogAction;
			this.commentTextArea = commentTextArea;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String commentText = commentTextArea.getText();

			String message = validateInput(commentRequired,commentText,dialogAction.getDisplayName(),dialogAction.getCommentType());
			
			// On a validation error the dialog stays open and the result is left unchanged.
			if (message != null && !message.isEmpty()) {

				JOptionPane.showMessageDialog(null,
						message,
						"Error", JOptionPane.ERROR_MESSAGE);

			} else {

				// The raw text, untrimmed, is stored on the action.
				dialogAction.setComment(commentText);

				modalTaskDialog.setActionResult( dialogAction );
				// Closes the outer dialog instance; it is the same one as modalTaskDialog.
				closeDialog();
			}
		}
	}

	/**
	 * Do input validation.
	 * 
	 * @param isCommentRequired
	 *            {@code true}: the comment is required, {@code false}: the
	 *            comment is not required
	 * @param commentText
	 *            The comment String
	 * @param actionDisplayName
	 *            The name of current action (used for messages)
	 * @param actionCommentType
	 *            The comment type for current action
	 * @return The message as String object: a message describes the invalid inputs,
	 *         e.g. comment is empty or too long. Furthermore the method returns an empty
	 *         string if the input is valid.
	 */
	protected static String validateInput(boolean isCommentRequired, String commentText, String actionDisplayName, CommentType actionCommentType) {
		String message = "";
		int minCommentChars = 3;
				
		if (isCommentRequired) {
			// Here only a truly empty string fails; whitespace is caught by the blank check below.
			if (commentText.isEmpty()) {
				message = String.format(COMMENT_IS_REQUIRED_STRFMT, actionDisplayName );
			}

		} else {
			switch (actionCommentType) {
			case NotAllowed:
				if (!commentText.trim().isEmpty()) {
					message = String.format(COMMENT_IS_NOT_ALLOWED_STRFMT, actionDisplayName );
				}
				break;
			case Required:
				if (commentText.trim().isEmpty()) {
					message = String.format(COMMENT_IS_REQUIRED_STRFMT, actionDisplayName );
				}
				break;
			case RequiredAndNotEmpty:
				if (commentText.trim().isEmpty()) {
					message = String.format(COMMENT_IS_REQUIRED_AND_NOT_EMPTY_STRFMT, actionDisplayName );
				}
				break;
			// Any other comment type is reported as invalid.
			default:
				message = "Invalid comment type";
				break;
			}
		}

		// Applies to every action, even ones that take no comment.
		if (commentText.length() > COMMENT_MAX_LENGTH) {
			message = MessageFormat.format(COMMENT_LENGTH_TOO_LONG_MSGFMT, COMMENT_MAX_LENGTH, message);
		}
		if (isCommentRequired || actionCommentType == CommentType.Required || actionCommentType == CommentType.RequiredAndNotEmpty) {
			// Example: "ab" fails with the minimum of 3; length counts whitespace, so "  x" passes
			// this check.
			if (commentText.length() < minCommentChars) {
				message = MessageFormat.format(COMMENT_LENGTH_TOO_SHORT_MSGFMT, minCommentChars, message);
			}
			if (StringUtils.isBlank(commentText)) {
				message = MessageFormat.format(COMMENT_NO_CONTENT_MSGFMT, message);
			}
		}
		return message;
	}
}
