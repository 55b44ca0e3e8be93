/*
 * Carries a requestor's user id, name, email, phone and module. An instance is filled from a
 * SessionUser, copied from another requestor, or created with every field empty through clear().
 * Each setter turns null into an empty string. equals compares all five fields with String.equals.
 */
package com.jalderia.erfsa.serializables.erfspec;

import com.jalderia.erfsa.serializables.SessionUser;

import java.io.Serializable;

/**
 * For serialization, no unnecessary inheritance.
 * 
 * 
 */
public class ErfRequestor implements Serializable {
	private static final long serialVersionUID = 1L;

	public String userId = "";
	public String userName = "";
	public String emailId = "";
	public String phone = "";
	public String module = "";

	public ErfRequestor(SessionUser su) {
		// Values are taken as the session user returns them, without the null-to-empty mapping
		// that the setters apply.
		userId = su.getUserId();
		userName = su.getName();
		emailId = su.getEmail();
		phone = su.getTel();
		module = su.getDepartment();
	}

	public ErfRequestor(ErfRequestor rhs) {
		userId = rhs.userId;
		userName = rhs.userName;
		emailId = rhs.emailId;
		phone = rhs.phone;
		module = rhs.module;
	}

	public ErfRequestor() {
		// The fields already start empty, so clear() here resets them to the same state it would
		// give any reused instance.
		clear();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ErfRequestor))
			return false;
		ErfRequestor rhs = (ErfRequestor) obj;
		// Stops at the first field that differs; case and surrounding spaces count, since no
		// trimming or case folding is done.
		if (!userId.equals(rhs.userId)) return false;
		if (!userName.equals(rhs.userName)) return false;
		if (!emailId.equals(rhs.emailId)) return false;
		if (!phone.equals(rhs.phone)) return false;
		if (!module.equals(rhs.module)) return false;
		return true;
	}

	public void clear() {
		userId = "";
		userName = "";
		emailId = "";
		phone = "";
		module = "";
	}

	public String toString() {
		// The phone field appears under the label extension in this text.
		return "userId=" + userId + " userName=" + userName + " emailId="
				+ emailId + " extension=" + phone + " module=" + module + " ";
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String s) {
		this.emailId = ((s == null) ? "" : s);
	}

	public String getModule() {
		return module;
	}

	public void setModule(String s) {
		this.module = ((s == null) ? "" : s);
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String s) {
		this.phone = ((s == null) ? "" : s);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String s) {
		this.userId = ((s == null) ? "" : s);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String s) {
		this.userName = ((s == null) ? "" : s);
	}

}
