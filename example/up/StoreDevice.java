package up;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.android.vending.billing.InAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Puts the store's billing service stand-in on the device, the way the store app would be: a
 * service for the billing BIND action in the store's package, and its binder for bindService.
 * The catalogue and purchases are left as they are (InAppBillingService.clear empties them).
 */
public final class StoreDevice {
	private StoreDevice() {
	}

	public static void install(Application app) {
		ComponentName service = new ComponentName(InAppBillingService.STORE_PACKAGE, InAppBillingService.class.getName());
		Intent bind = new Intent(InAppBillingService.ACTION_BIND);
		bind.setPackage(InAppBillingService.STORE_PACKAGE);

		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// Service and filter registered so a query for the BIND action resolves to the store's
		// package.
		pm.addServiceIfNotPresent(service);
		pm.addIntentFilterForService(service, new IntentFilter(InAppBillingService.ACTION_BIND));

		// The binder comes from a service created through Robolectric's lifecycle.
		IBinder binder = Robolectric.setupService(InAppBillingService.class).onBind(bind);
		// bindService with an intent equal to bind is handed this binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, binder);
	}
}
