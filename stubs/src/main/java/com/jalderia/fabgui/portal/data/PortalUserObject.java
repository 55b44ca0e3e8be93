// Stand-in for the portal's user object (maker's portal framework, not available): the user
// logged in to the portal, with contact data and the rights the portal grants.
package com.jalderia.fabgui.portal.data;

import com.jalderia.fabgui.webgui.plugin.UISecurityInterface;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class PortalUserObject implements UISecurityInterface, Serializable {

	private static final long serialVersionUID = 1L;

	private final String user;
	private final String firstName;
	private final String lastName;
	private final String departmentNumber;
	private final String eMailAddress;
	private final String phoneNumber;
	private final String password;
	private final Set<String> rights;

	public PortalUserObject(String user, String firstName, String lastName, String departmentNumber,
			String eMailAddress, String phoneNumber, String password, Collection<String> rights) {
		this.user = user;
		this.firstName = firstName;
		this.lastName = lastName;
		this.departmentNumber = departmentNumber;
		this.eMailAddress = eMailAddress;
		this.phoneNumber = phoneNumber;
		this.password = password;
		this.rights = new HashSet<String>(rights);
	}

	@Override
	public String getUser() {
		return user;
	}

	@Override
	public boolean hasRight(String right) {
		return rights.contains(right);
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getDepartmentNumber() {
		return departmentNumber;
	}

	public String getEMailAddress() {
		return eMailAddress;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getPassword() {
		return password;
	}
}
