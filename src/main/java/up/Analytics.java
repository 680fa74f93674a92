/*
 * Routes analytics calls to one of two backends, Analytics_v1 or Analytics_v4, according to the
 * Core.useA1 and Core.useA4 flags. The application create and terminate hooks, track and
 * trackAndDispatch prefer v1 and fall back to v4 only when useA1 is false. trackDim and trackStat
 * instead test each flag on its own, so they reach both backends when both flags are set. The
 * activity hooks do nothing.
 */
package up;

import android.content.Intent;
import android.content.res.Configuration;

public final class Analytics {

    private Analytics() {
    }

    protected final static void Application_OnCreate(final PluginApplication app) {
        if (Config.verbose) {
            Debug.v("Analytics.Application_OnCreate");
        }

        // The else-if means that when both flags are true, only v1 is created; v4 is never started
        // in that case.
        if (Core.useA1) {
            Analytics_v1.Application_OnCreate(app);
        } else if (Core.useA4) {
            Analytics_v4.Application_OnCreate(app);
        }

    }

    protected final static void Application_OnTerminate() {
        if (Config.verbose) {
            Debug.v("Analytics.Application_OnTerminate");
        }

        if (Core.useA1) {
            Analytics_v1.Application_OnTerminate();
        } else if (Core.useA4) {
            Analytics_v4.Application_OnTerminate();
        }

    }

    protected final static void Activity_OnCreate(final PluginActivity activity) {

    }

    protected final static void Activity_OnDestroy() {

    }

    protected final static void Activity_OnPause() {

    }

    protected final static void Activity_OnResume() {

    }

    protected final static void Activity_OnStart() {

    }

    protected final static void Activity_OnStop() {

    }

    protected final static void Activity_OnActivityResult(final int requestCode, final int resultCode, final Intent data) {

    }

    protected final static void Activity_OnConfigurationChanged(final Configuration config) {

    }

    public final static boolean track(final String value) {
        if (Config.debug) {
            Debug.v("Analytics.track " + value);
        }
        // Returns false when neither backend is enabled; otherwise the result comes from v1 if
        // useA1 is set, and from v4 only if useA1 is clear.
        return Core.useA1 ? Analytics_v1.track(value) : (Core.useA4 ? Analytics_v4.track(value) : false);
    }

    public final static boolean trackAndDispatch(final String value) {
        if (Config.debug) {
            Debug.v("Analytics.trackAndDispatch " + value);
        }
        return Core.useA1 ? Analytics_v1.trackAndDispatch(value) : (Core.useA4 ? Analytics_v4.trackAndDispatch(value) : false);
    }

    public final static void trackDim(final int index, final String value) {
        if (Config.debug) {
            Debug.v("Analytics.trackDim " + index + " " + value);
        }
        // Two separate ifs are used, so with both flags set the dimension is sent to v1 and to v4,
        // even though v4 never had its Application_OnCreate called.
        if (Core.useA1) {
            Analytics_v1.trackDim(index, value);
        }
        if (Core.useA4) {
            Analytics_v4.trackDim(index, value);
        }
    }

    public final static void trackStat(final int index, final String value) {
        if (Config.debug) {
            Debug.v("Analytics.trackStat " + index + " " + value);
        }
        // The same two-if dispatch as trackDim: each enabled backend receives the stat, and
        // nothing is returned to report the outcome.
        if (Core.useA1) {
            Analytics_v1.trackStat(index, value);
        }
        if (Core.useA4) {
            Analytics_v4.trackStat(index, value);
        }
    }

}
