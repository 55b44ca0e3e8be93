// Verifies the attachment of the ERF branches to the production main PDs
// (ScriptProxy.autoSetupSMVerifyAttachment, MuxMgr).
// Binding in: paramContext (SetupContext: compilation result, M-UX service). Each compiled branch has
// to be a subprocess of its production main PD at the operation of its split PD; a missing one is
// listed in the verification result's production main PD errors.
import com.jalderia.ems.mux.MuxOI

def mux = paramContext.getMuxService()
def errors = new ArrayList<String>()
paramContext.getSetupCompilationResult().getProductionMainPDSubprocesses().each { String mainPDID, List subprocesses ->
    def mainPD = mux.getMuxSmProxy().txGetObjectInfoForMainObject("PC03", [MuxOI.forMainPD(mainPDID)], mux.getMuxSmUser())[0]
    def operations = mainPD.getClassInfo().getMainProcessOperations() ?: []
    for (subprocess in subprocesses) {
        String opeNo = subprocess.getOperation().getPd().getSourcePD().getOperId()
        String branch = subprocess.getMainPDID().getIdentifier()
        def operation = operations.find { it.getOperationNumber() == opeNo }
        if (!(operation?.getSubProcessDefinitions() ?: []).any { it.getMainProcessDefinition().getIdentifier() == branch }) {
            errors.add("Branch " + branch + " is not attached to " + mainPDID + " at operation " + opeNo + ".")
        }
    }
}
paramContext.getSetupVerificationResult().setProductionMainPDErrors(errors)
