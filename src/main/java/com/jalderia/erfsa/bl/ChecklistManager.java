package com.jalderia.erfsa.bl;

import com.jalderia.ems.api.EMService;
import com.jalderia.erfsa.serializables.Checklist;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.Ehcache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for managing manual checklists. 
 */
public class ChecklistManager {

	// singleton
	private final static ChecklistManager instance = new ChecklistManager();

	// logger
	private Logger logger = LoggerFactory.getLogger(ChecklistManager.class);

	/**
	 * Use the method to get an instance.
	 */
	public static synchronized ChecklistManager getInstance() {
		return instance;
	}

	/**
	 * Private constructor, do not use.
	 */
	private ChecklistManager() {
	}

	/**
	 * Get all module checklists.
	 * @return A map with module names as keys and checklists as values. The map might be empty, if the cache can not be accessed or no checklists were read.
	 */
	public Map<String, Checklist> getModuleChecklists() {
		Map<String, Checklist> moduleChecklists = retrieveModuleChecklistsFromCache();

		// Creating a copy to make sure users do not modify the original map.
		return new HashMap<>(moduleChecklists);
	}
	
	/**
	 * Get some module checklists
	 * @param modules to retrieve the list of modules whose checklist is required
	 * @return A map with module names as keys and checklists as values. The map might be empty, if the cache can not be accessed or no checklists were read.
	 */
	public Map<String, Checklist> getModuleChecklists(List<String> modules) {
		Map<String, Checklist> moduleChecklists = retrieveModuleChecklistsFromCache();
		HashMap<String, Checklist> result = new HashMap<>();
		for (String module: modules) {
			if (moduleChecklists.containsKey(module)) {
				result.put(module,  moduleChecklists.get(module));
			}
		}
		return result;
	}

	/**
	 * Reads module cheklists from cache.
	 * @return A map with module names as keys and checklists as values. The map might be empty, if the cache can not be accessed or no checklists were read.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Checklist> retrieveModuleChecklistsFromCache() {
		try {
			Ehcache cache = EMService.getInstance().getEMSCacheProvider().getModuleChecklistCache();
			// All checklists are stored under the single key "ALL". If that element is missing,
			// the call throws, and the catch then returns an empty map.
			Map<String, Checklist> moduleChecklists = (Map<String, Checklist>) cache.get("ALL").getObjectValue();
			return moduleChecklists;
		} catch (Exception e) {
			logger.error("Error accessing cached module checklists", e);
			// The empty map returned here cannot be modified, but both public callers copy it or
			// build a new map.
			return Collections.emptyMap();
		}
	}
}
