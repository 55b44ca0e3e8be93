package com.jalderia.erfsa.notification;

import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.notification.ErfNotify;

import java.util.Map;
import java.util.Set;

/**
 * What one notification is about: the spec, the default subject and extended text, the template
 * data (the live map is the FreeMarker model) and optional recipients that override the rule's.
 */
public class NotificationDetail
{
    private final SerializableErfSpec erfSpec;

    private final String subject;

    private final String extendedData;

    /**
     * Stored as given, not copied: changes made through getData reach the same map the template is
     * rendered with.
     */
    private final Map<String, Object> data;

    /** comma separated groups; when set they replace the recipients of the rule */
    private String recipientGroups;

    /**
     * Null until set; the setters keep the given set itself, not a copy.
     */
    private Set<String> toRecipients;

    private Set<String> ccRecipients;

    /** message type of the send that failed and is reported by this detail; null for none */
    private ErfNotify.MSG_TYPE errorMessageType;

    /**
     * Recipient groups, recipients and the error message type are not part of the constructor;
     * they stay null until their setter is called.
     */
    public NotificationDetail(SerializableErfSpec erfSpec, String subject, String extendedData, Map<String, Object> data)
    {
        this.erfSpec = erfSpec;
        this.subject = subject;
        this.extendedData = extendedData;
        this.data = data;
    }

    public SerializableErfSpec getErfSpec()
    {
        return erfSpec;
    }

    public String getSubject()
    {
        return subject;
    }

    public String getExtendedData()
    {
        return extendedData;
    }

    public Map<String, Object> getData()
    {
        return data;
    }

    public String getRecipientGroups()
    {
        return recipientGroups;
    }

    public void setRecipientGroups(String recipientGroups)
    {
        this.recipientGroups = recipientGroups;
    }

    public Set<String> getToRecipients()
    {
        return toRecipients;
    }

    public void setToRecipients(Set<String> toRecipients)
    {
        this.toRecipients = toRecipients;
    }

    public Set<String> getCcRecipients()
    {
        return ccRecipients;
    }

    public void setCcRecipients(Set<String> ccRecipients)
    {
        this.ccRecipients = ccRecipients;
    }

    public ErfNotify.MSG_TYPE getErrorMessageType()
    {
        return errorMessageType;
    }

    public void setErrorMsgType(ErfNotify.MSG_TYPE errorMessageType)
    {
        this.errorMessageType = errorMessageType;
    }
}
