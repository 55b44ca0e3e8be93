// Compiles the ERF logical recipes of an ERF (ScriptProxy.compileRecipeSetup).
// Binding in: erfSpec (SerializableErfSpec, logical recipes generated); the constants of
// SetupConstants.json. Out: result, a List<LogicalRecipe>: one per ERF logical recipe (the SV
// logical recipe id of a PD not processed with its standard recipe), whose default setting runs
// the PD's tool recipe with the recipe parameters the ERF sets, on the PD's tool when it names one.
import com.jalderia.erfsa.serializables.siview.setup.LogicalRecipe
import com.jalderia.erfsa.serializables.siview.setup.RecipeSetting

def recipes = new LinkedHashMap<String, LogicalRecipe>()
for (pd in erfSpec.getPDListMgr().getAllPDs()) {
    String id = pd.getLogicalRecipeId_SV()
    if (pd.hasStandardRecipe() || !id || recipes.containsKey(id) || SETUP_PD_RECIPE_DUMMIES.contains(id)) {
        continue
    }
    def setting = new RecipeSetting.RecipeSettingBuilder(pd.getToolRecipe())
    if (!pd.isStandard_ToolId()) {
        setting.setEquipment(pd.getToolId())
    }
    setting.setRecipeParameter(new TreeSet(pd.getRecipeParameters() ?: []))
    def settings = new LinkedHashMap<String, RecipeSetting>()
    settings.put(pd.getToolRecipe(), setting.createRecipeSetting())
    recipes.put(id, new LogicalRecipe.LogicalRecipeBuilder(id)
            .setDescription("ERF " + erfSpec.getSpecSystem().getSPECID() + " " + pd.getNamePD())
            .setRecipeType(pd.getKindOfRecipe())
            .setDefaultRecipeSettings(settings)
            .createLogicalRecipe())
}
result = new ArrayList<LogicalRecipe>(recipes.values())
