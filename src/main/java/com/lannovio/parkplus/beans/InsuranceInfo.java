/*
 * Serializable wrapper around a single string, index_url, with a plain getter and setter.
 */
package com.lannovio.parkplus.beans;

import java.io.Serializable;

public class InsuranceInfo implements Serializable{

	private static final long serialVersionUID = -1330685545040957230L;
	
	private String index_url;

	public String getIndex_url() {
		return index_url;
	}

	public void setIndex_url(String index_url) {
		this.index_url = index_url;
	}
	

}
