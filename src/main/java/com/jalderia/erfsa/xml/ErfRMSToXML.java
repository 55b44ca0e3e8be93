/*
 * Converts a recipe spec into a RecipeSpec element and copies its text fields back from such an
 * element. Writing always adds a Comment child. It adds a RecipeCheckList child, with one
 * RecipeCheckElement per check, when a check list exists. It adds CheckReport and
 * ErrorOverrideComment only when those strings are non-empty according to Helper.isStrEmpty.
 * Reading restores only the three text fields, so the check list goes out in XML but is never
 * applied back.
 */
package com.jalderia.erfsa.xml;

import com.jalderia.erfsa.client.bl.recipe.RecipeCheckElement;
import com.jalderia.erfsa.client.bl.recipe.RecipeCheckList;
import com.jalderia.erfsa.client.bl.recipe.RecipeSpec;
import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;

import org.jdom.Element;

public class ErfRMSToXML implements Serializable {

	private static final long serialVersionUID = 5181347742066027298L;
	public static final String RECIPE_SPEC = "RecipeSpec";
	public static final String COMMENT = "Comment";
	private static final String RECIPE_CHECK_LIST = "RecipeCheckList";
	private static final String RECIPE_CHECK_ELEMENT = "RecipeCheckElement";
    public static final String CHECK_REPORT = "CheckReport";
    public static final String ERROR_OVERRIDE_COMMENT = "ErrorOverrideComment";

    /**
     * Children are appended in a fixed order: Comment, then the check list, then the report, then
     * the override comment. The Comment element is written even when the spec comment is empty.
     */
    public static Element getElement(RecipeSpec m_e) {
		
		Element root = new Element(RECIPE_SPEC);
		
		addContent(root, COMMENT, m_e.getSpecComment());

		if (m_e.getRecipeCheckList() != null) {
			root.addContent(getElementRecipeCheckList( m_e.getRecipeCheckList() ));
		} //m_e.getRecipeCheckList() != null

        if ( !Helper.isStrEmpty(m_e.getCheckRecipeReport()) ) {
            addContent(root, CHECK_REPORT, m_e.getCheckRecipeReport() );
        }

        if ( !Helper.isStrEmpty(m_e.getCheckErrorOverrideComment()) ) {
            addContent(root, ERROR_OVERRIDE_COMMENT, m_e.getCheckErrorOverrideComment());
        }

        return root;
	}
	
	/**
	 * The null guard cannot be reached from getElement, which checks for null first. It still
	 * means any caller gets an empty RecipeCheckList element instead of an exception.
	 */
	private static Element getElementRecipeCheckList(RecipeCheckList listData) {
		Element listElem = new Element(RECIPE_CHECK_LIST);
		if (listData == null) {
			return listElem;
		} //listData == null
		
		for (RecipeCheckElement chkDataElem : listData.getRecipeCheckElements() ){
			Element docElem = new Element(RECIPE_CHECK_ELEMENT);

			setAttribute(docElem, "PDNr", chkDataElem.getPdNumber() );
			// MultiPDNr and SepPDNr are switched per list, not per row. When the list reports
			// doubled PDs or separated lines, every row gets that attribute; otherwise no row
			// does. All rows in one list therefore share the same attribute set.
			if (listData.existDoublePD()) {
				setAttribute(docElem, "MultiPDNr", chkDataElem.getPdMultipleNumber() );
			} //listData.existDoublePD()

			if (listData.existSeparatedLine()) {
				setAttribute(docElem, "SepPDNr", chkDataElem.getSeparateNumber() );
			}

			if (chkDataElem.getPD() != null) {
				setAttribute(docElem, "PD", chkDataElem.getPD() );
			} //chkDataElem.getPD() != null

			if (chkDataElem.getLot() != null) {
				setAttribute(docElem, "Lot", chkDataElem.getLot() );
			} //chkDataElem.getLot() != null

			if (chkDataElem.getToolId() != null) {
				setAttribute(docElem, "ToolId", chkDataElem.getToolId() );
			} //chkDataElem.getToolId() != null

			// Batch is "yes" for batch tools and an empty string otherwise. By contrast, viewOnly
			// and separated below always write "true" or "false".
			setAttribute(docElem, "Batch", chkDataElem.isBatchTool() ? 
													"yes" :"" );

			if (chkDataElem.getToolGroup() != null) {
				setAttribute(docElem, "Group", chkDataElem.getToolGroup() );
			} //chkDataElem.getToolGroup() != null

			if (chkDataElem.getRecipeKind() != null) {
				setAttribute(docElem, "RecipeKind", chkDataElem.getRecipeKind() );
			} //chkDataElem.getRecipeKind() != null

			if (chkDataElem.getLogicalRecipe() != null) {
				setAttribute(docElem, "LogRecipe", chkDataElem.getLogicalRecipe() );
			} //chkDataElem.getLogicalRecipe() != null

			if (chkDataElem.getLogRecipeVersion() != null) {
				setAttribute(docElem, "LogRecV", chkDataElem.getLogRecipeVersion() );
			} //chkDataElem.getLogRecipeVersion() != null

            if (chkDataElem.getRecipeNamespace() != null) {
                setAttribute(docElem, "Namespace", chkDataElem.getRecipeNamespace() );
            } //chkDataElem.getRecipeNamespace() != null

            if (chkDataElem.getMachineRecipe() != null) {
				setAttribute(docElem, "MachRecipe", chkDataElem.getMachineRecipe() );
			} //chkDataElem.getMachineRecipe() != null

			if (chkDataElem.getMachineRecipeVersion() != null) {
				setAttribute(docElem, "MachRecV", chkDataElem.getMachineRecipeVersion() );
			} //chkDataElem.getMachineRecipeVersion() != null

			setAttribute(docElem, "viewOnly", chkDataElem.isViewOnly() ? "true" : "false" );
			setAttribute(docElem, "separated", chkDataElem.isSeparatedLine() ? "true" : "false" );
			
			// checkOk takes three values: empty when no check has run, and "true" or "false" once
			// one has. This lets a reader tell an unchecked row from a failed one.
			String chkOkVal = "";
			if (chkDataElem.isCheckDone()) {
				if (chkDataElem.isCheckOk()){
					chkOkVal = "true";
				} else //chkDataElem.isCheckOk()
					chkOkVal = "false";
			} //chkDataElem.isCheckDone()
			
			setAttribute(docElem, "checkOk", chkOkVal );

			listElem.addContent(docElem);
		} //for (RecipeCheckElement chkDataElem : listData.getRecipeCheckElements() )
				
		return listElem;		
	}

	
	/**
	 * Only a root named RecipeSpec is applied; any other element returns null and leaves the spec
	 * untouched. getChildText returns null for a missing child, so an absent report or override
	 * child sets that field to null. The same spec object passed in is returned.
	 */
	public static Serializable applyElement (RecipeSpec m_e, Element e) {
		
        if (e.getName().equals(RECIPE_SPEC))
		{
            m_e.setSpecComment(e.getChildText(COMMENT));
            m_e.setCheckRecipeReport(e.getChildText(CHECK_REPORT));
            m_e.setCheckErrorOverrideComment(e.getChildText(ERROR_OVERRIDE_COMMENT));
            return m_e;
		}//if (e.getName().equals(RECIPE_SPEC))
		else
		    return null;
		
	}
		
	
	/**
	 * setText returns the new element itself, so the filtered text element can be passed straight
	 * to addContent.
	 */
	private static void addContent(Element e, String elemname, String value) {
		e.addContent(new Element(elemname).setText(
				Helper.removeIllegalXmlCharacters(value," ")));
	}

	private static void setAttribute(Element e, String attrname, String value) {
		e.setAttribute(attrname, Helper.removeIllegalXmlCharacters(value," "));
	}
	
}
