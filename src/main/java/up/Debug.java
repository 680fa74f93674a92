/*
 * Thin Log wrappers that tag each message with the log tag and the calling file and line, in the
 * form "[File.java:42] ".
 */
package up;

import android.util.Log;

/* package */final class Debug {
	private Debug() {
	}

	public final static void v(String msg) {
		Log.v(Config.log_tag, callerPrefix() + msg);
	}

	public final static void d(String msg) {
		Log.d(Config.log_tag, callerPrefix() + msg);
	}

	public final static void e(String msg) {
		Log.e(Config.log_tag, callerPrefix() + msg);
	}

	public final static void w(String msg) {
		Log.w(Config.log_tag, callerPrefix() + msg);
	}

	public final static void i(String msg) {
		Log.i(Config.log_tag, callerPrefix() + msg);
	}

	private final static String callerPrefix() {
		StackTraceElement stack[] = Thread.currentThread().getStackTrace();
		// On Android the first frames are the stack walk itself, then callerPrefix and the logging
		// method, so index 4 is the code that called Debug; adding another call layer shifts this.
		final StackTraceElement caller = stack[4];
		String onlyFileName = caller.getFileName();
		return new StringBuilder()
			.append(Config.log_tag).append(" - ")
			.append((onlyFileName == null) ? "" : ("[" + onlyFileName + ":" + caller.getLineNumber() + "] "))
			.toString();
	}
}
