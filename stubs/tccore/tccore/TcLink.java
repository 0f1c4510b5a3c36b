/*
 * Stand-in for the native library tccore's link to a device, shared by its shadows. It reaches
 * the device that setDevice named by HTTP with the device's user and password (Basic): by mHost
 * "host:port", or for connection type 2 by mEasyConnection through the relay whose address
 * "host:port" is the system property tccore.relay.
 */
package tccore;

import com.branotro.MobileCMSLib.Device;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class TcLink {
	public static final String RELAY = "tccore.relay";

	public final String user, password, serial, unique;
	public final int type;
	/**
	 * The device's address, empty until known; for type 2 resolve() finds it.
	 */
	public String host = "";
	public int port;
	/**
	 * The last HTTP status from the device; 0 when it, or the relay, was not reached or the relay
	 * does not know the ID.
	 */
	public volatile int status;

	/**
	 * Copies what it needs from d.
	 */
	public TcLink(Device d) {
		user = d.mUsername;
		password = d.mPassword;
		serial = d.mSerial;
		unique = d.mEasyConnection == null ? "" : d.mEasyConnection;
		type = d.mConnectionType;
		String h = d.mHost == null ? "" : d.mHost.trim();
		int c = h.lastIndexOf(':');
		if (type != 2 && c > 0) {
			try {
				port = Integer.parseInt(h.substring(c + 1).trim());
				host = h.substring(0, c).trim();
			} catch (NumberFormatException e) {
			}
		}
	}

	/**
	 * For type 2 asks the relay for the device's address. False when there is none; status is
	 * then 0.
	 */
	public boolean resolve() {
		if (type != 2)
			return !host.isEmpty();
		host = "";
		status = 0;
		String relay = System.getProperty(RELAY, "");
		int c = relay.lastIndexOf(':');
		try {
			HttpURLConnection h = connect(new URL("http", relay.substring(0, c),
					Integer.parseInt(relay.substring(c + 1)),
					"/lookup?id=" + URLEncoder.encode(unique.trim(), StandardCharsets.UTF_8)));
			if (h.getResponseCode() != 200)
				return false;
			Map<String, String> m = parse(read(h));
			port = Integer.parseInt(m.get("port"));
			host = m.get("host");
			return true;
		} catch (IOException | RuntimeException e) {
			host = "";
			return false;
		}
	}

	private static HttpURLConnection connect(URL u) throws IOException {
		HttpURLConnection h = (HttpURLConnection) u.openConnection(Proxy.NO_PROXY);
		h.setConnectTimeout(3000);
		h.setReadTimeout(10000);
		return h;
	}

	/**
	 * An authorized request to path (with its query) on the device, not yet sent. For type 2 the
	 * address is looked up first when not known yet.
	 */
	public HttpURLConnection open(String method, String path) throws IOException {
		if (host.isEmpty() && !resolve())
			throw new IOException("device not found");
		try {
			HttpURLConnection h = connect(new URL("http", host, port, path));
			h.setRequestMethod(method);
			h.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
					(user + ":" + password).getBytes(StandardCharsets.UTF_8)));
			return h;
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Sends the request and keeps its status. The body of a 200 answer, otherwise null.
	 */
	public byte[] request(String method, String path, byte[] body) {
		status = 0;
		try {
			HttpURLConnection h = open(method, path);
			if (body != null) {
				h.setDoOutput(true);
				h.getOutputStream().write(body);
			}
			status = h.getResponseCode();
			return status == 200 ? read(h) : null;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	public byte[] get(String path) {
		return request("GET", path, null);
	}

	public byte[] post(String path, byte[] body) {
		return request("POST", path, body);
	}

	public static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static byte[] read(HttpURLConnection h) throws IOException {
		try (InputStream in = h.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Reads "key=value" lines; the values of a repeated key are joined by newlines.
	 */
	public static Map<String, String> parse(byte[] b) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String line : new String(b, StandardCharsets.UTF_8).split("\n")) {
			int e = line.indexOf('=');
			if (e > 0)
				m.merge(line.substring(0, e), line.substring(e + 1), (x, y) -> x + "\n" + y);
		}
		return m;
	}

	public static int num(Map<String, String> m, String key) {
		try {
			return Integer.parseInt(m.get(key).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
