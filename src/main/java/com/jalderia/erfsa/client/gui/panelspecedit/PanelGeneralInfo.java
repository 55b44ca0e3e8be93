/*
 * Edits the general part of a specification: requester and alternate contact, spec name and
 * version, product, main route and its version, lot and sublot types, PCRB/PRF/MRB references, POR
 * mode, priority, summary and expiration date. set hands a SerializableGeneral (or a
 * SerializableSpecSystem for the id label) to SwingHelper.invokeAndWait, which fills the fields,
 * and get writes the field values back into that same general object. Product and route changes go
 * to the parent panel first and are copied into general only when that call succeeds. Each product
 * or route change also reloads the PCRB list from the main data manager. The constructor builds
 * the layout and listeners, and init must then be called to fill the combo lists.
 */
package com.jalderia.erfsa.client.gui.panelspecedit;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.LabelSpecIdRev;
import com.jalderia.erfsa.client.gui.mainpd.MainPDListCellRenderer;
import com.jalderia.erfsa.client.gui.mainpd.MainPDVersionItemListener;
import com.jalderia.erfsa.client.gui.util.EMSAutoCompleteLimitLengthDecorator;
import com.toedter.calendar.JTextFieldDateEditor;
import com.jalderia.erfsa.client.gui.util.SwingHelper;
import com.jalderia.erfsa.client.gui.util.UIFactory;
import com.jalderia.erfsa.serializables.erfspec.ErfRequestor;
import com.jalderia.erfsa.serializables.erfspec.SerializableGeneral;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.erfsa.serializables.mds.RouteVersionInfo;
import com.jalderia.erfsa.serializables.pcrb.PCRBDetails;
import com.jalderia.erfsa.serializables.siview.setup.MainPD;
import com.jalderia.erfsa.serializables.siview.setup.PDUserData;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.SVHelper;
import com.jalderia.erfsa.util.VersionedID;
import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays basic information of the specification such as Requester, Alternative contact, Product etc.
 */
public class PanelGeneralInfo extends PanelSpecEditSub
{
    private static final long serialVersionUID = 1L;
    /**
     * Prefixes for the log lines and the error-dialog title used by mainPDChanged and
     * productChanged.
     */
    private static final String MAIN_PDCHANGED = "mainPDChanged newvalue=";
    private static final String CHANGE_PRODUCT_TO = "Change product to ";
    private static final String PRODUCT_CHANGED = "productChanged newvalue=";

    private Logger logger = LoggerFactory.getLogger(PanelGeneralInfo.class);

    private JPanel panelControls = new JPanel();
    private JPanel panelInputFields = new JPanel();

    /**
     * Facility is display-only: jbInit disables it, set fills it, and getGeneral never writes it
     * back, so the loaded value is kept.
     */
    private JTextField txtFacility = UIFactory.createGeneralPurposeTextField(new JTextField(5), 6);
    private JTextField txtSpecId = UIFactory.createGeneralPurposeTextField(new JTextField(30), 40);
    private JTextField txtSpecVersion = UIFactory.createGeneralPurposeTextField(new JTextField(5), 20);
    private JTextField txtRequesterId = UIFactory.createGeneralPurposeTextField(new JTextField(12));
    private JTextField txtRequesterName = UIFactory.createGeneralPurposeTextField(new JTextField(15));
    private JTextField txtRequesterEmail = UIFactory.createGeneralPurposeTextField(new JTextField(15));
    private JTextField txtRequesterExt = UIFactory.createGeneralPurposeTextField(new JTextField(5));
    private JTextField txtContactName = UIFactory.createGeneralPurposeTextField(new JTextField(15), 50);
    private JTextField txtContactExt = UIFactory.createGeneralPurposeTextField(new JTextField(5), 50);
    /**
     * Editable PCRB combo whose list is rebuilt by loadPCRBsForProductAndRoute on every product or
     * route change.
     */
    private AddComboBox cmbPCRB = new AddComboBox();
    private JCheckBox chkPCRB = new JCheckBox("PCRB (PPCD):", true);
    /**
     * Holds the PCRB value while the PCRB checkbox is unticked so that ticking it again restores
     * it; it starts as the "NONE" placeholder.
     */
    private String savTxtPCRB = "NONE";
    private JTextField txtPRF = UIFactory.createGeneralPurposeTextField(new JTextField(20), 50);
    private JCheckBox chkPRF = new JCheckBox("PRF (Customer):", true);
    /**
     * PRF text saved while the PRF checkbox is off; prfSelectionChanged restores it when the box
     * is ticked again.
     */
    private String savTxtPRF = "";
    private JTextField txtMRB = UIFactory.createGeneralPurposeTextField(new JTextField(20), 50);
    private JCheckBox chkMRB = new JCheckBox("MRB:", true);
    /**
     * MRB text saved while the MRB checkbox is off; mrbSelectionChanged restores it in the same
     * way as PRF.
     */
    private String savTxtMRB = "";
    private JRadioButton rbNonPOR = new JRadioButton("Non POR Processing");
    private JRadioButton rbPOR = new JRadioButton("POR Processing");
    /**
     * Groups the two POR radios so that selecting one deselects the other; set always selects
     * exactly one of them.
     */
    private ButtonGroup bgPOR = new ButtonGroup();

    private AddComboBox cmbType = new AddComboBox();
    private AddComboBox cmbProduct = new AddComboBox();
    private AddComboBox cmbPrimaryRoute = new AddComboBox();
    /**
     * Holds the MainPD versions of the selected route; mainPDChanged clears and refills it, and
     * adds a NONE placeholder when the route has no versions.
     */
    DefaultComboBoxModel<MainPD> mainPDVersionModel = new DefaultComboBoxModel<MainPD>();
    private JComboBox<MainPD> cmbMainRouteVersion = new JComboBox<MainPD>();

    /**
     * Lot types use the ID variant, whose model shows element 1 of any Vector entry instead of the
     * Vector itself.
     */
    private AddIDComboBox cmbLotType = new AddIDComboBox();
    private AddComboBox cmbSubLotType = new AddComboBox();
    private AddComboBox cmbModule = new AddComboBox();

    /**
     * Pressed means the requester is someone other than the owner; setRequestorFields keeps it in
     * step with the requester id.
     */
    private JToggleButton btnOtherRequestor = new JToggleButton("Other requestor");

    private JTextField txtSummaryValue = UIFactory.createGeneralPurposeTextField(new JTextField(20), 230);
    /**
     * jbInit replaces this combo with one built from the server's priority list before it is laid
     * out.
     */
    private JComboBox cmbPriorityValue = new JComboBox();
    private JTextField txtProdGrpProgId = UIFactory.createGeneralPurposeTextField(new JTextField(20), 50);
    private JRadioButton radioRoutesViewAll = new JRadioButton("All", false);
    /**
     * Route view mode: "All" loads every route, while the selected-product mode loads only the
     * routes of the chosen product.
     */
    private JRadioButton radioRoutesViewSelected = new JRadioButton("For Selected product", true);
    private ButtonGroup cbg = new ButtonGroup();

    /**
     * Current requester, compared with ownerId to decide whether the requester fields are editable
     * and whether getRequester reads them.
     */
    private ErfRequestor requestor = null;
    private String ownerId = "";

    private LabelSpecIdRev lblSpecidRev;
    /**
     * General data of the loaded spec; null until set or get runs, then updated in place by
     * product and route changes and by getGeneral.
     */
    private SerializableGeneral general;

    private PanelSpecEditPanel parent;

    /**
     * Expiration date picker; a property listener added in jbInit pulls any later date back to
     * maxExpirationDate.
     */
    private JDateChooser txtExpirationDate = new JDateChooser(new JTextFieldDateEditor());

    private JLabel labelPCRBState = new JLabel("PCRB State:");
    private JTextField txtPCRBState = UIFactory.createGeneralPurposeTextField(new JTextField(8), 50);
    private JLabel labelPCRBClass = new JLabel("PCRB Class:");
    private JTextField txtPCRBClass = UIFactory.createGeneralPurposeTextField(new JTextField(8), 50);
    private JLabel labelPCRBApprovedQty = new JLabel("PCRB Lot Qty:");
    private JTextField txtPCRBApprovedQty = UIFactory.createGeneralPurposeTextField(new JTextField(8), 50);

    /**
     * Upper bound for the expiration date; it holds the construction time until set loads the
     * auto-termination limit from the main data manager.
     */
    private Date maxExpirationDate = new Date();
    private MainPDVersionItemListener mainPDVersionItemListener;

    // PCRBs loaded for the current product and route
    private List<PCRBDetails> pcrbs = new ArrayList<PCRBDetails>();

    /**
     * Builds the layout and listeners through jbInit; any exception is printed and the constructor
     * still returns normally.
     */
    public PanelGeneralInfo(ErfsaService service, PanelSpecEditPanel parent) {
        super(service);
        this.parent = parent;

        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void set(final Serializable ssp) {
        // Wraps internalSet in a Runnable handed to SwingHelper.invokeAndWait, so the field
        // updates happen inside that call.
        SwingHelper.invokeAndWait(new Runnable() {

            @Override
            public void run() {
                internalSet(ssp);
            }
        });

    }

    private void internalSet(Serializable ssp) {
        // Dispatches on the runtime type; any other Serializable is ignored without an error.
        if (ssp instanceof SerializableGeneral) {
            set((SerializableGeneral) ssp);
        }
        else if (ssp instanceof SerializableSpecSystem) {
            lblSpecidRev.set((SerializableSpecSystem) ssp);
        }
    }

    /**
     * Order matters: general is stored first so that the product selection below finds the product
     * unchanged and productChanged returns early. The product is selected before mainPDChanged
     * because the route version lookup reads the selected product. The checkboxes are set before
     * the PCRB load because that load only picks a value while the PCRB combo is enabled.
     */
    private void set(SerializableGeneral sd) {
        general = sd;
        setUserInfo(sd.getOwnerId(), sd.getRequester());
        txtContactName.setText(sd.getAltContactName() == null ? "" : sd.getAltContactName());
        txtContactExt.setText(sd.getAltContactPhone() == null ? "" : sd.getAltContactPhone());
        txtFacility.setText(sd.getErfFacility());
        txtSpecId.setText(sd.getErfName() == null ? "" : sd.getErfName());
        txtSpecVersion.setText(sd.getErfVersion() == null ? "" : sd.getErfVersion());
        txtSummaryValue.setText(sd.getErfSummary());

        // This is the AddComboBox String overload, so a product missing from the list is appended
        // and then selected; null or empty leaves the selection unchanged.
        cmbProduct.setSelectedItem(sd.getErfProduct());
        updateProgGrpProgId(sd.getErfProduct());

        // Try to set the MainPD
        String erfPrimaryRoute = sd.getErfPrimaryRoute();
        try {
            // A failure here is only logged so that the remaining fields are still filled from the
            // spec.
            mainPDChanged(erfPrimaryRoute);
        }
        catch (Exception ex) {
            logger.error("Could not set the MainPD.\n" + ex.getLocalizedMessage(), ex);
        }
        cmbLotType.setSelectedItem(sd.getLottype());
        cmbSubLotType.setSelectedItem(sd.getSubLottype());
        savTxtPCRB = sd.getPPCD();
        // Maps the stored "None" to the combo's "NONE" placeholder; getGeneral does the reverse
        // when saving.
        if ("None".equals(savTxtPCRB)) {
            savTxtPCRB = "NONE";
        }
        savTxtPRF = sd.getPRF();
        savTxtMRB = sd.getMRB();

        // POR specs cannot carry PCRB, PRF or MRB, so the three checkboxes are disabled and,
        // below, unticked.
        chkPCRB.setEnabled(!sd.isPOR());
        chkPRF.setEnabled(!sd.isPOR());
        chkMRB.setEnabled(!sd.isPOR());

        if (sd.isPOR()) {
            chkPCRB.setSelected(false);
            chkPRF.setSelected(false);
            chkMRB.setSelected(false);
        }
        else {
            // PCRB is ticked only for a non-empty, non-none value; for example, a stored "None"
            // becomes "NONE" above and leaves the box unticked.
            chkPCRB.setSelected(StringUtils.isNotEmpty(savTxtPCRB) && !Helper.isNoneValue(savTxtPCRB));
            chkPRF.setSelected(!Helper.isNoneValue(sd.getPRF()));
            chkMRB.setSelected(!Helper.isNoneValue(sd.getMRB()));
            txtPRF.setText(sd.getPRF());
            txtMRB.setText(sd.getMRB());
        }

        // Passes the saved PCRB so that it stays in the list and is selected even when the loaded
        // list for this product and route lacks it.
        loadPCRBsForProductAndRoute(sd.getErfProduct(), sd.getErfPrimaryRoute(), savTxtPCRB);

        rbPOR.setSelected(sd.isPOR());
        rbNonPOR.setSelected(!sd.isPOR());

        cmbPriorityValue.setSelectedItem(sd.getSelectedPriorityValue());
        cmbType.setSelectedItem(sd.getErfType());

        maxExpirationDate = m_service.getMainDataMgr().getAutoTerminationMaxExpirationDate();

        if (sd.getExpirationDate() == null) {
            // A spec with no expiration date gets the maximum allowed date.
            txtExpirationDate.setDate(maxExpirationDate);
        }
        else {
            txtExpirationDate.setDate(sd.getExpirationDate());
        }

        txtExpirationDate.setMaxSelectableDate(maxExpirationDate);

        // Only the POR radio depends on configuration; Non POR stays enabled so the user can
        // always switch back.
        rbPOR.setEnabled(m_service.getConfigManager().isPORProcessingEnabled());

    }

    public Serializable get() {
        return getGeneral();
    }

    /**
     * getGeneral
     * Used to get the data from the panel into the serializable object
     * @return SerializableGeneral
     */
    private SerializableGeneral getGeneral() {
        // Reuses the loaded object, so properties this method does not write, such as the
        // facility, keep their loaded values; a new object is created only if set never ran.
        if (general == null) {
            general = new SerializableGeneral();
        }
        general.setAltContactName(txtContactName.getText() == null ? "" : txtContactName.getText());
        general.setAltContactPhone(txtContactExt.getText() == null ? "" : txtContactExt.getText());

        general.setErfSummary(txtSummaryValue.getText());
        general.setErfVersion(txtSpecVersion.getText());
        general.setErfName(txtSpecId.getText());

        // Priority is saved trimmed; this assumes the priority combo has a selection.
        general.setErfPriorityValue(cmbPriorityValue.getSelectedItem().toString().trim());
        general.setErfProduct(getSelectedProduct());
        general.setErfPrimaryRoute(getSelectedPrimaryRoute());

        // set ProductDefaultMainPD if it is not equal to ErfPrimaryRoute
        RouteVersionInfo versionInfo = getRouteVersionInfo();
        // Example: with primary route A.2 and product default A.1, the related route becomes A.1.
        // When both are A.1, or no default is known, it is cleared to null.
        if (versionInfo != null
                && versionInfo.getProductDefaultMainPD() != null
                && !StringUtils.equals(
                    general.getErfPrimaryRoute(),
                    versionInfo.getProductDefaultMainPD().getMainPDID().getIdentifier())) {
            general.setErfProductRelatedRoute(versionInfo.getProductDefaultMainPD().getMainPDID().getIdentifier());
        }
        else {
            general.setErfProductRelatedRoute(null);
        }

        // getRequester returns the owner's requester unchanged or, for another requester, copies
        // the edited fields into it.
        general.setRequester(getRequester());
        general.setErfType(getOtherType());
        general.setLottype(getSelectedLotType());
        general.setSubLottype(getSelectedSublotType());
        general.setOwnerId(ownerId);

        String pcrbValue = (String) cmbPCRB.getSelectedItem();
        // Any none-like PCRB is stored as "None", the form that set later maps back to "NONE".
        if (Helper.isNoneValue(pcrbValue)) {
            general.setPPCD("None");
        }
        else {
            general.setPPCD(pcrbValue);
        }

        // The three PCRB detail fields are saved as displayed, so they are empty when no known
        // PCRB is selected.
        general.setPcrbApprovedQty(txtPCRBApprovedQty.getText());
        general.setPcrbClass(txtPCRBClass.getText());
        general.setPcrbState(txtPCRBState.getText());

        // PRF and MRB are saved as shown; an unticked box has shown "None" since it was unticked.
        general.setPRF(txtPRF.getText());
        general.setMRB(txtMRB.getText());
        general.setPOR(rbPOR.isSelected());
        general.setExpirationDate(txtExpirationDate.getDate());

        return general;
    }

    /**
     * Nothing to refresh after a save.
     */
    public void setSavedOk() {

    }

    /**
     * jbInit
     * Builds the layout and registers the listeners
     * @exception Exception
     */
    private void jbInit() throws Exception {
        // main panel objects
        GridBagConstraints constraints = new GridBagConstraints();
        // A second constraints object with the same fill, insets and weights, used for the combo
        // boxes. The addComponent helpers overwrite gridx, gridy, gridwidth and gridheight on each
        // call, and GridBagLayout keeps its own copy of the constraints, so both objects can be
        // reused.
        GridBagConstraints constraintscmb = new GridBagConstraints();

        // input field panel objects

        panelInputFields.setLayout(new GridBagLayout());

        // The spec id and revision label is created here rather than as a field initializer
        // because it needs m_service.
        lblSpecidRev = new LabelSpecIdRev(m_service, "");
        txtFacility.setEnabled(false);

        // Requester fields start disabled; setRequestorFields enables them only for a requester
        // who is not the owner.
        setEnabledRequesterFields(false);

        cmbPriorityValue.setSelectedItem("Standard");

        // Only the SELECTED event of each route-view radio does any work; the handlers ignore
        // deselection.
        radioRoutesViewAll.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                viewAllRoutesItemStateChanged(e);
            }
        });
        radioRoutesViewSelected.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                viewSelectedProductsItemStateChanged(e);
            }
        });

        add(panelControls, BorderLayout.SOUTH);
        add(panelInputFields, BorderLayout.CENTER);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraintscmb.fill = GridBagConstraints.HORIZONTAL;
        Insets insets = new Insets(2, 2, 2, 2);
        constraints.insets = insets;
        constraintscmb.insets = insets;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraintscmb.weightx = 1.0;
        constraintscmb.weighty = 1.0;

        cbg.add(radioRoutesViewAll);
        cbg.add(radioRoutesViewSelected);

        // row advances after the last component of a grid row is placed, and col tracks the column
        // within the header row.
        int row = 0; // grid rows
        int col = 0; // grid columns

        // populate fields

        addComponent(lblSpecidRev, constraints, col++, row, 1, 1);
        // Header row: facility, spec name and version in one left-aligned flow panel that spans
        // six columns.
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p.add(new JLabel("Fac:"));
        p.add(txtFacility);
        p.add(new JLabel("  Spec Name:"));
        p.add(txtSpecId);
        p.add(new JLabel("  Version:"));
        p.add(txtSpecVersion);
        addComponent(p, constraints, col, row++, 6, 1);
        addComponent(new JLabel(" "), constraints, 0, row++);

        // User  fields
        int row2 = 0, col2 = 0;
        // Nested grid with a header row, the requester row and the alternate contact row. It is
        // placed at column 1 with a height of three rows, so the "Requestor:" and "Alt. contact:"
        // labels in column 0 line up with its second and third rows.
        JPanel p2 = new JPanel(new GridBagLayout());
        addComponent(p2, new JLabel("Name"), constraints, col2++, row2);
        addComponent(p2, new JLabel("Extension"), constraints, col2++, row2);
        addComponent(p2, new JLabel("E-mail"), constraints, col2++, row2);
        addComponent(p2, new JLabel("Requestor id"), constraints, col2++, row2);
        addComponent(p2, new JLabel("Module"), constraints, col2++, row2++);
        col2 = 0;
        addComponent(p2, txtRequesterName, constraints, col2++, row2);
        addComponent(p2, txtRequesterExt, constraints, col2++, row2);
        addComponent(p2, txtRequesterEmail, constraints, col2++, row2);
        addComponent(p2, txtRequesterId, constraints, col2++, row2);
        addComponent(p2, cmbModule, constraints, col2++, row2++);
        col2 = 0;
        addComponent(p2, txtContactName, constraints, col2++, row2);
        addComponent(p2, txtContactExt, constraints, col2++, row2);
        // The e-mail and id columns are left empty on the alternate contact row so that the toggle
        // sits under the Module combo.
        col2++;
        col2++;
        addComponent(p2, btnOtherRequestor, constraints, col2++, row2++);
        addComponent(new JLabel(" "), constraints, 0, row);
        addComponent(p2, constraints, 1, row++, 6, 3);

        addComponent(new JLabel("Requestor:"), constraints, 0, row++);
        addComponent(new JLabel("Alt. contact:"), constraints, 0, row++);

        addComponent(new JLabel(" "), constraints, 0, row++);

        // ----------- TWO COLUMNS
        /* PRODUCT */
        addComponent(new JLabel("Product:"), constraints, 0, row);
        addComponent(cmbProduct, constraintscmb, 1, row, 2, 1);

        addComponent(new JLabel("  "), constraints, 3, row, 1, 1); // Empty space
        addComponent(rbNonPOR, constraints, 4, row++, 2, 1);

        /* PROD GRP PROG ID */

        addComponent(new JLabel("ProdGrp ProgramId:"), constraints, 0, row);
        txtProdGrpProgId.setText("");
        addComponent(txtProdGrpProgId, constraints, 1, row, 2, 1);
        txtProdGrpProgId.setEnabled(false);

        /* PCRB */
        addComponent(chkPCRB, constraints, 4, row, 1, 1);// PCRB
        addComponent(cmbPCRB, constraints, 5, row++, 2, 1);

        /* MAINROUTE */
        addComponent(new JLabel("Main Route:"), constraints, 0, row);
        addComponent(cmbPrimaryRoute, constraintscmb, 1, row, 1, 1);
        // The route name combo is never edited directly; it follows product changes and version
        // rollbacks.
        cmbPrimaryRoute.setEnabled(false);

        addComponent(cmbMainRouteVersion, constraintscmb, 2, row);
        // The version combo uses the shared model, the external MainPDVersionItemListener as both
        // action and item listener, and a renderer wrapping the default. It stays disabled until
        // mainPDChanged finds more than one version.
        cmbMainRouteVersion.setModel(mainPDVersionModel);
        mainPDVersionItemListener = new MainPDVersionItemListener();
        cmbMainRouteVersion.addActionListener(mainPDVersionItemListener);
        cmbMainRouteVersion.addItemListener(mainPDVersionItemListener);
        cmbMainRouteVersion.setRenderer(new MainPDListCellRenderer(cmbMainRouteVersion.getRenderer()));
        cmbMainRouteVersion.setEnabled(false);

        /* PCRB State */
        addComponent(labelPCRBState, constraints, 4, row, 1, 1);
        addComponent(txtPCRBState, constraints, 5, row++, 2, 1);
        // The PCRB state, class and quantity fields are always read-only; pcrbSelectionChanged
        // toggles only their labels.
        txtPCRBState.setEnabled(false);

        /* LOTSBBLOT */
        addComponent(new JLabel("Lot/Sublot Type:"), constraints, 0, row);
        addComponent(cmbLotType, constraintscmb, 1, row);
        addComponent(cmbSubLotType, constraintscmb, 2, row);

        /* PCRB Class */
        addComponent(labelPCRBClass, constraints, 4, row, 1, 1);
        addComponent(txtPCRBClass, constraints, 5, row++, 2, 1);
        txtPCRBClass.setEnabled(false);

        /* TYPE */
        /*Other type*/
        addComponent(new JLabel("Type:"), constraints, 0, row);
        addComponent(cmbType, constraintscmb, 1, row, 2, 1);

        /* PCRB Approved Qty */
        addComponent(labelPCRBApprovedQty, constraints, 4, row, 1, 1);
        addComponent(txtPCRBApprovedQty, constraints, 5, row++, 2, 1);
        txtPCRBApprovedQty.setEnabled(false);

        /* PRIORITY */

        addComponent(new JLabel("Priority:"), constraints, 0, row);
        m_service.getServerInterface().getSpecPriorities();

        // Builds the combo from the server priority list, reselects "Standard" and lays out this
        // new instance, which replaces the field's first value.
        cmbPriorityValue = new JComboBox(m_service.getServerInterface().getSpecPriorities());
        cmbPriorityValue.setSelectedItem("Standard");
        addComponent(cmbPriorityValue, constraintscmb, 1, row, 2, 1);

        /* PRF */
        addComponent(chkPRF, constraints, 4, row, 1, 1);
        addComponent(txtPRF, constraints, 5, row++, 2, 1);

        /* MRB */
        addComponent(chkMRB, constraints, 4, row, 1, 1);
        addComponent(txtMRB, constraints, 5, row++, 2, 1);

        /* POR */
        addComponent(rbPOR, constraints, 4, row++, 2, 1);

        /* BLANK EMPTY SPACE */
        addComponent(new JLabel(" "), constraints, 0, row++);

        /* SHARED */
        addComponent(new JLabel("Summary:"), constraints, 0, row);
        addComponent(txtSummaryValue, constraints, 1, row, 2, 1);
        addComponent(new JLabel("Expiration Date:"), constraints, 4, row);
        addComponent(txtExpirationDate, constraints, 5, row, 2, 1);

        // Add listeners
        cmbProduct.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    productChanged((String) e.getItem());
                    loadPCRBsForProductAndRoute(getSelectedProduct(), getSelectedPrimaryRoute(), "NONE");
                }
            }
        });

        cmbMainRouteVersion.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // The parent is updated before general, so a failure leaves general holding the
                // previous route, which the catch block restores.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    String route = getSelectedPrimaryRoute();
                    try {
                        updateParentMainPD(route);
                        updateGeneralMainPD(route);

                        loadPCRBsForProductAndRoute(getSelectedProduct(), getSelectedPrimaryRoute(),
                                (String) cmbPCRB.getSelectedItem());
                    }
                    catch (Exception ex) {
                        logger.error("Update of MainPD in parent panel failed: " + ex.getLocalizedMessage(), ex);
                        JOptionPane.showMessageDialog(
                                parent,
                                Helper.getExceptionMessage(ex.getClass(), ex.getLocalizedMessage()),
                                "Change main route version",
                                JOptionPane.ERROR_MESSAGE);

                        // Put the old value
                        String primaryRoute = general.getErfPrimaryRoute();
                        // Rebuilds the combo selection from the stored versioned route: the
                        // unversioned name goes to the route combo and a MainPD of the full id
                        // goes to the version combo.
                        String routeName = VersionedID.getUnversionedId(primaryRoute);
                        MainPD version = new MainPD(primaryRoute);
                        cmbPrimaryRoute.setSelectedItem(routeName);
                        cmbMainRouteVersion.setSelectedItem(version);
                    }
                }

            }
        });

        // A lot type change notifies the parent of both types and reloads the sublot list.
        cmbLotType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                lotTypeChanged();
            }
        });

        cmbSubLotType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sublotTypeChanged();
            }
        });

        // Pressing the toggle clears the requester for free entry; releasing it restores the
        // session user.
        btnOtherRequestor.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setFreeRequester(btnOtherRequestor.isSelected());
            }
        });

        // Make the checkboxes a little indented
        chkPCRB.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));
        chkPRF.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));

        labelPCRBState.setBorder(BorderFactory.createEmptyBorder(0, 47, 0, 0));
        labelPCRBClass.setBorder(BorderFactory.createEmptyBorder(0, 47, 0, 0));
        labelPCRBApprovedQty.setBorder(BorderFactory.createEmptyBorder(0, 47, 0, 0));

        chkMRB.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));

        chkPCRB.setMnemonic(KeyEvent.VK_C);
        chkPCRB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                pcrbSelectionChanged(e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        // Editable so that a PCRB number not in the loaded list can be typed; the decorator is
        // applied with a length of 50.
        cmbPCRB.setEditable(true);
        EMSAutoCompleteLimitLengthDecorator.decorate(cmbPCRB, 50);

        // Both DESELECTED and SELECTED events reach pcrbItemChanged, so the detail fields end up
        // matching the last selected item.
        cmbPCRB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                pcrbItemChanged((String) e.getItem());
            }
        });

        chkPRF.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                prfSelectionChanged(e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        chkMRB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                mrbSelectionChanged(e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        bgPOR.add(rbPOR);
        bgPOR.add(rbNonPOR);
        // Reads the radio's current state instead of the event, so the POR select and deselect
        // events both pass the actual mode.
        rbPOR.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                porSelectionChanged(rbPOR.isSelected());
            }
        });

        // A null or too-late date is replaced with maxExpirationDate; the setDate call fires this
        // listener again, and that second event passes because the maximum is not after itself.
        txtExpirationDate.addPropertyChangeListener("date", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Date newValue = (Date) evt.getNewValue();
                if (newValue == null || newValue.after(maxExpirationDate)) {
                    txtExpirationDate.setDate(maxExpirationDate);
                }
            }
        });
    }

    /**
     * The parent gets both types, and setSublotTypes then replaces the sublot list with the
     * hierarchy from the main data manager.
     */
    private void lotTypeChanged() {
        parent.setLotTypes(getSelectedLotType(), getSelectedSublotType());
        setSublotTypes();
    }

    private void sublotTypeChanged() {
        parent.setLotTypes(getSelectedLotType(), getSelectedSublotType());
    }

    /**
     * Unticking saves the current PCRB and shows "NONE"; ticking restores the saved value. For
     * example, P-5 is unticked, ticked again, and P-5 is selected again.
     */
    private void pcrbSelectionChanged(boolean usePPCD) {
        cmbPCRB.setEnabled(usePPCD);

        labelPCRBApprovedQty.setEnabled(usePPCD);
        labelPCRBClass.setEnabled(usePPCD);
        labelPCRBState.setEnabled(usePPCD);

        if (usePPCD) {
            cmbPCRB.setSelectedItem(savTxtPCRB);
        }
        else {
            savTxtPCRB = cmbPCRB.getSelectedValue();
            cmbPCRB.setSelectedItem("NONE");
        }
    }

    /**
     * Example: with "P123" typed, unticking saves "P123" and shows "None", and ticking again shows
     * "P123". A saved none-like value is shown as an empty field.
     */
    private void prfSelectionChanged(boolean usePRF) {
        txtPRF.setEnabled(usePRF);
        if (usePRF) {
            if (Helper.isNoneValue(savTxtPRF)) {
                txtPRF.setText("");
            }
            else {
                txtPRF.setText(savTxtPRF);
            }
        }
        else {
            savTxtPRF = txtPRF.getText();
            txtPRF.setText("None");
        }
    }

    /**
     * Same save-and-restore as PRF, using savTxtMRB and showing "None" while unticked.
     */
    private void mrbSelectionChanged(boolean useMRB) {
        txtMRB.setEnabled(useMRB);
        if (useMRB) {
            if (Helper.isNoneValue(savTxtMRB)) {
                txtMRB.setText("");
            }
            else {
                txtMRB.setText(savTxtMRB);
            }
        }
        else {
            savTxtMRB = txtMRB.getText();
            txtMRB.setText("None");
        }
    }

    /**
     * Switching to POR unticks all three boxes, whose listeners save their values and show none
     * values. Switching back only re-enables the boxes, so the values return when the user ticks
     * each box.
     */
    private void porSelectionChanged(boolean isPOR) {
        chkPCRB.setEnabled(!isPOR);
        chkPRF.setEnabled(!isPOR);
        chkMRB.setEnabled(!isPOR);

        if (isPOR) {
            // Deactivate the fields PCRB / PRF / MRB
            chkMRB.setSelected(false);
            chkPRF.setSelected(false);
            chkPCRB.setSelected(false);
        }
        else {
            chkPCRB.setEnabled(true);
            chkPRF.setEnabled(true);
            chkMRB.setEnabled(true);
        }

    }

    /**
     * Returns early when the new product equals general's product, which is what keeps set from
     * pushing its own product to the parent. A null product is still passed on.
     */
    private void productChanged(String newvalue) {
        logger.info(PRODUCT_CHANGED + newvalue);
        if (newvalue != null) {
            if (general != null && general.getErfProduct() != null && newvalue.equals(general.getErfProduct())) {
                // Product hasn't changed
                return;
            }
        }

        try {
            parent.setProduct(newvalue);
            // Routes are reloaded only in the selected-product view; in the "All" view the route
            // list stays as it is.
            if (radioRoutesViewSelected.isSelected()) {
                setRoutesForChangedProduct(newvalue);
            }

            // update ProductGroupProgramId
            updateProgGrpProgId(newvalue);

            // Only if update of the parent panel succeeded
            if (general != null) {
                logger.debug("Product updated in general: " + newvalue);
                // general is updated only after the parent, route and ProdGrp updates all succeed,
                // so on failure it still holds the old product that the catch block restores.
                general.setErfProduct(newvalue);
            }
        }
        catch (Exception ex) {
            JOptionPane.showMessageDialog(
                    this,
                    Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
                    CHANGE_PRODUCT_TO + newvalue,
                    JOptionPane.PLAIN_MESSAGE);

            cmbProduct.setSelectedItem(general.getErfProduct());

            // Required because by updating the product, the route was updated to the default route of the product
            String primaryRoute = general.getErfPrimaryRoute();
            String routeName = VersionedID.getUnversionedId(primaryRoute);
            MainPD version = new MainPD(primaryRoute);
            cmbPrimaryRoute.setSelectedItem(routeName);
            mainPDVersionModel.setSelectedItem(version);
        }
    }

    /**
     * Updates the ProdGrp ProgramId field for the given product.
     *
     * @param productid
     */
    private void updateProgGrpProgId(String productid) {
        logger.info("updateProgGrpProgId " + productid);
        try {
            // An empty product or "NONE" clears the field without a server call.
            if (Helper.isStrEmpty(productid) || "NONE".equals(productid)) {
                txtProdGrpProgId.setText("");
                return;
            }

            List<PDUserData> udatas = m_service.getServerInterface().getProdGrpUserDataForProduct(productid);
            // Shows the value of the user-data entry named ProductGroupProgramID for the product's
            // group.
            txtProdGrpProgId.setText(SVHelper.getUDataValueForName(udatas, "ProductGroupProgramID"));
        }
        catch (Exception ex) {
            logger.error("loadProgGrpProgId " + productid, ex);
            JOptionPane.showMessageDialog(
                    this,
                    Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
                    "loadProgGrpProgId " + productid,
                    JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * The parent is updated first and any exception propagates before the combos change. Then the
     * route name is selected, the version model is rebuilt from the route info of the selected
     * product and route, one version is chosen, and tooltips naming the product-related route are
     * set.
     */
    private void mainPDChanged(String newvalue) throws Exception {
        logger.info(MAIN_PDCHANGED + newvalue);
        updateParentMainPD(newvalue);
        updateGeneralMainPD(newvalue);

        // Set route name
        String routeName = VersionedID.getUnversionedId(newvalue);
        cmbPrimaryRoute.setSelectedItem(routeName);
        logger.debug("Updated primary route to: {}", routeName);

        // Set MainPD version
        RouteVersionInfo versionInfo = getRouteVersionInfo();
        List<MainPD> lstRouteVersions = versionInfo.getMainPDVersions();
        boolean enabled = false;
        if (lstRouteVersions != null) {
            // Set version selection enabled only if more than one item
            enabled = m_service.getConfigManager().isMainPDVersionSelectable() && lstRouteVersions.size() > 1;
            logger.debug(
                    "MainRoute Version has {} items and selection enabled is set to {}",
                    lstRouteVersions.size(),
                    enabled);
        }
        else {
            logger.warn("MainRoute Version is NULL");
        }

        cmbMainRouteVersion.setEnabled(enabled);
        // After removeAllElements, DefaultComboBoxModel selects the first element added, so the
        // first version is selected unless a later step picks another.
        mainPDVersionModel.removeAllElements();
        // The NONE/NONE placeholder keeps the model non-empty when the route has no versions.
        if (lstRouteVersions == null || lstRouteVersions.isEmpty()) {
            MainPD mainPD = new MainPD(
                    new VersionedID("NONE", "NONE"));
            // Add at least one element
            mainPDVersionModel.addElement(mainPD);
            mainPDVersionModel.setSelectedItem(mainPD);
        }
        else {
            for (MainPD elem : lstRouteVersions) {
                mainPDVersionModel.addElement(elem);
            }
        }

        // Select the default mainPD if there is no product related route, else look for the MainPD.
        MainPD defaultMainPD = versionInfo.getProductDefaultMainPD();
        // The version matching newvalue is selected when the product has no default route, when no
        // spec is loaded, or when general already records a product-related route; otherwise the
        // product default is selected. In both cases the selection changes only if the item is in
        // the model.
        if (defaultMainPD.getMainPDID().isEmpty() || general == null || general.getErfProductRelatedRoute() != null) {
            // check whether the selected mainPD is in the list of the versions
            MainPD mainPD = SVHelper.findVersIdInMainPDList(lstRouteVersions, new VersionedID(newvalue));
            if (mainPDVersionModel.getIndexOf(mainPD) > -1) {
                mainPDVersionModel.setSelectedItem(mainPD);
            }

        }
        else {
            // Select for Product related route
            if (mainPDVersionModel.getIndexOf(defaultMainPD) > -1) {
                mainPDVersionModel.setSelectedItem(defaultMainPD);
            }
        }

        // Set tooltip
        String tooltip = null;
        // Tooltips are set only for a real product; otherwise they are cleared with null.
        if (!StringUtils.isBlank(getSelectedProduct()) && !"NONE".equals(getSelectedProduct())) {
            tooltip = defaultMainPD.getMainPDID().isEmpty() ? "No product related route"
                    : "Product related route: " + defaultMainPD.getMainPDID().getIdentifier();
            logger.debug("Set MainPD Version tooltip to: " + tooltip);
        }
        cmbPrimaryRoute.setToolTipText(tooltip);
        cmbMainRouteVersion.setToolTipText(tooltip);
    }

    /**
     * Route info is keyed by the selected product and the unversioned route name.
     */
    private RouteVersionInfo getRouteVersionInfo() {
        return m_service.getMainDataMgr().getRouteVersionForSelectedMainPD(getSelectedProduct(), getSelectedRouteName());
    }

    /**
     * Callers run this before updateGeneralMainPD, so an exception from the parent leaves general
     * unchanged for the rollback.
     */
    private void updateParentMainPD(String newvalue) throws Exception {
        parent.setMainPD(newvalue);
    }

    private void updateGeneralMainPD(String newvalue) {
        // Only acts when the route really changes. The related route is set when the product
        // default differs from the new route; this method never clears it, since getGeneral
        // recomputes it on save.
        if (general != null && !StringUtils.equals(general.getErfPrimaryRoute(), newvalue)) {
            logger.debug("MainPD updated in general: {}", newvalue);
            general.setErfPrimaryRoute(newvalue);

            // Set ProductDefaultMainPD if it is not equal to mndatory ErfPrimaryRoute
            RouteVersionInfo versionInfo = getRouteVersionInfo();
            if (versionInfo != null && versionInfo.getProductDefaultMainPD() != null) {
                String defaultMainPD = versionInfo.getProductDefaultMainPD().getMainPDID().getIdentifier();
                if (!StringUtils.equals(newvalue, defaultMainPD)) {
                    general.setErfProductRelatedRoute(defaultMainPD);
                }
            }
        }
    }

    /**
     * Remembers the previously selected route name, loads the product's routes (none for "NONE"),
     * selects the first route and pairs it with the currently selected version. If the previous
     * route name differs from the product default's name, the default MainPD is used instead.
     * Example: previous R7 with default R9.3 gives mainPDChanged("R9.3").
     */
    private void setRoutesForChangedProduct(String sProd) throws Exception {
        logger.info("setRoutesForChangedProduct");
        String selectedRouteName = cmbPrimaryRoute.getSelectedValue();
        Vector<String> vecRoutes = null;
        if ("NONE".equals(sProd)) {
            vecRoutes = null;
        }
        else {
            vecRoutes = m_service.getMainDataMgr().getRoutesForSelectedProduct(sProd, true);
        }
        setPrimaryRouteList(vecRoutes);
        // Index 0 always exists because an empty or null route list becomes a list with only NONE.
        cmbPrimaryRoute.setSelectedIndex(0);
        String sMainPDName = cmbPrimaryRoute.getSelectedValue();
        String sMainPDVersion = "";
        if (mainPDVersionModel.getSelectedItem() instanceof MainPD) {
            sMainPDVersion = ((MainPD) mainPDVersionModel.getSelectedItem()).getMainPDID().getVersion();
        }
        RouteVersionInfo versionInfo = m_service.getMainDataMgr().getRouteVersionForSelectedMainPD(sProd, sMainPDName);
        MainPD newMainPD = new MainPD(new VersionedID(sMainPDName, sMainPDVersion));
        MainPD defaultMainPD = versionInfo.getProductDefaultMainPD();

        // Use the product default route if the previously selected route differs from it
        if (!StringUtils.equals(selectedRouteName, defaultMainPD.getMainPDID().getUnversionedId())) {
            newMainPD = defaultMainPD;
        }

        mainPDChanged(newMainPD.getMainPDID().getIdentifier());
    }

    private void setEnabledRequesterFields(boolean b) {
        txtRequesterId.setEnabled(b);
        txtRequesterName.setEnabled(b);
        txtRequesterEmail.setEnabled(b);
        txtRequesterExt.setEnabled(b);
        cmbModule.setEnabled(b);
    }

    /**
     * Releasing the toggle makes the session user the requester. Pressing it clears the existing
     * requester object, or a new one, through ErfRequestor.clear. setRequestorFields then
     * recomputes the toggle and field state from the requester id.
     */
    private void setFreeRequester(boolean b) {
        if (!b) {
            requestor = new ErfRequestor(m_service.getSessionUser());
            setRequestorFields();
        }
        else {
            if (requestor == null) {
                requestor = new ErfRequestor();
            }
            requestor.clear();
            setRequestorFields();
        }
    }

    /**
     * A null hierarchy gives a list with only NONE, so the sublot combo is never left without
     * entries.
     */
    private void setSublotTypes() {
        Vector<String> v = m_service.getMainDataMgr().getSubLotTypeHierarchy();
        if (v == null) {
            cmbSubLotType.setValueVector(new Vector<String>(), true);
        }
        else {
            cmbSubLotType.setValueVector(v, true);
        }
    }

    /**
     * Sets position and span on the shared constraints and adds the component; GridBagLayout keeps
     * a copy, so later changes to cons do not move this component.
     */
    private void addComponent(JComponent panel, Component comp, GridBagConstraints cons, int x, int y, int w, int h) {
        cons.gridx = x;
        cons.gridy = y;
        cons.gridwidth = w;
        cons.gridheight = h;
        panel.add(comp, cons);
    }

    private void addComponent(JComponent panel, Component comp, GridBagConstraints cons, int x, int y) {
        addComponent(panel, comp, cons, x, y, 1, 1);
    }

    private void addComponent(Component comp, GridBagConstraints cons, int x, int y, int w, int h) {
        addComponent(panelInputFields, comp, cons, x, y, w, h);
    }

    private void addComponent(Component comp, GridBagConstraints cons, int x, int y) {
        addComponent(panelInputFields, comp, cons, x, y, 1, 1);
    }

    /**
     * Modules get no NONE entry, so getRequesterFields can read the selected module whenever the
     * list is non-empty.
     */
    private void setModuleList(List<String> v) {
        cmbModule.setValueVector(v, false);
    }

    private void setTypeList(List<String> typeList) {
        cmbType.setValueVector(typeList, true);
    }

    private void setProductList(List<String> productList) {
        cmbProduct.setValueVector(productList, true);
    }

    /**
     * A null or empty list is shown as a single NONE entry, which getSelectedValue reports as an
     * empty string.
     */
    private void setPrimaryRouteList(Vector<String> primaryRouteList) {
        if (primaryRouteList != null && !primaryRouteList.isEmpty()) {
            cmbPrimaryRoute.setValueVector(primaryRouteList, false);
        }
        else {
            cmbPrimaryRoute.setValueVector(new Vector<String>(), true);
        }
    }

    public void setLotTypeList(Vector v) {
        cmbLotType.setValueVector(v, true);
    }

    private void setSublotTypeList(Vector<String> v) {
        cmbSubLotType.setValueVector(v, true);
    }

    /**
     * Stores owner and requester together, because setRequestorFields compares their ids to decide
     * editability.
     */
    public void setUserInfo(String sOwnerId, ErfRequestor req) {
        ownerId = sOwnerId;
        requestor = req;
        setRequestorFields();
    }

    public ErfRequestor getRequester() {
        // When the requester is the owner, the object is returned unchanged; otherwise the edited
        // fields are copied into it.
        if (requestor.userId.equals(ownerId)) {
            return requestor;
        }
        return getRequesterFields();

    }

    /**
     * Overwrites the fields of the current requester object in place and assumes the module combo
     * has a selection.
     */
    private ErfRequestor getRequesterFields() {
        requestor.userId = txtRequesterId.getText();
        requestor.emailId = txtRequesterEmail.getText();
        requestor.phone = txtRequesterExt.getText();
        requestor.userName = txtRequesterName.getText();
        requestor.module = cmbModule.getSelectedItem().toString();
        return requestor;
    }

    /**
     * A null requester is shown as an empty ErfRequestor. The toggle and field enablement follow
     * whether its user id differs from ownerId.
     */
    private void setRequestorFields() {
        // update UI
        ErfRequestor r;
        if (requestor == null) {
            r = new ErfRequestor();
        }
        else {
            r = requestor;
        }

        txtRequesterId.setText(r.userId);
        txtRequesterEmail.setText(r.emailId);
        txtRequesterExt.setText(r.phone);
        txtRequesterName.setText(r.userName);
        cmbModule.setSelectedItem(r.module);
        boolean bOtherReq = !r.userId.equals(ownerId);

        setEnabledRequesterFields(bOtherReq);
        btnOtherRequestor.setSelected(bOtherReq);
    }

    /**
     * Returns the raw selected name, including "NONE", whereas getSelectedRouteName maps NONE to
     * an empty string.
     */
    public String getRouteValue() {
        return (String) cmbPrimaryRoute.getSelectedItem();
    }

    /**
     * Deselection is ignored because selecting the other radio reloads the routes in its own
     * handler.
     */
    private void viewAllRoutesItemStateChanged(ItemEvent e) {
        List<String> vecRoutes = null;

        switch (e.getStateChange()) {
        case ItemEvent.SELECTED: {
            vecRoutes = m_service.getMainDataMgr().getRoutes();
            if (vecRoutes == null) {
                cmbPrimaryRoute.setValueVector(new Vector<String>(), true);
            }
            else {
                cmbPrimaryRoute.setValueVector(vecRoutes, false);
            }

            break;
        }
        case ItemEvent.DESELECTED:
        default: {
            break;
        }
        }
    }

    /**
     * Select routes for selected product.
     *
     * @param e
     */
    private void viewSelectedProductsItemStateChanged(ItemEvent e) {
        switch (e.getStateChange()) {
        case ItemEvent.SELECTED: {
            try {
                // Uses the raw selected product, so "NONE" leads setRoutesForChangedProduct to an
                // empty route list.
                String productItem = cmbProduct.getSelectedItem().toString();
                setRoutesForChangedProduct(productItem);
            }
            catch (Exception ex) {
                logger.error("viewSelectedProducts_itemStateChanged", ex);
            }
            break;
        }

        case ItemEvent.DESELECTED:
        default: {
            break;
        }
        }
    }

    public AddComboBox getProductCombobox() {
        return cmbProduct;
    }

    public String getOtherType() {
        return cmbType.getSelectedValue();
    }

    /**
     * The route name is returned alone when it is empty or no versions are loaded; otherwise it is
     * joined with the selected version's version. For example, a product without routes shows only
     * NONE, which reads as "", so "" is returned. A joined result of "." is also turned into "".
     */
    public String getSelectedPrimaryRoute() {
        String selectedRouteName = cmbPrimaryRoute.getSelectedValue();
        MainPD selectedRouteVersion = (MainPD) mainPDVersionModel.getSelectedItem();

        if (selectedRouteName.isEmpty() || mainPDVersionModel.getSize() == 0) {
            return selectedRouteName;
        }
        else {
            String mainPDVersion = VersionedID.join(selectedRouteName, selectedRouteVersion.getMainPDID().getVersion());
            if (StringUtils.equals(mainPDVersion, ".")) {
                return "";
            }
            else {
                return mainPDVersion;
            }
        }
    }

    public String getSelectedProduct() {
        return cmbProduct.getSelectedValue();
    }

    public String getSelectedRouteName() {
        return cmbPrimaryRoute.getSelectedValue();
    }

    /**
     * Returns the same value as getSelectedLotType.
     */
    public String getSelectedLotTypeID() {
        return cmbLotType.getSelectedValue();
    }

    public String getSelectedLotType() {
        return cmbLotType.getSelectedValue();
    }

    public String getSelectedSublotType() {
        return cmbSubLotType.getSelectedValue();
    }

    /**
     * This panel has no state to reset for a new spec.
     */
    public void setToNew() {
        // not needed here
    }

    /**
     * Lets entries be Vectors whose second element is what the combo shows; other entries are
     * returned unchanged.
     */
    private class IDComboBoxModel extends DefaultComboBoxModel {
        private static final long serialVersionUID = 1L;

        public IDComboBoxModel(List<String> v) {
            super(v.toArray());
        }

        public Object getElementAt(int index) {
            Object o = super.getElementAt(index);

            if (o instanceof Vector<?>) {
                return ((Vector<?>) o).get(1);
            }
            else {
                return o;
            }

        }
    }

    /**
     * Combo used for lot types. Unlike AddComboBox, setValueVector inserts NONE into the caller's
     * list itself and builds an IDComboBoxModel from it.
     */
    private class AddIDComboBox extends JComboBox {
        private static final long serialVersionUID = 1L;
        protected boolean bNoneAdded = false;

        public void setValueVector(List<String> v, boolean addNone) {
            bNoneAdded = addNone;
            if (addNone && !v.contains("NONE")) {
                v.add(0, "NONE");
            }
            setModel(new IDComboBoxModel(v));

            if (this.getItemCount() > 0) {
                setSelectedIndex(0);
            }
        }

        /**
         * Returns "" for no selection, and also for NONE when NONE was inserted by setValueVector.
         */
        public String getSelectedValue() {
            String s = (String) super.getSelectedItem();

            if (s == null) {
                return "";
            }

            if (bNoneAdded && s.equals("NONE")) {
                return "";
            }

            return s;
        }
    }

    /**
     * Combo that can prepend a NONE placeholder, reports it as an empty value and accepts values
     * missing from its list. data is a copy of the last list given to setValueVector.
     */
    private class AddComboBox extends JComboBox {
        private static final long serialVersionUID = 1L;
        protected boolean m_bNoneAdded = false;
        protected Vector<String> data = new Vector<String>();

        @SuppressWarnings("unchecked")
        public void setValueVector(List<String> v, boolean addNone) {
            m_bNoneAdded = addNone;
            // Copies the caller's list, so adding NONE does not change it; the first entry is then
            // selected.
            data = new Vector<String>(v);
            if (addNone && !data.contains("NONE")) {
                data.add(0, "NONE");
            }
            this.setModel(new DefaultComboBoxModel<String>(data));
            if (this.getItemCount() > 0) {
                this.setSelectedIndex(0);
            }
        }

        /**
         * With NONE added, any value that Helper.isNoneValue accepts reads as "", so callers see
         * an empty string instead of the placeholder.
         */
        public String getSelectedValue() {
            String s = (String) super.getSelectedItem();

            if (s == null) {
                return "";
            }
            if (m_bNoneAdded) {
                if (Helper.isNoneValue(s)) {
                    return "";
                }
            }
            return s;
        }

        /**
         * Only calls with a statically String argument reach this overload. Null or empty is
         * ignored, and a value missing from data is appended to the combo before it is selected,
         * so loaded values outside the list still show.
         */
        public void setSelectedItem(String anObject) {
            if (anObject == null || anObject.length() == 0) {
                return;
            }

            if (!data.contains(anObject)) {
                super.addItem(anObject);
            }
            super.setSelectedItem(anObject);
        }
    }

    /**
     * An empty or null item leaves the detail fields unchanged; only non-empty values refresh
     * them.
     */
    private void pcrbItemChanged(String value) {
        logger.info("pcrbItemChanged(): value " + value);
        if (value != null && !value.isEmpty()) {
            updatePCRBRelatedFields(value);
        }
        else {
            logger.info("pcrbItemChanged(): value is null");
        }
    }

    /**
     * Use this method to populate all combo of pcrb
     *
     * @param product
     * @param route
     * @param selected
     */
    private void loadPCRBsForProductAndRoute(String product, String route, String selected) {
        logger.info("loadPCRBsForProductAndRoute(): product=" + product + ", route=" + route + ", selected="
                + selected);
        // Replaces the shared PCRB list that updatePCRBRelatedFields searches when filling the
        // detail fields.
        pcrbs.clear();
        pcrbs.addAll(m_service.getMainDataMgr().getPCRBList(product, route));

        boolean foundSelected = false;

        //Create a string vector for the GUI
        Vector<String> pcrbsAsStrings = new Vector<String>(pcrbs.size());

        for (PCRBDetails detail : pcrbs) {
            pcrbsAsStrings.add(detail.getFullPCRBNumber());
            if (detail.getFullPCRBNumber().equals(selected)) {
                foundSelected = true;
            }
        }
        // Keep the selected PCRB in the combo even if it is not in the loaded list
        if (!foundSelected && !Helper.isNoneValue(selected)) {
            pcrbsAsStrings.add(selected);
        }

        cmbPCRB.setValueVector(pcrbsAsStrings, true);

        // The selection is applied only while the combo is enabled; a disabled combo keeps index
        // 0, the NONE entry that setValueVector selected.
        if (cmbPCRB.isEnabled()) {
            if (StringUtils.isEmpty(selected) || Helper.isNoneValue(selected)) {
                cmbPCRB.setSelectedIndex(0);
            }
            else {
                cmbPCRB.setSelectedItem(selected);
            }
        }
    }

    /**
     * Finds the selected number in pcrbs and shows its approval status, classification and
     * approved lot quantity. A none value or a typed number missing from the list clears all three
     * fields.
     */
    private void updatePCRBRelatedFields(String pcrbNo) {
        String approvedQty = "";
        String classification = "";
        String state = "";

        if (StringUtils.isNotEmpty(pcrbNo) && !Helper.isNoneValue(pcrbNo)) {
            logger.info("updatePCRBRelatedFields(): pcrbNo = " + pcrbNo);
            PCRBDetails selectedPcrb = null;

            //Create a string vector for the GUI
            Vector<String> pcrbsAsStrings = new Vector<String>(pcrbs.size());

            for (PCRBDetails detail : pcrbs) {
                pcrbsAsStrings.add(detail.getFullPCRBNumber());
                if (detail.getFullPCRBNumber().equals(pcrbNo)) {
                    selectedPcrb = detail;
                }
            }
            if (selectedPcrb != null) {
                state = selectedPcrb.getPCRBApprovalStatus();
                classification = selectedPcrb.getPCRBClassification();
                approvedQty = selectedPcrb.getPCRBApprovedLotQtyString();
            }
        }
        else {
            logger.info("updatePCRBRelatedFields(): pcrbNo is empty");
        }

        txtPCRBApprovedQty.setText(approvedQty);
        txtPCRBClass.setText(classification);
        txtPCRBState.setText(state);
    }

    /**
     * Lists must be loaded after construction and in this order: products first, because the
     * routes use the selected product, which is "" for NONE. The sublot list uses the selected lot
     * type.
     */
    public void init() {
        // Load lists
        setProductList(m_service.getMainDataMgr().getProductList());
        setModuleList(m_service.getMainDataMgr().getModuleList());
        setPrimaryRouteList(m_service.getMainDataMgr().getRoutesForSelectedProduct(getSelectedProduct(), true));
        setTypeList(m_service.getMainDataMgr().getTypeList());
        setSublotTypeList(m_service.getMainDataMgr().getSubLotTypeList(getSelectedLotType()));

    }

    /**
     * Releases the date chooser's resources by calling its cleanup.
     */
    public void cleanUp() {
        txtExpirationDate.cleanup();
    }

}
