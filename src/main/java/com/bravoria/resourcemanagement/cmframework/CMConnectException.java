/*
 * Checked exception carrying only an optional message, built through Exception's two constructors.
 */
package com.bravoria.resourcemanagement.cmframework;

/**
 * Model exception.
 */
public class CMConnectException extends java.lang.Exception {
	public CMConnectException() {
		super();
	}
	/**
	 * @param s java.lang.String
	 */
	public CMConnectException(String s) {
		super(s);
	}
}
