/*
 * Has a single method, so a lambda can supply it, as BelsarioContext's default does.
 */
package tv.belsario.api;

/**
 * Handed in by the host app: its user's sign-in status, null while nobody is signed in.
 */
public interface UserAuthenticationProvider {
    String getUserAuthenticationStatus();
}
