/*
 * Shows a modal dialog listing the users who belong to a given set of LDAP groups, with their
 * display name and mail address, and lets the user copy the mail addresses of the selected rows to
 * the clipboard. Three cards share the dialog: the table, a loading label and a text notice for
 * errors. loadAsync switches to the loading card and queries the server for each group's members
 * on a background SwingWorker. Back on the event thread, it either shows the error notice or fills
 * the table through updateUI. The group prefix fetched in the same background step is then used to
 * rewrite the footer label.
 */
package com.jalderia.erfsa.client.gui.tasks;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.util.ClipboardUtil;
import com.jalderia.erfsa.client.gui.window.DialogBaseCardLayout;
import com.jalderia.erfsa.ldap.LDAPException;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.fabgui.portal.gui.style.WrapLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*******************************************************************************
 * This class represents a dialog to display the members of LDAP ERF SA User groups.
 * A table of members presents the displayName and mail column and allows copy
 * their mail addresses to clipboard.
 */
public class DialogTaskMember extends DialogBaseCardLayout {
    
	private static final String GROUP_LABEL_PREFIX = "Groups: ";
	
    /**
	 * Constant CLIPBOARD_EMAIL_SEPARATOR contains the value for default separator string.
	 */
	public static final String CLIPBOARD_EMAIL_SEPARATOR = ";";

    private static final int TABLE_DISPLAYNAME_IDX = 0;
    
    private static final String TABLE_DISPLAYNAME_HEADER = "Name";
   
    private static final int TABLE_MAIL_IDX = 1;
    
    private static final String TABLE_MAIL_HEADER = "Mail";
    
    /**
     * getColumnCount returns columns.length, which is two, so the table never shows this column;
     * getValueAt still answers for it when called directly.
     */
    private static final int TABLE_GROUPNAME_IDX = 2;

    private static final EmptyBorder DEFAULT_PANEL_BORDER = new EmptyBorder(new Insets(5, 5, 5, 5));

	/**
	 * Card keys passed to the card panel and to showCard; each must match the name its card was
	 * added under.
	 */
	static final String TABLE = "Card with table";
	static final String LOADING = "Card with loading animation";
	static final String NOTICE = "Card with notice";
	
	private final String defaultLoadingText = "loading...";

    private Logger logger = LoggerFactory.getLogger(DialogTaskMember.class);

    private String[] columns = {TABLE_DISPLAYNAME_HEADER, TABLE_MAIL_HEADER};

	/**
	 * Constant serialVersionUID contains the value to serialize an Dialog object.
	 */
	private static final long serialVersionUID = 1L;

    private ErfsaService erfsaService;
  	
    private JTable memberTable;
	private MemberTableModel memberTableModel;
	private JTextArea textArea;
	private JScrollPane textAreaScroll;
	/**
	 * The dialog's own list, filled in the constructor and read both by the background query and
	 * by the footer label.
	 */
	private List<String> groups = new ArrayList<String>();
	/**
	 * Written on the worker thread in doInBackground and read in updateUI on the event thread
	 * after get() returns. It is left unset if the server call fails, which leaves the footer
	 * unchanged.
	 */
	private String ldapGroupPrefix;
	private CopyActionListener copyListenerAction;
	private JLabel contentHeaderLabel;
	private JLabel contentFooterLabel;
	private JButton btnCopy;
	private TableRowSorter<TableModel> sorter;
 
	/**
     * Creates a new Member Dialog.
     * 
     * @param erfsaService
     * @param groups
     * @param frame
     */
	public DialogTaskMember(ErfsaService erfsaService, List<String> groups, Window frame) {
		super(frame, "Task execution users", Dialog.ModalityType.APPLICATION_MODAL);

		if (erfsaService == null) {
			throw new IllegalArgumentException("erfsaService");
		}
		if (groups == null) {
			throw new IllegalArgumentException("groups");
		}

		// Copies the caller's names into this dialog's own list, so later changes to the argument
		// list do not alter which groups are queried.
		this.groups.addAll(groups);
		this.erfsaService = erfsaService;
		this.copyListenerAction = new CopyActionListener();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		final Dimension dimension = new Dimension(500, 400);
		setSize(dimension);
		setMinimumSize(dimension);
		setLocationRelativeTo(frame);

		final JPanel loadingPanel = createLoadingCard();
		final JPanel content = createContextCard();
		final JPanel noticePanel = createNoticeCard(); 
		
		final Container c = getCardPanel();
		c.add(content, TABLE);
		c.add(loadingPanel, LOADING);
		c.add(noticePanel, NOTICE);
		
		// Starts on the table card, which stays empty until loadAsync fills it.
		showCard(TABLE);
	}

	private JPanel createContextCard() {
		
		final JPanel dataPanel = new JPanel(new BorderLayout());
		dataPanel.setBorder(DEFAULT_PANEL_BORDER);
		
		memberTableModel = new MemberTableModel();
		sorter = new TableRowSorter<>(memberTableModel);
		List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
		sortKeys.add( new RowSorter.SortKey(TABLE_DISPLAYNAME_IDX, SortOrder.ASCENDING));
		sorter.setSortKeys(sortKeys);
		memberTable = new JTable(memberTableModel);
		memberTable.setRowSorter(sorter);
		
		final KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
		// Ctrl+C while the table has focus runs the same listener as the copy button, so both put
		// the semicolon-joined mail addresses of the selected rows on the clipboard.
		memberTable.registerKeyboardAction(copyListenerAction, "Copy", stroke, JComponent.WHEN_FOCUSED);
		memberTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// btnCopy is created later, by createButtonPanel at the end of this method. This
				// listener only runs on a selection change after construction, so the field is set
				// by then. The button is enabled only while at least one row is selected.
				btnCopy.setEnabled(memberTable.getSelectedRowCount() > 0);
			}
		});
		
		final String contentHeaderText = "Task can be executed by the following users:";
		contentHeaderLabel = new JLabel(contentHeaderText);
		dataPanel.add(contentHeaderLabel, BorderLayout.PAGE_START);
		dataPanel.add(new JScrollPane(memberTable), BorderLayout.CENTER);
		
		// The footer shows the group names as given until updateUI can prefix them; for example,
		// groups A and B give "Groups: A, B".
		String contentFooterText = GROUP_LABEL_PREFIX + StringUtils.join(this.groups.toArray(), ", ");
		contentFooterLabel = new JLabel(contentFooterText);
		
		dataPanel.add(contentFooterLabel, BorderLayout.PAGE_END);
		
		final JPanel content = new JPanel(new BorderLayout());	
		content.setBorder(DEFAULT_PANEL_BORDER);	
		content.add(dataPanel, BorderLayout.CENTER);
		
		final JPanel btnBarPanel =  createButtonPanel();
		content.add(btnBarPanel, BorderLayout.SOUTH);

		return content;		
	}

	private JPanel createLoadingCard() {
		final JLabel loadingLabel = new JLabel(defaultLoadingText);
		loadingLabel.setHorizontalAlignment(JLabel.CENTER);
		loadingLabel.setVerticalAlignment(JLabel.CENTER);
		final JPanel loadingPanel = new JPanel(new BorderLayout());
		loadingPanel.add(loadingLabel, BorderLayout.CENTER);		
		return loadingPanel;
	}

	private JPanel createNoticeCard() {
		final JPanel noticePanel = new JPanel(new BorderLayout());
	    textArea = new JTextArea();
	    textArea.setEditable(false);
	    textAreaScroll = new JScrollPane(textArea);
		noticePanel.setBorder(DEFAULT_PANEL_BORDER);
	    noticePanel.add(textAreaScroll, BorderLayout.CENTER);
		return noticePanel;
	}

	private JPanel createButtonPanel() {
		final JPanel btnBarPanel = new JPanel(new WrapLayout());
		btnBarPanel.setBorder(DEFAULT_PANEL_BORDER);
		
		btnCopy = new JButton("Copy mail addresses");
		btnCopy.setEnabled(false);
		btnCopy.addActionListener(copyListenerAction);
		btnBarPanel.add(btnCopy);
		
		final JButton btnCancel = new JButton("Close");
		btnCancel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});
		btnBarPanel.add(btnCancel);
		
		return btnBarPanel;
	}
	
	/**
	 * This method closes the dialog.
	 */
	private void closeDialog() {
		setVisible(false);
	}

	@Override
	public void loadAsync() {

		showCard(LOADING);
		
        // Produces a map from each group name to its members, each member being a map of the
        // requested attribute names to values. A group whose lookup fails maps to null.
        SwingWorker<Map<String, List<Map<String, String>>>, Void> sw = new SwingWorker<Map<String, List<Map<String, String>>>, Void>() {
			
			@Override
			protected Map<String, List<Map<String, String>>> doInBackground() throws Exception {
				
				try {
					// A failure here is only logged: the member lookup still runs, and the footer
					// keeps the unprefixed names.
					ldapGroupPrefix = erfsaService.getServerInterface().getLDAPGroupPrefix();
				} catch (Exception e) {
					// Ignore
					logger.error("Could not get the group prefix from EMS server.", e);
				}
				
				final Map<String, List<Map<String, String>>> result = new HashMap<>();
				for (final String groupName : groups) {
					try {
						final List<Map<String, String>> member = erfsaService.getServerInterface()
								.getLDAPGroupMember(groupName, new String[]{"displayName", "mail"}, CLIPBOARD_EMAIL_SEPARATOR);
						result.put(groupName, member);
					} catch (LDAPException ex) {
						logger.error("Could not get the members for group " + groupName, ex);
						result.put(groupName, null);
					}
				}
				return result;
			}
			
			@Override
			protected void done() {
				
				Map<String, List<Map<String, String>>> result = null;
				Throwable cause = null;
				try {
					// get() rethrows a background failure wrapped in ExecutionException. The
					// wrapper's cause is shown instead, so the notice names the underlying error
					// rather than the wrapper.
					result = get();
				} catch (InterruptedException e) {
					cause = e;
				} catch (ExecutionException e) {
					cause = e;
				}
				if (cause != null || result == null) {

					// Handling interrupted and execution exception as unknown error
					if (cause != null && cause.getCause() != null) cause = cause.getCause(); 

					showError(cause);
					
				} else {//success
					
					updateUI(result);
				
				}
				
				super.done();
			}
		};
		
		sw.execute();
		
	}

	private void showError(Throwable cause) {
		final String message = "Resolving task members failed with errors.\n";
		// setText replaces any earlier notice before the cause lines are appended.
		textArea.setText(message);
		if (cause != null) {
			textArea.append("Caused by:\n");
			textArea.append(cause.getMessage());
		}
		showCard(NOTICE);
		textAreaScroll.scrollRectToVisible(new Rectangle());
	}

	/**
	 * @param result
	 */
	private void updateUI(Map<String, List<Map<String, String>>> result) {
		
		List<Member> membersArray = new ArrayList<>();
		
		if (result != null) {
			
			Member m;
			// HashMap iteration order is unspecified, so neither the group order in this loop nor
			// the group a shared member is recorded with is fixed.
			for (Map.Entry<String, List<Map<String, String>>> memberEntry : result.entrySet()) {
				
				String groupName = memberEntry.getKey();
				List<Map<String, String>> memberlist = memberEntry.getValue();			
				
				if (memberlist != null) {
					
					for (Map<String, String> map : memberlist) {
						m =new Member(groupName);
						// Only the displayName and mail keys are copied. Any other attribute in
						// the map is ignored, and a missing one leaves that field null.
						for (Map.Entry<String, String> entrySet : map.entrySet()) {
							String key = entrySet.getKey();
							String value = entrySet.getValue();
							if ("displayName".equals(key)) {
								m.setDisplayName(value);
							} else if ("mail".equals(key)) {
								m.setMail(value);
							}
						}
						// contains uses Member.equals, so a user listed in two groups is added
						// once, keeping the group seen first. For example, the same name and mail
						// in groups A and B give one row.
						if (!membersArray.contains(m)) membersArray.add(m);
					}
				} else {
					showError(new Exception("Member list is empty."));
				}
			}	
		}
			
		// Update the label
		if (!Helper.isStrBlank(ldapGroupPrefix)) {
			final StringBuilder sb = new StringBuilder();
			sb.append(GROUP_LABEL_PREFIX);
			for (String groupName : this.groups) {
				if (Helper.isStrBlank(groupName)) continue;
				if (!groupName.startsWith(ldapGroupPrefix)) sb.append(ldapGroupPrefix);
				sb.append(groupName);
				sb.append(", ");
			}
			// Drops the trailing comma and space left after the last appended name.
			sb.setLength(sb.length() - 2);
			contentFooterLabel.setText(sb.toString());	
		}
	
		memberTableModel.setData(membersArray);
	
		// setData fired a structure change, which makes the TableRowSorter drop its sort keys.
		// Toggling column 0 then restores an ascending sort by display name.
		memberTable.getRowSorter().toggleSortOrder(0);
	
		showCard(TABLE);
			
	}

	/**
	 * Row value for one group member. The group name is kept but not shown, since the model
	 * reports only two columns.
	 */
	private static class Member {

		private String displayName;
		
		private String mail;
		
		private String groupName;

		public Member(String groupName) {
			this.groupName = groupName;
		}
		
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
		
		public void setMail(String mail) {
			this.mail = mail;
		}

		public String getDisplayName() {
			return displayName;
		}

		public String getMail() {
			return mail;
		}

		public String getGroupName() {
			return groupName;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((groupName == null) ? 0 : groupName.hashCode());
			result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
			result = prime * result + ((mail == null) ? 0 : mail.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			// Equality compares displayName and mail, but hashCode also mixes in group, so
			// the two disagree. List.contains in updateUI uses only this equals.
			return (obj != null && obj instanceof Member && StringUtils.equals(((Member)obj).getDisplayName(), this.getDisplayName())
					&& StringUtils.equals(((Member)obj).getMail(), this.getMail()));
		}
	}
	
	public class CopyActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			final List<String> mailAddresses = new ArrayList<String>();
			final int[] selectedRows = memberTable.getSelectedRows();
			for (int index : selectedRows) {
				// Convert to model because of the column sorter
				int modelRowIndex = memberTable.convertRowIndexToModel(index);
				final Member member = memberTableModel.getMember(modelRowIndex);
                mailAddresses.add(member.getMail());
			}
			// Joins the selected rows' addresses with a semicolon, so two selected rows give
			// a@x;b@x, then copies the string through the dialog's toolkit.
			final String mailAddresseString = Helper.join(mailAddresses.toArray(), CLIPBOARD_EMAIL_SEPARATOR, false);
			ClipboardUtil.copyToClipboard(getToolkit(), mailAddresseString);
		}
		
	}

	/**
	 * Helper class MemberTableModel contains the data model for model/view/controller pattern.
	 */
	private final class MemberTableModel extends AbstractTableModel {

	    /**
	     * Replaced wholesale by setData; the list passed in is held directly rather than copied.
	     */
	    private List<Member> data = new ArrayList<Member>();

		private static final long serialVersionUID = 1L;

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                // Cases 0 and 1 match TABLE_DISPLAYNAME_IDX and TABLE_MAIL_IDX and the order of
                // the header names in columns.
                case 0: return data.get(rowIndex).getDisplayName();
                case 1: return data.get(rowIndex).getMail();
                case TABLE_GROUPNAME_IDX: return data.get(rowIndex).getGroupName();
                default : return null;
            }
        }
        
        public Member getMember(int modelRowIndex) {
			return data.get(modelRowIndex);
		}

        @Override
        public String getColumnName(int column) {
            // Headers come from the dialog's columns array, whose length also sets the column
            // count.
            return columns[column];
        }

        @Override
        public int getRowCount() {
            return data.size();
        }

        @Override
        public int getColumnCount() {
            return columns.length;// skip GroupName column
        }
        
        public void setData(List<Member> data) {
            this.data = data;
            fireTableStructureChanged();
        }
    }

}
