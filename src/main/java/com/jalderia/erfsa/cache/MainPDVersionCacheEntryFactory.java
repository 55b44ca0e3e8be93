/*
 * Loads the known versions of a MainPD for a product, with the default version flagged, for a
 * self-populating cache. createEntry asks the MDS database for the default versioned route of the
 * product and MainPD. It then passes that route's unversioned ID to EMService to get the version
 * list and marks the entry matching the default.
 */
package com.jalderia.erfsa.cache;

import com.jalderia.ems.api.EMService;
import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.database.ErfSqlMDSMainData;
import com.jalderia.erfsa.serializables.mds.RouteVersionInfo;
import com.jalderia.erfsa.serializables.siview.setup.MainPD;
import com.jalderia.erfsa.util.SVHelper;
import com.jalderia.erfsa.util.VersionedID;

import java.util.List;

import net.sf.ehcache.constructs.blocking.CacheEntryFactory;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainPDVersionCacheEntryFactory implements CacheEntryFactory {

	private Logger logger = LoggerFactory.getLogger(MainPDVersionCacheEntryFactory.class);

	@Override
	public Object createEntry(Object key) throws Exception {
		// Load DB (MDS) data
		if (key instanceof MainPDVersionCacheEntryKey) {
			logger.info("Loading MainPD Versions for {} from database.", key);
			MainPDVersionCacheEntryKey cacheEntryKey = (MainPDVersionCacheEntryKey) key;
			ErfSqlMDSMainData dbMds = ErfSqlDataMgr.getInstance().getDBMDSMain();
			VersionedID defaultMainPD = dbMds.getDefaultRouteVersionsForMainPD(cacheEntryKey.getProduct(), cacheEntryKey.getMainPD());
			// When the pair has no default route, the result is an empty RouteVersionInfo instead
			// of null, so that outcome is cached as well.
			if (defaultMainPD == null) {
				return new RouteVersionInfo();
			} else {
				List<MainPD> versions = EMService.getInstance().getMainPDIDs(defaultMainPD.getUnversionedId(), null);
				MainPD defaultversion=SVHelper.findVersIdInMainPDList(versions,defaultMainPD);
	    		// If the default version is not in the returned list, no version is marked
	    		// as the default.
	    		if (defaultversion != null) {
	    			defaultversion.setDefault(true);
	    		}
				return new RouteVersionInfo(versions);
			}
		}
		// Keys of any other type produce null.
		return null;
	}

	// --==[ Support classes ]==--------------------------------------------------------------------------
	public static class MainPDVersionCacheEntryKey {
		private String product;
		private String mainPD;

		public MainPDVersionCacheEntryKey(String product, String mainPD) {
			this.product = product;
			this.mainPD = mainPD;
		}

		public String getMainPD() {
			return mainPD;
		}

		public String getProduct() {
			return product;
		}

		/**
		 * Equality and hash cover both product and mainPD, so two keys built from the same pair
		 * find the same cache entry. Without these overrides, each new key object would miss and
		 * reload.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			MainPDVersionCacheEntryKey that = (MainPDVersionCacheEntryKey) o;

			return new EqualsBuilder().append(product, that.product).append(mainPD, that.mainPD).isEquals();
		}

		@Override
		public int hashCode() {
			return new HashCodeBuilder(17, 31).append(product).append(mainPD).toHashCode();
		}

		@Override
		public String toString() {
			// The log line in createEntry prints keys through this text.
			return "MainPDVersion CacheEntryKey - product: " + product + ", mainPD: " + mainPD;
		}
	}

}
