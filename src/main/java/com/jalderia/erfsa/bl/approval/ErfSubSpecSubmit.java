/*
 * Holds the fields of one sub-spec submission, taken at construction, and on saveSubSpec turns the
 * serializable sub-spec into bytes through the transform manager. It then hands those bytes and
 * the stored fields to the manager's saveSpecRev. The public method only feeds the transform
 * result into the private overload, which does the checks and the save. A null content or a null
 * save result logs the spec type and throws SaveSubSpecException with one shared message. mgr and
 * transfmgr are dereferenced without checks, so both must be non-null before saving.
 */
package com.jalderia.erfsa.bl.approval;

import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSubSpecSubmit {
	
	private Logger logger = LoggerFactory.getLogger(ErfSubSpecSubmit.class);
    
    private Serializable m_serSubspec;
	private String m_sSpecId;
    private String m_sSpecname;
    private String m_sPrio;
    private String m_sFac;
    private String m_sParentspecid;
    private String m_sParentspecrev;
    private String m_sRequester;
    private String m_sSubmittinguser;
    private SpecSysMgr m_mgr;
    private String m_sSpectype; 
    private SpecTransformMgr m_transfmgr;
    private String m_submitcomment;
    /**
     * Both failure exits use this one message, so callers cannot tell them apart from the
     * exception text; only the logged line shows which step failed.
     */
    private static String m_sERR_SUBMITERR = "An error occured during submit.";
    
	
	
	public ErfSubSpecSubmit(String spectype,
							String specname,
							String requestor,
							String submittinguser,
							String prio,
							String fac,
							String submitcomment,
							String specid,
							String parentspecid,
							String parentspecrev,
							Serializable ser_subspec,
							SpecSysMgr mgr, 
							SpecTransformMgr transfmgr) {
		m_serSubspec = ser_subspec;
  		m_mgr = mgr;
  		m_transfmgr = transfmgr;
    	m_sSpectype = spectype;
    	m_sSpecname = specname;
    	m_sRequester = requestor;
    	m_sSubmittinguser = submittinguser;
    	m_sPrio = prio;
    	m_sFac = fac;
    	m_sParentspecid = parentspecid;
    	m_sParentspecrev = parentspecrev;
    	m_sSpecId = specid;
    	m_submitcomment = submitcomment;
	}

	/**
	 * store the transformed subspec in db, along with hierarchy information
	 * @throws SaveSubSpecException 
	 */
    public SerializableSpecSystem saveSubSpec(boolean bReuseSpec, Integer initial_astate_id) throws SaveSubSpecException {
    	// transfSubSpec is called on every save, so the same object re-transforms the stored
    	// sub-spec each time; a null result is rejected in the overload below.
    	return saveSubSpec(m_transfmgr.transfSubSpec(m_sSpectype, m_serSubspec), bReuseSpec, initial_astate_id);
    }

    private SerializableSpecSystem saveSubSpec(byte [] content, boolean bReuseSpec, Integer initial_astate_id) throws SaveSubSpecException {
    	SerializableSpecSystem ss_subspec = null;
    	// Stays null, so the revision description passed to saveSpecRev is always null here.
    	String specrevdesc = null;

		// store subspec first...
    	if (content == null) {
    		logger.error("saveSubSpec, SpecContent is NULL, spectype="+m_sSpectype);
    		throw new SaveSubSpecException(m_sERR_SUBMITERR);
    	}
		// we submit the subspec and use the same tool, owner, prio, facility, comment and submitting user
		// as the Erfspec which gets submittede to the AppDb...
		ss_subspec = m_mgr.saveSpecRev(m_sSpecId,
								 	   m_sSpecname,
								 	   specrevdesc,
								 	   m_sSpectype,
								 	   m_sRequester,
								 	   m_sSubmittinguser,
								 	   m_sPrio,
								 	   m_sFac,
								 	   m_submitcomment,
								 	   m_sParentspecid,
								 	   m_sParentspecrev,
								 	   content,
								 	   initial_astate_id,
								 	   bReuseSpec,
								 	   null, 
								 	   null);
    	
    	// A null result from saveSpecRev is the only failure signal this code checks; it becomes
    	// the same exception as null content.
    	if (ss_subspec == null) {
    		logger.error("saveSubSpec, error during submit subspec, spectype="+m_sSpectype);
    		throw new SaveSubSpecException(m_sERR_SUBMITERR);
    	}
    
    	
    	logger.debug("saveSubSpec, ss_subspec="+ss_subspec);
		return ss_subspec;
    }
    
}
