/*
 * Shows the differences between two revisions of a spec. showDiff asks the user for the second
 * revision, rejects a blank, unknown or identical one, then branches. The XML path builds a URL
 * for a configured diff service from the two spec URLs and stylesheet filter chains and opens it
 * through the help server. The plain path downloads both revisions as text in a SwingWorker, saves
 * them to timestamped files and hands them to a SpecDiffFrame. Both paths take server access and
 * configuration from the ErfsaService given at construction, and report problems by exceptions or
 * by error dialogs on the parent panel.
 */
package com.jalderia.erfsa.client.bl.diff;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.specsys.util.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class should establish the functionality for the diff view.
 */
public class DiffMgr {
    private Logger logger = LoggerFactory.getLogger(DiffMgr.class);
    private static final String STR_REVISION = " revision ";
    private static final String STR_NAMEDELIMITER = "'";
    
    private static final String MSG_DIALOG_BUTTON = "Ok";
    private static final String MSG_DIALOG_TITLE = "Diff";
    
    private ErfsaService mService = null;
    private PanelErfsaService parent;
    private static final String STR_TMPDIR = "C:\\Temp\\";    
    /**
     * Temporary diff files go under the user.home system property; the Windows temp path is used
     * only when that property is absent.
     */
    private static final String TARGET_DIR = System.getProperty("user.home",STR_TMPDIR);
    /**
     * Modes for determineIcon; only the first two map to an icon, and MODE_OTHER_REVISION_XML
     * falls to the default null.
     */
    public static final int MODE_PREVIOUS_REVISION = 1;
    public static final int MODE_OTHER_REVISION = 2;
    public static final int MODE_OTHER_REVISION_XML = 3;
	
    
    public DiffMgr(ErfsaService service, PanelErfsaService parent){
        mService = service;        
        this.parent = parent;
    }
    
	public void showDiff(ErfSpecShort erf, boolean isXmlDiff) throws Exception{
	    // Uses removeFiles true, so the temporary files of a plain diff are deleted once the diff
	    // window is built.
	    showDiff(erf,isXmlDiff, true);
	}
    
	public void showDiff(ErfSpecShort erf, boolean isXmlDiff, boolean removeFiles) throws Exception{
        logger.info("showDiff "+erf.getSPECID()+"/"+erf.getSPECREV()+"  isXml: "+isXmlDiff +
                                        ", remove: "+removeFiles);
        String specid = erf.getSPECID();
        String specrev = erf.getSPECREV();

        String diffRev = JOptionPane.showInputDialog(parent,"Type the second revision for compare: ","Show Diff to other revision",JOptionPane.PLAIN_MESSAGE);
        // showInputDialog returns null on cancel, so a cancel returns silently while an empty or
        // blank entry gets an error dialog.
        if (diffRev == null) { // user hit cancel
            return;
        }
        if (diffRev.trim().length() == 0) {
            JOptionPane.showOptionDialog(parent, "Revision required for diff.", MSG_DIALOG_TITLE,JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE, 
                    null, // Icon
                    new String[]{MSG_DIALOG_BUTTON}, // string array of options
                    MSG_DIALOG_BUTTON // default option
            );
            return;
        }
        
        // Both revisions must appear in the server's revision list for the spec; a server error is
        // also reported as "not found".
        boolean exists = checkRevisions(erf.getSPECID(), erf.getSPECREV(), diffRev);
        if (!exists) {
            JOptionPane.showOptionDialog(parent, "Revision \""+diffRev+"\" was not found.", MSG_DIALOG_TITLE,JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE, 
                    null, // Icon
                    new String[]{MSG_DIALOG_BUTTON}, // string array of options
                    MSG_DIALOG_BUTTON // default option
            );
            return;
        }
        // A revision compared with itself is refused here, before any download or diff-service
        // call.
        if (diffRev.equals(erf.getSPECREV())) {
            JOptionPane.showOptionDialog(parent, "Revision \""+diffRev+"\" is same as selected revision " +
                                            erf.getSPECID_REV(), MSG_DIALOG_TITLE,JOptionPane.YES_NO_OPTION,
                                        JOptionPane.ERROR_MESSAGE, 
                    null, // Icon
                    new String[]{MSG_DIALOG_BUTTON}, // string array of options
                    MSG_DIALOG_BUTTON // default option
            );
            return;
        }
        
        if (isXmlDiff) {
            showXMLDiff(specid,specrev,diffRev);
        } else {
            showPlainDiff(specid, specrev, diffRev, removeFiles);
	    }
    }

    /**
     * Builds the display label of a revision, e.g. specid "S1" and specrev "3" give 'S1 revision
     * 3' in single quotes; the computed length only sizes the buffer.
     */
    private String buildName(String specid, String specrev) {
    	int sbLen = specid.length() + specrev.length() + STR_REVISION.length() + 3;
    	StringBuffer res = new StringBuffer(sbLen);
    	res.append(STR_NAMEDELIMITER);
    	res.append(specid);
    	res.append(STR_REVISION);
    	res.append(specrev);
    	res.append(STR_NAMEDELIMITER);
    	return res.toString();
    }
    /**
     * determine the icon to use for this diff frame.
     * 
     * @param mode
     * @return null if unknown mode is supervised.
     * @see #MODE_OTHER_REVISION
     * @see #MODE_PREVIOUS_REVISION
     */
    private String determineIcon(final int mode) {
    	String icon = null;
    	switch (mode) {
		case MODE_PREVIOUS_REVISION:{
			// Icon names are resource paths that SpecDiffFrame resolves relative to its own class.
			icon = "copy24.gif"; //$NON-NLS-1$
			break;
		}
		case MODE_OTHER_REVISION: {
			icon = "cascadeWindows24.gif"; //$NON-NLS-1$
			break;
		}
		default:
			icon = null;
		}
    	return icon;
    }
    
    
    /**
     * True only when the server list holds both revisions; any exception from the server call is
     * logged and gives false, as does a null list.
     */
    private boolean checkRevisions(String specid, String specrev, String diffRev) {
        logger.info("showXMLDiff specid: " + specid + ", specrev: " + specrev + ", diffrev: " + diffRev);
        List<String> revisionList = null;
        try {
            revisionList = mService.getServerInterface().getERFRevisions(specid);
        } catch (Exception e) {
            logger.error("Error getting revisions for specid: " + specid, e);
            return false;
        }
        if (revisionList != null) {
            return revisionList.contains(specrev) && revisionList.contains(diffRev);
        } else {
            return false;
        }
    }

    private void showXMLDiff(String specid, String specrev,
                            String diffRev) throws Exception {
        logger.info("showXMLDiff");
        String deltaXMLURL = null;
        // Service address, stylesheet folder and filter chains come from configuration; null
        // chains are replaced by defaults in createDeltaXMLParams.
        String xDiffService = mService.getConfigManager().getXDiffService();
        String xDiffFilterLoc = mService.getConfigManager().getxDiffFilterLoc();
        String[] xDiffFilterChainIn = mService.getConfigManager().getxDiffFilterChainIn();
        String[] xDiffFilterChainOut = mService.getConfigManager().getxDiffFilterChainOut();
        // A missing service, or the value "none" in any letter case and with surrounding spaces,
        // disables the XML diff with an exception.
        if (xDiffService==null || "none".equals(xDiffService.toLowerCase().trim())) { //$NON-NLS-1$
            throw new Exception("Creation of XML-Diff failed: Service is not configured."); //$NON-NLS-1$
        }
        
        try {
            // The URL object is built only to validate the configured address and is then
            // discarded.
            new URL(xDiffService);
        } catch (MalformedURLException ex) {
            throw new Exception("Invalid XML-Diff Service URL: "+xDiffService); //$NON-NLS-1$
        }
        
        // Both spec URLs come from the server with the "xml" stylesheet; identical URLs are
        // rejected as the same revision.
        String baseUrl = getSpecUrl(specid, specrev, "xml");
        String diffUrl = getSpecUrl(specid, diffRev, "xml");   
        
        if (baseUrl == null) {
            throw new Exception("URL to base spec "+specid+"/"+specrev+" is null.");
        }
        if (diffUrl == null) {
            throw new Exception("URL to diff spec "+specid+"/"+diffRev+" is null.");
        }
        if (baseUrl.equals(diffUrl)) {
            throw new Exception("Same revision selected.");
        }
        // Ampersands in the spec URLs become %26 so they stay inside the url1 and url2 values of
        // the service URL instead of starting new query parameters.
        deltaXMLURL = createDeltaXMLParams(xDiffService, baseUrl.replaceAll("&", "%26"),diffUrl.replaceAll("&", "%26"),
                                xDiffFilterLoc, xDiffFilterChainIn,xDiffFilterChainOut);
        
        if (deltaXMLURL != null) {
            mService.getHelpServer().showFile(deltaXMLURL,true);
        } else {
            throw new Exception("Creation of XML diff failed.");
        }

    }

    private String getSpecUrl(String specid , String specrev, String stylesheet) throws Exception {
        try {
            String url = mService.getServerInterface().viewErfSpec(specid , specrev , stylesheet);
            return url;
        } catch (Exception e) {
            throw new Exception("Get spec "+ specid + "/" + specrev +" url failed.", e);
        }
    }
    
    
    /**
     * Each configured filter name is prefixed by plain concatenation with the stylesheet folder,
     * e.g. folder "x/" and chain {"A.xsl"} give {"x/A.xsl"}, so the folder needs its trailing
     * separator; a null chain uses two built-in stylesheets for input and two for output.
     */
    private String createDeltaXMLParams(String diffService,String urlSpecA, String urlSpecB, String stylesheetDir, String[] inFilterChain, String[] outFilterChain) throws Exception {
        String [] inFilter = null;
        if (inFilterChain!=null) {
            inFilter = new String[inFilterChain.length];
            for (int i=0;i<inFilterChain.length;i++) {
                inFilter[i] = stylesheetDir+inFilterChain[i];
            }
        } else { // use default
            inFilter = new String[]{stylesheetDir+"ErfDeltaOrderless_SubSpecs.xsl", //$NON-NLS-1$
                    stylesheetDir+"ErfDeltaOrderlessSplits.xsl"}; //$NON-NLS-1$
        }
        String [] outFilter = null;
        if (outFilterChain!=null) {
            outFilter = new String[outFilterChain.length];
            for (int i=0;i<outFilterChain.length;i++) {
                outFilter[i] = stylesheetDir+outFilterChain[i];
            }
        } else { // use default
            outFilter = new String[]{stylesheetDir+"ExtractAttributes.xsl",stylesheetDir+"ERF.xsl"}; //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        logger.info("showXMLDiff: url1="+urlSpecA+" url2="+urlSpecB);
        String deltaXMLURL = build_DeltaXML_URL(diffService, urlSpecA,urlSpecB,inFilter, outFilter);
        return deltaXMLURL;
    }
    

    private String build_DeltaXML_URL(String diffService,String url1, String url2,
                        String[] inFilter,String[] outFilter) {
        // Gives service?url1=a&url2=b followed by inFilter and outFilter, each array joined into
        // one value by Helper.strArray2String; a filter parameter is left out when its array is
        // empty.
        String res = diffService+"?url1="+url1+"&url2="+url2 +
            (inFilter.length>0 ? "&inFilter="+Helper.strArray2String(inFilter):"")+ //$NON-NLS-1$
            (outFilter.length>0 ? "&outFilter="+Helper.strArray2String(outFilter):""); //$NON-NLS-1$
        logger.info("build_DeltaXML_URL: res="+res);
        return res;
    }
    
    private void showPlainDiff(final String specid, final String specrev,
                                 final String diffRev, final boolean removeFiles) throws Exception {
        logger.info("showPlainDiff specid: " + specid + ", specrev: " + specrev + ", diffrev: " + diffRev);
        // first create the files (because this may take some time)
        // then we open the files in the diff view.
        SwingWorker<String[], Void> sw = new SwingWorker<String[], Void>() {
            @Override
            protected String[] doInBackground() throws Exception {
                String filename1;
                String filename2;
                try {
                    parent.displayProgress("Preparing diff");
                    filename1 = prepareFile(specid, specrev);
                    filename2 = prepareFile(specid, diffRev);
                } finally {
                    // Hidden in finally so the progress display goes away even when a download or
                    // save throws.
                    parent.hideProgress();
                }
                if (filename1 == null) {
                    throw new Exception("Preparing revision " + specid +"/" + specrev + " failed.");
                }
                if (filename2 == null) {
                    throw new Exception("Preparing revision " + specid +"/" + diffRev + " failed.");
                }
                return new String[]{filename1,filename2};
            }
            
            @Override
            protected void done() {
                String[] filenames = null;
                Throwable cause = null;
                try {
                    // get() rethrows a failure from doInBackground wrapped in ExecutionException,
                    // and that wrapper's message is what the error dialog shows.
                    filenames = get();
                } catch (InterruptedException e) {
                    cause = e;
                } catch (ExecutionException e) {
                    cause = e;
                }

                // The frame is opened only when both file names came back; otherwise cause is set
                // and the error dialog below is shown.
                if (filenames != null && filenames.length == 2) {
                    // show diff and inform user
                    String icon = determineIcon(MODE_OTHER_REVISION);
                    SpecDiffFrame sdf = new SpecDiffFrame(filenames[0],filenames[1],
                            buildName(specid,specrev),buildName(specid,diffRev),removeFiles, icon);
                    sdf.runDiff();
                    
                }
                if (cause != null) {
                    JOptionPane.showOptionDialog(parent, "Show diff failed: "+cause.getMessage(),MSG_DIALOG_TITLE,JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE, 
                            null, // Icon
                            new String[]{MSG_DIALOG_BUTTON}, // string array of options
                            MSG_DIALOG_BUTTON // default option
                    );
                }
                super.done();
            };
            
        };
        sw.execute();
    }


    /**
     * Fetches the URL of the revision rendered with the configured diff stylesheet, downloads its
     * text and saves it to a new file whose name is returned; load and save failures throw with
     * the spec and revision in the message.
     */
    private String prepareFile(String specId, String specRev) throws Exception {
        // get base spec and write to file
        String styleSheetDiff = mService.getConfigManager().getStyleSheetDiff();
        String url = getSpecUrl(specId, specRev , styleSheetDiff);
        // A failed download is logged and gives null, so no file is saved and the diff is not shown.
        String baseContent = readFromUrl(url);
        if (baseContent == null) {
            throw new Exception("Failed to load spec "+ specId + "/" + specRev + " for diff.");
        }
        String filename = buildFileName(specId,specRev);
        boolean save = Helper.save(baseContent, filename);
        if(save) {
            return filename;
        } else {
            throw new Exception("Failed to save spec "+ specId + "/" + specRev + " to local file for diff.");
        }
    }


    private String buildFileName(String specId, String specRev) {
        // The current time in milliseconds is appended, e.g. spec "S1", revision "3" and time t
        // give <home>/S13t, so calls in different milliseconds write different files.
        String appendix = String.valueOf(new Date().getTime());
        int sbLen = specId.length()+specRev.length() + appendix.length();
        StringBuffer res = new StringBuffer(sbLen);
        res.append(TARGET_DIR);
        res.append(File.separator);
        res.append(specId);
        res.append(specRev);
        res.append(appendix);
        return res.toString();
    }


    /**
     * Reads the resource line by line with the platform default charset, adding "\n" after each
     * line; returns null on a malformed URL or read error, and closes the reader in finally in
     * either case.
     */
    private String readFromUrl(String sUrl) {
        StringBuffer resBuf = new StringBuffer(300000);
        String LINEFEED = "\n"; //$NON-NLS-1$
        BufferedReader in = null;
        try {
            URL url = new URL(sUrl);
            in = new BufferedReader(new InputStreamReader(url.openStream()));
            String s;
            while ((s=in.readLine())!=null) {
                resBuf.append(s);
                resBuf.append(LINEFEED);
            }
        } catch (MalformedURLException e) {
            logger.error("MalformedURLException when loading from URL: "+sUrl, e);
            return null;
        } catch (IOException e) {
            logger.error("IOException when loading from URL: "+sUrl, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    logger.error("Closing reader failed: " + e.getMessage(), e);
                }
            }
        }
        return resBuf.toString();
    }

}
