/*
 * Combo box model holding "None" followed by PD entries, plus a list of PDs currently allowed for
 * selection. updateValidPDs recomputes that list for a row, setSelectedItem ignores PDs outside
 * it, and resetSelectionIfRequired falls back to the first element when the current choice is no
 * longer allowed.
 */
package com.jalderia.erfsa.client.gui.util;

import com.jalderia.erfsa.bl.splitting.PD;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class PDComboBoxModel extends DefaultComboBoxModel
{
     private static final long serialVersionUID = -632066726386949291L;
     List<PD> validPDs;
     /**
      * When true, the valid range ends with the first later PD that has queue times, that PD
      * included.
      */
     private boolean stopAtNextQTArea;

     public PDComboBoxModel(boolean stopAtNextQTArea){
          validPDs = new ArrayList<PD>();
          this.stopAtNextQTArea = stopAtNextQTArea;
     }

     public void setData(List<PD> pds)
     {
          removeAllElements();

          // "None" at index 0 shifts each PD one place, so pds[k] sits at index k + 1.
          addElement("None");

          for (PD pd : pds)
          {
               addElement(pd);
          }
     }

     public void updateValidPDs(int idx)
     {
          validPDs.clear();

          // A negative row leaves the list empty, so only "None" counts as valid.
          if (idx < 0)
          {
               return;
          }

          // Index idx + 2 holds pds[idx + 1], so the valid PDs start after pds[idx]; idx 0 starts
          // at pds[1].
          int start = idx + 2;

          for (int i = start; i < getSize(); i++)
          {
               Object o = getElementAt(i);

               if (!(o instanceof PD))
               {
                    continue;
               }
               
               PD pd = (PD) o;

               validPDs.add(pd);

               if (!pd.getQueueTimes().isEmpty() && stopAtNextQTArea)
               {
                    return;
               }
          }
     }


     public PD findPD(String opeNo)
     {
          for (int i = 0; i < getSize(); i++)
          {
               Object o = getElementAt(i);

               if (!(o instanceof PD))
               {
                    continue;
               }
               
               PD pd = (PD) o;
               
               if(pd.getOperId().equals(opeNo)){
                    return pd;
               }
          }
          return null;
     }

     public boolean isValidPD(Object o)
     {
          if(o instanceof PD){
               return validPDs.contains((PD) o);
          } 
          if("None".equals(o)){
               return true;
          }
          
          return false;
     }



     @Override
     public void setSelectedItem(Object anObject)
     {
          if(anObject instanceof PD){
               if(isValidPD(anObject)){
                    super.setSelectedItem(anObject);
               } 
          }else {
               // Non-PD values, "None" included, are always accepted; an invalid PD is ignored
               // without error.
               super.setSelectedItem(anObject);
          }
     }


     public void resetSelectionIfRequired()
     {
          Object selItem =  getSelectedItem();

          if(selItem!=null && !isValidPD(selItem)){
               setSelectedItem(getElementAt(0));
          }
     }
}
