/*
 * Holds one proposed fix for an error: a default value, alternative choices and, once the user
 * acts, a resolved value, tagged with a category, a subcategory and the kind of user input needed.
 * The three values sit in one array indexed by ValueKind ordinal. ErrorReport.resolve calls the
 * subclass's resolve only after a resolved value has been stored, and that method applies it to
 * the error source of type T. toString lists the suggestion, the non-null values and the tags, one
 * per line.
 */
package com.jalderia.erfsa.serializables.err;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractErrorSolution<T> implements Serializable
{

    private static final long serialVersionUID = 2885798370151477374L;

    /**
     * Prefix for the warning AutoSetupErrorSolution logs when a category matches none of its
     * branches.
     */
    public static final String UNKNOWN_SOLUTION_CATEGORY = "Unknown ErrorSolution category=";
    /**
     * AutoSetupErrorReport puts this before the report text when it annotates a resolved
     * operation.
     */
    public static final String USER_RESOLVED_ERROR = "User RESOLVED error:\n";
    public static final String TITLE_ERROR_SOLUTION = "Resolve Error";
    public static final String ERROR_WITHOUT_AUTOSOLUTION = "No automatic solution possible for this error:\n";
    public static final String CHECK_MAN_SOLUTION = "Check that user resolved this manually!";

    public enum ValueKind
    {
	DEFAULT, ALTERNATIVE, RESOLVED
    };

    public enum SolutionType
    {
	/**
	 * The id, not the ordinal, drives the switch in getResolveSuggestion and is what toString
	 * prints, so it must stay in step with those case labels.
	 */
	SELECT(0), INPUT(1), COMMENT(2), ACKNOWLEDGE(3);

	/* suggestions shown to the user respectively for the according errors */
	public static final String SUGG_SELECT_RIGHT = "Select the right one and confirm!";
	public static final String SUGG_INPUT_VALUE = "Enter the missing value and confirm!";
	public static final String SUGG_COMMENT = "ENTER A COMMENT to continue anyway or press CANCEL to check the warnings first.";


	private final int id;

	SolutionType(int id)
	{
	    this.id = id;
	}

	public int getId()
	{
	    return id;
	}

	/**
	 * @return suggestion for the user how to resolve this error.
	 */
	public String getResolveSuggestion()
	{
	    // ACKNOWLEDGE (id 3) reaches the empty default branch, so it returns this empty string,
	    // which toString then leaves out.
	    String suggestion = "";
	    switch (id)
	    {
	    case 0:
		suggestion = SUGG_SELECT_RIGHT;
		break;
	    case 1:
		suggestion = SUGG_INPUT_VALUE;
		break;
	    case 2:
		suggestion = SUGG_COMMENT;
		break;
	    default:
	    }

	    return suggestion;
	}

    };

    /**
     * One slot per ValueKind, indexed by ordinal. RESOLVED stays null until setValue fills it, and
     * reordering or adding ValueKind constants shifts these indices.
     */
    private Object[] values = new Object[ValueKind.values().length];

    private String category = "";

    private String subCategory = "";

    private SolutionType solutionType;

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
    public AbstractErrorSolution(Object defaultVal, Object alternativeVal, String category, String subCategory, SolutionType solutionType)
    {
	values[ValueKind.DEFAULT.ordinal()] = defaultVal;
	values[ValueKind.ALTERNATIVE.ordinal()] = alternativeVal;
	this.category = category;
	this.subCategory = subCategory;
	this.solutionType = solutionType;
    }

    /**
     * 
     * @return the kind of solution how this error report can be solved
     */
    public SolutionType getSolutionType()
    {
	return solutionType;
    }

    public Object getValue(ValueKind kind)
    {
	return values[kind.ordinal()];
    }

    public void setValue(ValueKind kind, Object value)
    {
	values[kind.ordinal()] = value;
    }

    public String getResolveSuggestion()
    {
	// A null solutionType from the constructor makes this, toString and the id lookup throw
	// NullPointerException.
	return solutionType.getResolveSuggestion();
    }

    public String getCategory()
    {
	return category;
    }

    public String getSubCategory()
    {
	return subCategory;
    }

    @Override
    public String toString()
    {
	List<String> items = new ArrayList<>();
	String resolveSuggestion = solutionType.getResolveSuggestion();
	// For ACKNOWLEDGE the suggestion is empty, so no resolveSuggestion line is added.
	if (StringUtils.isNotEmpty(resolveSuggestion))
	{
	    items.add("resolveSuggestion=" + resolveSuggestion);
	}

	if (values[ValueKind.DEFAULT.ordinal()] != null)
	{
	    items.add("default=" + values[ValueKind.DEFAULT.ordinal()]);
	}
	if (values[ValueKind.ALTERNATIVE.ordinal()] != null)
	{
	    items.add("alternative=" + values[ValueKind.ALTERNATIVE.ordinal()]);
	}
	if (values[ValueKind.RESOLVED.ordinal()] != null)
	{
	    items.add("resolved=" + values[ValueKind.RESOLVED.ordinal()]);
	}
	items.add("category=" + category);
	items.add("subCategory=" + subCategory);
	items.add("solutionType=" + solutionType.getId());

	// For example, SELECT with default "A" and nothing else set gives the select suggestion,
	// default=A, category, subCategory and solutionType=0, each on its own line.
	return StringUtils.join(items, "\n");
    }

    /**
     * @return true if value resolved by user is available
     */
    public boolean hasResolveValue()
    {
	// Only the RESOLVED slot counts; a default or alternative value alone does not mark the error
	// resolved.
	return getValue(ValueKind.RESOLVED) != null;
    }

    /**
     * @see ErrorReport#resolve(Object)
     * @param errSrc
     * @return true if resolve was actually done
     */
    public abstract boolean resolve(T errSrc);
}
