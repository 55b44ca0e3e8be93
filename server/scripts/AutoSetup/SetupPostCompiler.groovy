// Completes a compiled setup after the user edited it (ScriptProxy.postCompileSetup; the setup is
// changed in place). Binding in: setup (GeneratedSetup, its dynamic flag set to the saved branch
// type); the constants of SetupConstants.json.
// Each branch main PD takes the setup's route type, and the setup owner and a description when it has none;
// it is a sub-route (flow type Sub) of type Branch, as the MES expects of an ERF branch (AttachDetachLotList).
for (mainPD in setup.getBranches()) {
    def attributes = mainPD.getAttributes()
    attributes.setDynamicRoute(setup.isDynamic())
    if (!attributes.getFlowType()) {
        attributes.setFlowType("Sub")
    }
    if (!attributes.getMainProcessDefinitionType()) {
        attributes.setMainProcessDefinitionType("Branch")
    }
    if (!attributes.getOwnerUserID()) {
        attributes.setOwnerUserID(SETUP_OWNER)
    }
    if (!attributes.getDescription()) {
        attributes.setDescription("ERF " + setup.getSpecID() + " " + setup.getSpecRev() + " branch " + mainPD.getLotName())
    }
}
