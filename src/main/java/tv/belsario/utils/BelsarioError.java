/*
 * An immutable pair of error code and message. toString joins them with ": ", so code X and
 * message y print as "X: y", and a null field prints as "null".
 */
package tv.belsario.utils;

/**
 * An SDK error: a code such as COMMAND_CANCELLED, and a message for the log.
 */
public class BelsarioError {
    private final String error;
    private final String message;

    public BelsarioError(String error, String message) {
        this.error = error;
        this.message = message;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return error + ": " + message;
    }
}
