/*
 * Pairs a screen with the VideoClient that drives its player; both are fixed at construction. The
 * host app reaches a session through BelsarioSessionManager.getCurrentSession.
 */
package tv.belsario.api.session;

/**
 * A connection to one TV: its screen and the client of its video player.
 */
public class BelsarioSession {
    private final BelsarioScreen belsarioScreen;
    private final VideoClient videoClient;

    public BelsarioSession(BelsarioScreen belsarioScreen, VideoClient videoClient) {
        this.belsarioScreen = belsarioScreen;
        this.videoClient = videoClient;
    }

    public BelsarioScreen getBelsarioScreen() {
        return belsarioScreen;
    }

    public VideoClient getVideoClient() {
        return videoClient;
    }
}
