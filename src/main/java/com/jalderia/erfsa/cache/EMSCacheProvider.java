/*
 * Wraps named Ehcache caches defined in an external config file in SelfPopulatingCache decorators,
 * each paired with the entry factory that loads a missing entry on a get. The constructor builds
 * the CacheManager and registers all ten caches. Callers then fetch a cache through its getter and
 * read it by key. flushCaches empties the caches so that later reads reload through the factories.
 */
package com.jalderia.erfsa.cache;

import java.util.HashMap;
import java.util.Map;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.constructs.blocking.CacheEntryFactory;
import net.sf.ehcache.constructs.blocking.SelfPopulatingCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EMSCacheProvider {

	private Logger logger = LoggerFactory.getLogger(EMSCacheProvider.class);

	/**
	 * Each name must match a cache defined in the config file, because init looks the base cache
	 * up by this exact name.
	 */
	private static final String QT_AREA_CACHE = "com.jalderia.erfsa.qtarea";
	private static final String PD_USER_DATA_CACHE = "com.jalderia.erfsa.pdudata";
	private static final String ROUTE_OPER_USER_DATA_CACHE = "com.jalderia.erfsa.roopudata";
	private static final String EI_RECIPE_LIST_CACHE = "com.jalderia.erfsa.eirecipelist";
	private static final String MODULE_CHECKLIST_CACHE = "com.jalderia.erfsa.modulechecklist";
	private static final String PCRB_DETAILS_CACHE = "com.jalderia.erfsa.serializables.pcrb";
	private static final String MAINPD_VERSION_CACHE = "com.jalderia.erfsa.serializables.mds.mainpdversion";
	private static final String ERF_CONFIG_CACHE = "com.jalderia.erfsa.erfconfig";
	private static final String PRODGRP_USER_DATA_CACHE = "com.jalderia.erfsa.prodgrpudata";
	private static final String PRODUCT_CACHE = "com.jalderia.erfsa.product";
	private CacheManager cacheManager;
	/**
	 * Holds only the caches whose setup succeeded; a getter for a cache that failed to initialize
	 * returns null.
	 */
	private Map<String, SelfPopulatingCache> caches = new HashMap<String, SelfPopulatingCache>();


	public EMSCacheProvider(String configFile) {
		// The manager must exist before the init calls, since each of them looks up its base cache
		// in it.
		cacheManager = CacheManager.create(configFile);

		init(QT_AREA_CACHE, new QueueTimeCacheEntryFactory());
		init(PD_USER_DATA_CACHE, new PDUserDataCacheEntryFactory());
		init(ROUTE_OPER_USER_DATA_CACHE, new RouteOperUserDataCacheEntryFactory());
		init(EI_RECIPE_LIST_CACHE, new EIRecipeListCacheEntryFactory());
		init(MODULE_CHECKLIST_CACHE, new ModuleChecklistCacheEntryFactory());
		init(PCRB_DETAILS_CACHE, new PCRBDetailsCacheEntryFactory());
		init(MAINPD_VERSION_CACHE, new MainPDVersionCacheEntryFactory());
		init(ERF_CONFIG_CACHE, new ErfConfigCacheEntryFactory());
		init(PRODGRP_USER_DATA_CACHE, new ProdGrpUserDataCacheEntryFactory());
		init(PRODUCT_CACHE, new ProductCacheEntryFactory());
		
	}

	/**
	 * Decorates one configured cache with its factory. Any exception is logged and swallowed, so
	 * construction goes on and that cache is simply absent from the map.
	 */
	private void init(String cacheName, CacheEntryFactory cacheEntryFactory) {
		try {
			Ehcache origCache = cacheManager.getCache(cacheName);
			SelfPopulatingCache cache = new SelfPopulatingCache(origCache, cacheEntryFactory);
			caches.put(cacheName, cache);
		} catch (Exception e) {
			logger.error("Could not initialize " + cacheName, e);
		}

	}

	/**
	 * Clears each registered cache in turn; a RuntimeException on one is logged and the loop moves
	 * on to the rest. Entries are rebuilt by the factories on their next get.
	 */
	public void flushCaches() {
		for (Map.Entry<String, SelfPopulatingCache> item : caches.entrySet()) {
			String name = item.getKey();
			SelfPopulatingCache cache = item.getValue();
			try {
				logger.error("Flush cache " + name);
				cache.removeAll();
			} catch (RuntimeException e) {
				logger.error("Error flushing " + name, e);
			}
		}
	}


	//
	// Specific caches
	//
	public Ehcache getQueueTimeCache(){
		// QueueTimeCacheEntryFactory reads keys of this cache by their string form as a MainPD ID.
		return caches.get(QT_AREA_CACHE);
	}
	public Ehcache getPDUserDataCache(){
		return caches.get(PD_USER_DATA_CACHE);
	}
	public Ehcache getRouteOperUserDataCache(){
		return caches.get(ROUTE_OPER_USER_DATA_CACHE);
	}
	public Ehcache getEIRecipeListCache(){
		return caches.get(EI_RECIPE_LIST_CACHE);
	}
	public Ehcache getModuleChecklistCache(){
		return caches.get(MODULE_CHECKLIST_CACHE);
	}
	public Ehcache getPCRBDetailsCache(){
		return caches.get(PCRB_DETAILS_CACHE);
	}
	public Ehcache getMainPDVersionCache(){
		return caches.get(MAINPD_VERSION_CACHE);
	}
	public Ehcache getErfConfigCache(){
		return caches.get(ERF_CONFIG_CACHE);
	}
	public Ehcache getProdGrpUserDataCache() {
		return caches.get(PRODGRP_USER_DATA_CACHE);
	}
	public Ehcache getProductDetailCache() {
		return caches.get(PRODUCT_CACHE);
	}
	
	//
	// Convenience methods
	//

	public CacheManager getCacheManager(){
		return cacheManager;
	}

}
