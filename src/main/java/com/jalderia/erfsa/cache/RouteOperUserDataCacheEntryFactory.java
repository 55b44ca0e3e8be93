/*
 * Loads route operation user data for one MainPD, named by the key's string form, from the MDS
 * database when the cache misses.
 */
package com.jalderia.erfsa.cache;

import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.serializables.siview.setup.RouteOperUserData;

import java.util.List;

import net.sf.ehcache.constructs.blocking.CacheEntryFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RouteOperUserDataCacheEntryFactory implements CacheEntryFactory {
	private Logger logger = LoggerFactory.getLogger(RouteOperUserDataCacheEntryFactory.class);

	/* (non-Javadoc)
	 * @see net.sf.ehcache.constructs.blocking.CacheEntryFactory#createEntry(java.lang.Object)
	 */
	@Override
	public List<RouteOperUserData> createEntry(Object key) throws Exception {
		return getRouteOperUserData(key.toString());
	}

	/**
	 * The argument is the MainPD ID, which the log message calls the route.
	 */
	private List<RouteOperUserData> getRouteOperUserData(String mainpd) {
		logger.info("Loading RouteOperation UDATA for route " + mainpd + " from database.");
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getRouteOperUserData(mainpd);
	}
}
