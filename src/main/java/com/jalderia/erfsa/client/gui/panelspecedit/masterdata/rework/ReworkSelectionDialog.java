/*
 * Modal dialog that lists every route of type "Rework" from the main data manager in a one-column
 * table, narrows the list as the user types and reports the picked route. A document listener on
 * the filter field reapplies the row filter on each change. OK sets the status flag before
 * closing, while Cancel leaves it false. A caller shows the dialog, then reads getStatus and after
 * that getSelectedReworkRoute.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.rework;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.util.PopupCellEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class ReworkSelectionDialog extends JDialog {

	private static final long serialVersionUID = 4212788300700110852L;

	private ErfsaService erfsaService;

	/**
	 * Set to true only by OK and never reset here, so each new choice needs a fresh dialog.
	 */
	private boolean status = false;

	private DefaultTableModel model = new DefaultTableModel();
	private JTable table = new JTable(model);
	/**
	 * Built on the same model as the table, so filtering only hides rows in the view while the
	 * model keeps all routes.
	 */
	private TableRowSorter<TableModel> sorter = new TableRowSorter<>(model);
	private JTextField txtFilter = new JTextField();

	public ReworkSelectionDialog(Component c, ErfsaService erfsaService) {
		// The owner is the frame holding the given component, and the true flag makes the dialog
		// modal.
		super(JOptionPane.getFrameForComponent(c), "Choose Rework MainPD ID", true);
		this.erfsaService = erfsaService;
		initComponents();
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		setSize(400, 300);

		model.setColumnIdentifiers(new String[] { "Rework MainPD ID" });

		// Routes are loaded once, at construction.
		Vector<String> routes = erfsaService.getMainDataMgr().getRoutesByType("Rework");
		for (String route : routes) {
			model.addRow(new String[] { route });
		}
		table.setRowSorter(sorter);
		table.setDefaultEditor(Object.class, new PopupCellEditor());

		// filter
		JPanel pnlFilter = new JPanel(new BorderLayout());
		pnlFilter.add(new JLabel("Rework MainPD ID: "), BorderLayout.WEST);
		pnlFilter.add(txtFilter, BorderLayout.CENTER);
		add(pnlFilter, BorderLayout.NORTH);
		txtFilter.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				filter();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				filter();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				filter();
			}
		});

		add(new JScrollPane(table), BorderLayout.CENTER);

		// buttons
		JButton buttonCancel = new JButton("Cancel");
		buttonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JButton buttonOK = new JButton("OK");
		buttonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				status = true;
				dispose();
			}
		});

		JPanel pnlButtons = new JPanel();
		pnlButtons.add(buttonOK);
		pnlButtons.add(buttonCancel);
		add(pnlButtons, BorderLayout.SOUTH);
	}

	private void filter() {
		String txt = txtFilter.getText();
		// Empty text removes the filter so all routes show again.
		if (txt.isEmpty()) {
			sorter.setRowFilter(null);
		} else {
			// The typed text is used as a regular expression anchored at the start of the value,
			// so "RW" keeps only routes beginning with RW.
			sorter.setRowFilter(RowFilter.regexFilter("^" + txt));
		}
	}

	public boolean getStatus() {
		return status;
	}

	public String getSelectedReworkRoute() {
		Object o = null;

		// These are view indexes, and table.getValueAt maps them itself, so the value read matches
		// the visible sorted and filtered row.
		int row = table.getSelectedRow();
		int col = table.getSelectedColumn();
		if (row >= 0 && row < table.getRowCount() && col >= 0 && col < table.getColumnCount()) {
			o = table.getValueAt(row, col);
		}

		// With no selected cell the result is an empty string, even after OK.
		return (o == null) ? "" : o.toString();
	}
}
