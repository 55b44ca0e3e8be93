/*
 * Turns application events into configured mail or DerdackClient events; it is a lazily created
 * singleton that expects setConfig before notifications are sent. setConfig stores the key/value
 * configuration, initialises the DerdackClient and the mail client, and reads the subject prefix
 * and group-mail settings. Each public notifyX method builds a NotificationDetail (subject,
 * extended text, template data from getBasicNotificationData) and hands it to notify. notify loads
 * the rules stored for the rule type and case, renders one message per rule, and either resolves
 * mail recipients via LDAP or builds an event parameter map. A failing rule is logged and the next
 * rule is tried, and recipient problems re-enter notify as setup errors.
 */
package com.jalderia.erfsa.notification;

import com.jalderia.ems.bl.pcrb.PCRBNotificationContext;
import com.jalderia.erfsa.bl.approval.SpecSysMgr;
import com.jalderia.erfsa.bl.autocleanup.CleanupContext;
import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.database.ErfSqlNotify;
import com.jalderia.erfsa.database.ErfSqlSpecData;
import com.jalderia.erfsa.ldap.ILDAPMgr;
import com.jalderia.erfsa.ldap.LDAPException;
import com.jalderia.erfsa.ldap.LDAPMgr;
import com.jalderia.erfsa.ldap.LDAPUtils;
import com.jalderia.erfsa.notification.mail.IMailClient;
import com.jalderia.erfsa.notification.mail.JBossMailClient;
import com.jalderia.erfsa.notification.mail.SmtpClient;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.notification.ErfNotify;
import com.jalderia.erfsa.serializables.notification.NotificationResult;
import com.jalderia.erfsa.util.NotificationHelper;
import com.jalderia.specsys.serializables.SubmitSpecRev;

import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.Message;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Die Klasse NotificationMgr erzeugt und versendet Nachrichten für verschiedene Anlässe.
 */
public class NotificationMgr
{
    /**
     * Uses the runtime class, so a subclass logs under its own name.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Actions accepted by performNotificationAction: SEND_MAIL sends a test mail, the other three
     * call register, unregister or raiseEvent on the DerdackClient.
     */
    public static enum NotificationAction
    {
        SEND_MAIL, DERDACK_REGISTER, DERDACK_UNREGISTER, DERDACK_SEND_EVENT
    };
    
    /**
     * Token that must occur in the recipient string of an approve-type-2 rule for the requester of
     * the ERF to be mailed.
     */
    public static final String RECIPIENT_REQUESTOR = "REQUESTOR";

    /**
     * Rule types are the first key for getNotificationsCfg and are also passed to templates as
     * ruleType and to events as RULE_TYPE.
     */
    public final static String RULETYPE_STATECHANGE = "STATECHANGE";
    public final static String RULETYPE_COMMENT = "COMMENT";
    public final static String RULETYPE_LOTASSIGN = "LOTASSIGN";
    public final static String RULETYPE_SETUPERROR = "SETUPERROR";
    public final static String RULETYPE_CLEANUPERROR = "CLEANUPERROR";
    public final static String RULETYPE_HUMANTASK_CREATION = "HUMANTASK_CREATION";
    public final static String RULETYPE_HUMANTASK_RESULT = "HUMANTASK_RESULT";
    public static final String RULETYPE_PCRB_COMMUNICATION_ERROR = "PCRB_ERROR";

    /**
     * Rule cases are the second lookup key; a null case selects rules stored for the type alone.
     * Several of them also pick the title text in notifySetupError.
     */
    public final static String RULECASE_CANCELED = "CANCELED";
    public final static String RULECASE_DISAPPROVED = "DISAPPROVED";
    public final static String RULECASE_EFFECTIVE = "EFFECTIVE";
    public final static String RULECASE_EMPTYGROUP = "Empty group";

    public final static String RULECASE_INAPPROVALBYSETUP = "IN APPROVAL BY SETUP";
    public final static String RULECASE_INTERMINATION = "IN TERMINATION";
    public final static String RULECASE_SETUPCOMPLETE = "SETUP COMPLETE";
    public final static String RULECASE_MISSING_GROUPNAME = "Missing groupname";
    public final static String RULECASE_CLEANUPERROR_RECOVERYFAILED = "Recovery failed";
    public static final String RULECASE_PCRB_NOTIFY_ORIGINATOR = "Notify originator";
    public static final String RULECASE_PCRB_NOTIFY_PCRB_IT = "Notify PCRB IT";
    public static final String RULECASE_PCRB_NOTIFY_FST = "Notify FSTs";
    public final static String RULECASE_MISSING_USERS = "Unresolved users";
    public final static String RULECASE_MISSING_RECIPIENTS = "Missing recipients";

    
    /**
     * Used only by pingDerdack, which raises its event directly instead of looking up rules.
     */
    public final static String RULETYPE_EMSSERVER = "EMSSERVER";
    public final static String RULECASE_STARTUP = "Server started";

    /**
     * Created on the first getInstance call and kept for the life of the class.
     */
    private static NotificationMgr instance = null;

    /**
     * Filled lazily by getDbNotify; callers should go through that getter rather than read the
     * field.
     */
    private ErfSqlNotify dbNotify = null;
    
    /* service interfaces */
    private ILDAPMgr ldapMgr;
    /**
     * Created eagerly, but it only gets its connection settings when setConfig calls initDerdack.
     */
    private DerdackClient derdackClient = new DerdackClient();
    /**
     * Default mail client; initMailClient replaces it with an SmtpClient when MAIL_JAVAMAIL is
     * "true" in any letter case.
     */
    private IMailClient mailClient = new JBossMailClient();

    /* properties */
    private Map<String, String> configMap;
    
    /**
     * Prepended to every subject built by the notifyX methods except notifyCleanupRecoveryFailed
     * and notifyPcrbCommunicationFailed; set from MAIL_SUBJECT_PREFIX in setConfig.
     */
    private String defaultSubjectPrefix = "";

    private ErfSqlSpecData dbSpec;
    private SpecSysMgr specSysMgr;

    /**
     * Together with a non-blank groupMailSuffix this makes approve-type-0 rules mail one address
     * per group instead of every group member.
     */
    private boolean groupMailEnabled;

    /**
     * Passed to LDAPUtils.getEmailForGroup to form group addresses; read from
     * MAIL_GROUPMAIL_DOMAINPART.
     */
    private String groupMailSuffix;

    /**
     * Private so that instances are only obtained through getInstance.
     */
    private NotificationMgr()
    {

    }

    public static NotificationMgr getInstance()
    {
        if (instance == null)
        {
            instance = new NotificationMgr();
        }
        return instance;
    }

    /**
     * Set config on NotificationMgr.
     * 
     * @param map to use
     */
    public void setConfig(Map<String, String> map)
    {
        logger.info("setConfig");

        // Stored first because checkConfiguration and both init methods read configMap.
        configMap = map;

        try
        {
            // A null map is only logged here, not rejected; notify repeats the check before each
            // dispatch.
            checkConfiguration();
        }
        catch (Exception e)
        {
            logger.error("Invalid configation: ", e);
        }

        // Both clients are re-initialised on every setConfig call with the new map.
        initDerdack();
        initMailClient();
        
        defaultSubjectPrefix = configMap.get("MAIL_SUBJECT_PREFIX");

        String useGroupMail = configMap.get("MAIL_GROUPMAIL_ENABLED");
        // Any letter case of "yes" enables group mail; a missing key or any other value disables
        // it.
        this.groupMailEnabled = (useGroupMail != null && useGroupMail.toLowerCase().equals("Yes".toLowerCase()));        
        this.groupMailSuffix = configMap.get("MAIL_GROUPMAIL_DOMAINPART");

    }

    /**
     * Send a startup notifcation to DERDACK that EMS-Server was started.
     */
    public void pingDerdack()
    {
        try
        {
            // Address and name both come from the local host lookup; the name may be replaced
            // below.
            String ipAddress = InetAddress.getLocalHost().getHostAddress();
            String hostname = InetAddress.getLocalHost().getHostName();            
            // A blank name or "localhost" gives no useful origin, so the HOSTNAME environment
            // variable is used instead.
            if(StringUtils.isBlank(hostname) || "localhost".equals(hostname)) {
                logger.debug("Determine hostname from system environment.");
                hostname = System.getenv("HOSTNAME");
            }
            String message = MessageFormat.format("Notification from EMS-Server: The server was started on {0} ({1})", hostname, ipAddress);
    
            // Same keys as the event map built in notify, filled with placeholders because no ERF
            // is involved.
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("ERFID", "None");
            parameters.put("ERFTITLE", "-");
            parameters.put("SUBJECT", "EMS-Server was started.");
            parameters.put("REQUESTOR", "-");
            parameters.put("RULE_TYPE", RULETYPE_EMSSERVER);
            parameters.put("RULE_CASE", RULECASE_STARTUP);            
            parameters.put("DETAILS", message);
            
            // Called directly rather than through sendDerdack, so a failure reaches only the catch
            // below and is logged.
            derdackClient.raiseEvent(parameters);
        
            logger.info(MessageFormat.format("Derdack Client send startup message with message: {0}", message));
            logger.debug("Derdack parameter map: " + parameters.toString());
            
        }
        catch (Exception e)
        {
            // do not throw back notification exception to client, but log it.
            logger.error("Register on Derdack failed: ", e);
        }
    }

    /**
     * Get reference to LDAPMgr class.
     * 
     * @return LDAPMgr.
     */
    public ILDAPMgr getLdapMgr()
    {
        // Fetched on first use and cached, so later calls return the same manager.
        if (ldapMgr == null)
        {
            ldapMgr = LDAPMgr.getInstance();
        }

        return ldapMgr;
    }

    /**
     * Get reference to SpecSysMgr class.
     */
    public SpecSysMgr getSpecSysMgr()
    {
        if (specSysMgr == null)
        {
            specSysMgr = SpecSysMgr.getInstance();
        }

        return specSysMgr;
    }

    /**
     * Get reference to ErfSqlSpecData class.
     */
    public ErfSqlSpecData getDbSpecSystem()
    {
        if (dbSpec == null)
        {
            dbSpec = ErfSqlDataMgr.getInstance().getDBSpec();
        }

        return dbSpec;
    }

    /**
     * Get reference to ErfSqlNotify class.
     */
    public ErfSqlNotify getDbNotify()
    {
        if (dbNotify == null)
        {
            dbNotify = ErfSqlDataMgr.getInstance().getDBNotify();
        }

        return dbNotify;
    }

    /**
     * Reads endpoint, credentials, provider data and response settings from the config; any of
     * them may be null if the key is absent.
     */
    protected void initDerdack()
    {
        logger.info("init derdack");

        String wsLocation = configMap.get("DERDACK_WSLOCATION");
        String username = configMap.get("DERDACK_USERNAME");
        String password = configMap.get("DERDACK_PASSWORD");

        String providerName = configMap.get("DERDACK_PROVIDERNAME");
        String providerDesc = configMap.get("DERDACK_PROVIDERDESC");

        String responseUrl = configMap.get("DERDACK_RESPONSE_URI");
        String externalId = configMap.get("DERDACK_EXTERNALID");
        // NumberUtils.toInt falls back to 10000 ms when the key is missing or not an integer, e.g.
        // "abc" gives 10000.
        int timeoutMillis = NumberUtils.toInt(configMap.get("DERDACK_TIMEOUT_MILLIS"), 10000);

        derdackClient.initialize(wsLocation, username, password, providerName, providerDesc, responseUrl,
                externalId, timeoutMillis);
    }

    /**
     * Picks and initialises the mail client with the whole config map.
     */
    private void initMailClient()
    {
        // Only an explicit "true" switches clients; the field is never set back, so once an
        // SmtpClient is chosen a later setConfig without the key keeps it.
        if (configMap.containsKey("MAIL_JAVAMAIL"))
        {
            String value = configMap.get("MAIL_JAVAMAIL");
            if ("true".equalsIgnoreCase(value))
            {
                mailClient = new SmtpClient();
            }
        }
        
        logger.info("init mail client");
        mailClient.initialize(configMap);
    }

    /**
     * Only a null map fails; an empty map passes and leaves every setting null.
     */
    private void checkConfiguration() throws Exception
    {
        if (configMap == null)
        {
            throw new Exception("Invalid or empty configuration of NotificationMgr");
        }
    }
    
    /**
     * Builds the ERF suffix appended to subjects and texts, with fallbacks when spec data are
     * missing.
     */
    private String getErfData (SerializableErfSpec erfSpec)
    {
    	String erfName = "Untitled ERF";
    	String erfSpecId = "-/-";
    	
        // The name falls back to "Untitled ERF" when the spec, its general part or the name is
        // null or blank.
        if(erfSpec != null && erfSpec.getGeneral() != null &&  StringUtils.isNotBlank(erfSpec.getGeneral().getErfName()))
        {
        	erfName = erfSpec.getGeneral().getErfName();
        }     

        if(erfSpec != null && erfSpec.getSpecSystem() != null)
        {
        	erfSpecId = erfSpec.getSpecSystem().getSpecIdFormatted();
        } 
        
    	// The leading space lets callers append the result directly; a null spec gives " [Untitled
    	// ERF - (-/-)]", and a spec named "Etch" without spec system gives " [Etch - (-/-)]".
    	return String .format(" [%s - (%s)]", erfName, erfSpecId);
    }

    /**
     * Convenience form with an empty CC set, used by the SEND_MAIL test action.
     */
    protected void sendMail(Set<String> recipientsArray, NotificationMessage nMessage)
            throws SendNotificationException
    {
        sendMail(recipientsArray, Collections.<String>emptySet(), nMessage);
    }
    
    protected void sendMail(Set<String> recipientsArray, Set<String> ccRecipientsArray, NotificationMessage nMessage)
            throws SendNotificationException
    {
        // The sender comes from MAIL_SENDER on each call; CC may be null when notify passes
        // recipients of approve types 0 or 2.
        String senderAddress = configMap.get("MAIL_SENDER");

        mailClient.sendMail(senderAddress, recipientsArray, ccRecipientsArray, nMessage);
    }

    /**
     * Wraps any client failure in SendNotificationException so the rule loop in notify logs it and
     * moves on.
     */
    protected void sendDerdack(Map<String, String> eventParameters) throws SendNotificationException
    {
        logger.info("sendDerdack " + eventParameters);

        try
        {
            int raiseEvent = derdackClient.raiseEvent(eventParameters);
            logger.debug("Event was raised on derdack system. Return value was: " + raiseEvent);
        }
        catch (Exception e)
        {
            logger.error("Error sending message via DERDACK: ", e);
            throw new SendNotificationException(e);
        }
    }

    /**
     * Loads the rules for a type/case pair from the notification table.
     */
    protected List<ErfNotify> getNotifyList(String ruleType, String ruleCase)
    {
        List<ErfNotify> notifiyList = new ArrayList<ErfNotify>();
        notifiyList = getDbNotify().getNotificationsCfg(ruleType, ruleCase);
        // Only SETUPERROR with a non-null case falls back; e.g. ("SETUPERROR", "Empty group") with
        // no rows retries ("SETUPERROR", null). The retry has a null case, so it recurses at most
        // once.
        if (RULETYPE_SETUPERROR.equals(ruleType) && ruleCase != null && notifiyList.isEmpty())
        {
            logger.info(MessageFormat
                    .format("Empty notification list for rule type {0} and rule case {1}, using fallback to rule type without rule case",
                            ruleType, ruleCase));
            notifiyList = getNotifyList(ruleType, null);
        }
        return notifiyList;
    }

    /**
     * Returns null unless the spec has a spec id and WEBSTART_URL is non-empty.
     */
    protected String getWebstartLinkToErf(SerializableErfSpec erfSpec)
    {
        String link = null;
        if (erfSpec != null && erfSpec.getSpecSystem() != null && erfSpec.getSpecSystem().hasSpecId())
        {
            // webstart url
            String webstartUrl = configMap.get("WEBSTART_URL");

            if (webstartUrl != null && webstartUrl.length() > 0)
            {
                String specid = erfSpec.getSpecSystem().getSPECID();
                String specrev = erfSpec.getSpecSystem().getSPECREV();

                // The parameters are appended with "&" directly, so the configured URL needs to
                // carry a query part already; URL U, specid 4711 and specrev 3 give
                // "U&specid=4711&specrev=3".
                link = MessageFormat.format("{0}&specid={1}&specrev={2}", webstartUrl, specid, specrev);
            }
            else
            {
                logger.warn("WebStartUrl is null or empty, cannot create link to start fabgui and open spec");
            }
        }

        return link;

    }

    /**
     * Renders the message for one rule through the template named in the rule.
     */
    private NotificationMessage getMessage(ErfNotify erfNotify, NotificationDetail detail)
    {
        // default message is made available to the template as 'defaultMessage'
        detail.getData().put("defaultMessage", erfNotify.getMsgText() + detail.getExtendedData());
        
        String templateName = erfNotify.getMsgTemplateName();

        NotificationMessage msg = NotificationHelper.getNotificationMessage(templateName, erfNotify, detail);

        return msg;
    }

	/**
	 * Resolves TO and CC addresses for one mail rule according to its approve type; the returned
	 * map may lack a TO entry, which notify treats as no recipients.
	 */
	private Map<Message.RecipientType, Set<String>> getMailRecipients(NotificationDetail detail, ErfNotify erfNotify)
			throws NotificationException
    {
        String recipientGroups = detail.getRecipientGroups();
        // Groups set on the detail, e.g. by notifyHumanTaskCreation, take priority over the
        // recipients stored on the rule.
        String recipients = (recipientGroups != null) ? recipientGroups : erfNotify.getRecipients();
        logger.info("getMailRecipients " + recipients);

        Map<Message.RecipientType, Set<String>> recipientsMap = new HashMap<Message.RecipientType, Set<String>>();

        try
        {
            // 0 resolves groups, 2 mails only the requester, 3 uses the detail's explicit TO/CC
            // sets; any other value is rejected.
            int approveType = erfNotify.getApproveType();
            switch (approveType)
            {
                // recipient groups
                case 0:
                    // No recipient string yields an empty map, which notify reports as missing
                    // recipients.
                    if (recipients == null)
                    {
                        return recipientsMap;
                    }
                    // Plain comma split; tokens are passed to LDAPUtils as they are, without
                    // trimming.
                    String[] recipientsArray = recipients.split(",");
                    try
                    {
        				logger.debug("groupMailEnabled: " + groupMailEnabled + ", groupMailSuffix: " + groupMailSuffix);
             			// Group-mail mode needs both the enabled flag and a non-blank suffix;
             			// otherwise every group member is mailed.
             			if (groupMailEnabled && groupMailSuffix != null && groupMailSuffix.trim().length() > 0)
             			{
                            recipientsMap.put(Message.RecipientType.TO, 
                      				    LDAPUtils.getEmailForGroup(getLdapMgr(), recipientsArray, groupMailSuffix));
                            
                            logger.debug("Evaluated group emails: " + recipientsMap.get(Message.RecipientType.TO) );
                            
                            // re-direct group mails to a single account (if configured)
                            String env = configMap.get("EMS_GROUP_MAIL_REDIRECT_TO");
                            if (env != null)
                            {
                                logger.info("Redirecting groupmails to mail account: \"" + env + "\", original recipients: " 
                                        + recipientsMap.get(Message.RecipientType.TO));
                                recipientsMap.get(Message.RecipientType.TO).clear();
                                recipientsMap.get(Message.RecipientType.TO).add(env);
                            }
             			}
             			else
             			{
             				// Member addresses are resolved per group; unknown users and groups
             				// are only logged, so a partly resolved list is still mailed.
             				Map<LDAPUtils.LDAPMailResult, Set<String>> emailForGroupUsers = LDAPUtils.getEmailForGroupUsers(getLdapMgr(), recipientsArray);
             				Set<String> resolvedMailAddresses = emailForGroupUsers.get(LDAPUtils.LDAPMailResult.Recipients);
             				recipientsMap.put(Message.RecipientType.TO, resolvedMailAddresses);
             				
                            logger.debug("Evaluated user emails: " + recipientsMap.get(Message.RecipientType.TO) );
                            
             				Set<String> missingUserIds = emailForGroupUsers.get(LDAPUtils.LDAPMailResult.MissingUsers);
             				if (missingUserIds != null && !missingUserIds.isEmpty()) {
             					logger.warn("Unresolved user id's: " + missingUserIds);
             				}
             				Set<String> missingGroups = emailForGroupUsers.get(LDAPUtils.LDAPMailResult.MissingGroups);
             				if (missingGroups != null && !missingGroups.isEmpty())
             					logger.warn("Unresolved groups: " + missingGroups);
             			}
                     }
                     catch (LDAPException e)
                     {
                     	// An LDAP failure is reported as a SETUPERROR without case; the error
                     	// detail shares this detail's data map, so the original template data stay
                     	// available.
                     	String message = "LDAP call to get mail addresses of group members failed: " + e.getMessage();
                     	NotificationDetail detailError = new NotificationDetail(detail.getErfSpec(), detail.getSubject(), message, detail.getData()); 
                     	// Marks the failing channel so notify will not send the error through a
                     	// rule of the same message type.
                     	detailError.setErrorMsgType(erfNotify.getMsgType());
                     	notify(RULETYPE_SETUPERROR, null, detailError);
                     }

                    // After an LDAP failure no TO entry exists, so notify additionally raises a
                    // missing-recipients setup error for non-setup-error rules.
                    break;

                // requestor only
                case 2:
                    // contains is a substring test, so "REQUESTOR" anywhere in the string is
                    // enough; without it no TO entry is set and notify reports missing recipients.
                    if (recipients == null || !recipients.contains(NotificationMgr.RECIPIENT_REQUESTOR))
                    {
                        logger.warn("Requestor only approve type without requestor recipient. No email was sent to owner.");
                    }
                    else
                    {
                        SerializableErfSpec erfSpec = detail.getErfSpec();
                        String userId = erfSpec.getGeneral().getRequester().userId;

                        logger.info(MessageFormat.format("Owner of erfId {0} is {1}", erfSpec.getErfId(), userId));

                        try
                        {
                            recipientsMap.put(Message.RecipientType.TO, LDAPUtils.getEmailForUser(getLdapMgr(),
                                    userId));
                        }
                        catch (LDAPException e)
                        {
                            // Unlike the group case, a failed requester lookup aborts this rule
                            // via the NotificationException thrown below.
                            throw new Exception(MessageFormat.format(
                                    "LDAP call to get mail address of user \"{0}\" failed.", userId), e);
                        }
                    }
                    break;
                // explicit TO/CC recipients of the notification detail
                case 3:
                    // Explicit sets come from the caller, e.g. notifyPcrbCommunicationFailed; a
                    // null TO set makes notify treat the rule as having no recipients.
                    recipientsMap.put(Message.RecipientType.TO, detail.getToRecipients());
                    recipientsMap.put(Message.RecipientType.CC, detail.getCcRecipients());
                    break;
                default:
                    throw new Exception("Unsupported approve type for ErfNotify: " + approveType);

            }

            logger.debug("recipientList: TO" + recipientsMap.get(Message.RecipientType.TO));
            logger.debug("recipientList: CC" + recipientsMap.get(Message.RecipientType.CC));

        }
        catch (Exception e)
        {
            // Every failure, including unsupported approve types, reaches notify as a
            // NotificationException carrying the rule and the spec.
            throw new NotificationException(e.getMessage(), e, erfNotify, detail.getErfSpec());
        }

        return recipientsMap;
    }

    /**
     * Perform notification action.
     * @param ruleType
     * @param ruleCase
     * @param detail
     * @throws NotificationException
     */
    protected void notify(String ruleType, String ruleCase, NotificationDetail detail)
            throws NotificationException
    {
        logger.info("notify " + MessageFormat.format("RuleType: {0} - RuleCase: {1}", ruleType, ruleCase));

        // Without configuration nothing can be sent; the exception carries neither rule nor spec.
        try
        {
            checkConfiguration();
        }
        catch (Exception e)
        {
            logger.error("Cannot send notification: configuration not valid.", e);
            throw new NotificationException("Cannot send notification message: " + e.getMessage(), null, null);
        }

        List<ErfNotify> notifiyList = getNotifyList(ruleType, ruleCase);

        // Having no rules for a type/case is normal and ends the call quietly.
        if (notifiyList.isEmpty())
        {
            logger.info(MessageFormat.format("Empty notification list for rule type {0} and rule case {1}",
                    ruleType, ruleCase));
            return;
        }

        // Each rule is handled on its own: the catch at the bottom logs a failure and lets the
        // remaining rules run.
        for (ErfNotify erfNotify : notifiyList)
        {
            logger.info("Processing notification: " + erfNotify);

            try
            {
                // The message is rendered before the channel check, so the template also runs for
                // a rule that is then skipped.
                NotificationMessage nMessage = getMessage(erfNotify, detail);
                // The error message type is set only on details created to report a failure; a
                // rule of that same type ends the whole loop through the break below, not just
                // this rule.
                if (erfNotify.getMsgType() != detail.getErrorMessageType())
                {
                    switch (erfNotify.getMsgType())
                    {
                        case MAIL:

                            final Map<Message.RecipientType, Set<String>> mailRecipients = getMailRecipients(detail,
                                    erfNotify);

                            // Mail needs a non-empty TO set; CC may be null. An empty TO raises a
                            // MISSING_RECIPIENTS setup error (except for setup-error rules, which
                            // only log), which itself runs through notify, and the loop moves on
                            // to the next rule.
                            if (mailRecipients.isEmpty()
                                    || mailRecipients.get(Message.RecipientType.TO) == null
                                    || mailRecipients.get(Message.RecipientType.TO).isEmpty())
                            {
                                logger.warn("Recipients are empty.");
                                if (!RULETYPE_SETUPERROR.equals(ruleType))
                                {
                                    // Either list element may be null, which notifySetupError
                                    // prints as "null"; e.g. (null, "GRP_A") gives "null;GRP_A;".
                                    notifySetupError(NotificationMgr.RULECASE_MISSING_RECIPIENTS, detail.getErfSpec(),
                                            Arrays.asList(detail.getRecipientGroups(), erfNotify.getRecipients()));
                                }
                                continue;
                            }

                            sendMail(mailRecipients.get(Message.RecipientType.TO),
                                    mailRecipients.get(Message.RecipientType.CC), nMessage);
                            
                            break;
                        case DERDACK:

                            // ERFID is an empty string when there is no spec; title and requester
                            // fall back to "-".
                            Map<String, String> eventParams = new HashMap<String, String>();
                            eventParams.put("ERFID", detail.getErfSpec() != null ? String.valueOf(detail
                                    .getErfSpec().getErfId()) : "");
                            if (detail.getErfSpec() != null && detail.getErfSpec().getGeneral() != null)
                            {
                                eventParams.put("ERFTITLE", detail.getErfSpec().getGeneral().getErfName());
                                if (detail.getErfSpec().getGeneral().getRequester() != null)
                                {
                                    eventParams.put("REQUESTOR", detail.getErfSpec().getGeneral().getRequester()
                                            .getUserId());
                                }
                                else
                                {
                                    eventParams.put("REQUESTOR", "-");
                                }
                            }
                            else
                            {
                                eventParams.put("ERFTITLE", "-");
                                eventParams.put("REQUESTOR", "-");
                            }
                            eventParams.put("RULE_TYPE", ruleType);
                            // RULE_CASE is null for rule types notified without a case, such as
                            // COMMENT or LOTASSIGN.
                            eventParams.put("RULE_CASE", ruleCase);
                            eventParams.put("DETAILS", nMessage.getMessage());
                            eventParams.put("SUBJECT", nMessage.getSubject());

                            sendDerdack(eventParams);
                            break;
                        default:
                            // Thrown inside the try, so it is only logged and the next rule is
                            // processed.
                            throw new NotificationException("Unsupported message type for ErfNotify",
                                    erfNotify, detail.getErfSpec());
                    }
                }
                else
                {
                    logger.warn("Send error message via same message type is forbidden to prevent loops in notification.");
                    break;
                }
            }
            catch (Exception e)
            {
                logger.error("Send notification failed with exception: " + e.getMessage(), e);
            }

        }
    }

    /**
     * Send message to notify users about created humantask(s) for a erfSpec instance.
     * @param groupIds
     * @param taskName
     * @param moduleName 
     * @param erfSpec
     * @throws NotificationException
     */
    public void notifyHumanTaskCreation(String groupIds, String taskName, String moduleName, SerializableErfSpec erfSpec)
            throws NotificationException
    {
        logger.info("notifyHumanTaskCreation Groups: " + groupIds + "  - taskName: " + taskName
                + "  - moduleName: " + moduleName);

        // null groups are a caller error, while an empty string is only logged as a skipped
        // notification.
        if (groupIds == null)
        {
            throw new IllegalArgumentException("The groups are null");
        }

        if (groupIds.length() == 0)
        {
            logger.warn("notifyHumanTaskCreation: Group string is empty, no notification is send. ErfId: "
                    + erfSpec.getErfId());
            return;
        }

        // Without configuration this method returns silently instead of letting notify throw.
        if (configMap == null)
        {
            return;
        }

        String erfData = getErfData(erfSpec);
        String subject = defaultSubjectPrefix + erfData;
        // erfData starts with a space, so moduleName "Litho" and erfData " [Etch - (-/-)]" give "
        // Litho  [Etch - (-/-)]".
        String extendedData = " " + moduleName + " " + erfData;

        NotificationDetail notificationDetail = new NotificationDetail(erfSpec, subject, extendedData,
                getBasicNotificationData(RULETYPE_HUMANTASK_CREATION, null, erfSpec));
        // These groups override the rule's stored recipients in getMailRecipients for approve type
        // 0.
        notificationDetail.setRecipientGroups(groupIds);
        notificationDetail.getData().put("taskName", taskName);
        notificationDetail.getData().put("moduleName", moduleName);

        // notify with group info
        notify(RULETYPE_HUMANTASK_CREATION, null, notificationDetail);
    }

    /**
     * notifyHumanTaskResult
     * @param ruleCase
     * @param taskName
     * @param moduleName
     * @param comment
     * @param user
     * @param erfSpec
     * @throws NotificationException
     */
    public void notifyHumanTaskResult(String ruleCase, String taskName, String moduleName,
            String comment, String user, SerializableErfSpec erfSpec) throws NotificationException
    {
        logger.info("notifyHumanTaskCompletion " + ruleCase + " task: " + taskName + ", module: " + moduleName
                + ", comment: " + comment);

        // The rule case is both the lookup key and the "state" value exposed to the template.
        if (ruleCase == null || ruleCase.length() == 0)
        {
            throw new IllegalArgumentException("The ruleCase is null or empty");
        }

        if (configMap == null)
        {
            return;
        }

        String erfData = getErfData(erfSpec);
        String subject = defaultSubjectPrefix + erfData;
        String extendedData = " " + taskName + " " + moduleName + " " + erfData;
        // A comment adds the commenting user and text between module name and ERF data.
        if (comment != null && !comment.isEmpty())
        {
            extendedData = " " + taskName + " " + moduleName + " - user " + user + " commented: " + comment + " "
                    + erfData;
        }

        NotificationDetail notificationDetail = new NotificationDetail(erfSpec, subject, extendedData,
                getBasicNotificationData(RULETYPE_HUMANTASK_RESULT, ruleCase, erfSpec));

        notificationDetail.getData().put("state", ruleCase);
        notificationDetail.getData().put("taskName", taskName);
        notificationDetail.getData().put("moduleName", moduleName);
        notificationDetail.getData().put("comment", comment);
        notificationDetail.getData().put("commentUser", user);

        notify(RULETYPE_HUMANTASK_RESULT, ruleCase, notificationDetail);

    }

    public void notifyStateChange(String ruleCase, String comment, SerializableErfSpec erfSpec)
            throws NotificationException
    {
        logger.info("notifyStateChange " + ruleCase);

        // Unlike the human-task methods, there is no configMap check here before building the
        // template data.
        if (ruleCase == null || ruleCase.length() == 0)
        {
            throw new IllegalArgumentException("The ruleCase is null or empty");
        }

        String erfData = getErfData(erfSpec);
        String subject = defaultSubjectPrefix + erfData;
        String extendedData = erfData;
        // Without a comment the extended text is just the ERF suffix; with one, the comment is put
        // in front of it.
        if (comment != null && !comment.isEmpty())
        {
            extendedData = " " + comment + " " + erfData;
        }

        NotificationDetail notificationDetail = new NotificationDetail(erfSpec, subject, extendedData,
                getBasicNotificationData(RULETYPE_STATECHANGE, ruleCase, erfSpec));
        notificationDetail.getData().put("comment", comment);

        notify(RULETYPE_STATECHANGE, ruleCase, notificationDetail);
    }

    public void notifyComment(String user, String comment, SerializableErfSpec erfSpec)
            throws NotificationException
    {
        logger.info("notifyComment user: " + user + "  comment:" + comment);

        // The guard means the comment branch below always applies, so extendedData always contains
        // the comment.
        if (comment == null || comment.length() == 0)
        {
            throw new IllegalArgumentException("The comment is null or empty");
        }

        String erfData = getErfData(erfSpec);
        String subject = defaultSubjectPrefix + erfData;
        String extendedData = erfData;
        if (comment != null && !comment.isEmpty())
        {
            extendedData = " " + comment + " " + erfData;
        }

        NotificationDetail notificationDetail = new NotificationDetail(erfSpec, subject, extendedData,
                getBasicNotificationData(RULETYPE_COMMENT, null, erfSpec));
        notificationDetail.getData().put("comment", comment);
        notificationDetail.getData().put("commentUser", user);

        notify(RULETYPE_COMMENT, null, notificationDetail);
    }

    /**
     * Lot assignments are looked up without a rule case; the comment is optional.
     */
    public void notifyLotAssign(String comment, SerializableErfSpec erfSpec) throws NotificationException
    {
        logger.info("notifyLotAssign");

        String erfData = getErfData(erfSpec);
        String subject = defaultSubjectPrefix + erfData;
        String extendedData = erfData;
        if (comment != null && !comment.isEmpty())
        {
            extendedData = " " + comment + " " + erfData;
        }

        NotificationDetail notificationDetail = new NotificationDetail(erfSpec, subject, extendedData,
                getBasicNotificationData(RULETYPE_LOTASSIGN, null, erfSpec));
        notificationDetail.getData().put("comment", comment);

        notify(RULETYPE_LOTASSIGN, null, notificationDetail);
    }

    /**
     * Variant without missing values, so the extended text holds only the ERF suffix.
     */
    public void notifySetupError(String caseName, SerializableErfSpec erfSpec) throws NotificationException
    {
        this.notifySetupError(caseName, erfSpec, null);
    }

    public void notifySetupError(String caseName, SerializableErfSpec erfSpec, Collection<String> missingValues)
            throws NotificationException
    {
        logger.info("notifySetupError " + caseName);

        // Each value is followed by ';', e.g. ["u1", "u2"] gives "u1;u2;"; a null collection
        // leaves the text empty.
        StringBuilder sb = new StringBuilder();
        if (missingValues != null)
        {
            for (String value : missingValues)
            {
                sb.append(value);
                sb.append(';');
            }
        }

        // The case names are distinct strings, so at most one of the checks below changes the
        // default title.
        String caseTitle = "Missing value(s)";
        if (RULECASE_MISSING_USERS.equals(caseName))
        {
            caseTitle = "Missing user(s):";
        }
        if (RULECASE_MISSING_GROUPNAME.equals(caseName))
        {
            caseTitle = "Missing group(s):";
        }
        if (RULECASE_EMPTYGROUP.equals(caseName))
        {
            caseTitle = "Empty group(s):";
        }
        if (RULECASE_MISSING_RECIPIENTS.equals(caseName))
        {
            // Building this title asks the LDAP manager for its group prefix.
            caseTitle = "Recipient list is empty. (Prefix: "+ getLdapMgr().getGroupPrefix()+ ")";
        }

        String erfData = getErfData(erfSpec);
        String subject = defaultSubjectPrefix + erfData;
        String extendedData = " " + sb.toString() + " " + erfData;

        Map<String, Object> input = getBasicNotificationData(RULETYPE_SETUPERROR, caseName, erfSpec);
        input.put("title", caseTitle);

        NotificationDetail notificationDetail = new NotificationDetail(erfSpec, subject, extendedData, input);
        // The raw collection, possibly null, is also given to the template next to the joined
        // text.
        notificationDetail.getData().put("missingValues", missingValues);

        notify(RULETYPE_SETUPERROR, caseName, notificationDetail);
    }

    /**
     * Reports a failed recovery of the automatic cleanup with a fixed subject, no prefix and empty
     * extended text.
     */
    public void notifyCleanupRecoveryFailed(CleanupContext context) throws NotificationException
    {
        logger.info("notifyCleanupRecoveryFailed " + context);

        SerializableErfSpec erfSpec = context.getErfSpec();
        NotificationDetail notificationDetail = new NotificationDetail(erfSpec, "AutoCleanup Recovery Failed",
                "", getBasicNotificationData(RULETYPE_CLEANUPERROR, RULECASE_CLEANUPERROR_RECOVERYFAILED, erfSpec));
        final Map<String, Object> data = notificationDetail.getData();
        data.put("cleanupContext", context);
        // The execution and recovery results of the context are passed to the template as
        // collections for listing.
        data.put("cleanupExecutionResult", context.getCleanupExecutionResult().getAllObjects());
        data.put("cleanupRecoveryResult", context.getCleanupRecoveryResult().getAll());

        this.notify(RULETYPE_CLEANUPERROR, RULECASE_CLEANUPERROR_RECOVERYFAILED, notificationDetail);
    }
    
    public void notifyPcrbCommunicationFailed(PCRBNotificationContext context) throws NotificationException 
    {
        logger.info("notifyPcrbCommunicationFailed");
        
        // The template data are built once with the originator case, so all three calls below see
        // ruleType PCRB_ERROR and ruleCase "Notify originator" in the template, although the
        // lookup cases differ.
        Map<String, Object> input = getBasicNotificationData(RULETYPE_PCRB_COMMUNICATION_ERROR, RULECASE_PCRB_NOTIFY_ORIGINATOR, context.getSpec());        
        input.put("lotName", context.getLotName());
        input.put("pcrbNumber", context.getPcrbNumber());
        input.put("operation", context.getOperation());
        input.put("errorMessage", context.getErrorMessage());
        
        NotificationDetail notificationDetail = new NotificationDetail(context.getSpec(), context.getSubject(),
                                                                       context.getExtendedData(), input);
        // Originators become TO and facilitators CC, which approve-type-3 rules use directly.
        notificationDetail.setToRecipients(context.getOriginatorEmailAddresses());
        notificationDetail.setCcRecipients(context.getFacilitatorEmailAddresses());
        
        // Three separate lookups on the same detail; rules without matching rows are skipped, and
        // each call re-renders defaultMessage in the shared data map.
        notify(RULETYPE_PCRB_COMMUNICATION_ERROR, RULECASE_PCRB_NOTIFY_ORIGINATOR, notificationDetail);
        notify(RULETYPE_PCRB_COMMUNICATION_ERROR, RULECASE_PCRB_NOTIFY_FST, notificationDetail);
        notify(RULETYPE_PCRB_COMMUNICATION_ERROR, RULECASE_PCRB_NOTIFY_PCRB_IT, notificationDetail);
    }

    /**
     * Get generic data (basic data variables) for notification messages.
     * @param nType
     * @param nCase
     * @param erfSpec
     * @return
     */
    protected Map<String, Object> getBasicNotificationData(String nType, String nCase, SerializableErfSpec erfSpec)
    {
        // Collects the template variables common to every notification; a failure to load the
        // submitted spec only leaves submitSpec null.
        SubmitSpecRev submitSpec = null;

        try
        {
            // Thrown to reach the warning below; a missing spec or spec system is not passed on to
            // the caller.
            if (erfSpec == null)
            {
                throw new Exception("ErfSpec is null");
            }
            if(erfSpec.getSpecSystem() == null)
            {
                throw new Exception("ErfSpec SpecSystem is null");
            }
            
            String specid = erfSpec.getSpecSystem().getSPECID();
            String specrev = erfSpec.getSpecSystem().getSPECREV();

            // An empty spec id skips the SpecSysMgr lookup, so submitSpec stays null.
            if (specid != null && specid.length() > 0)
            {
                submitSpec = getSpecSysMgr().loadSpec(specid, specrev);
            }
            else
            {
                logger.info("SubmitSpec could not be added to template: specId is null or empty");
            }

        }
        catch (Exception e)
        {
            logger.warn("Error getting submit spec from database for notification template", e);
        }

        Map<String, Object> input = new HashMap<String, Object>();
        // Values come straight from the config, so absent keys put null into the map.
        input.put("emsPrefix", configMap.get("MAIL_SUBJECT_PREFIX"));
        input.put("emsEnv", configMap.get("EMS_ENVIRONMENT"));

        input.put("ruleType", nType);
        input.put("ruleCase", nCase);

        input.put("erfSpec", erfSpec);
        input.put("submitSpec", submitSpec);

        // add the link to start EMS-GUI and show erf
        String link = getWebstartLinkToErf(erfSpec);
        // The link is HTML-unescaped so that entities such as &amp; in the configured URL become
        // plain characters.
        input.put("specLink", StringEscapeUtils.unescapeHtml(link));

        return input;
    }
    
    /**
     * Basic test/check operation for mail and derdack interaction.
     * @param action To perform.
     * @param parameters Action parameters and notification data.
     */
    public NotificationResult performNotificationAction(NotificationAction action, Map<String, String> parameters)
    {
        // Returns a result object in every case instead of throwing, so callers can show the code
        // and text.
        logger.info("performDerdackAction");

        NotificationResult result = null;
        if (derdackClient == null)
        {
            result = new NotificationResult("EC_NO_DERDACK_CLIENT", "Derdack client no initialized.", null);
        }
        else
        {
            try
            {
                switch (action)
                {
                    case DERDACK_REGISTER:
                        // The value returned by register is both shown in the text and returned as
                        // the result value.
                        int value = derdackClient.register();
                        result = new NotificationResult("EC_NO_ERROR", "Registration on Derdack completed without errors and returned value: "
                                        + value, String.valueOf(value));
                        break;
                    case DERDACK_UNREGISTER:
                        derdackClient.unregister();
                        result = new NotificationResult("EC_NO_ERROR", "Unregister from Derdack completed without errors", null);
                        break;
                    case DERDACK_SEND_EVENT:
                        // The parameter map is passed to the client unchanged, so the caller must
                        // supply the event keys.
                        int raiseEvent = derdackClient.raiseEvent(parameters);
                        result = new NotificationResult("EC_NO_ERROR", "Send event to derdack completed without errors: "
                                        + raiseEvent, String.valueOf(raiseEvent));
                        break;
                    case SEND_MAIL:
                        
                        // Without a "recipients" key no mail is attempted and EC_NO_RECIPIENTS is
                        // returned.
                        if( !parameters.containsKey("recipients"))
                        {
                            result = new NotificationResult("EC_NO_RECIPIENTS", "No recipients to send mail to.", null);
                            break;
                        }
                        
                        // recipients: comma separated
                        String string = parameters.get("recipients");
                        // StringUtils.split drops empty tokens, and the set collapses duplicates,
                        // so "a,,b,a" gives {a, b}.
                        String[] recipientsSplit = StringUtils.split(string, ',');
                        Set<String> recipients = new HashSet<String>(recipientsSplit.length);
                        Collections.addAll(recipients, recipientsSplit);
                        
                        String subject = "TestMessage";
                        if(parameters.containsKey("subject"))
                        {
                            subject = parameters.get("subject");
                        }
                        
                        String message = "Message from EMSplus NotificationMgr.";
                        if(parameters.containsKey("message"))
                        {
                            message = parameters.get("message");
                        }
                        
                        // A plain message without template; subject and text fall back to fixed
                        // test values when not supplied.
                        NotificationMessage nMsg = new NotificationMessage(subject, message);
                        
                        sendMail(recipients, nMsg);
                        result = new NotificationResult("EC_NO_ERROR", "Send mail completed without errors.", null);
                        break;
                    default:
                        result = new NotificationResult("EC_INVALID_ACTION", "Invalid action: " + action, null);
                }
            }
            catch (Exception ex)
            {
                // Any failure, including mail errors, becomes an EC_EXCEPTION result with the
                // exception text.
                result = new NotificationResult("EC_EXCEPTION", "Error executing derdack action '" + action
                        + "': " + ex.getLocalizedMessage(), null);
            }
        }
        return result;
    }

}
