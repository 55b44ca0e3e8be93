/*
 * Builds a per-equipment recipe list for a self-populating cache by asking the EI communicator,
 * taken from the EMService singleton, for that equipment's recipes. Failures are folded into the
 * returned result rather than thrown.
 */
package com.jalderia.erfsa.cache;

import com.jalderia.ems.api.EMService;
import com.jalderia.ems.bl.ei.EICommunicationInterface;
import com.jalderia.erfsa.serializables.ei.EIRecipeList;

import java.util.Collections;
import java.util.List;

import net.sf.ehcache.constructs.blocking.CacheEntryFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache entry factory for equipment-specific recipe lists.
 *
 * Calls EI to get the data. If that fails, returns an empty list.
 */
public class EIRecipeListCacheEntryFactory implements CacheEntryFactory {

	private Logger logger = LoggerFactory.getLogger(EIRecipeListCacheEntryFactory.class);
	
	@Override
	public EIRecipeList createEntry(Object key) {
		// The key's string form is used as the equipment ID; a null key throws here, before the
		// try block is reached.
		return getEIRecipeList(key.toString());
	}

	public EIRecipeList getEIRecipeList(String eqpId){
		logger.info("start listRecipes");
		EIRecipeList.Builder result = new EIRecipeList.Builder(eqpId);
		try {
			EMService service = EMService.getInstance();
			EICommunicationInterface eiCommunicator = service.getEICommunicator();
			List<String> recipes = eiCommunicator.listRecipes(eqpId);
			result.recipeList(recipes);
		} catch (Exception e) {
			// Any exception, including one from getting the service, yields an empty list plus an
			// error text such as "IllegalStateException: timeout". This result is returned, and so
			// cached, like a normal one.
			logger.warn("listRecipes call failed", e);
			result
				.recipeList(Collections.<String>emptyList())
				.errorMessage(e.getClass().getSimpleName()+": "+e.getMessage());
		}
		return result.build();
	}

	
}
