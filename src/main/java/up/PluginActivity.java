/*
 * Unity native activity whose lifecycle, result, configuration and focus callbacks each run the
 * Unity superclass first and then a matching static Core hook. In debug builds each callback is
 * also logged.
 */
package up;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerNativeActivity;

public final class PluginActivity extends UnityPlayerNativeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Config.debug) Debug.v("Activity.onCreate");
        super.onCreate(savedInstanceState);
        // Only this hook hands Core the activity instance itself, along with the saved state; the
        // others pass just the event data.
        Core.Activity_OnCreate(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (Config.debug) Debug.v("Activity.onDestroy");
        super.onDestroy();
        // Core is told of destruction only after Unity's own teardown has run.
        Core.Activity_OnDestroy();
    }

    @Override
    protected void onPause() {
        if (Config.debug) Debug.v("Activity.onPause");
        super.onPause();
        Core.Activity_OnPause();
    }

    @Override
    protected void onResume() {
        if (Config.debug) Debug.v("Activity.onResume");
        super.onResume();
        Core.Activity_OnResume();
    }

    @Override
    protected void onStart() {
        if (Config.debug) Debug.v("Activity.onStart");
        super.onStart();
        Core.Activity_OnStart();
    }

    @Override
    protected void onStop() {
        if (Config.debug) Debug.v("Activity.onStop");
        super.onStop();
        Core.Activity_OnStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Config.debug) Debug.v("Activity.onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // The request code, result code and data are passed to Core unchanged after the superclass
        // has seen them.
        Core.Activity_OnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (Config.debug) Debug.v("Activity.onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        Core.Activity_OnConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (Config.debug) Debug.v("Activity.onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
        // Core gets focus changes too, after Unity's handling.
        Core.Activity_OnWindowFocusChanged(hasFocus);
    }
}
