/*
 * Lets the user pick route operations in a DialogRouteOperation and returns them as a
 * SerializableOperList. The short chooseRouteOper reads the main PD and product from the splitting
 * service and passes them to the long one. The long one fills one shared dialog with product
 * details, the standard-only flag, the allowed pairs, selection modes and a preselection, shows
 * it, and reads its status afterwards. The same object is handed to the dialog as its
 * IRouteOperService, so the dialog's route and operation lookups all go to the main data manager
 * of ErfsaService.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.dialogrouteoperation;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.IMasterDataService;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.ISplittingServices;
import com.jalderia.erfsa.serializables.SerializableOperList;

import java.awt.Frame;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.tree.TreeSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Controller and interface to route operation selection dialogue */
public class RouteOperSelection implements IRouteOperService {
	private static final String PREV_OP = ", prevOp = ";
	private static final String LOG_FUNC1 = "chooseRouteOper prevRo = ";
	private Logger logger = LoggerFactory.getLogger(RouteOperSelection.class);

	/**
	 * Built on first use and kept for every later call, so each call must set all dialog state
	 * again; the owning frame and the main PD types come from the first call only.
	 */
	private DialogRouteOperation dialogRouteOper = null;
	private ISplittingServices splittingService;
	private IMasterDataService contextService;
	private ErfsaService erfsaService; 

	public RouteOperSelection(ErfsaService erfsaService,
			ISplittingServices splittingService,
			IMasterDataService contextService) {
		this.erfsaService = erfsaService;
		this.splittingService = splittingService;
		this.contextService = contextService;
	}

	public SerializableOperList chooseRouteOper(JComponent c,
			boolean bOnlyStandard, boolean single, boolean contiguous,
			String prevRo, String prevOp, Vector<String[]> roop_allowed,
			Vector<String[]> actErfArea) {

		String mainpd = splittingService.getSelectedMainPD();
		String product = splittingService.getSelectedProduct();

		return chooseRouteOper(c, mainpd, product, bOnlyStandard, single,
				contiguous, prevRo, prevOp, roop_allowed, actErfArea);
	}

	public SerializableOperList chooseRouteOper(JComponent c, String mainpd,
			String product, boolean bOnlyStandard, boolean single,
			boolean contiguous, String prevRo, String prevOp,
			Vector<String[]> roop_allowed, Vector<String[]> actErfArea) {

		// Returned when the dialog ends without a positive status or when any step throws, so
		// callers get an empty list rather than null.
		SerializableOperList sol = new SerializableOperList();
		logger.debug(LOG_FUNC1 + prevRo + PREV_OP + prevOp);

		try {
			DialogRouteOperation dialog = getDialogRouteOperation(c);
			dialog.setProductDetails(contextService.getProductDetails());
			dialog.setProduct(product);
			dialog.setMainPD(mainpd);
			dialog.allowOnlyStandard(bOnlyStandard);
			dialog.setRoopAllowed(roop_allowed);

			// single takes precedence over contiguous; with both false, the tree and the list
			// allow several separate ranges.
			if (single) {
				dialog.setTreeSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
				dialog.setListSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			} else if (contiguous) {
				dialog.setTreeSelectionMode(TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);
				dialog.setListSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

			} else {
				dialog.setTreeSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
				dialog.setListSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			}

			// A non-empty actErfArea whose first entry is not null preselects several entries;
			// otherwise only the pair prevRo and prevOp is preselected.
			if (actErfArea != null && !actErfArea.isEmpty()
					&& actErfArea.get(0) != null) {
				dialog.setSelections(actErfArea);
			} else {
				dialog.setSelection(prevRo, prevOp);
			}

			dialog.setVisible(true);

			if (dialog.getStatus()) {
				return dialog.getSelectedOperList();
			}
		} catch (Exception ex) {
			logger.error("chooseRouteOperX", ex);
		}
		return sol;
	}

	/**
	 * Window position, size and main PD types are set here once, when the dialog is first created.
	 */
	private DialogRouteOperation getDialogRouteOperation(JComponent c) {
		if (dialogRouteOper == null) {
			Frame frame = JOptionPane.getFrameForComponent(c);
			dialogRouteOper = new DialogRouteOperation(frame, this);
			dialogRouteOper.setLocation(300, 250);
			dialogRouteOper.setSize(550, 350);
			dialogRouteOper.setMainPDTypes(erfsaService.getConfigManager().getAllowedMainPDTypes());
		}
		return dialogRouteOper;
	}

	
	@Override
	public List<String> getAllRoutes() {
		return erfsaService.getMainDataMgr().getRoutes();
	}

	@Override
	public Vector<String> getRoutesForProduct(String product) {
		return erfsaService.getMainDataMgr().getRoutesForSelectedProduct(product);
	}

	@Override
	public SerializableOperList getOps(String routename, String productId, String mainpdType, String mainpdId, boolean allowOnlyStandard) {
		// A standard-only lookup uses just the route name; otherwise the product and the main PD
		// type and id are also passed, through getOpsWithQT.
		if(allowOnlyStandard)
			return erfsaService.getMainDataMgr().getOps(routename);
		return erfsaService.getMainDataMgr().getOpsWithQT(routename, productId, mainpdType, mainpdId);
	}

	@Override
	public Vector<String> getAllRoutesByType(String type) {
		return erfsaService.getMainDataMgr().getRoutesByType(type);
	}

}
