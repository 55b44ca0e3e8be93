/*
 * Finds the installed master data services whose ID is in the configured set and returns them
 * sorted by ServiceComparator, that is, by the position of their ID in that set.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata;

import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeSet;

public class ErfMasterDataServiceLoader {
  
  private static ServiceLoader<ErfMasterDataService> loader= ServiceLoader.load(ErfMasterDataService.class);
  
  public Set<ErfMasterDataService> getMasterDataServices(Set<String> config) {
    Set<ErfMasterDataService> classes = new TreeSet<ErfMasterDataService>(new ServiceComparator(config));
   
    // A null or empty config yields an empty set.
    if (config != null && !config.isEmpty()) {
      for (ErfMasterDataService val : loader) {
        if (config.contains(val.getID())) {
          // Two providers with the same ID compare as equal, so the TreeSet keeps only the first
          // one met.
          classes.add(val);
        } 
      }
      return classes;
    }    
    return classes;
  }
  

}
