/*
 * Unchecked exception for framework errors, holding a message and optionally its cause.
 */
package org.solbetix.easysql.exception;

/**
 * easysql 框架异常.
 */
public class EasysqlException extends RuntimeException {

	public EasysqlException() {
		super();
	}

	public EasysqlException(String errorMessage) {
		super(errorMessage);
	}

	/**
	 * 用已有异常构造新的异常.
	 * 
	 * @param errorMessage
	 *            新异常信息.
	 * @param cause
	 *            已有异常.
	 */
	public EasysqlException(String errorMessage, Throwable cause) {
		// A null or empty message falls back to cause.toString(), so the cause must then be
		// non-null.
		super(errorMessage == null || errorMessage.equals("") ? cause.toString() : errorMessage, cause);
	}

}
