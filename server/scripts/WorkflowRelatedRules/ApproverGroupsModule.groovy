// Approver group rule: each module whose PDs the ERF uses approves the ERF
// (listed in AllActivatedApproverGroupRules.groovy).
// Binding in: erfSpec (SerializableErfSpec, modules determined); bindingApproverGroups
// (ApproverGroups), to which the groups are added. Group names are without the LDAP prefix.
import com.jalderia.erfsa.serializables.ApproverGroupResult

for (pd in erfSpec.getPDListMgr().getAllPDs()) {
    String module = pd.getModule()
    if (module) {
        bindingApproverGroups.add(new ApproverGroupResult("MODULE" + module, "PD " + pd.getNamePD(), module))
    }
}
