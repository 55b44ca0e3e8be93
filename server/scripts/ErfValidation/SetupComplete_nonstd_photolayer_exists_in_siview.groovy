// Validator "NON Standard PhotoLayer in SiView" of the SiView setup (EMService.validateSVSetup).
// Binding in: paramContext (ValidationContext: the ERF with its SiView setup, the branches (split lot
// names) of the setup shown).
// A non-standard photo layer that a PD of a branch sets has to exist in SiView.
import com.jalderia.ems.api.EMService

def erf = paramContext.getErfSpec()
for (branch in paramContext.getBranches()) {
    for (pd in (erf.getPDListMgr().getSplitPDList(branch)?.getAllPDsWithoutRecursion() ?: [])) {
        if (pd.isNonStandardPhotoLayer() && pd.getPhotoLayer() && !EMService.getInstance().existPhotoLayer(pd.getPhotoLayer())) {
            paramContext.addMessage("Branch {0}, PD {1}: photo layer {2} does not exist in SiView.")
                    .withParameters(branch, pd.getNamePD(), pd.getPhotoLayer()).withContext(branch, pd.getNamePD())
        }
    }
}
