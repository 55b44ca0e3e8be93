/*
 * An ArrayList of ValidationResult with a deep-copy constructor and a filter for results still
 * awaiting a requestor comment.
 */
package com.jalderia.erfsa.serializables.erfspec;

import com.jalderia.erfsa.bl.validation.ValidationSeverity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * This class is a List of ValidationResult
 * 
 */
public class ValidationResultList extends ArrayList<ValidationResult> {

	private static final long serialVersionUID = -4595349702724064548L;

	public ValidationResultList() {
		super();
	}
	/**
	 * Shares the given elements, unlike the ValidationResultList constructor below, which copies
	 * each one.
	 */
	public ValidationResultList(Collection< ? extends ValidationResult> c) {
		super(c);
	}
	public ValidationResultList(ValidationResultList otherList) {
		super();
		for (ValidationResult item : otherList) {
			this.add(new ValidationResult(item));
		}
	}

	/**
	 * Returns a list of all ValidationResult that have not been commented by the requestor yet.
	 */
	public List<ValidationResult> getUncommentedValidationResults() {
		List<ValidationResult> result = new ArrayList<>();
		
		for (ValidationResult validationResult : this) {
			// A result qualifies when its comment is null, empty or whitespace and its category is
			// not AutoApproval, compared case-insensitively. The returned list is new but holds
			// the same result objects.
			if (StringUtils.isBlank(validationResult.getRequestorComment())
					&& !validationResult.getCategory().equalsIgnoreCase(ValidationSeverity.AutoApproval.name()))
				result.add(validationResult);
		}

		return result;
	}
}
