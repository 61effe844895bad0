/*
 * States form a chain through currentState. startChild builds a child and starts it, and a child's
 * onFinish stops it and calls its parent's onChildFinished, where the parent routes. start and
 * stop guard against repeats with the started flag, and finished makes onFinish run once. When the
 * root, which has no parent, finishes, it clears the whole chain through cleanUp.
 */
package state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

/**
 * A state of a workflow. A parent starts a child by class and holds it as its current state; when
 * the child finishes, the parent's {@link #onChildFinished} picks what runs next from the hint that
 * the child handed on. Receivers are registered on start and unregistered on stop.
 */
public abstract class StateManager {
    protected final StateManager parent;
    public StateManager currentState;
    /**
     * For FullPlayerCard the tag is the base tag followed by "_FullPlayerCard".
     */
    protected String logTag = WorkflowLogTags.BASE_LOG_TAG + "_" + getClass().getSimpleName();
    private boolean started;
    private boolean finished;
    private final List<BroadcastReceiver> localReceivers = new ArrayList<>();

    public StateManager(StateManager parent) {
        this.parent = parent;
    }

    /** Returns false when the state has started already. */
    public boolean start() {
        if (started) {
            return false;
        }
        started = true;
        Logger.v(logTag, "start");
        registerReceivers();
        return true;
    }

    /** Returns false when the state is not running. */
    public boolean stop() {
        if (!started) {
            return false;
        }
        started = false;
        Logger.v(logTag, "stop");
        // stop does not set finished, so a stopped state can still finish later and route to its
        // parent.
        unregisterReceivers();
        return true;
    }

    public boolean isStarted() {
        return started;
    }

    /** Makes a child of the given class, with this state as its parent, and starts it. */
    public boolean startChild(Class<? extends StateManager> childClass) {
        StateManager child;
        try {
            // The child class needs a public constructor taking a StateManager; otherwise this
            // throws IllegalArgumentException.
            child = childClass.getConstructor(StateManager.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot make state " + childClass.getName(), e);
        }
        // Set before start, so a child that finishes inside its own start, like SmartPlayState,
        // passes the currentState check in onFinish and reaches onChildFinished.
        currentState = child;
        return child.start();
    }

    public boolean onFinish() {
        return onFinish(null);
    }

    /**
     * Stops this state and tells the parent, handing it next as a hint of what should follow; a
     * state without a parent cleans up.
     */
    public boolean onFinish(StateManager next) {
        // A second call returns false without stopping or routing again. This ends the
        // stop/onFinish loop of FullPlayerCard.
        if (finished) {
            return false;
        }
        finished = true;
        stop();
        if (parent == null) {
            cleanUp();
        } else if (parent.currentState == this) {
            parent.onChildFinished(next);
        }
        return true;
    }

    /** The state could not do its work: it finishes with no hint. */
    public boolean onFailure() {
        Logger.w(logTag, "failed");
        return onFinish(null);
    }

    /** Picks what runs next after the current state finished; false while this state is not running. */
    public boolean onChildFinished(StateManager next) {
        // Subclasses call this first and route only when it returns true, as SmartHelpState does.
        return started;
    }

    /** Stops the current chain of children without routing, and makes this state startable again. */
    public void cleanUp() {
        StateManager child = currentState;
        currentState = null;
        while (child != null) {
            StateManager grandChild = child.currentState;
            // Marked finished before stop, so a stop that calls onFinish, as FullPlayerCard's
            // does, returns early instead of routing back to a parent.
            child.finished = true;
            child.stop();
            child = grandChild;
        }
        // Both flags are reset, so the root can be started again.
        started = false;
        finished = false;
    }

    public void registerReceivers() {
    }

    public void unregisterReceivers() {
        Context context = BelsarioContext.getInstance().getApplicationContext();
        // Uses the application context, as registerLocalReceiver does, and empties the list so a
        // restart registers anew.
        for (BroadcastReceiver receiver : localReceivers) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        localReceivers.clear();
    }

    /** Registers a local broadcast receiver until this state stops. */
    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Context context = BelsarioContext.getInstance().getApplicationContext();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        localReceivers.add(receiver);
    }
}
