/*
 * Factories of object identifiers for the SM proxy calls. Every factory, whatever kind of object
 * its name states, fills only the identifier text through of(), so all of them give the same kind
 * of struct. The kind is not stored in the struct, so it is not checked against the identifier. A
 * null name becomes an empty identifier.
 */
package com.jalderia.ems.mux;

import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Factories of SiView SM object identifiers, one per kind of referenced object.
 */
public final class MuxOI {

	private MuxOI() {
	}

	/**
	 * Null is stored as the empty string, so identifiers made here never have a null identifier
	 * field. Each call makes a new struct, so a caller may change it without affecting others.
	 */
	private static ObjectIdentifier_struct of(String identifier) {
		ObjectIdentifier_struct oi = new ObjectIdentifier_struct();
		oi.identifier = identifier == null ? "" : identifier;
		return oi;
	}

	/** identifier of an object that does not exist in the SM yet */
	public static ObjectIdentifier_struct forNew(String identifier) {
		// Gives the same struct as the other factories; nothing in it marks the object as new.
		return of(identifier);
	}

	public static ObjectIdentifier_struct forMainPD(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forModulePD(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forPD(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forLR(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forUser(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forUserGroup(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forProduct(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forUserDefinedCode(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forTestType(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forRecipe(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forDCSpecification(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forSampleSpecification(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forBinDefinition(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forDCDefinition(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forEquipment(String identifier) {
		return of(identifier);
	}

	/**
	 * Builds one equipment identifier per name, in list order. Null names become empty
	 * identifiers, a null list throws NullPointerException in the loop, and an empty list gives an
	 * empty result.
	 */
	public static List<ObjectIdentifier_struct> forEquipmentList(List<String> identifiers) {
		List<ObjectIdentifier_struct> result = new ArrayList<ObjectIdentifier_struct>();
		for (String identifier : identifiers) {
			result.add(forEquipment(identifier));
		}
		return result;
	}

	public static ObjectIdentifier_struct forDepartment(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forMfgLayer(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forBank(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forMainDIGroup(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forStage(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forPhotoLayer(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forCarrierCategory(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forScript(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forReasonCode(String identifier) {
		return of(identifier);
	}

	public static ObjectIdentifier_struct forMessageDistribution(String identifier) {
		return of(identifier);
	}

	/**
	 * Same effect as forPD and every other factory here; only the method name differs.
	 */
	public static ObjectIdentifier_struct forTestSpecification(String identifier) {
		return of(identifier);
	}
}
