/*
 * Holds one named, typed user-data value for a process definition, where the value may be a
 * comma-separated list. valueContains, getSplittedValues and valueAppend treat it as that list,
 * and appending keeps the entries unique.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class PDUserData implements Serializable {
	private static final String VALUE_SPLIT = ",";
	private String name;
	private String type;
	private String value;
	private String PDID;

	public PDUserData() {
		name = "";
		type = "";
		value = "";
		PDID = "";
	}

	public PDUserData(final String PDID) {
		this();
		this.PDID = PDID;
	}

	/**
	 * Unlike the other constructors, this stores the arguments as given, so any field may be null.
	 */
	public PDUserData(final String pDID, final String name, final String type,
			final String value) {
		super();
		PDID = pDID;
		this.name = name;
		this.type = type;
		this.value = value;
	}

	/**
	 * Copy constructor; copies the four string fields from the original.
	 */
	public PDUserData(final PDUserData orig) {
		this.name = orig.name;
		this.type = orig.type;
		this.value = orig.value;
		this.PDID = orig.PDID;
	}

	public String getName() {
		return name;
	}
	public void setName(final String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(final String type) {
		this.type = type;
	}
	public String getValue() {
		return value;
	}
	public void setValue(final String value) {
		this.value = value;
	}
	public String getPDID() {
		return PDID;
	}
	public void setPDID(final String PDID) {
		this.PDID = PDID;
	}

	public boolean valueContains(final String anotherValue) {
		// A blank stored value or a blank query never matches.
		if (StringUtils.isBlank(this.value) || StringUtils.isBlank(anotherValue)){
			return false;
		}
		final String[] splittedValues = StringUtils.split(value, VALUE_SPLIT);
		for (final String splittedValue : splittedValues) {
			// Each piece is trimmed but the query is not: for the value "A, B" the query "B"
			// matches, while " B" does not.
			if (anotherValue.equals(splittedValue.trim())){
				return true;
			}
		}
		return false;
	}

	public List<String> getSplittedValues(){
		if (StringUtils.isBlank(value)){
			return Collections.emptyList();
		}
		// StringUtils.split drops empty pieces but does not trim them, so "A,,B " gives "A" and "B
		// ". Arrays.asList yields a fixed-size list.
		final String[] splittedValues = StringUtils.split(value, VALUE_SPLIT);
		return Arrays.asList(splittedValues);
	}

	public void valueAppend(final String newValue) {
		if (StringUtils.isBlank(newValue)){
			return;
		}
		if (StringUtils.isBlank(this.value)){
			this.value = newValue;
			return;
		}
		if (valueContains(newValue)){
			return;
		}
		// Reached only for a non-blank new value that is not already present: the value "A" plus
		// "B" becomes "A,B", and adding "B" again leaves it unchanged.
		this.value += VALUE_SPLIT + newValue;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("name", name)
				.append("type", type)
				.append("value", value)
				.append("PDID", PDID)
				.toString();
	}
}
