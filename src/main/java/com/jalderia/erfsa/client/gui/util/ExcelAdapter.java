/*
 * Binds Ctrl+C, Ctrl+V, Ctrl+X and Delete on a JTable to copy, paste, cut and clear, active only
 * while the table has focus. Copy writes the selected block to the system clipboard as
 * tab-separated columns and newline-ended rows. Paste reads text from that clipboard and writes it
 * cell by cell, starting at the top-left selected cell.
 */
package com.jalderia.erfsa.client.gui.util;

import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.StringTokenizerEx;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
* This class adds Excel-Like copy/paste/delete functionality to your JTable.
* Usage:  Create the ExcelAdapter class passing in your JTable.  
*/

public class ExcelAdapter implements ActionListener 
{
	private Clipboard system;
  	private JTable theTable;
	
	public ExcelAdapter(JTable myJTable) 
	{
		theTable = myJTable;
			
		KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
		KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);
		KeyStroke cut = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK, false);
		KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false);

		// These command strings are what actionPerformed compares against, so both places must
		// change together.
		theTable.registerKeyboardAction(this,"Copy",copy,JComponent.WHEN_FOCUSED);
		theTable.registerKeyboardAction(this,"Paste",paste,JComponent.WHEN_FOCUSED);
		theTable.registerKeyboardAction(this,"Cut",cut,JComponent.WHEN_FOCUSED);
		theTable.registerKeyboardAction(this,"Delete",delete,JComponent.WHEN_FOCUSED);
		system = Toolkit.getDefaultToolkit().getSystemClipboard();
	}
	
	/** 
	 * Returns the table.
	 */
	public JTable getJTable() 
	{
		return theTable;	
	}
	
	/**
	 * Setting table...
	 */
	
	public void setJTable(JTable jTable1)
	{
		this.theTable=jTable1;
	}

	/**
	 * Public Method invoked by JTable.
	 * 
	 * This determines if the Cut/Paste/Copy/Delete action occurred. 
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{	
		if (e.getActionCommand().compareTo("Copy")==0){
			doCopy();
		}
		if (e.getActionCommand().compareTo("Paste")==0){
			doPaste();
		}

		// Cut clears cells only if the selection is a contiguous block. Otherwise doCopy has
		// already shown its error and nothing is deleted.
		if (e.getActionCommand().compareTo("Cut")==0){
			doCopy();
			if (isContiguousSelection())
				doDelete();			
		}

		if (e.getActionCommand().compareTo("Delete")==0){
			doDelete();			
		}

	}
	
	private void doCopy() {
		
		 StringBuffer sbf=new StringBuffer();
		 // Check to ensure we have selected only a contiguous block of cells
		 int numcols=theTable.getSelectedColumnCount();
		 int numrows=theTable.getSelectedRowCount();
		 int[] rowsselected=theTable.getSelectedRows();
		 int[] colsselected=theTable.getSelectedColumns();
		
			// A block is contiguous when the selected indices fill their span. Rows 2,3,4 pass:
			// the count 3 equals the length 3, and 3-1 equals 4-2. Rows 2,4 fail: 2-1 is not 4-2.
			// Indexing these arrays requires at least one selected row and column.
			if (numrows-1!=rowsselected[rowsselected.length-1]-rowsselected[0] || numrows!=rowsselected.length  ||
					numcols-1!=colsselected[colsselected.length-1]-colsselected[0] || numcols!=colsselected.length )
									{
									JOptionPane.showMessageDialog(null, "Invalid Copy Selection", 
																			"Invalid Copy Selection", 
																			JOptionPane.ERROR_MESSAGE);
									return;
									}		 
		 for (int i=0;i<numrows;i++)
		 {
		  for (int j=0;j<numcols;j++)
		  {
			   sbf.append(Helper.getStringEmpty(theTable.getValueAt(rowsselected[i],colsselected[j])));
			   if (j<numcols-1) 
					   sbf.append("\t");
		  }
		  sbf.append("\n");
		 }
		
		StringSelection stsel  = new StringSelection(sbf.toString());
			 
		system = Toolkit.getDefaultToolkit().getSystemClipboard();
		system.setContents(stsel,stsel);
	}

	/**
	 * Same test as in doCopy, but it also rejects an empty selection and returns false instead of
	 * showing a dialog.
	 */
	private boolean isContiguousSelection() {
		int[] rows=theTable.getSelectedRows();
		int[] cols=theTable.getSelectedColumns();
		return rows.length>0 && cols.length>0
				&& theTable.getSelectedRowCount()-1==rows[rows.length-1]-rows[0] && theTable.getSelectedRowCount()==rows.length
				&& theTable.getSelectedColumnCount()-1==cols[cols.length-1]-cols[0] && theTable.getSelectedColumnCount()==cols.length;
	}

	private void doPaste() {
		 // Paste is anchored at the first selected row and column, so a selection must exist
		 // before this runs.
		 int startRow=theTable.getSelectedRows()[0];
		 int startCol=theTable.getSelectedColumns()[0];
		 try
		 {
			 // Any failure here, such as clipboard content that is not text, is caught below and
			 // only printed. Cells already written stay changed.
			 String trstring= (String)(system.getContents(this).getTransferData(DataFlavor.stringFlavor));

			 // Rows split on newline. StringTokenizer skips empty tokens, so blank lines do not
			 // advance the row index.
			 StringTokenizer st1=new StringTokenizer(trstring,"\n");
			 for(int i=0;st1.hasMoreTokens();i++)
			 {
			  String rowstring=st1.nextToken();
			  StringTokenizerEx st2=new StringTokenizerEx(rowstring,"\t");
			  for(int j=0;st2.hasMoreTokens();j++)
			  {
				  String value=st2.nextToken();
				  // Values beyond the last row or column are dropped. Pasting 3 rows at row 8 of a
				  // 10-row table writes rows 8 and 9 only.
				  if (startRow+i<theTable.getRowCount() && startCol+j<theTable.getColumnCount())
					  theTable.setValueAt(value,startRow+i,startCol+j);
			  }
			 }
		 }
		 catch(Exception ex){ex.printStackTrace();}
	}
	
	private void doDelete() {
		 int[] rowsselected;
		 int[] colsselected;
		 
		 
		 rowsselected=theTable.getSelectedRows();
		 colsselected=theTable.getSelectedColumns();

		 // Every pairing of a selected row with a selected column is set to the empty string,
		 // whether or not the block is contiguous.
		 for(int i=0; i < rowsselected.length; i++)
		   	 for (int j=0; j < colsselected.length; j++)
		   		 theTable.setValueAt("", rowsselected[i], colsselected[j]);

	}
}
