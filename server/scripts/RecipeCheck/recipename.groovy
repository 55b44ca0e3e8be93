// Names the logical recipe and the machine recipe of an ERF PD (ScriptProxy.generateRecipeName, from
// SrvRecipeSpecService and SVSetupRecipeNames).
// Binding in (strings): ErfID, ModuleName, ModuleLetter, viewOnly, separatedLine, RecipeType, PD,
// MultiPDNr, SplitLot, Tool, ToolGroup, ToolType, logicalRecipe, logicReciVersion, RecipeNameSpace,
// MachineRecipe, Version (callers may leave some out).
// Out: LogicalRecipeName, LogicalRecipeVersion, RecipeNameSpace, MachineRecipe, Version.
// A PD processed with its standard recipe, and a view-only line, keep the names they have. Any
// other recipe kind gets the ERF logical recipe "e<ErfID>-<PD>[-<MultiPDNr>]-<SplitLot>" (ERF objects carry the prefix "e"), version
// 01. An empty recipe name space is made from the module letter ("E" + letter); a machine recipe
// without a version gets 01.
def input = { String name -> binding.hasVariable(name) && binding.getVariable(name) != null ? String.valueOf(binding.getVariable(name)) : "" }

String logical = input("logicalRecipe")
String logicalVersion = input("logicReciVersion")
if (input("RecipeType") != "STANDARD" && input("viewOnly") != "yes") {
    logical = "e" + input("ErfID") + "-" + input("PD") + (input("MultiPDNr") ? "-" + input("MultiPDNr") : "") + (input("SplitLot") ? "-" + input("SplitLot") : "")
    logicalVersion = "01"
}
String nameSpace = input("RecipeNameSpace")
if (!nameSpace && input("ModuleLetter")) {
    nameSpace = "E" + input("ModuleLetter")
}

LogicalRecipeName = logical
LogicalRecipeVersion = logicalVersion
RecipeNameSpace = nameSpace
MachineRecipe = input("MachineRecipe")
Version = input("Version") ?: "01"
