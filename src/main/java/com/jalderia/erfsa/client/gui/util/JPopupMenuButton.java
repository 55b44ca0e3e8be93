/*
 * Offers a button whose click opens a popup menu just below it, filled from a list of strings by
 * setMenuEntries. Choosing an entry forwards that menu item's ActionEvent to every listener added
 * with addMenuActionListener, so callers react to entries rather than to the button click. The
 * overridden addActionListener and removeActionListener block ordinary listeners, which is why
 * each constructor registers the popup opener through super.addActionListener.
 */
package com.jalderia.erfsa.client.gui.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.EventListenerList;

import org.slf4j.LoggerFactory;

public class JPopupMenuButton extends JButton
{
	private static final long serialVersionUID = 3565378236872189364L;

	/**
	 * Holds the listeners for menu-entry choices, kept apart from the button's own listener list
	 * so they never fire on a plain click.
	 */
	private EventListenerList menuActionEventListenerList = new EventListenerList();

     
     private List<String> menuItems;
     
     private JPopupMenu popupMenu = new JPopupMenu();
     
     private ActionListener popupActionListener = new ActionListener()
     {

          @Override
          public void actionPerformed(ActionEvent e)
          {
               // Shown at x 0 and y equal to the button's height, so the popup's top edge sits on
               // the button's bottom edge.
               popupMenu.show(JPopupMenuButton.this,0,JPopupMenuButton.this.getBounds().height);
          }

     };
     
     private ActionListener menuItemActionListener = new ActionListener()
     {


          @Override
          public void actionPerformed(ActionEvent e)
          {
               // The event is the menu item's own, so its action command defaults to the entry
               // text and tells listeners which entry was chosen.
               ActionListener[] listeners = menuActionEventListenerList.getListeners(ActionListener.class);
               for(ActionListener actionListener:listeners){
                    try{
                         actionListener.actionPerformed(e);}
                    catch(RuntimeException ex){
                         LoggerFactory.getLogger(JPopupMenuButton.class).error("actionPerformed",ex);
                    }
               }

          }

     };

     
     public JPopupMenuButton()
     {
          super();
          // Calls the superclass directly because the overridden addActionListener would throw for
          // this listener.
          super.addActionListener(popupActionListener);
     }

     public JPopupMenuButton(Action a)
     {
          super(a);
          super.addActionListener(popupActionListener);
     }

     public JPopupMenuButton(Icon icon)
     {
          super(icon);
          super.addActionListener(popupActionListener);
     }

     public JPopupMenuButton(String text, Icon icon)
     {
          super(text, icon);
          super.addActionListener(popupActionListener);
     }

     public JPopupMenuButton(String text)
     {
          super(text);
          super.addActionListener(popupActionListener);
     }


     public void setMenuEntries(List<String> menuItems)
     {

          // Keeps the caller's list itself; the popup is rebuilt from it only here, so later
          // changes to that list do not alter the menu.
          this.menuItems = menuItems;

          // Clearing first means repeated calls replace the entries instead of appending to them.
          popupMenu.removeAll();

          for(String item:menuItems){
               JMenuItem menuItem = new JMenuItem(item);
               popupMenu.add(menuItem);
               menuItem.addActionListener(menuItemActionListener);
          }

     }

     public List<String> getMenuEntries()
     {
          // Returns a read-only view of the stored list, not a copy.
          return Collections.unmodifiableList(menuItems);
     }

     @Override
     public void addActionListener(ActionListener l)
     {
          // Plain action listeners are refused; the button's own click is reserved for opening the
          // popup. Only the button's own Action, registered by setAction, is accepted.
          if(l != null && l == getAction()){
               super.addActionListener(l);
               return;
          }
          throw new UnsupportedOperationException("This operation is not supported");
     }

     @Override
     public void removeActionListener(ActionListener l)
     {
          // Always throws, including for the button's own Action.
          throw new UnsupportedOperationException("This operation is not supported");
     }

     public void addMenuActionListener(ActionListener l)
     {
          menuActionEventListenerList.add(ActionListener.class, l);
     }

     public void removeMenuActionListener(ActionListener l)
     {
          menuActionEventListenerList.remove(ActionListener.class, l);

     }

     
     
}
