// Setup groups of a submitted ERF (ScriptProxy.getSetupGroups).
// Binding in: erfSpec (SerializableErfSpec, modules determined). Out: result, a HashSet<SetupGroupResult>:
// the setup group sets up the ERF once for each module whose PDs the ERF uses; the SV setup group
// (no module) sets up the ERF's branches in SiView where the ERF splits lots.
import com.jalderia.erfsa.serializables.SetupGroupResult

def groups = new HashSet<SetupGroupResult>()
for (pd in erfSpec.getPDListMgr().getAllPDs()) {
    if (pd.getModule()) {
        groups.add(new SetupGroupResult("SETUP", pd.getModule()))
    }
}
if (erfSpec.getPDListMgr().getErfAreas().elementsSplitMerge().hasMoreElements()) {
    groups.add(new SetupGroupResult("SVSETUP"))
}
result = groups
