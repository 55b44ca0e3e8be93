package com.jalderia.erfsa.client.gui.recipe;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a colored JTextPane. This means, you can mark arbitrary
 * paragraphs (for JTextPane: lines) with arbitrary Colors or you can mark
 * arbitrary portions of characters.
 * The actuate correction works also in cooperation with the {@link ColoredLineTextDocument}.
 */
public class ColoredLineTextPane extends JTextPane {

    // logging support
    private Logger logger = LoggerFactory.getLogger(ColoredLineTextPane.class);
  
    /** CONSTANTS WITH LOG FUNCTIONS */
    private static final String WITH_STYLE = " with the style=";
    /** CONSTANTS WITH LOG FUNCTIONS */
    private static final String MARK_THE_ELEMENT = " mark the element ";
    /** CONSTANTS WITH LOG FUNCTIONS */
    private static final String LOG_FUNC1 = " mark corrected line called";

    /** Constant with the StyleName for the Default Style. Marks the default text style. */
    public static final String STYLE_MYDEFAULT = "style_myDefault";
    /** Constant with the StyleName for the Error Style. The functions use this style to mark a line as erroneous. */
    public static final String STYLE_ERROR = "style_error";
    /** Constant with the StyleName for the Marked Style. The functions use this style to mark a line (mark as corrected). */
    public static final String STYLE_CORRECTED = "style_corrected";
    /** Constant with the StyleName for the Dummy Style. The functions use this style to mark a line as dummy. */
    public static final String STYLE_DUMMY  = "style_dummy";

    private static final Color DUMMY_COLOR = new Color(248, 158, 245);
    public static final Color ERROR_COLOR  = Color.red;
    public static final Color CORRECT_COLOR = Color.blue;
    /**
     * These are the line colors that markCorrectedLine may replace. CORRECT_COLOR is left out, so
     * a line that is already corrected is not marked again.
     */
    private static final Color[] MARK_COLORS = {DUMMY_COLOR, ERROR_COLOR};

    private ColoredLineTextDocument m_myDocument;


    /**
     * Creates a new instance of this class.
     */
    public ColoredLineTextPane() {
        super();
        m_myDocument = null;

        StyleContext styles = new StyleContext();

        // create the default style
        Style theDefaultStyle = styles.getStyle(StyleContext.DEFAULT_STYLE);
        // Every custom style resolves through this style, so changing its font or size later also
        // changes the error, corrected and dummy styles.
        Style myDefaultStyle  = styles.addStyle(STYLE_MYDEFAULT, theDefaultStyle);
        // The parent's attributes are also copied in, so they are stored on this style directly
        // and do not depend only on resolution through the parent.
        myDefaultStyle.addAttributes(theDefaultStyle.copyAttributes());
        myDefaultStyle.addAttribute(StyleConstants.Foreground, Color.black);
        myDefaultStyle.addAttribute(StyleConstants.FontFamily, "Andale Mono");
        myDefaultStyle.addAttribute(StyleConstants.FontSize, new Integer(12));

        // create the error style
        Style errStyle = styles.addStyle(STYLE_ERROR, myDefaultStyle);
        errStyle.addAttribute(StyleConstants.Foreground,  ERROR_COLOR);

        // create the corrected style
        Style corrStyle = styles.addStyle(STYLE_CORRECTED , myDefaultStyle);
        corrStyle.addAttribute(StyleConstants.Foreground,  CORRECT_COLOR);

        // create the dummy style
        Style dumStyle = styles.addStyle(STYLE_DUMMY, myDefaultStyle);
        dumStyle.addAttribute(StyleConstants.Foreground, DUMMY_COLOR);
        dumStyle.addAttribute(StyleConstants.Bold, new Boolean(true));

        // use my own default Document
        m_myDocument = new ColoredLineTextDocument(styles);
        setStyledDocument(m_myDocument);
    }

    /**
     * Changes the font Size by the value pass by.
     *
     * @param change the value by which to change the font size
     */
    public void changeFontSize(int change){
        Style defaultStyle = getStyle(STYLE_MYDEFAULT);
        // This assumes the font size is stored as an Integer directly on the style; a missing
        // attribute would throw here. A negative change is not bounded, so repeated calls can push
        // the size to zero or below.
        Integer tmpInt = (Integer) defaultStyle.getAttribute(StyleConstants.FontSize);
        int actfontSize = tmpInt.intValue();
        Integer newFontSize = new Integer(actfontSize + change);
        // The style is changed in place, so the new size reaches every paragraph whose logical
        // style is this style or one of its children.
        defaultStyle.addAttribute(StyleConstants.FontSize, newFontSize);
    }

    /**
     * Sets font size Bigger.
     */
    public void setFontSizeBigger(){
        changeFontSize(1);
    }

    /**
     * Sets font size Smaller.
     */
    public void setFontSizeLower(){
        changeFontSize(-1);
    }

    /**
     * Sets both the enabled and the editable state.
     *
     * @param b is enabled or not
     */
    @Override
    public void setEnabled(boolean b){
        super.setEnabled(b);
        // Disabling the pane also makes it read-only, and enabling it makes it editable again; the
        // two states are kept equal.
        setEditable(b);
    }

    /**
     * Gets the Element at line number.
     *
     * @param line number of line
     *
     * @return Element myLineElem
     */
    private Element getElementAtLine(int line){
        Element myLineElem = null;

        Element myRootElem = getDocument().getDefaultRootElement();

        // The line index is not checked against getElementCount. An out-of-range index makes
        // getElement return null, and the next line then throws.
        myLineElem = myRootElem.getElement(line);

        int beg =  myLineElem.getStartOffset();
        // The element is looked up again by its start offset so that the paragraph element of the
        // styled document is returned.
        myLineElem = getStyledDocument().getParagraphElement(beg);
        return myLineElem;
    }

    /**
     * Marks line.
     *
     * @param line number of line
     * @param styleName name of style
     */
    public void markLine(int line, String styleName){
        Element myLineElem = getElementAtLine(line);
        markLine(myLineElem, styleName);
    }

    /**
     * Marks line at position.
     *
     * @param pos number of position
     * @param styleName name of style
     */
    public void markLineAtPos(int pos, String styleName){
        Element elem = getStyledDocument().getParagraphElement(pos);
        markLine(elem, styleName);
    }

    /**
     * Marks line.
     *
     * @param myLineElem Element to mark line
     * @param styleName name of style
     */
    private void markLine(Element myLineElem, String styleName){
        if( myLineElem == null ) return;
        int lineBeg =  myLineElem.getStartOffset();
        Style style=getStyle(styleName);
        // apply the style as logical style of the paragraph
        getStyledDocument().setLogicalStyle(lineBeg, style);

        logger.debug(" marking element "
                     +  myLineElem.getParentElement().getElementIndex(lineBeg)
                     +" with the style=" + styleName+" done!!!");
        logger.debug(" the style has the foreground="+style.getAttribute(StyleConstants.Foreground));
    }

    /**
     * Marks characters at position.
     *
     * @param charPos position of characters
     * @param len length of characters
     * @param styleName name of style
     */
    public void markChars(int charPos, int len , String styleName){
        // Only a negative start is rejected. The length and the end of the range are left to the
        // document to check.
        if( charPos < 0 ) return;
        Style style=getStyle(styleName);
        getStyledDocument().setCharacterAttributes(charPos, len, style, false);
        logger.info("markChars charPos=" + charPos + ", len=" + len +", styleName="+styleName+" done.");
    }

    /**
     * Resets all marks (setting paragraphs to default style).
     */
    public void resetMarks(){
        SimpleAttributeSet emptyAttr = new SimpleAttributeSet();
        Style style=getStyle(STYLE_MYDEFAULT);

        // The range runs to the end position, which lies one past the last character. Passing
        // replace=true wipes every character attribute, including marks made by markChars.
        getStyledDocument().setCharacterAttributes(0, getDocument().getEndPosition().getOffset(), emptyAttr, true);

        // set the default style as logical style of every paragraph
        Element root = getStyledDocument().getDefaultRootElement();
        if (root == null) {
            return;
        }
        
        // Each paragraph's start offset stands for that paragraph, so every line goes back to
        // STYLE_MYDEFAULT.
        for(int i=0; i<root.getElementCount(); i++){
            getStyledDocument().setLogicalStyle(root.getElement(i).getStartOffset(), style);
        }
        logger.info("resetting Marks (all Paragraphs default) done!");
    }

    /**
     * Checks if is marked.
     *
     * @param elem Element to be checked
     * @param markColors Array with marking Colors
     *
     * @return true if marked
     */
    private boolean isMarked(Element elem, Color[] markColors){
        if( markColors == null ) return false;
        boolean result = false;
        for(int i=0; i < markColors.length; i++){
            // This is a logical OR across the colors: the element counts as marked if any one
            // color matches.
            result = result || isMarked(elem, markColors[i]);
        }
        return result;
    }

    /**
     * Checks if is marked.
     *
     * @param elem Element to be checked
     * @param markColor marking Color
     *
     * @return true if marked
     */
    private boolean isMarked(Element elem, Color markColor){
        if( markColor == null ) return false;
        AttributeSet attr = elem.getAttributes();
        // This checks the paragraph element's attributes, which also resolve through its logical
        // style, so a line colored by markLine is detected here.
        boolean result = attr.containsAttribute(StyleConstants.Foreground,  markColor);
        logger.debug("AttributeSet:" + attr.toString() + ", isMarked=" + result);
        return result;
    }

    /**
     * Marks corrected line.
     *
     * @param styleName name of style
     */
    public void markCorrectedLine(String styleName){
        logger.debug(LOG_FUNC1);

        // checks the paragraph at the caret
        int pos = getCaretPosition();

        Element paraElem = getStyledDocument().getParagraphElement(pos);
        if(isMarked(paraElem, MARK_COLORS)){
            logger.debug(MARK_THE_ELEMENT
                           + getStyledDocument().getParagraphElement(pos).getParentElement().getElementIndex(pos)
                           + WITH_STYLE + styleName);
            markLine(paraElem, styleName);
        }
    }

    /**
     * Sets new text in the pane.
     *
     * @param text the new string to be displayed, or null to
     *  remove the contents
     */
    @Override
    public void setText(String text) {
        // Replacing the text leaves new paragraphs whose logical style does not have to be the
        // pane's own default, so each one is set to STYLE_MYDEFAULT explicitly.
        super.setText(text);
        Element root = getStyledDocument().getDefaultRootElement();
        for(int i=0; i<root.getElementCount(); i++){
            getStyledDocument().setLogicalStyle(root.getElement(i).getStartOffset(),
                                                getStyle(STYLE_MYDEFAULT));
        }

    }
}
