// Post-compiler of the carrier category master data (CarrierCategoryMasterDataService, run by
// ScriptProxy.compileSetup after SetupCompiler.groovy).
// Binding in/out: setup (GeneratedSetup); the constants of SetupConstants.json.
// Each main PD operation takes the carrier category the ERF sets for its PD, else the SiView one.
for (mainPD in setup.getBranches()) {
    for (operation in mainPD.getMainPDOperations()) {
        def pd = operation.getPd().getSourcePD()
        if (pd != null) {
            operation.setCarrierCategory(pd.getCarrierCategory() ?: pd.getCarrierCategory_SV())
        }
    }
}
