/*
 * Unchecked exception signalling a failed connection attempt, with an optional message.
 */
package cn.weldetro.jabberd.exception;

public class ConnectFailureException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ConnectFailureException(String msg) {
		super(msg);
	}

	public ConnectFailureException() {
		super();
	}
}
