package com.jalderia.erfsa.client.bl.validation;

/**
 * Basic validation interface. An implementation of this class must be registered in META-INF/services. 
 *
 */
public interface ValidatorInterface {
	/**
	 * Run the validation. 
	 */
	void validate();	

	/**
	 * Get sorting number for validator. Defines the position in the validation result dialog
	 * which displays all found problems.
	 * @return sorting number
	 */
	int getSortOrder();
}
