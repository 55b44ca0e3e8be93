// Validates the compiled SM setup before it is executed (ScriptProxy.autoSetupSMValidate, MuxMgr).
// Binding in: paramContext (SetupContext with its compilation result); findings are added to
// paramContext.getSetupValidationResults(). There has to be something to set up, each object
// needs an identifier, and each branch main PD needs operations.
import com.jalderia.erfsa.bl.validation.ValidationResultItem
import com.jalderia.erfsa.bl.validation.ValidationSeverity

def compiled = paramContext.getSetupCompilationResult()
def results = paramContext.getSetupValidationResults()
def error = { String message ->
    results.add(new ValidationResultItem.Builder().message(message).severity(ValidationSeverity.Error)
            .category("SM Setup").departmentName("EMS").build())
}

if (compiled.isEmpty()) {
    error("The setup contains no ERF objects to create in SiView.")
}
for (object in compiled.getErfLRs() + compiled.getErfPDs() + compiled.getErfModulePDs() + compiled.getErfMainPDs()) {
    if (!object.getId()?.getIdentifier()) {
        error("A setup object has no identifier: " + object)
    }
}
for (mainPD in compiled.getErfMainPDs()) {
    if (mainPD.getMainPDOperations().isEmpty()) {
        error("Branch " + mainPD.getId().getIdentifier() + " has no operations.")
    }
}
