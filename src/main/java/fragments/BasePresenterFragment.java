/*
 * Base for card fragments. It stores the state bound through setPresenter and lets a card close
 * itself through the shared overlay. The presenter is null until it is set, so callers check for
 * null before using it.
 */
package fragments;

import androidx.fragment.app.Fragment;

import card.CardPresenterBase;
import ui.CardManager;

/**
 * A card fragment bound to its presenter, the card state that showed it.
 */
public abstract class BasePresenterFragment<P> extends Fragment implements CardPresenterBase<P> {
    private P presenter;

    @Override
    public P getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    /** Removes the card; its state learns that it was dismissed. */
    public void close() {
        CardManager.getOverlay().close(this);
    }
}
