/*
 * Table model over a LotAtPositionList with four fixed, read-only columns: operation number, PD
 * id, main PD id and lot id. The COL_IDX constants index the name array, the width array and the
 * switch in getValueAt alike, so all three must stay in step. The main PD id column gets width 0
 * when it is not to be shown, which the table turns into a zero-width column while the value stays
 * in the model. setData swaps the whole list and fires a full change event.
 */
package com.jalderia.erfsa.client.gui.autosetup.tables;

import com.jalderia.erfsa.serializables.mds.LotAtPosition;
import com.jalderia.erfsa.serializables.mds.LotAtPositionList;

import javax.swing.table.AbstractTableModel;

import org.slf4j.LoggerFactory;

public class LotsAtBranchTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;
    public static final int COL_IDX_ERFOPENO = 0;
    public static final int COL_IDX_ERFPDID = 1;
    public static final int COL_IDX_BRANCH = 2;
    public static final int COL_IDX_LOT_ID = 3;

    public static final int COL_COUNT = 4;
    
    private final String[] colnames = new String[COL_COUNT];
    private final int[] colwidths = new int[COL_COUNT];

    private LotAtPositionList lotsAtBranches = null;

    public LotsAtBranchTableModel(LotAtPositionList values, boolean showBranchId)
    {
        lotsAtBranches = values;
        // A null list becomes an empty one so getRowCount returns 0 instead of throwing.
        if (lotsAtBranches == null)
        {
            lotsAtBranches = new LotAtPositionList();
        }
        colnames[COL_IDX_LOT_ID] = "LotID";
        colnames[COL_IDX_BRANCH] = "ErfMainPDID";
        colnames[COL_IDX_ERFOPENO] = "ErfOpeNo";
        colnames[COL_IDX_ERFPDID] = "ErfPDID";

        colwidths[COL_IDX_LOT_ID] = 60;
        // The flag only changes this width; the column and its values are always present.
        if (showBranchId) {
            colwidths[COL_IDX_BRANCH] = 140;
        } else {
            colwidths[COL_IDX_BRANCH] = 0;
        }
        colwidths[COL_IDX_ERFOPENO] = 80;
        colwidths[COL_IDX_ERFPDID] = 210;

    }

    /**
     * col must lie in 0..COL_COUNT-1, otherwise the array lookup throws.
     */
    public int getColumnWidth(int col)
    {
        return colwidths[col];
    }

    @Override
    public int getRowCount()
    {
        return lotsAtBranches.size();
    }

    @Override
    public int getColumnCount()
    {
        return COL_COUNT;
    }

    @Override
    public String getColumnName(int column)
    {
        return colnames[column];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // A row past the end logs an error and returns a marker string, so the cell shows text
        // instead of the call throwing.
        if (rowIndex >= lotsAtBranches.size())
        {
            LoggerFactory.getLogger(LotsAtBranchTableModel.class).error("getValueAt: rowIndex > LotAtPositionList.size");
            return this.getClass().getSimpleName() + "rowIndex outOfBound";
        }

        LotAtPosition elem = lotsAtBranches.get(rowIndex);

        switch (columnIndex)
        {
        case COL_IDX_ERFOPENO:
            return elem.getOpeNo();
        case COL_IDX_ERFPDID:
            return elem.getPdid();
        case COL_IDX_BRANCH:
            return elem.getMainPDid();
        case COL_IDX_LOT_ID:
            return elem.getLotid();
        default:
            // Unknown columns yield a marker string rather than null.
            return "column not in model";
        }
    }

    /**
     * Fires a full data-changed event, so the JTable re-reads the row count as well as every cell.
     */
    public void setData(LotAtPositionList newData)
    {
        lotsAtBranches = newData;
        fireTableDataChanged();
    }
}
