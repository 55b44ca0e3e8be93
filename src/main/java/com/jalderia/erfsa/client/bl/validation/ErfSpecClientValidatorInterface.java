package com.jalderia.erfsa.client.bl.validation;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.util.List;

/**
 * Interface for ERF property specific validation. An implementation of this class must be registered in META-INF/services. 
 *
 */
public interface ErfSpecClientValidatorInterface extends ValidatorInterface {
	/**
	 * Initialize the object. Executed before the validate() method is executed. 
	 * @param service the erfsa client service
	 * @param erf the erf spec to be validated
	 */
	public void init(ErfsaService service, SerializableErfSpec erf);
	
	/**
	 * Return the error messages as a String.
	 * @return the error messages.
	 */
	public String getErrorMsg();
	
	/**
	 * Return the error messages as a list of Strings
	 * @return list of error messages
	 */
	public List<String> getErrorList();
	
	/**
	 * Return the warning messages as a String
	 * @return the warning messages.
	 */
	public String getWarningMsg();
	
	/**
	 * Return the warning messages as a list of String.
	 * @return list of warning messages
	 */
	public List<String> getWarningList();
	
	/**
	 * Get category of validator.
	 * @return category
	 */
	public String getCategory();
}
