// Setup groups of a canceled ERF (ScriptProxy.getSetupGroupsForCancel).
// Binding in: approvalhistory (Vector<SpecApprovalHistory> since the last submit, group names without
// prefix; approval state "<task> <result>"). Out: result, a HashSet<SetupGroupResult>: each group
// that completed a setup cleans it up again.
import com.jalderia.erfsa.serializables.SetupGroupResult

def groups = new HashSet<SetupGroupResult>()
for (h in (approvalhistory ?: [])) {
    def state = (h.getApprovalstate() ?: "").tokenize(" ")
    if (state && state[0] == "Setup" && state[-1] == "APPROVED") {
        for (role in h.getRolenames()) {
            groups.add(new SetupGroupResult(role))
        }
    }
}
result = groups
