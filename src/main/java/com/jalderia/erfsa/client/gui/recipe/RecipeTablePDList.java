/*
 * Shows the recipe setups of a ModuleRecipeSetupList as a read-only thirteen-column Swing table
 * with per-PD details such as automation type, chamber and ERS recipe. setData installs a
 * RecipeTableModelPDList directly, without a sorter. The setModel override reapplies the column
 * widths after each model change. The model reads one RecipeSetup per row and derives the A3
 * column from the setup's standard-processing flag.
 */
package com.jalderia.erfsa.client.gui.recipe;

import com.jalderia.erfsa.bl.splitting.AUTOMATIONTYPE;
import com.jalderia.erfsa.client.bl.recipe.ModuleRecipeSetupList;
import com.jalderia.erfsa.client.bl.recipe.RecipeSetup;
import com.jalderia.erfsa.client.gui.util.JTableSplash;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class RecipeTablePDList extends JTableSplash{

	private static final long serialVersionUID = 2962712204972348584L;

	protected static final String STR_COL_RECINSTR = "Recipe Instr";
	
	/**
	 * Header names and the widths below pair by index. Both hold thirteen entries, and the cases 0
	 * to 12 in getValueAt follow the same order.
	 */
	private static String[] columnNames = new String[] {"OperID","PD","Mu PD", "Lot","Log.RecipeId","A3","TC","Tool Id","Chamber","Recipe Kind","SV Eqp.RecipeId","ERSRecipe",STR_COL_RECINSTR};
	
	/**
	 * Field initializers run before the constructor body, so this array is set by the time initGUI
	 * uses it.
	 */
	final int[] columnWidth = new int[] { 30, 100,15, 15,100,20,20,100,20,100,100,100,150 };

	
	public RecipeTablePDList(){
		initGUI();
	}
	
	public RecipeTablePDList(TableModel tm) {
		super(tm);
		initGUI();
	}
	
	private void initGUI() {
		setPreferredScrollableViewportSize(new Dimension(700,120));
		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		setColumnSelectionAllowed(true);
		setColumnWidth(columnWidth, 0);
	}
	
	/**
	 * set new data for showing in the table
	 * @param modRecSetupLst
	 */
	public void setData(ModuleRecipeSetupList modRecSetupLst){
		TableModel rtm = new RecipeTableModelPDList (modRecSetupLst);  
		// There is no TableSorter here, so rows keep the list's order and clicking the header does
		// not sort them.
		setModel(rtm);	}
	
	@Override
	public void setModel(TableModel tm) {
		super.setModel(tm);
		// Only the widths are reapplied on a model change; the viewport size and selection
		// settings stay on the table itself.
		setColumnWidth(columnWidth, 0);
	}
	
	
	
	public class RecipeTableModelPDList extends AbstractTableModel{

		private static final long serialVersionUID = -6770404649837329584L;
		
		/**
		 * data of the table
		 */
		private ModuleRecipeSetupList m_dataMRSL;
		
		public RecipeTableModelPDList(){
			m_dataMRSL = new ModuleRecipeSetupList("myModul");
			m_dataMRSL.createPrototypeData();
		}
		
		public RecipeTableModelPDList (ModuleRecipeSetupList dataMRSL){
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
			// A row without a setup shows empty text in every column.
			RecipeSetup rs = m_dataMRSL.getRecipeSetup(row);
			if (rs == null){
				return "";
			}
			switch (col) {
			case 0:
				return rs.getOperId();
			case 1:
				return rs.getPD();
			case 2:
				return rs.getPdMultipleNumber();
			case 3:
				return rs.getLotName();
			case 4:
				return rs.getLogRecipeId();
			case 5:
				// A PD processed as standard always shows COMPLETELY_DISABLED, whatever the
				// setup's own automation type. Otherwise a new AUTOMATIONTYPE is built from that
				// type.
				if (rs.getPDisProcessedStandard()) {
					return new AUTOMATIONTYPE("COMPLETELY_DISABLED");
				} else {
					return new AUTOMATIONTYPE(rs.getAutomationType());
				}
			case 6:
				return String.valueOf(rs.getToolCritical());
			case 7:
				return rs.getEntity();
			case 8:
				return rs.getERSChamberString();
				
			case 9:
				return rs.getRecipeKind();
			case 10:
				return rs.getEqpRecipeId();
			case 11:
				return rs.getERSRecipeString();
			case 12:
				return rs.getRecipeInstruction();
			default:
				return "";
			}
		}
		
		@Override
		public String getColumnName(int col) {
			return RecipeTablePDList.columnNames[col];
		}
		
	    @Override
	    public Class<?> getColumnClass(int c) {
	        // Column types come from row 0, so column 5 reports AUTOMATIONTYPE. With no renderer
	        // registered here, JTable uses the one it finds for that class or its superclasses.
	        // With a null m_dataMRSL, every column reports String.
	        return getValueAt(0, c).getClass();
	    }
		
	    @Override
	    public boolean isCellEditable(int row, int col) {
	    	// don't allow to change something
	        return false;
	    }
		
		
	}
	

}
