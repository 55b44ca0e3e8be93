/*
 * Shows an overlay progress dialog on the given layered pane and flags the plugin interface as
 * active while it is up. display builds the panel and dialog on its first call after construction
 * or hide, and later calls only relabel them. hide disposes the dialog, reports the plugin
 * inactive with the last title and drops both references, so isShown turns false. display, hide
 * and isShown share the object's lock.
 */
package com.jalderia.erfsa.client.gui.util;

import com.jalderia.fabgui.webgui.gui.dialog.OverlayDialog;
import com.jalderia.fabgui.webgui.gui.style.LayeredPane;
import com.jalderia.fabgui.webgui.gui.style.ProgressPanel;
import com.jalderia.fabgui.webgui.plugin.UIException;
import com.jalderia.fabgui.webgui.plugin.UIPlugInInterface;

import org.slf4j.LoggerFactory;

public class MyProgressDialog
{

     private OverlayDialog m_theWaitDialog = null;
     private ProgressPanel m_theProgressPanel = null;
     private LayeredPane m_theLayeredPane = null;
     private UIPlugInInterface m_PlugInIfc;
     private String m_theTitle = null;

     public MyProgressDialog(UIPlugInInterface plugInIfc, LayeredPane layeredPane)
     {
          m_PlugInIfc = plugInIfc;
          m_theLayeredPane = layeredPane;
     }

     public synchronized void display(String titel)
     {
          try
          {
               if (m_PlugInIfc != null)
               {
                    // A plugin failure is logged and the dialog is still shown.
                    m_PlugInIfc.setActive(true, titel);
               }
          }
          catch (UIException e)
          {
               LoggerFactory.getLogger(MyProgressDialog.class).error("UIException calling display MyProgressDialog", e);
          }
          
          // Kept for hide, which reports the same title when deactivating the plugin.
          m_theTitle = titel;

          if (m_theProgressPanel == null)
          {
               m_theProgressPanel = new ProgressPanel(m_theTitle);
               m_theWaitDialog = OverlayDialog.createDialog(m_theLayeredPane,
                                                            OverlayDialog.decorateProgressDialog(m_theProgressPanel));
          }
          else
          {
               m_theTitle = titel;
               m_theProgressPanel.getProgressLabel().setText(titel);
          }

          m_theWaitDialog.show("", null);
     }

     public synchronized void hide(){

          if (m_theWaitDialog != null){
               m_theWaitDialog.dispose();
          }
          
          try
          {
               if (m_PlugInIfc != null)
               {
                    m_PlugInIfc.setActive(false, m_theTitle);
               }
          }
          catch (UIException e)
          {
               LoggerFactory.getLogger(MyProgressDialog.class).error("UIException calling hide MyProgressDialog", e);
          }
          

          // Clearing both references makes the next display create a new panel and dialog.
          m_theWaitDialog = null;
          m_theProgressPanel = null;
     }

     public synchronized boolean isShown()
     {
          return (m_theWaitDialog != null);
     }

     /**
      * Not synchronized, unlike the other methods, and returns the last title even after hide.
      */
     public String getText()
     {
          return m_theTitle;
     }

}
