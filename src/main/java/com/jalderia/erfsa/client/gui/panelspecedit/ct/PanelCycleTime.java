package com.jalderia.erfsa.client.gui.panelspecedit.ct;

import com.jalderia.erfsa.bl.ct.CTDefParam;
import com.jalderia.erfsa.bl.ct.CTParam;
import com.jalderia.erfsa.bl.ct.CTParamList;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.PanelSpecEditSub;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import groovy.ui.Console;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Panel to display the EditTable with the Cycle-Time-Parameters and also the controls to calculate the Cycle Time
 *
 */
public class PanelCycleTime extends PanelSpecEditSub implements ActionListener {
  private Logger logger = LoggerFactory.getLogger(PanelCycleTime.class);
  private static final String BTN_TITLE_NEW_ADDER = "New Adder";
  private static final String BTN_TITLE_CALCULATE = "Calculate";
  private static JLabel LBL_TITLE_SUM = new JLabel("Expected additional Cycle Time for this ERF: ");
  /**
   * Only the table wrapper is assigned here; it stays null until jbInit runs in the constructor,
   * and a failure there leaves it null.
   */
  private CTTable m_adderTable = null;
  private JButton m_btnNew = new JButton(BTN_TITLE_NEW_ADDER);
  private JButton m_btnCalculate = new JButton(BTN_TITLE_CALCULATE);
  private JLabel m_sum = new JLabel("N/A");
  private SerializableErfSpec m_ErfSpec = null;
  private static final long serialVersionUID = 1l;

  public PanelCycleTime(ErfsaService service, SerializableErfSpec spec) {
    super(service);
    m_ErfSpec = spec;
    try {
      jbInit();
    }
    catch (Exception ex) {
      logger.error("PanelCycleTime", ex);
    }
  }

  /**
   * Especial KeyListener for KeyCombination 'Alt'+'c' where 'Alt+c' is used to open a Groovy Console allowing one to
   * interact directly with the actual ErfSpec via Groovy/Java commands on the Client side..
   * 
   */
  private class MyKeyListener extends KeyAdapter {
    Component parentComponent = null;

    public MyKeyListener(Component parentComponent) {
      this.parentComponent = parentComponent;
    }

    public void keyReleased(KeyEvent e) {
      logger.info(e.toString());
      // Exact equality with ALT_DOWN_MASK means the console opens only for plain Alt+C; adding
      // Shift or Ctrl does not match.
      if (e.getModifiersEx() == KeyEvent.ALT_DOWN_MASK && e.getKeyCode() == KeyEvent.VK_C) {
        try {
          // The console gets the spec returned by the server's determineModule call, not m_ErfSpec
          // itself, so edits made in the console do not reach this panel.
          SerializableErfSpec specWithModule = m_service.getServerInterface().determineModule(m_ErfSpec);
          Console console = new Console();
          console.setVariable("erfSpec", specWithModule);
          console.run();
        }
        catch (Exception ex) {
          logger.error("Could not open Groovy console. Maybe classpath is missing the Groovy jar? " + ex);
        }
      }
    }
  }

  private void jbInit() {
    CTTableModel myModel = new CTTableModel();
    m_adderTable = new CTTable(myModel);
    m_adderTable.addKeyListener(new MyKeyListener(this));

    JScrollPane tabScroll = new JScrollPane(m_adderTable);

    MigLayout layout =
      new MigLayout("insets 10, fill", "[30] [] 15 [] 40 []  []  [grow]", /* Column Definition */
      "[] [bottom]"); /* Row Definition */
    this.setLayout(layout);
    tabScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    tabScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // The scroll pane takes the whole top area and spans all columns, so the buttons and labels
    // sit in row 1 below it.
    this.add(tabScroll, "grow, span, wrap, north");

    // Column 0 is a fixed 30 px indent, so the controls start in column 1.
    this.add(m_btnNew,       "cell 1 1");
    this.add(m_btnCalculate, "cell 2 1");
    this.add(LBL_TITLE_SUM,  "cell 3 1");
    this.add(m_sum,          "cell 4 1");

    // add listeners
    m_btnNew.addActionListener(this);
    m_btnCalculate.addActionListener(this);
  }

  // Implements the ActionListener interface and is used by all the above buttons to perform there actions
  public void actionPerformed(ActionEvent e) {
    // Buttons are told apart by their caption text, so changing a button title constant changes
    // which branch it takes.
    JButton btn = (JButton)e.getSource();
    if (btn.getText().equals(BTN_TITLE_NEW_ADDER)) {
      m_adderTable.addParam(new CTParam());
    }
    else if (btn.getText().equals(BTN_TITLE_CALCULATE)) {
      calculate();
    }
  }

  /**
   * A wrapper for setting the Parameters all at once..
   * 
   * @param ctAdderList
   */
  private void updateCTAdder(CTParamList ctAdderList) {
    // The spec and the table model are both set from the same list, so the spec and the table show
    // the same values afterwards.
    m_ErfSpec.setCTAdder(ctAdderList);
    if (ctAdderList != m_adderTable.getModel().getAll())
      m_adderTable.getModel().initWith(ctAdderList);
    m_adderTable.getModel().fireTableDataChanged();
  }

  /**
   * Return all the CycleTime Parameters for this implementation the directly requested from the Model, in order to
   * handle any and all changes made to the Table itself...
   */
  public Serializable get() {
    // Reads from the model rather than m_ErfSpec, so unsaved edits typed into the table are
    // included.
    return m_adderTable.getModel().getAll();
  }

  /**********************************************************
   * Uses the server interface to calculate the Cycle Time adders for the current parameters, shows the sum and
   * updates the table with the result.
   ***********************************************************/
  public CTParamList calculate() {
    // If the server call fails, the table contents are returned unchanged and the sum label keeps
    // its old text.
    CTParamList myParamList = m_adderTable.getModel().getAll();
    try {
      SerializableErfSpec specWithModule = m_service.getServerInterface().determineModule(m_ErfSpec);
      myParamList = m_service.getServerInterface().calculateCycleTimeAdder(specWithModule, myParamList);
      // The sum is shown with a trailing "d", for example 2.5 becomes "2.5d".
      m_sum.setText(new Float(myParamList.calculateSum()).toString() + "d");
      updateCTAdder(myParamList);
    }
    catch (Exception e) {
      logger.error("calculate() Error calling the RMI server: " + e);
    }
    return myParamList;
  }

  /**
   * Insert the passed CTParamList values into the CycleTime Adder CTTableModel and determines if need be any default
   * values to insert into table before setting it to the CTTableModel..
   * 
   * @param ssp
   */
  public void set(Serializable ssp) {
    // Anything other than a SerializableErfSpec is ignored, and so is every call made while
    // m_ErfSpec is still null, so passing null (as main does) leaves the panel empty.
    if (ssp instanceof SerializableErfSpec && m_ErfSpec != null) {
      m_ErfSpec = ((SerializableErfSpec)ssp);
      if (m_ErfSpec.getCTAdder() == null || m_ErfSpec.getCTAdder().size() == 0) {
        //The table is empty in the DB, we try to fill it with some default values...
        initTableWithDefParams();
        // Writing the defaults back into the spec means a later get() or save returns them even if
        // the user edits nothing.
        m_ErfSpec.setCTAdder(m_adderTable.getModel().getAll());
      }
      else {
        updateCTAdder(m_ErfSpec.getCTAdder());
        if (m_ErfSpec.getCTAdder() != null)
          m_sum.setText(new Float(m_ErfSpec.getCTAdder().calculateSum()).toString() + "d");
      }
    }
  }

  /**
   * Initializes the CTTableModel with the number of default parameters that are available from the DataManager under CT
   * def params..
   */
  private void initTableWithDefParams() {
    try {
      List<CTDefParam> ctDefParams = m_service.getMainDataMgr().getCTDefParams();
      if (ctDefParams != null && ctDefParams.size() > 0) {
        m_adderTable.initWith(ctDefParams);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Runs even when loading the defaults fails, so the table is always laid out again.
    m_adderTable.doLayout();
  }

  public void setSavedOk() {
  }

  public void setToNew() {
    m_adderTable.getModel().getAll().setToNew();
  }

  /**
   * Start Test-Frame for Development
   */
  public static void main(String[] args) {
    // A null service and spec mean set() and any button action depending on the server cannot work
    // in this test frame.
    PanelCycleTime myPanel = new PanelCycleTime(null, null);
    myPanel.set(null);

    JFrame f = new JFrame();
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    f.add(myPanel);
    f.pack();
    f.setVisible(true);
  }
  // eof Test-Frame for Development

}
