/*
 * Builds a Swing panel with an ERF-ID search bar above a tabbed pane of three lists (tasks, own
 * ERFs, all ERFs), and an action-button bar below them. Tab switches and selection changes in any
 * list push the selected tab's ERFs to the button bar. Button and list actions pass through
 * panelButtonsAction, which handles filter, delete, view, diff and XML diff itself and forwards
 * any unhandled event to registered ErfActionListeners. The search popup's choices map to a
 * ComparatorMode, which is stored with the default tab index and the load-missing flag in
 * ErfListSettingManager. After construction, init() initializes the lists, loads settings and
 * refreshes the selected tab.
 */
package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.diff.DiffMgr;
import com.jalderia.erfsa.client.bl.settings.ErfListSettingManager;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.client.gui.buttons.ErfActionEvent;
import com.jalderia.erfsa.client.gui.buttons.ErfActionListener;
import com.jalderia.erfsa.client.gui.buttons.PanelSpecListButtons;
import com.jalderia.erfsa.client.gui.util.PopupMenuAdapter;
import com.jalderia.erfsa.client.gui.util.SwingHelper;
import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.events.GenericChangeEvent;
import com.jalderia.erfsa.util.matcher.ComparatorMode;
import com.jalderia.erfsa.util.matcher.Matcher;
import com.jalderia.fabgui.webgui.plugin.UIAction;
import com.jalderia.fabgui.webgui.plugin.UIException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskAndErfListPanel extends PanelErfsaService
{
 //---- Constants -----------------------------------------------------

	private static final long serialVersionUID = 1L;
	private Logger logger = LoggerFactory.getLogger(TaskAndErfListPanel.class);

	private static final String LABEL_ERF_ID_CAPTION = "ERF-ID";
	private static final String TEXT_ERF_ID_TOOLTIP = "Enter search string. Press ENTER/RETURN key to search next ERF. Right-click for options.";
	private static final String SEARCH_BUTTON_CAPTION = "Search";
	private static final String SEARCH_BUTTON_TOOLTIP = "Search next ERF. Right-click for options.";

	private static final String SEARCH_CASE_SENSITIVE_CAPTION = "Case sensitive";
	private static final String SEARCH_CASE_SENSITIVE_TOOLTIP = "Whether or not the ERF search will be performed case sensitive.";
	private static final String SEARCH_MODE_EXACT_MATCH_CAPTION = "Exact match";
	private static final String SEARCH_MODE_EXACT_MATCH_TOOLTIP = "Searches for ERFs with exact SPEC_ID/REV string.";
	private static final String SEARCH_MODE_CONTAINS_CAPTION = "Contains";
	private static final String SEARCH_MODE_CONTAINS_TOOLTIP = "Searches for ERFs with SPEC_ID/REV string containing the search string.";
	private static final String SEARCH_MODE_CONTAINS_ANY_CAPTION = "Contains any";
	private static final String SEARCH_MODE_CONTAINS_ANY_TOOLTIP = "The search string will be split at whitespaces. " + 
                                               "Searches for ERFs with SPEC_ID/REV string containing at least one of the search string parts.";
	private static final String SEARCH_MODE_CONTAINS_ALL_CAPTION = "Contains all";
	private static final String SEARCH_MODE_CONTAINS_ALL_TOOLTIP = "The search string will be split at whitespaces. " + 
                                               "Searches for ERFs with SPEC_ID/REV string containing each search string part. Order does not matter.";
	private static final String SEARCH_LOAD_MISSING_LISTS_CAPTION = "Load missing lists";
	private static final String SEARCH_LOAD_MISSING_LISTS_TOOLTIP = "Lists of other tabs/views that aren't loaded yet or " + 
                                                                      "considered obsolete will be reloaded upfront.";
	
	/**
	 * Shown, with the menu item disabled, when the selected tab already is the stored default tab.
	 */
	private static final String LIST_TAB_SET_DEFAULT_CAPTION_ALT = "This is your default view";
	private static final String LIST_TAB_SET_DEFAULT_CAPTION = "Set as default view";
	private static final String LIST_TAB_SET_DEFAULT_TOOLTIP = "Sets this tab as the default tab to be shown after application start. ";

	private static final String LIST_TAB_REFRESH_CAPTION = "Refresh view";
	private static final String LIST_TAB_REFRESH_TOOLTIP = "Refresh the current view's data.";
	
 //---- Instance Fields -----------------------------------------------
	
	private Collection<ErfActionListener> erfActionListeners = new HashSet<ErfActionListener>();
		
	/**
	 * Original field background, captured at creation so the Ctrl+F highlight can fade back to it.
	 */
	private Color erfIdSearchTextBackground;
	private JLabel erfIdSearchLabel;
	private JTextField erfIdSearchText;
	private JButton searchButton;
	/**
	 * One popup shared by the label, text field and search button; it stays null until
	 * initSearchPopup runs, which comparatorModeFromOptionsMenu checks.
	 */
	private JPopupMenu erfIdSearchPopup = null;
	private JCheckBoxMenuItem erfIdSearchCaseSensitive;
	/**
	 * Groups the four match-mode radio items so that at most one is selected at a time.
	 */
	private ButtonGroup erfIdSearchOptionsGroup;
	private JRadioButtonMenuItem erfIdSearchExact;
	private JRadioButtonMenuItem erfIdSearchContains;
	private JRadioButtonMenuItem erfIdSearchAny;
	private JRadioButtonMenuItem erfIdSearchAll;
	
	/**
	 * findNextErf reads this flag from settingManager, not from the checkbox, so it only takes
	 * effect after saveSettings has copied it over.
	 */
	private JCheckBoxMenuItem erfIdSearchLoadMissingLists;

	private JTabbedPane listTabbedPane;
	/**
	 * The three list panels, added as tabs 0, 1 and 2 in this order; initialTabIndex refers to
	 * these positions.
	 */
	private TaskListPanel taskListPanel = null;
	private ErfListPanel myErfListPanel = null;
	private ErfListPanel erfListPanel = null;
	private PanelSpecListButtons specListButtonPanel = null;
	/**
	 * Index of the default tab: loaded in init, changed by "Set as default view" and persisted by
	 * saveSettings only when it differs from the stored value.
	 */
	private int initialTabIndex = 0; 
	
    private JPopupMenu listTabPopup;
    private JMenuItem setTabAsDefaultMenuItem;
    private JMenuItem refreshTabMenuItem;
	
	/**
	 * Routes filter-apply requests to fireApplyFilter; fireFilterChanged calls it later on the
	 * event queue.
	 */
	ChangeListener filterApplyListener;
	
	private ErfListSettingManager settingManager;
	/**
	 * Diff helper handed this panel at construction; used by the DIFF and XML_DIFF actions.
	 */
	protected DiffMgr mDiffMgr;
	
 //---- Construction --------------------------------------------------
	
	public TaskAndErfListPanel(ErfsaService erfsaService)
	{
		super(erfsaService);
		// Created before initComponents because the search action, the tab popup and
		// comparatorModeFromOptionsMenu all read settingManager.
		settingManager = new ErfListSettingManager(erfsaService);
		mDiffMgr = new DiffMgr(erfsaService, this);
		
		// initComponents creates specListButtonPanel and listTabbedPane, so both calls below must
		// come after it.
		initComponents();

		// Initially disable ERF action buttons
		specListButtonPanel.setErfSpec(null);
		
		// Right after construction the first tab added is selected, so the filter highlight
		// reflects the task list.
		specListButtonPanel.setFilterButtonHighlightState(listTabbedPane.getSelectedComponent());
	}
	
 //---- Operations ----------------------------------------------------
	
	public void init()
	{
		// Any failure aborts the remaining steps, then is logged with its stack trace and shown in
		// an error dialog.
		try
		{
			taskListPanel.init();
			myErfListPanel.init();
			erfListPanel.init();

			// just in case, to reflect already applied filters
			if (listTabbedPane.getSelectedComponent() instanceof FilteredListPanel)
				specListButtonPanel.setFilterButtonHighlightState((FilteredListPanel)listTabbedPane.getSelectedComponent());
			
			// Settings are loaded only after the lists are initialized and are then pushed into
			// the popup menu and tab selection.
			settingManager.loadSettings();
			// A null stored mode makes the enum switch throw, which the catch below reports.
			comparatorModeToOptionsMenu(settingManager.getErfSearchComparatorMode());
			erfIdSearchLoadMissingLists.setSelected(settingManager.isLoadMissingErfListToSearch());
			initialTabIndex = settingManager.getInitialErfListTabIndex();
			// Triggers the tab change listener, which updates the button bar. An index outside the
			// tab range throws IndexOutOfBoundsException and ends up in the catch.
			listTabbedPane.setSelectedIndex(initialTabIndex);
			
			// Loads only the selected tab now; the others are just marked dirty.
			refreshCurrentAndSetOtherDirty();
		}
		catch (Exception ex)
		{
			logger.error("init(): " + ExceptionUtils.getStackTrace(ex));

			JOptionPane.showMessageDialog(this,
	                Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), "ERROR",
	                JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Writes each of the three values only when it differs from the one held by settingManager,
	 * and saves only if at least one changed. For example, selecting a new default tab alone sets
	 * changes to true and triggers one save.
	 */
	protected void saveSettings()
	{
		try
        {
            boolean changes = false;
            // Falls back to the stored mode when no radio item is selected.
            ComparatorMode mode = comparatorModeFromOptionsMenu();
            
            if (initialTabIndex != settingManager.getInitialErfListTabIndex())
            {
                settingManager.setInitialErfListTabIndex(initialTabIndex);
                changes = true;
            }
            if (mode != settingManager.getErfSearchComparatorMode())
            {
                settingManager.setErfSearchComparatorMode(mode);
                changes = true;
            }
            if (erfIdSearchLoadMissingLists.isSelected() != settingManager.isLoadMissingErfListToSearch())
            {
                settingManager.setLoadMissingErfListToSearch(erfIdSearchLoadMissingLists.isSelected());
                changes = true;
            }
            
            if (changes)
                settingManager.saveSettings();
        }
        catch (Exception ex)
        {
            logger.error("saveSettings(): " + ExceptionUtils.getStackTrace(ex));
            JOptionPane.showMessageDialog(this, 
                    "Error while saving user settings: \n" + Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
                    "ERROR", JOptionPane.ERROR_MESSAGE);
        }
	}
	
	private void initComponents()
	{
		// Must run first because the label, field and button below attach erfIdSearchPopup.
		initSearchPopup();
		
		// One listener serves both ENTER in the text field and clicks on the search button.
		ActionListener searchActionListener = new UIAction()
		{
			@Override
	        protected void onAction(ActionEvent theData) throws UIException
			{
				String searchText = erfIdSearchText.getText();
				
				// Blank input ends the search before any progress display is shown.
				if (StringUtils.isBlank(searchText))
					return;

				displayProgress("Searching ERF...");

				try
				{
				    // Saves first so settingManager holds the current menu choice. For example,
				    // "Contains" without "Case sensitive" stores CONTAINS_IGNORE_CASE, which the
				    // matcher and findNextErf then read back.
				    saveSettings();
					findNextErf(new ErfSearchMatcher(searchText, settingManager.getErfSearchComparatorMode()));
				}
				catch (Exception e)
				{
				    JOptionPane.showMessageDialog(getLayeredPane(), 
				             "Error while searching for ERF ID. See client log for details.", "ERROR",
				             JOptionPane.ERROR_MESSAGE);
					logger.error("findNextErf: ", e);
				}
				finally
				{
					// Progress is hidden whether the search succeeds or throws.
					hideProgress();
				}
	        }
		};

		erfIdSearchLabel = new JLabel(LABEL_ERF_ID_CAPTION);
		erfIdSearchLabel.setToolTipText(TEXT_ERF_ID_TOOLTIP);
		erfIdSearchLabel.setComponentPopupMenu(erfIdSearchPopup);

		erfIdSearchText = new JTextField();
		erfIdSearchText.setToolTipText(TEXT_ERF_ID_TOOLTIP);
		erfIdSearchText.setColumns(20);
		erfIdSearchText.setComponentPopupMenu(erfIdSearchPopup);
		erfIdSearchText.addActionListener(searchActionListener);
		// Read after construction, before any highlight, so it is the field's default background.
		erfIdSearchTextBackground = erfIdSearchText.getBackground();
		
		searchButton = new JButton(SEARCH_BUTTON_CAPTION);
		searchButton.setToolTipText(SEARCH_BUTTON_TOOLTIP);
		searchButton.setComponentPopupMenu(erfIdSearchPopup);
		searchButton.addActionListener(searchActionListener);

		filterApplyListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Events from any other source are ignored.
                if (e.getSource() instanceof FilteredListPanel) {
                    fireApplyFilter((FilteredListPanel) e.getSource());
                }
            }
		};
		
		listTabbedPane = new JTabbedPane();

		taskListPanel = new TaskListPanel(getErfsaService());
		// Each tab title comes from its panel's filter mode.
		listTabbedPane.addTab(taskListPanel.getFilterMgr().getMode().toString(), taskListPanel);
		
		myErfListPanel = new ErfListPanel(getErfsaService(), ErfListMode.MY_ERFS);
        listTabbedPane.addTab(myErfListPanel.getFilterMgr().getMode().toString(), myErfListPanel);

        erfListPanel = new ErfListPanel(getErfsaService(), ErfListMode.ALL_ERFS);
		listTabbedPane.addTab(erfListPanel.getFilterMgr().getMode().toString(), erfListPanel);

		initTabPopup();
		listTabbedPane.setComponentPopupMenu(listTabPopup);
		// Uses specListButtonPanel, which is only assigned further down, so no tab change may be
		// fired before then. On each switch it shows the new tab's selection and filter state.
		listTabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                specListButtonPanel.setShortErfSpecs(getSelectedErfs());
                specListButtonPanel.setFilterButtonHighlightState(listTabbedPane.getSelectedComponent());
            }
		});

		// Shared by all three lists. A selection change in any list re-reads the selection of the
		// selected tab only, and list actions take the same path as button actions.
		ErfSelectionListener erfSelectionListener = new ErfSelectionListener() {
			@Override
            public void erfSelectionChanged(
                    GenericChangeEvent<List<ErfSpecShort>> event) {                
                specListButtonPanel.setShortErfSpecs(getSelectedErfs());
            }
			
			@Override
            public void erfActionPerformed(ErfActionEvent event) {                
				panelButtonsAction(event);
            }
        };

    	taskListPanel.addErfSelectionListener(erfSelectionListener);
    	myErfListPanel.addErfSelectionListener(erfSelectionListener);
    	erfListPanel.addErfSelectionListener(erfSelectionListener);
    	
		PanelErfsaService contentPanel = new PanelErfsaService(getErfsaService())
        {
        	private static final long serialVersionUID = 1L;
        };

		// Three columns with the first growing, so the label sits right-aligned beside the field.
		// The tabbed pane spans all three columns in a second row that takes the remaining height.
		contentPanel.setLayout(new MigLayout("fill, ins 0", "0[grow][][]0", "0[]0[grow]0"));
		contentPanel.add(erfIdSearchLabel, "align right");
		contentPanel.add(erfIdSearchText, "");
		contentPanel.add(searchButton, "wrap");
		contentPanel.add(listTabbedPane, "span 3, grow, wrap");
		
		specListButtonPanel = new PanelSpecListButtons(getErfsaService());
		// Button-bar actions go through the same local handling as list actions.
		specListButtonPanel.addErfActionListener(new ErfActionListener() {
            @Override
            public void erfActionPerformed(ErfActionEvent event) {
                panelButtonsAction(event);
            }
		});

		setLayout(new BorderLayout(5,5));
		add(contentPanel, BorderLayout.CENTER);
		add(specListButtonPanel, BorderLayout.SOUTH);

		// F5 works while focus is anywhere inside this panel. It only marks the selected list
		// dirty and starts no load here.
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "refreshData");
		getActionMap().put("refreshData", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setCurrentListDirty();
            }
		});

        // Ctrl+F is bound for the whole window, so it works even when focus is outside this panel.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), "findErfById");

		getActionMap().put("findErfById", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                erfIdSearchText.setRequestFocusEnabled(true);  // Needed to be called upfront
                erfIdSearchText.selectAll();
                erfIdSearchText.requestFocus();
        	    
        	    // Flashes the field between its original background and red to draw attention to
        	    // it.
        	    SwingHelper.highlightComponent(erfIdSearchText, erfIdSearchTextBackground, Color.RED, 50, 750L);
            }
		});
	}
	
    private void initTabPopup()
    {
        setTabAsDefaultMenuItem = new JMenuItem(LIST_TAB_SET_DEFAULT_CAPTION);
        applyIcon(setTabAsDefaultMenuItem, "pin.png");
        setTabAsDefaultMenuItem.setToolTipText(LIST_TAB_SET_DEFAULT_TOOLTIP);
        setTabAsDefaultMenuItem.addActionListener(new UIAction() {
            @Override
            protected void onAction(ActionEvent theData) throws UIException {
                
                displayProgress("Saving user settings...");
                
                // Set before saveSettings so the save sees a difference from the stored index.
                initialTabIndex = listTabbedPane.getSelectedIndex();
                saveSettings();
                
                hideProgress();
            }
        });

        refreshTabMenuItem = new JMenuItem(LIST_TAB_REFRESH_CAPTION);
        applyIcon(refreshTabMenuItem, "refresh.png");
        refreshTabMenuItem.setToolTipText(LIST_TAB_REFRESH_TOOLTIP);
        refreshTabMenuItem.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setCurrentListDirty();
            }
        });
        
        listTabPopup = new JPopupMenu();
        listTabPopup.add(setTabAsDefaultMenuItem);
        listTabPopup.addSeparator();
        listTabPopup.add(refreshTabMenuItem);

        listTabPopup.addPopupMenuListener(new PopupMenuAdapter() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Compares with the stored index rather than initialTabIndex, so the caption
                // reflects what has actually been saved.
                if (settingManager.getInitialErfListTabIndex() == listTabbedPane.getSelectedIndex())
                {
                    setTabAsDefaultMenuItem.setText(LIST_TAB_SET_DEFAULT_CAPTION_ALT);
                    setTabAsDefaultMenuItem.setEnabled(false);
                }
                else
                {
                    setTabAsDefaultMenuItem.setText(LIST_TAB_SET_DEFAULT_CAPTION);
                    setTabAsDefaultMenuItem.setEnabled(true);
                }
            }
        });
    }	
	
	private void initSearchPopup()
	{
		erfIdSearchCaseSensitive = new JCheckBoxMenuItem(SEARCH_CASE_SENSITIVE_CAPTION);
		erfIdSearchCaseSensitive.setToolTipText(SEARCH_CASE_SENSITIVE_TOOLTIP);

        erfIdSearchExact = new JRadioButtonMenuItem(SEARCH_MODE_EXACT_MATCH_CAPTION);
        erfIdSearchExact.setToolTipText(SEARCH_MODE_EXACT_MATCH_TOOLTIP);
        
        erfIdSearchContains = new JRadioButtonMenuItem(SEARCH_MODE_CONTAINS_CAPTION);
        erfIdSearchContains.setToolTipText(SEARCH_MODE_CONTAINS_TOOLTIP);
        
        erfIdSearchAny = new JRadioButtonMenuItem(SEARCH_MODE_CONTAINS_ANY_CAPTION);
        erfIdSearchAny.setToolTipText(SEARCH_MODE_CONTAINS_ANY_TOOLTIP);
        
        erfIdSearchAll = new JRadioButtonMenuItem(SEARCH_MODE_CONTAINS_ALL_CAPTION);
        erfIdSearchAll.setToolTipText(SEARCH_MODE_CONTAINS_ALL_TOOLTIP);
        
        erfIdSearchLoadMissingLists = new JCheckBoxMenuItem(SEARCH_LOAD_MISSING_LISTS_CAPTION);
        erfIdSearchLoadMissingLists.setToolTipText(SEARCH_LOAD_MISSING_LISTS_TOOLTIP);
        
        erfIdSearchOptionsGroup = new ButtonGroup();
        erfIdSearchOptionsGroup.add(erfIdSearchExact);
        erfIdSearchOptionsGroup.add(erfIdSearchContains);
        erfIdSearchOptionsGroup.add(erfIdSearchAny);
        erfIdSearchOptionsGroup.add(erfIdSearchAll);
        
		erfIdSearchPopup = new JPopupMenu();
		erfIdSearchPopup.add(erfIdSearchCaseSensitive);
		erfIdSearchPopup.addSeparator();
		erfIdSearchPopup.add(erfIdSearchExact);
        erfIdSearchPopup.add(erfIdSearchContains);
        erfIdSearchPopup.add(erfIdSearchAny);
        erfIdSearchPopup.add(erfIdSearchAll);
        erfIdSearchPopup.addSeparator();
        erfIdSearchPopup.add(erfIdSearchLoadMissingLists);
        
        // Default is case-insensitive "Contains all", which matches the default branch of
        // comparatorModeToOptionsMenu; init then overwrites it with the stored mode.
        erfIdSearchCaseSensitive.setSelected(false);
        erfIdSearchAll.setSelected(true);
	}
	
	/**
	 * Combines the selected radio item with the case checkbox into one of eight modes. For
	 * example, "Exact match" with "Case sensitive" unchecked gives EQUALS_IGNORE_CASE, and with it
	 * checked gives EQUALS.
	 */
	private ComparatorMode comparatorModeFromOptionsMenu()
	{
	    ComparatorMode mode = settingManager.getErfSearchComparatorMode();
	    
	    // Before the popup exists, the stored mode is returned unchanged.
	    if (erfIdSearchPopup != null)
        {
            if (erfIdSearchExact.isSelected())
            {
                mode = erfIdSearchCaseSensitive.isSelected() ? 
                        ComparatorMode.EQUALS : ComparatorMode.EQUALS_IGNORE_CASE;
            }
            else if (erfIdSearchContains.isSelected())
            {
                mode = erfIdSearchCaseSensitive.isSelected() ? 
                        ComparatorMode.CONTAINS : ComparatorMode.CONTAINS_IGNORE_CASE;
            }
            else if (erfIdSearchAny.isSelected())
            {
                mode = erfIdSearchCaseSensitive.isSelected() ? 
                        ComparatorMode.CONTAINS_ANY : ComparatorMode.CONTAINS_ANY_IGNORE_CASE;
            }
            else if (erfIdSearchAll.isSelected())
            {
                mode = erfIdSearchCaseSensitive.isSelected() ? 
                        ComparatorMode.CONTAINS_ALL : ComparatorMode.CONTAINS_ALL_IGNORE_CASE;
            }
        }
	    
	    return mode;
	}
	
	/**
	 * Inverse of comparatorModeFromOptionsMenu: each mode sets the case checkbox and one radio
	 * item. Selecting a radio item deselects the others through the button group.
	 */
	private void comparatorModeToOptionsMenu(ComparatorMode mode)
	{
	    switch (mode)
	    {
	        case EQUALS:
	            erfIdSearchCaseSensitive.setSelected(true);
	            erfIdSearchExact.setSelected(true);
	            break;
	        case EQUALS_IGNORE_CASE:
                erfIdSearchCaseSensitive.setSelected(false);
                erfIdSearchExact.setSelected(true);
                break;
	        case CONTAINS:
	            erfIdSearchCaseSensitive.setSelected(true);
	            erfIdSearchContains.setSelected(true);
	            break;
	        case CONTAINS_IGNORE_CASE:
                erfIdSearchCaseSensitive.setSelected(false);
                erfIdSearchContains.setSelected(true);
                break;
	        case CONTAINS_ANY:
                erfIdSearchCaseSensitive.setSelected(true);
                erfIdSearchAny.setSelected(true);
                break;
	        case CONTAINS_ANY_IGNORE_CASE:
                erfIdSearchCaseSensitive.setSelected(false);
                erfIdSearchAny.setSelected(true);
                break;
	        case CONTAINS_ALL:
                erfIdSearchCaseSensitive.setSelected(true);
                erfIdSearchAll.setSelected(true);
                break;
	        case CONTAINS_ALL_IGNORE_CASE:
	        // Any mode not listed above falls back to case-insensitive "Contains all".
	        default:
                erfIdSearchCaseSensitive.setSelected(false);
                erfIdSearchAll.setSelected(true);
                break;
	    }
	}
	
	/**
	 * An event that arrives already handled skips local processing and is not forwarded. Every
	 * local case marks the event handled, even when nothing is selected, so only the default case
	 * forwards events to the listeners.
	 */
	private void panelButtonsAction(ErfActionEvent event)
	{
		// Process event locally
		if (!event.isHandled())
		{
			ErfSpecShort erf;
			
			switch (event.getValue())
			{
				case FILTER:
	    			fireEditFilter(this);
	    			event.setHandled();
					break;

				case DELETE:
				{
				    // Deletes every ERF selected in the current tab after a confirmation dialog;
				    // the boolean result is not used here.
				    deleteErfsPhysical(getSelectedErfs());
	                event.setHandled();
	                break;
				}
				case VIEW:
        			// View, diff and XML diff act only on the first selected ERF and do nothing if
        			// the selection is empty.
        			erf = getFirstSelectedErfOrNull();
        			if (erf != null)
        			{
        				try
        				{
        				    m_service.getSpecManager().viewErfSpec(erf.getSPECID(), erf.getSPECREV(), null);
        				}
        				catch (Exception ex)
        				{
        			    	logger.error("viewErfSpec", ex);
        			    
        					JOptionPane.showMessageDialog(
        							this, 
        							Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
        							"View Spec", JOptionPane.PLAIN_MESSAGE);
        				}
        			}
        			event.setHandled();
					break;

				case DIFF:
					erf = getFirstSelectedErfOrNull();
        			if (erf != null)
        			{
	        			try
	        			{
	        				// false asks for the plain diff; the XML_DIFF case passes true.
	        				mDiffMgr.showDiff(erf, false);
	        			}
	        			catch (Exception ex)
	        			{
	        				logger.error("diff", ex);
	
	        				JOptionPane.showMessageDialog(
	        						this, 
	        						Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
	        						"Diff", JOptionPane.PLAIN_MESSAGE);
	        			}
        			}
					event.setHandled();
					break;

				case XML_DIFF:
					erf = getFirstSelectedErfOrNull();
        			if (erf != null)
        			{
	        			try
	        			{
	        				mDiffMgr.showDiff(erf, true);
	        			}
	        			catch (Exception ex)
	        			{
	        				logger.error("xmlDiff", ex);
	
	        				JOptionPane.showMessageDialog(
	        						this, 
	        						Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
	        						"XML Diff", JOptionPane.PLAIN_MESSAGE);
	        			}
        			}
					event.setHandled();
					break;
					
				// Logged only; the event stays unhandled and is forwarded below.
				default: logger.info("panelButtonsAction() - Unhandled event: "+event.getValue());
			}
		}

		if (!event.isHandled())
			fireErfActionPerformed(event);
	}
	
	public void refreshCurrentAndSetOtherDirty()
	{
		// Tab contents are the tabbed pane's child components, so comparing each child with the
		// selected one picks the single list to reload now.
		Component current = listTabbedPane.getSelectedComponent();
		
		for (Component c : listTabbedPane.getComponents())
		{
	        if (c instanceof ErfSelector)
	        {
	            if (c == current)
	                ((ErfSelector)c).refreshDataAsync(); // refresh data for current list asynchronously.
	            else
	                ((ErfSelector)c).setDirty();
	        }
		}
	}
	
	/**
	 * Marks only the selected list; the other lists and any immediate reload are left alone.
	 */
	public void setCurrentListDirty()
	{
		Component c = listTabbedPane.getSelectedComponent();
		
		if (c instanceof ErfSelector)
			((ErfSelector)c).setDirty();		
	}
	
	/**
	 * Safe to call before the lists exist, thanks to the null checks. The selected list is marked
	 * dirty like the others, then reloaded at once.
	 */
	public void setAllListsDirty()
	{
	    // Set all, but refresh current list asynchronously immediately
	    if (taskListPanel != null)
	        taskListPanel.setDirty();
	    if (myErfListPanel != null)
	        myErfListPanel.setDirty();
	    if (erfListPanel != null)
	        erfListPanel.setDirty();
	    
	    Component c = listTabbedPane.getSelectedComponent();
	    
	    if (c instanceof ErfSelector)
	        ((ErfSelector)c).refreshDataAsync();
	}
	
	/**
	 * Copies the IDs in list order; an empty list gives an empty array.
	 */
	private int[] extractErfIds(List<ErfSpecShort> specs)
    {
        int[] ids = new int[specs.size()];
        for (int idx = 0; idx < specs.size(); idx++) {
            ids[idx] = specs.get(idx).getID();
        }
        return ids;
    }

	/**
	 * Returns an empty list when no tab is selected, since instanceof is false for null, or when
	 * the tab is not an ErfSelector.
	 */
	private List<ErfSpecShort> getSelectedErfs()
	{
		Component c = listTabbedPane.getSelectedComponent();
		
		return c instanceof ErfSelector ? ((ErfSelector)c).getSelectedErfs() : new ArrayList<>();
	}

	private ErfSpecShort getFirstSelectedErfOrNull()
	{
		List<ErfSpecShort> erfs = getSelectedErfs();
		
		return erfs.isEmpty() ? null : erfs.get(0);
	}
	
	/**
	 * Phase one searches from the selected tab to the last tab. The selected tab is searched from
	 * its selection to the end, and later tabs are searched fully. If nothing matches, the user
	 * may wrap around. For example, with 3 tabs and tab 1 selected: phase one searches tab 1 from
	 * its selection, then tab 2 fully. Phase two searches tabs 2 and 0 fully, then tab 1 from
	 * start to selection.
	 */
	private void findNextErf(Matcher<ErfSpecShort> matcher)
	{
		SearchMode searchMode = SearchMode.SELECTION_TO_END;
		for (int idx = listTabbedPane.getSelectedIndex(); idx < listTabbedPane.getTabCount(); idx++)
		{
		    Component c = listTabbedPane.getComponentAt(idx);
		    if (c instanceof ErfSelector &&
		            ((ErfSelector)c).findAndSelectNextErfId(matcher, searchMode, settingManager.isLoadMissingErfListToSearch()))
        	{
        		// A hit switches to the tab holding the match and ends the search.
        		listTabbedPane.setSelectedComponent(c);
        		return;
        	}
		    // From the second tab on, searchMode stays FULL, including at the start of phase two.
		    searchMode = SearchMode.FULL;
		}
		
		// No more ERF found beyond current selection. 
		// Ask the user if he wants to continue at the beginning.
		if (0 == JOptionPane.showConfirmDialog(this, 
                "No more Erf entries found beyond current selection. "
                + "Continue search at the beginning?",
                "Continue", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
		{
		    // Reached only on "Yes", since 0 equals YES_OPTION.
		    int lastPaneToSearch = listTabbedPane.getSelectedIndex();
		    int tabCount = listTabbedPane.getTabCount();
		    
	        // i runs over tabCount steps starting after the selected tab, and the modulo wraps it
	        // around. The selected tab comes last and is searched only up to its selection.
	        for (int i = lastPaneToSearch + 1; i <= lastPaneToSearch + tabCount; i++)
	        {
	            int idx = i % tabCount;
	            logger.debug("Search on tab index " + idx + " named " + listTabbedPane.getTitleAt(idx));
	            if (idx == lastPaneToSearch)
	                searchMode = SearchMode.START_TO_SELECTION;
	            Component c = listTabbedPane.getComponentAt(idx);
	            if (c instanceof ErfSelector &&
                        ((ErfSelector)c).findAndSelectNextErfId(matcher, searchMode, 
                                settingManager.isLoadMissingErfListToSearch()))
                {
                    listTabbedPane.setSelectedComponent(c);
                    return;
                }
	        }
		
		    // Shown when no tab produced a match in either phase.
		    JOptionPane.showMessageDialog(this, 
                    "No more Erf entries in currently loaded lists.\n" +
                    "\n" +
                    "Be sure to check filter and limit settings.",
                    "Result", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	private boolean deleteErfsPhysical(List<ErfSpecShort> specs)
    {
        boolean result = false;

        // The default is "No". showOptionDialog returns the chosen option's index, so "Yes" is 0
        // (YES_OPTION), and closing the dialog returns -1, which deletes nothing.
        Object[] options = { "Yes", "No" };

        int answer = JOptionPane.showOptionDialog(
                this,
                "Do you want to physical delete the selected Erf Specs?",
                "Check for deleting", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                options, options[1]);

        if (answer == JOptionPane.YES_OPTION) {
            try {
                displayProgress("Deleting Erf Spec(s)");
                try {
                    int[] ids = extractErfIds(specs);
                    // The server's boolean decides success; an exception is logged and leaves
                    // result false.
                    result = m_service.getServerInterface().deleteErfSpec(ids);
                }
                catch (Exception e) {
                    logger.error("deleteErfsPhysical", e);
                }

                if (!result) {
                    JOptionPane.showMessageDialog(this, "An internal error occured during deletion.", "ERROR",
                            JOptionPane.ERROR_MESSAGE);
                    logger.error("deleteErfsPhysical serverside-error");
                }
                // Runs after success or failure alike, so every list reloads from the server's
                // current state.
                setAllListsDirty();
            }
            finally {
                // Progress is hidden even if the dialog or refresh throws.
                hideProgress();
            }
        }

        return result;
    }
	
	//---- Callback handling ---------------------------------------------

	public void addErfActionListener(ErfActionListener listener)
	{
		// A HashSet ignores duplicate registrations and gives no defined notification order.
		erfActionListeners.add(listener);
	}
	
	public void removeErfActionListener(ErfActionListener listener)
	{
		erfActionListeners.remove(listener);
	}
	
	private void fireErfActionPerformed(ErfActionEvent e)
	{
		// A listener that adds or removes listeners during this loop makes the iteration throw
		// ConcurrentModificationException.
		for (ErfActionListener listener : erfActionListeners)
		{
			listener.erfActionPerformed(e);
		}
	}
		
	/**
	 * thisPanel serves only to find the enclosing window that owns the dialog.
	 */
	protected void fireEditFilter(JPanel thisPanel)
	{
		logger.info("fireEditFilter");
		
		Component comp = listTabbedPane.getSelectedComponent();
		
		if (! (comp instanceof FilteredListPanel))
			return;
		
		final FilteredListPanel flp = (FilteredListPanel) comp;
		
		// Returns without showing anything if the manager, its filter or its mode is missing.
		if ((null == flp.getFilterMgr()) || (null == flp.getFilterMgr().getFilter()) || (null == flp.getFilterMgr().getMode()))
			return;
		
		// Each list gets one dialog, created on first use and reused afterwards.
		if (null == flp.getFilterDialog())
		{
    		Container parent = thisPanel;
    		// Walks up the parent chain; if the panel is not inside a window, no dialog is
    		// created.
    		while (!(parent instanceof Window) && parent != null)
    			parent = parent.getParent();
    		if (!(parent instanceof Window))
    			return;

    		String title = flp.getFilterMgr().getMode().toString() + " Filter";

            ChangeListener filterChangeListener = new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    if (e.getSource() instanceof PanelErfListFilter.Action) {
                        fireFilterChanged(flp, (PanelErfListFilter.Action) e.getSource());
                    }
                }
            };

    		// Dialog events reach fireFilterChanged with this list, through the listener above.
    		flp.setFilterDialog(new DialogErfListFilter((Window)parent, title,
    	            Dialog.ModalityType.APPLICATION_MODAL,
    	            m_service,
    	            flp.getFilterMgr(),
    	            filterChangeListener
    	            ));
		}
		flp.getFilterDialog().setDialogVisible(true);
	}
    
	/**
	 * 
	 * @param flp specifies the filtered list panel on which to change the filter. In case of action=OK or 
	 * 			  action=Cancel flp is the list whose filter dialog is still open.
	 * @param action the action triggered in the filter dialog
	 */    
	protected void fireFilterChanged(FilteredListPanel flp, PanelErfListFilter.Action action)
	{
		if (null == flp)
			return;
		
		// Set only on OK or Cancel. Apply applies the filter; OK hides, applies and saves; Cancel
		// hides and saves without applying.
		boolean manageFilterSettings = false;

        // Hide the filter dialog on OK or Cancel
        if (
            (action == PanelErfListFilter.Action.OK || action == PanelErfListFilter.Action.Cancel) &&
            null != flp.getFilterDialog()
           ) {
            flp.getFilterDialog().setDialogVisible(false);
            manageFilterSettings = true;
        }
		
        if ((action == PanelErfListFilter.Action.Apply || action == PanelErfListFilter.Action.OK) &&
			null != filterApplyListener)
		{
		    final FilteredListPanel filteredListPanel = flp;
		    
			// Deferred to the event queue, so applying runs after the current dialog event has
			// finished.
			EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    filterApplyListener.stateChanged(new ChangeEvent(filteredListPanel));
                }
			});
		}
		
		// Save the filter settings later on the event queue.
		if (manageFilterSettings) 
		{
            final FilteredListPanel filteredListPanel = flp;
            
            // Queued after the apply task, and the event queue runs tasks in posting order, so on
            // OK the filter is applied before it is saved. A failing save is only logged.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        // save the filter settings so the server knows the new filter settings
                        filteredListPanel.getFilterMgr().saveSettings(getErfsaService());
                    }
                    catch (Exception ex) {
                        logger.error("fireFilterChanged(): ", ex);
                    }
                }
            });
		}
	}
	
	/**
	 * Updates the filter button highlight before the list refilters.
	 */
	protected void fireApplyFilter(FilteredListPanel flp)
	{
		if (null == flp)
			return;
		
		specListButtonPanel.setFilterButtonHighlightState(flp);
		flp.fireFilterChanged();
	}
}
