// Compiles the SiView SM objects of an ERF to clean up (ScriptProxy.autoCleanupCompile, MuxMgr).
// Binding in: paramContext (CleanupContext: the ERF with its SiView setup, cleanup mode, M-UX
// service); the compilation result is filled in place.
// The ERF objects are the branch main PDs (SV main PD names with the ERF prefix "e") that the SM
// knows, the ERF module PDs and PDs they use and the ERF logical recipes of the ERF's PDs. In Full mode the branches are also detached from the
// ERF's production main PD; in UnusedObjects mode branches still attached to it are left alone.
import com.ibm.siview.workflow.connector.siviewproxy.client.BrFieldSearchCriterias_struct
import com.jalderia.ems.mux.Mux
import com.jalderia.ems.mux.MuxOI
import com.jalderia.erfsa.bl.autocleanup.CleanupContext

def mux = paramContext.getMuxService()
def proxy = mux.getMuxSmProxy()
def user = mux.getMuxSmUser()
def erf = paramContext.getErfSpec()
def compiled = paramContext.getCleanupCompilationResult()
boolean full = paramContext.getCleanupMode() == CleanupContext.CleanupMode.Full
def isErf = { String id -> id != null && id.startsWith("e") }
def idsOf = { String classId, String pattern ->
    proxy.txGetObjectIds(classId, Mux.searchCriteria([Mux.fieldSearchCriteria("BR_FIELD_ENTITY_IDENTIFIER", [pattern] as String[])] as BrFieldSearchCriterias_struct[]), user)
}

// branches attached to the production main PD
String productionId = erf.getGeneral().getErfPrimaryRoute()
def production = productionId && !idsOf("PC03", productionId).isEmpty() ? MuxOI.forMainPD(productionId) : null
def attached = [] as Set
if (production != null) {
    def info = proxy.txGetObjectInfoForMainObject("PC03", [production], user)[0]
    for (operation in (info.getClassInfo().getMainProcessOperations() ?: [])) {
        for (sub in (operation.getSubProcessDefinitions() ?: [])) {
            attached << sub.getMainProcessDefinition().getIdentifier()
        }
    }
}

def branches = erf.getPDListMgr().getErfAreas().getAllSplitMergeLots().collect { it.getPDList()?.getNameMainPD_SV() }.findAll { isErf(it) }.unique()
def modulePDs = [] as LinkedHashSet
def pds = [] as LinkedHashSet
def detach = []
for (branch in branches) {
    if (idsOf("PC03", branch).isEmpty() || (!full && attached.contains(branch))) {
        continue
    }
    def oi = MuxOI.forMainPD(branch)
    compiled.getErfMainPDs().add(oi)
    if (attached.contains(branch)) {
        detach << oi
    }
    def info = proxy.txGetObjectInfoForMainObject("PC03", [oi], user)[0].getClassInfo()
    for (module in (info.getModuleProcessDefinitions() ?: [])) {
        if (isErf(module.getModuleProcessDefinition()?.getIdentifier())) {
            modulePDs << module.getModuleProcessDefinition().getIdentifier()
        }
    }
    for (operation in (info.getMainProcessOperations() ?: [])) {
        if (isErf(operation.getProcessDefinition()?.getIdentifier())) {
            pds << operation.getProcessDefinition().getIdentifier()
        }
    }
}
if (full && production != null && !detach.isEmpty()) {
    compiled.getProductionMainPDs().add(production)
    compiled.getRouteDetachments().put(production, detach)
}
modulePDs.each { compiled.getErfModulePDs().add(MuxOI.forModulePD(it)) }
pds.each { compiled.getErfPDs().add(MuxOI.forPD(it)) }
erf.getPDListMgr().getAllPDs().collect { it.getLogicalRecipeId_SV() }.findAll { isErf(it) }.unique().each {
    if (!idsOf("EQ10", it).isEmpty()) {
        compiled.getErfLRs().add(MuxOI.forLR(it))
    }
}
