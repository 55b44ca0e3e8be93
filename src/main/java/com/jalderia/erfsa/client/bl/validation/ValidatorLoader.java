package com.jalderia.erfsa.client.bl.validation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Loader of the validators. Collects registered validator classes and makes them available. 
 *
 */

public class ValidatorLoader {
	
    /**
     * A single static loader shared by all instances. Iterating it creates the provider instances
     * once and then reuses the cached ones.
     */
    private static ServiceLoader<ValidatorInterface> loader = ServiceLoader.load(ValidatorInterface.class);	
	
    /**
     * Get all registered auto-setup validators, sorted by sort order. 
     * @return returns all auto-setup validators
     */
    public Collection<AutosetupValidatorInterface> getAutosetupValidators() {
    	List<AutosetupValidatorInterface> classes = new ArrayList<>();
    	
        // Only validators registered under ValidatorInterface are found. Entries of other types
        // are skipped.
        for (ValidatorInterface val : loader) {
        	if( val instanceof AutosetupValidatorInterface) {
        		classes.add((AutosetupValidatorInterface) val);
        	}
        }
        
        // The sort is stable, so validators with equal sort orders keep the order in which they
        // were loaded.
        Collections.sort(classes, new ValidatorComparator());
        
        return classes;
    }	
}
