/*
 * A serializable bean for one notification rule: rule type and case, an approval type code,
 * recipients, and the message channel, text and template name. It is filled through setters, and
 * the message type arrives as a string that is mapped to MSG_TYPE when set.
 */
package com.jalderia.erfsa.serializables.notification;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ErfNotify implements Serializable
{
	/**
	 * Channel choices; setMsgType accepts only these exact constant names.
	 */
	public enum MSG_TYPE
	{
		NONE, MAIL, DERDACK;
	}

	/**
	 * Codes meant for approveType; setApproveType does not check that a value is one of them.
	 */
	public static final int APPROVE_TYPE_ALL = 0;
	public static final int APPROVE_TYPE_REQUESTOR_ONLY = 2;
	public static final int APPROVE_TYPE_OTHER = 3;

	private static final long serialVersionUID = -422495164628043897L;
	private String ruleType;
	private String ruleCase;
	private int approveType;
	private String recipients;
	private MSG_TYPE msgType;
	private String msgText;
	private String msgTemplateName;

	public String getRuleType()
	{
		return ruleType;
	}

	public void setRuleType(String ruleType)
	{
		this.ruleType = ruleType;
	}

	public String getRuleCase()
	{
		return ruleCase;
	}

	public void setRuleCase(String ruleCase)
	{
		this.ruleCase = ruleCase;
	}

	public int getApproveType()
	{
		return approveType;
	}

	public void setApproveType(int approveType)
	{
		this.approveType = approveType;
	}

	public String getRecipients()
	{
		return recipients;
	}

	public void setRecipients(String recipients)
	{
		this.recipients = recipients;
	}

	public MSG_TYPE getMsgType()
	{
		return msgType;
	}

	/**
	 * Uses MSG_TYPE.valueOf, so the name must match a constant exactly, e.g. "MAIL"; "mail" throws
	 * IllegalArgumentException, null throws NullPointerException, and in both cases the old value
	 * is kept.
	 */
	public void setMsgType(String msgType)
	{
		this.msgType = MSG_TYPE.valueOf(msgType);
	}

	public String getMsgText()
	{
		return msgText;
	}

	public void setMsgText(String msgText)
	{
		this.msgText = msgText;
	}

	public String getMsgTemplateName()
	{
		return msgTemplateName;
	}

	public void setMsgTemplateName(String msgTemplateName)
	{
		this.msgTemplateName = msgTemplateName;
	}

	/**
	 * Recipients and message text are left out of this output.
	 */
	@Override
	public String toString()
	{
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
			.append("ruleType", this.ruleType)
			.append("ruleCase", this.ruleCase)
			.append("approveType", this.approveType)
			.append("msgType", this.msgType)
			.append("msgTemplateName", this.msgTemplateName)
			.toString();
	}

}
