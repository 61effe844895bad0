/*
 * Tells whether a smart play card follows the configuration or is forced to show or hide.
 */
package tv.belsario.api;

public enum SmartPlayCardVisibility {
    SmartPlayCardVisibilityShowHideBasedOnConfiguration,
    SmartPlayCardVisibilityForceShow,
    SmartPlayCardVisibilityForceHide
}
