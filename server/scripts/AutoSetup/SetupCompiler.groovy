// Compiles the SiView setup of an ERF (ScriptProxy.compileSetup, after the master data pre-compilers).
// Binding in: erfSpec (SerializableErfSpec with its SiView setup: SV main PD, PD and module PD names
// and SV operation numbers); the constants of SetupConstants.json. The server's EMService gives a
// standard (perSpec) SV logical recipe: the PD's default logical recipe in the ERF's product context.
// Out: result, a GeneratedSetup with one ExportMainPD per branch (split lot) of the ERF. Each PD of a
// branch becomes an operation of the branch's main PD and of the module PD it belongs to, in route
// order, so main PD operations and module PD operations pair up (GeneratedSetup.adjustRouteData).
import com.jalderia.ems.api.EMService
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD
import com.jalderia.erfsa.serializables.siview.setup.ExportModulePD
import com.jalderia.erfsa.serializables.siview.setup.ExportPD
import com.jalderia.erfsa.serializables.siview.setup.GeneratedSetup
import com.jalderia.erfsa.serializables.siview.setup.MainPDModule

def setup = new GeneratedSetup()
setup.setSpecID(erfSpec.getSpecSystem().getSPECID() ?: "")
setup.setSpecRev(erfSpec.getSpecSystem().getSPECREV() ?: "")
setup.setMainPD(erfSpec.getGeneral().getErfPrimaryRoute() ?: "")
setup.setDynamic(erfSpec.getGeneral().isBranchTypeDynamic())
def service = EMService.getInstance()
def product = erfSpec.getGeneral().getErfProductDetails(service, true)

// the split lots below a PD list, depth first
def branchesOf
branchesOf = { pdList ->
    def found = []
    for (int i = 0; i < pdList.getPSMListSize(); i++) {
        def sm = pdList.getListPSMs().getSplitMerge(i)
        for (int j = 0; j < sm.getSplitMergeLotCount(); j++) {
            def sml = sm.getSplitMergeLot(j)
            found << sml
            found.addAll(branchesOf(sml.getPDList()))
        }
    }
    found
}

def areas = erfSpec.getPDListMgr().getErfAreas()
for (int a = 0; a < areas.getSplitMergeLotCount(); a++) {
    for (branch in branchesOf(areas.getSplitMergeLot(a).getPDList())) {
        def pdList = branch.getPDList()
        String mainPDId = pdList.getNameMainPD_SV() ?: pdList.getNameMainPD()
        def mainPD = new ExportMainPD(mainPDId, branch, setup)
        mainPD.setLotName(branch.getLotname())

        ExportModulePD modulePD = null
        for (pd in pdList.getAllPDsWithoutRecursion()) {
            def exportPD = new ExportPD(pd)
            exportPD.getAttributes().setDepartment(pd.getModule())
            exportPD.getAttributes().setPDType(pd.getPdType())
            String logicalRecipe = pd.isStandard_SVLogicalRecipe() ? service.getDefaultLogicalRecipeByContext(pd.getNamePD(), product) : pd.getSVLogicalRecipe()
            if (logicalRecipe) {
                exportPD.getAttributes().setDefaultLogicalRecipeId(logicalRecipe)
            }
            // the SV operation number is "<module no>.<pd no>"
            String opeNo = pd.getOperId_SV() ?: pd.getOperId() ?: ""
            String moduleNo = opeNo.contains(".") ? opeNo.substring(0, opeNo.indexOf(".")) : opeNo
            String pdNo = opeNo.contains(".") ? opeNo.substring(opeNo.indexOf(".") + 1) : ""
            String modulePDId = pd.getModulePDid() ?: pd.getModule()
            if (modulePD == null || modulePD.getId().getIdentifier() != modulePDId || modulePD.getParent().getOrigModuleOperationNo() != moduleNo) {
                modulePD = new ExportModulePD(modulePDId)
                def module = new MainPDModule(mainPD, modulePD, moduleNo)
                module.setStageID(SETUP_MAINPD_OPE_STAGE_ID)
                mainPD.addModule(module)
            }
            def moduleOperation = modulePD.createAndAddOperation(exportPD)
            moduleOperation.setOperationNo(pdNo)
            moduleOperation.setCorrespondingOpeNo(SETUP_MODPD_CORR_OPE_NO)
            moduleOperation.setRecycleSamplingOpeNo(SETUP_MODPD_RECYCLE_SAMPLE)
            def mainOperation = mainPD.createAndAddOperation(exportPD)
            mainOperation.setStageID(SETUP_MAINPD_OPE_STAGE_ID)
        }
        setup.addBranch(mainPD)
    }
}
result = setup
