package com.jalderia.erfsa.client.bl.validation;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class for ErfSpec specific validators. This class is basically a container for shared objects and
 * results. 
 *
 */
public abstract class AbstractErfSpecValidator implements ErfSpecClientValidatorInterface {
	
	/**
	 * Subclasses that do not override getSortOrder all share this position.
	 */
	private static final int DEFAULT_SORT_ORDER = 99;
	
	private ErfsaService service;
	private SerializableErfSpec erf;
	
	private List<String> errorMsg = new ArrayList<>();
	private List<String> warningMsg = new ArrayList<>();

	/**
	 * Clears both message lists, so each init starts a fresh validation run with the same
	 * instance.
	 */
	@Override
	public void init(ErfsaService service, SerializableErfSpec erf) {
		this.service = service;
		this.erf = erf;
		
		errorMsg.clear();
		warningMsg.clear();
	}

	/**
	 * Return the erfsa client service for shared access.
	 * @return the erfsa client service
	 */
	public ErfsaService getService() {
		return service;
	}	
	
	/**
	 * Return the ErfSpec for the validation.
	 * @return ErfSpec
	 */
	public SerializableErfSpec getErf() {
		return erf;
	}

	/**
	 * Return true when the error list contains error messages.
	 * @return true when the error list contains error messages.
	 */
	public boolean hasErrors() {
		return !errorMsg.isEmpty();
	}	

	@Override
	public String getErrorMsg() {
		// Returns an empty string, not a category header, when there are no errors.
		if (errorMsg.isEmpty()) {
			return "";
		}
		
		StringBuilder err = new StringBuilder();
		// Output format is the category followed by a colon, then one message per line, each
		// ending with a newline.
		err.append(getCategory()).append(":").append("\n");
		
		for (String msg: errorMsg) {
			err.append(msg).append("\n");
		}
		
		return err.toString();
	}	
	
	@Override
	public List<String> getErrorList() {
		// Returns the live list, so changes made by the caller affect hasErrors and getErrorMsg.
		return errorMsg;
	}
	
	/**
	 * Add an error message.
	 * @param msg the error message.
	 */
	protected void addErrorMsg(String msg) {
		errorMsg.add(msg);
	}
	
	/**
	 * Return true when the warning list contains warning messages.
	 * @return true when the warning list contains warning messages.
	 */
	public boolean hasWarnings() {
		return !warningMsg.isEmpty();
	}	
	
	@Override
	public String getWarningMsg() {

		// Same format as getErrorMsg, applied to the warnings.
		if (warningMsg.isEmpty()) {
			return "";
		}
		
		StringBuilder err = new StringBuilder();
		err.append(getCategory()).append(":").append("\n");
		
		for (String msg: warningMsg) {
			err.append(msg).append("\n");
		}
		
		return err.toString();
	}
	
	@Override
	public List<String> getWarningList() {
		// Returns the live list, not a copy.
		return warningMsg;
	}
	
	/**
	 * Add a warning message.
	 * @param msg the warning message.
	 */
	protected void addWarningMsg(String msg) {
		warningMsg.add(msg);
	}
	
	@Override
	public int getSortOrder() {
		return DEFAULT_SORT_ORDER;
	}
}
