/*
 * Holds one product's ID together with its product group and technology IDs. A product ID is
 * required at construction; the group and technology IDs start null and are set later.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ProductDetails implements Serializable {
	private static final long serialVersionUID = -4388246721418829223L;

	private String productID;
	private String productGroupID;
	private String technologyID;

	public ProductDetails(final String productID) {
		super();
		// Rejects a blank ID with IllegalArgumentException; this check applies only here, since
		// setProductID assigns as given.
		if( Helper.isStrBlank( productID )){
			throw new IllegalArgumentException("Can't create ProductDetails without a product ID!");
		}
		this.productID = productID;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(final String productID) {
		this.productID = productID;
	}

	public String getProductGroupID() {
		return productGroupID;
	}

	public void setProductGroupID(final String productGroupID) {
		this.productGroupID = productGroupID;
	}

	public String getTechnologyID() {
		return technologyID;
	}

	public void setTechnologyID(final String technologyID) {
		this.technologyID = technologyID;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
		.append("productID", productID)
		.append("productGroupID", productGroupID)
		.append("technologyID", technologyID)
		.toString();
	}
}
