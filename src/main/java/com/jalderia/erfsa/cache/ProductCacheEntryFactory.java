/*
 * Loads a product's spec from the MDS database for a cache entry, keyed by the product ID in the
 * key's string form.
 */
package com.jalderia.erfsa.cache;

import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.serializables.mds.SerFRProdSpec;

import net.sf.ehcache.constructs.blocking.CacheEntryFactory;

public class ProductCacheEntryFactory implements CacheEntryFactory {

	@Override
	public SerFRProdSpec createEntry(Object key) {
		return getProductData(key.toString());
	}
	
	private SerFRProdSpec getProductData(String product_id) {
		return ErfSqlDataMgr.getInstance().getDBMDSMain().getProduct(product_id);
		
	}
	

}
