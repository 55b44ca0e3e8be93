package com.jalderia.erfsa.client.gui.tasks;

import com.jalderia.erfsa.client.bl.tasks.ErfTask;
import com.jalderia.erfsa.util.matcher.ComparatorMode;
import com.jalderia.erfsa.util.matcher.Matcher;
import com.jalderia.erfsa.util.matcher.MatcherUtils;
import com.jalderia.erfsa.util.matcher.NullTreatment;

import java.io.Serializable;

/**
 * A simple matcher for Task objects based on the name and module fields.
 */
public class ErfTaskModuleMatcher implements Matcher<ErfTask>, Serializable {
	
	/**
	 * Name and module filters are independent; a task matches only when both pass. The defaults
	 * compare with EQUALS and treat a null filter as matching only a null field.
	 */
	private String name = null;
	private ComparatorMode nameMode = ComparatorMode.EQUALS;
	private NullTreatment nameNullTreatment = NullTreatment.NULL_MATCHES_NULL;
	private String module = null;
	private ComparatorMode moduleMode = ComparatorMode.EQUALS;
	private NullTreatment moduleNullTreatment = NullTreatment.NULL_MATCHES_NULL;
	
	
	/**
	 * Gets the current matching mode for matching with task names.
	 * 
	 * @return the name comparator mode
	 */
	public ComparatorMode getNameMode() {
		return this.nameMode;
	}
	
	/**
	 * Gets the current {@link NullTreatment} for the compared with tasks names.
	 * 
	 * @return the name null treatment
	 */
	public NullTreatment getNameNullTreatment() {
		return this.nameNullTreatment;
	}
	
	/**
	 * Gets the current name to use as the filter.
	 * 
	 * @return the name for the filter
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Sets the desired name to filter by along with the mode and null treatment to use.
	 * 
	 * @param name the name to filter by
	 * @param nullTreatment the null treatment to use
	 * @param mode the mode to use to compare names
	 */
	public void setName(String name, NullTreatment nullTreatment, ComparatorMode mode) {
		this.name = name;
		this.nameMode = mode;
		this.nameNullTreatment = nullTreatment;
	}
	
	/**
	 * Gets the current matching mode for matching with single module values.
	 * 
	 * @return the single module comparator mode
	 */
	public ComparatorMode getModuleMode() {
		return this.moduleMode;
	}
	
	/**
	 * Gets the current {@link NullTreatment} for the compared with tasks.
	 * 
	 * @return the single module null treatment
	 */
	public NullTreatment getModuleNullTreatment() {
		return this.moduleNullTreatment;
	}

	/**
	 * Gets the current module to use as a filter.
	 * 
	 * @return the module filter
	 */
	public String getModule() {
		return this.module;
	}
	
	/**
	 * Sets the desired module to filter by along with the null treatment and matching mode to use.
	 * 
	 * @param module the module to filter by
	 * @param mode the mode to use when comparing modules
	 * @param nullTreatment the null treatment to use
	 */
	public void setModule(String module, NullTreatment nullTreatment, ComparatorMode mode) {
		this.module = module;
		this.moduleMode = mode;
		this.moduleNullTreatment = nullTreatment;
	}
	
	/**
	 * Checks the filter to see if the provided task matches the desired name
	 * and/or module. Returns true if each field matches according to the
	 * provided null treatment and matching mode.
	 * 
	 * @param object the task to check
	 * @return true iff the task matches the filter
	 */
	@Override
	public boolean matches(ErfTask object) {
		// A null task never matches, whatever the null treatments say.
		if (object == null) return false;
		// The name check runs first, so the module is not compared once the name fails.
		if (!MatcherUtils.matches(name, object.getName(), nameNullTreatment, nameMode)) return false;
		if (!MatcherUtils.matches(module, object.getModule(), moduleNullTreatment, moduleMode)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Every field is folded in with the same prime, in declaration order, so equal matchers
		// give equal hashes; a null field adds 0.
		final int prime = 257;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((nameMode == null) ? 0 : nameMode.hashCode());
		result = prime * result + ((nameNullTreatment == null) ? 0 : nameNullTreatment.hashCode());
		result = prime * result + ((module == null) ? 0 : module.hashCode());
		result = prime * result + ((moduleMode == null) ? 0 : moduleMode.hashCode());
		result = prime * result + ((moduleNullTreatment == null) ? 0 : moduleNullTreatment.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		// instanceof lets subclasses compare equal to this class, which stays symmetric only if
		// they add no state of their own.
		if (!(obj instanceof ErfTaskModuleMatcher)) return false;
		ErfTaskModuleMatcher other = (ErfTaskModuleMatcher) obj;
		if (name == null) {
			if (other.name != null) return false;
		} else if (!name.equals(other.name)) return false;
		if (nameMode == null) {
			if (other.nameMode != null) return false;
		} else if (!nameMode.equals(other.nameMode)) return false;
		if (nameNullTreatment == null) {
			if (other.nameNullTreatment != null) return false;
		} else if (!nameNullTreatment.equals(other.nameNullTreatment)) return false;
		if (module == null) {
			if (other.module != null) return false;
		} else if (!module.equals(other.module)) return false;
		if (moduleMode == null) {
			if (other.moduleMode != null) return false;
		} else if (!moduleMode.equals(other.moduleMode)) return false;
		if (moduleNullTreatment == null) {
			if (other.moduleNullTreatment != null) return false;
		} else if (!moduleNullTreatment.equals(other.moduleNullTreatment)) return false;
		return true;
	}

	@Override
	public String toString() {
		return String.format(
				"ErfTaskModuleMatcher [name=%s, nameMode=%s, nameNullTreatment=%s, module=%s, moduleMode=%s, moduleNullTreatment=%s]",
				name, nameMode, nameNullTreatment, module, moduleMode, moduleNullTreatment);
	}

}
