/*
 * Renders notification subject and message text from FreeMarker templates kept in a "notification"
 * folder under a configured location. setTemplatesLocation stores that folder in a static field
 * shared by every later lookup, so it has to run before templates are fetched.
 * getNotificationMessage loads the message template and a subject template derived from its name,
 * renders both against the detail's data, and falls back to plain text from the notify object or
 * the detail when rendering fails.
 */
package com.jalderia.erfsa.util;

import com.jalderia.erfsa.notification.NotificationDetail;
import com.jalderia.erfsa.notification.NotificationMessage;
import com.jalderia.erfsa.serializables.notification.ErfNotify;

import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;

import org.slf4j.LoggerFactory;

public final class NotificationHelper {

    /**
     * Stays null until setTemplatesLocation runs; with a null parent, java.io.File resolves
     * template names against the working directory.
     */
    private static File NOTIFICATION_TEMPLATES_LOCATION;
    
    private NotificationHelper() {
        // final helper class
    }

    public static void setTemplatesLocation(String templatesLocation) {
        NOTIFICATION_TEMPLATES_LOCATION = new File(new File(templatesLocation), "notification");
    }

    static File getNotificationTemplatesLocation() {
        return NOTIFICATION_TEMPLATES_LOCATION;
    }
    
    public static NotificationMessage getNotificationMessage(
            String templateName, ErfNotify erfNotify, NotificationDetail detail) {
        // Both templates are read from disk on every call. Either may be null, and then process
        // throws and the matching fallback below is used.
        Template messageTemplate = getMessageTemplate(templateName);
        Template subjectTemplate = getSubjectTemplate(templateName);

        String message = null;
        String subject = null;

        // templates need static access
        if (detail != null && detail.getData() != null) {
            // Adds a "statics" entry to the caller's own data map so templates can call static
            // methods.
            detail.getData().put("statics",
                    BeansWrapper.getDefaultInstance().getStaticModels());
        }

        try {
            StringWriter out = new StringWriter();
            messageTemplate.process(detail.getData(), out);
            message = out.toString();
        } catch (Exception e) {
            // cause the templates are in the filesystem, an IOException could occur
            LoggerFactory.getLogger(NotificationHelper.class).error("Error getting message, using fallback", e);
            
            // Fallback message: the notify text, followed by the extended data when there is any.
            StringBuilder sb = new StringBuilder();
            sb.append(erfNotify.getMsgText());
            if (detail != null && detail.getExtendedData() != null && !detail.getExtendedData().isEmpty()) {
                sb.append(detail.getExtendedData());
            }
            message = sb.toString();
        }
        try {
            StringWriter out = new StringWriter();
            subjectTemplate.process(detail.getData(), out);
            // Trimmed so line breaks in the template do not end up in the subject.
            subject = out.toString().trim();
        } catch (Exception e) {
            LoggerFactory.getLogger(NotificationHelper.class).error("Error getting subject, using fallback", e);
            subject = detail != null ? detail.getSubject() : null;
        }

        NotificationMessage result = new NotificationMessage(subject, message);
        return result;
    }

    /**
     * 
     * @param templateName
     * @return null if something failed.
     */
    public static Template getMessageTemplate(String templateName) {
        return getTemplate(templateName);
    }

    /**
     * 
     * @param templateName
     * @return null if something failed.
     */
    public static Template getSubjectTemplate(String templateName) {
        // "welcome.ftl" becomes "welcome_subject.ftl"; a name not ending in ".ftl" is left as is,
        // so the subject would be read from the message template file.
        String subjectTemplateFileName =
                templateName.replaceFirst("\\.ftl$", "_subject.ftl");
        return getTemplate(subjectTemplateFileName);
    }

    /**
     * cause the templates are in the filesystem, an IOException could occur 
     * @param fileName
     * @return null if something failed.
     */
    private static Template getTemplate(String fileName) {
        FileReader reader = null;
        try {
            Configuration configuration = new Configuration();

            File templateFile =
                    new File(NOTIFICATION_TEMPLATES_LOCATION, fileName);
            reader = new FileReader(templateFile);

            // A missing file raises FileNotFoundException, which is an IOException, so the caller
            // gets null.
            Template t =
                    new Template("template_id_" + fileName, reader,
                            configuration);
            return t;
        } catch (IOException e) {
            LoggerFactory.getLogger(NotificationHelper.class).error("getTemplate", e);
            return null;
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

}
