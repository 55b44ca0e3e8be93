/*
 * Runs Groovy scripts from configurable folders for autosetup, cleanup, validation and
 * approval-workflow code. Each public method builds a map of named inputs and passes it to
 * executeScript0. That method binds the inputs into a fresh Groovy Binding, runs the script with
 * one shared GroovyScriptEngine and returns every binding variable left after the run. Callers
 * then read back "result", "spec" or "setup", or read objects they passed in and the script
 * changed. Static state holds the search locations, the lazily built engine and constants loaded
 * once from AutoSetup/SetupConstants.json, so a location must be set before the first script runs.
 * On failure, autosetup and cleanup methods log and return null, 0 or an empty map, workflow
 * methods log and rethrow, and validation methods turn the failure into a Fatal result item.
 */
package com.jalderia.erfsa.util;

import com.jalderia.ems.api.EMService;
import com.jalderia.erfsa.bl.autocleanup.CleanupContext;
import com.jalderia.erfsa.bl.autosetup.SetupContext;
import com.jalderia.erfsa.bl.ct.CTParam;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.validation.ErfValidator;
import com.jalderia.erfsa.bl.validation.ValidationContext;
import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.bl.validation.ValidationSeverity;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.ErfMasterDataService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.ErfMasterDataServiceLoader;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.rework.ReworkDataResult;
import com.jalderia.erfsa.serializables.ApproverGroupResult;
import com.jalderia.erfsa.serializables.ApproverGroups;
import com.jalderia.erfsa.serializables.PDMatcher;
import com.jalderia.erfsa.serializables.ReviewGroupResult;
import com.jalderia.erfsa.serializables.SetupGroupResult;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setup.GeneratedSetup;
import com.jalderia.erfsa.serializables.siview.setup.LogicalRecipe;
import com.jalderia.erfsa.serializables.siview.setup.RepairErfResult;
import com.jalderia.erfsa.serializables.support.TextDocumentBundle;
import com.jalderia.specsys.entities.SpecApprovalHistory;

import groovy.lang.Binding;
import groovy.util.GroovyScriptEngine;
import groovy.util.ResourceException;
import groovy.util.ScriptException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * Static-only facade: it has no instance state, and every method reads or writes the shared static
 * fields below.
 */
public class ScriptProxy {
	/**
	 * Ordered folders searched by resolveFile. An earlier entry wins when the same relative path
	 * exists in several of them. It stays null until setScriptsLocation or setScriptsLocations is
	 * called.
	 */
	private static List<String> scriptsLocations = null;
	/**
	 * Engine built on the first script run from the locations set at that moment. Nothing here
	 * resets it, so later calls to setScriptsLocations change only file resolution and the
	 * constants, not this engine's roots.
	 */
	private static GroovyScriptEngine m_gse = null;
	/**
	 * Parsed SetupConstants.json, cached after the first load. It is reset to null by either
	 * location setter so the next access reloads it from the new folders.
	 */
	private static Map<String, Object> autosetupConstants = null;
	private static Logger logger = LoggerFactory.getLogger(ScriptProxy.class);
	
	/**
	 * Error-swallowing wrapper around executeScript0. Any Exception is logged and turned into an
	 * empty map, so a caller's output.get(...) yields null rather than throwing. Errors such as
	 * AssertionError are not caught here and still propagate.
	 */
	private static Map<String, Object> executeScript(String scriptName, Map<String, Object> inputValues) {
		try {
			return executeScript0(scriptName, inputValues);
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return new HashMap<>();
		}
	}
	
	/**
	 * Runs one script and returns its final binding. The input map is copied into the binding, so
	 * the script sees each key as a global variable. Afterwards the whole binding is copied out,
	 * including inputs the script never touched and any new variables it assigned without def.
	 * Checked script and I/O exceptions, and anything the script throws, propagate to the caller.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> executeScript0(String scriptName, Map<String, Object> inputValues) throws ResourceException, ScriptException, IOException {
		// First-use initialisation: scriptsLocations must already be set, or the toArray call
		// throws a NullPointerException.
		if (m_gse == null) {
			String[] urls = scriptsLocations.toArray(new String[scriptsLocations.size()]);
			m_gse = new GroovyScriptEngine(urls);
		}
		
		// A fresh Binding per run keeps variables from one script or one call from leaking into
		// the next, even though the engine and its compiled classes are shared.
		Binding binding = new Binding();
		
		for (Map.Entry<String, Object> stringObjectEntry : inputValues.entrySet()) {
			binding.setVariable(stringObjectEntry.getKey(), stringObjectEntry.getValue());
		}
		
		// The relative name is resolved to a file URL first, so the script that runs comes from
		// the first search location that holds it, not from the engine's own root list.
		m_gse.run(getScriptUrl(scriptName), binding);
		Map<String, Object> outputValues = new HashMap<>();
		
		// Binding.getVariables returns a raw Map, hence the unchecked cast of each entry. Copying
		// into a new HashMap gives the caller a map detached from the binding.
		for (Object stringObjectEntry : binding.getVariables().entrySet()) {
			Map.Entry<String, Object> entry = (Map.Entry<String, Object>)stringObjectEntry;
			outputValues.put(entry.getKey(), entry.getValue());
		}
		
		return outputValues;
	}
	
	/**
	 * Returns the whole output binding, not one value, so the caller picks whatever variables
	 * recipename.groovy set. On script failure executeScript already yields an empty map, so the
	 * caller gets an empty map either way.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> generateRecipeName(Map<String, Object> inputValues) {
		String scriptName = "RecipeCheck/recipename.groovy";
		try {
			Map<String, Object> output = executeScript(scriptName, inputValues);
			return output;
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return new HashMap<>();
		}
	}
	
	/**
	 * calculateCycleTimeAdder.
	 *	Input Parameters: erfSpec, CTParam param
	 *	Output Parameters: result of type int
	 */
	@SuppressWarnings("unchecked")
	public static int calculateCycleTimeAdder(String scriptName, SerializableErfSpec spec, CTParam param) {
		// No autosetup constants are bound here; the script sees only erfSpec, param and result.
		// The script must leave an integer-like value in result. For example, result = 3 turns
		// into "3", then 3, and param's count becomes 3.
		try {
			HashMap<String, Object> inputValues = new HashMap<>();
			inputValues.put("erfSpec", spec);
			inputValues.put("param", param);
			// Seeding result with 0 means a script that never assigns it still yields 0 rather
			// than a parse of "null".
			inputValues.put("result", 0);
			
			Map<String, Object> output = executeScript("CycleTime/" + scriptName, inputValues);
			// Parsing the string form accepts Integer, Long or "7", but 2.5 or a failed run fails
			// the parse. A failed run gives an empty map, so String.valueOf(null) is "null", and
			// the NumberFormatException leads to the catch returning 0 without updating param.
			int result = Integer.parseInt(String.valueOf(output.get("result")));
			
			// The count is written back into param only on success, so on any failure param keeps
			// its previous count.
			param.setCount(result);
			return result;
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return 0;
		}
	}
	
	/**
	 * Produces the logical recipes for a spec via RecipeSetupCompiler.groovy. It returns null when
	 * the script fails, since executeScript yields an empty map, or when the script leaves result
	 * unassigned.
	 */
	@SuppressWarnings("unchecked")
	public static List<LogicalRecipe> compileRecipeSetup(SerializableErfSpec spec) {
		String scriptName = "AutoSetup/RecipeSetupCompiler.groovy";
		initializeAutosetupConstants();
		
		try {
			Map<String, Object> inputValues = new HashMap<>();
			inputValues.put("erfSpec", spec);
			inputValues.put("result", null);
			// Constants are added after erfSpec and result, so a constant with either of those
			// keys would replace the caller's value in the binding.
			inputValues.putAll(autosetupConstants);
			
			Map<String, Object> output = executeScript(scriptName, inputValues);
			// The unchecked cast trusts the script to store a List of LogicalRecipe. A different
			// type surfaces as a ClassCastException, which the catch turns into null.
			return (List<LogicalRecipe>)output.get("result");
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return null;
		}
	}
	
	/**
	 * Renders a GeneratedSetup into a TextDocumentBundle with a builder script picked by the
	 * configured output format. For example, a format of "V2" selects
	 * AutoSetup/OutputBuilder_V2.groovy. It returns null on script failure or when result is not
	 * set.
	 */
	@SuppressWarnings("unchecked")
	public static TextDocumentBundle generateSetupFiles(GeneratedSetup setup, boolean includeComments) {
		// This lookup sits outside the try, so a failure reading the configured format propagates
		// to the caller instead of returning null.
		String formatVersion = EMService.getInstance().getAutosetupCSVOutputFormat();
		String scriptName = MessageFormat.format("AutoSetup/OutputBuilder_{0}.groovy", formatVersion);
		initializeAutosetupConstants();
		
		try {
			Map<String, Object> inputValues = new HashMap<>();
			inputValues.put("setup", setup);
			inputValues.put("result", null);
			inputValues.put("includeComments", includeComments);
			inputValues.putAll(autosetupConstants);

			Map<String, Object> output = executeScript(scriptName, inputValues);
			return (TextDocumentBundle)output.get("result");
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return null;
		}
	}

	/**
	 * Same flow as generateSetupFiles, but it renders the logical recipes for a spec with
	 * RecipeSetupOutputBuilder_<format>.groovy. The recipes usually come from compileRecipeSetup.
	 */
	@SuppressWarnings("unchecked")
	public static TextDocumentBundle generateRecipeSetupFiles(SerializableErfSpec spec, List<LogicalRecipe> logicalRecipes, boolean includeComments) {
		String formatVersion = EMService.getInstance().getAutosetupCSVOutputFormat();
		String scriptName = MessageFormat.format("AutoSetup/RecipeSetupOutputBuilder_{0}.groovy", formatVersion);
		initializeAutosetupConstants();
		
		try {
			Map<String, Object> inputValues = new HashMap<>();
			inputValues.put("erfSpec", spec);
			inputValues.put("logicalRecipes", logicalRecipes);
			inputValues.put("result", null);
			inputValues.put("includeComments", includeComments);
			inputValues.putAll(autosetupConstants);

			Map<String, Object> output = executeScript(scriptName, inputValues);
			return (TextDocumentBundle)output.get("result");
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return null;
		}
	}

	/**
	 * Full setup compilation in three stages: each master-data pre-compiler rewrites the spec in
	 * turn, SetupCompiler.groovy builds the GeneratedSetup, then each master-data post-compiler
	 * rewrites that setup. It uses executeScript0 directly so that any stage's exception aborts
	 * the rest. A failure at any stage returns null.
	 */
	@SuppressWarnings("unchecked")
	public static GeneratedSetup compileSetup(SerializableErfSpec spec) {
		String scriptName = "AutoSetup/SetupCompiler.groovy";
		initializeAutosetupConstants();
		
		try {
			// The spec local is replaced by the pre-compilers' output, so the compiler script sees
			// the rewritten spec, not necessarily the caller's object.
			spec = preCompile(spec);
			
			HashMap<String, Object> inputValues = new HashMap<>();
			inputValues.put("erfSpec", spec);
			inputValues.put("result", null);
			inputValues.putAll(autosetupConstants);
			
			// If the script does not set result, setup is null here, and that null is handed on to
			// the post-compilers.
			Map<String, Object> output = executeScript0(scriptName, inputValues);
			GeneratedSetup setup = (GeneratedSetup)output.get("result");
			
			// If the compiler script fails, its exception reaches the catch below and the
			// post-compilers do not run.
			setup = postCompile(setup);
			return setup;
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return null;
		}
	}
	
	/**
	 * Chains pre-compiler scripts in the order the loader returns the master-data services. Each
	 * script gets the spec produced by the previous one. For example, with services A and B, B
	 * sees A's output. Blank script names are skipped, and the first exception stops the chain.
	 */
	private static SerializableErfSpec preCompile(SerializableErfSpec spec) throws Exception {
		ErfMasterDataServiceLoader loader = new ErfMasterDataServiceLoader();
		// The service list is loaded again on every call, not cached.
		for (ErfMasterDataService masterDataService : loader.getMasterDataServices(EMService.getInstance().getMasterDataServiceConfig())) {
			String script = masterDataService.getSetupPreCompiler();
			if (Helper.isStrEmpty(script)) {
				continue;
			}
			// If a pre-compiler leaves "spec" null in its binding, the next stage receives null.
			spec = preCompileErfMasterData(spec, script);
		}
		return spec;
	}

	/**
	 * Post-compiler counterpart of preCompile. It chains each service's non-blank post-compiler
	 * over the GeneratedSetup in service order and stops at the first exception.
	 */
	private static GeneratedSetup postCompile(GeneratedSetup setup) throws Exception {
		ErfMasterDataServiceLoader loader = new ErfMasterDataServiceLoader();
		for (ErfMasterDataService masterDataService : loader.getMasterDataServices(EMService.getInstance().getMasterDataServiceConfig())) {
			String script = masterDataService.getSetupPostCompiler();
			if (Helper.isStrEmpty(script)) {
				continue;
			}
			// Each step's returned setup becomes the input of the next service's script.
			setup = postCompileErfMasterData(setup, script);
		}
		return setup;
	}

	/**
	 * Runs one master-data pre-compiler given by its path relative to the search locations. It
	 * binds the spec as "spec" plus the autosetup constants, and returns whatever "spec" holds
	 * after the run. The script may mutate the spec in place or bind a new one. Exceptions are not
	 * caught.
	 */
	@SuppressWarnings("unchecked")
	public static SerializableErfSpec preCompileErfMasterData(SerializableErfSpec spec, String compilerScript) throws Exception {
		initializeAutosetupConstants();

		Map<String, Object> inputValues = new HashMap<>();
		inputValues.put("spec", spec);
		inputValues.putAll(autosetupConstants);
		Map<String, Object> output = executeScript0(compilerScript, inputValues);
		// Because the constants are merged after "spec", a constant named "spec" would be what the
		// script receives in place of the caller's spec.
		return (SerializableErfSpec) output.get("spec");
	}
	
	/**
	 * Runs one master-data post-compiler on a GeneratedSetup bound as "setup". It returns the
	 * value of "setup" after the run, so the script may mutate it or replace it. Exceptions
	 * propagate to the caller.
	 */
	@SuppressWarnings("unchecked")
	public static GeneratedSetup postCompileErfMasterData(GeneratedSetup setup, String compilerScript) throws Exception {
		initializeAutosetupConstants();

		Map<String, Object> inputValues = new HashMap<>();
		inputValues.put("setup", setup);
		inputValues.putAll(autosetupConstants);
		Map<String, Object> output = executeScript0(compilerScript, inputValues);
		return (GeneratedSetup) output.get("setup");
	}
	
	/**
	 * Runs SetupPostCompiler.groovy on a setup and returns the same object that was passed in, so
	 * only in-place changes reach the caller. Reassigning "setup" inside the script has no effect
	 * on the return value. It returns null on any exception. compileSetup does not call this
	 * method.
	 */
	public static GeneratedSetup postCompileSetup(GeneratedSetup setup) {
		String scriptName = "AutoSetup/SetupPostCompiler.groovy";
		initializeAutosetupConstants();
		
		try {
			HashMap<String, Object> inputValues = new HashMap<>();
			inputValues.put("setup", setup);
			inputValues.putAll(autosetupConstants);
			executeScript0(scriptName, inputValues);
			// The output binding is ignored; only mutations of the passed setup count.
			return setup;
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return null;
		}
	}	
	
	/**
	 * Runs RepairErf.groovy with the spec and the autosetup constants. It returns the
	 * RepairErfResult the script stores in result, or null if the script fails or sets nothing.
	 */
	@SuppressWarnings("unchecked")
    public static RepairErfResult repairErf(SerializableErfSpec spec) {
        String scriptName = "AutoSetup/RepairErf.groovy";
        initializeAutosetupConstants();
        
        try {
            HashMap<String, Object> inputValues = new HashMap<>();
            inputValues.put("erfSpec", spec);
            inputValues.put("result", null);
            inputValues.putAll(autosetupConstants);
            
            Map<String, Object> output = executeScript(scriptName, inputValues);
            RepairErfResult result = (RepairErfResult)output.get("result");
            // Logs the result at info level on every call, including when it is null.
            logger.info("repairErf " + result);
            return result;
        } catch (Exception e) {
            logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
            return null;
        }
    }	
	
	/**
	 * Runs every validator script against one spec with the given lot ids. Each validator gets its
	 * own ValidationContext carrying that validator's category, department, severity, module
	 * filter and error code, and the script reports findings into that context. The results of all
	 * validators are concatenated in validator order. A failing validator does not stop the loop;
	 * it adds a single Fatal item instead.
	 */
	@SuppressWarnings("ThrowableResultIgnored")
	public static List<ValidationResultItem> validateErfSpec(List<ErfValidator> validators, SerializableErfSpec spec, List<String> lotIdList) {
		List<ValidationResultItem> result = new ArrayList<>();
		String scriptSubfolder = "ErfValidation";
		for (ErfValidator validator : validators) {
			String category = validator.getCategory();
			String departmentName = validator.getDepartment();					
			String moduleFilter = validator.getModuleFilter();
			// Validator locations are relative to the ErfValidation subfolder of each search
			// location. File.separator is fine here because resolveFile treats the name as a file
			// path.
			String scriptName = scriptSubfolder + File.separator + validator.getLocation();
			ValidationSeverity severity = validator.getSeverity();
			String errcode = validator.getErrorCode();
			
			try {		
				ValidationContext context = new ValidationContext.Builder()
					.erfSpec(spec)
					.lotIds(lotIdList)
					.category(category)
					.departmentName(departmentName)
					.severity(severity)
					.moduleFilter(moduleFilter)
					.errorCode(errcode)
					.build();
				
				// The context is the only binding input, so validator scripts see neither the
				// autosetup constants nor a result variable.
				Map<String, Object> inputValues = Collections.singletonMap("paramContext", context);
				
				logger.info("validateErfSpec " + scriptName);
				// executeScript0 is used so that script failures reach the catches below instead
				// of being swallowed into an empty map.
				executeScript0(scriptName, inputValues);
				// Results are collected only after a clean run. If a script reports items and then
				// throws, those items are dropped and only the Fatal item below remains.
				result.addAll(context.getValidationResults());
			} catch (Exception e) {
				logger.error("Error validating " + spec, e);
				// An exception is reported as a Fatal item under the fixed code EMS00001 and
				// department EMS, with the validator's own category kept, so the failure shows up
				// next to that category's results.
				result.add(new ValidationResultItem.Builder()
					.message("Internal error: " + e)
						.errorCode("EMS00001")
						.severity(ValidationSeverity.Fatal)
						.departmentName("EMS")
						.category(category)
						.build());
			} catch (AssertionError e) {
				logger.error("Error validating " + spec, e);
				// AssertionError is caught separately because it is an Error, not an Exception.
				// Groovy assert statements raise it, so a failed assert in a validator becomes a
				// "Precondition failed" Fatal item instead of aborting the whole validation.
				result.add(new ValidationResultItem.Builder()
					.message("Precondition failed: " + e.getMessage())
						.errorCode("EMS00001")
						.severity(ValidationSeverity.Fatal)
						.departmentName("EMS")
						.category(category)
						.build());
			} 
		}
		logger.info("validateErfSpec completed");
		return result;
	}
	
	/**
	 * Same per-validator loop and failure handling as validateErfSpec, but the context carries the
	 * given branches instead of lot ids. No error code is taken from the validator here.
	 */
	@SuppressWarnings("ThrowableResultIgnored")
	public static List<ValidationResultItem> validateSVSetup(List<ErfValidator> validators, SerializableErfSpec spec, List<String> branches) {
		List<ValidationResultItem> result = new ArrayList<>();
		String scriptSubfolder = "ErfValidation";
		for (ErfValidator validator : validators) {
			String category = validator.getCategory();
			String departmentName = validator.getDepartment();					
			String moduleFilter = validator.getModuleFilter();
			String scriptName = scriptSubfolder + File.separator + validator.getLocation();
			ValidationSeverity severity = validator.getSeverity();
			
			try {		
				ValidationContext context = new ValidationContext.Builder()
					.erfSpec(spec)
					.branches(branches)
					.category(category)
					.departmentName(departmentName)
					.severity(severity)
					.moduleFilter(moduleFilter)
					.build();
				
				Map<String, Object> inputValues = Collections.singletonMap("paramContext", context);
				
				logger.info("validateSVSetup " + scriptName);
				executeScript0(scriptName, inputValues);
				result.addAll(context.getValidationResults());
			} catch (Exception e) {
				logger.error("Error validating " + spec, e);
				result.add(new ValidationResultItem.Builder()
					.message("Internal error: " + e)
						.errorCode("EMS00001")
						.severity(ValidationSeverity.Fatal)
						.departmentName("EMS")
						.category(category)
						.build());
			} catch (AssertionError e) {
				logger.error("Error validating " + spec, e);
				result.add(new ValidationResultItem.Builder()
					.message("Precondition failed: " + e.getMessage())
						.errorCode("EMS00001")
						.severity(ValidationSeverity.Fatal)
						.departmentName("EMS")
						.category(category)
						.build());
			} 
		}
		logger.info("validateSVSetup completed");
		return result;
	}

	/**
	 * Validates against a cleanup run: the spec comes from the CleanupContext. The context also
	 * carries that cleanup context and its mux service, but no department, module filter or error
	 * code. Failures become Fatal EMS00001 items as in validateErfSpec.
	 */
	@SuppressWarnings("ThrowableResultIgnored")
	public static List<ValidationResultItem> validateErfSpecSV(List<ErfValidator> validators, CleanupContext cleanupContext) {
		List<ValidationResultItem> result = new ArrayList<>();
		String scriptSubfolder = "ErfValidation";
		SerializableErfSpec spec = cleanupContext.getErfSpec();
		for (ErfValidator validator : validators) {
			String category = validator.getCategory();
			String scriptName = scriptSubfolder + File.separator + validator.getLocation();
			ValidationSeverity severity = validator.getSeverity();			
			try {		
				ValidationContext context = new ValidationContext.Builder()
					.erfSpec(spec)
					.cleanupContext(cleanupContext)
					.muxService(cleanupContext.getMuxService())
					.category(category)
					.severity(severity)
					.build();
				
				Map<String, Object> inputValues = Collections.singletonMap("paramContext", context);
				logger.info("validateErfSpec " + scriptName);
				executeScript0(scriptName, inputValues);
				result.addAll(context.getValidationResults());
			} catch (Exception e) {
				logger.error("Error validating " + spec, e);
				result.add(new ValidationResultItem.Builder()
					.message("Internal error: " + e)
						.errorCode("EMS00001")
						.severity(ValidationSeverity.Fatal)
						.departmentName("EMS")
						.category(category)
						.build());
			} catch (AssertionError e) {
				logger.error("Error validating " + spec, e);
				result.add(new ValidationResultItem.Builder()
					.message("Precondition failed: " + e.getMessage())
						.errorCode("EMS00001")
						.severity(ValidationSeverity.Fatal)
						.departmentName("EMS")
						.category(category)
						.build());
			} 
		}
		logger.info("validateErfSpec completed");
		return result;
	}

	/**
	 * Setup-side twin of the cleanup overload. The spec and mux service come from the
	 * SetupContext, which is also handed to each validator through the ValidationContext.
	 */
	@SuppressWarnings("ThrowableResultIgnored")
	public static List<ValidationResultItem> validateErfSpecSV(List<ErfValidator> validators, SetupContext setupContext) {
		List<ValidationResultItem> result = new ArrayList<>();
		String scriptSubfolder = "ErfValidation";
		SerializableErfSpec spec = setupContext.getErfSpec();
		for (ErfValidator validator : validators) {
			String category = validator.getCategory();
			String scriptName = scriptSubfolder + File.separator + validator.getLocation();
			ValidationSeverity severity = validator.getSeverity();			
			try {		
				ValidationContext context = new ValidationContext.Builder()
					.erfSpec(spec)
					.setupContext(setupContext)
					.muxService(setupContext.getMuxService())
					.category(category)
					.severity(severity)
					.build();
				
				Map<String, Object> inputValues = Collections.singletonMap("paramContext", context);
				logger.info("validateErfSpec " + scriptName);
				executeScript0(scriptName, inputValues);
				result.addAll(context.getValidationResults());
			} catch (Exception e) {
				logger.error("Error validating " + spec, e);
				result.add(new ValidationResultItem.Builder()
					.message("Internal error: " + e)
						.errorCode("EMS00001")
						.severity(ValidationSeverity.Fatal)
						.departmentName("EMS")
						.category(category)
						.build());
			} catch (AssertionError e) {
				logger.error("Error validating " + spec, e);
				result.add(new ValidationResultItem.Builder()
					.message("Precondition failed: " + e.getMessage())
						.errorCode("EMS00001")
						.severity(ValidationSeverity.Fatal)
						.departmentName("EMS")
						.category(category)
						.build());
			} 
		}
		logger.info("validateErfSpec completed");
		return result;
	}
	
	/**
	 * Asks CarrierCategoryPrefill.groovy for prefilled carrier categories, given a split/merge
	 * lot, main PD, product and the main-route PD mapping. It returns the script's list, or null
	 * on failure or when the script sets nothing.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getPrefillCarrierCategory(SplitMergeLot sml, String mainpd, String product, Map<String, String> mainRoutePDCCs) {
		String scriptName = "AutoSetup/CarrierCategoryPrefill.groovy";
		initializeAutosetupConstants();
		
		try {
			HashMap<String, Object> inputValues = new HashMap<>();
			inputValues.put("sml", sml);
			inputValues.put("mainpd", mainpd);
			inputValues.put("product", product);
			inputValues.put("mainRoutePDCCs", mainRoutePDCCs);
			inputValues.put("result", null);
			inputValues.putAll(autosetupConstants);
			
			Map<String, Object> output = executeScript(scriptName, inputValues);
			List<String> result = (List<String>)output.get("result");
			logger.info("PrefillCarrierCategory: " + result);
			return result;
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return null;
		}
	}
	
	/**
	 * Like getPrefillCarrierCategory but for photo layers, without the main-route mapping. It
	 * returns null on failure or when result is unset.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getPrefillPhotoLayers(SplitMergeLot sml, String mainpd, String product) {
		String scriptName = "AutoSetup/PhotoLayerPrefill.groovy";
		initializeAutosetupConstants();
		
		try {
			HashMap<String, Object> inputValues = new HashMap<>();
			inputValues.put("sml", sml);
			inputValues.put("mainpd", mainpd);
			inputValues.put("product", product);
			inputValues.put("result", null);
			inputValues.putAll(autosetupConstants);
			
			Map<String, Object> output = executeScript(scriptName, inputValues);
			List<String> result = (List<String>)output.get("result");
			
			logger.info("getPrefillPhotoLayers " + result);
			return result;
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return null;
		}
	}
	
	/**
	 * Maps PD matchers to rework data for a main PD via ReworkPrefill.groovy. It returns null on
	 * failure or an unset result. The map's key and value types are trusted from the script
	 * through an unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	public static Map<PDMatcher, ReworkDataResult> getPrefillReworks(String mainpd) {
		String scriptName = "AutoSetup/ReworkPrefill.groovy";
		initializeAutosetupConstants();
		
		try {
			HashMap<String, Object> inputValues = new HashMap<>();
			inputValues.put("mainpd", mainpd);
			inputValues.put("result", null);
			inputValues.putAll(autosetupConstants);
			
			Map<String, Object> output = executeScript(scriptName, inputValues);
			Map<PDMatcher, ReworkDataResult> result = (Map<PDMatcher, ReworkDataResult>)output.get("result");
			
			logger.info("getPrefillReworks " + result);
			return result;
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return null;
		}
	}
	
	/**
	 * Runs SMSetupCompiler.groovy, which works on the SetupContext in place. It returns the same
	 * context on success and null if the script throws. Unlike the autosetup methods above, no
	 * constants are bound.
	 */
	public static SetupContext autoSetupSMCompile(SetupContext context) {
		String scriptName = "AutoSetup/SMSetupCompiler.groovy";
		
		try {
			HashMap<String, Object> inputValues = new HashMap<>();
			inputValues.put("paramContext", context);
			executeScript0(scriptName, inputValues);
			logger.debug(scriptName + " " + context);
			return context;
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return null;
		}		  	   		
	}
	
	/**
	 * Validation step for a setup context via SMSetupValidator.groovy. Findings go into the
	 * context itself, and the context is returned, or null on an exception.
	 */
	public static SetupContext autoSetupSMValidate(SetupContext context) {
		String scriptName = "AutoSetup/SMSetupValidator.groovy";
		
		try {
			HashMap<String, Object> inputValues = new HashMap<>();
			inputValues.put("paramContext", context);
			executeScript0(scriptName, inputValues);
			logger.debug(scriptName + " " + context);
			return context;
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return null;
		}		
	}
	
	/**
	 * Runs the setup executor for the requested phases and returns the same context, or null on an
	 * exception.
	 */
	public static SetupContext autoSetupSMExecute(SetupContext context, Set<SetupContext.SetupExecutionPhase> phases) {
		// A context flagged with a change notice runs SMSetupExecutorWithCN.groovy; any other
		// context runs SMSetupExecutorWithoutCN.groovy. This is checked before the try, so a
		// failing isWithChangeNotice call propagates.
		String scriptName = context.isWithChangeNotice() ? "AutoSetup/SMSetupExecutorWithCN.groovy" : "AutoSetup/SMSetupExecutorWithoutCN.groovy";
		
		try {
			HashMap<String, Object> inputValues = new HashMap<>();
			inputValues.put("paramContext", context);
			inputValues.put("paramPhases", phases);
			executeScript0(scriptName, inputValues);
			logger.debug(scriptName + " " + context);
			return context;
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return null;
		}
	}

	/**
	 * Runs the attachment executor script over the setup context in place. It returns the context
	 * on success, or null if the script throws.
	 */
	public static SetupContext autoSetupSMExecuteAttachment(SetupContext context) {
		String scriptName = "AutoSetup/SMSetupExecutorAttachment.groovy";
		
		try {
			HashMap<String, Object> inputValues = new HashMap<>();
			inputValues.put("paramContext", context);
			executeScript0(scriptName, inputValues);
			logger.debug(scriptName + " " + context);
			return context;
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return null;
		}
	}

	/**
	 * Runs the attachment verifier over the setup context. It returns the same context, or null on
	 * an exception.
	 */
	public static SetupContext autoSetupSMVerifyAttachment(SetupContext context) {
		String scriptName = "AutoSetup/SMSetupVerifierAttachment.groovy";
		
		try {
			HashMap<String, Object> inputValues = new HashMap<>();
			inputValues.put("paramContext", context);
			executeScript0(scriptName, inputValues);
			logger.debug(scriptName + " " + context);
			return context;
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return null;
		}
	}

	/**
	 * Verifies the given setup phases through SMSetupVerifier.groovy, binding both the context and
	 * the phase set. It returns the context, or null on an exception.
	 */
	public static SetupContext autoSetupSMVerify(SetupContext context, Set<SetupContext.SetupExecutionPhase> phases) {
		String scriptName = "AutoSetup/SMSetupVerifier.groovy";

		try {
			HashMap<String, Object> inputValues = new HashMap<>();
			inputValues.put("paramContext", context);
			inputValues.put("paramPhases", phases);
			executeScript0(scriptName, inputValues);
			logger.debug(scriptName + " " + context);
			return context;
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return null;
		}
	}

	/**
	 * First cleanup step: CleanupCompiler.groovy fills the CleanupContext in place. It returns
	 * that context, or null if the script throws.
	 */
	public static CleanupContext autoCleanupCompile(CleanupContext context) {
		String scriptName = "AutoCleanup/CleanupCompiler.groovy";
		
		try {
			HashMap<String, Object> inputValues = new HashMap<>();
			inputValues.put("paramContext", context);
			executeScript0(scriptName, inputValues);
			logger.debug(scriptName + " " + context);
			return context;
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return null;
		}		  	   		
	}
	
	/**
	 * Runs CleanupValidator.groovy against the context. It returns the context with whatever the
	 * script recorded in it, or null on an exception.
	 */
	public static CleanupContext autoCleanupValidate(CleanupContext context) {
		String scriptName = "AutoCleanup/CleanupValidator.groovy";
		
		try {
			HashMap<String, Object> inputValues = new HashMap<>();
			inputValues.put("paramContext", context);
			executeScript0(scriptName, inputValues);
			logger.debug(scriptName + " " + context);
			return context;
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return null;
		}		
	}
	
	/**
	 * Runs CleanupExecutor.groovy over the context. It returns the context on success and null on
	 * an exception.
	 */
	public static CleanupContext autoCleanupExecute(CleanupContext context) {
		String scriptName = "AutoCleanup/CleanupExecutor.groovy";
		
		try {
			HashMap<String, Object> inputValues = new HashMap<>();
			inputValues.put("paramContext", context);
			executeScript0(scriptName, inputValues);
			logger.debug(scriptName + " " + context);
			return context;
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return null;
		}
	}

	/**
	 * Runs CleanupRecovery.groovy on the context. It returns the context, or null if the script
	 * throws.
	 */
	public static CleanupContext autoCleanupRecover(CleanupContext context) {
		String scriptName = "AutoCleanup/CleanupRecovery.groovy";

		try {
			HashMap<String, Object> inputValues = new HashMap<>();
			inputValues.put("paramContext", context);
			executeScript0(scriptName, inputValues);
			logger.debug(scriptName + " " + context);
			return context;
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			return null;
		}
	}
	
	/**
	 * Wraps the cached constants in a new SetupConstants on each call. After a failed load this
	 * wraps an empty map.
	 */
	public static SetupConstants getSetupConstants() {
		initializeAutosetupConstants();
		return new SetupConstants(autosetupConstants);
		
	}
	
	/**
	 * Replaces the search path with a single folder. Clearing the constants forces the next access
	 * to reload SetupConstants.json from the new location.
	 */
	public static void setScriptsLocation(String location) {
		autosetupConstants = null;
		// Arrays.asList gives a fixed-size list, which is fine because the list is only read
		// afterwards.
		scriptsLocations = Arrays.asList(location);
	}
	
	/**
	 * Replaces the search path with a copy of the given list, so later changes to the caller's
	 * list have no effect. The order of the list sets the lookup priority.
	 */
	public static void setScriptsLocations(List<String> locations) {
		autosetupConstants = null;
		scriptsLocations = new ArrayList<>(locations);
	}
	
	/**
	 * Read-only view of the current locations. Collections.unmodifiableList throws a
	 * NullPointerException if no location has been set yet.
	 */
	public static List<String> getScriptsLocations() {
		return Collections.unmodifiableList(scriptsLocations);
	}
	
	/**
	 * Turns a relative script path into the file URL of the first matching file. For example, with
	 * locations [A, B] and the file in both, the URL points into A. If no location has the file,
	 * the IllegalArgumentException from resolveFile propagates.
	 */
	public static String getScriptUrl(String relativePath) throws MalformedURLException {
		return resolveFile(relativePath).toURI().toURL().toString();
	}
	
	/**
	 * Lazy load used by every method that merges constants. After a failed load the cached empty
	 * map stops further attempts until a location setter clears it.
	 */
	private static void initializeAutosetupConstants() {
		if(autosetupConstants == null) {
			autosetupConstants = loadSetupConstants();
		}
	}
	
	/**
	 * Reads AutoSetup/SetupConstants.json from the first location that has it.
	 */
	private static Map<String, Object> loadSetupConstants() {
		String fileName = "AutoSetup/SetupConstants.json";
		try {
			File file = resolveFile(fileName);
			return JsonHelper.load(file);
			
		} catch (Exception e) {
			logger.error("Error reading JSON file " + fileName, e);
			// A missing or malformed file is logged and gives an empty map, so scripts then run
			// without any constants instead of failing at this point.
			return Collections.emptyMap();
		}
	}
	
	/**
	 * Asks AllActivatedApproverGroupRules.groovy for the names of the approval-rule scripts to
	 * run. It returns an empty list when the script leaves result null. Script exceptions
	 * propagate, and it never returns null.
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<String> getActivatedApprovalRules() throws ResourceException, ScriptException, IOException {
		ArrayList<String> result = new ArrayList<String>();
		Map<String, Object> output;
		HashMap<String, Object> inputValues = new HashMap<String, Object>();
		inputValues.put("result", null);
		output = ScriptProxy.executeScript0("WorkflowRelatedRules"+File.separator+"AllActivatedApproverGroupRules.groovy", inputValues);
		// The output map from executeScript0 is never null, so in practice only the result check
		// matters here.
		if(output != null && (output.get("result") != null)) {
			result = (ArrayList<String>)output.get("result");
		}
		
		return result;
	}
	
	/**
	 * Computes setup groups for a spec with SetupGroups.groovy. It returns an empty set if the
	 * script sets nothing. Exceptions are logged and rethrown, so the caller must handle them.
	 */
	@SuppressWarnings("unchecked")
	public static HashSet<SetupGroupResult> getSetupGroups(SerializableErfSpec spec) throws Exception {
		HashSet<SetupGroupResult> setupGroups = new HashSet<SetupGroupResult>();
		String scriptName = "WorkflowRelatedRules"+File.separator+"SetupGroups.groovy";
		
		try {
			HashMap<String, Object> inputValues = new HashMap<String, Object>();
			inputValues.put("erfSpec", spec);
			inputValues.put("result", null);

			Map<String, Object> output = executeScript0(scriptName, inputValues);
			// The unchecked cast expects a HashSet; another collection type assigned to result
			// would throw a ClassCastException.
			if(output != null && (output.get("result") != null)) {
				setupGroups = (HashSet<SetupGroupResult>)output.get("result");
			}
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			throw e;
		}
		
		return setupGroups;
	}
	
	/**
	 * Runs each named approval-rule script in list order against one shared ApproverGroups
	 * collection, and returns that collection with everything the scripts added to it. A null
	 * script list is logged and yields null; an empty list yields an empty collection.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<ApproverGroupResult> getApproverGroupResults(SerializableErfSpec spec, List<String> approvalRuleScripts) throws Exception {
		ArrayList<ApproverGroupResult> approverGroups = null;
		String scriptName = null;

		if (approvalRuleScripts == null) {
			logger.error("approvalRuleScripts must not be null");
			return null;
		}
		// ApproverGroups must be an ArrayList<ApproverGroupResult> subtype, because it is assigned
		// to that variable and returned as one.
		approverGroups = new ApproverGroups();
		
		try {
			HashMap<String, Object> inputValues = new HashMap<String, Object>();
			inputValues.put("erfSpec", spec);
			// Every rule script receives the same map, so they all see the same ApproverGroups
			// instance under bindingApproverGroups and build up one combined result through it.
			inputValues.put("bindingApproverGroups", approverGroups);
			
			// The first script that throws stops the loop, so later rules never run, and the
			// exception is rethrown.
			for (String approvalRule: approvalRuleScripts) {
				// scriptName is kept outside the try so the error log names the rule that failed.
				// It is still null in the log if the failure happens before the loop.
				scriptName = "WorkflowRelatedRules"+File.separator+approvalRule;
				executeScript0(scriptName, inputValues);
			}
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			throw e;
		}
		
		return approverGroups;
	}		
	
	/**
	 * Convenience overload: runs every activated rule returned by getActivatedApprovalRules. That
	 * list is never null, so the null branch of the two-argument overload is not reached from
	 * here.
	 */
	public static ArrayList<ApproverGroupResult> getApproverGroupResults(SerializableErfSpec spec) throws Exception {
		ArrayList<String> activatedRules = getActivatedApprovalRules();
		
		return getApproverGroupResults(spec, activatedRules);
	}		

	/**
	 * Recalculates approver groups for a resubmitted spec. It parses the old and new spec XML into
	 * DOM documents and gives them, with the approval history and the current groups, to
	 * ApproverGroupsResubmit.groovy. It returns the script's result, or the passed-in groups if
	 * result stays null. History entries the script marks as not needing reapproval are appended
	 * to historyNoReapprovalsNeeded. Errors are logged and rethrown.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<ApproverGroupResult> getApproverGroupResultsForResubmit(ArrayList<ApproverGroupResult> approvergroups, SerializableErfSpec spec,
			Vector<SpecApprovalHistory> history, Vector<SpecApprovalHistory> historyNoReapprovalsNeeded, byte[] oldXMLSpec, byte[] newXMLSpec) throws Exception {
		String scriptName = "WorkflowRelatedRules"+File.separator+"ApproverGroupsResubmit.groovy";
		try {
			HashMap<String, Object> inputValues = new HashMap<String, Object>();
		
			// External general entities, external parameter entities and external DTD loading are
			// switched off before parsing. If the parser does not support one of these features,
			// setFeature throws and the method rethrows.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Both byte arrays must hold well-formed XML; a null array or a parse error raises an
			// exception, which is logged and rethrown.
			Document oldSpecDocument = builder.parse(new ByteArrayInputStream(oldXMLSpec));
			Document newSpecDocument = builder.parse(new ByteArrayInputStream(newXMLSpec));
	
			inputValues.put("erfSpec", spec);
			inputValues.put("approvalhistory", history);
			inputValues.put("oldSpecDocument", oldSpecDocument);
			inputValues.put("newSpecDocument", newSpecDocument);
			// The resubmit script receives the current groups under bindingApproverGroups, the
			// same key the rule scripts use in getApproverGroupResults.
			inputValues.put("bindingApproverGroups", approvergroups);
			inputValues.put("result", null);
			Map<String, Object> output = executeScript0(scriptName, inputValues);
			// This null check never fails because executeScript0 always returns a map; the result
			// and history checks below decide the outcome.
			if(output != null) {
				if(output.get("result") != null) {
					approvergroups = (ArrayList<ApproverGroupResult>)output.get("result");
				}
				// historyNoReapprovalsNeeded is an out-parameter: entries are appended to it, not
				// replaced. When the caller passes null, the script's list is only warned about
				// and then discarded.
				if(output.get("historyNoReapprovalsNeeded") != null) {
					if(historyNoReapprovalsNeeded != null) {
						historyNoReapprovalsNeeded.addAll((Vector<SpecApprovalHistory>)output.get("historyNoReapprovalsNeeded"));
					} else {
						logger.warn("Scriptproxy.getApproverGroupResultsForResubmit: input param historyNoReapprovalsNeeded is null");
					}
				}
			}
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			throw e;
		}
		
		return approvergroups;
	}
	
	/**
	 * Full resubmit path: it first builds fresh approver groups from all activated rules, then
	 * lets the resubmit script adjust them against the old and new spec. Any failure is logged
	 * again here, with the cause's message, and rethrown.
	 */
	public static ArrayList<ApproverGroupResult> getApproverGroupResultsForResubmit(SerializableErfSpec spec,
		Vector<SpecApprovalHistory> history, Vector<SpecApprovalHistory> historyNoReapprovalsNeeded, byte[] oldXMLSpec, byte[] newXMLSpec) throws Exception {


		ArrayList<ApproverGroupResult> approvergroups;
		try {
			// The freshly computed groups, not any earlier approval state, are the starting point
			// that the resubmit script adjusts.
			approvergroups = getApproverGroupResults(spec);
			return getApproverGroupResultsForResubmit(approvergroups, spec, history, historyNoReapprovalsNeeded, oldXMLSpec, newXMLSpec);
		} catch (Exception e) {
			logger.error("Runtime error before or after execution of getApproverGroupResultsForResubmit, Exception:"+
				e + (e.getCause() != null ? ", Cause: " + e.getCause().getMessage(): ""));
			throw e;
		}
	}
		
	/**
	 * Setup-group counterpart of getApproverGroupResultsForResubmit, using
	 * SetupGroupsResubmit.groovy. It does not pass in any groups, starts from an empty set, and
	 * appends the script's no-reapproval history to the out-parameter in the same way.
	 */
	@SuppressWarnings("unchecked")
	public static HashSet<SetupGroupResult> getSetupGroupsForResubmit(SerializableErfSpec spec,
		Vector<SpecApprovalHistory> history, Vector<SpecApprovalHistory> historyNoReapprovalsNeeded, byte[] oldXMLSpec, byte[] newXMLSpec) throws Exception {

		HashSet<SetupGroupResult> setupGroups = new HashSet<SetupGroupResult>();
		String scriptName = "WorkflowRelatedRules"+File.separator+"SetupGroupsResubmit.groovy";
		try {
			HashMap<String, Object> inputValues = new HashMap<String, Object>();
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document oldSpecDocument = builder.parse(new ByteArrayInputStream(oldXMLSpec));
			Document newSpecDocument = builder.parse(new ByteArrayInputStream(newXMLSpec));

			inputValues.put("erfSpec", spec);
			inputValues.put("approvalhistory", history);
			inputValues.put("oldSpecDocument", oldSpecDocument);
			inputValues.put("newSpecDocument", newSpecDocument);
			inputValues.put("result", null);
			Map<String, Object> output = executeScript0(scriptName, inputValues);
			if(output != null) {
				if(output.get("result") != null) {
					setupGroups = (HashSet<SetupGroupResult>)output.get("result");
				}
				if(output.get("historyNoReapprovalsNeeded") != null) {
					if(historyNoReapprovalsNeeded != null) {
						historyNoReapprovalsNeeded.addAll((Vector<SpecApprovalHistory>)output.get("historyNoReapprovalsNeeded"));
					} else {
						logger.warn("Scriptproxy.getSetupGroupsForResubmit: input param historyNoReapprovalsNeeded is null");
					}
				}
			}
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			throw e;
		}
		
		return setupGroups;
	}
	
	/**
	 * Computes setup groups for a cancel from the approval history alone, using
	 * SetupGroupsCancel.groovy. It returns an empty set when the script sets nothing and rethrows
	 * failures.
	 */
	@SuppressWarnings("unchecked")
	public static HashSet<SetupGroupResult> getSetupGroupsForCancel(Vector<SpecApprovalHistory> history) throws Exception {

		HashSet<SetupGroupResult> setupGroups = new HashSet<SetupGroupResult>();
		String scriptName = "WorkflowRelatedRules"+File.separator+"SetupGroupsCancel.groovy";
		try {
			HashMap<String, Object> inputValues = new HashMap<String, Object>();
			inputValues.put("approvalhistory", history);
			inputValues.put("result", null);
			
			Map<String, Object> output = executeScript0(scriptName, inputValues);
			if(output != null && (output.get("result") != null)) {
				setupGroups = (HashSet<SetupGroupResult>)output.get("result");
			}
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			throw e;
		}
		
		return setupGroups;
	}
	

	/**
	 * Computes setup groups for a terminate through SetupGroupsTerminate.groovy. It also passes a
	 * flag telling the script whether a state change by setup already exists. It returns an empty
	 * set if result is unset and rethrows failures.
	 */
	@SuppressWarnings("unchecked")
	public static HashSet<SetupGroupResult> getSetupGroupsForTerminate(SerializableErfSpec spec, boolean stateChangeExistsInAppBySetup) throws Exception {

		HashSet<SetupGroupResult> setupGroups = new HashSet<SetupGroupResult>();
		String scriptName = "WorkflowRelatedRules"+File.separator+"SetupGroupsTerminate.groovy";
		try {
			HashMap<String, Object> inputValues = new HashMap<String, Object>();
			inputValues.put("erfSpec", spec);
			inputValues.put("stateChangeExistsInAppBySetup", stateChangeExistsInAppBySetup);
			inputValues.put("result", null);
			
			Map<String, Object> output = executeScript0(scriptName, inputValues);
			if(output != null && (output.get("result") != null)) {
				setupGroups = (HashSet<SetupGroupResult>)output.get("result");
			}
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			throw e;
		}
		
		return setupGroups;
	}
	

	
	/**
	 * Computes review groups for a spec with ReviewGroups.groovy. It returns an empty set when the
	 * script leaves result null and rethrows after logging.
	 */
	@SuppressWarnings("unchecked")
	public static HashSet<ReviewGroupResult> getReviewGroups(SerializableErfSpec spec) throws Exception {
		HashSet<ReviewGroupResult> reviewGroups = new HashSet<ReviewGroupResult>();
		String scriptName = "WorkflowRelatedRules"+File.separator+"ReviewGroups.groovy";
		
		try {
			HashMap<String, Object> inputValues = new HashMap<String, Object>();
			inputValues.put("erfSpec", spec);
			inputValues.put("result", null);

			Map<String, Object> output = executeScript0(scriptName, inputValues);
			if(output != null && (output.get("result") != null)) {
				reviewGroups = (HashSet<ReviewGroupResult>)output.get("result");
			}
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			throw e;
		}
		
		return reviewGroups;
	}
	
	/**
	 * Submit-repair variant of the resubmit approver calculation. It uses
	 * ApproverGroupsSubmitRepair.groovy with the same XML parsing, result fallback to the passed
	 * groups, and history out-parameter handling.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<ApproverGroupResult> getApproverGroupResultsForSubmitRepair(ArrayList<ApproverGroupResult> approvergroups,
		SerializableErfSpec spec,  Vector<SpecApprovalHistory> history, Vector<SpecApprovalHistory> historyNoReapprovalsNeeded, byte[] oldXMLSpec, byte[] newXMLSpec) throws Exception {

		String scriptName = "WorkflowRelatedRules"+File.separator+"ApproverGroupsSubmitRepair.groovy";
		try {
			HashMap<String, Object> inputValues = new HashMap<String, Object>();
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document oldSpecDocument = builder.parse(new ByteArrayInputStream(oldXMLSpec));
			Document newSpecDocument = builder.parse(new ByteArrayInputStream(newXMLSpec));
			
			inputValues.put("erfSpec", spec);
			inputValues.put("approvalhistory", history);
			inputValues.put("oldSpecDocument", oldSpecDocument);
			inputValues.put("newSpecDocument", newSpecDocument);
			// Unlike the resubmit path, the groups are bound as approvergroups rather than
			// bindingApproverGroups, so this script must read that name.
			inputValues.put("approvergroups", approvergroups);
			inputValues.put("result", null);
			
			Map<String, Object> output = executeScript0(scriptName, inputValues);
			if(output != null) {
				if(output.get("result") != null) {
					approvergroups = (ArrayList<ApproverGroupResult>)output.get("result");
				}
				if(output.get("historyNoReapprovalsNeeded") != null) {
					if(historyNoReapprovalsNeeded != null) {
						historyNoReapprovalsNeeded.addAll((Vector<SpecApprovalHistory>)output.get("historyNoReapprovalsNeeded"));
					} else {
						logger.warn("Scriptproxy.getApproverGroupResultsForSubmitRepair: input param historyNoReapprovalsNeeded is null");
					}
				}
			}
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			throw e;
		}
		
		return approvergroups;
	}
	
	
	/**
	 * Submit-repair variant of getSetupGroupsForResubmit, running SetupGroupsSubmitRepair.groovy
	 * with the old and new spec documents and the approval history. It starts from an empty set
	 * and appends to the out-parameter.
	 */
	@SuppressWarnings("unchecked")
	public static HashSet<SetupGroupResult> getSetupGroupsForSubmitRepair(SerializableErfSpec spec, 
		Vector<SpecApprovalHistory> history, Vector<SpecApprovalHistory> historyNoReapprovalsNeeded, byte[] oldXMLSpec, byte[] newXMLSpec) throws Exception {
		HashSet<SetupGroupResult> setupGroups = new HashSet<SetupGroupResult>();
		String scriptName = "WorkflowRelatedRules"+File.separator+"SetupGroupsSubmitRepair.groovy";
		try {
			HashMap<String, Object> inputValues = new HashMap<String, Object>();

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document oldSpecDocument = builder.parse(new ByteArrayInputStream(oldXMLSpec));
			Document newSpecDocument = builder.parse(new ByteArrayInputStream(newXMLSpec));

			inputValues.put("erfSpec", spec);
			inputValues.put("approvalhistory", history);
			inputValues.put("oldSpecDocument", oldSpecDocument);
			inputValues.put("newSpecDocument", newSpecDocument);
			inputValues.put("result", null);
			Map<String, Object> output = executeScript0(scriptName, inputValues);
			if(output != null) {
				if(output.get("result") != null) {
					setupGroups = (HashSet<SetupGroupResult>)output.get("result");
				}
				if(output.get("historyNoReapprovalsNeeded") != null) {
					if(historyNoReapprovalsNeeded != null) {
						historyNoReapprovalsNeeded.addAll((Vector<SpecApprovalHistory>)output.get("historyNoReapprovalsNeeded"));
					} else {
						logger.warn("Scriptproxy.getSetupGroupsForSubmitRepair: input param historyNoReapprovalsNeeded is null");
					}
				}
			}
		} catch (Exception e) {
			logger.error(String.format("Runtime error during execution of '%s', Exception: %s", scriptName, e), e);
			throw e;
		}
		
		return setupGroups;
	}
	
	/**
	 * Finds a relative path under the search locations, checking them in list order and returning
	 * the first existing file. For example, with [A, B], "x.groovy" present only in B gives
	 * B/x.groovy.
	 */
	private static File resolveFile(String relativeName) {
		// A null location list makes this loop throw a NullPointerException, so the locations must
		// be set first.
		for (String location : scriptsLocations) {
			File file = new File(new File(location), relativeName);
			if (file.exists()) {
				return file;
			}
		}
		// The message lists every searched location. loadSetupConstants catches this exception,
		// while getScriptUrl lets it propagate into the script runners.
		throw new IllegalArgumentException(String.format("'%s' not found in search locations: %s", relativeName, scriptsLocations));
	}
}
