/*
 * Vertex renderer that adds per-side insets to the multi-line renderer. installAttributes starts
 * from a uniform inset, lets ExtendedGraphConstants insets replace it, and wraps any existing
 * border around an empty border of that size. Rich text values are loaded into the text pane with
 * the same inset border and the renderer's horizontal alignment. Child selection is never drawn,
 * and no folding icon is painted.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph;

import com.jgraph.components.labels.CellConstants;
import com.jgraph.components.labels.MultiLineVertexRenderer;
import com.jgraph.components.labels.RichTextBusinessObject;
import com.jgraph.components.labels.RichTextValue;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.GraphConstants;

class QTAreaVertexRenderer extends MultiLineVertexRenderer {
    
	private static final long serialVersionUID = -2658652426476468049L;

	public Component getRendererComponent(JGraph graph, CellView view, boolean sel, boolean focus, boolean preview) {
        super.getRendererComponent(graph, view, sel, focus, preview);
        // Children are never rendered as selected.
        this.childrenSelected = false;
        
        return this;
    }

	@Override
    public void installAttributes(CellView view) {
        Insets insets;
        super.installAttributes(view);
        Map map = view.getAllAttributes();
        this.shape = CellConstants.getVertexShape(view.getAllAttributes());
        this.stretchImage = CellConstants.isStretchImage(map);

        // Install insets for box
        int top = GraphConstants.getInset(map);
        int right = top;
        int bottom = top;
        int left = top;
        insets = ExtendedGraphConstants.getInsets(map);
        if (insets != null) {
            top = insets.top;
            right = insets.right;
            bottom = insets.bottom;
            left = insets.left;
        }
        Border insetBorder = null;
        // An empty border is created only if some side is positive; with all sides zero, the
        // renderer's border stays as it was.
        if (top > 0 || right > 0 || bottom > 0 || left > 0)
            insetBorder = BorderFactory.createEmptyBorder(top, left, bottom, right);

        // Apply border
        if (insetBorder != null) {
            // The border already on the renderer stays outside, and the inset space goes inside
            // it.
            if (this.getBorder() == null)
                this.setBorder(insetBorder);
            else
                this.setBorder(BorderFactory.createCompoundBorder(this.getBorder(), insetBorder));
        }

        // Is Vertex Value Rich Text?
        this.userObject = graph.getModel().getValue(view.getCell());
        if (this.userObject instanceof RichTextBusinessObject) {
            RichTextBusinessObject obj = (RichTextBusinessObject)this.userObject;
            this.isRichText = obj.isRichText();
            this.valueComponent = (obj.isComponent()) ? (Component)obj.getValue() : null;
        } else {
            this.isRichText = false;
            this.valueComponent = null;
        }

        // Install Rich Text-related attributes and use textPane component.
        if (this.isRichText){
            StyledDocument document = (StyledDocument)this.textPane.getDocument();
            
            RichTextValue value = (RichTextValue) ((RichTextBusinessObject)this.userObject).getValue();
            value.insertInto(document);

            // Without custom insets, the text pane falls back to the renderer's INSET on all four
            // sides.
            if (insetBorder == null)
            	this.textPane.setBorder(BorderFactory.createEmptyBorder(INSET, INSET, INSET, INSET));
            else
            	this.textPane.setBorder(insetBorder);

            int align = this.getHorizontalAlignment();
            SimpleAttributeSet as = new SimpleAttributeSet();

            // Maps the Swing alignment to StyleConstants values: CENTER becomes 1 (ALIGN_CENTER),
            // RIGHT becomes 2 (ALIGN_RIGHT), and anything else becomes 0 (ALIGN_LEFT).
            align = align == SwingConstants.CENTER ? 1 : (align == SwingConstants.RIGHT ? 2 : 0);
            StyleConstants.setAlignment(as, align);

            // Applied across the whole document with replace set, so paragraph attributes from the
            // inserted value are overwritten rather than merged.
            document.setParagraphAttributes(0, document.getLength(), as, true);
        }
    }

	protected void paintFoldingIcon(Graphics g) {
		// No folding icon.
	}
	
	
}
