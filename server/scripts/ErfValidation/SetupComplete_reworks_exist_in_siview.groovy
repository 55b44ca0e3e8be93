// Validator "Reworks in SiView" of the SiView setup (EMService.validateSVSetup).
// Binding in: paramContext (ValidationContext: the ERF with its SiView setup, the branches (split lot
// names) of the setup shown).
// Each rework route a PD of a branch uses has to exist in SiView.
import com.jalderia.ems.api.EMService

def erf = paramContext.getErfSpec()
for (branch in paramContext.getBranches()) {
    for (pd in (erf.getPDListMgr().getSplitPDList(branch)?.getAllPDsWithoutRecursion() ?: [])) {
        for (rework in (pd.getReworks() ?: [])) {
            if (rework.getReworkRoute() && !EMService.getInstance().existRoute("Rework", rework.getReworkRoute())) {
                paramContext.addMessage("Branch {0}, PD {1}: rework route {2} does not exist in SiView.")
                        .withParameters(branch, pd.getNamePD(), rework.getReworkRoute()).withContext(branch, pd.getNamePD())
            }
        }
    }
}
