// Writes the logical recipe setup file in the output format R14, the default of
// EFSA.Autosetup.Output.Format (ScriptProxy.generateRecipeSetupFiles).
// Binding in: erfSpec; logicalRecipes (List<LogicalRecipe> of RecipeSetupCompiler.groovy);
// includeComments (boolean: a "#" header line); the constants of SetupConstants.json.
// Out: result, a TextDocumentBundle with one semicolon separated file, a line per recipe setting.
import com.jalderia.erfsa.serializables.support.TextDocument
import com.jalderia.erfsa.serializables.support.TextDocumentBundle

String prefix = erfSpec.getSpecSystem().getSPECID() ? erfSpec.getSpecSystem().getSPECID() + "_" + erfSpec.getSpecSystem().getSPECREV() + "_" : ""
def doc = TextDocument.create(prefix + "LogicalRecipe.csv", "ERF logical recipes")
if (includeComments) {
    doc.append("# LogicalRecipe;Description;RecipeType;Equipment;MachineRecipe;RecipeParameters\n")
}
for (recipe in (logicalRecipes ?: [])) {
    for (setting in recipe.getDefaultRecipeSettings().values()) {
        def parameters = (setting.getRecipeParameter() ?: []).collect { it.getName() + "=" + (it.getValue() ?: "") }.join(",")
        doc.append([recipe.getId().getIdentifier(), recipe.getDescription(), recipe.getRecipeType(), setting.getEquipment(),
                    setting.getEquipmentRecipe(), parameters].collect { it == null ? "" : it }.join(";") + "\n")
    }
}
def bundle = TextDocumentBundle.create(prefix + "RecipeSetup")
bundle.add(doc)
result = bundle
