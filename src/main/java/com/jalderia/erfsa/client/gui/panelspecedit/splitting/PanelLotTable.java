package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import com.jalderia.erfsa.bl.splitting.ILotListMgr;
import com.jalderia.erfsa.bl.splitting.Lot;
import com.jalderia.erfsa.bl.splitting.LotList;
import com.jalderia.erfsa.bl.splitting.LotListTransferable;
import com.jalderia.erfsa.bl.splitting.RouteOp;
import com.jalderia.erfsa.bl.splitting.SplittingException;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.client.gui.util.JLabelStrikeThrough;
import com.jalderia.erfsa.util.Helper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//--------------------------------------------------------------------------------
// Defines the splitlot table panel.
//----------------------------------------------------
public class PanelLotTable extends PanelErfsaService implements EventListener, TableModelListener  {
  private static final String TABLE_CHANGED = "tableChanged";

  // Log-Konstanten

  private Logger logger = LoggerFactory.getLogger(PanelLotTable.class);

  private static final String       LL                           = "ll = ";
  private static final String       LOG_FUNC1                    = "copySelectedLotsToClipboard";
  private static final String       TITLE_PASTE                  = "Paste lotlist from clipboard";
  private static final String       CLIPBOARD_IS_EMPTY           = "Clipboard is empty";
  private static final String       PASTE_LOT_FROM_CLIPBOARD     = "pasteLotFromClipboard";

  private static final String       SET_LOT_LIST                 = "setLotList()";
  private static final String       CALL_GET_LOT_SET_LOT         = "tableChanged() will call getLot/setLot";
  private static final String       SELECTING_SET_DATA           = "selecting-->setData()";
  private static final String       UNSELECTING_GET_DATA         = "unselecting-->getData()";
  private static final String       VALUE_CHANGED                = "lotTable.valueChanged()";


  private ILotListMgr m_lotListmgr;

  private JTable m_table;

  // Die Buttons
  private JButton       m_bCreateSplitLot = new JButton("Split");
  private JButton       m_bUndoSplitLot   = new JButton("Undo Split");
  private JToggleButton m_bDeletSplitLot  = new JToggleButton("Delete");

  private JButton       m_bCopyLot       = new JButton("Copy");
  private JButton       m_bPasteLot     = new JButton("Paste");

  private LotsDataModel m_LotsDataModel = new LotsDataModel(null, this);

  private PanelLotRMS m_panelLotRMS;

  /**
   * Creates a new instance of PanelLotTable.
   * @param service ERFSA service.
   * @param splittingSrv ISplittingServices.
   */
  public PanelLotTable(ErfsaService service, ISplittingServices splittingSrv) {
    super(service);

    // Any error during setup is only logged. The panel may then be incomplete, and m_panelLotRMS
    // may be null when getLot() runs.
    try {
      jbInit(splittingSrv);
    }
    catch(Exception e) {
      logger.error("PanelLotTable", e);
    }
  }

  // Initialisiert die Lotlist-Tabelle

  private void jbInitLotTable() {
    // Die Tabelle im JPanel
    m_table = new JTable(m_LotsDataModel);

    m_table.setShowGrid(false);
   m_table.setBackground(this.getBackground());
   m_table.setOpaque(true);

    // Darsteller und Editor fuer die Boolean-Spalten (CheckBox)
    m_table.setDefaultRenderer(Boolean.class, new LotTableCheckBoxCellRenderer());
    m_table.setDefaultEditor(Boolean.class, new LotTableCheckBoxCellEditor());

    m_table.setDefaultRenderer(String.class, new LotTableLabelCellRenderer());


    m_table.sizeColumnsToFit(0);

    // Einzelne Eintraege sind selektierbar
    // (STRG / SHIFT u.s.w.)
    m_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    m_table.setRowSelectionAllowed(true);
    m_table.setCellSelectionEnabled(true);

    // Wenn der Selektionsstatus veraendert wird,
    // dann wird die entsprechende Funktion
    // im anonymen Handler gerufen
    m_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        logger.debug(VALUE_CHANGED);

        // While the selection is still moving, the values shown for the previous lot are written
        // back via getLot(). Only once the selection settles is the newly selected lot loaded via
        // setLot(). Swapping these would overwrite the old lot's edits with the new lot's panel
        // data.
        if(e.getValueIsAdjusting()) {
          logger.debug(UNSELECTING_GET_DATA);
          getLot();
        }
        else {
          logger.debug(SELECTING_SET_DATA);
          setLot();
        }
      }
    });
    
    // Bei Aenderung der Spalte 3 werden die Lot-Daten zurueckgeschrieben und neu gesetzt
    m_table.getModel().addTableModelListener(new TableModelListener() {
        public void tableChanged(TableModelEvent e) {
           // An edit in column 3 changes lot data that PanelLotRMS also shows, so the panel is
           // written back first and then reloaded. Reversing the order would lose the edits made
           // in the panel.
           if (e.getColumn () == 3) {
              logger.debug(CALL_GET_LOT_SET_LOT);
              getLot();
              setLot();
           }
           
        }          
     }
    );
    

    initColumnSizes(m_table);

  }

  // Initialisiert die Buttons

  private JPanel jbInitButtons() {
    // Bindet das Klicken auf den Button an eine
    // Handler-Funktion an.
    m_bCreateSplitLot.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // vor der Funktion wird das cell-editing abgeschlossen
        stopCellEditing(m_table);
        createSplitLot();
      }
    });
    m_bCreateSplitLot.setMnemonic(KeyEvent.VK_S);

    m_bUndoSplitLot.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
           // vor der Funktion wird das cell-editing abgeschlossen
        stopCellEditing(m_table);
        undoSplitLot();
      }
    });
    m_bUndoSplitLot.setMnemonic(KeyEvent.VK_U);

    // Wenn der Status geaendert wird, dann wird
    // das Delete-Flag des selektierten Lots gesetzt
    m_bDeletSplitLot.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
            // vor der Funktion wird das cell-editing abgeschlossen
       stopCellEditing(m_table);

            // setSelected() calls from checkButtonEnabled() also arrive here. The flag is only
            // changed while the button is enabled, so a disabled button never writes a delete
            // flag.
            if(m_bDeletSplitLot.isEnabled()) {
            setDelFlagLot(e.getStateChange() == ItemEvent.SELECTED);
            }
      }
    });
    m_bDeletSplitLot.setMnemonic(KeyEvent.VK_D);

    // Copy/Paste ist auch ueber ctrl-c/ctrl-v erreichbar.
    // Es wird unten mit installKeyAction im GUI-Panel registriert
    Action actCopy = new AbstractAction() {
      public void actionPerformed(final ActionEvent ae) {
        // vor der Funktion wird das cell-editing abgeschlossen
        stopCellEditing(m_table);
        // Wenn dieser Button grade nicht disabled ist ...
        // ... dann wird das Lot(s) in den Clipboard gepackt
        if(m_bCopyLot.isEnabled()) {
          copySelectedLotsToClipboard();
        }
      }
    };

    Action actPaste = new AbstractAction() {
      public void actionPerformed(final ActionEvent ae) {
        // vor der Funktion wird das cell-editing abgeschlossen
        stopCellEditing(m_table);
        if(m_bPasteLot.isEnabled()) {
          pasteLotFromClipboard();
        }
      }
    };


    // The copy and paste buttons are built again from their actions, so clicks and Ctrl-C/Ctrl-V
    // run the same code. The buttons created at the fields are replaced here.
    m_bCopyLot      = new JButton(actCopy);
    m_bCopyLot.setText("Copy");
    m_bCopyLot.setMnemonic(KeyEvent.VK_C);

    m_bPasteLot     = new JButton(actPaste);
    m_bPasteLot.setText("Paste");
    m_bPasteLot.setMnemonic(KeyEvent.VK_P);

    // Ctrl-C/Ctrl-V fire even while the buttons are disabled, which is why the actions check
    // isEnabled() themselves.
    installKeyAction(this,
                     new KeyStroke[] {KeyStroke.getKeyStroke(KeyEvent.VK_C,InputEvent.CTRL_MASK)},"CtrlC", actCopy);
    installKeyAction(this,
                     new KeyStroke[] {KeyStroke.getKeyStroke(KeyEvent.VK_V,InputEvent.CTRL_MASK)},"CtrlV", actPaste);

    // Die Buttons in einem Rutsch auf das Panel setzen
    JPanel btns = new JPanel();
    btns.add(m_bCreateSplitLot);
    btns.add(m_bUndoSplitLot);
    btns.add(m_bDeletSplitLot);
    btns.add(m_bCopyLot);
    btns.add(m_bPasteLot);

    this.add(btns, BorderLayout.SOUTH);

    // Anfangs sind alle Buttons deaktiviert,
    // checkButtonEnabled() schaltet sie frei
    m_bCreateSplitLot.setEnabled(false);
    m_bUndoSplitLot.setEnabled(false);
    m_bDeletSplitLot.setEnabled(false);

    m_bCopyLot.setEnabled(false);
    m_bPasteLot.setEnabled(false);

    return btns;
  }

  /**
   * Registriert eine Action. Bindet sie an bestimmte Keystrokes & Namen.
   * @param b ueber diese Componente soll die Action erreicht werden.
   * wird in der Regel this sein.
   * @param keystrokes ueber diese Taste(n) wird die Action ausgeloest.
   * @param ident Der Action-Name.
   * @param action Diese Action wird registriert.
   */
  public void installKeyAction(JComponent b, KeyStroke[] keystrokes, String ident, Action action) {
    for(int i = 0; i < keystrokes.length; i++) {
      // WHEN_IN_FOCUSED_WINDOW makes the keys work from any component in the window, not just this
      // panel. The same ident is used for the input map and the action map, so ident ties each
      // keystroke to its action.
      b.getInputMap(b.WHEN_IN_FOCUSED_WINDOW).put(keystrokes[i], ident);
    }
    b.getActionMap().put(ident, action);
  }


  // Initiiert das Panel mit Tabelle, Buttons und PanelLotRMS

  private void jbInit(ISplittingServices   splittingSrv) {
    this.setLayout(new BorderLayout());

   JPanel p = new JPanel(new BorderLayout());
   jbInitLotTable();

   p.add(m_table.getTableHeader(), BorderLayout.NORTH);
   p.add(m_table, BorderLayout.CENTER);
   p.add(jbInitButtons(),BorderLayout.SOUTH);

   add(new JScrollPane(p), BorderLayout.CENTER);

   m_panelLotRMS = new PanelLotRMS(splittingSrv);
   this.add(new JScrollPane(m_panelLotRMS), BorderLayout.SOUTH);
 }

  // Setzt einen neuen LotListMgr fuer die Tabelle

  public void setLotList(ILotListMgr lotlistmgr) {
    logger.info(SET_LOT_LIST);

    // Daten des bisher angezeigten Lots zurueckschreiben
    getLot();

    // Die neue LotlisteManager entgegennehmen
    m_lotListmgr = lotlistmgr;

    // Und dem Tabellenmodell erneut Daten hinterlegen
    setLotTableData();

    if(m_table.getRowCount() > 0) {
      // The first row and column 1 are selected so that PanelLotRMS shows a lot right away.
      m_table.setRowSelectionInterval(0,0) ;
      m_table.setColumnSelectionInterval(1,1) ;
    }
  }

  // Die Daten des PanelLotRMS lesen

  private void getLot() {
    m_panelLotRMS.getData();
  }

  /**
   * This commits any open cell edit first, then writes the panel data back, so callers see the
   * current values.
   */
  public void getLotList() {
    // Das noch in der Editierung befindliche Feld
    // Muss abgeschlossen werden
    stopCellEditing(m_table);
    getLot();
   }

  // Die Daten des selektierten Lots im PanelLotRMS setzen

  private void setLot() {
    m_panelLotRMS.setData(getSelectedLot());

    // wurde ein Lot selektiert, so koennen die zugehoerigen
    // Buttons im gleichen Zuge aktiviert werden
    checkButtonEnabled();
  }

  // Setzt die Daten, auf die die Tabelle operiert

  private void setLotTableData() {
      // Auf dem Lotlist-Tabellen-Model setzen
      m_LotsDataModel.setLotListMgr(m_lotListmgr);
    // Bei Aenderungen im Modell wird tableChanged() gerufen
    m_LotsDataModel.addTableModelListener(this);
  }

  // Setzt die Tabellendaten neu und selektiert die letzte Zeile
  // in der bisher selektierten Spalte

  private void refreshLotTableLastRow() {
    int col = m_table.getSelectedColumn();
    setLotTableData();
    // With no rows this becomes setSelectionInterval(-1,-1). If no column was selected, col is -1
    // and setColumnSelectionInterval(-1,-1) throws.
    m_table.getSelectionModel().setSelectionInterval(m_table.getRowCount()-1,m_table.getRowCount()-1) ;
    m_table.setColumnSelectionInterval(col,col);
  }

    // Schliesst das Editieren der selektierten, editierbaren Zellen ab

    private void stopCellEditing(JTable table) {
        int[] l_rows = table.getSelectedRows();
        int l_col = table.getSelectedColumn();
        // When no column is selected (l_col == -1) nothing is committed. Only editable cells in
        // the selected rows are stopped, so a pending checkbox edit reaches the model before a
        // button action runs.
        for(int i = 0; i < l_rows.length && l_col != -1; i++) {
            if(table.isCellEditable(l_rows[i], l_col)) {
                TableCellEditor edi = table.getCellEditor(l_rows[i], l_col);
                if(edi.getCellEditorValue() != null) {
                    edi.stopCellEditing();
                }
            }
        }
    }


    // Setzt die Tabellendaten neu und behaelt die selektierte Zeile
    // und Spalte bei

    private void refreshLotTableSameRow() {
        // Die aktuelle Zeile muss erhalten bleiben
        int r = m_table.getSelectedRow();
        // die Spalte auch
        int col = m_table.getSelectedColumn();

        setLotTableData();

        // Die Anzahl der Zeilen kann kleiner geworden sein,
        // dann wird die letzte Zeile selektiert
        if(m_table.getRowCount()-1 < r) {
            r = m_table.getRowCount()-1;
        }

        m_table.getSelectionModel().setSelectionInterval(r,r);
        m_table.setColumnSelectionInterval(col,col);
    }

    private void setDelFlagLot(boolean b) {
        // Nur, wenn neues Flag ungleich altem Flag ist
        try {
            // Unchecking the button in checkButtonEnabled() also fires this listener, so an
            // unchanged flag is ignored here. Otherwise the manager would be called needlessly.
            if(m_lotListmgr.getLot(m_table.getSelectedRow()).isDelFlag() == b) {
                return;
            }

            if(m_lotListmgr.setDelFlag(m_table.getSelectedRow(), b)) {
                refreshLotTableSameRow();
            }
            else {
                // Flag konnte nicht gesetzt werden, Button zuruecksetzen
                m_bDeletSplitLot.setSelected(!b);
            }
        } catch (SplittingException ex) {
            logger.error("setDelFlagLot " + Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), ex);
            m_bDeletSplitLot.setSelected(!b);
            JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), "Set/Unset delete flag", JOptionPane.DEFAULT_OPTION);
        }
    }

    // Erzeugt ein Split-Lot zum selektierten Lot

    private void createSplitLot() {
        Vector v = m_lotListmgr.getAvailableLotnamesForSplit();
        if(v.size() > 0) {
            DialogChoiceLotName Dialog = new DialogChoiceLotName(JOptionPane.getFrameForComponent(this), "Choose Split Method", v);
            Dialog.setVisible(true);

            // A split choice of 0 or less means the dialog was cancelled and nothing is split. The
            // row data is saved with getLot() only after a choice is made.
            if(Dialog.getSplitChoice() > 0) {
                try {
                    getLot();
                    // The manager is also used as a RouteOp, so it must be both an ILotListMgr and
                    // a RouteOp. The boolean result is ignored and the table is refreshed either
                    // way.
                    if(m_lotListmgr.getRouteOpListMgr().createSplitLot((RouteOp)m_lotListmgr,m_lotListmgr.getLot(m_table.getSelectedRow()).getLotname(), Dialog.getLotChoice(), Dialog.getSplitChoice()) == true) {
                    }
                    refreshLotTableSameRow();
                } catch (SplittingException ex) {
                    logger.error("createSplitLot " + Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), ex);
                    JOptionPane.showMessageDialog(this, "Operation not allowed : " + Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), "Create splitlot", JOptionPane.DEFAULT_OPTION);
                }
            }
        }
    }

    // Macht den Split des selektierten Lots rueckgaengig

    private void undoSplitLot() {
        try {
            if(m_lotListmgr.getRouteOpListMgr().undoSplitLot((RouteOp)m_lotListmgr, m_table.getSelectedRow()) == true) {
                refreshLotTableSameRow();
            }
        } catch (SplittingException ex) {
            logger.error("undoSplitLot " + Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), ex);
            JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), "Undo split", JOptionPane.DEFAULT_OPTION);
        }
    }

    private void pasteLotFromClipboard() {
        logger.info(PASTE_LOT_FROM_CLIPBOARD);

        try {
            getLot();
            Transferable t = m_service.getHelpServer().getFromClipboard();
            if(!(t instanceof LotListTransferable)) {
                // Kein LotList im Clipboard
                return;
            }

            // Die Daten holen
            LotListTransferable ll = (LotListTransferable)t;
            // The null check cannot be true after the instanceof test above. An empty list is only
            // logged and nothing is pasted.
            if(ll == null || ll.getLotCount() == 0) {
                logger.info(CLIPBOARD_IS_EMPTY);
                return;
            }

            // Sind denn noch Lotnamen zum Splitten uebrig ?
            Vector v = m_lotListmgr.getAvailableLotnamesForSplit();
            if(v.size() == 0) {
                return;
            }

            // Each pasted lot uses the first free lot name. The loop ends when either the pasted
            // lots or the free names run out. Example: 5 pasted lots and 3 free names create at
            // most 3 split lots.
            for(int i = 0; i < ll.getLotCount() && v.size() > 0; i++) {
                if(m_lotListmgr.getRouteOpListMgr().createSplitLot((RouteOp)m_lotListmgr, (String)v.firstElement(), ll.getLot(i)) == true) {
                    // Der verwendete Lotname wird aus dem
                    // Angebot wieder entfernt
                    v.remove(0);
                }
                else {
                    // Abbruch der Schleife
              i = ll.getLotCount();
                }

            }
            // New split lots are appended, so the last row is selected to show the last one
            // created.
            refreshLotTableLastRow();
        } catch (SplittingException ex) {
            logger.error("pasteLotFromClipboard " + Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), ex);
            JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), TITLE_PASTE, JOptionPane.DEFAULT_OPTION);
        }
    }

  private void copySelectedLotsToClipboard() {
    // Logfile Eintrag
    logger.info(LOG_FUNC1);
    // Zur Sicherheit, Daten der Felder holen

    getLot();
    // Alle Selektierten Lots in einer LotList zusammenfassen
    LotListTransferable ll = new LotListTransferable(getSelectedLotList());
    logger.debug(LL + ll);
    // und in den Clipboard kopieren
    m_service.getHelpServer().copyToClipboard(ll);
  }

  private void checkButtonEnabled() {
    // Buttons abhaengig vom selektierten Lot aktivieren
    Lot l = getSelectedLot();
    // Copy and paste need only a manager and a table. Split, undo and delete also need a selected
    // lot that allows the action, with exactly one row selected.
    boolean valid   = m_lotListmgr != null && m_table != null;
    boolean havelot = valid && l != null;
    boolean del     = havelot && l.maySetDeleteFlag();
    boolean split   = havelot && l.maySplitted();
    boolean undo    = havelot && l.mayUndoSplit();
    boolean onlyone = valid && m_table.getSelectedRowCount() == 1; // Nur ein Lot kann gesplittet werden

    m_bCopyLot.setEnabled(valid);
    m_bPasteLot.setEnabled(valid);
    m_bCreateSplitLot.setEnabled(onlyone && split);
    m_bUndoSplitLot.setEnabled(onlyone && undo);
    m_bDeletSplitLot.setEnabled(onlyone && del);
    // A disabled delete button always shows as unchecked, so a stale checked state never carries
    // over to the next lot.
    if(m_bDeletSplitLot.isEnabled()) {
      m_bDeletSplitLot.setSelected(havelot && l.isDelFlag());
    }
    else {
      m_bDeletSplitLot.setSelected(false);
    }

  }

  /**
   * @return Das selektierte Lot
   */
  public Lot getSelectedLot() {
    // If nothing is selected, or no manager is set yet, this returns null. checkButtonEnabled()
    // and PanelLotRMS.setData() receive that null.
    if(m_table.getSelectedRow() >= 0
       && m_lotListmgr != null) {

    return(m_lotListmgr.getLot(m_table.getSelectedRow()));
  }
  return(null);
  }

  /**
   * @return Eine LotList mit nur den Selektierten Lot(s)
   */
  public LotList getSelectedLotList() {
    // Selected row indexes are used as lot indexes directly. This depends on the table having no
    // sorting or filtering.
    int r[] = m_table.getSelectedRows();
    LotList ll = new LotList();
    for(int i = 0; i < r.length; i++) {
      ll.add(m_lotListmgr.getLot(r[i]));
    }
    return(ll);
  }

  /**
   * LotChange Event von TableModel.
 * @param e lotChange Event
   */
  public void tableChanged(TableModelEvent e) {
    logger.debug(TABLE_CHANGED);

    setLot();
  }

  private void initColumnSizes(JTable table) {
    // set widths   0     1     2      3    4    5     6     7    8    9    10    11   12   13    14    15   16  17   18
    int columnWidth[] = {30  ,  30 ,   40,  30,    1,    1,    1,   1,   1,   1,    1,   1,   1,    1,    1,   1,  1,  1,  1,
                         //19    20    21  22   23     24  25  26   27   28
                         1,    1,    1,  1,   1,     1,  1,  1,   1,   1};
    TableColumnModel tcm = table.getColumnModel();
    for(int i = 0; i < table.getColumnCount(); i++) {
      // A width of 1 leaves only columns 0 to 3 readable. The other columns are squeezed to almost
      // nothing.
      tcm.getColumn(i).setPreferredWidth(columnWidth[i]);
    }
  }

  //------------------------------------------------------------------------------------------------------------------

  private class LotTableCheckBoxCellRenderer extends JCheckBox implements TableCellRenderer {
        private boolean strikethrough = false;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // Column index -1 asks the model whether the row as a whole is editable; a row that is not
        // is drawn struck through.
        strikethrough = !m_table.getModel().isCellEditable(row, -1);

        setBorderPaintedFlat(true);
        // value.equals throws on null, so Boolean cells must never be null.
        setSelected(value.equals(new Boolean(true)));
        setEnabled(table.getModel().isCellEditable(row, column));

        Color bg = table.getBackground();
        Color fg = table.getForeground();

        if(isSelected) {
            fg = table.getSelectionForeground();
            bg = table.getSelectionBackground();
        }

        if(hasFocus) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        } else
            setBorder(BorderFactory.createEmptyBorder());

        setFocusPainted(hasFocus);
        setBackground(bg);
        setForeground(fg);

        return this;
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);        // CheckBox normal zeichnen
        if(strikethrough) {                // Durchstreichen
            Rectangle r = new Rectangle(getWidth(), getHeight());
            // The line sits at mid-height, raised by half the font descent. Example: a component height
            // of 20 and a descent of 4 draw it at y = 8.
            int y = (r.height -getFontMetrics(getFont()).getDescent())/2;
            int x = r.width;
            g.drawLine(0, y, x, y);
        }
    }
  }

  //------------------------------------------------------------------------------------------------------------------

  private class LotTableLabelCellRenderer extends JLabelStrikeThrough implements TableCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // A row the model rejects for column -1 is struck through, the same as in the checkbox
        // renderer.
        setStrikethrough(!m_table.getModel().isCellEditable(row, -1));
        setText( (value == null) ? "" : value.toString() );

        Color fg = table.getForeground();
        Color bg = table.getBackground();

        if(isSelected) {
            fg = table.getSelectionForeground();
            bg = table.getSelectionBackground();
        }

        if(hasFocus) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            // Editable focused cells get the look-and-feel focus colours, which override the
            // selection colours.
            if(table.isCellEditable(row, column)) {
                fg = UIManager.getColor("Table.focusCellForeground");
                bg = UIManager.getColor("Table.focusCellBackground");
            }
        } else {
            setBorder(BorderFactory.createEmptyBorder());
        }

        setForeground(fg);
        setBackground(bg);

        setOpaque(true);

        return this;
    }

  }

  //------------------------------------------------------------------------------------------------------------------

  /**
   * CellEditor fuer die CheckBoxen in der LotList.
   */
  private class LotTableCheckBoxCellEditor implements TableCellEditor {
    private DefaultCellEditor edi = null;

    /**
     * Erzeugt den zugrunde liegenden DefaultCellEditor mit einer CheckBox.
     */
    public LotTableCheckBoxCellEditor() {
      JCheckBox bx = new JCheckBox();
      bx.setBorderPaintedFlat(true);
      edi = new DefaultCellEditor(bx);
    }

    /**
     * @param table -
     * @param value -
     * @param isSelected -
     * @param row -
     * @param column -
     * @return The Component.
     */
    public Component getTableCellEditorComponent(
                                                 JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {

    return(edi.getTableCellEditorComponent(table, value, isSelected, row, column));
  }

    /**
     * @return Wert des Editors
     */
    public Object getCellEditorValue() {
      return(edi.getCellEditorValue());
    }

    /**
     * @param anEvent -
     * @return immer true
     */
    public boolean isCellEditable(EventObject anEvent) {
      // This editor always accepts; whether a cell may be edited is decided by the table model's
      // isCellEditable.
      return(true); // Diese Spalten sind immer editierbar
    }

    /**
     * @param anEvent -
     * @return immer true
     */
    public boolean shouldSelectCell(EventObject anEvent) {
      return(true); // Feld darf bei Bedarf immer selektiert werden
    }

    /**
     * @return Ergebnis von stopCellEditing des Editors
     */
    public boolean stopCellEditing() {
      return(edi.stopCellEditing());
    }

    public void cancelCellEditing() {
      edi.cancelCellEditing();
    }

    /**
     * @param l -
     */
    public void removeCellEditorListener(CellEditorListener l) {
      edi.removeCellEditorListener(l);
    }

    /**
     * @param l -
     */
    public void addCellEditorListener(CellEditorListener l) {
      edi.addCellEditorListener(l);
    }
  }

  //------------------------------------------------------------------------------------------------------------------


}
