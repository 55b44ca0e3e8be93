/*
 * Runs as a wizard background task: it compiles logical recipes from the spec in the binding
 * through the server interface, then generates the recipe setup files from those recipes. Both
 * results are put back into the binding under "GeneratedRecipes" and "TextDocumentBundle" for
 * later cards.
 */
package com.jalderia.erfsa.client.gui.autosetup;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.workerwizard.AbstractBackgroundTask;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setup.LogicalRecipe;
import com.jalderia.erfsa.serializables.support.TextDocumentBundle;

import java.util.List;
import java.util.Map;

public class GenerateRecipeSetupCsvTask extends AbstractBackgroundTask
{
	public GenerateRecipeSetupCsvTask()
	{
		setShortDescription("Generating SiView recipe setup CSV import files...");
		setInitialized(true);
	}

	@Override
	protected void onExecute(Map<String, Object> binding) throws Exception
	{
		final ErfsaService erfsaService = (ErfsaService) binding.get("ErfsaInterface");
		final SerializableErfSpec spec = (SerializableErfSpec) binding.get("SerializableErfSpec");

		// Compiling must come first because the file generation below takes these recipes as
		// input; exceptions from either call propagate out of onExecute.
		List<LogicalRecipe> logicalRecipes = erfsaService.getServerInterface().compileRecipeSetup(spec);
		binding.put("GeneratedRecipes", logicalRecipes);
		// Built from the recipes just stored, so the bundle always matches the "GeneratedRecipes"
		// entry.
		TextDocumentBundle files = erfsaService.getServerInterface().generateRecipeSetupFiles(spec, logicalRecipes, true);
		binding.put("TextDocumentBundle", files);
	}

	@Override
	public boolean isRepeatable()
	{
		return false;
	}

}
