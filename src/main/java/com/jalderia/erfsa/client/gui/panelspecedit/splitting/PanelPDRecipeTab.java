/*
 * Edits the recipe side of one PD in a Swing tab laid out with MigLayout. setData fills the
 * controls from the PD with the updating flag raised, so the item listener stays quiet. getData
 * writes back only the values that differ, and setInputControls enables controls from the
 * processing type and kind of recipe. A switch of processing type goes through
 * changeProcessingType: the ProcessingTypeChangeListeners may veto it; otherwise the fields are
 * reset, written to the PD, and the listeners told. An auto-separate event switches a standard PD
 * to non-standard through the same path.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import com.jalderia.erfsa.bl.splitting.AUTOMATIONTYPE;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.RECIPEMODE;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.util.UIFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * The "Recipe" tab of {@link PanelPD}: standard or non-standard processing of the PD, and for
 * non-standard processing the kind of recipe, the logical and the equipment recipe, the tools,
 * the tool-critical flag; also the automation type.
 * <br>
 * A change of the processing type is first offered to the listeners (each may veto it), then
 * applied and announced to them.
 */
public class PanelPDRecipeTab extends AbstractPanelPDTab implements AutoSeparateChangedListener {
	private static final long serialVersionUID = 1L;

	private static final String TITLE = "Recipe";
	/**
	 * Placeholder put into recipe and tool fields for standard processing; getData stores it in
	 * the PD like any other text.
	 */
	private static final String PER_SPEC = "perSpec";
	/**
	 * Placeholder logical recipe for the engineering-recipe-select kind.
	 */
	private static final String TBD = "TBD";

	/** the kinds of recipe a PD may have */
	public static final String[] ARRKINDSOFRECIPE = { RECIPEMODE.STANDARD_STRING, RECIPEMODE.NONSTANDARDPROD_STRING,
			RECIPEMODE.ENGRECIPESELECT_STRING, RECIPEMODE.ERS_AUTO_STRING, RECIPEMODE.OFFLINE_STRING };

	/**
	 * Choices of the automation type combo; select may append a value outside this list.
	 */
	private static final String[] AUTOMATIONTYPES = { AUTOMATIONTYPE.UNDEFINED_STRING, AUTOMATIONTYPE.AUTO3_STRING,
			AUTOMATIONTYPE.NONAUTO3_STRING, AUTOMATIONTYPE.COMPLETELY_DISABLED };

	private JRadioButton rbStandard = new JRadioButton("Standard processing");
	private JRadioButton rbNonStandard = new JRadioButton("NON standard processing");
	private JLabel lblKindOfRecipe = new JLabel("Kind of recipe:");
	private JComboBox cmbKindOfRecipe = new JComboBox(ARRKINDSOFRECIPE);
	private JLabel lblLogicalRecipe = new JLabel("Logical recipe:");
	private JTextField txtLogicalRecipe = UIFactory.createGeneralPurposeTextField(64);
	private JLabel lblEqpRecipe = new JLabel("Equipment recipe:");
	private JTextField txtEqpRecipe = UIFactory.createGeneralPurposeTextField(64);
	private JLabel lblTools = new JLabel("Tools:");
	private JTextField txtTools = UIFactory.createGeneralPurposeTextField(2000);
	private JButton btnTools = new JButton("...");
	private JCheckBox chkToolCritical = new JCheckBox("Tool critical");
	private JLabel lblAutomationType = new JLabel("Automation type:");
	private JComboBox cmbAutomationType = new JComboBox(AUTOMATIONTYPES);

	/** 0 = standard, 1 = non-standard processing */
	private int processingType = 0;
	/** set while the controls are filled from the PD, so their listeners do not react */
	private boolean updating = false;

	/**
	 * initComponents wires the listeners before any PD is set, so the tab starts with pd null and
	 * processingType 0.
	 */
	public PanelPDRecipeTab(JTabbedPane parent, ErfsaService service, ISplittingServices splittingService) {
		super(parent, service, splittingService);
		initComponents();
	}

	private void initComponents() {
		// Three columns: labels, a growing field column, and a third column used only by the tools
		// button. The radio buttons span all three, and the tool-critical box skips the label
		// column.
		setLayout(new MigLayout("", "[][grow, fill][]", "[][][][][][][][]"));
		ButtonGroup group = new ButtonGroup();
		group.add(rbStandard);
		group.add(rbNonStandard);
		add(rbStandard, "span 3, wrap");
		add(rbNonStandard, "span 3, wrap");
		add(lblKindOfRecipe);
		add(cmbKindOfRecipe, "wrap");
		add(lblLogicalRecipe);
		add(txtLogicalRecipe, "wrap");
		add(lblEqpRecipe);
		add(txtEqpRecipe, "wrap");
		add(lblTools);
		add(txtTools);
		add(btnTools, "wrap");
		add(chkToolCritical, "skip 1, wrap");
		add(lblAutomationType);
		add(cmbAutomationType, "wrap");

		// Action listeners fire on user clicks but not on setSelected, so showProcessingType can
		// move the buttons without re-entering changeProcessingType.
		rbStandard.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				changeProcessingType(0);
			}
		});
		rbNonStandard.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				changeProcessingType(1);
			}
		});
		cmbKindOfRecipe.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only user-driven selections count: updating masks programmatic fills, and the
				// DESELECTED event of the old item is ignored, so each change runs once.
				if (!updating && e.getStateChange() == ItemEvent.SELECTED) {
					changedKindOfRecipe((String) e.getItem());
					setInputControls();
				}
			}
		});
		btnTools.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chooseTools();
			}
		});
	}

	/**
	 * Asks the listeners, then switches the processing type and tells them.
	 */
	private void changeProcessingType(int newType) {
		// Nothing is done without a PD, or when the clicked button already shows the type in
		// force; clicking an already selected radio button still fires an action.
		if (pd == null || newType == processingType) {
			return;
		}
		// The event carries the new type and then the old one; the same instance goes to the veto
		// round and to the announcement.
		ProcessingTypeChangeEvent e = new ProcessingTypeChangeEvent(this, newType, processingType);
		// The first listener that returns false vetoes the switch: a warning is shown, the buttons
		// are set back to the old type, later listeners are not asked, and processingType stays as
		// it was.
		for (ProcessingTypeChangeListener l : listenerList.getListeners(ProcessingTypeChangeListener.class)) {
			if (!l.onProcessingTypeWillChange(e)) {
				JOptionPane.showMessageDialog(this, "The processing type cannot be changed while other tabs hold non-standard settings.",
						"Change processing type", JOptionPane.WARNING_MESSAGE);
				showProcessingType(processingType);
				return;
			}
		}
		processingType = newType;
		// updating is raised so that setSelectedItem below does not run changedKindOfRecipe; the
		// standard branch sets the fields itself.
		updating = true;
		// Standard processing resets the kind, both recipes and the tools to the standard values
		// and clears tool critical; for example, tools "T1" becomes "perSpec".
		if (newType == 0) {
			cmbKindOfRecipe.setSelectedItem(RECIPEMODE.STANDARD_STRING);
			txtLogicalRecipe.setText(PER_SPEC);
			txtEqpRecipe.setText(PER_SPEC);
			txtTools.setText(PER_SPEC);
			chkToolCritical.setSelected(false);
		} else if (PER_SPEC.equals(txtTools.getText())) {
			// non-standard processing with the standard recipe needs a tool limitation
			txtTools.setText("");
		}
		updating = false;
		// The PD is written before the listeners are told, so it already holds the new field
		// values when processingTypeChanged runs. For a PD at the main flow, getData writes
		// nothing.
		getData();
		for (ProcessingTypeChangeListener l : listenerList.getListeners(ProcessingTypeChangeListener.class)) {
			l.processingTypeChanged(e);
		}
		setInputControls();
	}

	/**
	 * Fills the recipe fields with what the kind of recipe implies.
	 */
	private void changedKindOfRecipe(String kind) {
		// STANDARD puts perSpec into both recipes; ENGRECIPESELECT sets the logical recipe to TBD
		// and blanks the equipment recipe; any other kind blanks both. Tools and the PD are not
		// touched here.
		if (RECIPEMODE.STANDARD_STRING.equals(kind)) {
			txtLogicalRecipe.setText(PER_SPEC);
			txtEqpRecipe.setText(PER_SPEC);
		} else if (RECIPEMODE.ENGRECIPESELECT_STRING.equals(kind)) {
			txtLogicalRecipe.setText(TBD);
			txtEqpRecipe.setText("");
		} else {
			txtLogicalRecipe.setText("");
			txtEqpRecipe.setText("");
		}
	}

	private void chooseTools() {
		// Needs a PD: the button is enabled only in non-standard mode, which requires pd to be
		// set. The current tools text is passed as the starting value, and a null result leaves
		// the field as it is.
		String tools = splittingService.chooseEntity("Choose tools", txtTools.getText(), true, false, false, false, pd.getOperId(),
				pd.getNamePD());
		if (tools != null) {
			txtTools.setText(tools);
		}
	}

	/**
	 * Both buttons are set explicitly; setSelected fires no action event, so this does not loop
	 * back into changeProcessingType.
	 */
	private void showProcessingType(int type) {
		rbStandard.setSelected(type == 0);
		rbNonStandard.setSelected(type == 1);
	}

	public void addProcessingTypeChangeListener(ProcessingTypeChangeListener l) {
		listenerList.add(ProcessingTypeChangeListener.class, l);
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public void setData(PDListMgr mgr, PD pd) {
		// updating stays raised throughout, so the combo events from setSelectedItem and from the
		// model swap in select cannot run changedKindOfRecipe and overwrite the recipe texts just
		// loaded.
		super.setData(mgr, pd);
		updating = true;
		if (pd == null) {
			processingType = 0;
			cmbKindOfRecipe.setSelectedItem(RECIPEMODE.STANDARD_STRING);
			txtLogicalRecipe.setText("");
			txtEqpRecipe.setText("");
			txtTools.setText("");
			chkToolCritical.setSelected(false);
			cmbAutomationType.setSelectedItem(AUTOMATIONTYPE.UNDEFINED_STRING);
		} else {
			// The type is derived from the PD, and the buttons are set once, after both branches.
			processingType = pd.isProcessedStandard() ? 0 : 1;
			select(cmbKindOfRecipe, ARRKINDSOFRECIPE, pd.getKindOfRecipe());
			txtLogicalRecipe.setText(pd.getSVLogicalRecipe());
			txtEqpRecipe.setText(pd.getToolRecipe());
			txtTools.setText(pd.getToolId());
			chkToolCritical.setSelected(pd.isToolCritical());
			select(cmbAutomationType, AUTOMATIONTYPES, pd.getAutomationType());
		}
		showProcessingType(processingType);
		updating = false;
	}

	@Override
	public void getData() {
		// A PD at the main flow is never written from this tab; setInputControls also disables its
		// controls.
		if (pd == null || pd.isAtMainFlow()) {
			return;
		}
		// only what was changed is written, so showing a PD leaves it as it is
		if (!StringUtils.equals(pd.getKindOfRecipe(), (String) cmbKindOfRecipe.getSelectedItem()))
			pd.setKindOfRecipe((String) cmbKindOfRecipe.getSelectedItem());
		// defaultString maps a null PD value to empty. A null recipe shown as an empty field
		// therefore counts as unchanged and stays null in the PD.
		if (!StringUtils.defaultString(pd.getSVLogicalRecipe()).equals(txtLogicalRecipe.getText()))
			pd.setSVLogicalRecipe(txtLogicalRecipe.getText());
		if (!StringUtils.defaultString(pd.getToolRecipe()).equals(txtEqpRecipe.getText()))
			pd.setToolRecipe(txtEqpRecipe.getText());
		if (!StringUtils.defaultString(pd.getToolId()).equals(txtTools.getText()))
			pd.setToolId(txtTools.getText());
		// Tool critical is written on every call, unlike the other fields.
		pd.setToolCritical(chkToolCritical.isSelected());
		// StringUtils.equals is null-safe, so a null automation type against a null selection
		// counts as no change.
		if (!StringUtils.equals(pd.getAutomationType(), (String) cmbAutomationType.getSelectedItem()))
			pd.setAutomationType((String) cmbAutomationType.getSelectedItem());
	}

	/**
	 * Selects the value; a value that is not among the choices (an old kind of recipe) is added,
	 * so it is shown and kept until it is changed.
	 */
	private static void select(JComboBox combo, String[] choices, String value) {
		// A fresh model is built on each call, so a value added for one PD is gone for the next.
		// Example: an unknown kind "OLD" becomes the sixth entry and is selected; a null value
		// selects nothing.
		DefaultComboBoxModel model = new DefaultComboBoxModel(choices);
		if (value != null && model.getIndexOf(value) < 0)
			model.addElement(value);
		model.setSelectedItem(value);
		combo.setModel(model);
	}

	@Override
	public void setInputControls() {
		// editable needs a PD away from the main flow, and nonStd additionally needs type 1.
		// Example: non-standard with ENGRECIPESELECT enables the logical recipe but not the
		// equipment recipe; with the STANDARD kind both recipes stay disabled while the tools stay
		// editable.
		boolean editable = pd != null && !pd.isAtMainFlow();
		boolean nonStd = editable && processingType == 1;
		String kind = (String) cmbKindOfRecipe.getSelectedItem();

		// isPDRestrictedToStdProc can lock both radio buttons while the automation type stays
		// editable.
		rbStandard.setEnabled(editable && !isPDRestrictedToStdProc());
		rbNonStandard.setEnabled(editable && !isPDRestrictedToStdProc());
		lblKindOfRecipe.setEnabled(nonStd);
		cmbKindOfRecipe.setEnabled(nonStd);
		boolean recipesEditable = nonStd && !RECIPEMODE.STANDARD_STRING.equals(kind);
		lblLogicalRecipe.setEnabled(recipesEditable);
		txtLogicalRecipe.setEnabled(recipesEditable);
		lblEqpRecipe.setEnabled(recipesEditable && !RECIPEMODE.ENGRECIPESELECT_STRING.equals(kind));
		txtEqpRecipe.setEnabled(recipesEditable && !RECIPEMODE.ENGRECIPESELECT_STRING.equals(kind));
		lblTools.setEnabled(nonStd);
		txtTools.setEnabled(nonStd);
		btnTools.setEnabled(nonStd);
		chkToolCritical.setEnabled(nonStd);
		lblAutomationType.setEnabled(editable);
		cmbAutomationType.setEnabled(editable);
		updateTabTitle();
	}

	@Override
	public void processingTypeChanged(ProcessingTypeChangeEvent e) {
		// Takes over a type announced from elsewhere: only the field, the buttons and the enabling
		// change. The recipe fields and the PD are not reset, and no veto is asked.
		processingType = e.getProcessingType();
		showProcessingType(processingType);
		setInputControls();
	}

	@Override
	public boolean hasNonStdSettings() {
		// Depends only on the type and a loaded PD, not on what the recipe fields hold.
		return pd != null && processingType == 1;
	}

	/**
	 * Auto separation needs non-standard processing: a standard PD is switched over.
	 */
	@Override
	public void autoSeparateChanged(AutoSeparateChangedEvent e) {
		// Only a standard PD is switched. The button is selected by hand because setSelected fires
		// no action, then the vetoable path runs, which puts the buttons back if a listener
		// refuses.
		if (processingType == 0) {
			rbNonStandard.setSelected(true);
			changeProcessingType(1);
		}
	}
}
