/*
 * A checked exception that ConfigManager throws when a network value is absent from the stored
 * config.
 */
package tv.belsario.config.api;

/**
 * A config value that is not stored.
 */
public class ConfigDBException extends Exception {
    public ConfigDBException(String message) {
        super(message);
    }
}
