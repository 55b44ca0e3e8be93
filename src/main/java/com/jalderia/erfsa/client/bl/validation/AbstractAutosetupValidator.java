package com.jalderia.erfsa.client.bl.validation;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.serializables.siview.setup.GeneratedSetup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Abstract class for autosetup validator. This class is basically a container for shared objects and
 * a list for the validation results. 
 *
 */
public abstract class AbstractAutosetupValidator implements AutosetupValidatorInterface {
	
	/**
	 * Subclasses that do not override getSortOrder all share this position.
	 */
	private static final int DEFAULT_SORT_ORDER = 99;
	
	private Map<String, Object> binding;
	private GeneratedSetup setup;
	private List<ValidationResultItem> validationResults = new ArrayList<>();

	private EMServiceInterface emService;
		
	/**
	 * Called again before each validation run, so results from the previous run are discarded and
	 * the references are replaced.
	 */
	@Override
	public void init(EMServiceInterface emService, Map<String, Object> binding, GeneratedSetup setup) {
		this.emService = emService;
		// The map is stored by reference, so later changes made by the caller are visible here.
		this.binding = binding; 
		this.setup = setup;

		validationResults.clear();
	}

	/**
	 * Get the dialog binding map. A copy of all values which are bound to a component in the dialog can be found there.
	 * @return the dialog binding map.
	 */
	public Map<String, Object> getBinding() {
		return binding;
	}

	/**
	 * Get the EM service interface for getting informations from the EM.
	 * @return EM service interface
	 */
	protected EMServiceInterface getService() {
		return emService;
	}
	
	/**
	 * Get the generated setup.
	 * @return the generated setup
	 */
	protected GeneratedSetup getSetup() {
		return setup;
	}

	@Override
	public int getSortOrder() {
		return DEFAULT_SORT_ORDER;
	}

	
}
