/*
 * Tells whether ConfigManager holds a parsed remote config. fetchConfig resets it to
 * NO_CONFIG_MODE each time it starts.
 */
package tv.belsario.config.api;

/**
 * NO_CONFIG_MODE until the config server has answered; REMOTE_CONFIG_MODE after.
 */
public enum ConfigMode {
    NO_CONFIG_MODE,
    REMOTE_CONFIG_MODE
}
