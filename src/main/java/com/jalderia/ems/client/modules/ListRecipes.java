/*
 * Asks the EMS server for the recipe names available on one equipment and reports how many came
 * back. execute settles eqpId from the single --eqp-id argument, falling back to DEFAULT_EQP when
 * that argument is absent. execListRecipes then makes the remote call and hands the list to
 * handleEnd, and only verbose mode prints the individual names.
 */
package com.jalderia.ems.client.modules;

import com.jalderia.ems.client.args4modules.Argument;
import com.jalderia.ems.client.args4modules.ArgumentRequirement;
import com.jalderia.ems.client.args4modules.ArgumentType;
import com.jalderia.ems.client.consolecore.AbstractConsoleModule;
import com.jalderia.erfsa.serializables.ei.EIRecipeList;
import com.jalderia.erfsa.util.Helper;

import java.util.Collection;
import java.util.List;

/**
 * @category EMS-Client-Module
 * 
 * This module can be used for retrieving information<br> 
 * about the ERS (Equipment Recipe Server) recipes<br>
 * which are available on an equipment.
 */
public class ListRecipes extends AbstractConsoleModule {
	// define the short: arguments
	private static final String SHORTARG_EQ = "-eq" ;
	// define the long: arguments
	private static final String LONGARG_EQP_ID = "--eqp-id";

	private final String DEFAULT_EQP = "ETX750";  // the default equipment name

	/**
	 * Set in execute before execListRecipes reads it.
	 */
	private String eqpId = ""; // the equipment name

	
	@Override
	protected void execute(Collection<Argument> args) throws IllegalArgumentException {
		for (Argument arg : args) {
			// An absent argument selects the default equipment; there is no continue, so the name
			// check below still runs for it.
			if (!arg.isPresent()) { eqpId = DEFAULT_EQP;
				getOutStream().println("No arg. for Eqp is given.\n"+
						"So take the DEFAULT_EQP " + DEFAULT_EQP);
				}
			// A present, non-empty value replaces the default.
			if (arg.getNameLong().equals(LONGARG_EQP_ID) && !Helper.isStrEmpty(arg.getValue())) { eqpId = arg.getValue(); }
			
		}
		execListRecipes();
	}

	@Override
	protected void getArguments(Collection<Argument> argTargetCollection) {
		Argument arg = new Argument(SHORTARG_EQ, LONGARG_EQP_ID, "Equipment Id "
				+ "which is asked for recipe list at equipment (possible ERS recipes).",
				ArgumentType.STRING, ArgumentRequirement.OPTIONAL);
		argTargetCollection.add(arg);  // 0

		
	}
	private void execListRecipes() {
		printVerboseLn("call 'listRecipes' @ Eqp [" + eqpId+"]");
		EIRecipeList recipeList = null;
		// On failure recipeList stays null, so handleEnd is skipped and neither the count nor
		// DONE! is printed.
		try {
			recipeList = getEmsServer().listRecipes(eqpId);
		} catch (Exception e) {
			e.printStackTrace(getErrStream());
			getErrStream().print(e.getLocalizedMessage());
		}
		if(recipeList != null ){
			handleEnd(recipeList.getRecipeList());
		}		
	}
	/**
	 * end message
	 * @param recipeList
	 */
	private void handleEnd (List<String> recipeList){
		int cols = 0;
		// Printed in both modes; an empty list reports 0 recipes.
		getOutStream().println("result recipeList contains "+recipeList.size()+" recipes.");
		if (!isVerbose()) {
			cols = Integer.getInteger(System.getenv("COLUMNS"), 75);
			getOutStream().println("\r" + Helper.padRight("DONE!", cols));
		} else {
			for(String oneRecipe :recipeList){
				printVerboseLn(oneRecipe);
			}
			printVerboseLn("DONE!");
		}
	}	

}
