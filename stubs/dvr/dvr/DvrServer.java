/*
 * Stand-in for a DVR: a small HTTP server on this machine's loopback address, set up from its
 * arguments (the same as its command line). Every request must carry the user and password as
 * HTTP Basic, except the relay's /lookup, and each one prints a line "METHOD URI STATUS". Each
 * feature file adds its paths with route() from its install(DvrServer), called in the constructor.
 */
package dvr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DvrServer {
	/**
	 * Serves one request; it answers through send() or reply() so that its line is printed.
	 */
	public interface Route {
		void serve(HttpExchange ex) throws IOException;
	}

	/**
	 * The relay's table, shared by the servers of this process: unique ID (upper case) to
	 * "host:port". A started server enters its own unique ID.
	 */
	public static final Map<String, String> REGISTRY = new ConcurrentHashMap<>();

	public static final String PRIVILEGES = "menu,pb,backup,ptz,record,alarm,schedule,system,push";

	public String user, password, serial, model, uniqueId, unitModel;
	public int channels, alarmIn, alarmOut, customMode, port;
	/**
	 * When nonzero, requests with the right user and password get this status instead (403, 503).
	 */
	public volatile int deny;
	public final Set<String> privileges, support;
	/**
	 * FRONTEND-HTTP units in order, serial to name.
	 */
	public final Map<String, String> units = new LinkedHashMap<>();
	/**
	 * Every argument by its name without "--", repeated ones in order, e.g. args.get("event").
	 */
	public final Map<String, List<String>> args = new LinkedHashMap<>();

	private final Map<String, HttpHandler> mRoutes = new LinkedHashMap<>();
	private HttpServer mServer;
	private ExecutorService mPool;

	/**
	 * Takes "--name value" pairs: --user admin --password 1234 --serial Y1234 --model DVR16
	 * --channels 4 --alarm-in 4 --alarm-out 1 --custom-mode 0 --privileges menu,pb,... (all when
	 * absent) --support peer,push,motion,vloss,alarmin,system --unique-id ABC123 --port 0
	 * --deny 0 --unit SERIAL:NAME (repeated) --unit-model MDVR --event ... (repeated).
	 */
	public DvrServer(String... argv) {
		if (argv.length % 2 != 0)
			throw new IllegalArgumentException("every option takes a value: " + Arrays.toString(argv));
		for (int i = 0; i < argv.length; i += 2) {
			if (!argv[i].startsWith("--"))
				throw new IllegalArgumentException("not an option: " + argv[i]);
			args.computeIfAbsent(argv[i].substring(2), k -> new ArrayList<>()).add(argv[i + 1]);
		}
		user = arg("user", "admin");
		password = arg("password", "1234");
		serial = arg("serial", "Y1234");
		model = arg("model", "DVR16");
		uniqueId = arg("unique-id", "").toUpperCase();
		unitModel = arg("unit-model", "MDVR");
		channels = Integer.parseInt(arg("channels", "4"));
		alarmIn = Integer.parseInt(arg("alarm-in", "0"));
		alarmOut = Integer.parseInt(arg("alarm-out", "0"));
		customMode = Integer.parseInt(arg("custom-mode", "0"));
		port = Integer.parseInt(arg("port", "0"));
		deny = Integer.parseInt(arg("deny", "0"));
		privileges = list(arg("privileges", PRIVILEGES));
		support = list(arg("support", ""));
		for (String u : args.getOrDefault("unit", List.of())) {
			int c = u.indexOf(':');
			units.put(c < 0 ? u : u.substring(0, c), c < 0 ? "" : u.substring(c + 1));
		}
		route("/lookup", false, this::lookup);
		DvrInfo.install(this);
		DvrPush.install(this);
		DvrControl.install(this);
		DvrSearch.install(this);
		DvrPictures.install(this);
	}

	/**
	 * The last value given for name, or def.
	 */
	public String arg(String name, String def) {
		List<String> v = args.get(name);
		return v == null ? def : v.get(v.size() - 1);
	}

	private static Set<String> list(String s) {
		Set<String> set = new LinkedHashSet<>();
		for (String p : s.split(","))
			if (!p.trim().isEmpty())
				set.add(p.trim());
		return set;
	}

	/**
	 * Serves path and everything below it; with auth the user and password are checked first.
	 */
	public synchronized void route(String path, boolean auth, Route r) {
		HttpHandler h = ex -> dispatch(ex, auth, r);
		mRoutes.put(path, h);
		if (mServer != null)
			mServer.createContext(path, h);
	}

	private void dispatch(HttpExchange ex, boolean auth, Route r) {
		try {
			String basic = "Basic " + Base64.getEncoder().encodeToString(
					(user + ":" + password).getBytes(StandardCharsets.UTF_8));
			if (auth && !basic.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"DVR\"");
				reply(ex, 401, "");
			} else if (auth && deny != 0) {
				reply(ex, deny, "");
			} else {
				r.serve(ex);
			}
		} catch (Exception e) {
			if (!(e instanceof IOException))
				System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " failed: " + e);
			try {
				reply(ex, 500, "");
			} catch (Exception again) {
				// The headers were sent already.
			}
		} finally {
			ex.close();
		}
	}

	/**
	 * Sends status and headers and prints the request's line. len 0 streams, -1 has no body.
	 */
	public static void send(HttpExchange ex, int status, long len) throws IOException {
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + status);
		ex.sendResponseHeaders(status, len);
	}

	public static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		send(ex, status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
	}

	public static void reply(HttpExchange ex, int status, String body) throws IOException {
		reply(ex, status, body.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The request's query parameters, decoded.
	 */
	public static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new LinkedHashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String p : raw.split("&")) {
				int e = p.indexOf('=');
				q.put(URLDecoder.decode(e < 0 ? p : p.substring(0, e), StandardCharsets.UTF_8),
						e < 0 ? "" : URLDecoder.decode(p.substring(e + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	/**
	 * Enters a DVR into the relay's table.
	 */
	public static void register(String id, String host, int port) {
		REGISTRY.put(id.trim().toUpperCase(), host + ":" + port);
	}

	/**
	 * GET /lookup?id=ID answers "host=H" and "port=P" lines, 404 for an unknown ID.
	 */
	private void lookup(HttpExchange ex) throws IOException {
		String a = REGISTRY.get(query(ex).getOrDefault("id", "").trim().toUpperCase());
		int c = a == null ? -1 : a.lastIndexOf(':');
		if (c < 0)
			reply(ex, 404, "");
		else
			reply(ex, 200, "host=" + a.substring(0, c) + "\nport=" + a.substring(c + 1) + "\n");
	}

	/**
	 * Listens on the loopback address at port (0 lets the system choose) and returns the port.
	 */
	public synchronized int start() throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		mServer = HttpServer.create(new InetSocketAddress(lo, port), 0);
		mPool = Executors.newCachedThreadPool();
		mServer.setExecutor(mPool);
		mServer.createContext("/", ex -> dispatch(ex, false, e -> reply(e, 404, "")));
		mRoutes.forEach(mServer::createContext);
		mServer.start();
		port = mServer.getAddress().getPort();
		if (!uniqueId.isEmpty())
			register(uniqueId, lo.getHostAddress(), port);
		return port;
	}

	public synchronized void stop() {
		if (mServer == null)
			return;
		mServer.stop(0);
		mPool.shutdownNow();
		mServer = null;
		REGISTRY.remove(uniqueId.trim().toUpperCase(), InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
	}

	public static void main(String[] argv) throws IOException {
		DvrServer s = new DvrServer(argv);
		System.out.println("DVR " + s.serial + " listening on port " + s.start());
	}
}
