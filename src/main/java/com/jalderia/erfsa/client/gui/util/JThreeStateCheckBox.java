/*
 * Check box that cycles through not selected, selected and indeterminate, keeping the state in its
 * own field and painting a bar for the third.
 */
package com.jalderia.erfsa.client.gui.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * Check box with three states: 0 = not selected, 1 = selected, 2 = indeterminate (drawn as a bar).
 * A click cycles 0 -> 1 -> 2 -> 0.
 */
public class JThreeStateCheckBox extends JCheckBox
{
     private static final long serialVersionUID = 1L;

     private static final int NOT_SELECTED = 0;
     private static final int SELECTED = 1;
     private static final int INDETERMINATE = 2;

     private int state = NOT_SELECTED;

     public JThreeStateCheckBox()
     {
          super();
          addActionListener(new ActionListener()
          {
               @Override
               public void actionPerformed(ActionEvent e)
               {
                    // Runs after the box has toggled itself and replaces that toggle: state 2
                    // gives (2 + 1) % 3 = 0.
                    setSelected((state + 1) % 3);
               }
          });
     }

     public void setSelected(int state)
     {
          // Any other value, such as 5, becomes not selected.
          this.state = (state == SELECTED || state == INDETERMINATE) ? state : NOT_SELECTED;
          // The inherited tick is set only for selected, so indeterminate shows an empty box under
          // the bar.
          super.setSelected(this.state == SELECTED);
          repaint();
     }

     public int getSelected()
     {
          return state;
     }

     @Override
     protected void paintComponent(Graphics g)
     {
          super.paintComponent(g);
          if (state == INDETERMINATE)
          {
               // a bar across the middle of the (unticked) box
               int h = getHeight();
               int x = getInsets().left + 3;
               g.setColor(isEnabled() ? Color.DARK_GRAY : Color.GRAY);
               // A 7 by 2 px bar, 3 px in from the left inset, centered vertically.
               g.fillRect(x, h / 2 - 1, 7, 2);
          }
     }
}
