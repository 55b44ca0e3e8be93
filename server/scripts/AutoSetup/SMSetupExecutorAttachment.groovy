// Attaches the ERF branches to the production main PD (ScriptProxy.autoSetupSMExecuteAttachment,
// MuxMgr, when only the Attachment phase runs).
// Binding in: paramContext (SetupContext: compilation result with the subprocesses per production main
// PD, M-UX service, auto release flag). The execution result is filled in place.
// The ERF subprocesses (prefix "e") of each production main PD are replaced by the compiled ones at
// the operation numbers of their split PDs; the main PD is then edit completed and, with auto
// release, released.
import com.jalderia.erfsa.bl.autosetup.SetupContext
import com.jalderia.erfsa.bl.mux.MuxUtils

def mux = paramContext.getMuxService()
def executed = paramContext.getSetupExecutionResult()
def attached = []
try {
    paramContext.getSetupCompilationResult().getProductionMainPDSubprocesses().each { String mainPDID, List subprocesses ->
        def byOpeNo = subprocesses.groupBy { it.getOperation().getPd().getSourcePD().getOperId() }
        def mainPD = MuxUtils.reattachErfToMainPD(mux, mainPDID, "e", byOpeNo)
        MuxUtils.editCompleteMainObjects(mux, [mainPD])
        if (paramContext.isWithAutoRelease()) {
            MuxUtils.releaseObjects(mux, "PC03", [mainPD])
        }
        attached << mainPD
    }
} catch (Exception e) {
    executed.setProductionMainPDFailure(e)
}
def states = new LinkedHashMap()
states.put(paramContext.isWithAutoRelease() ? SetupContext.SetupImportState.Released : SetupContext.SetupImportState.Updated, attached)
executed.setProductionMainPDs(states)
