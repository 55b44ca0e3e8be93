package com.jalderia.erfsa.client.bl.validation;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.serializables.siview.setup.GeneratedSetup;

import java.util.Map;

/**
 * Interface for auto-setup validation. An implementation of this class must be registered in META-INF/services. 
 *
 */
public interface AutosetupValidatorInterface extends ValidatorInterface{
	/**
	 * Initialize the object. Executed every time before the validate() method is executed. 
	 * @param emService EM service interface
	 * @param binding parameter binding map
	 * @param setup the generated setup
	 */
	void init(EMServiceInterface emService, Map<String, Object> binding, GeneratedSetup setup); 	
}
