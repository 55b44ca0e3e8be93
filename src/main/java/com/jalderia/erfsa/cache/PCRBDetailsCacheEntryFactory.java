/*
 * Loads PCRB details for a product, route and fab location from the PCRB database for a
 * self-populating cache, using a composite key class.
 */
package com.jalderia.erfsa.cache;

import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.serializables.pcrb.PCRBDetails;

import java.util.List;

import net.sf.ehcache.constructs.blocking.CacheEntryFactory;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * DB caches wrapper
 * EhCache invokes the createEntry method passing the key and gets entry from DB
 */
public class PCRBDetailsCacheEntryFactory implements CacheEntryFactory {

	@Override
	public List<PCRBDetails> createEntry(Object key) throws Exception {
		// Load DB data
		if (key instanceof PCRBDetailsCacheEntryKey) {
			PCRBDetailsCacheEntryKey cacheEntryKey = (PCRBDetailsCacheEntryKey) key;
			return ErfSqlDataMgr.getInstance().getDBPCRBData().getPCRBDetails(cacheEntryKey.getProduct(), cacheEntryKey.getRoute(), cacheEntryKey.getFabLocation());
		}
		// Keys of any other type produce null.
		return null;
	}

	/**
	 * Composite key whose fields are final and set only in the constructor.
	 */
	public static class PCRBDetailsCacheEntryKey {
		private final String product;
		private final String route;
		private final String fabLocation;

		public PCRBDetailsCacheEntryKey(String product, String route, String fabLocation) {
			this.product = product;
			this.route = route;
			this.fabLocation = fabLocation;
		}

		/**
		 * Equality and hash include all three fields, so keys built from the same triple share one
		 * cache entry.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			PCRBDetailsCacheEntryKey that = (PCRBDetailsCacheEntryKey) o;

			return new EqualsBuilder().append(product, that.product).append(route, that.route).append(fabLocation, that.fabLocation).isEquals();
		}

		@Override
		public int hashCode() {
			return new HashCodeBuilder(17, 31).append(product).append(route).append(fabLocation).toHashCode();
		}

		/**
		 * These accessors are package-private and are read by the factory above in the same
		 * package.
		 */
		String getProduct() {
			return product;
		}

		String getRoute() {
			return route;
		}

		String getFabLocation() {
			return fabLocation;
		}
	}
}
