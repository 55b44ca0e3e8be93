package com.jalderia.erfsa.client.gui.buttons;

import javax.swing.JButton;

/**
 * JButton bound to an ErfActionType, which provides the button's text and
 * mnemonic.
 * 
 * 
 */

@SuppressWarnings("serial")
public class ButtonPanelButton extends JButton {

	private static final long serialVersionUID = 1L;

	/**
	 * The action represented by this button.
	 */
	private ErfActionType type;

	/**
	 * Defaults to true, so listeners run in a separate task unless the button is created
	 * otherwise.
	 */
	private boolean createThreadOnActionPerformed = true;

	/**
	 * Creates a new ButtonPanelButton for the given action.
	 * 
	 * @param type
	 *            A constant with information about the context for the button,
	 *            e.g. attach lots to ERF(s)
	 */
	public ButtonPanelButton(ErfActionType type) {
		this(type, true);
	}

	/**
	 * Creates a new ButtonPanelButton for the given action.
	 * 
	 * @param type
	 *            A constant with information about the context for the button,
	 *            e.g. attach lots to ERF(s)
	 * @param createThreadOnActionPerformed
	 *            on true a thread will be created before
	 *            ErfActionEventListeners will be notified.
	 */
	public ButtonPanelButton(ErfActionType type,
			boolean createThreadOnActionPerformed) {
		super(type.getText());

		// The action command equals the button text.
		setActionCommand(type.getText());
		// Only positive key codes become mnemonics, so -1 means no mnemonic.
		if (type.getMnemonicKeyEvent() > 0) {
			setMnemonic(type.getMnemonicKeyEvent());
		}
		this.type = type;
		this.createThreadOnActionPerformed = createThreadOnActionPerformed;
	}

	/**
	 * @return the type of this button panel button.
	 */
	public ErfActionType getType() {
		return type;
	}

	/**
	 * @return true - if action performed will be executed inside an separated
	 *         thread.
	 */
	public boolean isCreateThreadOnActionPerformed() {
		return createThreadOnActionPerformed;
	}

}
