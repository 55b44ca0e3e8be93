// Post-compiler of the contamination control master data (ContaminationCtrlMasterDataService, run by
// ScriptProxy.compileSetup after SetupCompiler.groovy).
// Binding in/out: setup (GeneratedSetup); the constants of SetupConstants.json.
// The contamination control values the ERF sets for a PD become route operation user data of its
// main PD operation (replacing user data of the same name).
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.contaminationctrl.ContaminationCtrlUtil

for (mainPD in setup.getBranches()) {
    for (operation in mainPD.getMainPDOperations()) {
        def pd = operation.getPd().getSourcePD()
        def udata = ContaminationCtrlUtil.convertToUData(operation.getPd().getId().getIdentifier(), pd?.getContaminationCtrl())
        if (udata) {
            def list = new ArrayList(operation.getRouteOperationUserData() ?: [])
            list.removeAll { old -> udata.any { it.getName() == old.getName() } }
            list.addAll(udata)
            operation.setRouteOperationUserData(list)
        }
    }
}
