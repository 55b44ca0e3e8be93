// Validator "Auto separate in SiView" of the SiView setup (EMService.validateSVSetup).
// Binding in: paramContext (ValidationContext: the ERF with its SiView setup, the branches (split lot
// names) of the setup shown).
// A PD of a branch may be marked for auto separation only when the PD may be auto separated.
import com.jalderia.erfsa.bl.splitting.PDListMgr

def erf = paramContext.getErfSpec()
for (branch in paramContext.getBranches()) {
    for (pd in (erf.getPDListMgr().getSplitPDList(branch)?.getAllPDsWithoutRecursion() ?: [])) {
        if (pd.isAutoSeparate() && !PDListMgr.mayPDBeAutoseparated(pd)) {
            paramContext.addMessage("Branch {0}, PD {1} is marked for auto separation but may not be separated.")
                    .withParameters(branch, pd.getNamePD()).withContext(branch, pd.getNamePD())
        }
    }
}
