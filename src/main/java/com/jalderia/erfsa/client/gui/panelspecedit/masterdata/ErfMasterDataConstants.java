/*
 * Holds one fixed string per master data service kind, collected in an interface so that
 * implementing it or statically importing it gives unqualified access to every value.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata;

public interface ErfMasterDataConstants {
  
  public static final String SERVICE_QTIME                  = "QueueTime";
  public static final String SERVICE_LAGTIME                = "LagTime";
  public static final String SERVICE_PHOTOLAYER             = "PhotoLayer";
  public static final String SERVICE_CARRIERCATEGORY        = "CarrierCategory";
  public static final String SERVICE_PDUDATA                = "PDUData";
  public static final String SERVICE_CONTAMINATIONCONTROL   = "ContaminationControl";
  public static final String SERVICE_ROUTEOPERUDATA         = "RouteOperUData";
  public static final String SERVICE_REWORK                 = "Rework";

}
