/*
 * Unchecked exception for a message that cannot be recognised, with an optional detail message.
 */
package cn.weldetro.jabberd.exception;

public class UnknownMessageException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnknownMessageException(String message) {
        super(message);
    }

    public UnknownMessageException() {
        super();
    }
}
