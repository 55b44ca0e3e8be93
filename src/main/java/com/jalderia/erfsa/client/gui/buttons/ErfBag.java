package com.jalderia.erfsa.client.gui.buttons;

import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class detailing about the ERF objects of the button panel.<br>
 * <br>
 */

public class ErfBag implements Serializable {

	/**
	 * The kind of specs currently held.
	 */
	private ErfSpecType specType;

	private List<ErfSpecShort> shortSpecList;
	private List<SerializableErfSpec> specList;

	public ErfBag() {
		clear();
	}

	/**
	 * The lists are copied, but the spec objects in them are shared.
	 */
	public ErfBag(ErfBag erfBag) {
		specType = erfBag.specType;
		shortSpecList = new ArrayList<ErfSpecShort>(erfBag.shortSpecList);
		specList = new ArrayList<SerializableErfSpec>(erfBag.specList);
	}

	public void clear() {
		specType = ErfSpecType.NO_SPEC;
		shortSpecList = new ArrayList<ErfSpecShort>();
		specList = new ArrayList<SerializableErfSpec>();
	}

	public ErfSpecType getSpecType() {
		return specType;
	}

	/**
	 * Counts only the list that matches the current type; NO_SPEC gives 0.
	 */
	public int getSpecCount() {
		switch (specType) {
		case SHORT_SPEC:
			return shortSpecList.size();
		case FULL_SPEC:
			return specList.size();
		default:
			return 0;
		}
	}

	/**
	 * Returns -1 when the bag holds no spec.
	 */
	public int getFirstErfId() {

		if (specType == ErfSpecType.SHORT_SPEC) {
			if (!shortSpecList.isEmpty()) {
				return shortSpecList.get(0).getID();
			}
		} else if (specType == ErfSpecType.FULL_SPEC) {
			if (!specList.isEmpty()) {
				return specList.get(0).getErfId();
			}
		}

		return -1;
	}

	/**
	 * Returns an empty array, never null, when no spec is held.
	 */
	public int[] getErfIds() {
		if (specType == ErfSpecType.SHORT_SPEC) {
			if (!shortSpecList.isEmpty()) {
				int[] result = new int[shortSpecList.size()];

				for (int idx = 0; idx < shortSpecList.size(); idx++) {
					result[idx] = shortSpecList.get(idx).getID();
				}
				return result;
			}
		} else if (specType == ErfSpecType.FULL_SPEC) {
			if (!specList.isEmpty()) {
				int[] result = new int[specList.size()];

				for (int idx = 0; idx < specList.size(); idx++) {
					result[idx] = specList.get(idx).getErfId();
				}
				return result;
			}
		}

		return new int[0];
	}

	public ErfSpecShort getFirstShortSpec() {
		if (specType == ErfSpecType.SHORT_SPEC) {
			if (!shortSpecList.isEmpty()) {
				return shortSpecList.get(0);
			}
		}

		return null;
	}

	/**
	 * Returns every short spec, not only the first, as a read-only view; it is empty unless the
	 * type is SHORT_SPEC.
	 */
	public List<ErfSpecShort> getFirstShortSpecs() {
		return Collections.unmodifiableList(shortSpecList);
	}

	public SerializableErfSpec getFirstSpec() {
		if (specType == ErfSpecType.FULL_SPEC) {
			if (!specList.isEmpty()) {
				return specList.get(0);
			}
		}

		return null;
	}

	/**
	 * Returns every full spec as a read-only view; it is empty unless the type is FULL_SPEC.
	 */
	public List<SerializableErfSpec> getFirstSpecs() {
		return Collections.unmodifiableList(specList);
	}

	/**
	 * Allows to change the connected spec on the fly.<br>
	 * <br>
	 * If null is passed, the bag is left empty.
	 * 
	 * @param spec
	 *            the new spec, or null to clear the selection
	 */
	public void setShortErfSpec(ErfSpecShort spec) {
		// Each setter clears first, so a bag never holds short and full specs at once.
		clear();
		if (spec != null) {
			shortSpecList.add(spec);
			specType = ErfSpecType.SHORT_SPEC;
		}
	}

	/**
	 * Allows to change the connected spec on the fly.<br>
	 * <br>
	 * If null is passed, the bag is left empty.
	 * 
	 * @param spec
	 *            the new spec, or null to clear the selection
	 */
	public void setErfSpec(SerializableErfSpec spec) {
		clear();
		if (spec != null) {
			specList.add(spec);
			specType = ErfSpecType.FULL_SPEC;
		}
	}

	/**
	 * Allows to change the connected specs on the fly.<br>
	 * <br>
	 * If specs is null or empty, the bag is left empty.
	 * 
	 * @param specs
	 *            the new specs, or null to clear the selection
	 */
	public void setShortErfSpecs(List<ErfSpecShort> specs) {
		clear();
		if (specs != null && !specs.isEmpty()) {
			shortSpecList.addAll(specs);
			specType = ErfSpecType.SHORT_SPEC;
		}
	}

	/**
	 * Allows to change the connected specs on the fly.<br>
	 * <br>
	 * If specs is null or empty, the bag is left empty.
	 * 
	 * @param specs
	 *            the new specs, or null to clear the selection
	 */
	public void setErfSpecs(List<SerializableErfSpec> specs) {
		clear();
		if (specs != null && !specs.isEmpty()) {
			specList.addAll(specs);
			specType = ErfSpecType.FULL_SPEC;
		}
	}
}
