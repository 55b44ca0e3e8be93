/*
 * Table of main PD operations over a MainPDTableModel, sized from the model's widths, with
 * TableRenderer on a fixed set of columns, locked column order and a double-click listener. A
 * double click on column 0, while the model reports lots at the branch (valid or invalid), opens
 * AdjustErfOpeNos and writes the chosen operation number back through the model. A double click on
 * a cell holding an ErrorReportList passes each report to ErrorResolver, applies or annotates its
 * solution, then removes handled reports from the operation.
 */
package com.jalderia.erfsa.client.gui.autosetup.tables;

import com.jalderia.erfsa.client.gui.autosetup.AdjustErfOpeNos;
import com.jalderia.erfsa.client.gui.err.ErrorResolver;
import com.jalderia.erfsa.serializables.err.AbstractErrorSolution;
import com.jalderia.erfsa.serializables.err.AutoSetupErrorReport;
import com.jalderia.erfsa.serializables.err.ErrorReportList;
import com.jalderia.erfsa.serializables.siview.setup.AbstractPDOperation;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;
import com.jalderia.erfsa.serializables.support.DocumentAnnotationKind;
import com.jalderia.erfsa.util.SVHelper;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MainPDTable extends JTable
{
    private static final long serialVersionUID = 1L;

    public MainPDTable(MainPDTableModel model)
    {
        super(model);
        initColumnSizes();
        
        TableColumnModel cmodel = this.getColumnModel();
        
        // The model must expose at least 14 columns, or getColumn(13) throws.
        cmodel.getColumn(0).setCellRenderer(new TableRenderer());
        cmodel.getColumn(2).setCellRenderer(new TableRenderer());
        cmodel.getColumn(7).setCellRenderer(new TableRenderer());
        cmodel.getColumn(13).setCellRenderer(new TableRenderer());
        cmodel.getColumn(5).setCellRenderer(new TableRenderer());
        cmodel.getColumn(6).setCellRenderer(new TableRenderer());
        
        // With reordering off, view column indices equal model column indices, which the mouse
        // listener relies on.
        getTableHeader().setReorderingAllowed(false);

        addMouseListener(new MyMouseListener());
    }

    private void initColumnSizes()
    {
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        for (int i = 0; i < getColumnCount(); i++)
        {
            TableColumn column = getColumnModel().getColumn(i);
            int colWidth = getMyModel().getColumnWidth(i);
            if (colWidth > 0)
            {
                // A positive width such as 140 gives min 160, and the preferred width is clamped
                // up to that minimum.
                column.setMinWidth(colWidth + 20);
                column.setPreferredWidth(colWidth);
            }
            else
            {
                column.setPreferredWidth(0);
                column.setMaxWidth(0);
            }
        }
    }

    public MainPDOperation getSelectedMainPDOperation()
    {
        // getSelectedRow returns -1 when nothing is selected; the view row is used directly as the
        // model row.
        int i = getSelectedRow();
        if (i < 0)
        {
            return null;
        }

        MainPDOperation res = getMyModel().getMainPDOperation(i);
        return res;
    }

    private void handleAutomaticCorrectionFailed(Object resVal)
    {
        // resVal is the solution's RESOLVED value, shown so the user can enter it by hand.
        JOptionPane.showMessageDialog(this, "Please edit manually to " + resVal, "Could not correct automatically.", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Reports are numbered from 1 for ErrorResolver. Result 2 stops at once; result 0 marks the
     * report for removal and then applies a resolved solution or adds a WARNING annotation to the
     * operation's PD; any other result leaves the report on the operation. Removal happens after
     * the loop because the list being iterated belongs to the operation.
     */
    private void handleErrorReportList(int row, Object obj)
    {
        ErrorReportList<AbstractPDOperation, AutoSetupErrorReport> errRepList = (ErrorReportList<AbstractPDOperation, AutoSetupErrorReport>) obj;

        // do handle errors -> change table-model data
        List<AutoSetupErrorReport> errRepList2Del = new ArrayList<>(); // cannot
                                                                       // modify
                                                                       // errRepList
                                                                       // within
                                                                       // for
                                                                       // loop
        int idx = 0;
        // One operation object is shared by every report, so successive resolves act on the same
        // data.
        AbstractPDOperation ope = ((MainPDTableModel) getModel()).getMainPDOperation(row);
        String opeNo = ope.getOpeNoSV();
        for (AutoSetupErrorReport errorReport : errRepList.getErrorList())
        {
            ++idx;
            int errHandleState = ErrorResolver.handleErrorSolution(this, errorReport, idx, opeNo);

            if (errHandleState == 2)
            {
                // stop handling the remaining errors
                break;
            }
            else if (errHandleState == 0)
            {
            	errRepList2Del.add(errorReport);
            	if(errorReport.isResolved())
            	{
	            	Object resVal = errorReport.getSolution().getValue(AbstractErrorSolution.ValueKind.RESOLVED);
	            	// When resolve returns false, the report is already marked and is still
	            	// removed, but the loop stops, so later reports stay on the operation.
	            	if (!errorReport.resolve(ope))
	            	{
	            	    handleAutomaticCorrectionFailed(resVal);
	            		break;
	            	}
            	}
            	else if (ope.getPd() != null)
            	{
            	    ope.getPd().addAnnotation(DocumentAnnotationKind.WARNING, "No automatic solution possible for this error:\n" + errorReport + "\n" + "Check that user resolved this manually!");
            	}
            	
            }

            // The row is repainted after each report that does not break the loop.
            getMyModel().fireTableRowsUpdated(row, row);
        }
        for (AutoSetupErrorReport err2Del : errRepList2Del)
        {
            ope.removeError(err2Del);
        }

    }

    public MainPDTableModel getMyModel()
    {
        return (MainPDTableModel) getModel();
    }
    
    public void handleEditErfOpeNo(int row, String oldVal, Collection<String> erfOpenos)
    {
    	// The module number of the old value is taken before the dialog so module numbers can be
    	// moved from old to new.
    	String modOpeNo = SVHelper.getModuleNo(oldVal);
        MainPDOperation mainpdOpe = getMyModel().getMainPDOperation(row);
        Collection<String> comboVals = new HashSet<String>(erfOpenos);
        // The set drops duplicates and adds the current value, so it can be chosen even when no
        // lot sits at it.
        comboVals.add(oldVal);

        AdjustErfOpeNos dialog = AdjustErfOpeNos.getDialog(this, oldVal, mainpdOpe.getPd().getSourcePD().getNamePD_SV(), comboVals, getMyModel().getModulePDId(row), getMyModel().getLotsAtThisBranch());
        dialog.setVisible(true);
        String adjustedErfOpeNo = null;
        if (dialog.isAdjust())
        {
            adjustedErfOpeNo = dialog.getAdjustedErfOpeNo();
        }

        // Cancelling the dialog, or a null adjusted value, leaves the model untouched.
        if (adjustedErfOpeNo == null)
        {
            return;
        }
        
        String adjustedModOpeNo = SVHelper.getModuleNo(adjustedErfOpeNo);
        
        // Module numbers are adjusted before this row's operation number; a full data-changed
        // event then refreshes every row, not only this one.
        getMyModel().adjustModOpeNo(modOpeNo, adjustedModOpeNo, row);
        getMyModel().adjustErfOpeNo(row, adjustedErfOpeNo, oldVal);
        
        getMyModel().fireTableDataChanged();
    }
    
    
    
    private class MyMouseListener extends MouseAdapter
    {
        public MyMouseListener()
        {
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
            // Single clicks are ignored; only a click count of 2 or more acts.
            if (e.getClickCount() < 2)
            {
                return;
            }

            Point p = e.getPoint();

            int col = columnAtPoint(p);
            int row = rowAtPoint(p);

            // rowAtPoint and columnAtPoint return -1 when the point lies outside every cell.
            if (row < 0 || col < 0)
            {
                return; // not clicked in JTable
            }

            Object cellObj = getModel().getValueAt(row, col);
            if (cellObj == null)
            {
                return; // no info / errorReports /warnings
            }

            // Column 0 takes precedence; its cell text is taken as the old operation number to
            // edit.
            if (col == 0 && (getMyModel().isLotAtBranch() || getMyModel().isLotAtBranchInvalid()))
            {
                Collection<String> erfOpenos = getMyModel().getLotsAtThisBranchErOpeNos();
                handleEditErfOpeNo(row, cellObj.toString(), erfOpenos);
            }
            else if (cellObj instanceof ErrorReportList)
            {
                handleErrorReportList(row, cellObj);
            }
        }
    }

    @Override 
    public boolean getScrollableTracksViewportWidth()
    {   
        // Fills the viewport while the columns are narrower than it; otherwise keeps the preferred
        // width so the scroll pane can scroll horizontally.
        return getPreferredSize().width < getParent().getWidth();
    }
}
