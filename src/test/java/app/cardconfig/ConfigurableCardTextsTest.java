/*
 * Checks the card title, subtitle and button texts CastConfig returns, first with the shipped
 * configuration and then after cardConfigurations entries are overwritten. The returned texts keep
 * their {friendlyName} and {modelName} placeholders unreplaced.
 */
package app.cardconfig;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import config.CastConfig;
import testing.SdkTest;
import tv.belsario.config.api.ConfigManager;

public class ConfigurableCardTextsTest extends SdkTest {
    /**
     * Singleton read lazily by each getter, so entries put into the section later in a test change
     * what the getters return.
     */
    private final CastConfig config = CastConfig.getInstance();

    @Test
    public void shippedConfigTextsElseStringResources() {
        assertEquals("Play on {friendlyName}", config.getAppInstalledTitle());
        assertEquals("The app is on your {modelName}. Pick it to play there.", config.getAppInstalledSubtitle().toString());
        assertEquals("Done", config.getOkButtonLabel());
        assertEquals("Get the app on {friendlyName}", config.getAppNotInstalledTitle());
        assertEquals("Choose a TV", config.getDefaultTitle().toString());
    }

    @Test
    public void entryOfAnotherKindOrNullValueFallsBackGetterByGetter() throws JSONException {
        JSONObject entries = ConfigManager.getInstance().getSection("cardConfigurations");
        // This entry sits under CAST_INTRODUCTION but declares kind SMART_INSTALL, so its "A" and
        // "B" are ignored and the installed title falls back to "Watch on {friendlyName}" instead
        // of the shipped "Play on {friendlyName}".
        entries.put("CAST_INTRODUCTION", new JSONObject().put("kind", "SMART_INSTALL").put("title", "A").put("subtitle", "B"));
        // The title "Get it" is used while the JSON null subtitle falls back to the resource text,
        // so each getter falls back on its own.
        entries.put("SMART_INSTALL", new JSONObject().put("title", "Get it").put("subtitle", JSONObject.NULL));
        assertEquals("Watch on {friendlyName}", config.getAppInstalledTitle());
        assertEquals("The app is on your {modelName}. Pick it to play there.", config.getAppInstalledSubtitle().toString());
        assertEquals("Get it", config.getAppNotInstalledTitle());
        assertEquals("Install the app on your {modelName} to watch there.", config.getAppNotInstalledSubtitle().toString());
    }
}
