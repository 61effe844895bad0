/*
 * Mutable public options. isFromSmartNotification may stay null, and the card visibility defaults
 * to following the configuration.
 */
package tv.belsario.api;

/**
 * How a smart play request was made and whether its card is forced on or off.
 */
public class SmartPlayOptions {
    public Boolean isFromSmartNotification;
    public SmartPlayCardVisibility smartPlayCardVisibility =
            SmartPlayCardVisibility.SmartPlayCardVisibilityShowHideBasedOnConfiguration;
}
