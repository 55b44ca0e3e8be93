/*
 * Keeps the recipe setups of one module in a table keyed by row numbers 0, 1, 2, … in the order
 * they were added, and compares two such lists into a text change report. getSetupChangeReport
 * pairs each setup of this list with a key-equal, not yet paired setup of the other list, which it
 * finds through findKeyMatchingElement on that list. Paired setups are compared by value. Unpaired
 * setups are reported as removed (this side) or added (other side). Standard setups never appear
 * as removed or added, and a pair that is standard on both sides is not compared.
 */
package com.jalderia.erfsa.client.bl.recipe;

import com.jalderia.erfsa.util.Helper;

import java.util.Hashtable;

/**
 * @Purpose   : provides class for recipe setup data about one module, 
 * creates the recipeSetups and saves them in a hashtable.
 */

public class ModuleRecipeSetupList 
{

    
    /**
     * Marker written in front of the module header line of a non-empty report.
     */
    private static final String SEP_REPORT_MODULE = "*";

	String m_ModuleName = null;
    Hashtable<Integer, RecipeSetup> m_ModuleRecipeSetups;
    /**
     * Next row key; it only grows and nothing is removed here, so keys stay 0 to count-1 and
     * getRecipeSetup(i) walks setups in insertion order.
     */
    int m_lastRow = 0;
    
    public ModuleRecipeSetupList(String myModuleName) 
    {
        m_ModuleName = myModuleName;
        m_ModuleRecipeSetups = new Hashtable<Integer, RecipeSetup>();
    }
    
    public String getModuleName()
    {
        return m_ModuleName;
    }
    
    public int getCountRecipeSetups()
    {
        if (m_ModuleRecipeSetups == null) {
            return 0;
        }
        return m_ModuleRecipeSetups.size();
    }
    
    public void add(RecipeSetup rs) 
    {
        m_ModuleRecipeSetups.put(m_lastRow, rs);
        m_lastRow++;
    }
    
    public void createPrototypeData()
    {
        //hier werden nun alle hardcoded Daten gefuellt!!!!
        for (int i = 0; i < 7; i++) 
        {
            // Each of the seven prototype rows is a separate setup with the route name "myRoute".
            RecipeSetup mySingleRecipeSetup = new RecipeSetup("myRoute");
            this.add(mySingleRecipeSetup);
        }
    }
    
    public RecipeSetup getRecipeSetup(int row)
    {
        return m_ModuleRecipeSetups.get(row);
    }

	/**
	 * Returns an empty string when nothing differs. Example: this list has A and B, the other has
	 * B2 and C, and B2 is key-equal to B; the report lists A removed, any value changes of B
	 * against B2, and C added, under a module header.
	 */
	public String getSetupChangeReport(ModuleRecipeSetupList otherList) 
	{
		StringBuffer resBuf = new StringBuffer();
		if (otherList == null)
		{
			resBuf.append("Module " + this.getModuleName() + " removed.");
			return resBuf.toString();
		}
		
		String oneDiff = ""; 
		RecipeSetup rs = null;
		RecipeSetup rsOther = null;
		// matches[i] holds the other-list setup paired with row i, or null; passing it as the
		// exclusion list means each other-list setup is paired with at most one row.
		RecipeSetup[] matches = new RecipeSetup[this.getCountRecipeSetups()]; 
		
		for (int i= 0; i < this.getCountRecipeSetups(); i++)
		{
			rs = this.getRecipeSetup(i);
			// find equal key in the other
			rsOther = otherList.findKeyMatchingElement(rs, matches);
            matches[i] = rsOther;
			if (rsOther == null)
			{
			    if (! rs.isStandard())
			    {
	                resBuf.append("RecipeSetup[ " + rs.toStringKey() + " ] removed" + "\n");
			    }
                continue;
			}
			if (rs.isStandard() && rsOther.isStandard())
			{
			    continue;
			}
			oneDiff = rs.reportValueDifferences (rsOther);
			if (!Helper.isStrEmpty(oneDiff))
			{
                resBuf.append("RecipeSetup[ " + rs.toStringKey() + " ] changed: " + "\n" + oneDiff);
			}
		}
		// other list: find added recipesetups
        for (int i= 0; i < otherList.getCountRecipeSetups(); i++)
        {
            rsOther = otherList.getRecipeSetup(i);
            if (rsOther.isStandard())
            {
                continue;
            }
            boolean found = false;
            // Reference comparison: an other-list setup counts as matched only if it is the very
            // object stored in matches.
            for (int jot = 0; jot < matches.length; jot++)
            {
                if (rsOther == matches[jot])
                {
                    found = true;
                    break;
                }
                
            }
            if (!found)
            {
                resBuf.append("RecipeSetup[ " + rsOther.toStringKey() + " ] added" + "\n");
            }
        }
      
		// The header goes in only when something was reported, so an unchanged module yields an
		// empty string that the caller can append directly.
		if (resBuf.length() > 0)
		{
			String beg = "\n" + SEP_REPORT_MODULE + " Module = " + this.m_ModuleName + "\n";
			resBuf.insert(0, beg);
		}
        return resBuf.toString();
	}

	/**
	 * Returns the first setup of this list whose key equals the given setup and which is not
	 * already in dontUse (compared by reference); null when none qualifies.
	 */
	private RecipeSetup findKeyMatchingElement(RecipeSetup rsOther,
            RecipeSetup[] dontUse) 
    {
        RecipeSetup rs = null;
        boolean boolDontUse = false;
        
        for (int i= 0; i < this.getCountRecipeSetups(); i++)
        {
            rs = this.getRecipeSetup(i);
            boolDontUse = false;
            for (int j = 0; j < dontUse.length; j++)
            {
                if (rs == dontUse[j])
                {
                    boolDontUse =true;
                    break;
                }
            }
            if (boolDontUse) continue;
            
            if (rs.equalsKey(rsOther))
            {
                return rs;
            }
        }
        return null;
    }
    
}
