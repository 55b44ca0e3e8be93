/*
 * Quartz job that refreshes the stored next-approvals text of each changed erf. execute loads the
 * changed erf reports from the database. processChangedErfs then looks up each spec's BRMS process
 * instance and fetches its human tasks. getUpdateString turns the candidate groups of those tasks
 * into a comma-separated list, which is prefixed and written back to the report table. Failures
 * are caught and logged per erf, so one bad erf does not stop the others.
 */
package com.jalderia.erfsa.servlet;

import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskInfo;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskListResult;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskVariable;
import com.jalderia.ems.api.EMServiceBRMSConst;
import com.jalderia.erfsa.bl.brms.BRMSMgr;
import com.jalderia.erfsa.bl.brms.BRMSMgrConfig;
import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.ldap.LDAPMgr;
import com.jalderia.erfsa.ldap.LDAPUtils;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateReportViewJob implements Job {
    
    /**
     * Added only to a non-empty list, giving text such as "ERF: qa,ops_only".
     */
    private static final String NEXT_APPROVALS_PREFIX = "ERF: ";
    
    private static final String GROUPNAME_REPLACE_REPLACEMENT = "";
	/**
	 * Used by replaceFirst as a regular expression, so only the first "MODULE" in a group name is
	 * removed; "MODULEqa" becomes "qa".
	 */
	private static final String GROUPNAME_REPLACE_PATTERN = "MODULE";
	/**
	 * Appended to every group of a task that has no module name, or an empty one.
	 */
	private static final String EMPTY_MODULE_SUFFIX = "_only";
	private static final String GROUP_SEPARATOR = ",";

	/**
	 * Job data key; the value read under it only appears in the log line, since the database query
	 * takes no interval.
	 */
	public static final String EXECUTION_INTERVAL = "EXECUTION_INTERVAL";

	/**
	 * Pattern for the fire-time log entry; a new SimpleDateFormat is built on each run.
	 */
	public static String JobDateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
    
    private Logger logger = LoggerFactory.getLogger(UpdateReportViewJob.class);

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        logger.info(MessageFormat.format("Execute update job. instance: {0} at time: {1}", context.getFireInstanceId(), new SimpleDateFormat(JobDateFormat).format(context.getScheduledFireTime())));
        JobDataMap mergedJobDataMap = context.getMergedJobDataMap();
		int interval = mergedJobDataMap.getIntValue(EXECUTION_INTERVAL);
		java.util.List<SerializableSpecSystem> changedERFs = null;
		try {
			logger.info("Get changed erfs from database (interval: " + interval + ")");
			// On failure the list stays null, so the null branch below logs it and nothing is
			// updated.
			changedERFs = ErfSqlDataMgr.getInstance().getDBReportData().getChangedERFReports();
		} catch (Exception e) {
			logger.error("Could not get filtered erf list: " + e.getMessage(), e);
		}
		
		if (changedERFs != null) {
			processChangedErfs(changedERFs);
		} else {
			logger.error("Get changed erfs returned null.");
		}
	}

	/**
	 * Processes a list of changed erfs to:
	 * - Get the next approvals
	 * - Update erf list entity with new next approvals list
	 * @param changedERFs the erfs changed since the last run
	 */
	protected void processChangedErfs(java.util.List<SerializableSpecSystem> changedERFs) {
		
		// An empty list only produces an info log entry.
		if (changedERFs.size() > 0) {
			
			logger.info("Changed erfs count: " + changedERFs.size());
			
			for (SerializableSpecSystem specSystem : changedERFs) {
				String specid = specSystem.getSPECID();
				String specrev = specSystem.getSPECREV();
            
				// The process instance id comes from the spec system record, not from the
				// changed-report entry.
				SerializableSpecSystem ss = ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().get(specid, specrev);
				// A missing record or a null id leads to the warning below, and an empty string is
				// then written, clearing the stored value.
				Long pId = (ss != null) ? ss.getProcessInstanceId() : null;

				String nextapprovals = "";

				if (pId != null) {
					HumanTaskListResult erfTaskListResult = null;

					try {
						logger.info("Get task list from BRMS for process instance id: " + pId);
						erfTaskListResult = new BRMSMgr(BRMSMgrConfig.config).getHumanTaskList(pId, false);
					} catch (Exception e) {
						logger.error(MessageFormat.format("Could not get erf tasks: {0}", e.getMessage()), e);
						// Skipping here means the update below does not run, so the stored value
						// is kept.
						continue;
					}

					// A null result leaves nextapprovals empty, which is then written to the
					// database.
					if (erfTaskListResult != null) {
						logger.info(MessageFormat.format("Count of next approvable tasks for spec {0}/{1}: {2}", specid, specrev, erfTaskListResult.getHumanTaskInfo().size()));

						// If the BRMS call fails, the spec is skipped and its stored value
						// is kept.
						nextapprovals = getUpdateString(erfTaskListResult);
						
						// getUpdateString returns "" when no group qualifies, and an empty value
						// gets no prefix.
						if (nextapprovals.trim().length() > 0) {
							nextapprovals = NEXT_APPROVALS_PREFIX + nextapprovals;
						}
						
						logger.debug("NEXT APPROVALS: " + nextapprovals);
					}

				} else {
					logger.warn(MessageFormat.format("Changed erf does not have an associated process instance id, erfid/rev: {0}/{1}", specid, specrev));
				}
            
				// Each update runs in its own try, so a database error on one erf does not end the
				// loop.
				try {
					logger.info(MessageFormat.format("Update erf next approvals: {0}/{1}  {2}", specid, specrev, nextapprovals));
					ErfSqlDataMgr.getInstance().getDBReportData().updateNextAprovalsErfReport(specid, specrev, nextapprovals);
				} catch (Exception e) {
					logger.error(MessageFormat.format("Update next approvals of erf {0}/{1} failed: {2}", specid, specrev, e.getMessage()), e);
				}
			}
		} else {
			logger.info("No changed erfs to process.");
		}
	}

	/**
	 * To get the group expected to perform the next approval action
	 * @param erfTaskListResult HumanTaskListResult data
	 * @return String - next approvals
	 */
	private String getUpdateString(HumanTaskListResult erfTaskListResult) {
		// Collects "group[_only]," for each group of each counted task; the last comma is cut off
		// at the end.
		StringBuilder sb = new StringBuilder();
		for (HumanTaskInfo htInfo : erfTaskListResult.getHumanTaskInfo()) {

            String module = null;
            
            Map<String, HumanTaskVariable> htVariables = htInfo.getHTVariables();
            
            // only tasks of the edit client are taken into account
            if (	htVariables.containsKey("clientType")
            	&& htInfo.getHTVariables().get("clientType") != null) {        	
	          	// If reading clientType throws, the error is only logged and the task is still
	          	// counted.
	          	try {
					String clientType = htVariables.get("clientType").getValueString();
					// Tasks with any clientType other than "edit" are skipped; tasks with no
					// clientType variable are counted.
					if (!clientType.equals("edit")) {
						continue;
					}
					
				} catch (Exception e) {
					logger.error("Get module from human task info failed", e);
		  		}
            }
			// The module name only decides whether the "_only" suffix is added to the task's
			// groups.
			if (	htVariables.containsKey(EMServiceBRMSConst.MODULENAME)
					&& htInfo.getHTVariables().get(EMServiceBRMSConst.MODULENAME) != null) {
				
				try {
					module = htVariables.get(EMServiceBRMSConst.MODULENAME).getValueString();
				} catch (Exception e) {
					logger.error("Get module from human task info failed", e);
		  		}
			}

            List<String> groups = htInfo.getGroups();
			for (String groupName : groups) {
				// The group name is first stripped of its LDAP prefix, and then its first "MODULE"
				// is removed.
				String normalizedGroup = LDAPUtils.removeGroupPrefix(LDAPMgr.getInstance(), groupName);
				sb.append(normalizedGroup.replaceFirst(GROUPNAME_REPLACE_PATTERN, GROUPNAME_REPLACE_REPLACEMENT));
				// For example, group "MODULEqa" gives "qa_only," for a task without a module and
				// "qa," for a task with one.
				if (module == null || module.length() == 0) {
					sb.append(EMPTY_MODULE_SUFFIX);
				}
				sb.append(GROUP_SEPARATOR);
			}
		}
		
		// Drops the trailing comma: "qa_only,ops," becomes "qa_only,ops". A lone "," from a group
		// that normalizes to "" also yields "".
		if (sb.length() > 1) {
			return sb.substring(0, sb.length()-1);
		} else {
			return "";
		}
	}
}
