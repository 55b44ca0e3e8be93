/*
 * Records one outcome item per object touched by a cleanup, in seven insertion-ordered maps keyed
 * by identifier that mirror the lists of a compilation result. initializeWith seeds the keys from
 * a compilation result with null values, and the executing code then puts a ResultItem under each
 * key. The query methods treat a null or non-Info item as a failure. Route detachments from the
 * compilation result are not carried over.
 */
package com.jalderia.erfsa.bl.autocleanup;

import com.jalderia.ems.mux.Mux;
import com.jalderia.erfsa.util.CollectionUtils;
import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class CleanupExecutionResult implements Serializable{

	/**
	 * Serial UID
	 */
	private static final long serialVersionUID = -647964443254606950L;
	
	
	
	private Map<ObjectIdentifier_struct, ResultItem> productionMainPDs = new LinkedHashMap<ObjectIdentifier_struct, ResultItem>();
	
	private Map<ObjectIdentifier_struct, ResultItem> erfMainPDs = new LinkedHashMap<ObjectIdentifier_struct, ResultItem>();
	
	private Map<ObjectIdentifier_struct, ResultItem> erfModulePDs = new LinkedHashMap<ObjectIdentifier_struct, ResultItem>();
	
	private Map<ObjectIdentifier_struct, ResultItem> erfPDs = new LinkedHashMap<ObjectIdentifier_struct, ResultItem>();
	
	private Map<ObjectIdentifier_struct, ResultItem> erfLRs = new LinkedHashMap<ObjectIdentifier_struct, ResultItem>();
	
	private Map<ObjectIdentifier_struct, ResultItem> erfBuildCNs = new LinkedHashMap<ObjectIdentifier_struct, ResultItem>();
	
	private Map<ObjectIdentifier_struct, ResultItem> erfProductionCNs = new LinkedHashMap<ObjectIdentifier_struct, ResultItem>();
	
	public CleanupExecutionResult(){}
	
	/**
	 * Resets each map and puts every identifier from the matching template list with a null value,
	 * so before execution each object is pending. Equal identifiers listed twice end up as one
	 * key. Calling this again drops all results recorded so far.
	 */
	public void initializeWith(CleanupCompilationResult template){
		
		productionMainPDs.clear();
		for(ObjectIdentifier_struct oi : template.getProductionMainPDs())
			(productionMainPDs).put(oi, null);
		
		erfMainPDs.clear();
		for(ObjectIdentifier_struct oi : template.getErfMainPDs())
			erfMainPDs.put(oi, null);
		
		erfModulePDs.clear();
		for(ObjectIdentifier_struct oi : template.getErfModulePDs())
			erfModulePDs.put(oi, null);
		
		erfPDs.clear();
		for(ObjectIdentifier_struct oi : template.getErfPDs())
			erfPDs.put(oi, null);
		
		erfLRs.clear();
		for(ObjectIdentifier_struct oi : template.getErfLRs())
			erfLRs.put(oi, null);
		
		erfBuildCNs.clear();
		for(ObjectIdentifier_struct oi : template.getErfBuildCNs())
			erfBuildCNs.put(oi, null);
		
		erfProductionCNs.clear();
		for(ObjectIdentifier_struct oi : template.getErfProductionCNs())
			erfProductionCNs.put(oi, null);
	}
	
	
	/**
	 * Checks keys only, so after initializeWith with a non-empty template this is false even
	 * though every value is still null.
	 */
	public boolean isEmpty(){
		return productionMainPDs.isEmpty() && erfMainPDs.isEmpty() && erfModulePDs.isEmpty() && erfPDs.isEmpty() && erfLRs.isEmpty() && erfBuildCNs.isEmpty() && erfProductionCNs.isEmpty();
	}
	
	/**
	 * Determines whether all result items are successful completed
	 * @return true if all result items have severity info, otherwise false
	 */
	public boolean isSuccess(){
		
		// An empty result, for example when nothing was compiled, counts as successful.
		if (isEmpty())
			return true;
		
		// Only five maps are scanned; the build and production customer-name maps are not.
		// Example: if erfBuildCNs holds one non-Info item and all other items are Info, isSuccess
		// returns true while getFailedObjects still lists that name.
		for(Collection<ResultItem> list : Arrays.asList(productionMainPDs.values(),
									 					erfMainPDs.values(),
									 					erfModulePDs.values(),
									 					erfPDs.values(),
									 					erfLRs.values()))
		{
			for(ResultItem item : list){
                // The first null (unprocessed) or non-Info item ends the scan with false.
                if(item != null &&
                    item.getSeverity() == ResultItem.Severity.Info){
                	continue;
                }else{
                	return false;
                }
			}
		}
		return true;
	}
	
	public Map<ObjectIdentifier_struct, ResultItem> getProductionMainPDs() {
		return productionMainPDs;
	}

	public Map<ObjectIdentifier_struct, ResultItem> getErfMainPDs() {
		return erfMainPDs;
	}

	public Map<ObjectIdentifier_struct, ResultItem> getErfModulePDs() {
		return erfModulePDs;
	}

	public Map<ObjectIdentifier_struct, ResultItem> getErfPDs() {
		return erfPDs;
	}

	public Map<ObjectIdentifier_struct, ResultItem> getErfLRs() {
		return erfLRs;
	}
	
	

	public Map<ObjectIdentifier_struct, ResultItem> getErfBuildCNs() {
		return erfBuildCNs;
	}

	public Map<ObjectIdentifier_struct, ResultItem> getErfProductionCNs() {
		return erfProductionCNs;
	}

	/**
	 * Passes the seven maps to CollectionUtils.getEntrySet in the order production main PDs, erf
	 * main PDs, module PDs, release PDs, logical recipes, build names, production names.
	 */
	public List<Entry<ObjectIdentifier_struct, ResultItem>> getAllObjects(){
		
		return CollectionUtils.getEntrySet(productionMainPDs
										  ,erfMainPDs
										  ,erfModulePDs
										  ,erfPDs
										  ,erfLRs
										  ,erfBuildCNs
										  ,erfProductionCNs);
	}
	
	/**
	 * Gets names of failed objects
	 * @return list of object names
	 */
	public List<String> getFailedObjects(){
		
		// Unlike isSuccess, this walks all seven maps, including both customer-name maps, and
		// reports each failed key by its identifier string.
		List<String> result = new ArrayList<String>();
		for(Entry<ObjectIdentifier_struct, ResultItem> entry : getAllObjects())
		{
			// an object without result item was not processed and counts as failed
			if (entry.getValue() == null || entry.getValue().getSeverity() != ResultItem.Severity.Info)
				result.add(entry.getKey().getIdentifier());		
		}
		return result;
	}
	
	/**
	 * Determines whether there is at least one production main PD which failed
	 * @return true if at least one prod main PD has failed , otherwise false 
	 */
	public boolean hasFailedProductionMainPDs(){
		
		// An empty map yields false; otherwise the first pending or non-Info entry yields true.
		for(Entry<ObjectIdentifier_struct, ResultItem> entry : productionMainPDs.entrySet())
		{
			if (entry.getValue() == null || entry.getValue().getSeverity() != ResultItem.Severity.Info)
				return true;
		}
		return false;
	}
	
	
	@Override
	public String toString(){
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("productionMainPDs", Mux.toString(productionMainPDs))
				.append("erfMainPDs", Mux.toString(erfMainPDs))
				.append("erfModulePDs", Mux.toString(erfModulePDs))
				.append("erfPDs", Mux.toString(erfPDs))
				.append("erfLRs", Mux.toString(erfLRs))
				.append("erfBuildCNs", Mux.toString(erfBuildCNs))
				.append("erfProductionCNs",Mux.toString(erfProductionCNs))
				.toString();
	}

	
	
}
