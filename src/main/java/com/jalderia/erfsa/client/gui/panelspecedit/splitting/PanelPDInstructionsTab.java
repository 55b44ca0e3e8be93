/*
 * Shows a PD's free-text instructions in a scrollable text area. setData loads the text, getData
 * writes it back into the PD, and setInputControls allows editing only when a PD is set and its
 * parent list, if there is one, permits editing the PD list.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.util.UIFactory;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class PanelPDInstructionsTab extends AbstractPanelPDTab {
    private static final long serialVersionUID = 7535248686295128253L;
    private static final String TITLE = "Instructions";
	private JLabel lblInstructions = new JLabel(TITLE);
	private JTextArea txtInstructions = UIFactory
	    .createGeneralPurposeTextArea(new JTextArea("", 4, 40), 2000);
    

	public PanelPDInstructionsTab(JTabbedPane parent, ErfsaService service, ISplittingServices splittingService) {
		super(parent, service, splittingService);
		initComponents();
	}

	private void initComponents() {
	    setLayout(new MigLayout("fill, flowy", "[grow, fill]", "[][grow]"));

		add(lblInstructions);
		
		JScrollPane myScroll = new JScrollPane(txtInstructions, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The minimum size keeps the text area usable when the tab pane shrinks.
		myScroll.setMinimumSize(new Dimension(400, 150));
		add(myScroll, "grow");
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalderia.erfsa.client.gui.panelspecedit.splitting.AbstractPanelPDTab#getTitle()
	 */
	@Override
	public String getTitle() {
		return TITLE;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalderia.erfsa.client.gui.panelspecedit.splitting.AbstractPanelPDTab#setData(com.jalderia.erfsa.bl.splitting.PDListMgr,
	 *      com.jalderia.erfsa.bl.splitting.PD)
	 */
	@Override
	public void setData(PDListMgr mgr, PD pd){
	    super.setData(mgr, pd);
	    
	    // Clearing the text on null stops the previous PD's instructions from staying visible.
	    if (pd == null) {
	        txtInstructions.setText("");
        } else {
            txtInstructions.setText(pd.getInstructions());
        }
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalderia.erfsa.client.gui.panelspecedit.splitting.AbstractPanelPDTab#getData()
	 */
	@Override
	public void getData(){
	    // Without a PD there is nowhere to store the text, so any edits are dropped.
	    if (pd == null) {
	        return;
        }
	    
		pd.setInstructions(txtInstructions.getText());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalderia.erfsa.client.gui.panelspecedit.splitting.AbstractPanelPDTab#setInputControls()
	 */
	@Override
	public void setInputControls() {
	    boolean enabled = pd != null;

		// Enable / disable all controls depending on whether a PD is set
		txtInstructions.setEnabled(enabled);
		lblInstructions.setEnabled(enabled);
		
		// The label follows only the PD check. The text area is further limited by the parent's
		// mayEditPDList, and stays enabled when the PD has no parent.
		if (enabled && pd.getParent() != null) {
			txtInstructions.setEnabled(pd.getParent().mayEditPDList());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalderia.erfsa.client.gui.panelspecedit.splitting.ProcessingTypeChangeListener#processingTypeChanged(com.jalderia.erfsa.client.gui.panelspecedit.splitting.ProcessingTypeChangeEvent)
	 */
	@Override
	public void processingTypeChanged(ProcessingTypeChangeEvent e) {
	    // Only the enabled state is recomputed; the event's processing type is not read.
	    setInputControls();
	}
}
