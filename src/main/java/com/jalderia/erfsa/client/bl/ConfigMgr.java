/*
 * Holds the client's settings in memory: window colours, headline, logo, yes/no feature switches,
 * start parameters, and sets of names parsed from "|"-separated strings. Setters store raw values,
 * sometimes with a log line. Getters or enable… predicates then read them, and a switch counts as
 * on only when it matches "yes" in any letter case. The string parsers clear their target set and
 * then fill it with trimmed, non-blank tokens, so each call replaces the previous contents. The
 * panel table built by setPanelAStateClientType decides supportAStateInPanel. The sub lot types
 * per category and the mandatory shipping categories are combined in
 * getMandatoryWaferShippingSubLotTypes, so its result depends on which parse calls have already
 * run.
 */
package com.jalderia.erfsa.client.bl;

import com.jalderia.erfsa.util.Helper;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigMgr {

    /**
     * Chooses the set that parseArrayStr(String, HashDestination) fills; each of the ten constants
     * maps to exactly one set field, for example QT_RESON_CODES to qTimeReasonCodes and
     * MASTERDATASERVICE to enabledMasterDataServices.
     */
    public enum HashDestination {
        CHECKLIST, ERSRECIPE, RESTRICTEDSLT, MAINPDTYPES, SHIPDELAYSLT,
        QT_ACTIONS, QT_RESON_CODES, QT_MSG_IDS, QT_CRITICALITIES, MASTERDATASERVICE 
    };

    /** SLF4J Logger */
    private Logger logger = LoggerFactory.getLogger(ConfigMgr.class);
    
    /**
     * DELIM1 splits the panel configuration into client-type/panel pairs, and DELIM2 splits each
     * pair into client type and panel.
     */
    private static final String DELIM1         = ";";
    private static final String PANEL          = ", panel=";
    private static final String CLIENTTYPE     = "clienttype =";
    private static final String DELIM2         = "|";
    /**
     * Log message prefixes used by supportAStateInPanel and setPanelAStateClientType, kept as
     * constants so the decision branches log consistent text.
     */
    private static final String LOG_FUNC4_1    = "setPanelAStateClientType = ";
    private static final String LOG_FUNC3_6    = "supportAStateInPanel p.equals(panelname)=";
    private static final String LOG_FUNC3_5    = "supportAStateInPanel p==empty, result true";
    private static final String LOG_FUNC3_4    = "supportAStateInPanel p==null, result false";
    private static final String LOG_FUNC3_3    = "supportAStateInPanel m_hashPanelsAStateClienttype==null, result true";
    private static final String LOG_FUNC3_1    = ", astate_clienttype=";
    private static final String LOG_FUNC3      = "supportAStateInPanel panelname=";
    private static final String LOG_FUNC2      = "setLogoImg=";
    private static final String LOG_FUNC1      = "setErfsaHeadline=";
    private static final String CONFIG_MGR_CREATED = "ConfigMgr created";


    // tool title color
    private Color m_ErfsaColor = new Color(0,128,128);

    // current tool title
    private String m_sErfsaHeadline = "Experiment Management System";

    private String m_sLogoImg = "amdv.jpg";

    private String m_sHelpFile = "";

    /**
     * Kept as a string and never parsed in this class; callers interpret the level themselves.
     */
    private String m_sSplitLevel = "2";

    // disable recipe parameter tuning by default
    private String m_sEnableRecipeParameterTuning = "No";

    // disable contamination check by default
    private String m_sEnableContaminationCheck = "No";

    // disable admin review auto approve by default
    private String m_sEnableErfAdminReviewAutoApprove = "No";

    // disable ERF dynamic branch by default
    private String m_sEnableErfDynamicBranch = "No";

    // disable resubmit after cancel by default
    private String enableErfResubmitAfterCancel = "No";

    // disable wafer allocation change only (no submit) by default
    private String m_sEnableErfWaferAllocationChangeOnlyNoSubmit = "No";

    // disable ERF type "engineering removal" by default
    private String m_sEnableErfTypeEngineeringRemoval = "No";

    // default parentlot name
    private String m_parentLotName = "00";

    // tool background color
    private Color m_ErfsaBGColor;

    /**
     * The start parameters use "" and -1 to mean "not set"; resetStartParameter restores exactly
     * these initial values.
     */
    private String m_startMethod = "";

    /**
     * -1 marks "no ERF id"; hasStartConfig ignores this field, so an id alone does not count as a
     * start configuration.
     */
    private int m_startErfid = -1;

    private String m_startSpecid = "";

    private String m_startSpecRev = "";

    private String m_startMainSpecid = "";

    private String m_startMainSpecRev = "";

    private String m_startName = "";

    /**
     * Filled by parseArrayStr with CHECKLIST; callers only get a read-only view through
     * getUserRolesAllCheckLists.
     */
    private HashSet<String> userRolesAllCheckLists = new HashSet<String>();

    /**
     * Filled by parseArrayStr with ERSRECIPE and exposed read-only, like the checklist roles.
     */
    private HashSet<String> userRolesERSRecipe = new HashSet<String>();

    // If not configured, then there are no restricted SLT
    private HashSet<String> restrictedSLTs = new HashSet<String>();

    // If not set, then there is no tolerance
    private int restrictedSLTTolerance = 0;
    
    // Show remaining restricted SLT lot count after lot split
    private boolean showRemainingLotCount = false;

    /**
     * Stored as given and not compiled or checked here, so an invalid pattern only shows up where
     * a caller uses it.
     */
    private String lotFamilyRegex = "";

    // Size of GUI-AutoSetup dialog table
    private java.awt.Dimension GUI_Autosetup_Dimension = null;

    // Location of CSV save files
    private String Location_CsvSave = null;
    // Location of CSV backup files
    private String Location_CsvBackup = null;

    /**
     * Both module strings stay null until their setters are called; no default list exists.
     */
    private String photoLayerMandatoryModules = null;
    private String photoLayerOptionalModules = null;


    /**
     * Unlike most boolean switches here, this one starts as true.
     */
    private boolean checkDummySkipCarrierCategory = true;


    private boolean ersAutoLRGenerationEnabled = false;
    private boolean carrierCategoryEditable = false;
    private boolean photoLayerEditable = false;
    private boolean reworkEditable = false;

    /**
     * Starts as true, so processing stays on unless setPORProcessingEnabled(false) is called.
     */
    private boolean porProcessingEnabled = true;


    /**
     * Filled by parseArrayStr with MAINPDTYPES; getAllowedMainPDTypes returns this same set
     * object, not a copy.
     */
    private HashSet<String> mainPDTypes = new HashSet<>();

    /**
     * Filled by parseArrayStr with SHIPDELAYSLT; maxShipDelayDays is set separately and is not
     * validated against it.
     */
    private HashSet<String> shipDelaySLTs = new HashSet<>();
    private int maxShipDelayDays = 0;

    /**
     * Maps a trimmed client type to a trimmed panel name, where "" means any panel. It stays null
     * until setPanelAStateClientType runs, and supportAStateInPanel treats null as allowing every
     * client type.
     */
    private Hashtable<String,String> m_hashPanelsAStateClienttype;

    private boolean m_bCheckWaferSetting = false;

    /**
     * Category to sub lot types; entries are created by parseProductionSubLotTypes and reused on
     * later calls for the same category.
     */
    private HashMap<String,HashSet<String>> subLotTypes = new HashMap<>();

    /**
     * Filled only by parseMandatoryWaferShippingCategories; each entry is a category key looked up
     * in subLotTypes.
     */
    private HashSet<String> mandatoryWaferShippingCategories = new HashSet<>();

    /**
     * Only "no" in any letter case turns this off; any other value, including null, leaves recipe
     * name space generation on.
     */
    private String generateRecipeNameSpace = "Yes";

    // TroubleShootingGuide
    private String troubleshootingGuideUrl;

    // RMS Check Flag
    private boolean rmsCheckEnabled = false;

    // Q-Time configuration
    private Set<String> qTimeActions = new HashSet<>();
    /**
     * The four Q-Time sets are filled through parseArrayStr with the matching QT_ constants and
     * returned live by their getters.
     */
    private Set<String> qTimeReasonCodes = new HashSet<>();
    private Set<String> qTimeMsgIDs = new HashSet<>();
    private Set<String> qTimeCriticalities = new HashSet<>();
    private boolean useMainFlowQT     = false;

    /**
     * A LinkedHashSet keeps the order in which services first appear in the parsed string, so
     * iteration follows the configuration order.
     */
    private Set<String> enabledMasterDataServices = new LinkedHashSet<>();
    
    // Master Data extra
    private String m_sXDiffService;
    /**
     * Starts as "" rather than null, unlike m_sXDiffService, which has no initializer.
     */
    private String m_sStyleSheetDiff = "";
    
    // option for erflist initialization
    private int erfListMaxRecs = 0;
    // Map between ERF taskform template names and state names
    private Map<String,String> taskformTemplateStateNames = new HashMap<>();

    /**
     * The XDiff filter settings have no initializers and stay null until their setters run; the
     * arrays are kept by reference.
     */
    private String xDiffFilterLoc;
    private String[] xDiffFilterChainOut;
    private String xDiffSpecCond;
    private String xDiffSpConErrMsg;
    private String[] xDiffFilterChainIn;
    /**
     * Defaults to false because it has no initializer.
     */
    private boolean mainPDVersionSelectable;
    
    // show/hide litho parameters (e.g. exposure types, etc) in Expert Parameter Settings 
    private boolean lithoParametersEnabled = false;
    
    // support mix of standard/non-standard layers in dual reticle 
    private boolean nonStdPhotoLayerEnabled = false;

    // Enable Recipe Resolution Feature
    private boolean recipeResolutionEnabled;


    /**
     * Logs creation only; every default comes from the field initializers above.
     */
    public ConfigMgr() {
        logger.info(CONFIG_MGR_CREATED);
    }

    public Color getErfsaColor() {
        return m_ErfsaColor;
    }

    /**
     * Accepts null without checks; the colour is stored as given.
     */
    public void setErfsaColor(final Color erfsaColor) {
        logger.info("setErfsaColor=" + erfsaColor);
        m_ErfsaColor = erfsaColor;
    }

    /**
     * Returns null until setErfsaBGColor has been called, because the background colour field has
     * no initializer.
     */
    public Color getErfsaBGColor() {
        return m_ErfsaBGColor;
    }

    public void setErfsaBGColor(final Color erfsaColor) {
        logger.info("setErfsaBGColor=" + erfsaColor);
        m_ErfsaBGColor = erfsaColor;
    }

    public String getErfsaHeadline() {
        return m_sErfsaHeadline;
    }

    /**
     * A null headline is ignored and the previous one kept; setLogoImg and the other setters
     * accept null.
     */
    public void setErfsaHeadline(final String erfsaHeadline) {
        if ( erfsaHeadline == null ) {
            return;
        }

        logger.info(LOG_FUNC1 + erfsaHeadline);
        m_sErfsaHeadline = erfsaHeadline;
    }

    public String getLogoImg() {
        return m_sLogoImg;
    }

    public void setLogoImg(final String logoImg) {
        logger.info(LOG_FUNC2 + logoImg);
        m_sLogoImg = logoImg;
    }

    public String getHelpFile() {
        return m_sHelpFile;
    }

    public String getSplitLevel() {
        return m_sSplitLevel;
    }

    public String getStartMethod() {
        return m_startMethod;
    }

    public int getStartErfid() {
        return m_startErfid;
    }

    public String getStartSpecid() {
        return m_startSpecid;
    }

    public String getStartSpecRev() {
        return m_startSpecRev;
    }

    public String getStartName() {
        return m_startName;
    }


    /**
     * Help file and split level are stored as raw strings with an info log and no validation.
     */
    public void setHelpFile( final String helpFile ) {
        logger.info("HelpFile=" + helpFile);
        m_sHelpFile = helpFile;
    }

    public void setSplitLevel( final String p_splitLevel ) {
        logger.info("SplitLevel=" + p_splitLevel);
        m_sSplitLevel = p_splitLevel;
    }

    /**
     * The enable setters store the raw string; its meaning is decided later by the matching
     * enable… predicate, so any text is accepted here.
     */
    public void setEnableRecipeParameterTuning( final String p_enableRecipeParameterTuning ) {
        logger.info("EnableRecipeParameterTuning=" + p_enableRecipeParameterTuning);
        m_sEnableRecipeParameterTuning = p_enableRecipeParameterTuning;
    }

    public void setEnableContaminationCheck( final String p_enableContaminationCheck ) {
        logger.info("EnableContaminationCheck=" + p_enableContaminationCheck);
        m_sEnableContaminationCheck = p_enableContaminationCheck;
    }

    public void setEnableErfAdminReviewAutoApprove( final String p_enableErfAdminReviewAutoApprove ) {
        logger.info("EnableErfAdminReviewAutoApprove=" + p_enableErfAdminReviewAutoApprove);
        m_sEnableErfAdminReviewAutoApprove = p_enableErfAdminReviewAutoApprove;
    }

    public void setEnableErfDynamicBranch( final String p_enableErfDynamicBranch ) {
        logger.info("EnableErfDynamicBranch=" + p_enableErfDynamicBranch);
        m_sEnableErfDynamicBranch = p_enableErfDynamicBranch;
    }

    public void setEnableErfResubmitAfterCancel( final String p_enableErfResubmitAfterCancel ) {
        logger.info("EnableErfResubmitAfterCancel=" + p_enableErfResubmitAfterCancel);
        enableErfResubmitAfterCancel = p_enableErfResubmitAfterCancel;
    }

    public void setEnableErfTypeEngineeringRemoval( final String p_enableErfTypeEngineeringRemoval ) {
        logger.info("EnableErfTypeEngineeringRemoval=" + p_enableErfTypeEngineeringRemoval);
        m_sEnableErfTypeEngineeringRemoval = p_enableErfTypeEngineeringRemoval;
    }

    public void setEnableErfWaferAllocationChangeOnlyNoSubmit( final String p_enableErfWaferAllocationChangeOnlyNoSubmit ) {
        logger.info("EnableErfWaferAllocationChangeOnlyNoSubmit=" + p_enableErfWaferAllocationChangeOnlyNoSubmit);
        m_sEnableErfWaferAllocationChangeOnlyNoSubmit = p_enableErfWaferAllocationChangeOnlyNoSubmit;
    }

    /**
     * Start parameter setters do not log; startParameterToString gives one line with all of them
     * for logging.
     */
    public void setStartMethod( final String newVal ) {
        m_startMethod = newVal;
    }

    public void setStartErfid( final int newVal ) {
        m_startErfid = newVal;
    }

    public void setStartSpecid( final String newVal ) {
        m_startSpecid = newVal;
    }

    public void setStartSpecRev( final String newVal ) {
        m_startSpecRev = newVal;
    }

    public void setStartName( final String newVal ) {
        m_startName = newVal;
    }


    /**
     * Always returns "00", because nothing in the class assigns m_parentLotName.
     */
    public String getDefaultParentLotName() {
        return m_parentLotName;
    }

    /**
     * Lower-cases the stored text and compares it with "yes": "YES" or "Yes" gives true, while
     * "y", "true" or the default "No" give false; the same rule applies to the six predicates
     * below.
     */
    public boolean enableRecipeParameterTuning() {
        return "yes".equals(m_sEnableRecipeParameterTuning.toLowerCase());
    }

    public boolean enableContaminationCheck() {
        return "yes".equals(m_sEnableContaminationCheck.toLowerCase());
    }

    public boolean enableErfAdminReviewAutoApprove() {
        return "yes".equals(m_sEnableErfAdminReviewAutoApprove.toLowerCase());
    }

    public boolean enableErfDynamicBranch() {
        return "yes".equals(m_sEnableErfDynamicBranch.toLowerCase());
    }

    public boolean enableErfResubmitAfterCancel() {
        return "yes".equals(enableErfResubmitAfterCancel.toLowerCase());
    }

    public boolean enableErfWaferAllocationChangeOnlyNoSubmit() {
        return "yes".equals(m_sEnableErfWaferAllocationChangeOnlyNoSubmit.toLowerCase());
    }

    public boolean enableErfTypeEngineeringRemoval() {
        return "yes".equals(m_sEnableErfTypeEngineeringRemoval.toLowerCase());
    }

    /**
     * Restores all seven start fields to their initial sentinels and touches no other setting, so
     * colours, switches and parsed sets survive a reset.
     */
    public void resetStartParameter() {
        m_startErfid = -1;
        m_startMethod = "";
        m_startName = "";
        m_startSpecid = "";
        m_startSpecRev = "";
        m_startMainSpecid = "";
        m_startMainSpecRev = "";
    }

    public String startParameterToString() {
        // 200 is only the builder's starting capacity; longer values grow it automatically.
        StringBuilder res = new StringBuilder(200);

        // Produces "startMethod=…, startErfid=…, …, startName=…, " in this fixed order, including
        // a trailing ", " after the last field.
        res.append("startMethod=").append(m_startMethod).append(", ").
        append("startErfid=").append(m_startErfid).append(", ").
        append("startSpecid=").append(m_startSpecid).append(", ").
        append("startSpecRev=").append(m_startSpecRev).append(", ").
        append("startMainSpecid=").append(m_startMainSpecid).append(", ").
        append("startMainSpecRev=").append(m_startMainSpecRev).append(", ").
        append("startName=").append(m_startName).append(", ");

        return res.toString();
    }

    /**
     * return true if a start method or start spec id is set
     */
    public boolean hasStartConfig() {
        // Only method and spec id count: an ERF id of 5 with empty method and spec id returns
        // false, and a spec id alone returns true.
        return ( ( m_startMethod.length() > 0 ) || ( m_startSpecid.length() > 0 ) );
    }

    /**
     * if return false, then do not pop up the action astate
     */

    public boolean supportAStateInPanel( final String panelname, final String astate_clienttype ) {
        // The order of checks matters: a null client type is rejected even when no panel table
        // exists.
        logger.info(LOG_FUNC3 + panelname + LOG_FUNC3_1 + astate_clienttype);

        if ( astate_clienttype == null ) {
            return false;
        }


        // no panel configured: all astates allowed
        if ( m_hashPanelsAStateClienttype == null ) {
            logger.info(LOG_FUNC3_3);
            return true;
        }

        // Example with the table built from "A|Main;B": A in "Main" gives true, A in "main" gives
        // false because the match is case-sensitive, B in any panel gives true, and C gives false.
        String p = m_hashPanelsAStateClienttype.get( astate_clienttype );

        if ( p == null ) {
            logger.info(LOG_FUNC3_4);
            return false;
        }

        // An empty panel comes from a pair configured without "|panel", so that client type is
        // allowed in every panel.
        if ( p.length() == 0 ) {
            logger.info(LOG_FUNC3_5);
            return true;
        }

        logger.info(LOG_FUNC3_6 + p.equals( panelname ));
        return p.equals( panelname );
    }


    /**
     * Both role getters return unmodifiable views of the live sets, so a later parseArrayStr call
     * shows through a view taken earlier.
     */
    public Set<String> getUserRolesAllCheckLists() {
        return Collections.unmodifiableSet(userRolesAllCheckLists);
    }

    public Set<String> getUserRolesERSRecipe() {
        return Collections.unmodifiableSet(userRolesERSRecipe);
    }

    /**
     * Returns the field itself, so changes by the caller or a later parse are shared.
     */
    public HashSet<String> getRestrictedSLTs() {
        return restrictedSLTs;
    }

    public int getRestrictedSLTTolerance() {
        return restrictedSLTTolerance;
    }

    /**
     * Integer.valueOf accepts optional signs but no spaces or decimals: "3" stores 3, while " 3",
     * "3.5" or null throw NumberFormatException, which is caught, so the previous tolerance
     * (initially 0) is kept and a warning is logged.
     */
    public void setRestrictedSLTTolerance( final String restrictedSLTTolerance ) {
        try {
            int tolerance = Integer.valueOf( restrictedSLTTolerance );
            this.restrictedSLTTolerance = tolerance;
        }
        catch ( NumberFormatException e ) {
            logger.warn("Could not parse EFSA.RestrictedLotCountTolerance property to int.");
        }
    }
    
    public boolean showRemainingLotCount() {
        return this.showRemainingLotCount;
    }
    
    /**
     * True only for "yes" in any letter case; every other value, including "y" or a blank string,
     * sets the flag back to false.
     */
    public void setShowRemainingLotCount( final String sShowRemainingLotCount ) {
        this.showRemainingLotCount = !Helper.isStrEmpty( sShowRemainingLotCount ) && sShowRemainingLotCount.equalsIgnoreCase("YES");
    }
    
    
    /**
     * Returns the live set filled by parseArrayStr with MAINPDTYPES.
     */
    public Set<String> getAllowedMainPDTypes() {
        return mainPDTypes;
    }

    public Set<String> getShipDelaySubLotTypes() {
        return shipDelaySLTs;
    }

    /**
     * parses a "|" separated list into the set selected by destination,
     * returns the number of added entries or -1 for an unknown destination
     */
    public int parseArrayStr( final String src, final HashDestination destination )
    {
        if( HashDestination.CHECKLIST.equals(destination) )
        {
            return parseArrayStr(src, userRolesAllCheckLists);
        }
        else if( HashDestination.ERSRECIPE.equals(destination) )
        {
            return parseArrayStr(src, userRolesERSRecipe);
        }
        else if( HashDestination.RESTRICTEDSLT.equals(destination) )
        {
            return parseArrayStr(src, restrictedSLTs);
        }
        else if( HashDestination.MAINPDTYPES.equals(destination) )
        {
            return parseArrayStr(src, mainPDTypes);
        }
        else if( HashDestination.SHIPDELAYSLT.equals(destination) )
        {
            return parseArrayStr(src, shipDelaySLTs);
        }
        else if( HashDestination.QT_ACTIONS.equals(destination) )
        {
            return parseArrayStr(src, qTimeActions);
        }
        else if( HashDestination.QT_RESON_CODES.equals(destination) )
        {
            return parseArrayStr(src, qTimeReasonCodes);
        }
        else if( HashDestination.QT_MSG_IDS.equals(destination) )
        {
            return parseArrayStr(src, qTimeMsgIDs);
        }
        else if( HashDestination.QT_CRITICALITIES.equals(destination) )
        {
            return parseArrayStr(src, qTimeCriticalities);
        }
        else if( HashDestination.MASTERDATASERVICE.equals(destination) )
        {
            return parseArrayStr(src, enabledMasterDataServices);
        }
        else 
        {
            return -1;
        }
    }


    /**
     * Clears the target first, so a blank src empties it. It counts only tokens that were newly
     * added, which makes the count the number of distinct entries. Example: " a | b |a|" splits
     * into " a ", " b " and "a" (split drops the trailing empty token), and these trim to a, b, a,
     * giving {a, b} and a result of 2. Matching is case-sensitive.
     */
    public int parseArrayStr( final String src, final Set<String> destination ) {
        int counter = 0;

        destination.clear();

        if( Helper.isStrBlank( src ) ) {
            return 0;
        }

        String[] userRoles = src.split( "\\|" );
        for( String userRole : userRoles ) {
            if( ! Helper.isStrBlank( userRole ) ) {
                if( destination.add( userRole.trim() ) ) {
                    counter++;
                }
            }
        }
        return counter;
    }


    /**
     * Replaces any earlier table on each call, so an empty string leaves an empty table and then
     * every client type is rejected.
     */
    public void setPanelAStateClientType( final String s ) {
        logger.debug( LOG_FUNC4_1 + s );

        // disable all astate/action in panel, nothing configured
        m_hashPanelsAStateClienttype = new Hashtable<String,String>();

        // get all pairs
        StringTokenizer st = new StringTokenizer( s, DELIM1 );

        // StringTokenizer skips empty tokens, so ";;" adds nothing. Example: "A | Main ; B" yields
        // the pairs "A | Main " and " B", which become A→"Main" and B→"".
        while ( st.hasMoreTokens() ) {
            StringTokenizer st_inner = new StringTokenizer( st.nextToken(), DELIM2 );

            // Any tokens after the panel in a pair are ignored; a later pair with the same client
            // type overwrites an earlier one in put.
            String clienttype = st_inner.nextToken();
            String panel = st_inner.hasMoreTokens() ? st_inner.nextToken() : null;


            if ( panel == null ) {
                // no panel given for the client type
                panel = "";
            }

            logger.debug( CLIENTTYPE + clienttype + PANEL + panel );

            m_hashPanelsAStateClienttype.put( clienttype.trim(), panel.trim() );
        }
    }


    public String getStartMainSpecid() {
        return m_startMainSpecid;
    }

    public String getStartMainSpecRev() {
        return m_startMainSpecRev;
    }

    public void setStartMainSpecid(String string) {
        m_startMainSpecid = string;
    }

    public void setStartMainSpecRev(String string) {
        m_startMainSpecRev = string;
    }

    public void setCheckWaferSetting(boolean check) {
        m_bCheckWaferSetting = check;
    }

    public boolean isCheckWaferSetting() {
        return m_bCheckWaferSetting;
    }

    /**
     * Returns the stored set itself when present, otherwise a new empty set that is not stored, so
     * additions to that result do not reach the configuration.
     */
    public HashSet<String> getSubLotTypes(String category) {
        if (subLotTypes.containsKey(category)) {
            return subLotTypes.get(category);
        }
        else {
            return new HashSet<String>();
        }
    }

    public int parseProductionSubLotTypes( final String category, final String src )
    {
    	int counter = 0;

    	// A blank category returns 0 before anything is created, so no map entry is made for it.
    	if( Helper.isStrBlank( category ) )
    	{
    		return 0;
    	}
    	
    	HashSet<String> types;

    	// The category's set is cleared or registered before src is checked, so a blank src still
    	// leaves an empty entry. Reusing the same set object means earlier getSubLotTypes results
    	// see the new contents.
    	if (subLotTypes.containsKey(category)) {
    		types = subLotTypes.get(category);
    		types.clear();
    	}
    	else {
    		types = new HashSet<String>();
    		subLotTypes.put(category, types);
    	}

    	if( Helper.isStrBlank( src ) )
    	{
    		return 0;
    	}

    	// Same counting as parseArrayStr: trimmed non-blank tokens, with duplicates counted once.
    	String[] sts = src.split( "\\|" );
        for( String sltype : sts )
        {
            if( ! Helper.isStrBlank( sltype ) ) {
                if( types.add( sltype.trim() ) ) {
                    counter++;
                }
            }
        }

    	return counter;
    }

    public HashSet<String> getMandatoryWaferShippingCategories() {
        return mandatoryWaferShippingCategories;
    }

    /**
     * Same rules as parseArrayStr: clear first, blank input empties the set, and the return value
     * is the number of distinct trimmed tokens.
     */
    public int parseMandatoryWaferShippingCategories( final String src )
    {
        int counter = 0;

        mandatoryWaferShippingCategories.clear();

        if( Helper.isStrBlank( src ) )
        {
            return 0;
        }

        String[] sts = src.split( "\\|" );
        for( String sltype : sts )
        {
            if( ! Helper.isStrBlank( sltype ) ) {
                if( mandatoryWaferShippingCategories.add( sltype.trim() ) ) {
                    counter++;
                }
            }
        }

        return counter;
    }

    /**
     * Builds a new union on each call. Example: categories {X, Y, Z} with X→{a, b}, Y→{b, c} and Z
     * never parsed give {a, b, c}, since getSubLotTypes returns an empty set for Z.
     */
    public HashSet<String> getMandatoryWaferShippingSubLotTypes() {
        HashSet<String> result = new HashSet<String>();
        for (String category : mandatoryWaferShippingCategories) {
            result.addAll(getSubLotTypes(category));
        }
        return result;
    }

    public boolean shouldGenerateRecipeNameSpace() {
        return ! "no".equalsIgnoreCase(generateRecipeNameSpace);
    }

    public void setGenerateRecipeNameSpace(String generateRecipeNameSpace) {
        this.generateRecipeNameSpace = generateRecipeNameSpace;
    }

    /**
     * Both CSV locations stay null until their setters run.
     */
    public String getLocation_CsvSave() {
        return Location_CsvSave;
    }

    public String getLocation_CsvBackup() {
        return Location_CsvBackup;
    }

    public void setLocation_CsvSave(String Location_CsvSave) {
        this.Location_CsvSave = Location_CsvSave;
    }

    public void setLocation_CsvBackup(String Location_CsvBackup) {
        this.Location_CsvBackup = Location_CsvBackup;
    }

    public String getLotFamilyRegex() {
        return lotFamilyRegex;
    }

    public void setLotFamilyRegex(String lotFamilyRegex) {
        this.lotFamilyRegex = lotFamilyRegex;
    }

    public String getPhotoLayerMandatoryModules() {
        return photoLayerMandatoryModules;
    }

    public void setPhotoLayerMandatoryModules(String photoLayerMandatoryModules) {
        this.photoLayerMandatoryModules = photoLayerMandatoryModules;
    }

    public String getPhotoLayerOptionalModules() {
        return photoLayerOptionalModules;
    }

    public void setPhotoLayerOptionalModules(String photoLayerOptionalModules) {
        this.photoLayerOptionalModules = photoLayerOptionalModules;
    }

    public int getMaxShipDelayDays() {
        return maxShipDelayDays;
    }

    /**
     * Stored without range checks; the default is 0.
     */
    public void setMaxShipDelayDays( final int maxShipDelayDays ) {
        this.maxShipDelayDays = maxShipDelayDays;
    }

    public boolean isCheckDummySkipCarrierCategory() {
        return checkDummySkipCarrierCategory;
    }

    public void setCheckDummySkipCarrierCategory(boolean checkDummySkipCarrierCategory) {
        this.checkDummySkipCarrierCategory = checkDummySkipCarrierCategory;
    }

    public String getTroubleshootingGuideUrl() {
        return troubleshootingGuideUrl;
    }

    public void setTroubleshootingGuideUrl(String troubleshootingGuideUrl) {
        this.troubleshootingGuideUrl = troubleshootingGuideUrl;
    }

    public boolean isRmsCheckEnabled() {
        return rmsCheckEnabled;
    }

    public void setRmsCheckEnabled(boolean rmsCheckEnabled) {
        this.rmsCheckEnabled = rmsCheckEnabled;
    }

    /**
     * Returns the live ordered set filled through MASTERDATASERVICE.
     */
    public Set<String> getEnabledMasterDataServices() {
        return enabledMasterDataServices;
    }
    
    /** q time actions */ 
    public Set<String> getQTimeActions() {
        return qTimeActions;
    }

    public Set<String> getQTimeReasonCodes() {
        return qTimeReasonCodes;
    }

    public Set<String> getQTimeMsgIDs() {
        return qTimeMsgIDs;
    }

    public Set<String> getQTimeCriticalities() {
        return qTimeCriticalities;
    }

    public boolean isUseMainFlowQT() {
        return useMainFlowQT;
    }

    public void setUseMainFlowQT(boolean useMainFlowQT) {
        this.useMainFlowQT = useMainFlowQT;
    }

    public String getXDiffService() {
        return m_sXDiffService;
    }

    /**
     * Logged at info level, unlike the style sheet setter, which logs at debug level.
     */
    public void setXDiffService(final String diffService) {
        logger.info("setXDiffService diffService=" + diffService);
        m_sXDiffService = diffService;
    }
    
    public String getStyleSheetDiff() {
        return m_sStyleSheetDiff;
    }

    public void setStyleSheetDiff(String ssd) {
        logger.debug("StyleSheetDiff="+ssd);
        m_sStyleSheetDiff = ssd; 
    }
    
    public int getErfListMaxRecs() {
        return erfListMaxRecs;
    }
    
    /**
     * The int overload stores any value directly, while the String overload below parses it first.
     */
    public void setErfListMaxRecs(int erfListMaxRecs) {
        this.erfListMaxRecs = erfListMaxRecs;
    }
    
    /**
     * Uses the same parse rule as setRestrictedSLTTolerance: text that does not parse keeps the
     * previous value (initially 0) and logs a warning.
     */
    public void setErfListMaxRecs(String erfListMaxRecs) {
        try
        {
            int maxRecs = Integer.valueOf( erfListMaxRecs );
            this.erfListMaxRecs = maxRecs;
        }
        catch ( NumberFormatException e )
        {
            logger.warn("Could not parse EFSA.GUI.ErfList.MaxRecs property to int.");
        }
    }
    
    public Map<String,String> getTaskformTemplateStateNames() {
        return taskformTemplateStateNames;
    }
    
    /**
     * A null map is replaced with an empty HashMap, so the field is never null; any other map is
     * stored by reference, not copied.
     */
    public void setTaskformTemplateStateNames(Map<String,String> taskformTemplateStateNames) {
        this.taskformTemplateStateNames = (taskformTemplateStateNames == null ? 
                new HashMap<String,String>() : taskformTemplateStateNames);
    }
    
    public String getxDiffFilterLoc() {
        return xDiffFilterLoc;
    }
    
    public void setXDiffFilterLocation( String sXDiffFilterLoc ) {
        this.xDiffFilterLoc = sXDiffFilterLoc;
    }
    
    public String[] getxDiffFilterChainOut() {
        return xDiffFilterChainOut;
    }
    
    /**
     * The filter chain arrays are stored and returned by reference, so changes to the array are
     * shared with the caller.
     */
    public void setXDiffFilterChainOut(String[] array) {
        this.xDiffFilterChainOut = array;
    }
    
    public String getxDiffSpecCond() {
        return xDiffSpecCond;
    }
    
    public void setXDiffSpecCond( String sXDiffSpecCond ) {
        this.xDiffSpecCond = sXDiffSpecCond;
    }
    
    public String getxDiffSpConErrMsg() {
        return xDiffSpConErrMsg;
    }
    
    public void setXDiffSpConErrMsg( String sXDiffSpConErrMsg ) {
        this.xDiffSpConErrMsg = sXDiffSpConErrMsg;
    }
    
    public String[] getxDiffFilterChainIn() {
        return xDiffFilterChainIn;
    }
    
    public void setXDiffFilterChainIn(String[] array) {
        this.xDiffFilterChainIn = array;
    }

    public boolean isErsAutoLRGenerationEnabled() {
        return ersAutoLRGenerationEnabled;
    }

    public void setErsAutoLRGenerationEnabled(boolean ersAutoLRGenerationEnabled) {
        this.ersAutoLRGenerationEnabled = ersAutoLRGenerationEnabled;
    }

    public boolean isCarrierCategoryEditable() {
        return carrierCategoryEditable;
    }

    public void setCarrierCategoryEditable(boolean carrierCategoryEditable) {
        this.carrierCategoryEditable = carrierCategoryEditable;
    }

    public boolean isPhotoLayerEditable() {
        return photoLayerEditable;
    }

    public void setPhotoLayerEditable(boolean photoLayerEditable) {
        this.photoLayerEditable = photoLayerEditable;
    }

    public boolean isReworkEditable() {
        return reworkEditable;
    }

    public void setReworkEditable(boolean reworkEditable) {
        this.reworkEditable = reworkEditable;
    }

    public boolean isPORProcessingEnabled() {
        return porProcessingEnabled;
    }

    public void setPORProcessingEnabled(boolean value) {
        porProcessingEnabled = value;
    }

    public void setMainPDVersionSelectable(boolean isSelectable) {
        this.mainPDVersionSelectable = isSelectable;
    }
    
    public boolean isMainPDVersionSelectable() {
        return mainPDVersionSelectable;
    }

    public boolean isLithoParametersEnabled() {
        return lithoParametersEnabled;
    }

    /**
     * True only for "yes" in any letter case; null and every other value give false.
     */
    public void setLithoParametersEnabled( String lithoParametersEnabledString ) {
        this.lithoParametersEnabled = "yes".equalsIgnoreCase(lithoParametersEnabledString);
    }
    
    public boolean isNonStdPhotoLayerEnabled() {
        return this.nonStdPhotoLayerEnabled;
    }
    
    public void setNonStdPhotoLayerEnabled( boolean nonStdPhotoLayerEnabled ) {
        this.nonStdPhotoLayerEnabled = nonStdPhotoLayerEnabled;
    }
    
    /**
     * Defaults to false, since the field has no initializer.
     */
    public boolean recipeResolutionEnabled() {
        return recipeResolutionEnabled;
    }
    
    public void setRecipeResolutionEnabled( boolean recipeResolutionEnabled ) {
        this.recipeResolutionEnabled = recipeResolutionEnabled;
    }
}
