/*
 * Its constructor makes it the process's default uncaught-exception handler and keeps the handler
 * that was there before. On a crash, uncaughtException writes a plain-text report of versions,
 * device, thread and stack trace to one file in the app's private files, then passes the crash to
 * that earlier handler. CheckErrorAndSendMail, called later with an activity, reads the file,
 * deletes it and opens a mail chooser with the report as body text.
 */
package up;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Catches uncaught exceptions (then hands them on to the handler that was there before), saves a
 * report in the app's files, and offers the saved report by mail at the next start.
 */
/* package */final class ErrorReporter implements Thread.UncaughtExceptionHandler {
	private static final String REPORT_FILE = "stack.trace";

	private final Context context;
	private final Thread.UncaughtExceptionHandler previousHandler;

	public ErrorReporter(Context value) {
		if (Config.debug)
			Debug.v("ErrorReporter.ErrorReporter");
		context = value;
		// This must be read before the set call below; read afterwards it would be this object,
		// and uncaughtException would call itself without end.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("Date: " + new Date());
			pw.println("Package: " + context.getPackageName());
			pw.println("Version: " + Core.versionName + " (" + Core.versionCode + ")");
			pw.println("Library: " + Config.lib_version);
			pw.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ")");
			pw.println("Android: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");
			pw.println("Thread: " + thread.getName());
			pw.println();
			e.printStackTrace(pw);
			pw.flush();

			// The stream is opened without append, so a new crash overwrites any report not yet
			// sent, and only the latest is kept.
			FileOutputStream fs = new FileOutputStream(new File(context.getFilesDir(), REPORT_FILE));
			fs.write(sw.toString().getBytes(StandardCharsets.UTF_8));
			fs.close();
		} catch (Exception ex) {
			// A failed write is swallowed so that the hand-off below still runs.
			if (Config.debug)
				ex.printStackTrace();
		}

		// With no earlier handler nothing more is done here.
		if (previousHandler != null)
			previousHandler.uncaughtException(thread, e);
	}

	public void CheckErrorAndSendMail(Activity activity) {
		if (Config.debug)
			Debug.v("ErrorReporter.CheckErrorAndSendMail");
		try {
			File f = new File(context.getFilesDir(), REPORT_FILE);
			if (!f.exists())
				return;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			FileInputStream is = new FileInputStream(f);
			byte[] buf = new byte[1024];
			int rd;
			while ((rd = is.read(buf)) != -1)
				baos.write(buf, 0, rd);
			is.close();
			// The file is deleted before the chooser starts, so a report is offered at most once,
			// even if the mail is cancelled or startActivity throws.
			f.delete();

			String subject = "Crash report " + context.getPackageName() + " " + Core.versionName;
			Intent email = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type limits the chooser to apps that handle mail.
			email.setType("message/rfc822");
			email.putExtra(Intent.EXTRA_TEXT, new String(baos.toByteArray(), StandardCharsets.UTF_8));
			email.putExtra(Intent.EXTRA_SUBJECT, subject);
			activity.startActivity(Intent.createChooser(email, subject));
		} catch (Exception e) {
			Core.ex(e);
		}
	}
}
