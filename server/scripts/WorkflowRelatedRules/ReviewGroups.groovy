// Review groups of a submitted ERF (ScriptProxy.getReviewGroups).
// Binding in: erfSpec (SerializableErfSpec). Out: result, a HashSet<ReviewGroupResult>.
// Group names are given without the LDAP group prefix; the workflow adds it.
import com.jalderia.erfsa.serializables.ReviewGroupResult

// every ERF is reviewed by the ERF administrators; the client sets erfAdminReviewAutoApprove to 1
// when the admin review is to be approved automatically
def groups = new HashSet<ReviewGroupResult>()
groups.add(new ReviewGroupResult("ERF_ADMIN", erfSpec.getErfAdminReviewAutoApprove() == 1))

result = groups
