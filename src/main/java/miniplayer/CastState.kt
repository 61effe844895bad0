/*
 * Three cast bar states, one for each phase of the connection.
 */
package miniplayer

/**
 * The connection as the cast bar shows it.
 */
enum class CastState {
    NOT_CONNECTED,
    CONNECTING,
    CONNECTED,
}
