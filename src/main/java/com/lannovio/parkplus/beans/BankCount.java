/*
 * Holds a count value as a string rather than a number.
 */
package com.lannovio.parkplus.beans;

public class BankCount {
	String count;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
