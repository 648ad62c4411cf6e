/*
 * Unchecked exception signalling failed authentication, built with or without a message.
 */
package cn.weldetro.jabberd.exception;

public class AuthFailureException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AuthFailureException(String msg) {
		super(msg);
	}

	public AuthFailureException() {
		super();
	}
}
