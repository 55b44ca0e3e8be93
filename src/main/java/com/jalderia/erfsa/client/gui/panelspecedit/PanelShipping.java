/*
 * Edits which of 25 wafers fall under each of six shipping instructions, letting each wafer sit in
 * at most one list. Each category has a WaferList holding the wafer numbers "1" to "25". Its
 * selection listener rejects a wafer already chosen in another list and refreshes the label of
 * wafers not yet selected. set copies a loaded SerializableShippings into the lists, the comment
 * fields and the relative release-date field. get rebuilds one SerializableShipping per non-empty
 * list, using the list's array position as its ship id. The default layout shows three categories;
 * loading data with ship id 1, 2 or 3 rebuilds the panel in a four-category layout.
 */
package com.jalderia.erfsa.client.gui.panelspecedit;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.util.JOpaquePanel;
import com.jalderia.erfsa.client.gui.util.UIFactory;
import com.jalderia.erfsa.serializables.erfspec.SerializableShipping;
import com.jalderia.erfsa.serializables.erfspec.SerializableShippings;
import com.jalderia.erfsa.util.Helper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanelShipping extends PanelSpecEditSub{
	private static final long serialVersionUID = 1L;
	/**
	 * Spacer text placed first in the release-date row, ahead of the bold "Relative" label.
	 */
	private static final String STR_DUMMY="   ";
	private static final String STR_RELATIVE="<html><b>Relative</b></html>";
	private static final String STR_RELEASE_DATE="Release Date";

	private Logger logger = LoggerFactory.getLogger(PanelShipping.class);

	private JLabel lblDONOTSHIP = new JLabel("Do not ship following wafers:");
	private JLabel lblSTANDARDSHIP = new JLabel("The following standard split wafers are shippable:");
	private JLabel lblNONSTANDARDSHIP = new JLabel("The following non-standard split wafers are shippable:");
	private JLabel lblHOLD = new JLabel("Hold following wafers for:");
	private JLabel lblSHIPONLYAFTERADDREL = new JLabel("Ship only after additional release:");
	private JLabel lblSHIPWITHOUTRESTR = new JLabel("Ship without any restrictions:");

	private JLabel lblRelative=new JLabel(STR_RELATIVE);
	
	private JTextField txtDONOTSHIP = UIFactory.createGeneralPurposeTextField(new JTextField(25));
	private JTextField txtSTANDARDSHIP = UIFactory.createGeneralPurposeTextField(new JTextField(25));
	private JTextField txtNONSTANDARDSHIP = UIFactory.createGeneralPurposeTextField(new JTextField(25));
	private JTextField txtHOLD = UIFactory.createGeneralPurposeTextField(new JTextField(25));
	private JTextField txtSHIPONLYAFTERADDREL = UIFactory.createGeneralPurposeTextField(new JTextField(25));
	private JTextField txtSHIPWITHOUTRESTR = UIFactory.createGeneralPurposeTextField(new JTextField(25));
	/**
	 * Number of weeks for the additional-release category; it is saved only with ship id 4 and is
	 * enabled only while that list has a selection.
	 */
	private JTextField txtRELEASEDATE_RELATIVE= UIFactory.createNumericTextField(new JTextField(3));
	/**
	 * Holds the relative release-date controls under a titled border; jbInitReleaseDate fills it
	 * and places it below the additional-release column.
	 */
	JOpaquePanel panelReleaseDate=new JOpaquePanel(new FlowLayout());

	private WaferList lstDONOTSHIP = new WaferList();
	private WaferList lstSTANDARDSHIP = new WaferList();
	private WaferList lstNONSTANDARDSHIP = new WaferList();
	private WaferList lstHOLD = new WaferList();
	private WaferList lstSHIPONLYAFTERADDREL = new WaferList();
	private WaferList lstSHIPWITHOUTRESTR = new WaferList();
	/**
	 * Shows the comma-joined numbers of wafers that no list has selected; calculateMissingWafers
	 * refreshes it.
	 */
	private JLabel lblMissingWafers = new JLabel();
 
	/**
	 * Array position is the ship id written by getShippingInfo and read by set, so 0 is
	 * do-not-ship, 4 is ship-after-additional-release and 5 is ship-without-restrictions;
	 * reordering this array changes the meaning of saved data.
	 */
	private WaferList m_arrLstWafers[] =    {lstDONOTSHIP,
		                                 lstSTANDARDSHIP,
		                                 lstNONSTANDARDSHIP,
		                                 lstHOLD,
		                                 lstSHIPONLYAFTERADDREL,
		                                 lstSHIPWITHOUTRESTR};
	
	/**
	 * Comment fields parallel to m_arrLstWafers; index i holds the instructions for ship id i.
	 */
	private JTextField m_arrTxtWafers[] =   {txtDONOTSHIP,
					                         txtSTANDARDSHIP,
					                         txtNONSTANDARDSHIP,
					                         txtHOLD,
					                         txtSHIPONLYAFTERADDREL,
					                         txtSHIPWITHOUTRESTR};
	/**
	 * Entries of every WaferList; a list index equals the wafer number minus one, which is why the
	 * duplicate dialog shows index + 1 and calculateMissingWafers maps index x back to m_w[x].
	 */
	private static String m_w[] =       {"1",
		                                 "2",
		                                 "3",
		                                 "4",
		                                 "5",
		                                 "6",
		                                 "7",
		                                 "8",
		                                 "9",
		                                 "10",
		                                 "11",
		                                 "12",
		                                 "13",
		                                 "14",
		                                 "15",
		                                 "16",
		                                 "17",
		                                 "18",
		                                 "19",
		                                 "20",
		                                 "21",
		                                 "22",
		                                 "23",
		                                 "24",
		                                 "25"};

	/**
	 * Shows the panel in a frame with no service, to view the layout on its own.
	 */
	public static void main(String [] arg){
	   JFrame f=new JFrame();
	   f.add(new PanelShipping(null));
	   f.pack();
	   f.setVisible(true);
	}
	
	/**
	 * A failure inside jbInit is only logged, so the panel can end up partly built instead of the
	 * constructor throwing.
	 */
	public PanelShipping(ErfsaService service) {
		super(service);
		try  {
           jbInit();
        }
        catch(Exception ex) {
           logger.error("PanelShipping", ex);
        }		
	} //end constructor(ErfsaService) 
	
	/**
	 * Entry point from PanelSpecEditSub; a value of any other type is ignored and leaves the
	 * screen unchanged.
	 */
	public void set(Serializable ssp) {
		//for PanelSpecEditSub
		if(ssp instanceof SerializableShippings) {
			set((SerializableShippings) ssp);
		}
	} //end set(Serializable)

	/**
	 * Builds a fresh SerializableShippings from the current selections on every call.
	 */
	public Serializable get() {
		//for PanelSpecEditSub
		SerializableShippings ss = new SerializableShippings();
		ss.setShippingVector(getShippingInfo());
		return ss;
	} //end get()

	public void setSavedOk() {
		//for PanelSpecEditSub
	} //end setSavedOk
	
	public void setToNew() {
		//for PanelSpecEditSub
	} //end setToNew


	/**
	 * Used only by the four-category layout: label on top, scrolling list in the middle, comment
	 * field below with a blank label as spacing; the next three methods build the same structure
	 * for their categories.
	 */
	private JPanel getPanelDONOTSHIP() {
		JPanel p = new JPanel(new BorderLayout());
		p.add(lblDONOTSHIP, BorderLayout.NORTH);
		p.add(new JScrollPane(lstDONOTSHIP), BorderLayout.CENTER);

		JPanel p1 = new JPanel(new BorderLayout());
		p1.add(new JLabel("Comments"), BorderLayout.NORTH);
		p1.add(txtDONOTSHIP, BorderLayout.CENTER);
		p1.add(new JLabel(" "), BorderLayout.SOUTH);

		p.add(p1, BorderLayout.SOUTH);
		return p;
	} //end getPanelDONOTSHIP()
	

	private JPanel getPanelSTANDARDSHIP() {
		JPanel p = new JPanel(new BorderLayout());
		p.add(lblSTANDARDSHIP, BorderLayout.NORTH);
		p.add(new JScrollPane(lstSTANDARDSHIP), BorderLayout.CENTER);

		JPanel p1 = new JPanel(new BorderLayout());
		p1.add(new JLabel("Comments"), BorderLayout.NORTH);
		p1.add(txtSTANDARDSHIP, BorderLayout.CENTER);
		p1.add(new JLabel(" "), BorderLayout.SOUTH);

		p.add(p1, BorderLayout.SOUTH);
		return p;
	} //end getPanelSTANDARDSHIP()
	

	private JPanel getPanelNONSTANDARDSHIP() {
		JPanel p = new JPanel(new BorderLayout());
		p.add(lblNONSTANDARDSHIP, BorderLayout.NORTH);
		p.add(new JScrollPane(lstNONSTANDARDSHIP), BorderLayout.CENTER);

		JPanel p1 = new JPanel(new BorderLayout());
		p1.add(new JLabel("Comments"), BorderLayout.NORTH);
		p1.add(txtNONSTANDARDSHIP, BorderLayout.CENTER);
		p1.add(new JLabel(" "), BorderLayout.SOUTH);

		p.add(p1, BorderLayout.SOUTH);
		return p;
	} //end getPanelNONSTANDARDSHIP()


	private JPanel getPanelHOLD() {
		JPanel p = new JPanel(new BorderLayout());
		p.add(lblHOLD, BorderLayout.NORTH);
		p.add(new JScrollPane(lstHOLD), BorderLayout.CENTER);

		JPanel p1 = new JPanel(new BorderLayout());
		p1.add(new JLabel("Comments"), BorderLayout.NORTH);
		p1.add(txtHOLD, BorderLayout.CENTER);
		p1.add(new JLabel(" "), BorderLayout.SOUTH);

		p.add(p1, BorderLayout.SOUTH);
		return p;
	} //end getPanelHOLD()

	
	//Component initialization
	private void jbInit() throws Exception  {
 		// Builds the default layout: a header row with the unselected-wafer label and the reset
 		// button, then an inner grid with columns for do-not-ship, ship-after-additional-release
 		// and ship-without-restrictions. The other three lists are not placed here, but they are
 		// still saved when they hold a selection.
 		setLayout(new GridBagLayout());
 		//set up constraints for panel
	 	GridBagConstraints constraints1 = new GridBagConstraints();
	 	// constraints2 lets the lists grow vertically through weighty, while constraints3 is used
	 	// for labels and text fields.
	 	GridBagConstraints constraints2 = new GridBagConstraints();
	 	GridBagConstraints constraints3 = new GridBagConstraints();
	 	constraints1.fill = GridBagConstraints.BOTH;
	 	constraints1.anchor = GridBagConstraints.CENTER;
	 	Insets insets = new Insets(2,2,2,2);
	 	constraints1.insets = insets;
	 	constraints2.fill = GridBagConstraints.BOTH;
	 	constraints2.anchor = GridBagConstraints.CENTER;
	 	constraints2.insets = insets;

	 	//expand the wafer selection list
	 	constraints2.weighty = 1.0;

	 	constraints3.fill = GridBagConstraints.WEST;
	 	constraints3.anchor = GridBagConstraints.WEST;
	 	constraints3.insets = insets;

	 	//place top panel (buttons) on panel
	 	addComponent(this, new JLabel("Wafers Not Selected:"), constraints1, 0,0,1,1);
	 	
	 	
 	 	addComponent(this, lblMissingWafers, constraints1, 1,0,1,1);
	 	
	 	addComponent(this, getResetButton(), constraints1, 0,1,1,1);
	 	
	 	       // Inner grid: each column has its label in row 0 and its list across rows 1 to 10.
	 	       // The first two columns add a comment label at row 11 and a field at row 12, and
	 	       // row 13 of column 1 takes the release-date panel.
	 	       JPanel p=new JPanel(new GridBagLayout());
	 	       

	 	addComponent(p, lblDONOTSHIP, constraints3, 0, 0, 1, 1);
	 	addComponent(p, new JScrollPane(lstDONOTSHIP),constraints2,0, 1, 1, 10);
	 	addComponent(p, new JLabel("Comments"), constraints3, 0, 11,1, 1);
	 	addComponent(p, txtDONOTSHIP, constraints3, 0, 12,1, 1);
	 	txtDONOTSHIP.setPreferredSize(new Dimension(100, 20));
	 	txtDONOTSHIP.setMinimumSize(new Dimension(150, 20));	 	
	 	       
	 	       
	 	addComponent(p, lblSHIPONLYAFTERADDREL, constraints3, 1, 0, 1, 1);
	 	addComponent(p, new JScrollPane(lstSHIPONLYAFTERADDREL),constraints2,1, 1, 1, 10);
	 	addComponent(p, new JLabel("Comments"), constraints3,1, 11, 1, 1);
	 	addComponent(p, txtSHIPONLYAFTERADDREL,constraints3, 1, 12, 1, 1);
	 	txtSHIPONLYAFTERADDREL.setPreferredSize(new Dimension(250,20));
	 	txtSHIPONLYAFTERADDREL.setMinimumSize(new Dimension(200,20));	 	
	 	// Starts disabled; the selection listener below enables it once the additional-release
	 	// list has a selection.
	 	txtSHIPONLYAFTERADDREL.setEnabled(false);
	 	
	 	jbInitReleaseDate(constraints3,p);
	 	       
	 	addComponent(p, lblSHIPWITHOUTRESTR, constraints3, 2, 0, 1, 1);
	 	addComponent(p, new JScrollPane(lstSHIPWITHOUTRESTR),constraints2, 2, 1, 1, 10);
	 	// The inner panel goes in row 3, under the reset button, spanning 10 columns and rows with
	 	// weighty 1, so it takes the spare height.
	 	addComponent(this, p, constraints2,0, 3,10,10);
	 	
	 	// Fills the label at startup; with no selection yet it lists all 25 wafers.
	 	calculateMissingWafers();
	 	
	 	
	 	// Ties the comment and release-date fields of the additional-release category to its
	 	// selection. When Helper.isListEmpty reports no selection, both fields are cleared and
	 	// disabled, so old text does not reappear when wafers are picked again; otherwise both are
	 	// enabled.
	 	lstSHIPONLYAFTERADDREL.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                	// Events fired while the user is still dragging are skipped; only the settled
                	// selection is acted on.
                	if(!e.getValueIsAdjusting()) {
                		if(Helper.isListEmpty(lstSHIPONLYAFTERADDREL.getSelectedValues())) {
                			txtRELEASEDATE_RELATIVE.setText("");
                			txtSHIPONLYAFTERADDREL.setText("");
                			txtRELEASEDATE_RELATIVE.setEnabled(false);
                			txtSHIPONLYAFTERADDREL.setEnabled(false);
                		}
                		else {
                			txtRELEASEDATE_RELATIVE.setEnabled(true);
                			txtSHIPONLYAFTERADDREL.setEnabled(true);                			
                		}
                	}
                }
            });
	 	
	}//end jbInit()

	/**
	 * Lays out a spacer, the bold "Relative" label, the weeks field and a "weeks" label in one
	 * flow row; the field is fixed at 60 by 20 pixels and starts empty and disabled.
	 */
	private void jbInitReleaseDate(GridBagConstraints constraints3,JPanel p) {
		panelReleaseDate.add(new JLabel(STR_DUMMY));
	   
	    panelReleaseDate.add(lblRelative);
		panelReleaseDate.add(txtRELEASEDATE_RELATIVE);
		panelReleaseDate.add(new JLabel("weeks"));
		
		txtRELEASEDATE_RELATIVE.setText("");
		txtRELEASEDATE_RELATIVE.setMaximumSize(new Dimension(60, 20));
		txtRELEASEDATE_RELATIVE.setMinimumSize(new Dimension(60, 20));
		txtRELEASEDATE_RELATIVE.setPreferredSize(new Dimension(60, 20));
		txtRELEASEDATE_RELATIVE.setEnabled(false);

		panelReleaseDate.setBorder(BorderFactory.createTitledBorder(STR_RELEASE_DATE));
		// Placed with constraints3 at column 1, row 13, directly under the additional-release
		// comment field.
		addComponent(p, panelReleaseDate, constraints3, 1, 13,1, 1);
    }
	
	
	/**
	 * Each click clears every list. Clearing lstSHIPONLYAFTERADDREL also fires its listener, which
	 * empties and disables the release-date and comment fields. The label is then recomputed, so
	 * all 25 wafers show as not selected.
	 */
	private JButton getResetButton() {
		JButton Reset = new JButton ("Reset Selections");
		//this button is used to clear out any selections the user has made
		Reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i= 0; i<m_arrLstWafers.length;i++) {
					m_arrLstWafers[i].clearSelection();
				}
				calculateMissingWafers();
			}
		});
		return Reset;
	} //end getResetButton()
	
	//Component initialization
	private void jbInitOldBehaviour() throws Exception  {

	//set up constraints for panel
		setLayout(new GridBagLayout());
		// Rebuilds the panel for data that uses ship ids 1 to 3: the same header, the
		// missing-wafer label spanning four columns, then a two-by-two grid of the do-not-ship,
		// standard, non-standard and hold panels. set calls this after removeAll, so the existing
		// components are discarded first.
		GridBagConstraints constraints1 = new GridBagConstraints();
		GridBagConstraints constraints2 = new GridBagConstraints();
		    
		constraints1.fill = GridBagConstraints.BOTH;
		constraints1.anchor = GridBagConstraints.CENTER;
		Insets insets = new Insets(2,2,2,2);
		constraints1.insets = insets;

		constraints2.fill = GridBagConstraints.BOTH;
		constraints2.anchor = GridBagConstraints.CENTER;
		constraints2.insets = insets;

		    //expand the wafer selection list
		constraints2.weighty = 1.0;

		//place top panel (buttons) on panel
		addComponent(this, new JLabel("Wafers Not Selected:"), constraints1, 0, 0, 1, 1);
		addComponent(this, lblMissingWafers, constraints1, 1, 0, 4, 1);
		addComponent(this, getResetButton(), constraints1, 0, 1, 1, 1);

		    //place panels on panel
		addComponent(this, getPanelDONOTSHIP(), constraints2, 0, 2, 2, 10);
		addComponent(this, getPanelSTANDARDSHIP(), constraints2, 3, 2, 2, 10);
		addComponent(this, getPanelNONSTANDARDSHIP(), constraints2, 0, 12, 2, 10);
		addComponent(this, getPanelHOLD(), constraints2, 3, 12, 2, 10);
		calculateMissingWafers();
	}//end jbInitOldBehaviour()    
	
	
	//determine if wafer number has already been selected in another list
	private boolean isSelectedTwice(int wafernumber) {
		// Counts how many lists have the index selected, including the list that just changed. For
		// example, wafer 5 (index 4) selected in lstHOLD and then in lstDONOTSHIP gives a count of
		// 2, so the second selection is rejected.
		int cnt= 0;
		for (int i= 0; i < m_arrLstWafers.length; i++) {
			cnt+= (m_arrLstWafers[i].isSelectedIndex(wafernumber))?1:0;				
		}
		return cnt>1;
	} //end isSelectedTwice(int)
	
	/**
	 * Overwrites position and span on the shared constraints object before each add. This works
	 * because GridBagLayout keeps its own copy of the constraints when a component is added, so
	 * later changes do not move earlier components.
	 */
	private void addComponent(JComponent p, JComponent comp, GridBagConstraints cons, int x, int y, int w, int h) {
		cons.gridx = x;
		cons.gridy = y;
		cons.gridwidth = w;
		cons.gridheight = h;
		p.add(comp, cons);
	} //end addComponent(JComponent, JComponent, GridBagConstraints, int, int, int, int)


	private void set(SerializableShippings ss) {
		
		//this is the path taken to populate the screen with a loaded, existing
		//profile.
	    //first clear out all the previous values
		for (int i = 0; i < m_arrTxtWafers.length; i++) {
			// The comments and list selections are cleared before the loaded data is applied.
			m_arrTxtWafers[i].setText("");
			// Clearing before loading means the duplicate check in WaferList sees only wafers from
			// the profile being loaded, not those from the previous one.
			m_arrLstWafers[i].clearSelection();
		}//end for	
		// The release-date field is not in m_arrTxtWafers, so it is cleared separately.
		txtRELEASEDATE_RELATIVE.setText("");
		
		//now populate with values for the loaded profile
		boolean bOldType = false;
		// Each entry's ship id is used directly as an index into both arrays, so it must lie
		// between 0 and 5.
		for (int x = 0;x < ss.getShippingVector().size(); x++) {
			SerializableShipping shipObject = ss.getShippingVector().elementAt(x);
			int shipid = shipObject.getShipId();
			m_arrLstWafers[shipid].setSubShippingInfo(shipObject.getWafers());
			m_arrTxtWafers[shipid].setText(shipObject.getInstructions()); //send JTextfield with shipping instructions
		
			// Only the additional-release entry carries a release date, and only the
			// "relativeWeeks" type is shown; a null date leaves the field empty.
			if(shipid == 4) {
				if(shipObject.getReleasedate()!=null) {
			    if("relativeWeeks".equals(shipObject.getReleasedateType())) {
			       txtRELEASEDATE_RELATIVE.setText(shipObject.getReleasedate());
			    }
			    else {
			       logger.warn("PanelShipping","set: Not Supported Type of ReleaseData: '"+shipObject.getReleasedateType());
			    }
				}
			}//end if

			// Ship ids 1, 2 and 3 belong to the standard, non-standard and hold lists, which only
			// the four-category layout shows.
			if (shipid == 1 || shipid == 2 || shipid == 3)
				bOldType = true;
		}
		
		// The rebuild keeps the loaded selections, because jbInitOldBehaviour places the same
		// WaferList instances again.
		if(bOldType) {
			this.removeAll();
			try {
			   jbInitOldBehaviour();
			}
			catch(Exception e) {
			   logger.error("jbInitOld",e);
			}
			
		}
	} //end set(SerializableShippings)

	/**
	 * Emits one SerializableShipping per list with at least one selected wafer, in ship-id order;
	 * empty lists produce nothing, so a profile with no selections saves an empty vector.
	 */
	private Vector<SerializableShipping> getShippingInfo() {
		Vector<SerializableShipping> shipVector = new Vector<SerializableShipping>();
		
		//this method pieces together the shipVector in order to be able
		//to save the current profile
		for (int i = 0; i < m_arrLstWafers.length; i++) {
			if (m_arrLstWafers[i].getSelectedIndices().length != 0) {
				SerializableShipping shipObject = new SerializableShipping(i, m_arrLstWafers[i].getWaferInfo(), m_arrTxtWafers[i].getText());
				// For ship id 4, a weeks value that Helper.isStrEmpty does not treat as empty is
				// saved with type "relativeWeeks"; otherwise the type is "None" and no date is
				// set.
				if(i == 4) { //Ship only after addRelease
					String relDate=txtRELEASEDATE_RELATIVE.getText();
					if(!Helper.isStrEmpty(relDate)) {
						shipObject.setReleasedateType("relativeWeeks");
						shipObject.setReleasedate(relDate);
					}
					else
						shipObject.setReleasedateType("None");
				}
				shipVector.addElement(shipObject);
			} //end if
		} //end for
		return shipVector;
	} //end getShippingInfo()


	/**
	 * For each wafer index, scans the lists until one has it selected; setting j to the array
	 * length ends the inner loop early. Example: with wafers 1 to 3 selected anywhere and the rest
	 * free, v holds "4" through "25", which Helper.vector2String joins with commas.
	 */
	private void calculateMissingWafers() {
		Vector<String> v = new Vector<String>(m_w.length);
		for (int x = 0; x < m_w.length; x++) {
			boolean selected = false;
			for (int j = 0; j < m_arrLstWafers.length; j++) {
				if (m_arrLstWafers[j].isSelectedIndex(x)) {
					selected = true;
					j = m_arrLstWafers.length;
				}
			}
			if (!selected)
			  v.add(m_w[x]);
			
		}
		lblMissingWafers.setText(Helper.vector2String(v,","));
	} //end calculateMissingWafers()
	
	//custom JList
	private class WaferList extends JList  {
      private static final long serialVersionUID = 1L;
	/**
	 * Set while one event is being checked. When removeSelectionInterval fires this listener
	 * again, the nested call returns at once instead of checking the same change again.
	 */
	private boolean inWork = false;
                                 
      /**
       * Every list shows the same 25 entries with 12 rows visible and allows any combination of
       * selections.
       */
      public WaferList() {
          super(m_w);
          setVisibleRowCount(12);
          setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
          addListSelectionListener(new ListSelectionListener() {
                                       public void valueChanged(ListSelectionEvent e) {
                                          WaferList source =(WaferList) e.getSource();
                                       // Walks the range of indices whose selection may have
                                       // changed; only indices that are now selected are checked
                                       // against the other lists.
                                       for(int numberSelected=e.getFirstIndex();numberSelected<=e.getLastIndex();numberSelected++) {
                                             if (inWork) return;
                                             inWork = true;
                                             if (source.isSelectedIndex(numberSelected)){                                          
                                                if (isSelectedTwice(numberSelected)) {                                                   
                                                   //display error dialog if user has already selected wafer in another list
                                                   JOptionPane.showMessageDialog(source, "Wafer " + (numberSelected+1) + " is already selected in another list", "Error", JOptionPane.PLAIN_MESSAGE);
                                                   // Removing just this index undoes the conflicting
                                                   // pick while keeping the rest of the user's
                                                   // selection.
                                                   source.removeSelectionInterval(numberSelected, numberSelected);
                                                }
                                             }
                                          inWork = false;
                                             }
                                          //update the part under the top button panel which displays what
                                          //wafers have not been selected yet
                                          calculateMissingWafers();
                                       }
                                    });
      } //end constructor()
	
      //parse out the wafer information
      private String[] parseWafers(String waferString) {
        // Splits on commas in two passes: the first counts commas to size the array, the second
        // collects the characters between them. "3,7,12" gives "3", "7" and "12"; an empty string
        // gives one empty entry, and a trailing comma gives a final empty entry.
        int count = 0;
        String tmpString = "";
        int nextNum = 0;

        for (int x = 0; x < waferString.length(); x++) {
            if (waferString.charAt(x) == ',')
                count++;
        } //end for
        String[] waferArray = new String[count + 1];
        for (int x = 0; x < waferString.length(); x++) {
            char commaCheck = waferString.charAt(x);
            if (commaCheck == ',') {
                //once you reach a comma, you have a discrete wafer no.
                //so add it to the array and start over
                waferArray[nextNum] = tmpString;
                nextNum++;
        		tmpString = "";
            }
            else
                tmpString += waferString.charAt(x);
        } //end for
        // The text after the last comma has no comma to close it, so it is stored here.
        waferArray[nextNum] = tmpString;
        return waferArray;
      } //end parseWafers(String)

      //set the wafer selections for the current profile
      protected void setSubShippingInfo(String waferstring) {

        //use the parseWafers method to retrieve the wafers involved
        String[] wafers = parseWafers(waferstring);
        // Maps each token to the index of the list entry equal to it, ignoring case; a token that
        // matches no entry keeps index 0.
        int[] tmp = new int[wafers.length];
        //retrieve the JList indexes to make these selections
        for (int y = 0; y < wafers.length; y++) {
            tmp[y] = 0;
            for (int z = 0; z < this.getModel().getSize(); z++) {
                if (wafers[y].equalsIgnoreCase((String) this.getModel().getElementAt(z)))
                    tmp[y] = z;
            } //end for
        } //end for
        // Setting the indices replaces the current selection and fires the selection listener, so
        // a loaded wafer already chosen in an earlier loaded list is rejected with the same dialog
        // as a user pick.
        this.setSelectedIndices(tmp);
      } //end setSubShippingInfo(String)

      //put together String information regarding the wafer selections
      //to save the current profile
      protected String getWaferInfo() {
        // Joins the selected entries with commas in list order, for example "2,5,11"; with nothing
        // selected it returns "". parseWafers reads this format back when a profile is loaded.
        StringBuffer waferTxt = new StringBuffer();
        Object[] items = this.getSelectedValues();
        for (int x = 0; x < items.length; x++) {
            if (waferTxt.length() == 0)
              waferTxt.append((String) items[x]);
			else
				waferTxt.append("," + items[x]);
        } //end for
        return waferTxt.length() > 0? waferTxt.toString():""; 
      } //end getWaferInfo()


   } //end class WaferList

}//end PanelShipping
