/*
 * Holds no session of its own. Each call asks CardFactory's shared instance again, so it returns
 * whatever that instance holds at the time.
 */
package tv.belsario.api.session;

import connection.CardFactory;

/**
 * Gives the host app the session with the connected TV.
 */
public class BelsarioSessionManager {
    /** The session with the connected TV, null while none is connected. */
    public BelsarioSession getCurrentSession() {
        return CardFactory.getInstance().getCurrentSession();
    }
}
