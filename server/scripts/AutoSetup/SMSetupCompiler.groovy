// Compiles the objects to set up in the SiView SM (ScriptProxy.autoSetupSMCompile, MuxMgr).
// Binding in: paramContext (SetupContext: the ERF, its generated setup, the ERF logical recipes, the
// M-UX service); the compilation result is filled in place.
// The ERF objects are those whose identifier has the ERF prefix "e": the logical recipes, the PDs
// and module PDs of the branch main PDs, and the branch main PDs. Each branch is attached to the
// ERF's production main PD at the operation of its split PD and joins it again at its merge PD.
import com.jalderia.erfsa.serializables.siview.setup.ExportPD
import com.jalderia.erfsa.serializables.siview.setup.ExportSubProcess
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation

def setup = paramContext.getGeneratedSetup()
def compiled = paramContext.getSetupCompilationResult()
def isErf = { String id -> id != null && id.startsWith("e") }

compiled.getErfLRs().addAll((paramContext.getLogicalRecipes() ?: []).findAll { isErf(it.getId().getIdentifier()) })
def pds = new LinkedHashMap()
def modulePDs = new LinkedHashMap()
for (mainPD in setup.getBranches()) {
    if (!isErf(mainPD.getId().getIdentifier())) {
        continue
    }
    compiled.getErfMainPDs().add(mainPD)
    for (module in mainPD.getMainPDModules()) {
        def modulePD = module.getModulePD()
        if (isErf(modulePD.getId().getIdentifier())) {
            modulePDs.putIfAbsent(modulePD.getId().getIdentifier(), modulePD)
        }
        for (operation in modulePD.getModulePDOperations()) {
            if (isErf(operation.getPd().getId().getIdentifier())) {
                pds.putIfAbsent(operation.getPd().getId().getIdentifier(), operation.getPd())
            }
        }
    }
    def split = mainPD.getSourceBranch()?.getParent()
    if (split?.getSplitPD() != null && setup.getMainPD()) {
        def splitOperation = new MainPDOperation()
        splitOperation.setPd(new ExportPD(split.getSplitPD()))
        def join = mainPD.getSourceBranch().getJoinPD() ?: split.getMergePD()
        def subprocess = new ExportSubProcess.Builder()
                .operation(splitOperation)
                .mainPDID(mainPD.getId().getIdentifier())
                .joinOpeNo(join == null ? "" : join.getOperId())
                .build()
        compiled.getProductionMainPDSubprocesses().computeIfAbsent(setup.getMainPD(), { new ArrayList<ExportSubProcess>() }).add(subprocess)
    }
}
compiled.getErfPDs().addAll(pds.values())
compiled.getErfModulePDs().addAll(modulePDs.values())
