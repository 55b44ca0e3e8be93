/*
 * Holds one serializable spec object and picks the XML conversion by its runtime type. getXML
 * builds the ERFSPEC element itself for a SerializableErfSpec and hands SiView setups and recipe
 * specs to ErfSVSetupToXML and ErfRMSToXML. applyXML handles only those two delegated types.
 * Building an ERF spec sets root attributes from the general section and the spec system, then
 * appends child elements from the per-section converters in a fixed order. An object of any other
 * type makes both methods return null.
 */
package com.jalderia.erfsa.xml;

import com.jalderia.erfsa.EFSAConstants2;
import com.jalderia.erfsa.client.bl.recipe.RecipeSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setupprep.SerializableSiViewSetup;
import com.jalderia.erfsa.util.DateUtils;
import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;

import org.jdom.Element;

/**
 * Converts spec objects to XML elements
 * or applies an XML element to a spec object
 */
public class ErfSpecToXML {

    /**
     * Set once in the constructor. Because instanceof is false for null, a null object falls
     * through to the null return in both getXML and applyXML.
     */
    private final Serializable m_e;
    
    public ErfSpecToXML(Serializable erf) {
       m_e = erf;
    }
    
    /**
     * The first type check that matches decides which converter builds the element.
     */
    public Element getXML(){
    	if (m_e instanceof SerializableErfSpec)
    		return getElement((SerializableErfSpec)m_e);
    	else if ( m_e instanceof SerializableSiViewSetup )
    		return ErfSVSetupToXML.getElement( (SerializableSiViewSetup) m_e );
        else if ( m_e instanceof RecipeSpec)
            return ErfRMSToXML.getElement( (RecipeSpec) m_e );
    	return null;
    } //getXML
    
    /**
     * There is no SerializableErfSpec branch, so an ERF spec returns null here. For the other
     * types, the delegate's result is passed through, including null when the root name does not
     * match.
     */
    public Serializable applyXML(Element e) {
    	if ( m_e instanceof SerializableSiViewSetup )
    		return ErfSVSetupToXML.applyElement( (SerializableSiViewSetup) m_e, e);
        else if ( m_e instanceof RecipeSpec )
            return ErfRMSToXML.applyElement( (RecipeSpec) m_e, e);
    	return null;
    } //applyXML

    /**
     * Most root attributes and all text children are written only when the general section exists.
     * Without it, the root still gets SPECID, SPECREV and the later child elements. Inside that
     * block, getRequest, getDetails and getCTAdder are used without null checks, so they must be
     * non-null whenever getGeneral is.
     */
    private Element getElement(SerializableErfSpec erf) {
        
        Element root = new Element(ERFSPEC);
        if(erf.getGeneral()!=null) {
            setAttribute(root, ERFID, ""+erf.getErfId());
            setAttribute(root, FACILITY, erf.getGeneral().getErfFacility());
            setAttribute(root, SPECNAME, erf.getGeneral().getErfName());
            setAttribute(root, SPECVERSION, erf.getGeneral().getErfVersion());
            setAttribute(root, PRODUCT, erf.getGeneral().getErfProduct());
            setAttribute(root, PRIMARYROUTE, erf.getGeneral().getErfPrimaryRoute());
            setAttribute(root, PRODUCTRELATED_ROUTE, erf.getGeneral().getErfProductRelatedRoute());
            setAttribute(root, ROUTEPROGID, erf.getGeneral().getRouteProgId());
            setAttribute(root, TECHID, erf.getGeneral().getTechId());
            setAttribute(root, ROUTEDESCRIPTION, erf.getGeneral().getRouteDesc());
            setAttribute(root, CREATEDATE, erf.getGeneral().getErfCreateDate());
            // WAFERCOUNT is the fixed text 25 rather than a value taken from the spec.
            setAttribute(root, WAFERCOUNT, "25");
            setAttribute(root, MATERIAL, erf.getGeneral().getLottype());
            setAttribute(root, SUBLOTTYPE, erf.getGeneral().getSubLottype());
            setAttribute(root, TYPE, erf.getGeneral().getErfType());
            setAttribute(root, SOFTWAREVERSION, EFSAConstants2.ERFSA_VERSION);
            // String.valueOf turns the adder's summed value into its text form for the CTAdder
            // attribute.
            setAttribute(root, CTADDER, String.valueOf(erf.getCTAdder().getSum()));
            setAttribute(root, PPCD, erf.getGeneral().getPPCD());
            setAttribute(root, PRF, erf.getGeneral().getPRF());
            setAttribute(root, MRB, erf.getGeneral().getMRB());
            setAttribute(root, POR, String.valueOf(erf.getGeneral().isPOR()));
            // EXPIRY is formatted with the pattern yyyy-MM-dd: four-digit year, two-digit month
            // and two-digit day, joined by hyphens.
            setAttribute(root, EXPIRY, DateUtils.formatDate("yyyy-MM-dd", erf.getGeneral().getExpirationDate()));
            addContent(root, REQUEST_LOTCOUNT, "" + erf.getRequest().getRequestLotCount());
            // The requested lot names are flattened into a single text value by
            // Helper.listToString and stored as element text, not as repeated children.
            addContent(root, ErfSpecToXML.REQUEST_LOTLIST,
                Helper.listToString(erf.getRequest().getRequestLotnames(),"",",","",true));
            addContent(root, ErfSpecToXML.REQUEST_COMMENTFOREXEC,erf.getRequest().getRequestCommentForExec());
            setAttribute(root, PRIORITY, erf.getGeneral().getSelectedPriorityValue());
            addContent(root, SUMMARY, erf.getGeneral().getErfSummary());
            addContent(root, REASON, erf.getDetails().getErfReason());
            addContent(root, DESCRIPTION, erf.getDetails().getErfDescription());
            
            // The alternate contact gets its own ALTCONTACT wrapper, so its NAME and PHONE
            // children cannot be confused with the requestor element's children of the same names.
            Element altcontact = new Element(ALTCONTACT);
            addContent(altcontact, ALTCONTACT_NAME, erf.getGeneral().getAltContactName());
            addContent(altcontact, ALTCONTACT_PHONE, erf.getGeneral().getAltContactPhone());
            root.addContent(altcontact);
            
            root.addContent(ErfRequestorToXML.getElement(erf.getGeneral().getRequester()));
        }


        // SPECID and SPECREV are always set. They fall back to empty strings when the spec system
        // or either of its values is null, so both attributes are always present.
        if(erf.getSpecSystem() !=null) {
          setAttribute(root, SPECID, erf.getSpecSystem().getSPECID()!=null?erf.getSpecSystem().getSPECID():"");
          setAttribute(root, SPECREV, erf.getSpecSystem().getSPECREV()!=null?erf.getSpecSystem().getSPECREV():"");
        } else {
          setAttribute(root, SPECID, "");
          setAttribute(root, SPECREV, "");
        }
           
        // Children follow in a fixed order: product characteristics, contacts, shippings, route
        // operations, then the PD list. All but route operations are skipped when null. Route
        // operations are always written, so getRouteOperations must not return null.
        if(erf.getProdChar()!=null)
            root.addContent(ErfProdCharToXml.getElement(erf.getProdChar()));
            
        if(erf.getContacts()!=null)
            root.addContent(ErfContactsToXml.getElement(erf.getContacts()));
            
        if(erf.getShippings()!=null)
            root.addContent(ErfShippingsToXml.getElement(erf.getShippings().getShippingVector()));
            
        root.addContent(ErfRoOpListToXml.getElement(erf.getRouteOperations()));
        
        if(erf.getPDListMgr()!=null)
           root.addContent(ErfMainPDListToXML.getElement(erf.getPDListMgr()));
    
        return root;
    }

    /**
     * ERFSPEC and REQUEST_LOTLIST are public, unlike the other names. Changing their values
     * changes the root and lot-list element names that this class writes.
     */
    public static final String ERFSPEC = "ERFSPEC";

    private static final String ERFID = "ERFID";
    private static final String FACILITY = "FACILITY";
    private static final String SPECNAME = "SPECNAME";
    private static final String SPECVERSION = "SPECVERSION";
    private static final String PRODUCT = "PRODUCT";

    private static final String PRIMARYROUTE ="PRIMARYROUTE";
    private static final String PRODUCTRELATED_ROUTE = "PRODUCTRELATED_ROUTE";
    private static final String ROUTEPROGID ="ROUTEPROGID";
    private static final String TECHID = "TECHID";
    private static final String ROUTEDESCRIPTION ="ROUTEDESCRIPTION";
    private static final String CREATEDATE = "CREATEDATE";
    private static final String WAFERCOUNT = "WAFERCOUNT";
    private static final String MATERIAL = "MATERIAL";
    private static final String SUBLOTTYPE = "SUBLOTTYPE";
    private static final String TYPE = "TYPE";
    private static final String SOFTWAREVERSION = "SOFTWAREVERSION";

    private static final String SPECID = "SPECID";
    private static final String SPECREV = "SPECREV";

    private static final String PRIORITY = "PRIORITY";
    private static final String SUMMARY = "SUMMARY";
    private static final String REASON = "REASON";
    private static final String DESCRIPTION = "DESCRIPTION";
    private static final String REQUEST_LOTCOUNT = "REQUEST_LOTCOUNT";
    public static final String REQUEST_LOTLIST = "REQUEST_LOTLIST";
    private static final String REQUEST_COMMENTFOREXEC = "REQUEST_COMMENTFOREXEC";
    private static final String ALTCONTACT = "ALTCONTACT";
    private static final String ALTCONTACT_NAME = "NAME";
    private static final String ALTCONTACT_PHONE = "PHONE";

    private static final String PPCD   =   "PPCD";
    private static final String PRF   =   "PRF";
    private static final String MRB   =   "MRB";
    private static final String POR   =   "POR";
    private static final String EXPIRY   =   "EXPIRY";

    private static final String CTADDER   = "CTAdder";


    /**
     * Every text child and attribute here goes through Helper.removeIllegalXmlCharacters with a
     * space argument, matching the other converters in this package.
     */
    private static void addContent(Element e, String elemname, String value) {
        e.addContent(new Element(elemname).setText(
            Helper.removeIllegalXmlCharacters(value," ")));
    }

    private static void setAttribute(Element e, String attrname, String value) {
        e.setAttribute(attrname, Helper.removeIllegalXmlCharacters(value," "));
    }
}
