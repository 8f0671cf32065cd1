package com.bravoria.resourcemanagement.cmframework;

/**
 * Model exception.
 */
public class CMException extends java.lang.Exception {

	/**
	 * Error code.
	 */
	private int m_errcode = -1;

	public CMException() {
		super();
	}
	/**
	 * @param s java.lang.String
	 */
	public CMException(String s) {
		super(s);
	}
	/**
	 * @param s java.lang.String
	 * @param errcode int
	 */
	public CMException(String s, int errcode) {
		super(s);
		m_errcode = errcode;
	}
	/**
	 * @return int
	 */
	public int getErrorCode() {
		// Stays -1 when the exception was built without an explicit error code.
		return m_errcode;
	}
}
