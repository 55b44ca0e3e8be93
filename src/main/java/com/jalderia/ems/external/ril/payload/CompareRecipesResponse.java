package com.jalderia.ems.external.ril.payload;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence maxOccurs="unbounded">
 *         &lt;element ref="compare-recipe-result"/>
 *       &lt;/sequence>
 *       &lt;attribute name="totalComparisonResult" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "compareRecipeResult" })
@XmlRootElement(name = "compareRecipesResponse")
public class CompareRecipesResponse {

	// Null until first read through the getter. Its position in the output is set by propOrder.
	@XmlElement(name = "compare-recipe-result", required = true)
	protected List<CompareRecipeResult> compareRecipeResult;
	// A primitive, so when the attribute is absent on unmarshal it reads as false rather than
	// null.
	@XmlAttribute(name = "totalComparisonResult", required = true)
	protected boolean totalComparisonResult;

	/**
	 * Gets the value of the compareRecipeResult property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the compareRecipeResult property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getCompareRecipeResult().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link CompareRecipesResponse.CompareRecipeResult }
	 * 
	 * 
	 */
	public List<CompareRecipeResult> getCompareRecipeResult() {
		// Lazy creation; an unread list is never created and marshals as no elements.
		if (compareRecipeResult == null) {
			compareRecipeResult = new ArrayList<CompareRecipeResult>();
		}
		return this.compareRecipeResult;
	}

	/**
	 * Gets the value of the totalComparisonResult property.
	 * 
	 */
	public boolean isTotalComparisonResult() {
		// Cannot tell "false" apart from "never set", since both read as false.
		return totalComparisonResult;
	}

	/**
	 * Sets the value of the totalComparisonResult property.
	 * 
	 */
	public void setTotalComparisonResult(boolean value) {
		this.totalComparisonResult = value;
	}

	/**
	 *   <p>Java class for anonymous complex type.
	 *  
	 *  <p>The following schema fragment specifies the expected content contained within this class.
	 *  
	 *  <pre>
	 *  &lt;complexType>
	 *    &lt;complexContent>
	 *      &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *        &lt;sequence>
	 *          &lt;element name="rmsHandle" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *          &lt;element ref="validationResults" maxOccurs="unbounded" minOccurs="0"/>
	 *          &lt;element ref="diffDetailItemResult" maxOccurs="unbounded" minOccurs="0"/>
	 *        &lt;/sequence>
	 *      &lt;/restriction>
	 *    &lt;/complexContent>
	 *  &lt;/complexType>
	 *  </pre>
	 * 
	 * 
	 */	
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "rmsHandle", "validationResult", "compareResult" })
	public static class CompareRecipeResult {

		// Ties each result to the handle of the compare-recipe entry it reports on.
		@XmlElement(required = true)
		protected String rmsHandle;
		// The names in propOrder must match these field names exactly, or building the JAXB
		// context fails.
		@XmlElement(name = "validationResults")
		protected List<ValidationResult> validationResult;
		// Field name differs from the diffDetailItemResult element in the schema comment, so the
		// element name is given by @XmlElement.
		@XmlElement(name = "diffDetailItemResult")
		protected List<DiffDetailItemResult> compareResult;

		/**
		 * Gets the value of the rmsHandle property.
		 * 
		 */
		public String getRmsHandle() {
			return rmsHandle;
		}

		/**
		 * Sets the value of the rmsHandle property.
		 * 
		 */
		public void setRmsHandle(String value) {
			this.rmsHandle = value;
		}

		/**
		 * Gets the value of the validationResult property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list will
		 * be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the validationResult property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getValidationResult().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link CompareRecipesResponse.CompareRecipeResult.ValidationResult }
		 * 
		 * 
		 */
		public List<ValidationResult> getValidationResult() {
			// Lazy creation keeps the getter free of null checks for callers.
			if (validationResult == null) {
				validationResult = new ArrayList<ValidationResult>();
			}
			return this.validationResult;
		}
		
		// Live, lazily created list of per-item differences; it has no setter, so callers add to
		// the returned list.
		public List<DiffDetailItemResult> getCompareResult() {
			if (compareResult == null) {
				compareResult = new ArrayList<DiffDetailItemResult>();
			}
			return this.compareResult;
		}

		// All members are attributes, so an instance marshals as one empty element that carries
		// attributes only.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class ValidationResult {

			@XmlAttribute(name = "dataItemName")
			protected String dataItemName;
			/**
			 * The index is kept as a string and never parsed as a number here.
			 */
			@XmlAttribute(name = "index")
			protected String index;
			@XmlAttribute(name = "value")
			protected String value;
			@XmlAttribute(name = "reason")
			protected String reason;
			@XmlAttribute(name = "message")
			protected String message;
			/**
			 * @return the dataItemName
			 */
			public String getDataItemName() {
				// Any attribute not present in the XML stays null.
				return dataItemName;
			}
			/**
			 * @param dataItemName the dataItemName to set
			 */
			public void setDataItemName(String dataItemName) {
				this.dataItemName = dataItemName;
			}
			/**
			 * @return the index
			 */
			public String getIndex() {
				return index;
			}
			/**
			 * @param index the index to set
			 */
			public void setIndex(String index) {
				this.index = index;
			}
			/**
			 * @return the value
			 */
			public String getValue() {
				return value;
			}
			/**
			 * @param value the value to set
			 */
			public void setValue(String value) {
				this.value = value;
			}
			/**
			 * @return the reason
			 */
			public String getReason() {
				return reason;
			}
			/**
			 * @param reason the reason to set
			 */
			public void setReason(String reason) {
				this.reason = reason;
			}
			/**
			 * @return the message
			 */
			public String getMessage() {
				return message;
			}
			/**
			 * @param message the message to set
			 */
			public void setMessage(String message) {
				this.message = message;
			}
		}
	}
}
