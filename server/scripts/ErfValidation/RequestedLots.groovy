// Validator "Requested lots" (ERF_VALIDATOR row, run on submit by ScriptProxy.validateErfSpec).
// Binding in: paramContext (ValidationContext: the ERF, the requested lot ids, severity, category,
// department and error code of the validator row). Findings go to paramContext.addMessage(..).
// The number of requested lots is mandatory; listed lots must be named and not outnumber it.
def erf = paramContext.getErfSpec()
def request = erf.getRequest()
int count = request.getRequestLotCount()
def lots = paramContext.getLotIds() ?: []

if (count <= 0) {
    paramContext.addMessage("The number of requested lots is missing.")
}
if (lots.any { it == null || it.trim().isEmpty() }) {
    paramContext.addMessage("A requested lot has no lot id.")
}
if (count > 0 && lots.size() > count) {
    paramContext.addMessage("{0} lots are listed but only {1} are requested.").withParameters(lots.size(), count).withContext(lots)
}
