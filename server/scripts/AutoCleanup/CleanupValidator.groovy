// Validates a compiled SM cleanup (ScriptProxy.autoCleanupValidate, MuxMgr).
// Binding in: paramContext (CleanupContext: the ERF and its compilation result); findings are added
// to paramContext.getCleanupValidationResults(). An error (which stops the execution) when lots are
// still on the ERF's branches; a warning when there is nothing to clean up.
import com.jalderia.ems.api.EMService
import com.jalderia.erfsa.bl.validation.ValidationResultItem
import com.jalderia.erfsa.bl.validation.ValidationSeverity

def erf = paramContext.getErfSpec()
def results = paramContext.getCleanupValidationResults()
def add = { ValidationSeverity severity, String message ->
    results.add(new ValidationResultItem.Builder().message(message).severity(severity).category("SM Cleanup").departmentName("EMS").build())
}

if (paramContext.getCleanupCompilationResult().isEmpty()) {
    add(ValidationSeverity.Warning, "There are no ERF objects in SiView to clean up.")
}
String specId = erf.getSpecSystem().getSPECID()
if (specId) {
    def lots = EMService.getInstance().getLotInfoAtBranch(specId, erf.getPDListMgr().getUsedSplitLotnames())
    for (lot in lots.getAllElements()) {
        add(ValidationSeverity.Error, "Lot " + lot.getLotid() + " is on the ERF branch " + lot.getMainPDid() + " at operation " + lot.getOpeNo() + ".")
    }
}
