// Validator "ERF Termination" (EMService.validateErfSpecOnForTermination).
// Binding in: paramContext (ValidationContext: the ERF to terminate).
// Warns for each attached lot whose split planned by this ERF has not been executed yet: the
// termination leaves the lot without the experiment.
import com.jalderia.ems.api.EMService
import com.jalderia.erfsa.database.ErfSqlDataMgr

String specId = paramContext.getErfSpec().getSpecSystem().getSPECID()
if (specId) {
    for (lot in (EMService.getInstance().getAttachedLots(specId) ?: [])) {
        def pending = ErfSqlDataMgr.getInstance().getDBMDSMain().getExpPSMListForLot(lot, specId, 0)
        for (int i = 0; i < pending.size(); i++) {
            paramContext.addMessage("The split of attached lot {0} at operation {1} has not been executed yet.")
                    .withParameters(lot, pending.getExpPSM(i).getSplitOpeNo()).withContext(lot)
        }
    }
}
