// Stand-in for the BRMS connector's remote business interface (an EJB looked up through JNDI by
// BRMSMgr). Implemented by the stand-in engine standin.brms.BrmsEngine.
package com.jalderia.brms.client.interfaces.messaging;

import com.jalderia.brms.client.interfaces.messaging.data.CompleteTaskInfo;
import com.jalderia.brms.client.interfaces.messaging.data.DefinitionInstanceList;
import com.jalderia.brms.client.interfaces.messaging.data.DefinitionList;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskListResult;
import com.jalderia.brms.client.interfaces.messaging.data.StartWorkflow;
import com.jalderia.brms.client.interfaces.messaging.data.TaskInfo;
import com.jalderia.brms.client.interfaces.messaging.exception.MessageExceptionBRMSConnector;

import java.util.Map;

public interface BRMSConnectorRemote
{
	boolean isConnectionAvailable();

	void startWorkflow(StartWorkflow startWorkflow) throws MessageExceptionBRMSConnector;

	HumanTaskListResult getHumanTaskList(String userPrincipalName, boolean includeFormData) throws MessageExceptionBRMSConnector;

	HumanTaskListResult getHumanTaskList(long processInstanceId, boolean includeFormData) throws MessageExceptionBRMSConnector;

	void claimTask(TaskInfo taskInfo) throws MessageExceptionBRMSConnector;

	void releaseTask(TaskInfo taskInfo) throws MessageExceptionBRMSConnector;

	void completeTask(CompleteTaskInfo completeTaskInfo) throws MessageExceptionBRMSConnector;

	void signalExecution(Map<String, String> params) throws MessageExceptionBRMSConnector;

	DefinitionList getDefinitions() throws MessageExceptionBRMSConnector;

	DefinitionInstanceList getInstanceData(String processDefinition) throws MessageExceptionBRMSConnector;

	String getInstanceDataset(long processInstanceId) throws MessageExceptionBRMSConnector;

	void deleteProcessInstance(long processInstanceId) throws MessageExceptionBRMSConnector;
}
