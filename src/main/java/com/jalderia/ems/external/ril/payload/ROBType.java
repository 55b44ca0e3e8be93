package com.jalderia.ems.external.ril.payload;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ROBType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="ROBType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="rmsHandle" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="toolRecipeName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="recipeType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="operationMode" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="releaseTimestamp" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="releaseUserID" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element ref="nvpair" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="bodyHolder" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="uploadUserId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *                   &lt;element name="uploadEquipmentId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *                   &lt;element name="uploadRecipeName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *                   &lt;element name="uploadTimestamp" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *                   &lt;element name="body" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element ref="recipeParameter" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="ROBType" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="dcpPath" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ROBType", propOrder = { "rmsHandle", "toolRecipeName",
		"recipeType", "operationMode", "releaseTimestamp", "releaseUserID",
		"contextKey", "bodyHolder", "recipeParameter", "subROB", "dcpPath" })
public class ROBType {

	// The four required elements are not null-checked here; an unset one is just left out of the
	// output.
	@XmlElement(required = true)
	protected String rmsHandle;
	@XmlElement(required = true)
	protected String toolRecipeName;
	@XmlElement(required = true)
	protected String recipeType;
	@XmlElement(required = true)
	protected String operationMode;
	// Optional; kept as text, never parsed as a time in this class.
	protected String releaseTimestamp;
	protected String releaseUserID;
	// Element name comes from this field (contextKey), not from nvpair in the schema comment.
	protected List<Nvpair> contextKey;
	// Absent body means the ROB carries metadata only; callers must check for null.
	protected BodyHolder bodyHolder;
	// Order in the list is the order written to XML.
	protected List<RecipeParameterType> recipeParameter;
	// Child ROBs make this a recursive tree. Marshalling walks all levels, so a cycle would never
	// end.
	protected List<ROBType> subROB;
	// Plain strings, in list order; duplicates are kept.
	protected List<String> dcpPath;

	/**
	 * Gets the value of the rmsHandle property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRmsHandle() {
		// Can be null on an unfilled instance despite being required.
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
	 * Gets the value of the toolRecipeName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getToolRecipeName() {
		return toolRecipeName;
	}

	/**
	 * Sets the value of the toolRecipeName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setToolRecipeName(String value) {
		this.toolRecipeName = value;
	}

	/**
	 * Gets the value of the recipeType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRecipeType() {
		return recipeType;
	}

	/**
	 * Sets the value of the recipeType property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRecipeType(String value) {
		this.recipeType = value;
	}

	/**
	 * Gets the value of the operationMode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOperationMode() {
		return operationMode;
	}

	/**
	 * Sets the value of the operationMode property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setOperationMode(String value) {
		this.operationMode = value;
	}

	/**
	 * Gets the value of the releaseTimestamp property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getReleaseTimestamp() {
		return releaseTimestamp;
	}

	/**
	 * Sets the value of the releaseTimestamp property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setReleaseTimestamp(String value) {
		this.releaseTimestamp = value;
	}

	/**
	 * Gets the value of the releaseUserID property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getReleaseUserID() {
		return releaseUserID;
	}

	/**
	 * Sets the value of the releaseUserID property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setReleaseUserID(String value) {
		this.releaseUserID = value;
	}

	/**
	 * Gets the value of the contextKey property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the contextKey property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getContextKey().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Nvpair }
	 * 
	 * 
	 */
	public List<Nvpair> getContextKey() {
		// Lazy creation, so the getter never returns null.
		if (contextKey == null) {
			contextKey = new ArrayList<Nvpair>();
		}
		return this.contextKey;
	}

	/**
	 * Gets the value of the bodyHolder property.
	 * 
	 * @return possible object is {@link ROBType.BodyHolder }
	 * 
	 */
	public BodyHolder getBodyHolder() {
		// Null when no body was sent; not created lazily like the lists.
		return bodyHolder;
	}

	/**
	 * Sets the value of the bodyHolder property.
	 * 
	 * @param value
	 *            allowed object is {@link ROBType.BodyHolder }
	 * 
	 */
	public void setBodyHolder(BodyHolder value) {
		// Stores the reference; later changes to the holder show through this ROB.
		this.bodyHolder = value;
	}

	/**
	 * Gets the value of the recipeParameter property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the recipeParameter property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getRecipeParameter().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link RecipeParameterType }
	 * 
	 * 
	 */
	public List<RecipeParameterType> getRecipeParameter() {
		// Lazy creation; an empty list marshals as no recipeParameter elements.
		if (recipeParameter == null) {
			recipeParameter = new ArrayList<RecipeParameterType>();
		}
		return this.recipeParameter;
	}

	/**
	 * Gets the value of the subROB property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the subROB property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getSubROB().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link ROBType }
	 * 
	 * 
	 */
	public List<ROBType> getSubROB() {
		// Returns the live child list; adding to it changes the tree.
		if (subROB == null) {
			subROB = new ArrayList<ROBType>();
		}
		return this.subROB;
	}

	/**
	 * Gets the value of the dcpPath property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the dcpPath property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getDcpPath().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 * 
	 */
	public List<String> getDcpPath() {
		// Lazy creation like the other lists; the order of entries is kept.
		if (dcpPath == null) {
			dcpPath = new ArrayList<String>();
		}
		return this.dcpPath;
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
	 *         &lt;element name="uploadUserId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
	 *         &lt;element name="uploadEquipmentId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
	 *         &lt;element name="uploadRecipeName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
	 *         &lt;element name="uploadTimestamp" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
	 *         &lt;element name="body" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "uploadUserId", "uploadEquipmentId",
			"uploadRecipeName", "uploadTimestamp", "body" })
	public static class BodyHolder {

		// Optional upload metadata; each one stays null when its element is absent.
		protected String uploadUserId;
		protected String uploadEquipmentId;
		protected String uploadRecipeName;
		protected String uploadTimestamp;
		// The only required element of the holder; the upload fields around it are optional
		// metadata.
		@XmlElement(required = true)
		protected byte[] body;

		/**
		 * Gets the value of the uploadUserId property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getUploadUserId() {
			return uploadUserId;
		}

		/**
		 * Sets the value of the uploadUserId property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setUploadUserId(String value) {
			this.uploadUserId = value;
		}

		/**
		 * Gets the value of the uploadEquipmentId property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getUploadEquipmentId() {
			return uploadEquipmentId;
		}

		/**
		 * Sets the value of the uploadEquipmentId property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setUploadEquipmentId(String value) {
			this.uploadEquipmentId = value;
		}

		/**
		 * Gets the value of the uploadRecipeName property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getUploadRecipeName() {
			return uploadRecipeName;
		}

		/**
		 * Sets the value of the uploadRecipeName property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setUploadRecipeName(String value) {
			this.uploadRecipeName = value;
		}

		/**
		 * Gets the value of the uploadTimestamp property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getUploadTimestamp() {
			return uploadTimestamp;
		}

		/**
		 * Sets the value of the uploadTimestamp property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setUploadTimestamp(String value) {
			this.uploadTimestamp = value;
		}

		/**
		 * Gets the value of the body property.
		 * 
		 * @return possible object is byte[]
		 */
		public byte[] getBody() {
			// Returns the stored array, not a copy.
			return body;
		}

		/**
		 * Sets the value of the body property.
		 * 
		 * @param value
		 *            allowed object is byte[]
		 */
		public void setBody(byte[] value) {
			// Stores the caller's array without copying; later changes to that array change the
			// body.
			this.body = value;
		}

	}

}
