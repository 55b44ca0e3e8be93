// Recovers the production main PDs of a failed SM cleanup (ScriptProxy.autoCleanupRecover, MuxMgr).
// Binding in: paramContext (CleanupContext with its execution result, M-UX service); the recovery
// result is filled in place. Each production main PD whose detachment did not succeed has its edits
// rolled back and is checked in again (MuxUtils.recoverMainPDs).
import com.jalderia.erfsa.bl.autocleanup.ResultItem
import com.jalderia.erfsa.bl.mux.MuxUtils

def mux = paramContext.getMuxService()
def recovered = paramContext.getCleanupRecoveryResult().getProductionMainPDs()
paramContext.getCleanupExecutionResult().getProductionMainPDs().each { oi, item ->
    if (item == null || item.getSeverity() != ResultItem.Severity.Info) {
        try {
            MuxUtils.recoverMainPDs(mux, [oi])
            recovered.put(oi, new ResultItem(ResultItem.Severity.Info, "recovered"))
        } catch (Exception e) {
            recovered.put(oi, new ResultItem(ResultItem.Severity.Error, String.valueOf(e.getMessage())))
        }
    }
}
