/*
 * Stands in for the app's HTTP and XMPP servers on 127.0.0.1. A raw socket front rewrites each
 * request line and relays the request to an internal HttpServer on a free port. That server's
 * single handler routes on the path to Rest, Chat, the geocoders, seeded pictures, pages or stored
 * uploads, and every state change is made under the lock on State.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend and chat server (which can't be had), JDK only. On 127.0.0.1 it
 * answers the REST address (/rest, routed on method), the multipart post address (/post), the
 * chat addresses (/Msg.get/, /Msg.Flag.update/, /Msg.send/, /Msg.Pic.add/, /Msg.Voice.add/), the
 * trace address, the files it serves and a plain page for each web page address; XMPP on 5222.
 * It also answers the two geocoders the app asks (api.map.baidu.com and maps.google.com, which
 * stubs/hosts resolves to 127.0.0.1).
 * The app sends some text raw in its URLs, which com.sun.net.httpserver refuses, so the HTTP
 * port is a small front that percent-encodes the request line and hands the request on.
 */
public final class StandInServer {

	public final State state;
	private final HttpServer http;
	private final ServerSocket front;
	private final Chat chat;
	private final Rest rest;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stand-in");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, byte[]> pngs = new TreeMap<String, byte[]>();
	private final List<Thread> acceptors = new ArrayList<Thread>();

	public static void main(String[] args) throws IOException {
		StandInServer s = start();
		System.out.println("stand-in server on " + s.state.base + " (XMPP port " + s.chat.port() + ")");
	}

	/** Starts on the ports of appconfig.xml: HTTP 80 and XMPP 5222 (system properties stub.http.port, stub.xmpp.port). */
	public static StandInServer start() throws IOException {
		return new StandInServer(Integer.getInteger("stub.http.port", 80), Integer.getInteger("stub.xmpp.port", 5222));
	}

	private StandInServer(int httpPort, int xmppPort) throws IOException {
		front = listen(httpPort);
		state = new State("http://127.0.0.1" + (front.getLocalPort() == 80 ? "" : ":" + front.getLocalPort()));
		rest = new Rest(state);
		chat = new Chat(state, listen(xmppPort), this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
		accept(front, c -> pool.execute(() -> relay(c)));
	}

	private static ServerSocket listen(int port) throws IOException {
		ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress("127.0.0.1", port), 50);
		return s;
	}

	/** Accepts connections on s until it is closed; stop() waits for the loop to end, which frees the port. */
	void accept(ServerSocket s, java.util.function.Consumer<Socket> onConnect) {
		Thread t = new Thread(() -> {
			while (!s.isClosed()) {
				try {
					onConnect.accept(s.accept());
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "stand-in accept " + s.getLocalPort());
		t.setDaemon(true);
		acceptors.add(t);
		t.start();
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		chat.stop();
		http.stop(0);
		pool.shutdownNow();
		for (Thread t : acceptors)
			try {
				t.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
	}

	/** Marks an order paid, as the payment provider's notice would (WaitForPay → WaitForShipping). */
	public void paid(String orderId, String chanel) {
		synchronized (state) {
			rest.paid(orderId, chanel);
		}
	}

	/** Ships an order (WaitForShipping → WaitForReceive) with a carrier and tracking number. */
	public void ship(String orderId) {
		synchronized (state) {
			rest.ship(orderId);
		}
	}

	/** Hands one request from the HTTP port to the HttpServer with its request target percent-encoded. */
	private void relay(Socket c) {
		try (Socket client = c; Socket back = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort())) {
			InputStream in = new BufferedInputStream(client.getInputStream());
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			StringBuilder head = new StringBuilder();
			for (int b; (b = in.read()) != -1;) {
				if (b != '\n') {
					if (b != '\r')
						line.write(b);
					continue;
				}
				String l = head.length() == 0 ? fixLine(line.toByteArray()) : line.toString("ISO-8859-1");
				line.reset();
				if (l.isEmpty())
					break;
				// Each connection carries only one request: the client's Connection header is
				// dropped and close is sent on, so keep-alive is never kept.
				if (!l.regionMatches(true, 0, "Connection:", 0, 11))
					head.append(l).append("\r\n");
			}
			OutputStream out = back.getOutputStream();
			out.write((head + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			pool.execute(() -> {
				try {
					in.transferTo(out);
				} catch (IOException e) {
					// the exchange is over
				}
			});
			back.getInputStream().transferTo(client.getOutputStream());
		} catch (IOException e) {
			// the client went away
		}
	}

	private static String fixLine(byte[] l) {
		StringBuilder b = new StringBuilder();
		int sp1 = -1, sp2 = -1;
		for (int i = 0; i < l.length; i++)
			if (l[i] == ' ') {
				if (sp1 < 0)
					sp1 = i;
				sp2 = i;
			}
		for (int i = 0; i < l.length; i++) {
			int v = l[i] & 0xff;
			boolean bad = i > sp1 && i < sp2 && (v > 126 || v < 33 || "\"<>\\^`{|}[]".indexOf(v) >= 0
					|| v == '%' && !(i + 2 < sp2 && hex(l[i + 1]) && hex(l[i + 2])));
			b.append(bad ? String.format("%%%02X", v) : String.valueOf((char) v));
		}
		return b.toString();
	}

	private static boolean hex(byte c) {
		return Character.digit(c, 16) >= 0;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		P p = P.parse(ex);
		String type = "text/xml; charset=utf-8";
		byte[] out;
		if (path.startsWith("/rest") || path.startsWith("/post"))
			out = answer(() -> rest.call(p.g("method"), p));
		else if (path.startsWith("/Msg."))
			out = answer(() -> chat.call(path.replace("/", ""), p));
		else if (path.startsWith("/trace")) {
			synchronized (state) {
				State.Rec t = new State.Rec();
				t.putAll(p.v);
				state.traces.add(t);
			}
			out = "<Result>OK</Result>".getBytes(StandardCharsets.UTF_8);
		}
		else if (path.equals("/geocoder") || path.equals("/maps/api/geocode/json")) {
			type = "application/json; charset=utf-8";
			out = geocode(path, p);
		} else if (path.startsWith("/Img/seed/")) {
			type = "image/png";
			// Every /Img/seed/ path gives a 200×200 single-colour PNG, whatever picture the path
			// names.
			out = png(path);
		} else if (path.startsWith("/apk/")) {
			type = "application/vnd.android.package-archive";
			// The body is the path's own text, not an Android package, although it is sent with
			// the package content type.
			out = path.getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/wap/")) {
			type = "text/html; charset=utf-8";
			// Each /wap/ address answers only a page listing its path and parameters, not the web
			// page itself.
			out = page(path, p);
		} else {
			synchronized (state) {
				out = state.files.get(path);
			}
			type = path.endsWith(".amr") ? "audio/amr" : "image/jpeg";
		}
		int status = out == null ? 404 : 200;
		if (out == null) {
			out = ("<error_response><code>404</code><msg>" + Xml.esc(path) + "</msg></error_response>").getBytes(StandardCharsets.UTF_8);
			type = "text/xml; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	interface Call {
		String run();
	}

	private byte[] answer(Call c) {
		String xml;
		synchronized (state) {
			try {
				xml = c.run();
			} catch (Err e) {
				xml = new Xml("error_response").e("code", e.code).e("msg", e.getMessage()).end();
			}
		}
		return xml.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * A reverse geocoding of the asked point (location= or latlng= lat,lng) to the nearest seeded
	 * place: /geocoder as api.map.baidu.com answers (result.addressComponent), else as
	 * maps.google.com does (results[0].address_components); null for no point.
	 */
	private byte[] geocode(String path, P p) {
		String[] at = p.g("location", "latlng").split(",");
		double lat, lng;
		try {
			lat = Double.parseDouble(at[0]);
			lng = Double.parseDouble(at[1]);
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			return null;
		}
		State.Rec pl;
		synchronized (state) {
			pl = state.place(lat, lng);
		}
		String prov = pl.g("Province"), city = pl.g("City"), dist = pl.g("District"), where = prov + city + dist;
		// Any point answers with the nearest seeded place, however far away, where the real
		// geocoders describe the point itself. The Google-style result has no geometry, place_id
		// or result types, which Google Geocoding API results carry, and its country is always 中国.
		String json = path.equals("/geocoder")
				? "{\"status\":\"OK\",\"result\":{\"location\":{\"lat\":" + lat + ",\"lng\":" + lng + "},\"formatted_address\":\"" + where
						+ "\",\"addressComponent\":{\"province\":\"" + prov + "\",\"city\":\"" + city + "\",\"district\":\"" + dist
						+ "\",\"street\":\"\",\"street_number\":\"\"}}}"
				: "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"" + where + "\",\"address_components\":[" + part(dist, "sublocality")
						+ "," + part(city, "locality") + "," + part(prov, "administrative_area_level_1") + "," + part("中国", "country") + "]}]}";
		return json.getBytes(StandardCharsets.UTF_8);
	}

	private static String part(String name, String type) {
		return "{\"long_name\":\"" + name + "\",\"short_name\":\"" + name + "\",\"types\":[\"" + type + "\",\"political\"]}";
	}

	/** A page standing for the server's web page at path: names the page and its query. */
	private static byte[] page(String path, P p) {
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(Xml.esc(path))
				.append("</title></head><body><h1>").append(Xml.esc(path)).append("</h1><ul>");
		for (Map.Entry<String, String> e : p.v.entrySet())
			b.append("<li>").append(Xml.esc(e.getKey())).append(" = ").append(Xml.esc(e.getValue())).append("</li>");
		return b.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A seeded placeholder picture: 200×200 of one colour picked from its path. */
	private synchronized byte[] png(String path) throws IOException {
		byte[] b = pngs.get(path);
		if (b == null) {
			BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
			for (int y = 0; y < 200; y++)
				for (int x = 0; x < 200; x++)
					img.setRGB(x, y, rgb);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(img, "png", o);
			pngs.put(path, b = o.toByteArray());
		}
		return b;
	}

	/** An error answered as error_response. */
	static final class Err extends RuntimeException {
		final int code;

		Err(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** Writes XML without declaration or namespaces; the constructor opens the root. */
	static final class Xml {
		private final StringBuilder b = new StringBuilder();
		private final String root;

		Xml(String root) {
			this.root = root;
			o(root);
		}

		Xml o(String t) {
			b.append('<').append(t).append('>');
			return this;
		}

		Xml c(String t) {
			b.append("</").append(t).append('>');
			return this;
		}

		Xml e(String t, Object v) {
			o(t);
			b.append(esc(String.valueOf(v)));
			return c(t);
		}

		/** One element per comma-separated name, with the record's value. */
		Xml f(State.Rec r, String names) {
			for (String n : names.split(","))
				e(n, r.g(n));
			return this;
		}

		String end() {
			return c(root).b.toString();
		}

		static String esc(String s) {
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		}
	}

	/** The request's parameters from query, urlencoded body and multipart parts; names ignore case. */
	static final class P {
		final Map<String, String> v = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		/** uploaded files by file name. */
		final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

		static P parse(HttpExchange ex) throws IOException {
			P p = new P();
			p.form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/"))
				p.multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
			else if (body.length > 0)
				p.form(new String(body, StandardCharsets.ISO_8859_1));
			return p;
		}

		/** The first of the names with a value; the literal null counts as empty. */
		String g(String... names) {
			for (String n : names) {
				String s = v.get(n);
				if (s != null && !s.trim().isEmpty() && !s.equals("null"))
					return s.trim();
			}
			return "";
		}

		int i(String n, int def) {
			try {
				return Integer.parseInt(g(n));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		List<String> list(String n) {
			List<String> l = new ArrayList<String>();
			for (String s : g(n).split(","))
				if (!s.trim().isEmpty())
					l.add(s.trim());
			return l;
		}

		private void form(String q) {
			if (q == null)
				return;
			for (String kv : q.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0)
					v.put(dec(kv.substring(0, eq)), dec(kv.substring(eq + 1)));
			}
		}

		private static String dec(String s) {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
					o.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
					i += 2;
				} else if (c == '+')
					o.write(' ');
				else if (c > 0xff)
					o.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
				else
					o.write(c);
			}
			return new String(o.toByteArray(), StandardCharsets.UTF_8);
		}

		private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\""),
				FILE = Pattern.compile("filename=\"([^\"]*)\"");

		private void multipart(byte[] body, String boundary) {
			byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, sep, 0);
			while (at >= 0) {
				int start = at + sep.length + 2;
				int next = indexOf(body, sep, start);
				if (next < 0)
					break;
				String all = new String(body, start, Math.max(0, next - start), StandardCharsets.ISO_8859_1);
				int h = all.indexOf("\r\n\r\n");
				if (h >= 0) {
					String head = all.substring(0, h);
					int from = start + h + 4, len = Math.max(0, next - 2 - from);
					Matcher f = FILE.matcher(head), n = NAME.matcher(head);
					byte[] data = java.util.Arrays.copyOfRange(body, from, from + len);
					if (f.find())
						files.put(f.group(1), data);
					else if (n.find())
						v.put(n.group(1), new String(data, StandardCharsets.UTF_8));
				}
				at = next;
			}
		}

		private static int indexOf(byte[] a, byte[] s, int from) {
			outer: for (int i = from; i <= a.length - s.length; i++) {
				for (int j = 0; j < s.length; j++)
					if (a[i + j] != s[j])
						continue outer;
				return i;
			}
			return -1;
		}
	}
}
