// Approver groups of a resubmitted ERF (ScriptProxy.getApproverGroupResultsForResubmit).
// Binding in: erfSpec; approvalhistory (Vector<SpecApprovalHistory> since the last submit, group names
// without prefix, approval state "<task> <result>"); oldSpecDocument, newSpecDocument (the stored spec
// of the last revision and the new one, DOM); bindingApproverGroups (the groups of the approver rules).
// Out: result, the groups that have to approve again; historyNoReapprovalsNeeded, the approvals that
// carry over to the new revision. A group's approval carries over when it approved since the last
// submit and none of the PDs of its modules (PD elements with a MODULE attribute) changed.
import com.jalderia.erfsa.serializables.ApproverGroupResult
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
def approvalsOf = { String group ->
    (approvalhistory ?: []).findAll { h ->
        def state = (h.getApprovalstate() ?: "").tokenize(" ")
        state && state[-1] == "APPROVED" && h.getRolenames()?.contains(group)
    }
}

def groups = new ArrayList<ApproverGroupResult>()
def carriedOver = new Vector<SpecApprovalHistory>()
for (group in bindingApproverGroups) {
    def approvals = approvalsOf(group.getApproverGroupName())
    if (approvals && group.getModules().every { unchanged(it) }) {
        carriedOver.addAll(approvals)
    } else {
        groups.add(group)
    }
}
result = groups
historyNoReapprovalsNeeded = carriedOver
