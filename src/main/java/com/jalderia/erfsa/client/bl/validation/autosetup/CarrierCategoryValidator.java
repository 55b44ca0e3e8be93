/*
 * Flags each branch operation whose carrier category is empty, sets its missing flag and offers a
 * SELECT solution filled from the service's carrier category list. Once a category is set, the
 * earlier report is removed. The missing flag is reset on each operation before it is checked, so
 * it reflects only the latest run. Dummy PDs are skipped only when the binding entry
 * CarrierCategoryDummySkipCheck is false.
 */
package com.jalderia.erfsa.client.bl.validation.autosetup;

import com.jalderia.erfsa.client.bl.validation.AbstractAutosetupValidator;
import com.jalderia.erfsa.serializables.err.AbstractErrorSolution;
import com.jalderia.erfsa.serializables.err.AutoSetupErrorReport;
import com.jalderia.erfsa.serializables.err.AutoSetupErrorSolution;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportPD;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;
import com.jalderia.erfsa.util.Helper;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.List;

import org.slf4j.LoggerFactory;

public class CarrierCategoryValidator extends AbstractAutosetupValidator {

    private static final int SORT_ORDER = 20;
    protected static final String ERROR_MSG = "No CarrierCategory set at PD \"{0}\" on branch \"{1}\".";
    /**
     * Holds the SELECT choices and is loaded lazily by loadCarrierCategoryList. It stays null if
     * the remote call fails, and the solution then carries null.
     */
    List<String> carrierCategoryList = null;



    @Override
    public void validate() {
        boolean checkDummy = shouldCheckDummySkip();

        for (ExportMainPD mainPd : getSetup().getBranches()){
            for (MainPDOperation ope : mainPd.getMainPDOperations()){
                // Cleared first so an operation fixed since the last run no longer shows as
                // missing.
                ope.resetMissingCarrierCategrory();
                ExportPD pd = ope.getPd();
                if (null == pd){
                    continue;
                }

                // A false checkDummy exempts dummy PDs; with the default of true they are checked
                // like any other PD.
                if (!checkDummy){
                    if (pd.getSourcePD() != null && pd.getSourcePD().isDummy()){
                        continue;   //ignore dummy PDs
                    }
                }
                // The message is built even when a category is set, because the else branch needs
                // it to find the earlier report by its exact text.
                String errorMsg = MessageFormat.format(ERROR_MSG, pd.getSourcePD().getNamePD_SV(), mainPd.getLotName());
                if (Helper.isStrEmpty(ope.getCarrierCategory()) ){
                    ope.setMissingCarrierCategory(true);
                    if (!ope.getErrMsgs().contains(errorMsg)){
                        loadCarrierCategoryList();
                        AutoSetupErrorSolution solution = new AutoSetupErrorSolution(null,
                                carrierCategoryList, "CarrierCategory", "CarrierCategory", AbstractErrorSolution.SolutionType.SELECT);
                        ope.addError(new AutoSetupErrorReport(errorMsg, null, -1, solution));
                    }
                }
                else {
                    // The category is now present, so the report raised by an earlier run is
                    // looked up by its message and dropped.
                    AutoSetupErrorReport er = ope.getErrorReport(errorMsg);
                    if (er != null){
                        ope.removeError(er);
                    }
                }
            }
        }
    }

    private void loadCarrierCategoryList(){
        if (carrierCategoryList == null){
            try {
                carrierCategoryList = getService().getCarrierCategoryList();
            } catch (RemoteException ex) {
                LoggerFactory.getLogger(CarrierCategoryValidator.class).warn("Not able to determine List of CarrierCategories:", ex);
            }
        }
    }

    private boolean shouldCheckDummySkip() {
       // A missing binding entry counts as true; a value that is not a Boolean would throw
       // ClassCastException here.
       Boolean check = (Boolean)getBinding().get("CarrierCategoryDummySkipCheck");
       if (check == null){
            return true; //default true
       }
       else {
           return check;
       }
    }

    @Override
    public int getSortOrder() {
        return SORT_ORDER;
    }



}
