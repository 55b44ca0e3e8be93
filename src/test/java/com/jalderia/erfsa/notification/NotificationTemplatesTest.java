/*
 * Renders each shipped notification template with a NotificationDetail built from
 * NotificationMgr's basic data for one rule type and case, plus the extra keys that template
 * reads. For every template, the rendered subject must differ from the fallback subject, and the
 * body must contain the defaultMessage paragraph. Two setuperror.ftl cases also check their list
 * items. detail() and render() supply the fallback subject, the extended text and a rule whose
 * message text is the fallback.
 */
package com.jalderia.erfsa.notification;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;
import com.jalderia.erfsa.bl.autocleanup.ResultItem;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.notification.ErfNotify;
import com.jalderia.erfsa.util.NotificationHelper;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The mail templates shipped in server/templates/notification, rendered by NotificationHelper
 * from the data NotificationMgr builds for each notification.
 */
public class NotificationTemplatesTest {

	@BeforeClass
	public static void setUp() {
		NotificationHelper.setTemplatesLocation("server/templates");
		Map<String, String> config = new HashMap<>();
		config.put("MAIL_SUBJECT_PREFIX", "[EMS] ");
		config.put("EMS_ENVIRONMENT", "LOCAL");
		NotificationMgr.getInstance().setConfig(config);
	}

	/**
	 * Arguments: the spec, the fallback subject, the extended text " [extended]" and the basic
	 * data for the rule type and case.
	 */
	private static NotificationDetail detail(String ruleType, String ruleCase, SerializableErfSpec spec) {
		NotificationDetail detail = new NotificationDetail(spec, "fallback subject", " [extended]",
				NotificationMgr.getInstance().getBasicNotificationData(ruleType, ruleCase, spec));
		// "The rule text." + " [extended]" gives "The rule text. [extended]", which each body must
		// contain inside a <p>.
		detail.getData().put("defaultMessage", "The rule text." + detail.getExtendedData());
		return detail;
	}

	private static NotificationMessage render(String template, NotificationDetail detail) {
		ErfNotify rule = new ErfNotify();
		rule.setMsgText("fallback message");
		return NotificationHelper.getNotificationMessage(template, rule, detail);
	}

	@Test
	public void everyTemplateRendersTheDataOfItsNotification() {
		SerializableErfSpec spec = new SerializableErfSpec();
		Map<String, NotificationDetail> details = new HashMap<>();
		NotificationDetail comment = detail(NotificationMgr.RULETYPE_COMMENT, null, spec);
		comment.getData().put("comment", "see wafer 3");
		comment.getData().put("commentUser", "etch1");
		details.put("comment.ftl", comment);
		details.put("lotassign.ftl", detail(NotificationMgr.RULETYPE_LOTASSIGN, null, spec));
		NotificationDetail task = detail(NotificationMgr.RULETYPE_HUMANTASK_CREATION, null, spec);
		task.getData().put("taskName", "Approve");
		task.getData().put("moduleName", "ETCH");
		details.put("humantask.ftl", task);
		NotificationDetail result = detail(NotificationMgr.RULETYPE_HUMANTASK_RESULT, "APPROVED", spec);
		result.getData().put("state", "APPROVED");
		result.getData().put("taskName", "Approve");
		details.put("humantaskresult.ftl", result);
		NotificationDetail setup = detail(NotificationMgr.RULETYPE_SETUPERROR, NotificationMgr.RULECASE_MISSING_RECIPIENTS, spec);
		setup.getData().put("title", "Recipient list is empty.");
		// Includes a null entry, which rendering must survive; only the EMS_SETUP item is checked.
		setup.getData().put("missingValues", Arrays.asList(null, "EMS_SETUP"));
		details.put("setuperror.ftl", setup);
		ObjectIdentifier_struct mainPD = new ObjectIdentifier_struct();
		mainPD.identifier = "eERF-1.01";
		NotificationDetail cleanup = detail(NotificationMgr.RULETYPE_CLEANUPERROR, NotificationMgr.RULECASE_CLEANUPERROR_RECOVERYFAILED, spec);
		cleanup.getData().put("cleanupExecutionResult", Collections.singletonList(
				new AbstractMap.SimpleEntry<>(mainPD, new ResultItem(ResultItem.Severity.Error, "delete failed"))));
		cleanup.getData().put("cleanupRecoveryResult", Collections.emptyList());
		details.put("setuperror.ftl (cleanup)", cleanup);
		NotificationDetail pcrb = detail(NotificationMgr.RULETYPE_PCRB_COMMUNICATION_ERROR, NotificationMgr.RULECASE_PCRB_NOTIFY_ORIGINATOR, spec);
		pcrb.getData().put("lotName", "LA0001.000");
		pcrb.getData().put("errorMessage", "timeout");
		details.put("pcrberror.ftl", pcrb);

		for (Map.Entry<String, NotificationDetail> entry : details.entrySet()) {
			NotificationMessage mail = render(entry.getKey().split(" ")[0], entry.getValue());
			// The key is the failure message; the subject must not be the fallback passed in by
			// detail().
			assertNotEquals(entry.getKey(), "fallback subject", mail.getSubject());
			assertTrue(entry.getKey() + ": " + mail.getMessage(), mail.getMessage().contains("<p>The rule text. [extended]</p>"));
		}
		assertTrue(render("setuperror.ftl", setup).getMessage().contains("<li>EMS_SETUP</li>"));
		assertTrue(render("setuperror.ftl", cleanup).getMessage().contains("<li>eERF-1.01: Error delete failed</li>"));
	}
}
