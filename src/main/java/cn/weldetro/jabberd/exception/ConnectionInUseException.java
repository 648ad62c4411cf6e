/*
 * Checked exception for a connection already in use, so callers must catch or declare it.
 */
package cn.weldetro.jabberd.exception;

public class ConnectionInUseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConnectionInUseException(String msg) {
        super(msg);
    }

    public ConnectionInUseException() {
        super();
    }
}
