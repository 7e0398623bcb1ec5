package stub.server;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend: everything the stand-in server holds. The catalogue comes from
 * seed.txt, the area names from tools/area.sql; users, friends, messages, topics, carts, orders,
 * addresses and uploads are made by the requests. Callers hold the lock on this object.
 */
public final class State {

	/** A record: named text fields in order, plus named lists of child records. */
	public static final class Rec extends LinkedHashMap<String, String> {
		public final Map<String, List<Rec>> subs = new HashMap<String, List<Rec>>();

		public String g(String k) {
			String v = get(k);
			return v == null ? "" : v;
		}

		public int n(String k) {
			try {
				return Integer.parseInt(g(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public double d(String k) {
			try {
				return Double.parseDouble(g(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public Rec s(String k, Object v) {
			put(k, String.valueOf(v));
			return this;
		}

		public List<Rec> sub(String k) {
			return subs.computeIfAbsent(k, x -> new ArrayList<Rec>());
		}
	}

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** http://127.0.0.1 plus the port when it is not 80. */
	public final String base;
	/**
	 * Seeded catalogue by kind: version, launch, store, place, card, gcat, group, activity, ecstore, ecat, product, attr, stock,
	 * giftcat, gift, fund; and prov, city, zone (ID, Name) read from tools/area.sql, the source of the app's area database.
	 */
	public final Map<String, List<Rec>> seed = new LinkedHashMap<String, List<Rec>>();
	public final Map<String, Rec> users = new TreeMap<String, Rec>(String.CASE_INSENSITIVE_ORDER);
	/** third-party open id → user name. */
	public final Map<String, String> openIds = new HashMap<String, String>();
	public final Map<String, Set<String>> friends = new TreeMap<String, Set<String>>(String.CASE_INSENSITIVE_ORDER);
	public final List<Rec> requests = new ArrayList<Rec>();
	public final List<Rec> msgs = new ArrayList<Rec>();
	public final Map<String, Rec> devices = new HashMap<String, Rec>();
	/** group id → user names; the group's Owner field names its owner. */
	public final Map<String, Set<String>> members = new HashMap<String, Set<String>>();
	public final List<Rec> topics = new ArrayList<Rec>();
	/** activity id → follower user names. */
	public final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	public final List<Rec> orders = new ArrayList<Rec>();
	/** The parameters of each request that reached the trace address, in order. */
	public final List<Rec> traces = new ArrayList<Rec>();
	/** path → bytes of uploaded files. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Pushes a queued message to its online receiver (set by the XMPP side). */
	Consumer<Rec> push = m -> { };
	private int seq = 1000;

	State(String base) throws IOException {
		this.base = base;
		load();
		areas();
		for (Rec g : list("group"))
			members.put(g.g("ID"), new LinkedHashSet<String>());
	}

	private void load() throws IOException {
		InputStream in = State.class.getResourceAsStream("seed.txt");
		if (in == null)
			in = new FileInputStream(System.getProperty("stub.seed", "stubs/src/main/resources/stub/server/seed.txt"));
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				String[] f = line.split("\\|");
				Rec rec = new Rec();
				for (int i = 1; i < f.length; i++) {
					int eq = f[i].indexOf('=');
					String v = f[i].substring(eq + 1);
					rec.put(f[i].substring(0, eq), v.startsWith("/") ? base + v.replace(",/", "," + base + "/") : v);
				}
				list(f[0]).add(rec);
			}
		}
	}

	/** The area rows of tools/area.sql (system property stub.area), from the working folder. */
	private void areas() throws IOException {
		Pattern row = Pattern.compile("INSERT INTO T_(Province|City|Zone) VALUES \\((\\d+), '([^']*)'.*");
		for (String line : Files.readAllLines(Paths.get(System.getProperty("stub.area", "tools/area.sql")), StandardCharsets.UTF_8)) {
			Matcher m = row.matcher(line);
			if (m.matches())
				list(m.group(1).equals("Province") ? "prov" : m.group(1).toLowerCase()).add(new Rec().s("ID", m.group(2)).s("Name", m.group(3)));
		}
	}

	public List<Rec> list(String kind) {
		return seed.computeIfAbsent(kind, k -> new ArrayList<Rec>());
	}

	/** The seeded record of a kind whose field key has the value v, or null. */
	public Rec find(String kind, String key, String v) {
		for (Rec r : list(kind))
			if (r.g(key).equals(v))
				return r;
		return null;
	}

	public Rec user(String name) {
		return name == null || name.isEmpty() ? null : users.get(name);
	}

	public Set<String> friendsOf(String u) {
		return friends.computeIfAbsent(u, k -> new LinkedHashSet<String>());
	}

	public boolean isFriend(String a, String b) {
		return friendsOf(a).contains(b);
	}

	String next() {
		return String.valueOf(++seq);
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** Queues a message for user to and pushes it if the user is online. */
	Rec msg(String type, String from, String to, String body, String received, String click) {
		Rec m = new Rec().s("MsgCode", next()).s("MsgType", type).s("From", from).s("To", to).s("Body", body)
				.s("Time", now()).s("ReveivedEvent", received).s("ReadEvent", "").s("ClickEvent", click);
		msgs.add(m);
		push.accept(m);
		return m;
	}

	/** Adds a 轨迹 item for user u. */
	Rec dyn(Rec u, String targettype, String targetID, String title, String name, String content) {
		Rec d = new Rec().s("targettype", targettype).s("targetID", targetID).s("time", now()).s("title", title)
				.s("name", name).s("content", content);
		u.sub("Dynamics").add(0, d);
		return d;
	}

	/** Stores an uploaded file under /Upload/Img/ or /Upload/Audio/ and answers its URL. */
	String save(byte[] data, boolean audio) {
		String path = "/Upload/" + (audio ? "Audio/" : "Img/") + next() + (audio ? ".amr" : ".jpg");
		files.put(path, data);
		return base + path;
	}

	/** The area text of three area ids, from the area names of tools/area.sql. */
	String zone(String p, String c, String d) {
		StringBuilder b = new StringBuilder();
		String[][] parts = { { "prov", p }, { "city", c }, { "zone", d } };
		for (String[] k : parts) {
			Rec r = find(k[0], "ID", k[1]);
			b.append(r == null ? "" : r.g("Name"));
		}
		return b.toString();
	}

	/** The seeded place (Province, City, District) nearest to lat, lng. */
	Rec place(double lat, double lng) {
		Rec near = null;
		for (Rec p : list("place"))
			if (near == null || far(p, lat, lng) < far(near, lat, lng))
				near = p;
		return near;
	}

	private static double far(Rec p, double lat, double lng) {
		return Math.pow(p.d("Lat") - lat, 2) + Math.pow((p.d("Lng") - lng) * Math.cos(Math.toRadians(lat)), 2);
	}
}
