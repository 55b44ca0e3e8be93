/*
 * Displays one setup child as an eleven-column table with one row per child PD. The table model
 * reads and writes that child object directly, so edits change the object passed to setData in
 * place. getData first stops any cell editing so that typed text reaches the model. Selecting an
 * editable cell starts editing at once. Double-clicking a String cell opens a text popup: the
 * table's own popup only shows the text, while the editor's popup copies its text back into the
 * editor when the popup window is deactivated.
 */
package com.jalderia.erfsa.client.gui.panelsetupprep;

import com.jalderia.erfsa.client.gui.util.TxtSplashScreen;
import com.jalderia.erfsa.client.gui.util.UIFactory;
import com.jalderia.erfsa.serializables.siview.setupprep.SerSiViewSetupChild;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanelSpecSVSetupChild extends JPanel {
  private static final long serialVersionUID = 1L;

  /**
   * The order must match the column index constants in SVChildTableModel and the entries of
   * columnWidth, because the model takes its column count from this array's length.
   */
  protected static final String[] columnNames = { "Route",
    "Operation ID","Operation Desc","Oper No","Recipe","Critical","Tool Id","Recipe Kind","SiView Eqp.RecipeId","Instructions","Show"
   };

  /**
   * initColumnSizes reads one width per column by index, so this array needs at least as many
   * entries as columnNames has (11 each).
   */
  protected final int[] columnWidth = new int[]{ 80, 80, 130, 10, 50, 10, 50, 50, 50, 100, 10};

  private SerSiViewSetupChild m_child;

  private MyTable m_table = new MyTable();
  
  public PanelSpecSVSetupChild() {
    super( new BorderLayout(5, 5));

    // The north panel only holds a blank label that acts as a spacer above the table.
    super.add( getMainPDPanel(), BorderLayout.NORTH);
    super.add( new JScrollPane( getTablePanel()), BorderLayout.CENTER);
  }

  private JPanel getMainPDPanel() {
    JPanel p = new JPanel( new BorderLayout());
    p.add(new JLabel(" "), BorderLayout.NORTH);

    JPanel p2 = new JPanel( new BorderLayout());
    p2.add( p, BorderLayout.WEST);

    return p2;
  }
  
  private JPanel getTablePanel(){
    JPanel p = new JPanel( new BorderLayout());
    // The table is not the viewport of the scroll pane, so the scroll pane will not add the
    // header. The header is added here by hand above the table instead.
    p.add( m_table.getTableHeader(), BorderLayout.NORTH);
    p.add( m_table, BorderLayout.CENTER);
    
    return p;
  }

  /**
   * The model fires a data-changed event, so the rows repaint for the new child.
   */
  public void setData(SerSiViewSetupChild child){
    m_child = child;
    m_table.setData(m_child);
    
  }

  /**
   * Returns the same object given to setData, which now holds any committed edits.
   */
  public SerSiViewSetupChild getData(){
    m_table.stopCellEditing();
    return m_child;
  }

  private class MyTable extends JTable{

    private static final String STOP_CELL_EDITING = "stopCellEditing ";
    
    private SVChildTableModel m_tablemodel = new SVChildTableModel();

    /**
     * The table's own double-click popup, kept separate from the one the cell editor owns.
     */
    private TxtSplashScreen m_splashTxt = new TxtSplashScreen(false);
    
    private Logger logger = LoggerFactory.getLogger(MyTable.class);

    public MyTable() {
      super();
      setModel( m_tablemodel);
      setOpaque(false);
      setCellSelectionEnabled(true);
      
      initColumnSizes();

      setBackground(UIManager.getColor("TableHeader.background"));

      setDefaultEditor( String.class, new TextSplashSceenCellEditor());
      setDefaultRenderer( String.class, new MyCellRenderer());
      
      addMouseListener( new MyMouseListener());
    }

    /**
     * Single clicks are ignored. A double click outside any row or column gives -1 and does
     * nothing. Boolean cells (Critical, Show) open no popup because only String values are shown.
     */
    private class MyMouseListener extends MouseAdapter{
      public void mouseClicked( MouseEvent e){
        logger.debug("mouseClicked: " + e.getClickCount());

        if (e.getClickCount() < 2) {
          return;
        }
        
        Point p = e.getPoint();
        int col = columnAtPoint(p);
        int row = rowAtPoint(p);
        if ((row<0)||(col<0)){
          return;
        }
        
        TableModel tm = getModel();
        Object txt = tm.getValueAt(row, col);
        if ((txt instanceof String)){
          m_splashTxt.setText((String)txt);
          m_splashTxt.setTitle(tm.getColumnName(col));
          m_splashTxt.startSplash();
        }
      }
    }
    
    protected void setData(SerSiViewSetupChild child){
   	  m_tablemodel.setData(child);
    }

    /**
     * Loops over the model's column count, which is columnNames.length, and reads columnWidth by
     * the same index.
     */
    private void initColumnSizes(){
      for (int i=0;i<getColumnCount();i++){
        getColumnModel().getColumn(i).setPreferredWidth(columnWidth[i]);
      }
    }

    /**
     * Stops editing only in the selected column, for each selected row. When no column is selected
     * (-1), the loop body never runs.
     */
    protected void stopCellEditing(){
      logger.debug(STOP_CELL_EDITING);
      int[] l_rows = getSelectedRows();
      int l_col = getSelectedColumn();
      for (int i=0;(i<l_rows.length)&&(l_col!=-1);i++){
    	if (isCellEditable(l_rows[i], l_col))
          getCellEditor(l_rows[i],l_col).stopCellEditing();
      }
    }


//override from super;
  public void changeSelection(int row, int column, boolean toggle, boolean extend){
    //automatically initiate the CellEditor
    super.changeSelection( row, column, toggle, extend);

    // Editable cells go straight into editing. The focus request is queued with invokeLater so it
    // runs after the current selection handling has finished.
    if (isCellEditable(row, column)) {
      editCellAt(row, column);
      
      Runnable r = new Runnable() {
        public void run() {
          Component lComp = getEditorComponent();
          if (lComp != null) {
            lComp.requestFocus();
          }
        }
      };
      SwingUtilities.invokeLater(r);
    }
  }

  }

  /**
   * The editor for every String column. On each edit start it records the column name and whether
   * the cell may be edited, and the double-click popup uses both.
   */
  public class TextSplashSceenCellEditor extends DefaultCellEditor{
    private String m_sColname = "";
    private boolean m_bEditable = false;

    private TxtSplashScreen m_splashTxt = new TxtSplashScreen(true);
    
    public TextSplashSceenCellEditor() {
      super( UIFactory.createGeneralPurposeTextField());
      getComponent().addMouseListener(new MyMouseListener());
      m_splashTxt.addWindowListener(new MyWindowListener());
    }
    
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column){
      Component c = super.getTableCellEditorComponent( table, value, isSelected, row, column);
      m_sColname = table.getColumnName(column);
      m_bEditable = table.isCellEditable(row, column);
      return c;
    }

    /**
     * A double click in the editor field opens the popup with the field's current value. The popup
     * is made editable only if the cell is, and that flag is set after startSplash.
     */
    public class MyMouseListener extends MouseAdapter{
      public void mouseClicked(MouseEvent e){
        if (e.getClickCount()<2) return;

        String txt = (String)getCellEditorValue();
        m_splashTxt.setText(txt);
        m_splashTxt.setTitle(m_sColname);

        m_splashTxt.startSplash();
        m_splashTxt.setEditable(m_bEditable);
      }
    }
    
    /**
     * When the popup loses activation, its text is copied into the editor field and the popup
     * closes. Text from a popup the user could not edit is written back unchanged.
     */
    private class MyWindowListener extends WindowAdapter{
      public void windowDeactivated( WindowEvent e) {
        JTextField tf = (JTextField)getComponent();
        tf.setText(m_splashTxt.getText());

        m_splashTxt.stopSplash();
      }
    }
  }
  
  /**
   * The renderer for String columns. Editable cells use the focus-cell colours even when selected,
   * the focused cell gets the highlight border, and setOpaque(true) makes the JLabel paint its
   * background.
   */
  private class MyCellRenderer extends JLabel implements TableCellRenderer{
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
      setText( value==null?"":value.toString());

      Color fg = table.getForeground();
      Color bg = table.getBackground();
      if( isSelected){
        fg = table.getSelectionForeground();
        bg = table.getSelectionBackground();
      }

      if (table.isCellEditable(row,column)) {
    	fg = UIManager.getColor("Table.focusCellForeground");
        bg = UIManager.getColor("Table.focusCellBackground");
      }

      Border b;
      if( hasFocus){
        b = UIManager.getBorder("Table.focusCellHighlightBorder");
      }
      else{
        b= BorderFactory.createEmptyBorder();
      }
      
      setBorder( b);

      setForeground( fg);
      setBackground( bg);
      setOpaque( true);
      return this;
    }
  }

  /**
   * Maps the child's PD list to rows. Every read and write goes straight to
   * m_child.getChildPD(row).
   */
  private class SVChildTableModel extends AbstractTableModel{

    /**
     * These indices follow the order of columnNames; for example, SHOWCOL = 10 is "Show".
     */
    public static final int MAINPDCOL       = 0;
    public static final int PDCOL           = 1;
    public static final int PDDESCCOL       = 2;
    public static final int OPERIDCOL       = 3;
    public static final int RECIPECOL       = 4;
    public static final int CRITICALCOL     = 5;
    public static final int ENTITYCOL       = 6;
    public static final int RECKINDCOL      = 7;
    public static final int EQPRECIPEIDCOL  = 8;
    public static final int INSTRCOL        = 9;
    public static final int SHOWCOL         = 10;

    SerSiViewSetupChild m_child;
    
    public SVChildTableModel() {
  	  super();
    }
    
    /**
     * Set from columnNames when the model is built, so it is 11.
     */
    int columncount = columnNames.length;
    
    public void setData(SerSiViewSetupChild child){
  	  m_child = child;
  	  fireTableDataChanged();
    }
    
    public int getColumnCount(){
   	  return columncount;
    }    	 
    
    public int getRowCount(){
  	  // With no child set the table has zero rows, so no cell methods are called for data rows.
  	  return (m_child==null)?0:m_child.getChildPDCount(); 
    }
    
    /**
     * Returns an empty string for a missing child, a negative row or an unknown column. Critical
     * and Show come back as Boolean, and every other column returns the child PD's value.
     */
    public Object getValueAt( int row, int col){
      if ((m_child==null)||(row<0)) 
    	return "";
      
      if (col==MAINPDCOL)   		    return m_child.getChildPD(row).getMAINPD();
      else if (col==PDCOL)   		    return m_child.getChildPD(row).getPD();
      else if (col==PDDESCCOL)          return m_child.getChildPD(row).getPDDESC();
      else if (col==OPERIDCOL)          return m_child.getChildPD(row).getOPERID();
      else if (col==RECIPECOL)          return m_child.getChildPD(row).getRECIPE();
      else if (col==CRITICALCOL)        return new Boolean(m_child.getChildPD(row).isTOOLCRITICAL());
      else if (col==ENTITYCOL)          return m_child.getChildPD(row).getENTITY();
      else if (col==RECKINDCOL)         return m_child.getChildPD(row).getKINFOFRECIPE();
      else if (col==EQPRECIPEIDCOL)     return m_child.getChildPD(row).getEQPRECIPE();
      else if (col==INSTRCOL)           return m_child.getChildPD(row).getINSTRUCTIONS();
      else if (col==SHOWCOL)            return new Boolean(m_child.getChildPD(row).isShow());
      else
        return "";
    }
    
    /**
     * String values are written to the text columns and Boolean values to Critical or Show. A
     * value for Recipe Kind, or of any other type, is dropped.
     */
    public void setValueAt( Object aValue, int row, int col){
      if (aValue instanceof String){
    	String s = (String)aValue;
        if (col==MAINPDCOL)   		    m_child.getChildPD(row).setMAINPD( s );
        else if (col==PDCOL)   		    m_child.getChildPD(row).setPD( s );
        else if (col==PDDESCCOL)        m_child.getChildPD(row).setPDDESC( s );
        else if (col==OPERIDCOL)        m_child.getChildPD(row).setOPERID( s );
        else if (col==RECIPECOL)        m_child.getChildPD(row).setRECIPE( s );
        else if (col==ENTITYCOL)        m_child.getChildPD(row).setENTITY( s );
        else if (col==EQPRECIPEIDCOL)   m_child.getChildPD(row).setEQPRECIPE( s );
        else if (col==INSTRCOL)         m_child.getChildPD(row).setINSTRUCTIONS( s );
      }else if (aValue instanceof Boolean){
        Boolean b = (Boolean)aValue;
        if (col==CRITICALCOL)           m_child.getChildPD(row).setTOOLCRITICAL(b);
        else if (col==SHOWCOL)          m_child.getChildPD(row).setShow(b);
      }
    }
    
    public String getColumnName(int col){
    	return columnNames[col];
    }
    
    /**
     * The class comes from row 0's value. With no child every column reports String, and with data
     * the Critical and Show columns report Boolean, so they use the table's default Boolean
     * renderer and editor instead of the String ones.
     */
    public Class getColumnClass(int c){
    	return getValueAt(0,c).getClass();
    }
    
    /**
     * Show can always be edited. Main PD, PD, description and operation ID can be edited only when
     * the child is not a parent. This is only called for existing rows, which exist only once
     * m_child is set.
     */
    public boolean isCellEditable(int row, int col){
      if ((col==PDCOL)&&(m_child.isParent()==false)){
	    return true;
      }
      
      if ((col==MAINPDCOL)&&(m_child.isParent()==false)){
	    return true;
      }
      
      if ((col==PDDESCCOL)&&(m_child.isParent()==false)){
	    return true;
      }

      if ((col==OPERIDCOL)&&(m_child.isParent()==false)){
	    return true;
      }

      if (col==SHOWCOL){
	    return true;
      }
      
      return false;
    }
    
  }
  
}
