/*
 * Builds the panel for copying an existing ERF spec: it shows the source spec's details read-only,
 * lets the user type a new name and asks the spec manager to make the copy. prepareCopy must run
 * before the copy button is used, since it stores the source id, fills the fields from the
 * server's short record and sets whether copying is allowed. Both buttons end by notifying the
 * registered ChangeListeners, but Complete Copy does so only when copySpec reports success. The
 * listeners get the same kind of event from both buttons, so they cannot tell a finished copy from
 * a plain return to the list.
 */
package com.jalderia.erfsa.client.gui;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.util.JErfsaButton;
import com.jalderia.erfsa.client.gui.util.JOpaquePanel;
import com.jalderia.erfsa.client.gui.util.UIFactory;
import com.jalderia.erfsa.serializables.ErfSpecShort;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

import org.slf4j.LoggerFactory;

public class PanelSpecCopy extends PanelErfsaService {

    private EventListenerList changeListeners = new EventListenerList();
    
	private JTextField m_txtSpecName = UIFactory.createGeneralPurposeTextField(new JTextField(30), 40);
	private JTextField m_txtVersion = UIFactory.createGeneralPurposeTextField();
	private JTextField m_txtFac = UIFactory.createGeneralPurposeTextField();
	private JTextField m_txtRequester = UIFactory.createGeneralPurposeTextField();
	private JTextField m_txtCreateDate = UIFactory.createGeneralPurposeTextField();
	private JTextField m_txtSummary = UIFactory.createGeneralPurposeTextField();

	/**
	 * Id of the spec being copied, set only by prepareCopy and passed to copySpec; it stays 0
	 * until prepareCopy has run.
	 */
	private int m_iErftoCopy;
	
	private JButton m_btnCompleteCopy;
	private JButton m_btnBackToList;
	
    public PanelSpecCopy( ErfsaService service )
    {
    	super( service );
        try
        {
            // Any failure while building the widgets is only printed, so the panel may end up
            // partly built.
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
	public void prepareCopy(int iErftoCopy) {
		m_iErftoCopy = iErftoCopy;
		ErfSpecShort s=null;
		// Any failure while loading is only logged: fields set before the failure keep their new
		// text, and the copy button keeps its earlier enabled state.
		try {
			s=m_service.getServerInterface().getErfShort(iErftoCopy);
			m_txtSpecName.setText(s.getNAME());
			m_txtVersion.setText(s.getVERSION());
			m_txtFac.setText(s.getFACILITY());
			m_txtRequester.setText(s.getREQUESTORID());
			m_txtCreateDate.setText(com.jalderia.erfsa.util.Helper.sortableDateTime(s.getCREATE_DATE()));
			m_txtSummary.setText(s.getSUMMARY());
			
			// The copy button is enabled again on every prepareCopy, based on the current
			// permission check.
			m_btnCompleteCopy.setEnabled(m_service.getPermissionManager().mayCopyErf());
			
			// Focus goes to the name field because it is the only editable one.
			m_txtSpecName.requestFocus();
		} catch (Exception e) {
			LoggerFactory.getLogger(PanelSpecCopy.class).error("prepareCopy", e);
		}
	}

    private void jbInit() throws Exception
    {
    	
    	this.setOpaque(false);
    	JOpaquePanel panelLbl = new JOpaquePanel();
    	panelLbl.add(new LabelErfHeader(m_service, "Erf Copy Request"));

    	JPanel panelData = new JPanel();
    	// The columns hold right-aligned labels and growing fields, and there are six rows with 20
    	// pixel gaps, one for each label and field pair added below.
    	panelData.setLayout(new MigLayout("", "[right][grow]","[]20[]20[]20[]20[]20[]"));
    	panelData.setOpaque(false);
    	panelData.add(new JLabel("New Erf Name"));
    	panelData.add(m_txtSpecName, "growx 250, wrap");
    	panelData.add(new JLabel("Version"));
    	panelData.add(m_txtVersion, "growx, wrap");
    	panelData.add(new JLabel("Facility"));
    	panelData.add(m_txtFac, "growx, wrap");
    	panelData.add(new JLabel("Requestor"));
    	panelData.add(m_txtRequester, "growx, wrap");
    	panelData.add(new JLabel("Create Date"));
    	panelData.add(m_txtCreateDate, "growx, wrap");
    	panelData.add(new JLabel("Summary"));
    	panelData.add(m_txtSummary, "growx, wrap");
    	
		// Everything except the new name only shows the source spec, so those fields are disabled.
		m_txtVersion.setEnabled(false);
		m_txtFac.setEnabled(false);
		m_txtRequester.setEnabled(false);
		m_txtCreateDate.setEnabled(false);
		m_txtSummary.setEnabled(false);
    	
		JOpaquePanel p = new JOpaquePanel();
		p.add(panelData);
		
		Box box = Box.createVerticalBox();
		box.add(panelLbl);
		box.add(p);
		// The buttons are created here, so m_btnCompleteCopy exists only after jbInit; prepareCopy
		// relies on that.
		box.add(jbInitButtons());
    	this.add(box);
    }

    private JPanel jbInitButtons() {
    	m_btnCompleteCopy = new JErfsaButton( m_service, "Complete Copy" );
    	m_btnBackToList = new JErfsaButton( m_service, "Back to List" );

        m_btnCompleteCopy.setMnemonic(KeyEvent.VK_C);
        m_btnBackToList.setMnemonic(KeyEvent.VK_B);
        
        m_btnCompleteCopy.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Listeners are told only after a successful copy; on failure the panel stays up
                // so the user can change the name and try again.
                if (copySpec())
                {
                    fireChange();
                }
            }
        });

        m_btnBackToList.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                fireChange();
            }
        });
        
        JOpaquePanel ptbn = new JOpaquePanel();
        ptbn.add(m_btnCompleteCopy);
        ptbn.add(m_btnBackToList);
        
        return ptbn;
	}
    
    /**
     * Start the copy action for an ERF spec copy, show a message on failure.
     * @return true if the copy was successful, otherwise false (in this case the dialog can remain open to have another go).
     */
	public boolean copySpec() 
	{
		// The spec manager returns null on success; any other value is a message that is shown to
		// the user.
		String saveMessage = m_service.getSpecManager().copySpec(m_txtSpecName.getText(), m_iErftoCopy); 
		if (saveMessage != null) 
    	{
    		JOptionPane.showMessageDialog(this, saveMessage, "ERF Copy", JOptionPane.PLAIN_MESSAGE);
    		return false;
    	}
		return true;
	}

    public void addChangeListener(ChangeListener x)
    {
          changeListeners.add(ChangeListener.class, x);
    }

    public void removeChangeListener(ChangeListener x)
    {
          changeListeners.remove(ChangeListener.class, x);
    }

    private void fireChange()
    {
        // One event object, with this panel as source, is shared by every listener.
        ChangeEvent c = new ChangeEvent(this);
        Object[] listeners = changeListeners.getListenerList();
        // EventListenerList keeps class and listener pairs in one flat array, so the loop steps by
        // two from the end and the most recently added listener is told first; with two listeners
        // the array has length 4 and i takes the values 2 and 0.
        for (int i = listeners.length - 2; i >= 0; i -= 2) 
        {
            if (listeners[i] == ChangeListener.class) 
            {
                ChangeListener cl = (ChangeListener) listeners[i + 1];
                cl.stateChanged(c);
            }
        }
    }
}
