package com.jalderia.erfsa.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Collection helpers.
 */
public final class CollectionUtils {

	private CollectionUtils() {
	}

	/**
	 * @return the entries of all maps, map after map, each in its map's iteration order
	 */
	@SafeVarargs
	public static <K, V> List<Map.Entry<K, V>> getEntrySet(Map<K, V>... maps) {
		// Holds the maps' own entries, not copies. A key found in several maps gives one entry per
		// map; no maps give an empty list; a null map throws NullPointerException.
		List<Map.Entry<K, V>> result = new ArrayList<>();
		for (Map<K, V> map : maps) {
			result.addAll(map.entrySet());
		}
		return result;
	}
}
