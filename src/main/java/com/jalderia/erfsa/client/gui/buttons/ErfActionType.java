/*
 * Defines each button action the button panels can offer, each with a caption and a mnemonic key
 * code. ButtonPanelButton uses the caption as both label and action command, and sets the mnemonic
 * only when the code is greater than zero, so entries with -1 get no keyboard mnemonic. The
 * constant itself travels in ErfActionEvent, so listeners tell actions apart by the enum value,
 * not by the caption.
 */
package com.jalderia.erfsa.client.gui.buttons;

import java.awt.event.KeyEvent;

/**
 * Defines the possible contexts, where the ErfCollectionButtonPanel is used,
 * and what actions are represented in the context of the buttons. <br>
 * <br>
 */
public enum ErfActionType {

	/**
	 * A -1 code means no mnemonic is set for this action.
	 */
	UNUSED("Unused", -1), 
	BACK_TO_LIST("Back to List", KeyEvent.VK_B), 
	SAVE("Save", KeyEvent.VK_S), 
	SAVE_NEW("Save new", KeyEvent.VK_N), 
	SAVE_REV("Save Rev", KeyEvent.VK_R), 
	COMMENT("Comment", KeyEvent.VK_M), 
	PREVIEW("Preview", KeyEvent.VK_P), 
	VIEW("View", KeyEvent.VK_V),
	DELETE("Delete", KeyEvent.VK_DELETE), 
	SUBMIT("Submit", -1), 
	SUBMIT_REPAIR("Submitrepair", -1), 
	CANCEL("Cancel", -1),
	TERMINATE("Terminate", KeyEvent.VK_T),
	ATTACH_LOTS("Attach Lots", KeyEvent.VK_A),
	SETUP_PREPARE("Setup", KeyEvent.VK_T),
	EDIT_DETAILS("Edit / Details", KeyEvent.VK_E),
	GENERATE_RECIPE_SETUP("Generate SM Recipe Setup", -1),
	GENERATE_SETUP("Generate Setup", KeyEvent.VK_G),
	CLEANUP_SM("Cleanup SM objects", -1),
	LOAD_MMSETUP("Load MM Setup", KeyEvent.VK_L),
	UPDATE_WITH_MMSETUP("Update with MM", KeyEvent.VK_U),
	SETUP_REPORT("Setup Report", -1),
	FILTER("Filter", -1),
	NEW_SPEC("New Spec", -1),
	COPY("Copy", -1),
	DIFF("Diff", 1),
	XML_DIFF("XML Diff", -1),
	RMS_CHECK("RMS Check", -1);
	
	/**
	 * Shown on the button and also used as its action command.
	 */
	private String text;
	/**
	 * A KeyEvent virtual key code; values of zero or below leave the button without a mnemonic.
	 */
	private int mnemonicKeyEvent;
	
	private ErfActionType(String text, int mnemonicKeyEvent) {
		this.text = text;
		this.mnemonicKeyEvent = mnemonicKeyEvent;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @return the keyEvent
	 */
	public int getMnemonicKeyEvent() {
		return mnemonicKeyEvent;
	}

};
