/*
 * Builds a ROOPLIST element with one ROOP child per route operation, in list order. First,
 * determineIdxInModule numbers each operation by its position among operations of the same module.
 * Each ROOP then carries that number as MODULEIDX beside its module, route, PD and operation data.
 * Each ROOP also holds a text lot table, built by ErfWriterLotTable from a name-sorted copy of its
 * lots, and a LOTLIST with an element for each lot not flagged as deleted.
 */
package com.jalderia.erfsa.xml;

import com.jalderia.erfsa.bl.splitting.LotList;
import com.jalderia.erfsa.bl.splitting.RouteOp;
import com.jalderia.erfsa.bl.splitting.RouteOpList;
import com.jalderia.erfsa.util.Helper;

import java.util.Hashtable;

import org.jdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfRoOpListToXml {
  
  protected static Element getElement(RouteOpList rooplist) {
    // The index table has to cover the whole list before any ROOP is written, because an
    // operation's MODULEIDX depends on how many earlier operations share its module.
    Hashtable<RouteOp, Integer> hsh_modidx = determineIdxInModule(rooplist);
    
    Element e = new Element(ROOPLIST);    
    for(int i=0; i<rooplist.getRouteOpCount(); i++) { 
      e.addContent(getElement(rooplist.getRouteOp(i),hsh_modidx));
    }
    return e;
  }
  
  private static Element getElement(RouteOp roop, Hashtable<RouteOp, Integer> hshModIdx) {
    Element e = new Element(ROOP); 
    setAttribute(e, MODULE, roop.getModule());
    
    Integer IIdxMod = hshModIdx.get(roop);
    
    // An operation not found in the table is written with index 0. Every operation taken from the
    // list was put there, so indexes reached through that path start at 1.
    int idxmod = IIdxMod == null? 0: IIdxMod.intValue();
    
    setAttribute(e, MODULEIDX, "" + idxmod);
    setAttribute(e, ROUTENAME, roop.getNameMainPD());
    setAttribute(e, PD, roop.getNamePD());
    setAttribute(e, PDDESC, roop.getPDDesc());
    setAttribute(e, OPERID, roop.getOperId());
    
    if(roop.getOperationInstruction()!=null)
        addContent(e, OPERATIONINSTR, roop.getOperationInstruction());
    
    // HASSPLITS is written as the text "true" or "false".
    addContent(e, HASSPLITS, new Boolean(roop.hasSplits()).toString());
    
    // sort lots by lotname
    LotList h = new LotList();
    for(int i=0; i<roop.getLotCount(); i++) {
      h.add(roop.getLot(i));
    }    
    h.sortByLotname();
    
    ErfWriterLotTable ew = new ErfWriterLotTable();
    // The lot table is built from the sorted copy. The LOTLIST below walks the operation's lots in
    // their own order and leaves out deleted ones.
    addContent(e, LOTTABLE, ew.getLotlist(h, roop.getNameMainPD(), roop.getNamePD())); 
          
    Element lotlist = new Element(LOTLIST);
    for(int i=0; i<roop.getLotCount(); i++) {
       if( !roop.getLot(i).isDelFlag())
         lotlist.addContent(ErfLotlistToXml.getElement(roop.getLot(i))); 
    }
    e.addContent(lotlist);
    return e;
  }
  
  /**
   * Counts operations per module name in one pass, so modules A, B, A get indexes 1, 1, 2. For
   * each operation, the module's running count is read (starting from 0), incremented and stored
   * back, and the same Integer is recorded for that operation. Module names must not be null,
   * because Hashtable throws on a null key.
   */
  protected static Hashtable<RouteOp, Integer> determineIdxInModule(RouteOpList rooplist) {
       Hashtable<RouteOp, Integer> h = new Hashtable<RouteOp, Integer>();
       Hashtable<String, Integer> hmodidx = new Hashtable<String, Integer>();
       for(int i=0; i<rooplist.getRouteOpCount(); i++) {
         RouteOp roop = rooplist.getRouteOp(i);
         String sModule = roop.getModule();
         Integer IModIdx = hmodidx.get(sModule);
         int idx =0;
         if(IModIdx!=null)
           idx = IModIdx.intValue();
         idx++;
         IModIdx = Integer.valueOf(idx);
         hmodidx.put(sModule,IModIdx);
         
         logger.info("ErfRoOpListToXml determineIdxInModule sModule=" + sModule + ", idx=" + idx);
         
         h.put(roop,IModIdx);
       }
       return h;
  }
  
  private static Logger logger = LoggerFactory.getLogger(ErfRoOpListToXml.class);
  
  private static final String ROOPLIST = "ROOPLIST";
  private static final String ROOP = "ROOP";
  private static final String MODULE = "MODULE";
  private static final String MODULEIDX = "MODULEIDX";
  private static final String ROUTENAME = "ROUTENAME";
  private static final String PD = "PD";
  private static final String OPERID = "OPERID";
  private static final String PDDESC = "PDDESC";
  private static final String OPERATIONINSTR = "OPERATIONINSTR";
  private static final String HASSPLITS = "HASSPLITS";
  private static final String LOTLIST = "LOTLIST";
  private static final String LOTTABLE = "LOTTABLE";
  
  private static void addContent(Element e, String elemname, String value) {
    e.addContent(new Element(elemname).setText(
      Helper.removeIllegalXmlCharacters(value," ")));
  }  
  
  private static void setAttribute(Element e, String attrname, String value) {
    e.setAttribute(attrname, Helper.removeIllegalXmlCharacters(value," "));
  }
  
}
