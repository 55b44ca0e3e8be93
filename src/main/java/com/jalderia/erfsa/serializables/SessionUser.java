/*
 * Holds the logged-in user's identity, contact data, session id, rights flags, and the view
 * filters that limit what the user sees. The two-argument constructor fills the filters with the
 * user, the facility, a fixed spec type, and the all marker for the rest. The no-argument
 * constructor leaves every filter empty. Rights are granted one at a time through the setAs
 * methods, which only turn them on, and revokePermissions turns all of them off at once.
 */
package com.jalderia.erfsa.serializables;

import java.io.Serializable;
import java.util.Vector;

public class SessionUser implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Marker that the two-argument constructor stores in the product, module, route and
	 * requested-lot filters.
	 */
	private static final String ALL = "all"; 
	
	/**
	 * Right names that match the labels toString appends for each flag that is set.
	 */
	public static class USERCLASSES_FAB36
	{
		public static final String SUPERUSER = "EFSA.Right.SuperUser";
		public static final String ADMIN = "EFSA.Right.Admin";
		public static final String EDIT = "EFSA.Right.Edit";
		public static final String VIEW = "EFSA.Right.View";
	}
	
	private boolean m_bIsAdmin = false;
	private boolean m_bIsUser = false;
	private boolean m_bIsViewOnly = false;
	private boolean m_bIsSuperUser = false; 
	/**
	 * Separate from the four rights: isRegisteredUser does not count it, but revokePermissions
	 * clears it.
	 */
	private boolean m_bMayERSRecipe = false;
	public String VIEWUSER = "";
	public String VIEWPRODUCT = "";
	public String VIEWMODULE = "";
	public String VIEWROUTE = "";
	public String VIEWFACILITY = "";
	public String VIEWSPECTYPE = "";
	public String VIEWREQUESTEDLOT = "";
	
	public String sLoginMessage = "";
	
	private String m_sUserId = "";
	private String m_sFac = "";
	private String m_sName = "";
	private String m_sEmail = "";
	private String m_sTel = "";
	private String m_sDepartment = "";
	private String m_sPwd = "";
	private String m_sSessionID = "";
	private Vector<String> roles = new Vector<String>();
	private Vector<String> attachableSLTs = new Vector<String>();
	private String userPrincipalName;
	
	public String getUserId() {
		return m_sUserId;
	}
	public String getFac() {
		return m_sFac;
	}

	public String getDepartment() {
		return m_sDepartment;
	}
	public void setDepartment(String department) {
		m_sDepartment = department;
	}
	public String getName() {
		return m_sName;
	}
	public void setName(String name) {
		m_sName = name;
	}
	public String getTel() {
		return m_sTel;
	}
	public void setTel(String tel) {
		m_sTel = tel;
	}
	public String getEmail() {
		return m_sEmail;
	}
	public void setEmail(String email) {
		m_sEmail = email;
	}
	public void setPassword( String s) {
		m_sPwd = s;
	}
	public String getPassword() {
		return m_sPwd;
	}


	/**
	 * Clears all five flags, the ERS recipe flag included, so afterwards isRegisteredUser and
	 * mayERSRecipe both return false.
	 */
	public void revokePermissions() {
		m_bIsAdmin = false;
		m_bIsUser = false; 
		m_bIsViewOnly = false;
		m_bIsSuperUser = false;
		m_bMayERSRecipe = false;
	}
	
	public boolean isRegisteredUser() {
		// True when at least one of the four right flags is set; the ERS recipe flag alone does
		// not count.
		return m_bIsUser || m_bIsAdmin || m_bIsViewOnly || m_bIsSuperUser;
	}

	public boolean isAdmin() {
		return m_bIsAdmin;
	}
	public boolean isUser() {
		return m_bIsUser;
	}
	public boolean isView() {
		return m_bIsViewOnly;
	}
	public boolean isSuperUser() {
		return m_bIsSuperUser;
	}
	
	public SessionUser() {
		
	}
	
	/**
	 * Example: new SessionUser("u1", "F1") gives viewuser u1, viewfac F1 and viewspectype Erf,
	 * with all for product, module, route and requested lot.
	 */
	public SessionUser(String USERID, String FACILITY) {
		m_sUserId = USERID;
		m_sFac = FACILITY;
		
		VIEWUSER = USERID;
		VIEWPRODUCT = ALL;
		VIEWMODULE = ALL;
		VIEWROUTE = ALL;
		VIEWFACILITY = FACILITY;
		VIEWSPECTYPE = "Erf";
		VIEWREQUESTEDLOT = ALL;  
	}
	
	public void setAsAdmin() {
		this.m_bIsAdmin = true;
	}

	public void setAsUser() {
		this.m_bIsUser = true;
	}

	public void setViewOnly() {
		this.m_bIsViewOnly = true;
	}

	public String getUserPrincipalName() {
		return userPrincipalName;
	}
	
	public void setUserPrincipalName(String userPrincipalName) {
		this.userPrincipalName = userPrincipalName;
	}

	public void setAsSuperUser() {
		this.m_bIsSuperUser = true;
	}
	
	public void setMayERSRecipe(boolean b){
		this.m_bMayERSRecipe = b;
	}
	
	public boolean mayERSRecipe(){		
		return this.m_bMayERSRecipe;
	}
	
	/**
	 * Returns the held vector itself, so changes the caller makes affect this session; setRoles
	 * likewise keeps the vector it is given.
	 */
	public Vector<String> getRoles() {
		return roles;
	}
	public void setRoles(Vector<String> roles) {
		this.roles = roles;
	}
	
	public Vector<String> getAttachableSLTs() {
		return this.attachableSLTs;
	}
	
	public void setAttachableSLTs(Vector<String> slts) {
		this.attachableSLTs = slts;
	}
	
	public String toString() {
		String s =  "userid=" + m_sUserId + 
					  " fac=" + m_sFac + 
					  " dep=" + m_sDepartment + 
					  " email=" + m_sEmail +
					  " name=" + m_sName +
					  " tel=" + m_sTel +
			   		  " viewuser=" + VIEWUSER + 
			   		  " viewprod=" + VIEWPRODUCT + 
			   		  " viewdep=" + VIEWMODULE + 
			   		  " viewroute=" + VIEWROUTE +
			   		  " viewfac=" + VIEWFACILITY +
			   		  " viewspectype=" + VIEWSPECTYPE+ " " +
			   		  " requestedLot="+ VIEWREQUESTEDLOT+" ";
		
			   // The session id follows the right labels with no separator, and the recipe flag is
			   // printed only when true. Password and principal name are left out.
			   if( this.m_bIsAdmin ) s = s + "EFSA.Right.Admin ";
			   if( this.m_bIsUser ) s = s + "EFSA.Right.Edit ";
			   if( this.m_bIsViewOnly ) s = s + "EFSA.Right.View ";
			   if( this.m_bIsSuperUser ) s = s + "EFSA.Right.SuperUser ";
			   s = s + m_sSessionID;
		if (m_bMayERSRecipe) {
			s =  s + "m_bMayERSRecipe=" + m_bMayERSRecipe;
		}
		return s;
	}
	public String getSessionID() {
		return m_sSessionID;
	}
	public void setSessionID(String sessionID) {
		this.m_sSessionID = sessionID;
	}	
}
