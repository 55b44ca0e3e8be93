/*
 * Defines string constants naming context classes, each full name followed by its short form, with
 * one array gathering them all.
 */
package com.jalderia.erfsa.serializables.siview.setup;

public interface ContextClass
{
	public static final String DEFAULT = "Default";
	public static final String PRODUCT = "Product";
	public static final String PROD = "Prod";
	public static final String PRODUCT_GROUP = "ProductGroup";
	public static final String PROD_GRP = "ProdGrp";
	public static final String TECHNOLOGY = "Technology";
	public static final String TECH = "Tech";
	
	/**
	 * Holds all seven constants in declaration order; the trailing comma adds no extra element.
	 */
	public static final String[] ALL_ARR = { DEFAULT, PRODUCT, PROD,
		PRODUCT_GROUP, PROD_GRP, TECHNOLOGY, TECH, };
	
}
