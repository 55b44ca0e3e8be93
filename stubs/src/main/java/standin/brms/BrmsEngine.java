// Stand-in for the BRMS workflow engine and its connector bean (BRMSConnectorRemote). It keeps the
// process instances and human tasks of the ERF approval workflows in memory, runs in the server's
// JVM (reached through BrmsInitialContextFactory) and reports task activations, task results and
// state changes to EMS through EMServiceBRMSExternalInterface.updateRequestState over RMI at the
// URL of the system property standin.brms.callbackUrl (default //localhost:15011/ErfSaBRMSServer).
// A user's groups are read from the directory through the project's LDAPMgr.
package standin.brms;

import com.jalderia.brms.client.interfaces.messaging.BRMSConnectorRemote;
import com.jalderia.brms.client.interfaces.messaging.data.BasicModuleProcessData;
import com.jalderia.brms.client.interfaces.messaging.data.BasicModuleProcessDataSetup;
import com.jalderia.brms.client.interfaces.messaging.data.BasicProcessData;
import com.jalderia.brms.client.interfaces.messaging.data.ClaimInfo;
import com.jalderia.brms.client.interfaces.messaging.data.CompleteTaskInfo;
import com.jalderia.brms.client.interfaces.messaging.data.Definition;
import com.jalderia.brms.client.interfaces.messaging.data.DefinitionInstance;
import com.jalderia.brms.client.interfaces.messaging.data.DefinitionInstanceList;
import com.jalderia.brms.client.interfaces.messaging.data.DefinitionList;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskInfo;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskListResult;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskVariable;
import com.jalderia.brms.client.interfaces.messaging.data.ProcessInstanceVariable;
import com.jalderia.brms.client.interfaces.messaging.data.StartWorkflow;
import com.jalderia.brms.client.interfaces.messaging.data.TaskInfo;
import com.jalderia.brms.client.interfaces.messaging.data.actions.CommentType;
import com.jalderia.brms.client.interfaces.messaging.exception.MessageExceptionBRMSConnector;
import com.jalderia.ems.api.EMServiceBRMSConst;
import com.jalderia.ems.api.EMServiceBRMSExternalInterface;
import com.jalderia.erfsa.ldap.ILDAPMgr;
import com.jalderia.erfsa.ldap.LDAPMgr;
import com.jalderia.erfsa.ldap.LDAPUtils;

import java.rmi.Naming;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrmsEngine implements BRMSConnectorRemote
{
	public static final String CALLBACK_URL_PROPERTY = "standin.brms.callbackUrl";
	public static final String DEFAULT_CALLBACK_URL = "//localhost:15011/ErfSaBRMSServer";
	public static final String DEFAULT_DEFINITION = "ErfApprove";

	/** states of the task actions, as the servlet publishes them (EFSA.WF.Task.*.State) */
	static final String APPROVED = "APPROVED";
	static final String DISAPPROVED = "DISAPPROVED";

	private static final String TSFORMAT = "yyyy-MM-dd'T'HH:mm:ssZZ";

	/** the phases of a workflow: the rev state reported on entering it and its human tasks */
	private enum Phase
	{
		REVIEW("REVIEW", false), MODULE_APPROVAL("IN APPROVAL BY MOD", false), SETUP("IN APPROVAL BY SETUP", false),
		CANCEL_CLEANUP("IN CANCELATION", true), TERMINATE_CLEANUP("IN TERMINATION", true);

		final String state;
		/** reported even without tasks */
		final boolean alwaysReported;

		Phase(String state, boolean alwaysReported)
		{
			this.state = state;
			this.alwaysReported = alwaysReported;
		}
	}

	private static class Process
	{
		long id;
		String definition;
		StartWorkflow start;
		Deque<Phase> phases = new ArrayDeque<>();
		String finalState;
		String state;
		Date started = new Date();
	}

	private static class Task
	{
		long id;
		Process process;
		String name;
		String group;
		String module;
		String clientType;
		List<String> excludedOwners = new ArrayList<>();
		List<HumanTaskAction> actions = new ArrayList<>();
		ClaimInfo claim;
		/** the setup entry of a "Setup" task, whose buddy check follows it */
		BasicModuleProcessDataSetup setupEntry;
	}

	private static final BrmsEngine INSTANCE = new BrmsEngine();

	private final Logger logger = LoggerFactory.getLogger(BrmsEngine.class);

	private final AtomicLong ids = new AtomicLong();
	private final Map<Long, Process> processes = new LinkedHashMap<>();
	private final Map<Long, Task> tasks = new LinkedHashMap<>();
	private final Set<String> definitions = new TreeSet<>(Arrays.asList(DEFAULT_DEFINITION));
	/** callbacks go out one after the other, in the order they were made */
	private final ExecutorService callbacks = Executors.newSingleThreadExecutor(r ->
	{
		Thread t = new Thread(r, "brms-callback");
		t.setDaemon(true);
		return t;
	});

	public static BrmsEngine getInstance()
	{
		return INSTANCE;
	}

	@Override
	public boolean isConnectionAvailable()
	{
		return true;
	}

	@Override
	public synchronized void startWorkflow(StartWorkflow sw) throws MessageExceptionBRMSConnector
	{
		logger.info("startWorkflow " + sw);
		if (isEmpty(sw.getSpecId()) || isEmpty(sw.getSpecRev()))
			throw new MessageExceptionBRMSConnector("specId and specRev are required to start a workflow");
		Process p = new Process();
		p.id = ids.incrementAndGet();
		p.definition = isEmpty(sw.getWorkflowName()) ? DEFAULT_DEFINITION : sw.getWorkflowName();
		p.start = sw;
		if ("PRE CANCELATION".equals(sw.getState()))
		{
			p.phases.add(Phase.CANCEL_CLEANUP);
			p.finalState = "CANCELED";
		}
		else if ("PRE TERMINATION".equals(sw.getState()))
		{
			p.phases.add(Phase.TERMINATE_CLEANUP);
			p.finalState = "TERMINATED";
		}
		else
		{
			p.phases.addAll(Arrays.asList(Phase.REVIEW, Phase.MODULE_APPROVAL, Phase.SETUP));
			p.finalState = "EFFECTIVE";
		}
		definitions.add(p.definition);
		processes.put(p.id, p);
		advance(p, null);
	}

	@Override
	public HumanTaskListResult getHumanTaskList(String userPrincipalName, boolean includeFormData)
			throws MessageExceptionBRMSConnector
	{
		Collection<String> groups = groupsOf(userPrincipalName);
		HumanTaskListResult result = new HumanTaskListResult();
		synchronized (this)
		{
			for (Task t : tasks.values())
			{
				if (isPotentialOwner(t, groups) || (t.claim != null && t.claim.getClaimUser().equals(userPrincipalName)))
					result.getHumanTaskInfo().add(toInfo(t));
			}
		}
		return result;
	}

	@Override
	public synchronized HumanTaskListResult getHumanTaskList(long processInstanceId, boolean includeFormData)
			throws MessageExceptionBRMSConnector
	{
		HumanTaskListResult result = new HumanTaskListResult();
		Process p = processes.get(processInstanceId);
		if (p == null)
			return result;
		for (Task t : tasks.values())
		{
			if (t.process == p)
				result.getHumanTaskInfo().add(toInfo(t));
		}
		for (Map.Entry<String, Object> v : processVariables(p).entrySet())
			result.getPIVariables().add(new ProcessInstanceVariable(v.getKey(), v.getValue()));
		return result;
	}

	@Override
	public void claimTask(TaskInfo ti) throws MessageExceptionBRMSConnector
	{
		Collection<String> groups = groupsOf(ti.getUserId());
		synchronized (this)
		{
			Task t = openTask(ti.getTaskId());
			if (t.claim != null)
			{
				if (t.claim.getClaimUser().equals(ti.getUserId()))
					return;
				throw new MessageExceptionBRMSConnector(MessageFormat.format("Task {0} is already claimed by {1}.",
						String.valueOf(t.id), t.claim.getClaimUser()));
			}
			if (!isPotentialOwner(t, groups))
				throw new MessageExceptionBRMSConnector(MessageFormat.format(
						"User {0} is not a member of the group {1} of task {2}.", ti.getUserId(), t.group, String.valueOf(t.id)));
			if (t.excludedOwners.contains(ti.getUserId()))
				throw new MessageExceptionBRMSConnector(MessageFormat.format(
						"User {0} is excluded from task {1}, another member has to do the buddy check.", ti.getUserId(),
						String.valueOf(t.id)));
			t.claim = new ClaimInfo(ti.getUserId(), new Date());
		}
	}

	@Override
	public synchronized void releaseTask(TaskInfo ti) throws MessageExceptionBRMSConnector
	{
		Task t = openTask(ti.getTaskId());
		if (t.claim == null)
			return;
		if (!t.claim.getClaimUser().equals(ti.getUserId()))
			throw new MessageExceptionBRMSConnector(MessageFormat.format("Task {0} is claimed by {1}, not by {2}.",
					String.valueOf(t.id), t.claim.getClaimUser(), ti.getUserId()));
		t.claim = null;
	}

	@Override
	public synchronized void completeTask(CompleteTaskInfo cti) throws MessageExceptionBRMSConnector
	{
		Task t = openTask(cti.getTaskId());
		if (t.claim == null || !t.claim.getClaimUser().equals(cti.getUserId()))
			throw new MessageExceptionBRMSConnector(MessageFormat.format("Task {0} has to be claimed by {1} before it is completed.",
					String.valueOf(t.id), cti.getUserId()));
		Map<String, String> vars = cti.getVariables() == null ? new HashMap<>() : cti.getVariables();
		String result = vars.get("result");
		String comment = vars.get("comment");
		boolean valid = false;
		for (HumanTaskAction a : t.actions)
			valid |= a.getState().equals(result);
		if (!valid)
			throw new MessageExceptionBRMSConnector(MessageFormat.format("Result {0} is not valid for task {1}, expected one of {2}.",
					result, String.valueOf(t.id), t.actions));

		tasks.remove(t.id);
		Process p = t.process;
		Map<String, Object> msg = baseVars(p);
		put(msg, EMServiceBRMSConst.USER, cti.getUserId());
		put(msg, EMServiceBRMSConst.COMMENT, comment);
		put(msg, EMServiceBRMSConst.GROUPID, t.group);
		put(msg, EMServiceBRMSConst.GROUPNAME, t.group);
		put(msg, EMServiceBRMSConst.TASKNAME, t.name);
		put(msg, EMServiceBRMSConst.MODULENAME, t.module);
		put(msg, EMServiceBRMSConst.RESULT, result);
		put(msg, EMServiceBRMSConst.NODENAME, t.name);
		send(EMServiceBRMSConst.MSGTYPE_notifyHumanTaskResult, msg);

		if (DISAPPROVED.equals(result))
		{
			end(p, DISAPPROVED, comment);
			return;
		}
		if (t.setupEntry != null && t.setupEntry.isBuddyCheckRequired())
			activate(buddyCheckTask(p, t.setupEntry, cti.getUserId()));
		advance(p, null);
	}

	@Override
	public synchronized void signalExecution(Map<String, String> params) throws MessageExceptionBRMSConnector
	{
		if (!EMServiceBRMSConst.MSGTYPE_signalExecution.equals(params.get(EMServiceBRMSConst.MSGTYPE))
				|| !EMServiceBRMSConst.SIGNALNAME_ABORT.equals(params.get(EMServiceBRMSConst.SIGNAL)))
			throw new MessageExceptionBRMSConnector("Unsupported signal: " + params);
		long id;
		try
		{
			id = Long.parseLong(params.get(EMServiceBRMSConst.PROCESSINSTANCEID));
		}
		catch (NumberFormatException e)
		{
			throw new MessageExceptionBRMSConnector("Invalid process instance id: " + params.get(EMServiceBRMSConst.PROCESSINSTANCEID), e);
		}
		Process p = processes.get(id);
		if (p == null)
		{
			// a finished process has nothing left to abort
			logger.info("signalExecution: process instance " + id + " is not running");
			return;
		}
		logger.info("Aborting process instance " + id + " by " + params.get(EMServiceBRMSConst.USER));
		end(p, "ABORTED", params.get(EMServiceBRMSConst.COMMENT));
	}

	@Override
	public synchronized DefinitionList getDefinitions() throws MessageExceptionBRMSConnector
	{
		DefinitionList result = new DefinitionList();
		for (String d : definitions)
			result.getDefinitions().add(new Definition(d));
		return result;
	}

	@Override
	public synchronized DefinitionInstanceList getInstanceData(String processDefinition) throws MessageExceptionBRMSConnector
	{
		if (!definitions.contains(processDefinition))
			throw new MessageExceptionBRMSConnector("Unknown process definition: " + processDefinition);
		DefinitionInstanceList result = new DefinitionInstanceList();
		for (Process p : processes.values())
		{
			if (p.definition.equals(processDefinition))
				result.getInstances().add(new DefinitionInstance(String.valueOf(p.id), p.definition));
		}
		return result;
	}

	@Override
	public synchronized String getInstanceDataset(long processInstanceId) throws MessageExceptionBRMSConnector
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> v : processVariables(process(processInstanceId)).entrySet())
			sb.append(v.getKey()).append('=').append(v.getValue()).append('\n');
		return sb.toString();
	}

	@Override
	public synchronized void deleteProcessInstance(long processInstanceId) throws MessageExceptionBRMSConnector
	{
		Process p = process(processInstanceId);
		tasks.values().removeIf(t -> t.process == p);
		processes.remove(p.id);
		logger.info("Deleted process instance " + p.id);
	}

	/**
	 * Moves the process on when it has no open task left: into the next phase that has tasks, or to
	 * its final state.
	 */
	private void advance(Process p, String comment)
	{
		for (Task t : tasks.values())
		{
			if (t.process == p)
				return;
		}
		while (!p.phases.isEmpty())
		{
			Phase phase = p.phases.poll();
			List<Task> created = createTasks(p, phase);
			if (!created.isEmpty() || phase.alwaysReported)
				changeState(p, phase.state, comment);
			if (!created.isEmpty())
			{
				for (Task t : created)
					activate(t);
				return;
			}
			// with nothing to clean up, a termination rests in IN TERMINATION until it is aborted
			if (phase == Phase.TERMINATE_CLEANUP)
				return;
		}
		end(p, p.finalState, comment);
	}

	private List<Task> createTasks(Process p, Phase phase)
	{
		List<Task> result = new ArrayList<>();
		StartWorkflow sw = p.start;
		switch (phase)
		{
			case REVIEW:
				for (BasicProcessData d : nonNull(sw.getReviewList()))
					result.add(approvalTask(p, d.getTaskName(), "Review", d.getGroupName(), ""));
				break;
			case MODULE_APPROVAL:
				for (BasicModuleProcessData d : nonNull(sw.getApproverList()))
					result.add(approvalTask(p, d.getTaskName(), "Module Approval", d.getGroupName(), d.getModuleName()));
				break;
			case SETUP:
				for (BasicModuleProcessDataSetup d : nonNull(sw.getSetupList()))
				{
					if (d.isSetupRequired())
					{
						Task t = newTask(p, isEmpty(d.getTaskName()) ? "Setup" : d.getTaskName(), d.getGroupName(),
								d.getModuleName(), "setup");
						t.actions.add(new HumanTaskAction("Setup Done", APPROVED, CommentType.NotAllowed, true));
						t.actions.add(new HumanTaskAction("Reject", DISAPPROVED, CommentType.RequiredAndNotEmpty, false));
						t.setupEntry = d;
						result.add(t);
					}
					else if (d.isBuddyCheckRequired())
						result.add(buddyCheckTask(p, d, null));
				}
				break;
			case CANCEL_CLEANUP:
			case TERMINATE_CLEANUP:
				boolean cancel = phase == Phase.CANCEL_CLEANUP;
				for (BasicModuleProcessDataSetup d : nonNull(sw.getSetupList()))
				{
					Task t = newTask(p, cancel ? "Cleanup Cancel" : "Cleanup Terminate", d.getGroupName(), d.getModuleName(), "setup");
					t.actions.add(new HumanTaskAction("Cleanup Done", cancel ? "CLEANUP DONE" : "TERMINATION DONE",
							CommentType.NotAllowed, true));
					result.add(t);
				}
				break;
		}
		return result;
	}

	private Task approvalTask(Process p, String taskName, String defaultName, String group, String module)
	{
		Task t = newTask(p, isEmpty(taskName) ? defaultName : taskName, group, module, "edit");
		t.actions.add(new HumanTaskAction("Approve", APPROVED, CommentType.NotAllowed, true));
		t.actions.add(new HumanTaskAction("Reject", DISAPPROVED, CommentType.RequiredAndNotEmpty, false));
		return t;
	}

	/** the check of a setup by another member of the setup group than the excluded owner and the setup's executor */
	private Task buddyCheckTask(Process p, BasicModuleProcessDataSetup d, String setupUser)
	{
		Task t = newTask(p, "Setup Buddy Check", d.getGroupName(), d.getModuleName(), "setup");
		if (!isEmpty(d.getBuddyCheckExcludedOwner()))
			t.excludedOwners.add(d.getBuddyCheckExcludedOwner());
		if (setupUser != null && !t.excludedOwners.contains(setupUser))
			t.excludedOwners.add(setupUser);
		t.actions.add(new HumanTaskAction("Approve", APPROVED, CommentType.NotAllowed, true));
		t.actions.add(new HumanTaskAction("Reject", DISAPPROVED, CommentType.RequiredAndNotEmpty, false));
		return t;
	}

	private Task newTask(Process p, String name, String group, String module, String clientType)
	{
		Task t = new Task();
		t.id = ids.incrementAndGet();
		t.process = p;
		t.name = name;
		t.group = group;
		t.module = module == null ? "" : module;
		t.clientType = clientType;
		return t;
	}

	/** opens the task and notifies EMS */
	private void activate(Task t)
	{
		tasks.put(t.id, t);
		Map<String, Object> msg = baseVars(t.process);
		put(msg, EMServiceBRMSConst.GROUPID, t.group);
		put(msg, EMServiceBRMSConst.TASKNAME, t.name);
		put(msg, EMServiceBRMSConst.MODULENAME, t.module);
		send(EMServiceBRMSConst.MSGTYPE_notifyHumanTaskActivation, msg);
	}

	private void changeState(Process p, String state, String comment)
	{
		p.state = state;
		Map<String, Object> msg = baseVars(p);
		put(msg, EMServiceBRMSConst.STATE, state);
		put(msg, EMServiceBRMSConst.COMMENT, comment);
		send(EMServiceBRMSConst.MSGTYPE_UpdateRequestState, msg);
	}

	/** ends the process in its final state, dropping its open tasks */
	private void end(Process p, String state, String comment)
	{
		for (Iterator<Task> it = tasks.values().iterator(); it.hasNext();)
		{
			if (it.next().process == p)
				it.remove();
		}
		processes.remove(p.id);
		changeState(p, state, comment);
		logger.info(MessageFormat.format("Process instance {0} ({1}/{2}) ended in state {3}", String.valueOf(p.id),
				p.start.getSpecId(), p.start.getSpecRev(), state));
	}

	private HumanTaskInfo toInfo(Task t)
	{
		HumanTaskInfo info = new HumanTaskInfo(t.id, t.name);
		info.getGroups().add(t.group);
		info.setClaimInfo(t.claim);
		Map<String, HumanTaskVariable> v = info.getHTVariables();
		v.put("specId", new HumanTaskVariable(t.process.start.getSpecId()));
		v.put("specRev", new HumanTaskVariable(t.process.start.getSpecRev()));
		v.put("clientType", new HumanTaskVariable(t.clientType));
		if (!t.module.isEmpty())
			v.put(EMServiceBRMSConst.MODULENAME, new HumanTaskVariable(t.module));
		if (!t.excludedOwners.isEmpty())
			v.put("excludedOwner", new HumanTaskVariable(String.join(",", t.excludedOwners)));
		info.getHTActions().addAll(t.actions);
		return info;
	}

	private Map<String, Object> processVariables(Process p)
	{
		Map<String, Object> v = new LinkedHashMap<>();
		v.put("processInstanceId", String.valueOf(p.id));
		v.put("processDefinition", p.definition);
		v.put("specId", p.start.getSpecId());
		v.put("specRev", p.start.getSpecRev());
		v.put("requestor", p.start.getRequestor());
		v.put("initialState", p.start.getState());
		v.put("state", p.state);
		v.put("started", new SimpleDateFormat(TSFORMAT).format(p.started));
		v.put("reviewList", p.start.getReviewList());
		v.put("approverList", p.start.getApproverList());
		v.put("setupList", p.start.getSetupList());
		return v;
	}

	private Map<String, Object> baseVars(Process p)
	{
		Map<String, Object> msg = new HashMap<>();
		put(msg, EMServiceBRMSConst.SPECID, p.start.getSpecId());
		put(msg, EMServiceBRMSConst.SPECREV, p.start.getSpecRev());
		put(msg, EMServiceBRMSConst.PROCESSINSTANCEID, String.valueOf(p.id));
		put(msg, EMServiceBRMSConst.TIMESTAMP, new SimpleDateFormat(TSFORMAT).format(new Date()));
		return msg;
	}

	private static void put(Map<String, Object> msg, String key, String value)
	{
		if (value != null && !value.isEmpty())
			msg.put(key, value);
	}

	private void send(final String msgType, final Map<String, Object> msg)
	{
		callbacks.execute(() ->
		{
			String url = System.getProperty(CALLBACK_URL_PROPERTY, DEFAULT_CALLBACK_URL);
			try
			{
				EMServiceBRMSExternalInterface ems = (EMServiceBRMSExternalInterface) Naming.lookup(url);
				ems.updateRequestState(msgType, msg);
			}
			catch (Exception e)
			{
				logger.error(MessageFormat.format("updateRequestState {0} {1} at {2} failed", msgType, msg, url), e);
			}
		});
	}

	/** the groups the user is a member of, full names as in the directory */
	private Collection<String> groupsOf(String userPrincipalName)
	{
		try
		{
			ILDAPMgr ldap = LDAPMgr.getInstance();
			String account = LDAPUtils.getSingleUserPrincipalAttributeValue(ldap, userPrincipalName, "sAMAccountName",
					userPrincipalName);
			return ldap.getRolesOfUserIds(account, "%", false);
		}
		catch (Exception e)
		{
			logger.warn("Groups of user " + userPrincipalName + " not found in the directory: " + e.getMessage());
			return new ArrayList<>();
		}
	}

	private static boolean isPotentialOwner(Task t, Collection<String> groups)
	{
		for (String g : groups)
		{
			if (g.equalsIgnoreCase(t.group))
				return true;
		}
		return false;
	}

	private Task openTask(long taskId) throws MessageExceptionBRMSConnector
	{
		Task t = tasks.get(taskId);
		if (t == null)
			throw new MessageExceptionBRMSConnector(MessageFormat.format("Task {0} does not exist or is completed.", String.valueOf(taskId)));
		return t;
	}

	private Process process(long processInstanceId) throws MessageExceptionBRMSConnector
	{
		Process p = processes.get(processInstanceId);
		if (p == null)
			throw new MessageExceptionBRMSConnector(MessageFormat.format("Process instance {0} does not exist.", String.valueOf(processInstanceId)));
		return p;
	}

	private static <T> List<T> nonNull(List<T> list)
	{
		return list == null ? new ArrayList<>() : list;
	}

	private static boolean isEmpty(String s)
	{
		return s == null || s.isEmpty();
	}
}
