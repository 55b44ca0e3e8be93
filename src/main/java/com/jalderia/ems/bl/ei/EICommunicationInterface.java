/*
 * Contract for fetching an equipment's recipe list and reading the EI timeout.
 */
package com.jalderia.ems.bl.ei;

import java.util.List;

public interface EICommunicationInterface {

  public List<String> listRecipes(String eqpId) throws EICommunicationException;

  /**
   * @return the eiTimeOutMilliSeconds
   */
  public int getEiTimeOutMilliSeconds();

}
