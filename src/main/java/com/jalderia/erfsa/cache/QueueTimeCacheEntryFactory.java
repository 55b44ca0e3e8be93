/*
 * Gathers queue time definitions for one MainPD, named by the key's string form, from the MDS
 * database into a single list for the cache.
 */
package com.jalderia.erfsa.cache;

import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.serializables.mds.QueueTime;

import java.util.ArrayList;
import java.util.List;

import net.sf.ehcache.constructs.blocking.CacheEntryFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache entry factory for queue time information.
 *
 * Gets the QT data from the database.
 */
public class QueueTimeCacheEntryFactory implements CacheEntryFactory {

	private Logger logger = LoggerFactory.getLogger(QueueTimeCacheEntryFactory.class);

	/* (non-Javadoc)
	 * @see net.sf.ehcache.constructs.blocking.CacheEntryFactory#createEntry(java.lang.Object)
	 */
	@Override
	public List<QueueTime> createEntry(Object key) {
		return getQueueTimes(key.toString());
	}

	public List<QueueTime> getQueueTimes(String mainpd) {
		logger.info("Loading QT information for MainPD " + mainpd + " from database.");

		// The list concatenates four queries in a fixed order: by product, by product group, by
		// technology, then defaults. Duplicates are not removed, and the order of each query's
		// results is kept.
		List<QueueTime> qtAreas = new ArrayList<QueueTime>();

		ErfSqlDataMgr sqlDataMgr = ErfSqlDataMgr.getInstance();
		qtAreas.addAll(sqlDataMgr.getDBMDSMain().getQueueTimesByProduct(mainpd));
		qtAreas.addAll(sqlDataMgr.getDBMDSMain().getQueueTimesByProductGroup(mainpd));
		qtAreas.addAll(sqlDataMgr.getDBMDSMain().getQueueTimesByTechnology(mainpd));
		qtAreas.addAll(sqlDataMgr.getDBMDSMain().getDefaultQueueTimes(mainpd));

		return qtAreas;
	}

}
