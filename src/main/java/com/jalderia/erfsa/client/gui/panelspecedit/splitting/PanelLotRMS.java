/*
 * Edits the recipe and processing settings of one Lot inside a Swing panel: setData loads a lot
 * into the widgets, the user edits them, and getData writes the values back into the same Lot
 * object. The held lot decides the state: with no lot, every control is disabled and reset to
 * defaults. setInputControls then enables or disables controls from the lot's permissions, the
 * standard/non-standard checkboxes and the selected recipe kind. The checkbox listeners and
 * combo-box item events both rewrite the text fields and then call setInputControls again, so each
 * edit recomputes which controls are enabled.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import com.jalderia.erfsa.bl.splitting.Lot;
import com.jalderia.erfsa.client.gui.util.UIFactory;
import com.jalderia.erfsa.util.Helper;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanelLotRMS extends JPanel implements ItemListener {
	private Logger logger = LoggerFactory.getLogger(PanelLotRMS.class);
	private static final String LOG_FUNC3 = "getData() m_lot=";
	private static final String SET_DATA_LOT = "setData lot=";
	private static final String LOCAL = "Local";
	private static final String N_A = "N/A";
	private static final String LOG_FUNC2 = "changedRecipeType sSelectedRecipeType=";
	private static final String LOG_FUNC1 = "setStd_NonStd_Processing standard=";
	private static final String LOCK_TXT_ENTRIES = "lockTxtEntries";
	private static final String CB_REC_KIND_NAME = "RecipeKind";
	/**
	 * Lot being edited; null means no lot is loaded, which setInputControls uses to disable every
	 * control.
	 */
	private Lot m_lot;

	private JTextField m_txtEntityName = UIFactory.createGeneralPurposeTextField(new JTextField("", 20));
	private JTextField m_txtLogicalRecipeId = UIFactory.createGeneralPurposeTextField(new JTextField("", 20));
	private JTextField m_txtEqpRecipeId = UIFactory.createGeneralPurposeTextField(new JTextField("", 20));
	private JTextArea m_txtInstructions = UIFactory.createGeneralPurposeTextArea(new JTextArea("", 5, 35), 500);

	private JLabel m_lblRecipeType = new JLabel("Recipe Type");
	private JLabel m_lblLogicalRecipe = new JLabel("Logical Recipe Id");
	private JButton m_btnEntity = new JButton("Tool Id");
	private JLabel m_lblEqpRecId = new JLabel("SiView Eqp. Recipe Id");
	private JLabel m_lblInstructions = new JLabel("Instructions");
	private ComboBoxRecipeKind m_cbRecipeKind = new ComboBoxRecipeKind();
	private JCheckBox m_chkStdProcessing = new JCheckBox("Standard Processing");
	private JCheckBox m_chkNONStdProcessing = new JCheckBox("NON Standard Processing");
	private ToolCritical m_chkToolCritical = new ToolCritical();

	private JPanel m_recipePanel1 = new JPanel();
	private JPanel m_recipePanel2 = new JPanel();

	/**
	 * Order matters: index 0, "STANDARD", is the combo box's initial selection.
	 */
	private static final String[] m_arrKindsOfRecipe = { "STANDARD", "NONSTANDARD_PROD", "LOCAL", };

	private ISplittingServices m_SplittingService;

	/**
	 * @param splittingSrv
	 */
	public PanelLotRMS(ISplittingServices splittingSrv) {
		try {
			m_SplittingService = splittingSrv;
			// jbInit runs before the checkbox listeners are attached, so its
			// updateData/setInputControls pass fires no checkbox actions; m_lot is still null
			// here, so all controls start reset and disabled.
			jbInit();

			// ActionListener for CheckBoxes
			m_chkStdProcessing.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setStd_NonStd_Processing(true);
				}
			});
			m_chkNONStdProcessing.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setStd_NonStd_Processing(false);
				}
			});
		} catch (Exception e) {
			logger.error("PanelLotRMS", e);
		}
	}

	private void jbRecipeInit() {
		// Registers this panel so that selection changes in the recipe-kind combo reach
		// itemStateChanged, which fills the text fields with the defaults for that kind.
		m_cbRecipeKind.addItemListener(this);

		m_recipePanel1.setLayout(new BoxLayout(m_recipePanel1, BoxLayout.X_AXIS));
		m_recipePanel1.add(m_lblLogicalRecipe);
		m_recipePanel1.add(m_cbRecipeKind);

		m_recipePanel2.setLayout(new BorderLayout());
		m_recipePanel2.add(m_lblInstructions, "Center");
	}

	/**
	 * lockInputFieldsOfLot
	 */
	private void lockTxtEntries() {
		logger.info(LOCK_TXT_ENTRIES);
		m_cbRecipeKind.setEnabled(false);
		m_txtEntityName.setEnabled(false);
		m_txtLogicalRecipeId.setEnabled(false);
		m_txtEqpRecipeId.setEnabled(false);
		m_chkNONStdProcessing.setEnabled(false);
	}

	/**
	 * setStdProcessing
	 *
	 * @param standard
	 *            boolean
	 */
	private void setStd_NonStd_Processing(boolean standard) {
		logger.debug(LOG_FUNC1 + standard);
		// Setting the combo to "STANDARD" fires itemStateChanged synchronously when the selection
		// changes; that clears the entity field, and the next line then puts "perSpec" back. The
		// two lines must stay in this order.
		if (standard) {
			m_chkNONStdProcessing.setSelected(false);
			m_chkStdProcessing.setSelected(true);
			m_cbRecipeKind.setSelectedItem("STANDARD");
			m_txtEntityName.setText("perSpec");
			m_chkToolCritical.setSelected(false);
		} else {
			m_chkNONStdProcessing.setSelected(true);
			m_chkStdProcessing.setSelected(false);
			// Clears the entity only if it still holds the "perSpec" placeholder under a STANDARD
			// kind, so an entity the user typed survives switching to non-standard.
			if (m_cbRecipeKind.getSelectedItem().equals("STANDARD") && m_txtEntityName.getText().equals("perSpec")) {
				m_txtEntityName.setText("");
			}
		}
		setInputControls();
		return;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() instanceof JComboBox & ((JComboBox) e.getSource()).getName() == CB_REC_KIND_NAME)
			if (e.getStateChange() == ItemEvent.SELECTED) {
				// Reacts only to the SELECTED half of a selection change, so each new kind resets
				// the fields once.
				changedRecipeType((String) e.getItem());
				setInputControls();
			}
	}

	private void changedRecipeType(String sSelectedRecipeType) {
		logger.debug(LOG_FUNC2 + sSelectedRecipeType);
		// Each kind writes its default ids. STANDARD puts "perSpec" into both recipe ids, LOCAL
		// puts "N/A" and "Local", and NONSTANDARD_PROD clears them. Every branch clears the
		// entity, and any other value leaves the fields untouched.
		if (sSelectedRecipeType.equals("STANDARD")) {
			m_txtLogicalRecipeId.setText("perSpec");
			m_txtEntityName.setText("");
			m_txtEqpRecipeId.setText("perSpec");
		} else if (sSelectedRecipeType.equals("NONSTANDARD_PROD")) {
			m_txtLogicalRecipeId.setText("");
			m_txtEntityName.setText("");
			m_txtEqpRecipeId.setText("");
		} else if (sSelectedRecipeType.equals("LOCAL")) {
			m_txtLogicalRecipeId.setText(N_A);
			m_txtEntityName.setText("");
			m_txtEqpRecipeId.setText(LOCAL);
		}
	}

	private void jbInit() {
		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(0, 5, 0, 0);

		// ///////////////////////JPanel for Recipe Management///////////////////////
		jbRecipeInit();
		jbEntityButtonInit();
		addComponent(new RecEntPanel(), constraints, 0, 0, 2, 3);

		updateData();
		setInputControls();
	}

	private void setInputControls() {
		// First pass: every control is enabled exactly when a lot is loaded; the later checks only
		// disable, never re-enable.
		m_txtEntityName.setEnabled((m_lot != null));
		m_txtInstructions.setEnabled((m_lot != null));
		m_txtLogicalRecipeId.setEnabled((m_lot != null));
		m_txtEqpRecipeId.setEnabled((m_lot != null));
		m_cbRecipeKind.setEnabled((m_lot != null));
		m_btnEntity.setEnabled((m_lot != null));
		m_lblRecipeType.setEnabled((m_lot != null));
		m_lblInstructions.setEnabled((m_lot != null));
		m_lblLogicalRecipe.setEnabled((m_lot != null));
		m_lblEqpRecId.setEnabled((m_lot != null));
		m_chkNONStdProcessing.setEnabled((m_lot != null));
		m_chkStdProcessing.setEnabled((m_lot != null));
		m_chkToolCritical.setEnabled(m_lot != null);

		if (m_lot == null)
			return;

		// A lot that may not use non-standard processing cannot switch between the two processing
		// modes.
		if (!m_lot.mayProcessNonStd()) {
			m_chkNONStdProcessing.setEnabled(false);
			m_chkStdProcessing.setEnabled(false);
		}

		// Standard processing fixes the recipe values, so every recipe field and the critical flag
		// are locked. Example: lot loaded, non-standard selected, kind LOCAL, mayProcessNonStd
		// true: the entity, combo, critical flag and instructions stay enabled, and both recipe
		// ids are disabled.
		if (m_chkStdProcessing.isSelected()) {
			m_cbRecipeKind.setEnabled(false);
			m_txtEntityName.setEnabled(false);
			m_txtLogicalRecipeId.setEnabled(false);
			m_txtEqpRecipeId.setEnabled(false);
			m_chkToolCritical.setEnabled(false);
		} else {
			String sSelectedRecipeType = (String) m_cbRecipeKind.getSelectedItem();
			if (sSelectedRecipeType.equals("STANDARD")) {
				m_txtLogicalRecipeId.setEnabled(false);
				m_txtEqpRecipeId.setEnabled(false);
			} else if (sSelectedRecipeType.equals("NONSTANDARD_PROD")) {
				// recipe ids stay editable
			} else if (sSelectedRecipeType.equals("LOCAL")) {
				m_txtLogicalRecipeId.setEnabled(false);
				m_txtEqpRecipeId.setEnabled(false);
			}
			// Extra lock for non-standard mode on a lot without non-standard permission: combo,
			// entity, ids and the non-standard checkbox are disabled.
			if (!m_lot.mayProcessNonStd()) {
				lockTxtEntries();
			}
		}
	}

	public void jbEntityButtonInit() {
		m_btnEntity.setAlignmentX(0F);
		m_btnEntity.setToolTipText("Click to choose entity for selected Lot in selected PD");
		m_btnEntity.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The button shows an error dialog and nothing else; it does not change the lot or
				// the fields.
				JOptionPane.showMessageDialog(null, "This function is not working anymore for old style ERFs",
						"Depricated", JOptionPane.ERROR_MESSAGE);
			}

			/**
			 * appendNewEntitys appends all new entity to all existing entitys
			 */
			private void appendNewEntitys(String[] allNewEntities, AbstractDocument ad, int offs)
					throws BadLocationException {
				if (allNewEntities == null || allNewEntities.length == 0) {
					return;
				}
				if (ad == null) {
					return;
				}

				// Re-reads the document text on each pass, so entities added earlier in the same
				// array also count as duplicates. Example: text "A,B", offs 3, input {"B","C"}: B
				// matches a token and is skipped; for C a comma goes in at 3 and C at 4, giving
				// "A,B,C".
				for (int i = 0; i < allNewEntities.length; i++) {
					String actTxt = ad.getText(0, ad.getLength());
					boolean alreadyExist = false;
					StringTokenizer st = new StringTokenizer(actTxt, ",");
					// An empty entry skips the duplicate scan, so alreadyExist stays false for it.
					if (!Helper.isStrEmpty(allNewEntities[i])) {
						while (st.hasMoreTokens())
							if (allNewEntities[i].equals(st.nextToken()))
								alreadyExist = true;
					}

					if (alreadyExist == false) {
						if (!Helper.isStrEmpty(actTxt)) {
							// A separator goes in only when the document already has text, so the
							// first entity has no leading comma.
							ad.insertString(offs++, ",", null);
						}
						ad.insertString(offs, allNewEntities[i], null);
						offs += allNewEntities[i].length();
					}
				}
			}

		});
	}

	public void setData(Lot lot) {
		logger.info(SET_DATA_LOT + lot);
		// The lot is stored before updateData and setInputControls because both read m_lot.
		m_lot = lot;
		updateData();
		setInputControls();
	}

	public void getData() {
		if (m_lot != null) {
			logger.info(LOG_FUNC3 + m_lot.getLotname());
			// Deleted or joined lots keep their entity, recipe ids and critical flag. Instructions
			// and recipe kind are written back for every loaded lot.
			if (!m_lot.isDelFlag() && !m_lot.isJoined()) {
				m_lot.setEntity(m_txtEntityName.getText());
				m_lot.setEqpRecipeId(m_txtEqpRecipeId.getText());
				m_lot.setLogicalRecipeId(m_txtLogicalRecipeId.getText());
				m_lot.setToolCritical(m_chkToolCritical.isSelected());
			}
			m_lot.setInstructions(m_txtInstructions.getText());
			m_lot.setKindOfRecipe((String) m_cbRecipeKind.getSelectedItem());
		}
		logger.debug(LOG_FUNC3 + m_lot);
	}

	/**
	 * updateData
	 */
	private void updateData() {
		if (m_lot != null) {
			boolean bStd = false;
			if (m_lot.isProcessedStandard())
				bStd = true;
			// Processing mode and combo kind are set first because their listeners overwrite the
			// text fields with defaults. The lot's own values are copied after them, so they take
			// precedence.
			setStd_NonStd_Processing(bStd);
			// An empty stored kind is shown as "STANDARD".
			m_cbRecipeKind.setSelectedItem((m_lot.getKindOfRecipe().length() == 0) ? "STANDARD"
					: m_lot.getKindOfRecipe());
			m_txtEntityName.setText(m_lot.getEntity());
			m_txtInstructions.setText(m_lot.getInstructions());
			m_txtLogicalRecipeId.setText(m_lot.getLogicalRecipeId());
			m_txtEqpRecipeId.setText(m_lot.getEqpRecipeId());
			m_chkToolCritical.setSelected(m_lot.isToolCritical());
		} else {
			m_txtEntityName.setText("");
			m_txtInstructions.setText("");
			m_txtLogicalRecipeId.setText("");
			m_txtEqpRecipeId.setText("");
			m_txtInstructions.setText("");
			m_cbRecipeKind.setSelectedItem("STANDARD");
			m_chkStdProcessing.setSelected(true);
			m_chkToolCritical.setSelected(false);
		}
	}

	/**
	 * addComponent adds component to panel with specified constraints
	 * 
	 * @param comp
	 *            JComponent
	 * @param cons
	 *            GridBagConstraints
	 * @param x
	 *            int, gridx
	 * @param y
	 *            int, gridy
	 * @param w
	 *            int, gridwidth
	 * @param h
	 *            int, gridheight
	 */
	private void addComponent(JComponent comp, GridBagConstraints cons, int x, int y, int w, int h) {
		// Overwrites only the grid position and span of the shared constraints object; fill and
		// insets set by the caller carry over to every later call.
		cons.gridx = x;
		cons.gridy = y;
		cons.gridwidth = w;
		cons.gridheight = h;
		this.add(comp, cons);
	}

	/**
	 * addComponent adds component to container with specified constraints
	 * 
	 * @param container
	 *            JComponent
	 * @param comp
	 *            JComponent
	 * @param cons
	 *            GridBagConstraints
	 * @param x
	 *            int, gridx
	 * @param y
	 *            int, gridy
	 * @param w
	 *            int, gridwidth
	 * @param h
	 *            int, gridheight
	 */
	private void addComponent(JComponent container, JComponent comp, GridBagConstraints cons, int x, int y, int w,
			int h) {
		// Same as the other overload, but adds to the given container instead of this panel, so
		// nested panels can reuse one constraints object.
		cons.gridx = x;
		cons.gridy = y;
		cons.gridwidth = w;
		cons.gridheight = h;

		container.add(comp, cons);
	}

	/**
	 * Checkbox for the lot's tool-critical flag, with its label placed to the left of the box.
	 */
	private class ToolCritical extends JCheckBox {
		public ToolCritical() {
			super("Critical");
			this.setHorizontalTextPosition(SwingConstants.LEFT);
		}
	}

	/**
	 * Lays out the editor grid. Row 0 holds both processing checkboxes across three columns.
	 * Column 0 has labels and the entity button, column 1 the critical flag, and column 2 the
	 * input fields. The instructions area sits in column 3, spanning rows 1 to 4.
	 */
	private class RecEntPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		public RecEntPanel() {
			super();
			setLayout(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.BOTH;
			constraints.insets = new Insets(0, 5, 0, 0);

			JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			p.add(m_chkStdProcessing);
			p.add(m_chkNONStdProcessing);
			addComponent(this, p, constraints, 0, 0, 3, 1);

			addComponent(this, m_lblRecipeType, constraints, 0, 1, 1, 1);
			addComponent(this, m_lblLogicalRecipe, constraints, 0, 2, 1, 1);
			addComponent(this, m_btnEntity, constraints, 0, 3, 1, 1);
			addComponent(this, m_chkToolCritical, constraints, 1, 3, 1, 1);
			addComponent(this, m_lblEqpRecId, constraints, 0, 4, 1, 1);

			// 2nd column
			addComponent(this, m_cbRecipeKind, constraints, 2, 1, 1, 1);
			addComponent(this, m_txtLogicalRecipeId, constraints, 2, 2, 1, 1);
			addComponent(this, m_txtEntityName, constraints, 2, 3, 1, 1);
			addComponent(this, m_txtEqpRecipeId, constraints, 2, 4, 1, 1);

			// Instructions
			addComponent(this, new JLabel("Instructions"), constraints, 3, 0, 1, 1);
			addComponent(this, new JScrollPane(m_txtInstructions), constraints, 3, 1, 3, 4);
		}

	}

	/**
	 * The name is set so that itemStateChanged can recognise events from this combo; the box is
	 * not editable, so only the three listed kinds can be selected.
	 */
	private class ComboBoxRecipeKind extends JComboBox {
		public ComboBoxRecipeKind() {
			super(m_arrKindsOfRecipe);
			super.setName(CB_REC_KIND_NAME);
			super.setEditable(false);
			super.setSelectedIndex(0);
		}
	}

}
