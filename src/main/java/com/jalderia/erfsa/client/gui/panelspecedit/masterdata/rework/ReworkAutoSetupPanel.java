/*
 * Master-data tab for setting up rework rows of a main PD, with a table on ReworkSetupModel, plus
 * and minus buttons and a combo editor for the join column. setData must run first, since it
 * supplies the main PD, selected operation and service that adding rows, filling the combo and
 * choosing routes rely on. It also reads from the service's config whether rework editing is
 * allowed. tableChanged rebuilds the combo choices when rows change.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.rework;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.AutoSetupMasterDataTab;
import com.jalderia.erfsa.client.gui.util.PopupCellEditor;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;
import com.jalderia.erfsa.util.Helper;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;

import net.miginfocom.swing.MigLayout;

public class ReworkAutoSetupPanel extends JPanel implements AutoSetupMasterDataTab {

    private static final long serialVersionUID = 3705578164826639029L;
    private ExportMainPD mainPD;
    private MainPDOperation mainPDOpe;
    private ErfsaService service;


    /**
     * The table is built on this same model instance, so the row bounds checked in the mouse
     * handler and the row update fired in setReworkRoute refer to the table's rows.
     */
    private ReworkSetupModel model = new ReworkSetupModel();
    private ReworkSetupTable table = new ReworkSetupTable(model);
    private JComboBox cmbJoin = new JComboBox();
    private JButton btnPlus = new JButton("+"); // any better icon?
    private JButton btnMinus = new JButton("-"); // any better icon?
    /**
     * Starts false, so the buttons and double-click editing stay off until setData reads the
     * config flag.
     */
    private boolean reworkEditable = false;

    public ReworkAutoSetupPanel() {
        initComponents();
    }

    private void initComponents() {
        setLayout(new MigLayout("fill", "[grow, right][right]", "[fill, grow][fill]"));
        table.setPreferredScrollableViewportSize(new Dimension(700, 600));
        // Makes the table stop editing when it loses focus, so a half-typed cell value is not left
        // pending when the user clicks a button.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        table.setDefaultRenderer(String.class, new ReworkSetupTableCellRenderer());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        table.getColumnModel().getColumn(2).setCellEditor(new PopupCellEditor());
        // The combo's items are replaced by setComboBoxData whenever data is set or rows change.
        table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(cmbJoin));

        // A double-click on column 2 opens the route selection only when editing is enabled and
        // the click hits an existing row. rowAtPoint gives -1 outside the rows, which the bounds
        // check rejects.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!reworkEditable) {
                    // rework editing not enabled
                    return;
                }
                if (e.getClickCount() != 2) {
                    return;
                }
                final int col = table.columnAtPoint(e.getPoint());
                if (2 != col) {
                    // other col
                    return;
                }

                final int row = table.rowAtPoint(e.getPoint());
                if (row < 0 || row >= model.getRowCount()) {
                    // not a valid row
                    return;
                }

                setReworkRoute(row);
            }
        });

        final JScrollPane scrollRew = new JScrollPane(table);
        scrollRew.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollRew.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        add(scrollRew, "grow, span 2, wrap");

        btnPlus.setFont(btnPlus.getFont().deriveFont(20));
        btnPlus.setPreferredSize(new Dimension(30, 30));
        btnPlus.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                addReworkRow();
            }
        });

        btnMinus.setFont(btnPlus.getFont().deriveFont(20));
        btnMinus.setPreferredSize(new Dimension(30, 30));
        btnMinus.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                removeReworkRow();
            }
        });

        // Applies the initial false flag, so both buttons start disabled.
        updateButtonStates();

        add(btnPlus, "hmax 30");
        add(btnMinus, "hmax 30");
    }

    private void updateButtonStates() {
        btnPlus.setEnabled(reworkEditable);
        btnMinus.setEnabled(reworkEditable);
    }

    private void removeReworkRow() {
        // A -1 index means no selection, so the user is asked to select a row instead.
        final int idx = table.getSelectedRow();
        if (idx < 0) {
            JOptionPane.showMessageDialog(ReworkAutoSetupPanel.this,
                    "<html>Please select first the line in the <b>Rework</b> table.</html>");
            return;
        }
        table.removeRow(idx);
    }

    private void addReworkRow() {
        // mainPDOpe comes from setData and may be null when no operation is chosen above, in which
        // case no row is added.
        if (mainPDOpe == null) {
            JOptionPane.showMessageDialog(ReworkAutoSetupPanel.this, "Please select first the Operation from the Erf-Branch table above.");
            return;
        }
        table.addRow(mainPDOpe);
    }

    private void setReworkRoute(final int row) {
        final String selectedReworkRoute = ReworkUtil.selectReworkRoute(this, service);
        // A null result leaves the cell unchanged. Otherwise column 2 is written and only that row
        // is repainted.
        if (selectedReworkRoute != null) {
            table.setValueAt(selectedReworkRoute, row, 2);
            model.fireTableRowsUpdated(row, row);
        }
    }

    private void setComboBoxData() {
        Vector<String> joinOpeNOs = new Vector<String>();
        // Each main PD operation adds its SV operation id in list order, with blank ids skipped.
        // Each call replaces the combo with a fresh model.
        for (final MainPDOperation ope : mainPD.getMainPDOperations()) {
            String operIdSv = ope.getPd().getSourcePD().getOperId_SV();

            if (!Helper.isStrBlank(operIdSv)) {
                joinOpeNOs.add(operIdSv);
            }
        }
        cmbJoin.setModel(new DefaultComboBoxModel<String>(joinOpeNOs));
    }

    @Override
    public String getTitle() {
        return "Rework";
    }

    @Override
    public void setData(ExportMainPD exportMainPD, MainPDOperation mainPDOpe, ErfsaService service) {
        this.mainPD = exportMainPD;
        this.mainPDOpe = mainPDOpe;
        this.service = service;
        // Read before updateButtonStates, so the buttons match the current configuration.
        reworkEditable = service.getConfigManager().isReworkEditable();
        model.setData(mainPD, service);
        updateButtonStates();
        setComboBoxData();
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // Column -1 is TableModelEvent.ALL_COLUMNS, used by insert, delete and whole-table events.
        // Those events and column 0 changes trigger a model refresh and a rebuild of the join
        // choices.
        if (-1 == e.getColumn() || 0 == e.getColumn()) {
            // Row Inserted/Removed
            model.fireTableDataChanged();
            setComboBoxData();
        }
    }
}
