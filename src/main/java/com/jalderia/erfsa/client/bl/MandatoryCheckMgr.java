/*
 * Checks an engineering spec for missing or invalid entries before it is saved as a spec file, and
 * adds a readable message for each problem to a vector that the caller supplies. The constructor
 * asks the server for the product's details; a failure there is only recorded.
 * checkMandatoryFieldsForSpecFile then runs the overloaded checkForSpecFile methods over the
 * general data, details, contacts, route operations, PDs, shippings and request, in that order, so
 * the messages come out in that order too. The PD checks walk the split/merge lots and the nested
 * PD lists. Some of them ask the server about recipes, equipment and recipe parameters. Server
 * failures do not stop the run: their text is kept in m_remoteExceptionStr and reported as one
 * message after the PD pass.
 */
package com.jalderia.erfsa.client.bl;

import com.jalderia.erfsa.bl.recipe.SrvRecipeSpecService;
import com.jalderia.erfsa.bl.splitting.Lot;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.RouteOp;
import com.jalderia.erfsa.bl.splitting.RouteOpsMgr;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.bl.splitting.SplitMergeList;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.PanelPDRecipeTab;
import com.jalderia.erfsa.serializables.erfspec.ErfRequest;
import com.jalderia.erfsa.serializables.erfspec.ErfRequestor;
import com.jalderia.erfsa.serializables.erfspec.SerializableContactList;
import com.jalderia.erfsa.serializables.erfspec.SerializableDetails;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableGeneral;
import com.jalderia.erfsa.serializables.erfspec.SerializableShipping;
import com.jalderia.erfsa.serializables.erfspec.SerializableShippings;
import com.jalderia.erfsa.serializables.siview.setup.ProductDetails;
import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;
import com.jalderia.erfsa.util.Helper;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MandatoryCheckMgr {
	
	private Logger logger = LoggerFactory.getLogger(MandatoryCheckMgr.class);
	
	private static final String NO_LOTTYPE_SELECTED = "No Lottype selected!";
	/**
	 * This is the only lot type that checkLotType accepts, and the match is case-sensitive, so
	 * "production" is rejected.
	 */
	public static final String LOTTYPE_PRODUCTION = "Production";
	private static final String REQ_LOTTYPE_PROD = "Erf Lottype has to be '"
			+ LOTTYPE_PRODUCTION + "'!";
	private static final String CLAIM_WAFERS = 
		"Shipping Recommendations : must select wafer(s) ";
	private static final String CLAIM_RELEASE_DATE = 
		"Shipping Recommendations : must set Release Date," +
		" because wafer(s) from '...additional release' selected.";
	private static final String CLAIM_RELEASE_COMMENT = 
		"Shipping Recommendations : must set Release Comment," +
		" because wafer(s) from '...additional release' selected.";
	
	
	/**
	 * Placeholder spellings that mean "no value". isEmptyOrNA and isEmptyOrPerSpec match them
	 * case-insensitively.
	 */
	private static final String NA_SLASH = "n/a";
	private static final String NA = "na";
	private static final String PERSPEC = "perSpec";
	private static final String PER_SPEC = "per Spec";
	private SerializableErfSpec m_erf;
	private ProductDetails productDetails = null;
	/**
	 * Output vector. It stays null until checkMandatoryFieldsForSpecFile assigns it, so
	 * checkLotType, which is protected, must not be called before that.
	 */
	private Vector<String> m_v;
	private ErfsaService m_service;
	
	/**
	 * Starts empty. Any text here makes checkMandatoryFieldsForSpecFile add a "Could not check all
	 * PDs" message that contains it.
	 */
	private String m_remoteExceptionStr = "";

	public MandatoryCheckMgr(ErfsaService service, SerializableErfSpec erf) {
		m_erf = erf;
		m_service = service;
		
		try {
			// A failed lookup does not throw out of the constructor. Its message is kept and
			// reported later with the PD results.
			productDetails = service.getServerInterface().getProductDetails(
					erf.getGeneral().getErfProduct());
		} catch (Exception ex) {
			m_remoteExceptionStr += "Can't get ProductDetails from MDS database:\n"+
			Helper.getExceptionMessage(ex.getClass(), ex.getMessage())+"\n";

			ex.printStackTrace();
		}
	}

	/**
	 * A null lot type gives NO_LOTTYPE_SELECTED. Any other value except exactly "Production" gives
	 * REQ_LOTTYPE_PROD.
	 */
	protected void checkLotType( String lottype ) {
		if ( lottype == null )
			m_v.add( NO_LOTTYPE_SELECTED );

		else if ( !(lottype.equals( LOTTYPE_PRODUCTION )) )
			m_v.add( REQ_LOTTYPE_PROD );
	}

        /**
         * Checks the mandatory fields of the whole spec and stores
         * the messages for missing or invalid values in the vector.
         */
	public void checkMandatoryFieldsForSpecFile( Vector<String> v ) {
	
		// Messages are appended to the caller's vector, so anything already in it stays. Each
		// overload below needs m_v to be set first.
		m_v = v;

		checkForSpecFile( m_erf.getGeneral() );  //Creation
		checkForSpecFile( m_erf.getDetails() );  //Details
		
		checkForSpecFile( m_erf.getContacts() );  //Details
		
		checkForSpecFile( m_erf.getRouteOperations() );  //Route
		
		checkForSpecFile( m_erf.getPDListMgr() );  //PDs
		
		// This runs after the PD pass because the PD checks are where server failures are added.
		// The constructor's failure is included in the same text.
		if (!Helper.isStrEmpty(this.m_remoteExceptionStr))
			m_v.add("Could not check all PDs - RemoteException occured:\n"
				+ m_remoteExceptionStr);
		
		checkForSpecFile( m_erf.getShippings() );  //Shipping
		
		checkForSpecFile( m_erf.getRequest() );  //Requestor
	}


	/**
	 * Most fields are trimmed before the empty test, so a value of only blanks counts as missing.
	 * Version and facility are not trimmed, so " " passes for them. Most messages here are just
	 * the field name.
	 */
	private void checkForSpecFile( SerializableGeneral g ) {
		if ( g.getErfVersion().equalsIgnoreCase( "" ) )
			m_v.add( "Version" );

		if ( g.getErfFacility().equalsIgnoreCase( "" ) )
			m_v.add( "Facility" );

		if ( g.getErfName().trim().equalsIgnoreCase( "" ) )
			m_v.add( "Spec Name" );			
		
		if ( g.getErfSummary().trim().equalsIgnoreCase( "" ) )
			m_v.add( "Summary" );
		
		// A non-blank lot type is passed on to checkLotType, which checks its exact value.
		if ( g.getLottype().trim().equalsIgnoreCase( "" ) )
			m_v.add( "Material Type" );
		else
			checkLotType( g.getLottype() );

		if ( g.getSubLottype().trim().equalsIgnoreCase( "" ) )
			m_v.add( "Sublot Type" );
		
		// PCRB, PRF and MRB each get both checks. For example, "AB 12" passes the emptiness check
		// but produces "Space in PCRB(='AB 12') is not allowed".
		checkFieldForEmptyness("PCRB", g.getPPCD());
		checkFieldForEmptyness("PRF", g.getPRF());
		checkFieldForEmptyness("MRB", g.getMRB());
		
		checkFieldForSpaces("PCRB", g.getPPCD());
		checkFieldForSpaces("PRF", g.getPRF());
		checkFieldForSpaces("MRB", g.getMRB());
		
		if ( g.getErfProduct().trim().equalsIgnoreCase( "" ) )
			m_v.add( "Product" );

		if ( g.getErfPrimaryRoute().trim().equalsIgnoreCase( "" ) )
			m_v.add( "Route" );			
	
		if ( g.getErfType().trim().equalsIgnoreCase( "" ) )
			m_v.add( "Type" );			
		
		if ( g.getAltContactName().trim().equalsIgnoreCase( "" ) )
			m_v.add( "Alternate Contact Name" );
		
  
		// The requestor is held inside the general data, so it is checked as part of it.
		checkForSpecFile(g.getRequester());
	}
	
	private void checkFieldForEmptyness(String fieldName, String value) {
		if (Helper.isStrEmpty(value))
			m_v.add(String.format("The %s field has no value", fieldName));
	}
	
	private void checkFieldForSpaces(String fieldName, String value) {
		if (value != null && value.contains(" "))
			m_v.add(String.format("Space in %s(='%s') is not allowed", fieldName, value));
	}
	
	/**
	 * Both requestor fields are trimmed, so blank-only names and IDs are reported.
	 */
	private void checkForSpecFile(ErfRequestor req) {
		if ( req.userName.trim().equalsIgnoreCase( "" ) )
			m_v.add( "Requestor Name" );
		
		if ( req.userId.trim().equalsIgnoreCase( "" ) )
			m_v.add( "Requestor ID" );
	}
	
	private void checkForSpecFile( SerializableDetails d ) {
		if ( d.getErfReason().trim().equalsIgnoreCase( "" ) )
			m_v.add( "Erf Reason" );			
		
		if ( d.getErfDescription().trim().equalsIgnoreCase( "" ) )
			m_v.add( "Erf Description" );
	}

	/**
	 * An empty list gives one message. Otherwise each contact whose name is null or blank gives a
	 * message naming that contact's module.
	 */
	private void checkForSpecFile( SerializableContactList v ) {
		if ( v.getContactCount() == 0 )
			m_v.add( "Must enter at least one Contact");
		else
			for (int i = 0; i < v.getContactCount(); i++) {
				if ( (v.getContact( i ).m_sContactName == null) 
					|| v.getContact( i ).m_sContactName.trim().equals( "" ) )
					m_v.add( "Contact Name for " + v.getContact( i ).m_sModule + "" );
			}
	}

	/**
	 * Every route operation is checked, and then every lot under it. Lot messages name the
	 * operation as main PD/PD.
	 */
	private void checkForSpecFile( RouteOpsMgr rmgr ) {
		for (int i = 0; i < rmgr.getRouteOpCount(); i++) {
			RouteOp roop = rmgr.getRouteOp( i );
		
			if ( roop.getNameMainPD().trim().equals( "" ) )
				m_v.add( "Route "+ roop.getNameMainPD() +"" );
			
			if ( roop.getOperationInstruction().trim().equals( "" ) )
				m_v.add( "Instructions for Route/operation " + roop.getNameMainPD() +
					"/ " + roop.getNamePD() + "" );
		
			for (int j = 0; j < roop.getLotCount(); j++) {
				Lot l = roop.getLot( j );

				// The lot whose name matches the manager's parent lot name is allowed to have zero
				// wafers. Every other lot needs at least one.
				boolean bParent = rmgr.getParentLotName().equals(l.getLotname());

				if ( l.getLogicalRecipeId().trim().equals( "" ))
					m_v.add( "Recipe for Lot " + l.getLotname() + " in " +
						"Route/operation " + roop.getNameMainPD() + "/" + 
							roop.getNamePD() +"" );
				if ( l.getEntity().trim().equals( "" ) )
					m_v.add( "Entity for Lot " + l.getLotname() + " in " +
						"Route/operation " + roop.getNameMainPD() + "/" + 
							roop.getNamePD() +"" );
				if ( l.getInstructions().trim().equals( "" ) )
					m_v.add( "Instructions for Lot " + l.getLotname() + " in " +
						"Route/operation " + roop.getNameMainPD() + "/" + 
							roop.getNamePD() +"" );
				if ( l.getWaferCount() == 0 &&  (!bParent)){
				     m_v.add( "Lot " + l.getLotname() + " in " +
                                                "Route/operation " + roop.getNameMainPD() + "/" + 
						roop.getNamePD() +" doesnt has wafers." );
				}
			}
		}
	}
	
	/**
	 * Records which of wafers 1 to 25 appear in any shipping entry, and lists the ones that appear
	 * in none. Entries with ship ID 4 must also have a positive numeric release date and a
	 * comment. Entries with ship ID 0 must hold no wafers when the spec's sublot type is in the
	 * configured mandatory set.
	 */
	private void checkForSpecFile( SerializableShippings shippingvec ) {
		int			actShipId = -1;
		int			releaseDateReq_WafCnt = 0;
		boolean		releaseDateOk = true;
		boolean		releaseCommentOk = true;
		boolean		productionSubLotTypeWaferShippingOk = true;
		HashSet<String> mandatoryWaferShippingSubLotTypes = m_service.getConfigManager().getMandatoryWaferShippingSubLotTypes();
		String erfSubLotType = m_erf.getGeneral().getSubLottype().trim();
		boolean 	isMandatoryWaferShippingSubLotType= mandatoryWaferShippingSubLotTypes.contains(erfSubLotType);
				
		
		String[]	selectedWafers = new String[25];

		// Initialize array with all 25 items
		for ( int l = 0; l < selectedWafers.length; l++ ){
			selectedWafers[l] = "N";
		}
		String missingWafers = "";	

		for (int i = 0; i < shippingvec.getShippingVector().size(); i++) {
			SerializableShipping shipping = 
				shippingvec.getShippingVector().elementAt( i );

			String[] parsedWafers = shipping.getWafersAsArray();
		
			actShipId = shipping.getShipId();
			// Any wafer under ship ID 0 sets the flag, when the sublot type is in the configured
			// set, and the check reports that all wafers must be shipped.
			if (actShipId == 0 && isMandatoryWaferShippingSubLotType && shipping.getWafersAsArray().length > 0) {
				productionSubLotTypeWaferShippingOk = false;
			}
			if ( actShipId == 4 ){
				// The count adds up over all ship-4 entries. So an empty date fails only once some
				// ship-4 wafers have been counted. For example, a first ship-4 entry with 0 wafers
				// and no date passes, and a second one with 2 wafers and no date fails.
				releaseDateReq_WafCnt += parsedWafers.length;
				if (Helper.isStrEmpty(shipping.getReleasedate()) && releaseDateReq_WafCnt > 0) {
					releaseDateOk = false;
				} else if (!Helper.isStrEmpty(shipping.getReleasedate())) {
					// A non-numeric release date throws NumberFormatException here. An empty date
					// with no accumulated wafers skips this parse.
					if ( Integer.valueOf(shipping.getReleasedate()).intValue() <= 0)
						releaseDateOk = false;
				}
				// Uses the same running count as the date rule, so an empty comment fails only
				// after ship-4 wafers have been seen.
				if (Helper.isStrEmpty(shipping.getInstructions()) && releaseDateReq_WafCnt > 0)
					releaseCommentOk = false;
			}

			for (int j = 0; j < parsedWafers.length; j++) {
				// Wafer numbers are 1-based, so "3" marks index 2. A number outside 1 to 25 throws
				// ArrayIndexOutOfBoundsException, and a non-numeric one throws
				// NumberFormatException.
				selectedWafers[Integer.parseInt(parsedWafers[j])-1] = "Y";
			}
		}
		// Check array for missing wafers
		for ( int k = 0; k < selectedWafers.length; k++ ){
			// Builds a comma-separated list. If only wafers 1 to 23 were shipped, the message ends
			// with "24,25".
			if (selectedWafers[k].equalsIgnoreCase("N")){
				if ( missingWafers.equalsIgnoreCase("") )
					missingWafers = Integer.toString(k+1);
				else
					missingWafers = missingWafers + "," + (k+1);
			}
		}
			
		// if wafers are missing, report them
		if ( !missingWafers.equalsIgnoreCase("") )  
			m_v.add( CLAIM_WAFERS + missingWafers + "" );
		
		if ( !releaseDateOk )
			m_v.add( CLAIM_RELEASE_DATE );
		
		if ( !releaseCommentOk )
			m_v.add( CLAIM_RELEASE_COMMENT );
		
		if ( !productionSubLotTypeWaferShippingOk) 
			m_v.add( "Shipping Recommendations : Sublot type " + erfSubLotType + " requires all wafers to be shipped." );
	}
	
	/**
	 * The requested lot count must be at least 1. Zero and negative values give "Lotcount".
	 */
	private void checkForSpecFile( ErfRequest req ) {
		if ( req.getRequestLotCount() <= 0 )
			m_v.add( "Lotcount" );

		
	}
	
	/**
	 * Each split/merge area in the PD list manager is checked in turn, and the check goes down
	 * through its lots.
	 */
	private void checkForSpecFile( PDListMgr mgr ) {
		SplitMergeLotList.SplitMergeEnumeration enu_sm = mgr.getErfAreas().elementsSplitMerge(); 
		while ( enu_sm.hasMoreElements() )  
			_checkForSpecFile( enu_sm.nextElement() );		
	}
	
	private void _checkForSpecFile( SplitMerge sm ) {
		for (int i = 0; i < sm.getSplitMergeLotCount(); i++) { 
			_checkForSpecFile(  sm.getSplitMergeLot( i ).getPDList(), 
											sm.getSplitMergeLot( i ).getLotname() );
		}
	}
	
	/**
	 * The PDs at this level are checked first, then every nested split/merge. The lot name passed
	 * down is the one from the closest enclosing split/merge lot.
	 */
	private void _checkForSpecFile( PDList pdlist, String lotname ) {
		for (int i = 0; i < pdlist.getPDSize(); i++){ 
			_checkForSpecFile( pdlist.getPD(i), lotname );
		}
	
		SplitMergeList sml = pdlist.getListPSMs();
		for (int i = 0; i < sml.getSplitMergeCount(); i++) {
			_checkForSpecFile( sml.getSplitMerge( i ) );
		}
	}
	
	private void _checkForSpecFile( PD pd, String lotname ) {
		// A PD with no kind of recipe skips this check. A set value must appear in
		// PanelPDRecipeTab.ARRKINDSOFRECIPE.
		if(pd.getKindOfRecipe() != null && !Helper.containsItem(PanelPDRecipeTab.ARRKINDSOFRECIPE, pd.getKindOfRecipe())) {
			m_v.add("Lot : " + lotname + ", Operation : " + pd.getNamePD() + ", KindOfRecipe may not used : " + pd.getKindOfRecipe());
		}
        
        // mandatory check on AutomationType flag
        if ("UNDEFINED".equals(pd.getAutomationType())) {
        	m_v.add("Operation " + pd.getNamePD() + ": must have Automation Type set to other than '" + "UNDEFINED" + "'.");
        }
        
        // An active process hold needs both a reason code and a claim memo. Each one that is
        // missing adds its own message.
        if (pd.isProcessHoldActive() && Helper.isStrBlank(pd.getProcessHoldReasonCode())) {
                m_v.add( "A process hold is set for operation " + pd.getNamePD() + ". Therefore a reason code is mandatory." );
        }
        if (pd.isProcessHoldActive() && Helper.isStrBlank(pd.getProcessHoldClaimMemo())) {
            m_v.add( "A process hold is set for operation " + pd.getNamePD() + ". Therefore a claim memo is mandatory." );
	    }
        // PDs without a standard recipe go to the recipe and equipment checks. A PD with a
        // standard recipe that is not processed as standard needs a tool ID.
        if (!pd.hasStandardRecipe()) {
            checkForRecipeCheck(pd, lotname);
        } else if (!pd.isProcessedStandard() && Helper.isStrBlank(pd.getToolId())) {
            m_v.add( "Lot " + lotname + ": NON Standard processing PD (" + 
                pd.getNamePD() + ") with standard recipe requires a tool limitation!" );
        }
        // check that the equipment recipe has all, but only the required recipe parameters
		List<RecipeParameter> definedParametersList = pd.getRecipeParameters();
		Set<String> definedParametersSet = new HashSet<String>();
		List<String> requiredParameters = null;
		
		// Parameters are checked only when the PD defines at least one. If the server call fails,
		// requiredParameters stays null, and only the empty-value check runs.
		if(null != definedParametersList && pd.getRecipeParameters().size() > 0){
			try
			{
				requiredParameters = m_service.getServerInterface().getAllowedRecipeParameters(pd.getToolRecipe());
			}
			catch (Exception ex)
			{
				m_remoteExceptionStr += "Can't check recipe parameters of PD ("+ pd.getNamePD()+ "):\n"+
				Helper.getExceptionMessage(ex.getClass(), ex.getMessage())+"\n";
	
				ex.printStackTrace();
			}
			
			// put all defined parameter names to set 
			for(RecipeParameter recipeParameter : definedParametersList){
				definedParametersSet.add(recipeParameter.getName());
			}
			// check if all required recipe parameters are defined
			if (requiredParameters != null) {
				for(String requiredParameter : requiredParameters){
					if ( !definedParametersSet.contains(requiredParameter))
					{
						m_v.add("PD (" + pd.getNamePD() + ") requires recipe parameter '" + requiredParameter + "' for the defined equipment recipe." );
					}
				}
			}
			// check if all defined recipe parameters have a value set
			for(RecipeParameter param : definedParametersList){
				if(param.getValue() == null || "".equals(param.getValue().trim())){
					m_v.add("PD ("+ pd.getNamePD() + ") has no value defined for recipe parameter '" + param.getName() + "'");
				}
			}
			// check if number of defined recipe parameters is equal to number of required recipe parameters
			if (requiredParameters != null && requiredParameters.size() != definedParametersSet.size())
			{
				m_v.add("PD ("+ pd.getNamePD() + ") defines a different number of recipe paramters than required." );
			}
		}		
	}
	
	/**
	 * The recipe check always runs. The equipment check runs for every kind of recipe except
	 * "STANDARD".
	 */
	private void checkForRecipeCheck(PD pd, String lotname) {
		checkRecipe(pd, lotname);
		
		if (!"STANDARD".equals(pd.getKindOfRecipe())) {
			checkTools(pd, lotname);
		}
	}
	
	
	
	/**
	 * Check, if selected tools exist in siview.
	 * 
	 * @param pd
	 * @param lotname
	 */
	private void checkTools(PD pd, String lotname) {
		String[] toolsArr;
		// ERS_AUTO takes its tools from the keys of the tool-to-recipe map. Every other kind
		// splits the tool ID string with SrvRecipeSpecService.separateTools.
		if ("ERS_AUTO".equals(pd.getKindOfRecipe())) {
			toolsArr = pd.getToolRecipeRelations().keySet().toArray(
					new String[] {});
		} else {
			toolsArr = SrvRecipeSpecService.separateTools(pd.getToolId());
		}

		if (Helper.isListEmpty(toolsArr)) {
			// error
			m_v.add( "Lot : " + lotname + ", Operation : " + pd.getNamePD()
					+ ", " + pd.getKindOfRecipe()
					+ ": Equipment must be provided.");
			return;
		}

		// A list with a single entry that is empty or "perSpec" is rejected. When there are
		// several entries, a "perSpec" entry goes on to the existence check instead.
		if (toolsArr.length == 1 && isEmptyOrPerSpec(toolsArr[0])) {
			// error
			m_v.add( "Lot : " + lotname + ", Operation : "
							+ pd.getNamePD() + ", " + pd.getKindOfRecipe()
							+ ": Equipment must be provided, perSpec is not valid anymore.");
			return;
		}

		boolean[] exist = null;
		try {
			// The returned flags are read index by index against toolsArr, and each false flag
			// names the matching tool.
			exist = m_service.getServerInterface().existEqps(toolsArr);

			for (int i = 0; i < exist.length; i++) {
				if (!exist[i]) {
					m_v.add( "Lot : " + lotname
							+ ", Operation : " + pd.getNamePD() + ", "
							+ pd.getKindOfRecipe()
							+ ": Equipment does not exist in SiView: "
							+ toolsArr[i]);
				}
			}
		} catch (RemoteException e) {
			m_remoteExceptionStr += "Could not check Equipments:\n"+e.getMessage()+"\n";
			e.printStackTrace();
		}
	}
	
	private void checkRecipe(PD pd, String lotname){
		// For NONSTANDARD_PROD, exactly one of the logical recipe and the machine recipe must be
		// set. Empty, "na" and "n/a" count as not set. Neither set and both set each give their
		// own message.
		if ( "NONSTANDARD_PROD".equals( pd.getKindOfRecipe() )) {
			String logRec = pd.getSVLogicalRecipe();
			String macRech = pd.getToolRecipe();
			if ( isEmptyOrNA( logRec ) && isEmptyOrNA( macRech )) {
					m_v.add( "Lot : " + lotname + ", Operation : " + pd.getNamePD() 
						+ ", " + pd.getKindOfRecipe()+ ": you have to set a recipe");
			}
                    
			if ( !isEmptyOrNA( logRec ) && !isEmptyOrNA( macRech )) {
				m_v.add( "Lot : " + lotname + ", Operation : " + pd.getNamePD() + 
                     ", " + pd.getKindOfRecipe() + ": you have to set only one recipe - either logical or machine" );
			}
		}
		else if ( "ENGRECIPESELECT".equals( pd.getKindOfRecipe())) {
			try {
				boolean recipeExist = m_service.getServerInterface().existLogicalRecipe(pd.getSVLogicalRecipe());
				if ( !pd.getSVLogicalRecipe().equals( "TBD" ) && (recipeExist == false)) {
					m_v.add( "Lot : " + lotname + ", Operation : " + pd.getNamePD() 
						+ ", " + pd.getKindOfRecipe() + ": recipe=" + pd.getSVLogicalRecipe() 
						+ " don't exist in SiView." );
				} else {
					checkERSLogicalRec4Tools(pd, lotname);
				}
			} catch (RemoteException e) {
				m_remoteExceptionStr =  "Could not check logical ERS Recipes:\n"+
					e.getMessage()+"\n";
				logger.warn(m_remoteExceptionStr, e);
			}
		}
	}
	
	private void checkERSLogicalRec4Tools(PD pd, String lotname) {
		if ( "TBD".equals( pd.getSVLogicalRecipe() )) {
			m_v.add( "Lot : " + lotname + ", Operation : " + pd.getNamePD() 
				+ ", " + pd.getKindOfRecipe() + ": recipe=" + pd.getSVLogicalRecipe() 
				+ " is only a placeholder. Please select a valid recipe." );
		}
		else {
			// Here the tool ID is split on plain commas. The server returns the logical ERS
			// recipes for these tools and this PD, and the PD's recipe must match one of them
			// exactly.
			String[] toolList = pd.getToolId().split( ",");
			List<String> logicalRecipesERS = new ArrayList<String>();
			try {
				logicalRecipesERS = m_service.getServerInterface().getLogicalRecipesERS(toolList, pd.getNamePD());
				boolean found = false;
				for ( String recipe : logicalRecipesERS) {
					if ( recipe.equals(pd.getSVLogicalRecipe())) {
						found = true;
						break;
					}
				}

				if ( !found ) {
					// ERROR: Recipe for PD and Tool
					String errStr = "Lot : " + lotname + ", Operation : " + pd.getNamePD() 
					+ ", " + pd.getKindOfRecipe() + ": recipe=" + pd.getSVLogicalRecipe();
					List<String> recipeList = new ArrayList<String>(1);
					recipeList.add(pd.getSVLogicalRecipe());
					// When the recipe is not found, the server is asked whether it now carries ERS
					// parameters. The answer decides which of the two messages is added.
					if ( m_service.getServerInterface().hasRecipeERSParams(recipeList, Arrays.asList(toolList) )) {
						m_v.add(errStr + " is no more available for "+"ENGRECIPESELECT"+" (contains now ERSAuto parameters).");
					}
					else {
						m_v.add(errStr + " is not available for the tools " + pd.getToolId());						
					}
				}
			} catch (RemoteException e) {
				m_remoteExceptionStr += "Could not check logical ERS Recipes:\n"+
					e.getMessage()+"\n";
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * 
	 * @param logRec
	 * @return true, if no recipe is set.
	 */
	public static boolean isEmptyOrPerSpec(String logRec) {
		return Helper.isStrEmpty(logRec)
			|| PER_SPEC.equalsIgnoreCase(logRec)
			|| PERSPEC.equalsIgnoreCase(logRec);
	}
	
	/**
	 * 
	 * @param logRec
	 * @return true, if no recipe is set.
	 */
	public static boolean isEmptyOrNA(String logRec) {
		return Helper.isStrEmpty(logRec)
			|| NA_SLASH.equalsIgnoreCase(logRec)
			|| NA.equalsIgnoreCase(logRec);
	}
}
