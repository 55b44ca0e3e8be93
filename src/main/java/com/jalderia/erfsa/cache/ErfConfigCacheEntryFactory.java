package com.jalderia.erfsa.cache;

import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.database.ErfSqlMainData;

import net.sf.ehcache.constructs.blocking.CacheEntryFactory;

/**
 * DB caches wrapper
 * EhCache invokes the createEntry method passing the key and gets entry from DB
 *  Key is a POJO capturing the config type from the calling context
 */
public class ErfConfigCacheEntryFactory implements CacheEntryFactory {

	/**
	 * Keys of any other type yield null instead of a database lookup.
	 */
	@Override
	public Object createEntry(Object key) throws Exception {
		// Load DB data
		if (key instanceof ErfConfigCacheEntryKey) {
			ErfConfigCacheEntryKey cacheEntryKey = (ErfConfigCacheEntryKey) key;
			ErfSqlMainData dbMain = ErfSqlDataMgr.getInstance().getDBMain();
			return dbMain.getErfConfigValues(cacheEntryKey.getConfigType());
		}

		return null;
	}

	/**
	 * Has no equals or hashCode, so two keys with the same config type are different cache keys
	 * and each lookup with a fresh key loads again from the database.
	 */
	public static class ErfConfigCacheEntryKey {
		
		// List of entry config keys
		public static final String PD_StdProcOnly= "PD_StdStdOnly";
		
		private String configType;

		public ErfConfigCacheEntryKey(String configType) {
			this.configType = configType;
		}

		public String getConfigType() {
			return configType;
		}
	}

	public static ErfConfigCacheEntryKey getPDStdProcOnlyEntryKey(){
		return new ErfConfigCacheEntryKey(ErfConfigCacheEntryKey.PD_StdProcOnly);
	}
}
