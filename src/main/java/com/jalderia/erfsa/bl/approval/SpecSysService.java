/*
 * Wraps a remote spec system reached over Java RMI, so callers can save, load, view, preview and
 * approve specs without handling the connection. Each public or protected operation calls a
 * private underscore helper or the server directly through getSpecSysServer(), which looks up the
 * stub by the configured server name on first use and caches it. On a RemoteException the wrapper
 * clears the cached stub and loops once more, so the second attempt does a fresh lookup; the
 * shared cached stub is the only connection state. Most failures come back as null, -1, false, an
 * empty vector or an error string instead of an exception, but some methods let SpecSysException
 * or other exceptions through.
 */
package com.jalderia.erfsa.bl.approval;

import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.erfsa.serializables.specsystem.SeralizableSpecSubSpecs;
import com.jalderia.specsys.bl.SpecSysException;
import com.jalderia.specsys.entities.SpecApprovalHistory;
import com.jalderia.specsys.entities.SpecRevState;
import com.jalderia.specsys.entities.SpecUser;
import com.jalderia.specsys.rmi.SpecSystemRMIServerInterface;
import com.jalderia.specsys.serializables.SpecListEntity;
import com.jalderia.specsys.serializables.SpecRevContent;
import com.jalderia.specsys.serializables.SubmitSpecRev;
import com.jalderia.specsys.serializables.VecSpecApprovalHistory;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpecSysService {

	private Logger logger = LoggerFactory.getLogger(SpecSysService.class);
	 
	/**
	 * Attempt count for the retry loops: `while(count-- > 0)` starting at 2 runs the body with 2
	 * and then 1, so two tries before the loop gives up.
	 */
	private static final int CONNECT_COUNT_INIT = 2;    

	private String m_sSpecSysServerName;	

	protected String m_sSpecType;
	/**
	 * Cached RMI stub shared by every call; null means it was never looked up, the lookup failed,
	 * the server name changed, or a remote failure discarded it.
	 */
	private SpecSystemRMIServerInterface m_specsysserver = null;
	/**
	 * Starts at 2 and is only read and written through its getter and setter here.
	 */
	private int erfAdminReviewAutoApprove = 2;
	
	/**
	 * Clearing the cached stub makes the next remote call look up the new name instead of keeping
	 * a stub bound to the old server.
	 */
	public void setSpecSysServerName(String s) { m_sSpecSysServerName = s; m_specsysserver = null;}
	public void setSpecType(String s) { m_sSpecType = s; }
	public String getSpecType() { return m_sSpecType;}
	public String getSpecSysServerName() { return m_sSpecSysServerName;}    

	/**
	 * Lazy lookup: returns the cached stub when present, otherwise calls Naming.lookup with the
	 * current name. A failed lookup is only logged and yields null, so the caller's next
	 * dereference throws a NullPointerException. That exception is not a RemoteException, so it
	 * does not take the retry branch; methods with a generic Exception catch turn it into their
	 * failure value, and the others propagate it.
	 */
	protected SpecSystemRMIServerInterface getSpecSysServer()
	{
		if(m_specsysserver!=null) return m_specsysserver;
		
		try
		{
			logger.info("getSpecSysServer "+m_sSpecSysServerName);
			m_specsysserver = (SpecSystemRMIServerInterface) Naming.lookup(m_sSpecSysServerName);
		}
		catch(Exception e)
		{
			logger.error("getSpecSysServer", e);
		}
		
		if(m_specsysserver!=null) {logger.info("Successfully bound the server");}
		return m_specsysserver;
	}
	
	/**
	 * Dropping the stub is the whole reconnect step: the next getSpecSysServer call repeats the
	 * lookup.
	 */
	private void initSpecSysServer()
	{
		m_specsysserver = null;
	}
	  	
	/**
	 * Trace: a RemoteException on the first try clears the stub and logs it, and the second try
	 * reconnects; if that also fails, the loop ends and null is returned. Any other exception
	 * returns null at once with no retry.
	 */
	public Vector<String> getSpecTypesList() 
	{
		int iConnectcount = CONNECT_COUNT_INIT;
		while(iConnectcount-->0)
		{
			try 
			{
				return _getSpecTypesList();
			} 
			catch (RemoteException re) 
			{
				initSpecSysServer();
				logger.error("getSpecTypesList", re);
			} 
			catch (Exception e) 
			{
				logger.error("getSpecTypesList", e);
				return null;
		    }
		}
		return null;
	  }


	private Vector<String> _getSpecTypesList()
            throws RemoteException
	{
		logger.info("getSpecTypesList");
        Vector<String> specTypes = getSpecSysServer().getSpecTypes();
        return specTypes;
	}


	
	  /**
	   * Saves a spec revision remotely and returns its id and revision. A SpecSysException is not
	   * retried and becomes a SaveSubSpecException with the same message. Remote failures are
	   * retried once, and any other error gives null.
	   */
	  public SerializableSpecSystem saveSpecRev(String specid,
			  									String specname, 
			  									String specrevdesc,
			  									String spectype,
			  									String requester,
			  									String submittinguser,
			  									String prio,
			  									String fac, 
			  									String submitcomment,
			  									String parentspecid,
			  									String parentspecrev,
			  									byte[] content,
			  									Integer initialastate_id,
			  									boolean bReUseSpec, 
			  									int[] arrSRStates_NotReuse,
			  									Vector<SpecApprovalHistory> historyNoReapprovalNeeded)
			  	throws SaveSubSpecException
	  {
		int iConnectcount = CONNECT_COUNT_INIT;
		while(iConnectcount-- >0) 
		{
			try 
			{
				return _saveSpecRev(  specid, specname, specrevdesc, spectype, requester, submittinguser, prio, fac, submitcomment, parentspecid, parentspecrev, content, initialastate_id, bReUseSpec, arrSRStates_NotReuse, historyNoReapprovalNeeded);
			} 
			catch (RemoteException re) 
			{
				initSpecSysServer();
				logger.error("saveSpecRev", re);
			} 
			catch(SpecSysException sse) 
			{
				logger.error("saveSpecRev", sse);
				throw new SaveSubSpecException(sse.getMessage());
			} 
			catch (Exception e) 
			{
				logger.error("saveSpecRev", e);
				return null;
		    }
		}
		return null;
	  }

		
	  private SerializableSpecSystem _saveSpecRev(	  								String specid,
		  											String specname, 
		  											String specrevdesc,
		  											String spectype,
		  											String requester,
		  											String submittinguser,
		  											String prio,
		  											String fac, 
		  											String submitcomment,
		  											String parentspecid,
		  											String parentspecrev,
		  											byte[] content,
                                                  Integer initialastate_id,
		  											boolean bReUseSpec, 
		  											int[] arrSRStates_NotReuse,
          											Vector<SpecApprovalHistory> historyNoReapprovalNeeded)
		  throws RemoteException, SpecSysException
	  {
		logger.info("saveSpecRev specid="+specid+", specname="+specname+", specrevdesc="+specrevdesc+", spectype="+spectype+", requester="+requester+", submittinguser="+submittinguser+", submitcomment="+submitcomment+", parentspecid="+parentspecid+", parentspecrev="+parentspecrev+", initialastate_id="+initialastate_id+", bReUseSpec="+bReUseSpec+", historyNoReapprovalNeeded.size="+(historyNoReapprovalNeeded!=null?historyNoReapprovalNeeded.size():"null"));
		// The content bytes are decoded with the platform default charset only for logging. A null
		// content array throws here, before the save, and saveSpecRev turns that into null.
		logger.info("saveSpecRev content="+new String(content));
		
	    SubmitSpecRev sr = new SubmitSpecRev(specid, fac, specname, specrevdesc, spectype, requester, submittinguser, prio, submitcomment, parentspecid, parentspecrev, 1, initialastate_id); 
	    sr.setContent(content); 
	    // bReUseSpec, arrSRStates_NotReuse and historyNoReapprovalNeeded are passed unchanged to
	    // the server's saveSpec; a null reply from it ends the method with null.
	    SubmitSpecRev ssr_return = getSpecSysServer().saveSpec(sr, bReUseSpec, arrSRStates_NotReuse, historyNoReapprovalNeeded);
		if(ssr_return==null) return null;
	    
	    // Only the id and revision the server assigned are copied back into the returned object.
	    SerializableSpecSystem ss = new SerializableSpecSystem();  
	    ss.setSPECID(ssr_return.getSpecId());
	    ss.setSPECREV(ssr_return.getSpecRev());
	    
		return ss;
	  }    


	 
	/**
	 * A SpecSysException is rethrown as a plain Exception with the same message; any other
	 * non-remote failure is rethrown, and two failed remote attempts end in a RemoteException.
	 */
	public void addChildSpecToParent(String specid, String specrev, String parentspecid, String parentspecrev) throws Exception{
		int iConnectcount = CONNECT_COUNT_INIT;
		while(iConnectcount-- >0) {
			try {
				_addChildSpecToParent(specid, specrev, parentspecid, parentspecrev);
				return;
			} catch (RemoteException re) {
				initSpecSysServer();
	            logger.error("addChildSpecToParent", re);
			} catch(SpecSysException sse) {
				logger.error("addChildSpecToParent", sse);
				throw new Exception(sse.getMessage());
			} catch (Exception e) { 
				logger.error("addChildSpecToParent", e);
				throw e;
		    }
		}
		// Reached only after both attempts failed with RemoteException, so callers see a remote
		// failure instead of a silent return.
		throw new RemoteException("addChildSpecToParent: SpecSys server not reached");
	}


	private void _addChildSpecToParent(String specid, String specrev,
												String parentspecid, String parentspecrev)
									throws Exception
	{
		logger.info("addChildSpecToParent specid="+specid+", specrev="+specrev+", parentspecid="+parentspecid+", parentspecrev="+parentspecrev);
	    getSpecSysServer().addChildSpecToParent(specid, specrev, parentspecid, parentspecrev);
	}

  /**
   * Remote failures are retried once; any other exception, including a null list from the server,
   * gives null. userid is only logged by the helper and is not sent to the server.
   */
  public SeralizableSpecSubSpecs getSpecSubSpecList(String specid, String specrev, String subspectype, String userid) throws Exception{
    int iConnectcount = CONNECT_COUNT_INIT;
    while(iConnectcount-- >0) {
      try {
           return _getSpecSubSpecList(specid, specrev, subspectype, userid);
      } catch (RemoteException re) {
        initSpecSysServer();
        logger.error("getSpecSubSpecList", re);
      } catch (Exception e) { 
        logger.error("getSpecSubSpecList", e);
        return null;
      }
    }
    return null;
  }


  private SeralizableSpecSubSpecs _getSpecSubSpecList(String parentspecid, String parentspecrev, String subspectype, String userid)
                                          throws RemoteException {
    logger.info("getSpecSubSpecList parentspecid="+parentspecid+", parentspecrev="+parentspecrev+", subspectype="+subspectype+", userid="+userid);
    SpecListEntity sle = getSpecSysServer().getSpecSubSpecList(parentspecid, parentspecrev, subspectype);      
    SeralizableSpecSubSpecs sslist = new SeralizableSpecSubSpecs(); 
    // Copies the id, revision and SPECTYPE element of each returned entry into the serializable
    // list; zero entries give an empty list, not null.
    for(int i=0;i<sle.getSpecRevEntriesCount();i++) {
      sslist.addSubSpec(sle.getSpecRevEntity(i).getSpecId(), sle.getSpecRevEntity(i).getSpecRev(), sle.getSpecRevEntity(i).getElement("SPECTYPE"));
    }
    return sslist;
  }


  /**
   * Same retry and null-on-failure rules as getSpecSubSpecList, but the lookup goes from a child
   * spec to its parents.
   */
  public SeralizableSpecSubSpecs getSpecParentSpecList(String specid, String specrev) throws Exception{
    int iConnectcount = CONNECT_COUNT_INIT;
    while(iConnectcount-- >0) {
      try {
           return _getSpecParentSpecList(specid, specrev);
      } catch (RemoteException re) {
        initSpecSysServer();
        logger.error("getSpecParentSpecList", re);
      } catch (Exception e) { 
        logger.error("getSpecParentSpecList", e);
        return null;
      }
    }
    return null;
  }


  private SeralizableSpecSubSpecs _getSpecParentSpecList(String specid, String specrev)
                                  throws RemoteException {
    logger.info("_getSpecParentSpecList specid="+specid+", specrev="+specrev);
    SpecListEntity sle = getSpecSysServer().getSpecParentSpecList(specid, specrev);	    
    SeralizableSpecSubSpecs sslist = new SeralizableSpecSubSpecs(); 
    for(int i=0;i<sle.getSpecRevEntriesCount();i++) {
      sslist.addSubSpec(sle.getSpecRevEntity(i).getSpecId(), sle.getSpecRevEntity(i).getSpecRev(), sle.getSpecRevEntity(i).getElement("SPECTYPE"));
    }
    return sslist;
  }
    
	/**
	 * Only RemoteException is retried here; any other exception propagates through the throws
	 * clause, and two remote failures return null.
	 */
	public String viewErfSpec(String specid, String specrev, String styleSheet) throws Exception{
		int iConnectcount = CONNECT_COUNT_INIT;
		while(iConnectcount-- >0) {
			try {
				return _viewErfSpec(specid, specrev, styleSheet); 
			}
			catch (RemoteException re) {
				initSpecSysServer();
	            logger.error("viewErfSpec", re);
			}
		}
		return null;
	}
	
    
	private String _viewErfSpec(String specid, String specrev, String styleSheet) throws RemoteException, Exception {
		logger.debug("viewSpec specid="+specid+", specrev="+specrev+", styleSheet="+styleSheet);
	    return getSpecSysServer().viewSpec(specid, specrev, styleSheet);
	}

	
	/**
	 * Retries only on RemoteException. Returns null when both attempts fail remotely or when the
	 * map has no entry for the current spec type.
	 */
	protected String previewErfSpec(Map<String, byte[]> speclist, String stylesheet)
	{		
		int iConnectcount = CONNECT_COUNT_INIT;
		while(iConnectcount-- >0) 
		{
			try {
				return _previewErfSpec(speclist, stylesheet); 
			}
			catch (RemoteException e) 
			{
				initSpecSysServer();
		        logger.error("previewErfSpec", e);
			}
		}
		return null;
	}
	
    
	private String _previewErfSpec(Map<String, byte[]> speclist, String stylesheet)
	throws RemoteException
	{
		logger.info("previewErfSpec ");
		String resulturl = null;
		
		// The entry keyed by m_sSpecType is the main spec. Without it no remote call is made, and
		// the method returns the initial null.
		byte[] mainspec = speclist.get(m_sSpecType);
		if(mainspec==null)
		{
			logger.error("MainSpec data is null. Preview cannot be created.");
		}
		else 
		{			
			SpecRevContent src = new SpecRevContent(m_sSpecType, mainspec);
			// The main entry stays in the caller's map, so a retry sends it again; the loop below
			// adds every other entry as a sub-spec, never the main one twice.
			for( Map.Entry<String, byte[]> entry : speclist.entrySet())
			{
				String spectype = entry.getKey();
				if(m_sSpecType.equals(spectype)) continue;
				SpecRevContent src_sub = new SpecRevContent(spectype, entry.getValue());
				src.addSubSpecContents(src_sub);
			}
			// Whatever string previewSpec returns for the assembled main spec and its sub-specs is
			// logged and passed back unchanged.
			resulturl = getSpecSysServer().previewSpec(src, stylesheet); 
		}
		logger.debug("previewErfSpec =" + resulturl);
		return resulturl;
	}

	
	/**
	 * Returns the stored bytes of one revision. Null means the server found no such revision, a
	 * non-remote error happened, or both remote attempts failed.
	 */
	protected byte[] getSpecContent(String specid, String specrev)
	{
		int iConnectcount = CONNECT_COUNT_INIT;
		while(iConnectcount-- >0) 
		{
			try 
			{
				return _getSpecContent(specid, specrev); 
			} 
			catch (RemoteException re) 
			{
				initSpecSysServer();
		        logger.error("getSpecContent", re);
			} 
			catch (Exception e) { 
		        logger.error("getSpecContent", e);
		        return null;
		    }
		}
		return null;
	}


	private byte[] _getSpecContent(String specid, String specrev)
	  		throws RemoteException 
	{
		logger.debug("getSpecContent specid="+specid+", specrev="+specrev);
		SubmitSpecRev sr = getSpecSysServer().loadSpec(specid, specrev); 
		// A null reply from loadSpec means no such revision, and becomes null here instead of an
		// exception.
		return (sr!=null?sr.getContentAsByteArr():null);
	}

    /**
     * Loads the content of the sub-spec of the given type under a parent revision, with the same
     * retry and null rules as the two-argument overload.
     */
    protected byte[] getSpecContent(String parentspecid, String parentspecrev, String subspectype) {
    int iConnectcount = CONNECT_COUNT_INIT;
    while(iConnectcount -->0) {
      try {
           return _getSpecContent(parentspecid, parentspecrev, subspectype);
      } catch (RemoteException re) {
        initSpecSysServer();
        logger.error("getSpecContent", re);
      } catch (Exception e) { 
            logger.error("getSpecContent", e);
            return null;
        }
    }
    return null;
  }
  private byte[] _getSpecContent(String parentspecid, String parentspecrev, String subspectype)
                    throws RemoteException {
    logger.info("getSpecContent parentspecid="+parentspecid+", parentspecrev="+parentspecrev+", subspectype="+subspectype);
    SubmitSpecRev sr = getSpecSysServer().loadSpec(parentspecid, parentspecrev, subspectype);
    return (sr!=null?sr.getContentAsByteArr():null);
  }


  /**
   * -1 is the sentinel for not found, a non-remote error, or two failed remote attempts; otherwise
   * it is the state id stored on the loaded revision.
   */
  protected int getSpecRevStateId(String specid, String specrev) {
        int iConnectcount = CONNECT_COUNT_INIT;
        while(iConnectcount-- >0) {
            try {
                return _getSpecRevStateId(specid, specrev);
        } catch (RemoteException re) {
                initSpecSysServer();
            logger.error("getSpecRevStateId", re);
            } catch (Exception e) { 
                logger.error("getSpecRevStateId", e);
                return -1;
            }
        }
        return -1;
    }

    /**
     * Loads the whole revision only to read its state id. Being protected and unwrapped, it throws
     * RemoteException straight to the caller with no retry.
     */
    protected int _getSpecRevStateId(String specid, String specrev)
                    throws RemoteException 
    {
        logger.info("_getSpecRevStateId specid="+specid+", specrev="+specrev);
        SubmitSpecRev sr = getSpecSysServer().loadSpec(specid, specrev); 
        if(sr!=null)
        {
          logger.info("_getSpecRevStateId=" + sr.getSpecRevStateID());
          return sr.getSpecRevStateID();
        }
        return -1;
    }


    /**
     * Returns the server's Vector as a List. Null covers a non-remote error or two remote
     * failures.
     */
    public List<String> getSpecRevList(String specid){
    int iConnectcount = CONNECT_COUNT_INIT;
    while(iConnectcount -->0) {
      try {
           return _getSpecRevList(specid);
      } catch (RemoteException re) {
        initSpecSysServer();
        logger.error("getSpecRevList", re);
      } catch (Exception e) { 
        logger.error("getSpecRevList", e);
        return null;
      }
    }
    return null;
  }
    
  private Vector<String> _getSpecRevList(String specid)
                    throws RemoteException 
  {
    logger.info("_getSpecRevList specid="+specid);
    return getSpecSysServer().getSpecRevList(specid);
  }


  /**
   * Unlike most wrappers, this catches every exception, remote or not, clears the stub and tries
   * again. It gives true after the first successful call and false after two failures.
   */
  public boolean checkAndExecMigrationTo354(String specid, String specrev) {
    int iConnectcount = CONNECT_COUNT_INIT;
    while(iConnectcount-- >0) {
      try {
           _checkAndExecMigrationTo354(specid, specrev);
      return true;
      } catch (Exception e) { 
        initSpecSysServer();
        logger.error("checkAndExecMigrationTo354", e);
      }
    }
    return false;
  }
    
  public void  _checkAndExecMigrationTo354(String specid, String specrev)
                    throws RemoteException, Exception {
    getSpecSysServer().checkAndExecMigrationTo354(specid, specrev);
  }
    
   /**
    * Any exception, including a NullPointerException from a failed lookup, clears the stub and
    * counts as one attempt; after two, null is returned.
    */
   protected Vector<String> getSpecPriorities() {
        int iConnectcount = CONNECT_COUNT_INIT;
        while(iConnectcount -->0) {
            try {
                return getSpecSysServer().getSpecPriorities();
            } catch (Exception e) {
                initSpecSysServer();
                logger.error("getSpecPriorities ", e);
            }
        }
        return null;
    }

    /**
     * After two failed attempts this returns an empty vector instead of null, so callers can
     * iterate over the result without a null check.
     */
    public Vector<String> getLotAttachOfRoles(Vector<String> roles) {
        int iConnectcount = CONNECT_COUNT_INIT;
        while(iConnectcount -->0) {
            try {
                return getSpecSysServer().getLotAttachOfRoles(roles);
            } catch (Exception e) {
                initSpecSysServer();
                logger.error("getLotAttachOfRoles ", e);
            }
        }
        return new Vector<String>();
    }


	/**
	 * Breaks out of the loop on the first completed call. A SpecSysException from the server
	 * propagates without retry, and result stays null only after two RemoteExceptions or when the
	 * server itself returns null.
	 */
	public SpecApprovalHistory updateSpecState(String specid, String specrev, String state, SpecApprovalHistory sah) throws SpecSysException {
	    SpecApprovalHistory result=null;
	    int iConnectcount = CONNECT_COUNT_INIT;
	    while(iConnectcount-- >0) {
	      try {
	        result = getSpecSysServer().updateSpecState(specid, specrev, state, sah);
	        break;
	      } catch (RemoteException e) {
	        initSpecSysServer();
	        logger.error("updateSpecState ", e);
	      }
	    }
	    return result;
	  }

	
	/**
	 * Same as the string-state overload, but the target state is given by its numeric id.
	 */
	public SpecApprovalHistory updateSpecState(String specid, String specrev, int specrevstateid, SpecApprovalHistory sah) throws SpecSysException {
	    SpecApprovalHistory result=null;
	    int iConnectcount = CONNECT_COUNT_INIT;
	    while(iConnectcount-- >0) {
	      try {
	        result = getSpecSysServer().updateSpecState(specid, specrev, specrevstateid, sah);
	        break;
	      } catch (RemoteException e) {
	        initSpecSysServer();
	        logger.error("updateSpecState ", e);
	      }
	    }
	    return result;
	  }
	

	/**
	 * Pass-through to the server's loadSpec with one retry on RemoteException. A SpecSysException
	 * propagates, and two remote failures give null.
	 */
	public SubmitSpecRev loadSpec(String specid,String specrev) throws SpecSysException {
	    int iConnectcount = CONNECT_COUNT_INIT;
	    while(iConnectcount-- >0) {
	      try {
	        return getSpecSysServer().loadSpec(specid, specrev);
	      } catch (RemoteException e) {
	        initSpecSysServer();
	        logger.error("getSpecRev ", e);
	      }
	    }
	    return null;
	  }

	
	/**
	 * Fetches every revision state and returns only some of them in a new list; the server's list
	 * is not changed. A SpecSysException propagates, and null means both attempts failed remotely.
	 */
	public List<SpecRevState> getSpecrevStates() throws SpecSysException, Exception{
	    int iConnectcount = CONNECT_COUNT_INIT;
	    while(iConnectcount-- >0) {
	      try {
	        List<SpecRevState> allStates = getSpecSysServer().getSpecRevStates();
	        List<SpecRevState> states = new ArrayList<SpecRevState>();
	        for(SpecRevState specRevState: allStates){
	          // keep only states owned by application ids 1 and 2
	          switch (specRevState.getOwningAppId()) {
	            case 1:
	            case 2:
	              // Example: states with owning app ids 1, 2 and 3 come back as a list holding
	              // only the first two.
	              states.add(specRevState);
	              break;
	          }
	        }
	        return states;
	      } catch (RemoteException e) {
	        initSpecSysServer();
	        logger.error("getSpecrevStates", e);
	      }
	    }
	    return null;
	  }

	
	/**
	 * Pass-through with one retry on RemoteException. inclSubSpecHist is sent to the server
	 * unchanged.
	 */
	public VecSpecApprovalHistory getSpecApprovalHistory(String specid, String specrev, boolean inclSubSpecHist) throws SpecSysException, Exception{
	    int iConnectcount = CONNECT_COUNT_INIT;
	    while(iConnectcount-- >0) {
	      try {
	        return getSpecSysServer().getSpecApprovalHistory(specid, specrev, inclSubSpecHist);
	      } catch (RemoteException e) {
	        initSpecSysServer();
	        logger.error("getSpecApprovalHistory", e);
	      }
	    }
	    return null;
	  }

	
	/**
	 * Pass-through with one retry on RemoteException. Both approval-state ids go to the server as
	 * given, and two remote failures give null.
	 */
	public Vector<SpecApprovalHistory> getSpecApprovalHistorySinceLastApprovalState(String specid, String specrev, long astate_id1, long astate_id2) throws SpecSysException, Exception{
	    int iConnectcount = CONNECT_COUNT_INIT;
	    while(iConnectcount-- >0) {
	      try {
	        return getSpecSysServer().getSpecApprovalHistorySinceLastApprovalState(specid, specrev, astate_id1, astate_id2);
	      } catch (RemoteException e) {
	        initSpecSysServer();
	        logger.error("getSpecApprovalHistorySinceLastApprovalState", e);
	      }
	    }
	    return null;
	  }

	
	/**
	 * Pass-through with one retry on RemoteException, returning the server's changes for the given
	 * revision-state id, or null after two remote failures.
	 */
	public Vector<SpecApprovalHistory> getSpecApprovalRevstateChanges(String specid, String specrev, long specrevstate_id) throws SpecSysException, Exception{
	    int iConnectcount = CONNECT_COUNT_INIT;
	    while(iConnectcount-- >0) {
	      try {
	        return getSpecSysServer().getSpecApprovalRevstateChanges(specid, specrev, specrevstate_id);
	      } catch (RemoteException e) {
	        initSpecSysServer();
	        logger.error("getSpecApprovalRevstateChanges", e);
	      }
	    }
	    return null;
	  }

   /**
    * The counter starts at 2, so this if-branch always runs, and only once: there is no second
    * attempt. Any exception clears the stub and returns -1.
    */
   public int getSpecApprovalHistoryCancel(String sSpecId) 
    {
		int iConnectcount = CONNECT_COUNT_INIT;
		if(iConnectcount-- >0) 
		{
			try 
			{
				return getSpecSysServer().getSpecApprovalHistoryCancel( sSpecId); 
			} 
			catch (Exception e) {
				initSpecSysServer();
				logger.error("getSpecApprovalHistoryCancel ", e);
				return -1;
			}
		}
 		return 0;
    }
    
    public int getErfAdminReviewAutoApprove() {
        return erfAdminReviewAutoApprove;
    }
    
    public void setErfAdminReviewAutoApprove(int erfAdminReviewAutoApprove) {
        this.erfAdminReviewAutoApprove = erfAdminReviewAutoApprove;
    }
        

    /**
     * Returns the server's reply string: null on success, else the error. A non-remote exception
     * becomes its toString text, and two remote failures give the fixed message below, so a
     * non-null result always means the comment was not confirmed.
     */
    public String addSpecApprovalComment(String specid, String specrev, String comment, String userid) 
    {		
    	int iConnectcount = CONNECT_COUNT_INIT;
    	while(iConnectcount-- >0) {
    	try {
    	     return _addSpecApprovalComment( specid, specrev, comment, userid);
    	} catch (RemoteException e) {
    	  	initSpecSysServer();
    	  	logger.error("addSpecApprovalComment", e);
    	} catch (Exception e) { 
    	  logger.error("addSpecApprovalComment", e);
    	  return e.toString();
    	}
    	}
    	return "addSpecApprovalComment: SpecSys server not reached";
    }
    
    private String _addSpecApprovalComment( String specid, String specrev, String comment, String userid)
                    throws RemoteException 
    {
    	logger.info("addSpecApprovalComment specid="+specid+", specrev="+specrev+", userid="+userid+", comment="+comment);
    	// The last argument is always passed as null here; the returned string is passed back
    	// as-is: null on success, else the error.
    	String err = getSpecSysServer().addSpecApprovalComment(specid, specrev, comment, userid, null);
    	logger.debug("addSpecApprovalComment, err="+err);
		return err;
    }
    
  	/**
  	 * Records one approval-history entry and returns the server's result. A SpecSysException
  	 * propagates, and null means both remote attempts failed or the server returned null.
  	 */
  	public SpecApprovalHistory addSpecApprovalHistory(SpecApprovalHistory sah) 
    throws SpecSysException {
        int iConnectcount = CONNECT_COUNT_INIT;
        while(iConnectcount-- >0) 
        {
            try 
            {
                 return _addSpecApprovalHistory(sah);
            } catch (RemoteException e) {
                initSpecSysServer();
                logger.error("addSpecApprovalHistory", e);
            }
        }
        return null;
    }
    private SpecApprovalHistory _addSpecApprovalHistory(SpecApprovalHistory sah)
    	throws RemoteException, SpecSysException
    {
        logger.info("_addSpecApprovalHistory sah="+sah);
        SpecApprovalHistory result = getSpecSysServer().addSpecApprovalHistory(sah);
        logger.debug("_addSpecApprovalHistory, result="+result);
        return result;
    }
    
    
  	/**
  	 * Returns the server's user record for userid, which the remote method name says is created
  	 * when missing. Remote failures are retried once and then give null, and a SpecSysException
  	 * propagates.
  	 */
  	public SpecUser addOrGetSpecUser(String userid) 
    throws SpecSysException {
        int iConnectcount = CONNECT_COUNT_INIT;
        while(iConnectcount-- >0) 
        {
            try 
            {
                 return _addOrGetSpecUser(userid);
            } catch (RemoteException e) {
                initSpecSysServer();
                logger.error("addOrGetSpecUser", e);
            }
        }
        return null;
    }
    private SpecUser _addOrGetSpecUser(String userid)
    	throws RemoteException, SpecSysException
    {
        logger.info("_addOrGetSpecUser userid="+userid);
        SpecUser result = getSpecSysServer().addOrGetSpecUser(userid);
        logger.debug("_addOrGetSpecUser, result="+result);
        return result;
    }
    
}
