/*
 * Builds a JDOM LOT element from a Lot. Name, wafer count and the joined and join-PD flags become
 * attributes, as do merge-target and parent lot names when present and a Y parent marker when the
 * lot has child lots. Entity, recipes and instructions become child elements only when they are
 * not null. Tool-critical, the wafer string and one W element per wafer slot are always added.
 * Every value passes through Helper.removeIllegalXmlCharacters with a single space as its second
 * argument.
 */
package com.jalderia.erfsa.xml;

import com.jalderia.erfsa.bl.splitting.Lot;
import com.jalderia.erfsa.util.Helper;

import org.jdom.Element;

/**
 * This is the helper class to serialize the ERF Lotlist to a XML file
 */
public class ErfLotlistToXml
{
    // lotlist attributes and elements
    private static final String LOT = "LOT";
    private static final String LOT_LOTNAME = "LOTNAME";
    private static final String LOT_WAFERCNT = "WAFERCNT";
    private static final String LOT_JOINPD = "JOINPD";
    private static final String LOT_ISJOINED = "ISJOINED";
    private static final String LOT_ENTITY = "ENTITY";
    private static final String LOT_TOOLCRITICAL = "TOOLCRITICAL";
    private static final String LOT_RECIPE = "RECIPE";
    private static final String LOT_EQPRECIPE = "EQPRECIPE";
    private static final String LOT_INSTRUCTIONS = "INSTRUCTIONS";
    private static final String LOTNAME_MERGELOT = "LOTNAME_MERGELOT";
    private static final String LOTNAME_PARENTLOT = "LOTNAME_PARENTLOT";
    private static final String LOTISPARENT = "LOTISPARENT";
    private static final String Y = "Y";
    // String for the waferstring
    private static final String WAFER = "W";
    private static final String WAFER_0 = "0";
    private static final String WAFER_1 = "1";
    private static final String LOT_WAFERSTRING = "WAFERSTRING";
    
    /**
     * This method is used to create the XML element for a lot
     * @param lot 		the lot to serialize
     * @return element  returns the element for lot
     */
    protected static Element getElement(Lot lot)
    {
    	Element element = new Element(LOT);
    	
    	setAttribute(element, LOT_LOTNAME, lot.getLotname());
    	// String.valueOf turns the counts and flags into text such as "25", "true" or "false".
    	setAttribute(element, LOT_WAFERCNT, String.valueOf(lot.getWaferCount()));
    	setAttribute(element, LOT_ISJOINED, String.valueOf(lot.isJoined()));
    	setAttribute(element, LOT_JOINPD, String.valueOf(lot.isJoinPD()));

    	// A null field produces no child element at all, so readers must treat a missing element
    	// as absent rather than empty.
    	if (lot.getEntity() != null) {
    		addContent(element, LOT_ENTITY, lot.getEntity());
    	}

    	if (lot.getLogicalRecipeId() != null) {
        	addContent(element, LOT_RECIPE, lot.getLogicalRecipeId());
    	}

    	if (lot.getEqpRecipeId() != null) {
    		addContent(element, LOT_EQPRECIPE, lot.getEqpRecipeId());
    	}
    	
    	if (lot.getInstructions() != null) {
    		addContent(element, LOT_INSTRUCTIONS, lot.getInstructions());
    	}
    	
    	// Children are appended in call order: entity, recipe, equipment recipe, instructions,
    	// tool-critical, wafer string, then the W list.
    	addContent(element, LOT_TOOLCRITICAL, String.valueOf(lot.isToolCritical()));

        if (lot.hasMergeLot()) {
        	setAttribute(element, LOTNAME_MERGELOT, lot.getMergeToLot());
        }
        
        if (lot.hasParentLot()) {
        	setAttribute(element, LOTNAME_PARENTLOT, lot.getParentLot());
        }
        
        // Only a positive result writes the attribute; a lot without child lots carries no
        // LOTISPARENT attribute, not an N value.
        if (lot.getRouteOp().hasLotChildLots(lot.getLotname())) {
        	setAttribute(element, LOTISPARENT, Y);
        }
        
        addContent(element, LOT_WAFERSTRING, Lot.createWaferString(lot.getWaferArray()));
        
        // Writes one W element per slot in slot order; for an array of size 3 with wafers at slots
        // 0 and 2, this adds W=1, W=0, W=1.
        for (int i = 0; i < lot.getWaferArraySize(); ++i) {
        	if (lot.isWafersAt(i)) {
        		addContent(element, WAFER, WAFER_1);
        	} else {
        		addContent(element, WAFER, WAFER_0);
        	}
        }

    	return element;
    }
    
    /*
     * Helper method
     */
    private static void addContent(Element element, String elemname, String value)
    {
		// setText returns the new element, so it is built and appended in a single expression.
		element.addContent(new Element(elemname).setText(Helper.removeIllegalXmlCharacters(value, " ")));
    }
    
    /*
     * Helper method
     */
    private static void setAttribute(Element element, String attrname, String value)
    {
		element.setAttribute(attrname, Helper.removeIllegalXmlCharacters(value, " "));
    }

}
