/*
 * Shows a modal dialog in which the user picks operations from a two-level tree table of routes
 * and their operations, all fetched through an IRouteOperService. Routes come either from the
 * current product (or from one preset mainPD) or from every route of a chosen mainPD type,
 * narrowed by an ID prefix typed in the filter field. A route's operations are loaded only when it
 * is first expanded or searched. Callers set the product, the allowed route/operation pairs and
 * the initial selection, then show the dialog, which blocks until OK, a double click or Cancel
 * disposes it. getStatus then says whether the choice was accepted, and getSelectedOperList
 * returns the selected operations that are enabled.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.dialogrouteoperation;

import com.jalderia.erfsa.serializables.SerializableOperList;
import com.jalderia.erfsa.serializables.siview.setup.ProductDetails;
import com.jalderia.erfsa.util.Helper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.RowMapper;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.AbstractTreeTableModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The tree table is built before the filter panel and buttons because both the listeners and the
 * layout refer to it.
 */
public class DialogRouteOperation extends JDialog {

	private static final long serialVersionUID = 8294546104479129385L;
	/**
	 * The constants below are fragments glued into debug and info log messages.
	 */
	private static final String OP = ", op = ";
	private static final String SET_SELECTION_RO = "setSelection ro = ";
	private static final String PRODUCT = ", sProduct = ";
	private static final String PREV_OP = ", sPrevOp = ";
	private static final String SET_PREV_ROUTE = "set sPrevRoute = ";
	private static final String SET_MAIN_PD = "setMainPD ";
	private static final String SET_PRODUCT = "setProduct ";
	/**
	 * Padding appended to an operation's PD text inside the NodeOp constructor.
	 */
	private static final String OP_EXTENDED = "                     ";
	private static final String LABEL_TITLE = "Selecting Route and Operation ID";
	private static final String LABEL_VIEW_ALL_ROUTES = "View All Routes";
	private static final String LABEL_VIEW_ROUTES_FOR_PRODUCT = "View Route For Selected Product";
	private static final String LABEL_OK = "  OK  ";
	private static final String LABEL_CANCEL = "Cancel";
	private static final String LABEL_FILTER = "Filter";
	private static final String LABEL_MAINPD_TYPE = "MainPD Type:   ";
	private static final String LABEL_MAINPD_ID = "MainPD ID:       ";
	private Logger logger = LoggerFactory.getLogger(DialogRouteOperation.class);

	private JRadioButton radioButtonAllRoutes, radioButtonRoutesForProduct;
	private JButton buttonOK, buttonCancel;
	private JTextField mainPdIdTextField;
	private JComboBox mainPdTypeComboBox;
	/**
	 * Becomes true only through OK or a double click on an enabled selection; set,
	 * setVisible(true) and the constructor leave it false.
	 */
	private boolean status = false;

	private MyTreeModel routeOpeTreeModel;
	private String selectedProduct = "";
	private String selectedMainPD = "";
	private JXTreeTable routeOpeTreeTable;
	/**
	 * Paths stored by setSelections; changeErfArea uses them as the span that a click extends.
	 */
	private TreePath[] actErfArea = null;
	/**
	 * Counts single clicks handled by changeErfArea; only the first two single clicks reach it,
	 * because nothing else in this class changes the count.
	 */
	private int erfAreaChanged = 0;
	private IRouteOperService service;
	/**
	 * Unfiltered route list for all-routes mode; filterMainPDs narrows it on every keystroke
	 * without refetching.
	 */
	private Vector<String> currentMainPDs = new Vector<String>();
	private DocumentListener filterDocListener;
	private ItemListener filterItemListener;
	private Vector<String> mainPDTypes = new Vector<String>();
	private ProductDetails productDetails;
	/**
	 * Passed on to the service when operations are loaded, so it affects only routes expanded
	 * after it is set.
	 */
	private boolean allowOnlyStandard = false;

	public DialogRouteOperation(Frame frame, IRouteOperService srv) {
		super(frame, LABEL_TITLE, true);
		service = srv;
		// initTree must run first, because initGUI wraps routeOpeTreeTable in a scroll pane and
		// the listeners created there use routeOpeTreeModel.
		initTree();
		initGUI();
	}

	private void initGUI() {
		getContentPane().add(initFilterPanel(), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(routeOpeTreeTable), BorderLayout.CENTER);
		getContentPane().add(initButtons(), BorderLayout.SOUTH);
	}

	private JPanel initFilterPanel() {
		JPanel filterPanel = new JPanel(new BorderLayout(10, 0));
		filterPanel.setBorder(new TitledBorder(LABEL_FILTER));
		filterPanel.add(initCheckBoxes(), BorderLayout.WEST);
		filterPanel.add(initFilter(), BorderLayout.EAST);
		return filterPanel;
	}

	private JPanel initCheckBoxes() {
		// Product mode starts selected, which is why the filter field is created disabled further
		// down.
		radioButtonRoutesForProduct = new JRadioButton(LABEL_VIEW_ROUTES_FOR_PRODUCT, true);
		radioButtonRoutesForProduct.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// ItemListener also fires DESELECTED when the other radio takes over, so only the
				// newly selected button reloads the routes.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					resetMainPdIdFilter();
					// Clearing the filter first keeps the text field from firing a second reload
					// on the old route set.
					routeOpeTreeModel.setRoutes(getProdRoutes());
					mainPdTypeComboBox.setEnabled(false);
					mainPdIdTextField.setEnabled(false);
				}
			}
		});
		radioButtonAllRoutes = new JRadioButton(LABEL_VIEW_ALL_ROUTES, false);
		radioButtonAllRoutes.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {

					resetMainPdIdFilter();
					// Refetches the whole route list for the current type each time this mode is
					// entered, then applies the (now empty) ID filter.
					getAllRoutes();
					routeOpeTreeModel.setRoutes(filterMainPDs());
					mainPdTypeComboBox.setEnabled(true);
					mainPdIdTextField.setEnabled(true);
				}
			}
		});
		ButtonGroup cbg = new ButtonGroup();
		cbg.add(radioButtonAllRoutes);
		cbg.add(radioButtonRoutesForProduct);
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(radioButtonAllRoutes, BorderLayout.NORTH);
		p.add(radioButtonRoutesForProduct, BorderLayout.SOUTH);
		return p;
	}

	private JPanel initFilter() {

		// The combo box is built on the mainPDTypes vector, which setMainPDTypes later replaces
		// with a fresh model.
		mainPdTypeComboBox = new JComboBox(mainPDTypes);
		filterItemListener = new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// A type change refetches from the service and clears the ID prefix, so an old
				// prefix is not applied to a different route set.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					resetMainPdIdFilter();
					getAllRoutes();
					routeOpeTreeModel.setRoutes(filterMainPDs());
				}
			}
		};
		mainPdTypeComboBox.addItemListener(filterItemListener);
		JPanel cbPanel = new JPanel(new BorderLayout());
		cbPanel.add(new JLabel(LABEL_MAINPD_TYPE), BorderLayout.WEST);
		cbPanel.add(mainPdTypeComboBox, BorderLayout.CENTER);

		// Each insert or remove in the ID field reapplies the prefix filter to currentMainPDs
		// without calling the service.
		filterDocListener = new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				routeOpeTreeModel.setRoutes(filterMainPDs());

			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				routeOpeTreeModel.setRoutes(filterMainPDs());

			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				routeOpeTreeModel.setRoutes(filterMainPDs());

			}
		};
		mainPdIdTextField = new JTextField("");
		mainPdIdTextField.getDocument().addDocumentListener(filterDocListener);
		// Follows the radio state; in product mode the ID filter has no effect, since
		// getProdRoutes ignores it.
		mainPdIdTextField.setEnabled(radioButtonAllRoutes.isSelected());
		JPanel tfPanel = new JPanel(new BorderLayout());
		tfPanel.add(new JLabel(LABEL_MAINPD_ID), BorderLayout.WEST);
		tfPanel.add(mainPdIdTextField, BorderLayout.CENTER);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(cbPanel, BorderLayout.NORTH);
		panel.add(tfPanel, BorderLayout.SOUTH);
		return panel;
	}

	private JPanel initButtons() {
		buttonCancel = new JButton(LABEL_CANCEL);
		buttonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Cancel closes the dialog while status keeps the false value set when it was
				// shown.
				dispose();
			}
		});

		buttonOK = new JButton(LABEL_OK);
		buttonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// status must be set before dispose, because the modal setVisible call returns to
				// the caller once the dialog is disposed.
				status = true;
				dispose();
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(buttonOK);
		buttonPanel.add(buttonCancel);
		return buttonPanel;
	}

	/**
	 * Builds the tree table and wires selection, click, expansion and rendering behaviour onto the
	 * shared routeOpeTreeModel.
	 */
	private void initTree() {
		routeOpeTreeModel = new MyTreeModel(service);
		routeOpeTreeTable = new JXTreeTable(routeOpeTreeModel);
		routeOpeTreeTable.setRootVisible(false);
		routeOpeTreeTable.setFont(new Font("Andale Mono", 0, 12));
		// Discontiguous tree selection plus multiple-interval list selection lets the user pick
		// any mix of operations, even across routes.
		routeOpeTreeTable.getTreeSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		routeOpeTreeTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The row mapper converts tree paths to table rows so that the selection model's row
		// queries (isRowSelected, getSelectionRows, resetRowSelection) match what the table shows;
		// a collapsed or missing path gives the row number returned by getRowForPath.
		routeOpeTreeTable.getTreeSelectionModel().setRowMapper(new RowMapper() {
			@Override
			public int[] getRowsForPaths(TreePath[] tps) {
				if (tps == null) {
					return new int[0];
				}
				final int pathSize = tps.length;
				final int[] result = new int[pathSize];
				for (int i = 0; i < pathSize; i++) {
					final TreePath path = tps[i];
					final int row = routeOpeTreeTable.getRowForPath(path);
					result[i] = row;
				}
				return result;
			}
		});
		// A double click accepts only while OK is enabled, so a selection holding routes or
		// disallowed operations cannot be confirmed that way.
		routeOpeTreeTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					if (buttonOK.isEnabled()) {
						status = true;
						dispose();
					}
				} else {
					// After two single clicks, clicks fall through to the table's normal selection
					// handling.
					if (erfAreaChanged > 1) {
						return;
					}
					int x = e.getX(), y = e.getY();
					TreePath tp = routeOpeTreeTable.getPathForLocation(x, y);
					changeErfArea(tp);
					erfAreaChanged++;
				}
			}
		});
		// OK stays enabled for an empty selection or one made only of enabled operations; any
		// selected route or disallowed operation disables it, and the hidden root selected by a
		// failed findPath leaves it enabled.
		routeOpeTreeTable.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				boolean enabled = true;
				TreePath[] selectedPaths = routeOpeTreeTable.getTreeSelectionModel().getSelectionPaths();
				if (selectedPaths == null || selectedPaths.length == 0) {
					buttonOK.setEnabled(enabled);
				} else {
					for (TreePath path : selectedPaths) {
						Object node = path.getLastPathComponent();
						if (node instanceof MyTreeModel.NodeOp) {
							MyTreeModel.NodeOp opeNode = (MyTreeModel.NodeOp) node;
							if (!opeNode.isEnabled()) {
								enabled = false;
								break;
							}
						} else if (node instanceof MyTreeModel.NodeRoute) {
							enabled = false;
							break;
						}
					}
					buttonOK.setEnabled(enabled);
				}
			}
		});
		// Operations are loaded lazily: a route whose child count is still zero is filled from the
		// service just before it opens, so a route with no operations asks the service again on
		// every expansion.
		routeOpeTreeTable.addTreeWillExpandListener(new TreeWillExpandListener() {

			@Override
			public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
				TreePath path = event.getPath();
				Object node = path.getLastPathComponent();
				if (node instanceof MyTreeModel.NodeRoute) {
					MyTreeModel.NodeRoute routeNode = (MyTreeModel.NodeRoute) node;
					if (routeNode.getChildCount() == 0) {
						routeOpeTreeModel.loadOps(routeNode);
					}
				}
			}

			@Override
			public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
			}

		});
		// The tree renderer handles the first column, and the table renderer handles the other
		// columns for every value type.
		routeOpeTreeTable.setTreeCellRenderer(new OpTreeCellRenderer());
		routeOpeTreeTable.setDefaultRenderer(Object.class, new OpTableCellRenderer());
	}

	/**
	 * Picks the last item equal to "Production" and then disables the combo box whatever was
	 * found; if no item matches, the selection is left as the model set it.
	 */
	private void setDefaultMainPDType() {
		for (int i = 0; i < mainPdTypeComboBox.getItemCount(); i++) {
			if ("Production".equals(mainPdTypeComboBox.getItemAt(i))) {
				mainPdTypeComboBox.setSelectedIndex(i);
			}
		}
		mainPdTypeComboBox.setEnabled(false);
	}

	// Extends the preset selection area towards the clicked row.
	protected void changeErfArea(TreePath tp) {
		// Example: after setSelections the span covers rows 10..20; a click on row 12 reselects
		// 12..20 and a click on row 25 reselects 10..25.
		int actRowSel = routeOpeTreeTable.getRowForPath(tp);
		if (actErfArea == null || actErfArea.length < 1 || actErfArea[0] == null) {
			return;
		}
		int prevSelBeg = routeOpeTreeTable.getRowForPath(actErfArea[0]);
		int prevSelEnd;
		if (actErfArea.length < 1) {
			prevSelEnd = prevSelBeg;
		} else {
			prevSelEnd = routeOpeTreeTable.getRowForPath(actErfArea[actErfArea.length - 1]);
		}
		// This is the middle row of the span: for rows 10..20 it is 15. When the
		// span is 0 or 1 row long it falls back to the start row.
		int prevSelMid = prevSelBeg + (prevSelEnd - prevSelBeg) / 2;
		if (prevSelMid == 0) {
			prevSelMid = prevSelBeg;
		}
		// The start moves only for clicks above the middle row and the end only for clicks below
		// it, so a click exactly on the middle row keeps the old span.
		int newSelBeg = actRowSel < prevSelMid ? actRowSel : prevSelBeg;
		int newSelEnd = actRowSel > prevSelMid ? actRowSel : prevSelEnd;
		// Clears the current selection, then adds each row in the new span one path at a time.
		routeOpeTreeTable.getTreeSelectionModel().resetRowSelection();
		for (int i = newSelBeg; i <= newSelEnd; i++) {
			TreePath path = routeOpeTreeTable.getPathForRow(i);
			routeOpeTreeTable.getTreeSelectionModel().addSelectionPath(path);
		}
	}

	/**
	 * A preset mainPD restricts the view to that single route; otherwise the service supplies
	 * every route of the selected product.
	 */
	private Vector<String> getProdRoutes() {
		if (selectedMainPD != null && !selectedMainPD.isEmpty()) {
			Vector<String> v = new Vector<String>();
			v.add(selectedMainPD);
			return v;
		}
		return service.getRoutesForProduct(selectedProduct);
	}

	private void getAllRoutes() {
		// Replaces currentMainPDs with the routes of the type currently shown in the combo box.
		currentMainPDs = service.getAllRoutesByType(mainPdTypeComboBox.getSelectedItem().toString());
	}

	/**
	 * Case-sensitive prefix match: the prefix "AB" keeps "ABC.01" but drops "XAB". An empty prefix
	 * returns currentMainPDs itself rather than a copy.
	 */
	private Vector<String> filterMainPDs() {
		String filterTxt = mainPdIdTextField.getText();
		if (Helper.isStrEmpty(filterTxt)) {
			return currentMainPDs;
		}
		Vector<String> filtered = new Vector<String>();
		for (String mainPD : currentMainPDs) {
			if (mainPD.startsWith(filterTxt)) {
				filtered.add(mainPD);
			}
		}
		return filtered;
	}

	/**
	 * The listener is detached while the text is cleared so that clearing does not trigger
	 * filterMainPDs and setRoutes; the caller reloads routes itself afterwards.
	 */
	private void resetMainPdIdFilter() {
		mainPdIdTextField.getDocument().removeDocumentListener(filterDocListener);
		mainPdIdTextField.setText("");
		mainPdIdTextField.getDocument().addDocumentListener(filterDocListener);
	}

	/**
	 * Enables the all-routes radio only when b is true, and stores b for later operation loads.
	 */
	public void allowOnlyStandard(boolean b) {
		radioButtonRoutesForProduct.setSelected(b);
		radioButtonRoutesForProduct.setSelected(!b);
		radioButtonAllRoutes.setEnabled(b);
		allowOnlyStandard = b;
	}

	public void setRoopAllowed(Vector<String[]> roop_allowed) {
		routeOpeTreeModel.setRoopAllowed(roop_allowed);
	}

	/**
	 * A product change discards any preset mainPD and reloads routes, but only in product mode; an
	 * equal product changes nothing.
	 */
	public void setProduct(String p) {
		logger.debug("setProduct " + p);
		// The null check lets the first product be applied even when the field was cleared by a
		// null argument.
		if (selectedProduct == null || !selectedProduct.equals(p)) {
			selectedMainPD = "";
			selectedProduct = p;
			if (radioButtonRoutesForProduct.isSelected()) {
				routeOpeTreeModel.setRoutes(getProdRoutes());
			}
		}
	}

	/**
	 * Setting the same mainPD again is ignored; a new one reloads routes only while product mode
	 * is selected.
	 */
	public void setMainPD(String p) {
		logger.info("setMainPD " + p);
		if (selectedMainPD == null || !selectedMainPD.equals(p)) {
			selectedMainPD = p;
			if (radioButtonRoutesForProduct.isSelected()) {
				routeOpeTreeModel.setRoutes(getProdRoutes());
			}
		}
	}

	/**
	 * Prepares the dialog for a single preselected operation: status is reset, routes are loaded
	 * for sProduct, then the route and PD are selected.
	 */
	public void set(String sPrevRoute, String sPrevOp, String sProduct) {
		logger.info("set sPrevRoute = " + sPrevRoute + PREV_OP + sPrevOp + PRODUCT + sProduct);
		status = false;
		// The product must be applied before the selection, because findPath can only find routes
		// already in the model.
		setProduct(sProduct);
		setSelection(sPrevRoute, sPrevOp);
	}

	/**
	 * Both arguments are trimmed, and op is matched against the operations' PD ids; a miss selects
	 * the hidden root, which leaves OK enabled.
	 */
	public void setSelection(String ro, String op) {
		logger.info(SET_SELECTION_RO + ro + OP + op);
		// findPath loads the route's operations if needed, so the path can point at an operation
		// that was not loaded before.
		TreePath tp = routeOpeTreeModel.findPath(ro.trim(), op.trim());
		routeOpeTreeTable.getTreeSelectionModel().setSelectionPath(tp);
		routeOpeTreeTable.expandPath(tp);
	}

	/**
	 * Adds one path for each [route, PD id] pair to the existing selection, without trimming;
	 * unmatched pairs add the root path.
	 */
	public void setSelections(Vector<String[]> roops) {
		if (roops == null) {
			return;
		}
		TreePath[] tpArr = new TreePath[roops.size()];
		for (int i = 0; i < roops.size(); i++) {
			String[] roop = roops.get(i);
			// Each roop is read as roop[0] = route name and roop[1] = PD id, the same order
			// findPath expects.
			TreePath tp = routeOpeTreeModel.findPath(roop[0], roop[1]);
			tpArr[i] = tp;
		}
		routeOpeTreeTable.getTreeSelectionModel().addSelectionPaths(tpArr);
		// The same array becomes the span that later single clicks extend in changeErfArea.
		actErfArea = tpArr;
		routeOpeTreeTable.scrollRowToVisible(0);
	}

	/**
	 * Hiding works as usual; showing resets status and scrolls to the first selected row before
	 * the modal display blocks.
	 */
	@Override
	public void setVisible(boolean b) {
		if (!b) {
			super.setVisible(false);
			return;
		}
		status = false;
		int[] selectionRows = routeOpeTreeTable.getTreeSelectionModel().getSelectionRows();
		if (selectionRows != null && selectionRows.length > 0) {
			routeOpeTreeTable.scrollRowToVisible(selectionRows[0]);
		}
		// The dialog is modal, so this call returns only after OK, double click or Cancel has
		// disposed it.
		super.setVisible(true);
		return;
	}

	public void setTreeSelectionMode(int mode) {
		routeOpeTreeTable.getTreeSelectionModel().setSelectionMode(mode);
	}

	public void setListSelectionMode(int mode) {
		routeOpeTreeTable.setSelectionMode(mode);
	}

	/**
	 * Counts selected paths of any kind, routes and the hidden root included, not just operations.
	 */
	public int getSelectedCount() {
		TreePath[] selectedPaths = routeOpeTreeTable.getTreeSelectionModel().getSelectionPaths();
		if (selectedPaths == null) {
			return 0;
		}
		return selectedPaths.length;
	}

	/**
	 * Walks every visible row top to bottom, so operations come out in display order, and rows
	 * inside collapsed routes are never visited. Route rows and disallowed operations are skipped.
	 */
	public SerializableOperList getSelectedOperList() {
		SerializableOperList list = new SerializableOperList();
		if (routeOpeTreeTable.getTreeSelectionModel().getSelectionCount() > 0) {
			for (int i = 0; i < routeOpeTreeTable.getRowCount(); i++) {
				if (routeOpeTreeTable.getTreeSelectionModel().isRowSelected(i)) {
					TreePath tp = routeOpeTreeTable.getPathForRow(i);
					if (tp.getLastPathComponent() instanceof MyTreeModel.NodeOp) {
						MyTreeModel.NodeOp op = (MyTreeModel.NodeOp) tp.getLastPathComponent();
						if (op.isEnabled()) {
							list.add(op.oper);
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * i indexes the tree selection model's array of selected paths, not table rows; the route name
	 * of that path's parent is returned, and null comes back when nothing is selected or the
	 * parent is not a route (for example when a route itself is selected).
	 */
	public String getSelectedRoute(int i) {
		TreePath[] selectedPaths = routeOpeTreeTable.getTreeSelectionModel().getSelectionPaths();
		if (selectedPaths == null || selectedPaths.length == 0) {
			return null;
		}
		TreePath path = selectedPaths[i];
		if (path == null) {
			return null;
		}
		TreePath parentPath = path.getParentPath();
		if (parentPath.getLastPathComponent() instanceof MyTreeModel.NodeRoute) {
			return parentPath.getLastPathComponent().toString();
		}
		return null;
	}

	public boolean getStatus() {
		return status;
	}

	/**
	 * Copies the given set into the vector that backs the combo box, then installs a new model
	 * with the filter listener detached, so that choosing the default type does not fetch routes.
	 */
	public void setMainPDTypes(Set<String> mainPDTypes) {
		this.mainPDTypes.clear();
		this.mainPDTypes.addAll(mainPDTypes);
		mainPdTypeComboBox.removeItemListener(filterItemListener);
		mainPdTypeComboBox.setModel(new DefaultComboBoxModel<String>(this.mainPDTypes));
		// Runs before the listener is reattached, so selecting "Production" here triggers no route
		// reload.
		setDefaultMainPDType();
		mainPdTypeComboBox.addItemListener(filterItemListener);
	}

	public void setProductDetails(ProductDetails productDetails) {
		this.productDetails = productDetails;
	}

	/**
	 * Tree table model with an invisible root whose children are routes; each route holds
	 * operation leaves. Routes are replaced wholesale by setRoutes, while operations are added
	 * lazily by loadOps.
	 */
	private class MyTreeModel extends AbstractTreeTableModel {
		private Vector<TreeModelListener> treeModelListeners;
		private NodeRoot rootNode;
		private IRouteOperService srv = null;
		private Vector<String[]> roopAllowed = null;
		/**
		 * Column order fixes the switch cases in getValueAt: 0 operation id, 1 PD, 2 description,
		 * 3 Q-time.
		 */
		private String columns[] = { "OpeNo", "PD ID", "Description", "Q-Time" };

		public MyTreeModel(IRouteOperService srv) {
			treeModelListeners = new Vector<TreeModelListener>();
			this.srv = srv;
			rootNode = new NodeRoot();
		}

		@Override
		public Object getRoot() {
			return rootNode;
		}

		@Override
		public void setValueAt(Object o, Object o1, int i) {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		/**
		 * Operation rows fill all four columns; route and root nodes show their name only in
		 * column 0 and an empty string elsewhere.
		 */
		@Override
		public Object getValueAt(Object o, int i) {
			String value = "";
			if (o instanceof MyTreeModel.NodeOp) {
				NodeOp node = (NodeOp) o;
				switch (i) {
				case 0:
					value = node.getOper().OperId;
					break;
				case 1:
					value = node.getOper().PD;
					break;
				case 2:
					value = node.getOper().PDDesc;
					break;
				case 3:
					value = node.getOper().qtCriticality;
					break;
				}
			} else if (i == 0) {
				value = o.toString();
			}
			return value;
		}

		@Override
		public String getColumnName(int column) {
			return columns[column];
		}

		@Override
		public int getColumnCount() {
			return columns.length;
		}

		public void setRoopAllowed(Vector<String[]> roop_allowed) {
			roopAllowed = roop_allowed;
		}

		/**
		 * With no allowed list every operation is enabled; otherwise the exact [mainPD, operation
		 * id] pair must appear, e.g. ["R1","100"] enables operation 100 of R1 only.
		 */
		protected boolean isPDEnabled(String mainpd, String operid) {
			if (roopAllowed == null) {
				return true;
			}
			for (String[] sarr : roopAllowed) {
				if (sarr[0].equals(mainpd) && sarr[1].equals(operid)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Rebuilding discards every existing route node together with any operations already
		 * loaded under it; null leaves an empty tree.
		 */
		public void setRoutes(Vector<String> v) {
			rootNode.removeAllChildren();
			if (v != null) {
				for (int i = 0; i < v.size(); i++) {
					NodeRoute routeNode = new NodeRoute(v.elementAt(i));
					rootNode.add(routeNode);
				}
			}
			// A structure change fired on the root tells the tree table to reread the whole tree,
			// so expansion and selection state do not carry over.
			fireTreeStructureChanged(rootNode);
		}

		/**
		 * Asks the service for the route's operations using the product details when present and
		 * empty strings otherwise, then appends them in the service's order.
		 */
		protected void loadOps(NodeRoute routeNode) {
			String technology = "";
			String productGroup = "";
			String product = "";
			if (productDetails != null) {
				technology = productDetails.getTechnologyID();
				productGroup = productDetails.getProductGroupID();
				product = productDetails.getProductID();
			}
			// The route node's user object is the route name given to setRoutes.
			SerializableOperList operationsList = srv.getOps(routeNode.getUserObject().toString(), product, productGroup, technology, allowOnlyStandard);
			if (operationsList != null) {
				for (int i = 0; i < operationsList.size(); i++) {
					routeNode.add(new NodeOp(operationsList.getOperation(i)));
				}
			}
		}

		public TreePath findPath(String s_ro, String s_op) {
			int idxro, idxop;
			if ((idxro = rootNode.findRoute(s_ro)) >= 0) {
				NodeRoute ro = (NodeRoute) rootNode.getChildAt(idxro);
				// Loading here is needed because findPD searches only existing children, and
				// routes start with none.
				if (ro.getChildCount() == 0) {
					loadOps(ro);
				}
				// Operations are matched by PD id, not by operation id. The path returned points
				// to the matched operation, the last one of its route included; the root is
				// returned when the route or the PD is not found.
				if ((idxop = ro.findPD(s_op)) >= 0) {
					if (ro.getChildCount() > idxop)
						return new TreePath(new Object[] { rootNode, ro,
								ro.getChildAt(idxop) });
					if (rootNode.getChildCount() > idxro + 1)
						return new TreePath(new Object[] { rootNode,
								rootNode.getChildAt(idxro + 1) });
				}
			}
			return new TreePath(rootNode);
		}

		/**
		 * Hidden root holding the route nodes; the lookup helpers compare routes by their
		 * displayed name.
		 */
		private class NodeRoot extends DefaultMutableTreeNode {
			private static final long serialVersionUID = -4514050156377229907L;

			public NodeRoot() {
			}

			/**
			 * Returns the first route whose name equals s, or null when there is none.
			 */
			public NodeRoute getRoute(String s) {
				for (int i = 0; i < children.size(); i++) {
					if (((NodeRoute) children.elementAt(i)).toString()
							.equals(s)) {
						return (NodeRoute) children.elementAt(i);
					}
				}
				return null;
			}

			/**
			 * Compares by identity, so only the very node instance stored here is found.
			 */
			@Override
			public int getIndex(TreeNode aChild) {
				for (int i = 0; i < children.size(); i++) {
					if (children.elementAt(i) == aChild) {
						return i;
					}
				}
				return -1;
			}

			@Override
			public TreeNode getChildAt(int childIndex) {
				return children.get(childIndex);
			}

			@Override
			public int getChildCount() {
				return super.getChildCount();
			}

			/**
			 * Returns the index of the first route named r, or -1, which findPath treats as not
			 * found.
			 */
			public int findRoute(String r) {
				for (int i = 0; i < rootNode.getChildCount(); i++) {
					if (getChildAt(i).toString().equals(r)) {
						return i;
					}
				}
				return -1;
			}
		}

		/**
		 * Route node named by its route string; its children are added only by loadOps.
		 */
		private class NodeRoute extends DefaultMutableTreeNode {
			private static final long serialVersionUID = -1161488570672340601L;

			public NodeRoute(String s) {
				super(s);
			}

			/**
			 * Returns the index of the first operation whose PD equals o, or -1; every child is
			 * expected to be a NodeOp.
			 */
			public int findPD(String o) {

				for (int i = 0; i < getChildCount(); i++) {
					if (((NodeOp) getChildAt(i)).oper.PD.equals(o)) {
						return i;
					}
				}
				return -1;
			}
		}

		/**
		 * Leaf wrapping one operation record; its displayed text in the tree column is the
		 * operation id.
		 */
		private class NodeOp extends DefaultMutableTreeNode {
			private static final long serialVersionUID = -7258262064456407715L;
			SerializableOperList.Operation oper = null;
			private String tostring = "";

			public NodeOp(SerializableOperList.Operation oper) {
				this.oper = oper;
				String s = oper.PD + OP_EXTENDED;
				// The text is fixed at construction, so it keeps the operation id the record had
				// at that time.
				tostring = oper.OperId;
			}

			/**
			 * Forced to be a leaf so an operation row never shows an expand handle.
			 */
			@Override
			public boolean isLeaf() {
				return true;
			}

			@Override
			public String toString() {
				return tostring;
			}

			/**
			 * Enabled state is checked against the allowed list on each call, so a new allowed
			 * list takes effect at the next repaint.
			 */
			protected boolean isEnabled() {
				return isPDEnabled(oper.mainPD, oper.OperId);
			}

			protected SerializableOperList.Operation getOper() {
				return oper;
			}
		}

		/**
		 * Sends a structure-changed event for the given node to every listener registered through
		 * addTreeModelListener.
		 */
		protected void fireTreeStructureChanged(TreeNode oldRoot) {
			int len = treeModelListeners.size();
			TreeModelEvent e = new TreeModelEvent(this, new Object[] { oldRoot });
			for (int i = 0; i < len; i++) {
				treeModelListeners.elementAt(i).treeStructureChanged(e);
			}
		}

		@Override
		public Object getChild(Object parent, int index) {
			return ((TreeNode) parent).getChildAt(index);
		}

		@Override
		public int getChildCount(Object parent) {
			return ((TreeNode) parent).getChildCount();
		}

		/**
		 * Root and route nodes are never leaves, so an empty route still shows an expand handle
		 * that triggers loadOps.
		 */
		@Override
		public boolean isLeaf(Object node) {
			if (node instanceof NodeRoot) {
				return false;
			} else if (node instanceof NodeRoute) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		public void valueForPathChanged(TreePath path, Object newValue) {
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			return ((TreeNode) parent).getIndex((TreeNode) child);
		}

		@Override
		public void addTreeModelListener(TreeModelListener l) {
			treeModelListeners.addElement(l);
		}

		@Override
		public void removeTreeModelListener(TreeModelListener l) {
			treeModelListeners.removeElement(l);
		}
	}

	/**
	 * Greys out disallowed operations in the tree column and removes the operation icon; route
	 * rows keep the default look.
	 */
	private class OpTreeCellRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = -4768193341939286785L;

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded,
					leaf, row, hasFocus);
			if (value instanceof MyTreeModel.NodeOp) {
				MyTreeModel.NodeOp node = (MyTreeModel.NodeOp) value;
				setEnabled(node.isEnabled());
				// Clearing the icon leaves only the operation id text on operation rows.
				setIcon(null);
			}
			return this;
		}
	}

	/**
	 * Greys out the non-tree columns of disallowed operation rows, so whole rows match the tree
	 * column.
	 */
	private class OpTableCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 8347847435635714452L;

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);

			// The row number is mapped back to its tree path so the node behind the cell can be
			// checked.
			TreePath path = routeOpeTreeTable.getPathForRow(row);
			Object o = path.getLastPathComponent();
			if (o instanceof MyTreeModel.NodeOp) {
				MyTreeModel.NodeOp node = (MyTreeModel.NodeOp) o;
				setEnabled(node.isEnabled());
			}
			return this;
		}
	}
}
