/*
 * Shows every PD of the current branch in a table of photo layer values and can fill them from the
 * server in one step. refreshData loads the server's photo layer map only when the main PD
 * changes, then gives the branch's PD list to the table model. The pre-populate button asks for
 * confirmation if any PD already has a photo layer. It then runs a background task that fetches
 * one value per PD and assigns them by position, with progress shown on the parent panel.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.photolayer;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.AbstractSpecEditMasterDataTab;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.ErfMasterDataService;
import com.jalderia.erfsa.client.gui.util.ExcelAdapter;
import com.jalderia.erfsa.client.gui.util.NonModifiableTableCellRenderer;
import com.jalderia.erfsa.client.gui.util.SwingBackgroundTask;
import com.jalderia.erfsa.util.Helper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

import org.slf4j.LoggerFactory;

public class PhotoLayerSpecEditPanel extends AbstractSpecEditMasterDataTab {
    private static final long serialVersionUID = 2845782140925830606L;
    private static final String TITLE = "PhotoLayer";
    /**
     * Main PD ID for which photoLayers was last loaded; refreshData sets it only after
     * loadPhotoLayerData has compared against the old value.
     */
    private String mainpd;
    /**
     * Server photo layer values for mainpd, kept so that refreshing the same main PD does not call
     * the server again.
     */
    private Map<String, String> photoLayers;
    
    private PhotoLayerEditTableModel tableModel = new PhotoLayerEditTableModel();
	private JTable table = new JTable(tableModel);
    
    /**
     * Create the panel.
     */
    public PhotoLayerSpecEditPanel(ErfMasterDataService serviceProvider) {
        super(serviceProvider);
        initializeComponents();
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public void refreshData() throws Exception {
        // Order matters: loadPhotoLayerData must still see the previous mainpd to decide whether
        // to reload. Example: refreshing with "A" twice fetches once, and switching to "B" fetches
        // again.
        String mainpdID = this.mdService.getMainPD();
        loadPhotoLayerData(mainpdID);
        this.mainpd = mainpdID;
        this.tableModel.setData(this.sml.getPDList().getAllPDsWithoutRecursion());
    }
    
    private void initializeComponents() {
        setLayout(new MigLayout("fill, flowy", "[fill, grow]", "[fill, grow]10[]"));
        //table
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.getTableHeader().setReorderingAllowed(false);
        table.setDefaultRenderer(Object.class, new NonModifiableTableCellRenderer());
        new ExcelAdapter(table);
        JScrollPane scrollPane = new JScrollPane(table);
        add(scrollPane);
        
        JButton btnPrefill = new JButton("Pre-populate PhotoLayer values");
        btnPrefill.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                prefillPhotoLayer();
            }
        });
        add(btnPrefill);
    }
    
    /**
     * Reloads when nothing is cached, when no main PD is recorded or when the ID differs, and
     * passes the map to the table model.
     */
    private void loadPhotoLayerData(String mainpdID) throws Exception {
        if (this.photoLayers == null || this.mainpd == null || !this.mainpd.equals(mainpdID)) {
            this.photoLayers = this.erfsaService.getServerInterface().getPhotoLayer(mainpdID);
            this.tableModel.setSvPhotoLayers(photoLayers);
        }
    }
    
    /**
     * True as soon as one PD in the branch has a non-empty photo layer, which is what makes
     * overwriting need confirmation.
     */
    private boolean hasPhotoLayer() {
        for (PD pd : this.sml.getPDList().getAllPDsWithoutRecursion()) {
            if (!Helper.isStrEmpty(pd.getPhotoLayer())) {
                return true;
            }
        }
        return false;
    }
    
    private void prefillPhotoLayer() {
        if(hasPhotoLayer()) {
            int answer = JOptionPane.showOptionDialog(this, "Do you want to overwrite all existing PhotoLayer values in this branch?",
                    "Pre-fill PhotoLayer values", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, JOptionPane.YES_OPTION);
            if (JOptionPane.YES_OPTION != answer) {
                return;
            }
        }
        // The background task reports progress through parentPanel, so it must be set before the
        // task starts.
        if (this.parentPanel == null) {
            throw new RuntimeException("The parent panel needs to be set.");
        }
        
        new SwingBackgroundTask<Void>() {
            @Override
            public Void doWork() throws Exception {
                // Values are assigned by list position, so the server list must follow the order
                // of getAllPDsWithoutRecursion. Example: 3 values for 3 PDs sets PD i to value i,
                // while 2 values for 3 PDs changes nothing and throws.
                List<String> prefillPhotoLayers = erfsaService.getServerInterface().getPrefillPhotoLayers(sml, mainpd, mdService.getProductDetails().getProductID());
                List<PD> pds = sml.getPDList().getAllPDsWithoutRecursion();
                
                if(prefillPhotoLayers.size() == pds.size()){
                    for (int i = 0; i < prefillPhotoLayers.size(); i++) {
                        pds.get(i).setPhotoLayer(prefillPhotoLayers.get(i));
                    }
                    return null;
                }
                throw new Exception("The Number of Pre-populate PhotoLayers does not match the number of PDs on the branch!");
                
            }

            @Override
            public void whenStarting() {
                parentPanel.displayProgress("Pre-populating PhotoLayer values...");
            }

            @Override
            public void whenDone(Void result) throws Exception {
                // Repaints all rows so the new photo layers appear, then closes the progress
                // display opened in whenStarting.
                tableModel.fireTableDataChanged();
                parentPanel.hideProgress();
            };

            @Override
            public void whenException(Throwable exception) {
                // Closes the progress display on failure as well, logs the error and shows its
                // message, such as the count mismatch thrown by doWork.
                parentPanel.hideProgress();
                LoggerFactory.getLogger(PhotoLayerSpecEditPanel.class).error(
                        "Error pre-populating PhotoLayer values", exception);
                JOptionPane.showMessageDialog(PhotoLayerSpecEditPanel.this, exception.getMessage(),
                        "Error pre-populating PhotoLayer values",
                        JOptionPane.ERROR_MESSAGE);
            };
        }.execute();
    }
}
