/*
 * Orders master data services by where their IDs occur when iterating the config set; a null
 * argument makes the pair compare as equal.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata;

import java.util.Comparator;
import java.util.Set;

public class ServiceComparator implements Comparator<ErfMasterDataService> {

  private Set<String> config;
  
  public ServiceComparator(Set<String> config){
    this.config=config;
  }
  
  @Override
  public int compare(ErfMasterDataService o1, ErfMasterDataService o2) {
    if (o1 != null && o2 != null){
      int pos1,pos2;
      pos1 = getPosition(o1);
      pos2 = getPosition(o2);
      if (pos1<pos2){
        return -1;
      }else if (pos1==pos2){
        return 0;
      } else{
        return 1;
      }
      
    } else {
      return 0;
    }
  }
  
  /**
   * Returns the index of the matching ID; an ID not in config also stops at size minus one, so
   * config A,B,C gives B the value 1 and an absent X the value 2, the same as C.
   */
  private int getPosition(ErfMasterDataService service){
    int pos = -1;
    for(String id:config){
      pos++;
      if (id.equals(service.getID())){
        break;
      }
    }
    return pos;
    
  }

}
