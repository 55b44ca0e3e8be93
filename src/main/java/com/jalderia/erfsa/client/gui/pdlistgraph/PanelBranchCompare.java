/*
 * Swing panel that draws a split/merge structure as a JGraph graph, placing the main route and
 * every branch lot side by side, with filter controls above it. reloadData rebuilds the branch
 * checkboxes, the department list and the graph cells from the SplitMerge. The type checkboxes and
 * the department combo rebuild the cells and then reapply branch visibility, layout and repaint.
 * Branch checkboxes only reapply visibility and layout. The filter state lives in four fields that
 * getFilteredPDList, isFiltered, applyBranchFilter and applyLayout all read.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.util.Helper;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphLayoutCache;

public class PanelBranchCompare extends JPanel {
	private PDListMgr pdListMgr;

	private SplitMerge sm;

	private JGraph graph;

	private DefaultGraphModel model;

	private JCheckBox cbMeasurement;

	private JCheckBox cbOther;

	private JComboBox cmbModule;

	private JPanel branchFilterPanel;

	private JScrollPane scrollPane;

	/**
	 * Starts with branch "00", so cells tagged with that name stay visible even though no checkbox
	 * is made for it. updateBranchFilter adds names but does not clear the set, so names from an
	 * earlier reload stay in it.
	 */
	private Set<String> visibleBranches = new HashSet<String>(Arrays.asList(new String[] { "00" }));;

	/**
	 * Null and "all" both mean no department filter.
	 */
	private String visibleModule;

	private boolean measurementEnabled = true;

	private boolean otherEnabled = true;

	public PanelBranchCompare(PDListMgr pdListMgr, SplitMerge sm) {
		super(new MigLayout("", "[grow]", "[]10[]"));
		this.pdListMgr = pdListMgr;
		this.sm = sm;

		initializeComponents();
	}

	private void initializeComponents() {
		JPanel filterPanel = new JPanel(new MigLayout("", "[][fill][fill]50[fill][fill]", "[][]"));
		filterPanel.add(new JLabel("Branches:"));
		branchFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		filterPanel.add(branchFilterPanel, "grow, span 4, wrap");

		filterPanel.add(new JLabel("PD Type:"));

		this.cbMeasurement = new JCheckBox("Measurement", true);
		this.cbMeasurement.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				measurementEnabled = cbMeasurement.isSelected();

				createModelFromSM();
				applyBranchFilter();
				applyLayout();
				graph.repaint();
			}
		});
		filterPanel.add(this.cbMeasurement);

		this.cbOther = new JCheckBox("Other", true);
		this.cbOther.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				otherEnabled = cbOther.isSelected();

				createModelFromSM();
				applyBranchFilter();
				applyLayout();
				graph.repaint();
			}
		});
		filterPanel.add(this.cbOther);

		filterPanel.add(new JLabel("Department:"));

		cmbModule = new JComboBox();
		cmbModule.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (ItemEvent.SELECTED != e.getStateChange())
					return;

				// The item is the combo's string entry; choosing "all" turns the department filter
				// off in getFilteredPDList.
				visibleModule = String.valueOf(e.getItem());

				createModelFromSM();
				applyBranchFilter();
				applyLayout();
				graph.repaint();
			}
		});
		filterPanel.add(cmbModule);

		filterPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));

		add(filterPanel, "growx, wrap");

		this.model = new DefaultGraphModel();
		// The third argument makes the layout cache partial, which lets applyBranchFilter hide and
		// show single cells.
		this.graph = new JGraph(model, new GraphLayoutCache(model, new PDListCellViewFactory(), true));
		this.graph.setMoveable(false);
		this.graph.setBackground(getBackground());

		scrollPane = new JScrollPane(this.graph);
		scrollPane.setBorder(null);
		scrollPane.getViewport().setBorder(null);
		scrollPane.setViewportBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(scrollPane, "growx 0, wrap");
	}

	/**
	 * Order matters: updateModuleFilter resets visibleModule to null before createModelFromSM
	 * builds cells with it. Branch visibility and layout are not applied here.
	 */
	public final void reloadData() {
		updateBranchFilter();
		updateModuleFilter();
		createModelFromSM();
	}

	private void updateBranchFilter() {
		this.branchFilterPanel.removeAll();

		// Each lot gets a checkbox that starts checked, and its name is added to visibleBranches
		// to match, so every branch starts visible.
		for (SplitMergeLot sml : this.sm.getAllSplitMergeLots()) {
			visibleBranches.add(sml.getLotname());

			JCheckBox cb = new JCheckBoxTopLabel(sml.getLotname());
			cb.setSelected(true);
			cb.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JCheckBox source = (JCheckBox) e.getSource();
					// The checkbox text is the branch name, matched against the branch tag on the
					// cells. Showing a branch runs the filter before the layout; hiding it runs
					// the layout first.
					if (source.isSelected()) {
						visibleBranches.add(source.getText());

						applyBranchFilter();
						applyLayout();
					} else {
						visibleBranches.remove(source.getText());

						applyLayout();
						applyBranchFilter();
					}

					graph.repaint();
				}
			});
			this.branchFilterPanel.add(cb);
		}
	}

	private void updateModuleFilter() {
		// Cleared so the rebuild that follows shows every department.
		this.visibleModule = null;

		Vector<String> modules = new Vector<String>();
		// Null modules and duplicates are skipped. For example, modules B, A, null, B give [A, B],
		// and "all" is then put first: [all, A, B].
		for (PD pd : this.sm.getAllPDs()) {
			String module = pd.getModule();
			if (null == module || modules.contains(module))
				continue;

			modules.add(module);
		}

		Collections.sort(modules);
		modules.add(0, "all");
		cmbModule.setModel(new DefaultComboBoxModel(modules));
	}

	private void createModelFromSM() {
		if (this.sm == null)
			return;

		// Removes every existing cell, edges included, so repeated rebuilds do not stack copies in
		// the graph.
		if (this.model.getRoots() != null)
			this.graph.getGraphLayoutCache().remove(
					DefaultGraphModel.getDescendants(model, model.getRoots().toArray()).toArray());

		List<DefaultGraphCell> cells = new ArrayList<DefaultGraphCell>();

		// main route
		SplitMergeLot mainRoute = this.sm.getParent().getParent().getParent();
		// The main route lot is three getParent() steps above sm and is built with the last flag
		// true, unlike the branches. Its cells are tagged with its own lot name.
		cells.addAll(GraphHelper.createFilteredCells(pdListMgr, mainRoute, getFilteredPDList(mainRoute), true));
		for (DefaultGraphCell c : cells)
			ExtendedGraphConstants.setBranch(c.getAttributes(), mainRoute.getLotname());

		// all branches
		for (SplitMergeLot sml : this.sm.getAllSplitMergeLots())
			for (DefaultGraphCell c : GraphHelper.createFilteredCells(pdListMgr, sml, getFilteredPDList(sml), false)) {
				// applyBranchFilter reads this tag to decide the cell's visibility.
				ExtendedGraphConstants.setBranch(c.getAttributes(), sml.getLotname());
				cells.add(c);
			}

		// create split and join edges
		if (!isFiltered())
			GraphHelper.createSplitJoinEdges(this.sm, cells);

		// Split and join edges are added only when isFiltered is false, that is, when no type box
		// is unchecked and no single department is chosen.
		this.graph.getGraphLayoutCache().insert(cells.toArray(new DefaultGraphCell[cells.size()]));
	}

	protected void applyLayout() {
		// The layout receives visibleBranches, so positions depend on which branches are checked,
		// and it runs over the vertices of all roots.
		JGraphLayoutAlgorithm layout = new BranchCompareLayoutAlgorithm(visibleBranches);
		JGraphLayoutAlgorithm.applyLayout(this.graph, layout, JGraphUtilities.getVertices(this.model,
				this.graph.getDescendants(this.graph.getRoots())));
		this.graph.refresh();
	}

	/**
	 * Shows or hides cell views depending on whether their branch is visible
	 */
	private void applyBranchFilter() {
		// Hidden views are walked first so that cells hidden earlier can be shown again. Cells
		// with a blank branch tag are left alone. For example, unchecking "01" hides every cell
		// tagged "01".
		for (CellView cellView : this.graph.getGraphLayoutCache().getHiddenCellViews()) {
			String branch = ExtendedGraphConstants.getBranch(cellView.getAllAttributes());
			if (Helper.isStrBlank(branch))
				continue;

			this.graph.getGraphLayoutCache().setVisible(cellView.getCell(), visibleBranches.contains(branch));
		}

		for (CellView cellView : this.graph.getGraphLayoutCache().getAllViews()) {
			String branch = ExtendedGraphConstants.getBranch(cellView.getAllAttributes());
			if (Helper.isStrBlank(branch))
				continue;

			this.graph.getGraphLayoutCache().setVisible(cellView.getCell(), visibleBranches.contains(branch));
		}
	}

	private List<PD> getFilteredPDList(SplitMergeLot sml) {
		List<PD> filtered = new ArrayList<PD>();
		for (PD pd : sml.getPDList().getAllPDsWithoutRecursion()) {
			// A PD is dropped when its type is switched off, or when a department is chosen and
			// differs from its own. With visibleModule "A", a PD with a null module is dropped.
			if (((pd.isPDTypeMeasurement() && !this.measurementEnabled) || (pd.isPDTypeOther() && !this.otherEnabled))
					|| (null != this.visibleModule && !"all".equals(visibleModule) && !this.visibleModule
							.equals(pd.getModule())))
				continue;

			filtered.add(pd);
		}
		return filtered;
	}

	/**
	 * Null and "all" count as no department filter.
	 */
	private boolean isFiltered() {
		return !this.measurementEnabled || !this.otherEnabled
				|| (null != this.visibleModule && !"all".equals(visibleModule));
	}

	/**
	 * Checkbox whose text sits centred above the box.
	 */
	private class JCheckBoxTopLabel extends JCheckBox {
		private static final long serialVersionUID = -4041092691759450566L;

		public JCheckBoxTopLabel(String text) {
			super(text);
			moveLabelToTop();
		}

		private void moveLabelToTop() {
			setHorizontalAlignment(SwingConstants.CENTER);
			setVerticalAlignment(SwingConstants.BOTTOM);
			setHorizontalTextPosition(SwingConstants.CENTER);
			setVerticalTextPosition(SwingConstants.TOP);
		}
	}
}
