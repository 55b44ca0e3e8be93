/*
 * Facade over SpecSysService, shared through a lazily created instance, that forwards most calls
 * to inherited service methods or to the remote server from getSpecSysServer. One SpecTransformMgr
 * converts between serializable spec objects and stored byte content. Saving runs transfSubSpec,
 * then saveSpecRev, and rejects a null at either step. Loading finds the first matching sub-spec,
 * fetches its bytes and applies them only when they are XML. The find and history methods log
 * RemoteException and return null, an empty list or an empty map instead of throwing.
 */
package com.jalderia.erfsa.bl.approval;

import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.erfsa.serializables.specsystem.SeralizableSpecSubSpecs;
import com.jalderia.specsys.bl.SpecSysException;
import com.jalderia.specsys.entities.SpecApprovalHistory;
import com.jalderia.specsys.entities.SpecUser;
import com.jalderia.specsys.serializables.ErfSpecHistoryItem;
import com.jalderia.specsys.serializables.ErfSpecItem;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.ObjectUtils;
import org.jdom.IllegalDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// this is for calling specsys to request stylesheets,
// to transform specelements...

public class SpecSysMgr extends SpecSysService {

	private Logger logger = LoggerFactory.getLogger(SpecSysMgr.class);
	
	/**
	 * Null until the first getInstance or setInstance call.
	 */
	private static SpecSysMgr instance = null;
	
	/**
	 * Created with the manager; the location setter and getter below configure and read this
	 * object.
	 */
	private SpecTransformMgr m_SpectypesTransformMgr = new SpecTransformMgr();
	
	/**
	 * singleton pattern
	 * @return the instance
	 */
	public static SpecSysMgr getInstance() {
		// The first call creates the instance; later calls return that same object until
		// setInstance replaces it.
		if (instance == null){
			instance = new SpecSysMgr();
		}
		return instance;
	}
	
	/**
	 * Later getInstance calls return the given object; passing null makes the next getInstance
	 * build a new one.
	 */
	public static void setInstance(SpecSysMgr testInstance) {
		instance = testInstance;
	}
	
	private SpecSysMgr() {
		logger.info("SpecSysMgr created");
	}
	
	public void setSpectypeTransformLocation(String s) {
		m_SpectypesTransformMgr.setSpectypesTransformLocation(s);
	}
	
	public String getSpectypeTransformLocation() {
		return m_SpectypesTransformMgr.getSpectypesTransformLocation();
	}

	public String previewErfSpec(SerializableErfSpec erf,
								 Map<String,Serializable> subspecs, 
								 String stylesheet) throws Exception {
		
		// The erf spec and its sub-specs are first fragmented by the transform manager, and the
		// result goes to the inherited preview overload together with the stylesheet.
		return previewErfSpec(m_SpectypesTransformMgr.fragmentErfspec(erf, subspecs),
							  stylesheet);
	}

	
	/** 
	 * get the list of spec types
	 */
	public Vector<String> getSpecTypes() {
		return getSpecTypesList();
	}

	public SerializableSpecSystem saveErfSubSpec(String spectype,
			String specname, 
			String requestor, 
			String submittinguser, 
			String prio, 
			String fac, 
			String specid,
			String parentspecid, 
			String parentspecrev, 
			Serializable ser_subspec,
			String submitcomment, 
			Integer initial_astate_id, 
			boolean bReuseSpec) throws SaveSubSpecException, SubmitDataException {

		String errSaveMsg = "An error occured during save.";
		
    	SerializableSpecSystem ss_subspec = null;

		// Only jdom's IllegalDataException is caught and rethrown as SubmitDataException;
		// SaveSubSpecException from either null check passes out unchanged.
		try {
	    	byte[] content = m_SpectypesTransformMgr.transfSubSpec(spectype, ser_subspec);
	        	
	    	if (content == null) {
	    		logger.error("saveSubSpec, SpecContent is NULL, spectype=" + spectype);
	    		throw new SaveSubSpecException(errSaveMsg);
	    	}
	    	
		    ss_subspec = saveSpecRev(specid,
					 specname,
					 null, // spec revision description
					 spectype,
					 requestor,
					 submittinguser,
					 prio,
					 fac,
					 submitcomment,
					 parentspecid,
					 parentspecrev,
					 content,
					 initial_astate_id,
					 bReuseSpec,
					 null,
					 null);
    

	    	if (ss_subspec == null) {
	    		logger.error("saveSubSpec, error during save subspec, spectype=" + spectype);
	    		throw new SaveSubSpecException(errSaveMsg);
	    	}
		}
		catch(IllegalDataException e){
			throw new SubmitDataException("Illegal Data in submitted document.\nDetails: " + e.getMessage());
		}
	    	
    	logger.debug("saveSubSpec, ss_subspec=" + ss_subspec);
		return ss_subspec;

	}
	
	public byte[] getErfSpecContent(String specid, String specrev) throws Exception {
		return getSpecContent(specid, specrev);
	}

	public byte[] getErfSpecContent(String parentspecid,
									String parentspecrev,
									String subspectype) throws Exception {
		return getSpecContent(parentspecid, parentspecrev, subspectype);
	}

	public int getErfSpecRevStateID(String specid, String specrev) {
		return getSpecRevStateId(specid, specrev);
	}

		/**
	 * Load the former specification version, look for a spectype subspec, and apply this subspec
	 * to the input values
	 * @param sParentSpecId
	 * @param sParentSpecRev
	 * @param subspectype, null if all subspecs shall be retrieved
	 * @param ser the attribute data
	 * @return the modified attribute data object
	 * @throws Exception 
	 * @throws RemoteException 
	 */
	public Serializable loadApplySpec(String sParentSpecId, String sParentSpecRev, String subspectype, Serializable ser) throws RemoteException, Exception {
		// fetch subspec list, use the first one
		SeralizableSpecSubSpecs s = getSpecSubSpecList(sParentSpecId, sParentSpecRev, subspectype, null);
		// With no matching sub-spec, the input object is returned unchanged.
		if (s.size() == 0) return ser;
		// Only the first listed sub-spec is used; any further entries are ignored.
		String subspecid = s.getSpecId(0);
		String subspecrev = s.getSpecRev(0);
		byte[] contentArr =  getErfSpecContent(subspecid, subspecrev);
		
		// The bytes are decoded only to test the prefix; applySpec receives the original byte
		// array.
		String contentStr = new String(contentArr, "UTF-8");
		
		// XML content is applied to ser; any other content is returned as the decoded String
		// instead, so callers can get a String rather than the modified object.
		if(contentStr.startsWith("<?xml")){
			return m_SpectypesTransformMgr.applySpec(contentArr, ser, subspectype);
		}
		else{
			return contentStr;
		}
		
	}

	
	/**
	 * Counts a revision down by one, with 'A' borrowing to 'Z' and '0' to '9' like a counter.
	 * Examples: "C" gives "B", "BA" gives "AZ", "20" gives "19", "10" gives "9" (from "1" giving
	 * "" plus "9"). "A", "0", null and "" give "".
	 */
	public String getPreviousVersion(String rev){
		if (rev==null || rev.length()==0) return "";
		String res = "";
		
		if (rev.equals("A")){
			return res;
		}
		if (rev.equals("0")){
			return res;
		}
		
		char [] chars = rev.toCharArray();
		int len = chars.length;
		char lastLetter = chars[len-1];
		// Borrow case: the prefix is decremented recursively and the last letter wraps, e.g. "AA"
		// gives "" plus "Z" = "Z".
		if (lastLetter == 'A'){
			res = getPreviousVersion(rev.substring(0, len-1)) + "Z";
		}
		else if (lastLetter == '0'){
			res = getPreviousVersion(rev.substring(0, len-1)) + "9";
		}
		else {
			// Plain case: only the last character steps back by one code point, e.g. "B2" becomes
			// "B1".
			chars[len-1] = --lastLetter;
			res = new String(chars);
		}
		// One leading zero is removed, e.g. "1" becomes "0" and then "".
		if (res.startsWith("0")) {
			res = res.substring(1, res.length());
		}
		return res;		
	}

	@Override
	public Vector<String> getSpecPriorities(){
		return super.getSpecPriorities();
	}

	@Override
	public String addSpecApprovalComment(String specid, String specrev, String comment, String userid) {
		return super.addSpecApprovalComment(specid, specrev, comment, userid);

	}

	@Override
	public SpecApprovalHistory addSpecApprovalHistory(SpecApprovalHistory sah) throws SpecSysException {
		return super.addSpecApprovalHistory(sah);
	}

	@Override
	public SpecUser addOrGetSpecUser(String userid) throws SpecSysException {
		return super.addOrGetSpecUser(userid);
	}
	
	/**
	 * A remote failure is logged and yields null, the same value a missing spec gives.
	 */
	public ErfSpecItem findSpecBySpecId(String specId) {
		try {
			return getSpecSysServer().findErfSpecBySpecId(specId);
		} catch (RemoteException e) {
			logger.error("findSpecBySpecId", e);
			return null;
		}
	}

	/**
	 * 
	 * @param specId
	 * @return the latest effective ERF spec for the given specId, or null if none is found
	 */
	public ErfSpecItem findLatestEffectiveErfSpec(String specId) {
		try {
			return getSpecSysServer().findLatestEffectiveErfSpec(specId);
		} catch (RemoteException e) {
			logger.error("findLatestEffectiveErfSpec", e);
			return null;
		}
	}

	/**
	 * A null count means no limit, and the limit applies to each revision state separately, so the
	 * list can hold up to count items per state. Items follow the order of allRevisionStates; a
	 * state whose remote call fails adds nothing while the others are still added.
	 */
	public List<ErfSpecItem> findErfSpecs(Integer count, List<String> allRevisionStates, String requestorIdBlacklist) {
		List<ErfSpecItem> result = new ArrayList<>();
		int limit = (count == null) ? Integer.MAX_VALUE : count;
		for (String revisionState: allRevisionStates) {
			result.addAll(findErfSpecsByRevisionState(limit, revisionState, requestorIdBlacklist));
		}
		return result;
	}

	public List<ErfSpecItem> findErfSpecsByRevisionState(Integer count, String revisionState,
			String requestorIdBlacklist) {
		int limit = (count == null) ? Integer.MAX_VALUE : count;
		try {
			return getSpecSysServer().findErfSpecsByRevisionState(limit, revisionState, requestorIdBlacklist);
		} catch (RemoteException e) {
			logger.error("findSpecsByRevisionState", e);
			return Collections.emptyList();
		}
	}
	
	/**
	 * Groups the server's history items by spec type, then sorts each group by history index
	 * ascending; ObjectUtils.compare places a null index before any other index.
	 */
	public Map<String, List<ErfSpecHistoryItem>> getErfSpecHistory(String specId, String specRevision) {
		Map<String, List<ErfSpecHistoryItem>> result = new HashMap<>();
		try {
			List<ErfSpecHistoryItem> erfSpecHistory = getSpecSysServer().getErfSpecHistory(specId, specRevision);
			for (ErfSpecHistoryItem item: erfSpecHistory) {
				String specType = item.getSpecType();
				List<ErfSpecHistoryItem> subSpecHistory = result.get(specType);
				if (subSpecHistory == null) {
					subSpecHistory = new ArrayList<>();
					result.put(specType, subSpecHistory);
				}
				subSpecHistory.add(item);
			}
			Comparator<ErfSpecHistoryItem> historyIndexComparator = new Comparator<ErfSpecHistoryItem>() {
				@Override
				public int compare(ErfSpecHistoryItem o1, ErfSpecHistoryItem o2) {
					return ObjectUtils.compare(o1.getHistoryIndex(), o2.getHistoryIndex());
				}
			};
			for (List<ErfSpecHistoryItem> subSpecHistory: result.values()) {
				Collections.sort(subSpecHistory, historyIndexComparator);
			}
		} catch (RemoteException e) {
			logger.error("getErfSpecHistory", e);
		}
		return result;
	}


}
