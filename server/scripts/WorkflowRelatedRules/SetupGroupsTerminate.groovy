// Setup groups of an ERF sent to termination (ScriptProxy.getSetupGroupsForTerminate).
// Binding in: erfSpec (SerializableErfSpec, modules determined); stateChangeExistsInAppBySetup (boolean,
// the ERF was once in approval by setup). Out: result, a HashSet<SetupGroupResult>: the setup group
// cleans up each module, but only when a setup can have been made.
import com.jalderia.erfsa.serializables.SetupGroupResult

def groups = new HashSet<SetupGroupResult>()
if (stateChangeExistsInAppBySetup) {
    for (pd in erfSpec.getPDListMgr().getAllPDs()) {
        if (pd.getModule()) {
            groups.add(new SetupGroupResult("SETUP", pd.getModule()))
        }
    }
}
result = groups
