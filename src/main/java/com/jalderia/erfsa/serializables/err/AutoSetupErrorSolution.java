/*
 * Applies a user-resolved value to an AbstractPDOperation, choosing the change by category.
 * Lagtime sets the duration of the lag time named by subCategory, Script sets the script named by
 * subCategory, and CarrierCategory and PhotoLayer set fields that only a MainPDOperation has. Each
 * helper checks the resolved value's type first and returns false, changing nothing, when it does
 * not fit.
 */
package com.jalderia.erfsa.serializables.err;

import com.jalderia.erfsa.serializables.siview.setup.AbstractPDOperation;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;
import com.jalderia.erfsa.serializables.siview.setup.ProcessLagTime;
import com.jalderia.erfsa.util.Helper;

import org.slf4j.LoggerFactory;

public class AutoSetupErrorSolution extends AbstractErrorSolution<AbstractPDOperation>
{

    private static final long serialVersionUID = 1L;

    /**
     * 
     * @param defaultVal
     *            default value e.g. preselection of a combobox
     * @param alternativeVal
     *            values that the user can choose from
     * @param category
     * @param subCategory
     * @param solutionType
     */
    public AutoSetupErrorSolution(Object defaultVal, Object alternativeVal, String category, String subCategory, SolutionType solutionType)
    {
	super(defaultVal, alternativeVal, category, subCategory, solutionType);
    }

    @Override
    public boolean resolve(AbstractPDOperation errSrc)
    {
	Object resVal = getValue(ValueKind.RESOLVED);
	String category = getCategory();
	String subCategory = getSubCategory();

	boolean resolved = false;
	// Both tags are required even for CarrierCategory and PhotoLayer, which never use subCategory.
	if (Helper.isStrEmpty(category) || Helper.isStrEmpty(subCategory))
	{
	    return false;
	}

	// Categories are compared case-sensitively; an unmatched one only logs a warning and returns
	// false.
	if (category.equals("Lagtime"))
	{
	    // if lagtime no more existing (e.g. because Lot is gone) -> no-resolve
	    if (errSrc.getProcessLagTime(subCategory) == null)
	    {
		return false;
	    }

	    // The null check above lets resolveLagtimeError use the lag time without checking it
	    // again.
	    resolved = resolveLagtimeError(errSrc, resVal, subCategory);
	}
	else if (category.equals("Script"))
	{
	    resolved = resolveScriptError(errSrc, resVal, subCategory);
	}
	else if (category.equals("CarrierCategory"))
	{
	    resolved = resolveCarrierCategoryError(errSrc, resVal);
	}
	else if (category.equals("PhotoLayer"))
	{
	    resolved = resolvePhotoLayerError(errSrc, resVal);
	}
	else
	{
	    LoggerFactory.getLogger(AutoSetupErrorSolution.class).warn(UNKNOWN_SOLUTION_CATEGORY + category);
	}

	return resolved;

    }

    public boolean resolveScriptError(AbstractPDOperation errSrc, Object resVal, String subCategory)
    {
	if (!(resVal instanceof String))
	{
	    return false;
	}

	String val = (String) resVal;
	// Success is whatever setScript reports.
	boolean resolved = errSrc.setScript(subCategory, val);
	return resolved;
    }

    public boolean resolveLagtimeError(AbstractPDOperation errSrc, Object resVal, String subCategory)
    {
	if (resVal instanceof Number)
	{
	    ProcessLagTime lagtime = errSrc.getProcessLagTime(subCategory);
	    // Any Number is accepted and intValue truncates, so 12.7 becomes 12 minutes.
	    lagtime.setDurationMinutes(((Number) resVal).intValue());
	    return true;
	}
	return false;
    }

    private boolean resolveCarrierCategoryError(AbstractPDOperation errSrc, Object resVal)
    {
	if (!(resVal instanceof String))
	{
	    return false;
	}

	String val = (String) resVal;
	// A string resolved for an operation that is not a MainPDOperation returns false and is not
	// applied.
	if (errSrc instanceof MainPDOperation)
	{
	    ((MainPDOperation) errSrc).setCarrierCategory(val);
	    return true;
	}

	return false;
    }

    private boolean resolvePhotoLayerError(AbstractPDOperation errSrc, Object resVal)
    {
	if (!(resVal instanceof String))
	{
	    return false;
	}

	String val = (String) resVal;
	// As with the carrier category, only a MainPDOperation can take the photo layer.
	if (errSrc instanceof MainPDOperation)
	{
	    ((MainPDOperation) errSrc).setPhotoLayer(val);
	    return true;
	}

	return false;
    }
}
