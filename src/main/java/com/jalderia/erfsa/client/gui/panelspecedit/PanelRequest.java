/*
 * Swing panel that edits the request part of a spec: an execution comment, a read-only lot and
 * sublot type, a lot count and a two-column table of requestor lot names. get() reads these fields
 * into a new ErfRequest, and set() fills them from a SerializableErfSpec. In SETUP mode the panel
 * also shows a lot attachment panel, a button that copies table names into it, and a button bar.
 * The bar's ATTACH_LOTS event is handled here, and every other unhandled event is passed on to
 * this panel's own listeners. Button states and the attachment panel's write access are refreshed
 * whenever the panel is shown or given a new spec.
 */
package com.jalderia.erfsa.client.gui.panelspecedit;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.buttons.ErfActionEvent;
import com.jalderia.erfsa.client.gui.buttons.ErfActionListener;
import com.jalderia.erfsa.client.gui.buttons.PanelLotAttachButtons;
import com.jalderia.erfsa.client.gui.panelsetupprep.IPanelSpecSysMgr;
import com.jalderia.erfsa.client.gui.panelsetupprep.IPanelSpecType;
import com.jalderia.erfsa.client.gui.panelsetupprep.PanelSpecLotAttachment;
import com.jalderia.erfsa.client.gui.util.ExcelAdapter;
import com.jalderia.erfsa.client.gui.util.LotExtensionCellEditor;
import com.jalderia.erfsa.client.gui.util.UIFactory;
import com.jalderia.erfsa.serializables.erfspec.ErfRequest;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.slf4j.LoggerFactory;

public class PanelRequest extends PanelSpecEditSub implements IPanelSpecType
{
	private static final long serialVersionUID = 1L;
	private static final String SET_ENABLED_WRITE_ACTIONS = "setEnabledWriteActions ";
	private static final String LOT_ATTACH_PREPARATION = "LotAttach Preparation";


	/**
	 * Holds EDITMODE.REQUESTOR or EDITMODE.SETUP, and jbInit reads it to decide which components
	 * to build, so it must be set before jbInit runs.
	 */
	protected int editMode;
	public static class EDITMODE
	{
		public static final int REQUESTOR = 1;
		public static final int SETUP = 2;
	}
	
	private JTextField txtLottype        = UIFactory.createGeneralPurposeTextField();
	private JTextField txtSubLottype     = UIFactory.createGeneralPurposeTextField();
	private JTextField txtLotCount       = UIFactory.createNumericTextField();
	/**
	 * Rows run across the two columns, so names fill row by row: (0,0), (0,1), (1,0) and so on.
	 */
	private TableRequesterLotNames tblLotnames = new TableRequesterLotNames();
	private JTextArea m_txtComment       = UIFactory.createGeneralPurposeTextArea(new JTextArea(5, 50));
	private PanelSpecLotAttachment panelSpecLotAttachment=null;
	private static String specType = "ERF";
	private PanelLotAttachButtons panelButtons;
	private Set<ErfActionListener> erfActionListeners = new HashSet<ErfActionListener>();
	
	public PanelRequest(ErfsaService service, int editmode)
	{
		super(service, new BorderLayout());
		editMode = editmode;
		// Runs after editMode is assigned because the layout depends on it.
		jbInit();
	}

	private void jbInit()
	{
		tblLotnames.setPreferredScrollableViewportSize(new Dimension(150, 90));
		txtLottype.setEnabled(false);
		txtSubLottype.setEnabled(false);
		txtLotCount.setText("1");

		Box box = Box.createVerticalBox();
		box.add(createTmpPanel(new JLabel("Comment for Execution:"), new JScrollPane(m_txtComment), 150));
		box.add(Box.createRigidArea(new Dimension(0, 3)));
		JPanel panelLottype = new JPanel(new GridLayout(1, 2, 0, 0));
		panelLottype.add(txtLottype);
		panelLottype.add(txtSubLottype);
		box.add(createTmpPanel(new JLabel("Lot/Sublot Type:"), panelLottype, 150));
		box.add(Box.createRigidArea(new Dimension(0, 3)));
		box.add(createTmpPanel(new JLabel("Lotcount:"), txtLotCount, 150));
		box.add(createTmpPanel(new JLabel("Requestor-Lotlist:"), new JScrollPane(tblLotnames), 150));
		JPanel p = new JPanel();
		p.add(box);
		super.add(p, BorderLayout.CENTER);
		// Only SETUP mode creates panelButtons and panelSpecLotAttachment; in REQUESTOR mode both
		// stay null and the lot count stays editable.
		if (editMode == EDITMODE.SETUP) {
			this.panelButtons=new PanelLotAttachButtons(m_service);
			panelButtons.addErfActionListener(new ErfActionListener() {
				@Override
				public void erfActionPerformed(ErfActionEvent event) {
					buttonPanelAction(event);
				}
			});
			panelButtons.addButtonStateChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					updateLotAttachmentEdit();
				}
			});
			box.add(createTmpPanel(new JLabel(""), new ButtonCopyLotNames(), 150));
			this.panelSpecLotAttachment=new PanelSpecLotAttachment(this,m_service);
			panelSpecLotAttachment.setPreferredSize(new Dimension(panelSpecLotAttachment.getPreferredSize().width, 120));
			box.add(Box.createRigidArea(new Dimension(0,3)));
			box.add(this.createTmpPanel(new JLabel("Attach-Lotlist:"), this.panelSpecLotAttachment, 150));
			super.add(panelButtons, BorderLayout.SOUTH);
			txtLotCount.setEnabled(false);
		}
		// Refreshes button states and attachment write access every time the panel becomes
		// visible, not just once.
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				if (panelButtons != null) {
					panelButtons.setButtonEnabledStates();
				}
				updateLotAttachmentEdit();
			}
		});
	}
	
	private void buttonPanelAction(ErfActionEvent e) {
		// Events already marked handled upstream are neither acted on nor forwarded.
		if (!e.isHandled()) {
			switch (e.getValue()) {
			case ATTACH_LOTS:
				panelSpecLotAttachment.attachLotList();
				e.setHandled();
				break;
			default:
			}
		}
		// ATTACH_LOTS is consumed here; any other event goes on to the listeners registered on
		// this panel.
		if (!e.isHandled()) {
			fireErfActionPerformed(e);
		}
	}

	private void copyLotNames()
	{
		// With no table selection getLotList(true) returns every non-blank name, so clicking with
		// nothing selected copies the whole list; in REQUESTOR mode this does nothing.
		if(this.panelSpecLotAttachment!=null) this.panelSpecLotAttachment.addLotNames(this.tblLotnames.getLotList(true));
	}

	private JPanel createTmpPanel(JComponent left, JComponent right, int width)
	{
		// Fixes the label column at the given width while keeping the label's own preferred
		// height, so labels line up across rows.
		left.setPreferredSize(new Dimension(width, left.getPreferredSize().height));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(left, BorderLayout.WEST);
		panel.add(right, BorderLayout.CENTER);
		return panel;
	}

	public void setSavedOk() {}

	private ErfRequest getRequestData()
	{
		ErfRequest req = new ErfRequest();
		req.setRequestCommentForExec(m_txtComment.getText());
		req.setRequestLotCount(getRequestedLotCount());
		// Passing false collects every non-blank, trimmed name regardless of selection.
		req.setRequestLotnames(this.tblLotnames.getLotList(false));
		return req;
	}

	public int getRequestedLotCount()
	{
		Integer lotcnt = 0;
		// Blank or non-numeric text, such as "" or "2a", is logged and gives 0.
		try	{ lotcnt = Integer.parseInt(txtLotCount.getText()); }
		catch(NumberFormatException e) { LoggerFactory.getLogger(PanelRequest.class).warn("Could not get the requested Lot Count: ", e); }
		return lotcnt;
	}

	@Override
	public Serializable get()
	{
		return getRequestData();
	}

	@Override
	public void set(Serializable ssp)
	{
		// Any input that is not a SerializableErfSpec leaves the panel unchanged.
		if(ssp instanceof SerializableErfSpec)
		{
			SerializableErfSpec e = (SerializableErfSpec)ssp;
			m_txtComment.setText(e.getRequest().getRequestCommentForExec());
			this.txtLotCount.setText(Integer.valueOf(e.getRequest().getRequestLotCount()).toString());
			tblLotnames.setLotList(e.getRequest().getRequestLotnames());
			if(panelSpecLotAttachment!=null) panelSpecLotAttachment.set(e);
			setMaterialType(e.getGeneral().getLottype(), e.getGeneral().getSubLottype());
		}
	}

	public void setMaterialType(String lottype, String sublottype)
	{
		this.txtLottype.setText(lottype);
		this.txtSubLottype.setText(sublottype);
	}

	public void setToNew() {}

	private class ButtonCopyLotNames extends JButton
	{
		private static final long serialVersionUID = 1L;

		public ButtonCopyLotNames()
		{
			super(LOT_ATTACH_PREPARATION);
			super.setBorderPainted(false);
			super.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					copyLotNames();
				}
			});
			try
			{
				// The image is looked up relative to this class's package; if loading throws, the
				// error is logged and the button shows only its text.
				this.setIcon(new ImageIcon(this.getClass().getResource("pfeil_u.gif")));
			}
			catch (Exception e) { LoggerFactory.getLogger(ButtonCopyLotNames.class).error("ButtonCopyLotNames", e); }
		}
	}

	private class TableRequesterLotNames extends JTable
	{
		private static final long serialVersionUID = 1L;
		private static final int MAX_ROW_COUNT = 1000;

		public TableRequesterLotNames()
		{
			// Starts with 50 empty rows of 2 columns; setValueAt adds rows as the end is reached.
			super.setModel(new TableModelRequesterLotNames());
			super.setCellSelectionEnabled(true);
			super.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			super.setTableHeader(null);
			super.setDefaultRenderer(Object.class, new MyLotCellRenderer());
			super.setDefaultEditor(Object.class, new LotExtensionCellEditor(m_service,UIFactory.createUpperTextField()));
			new ExcelAdapter(this);
		}

		protected void setLotList(List<String> lotlist)
		{
			int row = 0;
			stopCellEditing();
			// A fresh model clears names left from an earlier spec before the new list is written.
			setModel(new TableModelRequesterLotNames());
			int colcnt = getColumnCount();
			for(int i=0; i<lotlist.size(); i++)
			{
				// With 2 columns, index 3 lands in row 1, column 1, and row advances after each
				// odd index.
				tblLotnames.setValueAt(lotlist.get(i),row,i%colcnt);
				if(i%colcnt == colcnt-1) row++;
			}
		}

		protected Vector<String> getLotList(boolean selectedonly)
		{
			Vector<String> v = new Vector<String>();
			// Commits a value still being typed so that it is included in the result.
			if(getCellEditor() != null) stopCellEditing();
			for(int row=0; row<getRowCount(); row++)
			{
				for(int col=0; col<getColumnCount(); col++)
				{
					// A cell is taken when all cells are wanted, when no row is selected, or when
					// that cell is selected.
					if(!selectedonly || getSelectedRowCount() ==0 || isCellSelected(row, col))
					{
						String s = (String)getValueAt(row, col);
						if(s!= null && s.trim().length()>0) v.add(s.trim());
					}
				}
			}
			return v;
		}

		private void stopCellEditing()
		{
			// Only the lead selected column is visited; with no selected column (-1) the loop
			// never runs.
			int[] l_rows = getSelectedRows();
			final int l_col  = getSelectedColumn();
			for (int i=0; i<l_rows.length && l_col!=-1; i++)
			{
				if (isCellEditable(l_rows[i], l_col))
				{
					getCellEditor(l_rows[i], l_col).stopCellEditing();
				}
			}
		}

		/**
		 * With 50 rows, writing row 49 gives 48 < 49, so a row of empty strings is added and the
		 * table has 51; writes to rows below 48 add nothing.
		 */
		public void setValueAt(Object aValue, int row, int column)
		{
			super.setValueAt(aValue, row, column);
			// grow the table when writing near its end, up to MAX_ROW_COUNT rows
			if ((getRowCount()-2 < row) && getRowCount()<MAX_ROW_COUNT)
			{
				String[] emptyRow = new String[getColumnCount()];
				for (int cnt=0; cnt<emptyRow.length; cnt++) { emptyRow[cnt]=""; }
				((DefaultTableModel)getModel()).addRow(emptyRow);
			}
		}
	}

	private static class TableModelRequesterLotNames extends DefaultTableModel
	{
		private static final long serialVersionUID = 1L;

		public TableModelRequesterLotNames()
		{
			super(50, 2);
		}

		/**
		 * Every cell is editable, so the renderer below draws all cells enabled.
		 */
		public boolean isCellEditable(int row, int column)
		{
			return true;
		}
	}

	private static class MyLotCellRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// A cell that is neither editable nor selected is drawn disabled.
			c.setEnabled(table.isCellEditable(row, column) || isSelected);
			return c;
		}
	}

	public void setPanelSpecSysMgr(IPanelSpecSysMgr mgr)
	{
		// Does nothing in REQUESTOR mode, where no attachment panel exists.
		if(panelSpecLotAttachment!=null) panelSpecLotAttachment.setPanelSpecSysMgr(mgr);
	}

	public String getSpectype()
	{
		return specType;
	}
	
	public void setErfSpec(SerializableErfSpec erf) {
		// The spec is handed to the buttons before their states are recomputed, and the attachment
		// panel then follows the lot-attach button state.
		if (panelButtons!=null){
			panelButtons.setErfSpec(erf);
			panelButtons.setButtonEnabledStates();
			updateLotAttachmentEdit();
		}
	}

	private void updateLotAttachmentEdit() {
		if (this.panelSpecLotAttachment != null) {
			// panelButtons is non-null here because both components are created together in SETUP
			// mode.
			this.panelSpecLotAttachment.setEnabledWriteActions(panelButtons.isLotAttachEnabled());
		}
	}
	
	public void detachReferences() {
		// Drops all child components from this panel.
		removeAll();
	}
	
	public void addErfActionListener(ErfActionListener l) {
		// Backed by a HashSet, so adding the same listener twice registers it once and the
		// notification order is not fixed.
		erfActionListeners.add(l);
	}
	
	public void removeErfActionListener(ErfActionListener l) {
		erfActionListeners.remove(l);
	}

	private void fireErfActionPerformed(ErfActionEvent e) {
		for (ErfActionListener listener : erfActionListeners) {
			listener.erfActionPerformed(e);
		}
	}
}
