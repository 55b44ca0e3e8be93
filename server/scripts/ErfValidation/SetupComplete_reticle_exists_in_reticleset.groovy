// Validator "Reticle in ReticleSet" of the SiView setup (EMService.validateSVSetup).
// Binding in: paramContext (ValidationContext: the ERF with its SiView setup, the branches (split lot
// names) of the setup shown).
// The reticle a PD of a branch names has to be in the product's reticle set for the PD's photo layer.
import com.jalderia.ems.api.EMService

def erf = paramContext.getErfSpec()
String product = erf.getGeneral().getErfProduct()
for (branch in paramContext.getBranches()) {
    for (pd in (erf.getPDListMgr().getSplitPDList(branch)?.getAllPDsWithoutRecursion() ?: [])) {
        if (pd.getReticleId() && !EMService.getInstance().existReticleInReticleSet(pd.getReticleId(), product, pd.getPhotoLayer())) {
            paramContext.addMessage("Branch {0}, PD {1}: reticle {2} is not in the reticle set of product {3} for photo layer {4}.")
                    .withParameters(branch, pd.getNamePD(), pd.getReticleId(), product, pd.getPhotoLayer()).withContext(branch, pd.getNamePD())
        }
    }
}
