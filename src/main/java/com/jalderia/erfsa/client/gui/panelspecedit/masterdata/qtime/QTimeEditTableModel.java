/*
 * Table model with one row per PD, taken through getPDAtRow, showing where each PD's queue time
 * area ends. Def. columns come from the first queue time with an Sv end OpeNo, the editable
 * columns from the first with an ERF end OpeNo. Setting a target creates a queue time if the PD
 * has none and writes the target into all its queue times; "None" clears or removes them through
 * removeQTArea.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.qtime;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.SpecEditTableModel;
import com.jalderia.erfsa.serializables.mds.QueueTime;
import com.jalderia.erfsa.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class QTimeEditTableModel extends SpecEditTableModel {
    private static final long serialVersionUID = -8893627719907101983L;
    
    public static final int COL_OPENO = 0;
    public static final int COL_PD = 1;
    public static final int COL_DEF_TARGET_OPENO = 2;
    public static final int COL_DEF_CRITICALITY = 3;
    public static final int COL_TARGET_OPENO = 4;
    public static final int COL_CRITICALITY = 5;
    
    
    private String[] columns = { 
            "<html>OpeNo<br>&nbsp;</html>",
            "<html>PD<br>&nbsp;</html>",
            "<html>Def.<br>Target OpeNo</html>",
            "<html>Def.<br>Criticality</html>",
            "<html>Target<br>OpeNo</html>",
            "<html>Criticality<br>&nbsp;</html>"
    };
    
    @Override
    public int getColumnCount() {
        return columns.length;
    }
    
    @Override
    public String getColumnName(int column){
        return columns[column];
    }
    
    @Override
    public boolean isCellEditable(int row, int column){
        switch(column){
        case COL_OPENO :
        case COL_PD :
        case COL_DEF_TARGET_OPENO :
        case COL_DEF_CRITICALITY :
            return false;
        case COL_TARGET_OPENO :
            return true;
        case COL_CRITICALITY :
            // Criticality unlocks only once a target is shown: getValueAt returns "" when no queue
            // time has a non-blank ERF end OpeNo.
            if(Helper.isStrEmpty(String.valueOf(getValueAt(row, COL_TARGET_OPENO)))){
            	return false;
            }
            return true;
        default :
            return false;
        }
    }
    
    @Override
    public Object getValueAt(int row, int column){
        PD pd = this.getPDAtRow(row);
        if(pd == null)
            return "";
        // The two searches are independent, so Def. and ERF columns may come from different queue
        // times of the same PD; the loop stops once both are found.
        QueueTime erfQT = null, svQT = null;
        for (QueueTime qt : pd.getQueueTimes()) {
        	if(erfQT == null && !Helper.isStrBlank(qt.getErfEndOpeNo())){
        		erfQT = qt;
        	}
        	if(svQT == null && !Helper.isStrBlank(qt.getSvEndOpeNo())){
        		svQT = qt;
        	}
        	if(erfQT != null && svQT != null){
        		break;
        	}
        }
        switch(column){
            case COL_OPENO:
                return pd.getOperId();
            case COL_PD:
                return pd.getNamePD();
            case COL_DEF_TARGET_OPENO:
                return svQT == null? "" : svQT.getSvEndOpeNo();
            case COL_DEF_CRITICALITY:
                return svQT == null? "" : svQT.getSvCriticality();
            case COL_TARGET_OPENO:
                return erfQT == null ? "" : erfQT.getErfEndOpeNo();
            case COL_CRITICALITY:    
                return erfQT == null ? "" : erfQT.getErfCriticality();
            default:
                return "";
        }
    }
    
    @Override
    public void setValueAt(Object aValue, int row, int column){
        PD pd = getPDAtRow(row);
        if(pd == null)
            return;
        List<QueueTime> queueTimes = pd.getQueueTimes();
        // A PD without queue times gets a new one starting at its own OpeNo and Sv SeqNo with spec
        // limit 0, so the switch below has something to write into; "None" and null create
        // nothing.
        if(queueTimes.isEmpty() && aValue != null && !"None".equals(aValue)) {
        	queueTimes.add(new QueueTime.QTimeBuilder(pd.getNameMainPD())
        		.setStartOpeNo(pd.getOperId())
        		.setStartSeqNo(Integer.valueOf(pd.getSVSeqNo()))
        		.setErfSpecLimit(Integer.valueOf(0))
        		.createQueueTime());
        	
        }
        switch(column) {
        case COL_TARGET_OPENO:
            if("None".equals(aValue) || aValue == null){
            	removeQTArea(pd);
            } else {
            	for (QueueTime qt : queueTimes) {
            		// Every queue time of the PD gets the same target; any value other than a PD,
            		// null or "None" fails the cast.
            		qt.setErfEndOpeNo(((PD)aValue).getOperId());
            	    qt.setErfEndSeqNo(((PD)aValue).getSVSeqNo());
            	}
                
            }
            break;
        case COL_CRITICALITY:
        	for (QueueTime qt : queueTimes) {
        		qt.setErfCriticality(aValue == null ? null : String.valueOf(aValue));
        	}
        	break;
        }
        fireTableDataChanged();
    }
    
    /**
     * Queue times without an Sv action exist only on the ERF side and are removed; those with one
     * are kept but lose all ERF values, so their Def. columns still show. Removal waits until
     * after the loop so the list is not changed while it is being iterated.
     */
    private void removeQTArea(PD pd) {
    	List<QueueTime> toDel = new ArrayList<QueueTime>();
    	for (QueueTime qt : pd.getQueueTimes()) {
    		if(qt.getSvAction() == null) {
    			toDel.add(qt);
    			continue;
    		}
    		qt.setErfEndOpeNo(null);
    		qt.setErfEndSeqNo(null);
    		
    		qt.setErfSpecLimit(null);
    		qt.setErfAction(null);
    		qt.setErfCriticality(null);
    		qt.setErfReasonCode(null);
    		qt.setErfTiming(null);
    		qt.setErfActionOpeNo(null);
    		qt.setErfReworkId(null);
    		qt.setErfMsgId(null);
    		
    	}
    	pd.getQueueTimes().removeAll(toDel);
    }
}
