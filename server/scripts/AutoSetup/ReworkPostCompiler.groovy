// Post-compiler of the rework master data (ReworkMasterDataService, run by ScriptProxy.compileSetup
// after SetupCompiler.groovy). Binding in/out: setup (GeneratedSetup); the constants of
// SetupConstants.json. The reworks of each PD become rework processes of its main PD operation
// (rework route, joining at the SV operation number of the join PD), with the PD's rework and
// process limits and its responsible operation.
import com.jalderia.erfsa.serializables.siview.setup.ExportReworkProcess
import com.jalderia.erfsa.serializables.siview.setup.ProcessCount
import com.jalderia.erfsa.serializables.siview.setup.ReworkCount

for (mainPD in setup.getBranches()) {
    for (operation in mainPD.getMainPDOperations()) {
        def pd = operation.getPd().getSourcePD()
        if (pd == null || !pd.getReworks()) {
            continue
        }
        for (rework in pd.getReworks()) {
            def join = rework.getJoinOperation()
            operation.addReworkProcess(new ExportReworkProcess(rework.getReworkRoute(), join == null ? "" : (join.getOperId_SV() ?: join.getOperId())))
        }
        if (pd.getReworkCount() != null) {
            operation.addReworkCount(new ReworkCount("Default", pd.getReworkCount()))
        }
        if (pd.getProcessCount() != null) {
            operation.addProcessCount(new ProcessCount("Default", pd.getProcessCount()))
        }
        if (pd.getResponsibleOperation() != null) {
            operation.setResponsibleOperationNumber(pd.getResponsibleOperation().getOperId_SV() ?: pd.getResponsibleOperation().getOperId())
        }
    }
}
