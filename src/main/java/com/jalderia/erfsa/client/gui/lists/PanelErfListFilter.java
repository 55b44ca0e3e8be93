/*
 * Swing form for editing an ERF list filter that is owned by an ErfFilterMgr. The constructor
 * builds the rows, which depend on the list mode: MY_TASKS shows Group and Task Operator in place
 * of ERF State, and hides the program, name and checkbox rows. It then fills the combo boxes from
 * the server. onSetVisibleTrue copies the manager's current filter into the controls. Apply and OK
 * write the controls back into that same filter through takeFilterData, and Reset loads the
 * manager's initial filter for the session user. Apply, OK and Cancel notify the supplied
 * listener. Leaving the product field reloads the main-route list for the product, and a progress
 * listener toggles an hourglass and a progress bar.
 */
package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.settings.ErfFilterMgr;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.client.gui.PanelSimpleForm;
import com.jalderia.erfsa.client.gui.util.JAutoComboBox;
import com.jalderia.erfsa.client.gui.util.JErfsaButton;
import com.jalderia.erfsa.client.gui.util.PanelProgressUtil;
import com.jalderia.erfsa.client.gui.util.SwingHelper;
import com.jalderia.erfsa.client.gui.util.UIFactory;
import com.jalderia.erfsa.serializables.ErfListFilter;
import com.jalderia.erfsa.serializables.ErfTaskListFilter;
import com.jalderia.erfsa.serializables.SessionUser;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.VersionedID;
import com.jalderia.specsys.entities.SpecRevState;
import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanelErfListFilter extends PanelErfsaService implements ChangeListener
{
	private static final long serialVersionUID = 1323704361685375000L;

	/**
	 * Button actions handled by fireChange; the constant becomes the source of the ChangeEvent
	 * sent to filterChangeListener.
	 */
	enum Action
	{
		Apply,
		OK,
		Reset,
		Cancel,
		None
	};
	private Logger logger = LoggerFactory.getLogger(PanelErfListFilter.class);
	
	/**
	 * Told about Apply, OK and Cancel; when null, fireChange simply skips the notification.
	 */
	private ChangeListener filterChangeListener;
	/**
	 * Shared tooltip for the free-text fields and editable combos, describing the % and _
	 * wildcards.
	 */
	private static final String toolTipWildcards = "Any string: %   Single character: _ ";
	private JAutoComboBox cmbErfState = new JAutoComboBox();
	private JAutoComboBox cmbErfOwner = new JAutoComboBox();
	private JAutoComboBox cmbErfRequestor = new JAutoComboBox();
	private JAutoComboBox cmbProduct = new JAutoComboBox();
	private JAutoComboBox cmbMainRoute = new JAutoComboBox();
	private JTextField txtRequestedLots = UIFactory.createGeneralPurposeTextField();
	private JDateChooser dpSubmitTimeFrom = new JDateChooser();
	private JDateChooser dpSubmitTimeTo = new JDateChooser();
	private JTextField txtProgramId = UIFactory.createGeneralPurposeTextField();
	private JTextField txtSpecName = UIFactory.createGeneralPurposeTextField();
	private JTextField txtText = UIFactory.createGeneralPurposeTextField();
	private JCheckBox checkShowDrafts = new JCheckBox();
	private JCheckBox checkShowTerminated = new JCheckBox();
	private JCheckBox checkShowAllEffRev = new JCheckBox();
	/**
	 * Hint labels beside the draft and terminated checkboxes; they are disabled so they render
	 * greyed, matching updateAdditionalOptions, which enables those boxes only when ERF State is
	 * "all".
	 */
	private JLabel lblOnlyAtErfStateALLForDrafts = new JLabel("(available on ERF State all)");
	private JLabel lblOnlyAtErfStateALLForTerminated = new JLabel("(available on ERF State all)");
	private JAutoComboBox cmbTaskType = new JAutoComboBox();
	private JTextField txtGroup = UIFactory.createGeneralPurposeTextField();
	private JAutoComboBox cmbTaskOperator = new JAutoComboBox();
	/**
	 * Not editable in the form: initFilterData keeps facility and specType from the loaded filter
	 * so that takeFilterData writes them back unchanged.
	 */
	private String facility = null;
	private String specType = null;
	private PanelSimpleForm panelData = null;
	private JButton btnApply;
	private JButton btnOK;
	private JButton btnReset;
	private JButton btnCancel;
	private ErfFilterMgr filterMgr;	
	/**
	 * Last product text seen; fireProductEdited compares against it so the route list is reloaded
	 * only when the product really changed.
	 */
	private String originalProduct;
	/**
	 * Full route list from the server, loaded in initMasterData and reused whenever the product
	 * goes back to "all".
	 */
	private Vector<String> allRoutes;
	/**
	 * Set to true on Apply, OK and Reset; on OK and Cancel it is passed to
	 * filterMgr.handOverSaveBaton, and the returned value replaces it.
	 */
	private boolean saveBaton = false; // Baton for saving settings
	private JProgressBar progressBar = new JProgressBar();
	
	/**
	 * Exceptions from jbInit are printed and swallowed, so a failure there leaves a partly built
	 * panel; initMasterData catches and logs its own failures.
	 */
	public PanelErfListFilter(ErfsaService service, ErfFilterMgr filterMgr, ChangeListener filterChangeListener)
	{
		super(service);
		this.filterMgr = filterMgr;
		this.filterChangeListener = filterChangeListener;
		setOpaque(false);
		try
		{
			jbInit();
			initMasterData();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void jbInit() throws Exception  
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(14, 10, 10, 10));
		btnApply = new JErfsaButton(m_service, "Apply");
		btnApply.setMnemonic(KeyEvent.VK_A);
		btnOK = new JErfsaButton(m_service, "OK");
		btnOK.setMnemonic(KeyEvent.VK_O);
		btnReset = new JErfsaButton(m_service, "Reset");
		btnReset.setMnemonic(KeyEvent.VK_R);
		btnCancel = new JErfsaButton(m_service, "Cancel");
		btnCancel.setMnemonic(KeyEvent.VK_C);
		btnApply.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				fireChange(Action.Apply);
			}
		});
		btnOK.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				fireChange(Action.OK);
			}
		});
		btnReset.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				fireChange(Action.Reset);
			}
		});
		btnCancel.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				fireChange(Action.Cancel);
			}
		});
		
		// Leaving the product editor triggers the route reload; the component receiving focus is
		// passed on so fireProductEdited can tell whether focus went to the main-route editor.
		cmbProduct.getEditor().getEditorComponent().addFocusListener(new FocusListener()
		{
			@Override public void focusLost(FocusEvent e) { fireProductEdited(e.getOppositeComponent()); }
			@Override public void focusGained(FocusEvent e) { }
		});
		
		// Selection changes and typed keys both re-check the draft/terminated options, because
		// typed text can differ from the selected item.
		cmbErfState.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateAdditionalOptions();
			}
		});
		if (cmbErfState.getEditor()!=null && cmbErfState.getEditor().getEditorComponent()!=null)
			cmbErfState.getEditor().getEditorComponent().addKeyListener(new KeyListener()
			{
				@Override public void keyTyped(KeyEvent e) { }
				@Override public void keyReleased(KeyEvent e) { updateAdditionalOptions(); }
				@Override public void keyPressed(KeyEvent e) { }
			});
		Font lblFont = lblOnlyAtErfStateALLForDrafts.getFont();
		Font italicFont = new Font(lblFont.getName(), Font.ITALIC, lblFont.getSize());
		lblOnlyAtErfStateALLForDrafts.setFont(italicFont);
		lblOnlyAtErfStateALLForDrafts.setEnabled(false);
		lblOnlyAtErfStateALLForTerminated.setFont(italicFont);
		lblOnlyAtErfStateALLForTerminated.setEnabled(false);
		if ( filterMgr.getMode() != ErfListMode.MY_TASKS ){
			panelData = new PanelSimpleForm(120);
		}
		else
		{
			panelData = new PanelSimpleForm(120);
		}
		
		cmbErfState.setNurListeneintraege(false);
		cmbErfState.setDefaultValue("all");
		cmbErfState.setToolTipText(toolTipWildcards);
		// In MY_ERFS mode the owner cannot be changed; its value comes only from the loaded
		// filter.
		if (filterMgr.getMode() == ErfListMode.MY_ERFS) cmbErfOwner.setEnabled(false);
		cmbProduct.setNurListeneintraege(false);
		cmbProduct.setToolTipText(toolTipWildcards);
		cmbProduct.setDefaultValue("all");
		cmbMainRoute.setNurListeneintraege(false);
		cmbMainRoute.setToolTipText(toolTipWildcards);
		cmbMainRoute.setDefaultValue("all");
		dpSubmitTimeFrom.setLocale(Locale.US);
		dpSubmitTimeTo.setLocale(Locale.US);
		txtRequestedLots.setToolTipText("Separator: ,   "+toolTipWildcards);
		txtProgramId.setToolTipText(toolTipWildcards);
		txtSpecName.setToolTipText(toolTipWildcards);
		txtText.setToolTipText(toolTipWildcards);
		txtGroup.setToolTipText(toolTipWildcards);

		// cmbErfState is left out of the form in MY_TASKS mode, but takeFilterData still reads it
		// into the filter.
		if (filterMgr.getMode() == ErfListMode.MY_TASKS)
		{
			panelData.addFormularRow(new JLabel("Group"), txtGroup);
		}
		else
		{
			panelData.addFormularRow(new JLabel("ERF State"), cmbErfState);
		}
		panelData.addFormularRow(new JLabel("ERF Owner"), cmbErfOwner);
		panelData.addFormularRow(new JLabel("ERF Requestor"), cmbErfRequestor);
		if  (filterMgr.getMode() == ErfListMode.MY_TASKS) {
			panelData.addFormularRow(new JLabel("Task Operator"), cmbTaskOperator);
		}
		panelData.addFormularRow(new JLabel("Submit Date From"), dpSubmitTimeFrom);
		panelData.addFormularRow(new JLabel("Submit Date To"), dpSubmitTimeTo);
		panelData.addFormularRow(new JLabel("Product"), cmbProduct);
		panelData.addFormularRow(new JLabel("Main-Route"), cmbMainRoute);
		panelData.addFormularRow(new JLabel("Requested Lots"), txtRequestedLots);
		if (filterMgr.getMode() != ErfListMode.MY_TASKS)
		{
			panelData.addFormularRow(new JLabel("Program Id"), txtProgramId);
			panelData.addFormularRow(new JLabel("ERF Name / ERF Id"), txtSpecName);
			panelData.addFormularRow(new JLabel("Name / Description"), txtText);
			// Each checkbox row wraps the box in its own panel so the hint label can sit beside
			// it; the 3 px top border on the row label offsets it downward.
			JPanel pnlShowDrafts = new JPanel();
			checkShowDrafts.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			pnlShowDrafts.add(checkShowDrafts);
			pnlShowDrafts.add(lblOnlyAtErfStateALLForDrafts);
			JLabel lblShowDrafts = new JLabel("Show Drafts");
			lblShowDrafts.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
			panelData.addFormularRowDoNotResize(lblShowDrafts, pnlShowDrafts);
			JPanel pnlShowTerminated = new JPanel();
			checkShowTerminated.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			checkShowTerminated.setToolTipText("Filter options for shifted ERF's will not work: Owner, Product, Main route, Requested Lots, Program ID");
			pnlShowTerminated.add(checkShowTerminated);
			pnlShowTerminated.add(lblOnlyAtErfStateALLForTerminated);
			JLabel lblShowTerminated = new JLabel("Show Terminated");
			lblShowTerminated.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
			panelData.addFormularRowDoNotResize(lblShowTerminated, pnlShowTerminated);
			JPanel pnlShowAllRev = new JPanel();
			checkShowAllEffRev.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			pnlShowAllRev.add(checkShowAllEffRev);
			JLabel lblShowAllRev = new JLabel("Show all Eff Revisions");
			pnlShowAllRev.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			panelData.addFormularRowDoNotResize(lblShowAllRev, pnlShowAllRev);
		}
		// The first column grows and centres the button panel; the second holds the progress bar,
		// capped at 50 px wide by "wmax 50".
		JPanel pbtn = new JPanel(new MigLayout("fill", "[center,grow][]", "[]"));
		JPanel p = new JPanel();
		p.add(btnApply);
		p.add(btnOK);
		p.add(btnReset);
		p.add(btnCancel);
		
		BorderLayout progressBorderLayout = new BorderLayout();
		progressBorderLayout.setHgap(5);
		progressBorderLayout.setVgap(5);
		// Indeterminate and hidden until stateChanged sees the progress utility initializing.
		progressBar.setIndeterminate(true);
		progressBar.setVisible(false);
		pbtn.add(p, "gapleft 50");
		pbtn.add(progressBar, "wmax 50");
		
		add(panelData, BorderLayout.CENTER);
		add(pbtn, BorderLayout.SOUTH);
		// Gives the four buttons one common size.
		SwingHelper.equalizeComponentSizes(SwingHelper.EqualizationMode.SIZE, 
			new Component[] { btnApply, btnOK, btnReset, btnCancel });
	}

	/**
	 * ERF State gets "all", "DRAFTS", then each server state name. Owner and requestor get "all",
	 * then each user. Product and route entries are reduced to unversioned ids with duplicates
	 * dropped. Any exception is logged and ends the filling, leaving later combos partly filled.
	 */
	private void initMasterData()
	{
		try
		{
			ErfTaskListFilter filterErfTaskList = filterMgr.tryGetErfTaskListFilter();
			
			List<SpecRevState> statelist = m_service.getServerInterface().getSpecRevStates();
			cmbErfState.addItem("all");
			cmbErfState.addItem("DRAFTS");			
			Iterator<SpecRevState> stateit = statelist.iterator();
			while (stateit.hasNext()) cmbErfState.addItem(stateit.next().getName());

			String sessionUserId = getSessionUserId();
			
			// User
			Vector<String> userlist = m_service.getServerInterface().getRequestorList();
			cmbErfOwner.addItem("all");
			cmbErfRequestor.addItem("all");
			
			// Only when the manager holds a task-list filter: the session user is added first, and
			// the loop below skips that user so it appears once.
			if (null != filterErfTaskList)
				cmbTaskOperator.addItem(sessionUserId);
			
			for(int i=0; i < userlist.size(); ++i)
			{
				Object user = userlist.elementAt(i);
				{
					cmbErfOwner.addItem(user);
					cmbErfRequestor.addItem(user);
					if (null != filterErfTaskList)
						if (!sessionUserId.equals(user))
							cmbTaskOperator.addItem(user);
				}
			}

			// Products
			List<String> prodlist = m_service.getServerInterface().getProductList();
			cmbProduct.addItem("all");
			for(int i=0; i<prodlist.size(); ++i)
			{
				String versionedProduct = prodlist.get(i);
				String name = getUniqueUnversionedItem(versionedProduct, cmbProduct.getModel());
				if (name != null) cmbProduct.addItem(name);
			}

			// Kept in allRoutes so fireProductEdited need not query the server again for "all".
			allRoutes = m_service.getServerInterface().getRouteList();
			cmbMainRoute.addItem("all");
			for(int i=0; i<allRoutes.size(); ++i)
			{
				String versionedRoute = allRoutes.elementAt(i);
				String name = getUniqueUnversionedItem(versionedRoute, cmbMainRoute.getModel());
				if (name != null) cmbMainRoute.addItem(name);
			}
			
		}
		catch (Exception ex)
		{
			logger.error("initMaindata", ex);
		}
	}

	/**
	 * Strips the version with VersionedID.getUnversionedId and returns null when the model already
	 * holds that name, so several versions of one product or route yield a single entry. Only a
	 * DefaultComboBoxModel can be searched; any other model gets the name back without the
	 * duplicate check.
	 */
	private String getUniqueUnversionedItem(String versionedProduct, ComboBoxModel model)
	{
		String name = VersionedID.getUnversionedId(versionedProduct);
		if (model instanceof DefaultComboBoxModel)
		{
			DefaultComboBoxModel dModel = (DefaultComboBoxModel)model;
			if (dModel.getIndexOf(name) == -1) return name; else return null;
		}
		else return name;
	}
	
	/**
	 * Copies every field of the filter into the controls; task type, group and operator are set
	 * only when the filter is an ErfTaskListFilter. It ends by recording the selected product as
	 * originalProduct, so a later focus loss reloads routes only after a real edit. If no product
	 * is selected, originalProduct keeps its earlier value.
	 */
	public void initFilterData(ErfListFilter filter)
	{
		logger.info("initFilterData");
		cmbErfState.setSelectedItem(filter.getErfState());
		cmbErfOwner.setSelectedItem(filter.getErfOwner());
		cmbErfRequestor.setSelectedItem(filter.getErfRequestor());
		cmbProduct.setSelectedItem(filter.getProduct());
		cmbMainRoute.setSelectedItem(filter.getMainRoute());
		txtRequestedLots.setText(filter.getRequestedLots());
		dpSubmitTimeFrom.setDate(filter.getSubmitTimeFrom());
		dpSubmitTimeTo.setDate(filter.getSubmitTimeTo());
		txtProgramId.setText(filter.getProgramId());
		txtSpecName.setText(filter.getSpecName());
		txtText.setText(filter.getText());
		checkShowDrafts.setSelected(filter.isShowDrafts());
		checkShowTerminated.setSelected(filter.isShowTerminated());
		checkShowAllEffRev.setSelected(filter.isShowAllEffRev());
		facility = filter.getFacility();
		specType = filter.getSpecType();
		
		ErfTaskListFilter filterErfTaskList = null;
		if (filter instanceof ErfTaskListFilter)
			filterErfTaskList = (ErfTaskListFilter) filter;
		if (null != filterErfTaskList)
		{
			cmbTaskType.setSelectedItem(filterErfTaskList.getTaskType());
			txtGroup.setText(filterErfTaskList.getGroup());
			cmbTaskOperator.setSelectedItem(filterErfTaskList.getTaskOperator());
		}
		
		if (null != cmbProduct.getSelectedItem())
			originalProduct = cmbProduct.getSelectedItem().toString();
	}
	
	/**
	 * Writes into the manager's current filter object in place rather than building a new one. A
	 * null selection becomes "all" for owner, requestor, product and route, but stays null for ERF
	 * State, task type and task operator. Task fields are written only when the manager has a
	 * task-list filter.
	 */
	public void takeFilterData()
	{
		logger.info("takeFilterData");
		String defaultValue = "all";
		Object o;
		ErfListFilter filterErfList = filterMgr.getFilter();
		
		o = cmbErfOwner.getSelectedItem(); filterErfList.setErfOwner(null!=o ? o.toString() : defaultValue);
		o = cmbErfRequestor.getSelectedItem(); filterErfList.setErfRequestor(null!=o ? o.toString() : defaultValue);
		o = cmbProduct.getSelectedItem(); filterErfList.setProduct(null!=o ? o.toString() : defaultValue);
		o = cmbMainRoute.getSelectedItem(); filterErfList.setMainRoute(null!=o ? o.toString() : defaultValue);
		filterErfList.setRequestedLots(txtRequestedLots.getText());
		filterErfList.setSubmitTimeFrom(dpSubmitTimeFrom.getDate());
		filterErfList.setSubmitTimeTo(dpSubmitTimeTo.getDate());
		o = cmbErfState.getSelectedItem(); filterErfList.setErfState(null!=o ? o.toString() : null);
		filterErfList.setProgramId(txtProgramId.getText());
		filterErfList.setSpecName(txtSpecName.getText());
		filterErfList.setText(txtText.getText());
		filterErfList.setShowDrafts(checkShowDrafts.isSelected());
		filterErfList.setShowTerminated(checkShowTerminated.isSelected());
		filterErfList.setShowAllEffRev(checkShowAllEffRev.isSelected());
		filterErfList.setFacility(facility);
		filterErfList.setSpecType(specType);

		ErfTaskListFilter filterErfTaskList = filterMgr.tryGetErfTaskListFilter();
		if (null != filterErfTaskList)
		{
			
			o = cmbTaskType.getSelectedItem(); filterErfTaskList.setTaskType(null!=o ? o.toString() : null);
			filterErfTaskList.setGroup(txtGroup.getText());
			o = cmbTaskOperator.getSelectedItem(); filterErfTaskList.setTaskOperator(null!=o ? o.toString() : null);
		}
	}

	/**
	 * Returns null when no service is set; getSessionUserId turns that into "".
	 */
	private SessionUser getSessionUser()
	{
		ErfsaService es = getErfsaService();
		if (null != es) return es.getSessionUser();
		else return null;
	}

	private String getSessionUserId()
	{
		SessionUser su = getSessionUser();
		if (null != su) return su.getUserId(); else return "";
	}

	/**
	 * Paired with onSetVisibleFalse, so the panel receives progress changes only while it is
	 * shown; each show also reloads the controls from the manager's filter, discarding unapplied
	 * edits.
	 */
	public void onSetVisibleTrue()
	{
		initFilterData(filterMgr.getFilter());
		PanelProgressUtil.getInstance().addChangeListener(this);
	}
	
	public void onSetVisibleFalse()
	{
		PanelProgressUtil.getInstance().removeChangeListener(this);
	}
	
	/**
	 * Both the selected item and the typed text must be "all". For example, typing "al" while
	 * "all" is still selected disables the boxes. Disabled boxes are also cleared, so a selection
	 * that can no longer be changed does not reach takeFilterData.
	 */
	private void updateAdditionalOptions()
	{
		boolean allErfStates = "all".equals(cmbErfState.getSelectedItem()) &&
			"all".equals(cmbErfState.getCurrentText());
		checkShowDrafts.setEnabled(allErfStates);
		checkShowTerminated.setEnabled(allErfStates);
		
		if (!allErfStates)
		{
			checkShowDrafts.setSelected(false);
			checkShowTerminated.setSelected(false);
		}
	}
	
	/**
	 * Reset only reloads the controls from the initial filter: it writes nothing into the
	 * manager's filter and notifies no listener until Apply or OK follows. Apply and OK first
	 * store the controls; OK and Cancel then hand the baton to the manager. For example, Reset
	 * followed by Cancel hands over true without storing the reset values.
	 */
	private void fireChange(Action action)
	{
		if (action == Action.Reset)
		{
			saveBaton = true;
			initFilterData( filterMgr.getInitialFilter(getSessionUser()) );
		}
		else
		{
			if (action == Action.Apply || action == Action.OK)
			{
				saveBaton = true;
				takeFilterData();
			}
			if (action == Action.OK || action == Action.Cancel)
			{
				saveBaton = filterMgr.handOverSaveBaton(saveBaton);
			}
			if (null!=filterChangeListener) filterChangeListener.stateChanged(new ChangeEvent(action));
		}//end else
	}
	
	/**
	 * Null-aware inequality: two nulls count as equal and a single null differs. For example,
	 * (null, "all") gives true, and ("P1", "P1") gives false.
	 */
	private boolean checkIfChanged(String string, String originalString)
	{
		if (null==string)
		{
			if (null==originalString) return false;
			else return true;
		}
		else
		if (null==originalString) return true;
		else return !string.equals(originalString);
	}

	/**
	 * For "all", the route list uses the cached allRoutes, loading it if initMasterData did not;
	 * any other product asks the server for that product's routes. The previous route stays
	 * selected when an unversioned match exists in the new list; otherwise the selection falls
	 * back to "all".
	 */
	private void fireProductEdited(Component oppositeComponent)
	{
		Object o = cmbProduct.getSelectedItem();
		String product= null==o? null: o.toString();
		if (!checkIfChanged(product, originalProduct)) return;
		// Updated before the server call, so a failed reload is not retried for the same product
		// text.
		originalProduct = product;

		o = cmbMainRoute.getSelectedItem();
		String selectedMainRoute= null==o? null: o.toString();
		
		try
		{
			Vector<String> routelist = null;
			if (product.equals("all"))
			{
				if (null==allRoutes) allRoutes = m_service.getServerInterface().getRouteList();
				routelist = allRoutes;
			}
			else
				routelist = m_service.getServerInterface().getRoutesForSelectedProduct(product);
			// Stays -1 unless focus went to the route editor; then it holds the count before the
			// rebuild. For example, "all" plus 2 routes gives 3, and if the new list has 6
			// entries, 3 < 8 and 3 < 6 send the focus back.
			int originalItemCount = (oppositeComponent==cmbMainRoute.getEditor().getEditorComponent())? cmbMainRoute.getItemCount(): -1;
			// After clearing, "all" is always re-added as the first entry.
			cmbMainRoute.removeAllItems();
			boolean selectAll = true;
			boolean lookForNotAll = null!=selectedMainRoute;
			cmbMainRoute.addItem("all");
			String name; 
			for(int i=0; i<routelist.size(); ++i)
			{
				o = routelist.elementAt(i);
				if (o != null)
				{
					name = getUniqueUnversionedItem(String.valueOf(o), cmbMainRoute.getModel());
					if (name != null) cmbMainRoute.addItem(name);

					// Compares the unversioned route id with the unversioned selection, so any
					// version of the selected route counts as a match.
					if (lookForNotAll && selectedMainRoute.equals(VersionedID.getUnversionedId(String.valueOf(o)))) { selectAll = false; lookForNotAll = false; }
				}
			}
			// selectedMainRoute is already unversioned, so it matches the unversioned entry added
			// above.
			if (selectAll) cmbMainRoute.setSelectedItem("all");
			else cmbMainRoute.setSelectedItem(selectedMainRoute);
			// Focus moved to the main route and its short list grew: keep the focus there
			if (originalItemCount > -1 && originalItemCount < 8 && originalItemCount < cmbMainRoute.getItemCount())
			{
				cmbMainRoute.requestFocus();
			}
		}
		catch (Exception ex)
		{
			logger.error("initMaindata", ex);
		}
	}

    /**
     * Ignores the event's contents and reads the singleton's initializing flag: while it is true,
     * the hourglass and progress bar are shown, and otherwise both are hidden.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        boolean x = PanelProgressUtil.getInstance().isInitializing();
        if (x)
        {
    	    Helper.HourglasOn(this);
            progressBar.setVisible(true);
        }
        else
        {
    	    Helper.HourglasOff(this);
            progressBar.setVisible(false);
        }
    }

    /**
     * Only the two date choosers get an explicit cleanup call here.
     */
    public void cleanUp() 
    {
		dpSubmitTimeFrom.cleanup();
		dpSubmitTimeTo.cleanup();
    }
}
