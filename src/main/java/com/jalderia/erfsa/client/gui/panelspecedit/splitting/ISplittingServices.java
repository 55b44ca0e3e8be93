/*
 * Declares the calls a splitting panel makes back into its host: choosing a route-op list or an
 * entity, and reading the selected main PD, the selected product and the spec id.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import com.jalderia.erfsa.serializables.SerializableOperList;

import java.util.Vector;

public interface ISplittingServices {
	public SerializableOperList chooseRouteOpList(boolean editRouteOps, boolean saveRouteOps, boolean assignRouteOp, String entity, String entitytyp, Vector<String[]> vRouteopData, Vector<String[]> vLotdata);
	
	public String getSelectedMainPD();

	public String getSelectedProduct();

	public String chooseEntity(String title, String string, boolean b,
			boolean c, boolean d, boolean e, String operation, String pd);

	String getSpecId();
}
