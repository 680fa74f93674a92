/*
 * Reads typed values from an app's manifest meta-data, returning the caller's default when the
 * info, its meta-data or the key is absent.
 */
package up;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

/* package */final class BundleEx {
	private Bundle bundle;

	public BundleEx(ApplicationInfo appInfo) {
		if (appInfo != null) {
			bundle = appInfo.metaData;
		} else {
			bundle = null;
		}
	}

	public boolean gb(String key, boolean _default) {
		boolean result = _default;
		if (bundle != null) {
			// containsKey makes a missing key yield the given default rather than Bundle's own
			// default.
			result = bundle.containsKey(key) ? bundle.getBoolean(key) : _default;
		}
		return result;
	}

	public String gs(String key, String _default) {
		String result = _default;
		if (bundle != null) {
			result = bundle.containsKey(key) ? bundle.getString(key) : _default;
		}
		return result;
	}

	public int gi(String key, int _default) {
		int result = _default;
		if (bundle != null) {
			result = bundle.containsKey(key) ? bundle.getInt(key) : _default;
		}
		return result;
	}
}
