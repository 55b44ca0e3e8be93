// Executes the compiled SM setup without a change notice (ScriptProxy.autoSetupSMExecute when the
// context runs without one; MuxMgr).
// Binding in: paramContext (SetupContext: ERF, compilation result, M-UX service, auto release flag);
// paramPhases (Set<SetupContext.SetupExecutionPhase> to run). The execution result is filled in place.
// The phases run in the order LR, PD, ModulePD, MainPD, each importing its ERF objects
// (MuxUtils.importErfObjects). A failing phase records its exception and ends the run. With auto
// release the created objects are edit completed and released class by class at the end.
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
// no change notice carries the objects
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
// edit completes and releases the objects of one class, done when no change notice carries them
def release = { String classId, Set created, Map states ->
    if (!created.isEmpty()) {
        def ids = new ArrayList(created)
        if (classId == "PC03") {
            MuxUtils.editCompleteMainObjects(mux, ids)
        } else {
            MuxUtils.editCompleteObjects(mux, classId, ids)
        }
        MuxUtils.releaseObjects(mux, classId, ids)
        states.put(State.Released, ids)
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
if (paramContext.isWithAutoRelease()) {
    try {
        release("EQ10", executed.getCreatedErfLRs(), executed.getErfLRs())
    } catch (Exception e) {
        executed.setErfLRFailure(e)
        return
    }
    try {
        release("PC01", executed.getCreatedErfPDs(), executed.getErfPDs())
    } catch (Exception e) {
        executed.setErfPDFailure(e)
        return
    }
    try {
        release("PC02", executed.getCreatedErfModulePDs(), executed.getErfModulePDs())
    } catch (Exception e) {
        executed.setErfModulePDFailure(e)
        return
    }
    try {
        release("PC03", executed.getCreatedErfMainPDs(), executed.getErfMainPDs())
    } catch (Exception e) {
        executed.setErfMainPDFailure(e)
    }
}
