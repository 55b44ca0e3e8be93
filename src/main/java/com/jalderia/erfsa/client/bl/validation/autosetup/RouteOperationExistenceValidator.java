/*
 * For each operation on each branch, asks the service for the route operation matching its source
 * PD's main PD, module PD, PD name and operation number. If none comes back, an acknowledge-only
 * error naming those four values is attached, unless the same text is already on the operation or
 * in the PD's annotation log. A remote failure is logged and treated as not found, so when the
 * service is down every operation is flagged. Each operation costs one remote call per run.
 */
package com.jalderia.erfsa.client.bl.validation.autosetup;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.client.bl.validation.AbstractAutosetupValidator;
import com.jalderia.erfsa.serializables.err.AbstractErrorSolution;
import com.jalderia.erfsa.serializables.err.AutoSetupErrorReport;
import com.jalderia.erfsa.serializables.err.AutoSetupErrorSolution;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportPD;
import com.jalderia.erfsa.serializables.siview.setup.GeneratedSetup;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;

import java.rmi.RemoteException;
import java.util.List;

import org.slf4j.LoggerFactory;

public class RouteOperationExistenceValidator extends AbstractAutosetupValidator {

    /**
     * Same value as in PhotoLayerValidator.
     */
    private static final int SORT_ORDER = 10;

    @Override
    public void validate() {

        GeneratedSetup generatedSetup = getSetup();
        List<ExportMainPD> branches = generatedSetup.getBranches();

        for (ExportMainPD exportMainPD : branches) {
            for (MainPDOperation mainPDOperation : exportMainPD.getMainPDOperations()) {

                ExportPD exportPD = mainPDOperation.getPd();
                PD sourcePD = exportPD.getSourcePD();
                // Only whether the result is null is used; its contents are ignored.
                MainPDOperation mainPDOperation2 = retrieveMainPDOperation(sourcePD);

                if(null == mainPDOperation2) {
                    // The four lookup keys are embedded in the message, so the duplicate check
                    // matches only identical keys; e.g. OpeNo 100.1 and 100.2 of the same PD
                    // produce two different texts.
                    String errorMsg = String.format("Error locating route operation for MainPD=%s, ModulePD=%s, PD=%s, OpeNo=%s.\nDefault values for photo-layer, carrier-category, rework-route, etc. have been applied. Please check SiView for the proper values.",
                            sourcePD.getNameMainPD(),
                            sourcePD.getModulePDid(),
                            sourcePD.getNamePD(),
                            sourcePD.getOperId());
                    if (!mainPDOperation.getErrMsgs().contains(errorMsg) && !exportPD.getAnnotationLog().contains(errorMsg)) {
                        AutoSetupErrorSolution solution = new AutoSetupErrorSolution(null, null, "RouteOperation", "RouteOperation", AbstractErrorSolution.SolutionType.ACKNOWLEDGE);
                        mainPDOperation.addError(new AutoSetupErrorReport(errorMsg, null, -1, solution));
                    }
                }
            }
        }
    }

    /**
     * A RemoteException is mapped to null, so the caller cannot tell a failed call from an
     * operation that was not found.
     */
    private MainPDOperation retrieveMainPDOperation(PD pd) {
        EMServiceInterface service = getService();

        String mainPDID = pd.getNameMainPD();
        String modulePDID = pd.getModulePDid();
        String PDID = pd.getNamePD();
        String opeNo = pd.getOperId();

        try {
            return service.getMainPDOperation(mainPDID, modulePDID, PDID, opeNo);
        } catch (RemoteException e) {
            LoggerFactory.getLogger(RouteOperationExistenceValidator.class).error("retrieveMainPDOperation", e);
            return null;
        }
    }

    @Override
    public int getSortOrder() {
        return SORT_ORDER;
    }
}
