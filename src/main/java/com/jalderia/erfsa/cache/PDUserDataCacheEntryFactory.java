/*
 * Loads PD user data rows for one PD from the MDS database when the cache misses, using the key's
 * string form as the PD ID.
 */
package com.jalderia.erfsa.cache;

import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.serializables.siview.setup.PDUserData;

import java.util.List;

import net.sf.ehcache.constructs.blocking.CacheEntryFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PDUserDataCacheEntryFactory implements CacheEntryFactory {
	private Logger logger = LoggerFactory.getLogger(PDUserDataCacheEntryFactory.class);

	/* (non-Javadoc)
	 * @see net.sf.ehcache.constructs.blocking.CacheEntryFactory#createEntry(java.lang.Object)
	 */
	@Override
	public List<PDUserData> createEntry(Object key) {
		return getPDUserData(key.toString());
	}

	/**
	 * Each call logs and queries the database; only the cache wrapper keeps repeated reads from
	 * reaching here.
	 */
	private List<PDUserData> getPDUserData(String pdID) {
		logger.info("Loading PD UDATA for PD " + pdID + " from database.");
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getPDUserData(pdID);
	}
}
