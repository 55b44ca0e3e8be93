package com.jalderia.ems.external.ril;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface in the com.jalderia.ems.external.ril package.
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
	 * schema derived classes for package: com.jalderia.ems.external.ril
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link GetRecipePayload }
	 * 
	 */
	public GetRecipePayload createGetRecipePayload() {
		// The factory picks this method by its return type when building a context for the
		// package, not by its name.
		return new GetRecipePayload();
	}
	
	/**
	 * Create an instance of {@link GetRecipePayloadResponse }
	 * 
	 */
	public GetRecipePayloadResponse createRILGetRecipePayloadResponse() {
		// The method name differs from the type it builds. Lookups go by return type, so renaming
		// it changes nothing for binding.
		return new GetRecipePayloadResponse();
	}

	/**
	 * Create an instance of {@link RILException }
	 * 
	 */
	public RILException createRILException() {
		// Returns an empty instance with every field at its default.
		return new RILException();
	}

}
