/*
 * Analytics event names. When passed as values to MetricsProperties.put, they are stored by name.
 */
package tv.belsario.metrics;

/**
 * The events that the SDK sends to analytics.
 */
public enum MetricsEvent {
    GENERIC_FAILURE,
    GUIDED_APP_INSTALL_CARD_SHOWN,
    SDK_ENTRY,
    USER_ACTION
}
