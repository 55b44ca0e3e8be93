// Setup groups of a repair submit of an ERF (ScriptProxy.getSetupGroupsForSubmitRepair).
// Binding in: erfSpec (modules determined); approvalhistory (Vector<SpecApprovalHistory> since the last
// submit, group names without prefix, approval state "<task> <result>"); oldSpecDocument,
// newSpecDocument (DOM of the last and the new revision).
// Out: result, a HashSet<SetupGroupResult>, one setup per module; a module whose PDs (PD elements with
// a MODULE attribute) are unchanged needs no new setup once the setup group has completed a setup
// since the last submit, whose approvals then carry over (historyNoReapprovalsNeeded). The SV setup
// group (no module) sets up the new revision's branches in SiView where the ERF splits lots.
import com.jalderia.erfsa.serializables.SetupGroupResult
import com.jalderia.specsys.entities.SpecApprovalHistory
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory

def pdsOfModule = { doc, String module ->
    def nodes = XPathFactory.newInstance().newXPath().evaluate("//PD[@MODULE='" + module + "']", doc, XPathConstants.NODESET)
    (0..<nodes.getLength()).collect { nodes.item(it) }
}
def unchanged = { String module ->
    def before = pdsOfModule(oldSpecDocument, module)
    def after = pdsOfModule(newSpecDocument, module)
    before.size() == after.size() && (0..<before.size()).every { before[it].isEqualNode(after[it]) }
}
def setupsDone = (approvalhistory ?: []).findAll { h ->
    def state = (h.getApprovalstate() ?: "").tokenize(" ")
    state && state[0] == "Setup" && state[-1] == "APPROVED" && h.getRolenames()?.contains("SETUP")
}

def groups = new HashSet<SetupGroupResult>()
def carriedOver = new Vector<SpecApprovalHistory>()
def modules = erfSpec.getPDListMgr().getAllPDs().collect { it.getModule() }.findAll { it }.unique()
for (module in modules) {
    if (setupsDone && unchanged(module)) {
        carriedOver.addAll(setupsDone.findAll { !carriedOver.contains(it) })
    } else {
        groups.add(new SetupGroupResult("SETUP", module))
    }
}
if (erfSpec.getPDListMgr().getErfAreas().elementsSplitMerge().hasMoreElements()) {
    groups.add(new SetupGroupResult("SVSETUP"))
}
result = groups
historyNoReapprovalsNeeded = carriedOver
