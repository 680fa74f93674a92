/*
 * Asks the player, about once per ten launches, to rate the app, through a dialog built in code.
 * start keeps two persisted counters: how many times it has run, and which multiple of ten was
 * last asked about. When the run count reaches a new multiple of ten, show posts the dialog unless
 * the player chose never again. The dialog's buttons store that choice and report it through
 * Core.Callback.
 */
package up;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalreto.mmusia.MCommon;
import com.jalreto.mmusia.MMUSIA;

/* package */final class AskForRateManager {
	private static final int COUNTER = 10;
	private static int prefGameCount = 0;
	private static int prefAskedMarketCount = 0;
	private static final String RES_RATETEXT = "ask4rate_text";
	private static final String RES_TEXT = "ask4rate_text";
	private static final String RES_ICON = "app_icon";
	private static final String RES_TITLE = "ask4rate_title";
	private static final String RES_CHECKBOX = "ask4rate_checkbox";
	private static final String RES_YES = "ask4rate_yes";
	private static final String RES_LATER = "ask4rate_later";
	private static final String RES_APPNAME = "app_name";

	public static void start() {
		prefGameCount = Core.getPrefInt("prefGameCount", 0);
		prefAskedMarketCount = Core.getPrefInt("prefAskedMarketCount", 0);
		// Integer division maps counts 0–9 to 0, 10–19 to 1, and so on. For example, count 20 with
		// asked 1 gives 2 != 1, so asked becomes 2 and the dialog shows; count 21 then gives 2 ==
		// 2 and nothing shows. Counts below ten never prompt because the inner check needs a
		// quotient above zero.
		if ((prefGameCount / COUNTER) != prefAskedMarketCount) {
			if ((prefGameCount / COUNTER) > 0) {
				prefAskedMarketCount = (prefGameCount / COUNTER);
				show();
			}
		}
		// Both counters are saved after the check even when never again is set, so the ten-run
		// spacing keeps advancing.
		prefGameCount++;
		Core.setPrefInt("prefGameCount", prefGameCount);
		Core.setPrefInt("prefAskedMarketCount", prefAskedMarketCount);
	}

	public static void show() {
		// The never-again preference suppresses the dialog but not the counting in start.
		if (!getNeverAgain()) {
			Core.postRunnable(new Runnable() {
				@Override
				public void run() {
					showAsk4Rate();
				}
			});
		}
	}

	private static boolean getNeverAgain() {
		return Core.getPrefBoolean("prefAsk4RateNeverAskAgain", false);
	}

	private static void setNeverAgain(boolean b) {
		Core.setPrefBoolean("prefAsk4RateNeverAskAgain", b);
	}

	/**
	 * Builds a white scrolling panel with the message text, Yes and Later buttons side by side,
	 * and a never-again checkbox; the fixed ids let showAsk4Rate find each view again.
	 */
	private static View buildView(Context ctx) {
		ScrollView sv = new ScrollView(ctx);
		sv.setBackgroundColor(Color.WHITE);
		
		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int margin = (int) Core.getDPI(20);
		rootParams.setMargins(margin, margin, margin, margin);
		sv.addView(root, rootParams);

		TextView tv = new TextView(ctx);
		tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
		tv.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int textMargin = (int) Core.getDPI(20);
		textParams.setMargins(0, 0, 0, textMargin);
		tv.setGravity(Gravity.CENTER);
		tv.setId(4112);
		// This is placeholder text only; showAsk4Rate replaces it with a copy that has the app
		// name filled in.
		tv.setText(Core.getResString(Core.getRString(RES_RATETEXT)));
		root.addView(tv, textParams);

		LinearLayout buttons = new LinearLayout(ctx);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttons.setGravity(Gravity.CENTER_HORIZONTAL);
		root.addView(buttons, buttonsParams);

		Button btnYes = new Button(ctx);
		btnYes.setId(4128);
		btnYes.setText(Core.getResString(Core.getRString(RES_YES)));
		buttons.addView(btnYes);

		Button btnNo = new Button(ctx);
		btnNo.setId(4144);
		btnNo.setText(Core.getResString(Core.getRString(RES_LATER)));
		buttons.addView(btnNo);

		CheckBox cb = new CheckBox(ctx);
		cb.setTextColor(Color.BLACK);
		cb.setId(4160);
		cb.setText(Core.getResString(Core.getRString(RES_CHECKBOX)));
		root.addView(cb);

		return sv;
	}

	private static void showAsk4Rate() {
		final Context ctx = Core.activity;
		String appName = Core.getResString(Core.getRString(RES_APPNAME));

		AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
		View v = buildView(ctx);
		final TextView text = (TextView)v.findViewById(4112);
		final Button btnYes = (Button)v.findViewById (4128);
		final Button btnNo = (Button) v.findViewById(4144);
		final CheckBox check = (CheckBox) v.findViewById(4160);
		// Every "%1" in the message and in the title is replaced with the app name.
		text.setText(Core.getResString(Core.getRString(RES_RATETEXT)).replace("%1", appName));
		check.setChecked(false);
		// The app icon is scaled to 48 by 48 through MMUSIA.dpi for the dialog header.
		Drawable d = ctx.getResources().getDrawable(Core.getRDrawable(RES_ICON));
		d = MCommon.getAssetDrawableResize(ctx, d, MMUSIA.dpi(48), MMUSIA.dpi(48));
		ad.setView(v);
		ad.setIcon(d);
		ad.setCancelable(true);
		ad.setTitle(Core.getResString(Core.getRString(RES_TITLE)).replace("%1", appName));
		// Listeners are attached after show so they can dismiss the returned dialog; cancelling
		// the dialog saves no choice and fires no callback.
		final AlertDialog ald = ad.show();
		btnYes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ald.dismiss();
				// Agreeing to rate always stops future prompts.
				setNeverAgain(true);
				Core.showGooglePlayGamePage();
				Core.Callback("Mmusia_onAsk4RateClickYes");
			}
		});
		btnNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ald.dismiss();
				// Later stops future prompts only when the checkbox is ticked, and the callback
				// names which case applied.
				boolean b = check.isChecked();
				setNeverAgain(b);
				if (b) {
					Core.Callback("Mmusia_onAsk4RateClickNeverAgain");
				} else {
					Core.Callback("Mmusia_onAsk4RateClickLater");
				}
			}
		});
	}
}
