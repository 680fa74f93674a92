/*
 * Tests the in-app billing bridge Inapp on two paths: the store path, which goes through the
 * InAppBillingService class, and the sandbox path, which INAPP_SANDBOX meta-data turns on. The
 * only output checked is UnityPlayer.messages. Each message is a callback name, optionally
 * followed by a space and a Base64 record, which record() decodes as little-endian and strings()
 * reads as length-prefixed UTF-8 strings. setUp clears the messages and the service's products and
 * purchases, then calls StoreDevice.install on the application. Each test adds products to the
 * service before it calls start. Calls then follow the order a store session uses: add products,
 * load details, buy, load purchases, consume.
 */
package up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.unity3d.player.UnityPlayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * The request code a buy result must carry. storeBuyResults shows that a result with any other
	 * code sends nothing.
	 */
	private static final int BUY_REQUEST = 21121978;
	private Application app;
	private ActivityController<PluginActivity> controller;
	private PluginActivity activity;

	@Before
	public void setUp() {
		UnityPlayer.messages.clear();
		InAppBillingService.clear();
		app = RuntimeEnvironment.getApplication();
		StoreDevice.install(app);
	}

	private void start(boolean sandbox) {
		if (sandbox) {
			// This is set before the activity is built so that start-up sees the flag and chooses
			// the sandbox.
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("up.game").applicationInfo.metaData
					.putBoolean("INAPP_SANDBOX", true);
		}
		controller = Robolectric.buildActivity(PluginActivity.class).setup();
		activity = controller.get();
		// Idling lets the billing start-up posted during create finish, including the
		// Inapp_onBillingSupported message.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String last() {
		List<String> m = UnityPlayer.messages;
		// Returns null when nothing was sent, so record() fails its assertion with the message
		// text instead of throwing.
		return m.isEmpty() ? null : m.get(m.size() - 1);
	}

	/** The Base64 record of the last message, which must be `name <record>`. */
	private static ByteBuffer record(String name) {
		String m = last();
		assertTrue(m, m != null && m.startsWith(name + " "));
		// The name and its single space are skipped. Strings are read as little-endian because the
		// records are written that way.
		return ByteBuffer.wrap(Base64.decode(m.substring(name.length() + 1))).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static List<String> strings(ByteBuffer b, int n) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// Each string is a 4-byte little-endian length followed by that many bytes. A length
			// past the end of the buffer throws BufferUnderflowException.
			byte[] s = new byte[b.getInt()];
			b.get(s);
			out.add(new String(s, StandardCharsets.UTF_8));
		}
		return out;
	}

	private void activityResult(int request, int result, Intent data) {
		shadowOf(activity).callOnActivityResult(request, result, data);
	}

	@Test
	public void storePathJob() {
		InAppBillingService.putProduct("gold", "Gold", "A bag of gold", "1,99 €", 1990000L, "EUR");
		InAppBillingService.putProduct("gems", "Gems", "Ten gems", "0,49 €", 490000L, "EUR");
		start(false);
		assertTrue(UnityPlayer.messages.contains("Inapp_onBillingSupported yes"));
		assertEquals(Inapp_Base.STATE_READY, Inapp.getState());

		Inapp.addProduct("gold");
		Inapp.addProduct("gems");
		// Adding "gold" twice still gives two products in the details record, so repeated adds are
		// dropped and first-insertion order is kept.
		Inapp.addProduct("gold");
		Inapp.loadProductDetails();
		ByteBuffer b = record("Inapp_onProductDetails");
		// The record holds an int count, then 7 strings per product: sku, type, price text, price
		// in micros as a decimal, currency, title and description. Two products give 14 strings.
		assertEquals(2, b.getInt());
		assertEquals(Arrays.asList("gold", "inapp", "1,99 €", "1990000", "EUR", "Gold", "A bag of gold",
				"gems", "inapp", "0,49 €", "490000", "EUR", "Gems", "Ten gems"), strings(b, 14));
		assertFalse(b.hasRemaining());

		// The buy screen of the store is started for the request code, and comes back unpaid.
		Inapp.purchaseItem("gold", "payload-1");
		// The buy screen is launched through an IntentSender, so the request code is read from the
		// shadow's last IntentSender request.
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals(BUY_REQUEST, request.requestCode);
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals("gold", screen.getStringExtra("sku"));
		assertEquals("payload-1", screen.getStringExtra("developerPayload"));
		// A cancelled buy still answers the host, but with a bare Inapp_onPurchase and no record.
		activityResult(request.requestCode, Activity.RESULT_CANCELED, InAppBillingService.buyScreenResult(screen));
		assertEquals("Inapp_onPurchase", last());

		String token = InAppBillingService.putPurchase("up.game", "gems", "dev-7");
		Inapp.loadPurchaseDetails();
		b = record("Inapp_onPurchaseDetails");
		assertEquals(1, b.getInt());
		// A purchase is 8 strings (autoRenewing, orderId, packageName, productId, purchaseTime,
		// purchaseState, developerPayload, purchaseToken), followed by one verification byte. The
		// order id and time are left unchecked.
		List<String> p = strings(b, 8);
		assertEquals(Arrays.asList("false", "up.game", "gems", "0", "dev-7", token),
				Arrays.asList(p.get(0), p.get(2), p.get(3), p.get(5), p.get(6), p.get(7)));
		assertEquals(0, b.get()); // not verified: the store signs nothing and the key is empty
		assertFalse(b.hasRemaining());

		// Consuming reports true only for a token the service holds. An unknown token reports
		// false.
		Inapp.consumePurchase(token);
		assertEquals("Inapp_onConsumePurchase true", last());
		Inapp.consumePurchase("unknown-token");
		assertEquals("Inapp_onConsumePurchase false", last());
	}

	@Test
	public void sandboxPathJob() {
		start(true);
		assertTrue(UnityPlayer.messages.contains("Inapp_onBillingSupported yes"));
		Inapp.addProduct("coins");
		Inapp.addProduct("coins");
		// The sandbox also drops repeated adds, and it answers with its own fixed title,
		// description and price, 990000 micros in EUR.
		Inapp.loadProductDetails();
		ByteBuffer b = record("Inapp_onProductDetails");
		assertEquals(1, b.getInt());
		assertEquals(Arrays.asList("coins", "inapp", "0.99€", "990000", "EUR", "Product n°1", "Description"), strings(b, 7));

		Inapp.purchaseItem("coins", "pl");
		// The sandbox shows its purchase dialog through the main looper, so it exists only after
		// idling.
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Purchase", shadowOf(dialog).getTitle().toString());
		// Confirming sends a full purchase record whose verification byte is 1, unlike the store
		// path, and whose token begins with the sku.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		b = record("Inapp_onPurchase");
		List<String> p = strings(b, 8);
		assertEquals(Arrays.asList("false", "up.game", "coins", "0", "pl"),
				Arrays.asList(p.get(0), p.get(2), p.get(3), p.get(5), p.get(6)));
		String token = p.get(7);
		assertTrue(token.startsWith("coins"));
		assertEquals(1, b.get());

		Inapp.purchaseItem("coins", "x");
		idle();
		// Cancelling the dialog gives a bare Inapp_onPurchase, the same answer as a cancelled
		// store buy.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertEquals("Inapp_onPurchase", last());

		UnityPlayer.messages.clear();
		// An sku the sandbox does not hold produces exactly one bare message.
		Inapp.purchaseItem("unknown", "x");
		idle();
		assertEquals(Arrays.asList("Inapp_onPurchase"), UnityPlayer.messages);

		Inapp.loadPurchaseDetails();
		b = record("Inapp_onPurchaseDetails");
		// Only the confirmed purchase is listed. The cancelled and unknown buys left nothing
		// behind.
		assertEquals(1, b.getInt());
		assertEquals(token, strings(b, 8).get(7));

		Inapp.consumePurchase(token);
		assertEquals("Inapp_onConsumePurchase true", last());
		// Consuming removes the purchase, so the same token is refused the second time.
		Inapp.consumePurchase(token);
		assertEquals("Inapp_onConsumePurchase false", last());
	}

	/** Buy results as the host hands them on: the purchase record, the check kept, the failures. */
	@Test
	public void storeBuyResults() {
		start(false);
		UnityPlayer.messages.clear();

		// An sku the store does not hold: no buy screen, an empty purchase.
		Inapp.purchaseItem("nothing", "x");
		// No IntentSender request means the buy screen never opened for an sku the store lacks.
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		assertEquals(Arrays.asList("Inapp_onPurchase"), UnityPlayer.messages);

		// A paid answer given by the test itself: every field in record order, still unverified.
		String data = "{\"autoRenewing\":true,\"orderId\":\"o1\",\"packageName\":\"up.game\",\"productId\":\"gold\","
				+ "\"purchaseTime\":123,\"purchaseState\":0,\"developerPayload\":\"d\",\"purchaseToken\":\"t1\"}";
		// A successful result needs RESPONSE_CODE 0, the purchase JSON and a signature. The JSON
		// fields must come back in record order.
		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		activityResult(BUY_REQUEST, Activity.RESULT_OK, paid);
		ByteBuffer b = record("Inapp_onPurchase");
		assertEquals(Arrays.asList("true", "o1", "up.game", "gold", "123", "0", "d", "t1"), strings(b, 8));
		// The verification byte stays 0 even though a signature was given.
		assertEquals(0, b.get());

		UnityPlayer.messages.clear();
		// These four results are unparsable JSON, an empty intent, the wrong request code and null
		// data. Together they yield only two bare Inapp_onPurchase messages, so some of them send
		// nothing at all.
		activityResult(BUY_REQUEST, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "not json"));
		activityResult(BUY_REQUEST, Activity.RESULT_OK, new Intent());
		activityResult(BUY_REQUEST + 1, Activity.RESULT_OK, paid);
		activityResult(BUY_REQUEST, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("Inapp_onPurchase", "Inapp_onPurchase"), UnityPlayer.messages);
	}

	/** Without the store's billing service on the device nothing binds, and the calls stay silent. */
	@Test
	public void storeMissing() {
		// Removing the store's service component makes binding fail, so the state stays
		// uninitialized. Even after idling, no call sends any Inapp_ message.
		shadowOf(app.getPackageManager())
				.removeService(new ComponentName("com.android.vending", InAppBillingService.class.getName()));
		InAppBillingService.putProduct("gold", "Gold", "", "1 €", 1000000L, "EUR");
		String token = InAppBillingService.putPurchase("up.game", "gold", "");
		start(false);
		assertEquals(Inapp_Base.STATE_UNINITIALIZED, Inapp.getState());
		Inapp.addProduct("gold");
		Inapp.loadProductDetails();
		Inapp.loadPurchaseDetails();
		Inapp.purchaseItem("gold", "");
		Inapp.consumePurchase(token);
		idle();
		assertTrue(UnityPlayer.messages.toString(), UnityPlayer.messages.stream().noneMatch(m -> m.startsWith("Inapp_")));
	}

	/** The sandbox closes with the activity: afterwards every call is silent. */
	@Test
	public void sandboxClosedWithActivity() {
		start(true);
		Inapp.addProduct("coins");
		// Destroying the activity shuts the sandbox down and resets the state. Later calls, with
		// posted work run, send nothing.
		controller.pause().stop().destroy();
		UnityPlayer.messages.clear();
		assertEquals(Inapp_Base.STATE_UNINITIALIZED, Inapp.getState());
		Inapp.loadProductDetails();
		Inapp.loadPurchaseDetails();
		Inapp.purchaseItem("coins", "");
		Inapp.consumePurchase("coins1");
		idle();
		assertTrue(UnityPlayer.messages.isEmpty());
	}
}
