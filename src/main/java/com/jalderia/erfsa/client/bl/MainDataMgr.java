package com.jalderia.erfsa.client.bl;

import com.jalderia.erfsa.bl.autotermination.AutoTerminationExpiration;
import com.jalderia.erfsa.bl.ct.CTDefParam;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListSVMM;
import com.jalderia.erfsa.bl.splitting.PDListSVMM_Splits;
import com.jalderia.erfsa.bl.splitting.RecipeRelationLogEqpParList;
import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.serializables.LogicalAndEquipmentRecipe;
import com.jalderia.erfsa.serializables.SerializableOperList;
import com.jalderia.erfsa.serializables.ei.EIRecipeList;
import com.jalderia.erfsa.serializables.mds.RouteVersionInfo;
import com.jalderia.erfsa.serializables.mds.SerFVPD;
import com.jalderia.erfsa.serializables.pcrb.PCRBDetails;
import com.jalderia.erfsa.serializables.siview.setup.ProductDetails;
import com.jalderia.erfsa.util.DateUtils;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.VersionedID;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  this class is manager for main data loaded from server
 *  where all other clients can also access those data
 */
public class MainDataMgr {
    private Logger logger = LoggerFactory.getLogger(MainDataMgr.class);

/** Main vars to store lists loaded from server */

private Hashtable<String,Boolean> migratedRoutes = null;
    
    private List<String> carrierCategoryList = null;
    private List<String> photoLayerList = null;
    private List<String> moduleList = null;
	private List<String> typeList = null;
	private Vector<Vector<String>> lotTypeList = null;
	private Hashtable<String,Vector<String>> hashSubLotTypeList = new Hashtable<String,Vector<String>>();
    private Vector<String> subLotTypeHierarchy = null;
	private Vector<String> lotnames  = null;
	private List<String> productList = null;
	private Hashtable<String,Vector<String>> routeForProductList = new Hashtable<String,Vector<String>>();
	private List<String> routes = null;
	private List<String> existingReworkRoutes = new ArrayList<String>();
	private Hashtable<String,SerializableOperList> hashFacRouteOper = new Hashtable<String,SerializableOperList>();
	private Hashtable<String, SerFVPD> hshPDData = new Hashtable<String, SerFVPD>();
	/** operations with Quality time, cached by route, product, product group and technology */
	private Map<String,SerializableOperList> routeOpersWithQT = new HashMap<>();
	private List<CTDefParam> ctDefParamList = new ArrayList<CTDefParam>();

	private ErfsaService service;
    /** All routes loaded by their type */
    private Map<String,Vector<String>> routesByType = new HashMap<String,Vector<String>>();
    private Map<String, ProductDetails> productDetails = new HashMap<>();
    private Map<String, AutoTerminationExpiration> autoTerminationExpirationMap = null;
    
    /**
     * Instantiates a new main data mgr.
     *
     * @param service the service
     */
    public MainDataMgr(ErfsaService service) {
    	this.service = service;
    }
    
    /**
     * Gets the module list.
     *
     * @return the module list
     */
    public List<String> getModuleList(){
    	logger.info("getModuleList");
    	// Lazily loaded once; a failed load returns an empty list without caching, so the next
    	// call retries the server.
    	if (this.moduleList == null){
    		try{
    			this.moduleList = service.getServerInterface().getModuleList();
    		}catch(RemoteException e){
    			logger.error("Error in getModuleList", e);
                return new Vector<String>();
    		}
    	}
		return this.moduleList;
	}
	
    /**
     * Gets the carrier category list.
     *
     * @return the carrier category list
     */
	public List<String> getCarrierCategoryList(){
    	logger.info("getCarrierCategoryList");
    	if (this.carrierCategoryList == null){
    		try{
    			this.carrierCategoryList = service.getServerInterface().getCarrierCategoryList();
    		}catch(RemoteException e){
    			logger.error("Error in getCarrierCategoryList", e);
                return new Vector<String>();
    		}
    	}
		return this.carrierCategoryList;
	}
	
    /**
     * Gets the photo layer list.
     *
     * @return the photo layer list
     */
	public List<String> getPhotoLayerList(){
    	logger.info("getPhotoLayerList");
    	// Lazily loaded once; once loaded, the list also grows through existPhotoLayer.
    	if (this.photoLayerList == null){
    		try{
    			this.photoLayerList = service.getServerInterface().getPhotoLayerList();
    		}catch(RemoteException e){
    			logger.error("Error in getPhotoLayerList", e);
                return new Vector<String>();
    		}
    	}
		return this.photoLayerList;
	}
	
	/**
	 * load Type list from server.
	 *
	 * @return the type list
	 */
	public List<String> getTypeList(){
		logger.info("getTypeList");
		if (this.typeList == null){
			try{
				this.typeList = service.getServerInterface().getTypeList();
			}catch(RemoteException e){
				logger.error("Error in getTypeList", e);
				return new ArrayList<String>();
			}
		}
		return this.typeList;
	}
	
	/**
	 * get subLotTypeList.
	 *
	 * @param d_systemkey the d_systemkey
	 * @return the SubLotType list
	 */
	public Vector<String> getSubLotTypeList(String d_systemkey){
		logger.debug("getSubLotTypeList d_systemkey="+d_systemkey);
		// Null or empty keys return a fresh empty vector and are never cached.
		if (Helper.isStrEmpty(d_systemkey)) {
			return new Vector<String>(0);
		}
		Vector<String> v = this.hashSubLotTypeList.get(d_systemkey);	
		if (v==null) {

			try{
				v = service.getServerInterface().getSubLottypeList(d_systemkey);
			}catch(RemoteException e){
				logger.error("getSubLotTypeList", e);
				v = new Vector<String>();
			}
			// The result is cached even after a failure, so a failed key keeps returning its empty
			// vector until this manager is recreated.
			this.hashSubLotTypeList.put(d_systemkey, v);
		}
		return v;
	}
    
	/**
     * get subLotTypeHierarchy.
     *
     * @return subLotTypeHierarchy
     */
	public Vector<String> getSubLotTypeHierarchy(){
		logger.debug("getSubLotTypeHierarchy");
		if (this.subLotTypeHierarchy == null){
			try{
				this.subLotTypeHierarchy = service.getServerInterface().getSublotTypeHierarchy();
			}catch(Exception e){
				logger.error("getSubLotTypeHierarchy", e);
				return new Vector<String>();
			}
		}
		return subLotTypeHierarchy;
	}
	
	/**
	 * load LotType list from server.
	 *
	 * @return the type list
	 */
	public Vector<Vector<String>> getLotTypeList(){
		logger.debug("getTypeList");
		if (this.lotTypeList == null){
			try{
				this.lotTypeList = service.getServerInterface().getLottypeList();
			}catch(RemoteException e){
				logger.error("Error in getTypeList", e);
				return new Vector<>();
			}
		}
		return this.lotTypeList;
	}
	
	/**
	 * Gets the lotnames.
	 *
	 * @return the lotnames
	 */
	public Vector<String> getLotnames(){
		if (this.lotnames == null){
			try{
				this.lotnames  = service.getServerInterface().getLotNames();
			}catch(RemoteException e){
				logger.error("Error in getTypeList", e);
				return new Vector<>();
			}
		}
		return this.lotnames;
	}
	
	/**
	 * Load productList from server.
	 *
	 * @return the product list
	 */
	public List<String> getProductList(){
		logger.debug("getProductList");
		if (this.productList == null){
			try{
				this.productList = service.getServerInterface().getProductList();
			}catch(RemoteException e){
				logger.error("Error in getProductList", e);
				return new Vector<String>();
			}
		}
		return this.productList;
	}
	
    /**
	 * Load routesForProductList from server for selected product.
	 *
	 * @param sProduct the s product
	 * @return the routes for selected product
	 */
	public Vector<String> getRoutesForSelectedProduct(String sProduct){
		return getRoutesForSelectedProduct(sProduct, false);
	}

    /**
	 * Load routesForProductList from server for selected product.
	 *
	 * @param sProduct the s product
     * @param withoutVersion - routes without versions will be returned
     * @return the routes for selected product
     */
	public Vector<String> getRoutesForSelectedProduct(String sProduct, boolean withoutVersion){
		logger.debug("getRoutesForSelectedProduct " + sProduct);
		// A null product returns null, not an empty vector; callers must check.
		if (sProduct==null) return null;
		
		String key = sProduct;
		Vector<String> v = this.routeForProductList.get(key);
		if (v==null){
            try{
                v = service.getServerInterface().getRoutesForSelectedProduct(sProduct);
                // Only successful loads are cached; on failure an empty vector is returned and the
                // next call asks the server again.
                this.routeForProductList.put(key,v);
            }catch(RemoteException e){
                logger.error("getRoutesForSelectedProduct ", e);
                v = new Vector<String>();
            }
		}
		// Builds a new vector with the versions removed, so the cached versioned list is left
		// unchanged.
		if (v!=null && withoutVersion) {
			Vector<String> r = new Vector<String>();
			for (String mainPDVersion : v) {
				r.add(VersionedID.getUnversionedId(mainPDVersion));
			}
			return r;
		}
		return v;
	}
	
    /**
     * Load routeVersionsForMainPD from server for selected product and main pd.
     *
     * @return the route version info for the selected main pd
     */
	public RouteVersionInfo getRouteVersionForSelectedMainPD(String sProduct, String sMainPD){
		logger.debug("getRouteVersionForSelectedMainPD {}", sMainPD);
		if (StringUtils.isBlank(sProduct)) {
            return new RouteVersionInfo();
        }
        if (StringUtils.isBlank(sMainPD)) {
            return new RouteVersionInfo();
        }
        // Blank product or main PD, or a server failure, all give an empty RouteVersionInfo
        // instead of null.
        RouteVersionInfo v = new RouteVersionInfo();
        try{
        	v = service.getServerInterface().getRouteVersionsForMainPD(sProduct, sMainPD);
        }catch(Exception ex){
        	logger.error("getRouteVersionForSelectedMainPD: {}", sMainPD, ex);
        }
        
        return v;
	}
	
    /**
	 * Load all routes for migration from server.
	 *
	 * @return the routes for product populate
	 */
	public List<String> getRoutes(){
		logger.debug("getRoutes ");
		if (this.routes == null) {
            try{
                this.routes = service.getServerInterface().getRouteList();
            }catch(RemoteException e){
                logger.error("getRoutes ", e);
                // On failure this returns null and stays uncached, so the next call retries.
                this.routes = null;
            }
		}
		return this.routes;
	}

    /**
     * Load routes by type.
     *
     * @param  type of routes
     * @return filtered routes
     */
    public Vector<String> getRoutesByType(String type){
        logger.debug("getRoutesByType " + type);
        if (Helper.isStrEmpty(type)) {
            // Empty type returns null, not an empty vector.
            return null;
        }
        Vector<String> v = this.routesByType.get(type);
        if (v==null){
            try{
                v = service.getServerInterface().getRoutesByType(type);
                // A null reply from the server is cached as null and so is fetched again next
                // time.
                this.routesByType.put(type,v);
            }catch(RemoteException e){
                logger.error("getRoutesByType ", e);
                v = new Vector<String>();
            }
        }
        if (v == null) {
            return v;
        }
        return v;
    }

    /**
     * Checks if is exist rework routes.
     *
     * @param flowType the flow type
     * @param routeId the route id
     * @return true, if is exist rework routes
     * @throws RemoteException the remote exception
     */
    public boolean existRoute(String flowType, String routeId) throws RemoteException {
        logger.debug("existRoute");
        // Only positive answers are cached; a route reported missing is asked of the server each
        // time. The flow type is not part of the cache key.
        if (existingReworkRoutes.contains(routeId)) {
        	logger.info("existRoute="+routeId+" read from cache");
            return true;
        }
        boolean res = false;
        res = service.getServerInterface().existRoute(flowType, routeId);
        if (res) {
        	existingReworkRoutes.add(routeId);
        logger.info("existRoute="+routeId+" read from service");
        }
        return res;
    }

    /**
     * Checks if is exist photo layers.
     *
     * @param val the val
     * @return true, if is exist photo layers
     * @throws RemoteException the remote exception
     */
    public boolean existPhotoLayer(String val) throws RemoteException {
        logger.debug("existPhotoLayer");
        // Positive answers are added to the photo layer list, so getPhotoLayerList also returns
        // these layers.
        if (photoLayerList != null && photoLayerList.contains(val)) {
        	logger.info("existPhotoLayer="+val+" read from cache");
            return true;
        }
        boolean res = false;
        res = service.getServerInterface().existPhotoLayer(val);
        if (res) {
        	if (photoLayerList != null) {
        		photoLayerList.add(val);
        	}
        	logger.info("existPhotoLayer="+val+" get from service");
        }
        return res;
    }
    
    /**
     * get split data of Main PD for Lot used on MainMM.
     *
     * @param erfid Erf Id
     * @param lotname Lot name
     * @return PDListSVMM
     */
    public PDListSVMM getMMSetup4Lot(String erfid, String lotname) {
    	PDListSVMM result = null;
		try {
			result = service.getServerInterface().getMMDataForLot(erfid, lotname);
			// The tool IDs are completed in a second server call; if either call fails, null is
			// returned.
			result = service.getServerInterface().completeToolIds1Split(result);
		} catch (RemoteException e) {
			logger.warn("getSMSetup", e);
		}
    	return result;
	}
    
    /**
     * get split data of Main PD for all Lots used on MainMM.
     *
     * @param erfid the erfid
     * @param lotnames the lotnames
     * @return PDListSVMM_Splits
     */
    public PDListSVMM_Splits getMMSetup(String erfid, List<String> lotnames) {
    	PDListSVMM_Splits result = null;
		try {
			result = service.getServerInterface().getMMData(erfid, lotnames);
			result = service.getServerInterface().completeToolIdsAllSplits(result);
		} catch (RemoteException e) {
			logger.warn("getSMSetup", e);
		}
    	return result;
	}

	/**
     * get split data from Server for carrierCategory.
     *
     * @param specId Spec Id
     * @return map carrier category to split id
     */
    public Map<String, String> getMMDataCarrierCategory(String specId) {
    	String TRACE = "getMMDataCarrierCategory";
    	Map<String, String> result = null;
		try {
			result = service.getServerInterface().getMMDataCarrierCategory(specId);
		} catch (RemoteException e) {
			logger.warn(TRACE, e);
		}
    	return result;
	}
    
    /**
     * Check MM4 for dynamic branch. gets the Lot specific MM. Returns the MM. Also causes a modification of the
     * MM, if required (for jumpToLocation combinations as defined in MM leaf-levels).
     *
     * @param erfId the erf id
     * @param isDynamic the is dynamic
     * @return List: ValidationResultItem with error and error messages of validation
     */
    public List<ValidationResultItem> checkMM4DynamicBranch(String erfId, boolean isDynamic) {
    	List<ValidationResultItem> result = null;
		try {
			result = service.getServerInterface().checkMM4DynamicBranch(erfId, isDynamic);
		} catch (RemoteException e) {
			logger.warn("checkMM4DynamicBranch", e);
		}
    	return result;
	}
    
    /**
     * Load Opers from Server for selected route, if not already loaded.
     *
     * @param  routename  String
     * @return SerializableOperList
     */
    public SerializableOperList getOps(String routename){
        logger.debug("getOps of routename " + routename);
        SerializableOperList list = null;
        String key = routename;
        // Null results, including failed loads, are also cached, so after a failure this route
        // returns null until the manager is recreated.
        list = this.hashFacRouteOper.get(key);
        if (list != null){
            return list;
        }
        try {
           list = service.getServerInterface().getOperationList(routename);
        }
        catch (RemoteException ex) {
            logger.error("getOps of routename ", ex);
        }
        this.hashFacRouteOper.put(key, list);
        return list;
    }

    /**
     * Gets the opers with selected mainPD.
     *
     * @param routename the routename
     * @param product the product
     * @param productGroup the product group
     * @param technology the technology
     * @return the opers with QT
     */
    public SerializableOperList getOpsWithQT(String routename, String product, String productGroup, String technology){
        // The key joins the four values with no separator, e.g. "R1"+"P2" and "R"+"1P2" give the
        // same key "R1P2"; nulls become "null".
        StringBuilder key = new StringBuilder(routename).append(product).append(productGroup).append(technology);
        SerializableOperList list = this.routeOpersWithQT.get(key.toString());
        if (list==null) {
	        try {
	            list = service.getServerInterface().getOperationListWithQTime(routename, product, productGroup, technology);
	        }
	        catch (RemoteException ex) {
	            logger.error("getOps of routename ", ex);
	        }
            // Like getOps, a failed load is cached as null.
            this.routeOpersWithQT.put(key.toString(), list);
        }
    	return list;
    	
    }

    /**
     * check if operation (PD)  exists in Mainflow.
     *
     * @param routename  String
     * @param PDID  String
     * @return true, if successful
     */
    public boolean hasOperation(String routename, String PDID){
        SerializableOperList list = this.getOps(routename);
        return list != null && list.containsPDID(PDID);
    }

    /**
     * returns the sort number of this operation in the main flow. If not existent
     * -1 is returned.
     *
     * @param routename the routename
     * @param opername the opername
     * @param sortnr the sortnr
     * @return sortnr as int if successful
     */
    public int getSortNrOfOperation(String routename, String opername, int sortnr){
        // A sortnr of zero or more is taken as already known and returned unchanged.
        if (sortnr>-1) return sortnr;
        SerializableOperList list = this.getOps(routename);
        // Throws a NullPointerException when the operation list of the route could not be loaded.
        for (int i=0; i<list.size();i++){
            if (list.getOpId(i).equals(opername)){
                return list.getSortNr(i);
            }
        }
        return -1;
    }

    
    /** loads PD Data from service and uses own local cache
     * 
     * @param mainpd_id the main pd the operation must belong to
     * @param pd_id the pd id
     * @return the PD data, or null if the operation is not part of the main pd
     */
    public SerFVPD getPDData(String mainpd_id, String pd_id){
        // Cached by PD id only; the main PD check below is skipped on a cache hit.
        SerFVPD s = this.hshPDData.get(pd_id);
        if (s!=null) return s;
        
        boolean b = service.getMainDataMgr().hasOperation(mainpd_id, pd_id);
        if (!b) {
        	return null;
        }
        
        try {
            s = service.getServerInterface().getPDData(pd_id);
        } catch (Exception ex) {
            logger.error("getPDData", ex);
        }
        // Null results are not cached, so failures are retried.
        if (s!=null) {
        	this.hshPDData.put(pd_id,s);
        }
        return s;
    }

    /**
     * Load and store the CT Params in Mainflow.
     *
     * @return CT Params.
     * @throws java.rmi.RemoteException the remote exception
     */
    public List<CTDefParam> getCTDefParams() throws RemoteException, Exception {
        // An empty server reply is not kept as a loaded state, so an empty list is requested again
        // on every call.
        if (this.ctDefParamList.isEmpty()) {
            this.ctDefParamList = service.getServerInterface().loadCTDefParamList();
        }
        return this.ctDefParamList;
    }

	/**
	 * @param newEntities
	 * @return
	 * @throws RemoteException
	 */
	public String[] getChamber(String newEntities) throws RemoteException {
		if (Helper.isStrEmpty(newEntities)){
			return new String[0];
		}
		String[] chamber = service.getServerInterface().getChamber(newEntities);
		return chamber;
	}

    public RecipeRelationLogEqpParList getERSAutoRecipes(String entity) throws Exception{
        RecipeRelationLogEqpParList recCandidates = service.getServerInterface().getERSAutoRecipes(entity);
    	return recCandidates;

    }

    /**
     * Lists the recipes of the given entity.
     *
     * @param entity the entity
     * @return eIRecipeList the e i recipe list
     */
    public EIRecipeList eiListRecipes(String entity) throws Exception{
        EIRecipeList resultElem = service.getServerInterface().listRecipes(entity);
        return resultElem;       	
    }

    /**
     * Checks if is route migrated.
     *
     * @param route the route
     * @return true, if is route migrated
     * @throws RemoteException the remote exception
     */
    public boolean isRouteMigrated(String route) throws RemoteException {
        if(migratedRoutes == null) {
            migratedRoutes = new Hashtable<String, Boolean>();
        }
        // Both true and false answers are cached per route; remote failures propagate and leave
        // the route uncached.
        if(migratedRoutes.containsKey(route)) {
            return migratedRoutes.get(route).booleanValue();
        } else {
            boolean res = service.getServerInterface().isRouteMigrated(route);
            migratedRoutes.put(route, res);
            return res;
        }
    }

    /**
     * Load product details from Server for selected product, if not already loaded.
     *
     * @param  product  String
     * @return ProductDetails
     */
    public ProductDetails getProductDetails(String product) throws RemoteException {
        if (Helper.isStrEmpty(product)){
            return null;
        }
        ProductDetails details = this.productDetails.get(product);
        if (details == null){
                details =  service.getServerInterface().getProductDetails(product);
            // The server reply is cached even when null, and since null is the miss marker a null
            // reply is fetched again next time.
            this.productDetails.put(product, details);
        }
        return details;
    }
    
    /**
     * Gets the {@link AutoTerminationExpiration} for all lifecycle states.
     *
     * @return the auto termination map
     */
    public Map<String, AutoTerminationExpiration> getAutoTerminationExpirationMap() {
        // A failed load leaves the map null, so this returns null and the next call retries.
        if (autoTerminationExpirationMap == null) {
            try {
                autoTerminationExpirationMap = service.getServerInterface().getAutoTerminationExpirationMap();
            } catch (RemoteException e) {
                logger.error("getAutoTerminationExpirationMap", e);
            }
        }
        return autoTerminationExpirationMap;
    }
    
    /**
     * Gets the expiration date for auto termination occurrences.
     * 
     * @return the auto termination occurrence max expiration date
     */
    public Date getAutoTerminationMaxExpirationDate() {
        Map<String, AutoTerminationExpiration> map = getAutoTerminationExpirationMap();
        Date expirationDate = new Date(); // now
        // Without an EFFECTIVE entry the result is today at midnight; with one, e.g. a time to
        // live of 30, it is midnight 30 days from now.
        if(map != null) {
            AutoTerminationExpiration effectiveRevState = map.get("EFFECTIVE");
            if(effectiveRevState != null) {
                int autoTerminationLifeSpan = effectiveRevState.getTimeToLive();
                expirationDate = DateUtils.addToDate(new Date(), autoTerminationLifeSpan, TimeUnit.DAYS);
            }
        }
        return DateUtils.dateAtMidnight(expirationDate);
    }

	/**
	 * Gets the PCRB List for the mainPD from ERF.
	 * 
	 * @param product
	 *            {@link String}
	 * @param route
	 * @return list of {@link PCRBDetails} objects
	 */
	public List<PCRBDetails> getPCRBList(final String product, final String route) {
		logger.debug("getPCRBList");
		logger.info("MainDataMgr.getPCRBList() for Product: " + product + " Route: " + route);
		List<PCRBDetails> pcrbs;
		try {
			pcrbs = service.getServerInterface().getPCRBList(product, route);
		} catch (RemoteException e) {
			logger.error("Remote Exception while fetching PCRB data for Product: " + product + " Route: " + route, e);
			// Failure gives an empty list, so callers cannot tell it from a product and route
			// without PCRBs.
			pcrbs = new ArrayList<PCRBDetails>(0);
		}
		return pcrbs;
	}
	
	/**
	 * Gets the set of PD IDs limited to standard processing.
	 * 
	 * @return the standard processing pds
	 */
	public Set<VersionedID> getStdProcRestrictedPds() {
		logger.debug("getStdProcRestrictedPds");
		Set<VersionedID> pdList = new HashSet<VersionedID>();
		try {
			pdList = service.getServerInterface().getStandardProcessingPDs();
		} catch (RemoteException e) {
			logger.error("Remote Exception while fetching PDs limitied to standard processing only", e);
		} catch (Exception e) {
			logger.error("Exception while fetching PDs limitied to standard processing only", e);
		}
		// On any failure the empty set created above is returned, never null.
		return pdList;
	}
	
	/**
	 * Gets the default recipes.
	 *
	 * @param pd the pd
	 * @param product the product
	 * @return the default recipe
	 */
	public LogicalAndEquipmentRecipe getDefaultLogicalAndEquipmentRecipe(PD pd, String product) {
		logger.debug("getStdProcRestrictedPds");
		LogicalAndEquipmentRecipe result = null;
		try {
			// Throws a NullPointerException for a null pd; a remote failure returns null.
			result = service.getServerInterface().getDefaultRecipe(pd.getNamePD(), product);
		} catch (RemoteException e) {
			logger.error("Remote Exception while fetching PDs limitied to standard processing only", e);
		}
		return result;
	}

}
