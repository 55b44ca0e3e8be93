package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import com.jalderia.erfsa.bl.splitting.RouteOp;
import com.jalderia.erfsa.client.gui.util.UIFactory;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import org.slf4j.LoggerFactory;

/**
 * <code>PanelRoOpDesc</code> is a panel showing the description and
 * instructions of a route operation.
 * 
 * @see RouteOp
 */
public class PanelRoOpDesc extends JPanel implements ItemListener {
	
	/**
	 * The RouteOp in order to delegate the data input
	 */
    private RouteOp m_roop;
    
    /**
     * Route operation description
     */
	private JLabel m_lblOpDesc = new JLabel("");

	/**
	 * Route operation instructions
	 */
	private JTextArea m_txtOperationInstruction = UIFactory.createGeneralPurposeTextArea(new JTextArea("", 3, 80), 2000);

	/**
	 * Creates a new <code>PanelRoOpDesc</code>.<br>
	 */
	public PanelRoOpDesc() {
		// Layout errors are logged so that construction still returns a panel.
		try {
			jbInit();
		} catch (Exception e) {
			LoggerFactory.getLogger(PanelRoOpDesc.class).error("PanelRoOpDesc", e);
		}
	}

	/**
	 * Initializes the layout and content of the panel.<br>
	 */
	private void jbInit() {
		setLayout(new BorderLayout());
		Box bx = Box.createHorizontalBox();
		bx.add(m_lblOpDesc);
		bx.add(Box.createHorizontalGlue());
		
		m_txtOperationInstruction.setWrapStyleWord(true);
		m_txtOperationInstruction.setLineWrap(true);
		JScrollPane areaScrollPane = new JScrollPane(m_txtOperationInstruction);
		areaScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		
		add(areaScrollPane, BorderLayout.CENTER);
		add(bx, BorderLayout.NORTH);
		// Starts with no route operation, so both controls begin empty and disabled.
		updateData();
	}

	/**
	 * Sets the route operation to be shown on this panel.<br>
	 * 
	 * @param roop
	 *            the route operation to be shown
	 */
	public void setData(RouteOp roop) {
		m_roop = roop;
		updateData();
	}

	/**
	 * Moves data from the input controls to the route operation shown
	 * on this panel.<br>
	 */
	public void getData() {
		// Without a route operation the typed instructions are discarded.
		if (m_roop != null) {
			m_roop.setOperationInstruction(m_txtOperationInstruction.getText());
		}
	}

	/**
	 * Updates all controls with the current data of the route operation
	 * shown on this panel.<br>
	 */
	private void updateData() {
		if (m_roop == null) {
			m_lblOpDesc.setText("");
			m_txtOperationInstruction.setText("");
			
		} else {
			m_lblOpDesc.setText(m_roop.getPDDesc());
			m_txtOperationInstruction.setText(m_roop.getOperationInstruction());
		}
		// Controls are enabled only while a route operation is bound, so nothing can be typed that
		// getData would drop.
		m_lblOpDesc.setEnabled(m_roop != null);
		m_txtOperationInstruction.setEnabled(m_roop != null);
	}

	// Item changes need no handling here.
	@Override
	public void itemStateChanged(ItemEvent e) {
	}
}
