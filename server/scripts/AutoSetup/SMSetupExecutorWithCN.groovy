// Executes the compiled SM setup with a change notice (ScriptProxy.autoSetupSMExecute when the
// context runs with a change notice; MuxMgr).
// Binding in: paramContext (SetupContext: ERF, compilation result, M-UX service, auto release flag);
// paramPhases (Set<SetupContext.SetupExecutionPhase> to run). The execution result is filled in place.
// The phases run in the order CN, LR, PD, ModulePD, MainPD: CN creates the ERF's change notice, which
// then carries every object imported by the later phases (MuxUtils.importErfObjects). A failing phase
// records its exception and ends the run. With auto release the change notice is released at the end.
import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct
import com.jalderia.ems.mux.MuxOI
import com.jalderia.erfsa.bl.autosetup.SetupContext
import com.jalderia.erfsa.bl.mux.MuxUtils

def Phase = SetupContext.SetupExecutionPhase
def State = SetupContext.SetupImportState
def mux = paramContext.getMuxService()
def compiled = paramContext.getSetupCompilationResult()
def executed = paramContext.getSetupExecutionResult()
def phases = paramPhases ?: Collections.emptySet()
def changeNotice = new ObjectIdentifier_struct()

// the created and updated objects of an import; a failed consistency check fails the phase
def record = { importResult, Map states, Set created ->
    states.putAll(importResult.getImportMap())
    for (state in [State.Created, State.CreatedWithWarning, State.Updated, State.UpdatedWithWarning]) {
        created.addAll(importResult.getImportMap().get(state) ?: [])
    }
    if (importResult.getConsistencyCheckException() != null) {
        throw importResult.getConsistencyCheckException()
    }
}

if (phases.contains(Phase.CN)) {
    try {
        String id = MuxUtils.generateChangeNoticeId(mux, paramContext.getErfSpec().getSpecSystem().getSPECID())
        changeNotice = MuxUtils.createAndSaveChangeNotice(mux, id, paramContext.getErfSpec())
        executed.setErfCNIdentifier(id)
        executed.getErfCNs().put(State.Created, [changeNotice])
        executed.getCreatedErfCNs().add(changeNotice)
    } catch (Exception e) {
        executed.setErfCNFailure(e)
        return
    }
}
if (phases.contains(Phase.LR)) {
    try {
        record(MuxUtils.importErfObjects(mux, compiled.getErfLRs(), changeNotice), executed.getErfLRs(), executed.getCreatedErfLRs())
    } catch (Exception e) {
        executed.setErfLRFailure(e)
        return
    }
}
if (phases.contains(Phase.PD)) {
    try {
        record(MuxUtils.importErfObjects(mux, compiled.getErfPDs(), changeNotice), executed.getErfPDs(), executed.getCreatedErfPDs())
    } catch (Exception e) {
        executed.setErfPDFailure(e)
        return
    }
}
if (phases.contains(Phase.ModulePD)) {
    try {
        record(MuxUtils.importErfObjects(mux, compiled.getErfModulePDs(), changeNotice), executed.getErfModulePDs(), executed.getCreatedErfModulePDs())
    } catch (Exception e) {
        executed.setErfModulePDFailure(e)
        return
    }
}
if (phases.contains(Phase.MainPD)) {
    try {
        def modulePDs = compiled.getErfModulePDs().collect { MuxOI.forModulePD(it.getId().getIdentifier()) }
        record(MuxUtils.importErfMainObjects(mux, compiled.getErfMainPDs(), modulePDs, changeNotice), executed.getErfMainPDs(), executed.getCreatedErfMainPDs())
    } catch (Exception e) {
        executed.setErfMainPDFailure(e)
        return
    }
}
if (paramContext.isWithAutoRelease() && !executed.getCreatedErfCNs().isEmpty()) {
    try {
        MuxUtils.releaseChangeNotice(mux, changeNotice)
        // the release of the change notice releases the objects it carries
        executed.getErfCNs().put(State.Released, [changeNotice])
        executed.getErfLRs().put(State.Released, new ArrayList(executed.getCreatedErfLRs()))
        executed.getErfPDs().put(State.Released, new ArrayList(executed.getCreatedErfPDs()))
        executed.getErfModulePDs().put(State.Released, new ArrayList(executed.getCreatedErfModulePDs()))
        executed.getErfMainPDs().put(State.Released, new ArrayList(executed.getCreatedErfMainPDs()))
    } catch (Exception e) {
        executed.setErfCNFailure(e)
    }
}
