/*
 * Stand-in for the Unity engine's host activity (the engine is not rebuilt here): a plain
 * activity that tells UnityPlayer which activity is current, as the engine does.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
