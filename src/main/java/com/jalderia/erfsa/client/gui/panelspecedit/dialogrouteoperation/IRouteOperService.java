/*
 * Route lookups (all routes, by main PD type, or for one product) and a route's operation list;
 * RouteOperSelection implements this and hands itself to its dialog.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.dialogrouteoperation;

import com.jalderia.erfsa.serializables.SerializableOperList;

import java.util.List;
import java.util.Vector;

public interface IRouteOperService {
	List<String> getAllRoutes();
	Vector<String> getAllRoutesByType(String mainPDType);
	Vector<String> getRoutesForProduct(String product);
	SerializableOperList getOps(String routename, String productId, String mainpdType, String mainpdId, boolean allowOnlyStandard) ;

}
