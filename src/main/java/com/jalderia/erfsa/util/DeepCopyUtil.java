package com.jalderia.erfsa.util;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Copies lists element by element through the elements' copy constructors.
 */
public final class DeepCopyUtil {

	private DeepCopyUtil() {
	}

	/**
	 * @param list list to copy, may be null
	 * @param type element type; it must have a copy constructor type(type)
	 * @return a new list with a copy of each element (null elements stay null), null for null
	 */
	public static <T> List<T> deepCopy(List<T> list, Class<T> type) {
		if (list == null) {
			return null;
		}
		List<T> result = new ArrayList<>(list.size());
		for (T element : list) {
			result.add(copy(element, type));
		}
		return result;
	}

	/**
	 * @param map map to copy, may be null
	 * @param type value type; it must have a copy constructor type(type)
	 * @return a new map with the same keys and a copy of each value, null for null
	 */
	public static <K, T> Map<K, T> deepCopy(Map<K, T> map, Class<T> type) {
		if (map == null) {
			return null;
		}
		// A HashMap, so the iteration order of the source map (e.g. a LinkedHashMap or TreeMap) is
		// lost.
		Map<K, T> result = new HashMap<>();
		for (Map.Entry<K, T> entry : map.entrySet()) {
			result.put(entry.getKey(), copy(entry.getValue(), type));
		}
		return result;
	}

	private static <T> T copy(T element, Class<T> type) {
		if (element == null) {
			return null;
		}
		try {
			// getConstructor finds only a public constructor whose parameter is exactly type. An
			// element of a subclass is therefore copied as an instance of type.
			Constructor<T> copyConstructor = type.getConstructor(type);
			return copyConstructor.newInstance(element);
		} catch (ReflectiveOperationException e) {
			// Also thrown when the copy constructor itself throws, which reaches this point as an
			// InvocationTargetException.
			throw new IllegalArgumentException("Cannot copy an element of type " + type.getName(), e);
		}
	}
}
