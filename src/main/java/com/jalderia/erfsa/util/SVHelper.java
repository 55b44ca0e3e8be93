package com.jalderia.erfsa.util;

import com.jalderia.erfsa.serializables.siview.setup.MainPD;
import com.jalderia.erfsa.serializables.siview.setup.PDLogicalRecipes;
import com.jalderia.erfsa.serializables.siview.setup.PDUserData;
import com.jalderia.erfsa.serializables.siview.setup.ProductDetails;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Stateless static helpers for SiView value conventions; it is final but has no private
 * constructor, so it can still be instantiated.
 */
public final class SVHelper {
	
	protected final static String EXCEPTION_MSG_ERFBRANCH_CONVENTION = "A ErfBranch MainPdId has to build after the naming convention: ...-<lotname>.01";
	
	// guidance for SiView code snippet
	public final static String SV_BOOLEAN_TRUE = "1";
	public final static String SV_BOOLEAN_FALSE = "0";
	
	public final static String SV_OBJ_CLASS_DEFAULT = "Default";
	public final static String SV_OBJ_CLASS_TECH = "Technology";
	public final static String SV_OBJ_CLASS_PROD_GRP = "ProductGroup";
	public final static String SV_OBJ_CLASS_PROD = "Product";
	private final static String SV_MOD_OPER_SEPARATOR_REGEX = "\\.";
	private final static String HYPHEN_REGEX = "\\-";
	private final static String SV_MOD_OPER_SEPARATOR = ".";

	/**
	 * Translates a boolean value into a siview boolean value
	 * 
	 * @param value the boolean value
	 * @return 1 for true or 0 for false
	 */
	public static String translateBoolean(boolean value) {
		return value ? SVHelper.SV_BOOLEAN_TRUE : SVHelper.SV_BOOLEAN_FALSE;
	}

	/**
	 * Translates a siview boolean value into true or false
	 * 
	 * @param value the siview boolean value
	 * @return if value equals 1 it returns true else it returns false
	 */
	public static boolean translateBoolean(String value) {
		// Comparison is against "1" and is null-tolerant: null, "0", "true" or any other text all
		// yield false.
		return SVHelper.SV_BOOLEAN_TRUE.equalsIgnoreCase(value);
	}

	/**
	 * Return the module part of the combined operation ID. If no separator is
	 * found, the whole value is returned.
	 * 
	 * @throws IllegalArgumentException If more than one separator is present
	 */
	public static String getModuleNo(String combinedNo) {
		// For "12.34" this returns "12"; for "12" it returns "12"; for null or empty it returns
		// "".
		String[] res = splitCombinedOpeNo(combinedNo);
		return res[0];
	}

	/**
	 * Return the operation part of the combined ope-no. If no separator is found,
	 * empty string ("") is returned.
	 */
	public static String getOperationNo(String combinedNo) {
		String[] res = splitCombinedOpeNo(combinedNo);
		// A single-element split means there was no separator, so "12" yields an empty operation
		// part.
		return (res.length > 1) ? res[1] : "";
	}

	/**
	 * Split the combined operation No. Splits only if exactly one period is present
	 * in the string.
	 * 
	 * @throws IllegalArgumentException If more than one period is present
	 */
	private static String[] splitCombinedOpeNo(String opeNo) {
		if (Helper.isStrEmpty(opeNo)) {
			return new String[] { "" };
		}
		// String.split drops trailing empty strings, so "12." yields only {"12"}, while ".34"
		// yields {"", "34"}.
		String[] res = opeNo.split(SV_MOD_OPER_SEPARATOR_REGEX);
		// "1.2.3" splits into three parts and is rejected rather than being truncated silently.
		if (res.length > 2) {
			throw new IllegalArgumentException("A combined operation ID must not contain more than one separator.");
		}
		return res;
	}

	public static String combineOpeNo(String modOpeNo, String opeNo) {
		// No validation is done; a null argument becomes the text "null" in the result.
		return modOpeNo + SV_MOD_OPER_SEPARATOR + opeNo;
	}

	/**
	 * The LotName of a ErfBranch will be at the second last position of the MainPDId
	 * 
	 * @param val
	 * @return
	 * @throws IllegalArgumentException if a value is passed which does not match the convention
	 */
	public static String getLotNamefromErfBranchName(String val) {
		// Hyphens and periods are both treated as separators, so "SPEC-MOD-LOT.01" splits into
		// {SPEC, MOD, LOT, 01} and yields "LOT".
		String[] parts = val.split("[" + HYPHEN_REGEX + "\\" + SV_MOD_OPER_SEPARATOR + "]");
		// A value with no hyphen or period yields a single part and is rejected; null is not
		// handled and throws a NullPointerException.
		if (parts.length < 2) {
			throw new IllegalArgumentException(EXCEPTION_MSG_ERFBRANCH_CONVENTION);
		}
		return parts[parts.length - 2];
	}

	/**
	 * Gets a fully-qualified name of a logical recipe by ensuring it has specific
	 * revision. If the logical recipe name has no version, set Version to 01
	 * 
	 * @param recipeName Logical Recipe name
	 * @return LogicalRecipe.Version
	 */
	public static String getLogicalRecipeNameFQ(String recipeName) {
		// Null, empty and whitespace-only names are returned unchanged instead of being given a
		// version.
		if (StringUtils.isBlank(recipeName)) {
			return recipeName;
		}

		// perSpec is kept without a version
		final String perSpec = "perSpec";
		if (recipeName.equals(perSpec)) {
			return recipeName;
		} else if (recipeName.matches(".*\\.\\d{2}$")) {
			return recipeName;
		} else {
			return recipeName + "." + "01";
		}
	}

	/**
	 * The default sublot types available for this ErfSpecumentation
	 * 
	 * @return
	 */
	public static List<String> getSublottypeList(String pipeSeparatedRawValue) {
		// The null check is redundant because isBlank already covers null; either way the result
		// is an immutable empty list.
		if (pipeSeparatedRawValue == null || StringUtils.isBlank(pipeSeparatedRawValue)) {
			return Collections.emptyList();
		}

		// separate sublot types via | and remove whitespaces around such a | if any
		return Arrays.asList(pipeSeparatedRawValue.trim().split("\\s*\\|\\s*"));
	}

	/**
	 * Read default LR from PpdSetup object, based on PD.PP.json Context The PPD and
	 * MainPd objects contains the default recipes information grouped by context as
	 * below: Product -> ProductGroup -> Technology -> Default
	 * 
	 * @param productDetails
	 * @param pdLogicalRecipes
	 * @return
	 */
	public static String getDefaultLogicalRecipeByContext(ProductDetails productDetails,
			PDLogicalRecipes pdLogicalRecipes, List<String> exludedIds) {

		String productLR = pdLogicalRecipes.getLogicalRecipeByProduct().get(productDetails.getProductID());
		String productGroupLR = pdLogicalRecipes.getLogicalRecipeByProductGroup()
				.get(productDetails.getProductGroupID());
		String technologyLR = pdLogicalRecipes.getLogicalRecipeByTechnology().get(productDetails.getTechnologyID());
		String defaultLR = pdLogicalRecipes.getDefaultLogicalRecipe();

		// Precedence runs from most to least specific: product, product group, technology, then
		// default. Null entries and recipes whose unversioned id is excluded fall through to the
		// next level.
		for (String recipeName : Arrays.asList(productLR, productGroupLR, technologyLR, defaultLR)) {
			if (recipeName == null) {
				continue;
			}

			if (exludedIds.contains(VersionedID.getUnversionedId(recipeName))) {
				continue;
			}
			return recipeName;
		}

		// Returned when no level has a usable recipe, so callers must handle null.
		return null;
	}

	/**
	 * Gets user data value for given name.
	 * 
	 * @param lst UserData list.
	 * @param uDataName Name of user data.
	 * @return Value of user data if found, otherwise empty string.
	 */
	public static String getUDataValueForName(List<PDUserData> lst, String uDataName) {
		for (PDUserData userData : lst) {
			// Only the first entry with a matching name is used; a null uDataName throws here
			// unless the list is empty.
			if (uDataName.equals(userData.getName())) {
				return userData.getValue();
			}
		}
		return "";
	}

	/**
	 * Finds a versioned id within a list of MainPDs
	 * 
	 * @param lst List of MainPDs to be searched in
	 * @param searchfor VersionedID to search for.
	 * @return The MainPD which matched, or null if none matched
	 */
	public static MainPD findVersIdInMainPDList(List<MainPD> lst, VersionedID searchfor) {
		for (MainPD elem : lst) {
			// Matching uses VersionedID equality, so both the id and the version must match.
			if (elem.getMainPDID().equals(searchfor)) {
				return elem;
			}
		}
		return null;
	}
}
