/*
 * Stand-in for Google Drive in Play services (not served here): only the service and the app
 * folder scope that the sign-in client asks for; nothing is stored through it.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {
	public static final Api API = new Api("Drive.API");
	public static final Scope SCOPE_APPFOLDER = new Scope("drive.appfolder");

	private Drive() {
	}
}
