package com.jalderia.ems.external.ril.payload;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element name="compare-recipe">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="rmsHandle" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                   &lt;element name="recipeBody" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "compareRecipe" })
@XmlRootElement(name = "compareRecipesRequest")
public class CompareRecipesRequest {

	// The element name is given by @XmlElement so that it matches the schema name. The
	// list stays null until the getter is first called.
	@XmlElement(name = "compare-recipe")
	protected List<CompareRecipe> compareRecipe;

	/**
	 * Gets the value of the compareRecipe property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the compareRecipe property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getCompareRecipe().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link CompareRecipesRequest.CompareRecipe }
	 * 
	 * 
	 */
	public List<CompareRecipe> getCompareRecipe() {
		// Created lazily so the getter never returns null, and an empty request needs no list of
		// its own.
		if (compareRecipe == null) {
			compareRecipe = new ArrayList<CompareRecipe>();
		}
		// This is the live list; callers add to it directly because there is no setter.
		return this.compareRecipe;
	}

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
	 *       &lt;sequence>
	 *         &lt;element name="rmsHandle" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *         &lt;element name="recipeBody" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "rmsHandle", "recipeBody" })
	public static class CompareRecipe {

		// Marked required for schema output only. Null is not rejected here, and a null value is
		// left out when marshalled.
		@XmlElement(required = true)
		protected String rmsHandle;
		// The bytes travel base64-encoded in the XML; here they are held as raw bytes.
		@XmlElement(required = true)
		protected byte[] recipeBody;

		/**
		 * Gets the value of the rmsHandle property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getRmsHandle() {
			// Can be null on an object built in code and not yet filled.
			return rmsHandle;
		}

		/**
		 * Sets the value of the rmsHandle property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setRmsHandle(String value) {
			this.rmsHandle = value;
		}

		/**
		 * Gets the value of the recipeBody property.
		 * 
		 * @return possible object is byte[]
		 */
		public byte[] getRecipeBody() {
			// Returns the stored array itself, so changes to it show up in this object.
			return recipeBody;
		}

		/**
		 * Sets the value of the recipeBody property.
		 * 
		 * @param value
		 *            allowed object is byte[]
		 */
		public void setRecipeBody(byte[] value) {
			// Stores the caller's array reference without copying. Changing that array later
			// changes the request body.
			this.recipeBody = value;
		}

	}

}
