// Validator "PSM Overlapping Check" on lot attachment (EMService.validateErfSpecOnLotAttachForLots).
// Binding in: paramContext (ValidationContext: the ERF and the lots to attach).
// A lot must not have a pending split (PSM) of another ERF at an operation where this ERF splits.
import com.jalderia.erfsa.database.ErfSqlDataMgr

def erf = paramContext.getErfSpec()
String specId = erf.getSpecSystem().getSPECID()
def splitOperations = []
def splits = erf.getPDListMgr().getErfAreas().elementsSplitMerge()
while (splits.hasMoreElements()) {
    splitOperations.add(splits.nextElement().getSplitPD().getOperId())
}

for (lot in paramContext.getLotIds()) {
    def psms = ErfSqlDataMgr.getInstance().getDBMDSMain().getExpPSMListForLot(lot, null, 0)
    for (int i = 0; i < psms.size(); i++) {
        def psm = psms.getExpPSM(i)
        if (psm.getErfId() != specId && splitOperations.contains(psm.getSplitOpeNo())) {
            paramContext.addMessage("Lot {0} already has a split of ERF {1} (branch {2}) at operation {3}.")
                    .withParameters(lot, psm.getErfId(), psm.getBranchId(), psm.getSplitOpeNo()).withContext(lot)
        }
    }
}
