package com.jalderia.erfsa.client.gui;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.util.JOpaquePanel;
import com.jalderia.erfsa.client.gui.util.MyProgressDialog;
import com.jalderia.erfsa.client.gui.util.UIFactory;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.fabgui.webgui.gui.style.LayeredPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.net.URL;
import java.rmi.RemoteException;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base panel for panels that use an ErfsaService-object
 * 
 * 
 */
public abstract class PanelErfsaService extends JOpaquePanel {

	private static final long serialVersionUID = 1L;

	public final static String SPEC_CONTENT_WARNINGS = "Spec Content Warnings";

	private static Logger logger = LoggerFactory.getLogger(PanelErfsaService.class);

	protected transient ErfsaService m_service;

	/**
	 * Static, so the layered pane and progress dialog are shared by all panels; the last call to
	 * setLayeredPane wins for every instance.
	 */
	private static LayeredPane m_LayeredPane;

	private static MyProgressDialog m_ProgrDlg;

	/**
	 * Default Constructor, needs an ErfsaService
	 * 
	 * @param service
	 *            ErfsaService to use
	 */
	public PanelErfsaService(ErfsaService service) {
		this.m_service = service;
	}

	/**
	 * Constructor with a layout manager
	 * 
	 * @param layout
	 *            Layout Manager to use
	 * @param service
	 *            ErfsaService to use
	 */
	public PanelErfsaService(LayoutManager layout, ErfsaService service) {
		super(layout);
		this.m_service = service;
	}

	public void setLayeredPane(LayeredPane lp) {
		m_LayeredPane = lp;
		// The progress dialog is created only here; displayProgress and hideProgress throw if no
		// layered pane was set first.
		m_ProgrDlg = new MyProgressDialog(m_service.getHelpServer().getMyUIPlugIn(), m_LayeredPane);
	}

	public LayeredPane getLayeredPane() {
		return m_LayeredPane;
	}

	/**
	 * Show Progrss-Window to the user
	 * 
	 * @param text
	 *            Text to show
	 */
	public void displayProgress(String text) {
		logger.debug("displayProgress: m_LayeredPane=" + m_LayeredPane);
		logger.debug("displayProgress: " + text);
		m_ProgrDlg.display(text);
		// Shows the hourglass over the shared layered pane along with the progress text.
		com.jalderia.erfsa.util.Helper.HourglasOn(getLayeredPane());
	}
	
	/**
	 * Hide Progress-Window
	 */
	public void hideProgress() {
		logger.debug("hideProgress: m_LayeredPane=" + m_LayeredPane);
		// The hourglass is switched off before the dialog is hidden, mirroring the order in
		// displayProgress.
		com.jalderia.erfsa.util.Helper.HourglasOff(getLayeredPane());
		logger.debug("hideProgress: " + getDisplayedProgressText());
		m_ProgrDlg.hide();
	}
	
	/**
	 * Safe to call before setLayeredPane: a missing dialog counts as not shown.
	 */
	protected boolean isProgressDisplayed() {
		return (m_ProgrDlg != null && m_ProgrDlg.isShown());
	}
	
	protected String getDisplayedProgressText() {
		return (m_ProgrDlg != null ? m_ProgrDlg.getText() : null); 
	}

	/**
	 * Returns the ErfsaService-Object
	 * 
	 * @return Returns the ErfsaService-Object
	 */
	public ErfsaService getErfsaService() {
		return this.m_service;
	}

	/**
	 * Update ProcessHolds for the given Erf Object
	 * 
	 * @param erfSpec Erf to update
	 * @return true if the update succeeded
	 */
	protected boolean updateProcessHolds(SerializableErfSpec erfSpec) {
		try {
			this.m_service.getServerInterface().updateProcessHolds(erfSpec);
			return true;
		} catch (RemoteException re) {
			Object[] options = { "Ok" };
			this.showMessage(re.getCause() != null ? re.getCause().getMessage() : re.getMessage(),
					"Error while updating ProcessHolds", options);
		}
		return false;
	}

	/**
	 * Asks the user for a comment and sends it to ErfServer
	 * 
	 * @param erfSpec
	 *            ErfSpec to add comment to
	 */
	protected void commentErfSpec(SerializableErfSpec erfSpec) {
		if (erfSpec == null) {
			return;
		}
		String comment = JOptionPane.showInputDialog(getLayeredPane(), "Enter comment: ");
		// A cancelled dialog returns null and an empty input, both dropped quietly;
		// whitespace-only input is refused with a message.
		if (comment != null && comment.length() > 0) {
			if (!StringUtils.isBlank(comment)) {
				commentErfSpec(erfSpec, comment);
			} else {
				showMessage("Empty comment is not added.", "Comment", new String[] { "Ok" });
			}
		}
	}

	/**
	 * Send Comment to ErfServer
	 * 
	 * @param erfSpec
	 *            ErfSpec to add comment to
	 * @param comment
	 *            Comment to add
	 * @return true if the comment was added
	 */
	protected boolean commentErfSpec(SerializableErfSpec erfSpec, String comment) {
		if (erfSpec == null) {
			return false;
		}
		// A failure or an error returned by the server is shown to the user and gives false.
		if (comment != null && comment.length() > 0) {
			String specid = erfSpec.getSpecSystem().getSPECID();
			String specrev = erfSpec.getSpecSystem().getSPECREV();
			try {
				String error = this.m_service.getServerInterface().addErfComment(specid, specrev, comment,
						this.m_service.getSessionUser().getUserId());
				if (error == null) {
					return true;
				}
				this.showMessage(error, "Error while adding comment", new String[] { "Ok" });
			} catch (Exception e) {
				logger.error("Failed to add comment to erfSpec", e);
				this.showMessage(e.getMessage(), "Error while adding comment", new String[] { "Ok" });
			}
		}
		return false;
	}

	/**
	 * Shows text in JDialog
	 * 
	 * @param content
	 *            Text to Show
	 * @param title
	 *            Title of the Dialog
	 * @param options
	 *            Array with Text-Buttons
	 * @return Selected Option
	 */
	public int showMessage(String content, String title, Object[] options) {
		return showMessage(content, title, options, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shows text in LineWrapping JDialog
	 * 
	 * @param content
	 *            Text to Show
	 * @param title
	 *            Title of the Dialog
	 * @param options
	 *            Array with Text-Buttons
	 * @param lineWrap
	 *            Set to true to enable line wrap in JTextArea
	 * @return Selected Option
	 */	
	public int showMessage(String content, String title, Object[] options, boolean lineWrap) {
		return showMessage(content, title, options, JOptionPane.INFORMATION_MESSAGE, lineWrap);
	}	
	
	/**
	 * Shows text in JDialog
	 * 
	 * @param content
	 *            Text to Show
	 * @param title
	 *            Title of the Dialog
	 * @param options
	 *            Array with Text-Buttons
	 * @param messageType
	 *            Type of Message Dialog
	 * @return Selected Option
	 */
	public int showMessage(String content, String title, Object[] options, int messageType) {
		return showMessage(content, title, options, messageType, false);
	}

	/**
	 * Shows text in JDialog
	 * 
	 * @param content
	 *            Text to Show
	 * @param title
	 *            Title of the Dialog
	 * @param options
	 *            Array with Text-Buttons
	 * @param messageType
	 *            Type of Message Dialog
	 * @param lineWrap
	 *            Set to true to enable line wrap in JTextArea
	 * @return Selected Option
	 */
	public int showMessage(String content, String title, Object[] options, int messageType, boolean lineWrap) {
		// All showMessage overloads end here: a read-only text area in a fixed 740x580 panel.
		JTextArea commentArea;
		commentArea = UIFactory.createGeneralPurposeTextArea();

		commentArea.setLineWrap(lineWrap);
		JScrollPane scroll = new JScrollPane(commentArea);
		scroll.getViewport().add(commentArea);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(scroll, BorderLayout.CENTER);
		panel.setOpaque(true);
		panel.setPreferredSize(new Dimension(740, 580));

		commentArea.setText(content);
		commentArea.setEditable(false);

		// Uses the enclosing window as parent when there is one, otherwise this panel itself.
		Component parent = SwingUtilities.windowForComponent(this);
		if (parent == null) {
			parent = this;
		}

		// The first option is the default, so options needs at least one element.
		return JOptionPane.showOptionDialog(parent, panel, title, JOptionPane.YES_NO_OPTION, messageType, null, options,
				options[0]);
	}

	/**
	 * Returns false and logs a warning if the icon file is not found next to this class.
	 */
	protected boolean applyIcon(AbstractButton button, String fileName) {
		boolean result = false;

		URL iconUrl = getClass().getResource(fileName);
		if (iconUrl != null) {
			button.setIcon(new ImageIcon(iconUrl));
			result = true;
		} else {
			logger.warn("Can't find icon resource: " + fileName);
		}

		return result;
	}

}
