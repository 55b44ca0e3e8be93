/*
 * Read-only Swing table listing lots at a branch, backed by a LotsAtBranchTableModel that the
 * constructor creates; column widths come from the model's width table, column order is locked,
 * and updateData replaces the rows through the model.
 */
package com.jalderia.erfsa.client.gui.autosetup.tables;

import com.jalderia.erfsa.serializables.mds.LotAtPositionList;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class LotsAtBranchTable extends JTable
{
    private static final long serialVersionUID = 1L;
   
    public LotsAtBranchTable(LotAtPositionList lotsAtBranch, boolean showMainPdId)
    {
        super(new LotsAtBranchTableModel(lotsAtBranch, showMainPdId));
        initColumnSizes();
        getTableHeader().setReorderingAllowed(false);
    }

    public void initColumnSizes()
    {        
        // Auto-resize is off so the fixed widths below hold and the table may grow wider than its
        // viewport.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        for (int i = 0; i < getColumnCount(); i++)
        {
            TableColumn column = getColumnModel().getColumn(i);
            int colWidth = getMyModel().getColumnWidth(i);
            // A width of 0 hides the column by pinning min, preferred and max to 0; a positive
            // width such as 60 sets min 80 first, so TableColumn clamps the preferred 60 up to 80.
            if (colWidth > 0)
            {
                column.setMinWidth(colWidth + 20);
                column.setPreferredWidth(colWidth);
            }
            else
            {
                column.setMinWidth(0);
                column.setPreferredWidth(0);
                column.setMaxWidth(0); 
            } 
        }
    }

    private LotsAtBranchTableModel getMyModel()
    {
        return (LotsAtBranchTableModel) getModel();
    }

    public void updateData(LotAtPositionList lotsAtThisBranch)
    {
        getMyModel().setData(lotsAtThisBranch);
    }
}
