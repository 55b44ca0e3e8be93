/*
 * Supplies the full map of module checklists from the main database for a cache entry; the key is
 * not used.
 */
package com.jalderia.erfsa.cache;

import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.serializables.Checklist;

import java.util.Map;

import net.sf.ehcache.constructs.blocking.CacheEntryFactory;

/**
 * Cache entry factory for module checklists.
 *
 * Gets the checklists from the database.
 */
public class ModuleChecklistCacheEntryFactory implements CacheEntryFactory {

	@Override
	public Map<String, Checklist> createEntry(Object key) {
		// Every key loads the same whole map, so each distinct key holds its own entry of the same
		// data.
		return getChecklists();
	}

	private Map<String, Checklist> getChecklists(){
		Map<String, Checklist> result = ErfSqlDataMgr.getInstance().getDBMain().getModuleChecklists();
		return result;
	}


}
