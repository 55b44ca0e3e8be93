/*
 * Vertex for one PD, labelled with getNamePD. It is non-editable and opaque, belongs to size group
 * "PD", and is coloured by what the manager reports. Its single port child is what edges attach to
 * through getChildAt(0).
 */
package com.jalderia.erfsa.client.gui.pdlistgraph;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;

import java.awt.Color;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

public class PDGraphCell extends DefaultGraphCell {

    private static final long serialVersionUID = 8016727845942469477L;

    private static final Color COLOR_TRANSFER = new Color(100, 205, 222);

    PD pd;

    PDListMgr mgr;

    public PDGraphCell(PD pd, PDListMgr mgr) {
        super(pd.getNamePD());
        this.pd = pd;
        this.mgr = mgr;
        GraphConstants.setEditable(getAttributes(), false);
        GraphConstants.setOpaque(getAttributes(), true);
        ExtendedGraphConstants.setSizeGroup(getAttributes(), "PD");
        GraphConstants.setBorderColor(getAttributes(), Color.black);
        // Checks run in priority order. A PD not in the main list is red, even if it could also be
        // yellow. Next comes yellow for a changeable measurement PD, then the transfer colour,
        // then white.
        Color c = Color.white;
        if (!(mgr.existsInMainPD(pd))) {
            c = Color.red;
        } else if (pd.isPDTypeMeasurement() && mgr.mayChangePDMeasurement(pd)) {
            c = Color.yellow;
        } else if (pd.isTransferPD()) {
            c = COLOR_TRANSFER;
        }
        
        GraphConstants.setBackground(getAttributes(), c);
        DefaultPort port = new DefaultPort();
        add(port);
        port.setParent(this);
    }
    
    /**
     * The tooltip shows the PD's getOperId value.
     */
    public String getToolTipText() {
        if (pd != null) {
            return pd.getOperId();
        }    
        
        return null;
    }

    public PD getPD() {
        return pd;
    }

    public PDListMgr getMgr() {
        return mgr;
    }
}
