/*
 * Shows two text files side by side in a new window, building the diff panel from the imported
 * FileDiffFrame and FilePair. The constructors only store file paths, display names, icon resource
 * and delete flag. runDiff later, on the event thread, builds the panel, labels its text fields
 * with the two names, puts it in a scroll pane inside a separate maximized frame, and then deletes
 * both files when the flag is set. runXMLDiff performs only that deletion step.
 */
package com.jalderia.erfsa.client.bl.diff;

import com.jalderia.specsys.util.Helper;
import com.ureach.detorres.fileman.FileDiffFrame;
import com.ureach.detorres.fileman.FilePair;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Although this class is a JFrame, the diff appears in a separate JFrame created in
 * initAndShowGUI; this instance is only the parent of the delete warning dialog.
 */
public class SpecDiffFrame extends JFrame{
	private static final long serialVersionUID = 1L;
	private static final String STR_TITLE = "Compare ";
    private Logger logger = LoggerFactory.getLogger(SpecDiffFrame.class);
    private String m_file1 = "";
    private String m_file2 = "";
    private String m_name1 = "";
    private String m_name2 = "";
    private String m_title = "";
    private String m_icon = null;
    private boolean m_deleteAfterDiff = false;
    /**
     * Set by initFileDiff and added to the window in initAndShowGUI, so initFileDiff must run
     * before it is used.
     */
    JScrollPane m_sp;
    
    public SpecDiffFrame(String file1, String file2, String name1, String name2,
            boolean deleteAfterDiff, String icon) {
        logger.info("SpecDiffFrame: file1="+file1+" file2="+file2);
        m_file1 = file1;
        m_file2 = file2;
        m_name1 = name1;
        m_name2 = name2;
        m_title = STR_TITLE+name1+" with "+name2;
        m_deleteAfterDiff = deleteAfterDiff;
        m_icon = icon;
    }
    
    /**
     * Leaves the icon null and deletion off, so the files are kept and the default window icon is
     * used.
     */
    public SpecDiffFrame(String file1, String file2, String name1, String name2) {
        logger.info("SpecDiffFrame: file1="+file1+" file2="+file2);
        m_file1 = file1;
        m_file2 = file2;
        m_name1 = name1;
        m_name2 = name2;
        m_title = STR_TITLE+name1+" with "+name2;
    }
    

    
    public void initAndShowGUI(String f1, String f2) {
        initFileDiff(f1, f2);
        /*
         * Create and set up the window.
         */
        JFrame myFrame = new JFrame(m_title);
        // HIDE_ON_CLOSE only hides the window when it is closed.
        myFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        if (m_icon != null) { 
        	try {
				// getResource resolves the name relative to this class's package; a missing
				// resource makes this step fail inside the try, which is only logged as a warning.
				ImageIcon theIcon = new ImageIcon(getClass().getResource(m_icon));
				myFrame.setIconImage(theIcon.getImage());
			} catch (Exception e) {
				logger.warn("load icon", e);
			}
        }
        /*
         * Add content to the window.
         */
        myFrame.getContentPane().add(m_sp);
        
        /*
         * Pack, i.e. Size the frame, and finally display it.
         */
        myFrame.pack();
        // Maximized after pack, so the packed size only matters once the window is restored.
        myFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        myFrame.setVisible(true);
        
    
    }
    
    private void initFileDiff(String f1, String f2) {
        FilePair pair         = new FilePair(f1, f2);

        logger.info( "Compare "+ f1 + " and " + f2);

        FileDiffFrame frame = new FileDiffFrame( pair );
        setTextFields(frame);                        
        
        m_sp = new JScrollPane( frame.getPanel() );
        
    }
    
    /**
     * Only the panel's direct children are searched; the first JTextField gets the first name,
     * every later one gets the second, and all become read-only.
     */
    private void setTextFields(FileDiffFrame frame) {
        Component[] components = frame.getPanel().getComponents();
        boolean leftset = false;
        for (int i=0;i<components.length;i++){
            Component component = components[i];
            if (component instanceof JTextField) {
                JTextField tf = (JTextField )component;
                if (!leftset) {				// 1. text field shows the left pane of the diff view
					leftset = true;
					tf.setText(m_name1);
					tf.setEditable(false);
				} else { // use name 2
					tf.setText(m_name2);
					tf.setEditable(false);
				}
            }
        }
        
    }
    public void runDiff() {
        //Schedule a job for the event-dispatching thread: creating/showing this GUI.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                initAndShowGUI(m_file1, m_file2);
                // Deletion runs in the same event-thread task, right after initAndShowGUI returns.
                if (m_deleteAfterDiff ) { // delete temporary input files
                    delete(m_file1);
                    delete(m_file2);
                }
            }
        });
    }

    /**
     * Only removes the two input files when deletion is on; it opens no window.
     */
    public void runXMLDiff() {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (m_deleteAfterDiff ) { // delete temporary input files
                    delete(m_file1);
                    delete(m_file2);
                }
            }
        });
    }
    
    private void delete(String fileName) {
        // A non-empty string from Helper.deleteFile counts as failure and raises a warning dialog;
        // null or empty counts as success.
        String res=Helper.deleteFile(fileName);
        if (res != null && res.length() != 0) {
            JOptionPane.showMessageDialog(this, "Delete temprorary File", "file name = " + fileName+"\n"+
                                        " failed. Reason: \n", JOptionPane.WARNING_MESSAGE);
        }
    }


}
