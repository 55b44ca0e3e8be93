/*
 * A tab that lists a split/merge lot's PDs and lets the user pick each PD's carrier category from
 * a combo box in the last column. setService must run first: it sets the service, and initData
 * then fills the Vector the combo box was built on with an empty entry and the category list.
 * refreshData reads the main PD and loads the main route's default categories from the server into
 * a cache. It asks again for PDs the cache lacks, copies the defaults into the model's
 * branch-route map, and then hands the PD list to the model. The prefill button asks the server
 * for one category per PD and writes them by position in a background task.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.carriercategory;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.IMasterDataService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.AbstractSpecEditMasterDataTab;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.ErfMasterDataService;
import com.jalderia.erfsa.client.gui.util.AutoResizeComboBox;
import com.jalderia.erfsa.client.gui.util.NonModifiableTableCellRenderer;
import com.jalderia.erfsa.client.gui.util.PDComboBoxCellEditor;
import com.jalderia.erfsa.client.gui.util.SwingBackgroundTask;
import com.jalderia.erfsa.util.Helper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

import org.slf4j.LoggerFactory;

public class CarrierCategorySpecEditPanel extends AbstractSpecEditMasterDataTab
{
	private static final long serialVersionUID = 4194341385077071378L;
    private static final String TITLE = "Carrier Category";
    private CarrierCategoryEditTableModel carrCatTableModel = new CarrierCategoryEditTableModel();
    private JTable tblCC = new JTable(carrCatTableModel);
    private AutoResizeComboBox cmbCarrierCategory;
    private JPopupMenu popup = new JPopupMenu();
    private Vector<String> availableCCs = new Vector<String>();
    /**
     * Cache of "pdName:mainPdName" to default carrier category, kept across refreshes and
     * refetched only when the main PD seems to have changed.
     */
    private Map<String,String> mainRoutePDCCs = new HashMap();
	/**
	 * Set in refreshData and passed to the server both when building the cache and when
	 * prefilling.
	 */
	private String mainpd = null;

    public CarrierCategorySpecEditPanel(ErfMasterDataService serviceProvider) {
        super(serviceProvider);
        
        initComponents();
    }

    private void initData() {
    	try{
        availableCCs.add("");
        availableCCs.addAll(erfsaService.getMainDataMgr().getCarrierCategoryList());
    	} catch (Throwable th) {
            popup.setToolTipText(th.getMessage());
            popup.setVisible(true);
        }
    }

    private void initComponents() {
        setLayout(new MigLayout("fill, flowy", "[fill, grow]", "[fill, grow]10[]"));
    	
        ItemListener comboBoxListender = new ItemListener()
        {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Changing the item fires DESELECTED for the old item and SELECTED for the new
                // one; only the second is handled.
                if(ItemEvent.SELECTED != e.getStateChange()) {
                    return;
                }
                // Commits the edit as soon as an item is picked. The row is saved first because
                // setValueAt fires a full data change, which clears the table selection, and then
                // it is selected again.
                if(tblCC.isEditing()){
                    int selRow = tblCC.getSelectedRow();
                    tblCC.getCellEditor().stopCellEditing();
                    tblCC.getSelectionModel().setSelectionInterval(selRow, selRow);
                    popup.setToolTipText("IN EDITING = " + tblCC.getSelectedRow());
                    popup.setVisible(true);
                }
            }
        };
        
        cmbCarrierCategory = new AutoResizeComboBox(availableCCs);
        cmbCarrierCategory.addItemListener(comboBoxListender);

        // Ends editing when the table loses focus, so a picked value is written before clicking
        // elsewhere, for example the prefill button.
        tblCC.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        tblCC.setDefaultRenderer(Object.class, new NonModifiableTableCellRenderer());
        // Only the carrier category column gets the combo editor, matching the model's single
        // editable column.
        tblCC.getColumnModel().getColumn(CarrierCategoryEditTableModel.COL_CARRIER_CAT).setCellEditor(new PDComboBoxCellEditor(cmbCarrierCategory));

        JScrollPane upper = new JScrollPane(tblCC);
        add(upper);
        {
            // Pre-populate Carrier Category button
            JButton btnPrefill = new JButton("Pre-populate Carrier Category values");
            btnPrefill.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    prefillCarrierCategory(false);
                }
            });
            add(btnPrefill);
        }
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public void setService(ErfsaService erfsaService, IMasterDataService mdService) {
        super.setService(erfsaService, mdService);
        // initData uses erfsaService, so it must run after super.setService has stored it.
        initData();
    }

    @Override
    public void refreshData()  throws Exception {
    	// Must be set before loadCarrierCategories, because the cache refetch passes mainpd to the
    	// server.
    	mainpd = mdService.getMainPD();
        Vector<PD> smlPDs = sml.getPDList().getAllPDsWithoutRecursion();
        loadCarrierCategories(smlPDs,sml);
        carrCatTableModel.setData(smlPDs);
    }
    
    private void populateSortedMainRoutePD() throws Exception {
    	// Refetches when the cache is empty or when its first key in HashMap order does not
    	// contain the current main PD name. With key "P10:MAIN", main PD "MAIN" keeps the cache,
    	// while "OTHER" reloads it.
    	if (mainRoutePDCCs.isEmpty() || mainRoutePDCCs.keySet().iterator().next().indexOf(mdService.getMainPD()) == -1) {
    		// An empty PD string asks for the whole route of mainpd, and the result replaces the
    		// cache.
    		mainRoutePDCCs = erfsaService.getServerInterface().getCarrierCategoryOfPDSelected("", mainpd);
    	}
    }
    
    /**
     * whatToReturn selects the result. 0 gives the comma-terminated names of PDs missing from the
     * cache, 1 those PDs, 2 their main PD names in the same order, and 3 all PD names; any other
     * value gives a bare Object. For PD A (cached) and PD B (not), both on main PD M, these are
     * "B,", [B], "M," and "A,B,". Every call walks the whole list and copies cached defaults into
     * the model as a side effect.
     */
    private Object getPDStringNeedCC(Vector<PD> smlPDs, int whatToReturn) {
    	StringBuffer pdsNeedCC = new StringBuffer("");
    	StringBuffer allpds = new StringBuffer("");
    	StringBuffer mainpds = new StringBuffer("");
    	Vector<PD> pdNeedCC = new Vector<PD>();
    	for (PD pd: smlPDs) {
    		
    		String key =  pd.getNamePD() + ":" + pd.getNameMainPD();
    		allpds.append(pd.getNamePD()).append(",");
    		if (!mainRoutePDCCs.containsKey(key)) {
    			pdsNeedCC.append(pd.getNamePD()).append(",");
    			mainpds.append(pd.getNameMainPD()).append(",");
    			pdNeedCC.add(pd);
    		} else {
    			setKeytoBranchRoutePDDefaultCC(key);
    		}
    	}
    	
    	Object objToReturn;
    	switch (whatToReturn) {
    	case 0: objToReturn = pdsNeedCC.toString();
    			break;
    	case 1: objToReturn = pdNeedCC;
    			break;
    	case 2: objToReturn = mainpds.toString();
    			break;
    	case 3: objToReturn = allpds.toString();
    			break;
    	default: objToReturn = new Object();
    			break;
    	}
    	return objToReturn;
    }

    private void loadCarrierCategories(Vector<PD> smlPDs, SplitMergeLot sml) throws Exception {
        populateSortedMainRoutePD();
        
    	String pdsNeedCCNotOnMainRoute = (String) getPDStringNeedCC(smlPDs,0);
        // Each call walks the same list, so the names, main PDs and vector line up index by index.
        String mainpds = (String) getPDStringNeedCC(smlPDs,2);
        Vector<PD> pdNeedCC = (Vector<PD>)getPDStringNeedCC(smlPDs,1);
        
        // Both strings are empty only when every PD was already cached, and then the server is not
        // called.
        if (pdsNeedCCNotOnMainRoute.length() > 0 || mainpds.length() > 0) {
            Map<String,String> smlPDCCsNotOnMainRoute = erfsaService.getServerInterface().getCarrierCategoryOfPDSelected(pdsNeedCCNotOnMainRoute.toString(), mainpds.toString());
            // Merges the answer into the cache, so later refreshes find these PDs without another
            // call.
            mainRoutePDCCs.putAll(smlPDCCsNotOnMainRoute);
        }
        
        // PDs that the server also left out keep no default, and their column shows as empty.
        for (PD pd: pdNeedCC) {
        	String key =  pd.getNamePD() + ":" + pd.getNameMainPD();
        	setKeytoBranchRoutePDDefaultCC(key);
        }
    }  
    

    
	private void setKeytoBranchRoutePDDefaultCC(String key) {
		// Null defaults are not copied, so the model shows an empty cell for them.
		if (mainRoutePDCCs.get(key) != null) {
			carrCatTableModel.getBranchRoutePDCCs().put(key, mainRoutePDCCs.get(key));
		}
	}

    /**
     * @return true if ERF Carrier Category values have been set on any PDs in this SML
     */
    private boolean hasCarrierCategory() {
        for (PD pd : (List<PD>) sml.getPDList().getAllPDsWithoutRecursion()) {
            // Returns at the first PD with a non-empty category.
            if (!Helper.isStrEmpty(pd.getCarrierCategory())) {
                return true;
            }
        }
        return false;
    }

    private void prefillCarrierCategory(boolean onLoadRefresh) {
        // show warning dialog
        // if onLoadRefresh is true, no warning is shown and values are only filled when no PD has one yet
        if (!onLoadRefresh) {
            int answer = JOptionPane.showOptionDialog(this,
                    "Do you want to overwrite all existing Carrier Category values in this branch?",
                    "Pre-fill Carrier Category values",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    null,
                    JOptionPane.YES_OPTION);
            if (JOptionPane.YES_OPTION != answer) {
                // no action
                return;
            }
        } 
        
        // When onLoadRefresh is false the dialog has already confirmed the overwrite; when it is
        // true, values are filled only if no PD has one yet.
        if (!onLoadRefresh || (onLoadRefresh && !hasCarrierCategory())) {
            if (parentPanel == null) {
                throw new RuntimeException("The parent panel needs to be set.");
            }
			new SwingBackgroundTask<Void>() {
                @Override
                public void whenStarting() {
                }

                @Override
                public Void doWork() throws Exception {
                	String productId = mdService.getProductDetails().getProductID();
                	// The server gets the lot, main PD, product id and the cached defaults, and
                	// returns one category per PD.
                	List<String> prefillCarrierCategory = erfsaService.getServerInterface().getPrefillCarrierCategory(sml,mainpd,productId,mainRoutePDCCs);
                	List<PD> pds = sml.getPDList().getAllPDsWithoutRecursion();
                	// Values are applied by position, so the server list must be in the same order
                	// as the lot's PDs. A null result or a size mismatch throws before any PD is
                	// changed, and whenException then reports the error.
                	if (prefillCarrierCategory != null && prefillCarrierCategory.size() == pds.size()) {
	                	for (int i =0; i < prefillCarrierCategory.size();i++) {
	                		pds.get(i).setCarrierCategory(prefillCarrierCategory.get(i));
	                	}
                	} else {
                		throw new Exception("The Number of Pre-fill Carrier Categories does not match the number of PDs on the branch!");
                	}
                    return null;
                }

                @Override
                public void whenDone(Void result) throws Exception {
                    // The PD objects were changed in place, so the table must be told to redraw.
                    carrCatTableModel.fireTableDataChanged();
                }

                @Override
                public void whenException(Throwable exception) {
                    LoggerFactory.getLogger(CarrierCategorySpecEditPanel.class).error("Error pre-populating Carrier Category values", exception);
                    JOptionPane.showMessageDialog(CarrierCategorySpecEditPanel.this,
                            exception.getMessage(),
                            "Error pre-populating Carrier Category values",
                            JOptionPane.ERROR_MESSAGE);
                }
            }.execute();
        }
    }

    protected PD getSelectedPD() {
        // With no row selected this is -1, and getPDAtRow then returns null.
        int row = tblCC.getSelectedRow();
        PD pd = carrCatTableModel.getPDAtRow(row);
        return pd;
    }
    
    public SplitMergeLot getSML()
    {
    	return sml;
    }

}
