/*
 * Turns a product characteristic list into one PRODCHARLIST element with a PRODCHAR child for each
 * entry, in list order. Each child carries the entry's attribute name and id, and only its first
 * value and that value's description, all passed through Helper.removeIllegalXmlCharacters before
 * being set as attributes.
 */
package com.jalderia.erfsa.xml;

import com.jalderia.erfsa.serializables.erfspec.SerializableProductCharList;
import com.jalderia.erfsa.util.Helper;

import org.jdom.Element;

public class ErfProdCharToXml {
  
  protected static Element getElement(SerializableProductCharList pcharlist) {
    
    Element e = new Element(PRODCHARLIST); 
     
    for(int i=0; i<pcharlist.size(); i++) {
      Element e1 = new Element(PRODCHAR);
      setAttribute(e1, ATTRNAME, pcharlist.get(i).m_sAttrName);
      setAttribute(e1, ATTRID, pcharlist.get(i).m_sAttrId);
      setAttribute(e1, VALUENAME, pcharlist.get(i).getFirstValue());
      setAttribute(e1, VALUEDESC, pcharlist.get(i).getFirstValueDesc());
      e.addContent(e1);
    }
    
    return e;
  }
  
  private static final String PRODCHARLIST = "PRODCHARLIST";
  private static final String PRODCHAR = "PRODCHAR";
  private static final String ATTRNAME = "ATTRNAME";
  private static final String ATTRID = "ATTRID";
  private static final String VALUENAME = "VALUENAME";
  private static final String VALUEDESC = "VALUEDESC";
  
  /**
   * Passes the value through Helper.removeIllegalXmlCharacters with a single space as the second
   * argument, then sets the result as a JDOM attribute, which would otherwise reject characters
   * that are illegal in XML.
   */
  private static void setAttribute(Element e, String attrname, String value) {
    e.setAttribute(attrname, Helper.removeIllegalXmlCharacters(value," "));
  }
  
}
