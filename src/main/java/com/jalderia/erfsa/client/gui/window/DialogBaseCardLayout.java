package com.jalderia.erfsa.client.gui.window;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JPanel;

/**
 * This <b>JDialog</b> has the base functionality to extend from; this dialog extends
 * from <b>DialogBaseAsyncronLoading</b> that has in turn another extensibility.
 * This adds the possiblities to use <b>CardLayout</b> in the <b>content pane</b> 
 * of the dialog.
 * 
 * The methods <b>getCardPanel</b> and <b>showCard</b> help to manage the 
 * cards of the panel.
 */
public abstract class DialogBaseCardLayout extends DialogBaseAsyncronLoading {

	private static final long serialVersionUID = 1L;

	private Container cardPanel = new JPanel(new CardLayout());
	
	public DialogBaseCardLayout(Window frame, String title, Dialog.ModalityType modalityType) {
		super(frame, title, modalityType);
		// The card panel replaces the default content pane, so children must go into
		// getCardPanel(), and its layout is always a CardLayout.
		setContentPane(cardPanel);
	}
	
	/**
	 * Obtain the panel where cards are added.
	 * 
	 * @return card panel
	 */
	public Container getCardPanel() {
        return cardPanel;
	}

	/**
	 * Show a specific card
	 * 
	 * @param cardName card to show
	 */
	protected void showCard(final String cardName) {
    	// The cast holds only while no caller replaces the layout of the panel returned by
    	// getCardPanel().
    	CardLayout cl = ((CardLayout)cardPanel.getLayout());
    	// An unknown card name leaves the current card showing.
    	cl.show(cardPanel, cardName);
	}

}
