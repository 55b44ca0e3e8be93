// Validator "Litho recipe parameters" (ERF_VALIDATOR row, run on submit by ScriptProxy.validateErfSpec).
// Binding in: paramContext (ValidationContext). Each litho recipe parameter an ERF PD sets has to be
// a known litho parameter (ERF_LITHO_PARAM) and needs a value, a number for a Float parameter.
import com.jalderia.ems.api.EMService

def known = EMService.getInstance().getLithoRecipeParameters()
for (pd in paramContext.getErfSpec().getPDListMgr().getAllPDs()) {
    for (p in (pd.getLithoRecipeParams() ?: [])) {
        def definition = known.find { it.getName() == p.getName() }
        if (definition == null) {
            paramContext.addMessage("PD {0}: {1} is no litho recipe parameter.").withParameters(pd.getNamePD(), p.getName()).withContext(pd.getNamePD())
        } else if (p.getValue() == null || p.getValue().trim().isEmpty()) {
            paramContext.addMessage("PD {0}: litho recipe parameter {1} has no value.").withParameters(pd.getNamePD(), p.getName()).withContext(pd.getNamePD())
        } else if (definition.getDataType() == "Float" && !p.getValue().trim().isNumber()) {
            paramContext.addMessage("PD {0}: litho recipe parameter {1} needs a number, not {2}.").withParameters(pd.getNamePD(), p.getName(), p.getValue()).withContext(pd.getNamePD())
        }
    }
}
