/*
 * Starts the SDK and holds its process-wide state in one instance that is built eagerly. init
 * stores the application context, sets up the network environment, requests the config and then
 * starts device discovery, in that order. The config result goes to every listener registered
 * through addConfigFetchListener. A listener added after the result has been delivered is not told
 * it. The session manager and the host app's sign-in provider live on the same instance, and
 * isActive reports whether init has run.
 */
package tv.belsario.api;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import registry.ScreenDeviceRegistry;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.environment.Environment;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * The SDK's entry: the host app starts it with {@link #init(Context)}, which fetches the config
 * and starts device discovery.
 */
public class BelsarioContext {
    private static final BelsarioContext INSTANCE = new BelsarioContext();

    private Context applicationContext;
    /**
     * Returns null, meaning nobody is signed in, until the host app sets its own provider.
     */
    private UserAuthenticationProvider userAuthenticationProvider = () -> null;
    private final BelsarioSessionManager sessionManager = new BelsarioSessionManager();
    /**
     * Copy-on-write, so the fetch callback loops over a snapshot while listeners are added or
     * removed, even from inside a callback.
     */
    private final List<ICommandCallback<Boolean>> configFetchListeners = new CopyOnWriteArrayList<>();

    public static BelsarioContext getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity given to
        // init is not held by the singleton.
        Context app = context.getApplicationContext();
        INSTANCE.applicationContext = app;
        Environment.init(app);
        ConfigManager.getInstance().fetchConfig(app, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean fetched) {
                // Every registered listener gets the same result, in the order the listeners were
                // added.
                for (ICommandCallback<Boolean> listener : INSTANCE.configFetchListeners) {
                    listener.onSuccess(fetched);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                for (ICommandCallback<Boolean> listener : INSTANCE.configFetchListeners) {
                    listener.onFailure(error);
                }
            }
        });
        // Discovery starts once the fetch has been requested. Nothing here makes it wait for the
        // config result.
        ScreenDeviceRegistry.getInstance().startDiscovery(app);
    }

    /**
     * True once init has stored a context. No shown code clears it again.
     */
    public boolean isActive() {
        return applicationContext != null;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public BelsarioSessionManager getSessionManager() {
        return sessionManager;
    }

    public UserAuthenticationProvider getUserAuthenticationProvider() {
        return userAuthenticationProvider;
    }

    /**
     * A null provider is stored as given, so getUserAuthenticationProvider then returns null
     * instead of the default lambda.
     */
    public void setUserAuthenticationProvider(UserAuthenticationProvider provider) {
        userAuthenticationProvider = provider;
    }

    /** listener is told the result of the config fetch under way. */
    public void addConfigFetchListener(ICommandCallback<Boolean> listener) {
        configFetchListeners.add(listener);
    }

    public void removeConfigFetchListener(ICommandCallback<Boolean> listener) {
        configFetchListeners.remove(listener);
    }
}
