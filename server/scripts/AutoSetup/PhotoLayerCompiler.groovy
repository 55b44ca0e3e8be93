// Post-compiler of the photo layer master data (PhotoLayerMasterDataService, run by
// ScriptProxy.compileSetup after SetupCompiler.groovy).
// Binding in/out: setup (GeneratedSetup); the constants of SetupConstants.json.
// Each main PD operation takes the photo layer the ERF sets for its PD, else the SiView one.
for (mainPD in setup.getBranches()) {
    for (operation in mainPD.getMainPDOperations()) {
        def pd = operation.getPd().getSourcePD()
        if (pd != null) {
            operation.setPhotoLayer(pd.getPhotoLayer() ?: pd.getPhotoLayer_SV())
        }
    }
}
