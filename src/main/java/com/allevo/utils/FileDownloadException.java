package com.allevo.utils;

/**
 * Checked exception from FileDownloadManager for size lookup, file creation or segment failure; it
 * carries only a message, not the cause.
 */
public class FileDownloadException extends Exception {
	private static final long serialVersionUID = 5916516944149459418L;

	/**
     * Constructs an empty <code>FileDownloadException</code> object.
     */
    public FileDownloadException() {
        super();
    }

    /**
     * Constructs an <code>FileDownloadException</code> object
     * with a reason.
     *
     * @param   detailMessage   a description of the exception.
     */
    public FileDownloadException(String detailMessage) {
        super(detailMessage);
    }
}
