// Pre-compiler of the rework master data (ReworkMasterDataService, run by ScriptProxy.compileSetup
// before SetupCompiler.groovy). Binding in/out: spec (SerializableErfSpec); the constants of
// SetupConstants.json. A PD with reworks but no rework or process limit gets the default limits.
for (pd in spec.getPDListMgr().getAllPDs()) {
    if (pd.getReworks()) {
        if (pd.getReworkCount() == null) {
            pd.setReworkCount(SETUP_MAINPD_DEFAULT_REWORK_LIMIT as Integer)
        }
        if (pd.getProcessCount() == null) {
            pd.setProcessCount(SETUP_MAINPD_DEFAULT_PROC_LIMIT as Integer)
        }
    }
}
