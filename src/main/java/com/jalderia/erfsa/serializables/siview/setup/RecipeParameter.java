/*
 * Carries one named recipe parameter: its value, lower and upper limits, tag, data type and a
 * use-current-value flag, plus a selection flag kept only on the instance. Instances come either
 * from the copy constructor or from the nested builder, whose chained setters collect fields
 * before createRecipeParameter hands the builder to the matching constructor. Ordering compares
 * names only, so sorting a list of parameters arranges them by name.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class RecipeParameter implements Comparable<RecipeParameter>, Serializable {
	private static final long serialVersionUID = -7113019466450136416L;

	private String name;
	private String value;
	private String lowerLimit;
	private String upperLimit;
	/**
	 * Boolean.FALSE is unboxed here, so the primitive starts as false, the same default the
	 * builder uses.
	 */
	private boolean useCurrentValue=Boolean.FALSE;
	private String tag;
	private String dataType;
	/**
	 * Boxed, so setSelected(null) is accepted and isSelected then returns null.
	 */
	private Boolean isSelected=false;
	
	/**
	 * Copies each field from the given parameter; the strings are immutable, so the two instances
	 * share no state that can change.
	 */
	public RecipeParameter(RecipeParameter parameter) {
		this.name = parameter.name;
		this.value = parameter.value;
		this.lowerLimit = parameter.lowerLimit;
		this.upperLimit = parameter.upperLimit;
		this.useCurrentValue = parameter.useCurrentValue;
		this.tag = parameter.tag;
		this.dataType = parameter.dataType;
	}
	
	/**
	 * Takes whatever the builder holds at the moment of the call; fields never set stay null, and
	 * useCurrentValue stays false.
	 */
	public RecipeParameter(RecipeParameterBuilder builder) {
		this.name = builder.name;
		this.value = builder.value;
		this.lowerLimit = builder.lowerLimit;
		this.upperLimit = builder.upperLimit;
		this.useCurrentValue = builder.useCurrentValue;
		this.tag = builder.tag;
		this.dataType = builder.dataType;
	}

	
	public Boolean isSelected() {
		return isSelected;
	}


	public void setSelected(Boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLowerLimit() {
		return lowerLimit;
	}

	public String getUpperLimit() {
		return upperLimit;
	}

	public boolean isUseCurrentValue() {
		return useCurrentValue;
	}


	public void setUseCurrentValue(boolean useCurrentValue) {
		this.useCurrentValue = useCurrentValue;
	}

	public String getTag() {
		return tag;
	}
	
	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("name",name)
				.append("value",value)
				.append("lowerLimit",lowerLimit)
				.append("upperLimit",upperLimit)
				.append("useCurrentValue",useCurrentValue)
				.append("tag",tag)
				.append("dataType",dataType)
				.toString();
	}


	public static class RecipeParameterBuilder implements Serializable{
		
		private static final long serialVersionUID = 7506373566896597332L;
		private String name;
		private String value;
		private String lowerLimit;
		private String upperLimit;
		private boolean useCurrentValue=false;
		private String tag;
		private String dataType;

		
		public RecipeParameterBuilder() {
		}

		public RecipeParameterBuilder setName(String name) {
			this.name = name;
			return this;
		}


		public RecipeParameterBuilder setValue(String value) {
			this.value = value;
			return this;
		}


		public RecipeParameterBuilder setLowerLimit(String lowerLimit) {
			this.lowerLimit = lowerLimit;
			return this;
		}


		public RecipeParameterBuilder setUpperLimit(String upperLimit) {
			this.upperLimit = upperLimit;
			return this;
		}


		public RecipeParameterBuilder setUseCurrentValue(Boolean useCurrentValue) {
			// A null argument is mapped to false, so the primitive field is never assigned an
			// unboxed null.
			this.useCurrentValue = useCurrentValue==null?false:useCurrentValue;
			return this;
		}


		public RecipeParameterBuilder setTag(String tag) {
			this.tag = tag;
			return this;
		}


		public RecipeParameterBuilder setDataType(String dataType) {
			this.dataType = dataType;
			return this;
		}

		/**
		 * May be called more than once; each call yields a new parameter from the builder's
		 * current values.
		 */
		public RecipeParameter createRecipeParameter(){
			return new RecipeParameter(this);
		}
	}

	/**
	 * Orders by String.compareTo on names, which is case-sensitive: "Zeta" sorts before "alpha"
	 * because uppercase letters have lower code points. A null name on either side makes this
	 * throw NullPointerException.
	 */
	@Override
	public int compareTo(RecipeParameter o) {
		return this.name.compareTo(o.name);
	}
	
	
}
