/*
 * Builds a wizard card for browsing and editing a generated setup. When the binding changes,
 * onBindingChanged reads the setup, the service and the lots-at-branch list, runs validation and
 * builds a tree of root setup, main PD, module PD and PD nodes. Each node's user object is mapped
 * to its editor panel in editorPanels. Selecting a node swaps the matching panel into the right
 * side of the horizontal split, and for a main PD shows that branch's lots in the lower part of
 * the left vertical split. Leaving to the next card validates again and, if any results exist,
 * asks whether to correct the setup or continue.
 */
package com.jalderia.erfsa.client.gui.autosetup;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.validation.AutosetupValidatorInterface;
import com.jalderia.erfsa.client.bl.validation.ValidatorLoader;
import com.jalderia.erfsa.client.gui.autosetup.tables.LotsAtBranchTable;
import com.jalderia.erfsa.client.gui.autosetup.tables.MainPDTable;
import com.jalderia.erfsa.client.gui.workerwizard.WizardCardPanel;
import com.jalderia.erfsa.serializables.err.AutoSetupErrorReport;
import com.jalderia.erfsa.serializables.mds.LotAtPositionList;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportModulePD;
import com.jalderia.erfsa.serializables.siview.setup.ExportPD;
import com.jalderia.erfsa.serializables.siview.setup.GeneratedSetup;
import com.jalderia.erfsa.serializables.siview.setup.MainPDModule;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;
import com.jalderia.erfsa.serializables.siview.setup.ModulePDOperation;
import com.jalderia.erfsa.serializables.support.DocumentAnnotationKind;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.ValidationResultUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

import org.slf4j.LoggerFactory;

/**
 * Editor card showing the generated setup (Main PD, Module PD, PD) as a tree on the left side and an editor panel
 * for the selected node on the right side.
 */
public class EditorCard extends WizardCardPanel {

	/**
	 * serial UID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Dialog button labels for onExitToNext; OPTION_CORRECT_SETUP is also the default choice and
	 * the one that keeps the wizard on this card.
	 */
	private static final String OPTION_CONTINUE = "Continue with Warnings";
	private static final String OPTION_CORRECT_SETUP = "Correct Setup";
	/**
	 * The HTML wrapper and BR tags make the JLabel built from the INVALID_ strings render them as
	 * separate lines.
	 */
	private static final String HTML_BEG = "<html>";
	private static final String HTML_END = "</html>";
	private static final String BR = "<BR>";
	private static final String INVALID_3 = "and adjust ErfOpeNos, if necessary\nor try Autosetup later once more.";
	private static final String INVALID_2 = "Please check by yourself";
	private static final String INVALID_1 = "Could not determine Lots At Branch !!!";

	/**
	 * Keys are the model objects themselves (the setup, an ExportMainPD, ExportModulePD or
	 * ExportPD), so lookups from a tree node's user object rely on their equals and hashCode.
	 */
	private Map<Object, JPanel> editorPanels;
	private GeneratedSetup setup;
	private JTree pdTree;
	private JPanel details;
	private JSplitPane splitInLeftRight;

	/**
	 * Tree on top; the bottom holds the lots table or the warning label, and it is removed on
	 * every tree selection change.
	 */
	private JSplitPane splitLeftInButtomUp;

	/**
	 * The value 1 means no position has been saved yet, and adjustLeftDivider then uses a
	 * proportional 70% instead.
	 */
	private int lastDivLocation_splitLeftInButtomUp = 1;
	private int lastDivLocation_splitLeftRight = 1;

	private JPanel leftSide = new JPanel(new MigLayout("fill", "[][][][grow]", "[grow][]"));

	/**
	 * Set from the binding in onBindingChanged; per-branch subsets are taken from it by split lot
	 * id.
	 */
	private LotAtPositionList allLotsAtBranch = null;

	/**
	 * Created only in onBindingChanged when the full lot list is non-empty and valid, otherwise
	 * these stay null; one table is reused for every branch.
	 */
	private JScrollPane scrollLotsAtBranchTable = null;
	private LotsAtBranchTable tableLotsAtBranch = null;

	/**
	 * Shown in the left bottom area when the selected branch's lot list is not valid.
	 */
	private JLabel invalidLotsAtBranch = new JLabel(HTML_BEG + INVALID_1 + BR + INVALID_2 + BR + INVALID_3 + HTML_END);

	/**
	 * Service Interface for communication with erfsaservices
	 */
	private ErfsaService erfsaService;

	/**
	 * construct new card
	 * 
	 * @param id
	 */
	public EditorCard(final String id) {
		super(id, false, true);

		pdTree = new JTree();
		// With single selection, getLastSelectedPathComponent identifies the one node whose panel
		// is shown.
		pdTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		pdTree.addTreeSelectionListener(new TreeSelectionListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
			 */
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				// Fires for programmatic selections too, such as the setSelectionPath calls at the
				// end of onBindingChanged.
				handleTreeNodeSelectionChanged();
			}
		});

		// tree on top, lots at branch information below
		JScrollPane scrollTree = new JScrollPane(pdTree);
		// scrollLotsAtBranchTable is still null here, so the split starts with only the tree; the
		// bottom is filled later through setLeftBottomComponent.
		splitLeftInButtomUp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollTree, scrollLotsAtBranchTable);
		leftSide.add(splitLeftInButtomUp, "grow, spanx 5, wrap");

		// The 270x200 pixel minimum and preferred size keeps the horizontal divider from shrinking
		// the left side below that.
		Dimension d = new Dimension(270, 200);
		leftSide.setMinimumSize(d);
		leftSide.setPreferredSize(d);
		// Empty placeholder until a tree node is selected and its editor panel replaces it.
		details = new JPanel();
		splitInLeftRight = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftSide, details);
		splitInLeftRight.setDividerSize(10);

		setLayout(new MigLayout("fill", "[grow]", "[grow]"));
		add(splitInLeftRight, "grow");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalderia.erfsa.client.gui.workerwizard.WizardCardPanel#onBindingChanged()
	 */
	@Override
	protected void onBindingChanged() {
		// validateSpec uses both setup and erfsaService, so these two reads must come before the
		// call.
		setup = (GeneratedSetup) getBinding().get("GeneratedSetup");
		erfsaService = (ErfsaService) getBinding().get("ErfsaInterface");
		validateSpec();

		// Unboxing requires the isRouteMigrated entry to be present; a missing entry throws
		// NullPointerException.
		final boolean isRouteMigrated = (Boolean) getBinding().get("isRouteMigrated");

		allLotsAtBranch = (LotAtPositionList) getBinding().get("LotsAtErfBranch");
		if (allLotsAtBranch != null && !allLotsAtBranch.isEmpty() && allLotsAtBranch.isValid())
		{
			// Built with no data; handleLotsAtBranch fills it with each selected branch's lots
			// through updateData.
			tableLotsAtBranch = new LotsAtBranchTable(null, false);
			scrollLotsAtBranchTable = new JScrollPane(tableLotsAtBranch);
		}

		final ExtendedMutableTreeNode rootNode = new ExtendedMutableTreeNode("EMPTY");
		final DefaultTreeModel pdTreeModel = new DefaultTreeModel(rootNode);

		rootNode.setUserObject(setup);
		rootNode.setName(setup.getSpecID() + "/" + setup.getSpecRev());
		pdTree.setModel(pdTreeModel);

		// A fresh map on each binding change, so panels from an earlier binding are dropped.
		editorPanels = new HashMap<Object, JPanel>();
		editorPanels.put(setup, new GeneralInfoPanel(setup));

		for (ExportMainPD mainPd : setup.getBranches())
		{

			// The lots of this branch, selected by its lot name, feed both the rename check and
			// the main PD panel.
			LotAtPositionList lotsAtThisBranch = allLotsAtBranch.getElementsPerSplitlotid(mainPd.getLotName());

			// if PO definition table has a different MainPD ID as it in fact read from EMS, then rename MainPD ID.
			possiblyRenameMainPdId(mainPd, lotsAtThisBranch);

			// Labelled with the id after a possible rename, so the tree shows the name read from
			// EMS.
			final ExtendedMutableTreeNode mainPdNode = new ExtendedMutableTreeNode(mainPd.getId(), mainPd, true);
			rootNode.insert(mainPdNode, rootNode.getChildCount());

			// If panel construction fails, the error is logged and this main PD has no entry in
			// editorPanels, so selecting it puts null on the right side.
			try
			{
				editorPanels.put(mainPd, new MainPDPanel(erfsaService, mainPd, isRouteMigrated, lotsAtThisBranch));
			}
			catch (Exception e)
			{
				LoggerFactory.getLogger(EditorCard.class).error(e.getMessage(), e);
			}

			for (MainPDModule mod : mainPd.getMainPDModules())
			{
				final ExportModulePD modPd = mod.getModulePD();
				final ExtendedMutableTreeNode modPdNode = new ExtendedMutableTreeNode(modPd.getId(), modPd, true);

				mainPdNode.insert(modPdNode, mainPdNode.getChildCount());

				editorPanels.put(modPd, new ModulePDPanel(modPd));

				for (ModulePDOperation ope : modPd.getModulePDOperations())
				{
					final ExportPD pd = ope.getPd();

					// A blank id falls back to the source id with a "!_" prefix, e.g. a blank id
					// with source "P100" gives the label "!_P100".
					String pdId = Helper.isStrBlank(pd.getId().toString()) ? "!_" + pd.getSourceID().toString() : pd.getId().toString();
					final ExtendedMutableTreeNode pdNode = new ExtendedMutableTreeNode(pdId, pd, false);

					modPdNode.insert(pdNode, modPdNode.getChildCount());

					editorPanels.put(pd, new PDPanel(pd));
				}
			}
		}

		// Row 0 is the root, so expanding row 1 opens the first main PD to show its module PDs.
		if (pdTree.getRowCount() > 0) {
			pdTree.expandRow(1);
		}

		if (rootNode != null) {
			// With no branches the root is selected and shows the GeneralInfoPanel; otherwise the
			// first main PD is selected, which shows its panel and lots.
			if (rootNode.getChildCount() == 0) {
				pdTree.setSelectionPath(new TreePath(rootNode.getPath()));
			}
			else {
				pdTree.setSelectionPath(new TreePath(((ExtendedMutableTreeNode) rootNode.getChildAt(0)).getPath()));
			}
		}

	}

	/**
	 * PO definition table has a different MainPD ID as it in fact read from EMS. Therefore, rename MainPD ID and
	 * add an <b>Info</b> annotation to the MainPD.
	 *
	 * @return true if the MainPD ID was renamed
	 */
	private boolean possiblyRenameMainPdId(ExportMainPD mainPd, LotAtPositionList lotsAtThisBranch)
	{
		boolean renamed = false;
		// Only a non-empty, valid lot list can supply the EMS name; otherwise the id is kept and
		// false is returned.
		if (!lotsAtThisBranch.isEmpty() && lotsAtThisBranch.isValid())
		{
			final String readNameMainPdId = lotsAtThisBranch.getNameMainPD();
			// An empty name or one equal to the current id leaves the main PD unchanged; e.g. id
			// "A" and EMS name "B" add the note 'A' --> B and set the id to "B".
			if (!Helper.isStrEmpty(readNameMainPdId) && !readNameMainPdId.equals(mainPd.getId().toString()))
			{
				final String oldVal = mainPd.getId().toString();
				mainPd.addAnnotation(DocumentAnnotationKind.INFO, "Lots@Branch: EMS renamed MainPdId: '" + oldVal + "' --> " + readNameMainPdId);
				mainPd.setId(readNameMainPdId);
				renamed = true;
			}
		}

		return renamed;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalderia.erfsa.client.gui.workerwizard.WizardCardPanel#onEnterFromPrevious()
	 */
	@Override
	protected boolean onEnterFromPrevious() {
		// Entering or leaving this card backwards is never blocked.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalderia.erfsa.client.gui.workerwizard.WizardCardPanel#onEnterFromNext()
	 */
	@Override
	protected boolean onEnterFromNext() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalderia.erfsa.client.gui.workerwizard.WizardCardPanel#onExitToPrevious()
	 */
	@Override
	protected boolean onExitToPrevious() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalderia.erfsa.client.gui.workerwizard.WizardCardPanel#onExitToNext()
	 */
	@Override
	protected boolean onExitToNext() {
		// Validation runs again so that edits made in the panels since binding are included.
		final List<ValidationResultItem> validationResults = validateSpec();
		// details is the panel currently on the right; its table model fires a change so the table
		// redraws with the state the validators just left.
		if (details instanceof MainPDPanel) {
			final MainPDTable table = ((MainPDPanel) details).getMainPDTable();
			final AbstractTableModel model = (AbstractTableModel) table.getModel();
			model.fireTableDataChanged();
		}

		if (!validationResults.isEmpty()) {
			// If any result is an error, only the correct option is offered; warnings alone also
			// allow continuing.
			final String[] options = ValidationResultUtils.hasErrors(validationResults) ?
					new String[] { OPTION_CORRECT_SETUP } : new String[] { OPTION_CORRECT_SETUP, OPTION_CONTINUE };
			final String buttonPressed = ValidationResultUtils.showValidationResult(
					this, "Compare EMS/SV-MM Data", null,
					options, OPTION_CORRECT_SETUP, validationResults);
			// Only an explicit Correct Setup choice keeps the wizard here; any other returned
			// value advances.
			if (OPTION_CORRECT_SETUP.equals(buttonPressed)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Validate all parts of the {@link GeneratedSetup}. This includes autosetup validation as well as mainpd operation validations
	 * after editing.
	 *
	 * @return list of {@link ValidationResultItem} with all errors and warnings.
	 */
	private List<ValidationResultItem> validateSpec()
	{
	    // Validators do not return results. They are initialised and run in turn, and the second
	    // loop then gathers every AutoSetupErrorReport attached to a main PD operation.
	    final List<ValidationResultItem> validationResults = new ArrayList<>();
        final ValidatorLoader loader = new ValidatorLoader();
        final EMServiceInterface serverInterface = erfsaService.getServerInterface();

        // execute all autosetup as well as mainPdOperation validators.
        for (final AutosetupValidatorInterface validator: loader.getAutosetupValidators())
        {
            // init must come before validate for each validator, giving it the server interface,
            // the binding and the setup.
            validator.init(serverInterface, getBinding(), setup);
            validator.validate();
        }
        // collect all errors and warning from autosetup and mainPdOperations.
        for (final ExportMainPD exportMainPD: setup.getBranches())
        {
            for (final MainPDOperation ope: exportMainPD.getMainPDOperations())
            {
                for (final AutoSetupErrorReport error: ope.getErrorList())
                {
                    validationResults.add(error.getValidationResult());
                }
            }
        }
        return validationResults;
    }

	private void handleLotsAtBranch(ExportMainPD mainPd)
	{
		// An invalid list shows the warning label, and a valid non-empty list is loaded into the
		// shared table; a valid empty list leaves the bottom area removed.
		LotAtPositionList lotsAtThisBranch = allLotsAtBranch.getElementsPerSplitlotid(mainPd.getLotName());
		if (!lotsAtThisBranch.isValid())
		{
			setLeftBottomComponent(invalidLotsAtBranch);
		}
		else if (!lotsAtThisBranch.isEmpty())
		{
			tableLotsAtBranch.updateData(lotsAtThisBranch);
			setLeftBottomComponent(scrollLotsAtBranchTable);
		}
	}


	private void setLeftBottomComponent(Component comp)
	{
		// Divider size 10 restores the divider hidden by removeLotsAtBranchTable.
		splitLeftInButtomUp.setRightComponent(comp);
		splitLeftInButtomUp.setDividerSize(10);

		// Layout must be valid before adjustLeftDivider, since a proportional divider location
		// needs the split's real size.
		validate();
		adjustLeftDivider();
	}


	private void adjustLeftDivider()
	{
		// No saved position yet, so 70% of the height goes to the tree; afterwards the last saved
		// pixel position is reused.
		if (lastDivLocation_splitLeftInButtomUp == 1)
			splitLeftInButtomUp.setDividerLocation(0.7);
		else
			splitLeftInButtomUp.setDividerLocation(lastDivLocation_splitLeftInButtomUp);
	}


	private void removeLotsAtBranchTable()
	{
		// remember last divider location before switching component
		if (splitLeftInButtomUp.getRightComponent() != null)
			lastDivLocation_splitLeftInButtomUp = splitLeftInButtomUp.getDividerLocation();

		splitLeftInButtomUp.setRightComponent(null);
		splitLeftInButtomUp.setDividerSize(0);
	}


	/**
	 * perform content change for right side of tree panel if tree node selection is changed
	 */
	private void handleTreeNodeSelectionChanged() {
		// The bottom area is cleared first; only a main PD selection adds it back.
		removeLotsAtBranchTable();

		ExtendedMutableTreeNode node = (ExtendedMutableTreeNode) pdTree.getLastSelectedPathComponent();

		// Null when the selection is cleared, for example while a new model is set.
		if (node == null) {
			return;
		}

		// remember last divider location before switching component
		lastDivLocation_splitLeftRight = splitInLeftRight.getDividerLocation();

		// switch content of right side according to current selection
		details = editorPanels.get(node.getUserObject());

		splitInLeftRight.setRightComponent(details);
		// set divider location again
		splitInLeftRight.setDividerLocation(lastDivLocation_splitLeftRight);

		if (details instanceof MainPDPanel) {
			final MainPDPanel mainPdPanel = (MainPDPanel) details;
			// The layout is validated only if it is not yet valid, and the panel then gets its
			// one-time 50% divider setting.
			if (!isValid())
			{
				validate();
				mainPdPanel.adjustDividerLocationIfNeeded();
			}

			// Only an ExportMainPD maps to a MainPDPanel, but the check keeps the cast guarded.
			if (node.getUserObject() instanceof ExportMainPD)
			{
				final ExportMainPD mainPd = (ExportMainPD) node.getUserObject();
				handleLotsAtBranch(mainPd);
			}
		}
	}


}
