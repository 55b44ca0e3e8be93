// Validator of the RMS recipe check (EMService.validateErfSpecOnApprove / OnLotAttachGeneral, when
// EFSA.EnableRMSCheck is on). Binding in: paramContext (ValidationContext: the ERF, modules
// determined; the module filter on approval). Each recipe an ERF PD uses has to be available in RMS
// for every tool of the PD; the PD queries are built and sent to RIL by EMService.
import com.jalderia.ems.api.EMService
import com.jalderia.ems.bl.mq.rms.RmsExperimentData

def service = EMService.getInstance()
def erf = paramContext.getErfSpec()
String product = erf.getGeneral().getErfProduct()
def details = service.getProductDetails(product)
def experiment = new RmsExperimentData.Builder()
        .specId(erf.getSpecSystem().getSPECID() ?: null)
        .specRevision(erf.getSpecSystem().getSPECREV() ?: null)
        .product(product)
        .productGroup(details?.getProductGroupID())
        .technology(details?.getTechnologyID())
        .build()

String module = paramContext.getModuleFilter()
def pds = erf.getPDListMgr().getAllPDs().findAll { !module || it.getModule() == module }
def queries = service.createRmsPDQueries(pds, experiment)
def results = service.executeRmsPDQueries(queries)
for (int i = 0; i < queries.size(); i++) {
    def query = queries[i]
    def answer = results[i]
    def unreturned = answer.getEquipmentsForUnreturnedRecipes()
    def unavailable = answer.getEquipmentsForUnavailableRecipes()
    if (unreturned) {
        paramContext.addMessage("PD {0}: RMS gave no answer for logical recipe {1} on {2}.")
                .withParameters(query.getPDID(), query.getLogicalRecipe(), unreturned.join(", ")).withContext(query.getPDID())
    }
    if (unavailable) {
        paramContext.addMessage("PD {0}: the recipe of logical recipe {1} is not available in RMS on {2}.")
                .withParameters(query.getPDID(), query.getLogicalRecipe(), unavailable.join(", ")).withContext(query.getPDID())
    }
}
