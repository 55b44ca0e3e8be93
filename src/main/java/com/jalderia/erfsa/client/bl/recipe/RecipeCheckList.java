/*
 * Holds the check elements made from one module's recipe setups, numbers them, and answers
 * questions about them. The main constructor skips STANDARD setups, wraps the others in
 * RecipeCheckElement in row order, then gives them consecutive PD numbers and marks repeats of the
 * same PD on a subroute. toStringRecipe and countDistinctMachineRecipes both collapse runs of
 * neighbouring elements with the same machine recipe, so the separator count matches the recipes
 * printed. Other methods count failed checks, collect errors and pick the element best matching a
 * given tool recipe.
 */
package com.jalderia.erfsa.client.bl.recipe;

import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * container for the recipeChecks of a module, filled with the setup info
 * from a ModuleRecipeSetupList
 */

public class RecipeCheckList implements Serializable 
{

    private static final long serialVersionUID = 6724318518824486186L;

    /**
     * Order follows the source rows; numbering and recipe rendering depend on it.
     */
    private List<RecipeCheckElement> m_RecipeCheckElements = new ArrayList<RecipeCheckElement>();

    private String m_ModulName;
    private String m_ModulLetter;

    public int size() 
    {
        return m_RecipeCheckElements.size();
    }

    public String getModulLetter() 
    {
        return m_ModulLetter;
    }
    
    public void setModulLetter(String modulLetter)
    {
        m_ModulLetter = modulLetter;
    }

    public RecipeCheckList(ModuleRecipeSetupList infoList, String moduleName) 
    {
        this(infoList, moduleName, true);
    }

    /**
     * Starts empty; elements are expected through addElement, and no numbering is applied.
     */
    public RecipeCheckList(String modulName)
    {
        m_ModulName = modulName;
    }
    
    public RecipeCheckList(ModuleRecipeSetupList infoList, String moduleName, boolean generateRecipeNameSpace) 
    {
        // A null source leaves the list empty and the module name null, since the early return
        // skips the assignment below.
        if (infoList == null)
        {
            return; // dann gibts keine recipes da is
        }
        int srcRows = infoList.getCountRecipeSetups();
        for (int i=0; i < srcRows; i++)
        {
            RecipeSetup oneSetup = infoList.getRecipeSetup (i);
            // Constant-first equals also treats a null recipe kind as non-standard.
            if ("STANDARD".equals(oneSetup.getRecipeKind()))
            {
                continue;
            }
            RecipeCheckElement oneCheck = new RecipeCheckElement (oneSetup, generateRecipeNameSpace);
            m_RecipeCheckElements.add(oneCheck);
        }
        
        initPDNumbers();

        m_ModulName = moduleName;
    }
    
    private void initPDNumbers()
    {
        if (m_RecipeCheckElements == null)
        {
            return;
        }
        // Consecutive numbers are set before the repeat marking, which then works on the completed
        // list.
        executeConsecutivePDNumbering();
        executeDoublePDNumbering();
        return;
    }

    private void executeConsecutivePDNumbering()
    {
        // Example: three elements receive PD numbers 1, 2 and 3.
        int nb = 1;
        for (RecipeCheckElement elem : m_RecipeCheckElements)
        {
            elem.setPdNumber(nb++);
        }
    }

    /**
     * For each element whose multiple number is still empty, scans the list from index 1, skipping
     * itself. Each element with the same PD on the subroute gets the next count starting at 2, and
     * the outer element gets 1 on the first hit if its own multiple number is still empty.
     */
    private void executeDoublePDNumbering()
    {
        for (RecipeCheckElement outer:m_RecipeCheckElements)
        {
            int actPDNumber = 1;
            int nextOuterIdx = 1;
            
            // search the next recipeSetups behind with the same route, PD and PDVersion
            // and put one number upwards
            // on all ones which are found the same PD on the same subroute is put on the same number

            if (outer.getPdMultipleNumber().length() > 0)
            {
                continue;
            }
            
            for (int i = nextOuterIdx++; i < m_RecipeCheckElements.size(); i++)
            {
                RecipeCheckElement inner = m_RecipeCheckElements.get(i);
                if (outer == inner)
                {
                    continue;
                }
                if (outer.isSamePDOnSubroute(inner))
                {
                    if (outer.getPdMultipleNumber().length() == 0)
                    {
                        outer.setPdDoubleNumber(actPDNumber);
                    }
                    actPDNumber++;
                    inner.setPdDoubleNumber(actPDNumber);
                }
            }
        }
    }

    public List<RecipeCheckElement> getRecipeCheckElements() 
    {
        return m_RecipeCheckElements;
    }

    public String getModulName() 
    {
        return m_ModulName;
    }

    public void setModulName(String modulName) 
    {
        m_ModulName = modulName;
    }

    public int getElementCount() 
    {
        return m_RecipeCheckElements.size();
    }

    /**
     * Null is returned for an index at or beyond the end.
     */
    public RecipeCheckElement getElement(int rowIndex) 
    {
        if (rowIndex < getElementCount()) 
        {
            return m_RecipeCheckElements.get(rowIndex);
        }
        else 
        {
            return null;
        }
    }
    
    public String toString()
    {
        StringBuffer resBuf = new StringBuffer();
        resBuf.append("ModulName=" + m_ModulName);
        for (RecipeCheckElement element:m_RecipeCheckElements)
        {
            resBuf.append("\n");
            resBuf.append(element.toString());
        }
        
        return resBuf.toString();
    }

    public void addElement(RecipeCheckElement newElem) 
    {
        m_RecipeCheckElements.add(newElem);
    }


	/**
	 * Separators are placed between the printed recipes only. Example: elements with recipes A, A,
	 * B give a count of 2 and print A, separator, B.
	 */
	public String toStringRecipe(String separator, boolean writeModul, boolean noDouble) 
	{
	    // only returns recipe names (not versions or recipe namspace)
	    // MP und BP werden nicht wiederholt wenn sie direkt aufeinander folgen
	    
		StringBuffer resBuf = new StringBuffer();
		if (writeModul)
		{
			resBuf.append("ModulName=" + m_ModulName);
			resBuf.append("\n");
		}
		
	    int count = countDistinctMachineRecipes();
	    
	    RecipeCheckElement lastElem = null;
		for (RecipeCheckElement element:m_RecipeCheckElements)
		{
	           if ((lastElem == null) || !lastElem.isSameMachineRecipe(element)) 
	           {
	                resBuf.append(element.toStringRecipe());
	                // count is decremented only for printed recipes, so no separator follows the
	                // last one.
	                if (--count > 0) 
	                {
	                   resBuf.append(separator);
	                }
	           }
	           lastElem = element;
		}
		return resBuf.toString();
	}

	private int countDistinctMachineRecipes() 
	{
        // counts distinct PDs and PD-versions, takes care of
        //  regarding doubleLine
        int res = 0;
        RecipeCheckElement lastElem = null;
        
        for (RecipeCheckElement element:m_RecipeCheckElements)
        {
            // Each element is compared with the one before it, the same way toStringRecipe
            // collapses consecutive machine recipes.
            if ((lastElem == null) || !lastElem.isSameMachineRecipe(element)) 
            {
                res++;
            }
            lastElem = element;
        }
        return res;
	}

	public int countWrong() 
	{
	    int wrongCount = 0;
	    for (RecipeCheckElement element:m_RecipeCheckElements)
	    {
	        if (element.isCheckFailed())
	        {
	            wrongCount++;
	        }
	    }
	    return wrongCount;
	}

    /**
     * Matches must exceed 2, and a later element wins only with a strictly higher match, so on a
     * tie the earlier element stays. The match strength is recorded on each element that becomes
     * the best, including ones later overtaken.
     */
    public RecipeCheckElement getBestMatchingElement(String toolId, String recipeNamespace, String machineRecipe, String machineRecipeVersion)
    {
        // returns the Element with the highest match or null if nothing was found with a match > 2

        RecipeCheckElement result = null;
        int bestMatch = 0;	    
        int actMatch = 0;
        
        for (RecipeCheckElement element:m_RecipeCheckElements)
        {
            actMatch = element.determineMatching(toolId, recipeNamespace, machineRecipe, machineRecipeVersion);
            if (actMatch > 2 && actMatch > bestMatch)
            {
                result = element;
                result.setMatchStrongness(actMatch);
                bestMatch = actMatch;
            }
        }
        return result;
    }

	/**
	 * Appends the evaluation of each failed element on its own line and returns the same number
	 * countWrong would.
	 */
	public int fillCheckReport(StringBuffer reportBuf) 
	{
		int countWrong = 0;
		for (RecipeCheckElement element:getRecipeCheckElements())
		{
			if (element.isCheckFailed())
			{
				countWrong++;
				reportBuf.append(element.getCheckEvaluation());
				reportBuf.append("\n");
			}
		}
		return countWrong;
	}

	public boolean existDoublePD() 
	{
		for (RecipeCheckElement element:getRecipeCheckElements())
		{
			if (! Helper.isStrEmpty(element.getPdMultipleNumber()))
			{
				return true;
			}
		}
		return false;
	}

	public boolean existSeparatedLine() 
	{
		for (RecipeCheckElement element:getRecipeCheckElements())
		{
			if (element.isSeparatedLine())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Non-blank errors joined with newlines, in element order.
	 */
	public String getErrors() 
    {
        StringBuilder sb = new StringBuilder();
        for (RecipeCheckElement elem : m_RecipeCheckElements) 
        {
            if (!Helper.isStrBlank(elem.getError())) 
            {
                if (sb.length() > 0) 
                {
                    sb.append("\n");
                }
                sb.append(elem.getError());
            }
        }

        return sb.toString();
    }

    /**
     * True exactly when at least one element has a non-blank error, since blank ones never reach
     * the joined string.
     */
    public boolean hasError() 
    {
        return !Helper.isStrEmpty(getErrors());
    }

}
