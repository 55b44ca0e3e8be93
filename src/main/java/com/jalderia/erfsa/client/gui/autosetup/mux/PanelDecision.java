/*
 * Shows read-only HTML text above a right-aligned row of toggle buttons, one for each option
 * string, and records which option the user picks. The first click hides every other button,
 * disables them all and passes the event on to listeners registered on the panel, so a decision
 * can be made only once. getSelectedOption returns null until that first click.
 */
package com.jalderia.erfsa.client.gui.autosetup.mux;

import com.jalderia.erfsa.client.gui.util.SwingHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import net.miginfocom.swing.MigLayout;

public class PanelDecision extends JPanel {

	private static final long serialVersionUID = -599673554301255760L;

	/**
	 * Read-only HTML view showing the decision text.
	 */
	private JTextPane txtOutput;
	/**
	 * One toggle button per option, kept in the order passed to the constructor.
	 */
	private List<JToggleButton> btnOptionList;
	/**
	 * The button clicked first; null until the user chooses.
	 */
	private JToggleButton btnSelected;

	public PanelDecision(String text, String... options) {
		super();
		this.txtOutput = new JTextPane();
		this.btnOptionList = new ArrayList<>();
		for (String option : options) {
			this.btnOptionList.add(new JToggleButton(option));
		}
		initializeComponent();
		// The caller's text is set after initializeComponent, because initialization installs a
		// new document and a placeholder that would otherwise replace it.
		txtOutput.setText(text);
	}

	private void initializeComponent() {
		HTMLEditorKit kit = new HTMLEditorKit();

		configureCSS(kit);

		txtOutput.setEditorKit(kit);
		txtOutput.setContentType("text/html");
		txtOutput.setBackground(Color.WHITE);

		// A document created by this kit carries the stylesheet rule added in configureCSS.
		Document htmlDocument = kit.createDefaultDocument();
		txtOutput.setDocument(htmlDocument);
		txtOutput.setText("<html>na</html>");

		txtOutput.setEditable(false);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEmptyBorder(2, 2, 0, 0), SwingHelper
				.createDropShadowBorder()));
		setLayout(new BorderLayout());

		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new MigLayout("fill", "[grow, fill]", "[][]"));
		innerPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		innerPanel.setBackground(Color.WHITE);
		innerPanel.setOpaque(true);

		JPanel buttonPanel = new JPanel(new MigLayout("align right"));
		buttonPanel.setOpaque(false);

		for (JToggleButton button : btnOptionList) {
			// MigLayout's hidemode 0 keeps the space of hidden buttons, so the chosen button does
			// not shift once the others are hidden.
			buttonPanel.add(button, "hidemode 0");
		}

		innerPanel.add(txtOutput, "wrap, grow, push");
		innerPanel.add(buttonPanel, "grow");

		add("Center", innerPanel);

		ActionListener l = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				btnSelected = (JToggleButton) e.getSource();
				for (JToggleButton button : btnOptionList) {
					// Only the chosen button stays visible, and every button, including the chosen
					// one, is disabled, so no second choice can be made.
					button.setVisible(button == btnSelected);
					button.setEnabled(false);
				}
				// Forwards the original event to the panel's own listeners, so its source is the
				// clicked button and not the panel.
				for (ActionListener listener : PanelDecision.this.listenerList
						.getListeners(ActionListener.class)) {
					listener.actionPerformed(e);
				}
			}
		};

		// The group lets at most one toggle button appear selected at a time.
		ButtonGroup buttonGroup = new ButtonGroup();
		for (JToggleButton button : btnOptionList) {
			button.addActionListener(l);
			buttonGroup.add(button);
		}
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	public String getSelectedOption() {
		if (this.btnSelected == null) {
			return (null);
		}
		return (this.btnSelected.getText());
	}

	private void configureCSS(HTMLEditorKit kit) {
		StyleSheet styleSheet = kit.getStyleSheet();
		styleSheet.addRule("body { font-family: sans-serif; }");
	}
}
