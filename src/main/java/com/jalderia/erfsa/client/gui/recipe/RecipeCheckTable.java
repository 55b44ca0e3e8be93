package com.jalderia.erfsa.client.gui.recipe;

import com.jalderia.erfsa.client.bl.recipe.RecipeCheckElement;
import com.jalderia.erfsa.client.bl.recipe.RecipeCheckList;
import com.jalderia.erfsa.client.gui.util.JTableSplash;
import com.jalderia.erfsa.client.gui.util.MultiLineHeaderRenderer;
import com.jalderia.erfsa.util.Helper;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * this class is the table for the recipe check result
 */
public class RecipeCheckTable extends JTableSplash {
	private static final long serialVersionUID = -1367453170056376388L;
	/**
	 * constant for the column index
	 */
	public static final int COL_IDX_PD_NR = 0;
	public static final int COL_IDX_DBL_NR = 1;
	public static final int COL_IDX_SEP_NR = 2;
	public static final int COL_IDX_PD = 3;
	public static final int COL_IDX_LOT = 4;
	public static final int COL_IDX_REQUESTED_TOOLID = 5;
	public static final int COL_IDX_CHANGED_TOOLID = 6;
	public static final int COL_IDX_BATCHTOOL = 7;
	public static final int COL_IDX_TOOLGROUP = 8;
	public static final int COL_IDX_RECIPE_KIND = 9;
	public static final int COL_IDX_LOGICAL_RECIPE = 10;
	public static final int COL_IDX_LOGICAL_REC_VERSION = 11;
	public static final int COL_IDX_RECIPENAMESPACE = 12;
	public static final int COL_IDX_MACHINERECIPE = 13;
	public static final int COL_IDX_MACH_REC_VERSION = 14;
	public static final int COL_IDX_PARAMETER = 15;
	public static final int COL_IDX_CHECK_EVALUATION = 16;
	public static final int COL_IDX_COLCOUNT = 17;

	/**
	 * string array for the column headers
	 */
	public static String[] columnNames = null;
	public static String[] columnHeaderTT = null;
	private int[] columnWidth = null;

	RecipeCheckTableModel m_myModel = new RecipeCheckTableModel();

	/**
	 * The three init calls must come before setModel, since setModel reads columnWidth and the
	 * header tooltips read columnHeaderTT; columnNames and columnHeaderTT are static, so each new
	 * table overwrites them for all instances.
	 */
	public RecipeCheckTable() {
		initColNames();
		initColWidth();
		initColumnHeaderTooltips();
		
		this.setModel(m_myModel);

		this.setDefaultRenderer(String.class, new RecipeCheckTableRenderer());
		this.setDefaultRenderer(Boolean.class, new RecipeCheckTableRenderer());

		this.setColumnSelectionAllowed(true);
		
		this.getTableHeader().setReorderingAllowed(false);
	}
	
	/**
	 * Shows the columnheader tooltips
	 */
	protected JTableHeader createDefaultTableHeader() {
		// The header is created from inside the JTable constructor, before columnHeaderTT is
		// filled; the tooltip lookup is only used on mouse hover, by which time the arrays exist.
		JTableHeader newHeader = new JTableHeader(columnModel) {
			private static final long serialVersionUID = -1990360516995323289L;

			public String getToolTipText(MouseEvent e) {
				Point p = e.getPoint();
				int index = columnModel.getColumnIndexAtX(p.x);
				// Maps the view column to the model column so the tooltip follows the column, not
				// its screen position.
				int realIndex = columnModel.getColumn(index).getModelIndex();
				String tip = columnHeaderTT[realIndex];
				return tip;
			} // getToolTipText
		};

		// reordering of columns is not allowed
		newHeader.setReorderingAllowed(false);
		return newHeader;
	} // createDefaultTableHeader

	/**
	 * uses the {@link RecipeCheckTableHeaderRenderer} (MultiLineHeaderRenderer)
	 * for all columns in the table
	 */
	private void setHeaderRenderer() {
		// this is the multi line (and centered) header renderer
		MultiLineHeaderRenderer renderer = new RecipeCheckTableHeaderRenderer();

		Enumeration<TableColumn> myEnum = this.getColumnModel().getColumns();
		while (myEnum.hasMoreElements()) {
			myEnum.nextElement().setHeaderRenderer(renderer);
		} // while
	} // setHeaderRenderer

	/**
	 * sets the column width for all columns
	 */
	private void initColWidth() {
		// Indexed by the COL_IDX constants; every index below COL_IDX_COLCOUNT must be assigned,
		// or the column gets width 0.
		columnWidth = new int[COL_IDX_COLCOUNT];
		columnWidth[COL_IDX_PD_NR] = 20;
		columnWidth[COL_IDX_DBL_NR] = 20;
		columnWidth[COL_IDX_SEP_NR] = 35;
		columnWidth[COL_IDX_PD] = 110;
		columnWidth[COL_IDX_LOT] = 5;
		columnWidth[COL_IDX_REQUESTED_TOOLID] = 60;
		columnWidth[COL_IDX_BATCHTOOL] = 10;
		columnWidth[COL_IDX_CHANGED_TOOLID] = 25;
		columnWidth[COL_IDX_TOOLGROUP] = 30;
		columnWidth[COL_IDX_RECIPE_KIND] = 25;
		columnWidth[COL_IDX_LOGICAL_RECIPE] = 110;
		columnWidth[COL_IDX_LOGICAL_REC_VERSION] = 20;
		columnWidth[COL_IDX_RECIPENAMESPACE] = 90;
		columnWidth[COL_IDX_MACHINERECIPE] = 90;
		columnWidth[COL_IDX_PARAMETER] = 90;
		columnWidth[COL_IDX_MACH_REC_VERSION] = 20;
		columnWidth[COL_IDX_CHECK_EVALUATION] = 20;
	} // initColWidth

	/**
	 * Method to initialize the table with the column names
	 */
	private void initColNames() {
		// title of columns
		columnNames = new String[COL_IDX_COLCOUNT];
		columnNames[COL_IDX_PD_NR] = "Nr PD";
		columnNames[COL_IDX_DBL_NR] = "Mul. PD";
		columnNames[COL_IDX_SEP_NR] = "Nr Sep";
		columnNames[COL_IDX_PD] = "PD";
		columnNames[COL_IDX_LOT] = "Lot";
		columnNames[COL_IDX_REQUESTED_TOOLID] = "Requested Tool Id";
		columnNames[COL_IDX_BATCHTOOL] = "Batch Tool";
		columnNames[COL_IDX_CHANGED_TOOLID] = "changed Tool Id";
		columnNames[COL_IDX_TOOLGROUP] = "Tool Group";
		columnNames[COL_IDX_RECIPE_KIND] = "Recipe Kind";
		columnNames[COL_IDX_LOGICAL_RECIPE] = "Logical Recipe";
		columnNames[COL_IDX_LOGICAL_REC_VERSION] = "LR V.";
		columnNames[COL_IDX_RECIPENAMESPACE] = "Mach.Recipe Namespace";
		columnNames[COL_IDX_MACHINERECIPE] = "Mach.Recipe Name";
		columnNames[COL_IDX_MACH_REC_VERSION] = "MR V.";
		columnNames[COL_IDX_PARAMETER] = "Parameter";
		// Empty title; the header renderer shows an icon for this column instead.
		columnNames[COL_IDX_CHECK_EVALUATION] = "";
	} // initColNames

	/**
	 * initializes the tooltips of the column headers
	 */
    private void initColumnHeaderTooltips() {
        columnHeaderTT = new String[COL_IDX_COLCOUNT];
        // Labels containing a line break go through surroundHtml so Swing renders the br tag;
        // plain labels are shown as text.
        columnHeaderTT[COL_IDX_DBL_NR] = surroundHtml("Multiple PD<br>Number (if a PD exists more than once in the split)");
        columnHeaderTT[COL_IDX_PD_NR] = surroundHtml("consecutive Number<br>of PD in Table");
        columnHeaderTT[COL_IDX_SEP_NR] = surroundHtml("Subnumber for a PD, which is <br>separated to" +
        		"several Lines");
        columnHeaderTT[COL_IDX_PD] = " PD";
        columnHeaderTT[COL_IDX_LOT] = " Lot";
        columnHeaderTT[COL_IDX_REQUESTED_TOOLID] = surroundHtml(" Requested <br>Tool Id");
        columnHeaderTT[COL_IDX_BATCHTOOL] = surroundHtml(" Batch<br>Tool");
        columnHeaderTT[COL_IDX_CHANGED_TOOLID] = surroundHtml("changed <br>Tool Id");
        columnHeaderTT[COL_IDX_TOOLGROUP] = " Tool Group";
        columnHeaderTT[COL_IDX_RECIPE_KIND] = " RecipeKind";
        columnHeaderTT[COL_IDX_LOGICAL_RECIPE] = " Logical Recipe";
        columnHeaderTT[COL_IDX_LOGICAL_REC_VERSION] = " LogicalRecipe Version";
        columnHeaderTT[COL_IDX_RECIPENAMESPACE] = " RecipeNamespace";
        columnHeaderTT[COL_IDX_MACHINERECIPE] = " MachineRecipe";
        columnHeaderTT[COL_IDX_MACH_REC_VERSION] = surroundHtml(" Machine Recipe<br>Version");
        columnHeaderTT[COL_IDX_PARAMETER] = surroundHtml(" RecipeParameter<br>(between log.Rec./Mach.Rec.)");
        columnHeaderTT[COL_IDX_CHECK_EVALUATION] = surroundHtml(" RecipeCheck<br>Evaluation");
    }
    
    /**
     * Wraps text in centered HTML, e.g. "A<br>B" becomes two centered lines in the tooltip.
     */
    private String surroundHtml(String txt) {
        return "<html><p style=\"text-align:center\"> " + txt + "</p><html>";
    }
	
	/**
	 * sets the model for the table
	 * @param model
	 */
	public void setModel(RecipeCheckTableModel model) {
		super.setModel(model);
		m_myModel = model;

		setHeaderRenderer();
		setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		

		// The multiple-PD and separation number columns get width 0 when the data has no such
		// rows, hiding them; they are reset to their normal widths otherwise, because columnWidth
		// is reused across setData calls.
		if (!model.existDoublePD()) {
			columnWidth[COL_IDX_DBL_NR] = 0;
		} else {
			columnWidth[COL_IDX_DBL_NR] = 20;
		}
		
		if (!model.existSeparatedLine()) {
			columnWidth[COL_IDX_SEP_NR] = 0;			
		} else {
			columnWidth[COL_IDX_SEP_NR] = 35;
		}
		
		// Widths must be set after the header renderer and resize mode, since each setModel call
		// rebuilds the column model.
		setColumnWidth(columnWidth, 3);

		// machine recipe version column
		this.getColumnModel().getColumn(COL_IDX_MACH_REC_VERSION).setMaxWidth(
				columnWidth[COL_IDX_MACH_REC_VERSION]);
		this.getColumnModel().getColumn(COL_IDX_MACH_REC_VERSION).setMinWidth(
				columnWidth[COL_IDX_MACH_REC_VERSION]);
		// logical recipe version column
		this.getColumnModel().getColumn(COL_IDX_LOGICAL_REC_VERSION).setMaxWidth(
				columnWidth[COL_IDX_LOGICAL_REC_VERSION]);
		this.getColumnModel().getColumn(COL_IDX_LOGICAL_REC_VERSION).setMinWidth(
				columnWidth[COL_IDX_LOGICAL_REC_VERSION]);

		// Ok/Failed Icon
        this.getColumnModel().getColumn(COL_IDX_CHECK_EVALUATION).setMaxWidth(
                columnWidth[COL_IDX_CHECK_EVALUATION]);
        this.getColumnModel().getColumn(COL_IDX_CHECK_EVALUATION).setMinWidth(
                columnWidth[COL_IDX_CHECK_EVALUATION]);

	} // setModel

	/**
	 * returns the model
	 * 
	 * @return the model of the table
	 */
	public RecipeCheckTableModel getModel() {
		return m_myModel;
	}

	/**
	 * Method to return the column identifieres
	 */
	public String getColumnName(int column) {
		return columnNames[column];
	}

	/**
	 * sets the data for the table
	 * 
	 * @param list
	 *            list with the data
	 */
	public void setData( RecipeCheckList list ) {
		// Each data set gets a new model, so the column-width adjustments in setModel rerun for
		// the new list.
		RecipeCheckTableModel model = new RecipeCheckTableModel( list );
		setModel( model );
	}

    /**
     * Inner class, so it reads the table's static columnNames; the column count always equals
     * COL_IDX_COLCOUNT.
     */
    public class RecipeCheckTableModel extends AbstractTableModel {
		private static final long serialVersionUID = -1702974338754713668L;
		private RecipeCheckList m_dataRCL = new RecipeCheckList("");

		public RecipeCheckTableModel() {

		}

		/**
		 * returns if the list contains separated lines
		 * @return boolean, true if separated lines exist
		 */
		public boolean existSeparatedLine() {
			return m_dataRCL.existSeparatedLine();
		}

		/**
		 * returns if the list contains double PD
		 * @return boolean, true if Double PD exist
		 */
		public boolean existDoublePD() {
			return m_dataRCL.existDoublePD();
		}

    
		public RecipeCheckTableModel(RecipeCheckList list) {
			m_dataRCL = list;
		}
	
	
		/**
		 * returns the column count of the data model
		 * 
		 * @return column count
		 */
		public int getColumnCount() {
			return columnNames.length;
		}
	
	
		/**
		 * returns the row count of the data model
		 * 
		 * @return row count
		 */
		public int getRowCount() {
			// A model built with a null list reports no rows instead of failing.
			if (m_dataRCL == null) {
				return 0;
			}
	        return m_dataRCL.getElementCount();
		}
	
	
		public Object getValueAt(int rowIndex, int columnIndex) {
			// the value of the cell in row rowIndex and column columnIndex
			RecipeCheckElement elem = getElement(rowIndex);
			// Rows without an element render as an empty string.
			if (elem == null) {
				return "";
			}
	
			// return the cell value depending on column
			switch (columnIndex) {
			case COL_IDX_PD_NR:
			    return elem.getPdNumber();
			case COL_IDX_DBL_NR:
			    return elem.getPdMultipleNumber();
			case COL_IDX_SEP_NR:
			    return elem.getSeparateNumber();               
			case COL_IDX_PD:
				return elem.getPDNameSV();
			case COL_IDX_LOT:
				return elem.getLot();
			case COL_IDX_REQUESTED_TOOLID:
				return elem.getRequestedToolId();
			case COL_IDX_CHANGED_TOOLID:
				return elem.getChangedToolId();
			case COL_IDX_BATCHTOOL:
				return elem.isBatchTool();
			case COL_IDX_TOOLGROUP:
				return elem.getToolGroup();
			case COL_IDX_RECIPE_KIND:
				return elem.getRecipeKind();
			case COL_IDX_LOGICAL_RECIPE:
				// Logical recipe and its version go through Helper.getStringEmpty; the other
				// columns return the element's value as is.
				return Helper.getStringEmpty(elem.getLogicalRecipe());
			case COL_IDX_LOGICAL_REC_VERSION:
				return Helper.getStringEmpty(elem.getLogRecipeVersion());
			case COL_IDX_RECIPENAMESPACE:
                return elem.getRecipeNamespace();
			case COL_IDX_MACHINERECIPE:
				return elem.getMachineRecipe();
			case COL_IDX_MACH_REC_VERSION:
				return elem.getMachineRecipeVersion();
			case COL_IDX_PARAMETER:
                return elem.getRecipeParameterAllString(elem.getRequestedToolId());
			case COL_IDX_CHECK_EVALUATION:
				return elem.getCheckEvaluation();
			default:
				break;
			}
			return "";
		} // getValueAt
	
	
		/**
		 * returns a RecipeCheckElement of the {@link RecipeCheckList}
		 * 
		 * @param rowIndex
		 *            index of the row
		 * @return {@link RecipeCheckElement}
		 */
		public RecipeCheckElement getElement(int rowIndex) {
			return m_dataRCL.getElement(rowIndex);
		} // getElement
	
	
		public String getColumnName(int col) {
			return columnNames[col];
		}
	
	
		public Class<? extends Object> getColumnClass(int c) {		
	        // The column class is taken from the first row's value, so Boolean columns get the
	        // Boolean renderer; with no rows getElement(0) decides the outcome.
	        if (getValueAt(0, c) != null) {
	            return getValueAt(0, c).getClass();
	        } else {
	            return String.class;
	        }
		}
    } // RecipeCheckTableModel

    /**
     * shows the tooltip with , as separator for the toolIds
     */
    public String getToolTipText(MouseEvent e) {
        java.awt.Point p = e.getPoint();
        int colIndex = this.columnAtPoint(p);
        int realColumnIndex = convertColumnIndexToModel(colIndex);

        // for the column with the tool id - replace the linebreak
        // by a comma
        String tip = super.getToolTipText(e);
        // Tool ids are rendered one per line, so the tooltip joins them with commas; parameter
        // tooltips keep their line breaks as HTML br tags.
        if ((realColumnIndex == COL_IDX_REQUESTED_TOOLID) && (tip != null)) {
            return tip.replace("\n", ", ");
        } else if (realColumnIndex == COL_IDX_PARAMETER && (tip != null)) {
            return surroundHtml(tip.replace("\n", "<br>"));
        } else {
            return tip;
        }
    }

}
