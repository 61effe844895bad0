/*
 * Names the cards whose texts fromJSON can build. Names must match exactly.
 */
package tv.belsario.api.uiConfig.cardConfig;

/**
 * The cards whose texts the config may set.
 */
public enum UICardType {
    CAST_INTRODUCTION,
    SMART_INSTALL,
    GUIDED_SMART_INSTALL,
    MULTI_DEVICE_SMART_INSTALL
}
