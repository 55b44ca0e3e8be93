/*
 * Holds the recovery outcome of a cleanup run as an insertion-ordered map from production main
 * process definition identifiers to result items. The map is filled through the live map its
 * getter returns. isSuccess is true when the map is empty or when every value is non-null with
 * Info severity.
 */
package com.jalderia.erfsa.bl.autocleanup;

import com.jalderia.ems.mux.Mux;
import com.jalderia.erfsa.util.CollectionUtils;
import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class CleanupRecoveryResult implements Serializable{

	/**
	 * Serial UID
	 */
	private static final long serialVersionUID = -3828810765483287680L;

	private Map<ObjectIdentifier_struct, ResultItem> productionMainPDs = new LinkedHashMap<ObjectIdentifier_struct, ResultItem>();
	
	
	public Map<ObjectIdentifier_struct, ResultItem> getProductionMainPDs() {
		return productionMainPDs;
	}

	public List<Entry<ObjectIdentifier_struct, ResultItem>> getAll(){
		return CollectionUtils.getEntrySet(productionMainPDs
										  );
	}
	public boolean isEmpty(){
		return productionMainPDs.isEmpty();
	}
	
	
	/**
	 * Determines whether all result items are successful completed
	 * @return true if all result items have severity info, otherwise false
	 */
	public boolean isSuccess(){
		
		// A result with no recovered entries counts as success.
		if (isEmpty())
			return true;
		
		for(Collection<ResultItem> list : Arrays.asList(productionMainPDs.values()
														))
		{
			for(ResultItem item : list){
                // A null value counts as a failure, the same as a non-Info severity, and ends the
                // check at once.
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
	
	@Override
	public String toString(){
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("productionMainPDs", Mux.toString(productionMainPDs))
				.toString();
	}

}
