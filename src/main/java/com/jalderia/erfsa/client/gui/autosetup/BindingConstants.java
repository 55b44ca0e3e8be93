/*
 * Key names under which wizard cards and background tasks store and fetch shared objects in the
 * binding map, such as the service, ERF spec, generated setup and generated files. Some values
 * differ from their names; GENERATED_FILES, for example, is "TextDocumentBundle".
 * BuildCsvOutputTask uses the literal strings, so a changed value here must be changed there too.
 */
package com.jalderia.erfsa.client.gui.autosetup;

public interface BindingConstants {
	public static final String THE_WIZARD = "TheWizard";
	public static final String ERFSA_SERVICE = "ErfsaInterface";
	public static final String ERF_SPEC = "SerializableErfSpec";
	public static final String REPAIR_ERF_RESULT = "RepairErfResult";
	public static final String GENERATED_SETUP = "GeneratedSetup";
	public static final String GENERATED_RECIPES = "GeneratedRecipes";
	public static final String IS_ROUTE_MIGRATED = "isRouteMigrated";
	public static final String GENERATED_FILES = "TextDocumentBundle";
	public static final String STANDALONE = "StandaloneApplication";
	public static final String LOCATION_CSVSAVE = "Location.CsvSave";
	public static final String LOCATION_CSVBACKUP = "Location.CsvBackup";
	public static final String VALIDATION_PHOTOLAYER_MANDATORY_MODULES = "PhotoLayerMandatoryModules";
	public static final String VALIDATION_PHOTOLAYER_OPTIONAL_MODULES = "PhotoLayerOptionalModules";
	public static final String VALIDATION_CARRIERCATEGORY_DUMMYSKIP = "CarrierCategoryDummySkipCheck";
	public static final String LOTSATERFBRANCH = "LotsAtErfBranch";
	public static final String SESSION_USER = "SessionUser";
}
