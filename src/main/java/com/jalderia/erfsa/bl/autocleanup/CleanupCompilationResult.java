/*
 * Collects the identifiers chosen for one cleanup run. It holds lists of production main process
 * definitions, erf main, module and release process definitions, logical recipes, and build and
 * production customer names. It also holds a map from each production process definition to the
 * erf process definitions to detach from it. Getters hand out the live collections, so callers
 * fill the result in place, and setters swap a whole collection by reference. isEmpty and
 * getAllObjects read the lists but not the detachment map, and toString renders every collection
 * through Mux.toString.
 */
package com.jalderia.erfsa.bl.autocleanup;

import com.jalderia.ems.mux.Mux;
import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Serializable so it can travel inside a CleanupContext; serialization succeeds only if the stored
 * identifier objects can themselves be serialized.
 */
public class CleanupCompilationResult implements Serializable{

	/**
	 * Serial UID
	 */
	private static final long serialVersionUID = -4295587896278513696L;

	/**
	 * The prod main processdef 
	 */
	private List<ObjectIdentifier_struct> productionMainPDs = new ArrayList<ObjectIdentifier_struct>();
	
	/**
	 * key -> productionPD, value -> collection of erfPDs to detach from production PD
	 */
	private Map<ObjectIdentifier_struct, List<ObjectIdentifier_struct>> routeDetachments = new LinkedHashMap<ObjectIdentifier_struct, List<ObjectIdentifier_struct>>();
	
	/**
	 * The considered erf main process definitions
	 */
	private List<ObjectIdentifier_struct> erfMainPDs = new ArrayList<ObjectIdentifier_struct>();
	
	/**
	 * The considered erf module process definitions
	 */
	private List<ObjectIdentifier_struct> erfModulePDs = new ArrayList<ObjectIdentifier_struct>();
	
	/**
	 * The considered release erf process definitions 
	 */
	private List<ObjectIdentifier_struct> erfPDs = new ArrayList<ObjectIdentifier_struct>();

	/**
	 * The considered release erf logical recipes
	 */
	private List<ObjectIdentifier_struct> erfLRs = new ArrayList<ObjectIdentifier_struct>();

	/**
	 * The collection of erf build customer names
	 */
	private List<ObjectIdentifier_struct> erfBuildCNs = new ArrayList<ObjectIdentifier_struct>();
	
	/**
	 * The collection of erf production customer names
	 */
	private List<ObjectIdentifier_struct> erfProductionCNs = new ArrayList<ObjectIdentifier_struct>();
	
	public CleanupCompilationResult(){}
	
	public List<ObjectIdentifier_struct> getProductionMainPDs() {
		return productionMainPDs;
	}

	/**
	 * Stores the given list by reference, with no copy. A null list makes isEmpty and
	 * getAllObjects throw NullPointerException, so pass an empty list instead; the same holds for
	 * every other list setter here.
	 */
	public void setProductionMainPDs(
			List<ObjectIdentifier_struct> productionMainPDs) {
		this.productionMainPDs = productionMainPDs;
	}

	public Map<ObjectIdentifier_struct, List<ObjectIdentifier_struct>> getRouteDetachments() {
		return routeDetachments;
	}

	/**
	 * Replaces the detachment map by reference. Apart from its getter, only toString reads this
	 * map, so its contents never change what isEmpty or getAllObjects report.
	 */
	public void setRouteDetachments(
			Map<ObjectIdentifier_struct, List<ObjectIdentifier_struct>> routeDetachments) {
		this.routeDetachments = routeDetachments;
	}

	public List<ObjectIdentifier_struct> getErfMainPDs() {
		return erfMainPDs;
	}

	public void setErfMainPDs(List<ObjectIdentifier_struct> erfMainPDs) {
		this.erfMainPDs = erfMainPDs;
	}

	public List<ObjectIdentifier_struct> getErfModulePDs() {
		return erfModulePDs;
	}

	public void setErfModulePDs(List<ObjectIdentifier_struct> erfModulePDs) {
		this.erfModulePDs = erfModulePDs;
	}

	public List<ObjectIdentifier_struct> getErfPDs() {
		return erfPDs;
	}

	public void setErfPDs(List<ObjectIdentifier_struct> erfPDs) {
		this.erfPDs = erfPDs;
	}

	public List<ObjectIdentifier_struct> getErfLRs() {
		return erfLRs;
	}

	public void setErfLRs(List<ObjectIdentifier_struct> erfLRs) {
		this.erfLRs = erfLRs;
	}

	public List<ObjectIdentifier_struct> getErfBuildCNs() {
		return erfBuildCNs;
	}

	public void setErfBuildCNs(List<ObjectIdentifier_struct> erfBuildCNs) {
		this.erfBuildCNs = erfBuildCNs;
	}

	public List<ObjectIdentifier_struct> getErfProductionCNs() {
		return erfProductionCNs;
	}

	public void setErfProductionCNs(List<ObjectIdentifier_struct> erfProductionCNs) {
		this.erfProductionCNs = erfProductionCNs;
	}

	/**
	 * True only when all seven lists are empty. Entries in routeDetachments are not checked, so a
	 * result that holds only detachments still counts as empty.
	 */
	public boolean isEmpty() {
        return productionMainPDs.isEmpty() && erfMainPDs.isEmpty() && erfModulePDs.isEmpty() && erfPDs.isEmpty() && erfLRs.isEmpty() && erfBuildCNs.isEmpty() && erfProductionCNs.isEmpty(); 
    }
    
    /**
     * Builds a new list on each call, in the order logical recipes, release PDs, module PDs, erf
     * main PDs, build names, production names. Production main PDs and route detachments are left
     * out, and an identifier present in two lists appears twice. Example: two LRs and one module
     * PD give a three-element list with the LRs first.
     */
    public List<ObjectIdentifier_struct> getAllObjects() {
        List<ObjectIdentifier_struct> result = new ArrayList<ObjectIdentifier_struct>();
        result.addAll(erfLRs);
        result.addAll(erfPDs);
        result.addAll(erfModulePDs);
        result.addAll(erfMainPDs);
        result.addAll(erfBuildCNs);
        result.addAll(erfProductionCNs);
        return result;
    }
    
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("productionMainPDs", Mux.toString(productionMainPDs))
                .append("routeDetachments", Mux.toString(routeDetachments))
                .append("erfMainPDs", Mux.toString(erfMainPDs))
                .append("erfModulePDs", Mux.toString(erfModulePDs))
                .append("erfPDs", Mux.toString(erfPDs))
                .append("erfLRs", Mux.toString(erfLRs))
                .append("erfBuildCNs", Mux.toString(erfBuildCNs))
                .append("erfProductionCNs", Mux.toString(erfProductionCNs))
                .toString();
    }

}
