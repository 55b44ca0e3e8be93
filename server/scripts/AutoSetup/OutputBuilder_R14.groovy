// Writes the setup files of a compiled setup in the output format R14, the default of
// EFSA.Autosetup.Output.Format (ScriptProxy.generateSetupFiles).
// Binding in: setup (GeneratedSetup); includeComments (boolean: a "#" header line naming the
// columns); the constants of SetupConstants.json. Out: result, a TextDocumentBundle with three
// semicolon separated files: the main PDs, their modules and their operations.
import com.jalderia.erfsa.serializables.support.TextDocument
import com.jalderia.erfsa.serializables.support.TextDocumentBundle

def line = { TextDocument doc, List values -> doc.append(values.collect { it == null ? "" : String.valueOf(it) }.join(";") + "\n") }
String prefix = setup.getSpecID() ? setup.getSpecID() + "_" + setup.getSpecRev() + "_" : ""

def mainPDs = TextDocument.create(prefix + "MainPD.csv", "Main PDs")
def modules = TextDocument.create(prefix + "MainPDModule.csv", "Modules of the main PDs")
def operations = TextDocument.create(prefix + "MainPDOperation.csv", "Operations of the main PDs")
if (includeComments) {
    mainPDs.append("# MainPD;LotName;Description;DynamicRoute;Owner;UserGroup;LastComment\n")
    modules.append("# MainPD;ModuleNo;ModulePD;StageID\n")
    operations.append("# MainPD;OpeNo;PD;Department;PDType;LogicalRecipe;StageID;PhotoLayer;CarrierCategory\n")
}
for (mainPD in setup.getBranches()) {
    String id = mainPD.getId().getIdentifier()
    def attributes = mainPD.getAttributes()
    line(mainPDs, [id, mainPD.getLotName(), attributes.getDescription(), attributes.isDynamicRoute() ? "1" : "0",
                   attributes.getOwnerUserID(), SETUP_USER_GROUP, SETUP_LAST_COMMENT])
    for (module in mainPD.getMainPDModules()) {
        line(modules, [id, module.getModuleOperationNo(), module.getModulePD().getId().getIdentifier(), module.getStageID()])
    }
    for (operation in mainPD.getMainPDOperations()) {
        def pd = operation.getPd().getAttributes()
        line(operations, [id, operation.getOpeNoSV(), operation.getPd().getId().getIdentifier(), pd.getDepartment(), pd.getPDType(),
                          pd.getDefaultLogicalRecipeId()?.getIdentifier(), operation.getStageID(), operation.getPhotoLayer(), operation.getCarrierCategory()])
    }
}

def bundle = TextDocumentBundle.create(prefix + "Setup")
bundle.add(mainPDs)
bundle.add(modules)
bundle.add(operations)
result = bundle
