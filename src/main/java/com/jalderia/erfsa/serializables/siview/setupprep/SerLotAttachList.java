/*
 * Keeps the set of lots attached to one spec revision, together with spec-level data (id,
 * revision, product, main PD, PPCD, ship delay, sub-lot type) and list-wide errors and warnings.
 * Each lot is an inner SerLot, so every lot reads the spec id and revision of the list that holds
 * it. SerLot tracks the attached versus requested lot name, flags for saved, detach, other
 * revision, FH, PSM, PPCD and ship delay, its own errors and warnings, and its PCRB ids. SerLot
 * also builds APC definition text per PD by mapping sampled slot positions to wafer ids and
 * filling MessageFormat patterns taken from ErfAPCService. Filtered enumerations tell callers
 * which lots to save, attach, reattach or detach, and redo entries keyed by lot record pending
 * attachment retries.
 */
package com.jalderia.erfsa.serializables.siview.setupprep;

import com.jalderia.erfsa.bl.setupprep.AttachmentRedo;
import com.jalderia.erfsa.bl.setupprep.ErfAPCLotException;
import com.jalderia.erfsa.bl.setupprep.ErfAPCService;
import com.jalderia.erfsa.bl.splitting.LotPD;
import com.jalderia.erfsa.bl.splitting.LotPDList;
import com.jalderia.erfsa.bl.splitting.LotWaferArray;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.client.gui.panelspecedit.sampling.SamplingValue;
import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringEscapeUtils;

@SuppressWarnings("serial")
public class SerLotAttachList implements Serializable {

	static final long serialVersionUID = 6823914973965636275L;

	
	public final static String NONE = "None";

	public final static int NONE_PPCDLevel = -1;

	/**
	 * Small enumeration over SerLot values; every implementation below walks a list by an index
	 * that only grows, so each instance can be used for one pass only.
	 */
	public interface SerLotEnumeration {
		boolean hasMoreElements();

		SerLot nextElement();
	}

	/**
	 * Non-static inner class: getSpecRev, getSpecId and equals_withoutSpecRev read the fields of
	 * the enclosing SerLotAttachList, not anything stored in the lot itself.
	 */
	public class SerLot implements Serializable {

		private static final long serialVersionUID = -2387128769770755822L;
		private static final String MSG_WAF = "The wafer";
		private static final String MSG_REQ = " requested for '";
		private static final String MSG_NOT_IN_LOT = "' are physically not in the Lot.";

		/**
		 * Name the lot is attached under; an empty string means not yet attached, and
		 * hasChangedLotName compares it with m_sLotName to find lots that still need attaching.
		 */
		String m_sLotName_Attached;
		String m_sLotName;
		/**
		 * Revision the lot was saved against; null for newly added lots, which keeps m_bAtOtherRev
		 * false for them.
		 */
		String m_sAttachedSpecRev;
		boolean m_bAtOtherRev = false;
		boolean m_bFH_Set = false;
		boolean m_bPSM_Set = false;
		boolean m_bDetach = false;
		boolean m_bSaved = false;
		boolean m_bppcdSet = false;
		boolean m_bshipDelaySet = false;
		boolean validationFailed = false;
		Vector<String> m_vecErrors = new Vector<String>();
		Vector<String> m_vecWarnings = new Vector<String>();
		/**
		 * Lazily filled map from slot position string to wafer id, loaded by getAllWaferIds; it
		 * stays null while the lookup returns null.
		 */
		private Hashtable<?,?> m_waferIds = null;
		private Set<String> m_setPCRBIds = new HashSet<String>();
		
		
		/**
		 * Shorthand for a lot that counts as saved but has no saved revision, so it is never
		 * marked as being at another revision.
		 */
		public SerLot(String sLotnameAttached, String sLotname) {
			this(sLotnameAttached, sLotname, true, null, null);
		}

		public SerLot(String sLotnameAttached, String sLotname, boolean bSaved, String saved_specrev, String act_specrev) {
			super();
			m_sLotName_Attached = sLotnameAttached;
			m_sLotName = sLotname;
			m_bSaved = bSaved;
			m_sAttachedSpecRev=saved_specrev;
			setAtOtherRev(saved_specrev, act_specrev);
		}

		/**
		 * Copies only the two names, the saved revision and fresh copies of the error and warning
		 * lists; all flags, the PCRB ids and the cached wafer ids start at their defaults.
		 */
		public SerLot(SerLot rhs) {
			super();
			m_sLotName_Attached = rhs.m_sLotName_Attached;
			m_sLotName = rhs.m_sLotName;
			m_sAttachedSpecRev = rhs.m_sAttachedSpecRev;
			m_vecErrors = new Vector<String>(rhs.m_vecErrors);
			m_vecWarnings = new Vector<String>(rhs.m_vecWarnings);
		}

		/**
		 * Lots match when names, the enclosing lists' revisions and both message lists match; the
		 * saved revisions are compared only when both are non-null, so a null on either side
		 * counts as equal.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;

			final SerLot e = (SerLot) o;

			//First call common-Equals without specrev
			if( !equals_withoutSpecRev(e)) return false;

			//Now compare specrev
			if (m_sAttachedSpecRev!=null && e.m_sAttachedSpecRev!=null
				&& !m_sAttachedSpecRev.equals(e.m_sAttachedSpecRev)) return false;

			return true;
		}

		public boolean equals_withoutSpecRev(SerLot e) {
			if (this == e)
				return true;

			if (!m_sLotName_Attached.equals(e.m_sLotName_Attached)) return false;
			if (!m_sLotName.equals(e.m_sLotName)) return false;
			// specRev here is the enclosing list's field, so this compares the revisions of the
			// two lists that own the lots.
			if (!specRev.equals(e.getSpecRev())) return false;
			if (!m_vecErrors.equals(e.m_vecErrors)) return false;
			if (!m_vecWarnings.equals(e.m_vecWarnings)) return false;

			return true;
		}

		public String toString() {
			return "LotName_Attached = " + m_sLotName_Attached +
				" LotName = " + m_sLotName +
				" AttachedSpecRev = " + m_sAttachedSpecRev +
				" Error = " + m_vecErrors +
				" Error = " + m_vecWarnings +
				" Saved = " + m_bSaved +
				" Detach = " + m_bDetach +
				" FH_set = " + m_bFH_Set +
				" PSM_set = " + m_bPSM_Set;
		}
		
		public Set<String> getPCRBIds() {
			return m_setPCRBIds;
		}

		public void setPCRBIds(Set<String> m_setPCRBIds) {
			this.m_setPCRBIds = m_setPCRBIds;
		}

		/**
		 * Joins the ids with "; " in the set's iteration order, e.g. {A, B} gives "A; B"; an empty
		 * set gives "".
		 */
		public String getPCRBIdString() {
			StringBuilder sb = new StringBuilder("");
			int count = 0;
			for(String pcrbId:m_setPCRBIds) {
				if (count > 0) sb.append("; ");
				sb.append(pcrbId);
				count++;
			}
			return sb.toString();
		}
		
		/**
		 * Marks the requested name as attached, which makes hasChangedLotName return false from
		 * here on.
		 */
		public void setAttachedOk() {
			m_sLotName_Attached = m_sLotName;
		}
		
		public void setSavedOk() {
			m_bSaved = true;
		}
		
		public boolean isSaved() {
			return m_bSaved;
		}
		
		public void setPSMOk() {
			m_bPSM_Set = true;
		}
		
		public void setFHOk() {
			m_bFH_Set = true;
		}
		
		public void clearWarnings() {
			m_vecWarnings.clear();
		}
		
		public void addWarning(String s) {
			m_vecWarnings.add(s);
		}
		
		public Vector<String> getWarningList() {
			return m_vecWarnings;
		}
		
		public String getWarnings() {
			return Helper.objArray2String(m_vecWarnings.toArray(), "\n");
		}
		
		public boolean hasWarnings() {
			return m_vecWarnings.size() != 0;
		}
		
		public void clearErrors() {
			m_vecErrors.clear();
		}
		
		public void addError(String error) {
			m_vecErrors.add(error);
		}
		
		public Vector<String> getErrorList() {
			return m_vecErrors;
		}
		
		public String getErrors() {
			return Helper.objArray2String(m_vecErrors.toArray(), "\n");
		}
		
		public boolean hasError() {
			return m_vecErrors.size() != 0;
		}
		
		public String getLotName() {
			return m_sLotName;
		}
		
		public String getLotName_Attached() {
			return m_sLotName_Attached;
		}
		
		/**
		 * True for newly added lots, whose attached name is "", and for any lot whose requested
		 * name was edited after attaching.
		 */
		public boolean hasChangedLotName() {
			return !m_sLotName.equals(m_sLotName_Attached);
		}

		public boolean isDetach() {
			return m_bDetach;
		}

		/**
		 * Detach is only recorded when an attached name exists; with a null attached name the call
		 * is ignored.
		 */
		public void setDetach(boolean detach) {
			if(m_sLotName_Attached!=null)
				m_bDetach=detach;
		}

		public boolean isValidationFailed() {
			return validationFailed;
		}

		public void setValidationFailed(boolean validationFailed) {
			this.validationFailed = validationFailed;
		}

		public boolean isFH_Set() {
			return m_bFH_Set;
		}
		
		public boolean isPSM_Set() {
			return m_bPSM_Set;
		}
		
		/**
		 * True only when a saved revision exists and differs from the current one, e.g. saved "B"
		 * with current "C" gives true, while saved null gives false.
		 */
		public void setAtOtherRev(String saved_specrev, String act_specrev) {
			m_bAtOtherRev = (saved_specrev!=null) && (!saved_specrev.equals(act_specrev));
		}

		/**
		 * Once the old-revision attachment is gone, the lot counts as neither at another revision
		 * nor saved, so it shows up again in elementsToSave.
		 */
		public void setOldRevDetached() {
			m_bAtOtherRev=false; m_bSaved=false;
		}
		
		/*** WSTest ****************************************************************************/
		// WaferSampling - Hashtable of slot position (key, starting with 1) and wafer id (value) of the lot family.
		
		protected Hashtable<?, ?> getAllWaferIds() {
			// Result is cached after the first non-null lookup; a null lookup is retried on the
			// next call, and an empty map adds the error again on every call.
			if (m_waferIds == null) {
				m_waferIds = ErfSqlDataMgr.getInstance().getDBMDSMain().getWaferIdsOfLotFamily(m_sLotName);
			}
			
			if (m_waferIds == null || m_waferIds.size() == 0) {
				addError("Cannot retrieve waferaliases for this lot, creation of PSM's not possible.");
				return null;
			}
			return m_waferIds;		
		}

		public Vector<String> getWaferIdVec4Split(SplitMergeLot sml) {
			// Returns null when no wafer ids can be loaded, which the caller must handle; the
			// error has already been added to this lot.
			Hashtable<?, ?> hashWaferIds = getAllWaferIds();
			if (hashWaferIds==null) {
				return null;
			}

			Vector<String> vecWafers = new Vector<String>();

			// WaferSampling - fill wafer id wafer vector base on sampling
			for(int k = 1 ; k < sml.getWaferArrayLength()+1; k++) {
				// Slot keys start at "1" while the sampling array is indexed from 0, so array
				// index k-1 maps to key k; e.g. length 3 with indexes 0 and 2 set gives the ids of
				// keys "1" and "3".
				String waferid=null;
				if( sml.isWafersAt(k-1) )
					waferid = (String)hashWaferIds.get(""+k);

				if( waferid != null ) {
					vecWafers.add(waferid);
				}
			}
			return vecWafers;
		}
		
		/**
		 * Same slot-to-id walk as getWaferIdVec4Split, but joins the ids with single spaces; slots
		 * without an id are skipped silently, and nothing selected gives "".
		 */
		protected String createWaferIdString4SplitDef(LotWaferArray lwa) {
			Hashtable<?, ?> hashWaferIds = getAllWaferIds();
			if (hashWaferIds==null) {
				return null;
			}

			StringBuffer strBuf = new StringBuffer();
			// WaferSampling - fill wafer id string based on sampling
			for(int k = 1 ; k < lwa.getWaferArrayLength()+1; k++) {
				String waferid=null;
				if( lwa.isWafersAt(k-1) ) 
					waferid = (String)hashWaferIds.get(""+k);

				if( waferid != null ) {
					strBuf.append(waferid);
					strBuf.append(" ");
				}
			}
			
			return strBuf.toString().trim();		
		}
		
		/**
		 * Collects the ids of slots whose sampling value equals sampleValue, space separated,
		 * skipping null sampling entries; returns null when sampling was not changed or no ids
		 * could be loaded.
		 */
		protected String createWaferIdString4Split(LotWaferArray lwa, Integer sampleValue) throws ErfAPCLotException {
			if( ! lwa.changedWaferSampling() ) {
				// if sampling of lot is all nulls or measure, there are no changes to wafers
				// so there is no need to fill wafer id vector
				return null;
			}

			Hashtable<?, ?> hashWaferIds = getAllWaferIds();
			if (hashWaferIds==null) {
				return null;
			}

			StringBuffer strBuf = new StringBuffer();
			// WaferSampling - fill wafer id string based on sampling
			
			final int wafArSiz = 25;
			// Slot numbers (1-based) that were requested with sampleValue but have no wafer id in
			// the lot family, passed on to checkWafMissedInMeas.
			int missedRequestedWaf[] = new int[wafArSiz];
			int countMissedWafs = 0;
			
			for(int k = 1 ; k < lwa.getWaferArrayLength()+1; k++) {
				String waferid=null;
				if( lwa.getSamplingValueAt(k-1) != null ) {

					if( lwa.getSamplingValueAt(k-1).equals(sampleValue) ) {
						waferid = (String)hashWaferIds.get(""+k);
						if (waferid == null) {
							missedRequestedWaf[countMissedWafs++] = k;
						}
					}

					// waferid is only set when the sampling value matched, so only matching wafers
					// that were found are appended.
					if( waferid != null ) {
						strBuf.append(waferid);
						strBuf.append(" ");
					}
				}
			}

			// missedRequestedWaf[] -> <w#1>, <w#2>,..<w#n>	
		    checkWafMissedInMeas( sampleValue, strBuf, countMissedWafs, missedRequestedWaf);
			
			String res = strBuf.toString().trim();
			return res;		
		}
		
		/**
		 * Throws only when slots were requested for measuring, none of them has a wafer id and the
		 * sample value is MEASURE; e.g. missed slots 3 and 7 give "  Sampling: The wafers 3,7
		 * requested for '" followed by the MEASURE constant and "' are physically not in the
		 * Lot.".
		 */
		private void checkWafMissedInMeas(Integer sampleValue, StringBuffer strBuf, int countMissedWafs, int[] missedRequestedWaf)
				throws ErfAPCLotException {
			if (countMissedWafs > 0 && strBuf.length()==0 && sampleValue.equals(SamplingValue.MEASURE) ) {
		    	StringBuffer msgBuf = new StringBuffer();
		    	msgBuf.append("  Sampling: ");
		    	msgBuf.append(MSG_WAF);
		    	if (countMissedWafs > 1) msgBuf.append("s");
		    	msgBuf.append(" ");
		    	for (int i = 0; i < countMissedWafs; i++) {
		    		if( i > 0 ) msgBuf.append(",");
		    		msgBuf.append(missedRequestedWaf[i]);    		
		    	}
		    	msgBuf.append(MSG_REQ);
		    	msgBuf.append(ErfAPCService.MEASURE);
		    	msgBuf.append(MSG_NOT_IN_LOT);

		    	// The exception goes up through createMeasDefString4APC and createAllPDDefs, so
		    	// one missing measured wafer stops the whole definition text.
		    	throw (new ErfAPCLotException( msgBuf.toString()) );		
			}
		}
		
		/**
		 * Partial-list measure check in checkWafMissedInMeas applies here, since this passes
		 * MEASURE.
		 */
		protected String createWaferIdString4SplitMeasure(LotWaferArray lwa) throws ErfAPCLotException {
			return createWaferIdString4Split(lwa, SamplingValue.MEASURE);
		}

		/**
		 * With DONTMEASURE the missing-wafer check never throws; unmatched slots are just left
		 * out.
		 */
		protected String createWaferIdString4SplitNotMeasure(LotWaferArray lwa) throws ErfAPCLotException {
			return createWaferIdString4Split(lwa, SamplingValue.DONTMEASURE);
		}

		
		
		/**
		 * Formats one split entry per lot in the PD's lot list, with the XML-escaped lot name and
		 * its sampled wafer ids, and concatenates them in list order; a null PD or enumeration
		 * gives "".
		 */
		public String createSplitDefString4APC(PD samplePD)  {
			
			if (samplePD==null) return "";
			
			MessageFormat mf = ErfAPCService.getInstance().getSplitDefEntryFormat();
			String oneLine  = null;
			StringBuffer allLines = new StringBuffer();
			String[] params = new String[2];
			LotPD myLotInPD;
			LotPDList.LotPDListEnumeration lotPDsEnum = samplePD.getLotPDList().elements();
			
			if (lotPDsEnum == null) return "";

			while(lotPDsEnum.hasMoreElements()) {
				myLotInPD = lotPDsEnum.nextElement();
				// Null entries in the lot list are skipped instead of producing an empty entry.
				if (myLotInPD == null) continue;
				
				params[0] = StringEscapeUtils.escapeXml(myLotInPD.getLotname());
				params[1] = createWaferIdString4SplitDef(myLotInPD);
				
				oneLine = mf.format(params);
				allLines.append(oneLine);
			}
			
			return allLines.toString();		
		}

		
		/**
		 * Formats measurement entries for every lot of the PD and concatenates them; a null PD or
		 * enumeration gives "", and a missing measured wafer throws ErfAPCLotException.
		 */
		public String createMeasDefString4APC(PD myPD) throws ErfAPCLotException {
			String oneLine;
			LotPD myLotInPD;

			if (myPD==null) return "";
			
			MessageFormat mf = ErfAPCService.getInstance().getMeasureDefEntryFormat();
			oneLine  = null;
			StringBuffer allLines = new StringBuffer();
			String[] params = new String[5];
			String measWafStr = null;
			String exclWafStr = null;
			
			LotPDList.LotPDListEnumeration lotPDsEnum = myPD.getLotPDList().elements();
			
			if (lotPDsEnum == null) return "";
			
			while(lotPDsEnum.hasMoreElements()) {
				myLotInPD = lotPDsEnum.nextElement();
				if (myLotInPD == null) continue;
				
				params[0] = StringEscapeUtils.escapeXml(myLotInPD.getLotname());
				// The PD name depends on where the PD sits: its plain name on the main flow,
				// otherwise its SV name.
				params[1] = (myPD.isAtMainFlow())? myPD.getNamePD() : myPD.getNamePD_SV();
				
				int wsc = myLotInPD.getWaferSamplingCount();
				// A positive sampling count means at least that many wafers are measured; a single
				// ATLEAST entry with the count is written and the per-wafer lists are skipped for
				// this lot.
				if(wsc > 0) {
					params[2] = ErfAPCService.ATLEAST;
					params[3] = ErfAPCService.ATLEAST;
					params[4] = "" + wsc;
					oneLine = mf.format(params);
					allLines.append(oneLine);
					continue;
				}
				
				// Otherwise up to two entries follow, one listing the wafers to measure and one
				// listing wafers to exclude; each is omitted when its list is empty or null.
				measWafStr = createWaferIdString4SplitMeasure(myLotInPD);
				if(!Helper.isStrEmpty(measWafStr)) {
					params[2] = ErfAPCService.MEASURE;
					params[3] = ErfAPCService.MEASURE;
					params[4] = measWafStr;
					oneLine = mf.format(params);
					allLines.append(oneLine);
				}
				
				exclWafStr = createWaferIdString4SplitNotMeasure(myLotInPD);
				if(!Helper.isStrEmpty(exclWafStr)) {
					params[2] = ErfAPCService.DONTMEASURE;
					params[3] = ErfAPCService.DONTMEASURE;
					params[4] = exclWafStr;
					oneLine = mf.format(params);
					allLines.append(oneLine);
				}

			}

			return allLines.toString();		
			
			
		} 
		
		/**
		 * Wraps the concatenated split entries of one PD in the one-PD split pattern, which has a
		 * single placeholder.
		 */
		protected String createOnePDAllSplitDef(PD myPD) {
			if (myPD == null) return "";
			
			MessageFormat mf = ErfAPCService.getInstance().getOnePDAllSplitDef_Format();
			String res;
			String[] params = new String[1];
					 
			params[0] = createSplitDefString4APC(myPD);
			
			res = mf.format(params);
			return res;
		}

		/**
		 * Wraps the measurement entries of one PD in its pattern; exceptions from building the
		 * entries are not caught.
		 */
		protected String createOnePDAllMeasDef(PD myPD) throws ErfAPCLotException {
			if (myPD == null) return "";
			
			MessageFormat mf = ErfAPCService.getInstance().getOnePDAllMeasDef_Format();
			String res;
			String[] params = new String[1];
			params[0] = createMeasDefString4APC(myPD);
			
			res = mf.format(params);
			return res;
			
		}
		
		/**
		 * Builds the full definition text for all PDs in order, skipping null PDs and PDs without
		 * sampling; a null vector gives "".
		 */
		public String createAllPDDefs(Vector<?> measPDs)  throws ErfAPCLotException {

			if (measPDs==null) return "";
			
			StringBuffer resBuf = new StringBuffer();
			PD onePD = null;

			for( int i = 0; i< measPDs.size(); i++) {
				// The cast assumes every non-null element is a PD.
				onePD = (PD) measPDs.get(i);
				if (onePD != null && onePD.hasSampling() )  
					resBuf.append(createOnePDDef(onePD));
			}
			
			return resBuf.toString();			
			
			
		} 
		
		/**
		 * Puts the split block before the measurement block and wraps both with the main PD name
		 * and PD name.
		 */
		protected String createOnePDDef(PD myPD)  throws ErfAPCLotException {
			if (myPD == null) return "";

			String res;
			
			StringBuffer resBuf = new StringBuffer();
			resBuf.append(createOnePDAllSplitDef(myPD));
			String measDefStr = createOnePDAllMeasDef(myPD);
			resBuf.append(measDefStr);
			
			
			String[] params = new String[3];
			
			// Off the main flow the main PD name comes from the PD's parent, in its SV form.
			params[0] = ( myPD.isAtMainFlow() ) ? myPD.getNameMainPD() : myPD.getParent().getNameMainPD_SV();
			params[1] = ( myPD.isAtMainFlow() ) ? myPD.getNamePD() : myPD.getNamePD_SV();
			params[2] = resBuf.toString();
			
			MessageFormat mf = ErfAPCService.getInstance().getOnePDDef_Format();
			res = mf.format(params);
			return res;
		} 

		
		/*** End WSTest ****************************************************************************/
		
		
		
		public String getSpecRev() { return specRev;}
		
		/**
		 * Reads the enclosing list's spec id, like getSpecRev above.
		 */
		public String getSpecId() {
			return specId;
		}
		
		public String getUser() {
			return specId;
		}
		
		public boolean isAtOtherRev() {
			return m_bAtOtherRev;
		}
		
		public boolean isPpcdSet() {
			return m_bppcdSet;
		}
		
		
		public boolean isShipDelaySet() {
			return m_bshipDelaySet;
		}
		
		public void setPpcdSet(boolean ppcdSet) {
			m_bppcdSet = ppcdSet;
		}
		
		
		public void setShipDelaySet(boolean shipDelaySet) {
			m_bshipDelaySet = shipDelaySet;
		}
		
		public void setPSMnotOk() {
			m_bPSM_Set = false;
		}
	} /* End sublass SerLot */

	
	//---------------------------constructors-------------------------------------
	

	
	private Vector<SerLot> myList = new Vector<SerLot>();
	
	/**
	 * Spec-level values shared by every lot in the list; they start as "" so equals can compare
	 * them without null checks until a setter stores null.
	 */
	private String specId = "";
	private String specRev = "";
	private String product = "";
	private String mainPD = "";
	private String ppcd = "" ;
	private String shipDelay = "" ;
	private String reqSubLotType = "";
	
	/**
	 * Only stored and returned here; the shown code does not act on it.
	 */
	private boolean isSimulationMode=false;
	
	/**
	 * List-wide warnings and errors, kept apart from the per-lot lists; hasErrors and hasWarnings
	 * check both levels.
	 */
	private Vector<String> warninglist = new Vector<String>();
	private Vector<String> errorList = new Vector<String>();
	
	/**
	 * Pending attachment retries keyed by lot; a lot counts as scheduled only as
	 * isLotScheduledForRedo decides.
	 */
	private Hashtable<SerLot,AttachmentRedo> attachmentRedos= new Hashtable<SerLot,AttachmentRedo>();


	
	public SerLotAttachList() {}
	
	/**
	 * Copies spec id, revision, product, PPCD, main PD and the lot list; the new Vector holds the
	 * same SerLot objects, and ship delay, sub-lot type, simulation mode, messages and redos start
	 * empty.
	 */
	public SerLotAttachList(SerLotAttachList rhs) {
		specId  = rhs.specId;
		specRev = rhs.specRev;
		product = rhs.product;
		ppcd = rhs.getPPCD();
		mainPD  = rhs.mainPD;
		myList  = new Vector<SerLot>(rhs.myList);
	}
	
	@Override
	public String toString() {
		StringBuffer s = new StringBuffer(specId + " " + specRev + " " + ppcd + " " + " " + shipDelay + product + " ");
		for (int i=0; i<myList.size(); i++) s.append(i + " : " + get(i) + "\n");
		return s.toString();
	}
	
	/**
	 * Compares spec fields and the lot lists element by element using SerLot.equals; ship delay,
	 * sub-lot type and messages are not compared.
	 */
	@Override
	public boolean equals(Object rhs) {
		SerLotAttachList e = (SerLotAttachList) rhs;
		if (!specId.equals(e.specId)) return false;
		if (!specRev.equals(e.specRev)) return false;
		if (!product.equals(e.product)) return false;
		if (!myList.equals(e.myList)) return false;
		if (!mainPD.equals(e.mainPD)) return false;
		if (!ppcd.equals(e.ppcd)) return false;
		return true;
	}
	
	
	
//##########################################################################################
//clear List
//##########################################################################################
	public void clear() {
		// Only the lots are removed; spec fields, list-wide messages and redo entries stay.
		myList.clear();
	}
	
	/**
	 * Clears messages at both levels, list-wide and in every lot; flags and redo entries are left
	 * alone.
	 */
	public void clearErrors() {
		warninglist.removeAllElements();
		errorList.removeAllElements();
		SerLotEnumeration e = elements();
		while (e.hasMoreElements()) {
			SerLot sl = e.nextElement();
			sl.clearErrors();
			sl.clearWarnings();
		}
	}
	
//##########################################################################################
//set & get access
//##########################################################################################

	public String getSpecId() {
		return specId;
	}
	
	public void setSpecId(String s) {
		specId = s;
	}
	
	public String getProduct() {
		return product;
	}
	
	public void setProduct(String s) {
		 product = s;
	}

	public String getMainPD() {
		return mainPD;
	}
	
	public void setMainPD(String s) {
		mainPD = s;
	}
	
	public boolean getDetach(int i) {
		return get(i).isDetach();
	}

	public void setDetach(int i, boolean b) {
		get(i).setDetach(b);
	}

	/**
	 * Adding a lot name already in the list does nothing, so lot names stay unique, which
	 * getByLotName relies on.
	 */
	public void add(String attachedlot, String lot, boolean bYetSaved, String saved_specrev, String act_specrev) {
		for(SerLot element : myList) {
			if (element.getLotName().equals(lot)) return;
		}
		myList.add(new SerLot(attachedlot, lot, bYetSaved, saved_specrev, act_specrev));
	};
	
	/**
	 * A lot loaded from storage is attached under its own name and counts as saved; passing the
	 * loaded and current revisions marks it when they differ.
	 */
	public void addAttachedLotName(String s, String loaded_specrev, String act_specrev) {
		add(s,s, true, loaded_specrev, act_specrev);
	}
	
	/**
	 * A new lot has attached name "" and is unsaved, so it appears in elementsToSave and
	 * elementsUnattached; its null saved revision keeps it off the other-revision lists.
	 */
	public void addLotName(String s) {
		add("",s, false, null, getSpecRev());
	}
	
	
	public boolean hasChanged(int i) {
		return hasChangedLotName(i);
	}
	
	public boolean isSaved(int i) {
		return get(i).m_bSaved;
	}
	
	/**
	 * An attached name counts only when non-null and non-empty, so lots added with addLotName
	 * report false.
	 */
	public boolean hasAttachedLotName(int i) {
		return get(i).m_sLotName_Attached != null && get(i).m_sLotName_Attached.length()>0;
	}
	
	public String getAttachedLotName(int i) {
		return get(i).m_sLotName_Attached;
	}

	public void setAttachedLotname(int i, String s) {
		get(i).m_sLotName_Attached = s;
	}
	
	public String getLotName(int i) {
		return get(i).m_sLotName;
	}
	
	public String getAttachedSpecRev(int i) {
		return get(i).m_sAttachedSpecRev;
	}
	
	/**
	 * An empty or null name removes the row if it exists; a name at or past the end is appended
	 * first and then set through get(i).
	 */
	public void setLotName(int i, String s) {
		if ((s==null) || (s.length()==0)) {
			if (i < size()) remove(i);
		}
		else {
			if(i >= size()) {
				addLotName(s);
			}
			get(i).m_sLotName = s;
		}
	}
	
	public void addError( int i, String s ) {
		get(i).addError(s);
	}
	
	public Vector<String> getErrorList( int i) {
		return get(i).getErrorList();
	}
	
	/**
	 * True when a list-wide error exists or any single lot has one.
	 */
	public boolean hasErrors() {
		if((errorList!=null) && errorList.size()>0) {
			return true;
		}
		for(int i=0; i<size(); i++) {
			if(get(i).hasError()) {
				return true;
			}
		}
		return false;
	}

	public void addErrors(Vector<String> vec) {
		errorList.addAll(vec);
	}

	public boolean hasError( int i) {
		return get(i).hasError();
	}
	
	public boolean hasWarnings() {
		if( warninglist.size() > 0  ) return true;
		
		for(int i=0; i<size(); i++) {
			if(get(i).hasWarnings()) return true;
		}
		return false;
	}

	
	public void addWarnings(Vector<String> v) {
		warninglist.addAll(v);
	}

	public boolean hasChangedLotName(int i) {
		return get(i).hasChangedLotName();
	}

	public boolean isAtOtherRev(int i) {
		return get(i).isAtOtherRev();
	}
	
	/**
	 * A negative index gives null, while an index past the end gives a new placeholder lot with
	 * empty names that is not stored in the list.
	 */
	public SerLot get(int i) {
		if (i < 0) return null;
		if (i >= size()) return new SerLot("", "");
		return myList.get(i);
	}
	
	/**
	 * Returns the first lot with this requested name, or null when none matches.
	 */
	public SerLot getByLotName(String lotName) {
		/* lot names are unique */
		for(SerLot lot : myList) {
			if (lotName.equals(lot.getLotName())) return lot;
		}
		return null;
	}
	
	public int size() {
		return myList.size();
	}
	
	public void remove(int i) { myList.remove(i); }
	public void remove(SerLot sl) { myList.remove(sl); }

	public boolean isSimulationMode() {
		return isSimulationMode;
	}

	public void setSimulationMode(boolean simulationMode) {
		this.isSimulationMode = simulationMode;
	}

	public Hashtable<SerLot, AttachmentRedo> getAttachmentRedos() {
		return attachmentRedos;
	}

	/**
	 * True as soon as any lot in the redo table still waits for a retry.
	 */
	public boolean hasRedosToBeDone() {
		Enumeration<SerLot> lotiter = getAttachmentRedos().keys();
		while (lotiter.hasMoreElements()) {
			SerLot lot = lotiter.nextElement();
			if( isLotScheduledForRedo(lot) ) return true;
		}
		return false;
	}

	/**
	 * A lot is scheduled when a redo entry exists, is not done and the user answered YES or OK;
	 * any other reply or a missing entry gives false.
	 */
	public boolean isLotScheduledForRedo(SerLot lot) {
		if(lot == null ) return false;
		
		AttachmentRedo redo = getAttachmentRedos().get(lot);
		return null != redo && redo.isDone() == false &&
				(redo.getUserReply() == JOptionPane.YES_OPTION || redo.getUserReply() == JOptionPane.OK_OPTION);
	}
	
//##########################################################################################
// Enumeration
//##########################################################################################
	public SerLotEnumeration elements() {
		// Live view over the lot list: it reads myList on every call, so lots added or removed
		// during the walk change what is returned.
		return new SerLotEnumeration() {

			int count = 0;

			@Override
			public boolean hasMoreElements() {
				return count < myList.size();
			}

			@Override
			public SerLot nextElement() {
				synchronized (this) {
					if (count < myList.size()) {
						return myList.get(count++);
					}
				}
				throw new NoSuchElementException("Vector Enumeration");
			}
		};
	}
	
	/**
	 * Snapshot of the lots not yet saved, taken when the enumeration is created; later changes to
	 * the list are not seen.
	 */
	public SerLotEnumeration elementsToSave() {
		return new SerLotEnumeration() {
			int count = 0;
			Vector<SerLot> vec = new Vector<SerLot>();
			{ for (SerLot element : myList) if(!element.isSaved()) vec.add(element); }

			public boolean hasMoreElements() {
				return count < vec.size();
			}

			public SerLot nextElement() {
				synchronized (vec) {
					if (count < vec.size()) {
						return vec.get(count++);
					}
				}
				throw new NoSuchElementException("Vector Enumeration");
			}
		};
	}
	
	/**
	 * Snapshot of the lots whose requested name differs from the attached one, including new lots
	 * with an empty attached name.
	 */
	public SerLotEnumeration elementsUnattached() {
		return new SerLotEnumeration() {
			int count = 0;
			Vector<SerLot> vec = new Vector<SerLot>();
			{ for (SerLot element : myList) if(element.hasChangedLotName()) vec.add(element); }

			public boolean hasMoreElements() {
				return count < vec.size();
			}

			public SerLot nextElement() {
				synchronized (vec) {
					if (count < vec.size()) {
						return vec.get(count++);
					}
				}
				throw new NoSuchElementException("Vector Enumeration");
			}
		};
	}
	
	/**
	 * Union of elementsReAttached and elementsUnattached: lots at another revision that are not
	 * marked for detach, plus lots not yet attached; a lot that is both appears once.
	 */
	public SerLotEnumeration elementsReOrUnattached() {
		return new SerLotEnumeration() {
			int count = 0;
			Vector<SerLot> vec = new Vector<SerLot>();
			{ 
				for (SerLot element : myList) {
					if((element.isAtOtherRev() && !element.isDetach()) || element.hasChangedLotName()) 
						vec.add(element); 
				}
			}

			public boolean hasMoreElements() {
				return count < vec.size();
			}

			public SerLot nextElement() {
				synchronized (vec) {
					if (count < vec.size()) {
						return vec.get(count++);
					}
				}
				throw new NoSuchElementException("Vector Enumeration");
			}
		};
	}
	
	/**
	 * Snapshot of the lots marked for detach.
	 */
	public SerLotEnumeration elementsToDel() {
		return new SerLotEnumeration() {
			int count = 0;
			Vector<SerLot> vec = new Vector<SerLot>();

			{ 
				for (SerLot element : myList) 
					if(element.isDetach()) 
						vec.add(element); 
			}

			public boolean hasMoreElements() {
				return count < vec.size();
			}

			public SerLot nextElement() {
				synchronized (vec) {
					if (count < vec.size()) {
						return vec.get(count++);
					}
				}
				throw new NoSuchElementException("Vector Enumeration");
			}
		};
	}
	
	/**
	 * Lists non-empty attached names in list order, leaving out lots still attached at another
	 * revision.
	 */
	public Vector<String> getAttachedLotList() {
		Vector<String> v = new Vector<String>(size());
		SerLotEnumeration enu = elements();
		while (enu.hasMoreElements()) {
			SerLot sl = enu.nextElement();
			String s = sl.getLotName_Attached();
			if ((s!=null && !s.isEmpty()) && !sl.isAtOtherRev())
				v.add(s);
		}
		return v;
	}

	/**
	 * Snapshot of lots attached at another revision that are not marked for detach and so need
	 * attaching to the current revision.
	 */
	public SerLotEnumeration elementsReAttached() {
		return new SerLotEnumeration() {
			int count = 0;
			Vector<SerLot> vec = new Vector<SerLot>();
			{
				for (SerLot element : myList) { 
					if(element.isAtOtherRev() && !element.isDetach()) 
						vec.add(element); 
				}
			}

			public boolean hasMoreElements() {
				return count < vec.size();
			}

			public SerLot nextElement() {
				synchronized (vec) {
					if (count < vec.size()) {
						return vec.get(count++);
					}
				}
				throw new NoSuchElementException("Vector Enumeration");
			}
		};
	}

	public String getPPCD() {
		return ppcd;
	}

	public void setPPCD(String ppcd) {
		this.ppcd = ppcd;
	}

	public String getSpecRev() {
		return specRev;
	}

	public void setSpecRev(String specRev) {
		this.specRev = specRev;
	}
	
	public void addCommonWarning( String s) {
		warninglist.add(s);
	}

	/**
	 * Appends each list-wide warning and a newline to the caller's buffer; per-lot warnings are
	 * not included.
	 */
	public void getCommonWarnings(StringBuffer sb) {
		for (String element : warninglist) {
			sb.append(element);
			sb.append("\n");
		}
	}
	
	/**
	 * Same as getCommonWarnings for list-wide errors.
	 */
	public void getCommonErrors(StringBuffer sb) {
		for (String element : errorList) {
			sb.append(element);
			sb.append("\n");
		}
	}

	public String getShipDelay() {
		return shipDelay;
	}

	public void setShipDelay(String shipDelay) {
		this.shipDelay = shipDelay;
	}
	
	/**
	 * Copies the spec-level values from the given spec; spec id and revision are not set here.
	 */
	public void setAddData( SerializableErfSpec erf ) {
		setProduct(erf.getGeneral().getErfProduct());
		setMainPD(erf.getGeneral().getErfPrimaryRoute());
		setPPCD(erf.getGeneral().getPPCD());
		setShipDelay(erf.getShippings().getReleaseDate());
		setReqSubLotType(erf.getGeneral().getSubLottype());
	}

	public String getReqSubLotType() {
		return reqSubLotType;
	}

	public void setReqSubLotType(String reqSubLotType) {
		this.reqSubLotType = reqSubLotType;
	}

	/**
	 * Concatenates every lot's warnings in list order into a new vector; list-wide warnings are
	 * left out.
	 */
	public Vector<String> getLotWarnings() {
		Vector<String> vec = new Vector<String>();
		for (int i=0; i< size(); i++) {
			vec.addAll(get(i).getWarningList());
		}
		return vec;
	}
}
