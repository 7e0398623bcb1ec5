/*
 * Answers the chat HTTP methods from the shared State and runs one thread per XMPP socket.
 * State.push points at this object, so State can hand queued messages to the receiver's live
 * sessions.
 */
package stub.server;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.StandInServer.Err;
import stub.server.StandInServer.P;
import stub.server.StandInServer.Xml;
import stub.server.State.Rec;

/**
 * Stand-in for the chat server: the HTTP methods /Msg.get/, /Msg.Flag.update/, /Msg.send/,
 * /Msg.Pic.add/ and /Msg.Voice.add/, and the small part of XMPP that Smack 3.1's login needs
 * (stream, SASL PLAIN or iq:auth taking any password, bind, session, empty roster). Each queued
 * message is pushed to its receiver's open sessions as a chat message whose body is the
 * URL-encoded ZSMsg.
 */
final class Chat {
	private static final String ZSMSG = "MsgCode,MsgType,From,To,Body,Time,ReveivedEvent,ReadEvent,ClickEvent";

	private final State st;
	private final ServerSocket server;
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();

	Chat(State st, ServerSocket server, StandInServer main) {
		this.st = st;
		this.server = server;
		st.push = this::push;
		main.accept(server, c -> {
			Thread t = new Thread(new Session(c)::run, "stand-in xmpp");
			t.setDaemon(true);
			t.start();
		});
	}

	int port() {
		return server.getLocalPort();
	}

	void stop() {
		try {
			server.close();
			for (Session s : sessions)
				s.socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	String call(String verb, P p) {
		Xml x = new Xml(verb.replace('.', '_') + "_Response");
		switch (verb.toLowerCase(Locale.ROOT)) {
		case "msg.get": {
			Rec u = me(p, 2102);
			List<Rec> l = new ArrayList<Rec>();
			for (Rec m : st.msgs)
				if (m.g("To").equalsIgnoreCase(u.g("UserName")) && !m.containsKey("Received"))
					l.add(0, m);
			x.e("Count", l.size()).o("ZSMsgs");
			for (Rec m : l)
				x.o("ZSMsg").f(m, ZSMSG).c("ZSMsg");
			return x.c("ZSMsgs").end();
		}
		case "msg.flag.update": {
			String flag = p.g("Flag");
			if (!flag.matches("Received|Read|Clicked"))
				throw new Err(3130, "Flag须为Received、Read或Clicked");
			for (String code : p.list("MsgCode"))
				for (Rec m : st.msgs)
					if (m.g("MsgCode").equals(code))
						m.s(flag, State.now());
			return x.e("Result", "OK").end();
		}
		case "msg.send": {
			Rec u = me(p, 3102), to = st.user(p.g("To"));
			if (to == null)
				throw new Err(3103, "该用户不存在");
			Rec m = st.msg("Chat", u.g("UserName"), to.g("UserName"), p.g("Body"), "", "");
			return x.e("Result", "OK").e("MsgCode", m.g("MsgCode")).end();
		}
		case "msg.pic.add":
		case "msg.voice.add": {
			me(p, 3102);
			if (p.files.isEmpty())
				throw new Err(3131, "没有收到文件");
			boolean voice = verb.toLowerCase().contains("voice");
			String url = st.save(p.files.values().iterator().next(), voice);
			x.e("Result", "OK");
			return (voice ? x.e("VoiceUrl", url) : x.e("PicSmallUrl", url).e("PicBigUrl", url)).end();
		}
		default:
			throw new Err(3100, "未知的方法:" + verb);
		}
	}

	private Rec me(P p, int code) {
		Rec u = st.user(p.g("UserName"));
		String t = p.g("AccessToken", "Access_Token");
		if (u == null || !t.equals(u.g("AccessToken")))
			throw new Err(code, code == 2102 ? "登录已失效,请重新登录" : "请先登录");
		return u;
	}

	/** Sends m to every open session of its receiver (never to a guest session). */
	private void push(Rec m) {
		String body = URLEncoder.encode(new Xml("ZSMsg").f(m, ZSMSG).end(), StandardCharsets.UTF_8);
		for (Session s : sessions)
			if (!s.user.isEmpty() && s.user.equalsIgnoreCase(m.g("To")))
				s.send("<message to=\"" + Xml.esc(s.to()) + "\" from=\"" + Xml.esc(m.g("From")) + "@127.0.0.1\" type=\"chat\" id=\"m"
						+ m.g("MsgCode") + "\"><body>" + body + "</body></message>");
	}

	private final class Session {
		final Socket socket;
		private Writer out;
		/** login name (prefix + vid [+ "|" + user name], lower-cased by Smack), user name, bound jid. */
		volatile String login = "", user = "", jid = "";
		private boolean authed;

		Session(Socket socket) {
			this.socket = socket;
		}

		void run() {
			sessions.add(this);
			try (Socket s = socket) {
				out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
				Reader in = new InputStreamReader(new BufferedInputStream(s.getInputStream()), StandardCharsets.UTF_8);
				StringBuilder stanza = new StringBuilder();
				int depth = 0;
				for (int c; (c = in.read()) != -1;) {
					if (c != '<') {
						if (depth > 0)
							stanza.append((char) c);
						continue;
					}
					StringBuilder t = new StringBuilder("<");
					while ((c = in.read()) != -1 && c != '>')
						t.append((char) c);
					String tag = t.append('>').toString();
					if (tag.startsWith("<?") || tag.startsWith("<!"))
						continue;
					if (tag.startsWith("<stream:stream")) {
						open();
						continue;
					}
					if (tag.startsWith("</stream:stream"))
						break;
					stanza.append(tag);
					depth += tag.startsWith("</") ? -1 : tag.endsWith("/>") ? 0 : 1;
					if (depth == 0) {
						handle(stanza.toString());
						stanza.setLength(0);
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				sessions.remove(this);
			}
		}

		synchronized void send(String s) {
			try {
				out.write(s);
				out.flush();
			} catch (IOException e) {
				// the reader side ends the session
			}
		}

		private void open() {
			send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\""
					+ " from=\"127.0.0.1\" id=\"s" + hashCode() + "\" version=\"1.0\"><stream:features>"
					+ (authed ? "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/><session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>"
							: "<mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><mechanism>PLAIN</mechanism></mechanisms>"
									+ "<auth xmlns=\"http://jabber.org/features/iq-auth\"/>")
					+ "</stream:features>");
		}

		private void handle(String x) {
			String id = attr(x, "id"), type = attr(x, "type");
			// No mechanism attribute is checked, so any auth element is read as SASL PLAIN
			// (authzid NUL authcid NUL password), and the authcid becomes the login.
			if (x.startsWith("<auth")) {
				String[] f = new String(Base64.getMimeDecoder().decode(x.substring(x.indexOf('>') + 1, x.lastIndexOf('<')).trim()), StandardCharsets.UTF_8)
						.split("\0", -1);
				login(f.length > 1 ? f[1] : f[0], "Smack");
				send("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>");
				return;
			}
			// Message and presence stanzas from the client are dropped without an answer, unlike
			// an XMPP server, which routes them.
			if (!x.startsWith("<iq") || !type.equals("get") && !type.equals("set"))
				return;
			String q = "";
			if (x.contains("urn:ietf:params:xml:ns:xmpp-bind")) {
				login(login, text(x, "resource").isEmpty() ? "Smack" : text(x, "resource"));
				q = "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>" + Xml.esc(jid) + "</jid></bind>";
			} else if (x.contains("jabber:iq:roster"))
				q = "<query xmlns=\"jabber:iq:roster\"/>";
			else if (x.contains("jabber:iq:auth") && type.equals("get"))
				q = "<query xmlns=\"jabber:iq:auth\"><username/><password/><resource/></query>";
			else if (x.contains("jabber:iq:auth"))
				login(text(x, "username"), text(x, "resource"));
			// An iq get or set in any other namespace also gets an empty result here, whereas RFC
			// 6120 servers answer unknown requests with an error.
			send("<iq type=\"result\" id=\"" + Xml.esc(id) + "\">" + q + "</iq>");
		}

		private void login(String name, String resource) {
			authed = true;
			login = name;
			user = name.contains("|") ? name.substring(name.indexOf('|') + 1) : "";
			jid = name + "@127.0.0.1/" + resource;
		}

		/** The jid with the vid in its own case (Smack lower-cases the login name; the app looks for its vid in to). */
		String to() {
			synchronized (st) {
				for (String vid : st.devices.keySet())
					if (!vid.isEmpty() && jid.contains(vid.toLowerCase()))
						return jid.replace(vid.toLowerCase(), vid);
			}
			return jid;
		}
	}

	private static String attr(String x, String name) {
		String head = x.substring(0, x.indexOf('>') + 1);
		int i = head.indexOf(" " + name + "=");
		if (i < 0)
			return "";
		char q = head.charAt(i + name.length() + 2);
		int from = i + name.length() + 3;
		return head.substring(from, head.indexOf(q, from));
	}

	private static String text(String x, String tag) {
		int i = x.indexOf("<" + tag + ">"), j = x.indexOf("</" + tag + ">");
		return i < 0 || j < i ? "" : x.substring(i + tag.length() + 2, j);
	}
}
