/*
 * Static helpers for the SiView SM proxy structs. They build search criteria (field criteria plus
 * a result limit), pull a typed class specific info out of an object info, wrap an info for
 * sending, pair identifiers with a class id, and print identifiers, collections and maps for log
 * and exception messages. Every printer accepts null and prints it as the text null.
 */
package com.jalderia.ems.mux;

import com.ibm.siview.workflow.connector.siviewproxy.client.BrClassObjectId_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrFieldSearchCriterias_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrObjectInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrSearchCriteria_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;
import com.ibm.siview.workflow.corba.AnyWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Static helpers to build SiView SM search criteria, wrap and unwrap class specific infos and print identifiers.
 */
public final class Mux {

	/** no limit on the number of results */
	private static final int ALL_RESULTS = 0;

	private Mux() {
	}

	public static BrSearchCriteria_struct searchCriteria(BrFieldSearchCriterias_struct[] fields) {
		// Passes ALL_RESULTS, so the search is not limited.
		return searchCriteria(ALL_RESULTS, fields);
	}

	/**
	 * maxResults is stored as given; the one-argument form uses 0 for no limit.
	 */
	public static BrSearchCriteria_struct searchCriteria(int maxResults, BrFieldSearchCriterias_struct[] fields) {
		BrSearchCriteria_struct criteria = new BrSearchCriteria_struct();
		criteria.setMaxResults(maxResults);
		criteria.setFieldSearchCriterias(fields);
		return criteria;
	}

	public static BrFieldSearchCriterias_struct fieldSearchCriteria(String field, String[] values) {
		BrFieldSearchCriterias_struct criteria = new BrFieldSearchCriterias_struct();
		criteria.setFieldName(field);
		criteria.setValues(values);
		return criteria;
	}

	/**
	 * Returns the class specific info of the object, e.g. the BrUserInfo_struct of a user.
	 */
	public static <T> T get(Class<T> type, BrObjectInfo_struct objectInfo) {
		AnyWrapper classInfo = objectInfo.getClassInfo();
		// A missing class info yields null, and a class info of another type makes type.cast throw
		// ClassCastException.
		return classInfo == null ? null : type.cast(classInfo.getValue());
	}

	public static AnyWrapper wrap(Serializable classInfo) {
		return new AnyWrapper(classInfo);
	}

	/**
	 * Each entry pairs the same classId with one identifier, in input order; an empty list gives
	 * an empty result.
	 */
	public static List<BrClassObjectId_struct> toClassObjectIdList(String classId, List<ObjectIdentifier_struct> objectIds) {
		List<BrClassObjectId_struct> result = new ArrayList<BrClassObjectId_struct>();
		for (ObjectIdentifier_struct objectId : objectIds) {
			result.add(new BrClassObjectId_struct(classId, objectId));
		}
		return result;
	}

	public static String toString(ObjectIdentifier_struct objectId) {
		return objectId == null ? "null" : objectId.getIdentifier();
	}

	public static String toString(Collection<ObjectIdentifier_struct> objectIds) {
		if (objectIds == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("[");
		for (ObjectIdentifier_struct objectId : objectIds) {
			// A length above 1 means an entry already follows the bracket, so separators go only
			// between entries: two identifiers a and b print as [a, b].
			if (sb.length() > 1) {
				sb.append(", ");
			}
			sb.append(toString(objectId));
		}
		return sb.append("]").toString();
	}

	/**
	 * Prints a map whose keys and values may be identifiers or collections of identifiers.
	 */
	public static String toString(Map<?, ?> map) {
		if (map == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			if (sb.length() > 1) {
				sb.append(", ");
			}
			sb.append(toStringAny(entry.getKey())).append("=").append(toStringAny(entry.getValue()));
		}
		return sb.append("}").toString();
	}

	/**
	 * The unchecked cast means a collection whose elements are not identifiers fails with
	 * ClassCastException while it is iterated.
	 */
	@SuppressWarnings("unchecked")
	private static String toStringAny(Object value) {
		if (value instanceof ObjectIdentifier_struct) {
			return toString((ObjectIdentifier_struct) value);
		}
		if (value instanceof Collection) {
			return toString((Collection<ObjectIdentifier_struct>) value);
		}
		// Anything else, null included, prints through String.valueOf.
		return String.valueOf(value);
	}

	/**
	 * Builder of search criteria without a result limit.
	 */
	public static class SearchCriteria {
		/**
		 * Starts as an empty array, so build() without fields() gives criteria with no field
		 * criteria.
		 */
		private BrFieldSearchCriterias_struct[] fields = new BrFieldSearchCriterias_struct[0];

		public SearchCriteria fields(BrFieldSearchCriterias_struct[] value) {
			fields = value;
			return this;
		}

		public BrSearchCriteria_struct build() {
			// Goes through searchCriteria(fields), so the built criteria have no result limit.
			return searchCriteria(fields);
		}
	}
}
