package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.IMasterDataService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.PanelSpecEditPanel;
import com.jalderia.erfsa.serializables.mds.QueueTime;
import com.jalderia.erfsa.serializables.siview.setup.ProductDetails;
import com.jalderia.erfsa.util.Helper;

import java.awt.LayoutManager;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.slf4j.LoggerFactory;

/**
 * <code>PanelQTService</code> is an extension to {@link PanelErfsaService} that "knows" how to load
 * QueueTime information for the selected route and product.<br>
 * 
 * @see IMasterDataService
 */
public class PanelQTService extends PanelErfsaService implements IMasterDataService {
	private static final long serialVersionUID = 5933402351794700271L;
    public static final String ERROR_TITLE = "Error fetching Q-Time information";
	public static final String ERROR_MSG_NO_QT = "No Q-Time information for the "
			+ "selected route could be fetched from the database.\n" + "Please verify the Merge Points with SiView!";
	public static final String ERROR_MSG_NO_PROD_DETAILS = "The ProductDetails could not be determined.\n"
			+ "Only Default Q-Times will be shown!";
	
	private PanelSpecEditPanel parentPanel;
	
	/**
	 * Construct a new PanelQTService.<br>
	 * 
	 * @param service
	 *            the ERFSA Service bean
	 */
	public PanelQTService(ErfsaService service) {
		super(service);
	}
	
	/**
	 * Construct a new PanelQTService.<br>
	 * 
	 * @param m
	 *            the layout manager
	 * @param service
	 *            the ERFSA Service bean
	 */
	public PanelQTService(LayoutManager m, ErfsaService service) {
		super(m, service);
	}

	public PanelSpecEditPanel getParentPanel() {
		return parentPanel;
	}

	public void setParentPanel(PanelSpecEditPanel parentPanel) {
		this.parentPanel = parentPanel;
	}

	/**
	 * Shows a warning message indicating a problem occurred trying to get
	 * QueueTime information.
	 * 
	 * @param e
	 *            the Exception
	 * @param msg
	 *            a message text
	 */
	public static void showWarningMessage(String msg, Exception e) {
		// The exception text, when present, follows the message after a blank line.
		StringBuilder sb = new StringBuilder(msg);
		if (e != null) {
			sb.append("\n\n").append(String.valueOf(e));
		}
		// An empty message with no exception shows no dialog.
		if (sb.length() > 0) {
			JOptionPane.showMessageDialog(null, sb.toString(), ERROR_TITLE, JOptionPane.WARNING_MESSAGE);
		}
	}
	
	@Override
	public ProductDetails getProductDetails() {
		// Requires the parent panel to be set first; the product comes from its general panel.
		String product = getParentPanel().getGeneralPanel().getSelectedProduct();
		ProductDetails details = null;
		try {
			// A remote failure is logged and shown as a warning, and null is returned so callers
			// carry on with default Q-Times.
			details = m_service.getMainDataMgr().getProductDetails(product);

		} catch (RemoteException e) {
			LoggerFactory.getLogger(PanelQTService.class).error(ERROR_TITLE, e);
			showWarningMessage(ERROR_MSG_NO_PROD_DETAILS, e);
		}
		return details;
	}
	
	@Override
	public List<QueueTime> loadQueueTimes(String mainpd) throws Exception {
		List<QueueTime> qtAreas = new ArrayList<QueueTime>();

		// An empty or null main PD yields an empty list without a server call.
		if (!Helper.isStrEmpty(mainpd)) {
			// Product details may be null here when they could not be loaded.
			qtAreas.addAll(m_service.getServerInterface().getQueueTimesByContext(mainpd, getProductDetails()));
		}
		
		return qtAreas;
	}
	
	@Override
	public String getMainPD() {
		return getParentPanel().getGeneralPanel().getSelectedPrimaryRoute();
	}
}
