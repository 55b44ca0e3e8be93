/*
 * Builds an abstract window component for the plug-in GUI. It copies site configuration from the
 * plug-in's data store into the service's ConfigMgr, opens documents in a browser and exchanges
 * data through the system clipboard. The constructor hands the window to its service and caches
 * the plug-in interface. readParams then runs the init methods in a fixed order; each fetches one
 * or more GUI.Param keys through getUIPlugIn().getData and forwards the values, raw or converted,
 * to the ConfigMgr. help, showFile and copyToClipboard resolve relative paths against the
 * protocol, host and port of the GUI.Init.URLBase codebase.
 */
package com.jalderia.erfsa.client.gui.window;

import com.jalderia.erfsa.bl.splitting.LotListTransferable;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotTransferable;
import com.jalderia.erfsa.bl.workflow.WorkflowStateHelper;
import com.jalderia.erfsa.client.bl.ConfigMgr;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.IErfsaEnvHelp;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.fabgui.webgui.data.Selector;
import com.jalderia.fabgui.webgui.plugin.UIException;
import com.jalderia.fabgui.webgui.plugin.UIPlugInInterface;
import com.jalderia.fabgui.webgui.plugin.UIWindow;
import com.jalderia.fabgui.webgui.service.StyleManager;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessControlException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class ErfsaWindow extends UIWindow implements IErfsaEnvHelp, ClipboardOwner
{
	private static final long serialVersionUID = 1L;
	 
	// Fallback value for the wafer-check setting; initCheckWafer treats an empty setting as this
	// value, which disables the check.
	private static final String N = "N";
	// Prefix that marks a configured help file as an absolute URL rather than a path to resolve
	// against the codebase.
	private static final String HTTP = "http";
	
	// Each window owns its own service instance, and every init method writes into that service's
	// ConfigMgr.
	protected ErfsaService service = new ErfsaService(); 
    // Set only by initRights; stays false unless the Rights parameter equals "all" in any letter
    // case.
    protected boolean allRights = false;
    
    // Cached in the constructor and returned by getMyUIPlugIn; stays null if the plug-in lookup
    // failed there, while the other methods call getUIPlugIn() again each time.
    private UIPlugInInterface plugInIfc;
    
    /* LOGGER */
    private Logger logger = LoggerFactory.getLogger(ErfsaWindow.class);
    
    // The service is linked to this window before the plug-in lookup, so the link exists even when
    // that lookup fails.
    public ErfsaWindow(Selector sel)
    {
        super(sel);
        service.setHelpServer(this);
        super.setOpaque(false);
        // A UIException here is only logged and construction continues, leaving plugInIfc null.
        try {
        	plugInIfc = getUIPlugIn();
		} catch (UIException e) {
            logger.error("Constructor", e);
		}
    }
    
    // Returns the interface cached at construction, not a fresh lookup, so it can be null.
    @Override
	public UIPlugInInterface getMyUIPlugIn() {
    	return plugInIfc;
    }
    
    // Opens the configured help file in a new browser target; any URL or plug-in error is logged
    // and the call returns quietly.
    @Override
    public void help()
    {
        logger.info("help");
        try
        {
        	URL codebase = (URL) getUIPlugIn().getData("GUI.Init.URLBase");
			logger.debug("codebase = " + codebase);
        	String helpfile = service.getConfigManager().getHelpFile();
        	logger.info("help: helpfile=" + helpfile);
        	URL urlhelp = null;
        	// A relative help path is used only when a codebase exists and the path does not start
        	// with "http"; otherwise the help file must already be a complete URL.
        	if (codebase != null && !helpfile.startsWith(HTTP)) {
	        	urlhelp = new URL(codebase.getProtocol(), codebase.getHost(), codebase.getPort(), helpfile);
        	}
        	else {
        		urlhelp = new URL(helpfile);
        	}
        	logger.info("urlhelp = " + urlhelp);
        	// "_blank" asks the plug-in to open the document in a new browser window or tab.
        	getUIPlugIn().showDocument("Browser", "_blank", urlhelp);
        } 
        catch(MalformedURLException e)
        {
        	logger.error("help", e);
        }
        catch(UIException ex)
        {
           logger.error("help", ex);
        }
    }

    @Override
    public void showFile(String s)
    {
       showFile(s, false);
    }

    // bIsComplete true means s is already a full URL; false means s is a file path placed on the
    // codebase host, as in help.
    @Override
    public void showFile(String s, boolean bIsComplete)
    {
    	logger.info("showFile s=" + s + ", complete=" + bIsComplete);
    	try
        {
        	URL url;
        	if (bIsComplete) {
        		url = new URL(s);
        	}
        	else {
	        	URL codebase = (URL) getUIPlugIn().getData("GUI.Init.URLBase");
				logger.debug("codebase = " + codebase);
	    		// Unlike help, there is no null check on the codebase here, so the relative branch
	    		// depends on GUI.Init.URLBase being set.
	    		url = new URL(codebase.getProtocol(), codebase.getHost(), codebase.getPort(), s);
        	}
            logger.debug("url = " + url);
            getUIPlugIn().showDocument("Browser", "_blank", url);
        } 
        catch(MalformedURLException e)
        {
             logger.error("showFile", e);
        }
        catch (UIException ex)
        {
              logger.error("showFile", ex);
        }
    }

    // Turns each path in the vector into an absolute URL on the codebase host and copies them to
    // the clipboard as one text block. It returns false if any URL fails, and then nothing is
    // copied.
    @Override
    public boolean copyToClipboard(Vector v)
    {
        String s = "";
        try
        {
        	URL codebase = (URL) getUIPlugIn().getData("GUI.Init.URLBase");
            for(int i = 0; i < v.size(); i++)
            {
                URL url = new URL(codebase.getProtocol(), codebase.getHost(), codebase.getPort(), (String)v.elementAt(i));
                // Every URL, including the last, is followed by a newline; an empty vector copies
                // an empty string.
                s += url.toString() + "\n";
            }
        }
        catch (Exception e)
        {
        	logger.error("copyToClipboard", e);
            return false;
        }

        // The assembled text goes through the Transferable overload, so clipboard access errors
        // are handled in one place.
        return copyToClipboard(new StringSelection(s));
    }

    // Returns true when the system clipboard accepted the contents; only AccessControlException is
    // caught, and it shows a dialog to the user before returning false.
    @Override
    public boolean copyToClipboard(Transferable t)
    {
        try
        {
            Clipboard clipboard = getToolkit().getSystemClipboard();
            // Registering this window as owner means the clipboard calls lostOwnership here when
            // other contents replace ours.
            clipboard.setContents(t, this);
            return true;
        }
        catch (AccessControlException ace)
        {
            JOptionPane.showMessageDialog( this, 
					   "Due to a security problem Erfsa doesnt has access to your clipboard. Please install the java-policy-files.", 
					   "Clipboard Error",
					   JOptionPane.PLAIN_MESSAGE );
            logger.error("copyToClipboard", ace);
            
            return false;
        }
    }

    // Nothing is kept about copied contents, so losing ownership needs no cleanup.
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
        // do nothing!
    }

    // Returns the clipboard contents only when they carry one of the two known custom flavours,
    // checked in a fixed order; anything else, an empty clipboard or a failure yields null.
    @Override
    public Transferable getFromClipboard()
    {
        try
        {
            Clipboard clipboard = getToolkit().getSystemClipboard();
			// The clipboard object itself is passed as the requestor argument that getContents
			// expects.
			Transferable clipData = clipboard.getContents(clipboard);
			if (clipData != null) {
				// A lot list wins over a split/merge lot when the contents support both flavours.
				// Each flavour is checked for null first, because isDataFlavorSupported cannot
				// test a missing flavour.
				if ((LotListTransferable.myFlavour != null) && 
				     clipData.isDataFlavorSupported(LotListTransferable.myFlavour)) {
					return (LotListTransferable) clipData.getTransferData(LotListTransferable.myFlavour);
				} else if ( (SplitMergeLotTransferable.myFlavour != null) && 
					         clipData.isDataFlavorSupported(SplitMergeLotTransferable.myFlavour)) {
					return (SplitMergeLotTransferable) clipData.getTransferData(SplitMergeLotTransferable.myFlavour);
				}
			}
            // Reached only when no known flavour matched, so the log shows what the clipboard
            // actually held.
            logger.debug("clipData = " + clipData);
        }
        catch (AccessControlException ace)
        {
        	   JOptionPane.showMessageDialog( this, 
						   "Due to a security problem Erfsa doesnt has access to your clipboard. Please install the java-policy-files.", 
						   "Clipboard Error",
						   JOptionPane.PLAIN_MESSAGE );
           logger.error("getFromClipboard", ace);
        }
        catch (Exception ex)
        {
           logger.error("getFromClipboard", ex);
        }
        // Callers must handle null, which covers empty, unknown and inaccessible clipboard
        // contents alike.
        return null;
    }
    
    /**
     * Applies the given start spec parameters and sets the start method to SPECEDIT.
     */
	protected void applyParams(String specid, String specrev, String mainspecid, String mainspecrev) throws UIException {
		logger.info("applyParams: ");
       
        // A null argument keeps whatever start value the ConfigMgr already holds, so callers can
        // override just some of the four spec fields.
        if (specid != null) {
     	   service.getConfigManager().setStartSpecid(specid);
        }
        if (specrev != null) {
     	   service.getConfigManager().setStartSpecRev(specrev);
        }
        if (mainspecid != null) {
     	   service.getConfigManager().setStartMainSpecid(mainspecid);
        }
        if (mainspecrev != null) {
     	   service.getConfigManager().setStartMainSpecRev(mainspecrev);
        }
        // Set whether or not any spec value was given, so a call with all nulls still switches the
        // start method.
        service.getConfigManager().setStartMethod("SPECEDIT");
	}

    // Runs the init methods in a fixed sequence; most of them only forward one or more GUI.Param
    // values to the ConfigMgr.
    protected void readParams()
    {
    	logger.info("readParams ");
       // A single try covers all calls, so a UIException from any init method skips every init
       // after it, and those settings keep their earlier values.
       try
       {
            // initStyles in this list declares no UIException; all other calls can abort the
            // sequence at the first plug-in failure.
            initHelpFile();
            initSplitLevel();
            initRecipeParameters();
            initEnableContaminationCheck();
            initEnableErfAdminReviewAutoApprove();
            initEnableErfDynamicBranch();
            initEnableErfResubmitAfterCancel();
            initEnableErfWaferAllocationChangeOnlyNoSubmit();
            initEnableErfTypeEngineeringRemoval();
            initChecklists();
            initERSRecipe();
            
            initClientTypes();
            initRights();
            initStyles();
            initURLParams();
            initCheckWafer();
            initSubLotTypes();
            initRecipeHandling();
            initAutoSetup();
            initLotAttach();
            initRouteSelection();
            
            initShipDelay();
            initValidation();
            initRMSCheck();
            initMasterDataServices();
            initQTimes();
            
            initDiffService();
            initDiffStyleSheet();
            
            initErfListMaxRecs();
            initTaskformTemplateStateNames();
            
            initPORProcessing();
            
            initMainPDVersioning();
            
            initRecipeResolve();
            
        }
		catch (UIException e) {
    	   logger.error("readParams, Problem in reading params from plugin", e);
        }
    }
    
    // Stores the diff style sheet only when the key is present; absent leaves the ConfigMgr
    // unchanged, with only the info log noting the value.
    private void initDiffStyleSheet() throws UIException {
    	String key = "GUI.Param.EFSA.StyleSheetDiff";
    	String sKeyStyleSheetDiff = (String) getUIPlugIn().getData(key);
    	logger.info("+ + + initDiffStyleSheet: key=" + key + ", sKeyStyleSheetDiff=" + sKeyStyleSheetDiff);
    	if (sKeyStyleSheetDiff != null) {
    		service.getConfigManager().setStyleSheetDiff(sKeyStyleSheetDiff);
    	}
    }
    
    // Reads six independent diff settings; each missing one only logs a warning and leaves its
    // ConfigMgr value untouched, so later settings are still read.
    private void initDiffService() throws UIException {
    	String sXDiffService = (String) getUIPlugIn().getData("GUI.Param.EFSA.XDiffService");
        if (sXDiffService != null) {
     	   service.getConfigManager().setXDiffService(sXDiffService);
        }
        else {
     	   logger.warn("initDiffService: Parameter GUI.Param.EFSA.XDiffService not set! No XMLDiff will be available.");
        }
        String sXDiffFilterLoc = (String) getUIPlugIn().getData("GUI.Param.EFSA.XDiffFilterLocation");
        if (sXDiffFilterLoc != null) {
     	   service.getConfigManager().setXDiffFilterLocation(sXDiffFilterLoc);
        }
        else {
     	   logger.warn("readParams: Parameter EFSA.XDiffFilterLocation not set! No XMLDiff will be available.");
        }
        String sXDiffFilterChainIn = (String) getUIPlugIn().getData("GUI.Param.EFSA.XDiffFilterChainIn");
        if (sXDiffFilterChainIn != null) {
     	   // The comma-separated filter chain is split by Helper.str2Vector and passed on as a
     	   // String array, keeping its order.
     	   Vector<String> list = Helper.str2Vector(sXDiffFilterChainIn, ",");
     	   service.getConfigManager().setXDiffFilterChainIn(list.toArray(new String[list.size()]));
        }
        else {
     	   logger.warn("readParams: Parameter EFSA.XDiffFilterChainIn not set! No XMLDiff will be available.");
        }
        String sXDiffFilterChainOut = (String) getUIPlugIn().getData("GUI.Param.EFSA.XDiffFilterChainOut");
        if (sXDiffFilterChainOut != null) {
     	   Vector<String> list = Helper.str2Vector(sXDiffFilterChainOut, ",");
     	   service.getConfigManager().setXDiffFilterChainOut(list.toArray(new String[list.size()]));
        }
        else {
     	   logger.warn("readParams: Parameter EFSA.XDiffFilterChainOut not set! No XMLDiff will be available.");
        }
        String sXDiffSpecCond = (String) getUIPlugIn().getData("GUI.Param.EFSA.XDiffSpecCondition_1");
        if (sXDiffSpecCond != null) {
     	   service.getConfigManager().setXDiffSpecCond(sXDiffSpecCond);
        }
        else {
     	   logger.warn("readParams: Parameter EFSA.XDiffSpecCondition_1 not set!");
        }
        String sXDiffSpConErrMsg = (String) getUIPlugIn().getData("GUI.Param.EFSA.XDiffSpecCondErrMsg_1");
        if (sXDiffSpConErrMsg != null) {
     	   service.getConfigManager().setXDiffSpConErrMsg(sXDiffSpConErrMsg);
        }
        else {
     	   logger.warn("readParams: Parameter EFSA.XDiffSpecCondErrMsg_1 not set!");
        }
    }

    
    // Passes the raw value, possibly null, to parseArrayStr, which files the parsed entries under
    // the MAINPDTYPES destination.
    private void initRouteSelection() throws UIException {
    	String mainPDTypes = (String) getUIPlugIn().getData("GUI.Param.EFSA.RouteSelection.MainPDTypes");
    	service.getConfigManager().parseArrayStr(mainPDTypes, ConfigMgr.HashDestination.MAINPDTYPES);
	}

    // Unlike most init methods, each of these four values is forwarded even when null, so the
    // ConfigMgr setters receive absent keys as null.
    private void initLotAttach() throws UIException {
    	
    	// The restricted lot-count list is parsed into the RESTRICTEDSLT destination, and its
    	// tolerance is stored separately as the raw string.
    	String restrictedSLTs = (String) getUIPlugIn().getData("GUI.Param.EFSA.RestrictedLotCount");
    	service.getConfigManager().parseArrayStr(restrictedSLTs, ConfigMgr.HashDestination.RESTRICTEDSLT); 
    	
    	String restrictedSLTTolerance = (String) getUIPlugIn().getData("GUI.Param.EFSA.RestrictedLotCountTolerance");
    	service.getConfigManager().setRestrictedSLTTolerance(restrictedSLTTolerance);
    	
    	String showRemainingLotCount = (String) getUIPlugIn().getData("GUI.Param.EFSA.ShowRemainingLotCount");
    	service.getConfigManager().setShowRemainingLotCount(showRemainingLotCount);
    	
    	String lotFamilyRegex = (String) getUIPlugIn().getData("GUI.Param.EFSA.LotFamilyRegex");
    	service.getConfigManager().setLotFamilyRegex(lotFamilyRegex);
	}

	// Reads CSV storage locations, GUI edit flags and photo-layer and carrier checks for
	// auto-setup.
	private void initAutoSetup() throws UIException {
    	/* Locations */
	    String para = (String) getUIPlugIn().getData("GUI.Param.EFSA.Location.CsvSave");
	    // Blank locations are never stored; the error log carries the raw value so a null and a
	    // whitespace setting can be told apart.
	    if (!Helper.isStrBlank(para)) {
	 	   service.getConfigManager().setLocation_CsvSave(para);
	    }
	    else {
	 	   logger.error("Error reading site config parameter GUI.Param.EFSA.Location.CsvSave" + "val=" + para );
	    }
	    para = (String) getUIPlugIn().getData("GUI.Param.EFSA.Location.CsvBackup");
	    if (!Helper.isStrBlank(para)) {
	 	   service.getConfigManager().setLocation_CsvBackup(para);
	    }
	    else {
	 	   logger.error("Error reading site config parameter GUI.Param.EFSA.Location.CsvBackup" + "val=" + para );
	    }
	    
	    /* GUI */
	    para = (String) getUIPlugIn().getData("GUI.Param.EFSA.GUI.Autosetup.Usage.ERSAutoLRGeneration");
	    // These flags are true only for "Yes" in any letter case; a missing key or any other text,
	    // such as "Y" or "true", gives false.
	    service.getConfigManager().setErsAutoLRGenerationEnabled("Yes".equalsIgnoreCase(para));
	    
	    para = (String) getUIPlugIn().getData("GUI.Param.EFSA.GUI.Autosetup.Usage.CarrierCategoryEditable");
	    service.getConfigManager().setCarrierCategoryEditable("Yes".equalsIgnoreCase(para));
	    
	    para = (String) getUIPlugIn().getData("GUI.Param.EFSA.GUI.Autosetup.Usage.PhotoLayerEditable");
	    service.getConfigManager().setPhotoLayerEditable("Yes".equalsIgnoreCase(para));
	    
	    para = (String) getUIPlugIn().getData("GUI.Param.EFSA.GUI.Autosetup.Usage.ReworkEditable");
	    service.getConfigManager().setReworkEditable("Yes".equalsIgnoreCase(para));
	    
	    /** Checks */
	    para= (String) getUIPlugIn().getData("GUI.Param.EFSA.Autosetup.Validation.PhotoLayer.MandatoryModules");
	    // Module lists are passed on as raw strings, null included, for the ConfigMgr to
	    // interpret.
	    service.getConfigManager().setPhotoLayerMandatoryModules(para);
	    
	    para= (String) getUIPlugIn().getData("GUI.Param.EFSA.Autosetup.Validation.PhotoLayer.OptionalModules");
	    service.getConfigManager().setPhotoLayerOptionalModules(para);
	    
	    para= (String) getUIPlugIn().getData("GUI.Param.EFSA.Autosetup.Validation.CarrierCategory.DummySkip");
	    // An explicit if/else with the same rule as the GUI flags: only "yes" in any case enables
	    // the dummy-skip check.
	    if("yes".equalsIgnoreCase(para)) {
	    	service.getConfigManager().setCheckDummySkipCarrierCategory(true);
	    } else {
	    	service.getConfigManager().setCheckDummySkipCarrierCategory(false);
	    }
	    
	}

	// Copies the start parameters into the ConfigMgr; a missing key leaves that start value
	// unchanged.
	private void initURLParams() throws UIException {
		logger.info("initURLParams: ");
       String key = "GUI.Param.specid";
       String val = (String) getUIPlugIn().getData(key);
       if (val != null) {
    	   service.getConfigManager().setStartSpecid(val);
       }
       key ="GUI.Param.erfid";
       val = (String) getUIPlugIn().getData(key);
       // Only erfid is converted to a number; a value like "12a" makes Integer.valueOf throw,
       // which is logged as a warning, leaves the start erf id unset and lets the remaining keys
       // still be read.
       try {
    	   if (val != null) {
    		   service.getConfigManager().setStartErfid(Integer.valueOf(val));
    	   }
       }
       catch (Exception e) {
    	   logger.warn("initURLParams: cannot perform the erfid=" + val, e);
       }
       key = "GUI.Param.specrev";
       val = (String) getUIPlugIn().getData(key);
       if (val != null) {
    	   service.getConfigManager().setStartSpecRev(val);
       }
       key = "GUI.Param.parentspecid";
       val = (String) getUIPlugIn().getData(key);
       if (val != null) {
    	   service.getConfigManager().setStartMainSpecid(val);
       }
       key = "GUI.Param.parentspecrev";
       val = (String) getUIPlugIn().getData(key);
       if (val != null) {
    	   service.getConfigManager().setStartMainSpecRev(val);
       }
       key = "GUI.Param.method";
       val = (String) getUIPlugIn().getData(key);
       if (val != null) {
    	   service.getConfigManager().setStartMethod(val);
       }
       key = "GUI.Param.name";
       val = (String) getUIPlugIn().getData(key);
       if (val != null) {
    	   service.getConfigManager().setStartName(val);
       }
    }

	// Sets the help file only when configured; help later requires a non-null value here or an
	// earlier default in the ConfigMgr.
	private void initHelpFile() throws UIException
    {
        String sKeyHelp = "GUI.Param.EFSA.HelpFile";
        String sHelp = (String) getUIPlugIn().getData(sKeyHelp);
        if (sHelp != null) {
     	   service.getConfigManager().setHelpFile(sHelp);
        }
    }
    
    private void initSplitLevel() throws UIException
    {
        String sKeySplitLevel = "GUI.Param.EFSA.SplitLevel";
        String sSplitLevel = (String) getUIPlugIn().getData(sKeySplitLevel);
        if (sSplitLevel != null) {
     	   service.getConfigManager().setSplitLevel(sSplitLevel);
        }
    }
    
    private void initEnableContaminationCheck() throws UIException
    {
        String sKeyEnableContaminationCheck = "GUI.Param.EFSA.EnableContaminationCheck";
        String sEnableContaminationCheck = (String) getUIPlugIn().getData(sKeyEnableContaminationCheck);
        if (sEnableContaminationCheck != null) {
     	   service.getConfigManager().setEnableContaminationCheck(sEnableContaminationCheck);
        }
    }
    
    private void initEnableErfAdminReviewAutoApprove() throws UIException
    {
        String sKeyEnableErfAdminReviewAutoApprove = "GUI.Param.EFSA.EnableErfAdminReviewAutoApprove";
        String sEnableErfAdminReviewAutoApprove = (String) getUIPlugIn().getData(sKeyEnableErfAdminReviewAutoApprove);
        if (sEnableErfAdminReviewAutoApprove != null) {
     	   service.getConfigManager().setEnableErfAdminReviewAutoApprove(sEnableErfAdminReviewAutoApprove);
        }
    }
       
    private void initEnableErfDynamicBranch() throws UIException
    {
        String sKeyEnableErfDynamicBranch = "GUI.Param.EFSA.EnableErfDynamicBranch";
        String sEnableErfDynamicBranch = (String) getUIPlugIn().getData(sKeyEnableErfDynamicBranch);
        if (sEnableErfDynamicBranch != null) {
     	   service.getConfigManager().setEnableErfDynamicBranch(sEnableErfDynamicBranch);
        }
    }
       
    private void initEnableErfResubmitAfterCancel() throws UIException
    {
        String sKeyEnableErfResubmitAfterCancel = "GUI.Param.EFSA.EnableErfResubmitAfterCancel";
        String sEnableErfResubmitAfterCancel = (String) getUIPlugIn().getData(sKeyEnableErfResubmitAfterCancel);
        if (sEnableErfResubmitAfterCancel != null) {
     	   service.getConfigManager().setEnableErfResubmitAfterCancel(sEnableErfResubmitAfterCancel);
        }
    }
    
    private void initEnableErfWaferAllocationChangeOnlyNoSubmit() throws UIException
    {
        String sKeyEnableErfWaferAllocationChange = "GUI.Param.EFSA.EnableErfWaferAllocationChangeOnlyNoSubmit";
        String sEnableErfWaferAllocationChangeOnlyNoSubmit = (String) getUIPlugIn().getData(sKeyEnableErfWaferAllocationChange);
        if (sEnableErfWaferAllocationChangeOnlyNoSubmit != null) {
     	   service.getConfigManager().setEnableErfWaferAllocationChangeOnlyNoSubmit(sEnableErfWaferAllocationChangeOnlyNoSubmit);
        }
    }
    
    private void initEnableErfTypeEngineeringRemoval() throws UIException
    {
        String sKeyEnableErfTypeEngineeringRemoval = "GUI.Param.EFSA.EnableErfTypeEngineeringRemoval";
        String p_enableErfTypeEngineeringRemoval = (String) getUIPlugIn().getData(sKeyEnableErfTypeEngineeringRemoval);
        if (p_enableErfTypeEngineeringRemoval != null) {
     	   service.getConfigManager().setEnableErfTypeEngineeringRemoval(p_enableErfTypeEngineeringRemoval);
        }
    }
    
    // Tuning is stored only when the key is present, whereas the litho flag is forwarded even when
    // null.
    private void initRecipeParameters() throws UIException {
    	String key = "GUI.Param.EFSA.EnableRecipeParameterTuning";
        String sEnableRecipeParameterTuning = (String) getUIPlugIn().getData(key);
        if (sEnableRecipeParameterTuning != null) {
     	   service.getConfigManager().setEnableRecipeParameterTuning(sEnableRecipeParameterTuning);
        }
        key = "GUI.Param.EFSA.EnableLithoRecipeParameters";
        String lithoParametersEnabled = (String) getUIPlugIn().getData(key);
        service.getConfigManager().setLithoParametersEnabled(lithoParametersEnabled);
    }
    
    private void initRecipeHandling() throws UIException
    {
        String generateRecipeNameSpaceKey = "GUI.Param.EFSA.GenerateRecipeNameSpace";
        String generateRecipeNameSpace = (String) getUIPlugIn().getData(generateRecipeNameSpaceKey);
        if (generateRecipeNameSpace!= null) {
     	   service.getConfigManager().setGenerateRecipeNameSpace(generateRecipeNameSpace);
        }
    }

    private void initChecklists()
	throws UIException
    {
        String sUserRolesAllCheckLists = (String)getUIPlugIn().getData("GUI.Param.EFSA.UserRolesAllCheckLists");
		service.getConfigManager().parseArrayStr(sUserRolesAllCheckLists, ConfigMgr.HashDestination.CHECKLIST);
    }

    private void initERSRecipe()
    	throws UIException
    {
        String sUserRolesERSRecipe = (String)getUIPlugIn().getData("GUI.Param.EFSA.UserRolesERSRecipe");
		service.getConfigManager().parseArrayStr(sUserRolesERSRecipe, ConfigMgr.HashDestination.ERSRECIPE);
    }
    
    private void initClientTypes()
            throws UIException
    {
        String sKeyPanelAStateClientTypes = "GUI.Param.EFSA.PanelAStateClientTypes";
        String sPanelAStateClientTypes = (String) getUIPlugIn().getData(sKeyPanelAStateClientTypes);
        if (sPanelAStateClientTypes != null) {
     	   service.getConfigManager().setPanelAStateClientType(sPanelAStateClientTypes);
        }
    }

    // Turns the CheckWaferSetting text into a boolean: "No" or "n" disable the check, while "Yes"
    // or "on" enable it.
    private void initCheckWafer()
            throws UIException
    {
        String sCheckWaferSetting = "GUI.Param.EFSA.CheckWaferSetting";
		// a value starting with "N" (any case) disables the wafer check
		String parVal = (String) getUIPlugIn().getData(sCheckWaferSetting);
		// A null or empty setting becomes "N", so an unconfigured site runs without the wafer
		// check.
		if (Helper.isStrEmpty(parVal)) {
			parVal = N;
		}
		// N.substring(0) is just "N"; upper-casing first makes the prefix test case-insensitive.
		boolean check = !parVal.toUpperCase().startsWith(N.substring(0));
		service.getConfigManager().setCheckWaferSetting(check);
	}
    
    // Each sub-lot type list is parsed under its own name without the GUI.Param. prefix; the
    // shipping categories use their own parser.
    private void initSubLotTypes() throws UIException {
    	String parVal = (String) getUIPlugIn().getData("GUI.Param.EFSA.SubLotType_PROD");
    	service.getConfigManager().parseProductionSubLotTypes("EFSA.SubLotType_PROD", parVal);

    	parVal = (String) getUIPlugIn().getData("GUI.Param.EFSA.SubLotType_QUAL");
    	service.getConfigManager().parseProductionSubLotTypes("EFSA.SubLotType_QUAL", parVal);

    	parVal = (String) getUIPlugIn().getData("GUI.Param.EFSA.SubLotType_TQUL");
    	service.getConfigManager().parseProductionSubLotTypes("EFSA.SubLotType_TQUL", parVal);
    	
    	parVal = (String) getUIPlugIn().getData("GUI.Param.EFSA.SubLotType_DEV");
    	service.getConfigManager().parseProductionSubLotTypes("EFSA.SubLotType_DEV", parVal);
    	
    	parVal = (String) getUIPlugIn().getData("GUI.Param.EFSA.SubLotType_SCRAP");
    	service.getConfigManager().parseProductionSubLotTypes("EFSA.SubLotType_SCRAP", parVal);
    	
    	parVal = (String) getUIPlugIn().getData("GUI.Param.EFSA.SubLotType_LEGACY");
    	service.getConfigManager().parseProductionSubLotTypes("EFSA.SubLotType_LEGACY", parVal);
    
    	parVal = (String) getUIPlugIn().getData("GUI.Param.EFSA.MandadoryWaferShippingCategories");
    	service.getConfigManager().parseMandatoryWaferShippingCategories(parVal);
    }
    
    
    // Style values come from the StyleManager, not from the plug-in data. Missing entries fall
    // back to an empty logo, a null headline, and this component's current background and
    // foreground colours.
    private void initStyles() {
       service.getConfigManager().setLogoImg(StyleManager.getString("EFSA.Style.Image.AMDLogo", ""));
       service.getConfigManager().setErfsaHeadline(StyleManager.getString("EFSA.Style.Headline", null));
       service.getConfigManager().setErfsaBGColor(StyleManager.getColor("EFSA.Style.Color.Bg", getBackground()));
       service.getConfigManager().setErfsaColor(StyleManager.getColor("EFSA.Style.Color.ErfsaColor", getForeground()));
     }

    // Only an exact "all", ignoring case, grants all rights; any other value sets allRights false,
    // and a missing key leaves it as it was.
    private void initRights()
                    throws UIException
    {
            // special rights (administration):
            String sKeyRights = "GUI.Param.EFSA.Rights";
            String sRights = (String) getUIPlugIn().getData(sKeyRights);
            if (sRights != null) {
         	   allRights = sRights.equalsIgnoreCase("all");
         	logger.info("readParams sKeyRights=" + sKeyRights);
         	logger.info("readParams sRights=" + sRights);
            } 
    }
    
    // The ship-delay sub-lot list is parsed first, so the early return below never skips it.
    private void initShipDelay() throws UIException {
    	String shipDelaySLTs = (String) getUIPlugIn().getData("GUI.Param.EFSA.ErfSpec.Validation.ShipDelay.SubLotTypes");
    	service.getConfigManager().parseArrayStr(shipDelaySLTs, ConfigMgr.HashDestination.SHIPDELAYSLT);
    	
    	String shipDelayMaxDays = (String) getUIPlugIn().getData("GUI.Param.EFSA.ErfSpec.Validation.ShipDelay.MaxDays");
    	// A missing or empty max-days value keeps the ConfigMgr's existing limit.
    	if (Helper.isStrEmpty(shipDelayMaxDays)) {
    		return;
    	}
    	// A non-integer such as "7d" throws NumberFormatException, which only logs a warning and
    	// keeps the existing limit.
    	try {
    		Integer maxDays = Integer.valueOf(shipDelayMaxDays);
    		service.getConfigManager().setMaxShipDelayDays(maxDays);
    	}
    	catch (NumberFormatException e) {
    		logger.warn("initShipDelay: value of EFSA.ErfSpec.Validation.ShipDelay.MaxDays is no valid integer.");
    	}
    }
    
    private void initValidation() throws UIException {
    	String tsgUrl = (String) getUIPlugIn().getData("GUI.Param.EFSA.GUI.Validation.TSG.URL");
    	service.getConfigManager().setTroubleshootingGuideUrl(tsgUrl);
    }
    
    // The RMS check is on only for "yes" in any case; a missing key turns it off.
    private void initRMSCheck() throws UIException {
    	String rmsCheckFlag = (String) getUIPlugIn().getData("GUI.Param.EFSA.EnableRMSCheck");
    	service.getConfigManager().setRmsCheckEnabled("yes".equalsIgnoreCase(rmsCheckFlag));
    }
    
    private void initMasterDataServices() throws UIException {
    	String mdServices = (String) getUIPlugIn().getData("GUI.Param.EFSA.MasterData.Enabled");
    	service.getConfigManager().parseArrayStr(mdServices, ConfigMgr.HashDestination.MASTERDATASERVICE);
    	
    	String nonStdPhotoLayer = (String) getUIPlugIn().getData("GUI.Param.EFSA.MasterData.NonStdPhotoLayer.Enabled");
    	service.getConfigManager().setNonStdPhotoLayerEnabled("Yes".equalsIgnoreCase(nonStdPhotoLayer));
    }
    
	// Each Q-time list is parsed into its own HashDestination, and main-flow Q-times are used only
	// for an explicit "yes".
	private void initQTimes() throws UIException {
		String qtActions = (String) getUIPlugIn().getData("GUI.Param.EFSA.QTime.Actions");
		service.getConfigManager().parseArrayStr(qtActions, ConfigMgr.HashDestination.QT_ACTIONS);
		String qtReasonCodes = (String) getUIPlugIn().getData("GUI.Param.EFSA.QTime.ReasonCodes");
		service.getConfigManager().parseArrayStr(qtReasonCodes, ConfigMgr.HashDestination.QT_RESON_CODES);
		
		String qtMsgIDs = (String) getUIPlugIn().getData("GUI.Param.EFSA.QTime.MsgIDs");
		service.getConfigManager().parseArrayStr(qtMsgIDs, ConfigMgr.HashDestination.QT_MSG_IDS);
		
		String qtCriticalities = (String) getUIPlugIn().getData("GUI.Param.EFSA.QTime.Criticalities");
		service.getConfigManager().parseArrayStr(qtCriticalities, ConfigMgr.HashDestination.QT_CRITICALITIES);

    	String useMainFlowQT = (String) getUIPlugIn().getData("GUI.Param.EFSA.QTime.Edit.UseMainFlowQTimes");
		service.getConfigManager().setUseMainFlowQT("yes".equalsIgnoreCase(useMainFlowQT));
	}
	
    // A missing MaxRecs key stores the string "100"; a present value is forwarded unchecked as a
    // string.
    private void initErfListMaxRecs()
        	throws UIException
    {
        String sKeyErfListMaxRecs = "GUI.Param.EFSA.GUI.ErfList.MaxRecs";
        String sErfListMaxRecs = (String) getUIPlugIn().getData(sKeyErfListMaxRecs);
        if (sErfListMaxRecs != null) {
    	   service.getConfigManager().setErfListMaxRecs(sErfListMaxRecs);
        } else {
        	service.getConfigManager().setErfListMaxRecs("100");
        }
    }

    // Collects the ten workflow task state names, keyed by the parameter name without its
    // GUI.Param. prefix, and hands the map to the ConfigMgr.
    private void initTaskformTemplateStateNames()
			throws UIException
	{   
		// All ten keys are put even when getData returns null, since HashMap accepts null values;
		// the loop below relies on that to find unconfigured states.
		Map<String, String> stateNames = new HashMap<>();
		
		stateNames.put("EFSA.WF.Task.Review.Approve.State", (String) getUIPlugIn().getData("GUI.Param.EFSA.WF.Task.Review.Approve.State"));
		stateNames.put("EFSA.WF.Task.Review.Reject.State", (String) getUIPlugIn().getData("GUI.Param.EFSA.WF.Task.Review.Reject.State"));
		stateNames.put("EFSA.WF.Task.ModuleApprove.Approve.State", (String) getUIPlugIn().getData("GUI.Param.EFSA.WF.Task.ModuleApprove.Approve.State"));
		stateNames.put("EFSA.WF.Task.ModuleApprove.Reject.State", (String) getUIPlugIn().getData("GUI.Param.EFSA.WF.Task.ModuleApprove.Reject.State"));
		stateNames.put("EFSA.WF.Task.SetupExecute.SetupDone.State", (String) getUIPlugIn().getData("GUI.Param.EFSA.WF.Task.SetupExecute.SetupDone.State"));
		stateNames.put("EFSA.WF.Task.SetupExecute.Reject.State", (String) getUIPlugIn().getData("GUI.Param.EFSA.WF.Task.SetupExecute.Reject.State"));
		stateNames.put("EFSA.WF.Task.SetupBuddyCheck.Approve.State", (String) getUIPlugIn().getData("GUI.Param.EFSA.WF.Task.SetupBuddyCheck.Approve.State"));
		stateNames.put("EFSA.WF.Task.SetupBuddyCheck.Reject.State", (String) getUIPlugIn().getData("GUI.Param.EFSA.WF.Task.SetupBuddyCheck.Reject.State"));
		stateNames.put("EFSA.WF.Task.CleanupCancel.CleanupDone.State", (String) getUIPlugIn().getData("GUI.Param.EFSA.WF.Task.CleanupCancel.CleanupDone.State"));
		stateNames.put("EFSA.WF.Task.CleanupTerminate.CleanupDone.State", (String) getUIPlugIn().getData("GUI.Param.EFSA.WF.Task.CleanupTerminate.CleanupDone.State"));
		
		service.getConfigManager().setTaskformTemplateStateNames(stateNames);
		
		if (stateNames.isEmpty()) {
			logger.error("Invalid configuration: missing workflow states.");
		}
		
		// fill states missing in the configuration with their workflow defaults
		for (Map.Entry<String, String> kv : stateNames.entrySet()) {
			// Only the value of an existing key is replaced here, which is not a structural change
			// to the HashMap, so iterating its entry set while calling put does not throw
			// ConcurrentModificationException.
			if (kv.getValue() == null) {
				String state = WorkflowStateHelper.getWorkflowTaskStates(kv.getKey());
				stateNames.put(kv.getKey(), state);
			}
		}
	}
    
    // Missing means enabled here: null or "yes" in any case turns POR processing on, while "No" or
    // any other text turns it off.
    private void initPORProcessing() throws UIException {
    	String porProcessingFlag = (String) getUIPlugIn().getData("GUI.Param.EFSA.EnablePORProcessing");
    	service.getConfigManager().setPORProcessingEnabled(porProcessingFlag == null || "yes".equalsIgnoreCase(porProcessingFlag));
    }
    
    private void initMainPDVersioning() throws UIException {
    	String mainPDVersioning = (String) getUIPlugIn().getData("GUI.Param.MAINPDVERSIONSELECTABLE");
    	// Same default-on rule: no MAINPDVERSIONSELECTABLE key, or "Yes" in any case, makes main
    	// PD versions selectable.
    	service.getConfigManager().setMainPDVersionSelectable(mainPDVersioning == null || "Yes".equalsIgnoreCase(mainPDVersioning));
    }
    
    // Recipe resolution also defaults to enabled; only a present value other than "Yes", ignoring
    // case, disables it, unlike initRMSCheck where a missing key disables.
    private void initRecipeResolve() throws UIException {
    	String recipeResolve = (String) getUIPlugIn().getData("GUI.Param.RECIPE_RESOLUTION");
    	service.getConfigManager().setRecipeResolutionEnabled(recipeResolve == null || "Yes".equalsIgnoreCase(recipeResolve));
    }
}
