/*
 * Builds the HTML fragments shown by the automated setup dialog from a SetupContext. These are a
 * preview of the compiled objects, "please wait" announcements for one or more execution phases,
 * the validation messages, per-phase execution outcomes with failure details, and the objects
 * still awaiting manual release. All methods are static and stateless; each reads one of the
 * context's results (compilation, validation, execution or verification) without null checks, so
 * that result has to be filled in before the matching method is called. Execution output walks the
 * phases in the given set's iteration order and stops after the first phase that recorded a
 * failure. Every created or updated object line gets a coloured marker looked up by its import
 * state.
 */
package com.jalderia.erfsa.client.gui.autosetup.mux;

import com.jalderia.ems.mux.MuxBatchRegistrationException;
import com.jalderia.ems.mux.MuxConsistencyCheckException;
import com.jalderia.ems.mux.MuxMainDICheckConsistencyException;
import com.jalderia.erfsa.bl.autosetup.SetupCompilationResult;
import com.jalderia.erfsa.bl.autosetup.SetupContext;
import com.jalderia.erfsa.bl.autosetup.SetupContext.SetupExecutionPhase;
import com.jalderia.erfsa.bl.autosetup.SetupContext.SetupImportState;
import com.jalderia.erfsa.bl.autosetup.SetupExecutionResult;
import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportModulePD;
import com.jalderia.erfsa.serializables.siview.setup.ExportPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportSubProcess;
import com.jalderia.erfsa.serializables.siview.setup.LogicalRecipe;
import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Helper to generate strings containing HTML for display.
 */
public final class DialogSetupObjectCreationWorkflowHelper {

    /**
     * Maps each import state to a coloured HTML marker placed in front of every object line in
     * execution results. Created and Updated share one black marker, and both warning states share
     * one orange marker. Rejected, WaitForRelease and Released each get their own colour. A state
     * missing from this map yields null from get, which String.format prints as the text "null".
     */
    private static final Map<SetupImportState, String> IMPORT_STATE_SYMBOL_MAP = new HashMap<SetupContext.SetupImportState, String>() {
        {
            put(SetupImportState.Created, "<font color='Black'>&#9675;</font>");
            put(SetupImportState.Updated, "<font color='Black'>&#9675;</font>");
            put(SetupImportState.CreatedWithWarning, "<font color='#FF4500'>&#9679;</font>");
            put(SetupImportState.UpdatedWithWarning, "<font color='#FF4500'>&#9679;</font>");
            put(SetupImportState.Rejected, "<font color='Red'>&#9679;</font>");
            put(SetupImportState.WaitForRelease, "<font color='#FFCC00'>&#9679;</font>");
            put(SetupImportState.Released, "<font color='Lime'>&#9679;</font>");
        }
    };

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private DialogSetupObjectCreationWorkflowHelper() {
    }

    /**
     * Lists every object the compilation will create, grouped as Logical Recipes, Process
     * Definitions, Module PDs, Main PDs, then subprocess attachments. A heading is written only
     * for a group that has entries. The session user id is shown so the user sees whose
     * credentials the creation will run under.
     */
    public static String createSetupCompilationResultHtml(SetupContext context) {

        StringBuilder sb = new StringBuilder()
                .append("<html>\n<h1>Automated SiView SM setup creation</h1>\n")
                .append(String.format("<p>The following objects will be created in SiView SM using the credentials of user '<b>%s</b>'.</p>%n", context.getSessionUser().getUserId()));

        SetupCompilationResult cr = context.getSetupCompilationResult();

        // When nothing was compiled, the result is the intro followed by "(none)", with no group
        // headings at all.
        if (cr.isEmpty()) {
            sb.append("(none)");
            return sb.toString();
        }

        if (!cr.getErfLRs().isEmpty()) {
            sb.append("<h2>Logical Recipes</h2>\n");
            for (LogicalRecipe lr : cr.getErfLRs()) {
                sb.append(String.format("&nbsp;&nbsp;%s<br/>%n", lr.getId()));
            }
        }

        if (!cr.getErfPDs().isEmpty()) {
            sb.append("<h2>Process Definitions</h2>\n");
            for (ExportPD pd : cr.getErfPDs()) {
                sb.append(String.format("&nbsp;&nbsp;%s<br/>%n", pd.getId()));
            }
        }

        if (!cr.getErfModulePDs().isEmpty()) {
            sb.append("<h2>Module PDs</h2>\n");
            for (ExportModulePD modulePD : cr.getErfModulePDs()) {
                sb.append(String.format("&nbsp;&nbsp;%s<br/>%n", modulePD.getId()));
            }
        }

        if (!cr.getErfMainPDs().isEmpty()) {
            sb.append("<h2>Main PDs</h2>\n");
            for (ExportMainPD mainPD : cr.getErfMainPDs()) {
                sb.append(String.format("&nbsp;&nbsp;%s<br/>%n", mainPD.getId()));
            }
        }

        if (!cr.getProductionMainPDSubprocesses().isEmpty()) {
            sb.append("<h2>Subprocess Attachments (optional)</h2>\n");
            sb.append("<table border=0>\n");
            // Each map entry becomes one table row: the entry key on the left, an arrow, then the
            // Main PD ids of all its subprocesses. For two subprocesses on Main PDs "A" and "B",
            // the right cell is "<nobr>A</nobr>, <nobr>B</nobr>", so each id stays unbroken while
            // the list itself can wrap between ids.
            for (Map.Entry<String, List<ExportSubProcess>> entry : cr.getProductionMainPDSubprocesses().entrySet()) {
                List<String> mainPDs = new ArrayList<String>();
                for (ExportSubProcess exportSubProcess : entry.getValue()) {
                    mainPDs.add(exportSubProcess.getMainPDID().getIdentifier());
                }
                sb.append(String.format("<tr><td valign='top'><nobr>&nbsp;%s</nobr></td><td valign='top'>&#8628;</td><td valign='top'>%s</td></tr>%n", entry.getKey(), "<nobr>" + StringUtils.join(mainPDs, "</nobr>, <nobr>") + "</nobr>"));
            }
            sb.append("</table>\n");
        }

        return sb.toString();
    }

    /**
     * Returns fixed text shown while validation runs; no phase or context is involved.
     */
    public static String createSetupValidationAnnouncementHtml() {
        return "The ERF setup will be validated against SiView SM. Please wait.\n";
    }

    /**
     * Picks a phase-specific message only when exactly one phase is requested; an empty set or
     * several phases fall through to the generic text. CN has no case here, so a set holding only
     * CN reaches the default branch and throws UnsupportedOperationException.
     */
    public static String createSetupExecutionAnnouncementHtml(Set<SetupContext.SetupExecutionPhase> phases) {
        if (phases.size() == 1) {
            SetupExecutionPhase phase = phases.iterator().next();
            switch (phase) {
                case LR:
                    return "Logical Recipes will be created. Please wait.\n";
                case PD:
                    return "Process Definitions will be created. Please wait.\n";
                case ModulePD:
                    return "Module PDs will be created. Please wait.\n";
                case MainPD:
                    return "Main PDs will be created. Please wait.\n";
                case Attachment:
                    return "The experiment branch(es) will be attached to the production Main PD. Please wait.\n";
                default:
                    throw new UnsupportedOperationException("unsupported phase: "
                            + phase);
            }
        }
        return "All required setup objects will be created. Please wait.\n";
    }

    /**
     * Same single-phase-versus-generic choice as the execution announcement, but the messages are
     * about release-state checks. A lone CN phase again throws.
     */
    public static String createSetupCheckAnnouncementHtml(Set<SetupContext.SetupExecutionPhase> phases) {
        if (phases.size() == 1) {
            SetupExecutionPhase phase = phases.iterator().next();
            switch (phase) {
                case LR:
                    return "Logical Recipes will be checked for release state. Please wait.\n";
                case PD:
                    return "Process Definitions will be checked for release state. Please wait.\n";
                case ModulePD:
                    return "Module PDs will be checked for release state. Please wait.\n";
                case MainPD:
                    return "Main PDs will be checked for release state. Please wait.\n";
                case Attachment:
                    return "The production Main PD will be checked for correct subprocess attachment. Please wait.\n";
                default:
                    throw new UnsupportedOperationException("unsupported phase: "
                            + phase);
            }
        }
        return "All required setup objects will be checked for release state. Please wait.\n";
    }

    /**
     * Renders every validation message as one bullet, in list order, followed by a fixed warning
     * line. An empty result list still produces the heading and an empty list.
     */
    public static String createSetupValidationResultHtml(SetupContext context) {
        StringBuilder sb = new StringBuilder();
        List<ValidationResultItem> svr = context.getSetupValidationResults();

        sb.append("<h2>Validation Result</h2>\n");
        sb.append("<ul>\n");
        for (ValidationResultItem item : svr) {
            sb.append(String.format("<li>%s</li>%n", item.getMessage()));
        }
        sb.append("</ul>\n");
        sb.append("Please review carefully. Proceed at your own risk.");

        return sb.toString();
    }

    public static String createSetupExecutionResultHtml(SetupContext context, Set<SetupContext.SetupExecutionPhase> phases) {
        StringBuilder sb = new StringBuilder();
        SetupExecutionResult ser = context.getSetupExecutionResult();

        // True when every requested phase lies within the enum range LR..CN inclusive, as declared
        // in SetupExecutionPhase. An empty set also counts as inside the range.
        boolean isExperimentSetup = EnumSet.range(SetupExecutionPhase.LR, SetupExecutionPhase.CN)
                .containsAll(phases);

        // The change notice identifier is named in the header only when the context uses a change
        // notice and all phases are within that range; otherwise a neutral header is used.
        if (context.isWithChangeNotice() && isExperimentSetup) {
            String changeNotice = ser.getErfCNIdentifier();
            sb.append("The following objects have been set up with change notice '<b>")
                    .append(changeNotice)
                    .append("</b>'.\n");
        } else {
            sb.append("The following objects have been set up:\n");
        }

        // Phases are rendered in the set's iteration order. The failing phase's own section,
        // including its error details, is still appended before the loop stops. For example, with
        // LR, PD and ModulePD and a failure in PD, the LR and PD sections appear and ModulePD is
        // left out.
        for (SetupExecutionPhase phase : phases) {
            sb.append(createSetupExecutionResultByPhaseHtml(context, phase));
            if (ser.getFailureByPhase(phase) != null) {
                // potentially other phases have not been executed
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Renders one phase as its object lines plus, if the phase failed, the failure details. Each
     * case pairs the phase's import-state map with its set of newly created ids so that lines can
     * be marked "new object" or "existing object". A phase without failure adds nothing beyond the
     * object lines, because createExceptionHtml returns "" for null.
     */
    public static String createSetupExecutionResultByPhaseHtml(SetupContext context, SetupExecutionPhase phase) {
        StringBuilder sb = new StringBuilder();
        SetupExecutionResult er = context.getSetupExecutionResult();

        switch (phase) {
            case LR:
                sb.append(createExecutionHtml("Logical Recipes", er.getErfLRs(), er.getCreatedErfLRs()));
                sb.append(createExceptionHtml(context.getSetupExecutionResult().getErfLRFailure()));
                break;
            case PD:
                sb.append(createExecutionHtml("Process Definitions", er.getErfPDs(), er.getCreatedErfPDs()));
                sb.append(createExceptionHtml(context.getSetupExecutionResult().getErfPDFailure()));
                break;
            case ModulePD:
                sb.append(createExecutionHtml("Module PDs", er.getErfModulePDs(), er.getCreatedErfModulePDs()));
                sb.append(createExceptionHtml(context.getSetupExecutionResult().getErfModulePDFailure()));
                break;
            case MainPD:
                sb.append(createExecutionHtml("Main PDs", er.getErfMainPDs(), er.getCreatedErfMainPDs()));
                sb.append(createExceptionHtml(context.getSetupExecutionResult().getErfMainPDFailure()));
                break;
            case Attachment:
                // Attachments pass an empty created set, so every attachment line is labelled
                // "existing object".
                sb.append(createExecutionHtml("Subprocess Attachments", er.getProductionMainPDs(), Collections.<ObjectIdentifier_struct>emptySet()));
                sb.append(createExceptionHtml(context.getSetupExecutionResult().getProductionMainPDFailure()));
                break;
            case CN:
                sb.append(createExecutionHtml("Change Notice", er.getErfCNs(), er.getCreatedErfCNs()));
                sb.append(createExceptionHtml(context.getSetupExecutionResult().getErfCNFailure()));
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return sb.toString();
    }

    /**
     * With everythingOK set, returns a one-line success message, using the same rule as the
     * announcements: phase-specific for exactly one phase, generic otherwise, and a lone CN phase
     * throws. Otherwise it lists, per phase, what still needs a manual release in SiView SM.
     */
    public static String createSetupVerificationResultHtml(SetupContext context, Set<SetupContext.SetupExecutionPhase> phases, boolean everythingOK) {
        if (everythingOK) {
            if (phases.size() == 1) {
                SetupExecutionPhase phase = phases.iterator().next();
                switch (phase) {
                    case LR:
                        return "All required Logical Recipes have been released to production.<br><br>\n";
                    case PD:
                        return "All required Process Definitions have been released to production.<br><br>\n";
                    case ModulePD:
                        return "All required Module PDs have been released to production.<br><br>\n";
                    case MainPD:
                        return "All required Main PDs have been released to production.<br><br>\n";
                    case Attachment:
                        return "All required subprocess attachments have been released to production.<br><br>\n";
                    default:
                        throw new UnsupportedOperationException("unsupported phase: "
                                + phase);
                }
            }
            return "All required objects have been released to production.<br><br>\n";
        }

        StringBuilder html = new StringBuilder();
        boolean isExperimentSetup = EnumSet.range(SetupExecutionPhase.LR, SetupExecutionPhase.CN)
                .containsAll(phases);
        if (context.isWithChangeNotice() && isExperimentSetup) {
            String changeNotice = context.getSetupExecutionResult().getErfCNIdentifier();
            html.append("The following objects need to be released to production manually in SiView SM using change notice ").
                    append(changeNotice).
                    append(":\n");
        } else {
            html.append("The following objects need to be released to production manually in SiView SM:\n");
        }

        // objectClass only carries the heading text for the current case; no value is carried from
        // one loop pass to the next.
        String objectClass = null;
        for (SetupContext.SetupExecutionPhase phase : phases) {
            switch (phase) {
                case LR:
                    objectClass = "Logical Recipes";
                    List<String> requiredLRs = context.getSetupCompilationResult().getErfLRIndentifiers();
                    List<String> releasedLRs = context.getSetupVerificationResult().getReleasedErfLRIdentifiers();
                    // A phase with no required objects adds nothing. Otherwise the missing list is
                    // the required ids minus the released ones, keeping the required order. For
                    // example, required [A, B, C] and released [B] give missing [A, C]. If all
                    // were released, createVerificationHtml returns "" and no heading appears.
                    if (requiredLRs.isEmpty()) {
                        break;
                    }
                    List<String> missingLRs = new ArrayList<String>(requiredLRs);
                    missingLRs.removeAll(releasedLRs);
                    html.append(createVerificationHtml(objectClass, missingLRs));
                    break;
                case PD:
                    objectClass = "Process Definitions";
                    List<String> requiredPDs = context.getSetupCompilationResult().getErfPDIndentifiers();
                    List<String> releasedPDs = context.getSetupVerificationResult().getReleasedErfPDIdentifiers();
                    if (requiredPDs.isEmpty()) {
                        break;
                    }
                    List<String> missingPDs = new ArrayList<String>(requiredPDs);
                    missingPDs.removeAll(releasedPDs);
                    html.append(createVerificationHtml(objectClass, missingPDs));
                    break;
                case ModulePD:
                    objectClass = "Module PDs";
                    List<String> requiredModulePDs = context.getSetupCompilationResult().getErfModulePDIndentifiers();
                    List<String> releasedModulePDs = context.getSetupVerificationResult().getReleasedErfModulePDIdentifiers();
                    if (requiredModulePDs.isEmpty()) {
                        break;
                    }
                    List<String> missingModulePDs = new ArrayList<String>(requiredModulePDs);
                    missingModulePDs.removeAll(releasedModulePDs);
                    html.append(createVerificationHtml(objectClass, missingModulePDs));
                    break;
                case MainPD:
                    objectClass = "Main PDs";
                    List<String> requiredMainPDs = context.getSetupCompilationResult().getErfMainPDIndentifiers();
                    List<String> releasedMainPDs = context.getSetupVerificationResult().getReleasedErfMainPDIdentifiers();
                    if (requiredMainPDs.isEmpty()) {
                        break;
                    }
                    List<String> missingMainPDs = new ArrayList<String>(requiredMainPDs);
                    missingMainPDs.removeAll(releasedMainPDs);
                    html.append(createVerificationHtml(objectClass, missingMainPDs));
                    break;
                case Attachment:
                    objectClass = "Subprocess Attachments";
                    // Attachments are not computed as a difference; the verification result's
                    // error strings are listed directly under the heading.
                    html.append(createVerificationHtml(objectClass, context.getSetupVerificationResult().getProductionMainPDErrors()));
                    break;
                // The change notice has no release list of its own, so CN contributes nothing.
                case CN:
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
        }
        return html.toString();
    }

    /**
     * Writes the category heading whenever the map has any entries, even if every list in it is
     * empty, and then writes one line per id. Each line shows the state's marker, the identifier,
     * the state name, and "new object" or "existing object" according to whether createdObjects
     * contains that id. The declared return type is Object, but the value is always the built
     * String; callers append it to a StringBuilder, which uses its toString.
     */
    private static Object createExecutionHtml(String category, Map<SetupContext.SetupImportState, List<ObjectIdentifier_struct>> result, Set<ObjectIdentifier_struct> createdObjects) {
        StringBuilder sb = new StringBuilder();

        if (!result.isEmpty()) {
            sb.append("<h2>").append(category).append("</h2>\n");
            for (Map.Entry<SetupContext.SetupImportState, List<ObjectIdentifier_struct>> entry : result.entrySet()) {
                List<ObjectIdentifier_struct> idList = entry.getValue();
                // States whose id list is empty produce no lines.
                if (idList.isEmpty()) {
                    continue;
                }
                for (ObjectIdentifier_struct id : idList) {
                    sb.append(String.format(
                            "%s %s (%s, %s)<br/>%n",
                            IMPORT_STATE_SYMBOL_MAP.get(entry.getKey()), id.getIdentifier(), entry.getKey(), createdObjects.contains(id) ? "new object" : "existing object"
                    ));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns "" for an empty list, so callers can append the result unconditionally without
     * leaving an empty heading behind.
     */
    private static String createVerificationHtml(String objectClass, List<String> identifiers) {
        if (identifiers.isEmpty()) {
            return "";
        }

        StringBuilder html = new StringBuilder();
        html.append(String.format("<h2>%s</h2>%n", objectClass));
        for (String identifier : identifiers) {
            html.append(String.format("&nbsp;&nbsp;%s<br/>%n", identifier));
        }
        return html.toString();
    }

    /**
     * Turns a phase failure into HTML; null means the phase did not fail and yields "". The
     * branches are tested in order and the first match wins. Batch registration conflicts become a
     * two-column table of object id and list info. Consistency violations become nested bullets of
     * object, message and parameter details. MainDI violations become a one-column table. Any
     * other exception is shown as its full stack trace inside a pre block.
     */
    private static String createExceptionHtml(Exception exception) {
        if (exception == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        if ((Object) exception instanceof MuxBatchRegistrationException) {
            sb.append("<p>The batch registration check detected a conflict:</p>");
            MuxBatchRegistrationException mbre = (MuxBatchRegistrationException) (Object) exception;

            sb.append("<table border=0>\n");
            for (MuxBatchRegistrationException.Item item : mbre.getBatchItems()) {
                sb.append(String.format(
                        "<tr><td valign='top'>%s</td><td valign='top'>%s</td></tr>%n",
                        item.getObjectIdentifier().getIdentifier(),
                        item.getListInfo()
                ));
            }
            sb.append("</table>\n");
        } else if (exception instanceof MuxConsistencyCheckException) {
            sb.append("<p>The SiView SM consistency check detected these violations:</p>");
            MuxConsistencyCheckException mcce = (MuxConsistencyCheckException) exception;
            sb.append("<ul type='disc'>\n");
            for (MuxConsistencyCheckException.Item item : mcce.getCheckItems()) {
                // Opens three nested lists per item, namely object id, then message, then
                // parameter details. The append after the inner loop closes all three, so the
                // opening and closing strings must be changed together.
                sb.append(String.format("<li>%s<ul type='disc'><li>%s<ul type='disc'>", item.getObjectIdentifier().getIdentifier(), item.getMessage()));
                for (String parameterInfo : item.getParameterInfo()) {
                    sb.append(String.format("<li>%s</li>%n", parameterInfo));
                }
                sb.append("</ul>\n</li>\n</ul>\n</li>\n");
            }
            sb.append("</ul>\n");
        } else if ((Object) exception instanceof MuxMainDICheckConsistencyException) {
            sb.append("<p>The SiView SM MainDI consistency check detected these violations:</p>");
            MuxMainDICheckConsistencyException mmdche = (MuxMainDICheckConsistencyException) (Object) exception;
            sb.append("<table border=0>\n");
            for (MuxMainDICheckConsistencyException.Item item : mmdche.getDIItems()) {
                sb.append(String.format("<tr><td valign='top'>%s</td></tr>%n", item.getResultInfo()));
            }
            sb.append("</table>\n");
        } else {
            sb.append("<pre>\n")
                    .append(ExceptionUtils.getStackTrace(exception))
                    .append("</pre>\n");
        }
        return sb.toString();

    }
}
