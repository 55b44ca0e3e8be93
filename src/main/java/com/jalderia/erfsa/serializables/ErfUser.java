/*
 * Holds one user's identity, contact details and four independent right flags as a serializable
 * value. Setters fill the fields one at a time, the copy constructor duplicates every field, and
 * equals and hashCode compare the value so that instances can act as keys. Every string field
 * starts as an empty string rather than null, and the field-by-field comparisons in equals and
 * hashCode depend on that until a setter stores null.
 */
package com.jalderia.erfsa.serializables;

import java.io.Serializable;

public class ErfUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId = "";
	private String userName = "";
	private String password = "";
	private String emailId = "";
	private String extension = "";
	private String workStreamId = "";
	private String pagerNumber = "";
	private String facility = "";
	private String module = "";
	/**
	 * The four right flags are independent. Any combination can be set, from none to all, and
	 * toString lists each one that is set.
	 */
	private boolean m_bIsAdmin = false;
	private boolean m_bIsUser = false;
	private boolean m_bIsViewOnly = false;
	private boolean m_bIsSuperUser = false; 
	/**
	 * Public, and left out of equals and hashCode, so two users that differ only in this message
	 * compare equal.
	 */
	public String sErrorMessage = "";
	
	public String toString() {
		// Password and error message are left out of the text. Every part ends with a space, so a
		// user with all four rights set ends with four right labels.
		String s = "userId=" + userId + 
			   " userName=" + userName +
			   " emailId=" + this.emailId + 
			   " extension=" + this.extension + 
			   " workStreamId=" + this.workStreamId + 
			   " pagerNumber=" + this.pagerNumber + 
			   " facility=" + this.facility + 
			   " module=" + this.module + " ";
		
		if(m_bIsAdmin) {
			s = s + "EFSA.Right.Admin ";
		}
		if(this.m_bIsUser) {
			s = s + "EFSA.Right.Edit ";
		}
		if(this.m_bIsViewOnly) {
			s = s + "EFSA.Right.View ";
		}
		if(this.m_bIsSuperUser) {
			s = s + "EFSA.Right.SuperUser ";
		}
			   
		return s;
	}

	public ErfUser() {
	}
	
	/**
	 * Copies every field, the error message included. The strings are shared between the two
	 * objects, which is harmless because strings cannot change.
	 */
	public ErfUser( ErfUser u ) {
		this.userId = u.userId;
		this.userName = u.userName;
		this.password = u.password;
		this.emailId = u.emailId;
		this.extension = u.extension;
		this.workStreamId = u.workStreamId;
		this.pagerNumber = u.pagerNumber;
		this.facility = u.facility;
		this.module = u.module;
		this.m_bIsAdmin = u.m_bIsAdmin;
		this.m_bIsUser = u.m_bIsUser;
		this.m_bIsViewOnly = u.m_bIsViewOnly;
		this.m_bIsSuperUser = u.m_bIsSuperUser;
		this.sErrorMessage = u.sErrorMessage;
	}
	
	@Override
	public boolean equals(Object o) {
		// Compares every string field and all four flags, but not the error message.
		ErfUser s = (ErfUser)o;
		
		if( !userId.equals ( s.userId) ) return false;
		if( !userName.equals ( s.userName) ) return false;
		if( !password.equals ( s.password) ) return false;
		if( !emailId.equals ( s.emailId) ) return false;
		if( !extension.equals ( s.extension) ) return false;
		if( !workStreamId.equals ( s.workStreamId) ) return false;
		if( !pagerNumber.equals ( s.pagerNumber) ) return false;
		if( !facility.equals ( s.facility) ) return false;
		if( !module.equals ( s.module) ) return false;
		if( m_bIsAdmin != s.m_bIsAdmin ) return false;
		if( m_bIsUser != s.m_bIsUser ) return false;
		if( m_bIsViewOnly != s.m_bIsViewOnly ) return false;
		if( m_bIsSuperUser != s.m_bIsSuperUser ) return false;
		
		return true;
	}
	
	/**
	 * The no-argument setters only ever turn a right on; the boolean overloads can also turn it
	 * off.
	 */
	public void setAsAdmin() {
		m_bIsAdmin = true;
	}
	
	public void setAsAdmin( boolean b ) {
		m_bIsAdmin = b;
	}
	
	public void setAsUser() {
		m_bIsUser = true;
	}
	
	public void setAsUser( boolean b ) {
		m_bIsUser = b;
	}
	
	public void setViewOnly() {
		m_bIsViewOnly = true;
	}
	
	public void setViewOnly( boolean b ) {
		m_bIsViewOnly = b;
	}
	
	public void setAsSuperUser() {
		m_bIsSuperUser = true;
	}
	
	public void setAsSuperUser( boolean b ) {
		m_bIsSuperUser = b;
	}
	
	public void setUserId( String sUserId ) {
		this.userId = sUserId;
	}

	public void setUserName( String sUserName ) {
		this.userName = sUserName;
	}
	
	public void setPassword( String sPasswd ) {
		this.password = sPasswd;
	}
	
	public void setEmailId( String sEmailId ) {
		this.emailId = sEmailId;
	}
	
	public void setExtension( String sExtension ) {
		this.extension = sExtension;
	}
	
	public void setWorkStreamId( String sWorkstreamid ) {
		this.workStreamId = sWorkstreamid;
	}
	
	public void setPagerNumber( String sPagerNumber ) {
		this.pagerNumber = sPagerNumber;
	}
	
	public void setModule( String sModule ) {
		this.module = sModule;
	}

	public int hashCode() {
		// Sums the string hashes and three flag hashes, and int overflow wraps silently. The
		// password and the superuser flag are not hashed. Equal objects still share a hash,
		// because equals compares a superset of these fields. Boolean.hashCode gives 1231 for true
		// and 1237 for false, so flipping one hashed flag moves the sum by 6.
		return
			userId.hashCode()+
			userName.hashCode()+
			emailId.hashCode()+
			extension.hashCode()+
			workStreamId.hashCode()+
			pagerNumber.hashCode()+
			facility.hashCode()+
			module.hashCode()+
			new Boolean( m_bIsAdmin).hashCode()+
			new Boolean( m_bIsUser).hashCode()+
			new Boolean( m_bIsViewOnly).hashCode();
	}
	
	public String getUserName() {
		return userName;
	}
	
	public String getPagerNumber() {
		return pagerNumber;
	}

	public String getWorkStreamId() {
		return workStreamId;
	}

	public String getUserId() {
		return userId;
	}

	public String getEmailId() {
		return emailId;
	}

	public String getExtension() {
		return extension;
	}

	public String getUserModule() {
		return module;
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
	
	public String getPassword() {
		return password;
	}
}
