// Repairs the PD positions of an ERF against the current SiView routes (ScriptProxy.repairErf).
// Binding in: erfSpec (SerializableErfSpec); the constants of SetupConstants.json.
// Out: result, a RepairErfResult on a copy of the ERF: a PD whose operation number or module PD on
// its main PD changed in SiView is moved to its current position (a RepairErfItem with the PD before
// and after); a PD that is no longer on its main PD, or is there more than once, is unrepairable.
import com.jalderia.ems.api.EMService
import com.jalderia.erfsa.bl.splitting.PD
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec
import com.jalderia.erfsa.serializables.siview.setup.RepairErfItem
import com.jalderia.erfsa.serializables.siview.setup.RepairErfResult

def repaired = new RepairErfResult()
def spec = new SerializableErfSpec(erfSpec)
repaired.setErfSpec(spec)

for (pd in spec.getPDListMgr().getAllPDs()) {
    def operations = EMService.getInstance().findRouteOperationsByPDID(pd.getNamePD()).findAll { it.getMainPDID() == pd.getNameMainPD() }
    if (operations.any { it.getOpeNo() == pd.getOperId() && it.getModulePDID() == pd.getModulePDid() }) {
        continue
    }
    if (operations.size() == 1) {
        def before = new PD(pd)
        pd.setOperId(operations[0].getOpeNo())
        pd.setModulePDid(operations[0].getModulePDID())
        repaired.addRepairItem(new RepairErfItem(before, pd))
    } else {
        repaired.addUnrepairablePD(pd)
    }
}
result = repaired
