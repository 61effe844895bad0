/*
 * Holds only the Status enum; the private constructor keeps it from being instantiated.
 */
package connection;

/**
 * The state of the connection to a screen.
 */
public final class ConnectionInfo {
    public enum Status {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        PHONE_CONNECTED
    }

    private ConnectionInfo() {
    }
}
