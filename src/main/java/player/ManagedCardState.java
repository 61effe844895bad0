/*
 * Gives card states a no-op onReceive, so only subclasses that care about TV messages override it.
 * A subclass must still add itself to an emitter, as FullPlayerCard does with PlaybackHolder.
 */
package player;

import state.CardState;
import state.StateManager;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;

/**
 * A card state that follows what the TV sends.
 */
public abstract class ManagedCardState extends CardState implements SyncMessageEmitter.SyncMessageReceiver {
    public ManagedCardState(StateManager parent) {
        super(parent);
    }

    @Override
    public void onReceive(SyncMessage message) {
    }
}
