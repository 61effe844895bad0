/*
 * Posts Runnables to the main thread through one Handler built on the main Looper. post puts the
 * work in the queue, so even a call made on the main thread runs the work later, not inline.
 */
package tv.belsario.utils;

import android.os.Handler;
import android.os.Looper;

public final class Async {
    private Async() {
    }

    /**
     * Runs work on the main (UI) thread.
     */
    public static final class AsyncManager {
        private static final Handler UI = new Handler(Looper.getMainLooper());

        private AsyncManager() {
        }

        public static void runOnUI(Runnable runnable) {
            UI.post(runnable);
        }
    }
}
