package up;

/**
 * Base64 of the byte buffers handed to the game, on the platform's codec.
 */
/* package */final class Base64 {
	private Base64() {
	}

	public static String encode(byte[] data) {
		// NO_WRAP gives one line with no line breaks.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		// DEFAULT also accepts input that has line breaks.
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
