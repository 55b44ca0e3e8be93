package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.RecipeParametersTableModel;
import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

import org.slf4j.LoggerFactory;

/**
 * <code>PanelPDRecipeParamsTab</code> is the panel containing
 * the "Recipe Parameters" tab of {@link PanelPD}.<br>
 * 
 * @see PanelPD
 * @see AbstractPanelPDTab
 */
public class PanelPDRecipeParamsTab extends AbstractPanelPDTab {
	private static final long serialVersionUID = -5774020934146336L;
	
	private static final String TITLE = "Recipe Parameters";

	private static final String BTN_ENABLE = "Enable";
	private static final String BTN_DISABLE = "Disable";

	/**
	 * The label of the recipe parameters
	 */
	private JLabel lblRecipeParameter = new JLabel("Recipe Parameters");

	/**
	 * The button that enables or disables the recipe parameters.
	 */
	private JButton btnEnableDisableRecipeParameters = new JButton(BTN_ENABLE);
	private RecipeParametersTableModel recipeParametersTableModel;
	private JTable tblRecipeParameters;

	/**
	 * Creates a new <code>PanelPDRecipeParamsTab</code>.
	 * 
	 * @param parent
	 *            the parent control (tabbed pane)
	 * @param service
	 *            the ERFSA Service bean the control connects to
	 */
	public PanelPDRecipeParamsTab(JTabbedPane parent, ErfsaService service, ISplittingServices splittingService) {
		super(parent, service, splittingService);
		recipeParametersTableModel = new RecipeParametersTableModel();
		tblRecipeParameters = new JTable(recipeParametersTableModel);
		initComponents();
	}

	private void initComponents() {
		setLayout(new MigLayout("fill, flowy", "[grow, fill]", "[][]"));
		add(lblRecipeParameter);
		JPanel pnlRecipeParameterAdd = new JPanel(new MigLayout("", "[][][grow][]", "[]"));
		pnlRecipeParameterAdd.add(btnEnableDisableRecipeParameters);
		add(pnlRecipeParameterAdd);

		btnEnableDisableRecipeParameters.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {

			// The button's current text is the toggle state: "Enable" fetches allowed parameters,
			// anything else clears them.
			String name = ((JButton) actionEvent.getSource()).getText();
			List<RecipeParameter> recipeParameters = new ArrayList<RecipeParameter>();

			if (BTN_ENABLE.equals(name)) {
				try {
					// Each allowed parameter for the PD's tool recipe becomes a row with an empty
					// value for the user to fill in.
					List<String> allowedParameters = m_service.getServerInterface().getAllowedRecipeParameters(pd.getToolRecipe());

					for (String allowedParameter : allowedParameters) {
						RecipeParameter recipeParameter = new RecipeParameter.RecipeParameterBuilder()
								.setName(allowedParameter).setValue("").createRecipeParameter();
						recipeParameters.add(recipeParameter);
					}

					recipeParametersTableModel.setData(recipeParameters);
					recipeParametersTableModel.fireTableDataChanged();

				// The button flips to "Disable" only when at least one parameter came back; an
				// empty result leaves it at "Enable".
				if (recipeParameters.size() > 0)
					// change the button name to disable as the tablerowpanel is active now and pd recipe parameter object
					// shall be available
					btnEnableDisableRecipeParameters.setText(BTN_DISABLE);
				} catch (RemoteException e) {
					// On a remote failure the list stays empty and is still stored on the PD
					// below, clearing any earlier parameters.
					LoggerFactory.getLogger(PanelPDRecipeParamsTab.class).error("Error fetching recipe parameters from database", e);
				}
			} else {
				// in case of disable button is clicked, the pd recipe
				// parameters should be set to an empty list
				btnEnableDisableRecipeParameters.setText(BTN_ENABLE);
				recipeParametersTableModel.setData(recipeParameters);
				recipeParametersTableModel.fireTableDataChanged();
			}
			// Both branches end by storing the new list on the PD and refreshing the asterisk in
			// the tab title.
			pd.setRecipeParameters(recipeParameters);
			updateTabTitle();
			}
		});

		JScrollPane myScrollPane = new JScrollPane(tblRecipeParameters, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		myScrollPane.setMinimumSize(new Dimension(400, 150));
		add(myScrollPane, "grow, span 2");
		// Makes a focus change end cell editing so a typed value is not left in the editor.
		tblRecipeParameters.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	}

	/**
	 * fetches Recipe parameters from Recipe Parameter Table Model
	 * 
	 */
	public List<RecipeParameter> getRecipeParametersFromTableModel(RecipeParametersTableModel rpTblModel) {
		// Column 0 holds the name and column 1 the value; null cells become empty strings.
		List<RecipeParameter> rps = new ArrayList<RecipeParameter>();
		int rPRowCnt = rpTblModel.getRowCount();
		for (int i = 0; i < rPRowCnt; i++) {
			String val = rpTblModel.getValueAt(i, 1) != null ? rpTblModel.getValueAt(i, 1).toString() : "";
			String name = rpTblModel.getValueAt(i, 0) != null ? rpTblModel.getValueAt(i, 0).toString() : "";

			RecipeParameter rp = new RecipeParameter.RecipeParameterBuilder().setName(name).setValue(val)
					.createRecipeParameter();
			rps.add(rp);
		}
		return rps;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public void setData(PDListMgr mgr, PD pd) {
		super.setData(mgr, pd);

		if (pd == null) {
			recipeParametersTableModel.setData(null);

		} else {
			// A missing list is shown as an empty table instead of clearing the model, and the
			// button text reflects whether parameters exist.
			recipeParametersTableModel.setData(pd.getRecipeParameters() != null ? pd.getRecipeParameters() : new ArrayList<RecipeParameter>());
			if (pd.getRecipeParameters() != null && pd.getRecipeParameters().size() > 0) {
				btnEnableDisableRecipeParameters.setText(BTN_DISABLE);
			} else {
				btnEnableDisableRecipeParameters.setText(BTN_ENABLE);
			}

		}
	}

	@Override
	public void getData() {
		RecipeParametersTableModel rpTblModel = (RecipeParametersTableModel) tblRecipeParameters.getModel();

		// Only an edit still in progress is pushed into the model and copied to the PD; without
		// one, the PD keeps the list already set on it.
		if (pd != null && tblRecipeParameters.isEditing()) {
			Component editCellComp = tblRecipeParameters.getEditorComponent();
			// The editor component is cast to JTextField, so every editable cell must use a text
			// field editor.
			rpTblModel.setValueAt(((JTextField) editCellComp).getText(), tblRecipeParameters.getEditingRow(), tblRecipeParameters.getEditingColumn());
			pd.setRecipeParameters(getRecipeParametersFromTableModel(rpTblModel));
			rpTblModel.setData(pd.getRecipeParameters());
			// Cancelling after the value has been stored in the model closes the editor without
			// applying it a second time.
			tblRecipeParameters.getCellEditor().cancelCellEditing();
		}
	}

	@Override
	public void setInputControls() {
		// Input is allowed only for a non-standard PD off the main flow that is not restricted to
		// standard processing.
		boolean enabled = !isPDRestrictedToStdProc() && pd != null
				&& !pd.isAtMainFlow() && !pd.isProcessedStandard();
		setInputControls(enabled);
	}
	
	private void setInputControls(boolean enabled) {
		lblRecipeParameter.setEnabled(enabled);

		btnEnableDisableRecipeParameters.setEnabled(enabled);
		tblRecipeParameters.setEnabled(enabled);

		if (enabled) {
			// Enabling sets the button to "Disable" when parameters are already present, else to
			// "Enable".
			btnEnableDisableRecipeParameters.setText(hasNonStdSettings() ? BTN_DISABLE : BTN_ENABLE);
		}

		updateTabTitle();
	}

	@Override
	public void processingTypeChanged(ProcessingTypeChangeEvent e) {
		// If we go to Standard it's possible we erase RecipeParameters (pd is not null then)...
		if (pd != null && 0 == e.getProcessingType()) {
			pd.setRecipeParameters(new ArrayList<RecipeParameter>());
			recipeParametersTableModel.setData(pd.getRecipeParameters());
			recipeParametersTableModel.fireTableDataChanged();
		}
			
		// ...but this tab should be inputable only in Non Std
		boolean enabled = pd != null && !pd.isAtMainFlow() && 1 == e.getProcessingType();
		setInputControls(enabled);
	}
	
	@Override
	public boolean onProcessingTypeWillChange(ProcessingTypeChangeEvent e) {
		// changing the processing type is only allowed if there are no recipe parameters
		if (pd.getRecipeParameters() == null || pd.getRecipeParameters().isEmpty())
			return true;
		
		return false;
	}
	
	@Override
	public boolean hasNonStdSettings() {
		return pd != null && pd.getRecipeParameters() != null && !pd.getRecipeParameters().isEmpty();
	}
}
