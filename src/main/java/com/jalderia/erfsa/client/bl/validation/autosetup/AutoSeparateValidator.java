/*
 * Flags every branch operation whose source PD is marked auto separate but is rejected by
 * PDListMgr.mayPDBeAutoseparated, attaching an acknowledge-only error that names the PD and the
 * branch lot. Nothing in this class removes these reports, and a duplicate check keeps repeated
 * runs from adding the same report twice.
 */
package com.jalderia.erfsa.client.bl.validation.autosetup;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.client.bl.validation.AbstractAutosetupValidator;
import com.jalderia.erfsa.serializables.err.AbstractErrorSolution;
import com.jalderia.erfsa.serializables.err.AutoSetupErrorReport;
import com.jalderia.erfsa.serializables.err.AutoSetupErrorSolution;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportPD;
import com.jalderia.erfsa.serializables.siview.setup.GeneratedSetup;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;

import java.text.MessageFormat;
import java.util.List;

public class AutoSeparateValidator extends AbstractAutosetupValidator {

    /**
     * Returned by getSortOrder; the other validators here use 10, 20 and 30.
     */
    private static final int SORT_ORDER = 40;
    /**
     * {0} is the PD's SV name and {1} the branch lot name, e.g. PD P1 on branch L7 gives "PD P1 on
     * branch L7 is not permitted to be an auto separate PD."
     */
    private static final String ERROR_MSG = "PD {0} on branch {1} is not permitted to be an auto separate PD.";

    @Override
    public void validate() {

        GeneratedSetup generatedSetup = getSetup();
        List<ExportMainPD> branches = generatedSetup.getBranches();

        for (ExportMainPD exportMainPD : branches) {
            for (MainPDOperation mainPDOperation : exportMainPD.getMainPDOperations()) {

                ExportPD exportPD = mainPDOperation.getPd();
                PD sourcePD = exportPD.getSourcePD();

                // Only PDs flagged as auto separate are checked; every other PD passes without a
                // report.
                if(!sourcePD.isAutoSeparate()) {
                        continue;
                }

                if (!PDListMgr.mayPDBeAutoseparated(sourcePD)) {
                    String errorMsg = MessageFormat.format(ERROR_MSG, sourcePD.getNamePD_SV(), exportMainPD.getLotName());

                    // The report is skipped if the same text is already an error on the operation
                    // or an entry in the PD's annotation log, so a message already logged there is
                    // not raised again.
                    if (!mainPDOperation.getErrMsgs().contains(errorMsg) && !exportPD.getAnnotationLog().contains(errorMsg)) {
                        // The solution only offers ACKNOWLEDGE on the ProcessDefinition field and
                        // has no value list.
                        AutoSetupErrorSolution solution = new AutoSetupErrorSolution(null, null, "ProcessDefinition", "ProcessDefinition", AbstractErrorSolution.SolutionType.ACKNOWLEDGE);
                        mainPDOperation.addError(new AutoSetupErrorReport(errorMsg, null, -1, solution));
                    }
                }
            }
        }
    }

    @Override
    public int getSortOrder() {
        return SORT_ORDER;
    }
}
