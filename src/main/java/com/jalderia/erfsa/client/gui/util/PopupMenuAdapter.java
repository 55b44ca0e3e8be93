package com.jalderia.erfsa.client.gui.util;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * PopupMenuListener with empty methods, to override only the ones needed.
 */
public abstract class PopupMenuAdapter implements PopupMenuListener
{
     /**
      * Every callback does nothing unless a subclass overrides it.
      */
     @Override
     public void popupMenuWillBecomeVisible(PopupMenuEvent e)
     {
     }

     @Override
     public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
     {
     }

     @Override
     public void popupMenuCanceled(PopupMenuEvent e)
     {
     }
}
