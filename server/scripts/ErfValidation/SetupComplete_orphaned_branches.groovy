// Validator "Orphaned branches in SiView setup" (EMService.validateSVSetup).
// Binding in: paramContext (ValidationContext: the ERF with its SiView setup, the branches (split lot
// names) of the setup shown).
// A branch of the setup that no split lot of the ERF uses any more is orphaned.
def used = paramContext.getErfSpec().getPDListMgr().getUsedSplitLotnames()
for (branch in paramContext.getBranches()) {
    if (!used.contains(branch)) {
        paramContext.addMessage("Branch {0} is set up in SiView but not used by the ERF.").withParameters(branch).withContext(branch)
    }
}
