/*
 * The static entry point of the SDK's UI: a singleton holding one CardOverlay, one WorkflowManager
 * and a Navigator, plus lookups into ConfigManager. A card is shown in two steps. First,
 * getCardFactory picks a factory for the CardState; then the overlay builds the card from that
 * factory and adds it. Values backed by config are read again on every call and never cached here.
 */
package ui;

import org.json.JSONObject;

import app.telnofen.GuidedCardFactory;
import card.CastCardController;
import cardfactory.CardFactoryBase;
import playback.CastWorkflow;
import state.CardState;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.uiConfig.cardConfig.UICardConfiguration;
import tv.belsario.api.uiConfig.cardConfig.UICardType;
import tv.belsario.config.api.ConfigManager;

/**
 * The SDK's UI: the card overlay, the workflows, the navigator, the layouts config and the card
 * configurations.
 */
public class CardManager {
    private static final CardManager INSTANCE = new CardManager();
    private static final CardOverlay OVERLAY = new CardOverlay();
    private static final WorkflowManager WORKFLOW_MANAGER = new WorkflowManager();

    private final Navigator navigator = new Navigator();

    public static CardManager getInstance() {
        return INSTANCE;
    }

    public static CardOverlay getOverlay() {
        return OVERLAY;
    }

    public static WorkflowManager getWorkflowManager() {
        return WORKFLOW_MANAGER;
    }

    public static LayoutsConfig getLayoutsConfig() {
        // A new LayoutsConfig is built from the current "layouts" section on each call.
        return new LayoutsConfig(ConfigManager.getInstance().getSection("layouts"));
    }

    public Navigator getNavigator() {
        return navigator;
    }

    /** A new cast workflow, for a flow that the host app starts. */
    public CastWorkflow getCardWorkflow() {
        return new CastWorkflow();
    }

    /** The configuration of a card type, from the config's cardConfigurations; null when none. */
    public UICardConfiguration getConfiguration(UICardType type) {
        // The key is the enum constant's name. optJSONObject yields null for a missing key or a
        // value that is not an object; either way the result is null.
        JSONObject entry = ConfigManager.getInstance().getSection("cardConfigurations").optJSONObject(type.name());
        return entry == null ? null : UICardConfiguration.fromJSON(type, entry);
    }

    /** The factory of the card that state shows. */
    public CardFactoryBase getCardFactory(CardState state) {
        // Cast-card states get the guided factory. Every other state, including null, gets the
        // default one, and each call builds a new factory.
        if (state instanceof CastCardController) {
            return new GuidedCardFactory(getLayoutsConfig());
        }
        return new DefaultCardFactory(getLayoutsConfig());
    }

    /** Shows state's card from its factory; the card then reports to the state. */
    public androidx.fragment.app.Fragment createDispatcher(CardState state) {
        // Returns null when no activity is attached to the overlay.
        return OVERLAY.showCard(state);
    }
}
