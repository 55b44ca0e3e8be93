/*
 * Shows the recipe setups of one ModuleRecipeSetupList as a read-only Swing table whose rows can
 * be sorted from the header. setData wraps a RecipeTableModel in a TableSorter and installs it.
 * The model maps each RecipeSetup to ten columns plus a hidden delete-flag column. Every setModel
 * call reapplies the layout from initGUI. The String renderer reads the hidden flag from the
 * installed model and, when it is set, draws a line through the cell.
 */
package com.jalderia.erfsa.client.gui.recipe;

import com.jalderia.erfsa.client.bl.recipe.ModuleRecipeSetupList;
import com.jalderia.erfsa.client.bl.recipe.RecipeSetup;
import com.jalderia.erfsa.client.gui.table.TableSorter;
import com.jalderia.erfsa.client.gui.util.JTableSplash;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class RecipeTable extends JTableSplash {
	private static final String STR_COL_RECINSTR = "Recipe Instr";
	/**
	 * Widths pair with columnNames by index, so both arrays must have the same length (ten here)
	 * and the same order.
	 */
	private static int[] columnWidth = new int[] {50, 30,100,15,100,20,100,100,100,150};
	private static String[] columnNames = new String[] {"Main-Route","Oper No","Operation ID","Lot","Log.RecipeId","Critical","Tool Id","Recipe Kind","SV Eqp.RecipeId", STR_COL_RECINSTR}; 
	
	// pseudo column of the model that delivers the delete flag of a row
	private static final int DELFLAGCOL = -1;
	
	
	public RecipeTable(){
		initGUI();
		setDefaultRenderer(String.class, new RecipeTableCellRenderer());
	}
	
	public RecipeTable(TableModel tm) {
		super(tm);
		initGUI();
		setDefaultRenderer(String.class, new RecipeTableCellRenderer());
	}
	/**
	 * set new data for showing in the table
	 * @param modRecSetupLst
	 */
	public void setData(ModuleRecipeSetupList modRecSetupLst){
		TableModel rtm = new RecipeTableModel (modRecSetupLst);
		TableSorter tableSorter = new TableSorter(rtm);
		// setModel is overridden below, so installing the sorter also reapplies the widths and the
		// viewport size.
		setModel (tableSorter);
		// Hooks the header so that clicks on it sort the rows through the sorter.
		tableSorter.addMouseListenerToHeaderInTable(this);
	}
	
	@Override
	public void setModel(TableModel tm) {
		super.setModel(tm);
		// Runs after every model change, because by default JTable rebuilds its columns from a new
		// model and the widths set earlier are lost.
		initGUI();
	}

	private void initGUI() {
		setPreferredScrollableViewportSize(new Dimension(700,120));
		setColumnWidth(columnWidth,0);
		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		setColumnSelectionAllowed(true);
	}
	
	public class RecipeTableModel extends AbstractTableModel {
		
		/**
		 * data of the table
		 */
		private ModuleRecipeSetupList m_dataMRSL;

		public RecipeTableModel(){
			m_dataMRSL = new ModuleRecipeSetupList("myModul");
			m_dataMRSL.createPrototypeData();
		}
		
		public RecipeTableModel (ModuleRecipeSetupList dataMRSL){
			m_dataMRSL = dataMRSL;
		}
		
		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			if (m_dataMRSL == null){
				return 0;
			}
			return m_dataMRSL.getCountRecipeSetups();
		}

		public Object getValueAt(int row, int col) {
			if (m_dataMRSL == null){
				return "";
			}
			// A row without a setup shows empty text.
			RecipeSetup rs = m_dataMRSL.getRecipeSetup(row);
			if (rs == null){
				return "";
			}
			switch (col) {
			case DELFLAGCOL:
				return new Boolean(rs.isDelFlag());
			case 0:
				return rs.getRoute();
			case 1:
				return rs.getOperId();
			case 2:
				return rs.getPD();
			case 3:
				return rs.getLotName();
			case 4:
				return rs.getLogRecipeId();
			case 5:
				// Turned into text so that the column stays String and is drawn by the
				// strike-through renderer.
				return String.valueOf(rs.getToolCritical());
			case 6:
				return rs.getEntity();
			case 7:
				return rs.getRecipeKind();
			case 8:
				return rs.getEqpRecipeId();
			case 9:
				return rs.getRecipeInstruction();
			default:
				return "";
			}
		}
		
		@Override
		public String getColumnName(int col) {
			return RecipeTable.columnNames[col];
		}
		
	    @Override
	    public Class getColumnClass(int c) {
	        // The class comes from the value in row 0, so each column is treated as one type
	        // across all rows. With a null m_dataMRSL, the empty-text fallback makes it String.
	        return getValueAt(0, c).getClass();
	    }
		
	    @Override
	    public boolean isCellEditable(int row, int col) {
	    	// don't allow to change something
	        return false;
	    }
		
		
	}
	

	
	private class RecipeTableCellRenderer extends DefaultTableCellRenderer {
	       /**
	        * These fields are per-cell state. getTableCellRendererComponent sets them just before
	        * JTable paints the component, and paintComponent reads them, so the two calls must
	        * stay in that order.
	        */
	       private boolean strikethrough = false;
	       private int m_row = -1;
	       private int m_col = -1;
	       
	       public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected, boolean hasFocus, int row, int column){
	        // The cast needs the model to return a Boolean for the pseudo column -1.
	        strikethrough=(Boolean)table.getModel().getValueAt(row, DELFLAGCOL);
	        Component c = super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
	        m_row = row;
	        m_col = column;
	        return c;
	       }

	       public void paintComponent(Graphics g){
	        super.paintComponent(g);
	        if (!strikethrough) return;
	        // getCellRect is a method of the enclosing RecipeTable. Only the rectangle's size is
	        // used, because the renderer paints in its own coordinates starting at 0,0.
	        Rectangle r = getCellRect(m_row, m_col, true);
	        // For a cell 16 pixels high and 100 wide, the line runs from (0,8) to (100,8), across
	        // the middle of the cell.
	        int y = r.height/2;
	        int x = r.width;
	        g.drawLine(0,y,x,y);
	       }
	}

}
