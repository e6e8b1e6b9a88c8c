package com.lanrarel.qbaby.entity;

import java.io.Serializable;

/**
 * A user's relation to a baby; isCreater 1 = the baby's creator; roleType e.g. 妈妈.
 */
public class Relationship implements Serializable {

	private User user;

	private Baby baby;

	private int isCreater;

	private String roleType;

	private String roleName;

	private int isFamily;

	private int isParent;

	public Relationship() {
		super();
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Baby getBaby() {
		return baby;
	}

	public void setBaby(Baby baby) {
		this.baby = baby;
	}

	public int getIsCreater() {
		return isCreater;
	}

	public void setIsCreater(int isCreater) {
		this.isCreater = isCreater;
	}

	public String getRoleType() {
		return roleType;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setIsFamily(int isFamily) {
		this.isFamily = isFamily;
	}

	public void setIsParent(int isParent) {
		this.isParent = isParent;
	}
}
