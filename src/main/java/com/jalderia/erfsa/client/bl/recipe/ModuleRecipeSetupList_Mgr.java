/*
 * Builds one ModuleRecipeSetupList per module from an ERF spec, and compares two managers into a
 * module-by-module change report. fillWithData is the entry point: the spec manager first resolves
 * modules, then spec id, revision and product details are recorded. Setups come either from route
 * operations, one per lot, or from the nested PD lists of the split/merge tree. Module names are
 * normalised by mapModule before lookup, and a list is created the first time its module is seen.
 * Two enumeration fields act as cursors over the lists and names, and getSetupChangeReport drives
 * the name cursor.
 */
package com.jalderia.erfsa.client.bl.recipe;

import com.jalderia.erfsa.bl.splitting.Lot;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.RouteOp;
import com.jalderia.erfsa.bl.splitting.RouteOpsMgr;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.erfsa.serializables.siview.setup.ProductDetails;
import com.jalderia.erfsa.util.Helper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this class manages all ModuleRecipeSetupLists for one erf-spec in a
 * Hashtable. it also knows how to get the data out of the ERF-SPEC and writes
 * these to the recipeSetupLists for each module.
 */

public class ModuleRecipeSetupList_Mgr 
{
	private Logger logger = LoggerFactory.getLogger(ModuleRecipeSetupList_Mgr.class);
    
    /**
     * Prefix of the single line that lists modules present only in the other manager.
     */
    private static final String SEP_MODULESADDED = "+";

    private ErfsaService m_service;

    /**
     * Keyed by the mapped module name, one list per module.
     */
    private Hashtable<String, ModuleRecipeSetupList> m_recipeSetupListsOfModuls;

    /**
     * Cursor restarted by getFirstRecipeSetupList and advanced by getNextRecipeSetupList.
     */
    private Enumeration<ModuleRecipeSetupList> m_mySetupListEnum = null;

    private Enumeration<String> m_myModNameEnum = null;

    private String m_facility;

    /**
     * Spec from the last setErfSpec call; getProduct reads the product from it.
     */
    private SerializableErfSpec spec = null;

    private String m_erfSpecId;
    private String m_erfSpecVersion;
    private ProductDetails productDetails = null;

    public String getProduct() {
        return (spec != null) ? spec.getGeneral().getErfProduct() : null;
    }

    public ModuleRecipeSetupList_Mgr(ErfsaService service) 
    {
        m_service = service;
        m_recipeSetupListsOfModuls = new Hashtable<String, ModuleRecipeSetupList>();
    }

    /**
     * A failing product lookup is only logged, leaving productDetails as it was (null if never
     * set), and setups are still built with that value.
     */
    protected void setErfSpec(SerializableErfSpec serialErfSpec)
    {
        spec = serialErfSpec;
        if (spec != null) {
            SerializableSpecSystem sss = serialErfSpec.getSpecSystem();
            m_erfSpecId = sss.getSPECID();
            m_erfSpecVersion = sss.getSPECREV();
            try
            {
            productDetails = m_service.getServerInterface().
                    getProductDetails(spec.getGeneral().getErfProduct());
            }
            catch (Exception ex)
            {
                logger.error("fillWithData/setErfSpec: " + ex);
            }
        }
    }

    /**
     * Registers the new list under moduleName, replacing any list already stored under that name.
     */
    protected ModuleRecipeSetupList createRecipeSetupList(String moduleName) 
    {
        ModuleRecipeSetupList modRecSetLst = new ModuleRecipeSetupList(
                moduleName);
        m_recipeSetupListsOfModuls.put(moduleName, modRecSetLst);
        return modRecSetLst;
    }
    
    protected String getFacility() {
        return m_facility;
    }

    /**
     * Null both when no module has been read yet and when moduleName is unknown.
     */
    public ModuleRecipeSetupList getRecipeSetupList(String moduleName) 
    {
        if ((m_recipeSetupListsOfModuls == null)
                || (m_recipeSetupListsOfModuls.size() < 1)) 
        {
            return null;
        }
        
        return m_recipeSetupListsOfModuls.get(moduleName);
    }

    public ModuleRecipeSetupList getFirstRecipeSetupList() 
    {
        if ((m_recipeSetupListsOfModuls == null)
                || (m_recipeSetupListsOfModuls.size() < 1)) 
        {
            return null;
        }
        // Hashtable enumeration order is not insertion order, so the "first" list is whichever the
        // table yields first.
        m_mySetupListEnum = m_recipeSetupListsOfModuls.elements();
        try 
        {
            return m_mySetupListEnum.nextElement();
        }
        catch (NoSuchElementException ne) 
        { 
            return null;
        }
    }

    /**
     * Returns null when getFirstRecipeSetupList has not been called or the lists are exhausted.
     */
    public ModuleRecipeSetupList getNextRecipeSetupList() 
    {
        if ((m_mySetupListEnum == null)
                || (m_mySetupListEnum.hasMoreElements() == false)) 
        {
            return null;
        }
        else 
        {
            try 
            {
                return m_mySetupListEnum.nextElement();
            }
            catch (NoSuchElementException ne) 
            {
                return null;
            }
        }
    }
    
    /**
     * "DIFF" becomes "DIF" and "PC" becomes "PCO"; other names pass unchanged, so both spellings
     * share one list. modul must not be null because equals is called on it.
     */
    private String mapModule(String modul)
    {
        if (modul.equals("DIFF")) return "DIF";
        if (modul.equals("PC")) return "PCO";
        return modul;
    }

    public String getFirstModuleName() 
    {
        if ((m_recipeSetupListsOfModuls == null)
                || (m_recipeSetupListsOfModuls.size() < 1)) 
        {
            return "";
        }
        // Shares m_myModNameEnum with getNextModuleName; calling either of them
        // during a walk of module names moves or restarts that walk.
        m_myModNameEnum = m_recipeSetupListsOfModuls.keys();
        try 
        {
            return m_myModNameEnum.nextElement();
        }
        catch (NoSuchElementException ne) 
        {
            return "";
        }
    }

    public String getNextModuleName() 
    {
        // An empty string marks the end, matching what getSetupChangeReport tests for.
        if ((m_myModNameEnum == null) || (m_myModNameEnum.hasMoreElements() == false)) 
        {
            return "";
        }
        else 
        {
            try 
            {
                return m_myModNameEnum.nextElement();
            }
            catch (NoSuchElementException ne) 
            {
                return "";
            }
        }
    }

    /**
     * this is the main method which fills all data from the Serializable ERF-Spec into
     * its ModuleRecipeSetupList. additionally, it determines all moduleNames.
     * 
     * @param serialErfSpec 
     */
    public void fillWithData(SerializableErfSpec serialErfSpec) throws Exception
    {
        RecipeSpecService rsservice = new RecipeSpecService(
                m_service);
        rsservice.setModuleRecipeSetupListMgr(this);

        // The resolved spec replaces the argument; a null result throws before any state of this
        // manager changes.
        serialErfSpec = m_service.getSpecManager().determineModule(serialErfSpec);
        if (serialErfSpec == null)
        {
            throw new Exception("Could not determine Modules from Spec!");
        }

        setErfSpec(serialErfSpec);
        
        // Route operations take precedence; the PD path is tried only when there are none, and it
        // is chosen by looking at the PD list of the first ERF area.
        if (serialErfSpec.getRouteOperations() != null &&
                serialErfSpec.getRouteOperations().getRouteOpCount() > 0)
        {
            splitRoOpsMod(serialErfSpec.getRouteOperations());
        }
        else 
        if (serialErfSpec.getPDListMgr().getErfArea(0).getPDList().getPDSize() > 0)
        {
            splitPDListMgr (serialErfSpec.getPDListMgr()); 
        }
    }


	/**
	 * Logical recipes are generated on the server before splitting; a failure is logged and the PD
	 * lists are still split.
	 */
	private void splitPDListMgr(PDListMgr mgr) 
	{
        // creates the logical recipes
        try
        {
            m_service.getServerInterface().generateLogicalRecipe(mgr, m_erfSpecId);
        }
        catch (Exception ex)
        {
            logger.error("fillWithData/splitPDListMgr: Error while generating logical recipes: " + ex);
        }

        SplitMergeLotList.SplitMergeEnumeration enu = mgr.getErfAreas().elementsSplitMerge();
        while (enu.hasMoreElements())
        {
            SplitMerge sm = enu.nextElement();
            splitPDList(sm);
        }

	}

	/**
	 * Each lot of the split/merge contributes its own PD list, tagged with that lot's name.
	 */
	private void splitPDList(SplitMerge sm) 
	{
		for (int k = 0; k < sm.getSplitMergeLotCount(); k++)
		{
			SplitMergeLot sml = sm.getSplitMergeLot(k);

		    splitPDList (sml.getPDList(), sml.getLotname());
		}
	}

	/**
	 * Recursive with splitPDList(SplitMerge): a PD list leads to its split/merges, whose lots lead
	 * to further PD lists, so every nested branch feeds the same per-module lists.
	 */
	private void splitPDList(PDList list, String lotname)
	{
        for (int i = 0; i < list.getPDSize(); i++)
        {
            PD pd = list.getPD(i);
            String moduleName = pd.getModule();
            logger.info("fillWithData: operation=" + pd.getNamePD()
                    + " moduleName=" + moduleName);
            
            moduleName = mapModule(moduleName);
 
            ModuleRecipeSetupList modRecSetupLst = getRecipeSetupList(moduleName);
            if (modRecSetupLst == null)
            {
                modRecSetupLst = createRecipeSetupList(moduleName);
            }
            // Each PD becomes one setup, carrying the product details and the lot name of the
            // branch it came from.
            RecipeSetup myRecipeSetup = new RecipeSetup (pd, productDetails, m_service.getServerInterface(), lotname);
            modRecSetupLst.add(myRecipeSetup);
        }
        // handle splitMergeList
        for (int j=0; j < list.getListPSMs().getSplitMergeCount(); j++)
        {
            splitPDList (list.getListPSMs().getSplitMerge(j));
        }
	}

    /**
     * Adds one setup per non-null lot of each non-null route operation, in route order.
     */
    private void splitRoOpsMod(RouteOpsMgr routeOpMgr) 
    {
        for (int j = 0; j < routeOpMgr.getRouteOpCount(); j++) 
        {
            RouteOp routeOp = routeOpMgr.getRouteOp(j);
            if (routeOp == null) 
            {
                continue;
            }
            String moduleName = routeOp.getModule();
            for (int i = 0; i < routeOp.getLotCount(); i++) 
            {
                logger.info("fillWithData: operation="
                        + routeOp.getNamePD() + " moduleName="
                        + moduleName);
                
                moduleName = mapModule(moduleName);
                
                ModuleRecipeSetupList modRecSetupLst = getRecipeSetupList(moduleName);
                if (modRecSetupLst == null)
                {
                    modRecSetupLst = createRecipeSetupList(moduleName);
                }
                Lot lot = routeOp.getLot(i);
                if (lot != null) 
                {
                    RecipeSetup myRecipeSetup = new RecipeSetup(lot);
                    modRecSetupLst.add(myRecipeSetup);
                }
            }
        }
    }

    
    public String getErfSpecId() 
    {
        return m_erfSpecId;
    }

    public String getErfSpecVersion()
    {
        return m_erfSpecVersion;
    }

	/**
	 * ownModule is reported first, then every other module in name-cursor order, then the
	 * modules-added line. ownModule must have a list in this manager, because its report is called
	 * directly. A module missing from other is reported as removed, since its list's report gets
	 * null.
	 */
	public String getSetupChangeReport(ModuleRecipeSetupList_Mgr other, String ownModule) 
	{
		// compares all ModuleRecipesetupLists between this and 'other'
		StringBuffer resBuf = new StringBuffer();
		
		String moduleName = ownModule;
        ModuleRecipeSetupList oneSetupList = getRecipeSetupList(moduleName);
        resBuf.append(oneSetupList.getSetupChangeReport(other.getRecipeSetupList(moduleName)));
		
		// Restarts the shared name cursor; the loop stops at the empty string that ends the walk.
		for (moduleName = getFirstModuleName(); (moduleName != null) && (moduleName.length() > 0); moduleName = getNextModuleName())
		{
			if (moduleName.equals(ownModule))
			{
			    continue;
			}
            oneSetupList = getRecipeSetupList(moduleName);
            resBuf.append(oneSetupList.getSetupChangeReport(other.getRecipeSetupList(moduleName)));
		}	
		resBuf.append(getModulsAddedReport(other));
		return resBuf.toString();
	}

	private String getModulsAddedReport(ModuleRecipeSetupList_Mgr other) 
	{
		// shows all moduls which exist in other and are missing in this
		String[] ownModules = getAllModuleNames();
		String[] otherModules = other.getAllModuleNames();
		
		String[] diff = Helper.arrayDiff(otherModules, ownModules);
		// No extra modules gives an empty string, so nothing is appended to the report.
		if (diff.length == 0)
		{
			return ""; 
		}
		// Result reads "+ Modules added: " followed by the names as Helper.strArray2String formats
		// them.
		String res = SEP_MODULESADDED + " " + "Modules added: " + Helper.strArray2String(diff);
		return res;
	}

	private String[] getAllModuleNames() 
	{
		List<String> modNames = new ArrayList<String>();
		// With no modules this returns an empty array.
		Enumeration<String> names = m_recipeSetupListsOfModuls.keys();
		
		while (names.hasMoreElements())
		{
			modNames.add(names.nextElement());
		}
		String[] arr = new String[modNames.size()];
		modNames.toArray(arr);
				
		return arr;
	}
	
}
