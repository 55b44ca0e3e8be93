/*
 * Shows one table row per PD with four fixed columns: operation id, PD name, a default carrier
 * category, and the PD's own carrier category. The default is looked up in a map keyed
 * "pdName:mainPdName" that the edit panel fills through getBranchRoutePDCCs. Only the last column
 * is editable, and edits are written straight into the PD objects. The list given to setData is
 * kept, not copied, so the caller sees every change.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.carriercategory;

import com.jalderia.erfsa.bl.splitting.PD;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class CarrierCategoryEditTableModel extends DefaultTableModel
{
	private static final long serialVersionUID = -8893627719907101983L;
	
    public final static int COL_OPENO = 0;
    public final static int COL_PD = 1;
    public final static int COL_DEF_CARRIER_CAT = 2;
    public final static int COL_CARRIER_CAT = 3;
    
    /**
     * Value is the default carrier category for that key; a missing key or null value shows as an
     * empty cell.
     */
    private Map<String,String> branchRoutePDCCs = new HashMap(); 
	//<pdname:mainRoutepdName,CCName>

    private String[] columns = new String[] {
            "<html>OpeNo<br>&nbsp;</html>",
            "<html>PD<br>&nbsp;</html>",
            "<html>Def.<br>Carrier Category</html>",
            "<html>Carrier Category</html>"};

    private List<PD> pds = new Vector<PD>();

    public CarrierCategoryEditTableModel() {
        super();
    }

    public void setData(List<PD> pds) {
        this.pds = pds;
        fireTableDataChanged();
    }

    public PD getPDAtRow(int row) {
        // Rows out of range, including -1 when nothing is selected, yield null instead of an
        // exception, so every caller checks for null.
        if (row >= 0 && row < getRowCount()) {
            return pds.get(row);
        } else {
            return null;
        }
    }

    @Override
    public int getRowCount() {
        // A null list counts as zero rows.
        return pds == null ? 0 : pds.size();
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int column) {
        return columns[column];
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        switch (column) {
            case COL_CARRIER_CAT:
                return true;
            default:
                return false;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        PD pd = getPDAtRow(row);
        if (pd == null) {
            return "";
        }

        switch (column) {
            case COL_OPENO:
                return pd.getOperId();

            case COL_PD:
                return pd.getNamePD();

            case COL_DEF_CARRIER_CAT:
                // For PD "P10" on main PD "MAIN" the key is "P10:MAIN", built the same way as the
                // panel's keys so the entries match.
                String key =  pd.getNamePD() + ":" + pd.getNameMainPD();
                return getBranchRoutePDCCs().get(key) != null ? getBranchRoutePDCCs().get(key): "";

            case COL_CARRIER_CAT:
                String erfCC = pd.getCarrierCategory();
                return erfCC == null ? "" : erfCC;

            default:
                return "";
        }
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        PD pd = getPDAtRow(row);
        if (pd == null) {
            return;
        }

        switch (column) {
            case COL_CARRIER_CAT:
                // "None" clears the carrier category on the object.
            	if ("None".equals(aValue)) {
                    // Any other value, including the empty first combo entry, is stored as given.
                    pd.setCarrierCategory(null);
            	} else {
            		pd.setCarrierCategory((String) aValue);
            	}
                break;
            default:
                // nothing
        }
        // Signals a change to the whole table, not just the edited cell.
        fireTableDataChanged();
    }

 
	public Map<String,String> getBranchRoutePDCCs() {
		return branchRoutePDCCs;
	}
	/**
	 * Replaces the map reference, so entries the panel put into the previous map are no longer
	 * shown.
	 */
	public void setBranchRoutePDCCs(Map<String,String> branchRoutePDCCs) {
		this.branchRoutePDCCs =branchRoutePDCCs;
	}
}
