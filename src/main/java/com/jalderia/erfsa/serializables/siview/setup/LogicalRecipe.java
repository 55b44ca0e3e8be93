/*
 * Holds one logical recipe's settings as an export object that is built only through the nested
 * builder. A caller creates a LogicalRecipeBuilder from an ID string, chains setters that each
 * return the same builder, then calls createLogicalRecipe, which passes the builder to the
 * LogicalRecipe constructor. The constructor copies every builder field and hands the ID to
 * ExportObject. The recipe has no setters, but its maps and list are the same objects the builder
 * held, so changes to those collections stay visible on both sides.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import com.jalderia.erfsa.util.VersionedID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * POJO describing a logical recipe.<br>
 * Constructor uses {@link LogicalRecipeBuilder} as input.
 * 
 */
public class LogicalRecipe extends ExportObject {
	/**
	 * Fixes the serialized form of the recipe so that stored or transferred instances still
	 * deserialize after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1940559946917777995L;

	/**
	 * builder pattern for POJO creation.
	 */
	public static class LogicalRecipeBuilder implements Serializable {

		/**
		 * The builder has its own version ID because it is Serializable in its own right.
		 */
		private static final long serialVersionUID = -5186607448391810563L;

		/**
		 * Set only by the constructor; the builder has no setter for it, so a recipe's ID is fixed
		 * when the builder is created.
		 */
		private VersionedID id;
		private String description;
		private String recipeType;
		private String monitorProduct;
		/**
		 * Flags start false, so any flag the caller never sets reaches the recipe as false.
		 */
		private boolean monitorHold = false;
		private boolean multiChamberSupport = false;
		private String testType;
		private String subLotType;
		private boolean whiteDefinition = false;
		private String fpcCategory;
		private String waferSamplingPolicyName;
		private String waferSamplingAttribute;
		private boolean equipmentDIDefinitionFlag = false;
		/**
		 * LinkedHashMap keeps insertion order, so iterating the settings or printing them in
		 * toString follows the order in which keys were put. Both maps start empty, not null,
		 * unless a setter replaces them.
		 */
		private Map<String, RecipeSetting> defaultRecipeSettings = new LinkedHashMap<String, RecipeSetting>();
		private Map<String, RecipeSetting> equipmentSpecificRecipeSettings = new LinkedHashMap<String, RecipeSetting>();
		/**
		 * Starts as an empty list, so a recipe built without setUdata returns an empty list rather
		 * than null.
		 */
		private List<PDUserData> udata = new ArrayList<PDUserData>();

		/**
		 * @param id
		 *            ID
		 */
		public LogicalRecipeBuilder(String id) {
			// The raw string is wrapped once here; that VersionedID is the one later passed to
			// ExportObject.
			this.id = new VersionedID(id);
		}

		/**
		 * @param description
		 *            description
		 * @return {@link LogicalRecipeBuilder}
		 */
		public LogicalRecipeBuilder setDescription(String description) {
			this.description = description;
			return this;
		}

		/**
		 * @param recipeType
		 *            recipe type
		 * @return {@link LogicalRecipeBuilder}
		 */
		public LogicalRecipeBuilder setRecipeType(String recipeType) {
			this.recipeType = recipeType;
			return this;
		}

		/**
		 * @param monitorProduct
		 *            monitor product
		 * @return {@link LogicalRecipeBuilder}
		 */
		public LogicalRecipeBuilder setMonitorProduct(String monitorProduct) {
			this.monitorProduct = monitorProduct;
			return this;
		}

		/**
		 * @param monitorHold
		 *            monitor hold
		 * @return {@link LogicalRecipeBuilder}
		 */
		public LogicalRecipeBuilder setMonitorHold(Boolean monitorHold) {
			// A null Boolean is read as false rather than unboxed, so setMonitorHold(null) stores
			// false and setMonitorHold(Boolean.TRUE) stores true.
			this.monitorHold = monitorHold == null ? false : monitorHold.booleanValue();
			return this;
		}

		/**
		 * @param multiChamberSupport
		 *            multi chamber support
		 * @return {@link LogicalRecipeBuilder}
		 */
		public LogicalRecipeBuilder setMultiChamberSupport(Boolean multiChamberSupport) {
			// Same null-to-false mapping as setMonitorHold.
			this.multiChamberSupport = multiChamberSupport == null ? false : multiChamberSupport.booleanValue();
			return this;
		}

		/**
		 * @param testType
		 *            test type
		 * @return {@link LogicalRecipeBuilder}
		 */
		public LogicalRecipeBuilder setTestType(String testType) {
			this.testType = testType;
			return this;
		}

		/**
		 * @param subLotType
		 *            sub lot type
		 * @return {@link LogicalRecipeBuilder}
		 */
		public LogicalRecipeBuilder setSubLotType(String subLotType) {
			this.subLotType = subLotType;
			return this;
		}

		/**
		 * @param whiteDefinition
		 *            white definition
		 * @return {@link LogicalRecipeBuilder}
		 */
		public LogicalRecipeBuilder setWhiteDefinition(Boolean whiteDefinition) {
			// Same null-to-false mapping as setMonitorHold.
			this.whiteDefinition = whiteDefinition == null ? false : whiteDefinition.booleanValue();
			return this;
		}

		/**
		 * @param fpcCategory
		 *            FPC category
		 * @return {@link LogicalRecipeBuilder}
		 */
		public LogicalRecipeBuilder setFpcCategory(String fpcCategory) {
			this.fpcCategory = fpcCategory;
			return this;
		}

		/**
		 * @param waferSamplingPolicyName
		 *            wafer sampling policy name
		 * @return {@link LogicalRecipeBuilder}
		 */
		public LogicalRecipeBuilder setWaferSamplingPolicyName(String waferSamplingPolicyName) {
			this.waferSamplingPolicyName = waferSamplingPolicyName;
			return this;
		}

		/**
		 * @param waferSamplingAttribute
		 *            wafer sampling attribute
		 * @return {@link LogicalRecipeBuilder}
		 */
		public LogicalRecipeBuilder setWaferSamplingAttribute(String waferSamplingAttribute) {
			this.waferSamplingAttribute = waferSamplingAttribute;
			return this;
		}

		/**
		 * @param equipmentDIDefinitionFlag
		 *            equipment DI definition flag
		 * @return {@link LogicalRecipeBuilder}
		 */
		public LogicalRecipeBuilder setEquipmentDIDefinitionFlag(boolean equipmentDIDefinitionFlag) {
			// Unlike the other flag setters, this one takes a primitive, so passing a null Boolean
			// object throws NullPointerException during unboxing instead of becoming false.
			this.equipmentDIDefinitionFlag = equipmentDIDefinitionFlag;
			return this;
		}

		/**
		 * @param defaultRecipeSettings
		 *            default recipe settings
		 * @return {@link LogicalRecipeBuilder}
		 */
		public LogicalRecipeBuilder setDefaultRecipeSettings(Map<String, RecipeSetting> defaultRecipeSettings) {
			// Stores the caller's map itself, not a copy. Later puts on that map show up in any
			// recipe built from this builder, and passing null makes the recipe's getter return
			// null.
			this.defaultRecipeSettings = defaultRecipeSettings;
			return this;
		}

		/**
		 * @param equipmentSpecificRecipeSettings
		 *            equipment specific recipe settings
		 * @return {@link LogicalRecipeBuilder}
		 */
		public LogicalRecipeBuilder setEquipmentSpecificRecipeSettings(
				Map<String, RecipeSetting> equipmentSpecificRecipeSettings) {
			// Same reference rule as setDefaultRecipeSettings: the caller's map is kept as given,
			// including null.
			this.equipmentSpecificRecipeSettings = equipmentSpecificRecipeSettings;
			return this;
		}

		/**
		 * @param udata
		 *            user data
		 * @return {@link LogicalRecipeBuilder}
		 */
		public LogicalRecipeBuilder setUdata(List<PDUserData> udata) {
			// Keeps the caller's list as given, so a null argument replaces the empty default with
			// null.
			this.udata = udata;
			return this;
		}

		/**
		 * @return {@link LogicalRecipe} instance
		 */
		public LogicalRecipe createLogicalRecipe() {
			// Each call builds a new recipe from the builder's current state. Two recipes built
			// from the same builder share the same maps and list.
			return new LogicalRecipe(this);
		}
	}

	private String description;
	private String recipeType;
	private String monitorProduct;
	private boolean monitorHold;
	private boolean multiChamberSupport;
	private String testType;
	private String subLotType;
	private boolean whiteDefinition;
	private String fpcCategory;
	private String waferSamplingPolicyName;
	private String waferSamplingAttribute;
	/**
	 * The initializer is always overwritten by the constructor's copy from the builder.
	 */
	private boolean equipmentDIDefinitionFlag = false;
	private Map<String, RecipeSetting> defaultRecipeSettings;
	private Map<String, RecipeSetting> equipmentSpecificRecipeSettings;
	private List<PDUserData> udata;

	/**
	 * Constructor based on a builder.
	 * 
	 * @param builder
	 *            builder pattern
	 */
	public LogicalRecipe(LogicalRecipeBuilder builder) {
		// The ID is kept by ExportObject, not in a field here; toString reads it back through
		// getId().
		super(builder.id);

		this.description = builder.description;
		this.recipeType = builder.recipeType;
		this.monitorProduct = builder.monitorProduct;
		this.monitorHold = builder.monitorHold;
		this.multiChamberSupport = builder.multiChamberSupport;
		this.testType = builder.testType;
		this.subLotType = builder.subLotType;
		this.whiteDefinition = builder.whiteDefinition;
		this.fpcCategory = builder.fpcCategory;
		this.waferSamplingPolicyName = builder.waferSamplingPolicyName;
		this.waferSamplingAttribute = builder.waferSamplingAttribute;
		this.equipmentDIDefinitionFlag = builder.equipmentDIDefinitionFlag;
		// Only the references are copied, so the recipe and the builder point at the same map and
		// list objects.
		this.defaultRecipeSettings = builder.defaultRecipeSettings;
		this.equipmentSpecificRecipeSettings = builder.equipmentSpecificRecipeSettings;
		this.udata = builder.udata;
	}

	public String getDescription() {
		return description;
	}

	public String getRecipeType() {
		return recipeType;
	}

	public String getMonitorProduct() {
		return monitorProduct;
	}

	public boolean isMonitorHold() {
		return monitorHold;
	}

	public boolean isMultiChamberSupport() {
		return multiChamberSupport;
	}

	public String getTestType() {
		return testType;
	}

	public String getSubLotType() {
		return subLotType;
	}

	public boolean isWhiteDefinition() {
		return whiteDefinition;
	}

	public String getFpcCategory() {
		return fpcCategory;
	}

	public String getWaferSamplingPolicyName() {
		return waferSamplingPolicyName;
	}

	public String getWaferSamplingAttribute() {
		return waferSamplingAttribute;
	}

	public boolean isEquipmentDIDefinitionFlag() {
		return equipmentDIDefinitionFlag;
	}

	/**
	 * Returns the stored map itself, so callers can change the recipe's settings through it.
	 */
	public Map<String, RecipeSetting> getDefaultRecipeSettings() {
		return defaultRecipeSettings;
	}

	public Map<String, RecipeSetting> getEquipmentSpecificRecipeSettings() {
		return equipmentSpecificRecipeSettings;
	}

	public List<PDUserData> getUdata() {
		return udata;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// SHORT_PREFIX_STYLE prints the simple class name, then name=value pairs in brackets, in
		// the order appended here. The maps and list are rendered by their own toString, so
		// settings print in insertion order.
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("id", this.getId())
				.append("description", this.description)
				.append("recipeType", this.recipeType)
				.append("monitorProduct", this.monitorProduct)
				.append("monitorHold", this.monitorHold)
				.append("multiChamberSupport", this.multiChamberSupport)
				.append("testType", this.testType)
				.append("subLotType", this.subLotType)
				.append("whiteDefinition", this.whiteDefinition)
				.append("fpcCategory", this.fpcCategory)
				.append("waferSamplingPolicyName", this.waferSamplingPolicyName)
				.append("waferSamplingAttribute", this.waferSamplingAttribute)
				.append("equipmentDIDefinitionFlag", this.equipmentDIDefinitionFlag)
				.append("defaultRecipeSettings", this.defaultRecipeSettings)
				.append("equipmentSpecificRecipeSettings", this.equipmentSpecificRecipeSettings)
				.append("udata", this.udata)
				.toString();
	}

}
