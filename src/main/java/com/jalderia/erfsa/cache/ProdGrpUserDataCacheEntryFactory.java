/*
 * Loads user data for one product group from the MDS database for a cache entry, with the key's
 * string form as the group ID.
 */
package com.jalderia.erfsa.cache;

import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.serializables.siview.setup.PDUserData;

import java.util.List;

import net.sf.ehcache.constructs.blocking.CacheEntryFactory;

public class ProdGrpUserDataCacheEntryFactory implements CacheEntryFactory {

	/* (non-Javadoc)
	 * @see net.sf.ehcache.constructs.blocking.CacheEntryFactory#createEntry(java.lang.Object)
	 */
	@Override
	public List<PDUserData> createEntry(Object key) {
		// A null key throws NullPointerException here.
		return getProdGrpUserData(key.toString());
	}
	
	private List<PDUserData> getProdGrpUserData(String prodgrpid){
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getProdGrpUserData(prodgrpid);
	}

}
