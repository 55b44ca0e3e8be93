/*
 * Checks every rework attached to every branch operation. Its rework route must be non-blank and
 * known to the service as a Rework route, and its join operation number must be non-blank and
 * present on the same branch. All reports share ERROR_CODE, so each run first strips every report
 * with that code from the operation and then re-adds only those that still apply. A remote failure
 * during the route lookup gives a Fatal report instead of a route error, and the join check still
 * runs.
 */
package com.jalderia.erfsa.client.bl.validation.autosetup;

import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.bl.validation.ValidationSeverity;
import com.jalderia.erfsa.client.bl.validation.AbstractAutosetupValidator;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.rework.ReworkUtil;
import com.jalderia.erfsa.serializables.err.AutoSetupErrorReport;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportReworkProcess;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;
import com.jalderia.erfsa.util.Helper;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public class ReworkValidator extends AbstractAutosetupValidator {

    private static final int SORT_ORDER = 30;
    /**
     * Tags every report this class raises. removeReworkErrors finds reports by this code alone, so
     * any other report carrying the same code is cleared too.
     */
    protected static final String ERROR_CODE = "EMS10130";

    protected static final String REWORK_ROUTE_EMPTY = "PD \"{0}\" of branch \"{1}\" has a rework attached with no rework route defined.";
    protected static final String REWORK_ROUTE_NOT_FOUND = "The rework route \"{0}\" attached at PD \"{1}\" of branch \"{2}\" does not exist in SiView.";
    protected static final String JOIN_OPENO_EMPTY = "PD \"{0}\" of branch \"{1}\" has a rework attached with no Join OpeNo defined.";
    protected static final String JOIN_OPENO_NOT_FOUND = "The Join OpeNo \"{0}\" of rework \"{1}\" attached at PD \"{2}\" of branch \"{3}\" does not exist on the branch.";
    protected static final String EXCEPTION = "An Exception occured while verifying the rework routes with SiView. Please check them manually.";

    @Override
    public void validate() {
        for (ExportMainPD mainPd : getSetup().getBranches()){
            for (MainPDOperation ope : mainPd.getMainPDOperations()) {
                // Runs before the rework loop so that fixed reworks lose their reports and an
                // operation with no reworks ends up with none.
                removeReworkErrors(ope);
                for (ExportReworkProcess rew : ope.getReworkProcesses()) {
                    String reworkRoute = rew.getMainPDID().getIdentifier();
                    try {
                        if (Helper.isStrBlank(reworkRoute)) {
                            addError(ope, MessageFormat.format(REWORK_ROUTE_EMPTY, ope.getPd().getSourcePD().getNamePD_SV(), mainPd.getLotName()));
                        } else {
                            // Asks the service for a route of type "Rework"; a RemoteException
                            // goes straight to the catch below.
                            if (!getService().existRoute("Rework", reworkRoute)) {
                                addError(ope, MessageFormat.format(REWORK_ROUTE_NOT_FOUND, reworkRoute, ope.getPd().getSourcePD().getNamePD_SV(), mainPd.getLotName()));
                            }
                        }
                    } catch (RemoteException e) {
                        LoggerFactory.getLogger(ReworkValidator.class).error("validate", e);
                        // The Fatal text is identical for every rework, so an operation gets at
                        // most one such report however many of its lookups fail.
                        if (!ope.getErrMsgs().contains(EXCEPTION)) {
                            ope.addError(new AutoSetupErrorReport(
                                    new ValidationResultItem.FluentBuilder(EXCEPTION)
                                            .category("AutoSetup")
                                            .severity(ValidationSeverity.Fatal)
                                            .errorCode(ERROR_CODE)
                                            .build(), null, -1, null));
                        }
                    }
                    String joinOpeNo = rew.getJoinOpeNo();
                    if (Helper.isStrBlank(joinOpeNo)) {
                        addError(ope, MessageFormat.format(JOIN_OPENO_EMPTY, ope.getPd().getSourcePD().getNamePD_SV(), mainPd.getLotName()));
                    } else {
                        // The join number is searched among all operations of the branch this
                        // operation belongs to.
                        if (!ReworkUtil.existsOpeNoOnBranch(joinOpeNo, mainPd.getMainPDOperations())) {
                            // reworkRoute may be blank here, because the route and join checks run
                            // independently.
                            addError(ope, MessageFormat.format(JOIN_OPENO_NOT_FOUND, joinOpeNo, reworkRoute, ope.getPd().getSourcePD().getNamePD_SV(), mainPd.getLotName()));
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getSortOrder() {
        return SORT_ORDER;
    }

    /**
     * Adds an Error-severity report tagged with ERROR_CODE unless an error with the same message
     * text is already present.
     */
    private void addError(MainPDOperation ope, String errorMsg) {
        if (!ope.getErrMsgs().contains(errorMsg)) {
            ope.addError(new AutoSetupErrorReport(
                    new ValidationResultItem.FluentBuilder(errorMsg)
                            .category("AutoSetup")
                            .severity(ValidationSeverity.Error)
                            .errorCode(ERROR_CODE)
                            .build(), null, -1, null));
        }
    }

    /**
     * Matches are collected first and removed afterwards, so no removal happens while getErrorList
     * is being iterated.
     */
    private void removeReworkErrors(MainPDOperation ope) {
        List<AutoSetupErrorReport> toRemove = new ArrayList<>();
        for (AutoSetupErrorReport er : ope.getErrorList()) {
            if (ERROR_CODE.equals(er.getValidationResult().getErrorCode())) {
                toRemove.add(er);
            }
        }
        for (AutoSetupErrorReport er : toRemove) {
            ope.removeError(er);
        }
    }

}
