// Validator "Requested lots" on lot attachment (EMService.validateErfSpecOnLotAttachForLots).
// Binding in: paramContext (ValidationContext: the ERF and the lots to attach).
// Warns for a lot that is not on the ERF's primary route or is unknown.
import com.jalderia.erfsa.database.ErfSqlDataMgr

String route = paramContext.getErfSpec().getGeneral().getErfPrimaryRoute()
for (lot in paramContext.getLotIds()) {
    def frlot = ErfSqlDataMgr.getInstance().getDBMDSMain().getFRLotForLot(lot)
    if (frlot == null) {
        paramContext.addMessage("Lot {0} is unknown.").withParameters(lot).withContext(lot)
    } else if (route && frlot.getMainPDID() != route) {
        paramContext.addMessage("Lot {0} is on route {1}, not on the ERF route {2}.").withParameters(lot, frlot.getMainPDID(), route).withContext(lot)
    }
}
