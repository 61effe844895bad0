/*
 * The anchor is not passed on; only the animate flag reaches the overlay, so every anchor shows
 * the same layer.
 */
package home;

import ui.CardManager;

/**
 * Where a workflow's cards show: the overlay's card layer.
 */
public class CardLayout {
    /** What the layer is anchored to; None puts it at the bottom of the host's content. */
    public enum Anchor {
        None
    }

    public void show(Anchor anchor, boolean animate) {
        CardManager.getOverlay().show(animate);
    }
}
