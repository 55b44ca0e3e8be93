/*
 * Lets the user attach litho recipe parameters to the shown PD. The combo box is filled once from
 * the server's parameter list, and only when the controls are first enabled. Add appends a new
 * entry built from the chosen parameter, with an empty value, and skips names the PD already has.
 * Remove deletes the selected rows. Because the table model is bound to the PD's own list, getData
 * only has to commit a running cell edit. Switching the PD to standard processing replaces a
 * non-empty list with an empty one.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.splitting.litho;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.RecipeParametersTableModel;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.AbstractPanelPDTab;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.ISplittingServices;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.ProcessingTypeChangeEvent;
import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

import org.slf4j.LoggerFactory;

/**
 * The "Litho Parameters" tab of the PD details: the litho recipe parameters of a non-standard PD,
 * chosen from the litho parameters the server knows, each with a value.
 */
public class PanelPDLithoParamsTab extends AbstractPanelPDTab {
	private static final long serialVersionUID = 1L;

	private static final String TITLE = "Litho Parameters";

	private JLabel lblLithoParameters = new JLabel(TITLE);
	/**
	 * Its entries are added in the order of availableParameters, so a combo index is also an index
	 * into that list (addParameter relies on this).
	 */
	private JComboBox cmbParameters = new JComboBox();
	private JButton btnAdd = new JButton("Add");
	private JButton btnRemove = new JButton("Remove");
	private RecipeParametersTableModel tableModel = new RecipeParametersTableModel();
	private JTable tblParameters = new JTable(tableModel);

	/** the litho parameters the server knows; loaded once */
	private List<RecipeParameter> availableParameters;

	public PanelPDLithoParamsTab(JTabbedPane parent, ErfsaService service, ISplittingServices splittingService) {
		super(parent, service, splittingService);
		initComponents();
	}

	private void initComponents() {
		setLayout(new MigLayout("fill, flowy", "[grow, fill]", "[][][grow]"));
		add(lblLithoParameters);
		JPanel pnlAdd = new JPanel(new MigLayout("", "[][][]", "[]"));
		pnlAdd.add(cmbParameters);
		pnlAdd.add(btnAdd);
		pnlAdd.add(btnRemove);
		add(pnlAdd);
		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The index is -1 when the combo is empty or nothing is chosen; addParameter then
				// does nothing.
				addParameter(cmbParameters.getSelectedIndex());
			}
		});
		btnRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeSelectedParameters();
			}
		});
		JScrollPane scroll = new JScrollPane(tblParameters, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll.setMinimumSize(new Dimension(400, 150));
		add(scroll, "grow");
		// A cell edit is ended when the table loses focus, for example when Add or Remove is
		// clicked.
		tblParameters.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	}

	private void loadAvailableParameters() {
		// Once loaded, the list is never fetched again. After a failed fetch it stays null and the
		// combo keeps its empty model, so the next enabling tries again.
		if (availableParameters != null) {
			return;
		}
		try {
			availableParameters = m_service.getServerInterface().getLithoRecipeParameters();
		} catch (RemoteException e) {
			LoggerFactory.getLogger(PanelPDLithoParamsTab.class).error("Error fetching litho parameters", e);
			return;
		}
		DefaultComboBoxModel names = new DefaultComboBoxModel();
		for (RecipeParameter rp : availableParameters) {
			names.addElement(rp.getName());
		}
		cmbParameters.setModel(names);
	}

	/**
	 * Adds the parameter (with an empty value) unless the PD has it already.
	 */
	private void addParameter(int index) {
		if (pd == null || index < 0) {
			return;
		}
		RecipeParameter parameter = availableParameters.get(index);
		// A PD without a list gets a new one, and the model is rebound because it was last given
		// null for this PD.
		if (pd.getLithoRecipeParams() == null) {
			pd.setLithoRecipeParams(new ArrayList<RecipeParameter>());
			tableModel.setData(pd.getLithoRecipeParams());
		}
		// The duplicate check is by name: adding "X" twice leaves one "X" row.
		for (RecipeParameter rp : pd.getLithoRecipeParams()) {
			if (rp.getName().equals(parameter.getName())) {
				return;
			}
		}
		RecipeParameter rp = new RecipeParameter(parameter);
		rp.setValue("");
		pd.getLithoRecipeParams().add(rp);
		tableModel.fireTableDataChanged();
		updateTabTitle();
	}

	private void removeSelectedParameters() {
		if (pd == null) {
			return;
		}
		// A running edit is committed before any rows shift, so it lands on the row it was made
		// in.
		stopEditing();
		if (pd.getLithoRecipeParams() == null) {
			return;
		}
		int[] rows = tblParameters.getSelectedRows();
		// Rows are removed from the highest index down: for selected rows {1, 3}, row 3 goes
		// first, so row 1 still points at the right entry.
		for (int i = rows.length - 1; i >= 0; i--) {
			pd.getLithoRecipeParams().remove(rows[i]);
		}
		tableModel.fireTableDataChanged();
		updateTabTitle();
	}

	private void stopEditing() {
		if (tblParameters.isEditing()) {
			tblParameters.getCellEditor().stopCellEditing();
		}
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public void setData(PDListMgr mgr, PD pd) {
		super.setData(mgr, pd);
		// the model works on the PD's own list, so the edits go straight into the PD
		tableModel.setData(pd != null ? pd.getLithoRecipeParams() : null);
	}

	@Override
	public void getData() {
		// Nothing else needs copying back, because the model edits the PD's list directly.
		stopEditing();
	}

	@Override
	public void setInputControls() {
		// Enabled only for a PD that is not restricted to standard processing, not on the main
		// flow and not processed standard.
		setInputControls(!isPDRestrictedToStdProc() && pd != null && !pd.isAtMainFlow() && !pd.isProcessedStandard());
	}

	private void setInputControls(boolean enabled) {
		if (enabled) {
			// The server is asked for parameters only when the controls are enabled.
			loadAvailableParameters();
		}
		lblLithoParameters.setEnabled(enabled);
		cmbParameters.setEnabled(enabled);
		btnAdd.setEnabled(enabled);
		btnRemove.setEnabled(enabled);
		tblParameters.setEnabled(enabled);
		updateTabTitle();
	}

	@Override
	public void processingTypeChanged(ProcessingTypeChangeEvent e) {
		// standard processing has no litho parameters
		if (pd != null && 0 == e.getProcessingType() && hasNonStdSettings()) {
			// Only a PD that actually has parameters gets its list replaced, and the model is
			// rebound to the new empty list.
			pd.setLithoRecipeParams(new ArrayList<RecipeParameter>());
			tableModel.setData(pd.getLithoRecipeParams());
		}
		// Type 1 (non-standard) enables the controls for a PD off the main flow; type 0 disables
		// them.
		setInputControls(pd != null && !pd.isAtMainFlow() && 1 == e.getProcessingType());
	}

	@Override
	public boolean hasNonStdSettings() {
		return pd != null && pd.getLithoRecipeParams() != null && !pd.getLithoRecipeParams().isEmpty();
	}
}
