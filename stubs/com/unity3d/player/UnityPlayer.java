/*
 * Stand-in for the Unity engine's player (the engine is not rebuilt here). UnitySendMessage is
 * where the game hears every result: each message is kept in order, as "method" or
 * "method argument", so that the example prints them and tests read them.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String argument) {
		// Only records it, unlike Unity, which delivers it to the game.
		messages.add(argument == null || argument.length() == 0 ? method : method + " " + argument);
	}
}
