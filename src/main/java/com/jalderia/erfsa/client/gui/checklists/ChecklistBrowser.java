/*
 * Builds a card-switched panel that shows module checklists for the session user. init first loads
 * the checklists through the service: all of them for users holding one of the configured roles,
 * otherwise only those for modules named in roles with the MODULE prefix. It then builds two
 * cards, a start screen with a show button and a panel with a combo box and table, but only when
 * at least one checklist was loaded. The hideable flag set while loading decides which card
 * appears first and whether a hide button exists. Switching cards fires ACTION_CHECKLIST_SHOWN or
 * ACTION_CHECKLIST_HIDDEN to the registered listeners.
 */
package com.jalderia.erfsa.client.gui.checklists;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.serializables.Checklist;
import com.jalderia.erfsa.serializables.ChecklistItem;
import com.jalderia.erfsa.util.Helper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChecklistBrowser extends PanelErfsaService {
	private static final long serialVersionUID = 1L;
	//logging
	private Logger logger = LoggerFactory.getLogger(ChecklistBrowser.class);
	
	//action listener implementation
	public static final String ACTION_CHECKLIST_SHOWN = "ACTION_CHECKLIST_SHOWN";
	/**
	 * Action commands of the events sent by fireActionListener when the user switches between the
	 * two cards.
	 */
	public static final String ACTION_CHECKLIST_HIDDEN = "ACTION_CHECKLIST_HIDDEN";
	/**
	 * Stores the registered ActionListeners under the ActionListener.class key used by add, remove
	 * and fireActionListener.
	 */
	private EventListenerList actionListeners = new EventListenerList();
	
	//constants for cardlayout
	private final static String START_SCREEN = "startScreenPanel";
	/**
	 * Card names passed to add and cards.show; the two must match.
	 */
	private final static String CHECKLISTS = "checklistPanel";
		
	//Handles the view
	private CardLayout cards = new CardLayout();

	//module name --> checklist
	private Map<String, Checklist> checklists = new HashMap<String, Checklist>();


	//components
	private boolean hideable = false;
	/**
	 * Stays null until init builds the checklist card; the combo box listener swaps its model.
	 */
	private ChecklistTable tabChecklists;
	private JComboBox cmbChecklistSelection;
	
	
	/**
	 * @param erfsaService
	 */
	public ChecklistBrowser(ErfsaService erfsaService) {
		super(erfsaService);
		setOpaque(true);
		// The CardLayout must be the panel's own layout, because cards.show is always called with
		// this panel.
		this.setLayout(cards);
	}
	
	/**
	 * Note: Tables cannot/should not be initialized without data. This leads to small column widths and cut off values.
	 * To prevent, the panel neeeds initial width
	 * @param initialTableWidth
	 */
	public void init(int initialTableWidth) {
		// tableModelChecklist contents
		loadChecklistsForUser();
		// On an empty map nothing is removed or added, so the panel keeps whatever it showed
		// before. Callers can test hasChecklists afterwards.
		if ((null != checklists) && (checklists.size() > 0)) {
			// removeAll lets init run again and rebuild both cards from freshly loaded data
			// without leaving duplicate cards.
			this.removeAll();
			this.add(createStartScreen(), START_SCREEN);
			this.add(createChecklistPanel(initialTableWidth), CHECKLISTS);
			// Hideable users start on the start screen. The others see the table at once and get
			// no hide button.
			if (hideable) {
				cards.show(this, START_SCREEN);				
			} else {
				cards.show(this, CHECKLISTS);
			}
		}
		
	}
	
	
	/**
	 * Creates the areatabchecklist-Start screen, which is displayed before the checklisttable.
	 * @return JPanel with (currently) one button. Clicking it, switched to checklist-table.
	 * Whole application listens to button's event-chain!
	 */
	private JPanel createStartScreen() {
		// The anonymous listener needs the outer panel, since this inside it would be the
		// listener.
		final JPanel thisPanel = this;
		JPanel panel = new JPanel(new MigLayout("fill", "[]", "push[]push"));
		panel.setBackground(getBackground());
		panel.setOpaque(true);
		final JButton btnShow = new JButton(); 
		applyIcon(btnShow, "green_check_mark_16px.png");
		btnShow.setToolTipText("Show module instructions.");
		btnShow.setMinimumSize(new Dimension(28,28));
		btnShow.setMaximumSize(new Dimension(28,28));
		
		btnShow.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The minimum width grows to 300 while the table is shown; hiding it sets the
				// width back to 100.
				thisPanel.setMinimumSize(new Dimension(300, 0));
				cards.show(thisPanel, CHECKLISTS);
				fireActionListener(ACTION_CHECKLIST_SHOWN);
			}
		});
		
		panel.add(btnShow, "");
		return panel;
	}

	/**
	 * Creates the areatabchecklist-panel
	 */
	private JPanel createChecklistPanel(int initialTableWidth) {

		final JPanel thisPanel = this;
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(getBackground());
		panel.setOpaque(true);

		//table
		ArrayList<String> sortedModuleList = new ArrayList<String>(checklists.keySet());
		// Sorting puts the module names in alphabetical order, and the first name becomes the
		// default. get(0) needs a non-empty map, which the check in init guarantees.
		Collections.sort(sortedModuleList);
		String defaultSelection = sortedModuleList.get(0);
		ChecklistTableModel model = new ChecklistTableModel(checklists.get(defaultSelection));
		tabChecklists = new ChecklistTable(model, initialTableWidth);
		tabChecklists.setOpaque(true);
		JScrollPane scrollPane = new JScrollPane(tabChecklists);
		panel.add(scrollPane, BorderLayout.CENTER);

		//header label and combobox
		JPanel pnlHeader = new JPanel(new BorderLayout());
		pnlHeader.setBackground(getBackground());
		pnlHeader.setOpaque(true);
		
		JLabel caption = new JLabel("Module checklists:");
		pnlHeader.add(caption, BorderLayout.NORTH);

		// The combo items are the map keys themselves, so the selected item can look up its
		// checklist directly.
		cmbChecklistSelection = new JComboBox(sortedModuleList.toArray());
		cmbChecklistSelection.setSelectedItem(defaultSelection);
		cmbChecklistSelection.setEditable(false);
		cmbChecklistSelection.addActionListener (new ActionListener () {
		    public void actionPerformed(ActionEvent e) { 
		        JComboBox cb = (JComboBox)e.getSource();
		        Checklist selectedChecklist = checklists.get(cb.getSelectedItem());
		        // Each selection builds a new model. Because the argument is a
		        // ChecklistTableModel, ChecklistTable's overload runs and evens out the column
		        // widths again.
		        tabChecklists.setModel(new ChecklistTableModel(selectedChecklist));
		    }
		});
		pnlHeader.add(cmbChecklistSelection, BorderLayout.SOUTH);

		panel.add(pnlHeader, BorderLayout.NORTH);
		
		
		// Only users who hold a role from the all-checklists set are hideable, so only they get
		// this button.
		if (hideable) {
			//if instructions are not mandatory: create hide button
			JButton btnHide = new JButton("Hide Instructions");
			applyIcon(btnHide,  "cancel.png");
			btnHide.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					thisPanel.setMinimumSize(new Dimension(100, 0));
					cards.show(thisPanel, START_SCREEN);
					fireActionListener(ACTION_CHECKLIST_HIDDEN);
				}
			});		
			panel.add(btnHide, BorderLayout.SOUTH);
		}
		return panel;
	}



	private void loadChecklistsForUser() {
		logger.info("loadChecklistsForUser");
		String userID = m_service.getSessionUser().getUserId();
		// Any one of these role names grants access to every module checklist.
		Set<String> userRolesAllCheckLists = m_service.getConfigManager().getUserRolesAllCheckLists();
		logger.info("loadChecklistsForUser userID="+userID );
		// An empty configuration falls back to these two role names.
		if(userRolesAllCheckLists.size()<1) {
			//fallback roles when none are configured
			userRolesAllCheckLists = new HashSet<String>(); 
			userRolesAllCheckLists.add("REQUESTOR");
			userRolesAllCheckLists.add("ERF_ADMIN");
		}
		
		try {
			List<String> roles = m_service.getServerInterface().getRolesOfUserIds(userID, "%");
			List<String> modules = new LinkedList<String>();
			logger.debug("USERROLES: " + roles);
			// A single matching role is enough. The method then returns early with all checklists,
			// so the per-module filtering below is skipped.
			if (Helper.containsAny(roles, userRolesAllCheckLists)) {
				hideable = true;
				checklists = m_service.getServerInterface().getModuleChecklists();
				return;
			}
			
			//ordinary user sees only checklists for the modules he is involved
			//modules he is involved are "inverted" the roles
			//INFO: Role is encoded as "MODULE" followed by the module name
			for (String role : roles) {
				role = Helper.getStringEmpty(role);
				if (role.startsWith("MODULE")) {
					// substring(6) cuts off the six characters of "MODULE", so "MODULEBilling"
					// gives "Billing". A bare "MODULE" gives an empty name and is skipped.
					String module = role.substring(6);
					if (module.length() > 0) {
						modules.add(module);
					}
				}
			}
			
			checklists = m_service.getServerInterface().getModuleChecklists(modules);
		} catch (Exception ex) {
			// Any failure swaps in one placeholder checklist, so init still builds the panel and
			// the table shows the error text.
			logger.error("Error determining roles of user! "+ex);
			checklists  = new HashMap<String, Checklist>();
			Checklist checklist = new Checklist();
			checklist.setHeader(new String[]{"Error loading checklists"});
			checklist.addRow(new ChecklistItem[]{new ChecklistItem("Determine user roles failed.")});
			// As the only entry, the placeholder becomes the default selection and the only combo
			// item.
			checklists.put("", checklist);
		}
	}
	
	public boolean isEmpty() {
		// This always returns the opposite of hasChecklists.
		return ((checklists == null) || (checklists.isEmpty()));
	}

	public boolean isHideable() { return hideable; }

	public boolean hasChecklists() { return ((checklists != null) && (checklists.size() > 0)); }

	
	/*************************************
	 *  Action Listener implementation
	 *************************************/
	public void addActionListener(ActionListener listener) {
		actionListeners.add(ActionListener.class, listener);
	}

	public void removeActionListener(ActionListener listener) {
		actionListeners.remove(ActionListener.class, listener);
	}
	
	/**
	 * Notifies all listeners that have registered interest for 
	 * notification on actions.
	 */
	protected void fireActionListener(String command) {
		// Each listener gets its own event, with this panel as the source and the given command.
		for (ActionListener listener : actionListeners.getListeners(ActionListener.class)) {
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
		}
	}
}
