// The approver group rules in force (ScriptProxy.getActivatedApprovalRules).
// Out: result, an ArrayList<String> of rule scripts in this folder, run in this order.
result = new ArrayList<String>(["ApproverGroupsModule.groovy"])
