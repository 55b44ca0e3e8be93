/*
 * Builds a REQUESTOR element whose USERID, NAME, PHONE and MODULE children are filled, in that
 * order, from the requestor's public fields, each passed through
 * Helper.removeIllegalXmlCharacters.
 */
package com.jalderia.erfsa.xml;

import com.jalderia.erfsa.serializables.erfspec.ErfRequestor;
import com.jalderia.erfsa.util.Helper;

import org.jdom.Element;

public class ErfRequestorToXML {
  
  /**
   * Reads the requestor's fields directly, so req must not be null; ErfSpecToXML passes the spec's
   * requester here.
   */
  protected static Element getElement(ErfRequestor req) {
    Element e = new Element(REQUESTOR);    
    addContent(e, USERID, req.userId);
    addContent(e, NAME, req.userName);
    addContent(e, PHONE, req.phone);
    addContent(e, MODULE, req.module);
    return e;
  }
  
  private static final String REQUESTOR = "REQUESTOR";
  private static final String USERID = "USERID";
  private static final String NAME = "NAME";
  private static final String PHONE = "PHONE";
  private static final String MODULE = "MODULE";
  
  private static void addContent(Element e, String elemname, String value) {
    e.addContent(new Element(elemname).setText(
      Helper.removeIllegalXmlCharacters(value," ")));
  }
  
}
