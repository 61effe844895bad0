/*
 * Holds the host activity through a weak reference and shows SDK cards as fragments in a container
 * added to the bottom of the activity's content view. attach must come first. Until then, or once
 * the activity has been collected, showCard returns null and the other methods do nothing.
 * showCard gets the state's factory from CardManager, links the card to its state and adds it.
 * close removes one card and notifies its state; dismiss removes all cards and hides the
 * container.
 */
package ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import card.CardPresenterBase;
import state.CardState;
import tv.belsario.R;

/**
 * The layer over the host activity that shows the SDK's cards, at the bottom of its content.
 */
public class CardOverlay {
    private WeakReference<FragmentActivity> host = new WeakReference<>(null);

    /** Cards show over this activity from now on. */
    public void attach(Activity activity) {
        // The activity must be a FragmentActivity; any other kind fails this cast.
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        host = new WeakReference<>(fragmentActivity);
        // The id check stops a second attach to the same activity from adding a second container.
        // The container starts hidden until a card is shown.
        if (fragmentActivity.findViewById(R.id.vzb_card_container) == null) {
            FrameLayout container = new FrameLayout(fragmentActivity);
            container.setId(R.id.vzb_card_container);
            container.setVisibility(View.GONE);
            ((ViewGroup) fragmentActivity.findViewById(android.R.id.content)).addView(container,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        }
    }

    /** Makes the card layer visible, fading in when animate. */
    public void show(boolean animate) {
        View container = container();
        // Acting only when the layer is not yet visible keeps repeated calls from restarting the
        // fade.
        if (container != null && container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
            if (animate) {
                container.setAlpha(0f);
                container.animate().alpha(1f);
            }
        }
    }

    /** Shows the card of state, made by the state's card factory; null with no activity attached. */
    @SuppressWarnings("unchecked")
    public Fragment showCard(CardState state) {
        FragmentActivity activity = host.get();
        if (activity == null) {
            return null;
        }
        CardPresenterBase<Object> card = (CardPresenterBase<Object>) CardManager.getInstance()
                .getCardFactory(state).createCard(state.getClass().getName());
        // The state is set as presenter before the fragment is added, so the card already has it
        // when its lifecycle starts.
        card.setPresenter(state);
        Fragment fragment = (Fragment) card;
        show(false);
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.vzb_card_container, fragment).commitAllowingStateLoss();
        return fragment;
    }

    /** Takes card off the overlay. */
    public void remove(Fragment card) {
        FragmentActivity activity = host.get();
        if (card != null && activity != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(card).commitAllowingStateLoss();
        }
    }

    /** The user closed card: it goes, and the state that showed it is told. */
    public void close(Fragment card) {
        remove(card);
        // The presenter is read from the card itself, and only a CardState is told of the
        // dismissal.
        Object state = ((CardPresenterBase<?>) card).getPresenter();
        if (state instanceof CardState) {
            ((CardState) state).cardWasDismissed(card);
        }
    }

    /** Takes every card off and hides the layer. */
    public void dismiss() {
        FragmentActivity activity = host.get();
        if (activity == null) {
            return;
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only card fragments are removed; the host app's own fragments stay.
            if (fragment instanceof CardPresenterBase) {
                remove(fragment);
            }
        }
        View container = container();
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * The container is looked up by id on each call instead of kept in a field, so the overlay
     * holds no reference to the activity's views.
     */
    private View container() {
        FragmentActivity activity = host.get();
        return activity == null ? null : activity.findViewById(R.id.vzb_card_container);
    }
}
