/*
 * Runs the Erfsa client as a Swing applet, or standalone from main inside a JFrame, and serves as
 * the environment object the client code calls for the remote server, help pages, document display
 * and the clipboard. The constructor sets the look and feel. init then reads the start parameters
 * into the ConfigMgr and a SessionUser held by the shared ErfsaService, looks up the RMI server,
 * loads the user's role data through that service, and finally builds PanelErfsa. The order is
 * required: initParameter sets the registry name and user id that initRMIConnection and the role
 * lookups depend on.
 */
package com.jalderia.erfsa.client.applet;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.EFSAConstants2;
import com.jalderia.erfsa.bl.splitting.LotListTransferable;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotTransferable;
import com.jalderia.erfsa.client.bl.ConfigMgr;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.IErfsaEnv;
import com.jalderia.erfsa.client.bl.IErfsaEnvHelp;
import com.jalderia.erfsa.client.gui.PanelErfsa;
import com.jalderia.erfsa.client.gui.window.MainErfsaWindow;
import com.jalderia.erfsa.serializables.SessionUser;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.fabgui.webgui.plugin.UIPlugInInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Naming;
import java.security.AccessControlException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Applet is the main class for the user-interface
 */
public class AppletErfsaMain extends JApplet implements IErfsaEnv, IErfsaEnvHelp, ClipboardOwner{
    private Logger logger = LoggerFactory.getLogger(AppletErfsaMain.class);
    /**
     * Prefix used by initParameter to decide whether the wafer setting check is switched off.
     */
    private static final String N="N";
    /**
     * Set to true only by main, before init runs; it makes getParameter read JVM system properties
     * instead of applet parameters.
     */
    private boolean isStandalone = false;
    /**
     * Stays null if the registry lookup in initRMIConnection fails, so getServerInterface can
     * return null.
     */
    private EMServiceInterface m_ErfsaServer=null;
    /**
     * Name passed to Naming.lookup, taken from the ErfsaRegistry parameter during initParameter.
     */
    private String m_sErfsaRegistry;
    /**
     * Created in jbInit, so it is null until init has run.
     */
    private PanelErfsa m_panelErfsa;

    /**
     * Shared with PanelErfsa and with the MainErfsaWindow helpers; it carries the ConfigMgr, the
     * session user and the registered server and help environments.
     */
    private ErfsaService m_service= new ErfsaService();
    
    //     Get a parameter value (system property when running standalone)
    private String getParameter(String key, String def) {
        // A missing key falls back to def, e.g. an absent EFSA.GUI.ErfList.MaxRecs yields "100".
        // In applet mode JApplet.getParameter is called twice for a present key.
        return isStandalone ? System.getProperty(key, def) :
                (getParameter(key) != null ? getParameter(key) : def);
    }

    //Start the applet
    public void start() {
        logger.info("start");
        // Guards against start being called before init has created the panel.
        if (m_panelErfsa!=null)
            m_panelErfsa.start();
    }

    //Initialize the applet
    public void init() {
        logger.info("init " + EFSAConstants2.ERFSA_VERSION);
        initParameter();
        initRMIConnection();
        // Depends on the user id stored by initParameter and on the RMI server registered with
        // m_service in initRMIConnection.
        m_service.getSessionUser().setMayERSRecipe(MainErfsaWindow.evalUserRoleERSRecipe(m_service,m_service.getSessionUser().getUserId()));
        m_service.getSessionUser().setUserPrincipalName(MainErfsaWindow.getUserPrincipalName(m_service,m_service.getSessionUser().getUserId()));
        m_service.getSessionUser().setRoles(MainErfsaWindow.getUserRoles(m_service,m_service.getSessionUser().getUserId()));
        // Reads the roles set on the line above, so these two calls must stay in this order.
        m_service.getSessionUser().setAttachableSLTs(MainErfsaWindow.getAttachableSLTs(m_service,m_service.getSessionUser().getRoles()));
        jbInit();
        // A failure in validate is logged and shown in a dialog instead of aborting init.
        try {
            validate();
        } catch (Exception e) {
            logger.error("init", e);
            JOptionPane.showMessageDialog(this, Helper.getExceptionMessage(e.getClass(),e.getMessage()),
                                          "Error While Running Applet", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Runs last in init, so the panel receives a service whose config and session user are already
     * complete.
     */
    private void jbInit() {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().setBackground(EFSAConstants2.ERFSA_APPLETCOLOR_BG);
        // The panel is made transparent so the applet background color set above shows through it.
        m_panelErfsa = new PanelErfsa(m_service);
        m_panelErfsa.setOpaque(false);
        m_panelErfsa.init();
        getContentPane().add(m_panelErfsa, BorderLayout.CENTER);
    }

    //Main method
    public static void main(String[] args) {
        AppletErfsaMain applet = new AppletErfsaMain();
        applet.isStandalone = true;
        JFrame frame = new JFrame();
        frame.setTitle("Erfsa");
        frame.getContentPane().add(applet, BorderLayout.CENTER);

        // Standalone mode needs at least four arguments, in the order registry, log level, user id
        // and facility; fewer throw ArrayIndexOutOfBoundsException before any window appears.
        int paramcnt = 0;
        System.setProperty("ErfsaRegistry", args[paramcnt++]);
        System.setProperty("LogLevel", args[paramcnt++]);
        System.setProperty("USERID", args[paramcnt++]);
        System.setProperty("FAC", args[paramcnt++]);
        System.setProperty("HelpFile", "");
        System.setProperty("Splitlevel","");
        // Value format is entries separated by ";", each a state name and a panel class joined by
        // "|".
        System.setProperty("PanelAStateClientType",
                           "edit | com.jalderia.erfsa.client.gui.PanelSpecEdit; " +
                           "setup | com.jalderia.erfsa.client.gui.panelsetupprep.PanelSetupPrep");

        // Calls init and then start, as an applet container would.
        applet.init();
        applet.start();
        frame.setSize(800, 600);
        //center frame on display screen
        Dimension   screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the 800x600 frame; on a 1920x1080 screen it lands at (560, 240).
        frame.setLocation((screenSize.width - frame.getSize().width) / 2,
                          (screenSize.height - frame.getSize().height) / 2);
        frame.setVisible(true);
    }

    //--------------------------------------------------------------------------
    private void initParameter() {
        ConfigMgr cmgr = m_service.getConfigManager();
        String sHelpFile = "";
        String sPanelAStateClientType = "";
        String userid = "";
        String username = "";
        String fac = "";
        String dep = "";
        String email = "";
        String tel = "";
        String pwd = "";
        String checkWaferSetting = "";
        String SubLotType_PROD = "";
        String SubLotType_QUAL = "";
        String SubLotType_TQUL = "";
        String SubLotType_DEV = "";
        String SubLotType_SCRAP = "";
        String SubLotType_LEGACY = "";
        String SubLotType_DEV_LEGACY = "";
        String MandadoryWaferShippingCategories = "";
        String ErfListMaxRecs= "";
	    String lrGeneration = "no";

        // Every read is inside this try, so if one throws, that value and all later ones keep the
        // defaults initialized above, and the config setters below still run.
        try {
            userid = getParameter("USERID", "");
            username = getParameter("USERNAME", "");
            fac = getParameter("FAC", "");
            tel = getParameter("TEL", "");
            dep = getParameter("DEPARTMENT", "");
            email = getParameter("EMAIL", "");
            pwd = getParameter("PWD", "");
            sHelpFile = getParameter("HelpFile", "");
            m_sErfsaRegistry = getParameter("ErfsaRegistry", "");
            sPanelAStateClientType = getParameter("PanelAStateClientType", "");
            // The default "Yes" keeps the wafer setting check on when the parameter is missing.
            checkWaferSetting     = getParameter("EFSA.CheckWaferSetting", "Yes");
            // production sublot types
            SubLotType_PROD       = getParameter("EFSA.SubLotType_PROD", "");
            SubLotType_QUAL       = getParameter("EFSA.SubLotType_QUAL", "");
            SubLotType_TQUL       = getParameter("EFSA.SubLotType_TQUL", "");
            SubLotType_DEV        = getParameter("EFSA.SubLotType_DEV", "");
            SubLotType_SCRAP      = getParameter("EFSA.SubLotType_SCRAP", "");
            // legacy sublot types
            SubLotType_LEGACY     = getParameter("EFSA.SubLotType_LEGACY", "");
            SubLotType_DEV_LEGACY = getParameter("EFSA.SubLotType_DEV_LEGACY", "");
            // mandatory wafer shipping categories
            MandadoryWaferShippingCategories = getParameter("EFSA.MandadoryWaferShippingCategories", "");
            ErfListMaxRecs = getParameter("EFSA.GUI.ErfList.MaxRecs", "100");
            lrGeneration = getParameter("EFSA.GUI.Autosetup.Usage.ERSAutoLRGeneration", "No");

        }
        catch (NumberFormatException nfe) {
            logger.error("Problem in reading LogLevel",nfe);
        }
        catch(Exception permissionExp) {
            logger.error("Problem in asserting permissions", permissionExp);
            permissionExp.printStackTrace();
        }

        cmgr.setHelpFile(sHelpFile);
        cmgr.setPanelAStateClientType(sPanelAStateClientType);
        // wafer setting check is disabled only if the parameter starts with "N"
        cmgr.setCheckWaferSetting(!checkWaferSetting.toUpperCase().startsWith(N.substring(0)));
        // production sublot types
        cmgr.parseProductionSubLotTypes("EFSA.SubLotType_PROD", SubLotType_PROD);
        cmgr.parseProductionSubLotTypes("EFSA.SubLotType_QUAL", SubLotType_QUAL);
        cmgr.parseProductionSubLotTypes("EFSA.SubLotType_TQUL", SubLotType_TQUL);
        cmgr.parseProductionSubLotTypes("EFSA.SubLotType_DEV", SubLotType_DEV);
        cmgr.parseProductionSubLotTypes("EFSA.SubLotType_SCRAP", SubLotType_SCRAP);
        // legacy sublot types
        cmgr.parseProductionSubLotTypes("EFSA.SubLotType_LEGACY", SubLotType_LEGACY);
        cmgr.parseProductionSubLotTypes("EFSA.SubLotType_DEV_LEGACY", SubLotType_DEV_LEGACY);
        // mandatory wafer shipping categories
        cmgr.parseMandatoryWaferShippingCategories(MandadoryWaferShippingCategories);
        // list max recs
        cmgr.setErfListMaxRecs(ErfListMaxRecs);
        //automatic generation of LRs
        cmgr.setErsAutoLRGenerationEnabled("yes".equalsIgnoreCase(lrGeneration));
        // enable EFR dynamic branch
        cmgr.setEnableErfDynamicBranch("yes");
        // get array information for hash data
        cmgr.parseArrayStr(getParameter("EFSA.MasterData.Enabled", null),
                                        ConfigMgr.HashDestination.MASTERDATASERVICE);
        // non-std photo layer enabler
        cmgr.setNonStdPhotoLayerEnabled(true);

        // task-form template state names
        Map<String, String> stateNames = new HashMap<>();
        // Review
        stateNames.put("EFSA.WF.Task.Review.Approve.State",              "APPROVED");
        stateNames.put("EFSA.WF.Task.Review.Reject.State",               "DISAPPROVED");
        // Module approval
        stateNames.put("EFSA.WF.Task.ModuleApprove.Approve.State",       "APPROVED");
        stateNames.put("EFSA.WF.Task.ModuleApprove.Reject.State",        "DISAPPROVED");
        // Setup execution
        stateNames.put("EFSA.WF.Task.SetupExecute.SetupDone.State",      "APPROVED");
        stateNames.put("EFSA.WF.Task.SetupExecute.Reject.State",         "DISAPPROVED");
        // Setup buddy check
        stateNames.put("EFSA.WF.Task.SetupBuddyCheck.Approve.State",     "CHECK OK");
        stateNames.put("EFSA.WF.Task.SetupBuddyCheck.Reject.State",      "DISAPPROVED");
        // CS cleanup for cancellation
        stateNames.put("EFSA.WF.Task.CleanupCancel.CleanupDone.State",   "CLEANUP DONE");
        // CS cleanup for termination
        stateNames.put("EFSA.WF.Task.CleanupTerminate.CleanupDone.State","TERMINATION DONE");

        //Finally: Store the task-form template state names into the ConfigManager
        cmgr.setTaskformTemplateStateNames(stateNames);

        // The session user is built from the parameters read above; any that were not supplied
        // stay empty strings.
        SessionUser su = new SessionUser(userid,fac);
        su.setName(username);
        su.setTel(tel);
        su.setEmail(email);
        su.setDepartment(dep);
        su.setPassword(pwd);
        // Every user starts with plain user rights; higher rights are added only by the check
        // below.
        su.setAsUser();
        // super-user and admin rights only with EFSA.Rights=all, as the portal's GUI.Param.EFSA.Rights
        if ("all".equalsIgnoreCase(getParameter("EFSA.Rights", ""))) {
            su.setAsSuperUser();
            su.setAsAdmin();
        }
        // The department always ends up as "CE", replacing the DEPARTMENT value set a few lines
        // above.
        su.setDepartment("CE");

        m_service.setSessionUser(su);
        // Runs after the session user is stored, and fills the ConfigMgr start fields from the
        // optional start parameters.
        evaluateStartParameter();
    }

    /**
     * Returns true for any present parameter, including an empty one; only an absent key gives
     * null and false.
     */
    private boolean containsKey(String key) {
        String val = this.getParameter(key, null);
        return (val != null);
    }

    private void evaluateStartParameter() {
        ConfigMgr cmgr = m_service.getConfigManager();
        String val = "";
        // Cleared first so that any start parameter not supplied is left in its reset state rather
        // than an earlier value.
        cmgr.resetStartParameter();
        // get start method
        if( containsKey("method") ) {
            val = this.getParameter("method", null);
            cmgr.setStartMethod(val);
        }
        // get start name
        if( containsKey("name") ) {
            val = this.getParameter("name", null);
            cmgr.setStartName(val);
        }
        // get start ERF-ID
        if( containsKey("erfid") ) {
            val = this.getParameter("erfid", null);
            try {
                // A non-numeric erfid such as "abc" is stored as -1 and logged, and evaluation
                // goes on with the remaining keys.
                cmgr.setStartErfid(Integer.parseInt(val));
            } catch(NumberFormatException nfe) {
                cmgr.setStartErfid(-1);
                logger.error("evaluateStartParameter(): erfid="+val+" is not a number --> "+nfe.toString());
            }
        }
        // get start specification
        if( containsKey("specid") ) {
            val = this.getParameter("specid", null);
            cmgr.setStartSpecid(val);
        }
        // get start specification revision
        if( containsKey("specrev") ) {
            val = this.getParameter("specrev", null);
            cmgr.setStartSpecRev(val);
        }
        // get start parent specification
        if( containsKey("parentspecid") ) {
            val = this.getParameter("parentspecid", null);
            cmgr.setStartMainSpecid(val);
        }
        // get start parent specification revision
        if( containsKey("parentspecrev") ) {
            val = this.getParameter("parentspecrev", null);
            cmgr.setStartMainSpecRev(val);
        }
        logger.info("AppletErfsaMain CfgrMgrs StartParameter: "+cmgr.startParameterToString());
    }

    //--------------------------------------------------------------------------
    private void initRMIConnection(){
        logger.info("initRMIConnection");
        try{
            logger.info("ErfsaRegistry=" + m_sErfsaRegistry);
            // If the lookup throws, the two registrations below are skipped, m_ErfsaServer stays
            // null and the error is only logged.
            m_ErfsaServer=(EMServiceInterface)Naming.lookup(m_sErfsaRegistry);
            // Registers this applet as the service's server and help environment, which is how
            // getServerInterface, help and the clipboard methods are reached.
            m_service.setRMIServer(this);
            m_service.setHelpServer(this);
            logger.info("Successfully Located the server.");
        }
        catch(Exception ex){
            logger.error("initRMIConnection",ex);
        }
    }

    /**
     * The system look and feel is set here, before init creates any Swing component, so every
     * component uses it.
     */
    public AppletErfsaMain(){
        logger.info("AppletErfsaMain");
        try{
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch(Exception ex){
            logger.error("AppletErfsaMain :", ex);
        }
    }


    /**
     * Returns null when the lookup in initRMIConnection failed.
     */
    public EMServiceInterface getServerInterface(){
        return m_ErfsaServer;
    }

    public void stop() {
        logger.info("stop");
    }

    public void destroy() {
        logger.info("destroy");
    }

    /**
     * Builds the help URL from the code base's protocol, host and port plus the HelpFile path,
     * then opens it in a new browser window.
     */
    public void help(){
        logger.info("help");
        try{
            URL url=getCodeBase();
            logger.debug("codebase = "+url);
            URL urlhelp = new URL(url.getProtocol(),
                                  url.getHost(),
                                  url.getPort(),
                                  m_service.getConfigManager().getHelpFile());
            logger.debug("urlhelp = "+urlhelp);
            getAppletContext().showDocument(urlhelp,"_blank");
        }
        catch(MalformedURLException e){
            logger.error("help",e);
        }
    }

    public void showFile(String file){
        showFile(file, false);
    }

    public void showFile(String file, boolean bIsComplete){
        logger.info("showFile s = " + file + ", bIsComplete=" + bIsComplete);
        try{
            URL codebase=getCodeBase();
            logger.debug("codebase = "+codebase);
            URL url;
            if( bIsComplete)
                url=new URL(file);
            else
                url=new URL(codebase.getProtocol(),codebase.getHost(),codebase.getPort(),file);
            logger.debug("url = "+url);
            getAppletContext().showDocument(url,"_blank");
        }
        catch(MalformedURLException e){
            logger.error("help",e);
        }
    }

    /**
     * copyToClipboard
     *
     * @param contents Transferable
     */
    public boolean copyToClipboard(Transferable contents){
        // Sets this applet as the clipboard owner, and the lostOwnership callback does nothing.
        try{
            Clipboard clipboard = getToolkit().getSystemClipboard();
            clipboard.setContents(contents, this);
            return true;
        }
        catch(AccessControlException ace){
            // Thrown when the security policy denies clipboard access; the user is told, and false
            // is returned.
            JOptionPane.showMessageDialog(this,
                    "Due to a security problem Erfsa doesnt has access to your clipboard. Please install the java-policy-files.",
                    "Clipboard Error", JOptionPane.PLAIN_MESSAGE);
            logger.error("copyToClipboard",ace);
            return false;
        }

    }

    /**
     * Resolves each path against the code base's protocol, host and port and copies the URLs, one
     * per line with a trailing newline. One malformed path returns false without copying anything,
     * and an empty vector copies an empty string.
     */
    public boolean copyToClipboard(Vector paths){
        URL url=getCodeBase();
        logger.debug("codebase = "+url);

        StringBuffer sb=new StringBuffer("");
        try{
            for(int i=0;i<paths.size();i++){
                // Reassigning url does not change the result, because only its protocol, host and
                // port are reused on the next pass.
                url=new URL(url.getProtocol(),url.getHost(),url.getPort(),(String)paths.elementAt(i));
                sb.append(url.toString() + "\n");
            }
        }
        catch(MalformedURLException e){
            logger.error("copyToClipboard",e);
            return false;
        }

        return copyToClipboard(new StringSelection(sb.toString()));
    }

    /**
     * @return Transferable
     */
    public java.awt.datatransfer.Transferable getFromClipboard(){
        try{
            Clipboard clipboard=getToolkit().getSystemClipboard();
            // Lot lists are checked before split/merge lots; content in any other flavor returns
            // null.
            Transferable clipData=clipboard.getContents(clipboard);
            if(clipData!=null){
                if(clipData.isDataFlavorSupported(LotListTransferable.myFlavour)){
                    return (LotListTransferable)clipData.getTransferData(LotListTransferable.myFlavour);
                } else if(clipData.isDataFlavorSupported(SplitMergeLotTransferable.myFlavour)){
                    return (SplitMergeLotTransferable)clipData.getTransferData(SplitMergeLotTransferable.myFlavour);
                }
            }
            // Reached only when the clipboard is empty or holds neither lot flavor.
            logger.debug("clipData = "+clipData);
        }
        catch(AccessControlException ace){
            JOptionPane.showMessageDialog(this,
                    "Due to a security problem Erfsa doesnt has access to your clipboard. Please install the java-policy-files.",
                    "Clipboard Error", JOptionPane.PLAIN_MESSAGE);
            logger.error("getFromClipboard",ace);
        }
        catch(Exception e){
            logger.error("getFromClipboard",e);
        }
        return null;
    }

    /**
     * lostOwnership
     *
     * @param clipboard Clipboard
     * @param contents Transferable
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents){
    }

    /**
     * Always returns null, so this environment supplies no UI plug-in.
     */
    public UIPlugInInterface getMyUIPlugIn(){
        return null;
    }

}
