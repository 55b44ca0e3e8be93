/*
 * Converts a vector of shipping entries into a SHIPPINGLIST element with one SHIPPINGS child per
 * entry. The numeric ship id selects the SHIPPINGNAME tag, wafers and instructions become child
 * text, and a RELEASEDATE child is added only when a release date is set.
 */
package com.jalderia.erfsa.xml;

import com.jalderia.erfsa.serializables.erfspec.SerializableShipping;
import com.jalderia.erfsa.util.Helper;

import java.util.Vector;

import org.jdom.Element;

public class ErfShippingsToXml {

  /**
   * Each element of the raw Vector is cast to SerializableShipping; an element of any other type
   * throws ClassCastException.
   */
  protected static Element getElement(Vector shippinglist) {
    
    Element e = new Element(SHIPPINGLIST); 
     
    for(int i=0; i<shippinglist.size(); i++) {
      e.addContent(getElement((SerializableShipping)shippinglist.elementAt(i)));
    }
    
    return e;
  }
  
  private static Element getElement(SerializableShipping ships) {
    
    Element e = new Element(SHIPPINGS);
    
    // Ids 0 to 5 each map to one tag name; for example, id 2 gives
    // SHIPPINGS_NONSTANDARD_SHIPPABLE. Any other id leaves the tag empty, so SHIPPINGNAME is
    // written as an empty attribute rather than left out.
    String tag = "";
    if(ships.getShipId()==0) {
      tag = DONOTSHIP;
    } 
    else if(ships.getShipId()==1) {
      tag = STANDARD_SHIPPABLE;
    }
    else if(ships.getShipId()==2) {
      tag = NONSTANDARD_SHIPPABLE;
    }
    else if(ships.getShipId()==3) {
        tag = SHIPPINGS_HOLD;
    
     } else if(ships.getShipId()==4) { 
        tag = SHIPONLYAFTERADDREL;
      }
    else if(ships.getShipId()==5) {
      tag = SHIPWITHOUTRESTR; 
     }
      
    setAttribute(e, SHIPPINGNAME, tag);
    addContent(e, WAFERS, ships.getWafers());
    addContent(e, INSTRUCTIONS, ships.getInstructions());
    
    // The release date is written only when it is non-empty according to Helper.isStrEmpty. Its
    // RELEASEDATE_TYPE attribute is added only when the type is non-empty too, so a type given
    // without a date is dropped.
    if (!Helper.isStrEmpty(ships.getReleasedate())){    
         Element rd = new Element(RELEASEDATE);
    
          rd.setText(
          Helper.removeIllegalXmlCharacters(ships.getReleasedate()," "));
        
          String val = ships.getReleasedateType();
          
           if (!Helper.isStrEmpty(val)){ 
              setAttribute(rd, RELEASEDATE_TYPE,val);
           }

         e.addContent(rd);
     }
    
    return e;
  }
  
  private static final String SHIPPINGLIST = "SHIPPINGLIST";
  private static final String SHIPPINGS = "SHIPPINGS";
  private static final String DONOTSHIP = "SHIPPINGS_DONOTSHIP";
  private static final String STANDARD_SHIPPABLE = "SHIPPINGS_STANDARD_SHIPPABLE";
  private static final String NONSTANDARD_SHIPPABLE = "SHIPPINGS_NONSTANDARD_SHIPPABLE";
  private static final String SHIPPINGS_HOLD =   "SHIPPINGS_HOLD";

  private static final String SHIPONLYAFTERADDREL = "SHIPONLYAFTERADDREL";
  private static final String SHIPWITHOUTRESTR   =   "SHIPWITHOUTRESTR";
  private static final String SHIPPINGNAME = "SHIPPINGNAME";
  private static final String WAFERS = "WAFERS";
  private static final String INSTRUCTIONS = "INSTRUCTIONS";

  private static final String RELEASEDATE = "RELEASEDATE";
  private static final String RELEASEDATE_TYPE = "RELEASEDATE_TYPE";
  
  private static void addContent(Element e, String elemname, String value) {
    e.addContent(new Element(elemname).setText(
      Helper.removeIllegalXmlCharacters(value," ")));
  }
    
  private static void setAttribute(Element e, String attrname, String value) {
    e.setAttribute(attrname, Helper.removeIllegalXmlCharacters(value," "));
  }
}
