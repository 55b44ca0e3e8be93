package com.jalderia.erfsa.client.gui.util;

import javax.swing.DefaultListSelectionModel;

/**
 * Selection model that never selects anything (tables whose rows are only acted on through their
 * cell editors).
 */
public class NullSelectionModel extends DefaultListSelectionModel
{
     private static final long serialVersionUID = 1L;

     /**
      * The four setters that create a selection or move lead and anchor do nothing, so clicks and
      * keys leave the selection empty.
      */
     @Override
     public void setSelectionInterval(int index0, int index1)
     {
     }

     @Override
     public void addSelectionInterval(int index0, int index1)
     {
     }

     @Override
     public void setLeadSelectionIndex(int leadIndex)
     {
     }

     @Override
     public void setAnchorSelectionIndex(int anchorIndex)
     {
     }
}
