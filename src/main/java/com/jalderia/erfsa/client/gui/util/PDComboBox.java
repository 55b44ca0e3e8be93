package com.jalderia.erfsa.client.gui.util;

/**
 * Combo box over a PDComboBoxModel: only "None" and the PDs the model holds as valid can be
 * selected.
 */
public class PDComboBox extends AutoResizeComboBox
{
     private static final long serialVersionUID = 1L;

     public PDComboBox(PDComboBoxModel model)
     {
          super(model);
     }

     /**
      * Null is always accepted, so the selection can be cleared. Any other item must pass the
      * model's validity check.
      */
     @Override
     public void setSelectedItem(Object anObject)
     {
          // An item the model does not hold as valid keeps the previous selection.
          if (anObject == null || ((PDComboBoxModel) getModel()).isValidPD(anObject))
          {
               super.setSelectedItem(anObject);
          }
     }
}
