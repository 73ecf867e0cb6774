/*
 * Stand-in for the RSS reader library org.mcsoxford.rss, which no registry here serves: only the
 * members this app calls, written from those calls.
 */
package org.mcsoxford.rss;

/**
 * A feed that could not be fetched or parsed; the message says which.
 */
public class RSSReaderException extends Exception {

    private static final long serialVersionUID = 1L;

    public RSSReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
