// Executes a compiled SM cleanup (ScriptProxy.autoCleanupExecute, MuxMgr).
// Binding in: paramContext (CleanupContext: compilation result, M-UX service); the execution result is
// filled in place with a ResultItem per object (Info when done, Error with the failure).
// The branches are first detached from the production main PDs, then the ERF objects are deleted
// from production in the order main PDs, module PDs, PDs, logical recipes.
import com.jalderia.erfsa.bl.autocleanup.ResultItem
import com.jalderia.erfsa.bl.mux.MuxUtils

def mux = paramContext.getMuxService()
def compiled = paramContext.getCleanupCompilationResult()
def executed = paramContext.getCleanupExecutionResult()
executed.initializeWith(compiled)

def run = { Map results, oi, String done, Closure action ->
    try {
        action()
        results.put(oi, new ResultItem(ResultItem.Severity.Info, done))
    } catch (Exception e) {
        results.put(oi, new ResultItem(ResultItem.Severity.Error, String.valueOf(e.getMessage())))
    }
}

for (production in compiled.getProductionMainPDs()) {
    def branches = compiled.getRouteDetachments().get(production).collect { it.getIdentifier() }
    run(executed.getProductionMainPDs(), production, "ERF branches " + branches + " detached") {
        MuxUtils.detachErfFromMainPD(mux, production, branches)
    }
}
for (oi in compiled.getErfMainPDs()) {
    run(executed.getErfMainPDs(), oi, "deleted") { MuxUtils.deleteErfObjects(mux, "PC03", [oi]) }
}
for (oi in compiled.getErfModulePDs()) {
    run(executed.getErfModulePDs(), oi, "deleted") { MuxUtils.deleteErfObjects(mux, "PC02", [oi]) }
}
for (oi in compiled.getErfPDs()) {
    run(executed.getErfPDs(), oi, "deleted") { MuxUtils.deleteErfObjects(mux, "PC01", [oi]) }
}
for (oi in compiled.getErfLRs()) {
    run(executed.getErfLRs(), oi, "deleted") { MuxUtils.deleteErfObjects(mux, "EQ10", [oi]) }
}
