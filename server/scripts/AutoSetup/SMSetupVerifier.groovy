// Verifies an executed SM setup (ScriptProxy.autoSetupSMVerify, MuxMgr).
// Binding in: paramContext (SetupContext with its execution result, M-UX service); paramPhases
// (Set<SetupContext.SetupExecutionPhase>). The verification result is filled in place: the objects of
// each phase that were released and are found in the SM are listed as released.
import com.ibm.siview.workflow.connector.siviewproxy.client.BrFieldSearchCriterias_struct
import com.jalderia.ems.mux.Mux
import com.jalderia.erfsa.bl.autosetup.SetupContext

def Phase = SetupContext.SetupExecutionPhase
def mux = paramContext.getMuxService()
def executed = paramContext.getSetupExecutionResult()
def verified = paramContext.getSetupVerificationResult()

def found = { String classId, id ->
    def criteria = Mux.searchCriteria([Mux.fieldSearchCriteria("BR_FIELD_ENTITY_IDENTIFIER", [id.getIdentifier()] as String[])] as BrFieldSearchCriterias_struct[])
    !mux.getMuxSmProxy().txGetObjectIds(classId, criteria, mux.getMuxSmUser()).isEmpty()
}
def targets = [
    (Phase.LR)      : verified.getReleasedErfLRIdentifiers(),
    (Phase.PD)      : verified.getReleasedErfPDIdentifiers(),
    (Phase.ModulePD): verified.getReleasedErfModulePDIdentifiers(),
    (Phase.MainPD)  : verified.getReleasedErfMainPDIdentifiers(),
    (Phase.CN)      : verified.getReleasedErfCNIdentifiers()]
for (phase in (paramPhases ?: [])) {
    if (!targets.containsKey(phase)) {
        continue
    }
    String classId = SetupContext.EXECUTION_PHASE_TO_CLASSID_MAP.get(phase)
    for (id in (executed.getImportResultByPhase(phase)?.get(SetupContext.SetupImportState.Released) ?: [])) {
        if (found(classId, id)) {
            targets[phase].add(id.getIdentifier())
        }
    }
}
