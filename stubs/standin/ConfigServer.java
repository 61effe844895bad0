package standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.Scanner;

import tv.belsario.R;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * Stand-in for the config server: answers, a moment after the request, with the default config
 * that ships with the SDK (res/raw/belsario_config.json). While reachable is false it answers
 * with an error, as a server that cannot be reached.
 */
public final class ConfigServer {
    public static boolean reachable = true;

    private ConfigServer() {
    }

    public static void fetch(final Context context, final ICommandCallback<String> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!reachable || context == null) {
                    callback.onFailure(new BelsarioError("SERVER_UNREACHABLE", "config server not reached"));
                    return;
                }
                try (InputStream in = context.getResources().openRawResource(R.raw.belsario_config);
                     Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                    callback.onSuccess(scanner.next());
                } catch (Exception e) {
                    callback.onFailure(new BelsarioError("SERVER_ERROR", e.getMessage()));
                }
            }
        });
    }
}
