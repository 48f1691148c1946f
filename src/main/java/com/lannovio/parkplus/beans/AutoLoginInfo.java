/*
 * Serializable carrier for a single member token string, read and written through plain accessors.
 */
package com.lannovio.parkplus.beans;

import java.io.Serializable;

public class AutoLoginInfo implements Serializable{

	private static final long serialVersionUID = -6555174820644601057L;
	private String member_token;
	public String getMember_token() {
		return member_token;
	}
	public void setMember_token(String member_token) {
		this.member_token = member_token;
	}
}
