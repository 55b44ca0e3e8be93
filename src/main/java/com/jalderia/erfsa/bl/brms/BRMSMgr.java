/*
 * Connects the application to a remote BRMS connector bean found through JBoss remote JNDI, and
 * turns workflow, task and process-instance requests into calls on that bean. Every remote
 * operation follows the same path: getConn builds a fresh JNDI context from the config map through
 * getNewConn, probes the connector until it reports itself available, and makes one remote call;
 * the context is then closed in a finally block, so no connection outlives a call. The only state
 * shared between calls is the config map. Connector failures are mostly mapped to BRMSException or
 * BrmsManagerException, and several calls are timed through MonitorTool measurements that are
 * ended in the same finally block.
 */
package com.jalderia.erfsa.bl.brms;

import com.jalderia.brms.client.interfaces.messaging.BRMSConnectorRemote;
import com.jalderia.brms.client.interfaces.messaging.data.BasicModuleProcessData;
import com.jalderia.brms.client.interfaces.messaging.data.BasicModuleProcessDataSetup;
import com.jalderia.brms.client.interfaces.messaging.data.BasicProcessData;
import com.jalderia.brms.client.interfaces.messaging.data.CompleteTaskInfo;
import com.jalderia.brms.client.interfaces.messaging.data.DefinitionInstanceList;
import com.jalderia.brms.client.interfaces.messaging.data.DefinitionList;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskInfo;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskListResult;
import com.jalderia.brms.client.interfaces.messaging.data.StartWorkflow;
import com.jalderia.brms.client.interfaces.messaging.data.TaskInfo;
import com.jalderia.brms.client.interfaces.messaging.exception.MessageExceptionBRMSConnector;
import com.jalderia.ems.api.EMServiceBRMSConst;
import com.jalderia.erfsa.ldap.LDAPMgr;
import com.jalderia.erfsa.ldap.LDAPUtils;
import com.jalderia.erfsa.log.MonitorTool;
import com.jalderia.erfsa.serializables.ApproverGroupResult;
import com.jalderia.erfsa.serializables.ReviewGroupResult;
import com.jalderia.erfsa.serializables.SetupGroupResult;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.fabgui.pfm.data.PFMEventObject;

import java.lang.reflect.UndeclaredThrowableException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.jboss.remoting3.MessageCancelledException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BRMSMgr implements IBRMSMgr
{
	private Logger			logger	= LoggerFactory.getLogger(BRMSMgr.class);

	/**
	 * Settings read on every getNewConn call, so a map swapped in through setConfig takes effect
	 * on the next operation; keys are looked up by name, and pipe-separated lists are parsed by
	 * getCfgPropertyList.
	 */
	private Map<String,String>	config;
	
	/**
	 * Class label passed to every MonitorTool.beginMeasurement call in this class, so its
	 * measurements are grouped under one name.
	 */
	private static final String PFM_CLASSNAME = "BRMSMgr";

	/**
	 * Pairs the looked-up connector proxy with the JNDI context it came from, so closeContext can
	 * close the context and drop both references together.
	 */
	private class BRMSConnectorRemoteCtx
	{
		BRMSConnectorRemote	remoteconn;
		Context				context;
	}

	/**
	 * Constructor with overriding configuration.
	 */
	public BRMSMgr(Map<String, String> config)
	{
		this.config = config;
	}
	
	/**
	 * Replaces the whole map; an operation already running keeps the connection it opened, since
	 * the map is only read when getNewConn builds a new context.
	 */
	@Override
	public void setConfig(Map<String,String> config)
	{
		this.config = config;
	}

	@Override
	public Map<String, String> getConfig()
	{
		return config;
	}

	/**
	 * Looks up a required setting: a key absent from the map always fails with code 200, even when
	 * a default is given, and the default only replaces a value that is present but null. For
	 * example, a map holding BRMS_CONN_PROVIDER_URL mapped to null yields the default URL, while a
	 * map without that key throws; a null value with a null default also throws.
	 */
	protected String getCfgProperty(String key, String defaultValue) throws BRMSException
	{
		if ( !config.containsKey(key) )
			throw new BRMSException(200, String.format("Missing config entry: %s", key));
		
		String value = config.get(key);

		if (value == null)
		{
			if (defaultValue != null)
				return defaultValue;
			throw new BRMSException(200, String.format("Missing config entry: %s", key));
		}
		return value;
	}
	
	/**
	 * Returns the set parsed from the pipe-separated value of key; a null config or a missing key
	 * fails with code 200.
	 */
	protected Set<String> getCfgPropertyList(String key) throws BRMSException
	{
		if (config == null || !config.containsKey(key))
			throw new BRMSException(200, String.format("Missing config entry: %s", key));
		return parseArrayStr(config.get(key));
	}
	
	/**
	 * Splits on the pipe character into a set; StringTokenizer skips empty tokens and the set
	 * drops repeats, so the value a|b||a yields the two entries a and b, in no kept order. When
	 * Helper.isStrBlank accepts the input, an empty set is returned.
	 */
	private static Set<String> parseArrayStr(String str)
	{
		Set<String> result = new HashSet<String>();
		if (Helper.isStrBlank(str))
			return result;
		StringTokenizer st = new StringTokenizer(str, "|");
		while (st.hasMoreTokens())
			result.add(st.nextToken());
		return result;
	}

	/**
	 * Joins the connector error text and an optional context message with a newline. For a cause
	 * message timeout and a base Failed to delete process instance 7., the result is timeout, a
	 * newline, then the base. A null message is appended by StringBuilder as the text null, so the
	 * newline is still added; a null base leaves only the error text.
	 */
	private String buildCauseMessage(String baseMessage, MessageExceptionBRMSConnector e)
	{
		StringBuilder sb = new StringBuilder();
		if (e.getCause() != null) { // prefer the message of the cause
			sb.append(e.getCause().getMessage());
		} else {
			sb.append(e.getMessage());
		}
		if ( sb.length() > 0)
			sb.append("\n");
		if ( baseMessage != null)
			sb.append(baseMessage);
		return sb.toString();
	}

	/**
	 * Turns a remote call that was cancelled in transit into a BrmsManagerException with its own
	 * message; for any other cause it returns normally and the caller throws its generic error
	 * instead. Callers invoke it first in their UndeclaredThrowableException handler so the
	 * cancellation case wins.
	 */
	private void throwOnMessageCanceledCause(UndeclaredThrowableException e) throws BrmsManagerException
	{
		if ( e.getCause() != null && e.getCause() instanceof MessageCancelledException)
		{
			logger.error("throwOnMessageCanceledCause - Message was cancelled during request", e);
			throw new BrmsManagerException("Message was cancelled during request. (" + e.getMessage() + ")");
		}
	}
	
	/**
	 * Closes the JNDI context and nulls both references, so a second call on the same holder does
	 * nothing; getConn and every finally block rely on this. No exception escapes, so closing in a
	 * finally block never hides the error that is already propagating. A null holder is accepted,
	 * which covers the case where getConn itself failed before assigning conn.
	 */
	protected void closeContext(BRMSConnectorRemoteCtx conn)
	{
		if (conn != null && conn.context != null)
		{
			try
			{
				logger.info("Closing remote ejb context: " + conn.context);
				conn.context.close();
			}
			catch (NamingException e)
			{
				String message = e.getMessage() + " (" + e.getClass().getName() + ")";
				logger.error("Closing remote ejb context failed: " + message, e);
			}
			catch(Exception e)
			{
				logger.info("Closing remote ejb context failed due to " + e.getMessage());
			}
			// Cleared even when close failed, so the proxy from a closed context is not used again
			// through this holder.
			conn.context = null;
			conn.remoteconn = null;
		}
	}

	/**
	 * Builds a new JNDI context from five config keys, each of which must be present in the map
	 * (see getCfgProperty), and looks up the connector bean under the configured name. The
	 * returned holder is open and owned by the caller, who must hand it to closeContext.
	 */
	protected BRMSConnectorRemoteCtx getNewConn() throws BRMSException
	{
		final String method = "getNewConn";
		logger.info(method);
		Hashtable<String,Object> jndiProperties = new Hashtable<String, Object>();
	
		String providerurl = getCfgProperty("BRMS_CONN_PROVIDER_URL",
				"remote://localhost:4647");
		String beanname = getCfgProperty("BRMS_CONN_BEAN_NAME", "");
		String ctxfact = getCfgProperty("BRMS_CONN_INITIAL_CONTEXT_FACTORY",
				"org.jboss.naming.remote.client.InitialContextFactory");
	
		String sec_princ = getCfgProperty("BRMS_CONN_SECURITY_PRINCIPAL", "");
		String sec_cred = getCfgProperty("BRMS_CONN_SECURITY_CREDENTIALS", "");
	
		jndiProperties.put(Context.URL_PKG_PREFIXES, "org.jboss.ejb.client.naming");
		jndiProperties.put(Context.INITIAL_CONTEXT_FACTORY, ctxfact);
		jndiProperties.put(Context.PROVIDER_URL, providerurl);
		jndiProperties.put(Context.SECURITY_PRINCIPAL, sec_princ);
		jndiProperties.put(Context.SECURITY_CREDENTIALS, sec_cred);
		jndiProperties.put("jboss.naming.client.ejb.context", true);
		// disable the JBOSS-LOCAL-USER SASL mechanism
		jndiProperties.put("remote.connection.default.connect.options.org.xnio.Options.SASL_DISALLOWED_MECHANISMS",
				"JBOSS-LOCAL-USER");
		// The scoped-context flag gives this JNDI context its own EJB client context, so closing
		// it in closeContext also closes that client context instead of leaving it to a shared
		// one.
		jndiProperties.put("org.jboss.ejb.client.scoped.context", true);

		BRMSConnectorRemoteCtx conn = new BRMSConnectorRemoteCtx();

		// The measurement starts only after the context has opened; if InitialContext throws, po
		// stays null and the finally block skips endMeasurement.
		PFMEventObject po = null;
		try
		{
			conn.context = new InitialContext(jndiProperties);
			logger.info("Opened remote ejb context: " + conn.context);
			logger.debug(MessageFormat.format(method + " {0} = {1}",
					"BRMS_CONN_INITIAL_CONTEXT_FACTORY", ctxfact));
			logger.debug(MessageFormat.format(method + " {0} = {1}", "BRMS_CONN_PROVIDER_URL", providerurl));
			logger.debug(MessageFormat.format(method + " {0} = {1}", "BRMS_CONN_BEAN_NAME", beanname));
			logger.debug(MessageFormat.format(method + " {0} = {1}",
					"BRMS_CONN_SECURITY_PRINCIPAL", sec_princ));
			
			po = MonitorTool.beginMeasurement(PFM_CLASSNAME, method, 
					MessageFormat.format("{0} = {1}, {2} = {3}, {4} = {5}",
							"BRMS_CONN_PROVIDER_URL", providerurl,
							"BRMS_CONN_BEAN_NAME", beanname,
							"BRMS_CONN_SECURITY_PRINCIPAL", sec_princ));
			
			// The looked-up object is cast to BRMSConnectorRemote; a NamingException from the
			// lookup is reported below as code 202 with only its message.
			conn.remoteconn = (BRMSConnectorRemote) conn.context.lookup(beanname);
			logger.debug(method + " return " + conn.remoteconn);
		}
		catch (NamingException e)
		{
			logger.error(MessageFormat.format("{0} returned error {1} ({2})",
					method, e.getMessage(), e.getClass().getName()), e);
			throw new BRMSException(202, e.getMessage());
		} finally {
			if (po != null) {
				MonitorTool.endMeasurement(po);
			}
		}
		return conn;
	}

	/**
	 * Opens a connection and asks the connector whether it is available, replacing it with a fresh
	 * one after each negative answer or IllegalStateException, for at most ten probes. After a
	 * tenth failed probe the loop ends holding a newly opened connection that has not been probed,
	 * and that one is returned. A BRMSException from getNewConn ends the loop at once and
	 * propagates to the caller.
	 */
	protected BRMSConnectorRemoteCtx getConn() throws BRMSException
	{
		boolean avail = false;
		BRMSConnectorRemoteCtx conn = getNewConn();
		for (int max = 0; !avail && max < 10; max++)
		{
			try
			{
				avail = conn.remoteconn.isConnectionAvailable();
			} 
			catch (IllegalStateException e)
			{
				logger.error("getConn, reset conn", e);
				// Closing here nulls remoteconn while avail stays false; the branch below then
				// calls closeContext again, which does nothing on the already cleared holder,
				// before opening the replacement.
				closeContext(conn);
				// a new connection is opened below
			}
			if (!avail)
			{
				closeContext(conn);
				conn = getNewConn();
			}
		}
		logger.debug("getConn return " + conn.remoteconn);
		return conn;
	}

	/**
	 * Rewrites the group names of every task in the result through LDAPUtils.removeGroupPrefix,
	 * keeping their order and count. The new names are collected first and then written back into
	 * the list returned by getGroups, so the task keeps its own list object.
	 */
	protected void removePrefix(HumanTaskListResult humanTaskList)
	{
		for( HumanTaskInfo htInfo : humanTaskList.getHumanTaskInfo())
		{
			List<String> newGroups = new ArrayList<>();
			
			List<String> groups = htInfo.getGroups();
			for(String groupName : groups)
			{
				String withoutPrefix = LDAPUtils.removeGroupPrefix(LDAPMgr.getInstance(), groupName);
				newGroups.add(withoutPrefix);
			}
			htInfo.getGroups().clear();
			htInfo.getGroups().addAll(newGroups);
		}
		
	}
	
	/**
	 * Packs the spec identity, requestor, initial state and the three group collections into one
	 * StartWorkflow message and sends it over a fresh connection. Each collection must be
	 * non-null; an empty one sends an empty list. Every failure becomes BRMSException code 201,
	 * but only a connection failure keeps the original exception as its cause; the other two put
	 * the cause's message, or the wrapper's own when there is no cause, into the text.
	 */
	@Override
	public void startWorkflow(String workflowName, String specId, String specRev, String requestor,
			String initialstate, Collection<ReviewGroupResult> reviewGroups, Collection<ApproverGroupResult> approverGroups, 
			Collection<SetupGroupResult> setupGroups) throws BRMSException
	{
		logger.info(MessageFormat.format("startWorkflow workflowName={0}, specId={1}, specRev={2}, requestor={3}, "
				+ "initialstate={4}",
				workflowName, specId, specRev, requestor, initialstate));
		
		PFMEventObject po = MonitorTool.beginMeasurement(PFM_CLASSNAME, "startWorkflow", 
				MessageFormat.format("workflowName={0}, specId={1}, specRev={2}, requestor={3}",
						workflowName, specId, specRev, requestor));

		StartWorkflow swf = new StartWorkflow();
		swf.setSpecId(specId);
		swf.setSpecRev(specRev);
		swf.setRequestor(requestor);

		List<BasicProcessData> reviewerList = new ArrayList<>();
		// One entry per review group, each tagged with the task name Review; the approver and
		// setup lists below use Module Approval and Setup.
		for (ReviewGroupResult agr : reviewGroups)
		{
			BasicProcessData x = new BasicProcessData();
			x.setGroupName(agr.getReviewGroupNameExisting());
			x.setTaskName("Review");
			reviewerList.add(x);
		}
		List<BasicModuleProcessData> approverList = new ArrayList<>();
		for (ApproverGroupResult agr : approverGroups)
		{
			BasicModuleProcessData x = new BasicModuleProcessData();
			x.setGroupName(agr.getApproverGroupNameExisting());
			String mod = agr.getModulesAsString();
			// A null module string is sent as an empty one rather than as null.
			x.setModuleName(mod == null ? "" : mod);
			x.setTaskName("Module Approval");
			approverList.add(x);
		}
		List<BasicModuleProcessDataSetup> setupList = new ArrayList<>();
		for (SetupGroupResult sgr : setupGroups)
		{
			BasicModuleProcessDataSetup x = new BasicModuleProcessDataSetup();
			x.setGroupName(sgr.getSetupGroupNameExisting());
			x.setModuleName(sgr.getModule() == null ? "" : sgr.getModule());
			x.setTaskName("Setup");
			x.setBuddyCheckRequired(sgr.isBuddyCheckRequired());
			x.setSetupRequired(sgr.isSetupRequired());
			x.setBuddyCheckExcludedOwner(sgr.getBuddyCheckExcludedOwner());
			setupList.add(x);
		}

		swf.setReviewList(reviewerList);		
		swf.setApproverList(approverList);		
		swf.setSetupList(setupList);

		swf.setState(initialstate);
		swf.setWorkflowName(workflowName);
		
		BRMSConnectorRemoteCtx conn = null;
		try
		{
			conn = getConn();
			conn.remoteconn.startWorkflow(swf);
		} catch (BRMSException e)

		{
			logger.error("startWorkflow", e);
			throw new BRMSException(201, "Failed to get connection to connector, "
					+ MessageFormat.format("workflowName={0}, specId={1}, specRev={2}, requestor={3}",
							workflowName, specId, specRev, requestor),
					e);
		} catch (MessageExceptionBRMSConnector e)
		{
			logger.warn("startWorkflow", e);
			throw new BRMSException(201, "Failed to get connection to connector, "
					+ MessageFormat.format("workflowName={0}, specId={1}, specRev={2}, requestor={3}, cause={4}",
							workflowName, specId, specRev, requestor, e.getCause() == null ? e.getMessage() : e
							.getCause().getMessage()));
		} catch (UndeclaredThrowableException e)
		{
			logger.error("startWorkflow", e);
			throw new BRMSException(201,
					"Failed to get connection to connector, " + MessageFormat.format(
							"workflowName={0}, specId={1}, specRev={2}, requestor={3}, cause={4}",workflowName,
							specId, specRev, requestor,
							e.getCause() == null ? e.getMessage() : e.getCause().getMessage()));
		} finally
		{
			// Runs on success and failure alike; closeContext accepts the null conn left when
			// getConn itself failed.
			closeContext(conn);
			
			MonitorTool.endMeasurement(po);
		}
		logger.debug("startWorkflow finished no return");
	}

	/**
	 * Fetches the tasks visible to one user, optionally with form data. Connection failures keep
	 * their cause; connector errors carry the connector text plus a message naming the user; a
	 * cancelled message gets its own text through throwOnMessageCanceledCause.
	 */
	@Override
	public HumanTaskListResult getHumanTaskList(String userPrincipalName, boolean includeFormData) throws BrmsManagerException
	{
		logger.info("getHumanTaskList " + MessageFormat.format("userPrincipalName: {0}", userPrincipalName));
		HumanTaskListResult humanTaskList = null;
		BRMSConnectorRemoteCtx conn = null;
		
		PFMEventObject po = MonitorTool.beginMeasurement(PFM_CLASSNAME, "getHumanTaskList", 
				MessageFormat.format("userPrincipalName={0}, includeFormData={1}", userPrincipalName, includeFormData));
		try
		{
			conn = getConn();
			humanTaskList = conn.remoteconn.getHumanTaskList(userPrincipalName, includeFormData);
			// Group names are rewritten before the result leaves this method, so callers never see
			// them as the connector sent them.
			removePrefix(humanTaskList);
		} 
		catch (BRMSException e)
		{
			logger.error("getHumanTaskList", e);
			throw new BrmsManagerException("Failed to get connection to connector", e);
		} 
		catch (MessageExceptionBRMSConnector e)
		{
			logger.warn("getHumanTaskList", e);
			String message = buildCauseMessage(MessageFormat.format("Failed to get task list from connector for user {0}.",
					String.valueOf(userPrincipalName)), e);
			throw new BrmsManagerException(message);
		} 
		catch (UndeclaredThrowableException e)
		{
			logger.error("getErfTaskList", e);
			throwOnMessageCanceledCause(e);
			throw new BrmsManagerException(MessageFormat.format("Failed to get task list from connector for user {0}: {1}",
					String.valueOf(userPrincipalName), e.getCause() == null ? e.getMessage() : e.getCause().getMessage()));
		}
		finally
		{
			closeContext(conn);
			
			MonitorTool.endMeasurement(po);
		}
		// The size is logged as the text null when either the result or its task info list is
		// null.
		String logtext = MessageFormat.format("getHumanTaskList finished, UserId: {0}, list.size()={1}", userPrincipalName, (humanTaskList == null || humanTaskList.getHumanTaskInfo() == null)?"null":Integer.valueOf(humanTaskList.getHumanTaskInfo().size()));
		logger.debug(logtext);
		return humanTaskList;
	}


	/**
	 * Same flow as the per-user lookup, but selects the tasks of one process instance. The id is
	 * passed through String.valueOf in log and error texts so that MessageFormat does not apply
	 * locale grouping, giving 1234567 rather than 1,234,567.
	 */
	@Override
	public HumanTaskListResult getHumanTaskList(long processInstanceId, boolean includeFormData) throws BrmsManagerException
	{
		logger.info("getHumanTaskList " + MessageFormat.format("ProcessInstanceId: {0}", String.valueOf(processInstanceId)));
		HumanTaskListResult humanTaskList = null;
		BRMSConnectorRemoteCtx conn = null;
		
		// Here the id is handed to MessageFormat as a number, so the measurement text shows it
		// with locale grouping.
		PFMEventObject po = MonitorTool.beginMeasurement(PFM_CLASSNAME, "getHumanTaskList",
				MessageFormat.format("processInstanceId={0}, includeFormData={1}", processInstanceId, includeFormData));
		
		try
		{
			conn = getConn();
			humanTaskList = conn.remoteconn.getHumanTaskList(processInstanceId, includeFormData);
			removePrefix(humanTaskList);
		} catch (BRMSException e)
		{
			logger.error("getErfTaskList", e);
			throw new BrmsManagerException("Failed to get connection to connector", e);
		} catch (MessageExceptionBRMSConnector e)
		{
			logger.warn("getErfTaskList", e);
			String message = buildCauseMessage(MessageFormat.format("Failed to get task list from connector for process instance {0}.",
					String.valueOf(processInstanceId)), e);
			throw new BrmsManagerException(message);
		} catch (UndeclaredThrowableException e)
		{
			logger.error("getErfTaskList", e);
			throwOnMessageCanceledCause(e);
			throw new BrmsManagerException(MessageFormat.format("Failed to get task list from connector for process instance {0}: {1}",
					String.valueOf(processInstanceId), e.getCause() == null ? e.getMessage() : e.getCause().getMessage()));
		} finally
		{
			closeContext(conn);
			
			MonitorTool.endMeasurement(po);
		}
		String logtext = MessageFormat.format("getHumanTaskList finished, ProcessInstanceId: {0}, list.size()={1}", 
				String.valueOf(processInstanceId), (humanTaskList == null || humanTaskList.getHumanTaskInfo() == null)?"null":Integer.valueOf(humanTaskList.getHumanTaskInfo().size()));
		logger.debug(logtext);
		return humanTaskList;
	}

	/**
	 * Claims a task for the user by sending a TaskInfo with the user and task id; nothing is
	 * returned, so success is only the absence of an exception. A connector error is rethrown with
	 * just the connector text from buildCauseMessage, while task and user appear only in the
	 * warning log.
	 */
	@Override
	public void claimHumanTask(String userId, long taskId) throws BrmsManagerException
	{
		BRMSConnectorRemoteCtx conn = null;
		
		PFMEventObject po = MonitorTool.beginMeasurement(PFM_CLASSNAME, "claimHumanTask",
				MessageFormat.format("userId={0}, taskId={1}", userId, taskId));
		try
		{
			conn = getConn();
			TaskInfo taskInfo = new TaskInfo(userId, taskId);
			conn.remoteconn.claimTask(taskInfo);

		} catch (BRMSException e)
		{
			logger.error("claimHumanTask", e);
			throw new BrmsManagerException("Failed to get connection to connector", e);
		} catch (MessageExceptionBRMSConnector e)
		{
			logger.warn(MessageFormat.format("Failed to claim task {0} for user {1}.", String.valueOf(taskId), userId), e);
			throw new BrmsManagerException(buildCauseMessage(null, e));
		} catch (UndeclaredThrowableException e)
		{
			logger.error("claimHumanTask", e);
			throwOnMessageCanceledCause(e);
			throw new BrmsManagerException(MessageFormat.format("Failed to claim task {0} for user {1}: {2}",
					String.valueOf(taskId), userId, e.getCause() == null ? e.getMessage() : e.getCause().getMessage()));
		} finally
		{
			closeContext(conn);

			MonitorTool.endMeasurement(po);
		}

		
	}


	/**
	 * Counterpart of claimHumanTask that sends the same TaskInfo to releaseTask; its error mapping
	 * is the same.
	 */
	@Override
	public void releaseHumanTask(String userId, long taskId) throws BrmsManagerException
	{
		BRMSConnectorRemoteCtx conn = null;
		
		PFMEventObject po = MonitorTool.beginMeasurement(PFM_CLASSNAME, "releaseHumanTask",
				MessageFormat.format("userId={0}, taskId={1}", userId, taskId));
		
		try
		{
			conn = getConn();
			TaskInfo taskInfo = new TaskInfo(userId, taskId);
			conn.remoteconn.releaseTask(taskInfo);

		} catch (BRMSException e)
		{
			logger.error("releaseHumanTask", e);
			throw new BrmsManagerException("Failed to get connection to connector", e);
		} catch (MessageExceptionBRMSConnector e)
		{
			logger.warn(MessageFormat.format("Failed to release task {0} for user {1}.", String.valueOf(taskId), userId), e);
			throw new BrmsManagerException(buildCauseMessage(null, e));
		} catch (UndeclaredThrowableException e)
		{
			logger.error("releaseHumanTask", e);
			throwOnMessageCanceledCause(e);
			throw new BrmsManagerException(MessageFormat.format("Failed to release task {0} for user {1}: {2}",
					String.valueOf(taskId), userId, e.getCause() == null ? e.getMessage() : e.getCause().getMessage()));
		} finally
		{
			closeContext(conn);
			MonitorTool.endMeasurement(po);
		}
	
	}


	/**
	 * Completes a task with the given variables, which are handed to CompleteTaskInfo; the map's
	 * contents also appear in the warning log and in the message for an undeclared remote error.
	 */
	@Override
	public void completeHumanTask(String userId, long taskId, Map<String, String> taskVariables) throws BrmsManagerException
	{
		BRMSConnectorRemoteCtx conn = null;
		
		PFMEventObject po = MonitorTool.beginMeasurement(PFM_CLASSNAME, "completeHumanTask",
				MessageFormat.format("userId={0}, taskId={1}", userId, taskId));
		
		try
		{
			conn = getConn();
			CompleteTaskInfo completeTaskInfo = new CompleteTaskInfo(userId, taskId, taskVariables);
			conn.remoteconn.completeTask(completeTaskInfo);

		} catch (BRMSException e)
		{
			logger.error("completeHumanTask", e);
			throw new BrmsManagerException("Failed to get connection to connector", e);
		} catch (MessageExceptionBRMSConnector e)
		{
			logger.warn(MessageFormat.format("Failed to complete task {0} as user {1} with map {2}.", 
					String.valueOf(taskId), userId, taskVariables), e);
			throw new BrmsManagerException(buildCauseMessage(null, e));
		} catch (UndeclaredThrowableException e)
		{
			logger.error("completeHumanTask", e);
			throwOnMessageCanceledCause(e);
			throw new BrmsManagerException(MessageFormat.format("Failed to complete task {0} as user {1} with map {2}: {3}",
					String.valueOf(taskId), userId, taskVariables, e.getCause() == null ? e.getMessage() : e.getCause().getMessage()));
		} finally
		{
			closeContext(conn);

			MonitorTool.endMeasurement(po);
		}
	
	}


	/**
	 * Aborts a process instance by sending an abort signal: signal name, message type, user,
	 * comment, spec identity and instance id go into one string map for signalExecution. Unlike
	 * the other operations, a BRMSException from getConn propagates as it is, and an
	 * UndeclaredThrowableException is not caught here; a connector error becomes code 203 carrying
	 * the connector message.
	 */
	@Override
	public void abortProcess(String specId, String specRev, long processInstanceId, String executingUser, String comment)
			throws BRMSException
	{
		logger.info(MessageFormat.format("abortProcess specId={0}, specRev={1}, processInstanceId={2}, executing_user={3}, comment={4}",
				specId, specRev, String.valueOf(processInstanceId), executingUser, comment));
		
		PFMEventObject po = MonitorTool.beginMeasurement(PFM_CLASSNAME, "abortProcess", 
				MessageFormat.format("specId={0}, specRev={1}, processInstanceId={2}, executing_user={3}, comment={4}",
						specId, specRev, processInstanceId, executingUser, comment));
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(EMServiceBRMSConst.SIGNAL, EMServiceBRMSConst.SIGNALNAME_ABORT);
		params.put(EMServiceBRMSConst.MSGTYPE, EMServiceBRMSConst.MSGTYPE_signalExecution);
		params.put(EMServiceBRMSConst.USER, executingUser);
		params.put(EMServiceBRMSConst.COMMENT, comment);
		params.put(EMServiceBRMSConst.SPECID, specId);
		params.put(EMServiceBRMSConst.SPECREV, specRev);
		// Sent as a decimal string because the map only holds strings.
		params.put(EMServiceBRMSConst.PROCESSINSTANCEID, String.valueOf(processInstanceId));
		
		BRMSConnectorRemoteCtx conn = null;
		try
		{
			conn = getConn();
			conn.remoteconn.signalExecution(params);
		} catch (MessageExceptionBRMSConnector e)
		{
			logger.warn("Error executing signal event. Connector returned exception: " + e.getMessage(), e);
			throw new BRMSException(203, e.getMessage());
		} finally
		{
			closeContext(conn);
			
			if (po != null)
				MonitorTool.endMeasurement(po);
		}
		logger.debug("abortProcess finished no return");
	}

	/**
	 * Lists the process definitions known to the connector; errors are mapped as in
	 * getHumanTaskList. This operation and the three after it take no MonitorTool measurement.
	 */
	@Override
	public DefinitionList getProcessDefinitions() throws BrmsManagerException
	{		
		logger.info("getProcessDefinitions");

		DefinitionList definitionList = null;
		BRMSConnectorRemoteCtx conn = null;
		try
		{
			conn = getConn();
			definitionList = conn.remoteconn.getDefinitions();

		} catch (BRMSException e)
		{
			logger.error("getProcessDefinitions", e);
			throw new BrmsManagerException("Failed to get connection to connector", e);
		} catch (MessageExceptionBRMSConnector e)
		{
			logger.warn("getProcessDefinitions", e);
			String message = buildCauseMessage("Failed to get definition list from connector.", e);
			throw new BrmsManagerException(message);
		} catch (UndeclaredThrowableException e)
		{
			logger.error("getProcessDefinitions", e);
			throwOnMessageCanceledCause(e);
			throw new BrmsManagerException(MessageFormat.format("Failed to get definition list from connector: {0}", e
					.getCause() == null ? e.getMessage() : e.getCause().getMessage()));
		} finally
		{
			closeContext(conn);

		}
		// Logs the count, or the text null when the result or its definitions list is null.
		String logtext = MessageFormat.format("getProcessDefinitions finished, list.size()={0}", 
				(definitionList == null || definitionList.getDefinitions() == null)?"null":Integer.valueOf(definitionList.getDefinitions().size()));
		logger.debug(logtext);
		return definitionList;
	}

	/**
	 * Returns the instances of one process definition, passed as given to getInstanceData; the
	 * debug log shows the instance count, or null when the result or its instance list is null.
	 */
	@Override
	public DefinitionInstanceList getProcessInstanceList(String processDefinition) throws BrmsManagerException
	{
		logger.info("getProcessInstanceList " + MessageFormat.format("ProcessDefinition: {0}", processDefinition));	
		DefinitionInstanceList definitionInstanceList = null;
		BRMSConnectorRemoteCtx conn = null;
		try
		{
			conn = getConn();
			definitionInstanceList = conn.remoteconn.getInstanceData(processDefinition);

		} catch (BRMSException e)
		{
			logger.error("getProcessInstanceList", e);
			throw new BrmsManagerException("Failed to get connection to connector", e);
		} catch (MessageExceptionBRMSConnector e)
		{
			logger.warn("getProcessInstanceList", e);
			String message = buildCauseMessage(MessageFormat.format("Failed to get process instance list from connector for process definition {0}.",
					processDefinition), e);
			throw new BrmsManagerException(message);
		} catch (UndeclaredThrowableException e)
		{
			logger.error("getProcessInstanceList", e);
			throwOnMessageCanceledCause(e);
			throw new BrmsManagerException(MessageFormat.format("Failed to get process instance list from connector for process definition {0}: {1}",
					processDefinition, e.getCause() == null ? e.getMessage() : e.getCause().getMessage()));
		} finally
		{
			closeContext(conn);

		}
		String logtext = MessageFormat.format("getProcessInstanceList finished, ProcessDefinition: {0}, list.size()={1}", 
				processDefinition, (definitionInstanceList == null || definitionInstanceList.getInstances()== null)?"null":Integer.valueOf(definitionInstanceList.getInstances().size()));
		logger.debug(logtext);

		return definitionInstanceList;
	}

	/**
	 * Deletes a process instance by id; unlike abortProcess, only the id is sent, with no user,
	 * comment or signal. Errors are mapped as in the other task and instance operations.
	 */
	@Override
	public void deleteProcess(long processInstanceId) throws BrmsManagerException
	{
		logger.info("deleteProcess " + MessageFormat.format("ProcessInstanceId: {0}", String.valueOf(processInstanceId)));	
		BRMSConnectorRemoteCtx conn = null;
		try
		{
			conn = getConn();
			conn.remoteconn.deleteProcessInstance(processInstanceId);

		} catch (BRMSException e)
		{
			logger.error("deleteProcess", e);
			throw new BrmsManagerException("Failed to get connection to connector", e);
		} catch (MessageExceptionBRMSConnector e)
		{
			logger.warn("deleteProcess", e);
			String message = buildCauseMessage(MessageFormat.format("Failed to delete process instance {0}.",
					String.valueOf(processInstanceId)), e);
			throw new BrmsManagerException(message);
		} catch (UndeclaredThrowableException e)
		{
			logger.error("deleteProcess", e);
			throwOnMessageCanceledCause(e);
			throw new BrmsManagerException(MessageFormat.format("Failed to delete process instance {0}: {1}",
					String.valueOf(processInstanceId), e.getCause() == null ? e.getMessage() : e.getCause().getMessage()));
		} finally
		{
			closeContext(conn);
		}
		String logtext = MessageFormat.format("getProcessInstanceList finished, ProcessDefinition: {0}", 
				String.valueOf(processInstanceId));
		logger.debug(logtext);
	}
	
	/**
	 * Returns the dataset string the connector holds for a process instance and logs it in full at
	 * debug level. It is null only when the connector returned null, because every failure path
	 * throws; the id goes to MessageFormat as a number here, so the info log shows it with locale
	 * grouping.
	 */
	@Override
	public String getProcessInstanceDataset(long processInstanceId) throws BrmsManagerException
	{
		logger.info("getProcessInstanceDataset " + MessageFormat.format("ProcessInstanceId: {0}", processInstanceId));	
		BRMSConnectorRemoteCtx conn = null;
		String dataSet = null;
		try
		{
			conn = getConn();
			dataSet = conn.remoteconn.getInstanceDataset(processInstanceId);

		} catch (BRMSException e)
		{
			logger.error("getProcessInstanceDataset", e);
			throw new BrmsManagerException("Failed to get connection to connector", e);
		} catch (MessageExceptionBRMSConnector e)
		{
			logger.warn("getProcessInstanceDataset", e);
			String message = buildCauseMessage(MessageFormat.format("Failed to get process instance dataset from connector for process instance id {0}.",
					String.valueOf(processInstanceId)), e);
			throw new BrmsManagerException(message);
		} catch (UndeclaredThrowableException e)
		{
			logger.error("getProcessInstanceDataset", e);
			throwOnMessageCanceledCause(e);
			throw new BrmsManagerException(MessageFormat.format("Failed to get process instance dataset from connector for process instance id {0}: {1}",
					String.valueOf(processInstanceId), e.getCause() == null ? e.getMessage() : e.getCause().getMessage()));
		} finally
		{
			closeContext(conn);

		}

		String logtext = MessageFormat.format("getProcessInstanceDataset finished, ProcessInstanceId: {0}, dataset={1}", 
				processInstanceId, dataSet);
		logger.debug(logtext);

		return dataSet;
	}
}
