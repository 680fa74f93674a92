/*
 * Application class that installs MultiDex and forwards process creation and termination to Core.
 */
package up;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public final class PluginApplication extends Application {
    @Override
    public void onCreate() {
        if (Config.debug) Debug.v("Application.onCreate");
        super.onCreate();
        Core.Application_OnCreate(this);
    }

    @Override
    public void onTerminate() {
        if (Config.debug) Debug.v("Application.onTerminate");
        // Core is notified before the superclass here, the reverse of the order in onCreate.
        Core.Application_OnTerminate();
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after the base context is attached and before onCreate, so classes from secondary
        // dex files are loadable when Core starts.
        MultiDex.install(this);
    }
}
