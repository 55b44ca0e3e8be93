package com.jalderia.erfsa.client.bl.recipe;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * 
 * Purpose: Tracks information on a RecipeSpec (module specific)
 *
 */
public class RecipeSpec implements Serializable {
	private static final long serialVersionUID = 8990433154936684123L;	
	
	/** flag is true if user has permission for this class and if router exists.
	 * This flag is only valid on client */
	private transient boolean m_maySubmit = true;
	/** valid on client/server. */
	private transient String m_specid = "";
	/** valid on client/server. */
	private transient String m_version = "";
	
	private transient String m_modulName = "";
	
	private String m_specComment = "";
	private String m_checkRecipeReport = "";
	private String m_checkErrorOverrideComment = "";
	private RecipeCheckList recipeCheckList = null;
	

	public RecipeCheckList getRecipeCheckList() {
		return recipeCheckList;
	}

	public void setRecipeCheckList(RecipeCheckList recipeCheckList) {
		this.recipeCheckList = recipeCheckList;
	}

	public String getSpecComment() {
		return m_specComment;
	}

	public void setSpecComment(String specComment) {
		m_specComment = specComment;
	}

	public String getCheckRecipeReport() {
		return m_checkRecipeReport;
	}

	public void setCheckRecipeReport(String checkRecipeReport) {
		m_checkRecipeReport = checkRecipeReport;
	}

	public String getCheckErrorOverrideComment() {
		return m_checkErrorOverrideComment;
	}

	public void setCheckErrorOverrideComment(String checkErrorOverrideComment) {
		m_checkErrorOverrideComment = checkErrorOverrideComment;
	}

	public String getModulName() {
		return m_modulName;
	}

	public void setModulName(String modulName) {
		m_modulName = modulName;
	}

	/**
	 * A spec with empty id and version, also returned when no ERF spec id is known.
	 */
	public RecipeSpec() {
	};	
	
	/**
	 * constructor for server and client.
	 * @param moduleName	name of the module
	 * @param erfSpecId		id of the ERF SpecID
	 * @param erfSpecVersion	version of ERF SpecId
	 */
	public RecipeSpec(String moduleName, String erfSpecId, String erfSpecVersion)	throws RemoteException, Exception {
		this();
		init(moduleName, erfSpecId, erfSpecVersion);
	}
	
	public RecipeSpec(String moduleName) {
		this();
		setModulName(moduleName);
	}

	/**
	 * Stores spec id and version; the module name is not used here.
	 */
	public void init(String moduleName, String recSpecId, String recSpecVersion) throws RemoteException, Exception {		
		m_specid = recSpecId;
		m_version = recSpecVersion;		
	}

	@Override
	public String toString() {
		// Only the version is included, and the id is left out; super.toString adds the identity
		// hash.
		String res = getClass().getName();
		res = res.concat(", m_version=" + m_version);		
		res = res.concat(", " + super.toString());
		return res;
	}


	/**
	 * Getter for specid, can only be called from client/server
	 */
	public String getSpecid() {
		return m_specid;
	}
	
	public void setSpecid(String specid) {
		m_specid = specid;
	}

	/**
	 * Getter for version, can only be called from client/server
	 */
	public String getVersion() {
		return m_version;
	}
	
	public void setVersion(String version) {
		m_version = version;
	}

	/**
	 * Setter for *maySubmit*-flag, used on client-side The flag indicates if
	 * the router exists and is Active, if permission of driving user for ERF
	 * Spec is given
	 * 
	 * @param maySubmit
	 */
	public void setMaySubmit(boolean maySubmit) {
		this.m_maySubmit = maySubmit;
	}

	/**
	 * Getter for *maySubmit*-flag, should be called from client WF side The
	 * flag indicates if the router exists and is Active, if permission of
	 * driving user for ERF Spec is given
	 * 
	 * @return maySubmit
	 */
	public boolean maySubmit() {
		return this.m_maySubmit;
	}

}
