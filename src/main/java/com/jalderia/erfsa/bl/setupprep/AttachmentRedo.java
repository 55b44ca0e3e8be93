package com.jalderia.erfsa.bl.setupprep;

import com.jalderia.erfsa.serializables.siview.setupprep.SerLotAttachList;

import java.io.Serializable;

/**
 * The goal of this wrapper is to store the information related to
 * errors that may happen when an attachment of a lot is performed.
 */
public class AttachmentRedo implements Serializable {

	private SerLotAttachList.SerLot lot;
	/**
	 * Starts false; the caller sets it once the re-attach of this lot has been handled.
	 */
	private boolean done = false;
	/**
	 * Both int fields start at 0 and are stored as given, with no range check on the values set.
	 */
	private int userReply = 0;
	private int optionType = 0;
	private String confirmationTitle = "Re-do this lot";
	private String confirmMessage;
	
	/**
	 * A null lot is rejected up front because the confirmation message and every later use depend
	 * on the lot.
	 */
	public AttachmentRedo(SerLotAttachList.SerLot lot) {
		if (lot == null) {
			throw new IllegalArgumentException("Creating an AttachmentRedo with lot == null doesn't make any sense. Please provide a valid lot.");
		}
		
		this.lot = lot;
		// The lot name is captured here once; replacing the lot's name later does not update this
		// message.
		confirmMessage = "Something happened to lot '" + lot.getLotName() + "'! Do you want to try again?";
	}

	/**
	 * @return the lot
	 */
	public SerLotAttachList.SerLot getLot() {
		return lot;
	}

	/**
	 * @return the done
	 */
	public boolean isDone() {
		return done;
	}

	/**
	 * @param done the done to set
	 */
	public void setDone(boolean done) {
		this.done = done;
	}

	/**
	 * @return the userReply
	 */
	public int getUserReply() {
		return userReply;
	}

	/**
	 * @param userReply the userReply to set
	 */
	public void setUserReply(int userReply) {
		this.userReply = userReply;
	}

	/**
	 * @return the optionType
	 */
	public int getOptionType() {
		return optionType;
	}

	/**
	 * @param optionType the optionType to set
	 */
	public void setOptionType(int optionType) {
		this.optionType = optionType;
	}

	/**
	 * @return the confirmationTitle
	 */
	public String getConfirmationTitle() {
		return confirmationTitle;
	}

	/**
	 * @param confirmationTitle the confirmationTitle to set
	 */
	public void setConfirmationTitle(String confirmationTitle) {
		this.confirmationTitle = confirmationTitle;
	}

	/**
	 * @return the confirmMessage
	 */
	public String getConfirmMessage() {
		return confirmMessage;
	}

	/**
	 * @param confirmMessage the confirmMessage to set
	 */
	public void setConfirmMessage(String confirmMessage) {
		this.confirmMessage = confirmMessage;
	}

}
