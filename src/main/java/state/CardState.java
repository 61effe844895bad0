/*
 * present and registerDispatcher only check whether the state may act. Subclasses call them first
 * and do the showing themselves, as FullPlayerCard does.
 */
package state;

import androidx.fragment.app.Fragment;

import ui.CardManager;

/**
 * A state that shows a card on the overlay. presenter is the card that the state shows; dispatcher
 * the card shown through {@link CardManager#createDispatcher}. Both leave the overlay when the
 * state stops, and a dismissed card finishes the state.
 */
public abstract class CardState extends StateManager {
    protected Fragment presenter;
    protected Fragment dispatcher;
    protected boolean collapsed;

    public CardState(StateManager parent) {
        super(parent);
    }

    /** Shows the state's card; false while the state is not running. */
    public boolean present() {
        return isStarted();
    }

    /** Links the state to its card; false while not running or linked already. */
    public boolean registerDispatcher() {
        return isStarted() && dispatcher == null;
    }

    public void cardWasDismissed(Fragment fragment) {
        // Finishes with no hint, which stops the state and so removes both cards.
        onFinish();
    }

    @Override
    public boolean stop() {
        if (!super.stop()) {
            return false;
        }
        // The cards are removed only after the base stop succeeded, so stopping twice removes
        // nothing more.
        CardManager.getOverlay().remove(presenter);
        CardManager.getOverlay().remove(dispatcher);
        return true;
    }
}
