// Stand-in for the SiView setup-manager proxy data struct BrPropertyInfo__090 (plain serializable bean, written from the project's use).
package com.ibm.siview.workflow.connector.siviewproxy.client;

import java.io.Serializable;

public class BrPropertyInfo__090 implements Serializable {
	private static final long serialVersionUID = 1L;

	private ObjectIdentifier_struct changeNotice;
	private String lastComment;
	private ObjectIdentifier_struct owner;
	private String permission;
	private String permissionRead;
	private String permissionReleaseDelete;
	private ObjectIdentifier_struct userGroup;
	private ObjectIdentifier_struct userGroupRead;
	private ObjectIdentifier_struct userGroupReleaseDelete;

	public ObjectIdentifier_struct getChangeNotice() {
		return changeNotice;
	}

	public void setChangeNotice(ObjectIdentifier_struct changeNotice) {
		this.changeNotice = changeNotice;
	}

	public String getLastComment() {
		return lastComment;
	}

	public void setLastComment(String lastComment) {
		this.lastComment = lastComment;
	}

	public ObjectIdentifier_struct getOwner() {
		return owner;
	}

	public void setOwner(ObjectIdentifier_struct owner) {
		this.owner = owner;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getPermissionRead() {
		return permissionRead;
	}

	public void setPermissionRead(String permissionRead) {
		this.permissionRead = permissionRead;
	}

	public String getPermissionReleaseDelete() {
		return permissionReleaseDelete;
	}

	public void setPermissionReleaseDelete(String permissionReleaseDelete) {
		this.permissionReleaseDelete = permissionReleaseDelete;
	}

	public ObjectIdentifier_struct getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(ObjectIdentifier_struct userGroup) {
		this.userGroup = userGroup;
	}

	public ObjectIdentifier_struct getUserGroupRead() {
		return userGroupRead;
	}

	public void setUserGroupRead(ObjectIdentifier_struct userGroupRead) {
		this.userGroupRead = userGroupRead;
	}

	public ObjectIdentifier_struct getUserGroupReleaseDelete() {
		return userGroupReleaseDelete;
	}

	public void setUserGroupReleaseDelete(ObjectIdentifier_struct userGroupReleaseDelete) {
		this.userGroupReleaseDelete = userGroupReleaseDelete;
	}
}
