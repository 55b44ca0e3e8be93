// Validator "ERF Termination" (EMService.validateErfSpecOnForTermination).
// Binding in: paramContext (ValidationContext: the ERF to terminate).
// An ERF can not be terminated while lots are processed on its branches.
import com.jalderia.ems.api.EMService

def erf = paramContext.getErfSpec()
String specId = erf.getSpecSystem().getSPECID()
if (specId) {
    def lots = EMService.getInstance().getLotInfoAtBranch(specId, erf.getPDListMgr().getUsedSplitLotnames())
    for (lot in lots.getAllElements()) {
        paramContext.addMessage("Lot {0} is on the ERF branch {1} at operation {2} (PD {3}).")
                .withParameters(lot.getLotid(), lot.getMainPDid(), lot.getOpeNo(), lot.getPdid()).withContext(lot.getLotid())
    }
}
