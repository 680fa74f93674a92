/*
 * Stand-in for the ad service's consent configuration endpoint (GDPR.CHECK_URL), which cannot be
 * reached here: a loopback HTTP server on 127.0.0.1 (ephemeral port) that answers every request
 * with the JSON region flag it is given. Runs and tests point the "gdpr.check_url" system
 * property at url().
 */
package consent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class ConsentServer {
	private final ServerSocket socket;
	private final boolean inRegion;

	public ConsentServer(boolean pInRegion) throws IOException {
		inRegion = pInRegion;
		socket = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				serve();
			}
		}, "ConsentServer");
		t.setDaemon(true);
		t.start();
	}

	public String url() {
		return "http://127.0.0.1:" + socket.getLocalPort() + "/getconfig/pubvendors";
	}

	public void stop() throws IOException {
		socket.close();
	}

	private void serve() {
		while (!socket.isClosed()) {
			try (Socket s = socket.accept()) {
				InputStream in = s.getInputStream();
				// Read the request head up to the empty line.
				int c, newlines = 0;
				while (newlines < 2 && (c = in.read()) != -1) {
					if (c == '\n') newlines++;
					else if (c != '\r') newlines = 0;
				}
				byte[] body = ("{\"is_request_in_eea_or_unknown\":" + inRegion + "}").getBytes(StandardCharsets.UTF_8);
				OutputStream out = s.getOutputStream();
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
						+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(body);
				out.flush();
			} catch (IOException e) {
				// Closed by stop(), or the client went away: go on until closed.
			}
		}
	}
}
