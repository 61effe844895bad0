/*
 * Hands each message to every registered receiver, in the order they were added, on the caller's
 * thread. The copy-on-write list allows changes while an emit is running; a change takes effect
 * from the next emit.
 */
package tv.belsario.sync.channel.base;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.sync.message.SyncMessage;

/**
 * Hands each message on to every receiver added.
 */
public class SyncMessageEmitter {
    public interface SyncMessageReceiver {
        void onReceive(SyncMessage message);
    }

    private final List<SyncMessageReceiver> receivers = new CopyOnWriteArrayList<>();

    /**
     * Adding the same receiver twice makes it get each message twice.
     */
    public void addReceiver(SyncMessageReceiver receiver) {
        receivers.add(receiver);
    }

    public void removeReceiver(SyncMessageReceiver receiver) {
        receivers.remove(receiver);
    }

    public void emit(SyncMessage message) {
        for (SyncMessageReceiver receiver : receivers) {
            receiver.onReceive(message);
        }
    }
}
