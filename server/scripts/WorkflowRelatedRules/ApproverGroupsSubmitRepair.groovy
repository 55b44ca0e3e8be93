// Approver groups of a repair submit of an ERF (ScriptProxy.getApproverGroupResultsForSubmitRepair).
// Binding in: erfSpec (modules determined); approvalhistory (Vector<SpecApprovalHistory> since the last
// submit, group names without prefix, approval state "<task> <result>"); oldSpecDocument,
// newSpecDocument (DOM of the last and the new revision); approvergroups (the groups found so far).
// Out: result, the groups that have to approve the repair: the module group of each module whose PDs
// (PD elements with a MODULE attribute) the repair changed; historyNoReapprovalsNeeded, the approvals
// since the last submit of the module groups of the unchanged modules, which carry over.
import com.jalderia.erfsa.serializables.ApproverGroupResult
import com.jalderia.erfsa.serializables.ApproverGroups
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

def groups = new ApproverGroups()
if (approvergroups) {
    groups.addAll(approvergroups)
}
def carriedOver = new Vector<SpecApprovalHistory>()
def modules = erfSpec.getPDListMgr().getAllPDs().collect { it.getModule() }.findAll { it }.unique()
for (module in modules) {
    String group = "MODULE" + module
    if (unchanged(module)) {
        carriedOver.addAll((approvalhistory ?: []).findAll { h ->
            def state = (h.getApprovalstate() ?: "").tokenize(" ")
            state && state[-1] == "APPROVED" && h.getRolenames()?.contains(group)
        })
    } else {
        groups.add(new ApproverGroupResult(group, "repair", module))
    }
}
result = groups
historyNoReapprovalsNeeded = carriedOver
