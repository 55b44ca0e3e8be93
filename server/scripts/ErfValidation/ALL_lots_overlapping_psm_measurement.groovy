// Validator "PSM Overlapping Check" on lot attachment (EMService.validateErfSpecOnLotAttachForLots).
// Binding in: paramContext (ValidationContext: the ERF and the lots to attach).
// Warns when a measurement PD of this ERF lies inside a pending branch (split to merge operation)
// that another ERF has planned for the lot, so the lot may not be measured as this ERF expects.
import com.jalderia.erfsa.database.ErfSqlDataMgr

def erf = paramContext.getErfSpec()
String specId = erf.getSpecSystem().getSPECID()
def measurements = erf.getPDListMgr().getAllPDs().findAll { it.isPDTypeMeasurement() && it.getOperId() }

for (lot in paramContext.getLotIds()) {
    def psms = ErfSqlDataMgr.getInstance().getDBMDSMain().getExpPSMListForLot(lot, null, 0)
    for (int i = 0; i < psms.size(); i++) {
        def psm = psms.getExpPSM(i)
        if (psm.getErfId() == specId) {
            continue
        }
        for (pd in measurements) {
            String opeNo = pd.getOperId()
            if (opeNo >= psm.getSplitOpeNo() && (!psm.getMergeOpeNo() || opeNo <= psm.getMergeOpeNo())) {
                paramContext.addMessage("Lot {0}: measurement PD {1} at operation {2} lies in branch {3} of ERF {4}.")
                        .withParameters(lot, pd.getNamePD(), opeNo, psm.getBranchId(), psm.getErfId()).withContext(lot)
            }
        }
    }
}
