package com.jalderia.ems.api;

import com.jalderia.erfsa.bl.approval.SpecSysMgr;
import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.ldap.LDAPException;
import com.jalderia.erfsa.ldap.LDAPMgr;
import com.jalderia.erfsa.ldap.LDAPUtils;
import com.jalderia.erfsa.notification.NotificationException;
import com.jalderia.erfsa.notification.NotificationMgr;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.specsys.bl.SpecSysException;
import com.jalderia.specsys.entities.SpecApprovalHistory;
import com.jalderia.specsys.serializables.SubmitSpecRev;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EMServiceBRMS implements remote interface to be called from BRMS to update EMS-db. Further to that it sends e-mails to
 * submitters and users working on the specs.
 * 
 */
public class EMServiceBRMS extends UnicastRemoteObject implements EMServiceBRMSExternalInterface
{
	private static final long serialVersionUID = -851868176859053924L;
	private transient Logger logger = LoggerFactory.getLogger(EMServiceBRMS.class);
	
	/**
	 * Holds the one instance handed out by getInstance; setInstance may replace it with any
	 * implementation of the interface.
	 */
	private static EMServiceBRMSExternalInterface instance = null;
	
	/**
	 * Zone is parsed from the ZZ part, so a value such as 2020-01-31T14:05:00+0100 parses to that
	 * instant.
	 */
	private static final String TSFORMAT = "yyyy-MM-dd'T'HH:mm:ssZZ";
	
	/**
	 * Lazily creates the instance on first call; later calls return it and ignore erfsaRegistry.
	 * The null check is unsynchronized, so two threads calling at once can each construct one.
	 */
	public static EMServiceBRMSExternalInterface getInstance(String erfsaRegistry) throws RemoteException
	{
		if(instance==null) instance = new EMServiceBRMS(erfsaRegistry);
		return instance;
	}
	
	/**
	 * Only returns an instance set up earlier through getInstance(String) or setInstance; before
	 * that it throws IllegalStateException.
	 */
	public static EMServiceBRMSExternalInterface getInstance()
	{
		if(instance==null) throw new IllegalStateException("EMServiceBRMS is not initialized");
		return instance;
	}
	
	/**
	 * Normally EMServiceBRMS is constructed only once through getInstance(String) method. 
	 * But for unit tests this method allows to inject a mocked instance.
	 * @param testInstance
	 */
	public static void setInstance(EMServiceBRMSExternalInterface testInstance)
	{
		instance = testInstance;
	}
	/**
	 * Constructor for connection.
	 * 
	 * @param erfsaRegistry
	 */
	protected EMServiceBRMS(String erfsaRegistry) throws RemoteException
	{
		super();
		try
		{
			logger.info("user.dir = "+System.getProperty("user.dir"));
		}
		catch (Exception e)
		{
			logger.error("EMServiceBRMS.initParameters System.getProperty(user.dir)",e);
		}
	}
	
	/**
	 * Dispatches on msgType to one of three handlers; a null, empty or unrecognized type is logged
	 * and rejected with EC_BRMS_UNKNWONMSGTYPE, and nothing is written.
	 */
	@Override
	public void updateRequestState(String msgType, Map<String, Object> variables) throws RemoteException, EMServiceBRMSException
	{
		logger.info("updateRequestState : msgType="+msgType+", variables="+variables);
		if (msgType == null || msgType.length()==0) 
		{
			logger.error(MessageFormat.format(EMServiceBRMSException.ES_BRMS_UNKNWONMSGTYPE, msgType));
			throw new EMServiceBRMSException(EMServiceBRMSException.EC_BRMS_UNKNWONMSGTYPE, MessageFormat.format(
					EMServiceBRMSException.ES_BRMS_UNKNWONMSGTYPE, msgType));
		}
		else if (msgType.equals(EMServiceBRMSConst.MSGTYPE_UpdateRequestState))
		{
			updateRequestStateChange(variables);
		}
		else if (msgType.equals(EMServiceBRMSConst.MSGTYPE_notifyHumanTaskResult))
		{
			updateRequestTaskResult(variables);
		}
		else if (msgType.equals(EMServiceBRMSConst.MSGTYPE_notifyHumanTaskActivation))
		{
			updateRequestTaskCreation(variables);
		}
		else
		{
			logger.error(MessageFormat.format(
					EMServiceBRMSException.ES_BRMS_UNKNWONMSGTYPE, msgType));
			throw new EMServiceBRMSException(
					EMServiceBRMSException.EC_BRMS_UNKNWONMSGTYPE,
					MessageFormat.format(
							EMServiceBRMSException.ES_BRMS_UNKNWONMSGTYPE,
							msgType));
		}
		logger.debug("updateRequestState : res=noresult");
		return;
	}
	
	/**
	 * Resolved the userPrincipalName, or if not possible the plain user which is better than nothing.
	 * 
	 * @param user
	 * @return
	 */
	private String resolveShortUserId(String user)
	{
		String userId = user;
		try
		{
			userId = LDAPUtils.getSingleUserPrincipalAttributeValue(LDAPMgr.getInstance(), user, "sAMAccountName", user);
		}
		catch (LDAPException e)
		{
			logger.warn("Resolve of account name from userPrincipalName in LDAP failed",e); // just go on with a result that was not resolved
		}
		catch (Exception e)
		{
			logger.error("Resolve of account name from userPrincipalName in LDAP failed",e); // just go on with a result that was not resolved
		}
		return userId;
	}

	/**
	 * Sends the task-creation notification only; nothing is written to the database. The module
	 * name falls back to the group id without its prefix when the message has none. A failed
	 * notification is logged and swallowed, so BRMS does not see it as an error.
	 */
	private void updateRequestTaskCreation(Map<String, Object> variables) throws EMServiceBRMSException
	{
		String specid = getVar(variables, EMServiceBRMSConst.SPECID, true);
		String specrev = getVar(variables, EMServiceBRMSConst.SPECREV, true);
		String groupId = getVar(variables, EMServiceBRMSConst.GROUPID, false);
		String taskName = getVar(variables, EMServiceBRMSConst.TASKNAME, false);
		// Accepts either task name key, preferring TASKNAME.
		if (taskName == null) taskName = getVar(variables, EMServiceBRMSConst.BRMS_TASKNAME, false);
		String moduleName = getVar(variables, EMServiceBRMSConst.MODULENAME, false);
		if (Helper.isStrEmpty(moduleName))
		{
			moduleName = LDAPUtils.removeGroupPrefix(LDAPMgr.getInstance(), groupId);
		}
		try
		{
			SerializableSpecSystem sss = ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().get(specid, specrev);
			if (sss == null || sss.getErfid() <= 0)
			{
				logger.error(MessageFormat.format(EMServiceBRMSException.ES_BRMS_UNKNOWN_SPECIDREV, specid, specrev));
				throw new EMServiceBRMSException(EMServiceBRMSException.EC_BRMS_UNKNOWN_SPECIDREV, MessageFormat
						.format(EMServiceBRMSException.ES_BRMS_UNKNOWN_SPECIDREV, specid, specrev));
			}

			// notifyHumanTaskCreation
			NotificationMgr.getInstance().notifyHumanTaskCreation(groupId, taskName, moduleName,
					ErfSqlDataMgr.getInstance().getDBSpec().get(sss.getErfid()));
		}
		catch (NotificationException e)
		{
			logger.error(MessageFormat.format("Notification not possible for SPECID,SPECREV:  {0} {1} .", specid, specrev), e);
		}
	}

	/**
	 * Records a task result as a history entry, stores a new process instance id if it differs,
	 * refreshes the report timestamp and notifies. The spec must exist both in SpecSysMgr and in
	 * ERFSPECSYSTEM, otherwise EC_BRMS_UNKNOWN_SPECIDREV is raised.
	 */
	private void updateRequestTaskResult(Map<String, Object> variables) throws EMServiceBRMSException
	{
		String specid = getVar(variables, EMServiceBRMSConst.SPECID, true);
		String specrev = getVar(variables, EMServiceBRMSConst.SPECREV, true);
		String user = getVar(variables, EMServiceBRMSConst.USER, true);
		String comment = getVar(variables, EMServiceBRMSConst.COMMENT, false);
		Date timestamp = getTSVar(variables, EMServiceBRMSConst.TIMESTAMP, false);
		Long processInstanceId = getLongVar(variables, EMServiceBRMSConst.PROCESSINSTANCEID, true);
		String groupId = getVar(variables, EMServiceBRMSConst.GROUPID, false);
		String groupName = getVar(variables, EMServiceBRMSConst.GROUPNAME, false);
		String taskName = getVar(variables, EMServiceBRMSConst.TASKNAME, false);
		String moduleName = getVar(variables, EMServiceBRMSConst.MODULENAME, false);
		String result = getVar(variables, EMServiceBRMSConst.RESULT, false);
		String nodeName = getVar(variables, EMServiceBRMSConst.NODENAME, false);
		
		// short user ID, if for example coming from ldap DN then this is reduced to the account name
		user = resolveShortUserId(user);
				
		SpecApprovalHistory sah = new SpecApprovalHistory();
		// Yields the text "null null" when neither node name nor result is sent.
		sah.setApprovalstate(nodeName+" "+result);
		sah.setComment(comment);
		// Group name takes precedence over group id as the role; with neither, no role is added.
		if (! Helper.isStrEmpty(groupName))
		{
			String withoutPrefix = LDAPUtils.removeGroupPrefix(LDAPMgr.getInstance(), groupName);
			sah.getRolenames().add(withoutPrefix);
		}
		else if((groupId!=null)) 
		{
			String withoutPrefix = LDAPUtils.removeGroupPrefix(LDAPMgr.getInstance(), groupId);
			sah.getRolenames().add(withoutPrefix);
		}
		sah.setSpecId(specid);
		sah.setSpecRev(specrev);
		// A missing or unparseable timestamp falls back to the time of processing.
		sah.setTimestamp(timestamp == null ? new Date() : timestamp);
		sah.setUserId(user);
		sah.setBrms_pi_id(processInstanceId);
		SubmitSpecRev sr = null;
		try
		{
			// check that datasets for this request exist and load them
			sr = SpecSysMgr.getInstance().loadSpec(specid, specrev);
			if (sr == null)
			{
				logger.error(MessageFormat.format(EMServiceBRMSException.ES_BRMS_UNKNOWN_SPECIDREV, specid, specrev));
				throw new EMServiceBRMSException(EMServiceBRMSException.EC_BRMS_UNKNOWN_SPECIDREV, MessageFormat
						.format(EMServiceBRMSException.ES_BRMS_UNKNOWN_SPECIDREV, specid, specrev));
			}

			// if sr == null, then this spec is not known to EMS 
			SpecSysMgr.getInstance().addSpecApprovalHistory(sah);

			// get current SerializableSpecSystem to check if PID needs to be stored there
			SerializableSpecSystem sss = ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().get(specid, specrev);
			if (sss == null || sss.getErfid() <= 0)
			{
				logger.error(MessageFormat.format(EMServiceBRMSException.ES_BRMS_UNKNOWN_SPECIDREV, specid, specrev));
				throw new EMServiceBRMSException(EMServiceBRMSException.EC_BRMS_UNKNOWN_SPECIDREV, MessageFormat
						.format(EMServiceBRMSException.ES_BRMS_UNKNOWN_SPECIDREV, specid, specrev));
			}
			
			// Only a different, non-null id overwrites the stored one, so a message without change
			// causes no update.
			if (processInstanceId != null && ! ObjectUtils.equals(sss.getProcessInstanceId(), processInstanceId))
			{
				sss.setProcessInstanceId(processInstanceId);
				ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().update(sss);
			}

			// A failure here is only logged so that the history entry already written is followed
			// by the notification.
			try
			{
				ErfSqlDataMgr.getInstance().getDBReportData().updateTimestampErfReport(specid,specrev);
			}
			catch(Exception e)
			{
				logger.error("Update timestamp for updating reporting failed: "+e.getMessage());
			}

			String moduleWithoutPrefix;
			if (! Helper.isStrEmpty(moduleName))
				moduleWithoutPrefix = LDAPUtils.removeGroupPrefix(LDAPMgr.getInstance(), moduleName);
			else
			{
				// if no moduleName in event, try if groupName exists and if yes, remove group prefix
				String group = ! Helper.isStrEmpty(groupName) ? groupName : groupId;
				moduleWithoutPrefix = LDAPUtils.removeGroupPrefix(LDAPMgr.getInstance(), group);
			}
			// notifyHumanTaskResult
			NotificationMgr.getInstance().notifyHumanTaskResult(result, taskName,
					moduleWithoutPrefix,
					comment, user, ErfSqlDataMgr.getInstance().getDBSpec().get(sss.getErfid()));
		}
		catch (SpecSysException se)
		{
			logger.error(MessageFormat.format(EMServiceBRMSException.ES_BRMS_ERROR_DURING_UPDATE, specid, specrev));
			throw new EMServiceBRMSException(EMServiceBRMSException.EC_BRMS_ERROR_DURING_UPDATE, MessageFormat.format(
					EMServiceBRMSException.ES_BRMS_ERROR_DURING_UPDATE, specid, specrev), se);
		}
		catch (NotificationException e)
		{
			logger.error(MessageFormat.format("Notification not possible for SPECID,SPECREV:  {0} {1} .", specid, specrev), e);
		}
		catch (Exception se)
		{
			logger.error(MessageFormat.format(EMServiceBRMSException.ES_BRMS_ERROR_DURING_UPDATE, specid, specrev));
			throw new EMServiceBRMSException(EMServiceBRMSException.EC_BRMS_ERROR_DURING_UPDATE, MessageFormat.format(
					EMServiceBRMSException.ES_BRMS_ERROR_DURING_UPDATE, specid, specrev), se);
		}
	}

	/**
	 * Applies a state change sent by BRMS. The history entry is written under the fixed user
	 * USERAUTO, and a notification is sent only when the state actually differs from the stored
	 * one.
	 */
	private void updateRequestStateChange(Map<String, Object> variables) throws EMServiceBRMSException
	{
		String specid = getVar(variables, EMServiceBRMSConst.SPECID, true);
		String specrev = getVar(variables, EMServiceBRMSConst.SPECREV, true);
		String state = getVar(variables, EMServiceBRMSConst.STATE, true);
		String comment = getVar(variables, EMServiceBRMSConst.COMMENT, false);
		Date timestamp = getTSVar(variables, EMServiceBRMSConst.TIMESTAMP, false);
		Long processInstanceId = getLongVar(variables, EMServiceBRMSConst.PROCESSINSTANCEID, true);
		// note that user is not used in the history for state changes
		SpecApprovalHistory sah = new SpecApprovalHistory();
		sah.setComment(comment);
		sah.setSpecId(specid);
		sah.setSpecRev(specrev);
		sah.setTimestamp(timestamp == null ? new Date() : timestamp);
		sah.setUserId("USERAUTO"); //fixed user for BRMS workflow
		sah.setBrms_pi_id(processInstanceId);
		sah.setSpecrevstate(state);
		SubmitSpecRev sr = null;
		boolean bStateUnchanged = true;

		// to avoid duplicate notifications
		try
		{
			// check that datasets for this request exist and load them
			sr = SpecSysMgr.getInstance().loadSpec(specid, specrev);

			// Computed before updateSpecState so it compares against the state stored before this
			// message; after the update the two would always match. loadSpec returning null leads
			// to a NullPointerException here, which the generic catch reports as an update error.
			bStateUnchanged = state != null && state.length() > 0 && sr.getSpecRevState() != null
					&& sr.getSpecRevState().equals(state);

			// get the ERFID (db table: ERFSPECSYSTEM), because it is not necessarily the erf id, but the table which stores all submissions
			SerializableSpecSystem sss = ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().get(specid, specrev);
			if (sss == null || sss.getErfid() <= 0)
			{
				logger.error(MessageFormat.format(EMServiceBRMSException.ES_BRMS_UNKNOWN_SPECIDREV, specid, specrev));
				throw new EMServiceBRMSException(EMServiceBRMSException.EC_BRMS_UNKNOWN_SPECIDREV, MessageFormat
						.format(EMServiceBRMSException.ES_BRMS_UNKNOWN_SPECIDREV, specid, specrev));
			}
			
			// check if processinstanceId is already defined and different from the current one
			boolean piChanged = (sss.getProcessInstanceId()!=null && ObjectUtils.notEqual(sss.getProcessInstanceId(), processInstanceId));
			// Workaround: ignore state "ABORTED" if processinstanceId was changed -> this is a 
			// later process instance obviously and the abort is just a wrong outdated message from brms
			boolean stateChangeToBeIgnored = !bStateUnchanged && ObjectUtils.equals("ABORTED", state);
			// An ABORTED message from another process instance is recorded only as a comment,
			// leaving state, history and timestamp untouched.
			if (piChanged && stateChangeToBeIgnored)
			{
				// skipping this state update to avoid state (history) and timestamp change without original reason
				SpecSysMgr.getInstance().addSpecApprovalComment(specid, specrev, "Ignore statechange message to ABORTED, message obviously outdated.", "USERAUTO");

				logger.warn(MessageFormat.format("Ignore statechange for this erf id/rev: {0}/{1}, current values of state/pi: {2}/{3}.New values which will be ignored for state/pi: {4}/{5}",
						specid,
						specrev,
						sr.getSpecRevState(),
						sss.getProcessInstanceId(),
						state,
						String.valueOf(processInstanceId)));				
			}
			else
			{
				// state change
				SpecApprovalHistory result = SpecSysMgr.getInstance().updateSpecState(specid, specrev, state, sah);

				try
				{
					// reload the spec and record the new state in the report history
					sr = SpecSysMgr.getInstance().loadSpec(specid, specrev);
					// Report history failures are logged and do not stop the process id update or
					// the notification.
					ErfSqlDataMgr.getInstance().getDBReportData().insertErfRevStateHistory(sss.getErfid(), state,
							result == null ? null : result.getHistIdx());
				}
				catch (Exception e)
				{
					logger.error("Exception update ERFREVSTATE History Report" + e.getMessage(), e);
				}

				// store the new process instance id in ERFSPECSYSTEM
				if (processInstanceId != null && ! ObjectUtils.equals(sss.getProcessInstanceId(), processInstanceId))
				{
					sss.setProcessInstanceId(processInstanceId);
					ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().update(sss);
				}

				// notifyStateChange
				if (!bStateUnchanged)
					NotificationMgr.getInstance().notifyStateChange(state, comment, ErfSqlDataMgr.getInstance().getDBSpec().get(sss.getErfid()));
				else
					logger.debug(MessageFormat.format("Notification of state change skipped, erf was already in state {0} == {1}: {2}/{3}",
						state, sr.getSpecRevState(), specid, specrev));
			}
		}
		catch (SpecSysException se)
		{
			logger.error(MessageFormat.format(EMServiceBRMSException.ES_BRMS_ERROR_DURING_UPDATE, specid, specrev), se);
			throw new EMServiceBRMSException(EMServiceBRMSException.EC_BRMS_ERROR_DURING_UPDATE, MessageFormat.format(
					EMServiceBRMSException.ES_BRMS_ERROR_DURING_UPDATE, specid, specrev), se);
		}
		catch (NotificationException e)
		{
			logger.error(MessageFormat.format("Notification not possible for SPECID,SPECREV:  {0} {1} .", specid, specrev), e);
		}
		catch (Exception se)
		{
			logger.error(MessageFormat.format(EMServiceBRMSException.ES_BRMS_ERROR_DURING_UPDATE, specid, specrev), se);
			throw new EMServiceBRMSException(EMServiceBRMSException.EC_BRMS_ERROR_DURING_UPDATE, MessageFormat.format(
					EMServiceBRMSException.ES_BRMS_ERROR_DURING_UPDATE, specid, specrev), se);
		}
	}

	/**
	 * Gets a var from the Map.
	 * 
	 * @param variables
	 * @param varname
	 * @param throwExcWhenMiss
	 *            true if an exception is to be thown on missing variable
	 * @return var value
	 * @throws EMServiceBRMSException
	 */
	private String getVar(Map<String, Object> variables, String varname, boolean throwExcWhenMiss) throws EMServiceBRMSException
	{
		String var = (String) variables.get(varname);
		if (throwExcWhenMiss && (var == null || var.length() == 0))
		{
			logger.error(MessageFormat.format(EMServiceBRMSException.ES_BRMS_MISSINGPARAM, varname));
			throw new EMServiceBRMSException(EMServiceBRMSException.EC_BRMS_MISSINGPARAM, MessageFormat.format(
					EMServiceBRMSException.ES_BRMS_MISSINGPARAM, varname));
		}
		return var != null ? var.trim() : var;
	}

	/**
	 * Gets a var from the Map.
	 * 
	 * @param variables
	 * @param varname
	 * @param throwExcWhenMiss
	 *            true if an exception is to be thown on missing variable
	 * @return var value as Long
	 * @throws EMServiceBRMSException
	 */
	private Long getLongVar(Map<String, Object> variables, String varname, boolean throwExcWhenMiss) throws EMServiceBRMSException
	{

		String var = (String) variables.get(varname);
		Long l = null;
		if (throwExcWhenMiss && (var == null || var.length() == 0))
		{
			logger.error(MessageFormat.format(EMServiceBRMSException.ES_BRMS_MISSINGPARAM, varname));
			throw new EMServiceBRMSException(EMServiceBRMSException.EC_BRMS_MISSINGPARAM, MessageFormat.format(
					EMServiceBRMSException.ES_BRMS_MISSINGPARAM, varname));
		}
		try
		{
			l = Long.parseLong(var);
		}
		catch (NumberFormatException e)
		{
			logger.error(MessageFormat.format(EMServiceBRMSException.ES_BRMS_WRONGPARAMDATATYPE, var), e);
			throw new EMServiceBRMSException(EMServiceBRMSException.EC_BRMS_WRONGPARAMDATATYPE, MessageFormat.format(
					EMServiceBRMSException.ES_BRMS_WRONGPARAMDATATYPE, var, Long.valueOf(0L).getClass()));
		}
		return l;
	}

	/**
	 * Gets a var from the map of message variables.
	 * 
	 * @param variables
	 * @param varname
	 * @param throwExcWhenMiss
	 *            true if an exception is to be thrown on missing variable
	 * @return var value as timestamp
	 * @throws EMServiceBRMSException
	 */
	private Date getTSVar(Map<String, Object> variables, String varname, boolean throwExcWhenMiss) throws EMServiceBRMSException
	{

		String var = (String) variables.get(varname);
		Date l = null;
		if (throwExcWhenMiss && (var == null || var.length() == 0))
		{
			logger.error(MessageFormat.format(EMServiceBRMSException.ES_BRMS_MISSINGPARAM, varname));
			throw new EMServiceBRMSException(EMServiceBRMSException.EC_BRMS_MISSINGPARAM, MessageFormat.format(
					EMServiceBRMSException.ES_BRMS_MISSINGPARAM, var));
		}
		if (var == null) return null;
		try
		{
			l = new SimpleDateFormat(TSFORMAT).parse(var);
		}
		catch (ParseException e)
		{
			logger.error(MessageFormat.format(EMServiceBRMSException.ES_BRMS_WRONGPARAMDATATYPE, var), e);
			if (throwExcWhenMiss)
				throw new EMServiceBRMSException(EMServiceBRMSException.EC_BRMS_WRONGPARAMDATATYPE, MessageFormat.format(
						EMServiceBRMSException.ES_BRMS_WRONGPARAMDATATYPE, var, (new Date()).getClass()));
		}
		return l;
	}
	
	public boolean isRMIConnectionAvailable()
	{
		return true;
	}
}
