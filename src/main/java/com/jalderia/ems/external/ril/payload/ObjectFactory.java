package com.jalderia.ems.external.ril.payload;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface in the com.jalderia.ems.external.ril.payload package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.jalderia.ems.external.ril.payload
	 * 
	 */
	public ObjectFactory() {
	}
	
	/**
	 * Create an instance of {@link CompareRecipesResponse }
	 * 
	 */
	public CompareRecipesResponse createCompareRecipesResponse() {
		// Each create method here lets the JAXB context find the class it returns; dropping one
		// can leave that type unknown to a context built from this package.
		return new CompareRecipesResponse();
	}
	
	/**
	 * Create an instance of {@link GetRecipePayloadResponse }
	 * 
	 */
	public GetRecipePayloadResponse createGetRecipePayloadResponse() {
		return new GetRecipePayloadResponse();
	}

	/**
	 * Create an instance of {@link ROBType }
	 * 
	 */
	public ROBType createROBType() {
		return new ROBType();
	}

	/**
	 * Create an instance of {@link RecipeParameterType }
	 * 
	 */
	public RecipeParameterType createRecipeParameterType() {
		return new RecipeParameterType();
	}

	/**
	 * Create an instance of {@link Nvpair }
	 * 
	 */
	public Nvpair createNvpair() {
		return new Nvpair();
	}

	/**
	 * Create an instance of {@link CompareRecipesRequest }
	 * 
	 */
	public CompareRecipesRequest createCompareRecipesRequest() {
		return new CompareRecipesRequest();
	}

	/**
	 * Create an instance of {@link CompareRecipesResponse.CompareRecipeResult }
	 * 
	 */
	public CompareRecipesResponse.CompareRecipeResult createCompareRecipesResponseCompareRecipeResult() {
		// Nested static classes need their own factory methods, named by the outer and inner class
		// names together.
		return new CompareRecipesResponse.CompareRecipeResult();
	}

	/**
	 * Create an instance of {@link CompareRecipesResponse.CompareRecipeResult.ValidationResult }
	 * 
	 */
	public CompareRecipesResponse.CompareRecipeResult.ValidationResult createCompareRecipesResponseCompareRecipeResultValidationResult() {
		// Two-level nesting; the method name joins all three class names.
		return new CompareRecipesResponse.CompareRecipeResult.ValidationResult();
	}
	
	/**
	 * Create an instance of {@link DiffDetailItemResult }
	 * 
	 */
	public DiffDetailItemResult createDiffDetailItemResult() {
		// DiffDetailItemResult and DiffDescriptor refer to each other, so both factory methods are
		// kept.
		return new DiffDetailItemResult();
	}

	/**
	 * Create an instance of {@link CompareRecipesRequest.CompareRecipe }
	 * 
	 */
	public CompareRecipesRequest.CompareRecipe createCompareRecipesRequestCompareRecipe() {
		return new CompareRecipesRequest.CompareRecipe();
	}

	/**
	 * Create an instance of {@link GetRecipePayloadRequest }
	 * 
	 */
	public GetRecipePayloadRequest createGetRecipePayloadRequest() {
		return new GetRecipePayloadRequest();
	}

	/**
	 * Create an instance of {@link RecipeParameterType.ParameterOption }
	 * 
	 */
	public RecipeParameterType.ParameterOption createRecipeParameterTypeParameterOption() {
		return new RecipeParameterType.ParameterOption();
	}
	
	/**
	 * Create an instance of {@link DiffDescriptor }
	 * 
	 */
	public DiffDescriptor createDiffDescriptor() {
		return new DiffDescriptor();
	}

	/**
	 * Create an instance of {@link ROBType.BodyHolder }
	 * 
	 */
	public ROBType.BodyHolder createROBTypeBodyHolder() {
		// BodyHolder can only be reached through ROBType; this method lets it be built on its own.
		return new ROBType.BodyHolder();
	}

}
