/*
 * Answers the backend's method calls from the shared in-memory State; nothing here talks to a real
 * server. call lower-cases the method name and, when its switch has no case, passes it down a
 * chain of switches (friends, activities, groups, shop, cart, orders, addresses); the last of
 * these throws Err 3100 for a name none of them knows. Each answer is an Xml element named after
 * the method, with dots turned to underscores, and many cases also change the State's users,
 * requests, topics, members, follows and orders. Failures leave as Err, carrying a code and a
 * message for the app. Orders move past WaitForPay only through paid() and then ship(), which
 * callers outside these switches invoke. The constructor fills DetailPage only for activities the
 * State holds at that moment.
 */
package stub.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stub.server.StandInServer.Err;
import stub.server.StandInServer.P;
import stub.server.StandInServer.Xml;
import stub.server.State.Rec;

/**
 * Stand-in for the backend's REST and post methods: each answer is computed from the State and
 * the request, with the element names the app's handlers read.
 */
final class Rest {
	private static final String ACTIVITY = "ActivityId,Title,Description,CoverUrl,DetailPage,ValidDate,CommentsCount,LikeCount,MemberCount,MaxMember,StoreName,Status,IsJoin,IsFollow,IsForbidden";
	private static final String GROUP = "ID,Name,Contract,MemberCount,TopicCount,Description,CategoryName,Logo,NewTopicCount";
	private static final String ITEM = "ItemID,ProductId,StockId,ProductName,StockUnitName,MainPic,Price,OldPrice,Count,Cost";
	private static final String ADDRESS = "ID,Name,Contact,Zone,Street";
	/** points per yuan, and the fewest points an order may use. */
	private static final int RATE = 100, POINTS_MIN = 100;

	private final State st;

	Rest(State st) {
		this.st = st;
		for (Rec a : st.list("activity"))
			a.s("DetailPage", st.base + "/wap/pages/activity/detail.aspx?id=" + a.g("ActivityId"));
	}

	String call(String method, P p) {
		Xml x = new Xml(method.replace('.', '_') + "_Response");
		switch (method.toLowerCase(Locale.ROOT)) {
		case "device.update":
			device(p).s("OS", p.g("OS")).s("AppVersion", p.g("AppVersion"));
			return ok(x);
		case "device.geo.update":
			device(p).s("latitude", p.g("latitude")).s("longitude", p.g("longitude")).s("Province", p.g("Province")).s("City", p.g("City"))
					.s("District", p.g("District")).s("Address", p.g("Address"));
			return ok(x);
		case "app.version.get": {
			Rec v = st.list("version").get(0);
			boolean newer = compare(v.g("Number"), p.g("CurrentVersion")) > 0;
			x.e("HasNewVersion", newer).e("MustUpdate", newer && v.g("MustUpdate").equals("true")).e("VersionNeedUpgrade", newer);
			return x.f(v, "URL,Number,Note,ReleaseDate,OS").end();
		}
		case "app.newcontent.get": {
			Rec u = st.user(device(p).g("UserName"));
			int n = 0;
			for (Rec t : st.topics)
				if (u != null && member(t.g("GroupId"), u) && t.g("Time").compareTo(p.g("LastUpdateTime")) > 0)
					n++;
			return x.e("AppLaunchScreen", st.list("launch").get(0).g("AppLaunchScreen")).e("IsNewGroupTopic", n).end();
		}
		case "stores.get":
			return stores(x, p);
		case "user.auth.get":
			return userInfo(x, p, auth(p));
		case "user.add":
			return userInfo(x, p, add(p));
		case "user.info.update":
			me(p, true).s("SettedStores", p.g("StoreIds").isEmpty() ? "0" : p.g("StoreIds"));
			return x.e("Result", "ok").end();
		case "user.info.get":
			return info(x, p);
		case "user.membercard.get": {
			Rec u = me(p, false);
			Rec card = st.find("card", "CardNum", u.g("CardNum"));
			if (card == null)
				return x.e("CardNum", "").e("CardType", "").e("Points", u.n("Points")).e("Status", -1).e("Message", "您还未绑定会员卡").end();
			return x.f(card, "CardNum,CardType").e("Points", u.n("Points")).e("Status", 1).e("Message", "").end();
		}
		default:
			return friends(method, x, p);
		}
	}

	private String friends(String method, Xml x, P p) {
		switch (method.toLowerCase(Locale.ROOT)) {
		case "user.friends.get": {
			Rec u = me(p, true);
			String k = p.g("Keywords").toLowerCase();
			List<Rec> l = new ArrayList<Rec>();
			for (String f : st.friendsOf(u.g("UserName")))
				if ((f + " " + st.user(f).g("NickName")).toLowerCase().contains(k))
					l.add(st.user(f));
			x.e("Count", l.size()).o("Friends");
			for (Rec f : page(l, p))
				x.o("Friend").f(f, "UserName,NickName,Avatar").e("sex", f.g("Sex")).e("age", age(f)).f(f, "Constellation,Birth").c("Friend");
			return x.c("Friends").end();
		}
		case "user.friends.request.get": {
			Rec u = me(p, true);
			List<Rec> l = new ArrayList<Rec>();
			for (Rec r : st.requests)
				if (r.g("To").equalsIgnoreCase(u.g("UserName")))
					l.add(r);
			x.e("Count", l.size()).o("Friends");
			for (Rec r : l) {
				Rec f = st.user(r.g("From"));
				x.o("Friend").f(r, "FriendShipID").f(f, "UserName,NickName,Avatar").e("Age", age(f)).f(f, "Sex,Constellation,Birth").f(r, "RequestContent").c("Friend");
			}
			return x.c("Friends").end();
		}
		case "user.friends.request.add": {
			Rec u = me(p, true), f = st.user(p.g("FriendUserName"));
			String me = u.g("UserName");
			if (f == null || f == u)
				throw new Err(3103, "该用户不存在");
			if (st.isFriend(me, f.g("UserName")))
				throw new Err(3104, "你们已经是好友了");
			Rec r = null;
			for (Rec q : st.requests)
				if (q.g("From").equalsIgnoreCase(me) && q.g("To").equalsIgnoreCase(f.g("UserName")))
					r = q;
			if (r == null)
				st.requests.add(r = new Rec().s("FriendShipID", st.next()).s("From", me).s("To", f.g("UserName")));
			r.s("RequestContent", p.g("RequestContent"));
			st.msg("Notify", me, f.g("UserName"), u.g("NickName") + "请求加您为好友:" + p.g("RequestContent"), "", "OpType=FriendShipDaul_end_");
			return ok(x);
		}
		case "user.friends.request.update": {
			Rec u = me(p, true);
			List<String> ids = p.list("FriendShipIDs");
			for (Rec r : new ArrayList<Rec>(st.requests))
				if (ids.contains(r.g("FriendShipID")) && r.g("To").equalsIgnoreCase(u.g("UserName"))) {
					st.requests.remove(r);
					Rec f = st.user(r.g("From"));
					if (!p.g("op").equalsIgnoreCase("Allow") || st.isFriend(u.g("UserName"), f.g("UserName")))
						continue;
					st.friendsOf(u.g("UserName")).add(f.g("UserName"));
					st.friendsOf(f.g("UserName")).add(u.g("UserName"));
					st.dyn(f, "addfriend", u.g("UserName"), "", u.g("NickName"), "");
					st.dyn(u, "beaddfriend", f.g("UserName"), "", f.g("NickName"), "");
					String ev = "OpType=AddNewFriend&UserName=" + u.g("UserName") + "&NickName=" + u.g("NickName") + "&Avatar=" + u.g("Avatar")
							+ "&Age=" + age(u) + "&Sex=" + u.g("Sex") + "&Constellation=" + u.g("Constellation") + "&Birth=" + u.g("Birth") + " 0:00";
					st.msg("Chat", u.g("UserName"), f.g("UserName"), "我已通过你的好友请求,现在可以开始聊天了", ev, "");
				}
			return ok(x);
		}
		case "user.friends.relation.delete": {
			Rec u = me(p, true), f = st.user(p.g("FriendUserName"));
			if (f == null || !st.isFriend(u.g("UserName"), f.g("UserName")))
				throw new Err(3105, "你们还不是好友");
			st.friendsOf(u.g("UserName")).remove(f.g("UserName"));
			st.friendsOf(f.g("UserName")).remove(u.g("UserName"));
			st.msg("Notify", u.g("UserName"), f.g("UserName"), u.g("NickName") + "解除了与您的好友关系", "OpType=DeleteFriend&UserName=" + u.g("UserName"), "");
			return ok(x);
		}
		case "user.search.get": {
			Rec u = me(p, false);
			String k = p.g("Keywords").toLowerCase();
			List<Rec> l = new ArrayList<Rec>();
			for (Rec f : st.users.values())
				if (f != u && (f.g("UserName") + " " + f.g("NickName")).toLowerCase().contains(k))
					l.add(f);
			x.e("Count", l.size()).o("Users");
			for (Rec f : page(l, p))
				x.o("User").f(f, "UserName,NickName,Avatar,Sex,Constellation").e("State", st.isFriend(u.g("UserName"), f.g("UserName")) ? 3 : 1).c("User");
			return x.c("Users").end();
		}
		case "user.openfriends.checking.get": {
			Rec u = me(p, false);
			List<String> ids = p.list("OpenIds");
			x.e("Count", ids.size()).o("Opens");
			for (String id : ids) {
				Rec f = st.user(st.openIds.get(id));
				x.o("Open").e("OpenID", id).e("State", f == null ? 2 : st.isFriend(u.g("UserName"), f.g("UserName")) ? 3 : 1);
				x.e("UserName", f == null ? "" : f.g("UserName")).e("NickName", f == null ? "" : f.g("NickName")).e("Avatar", f == null ? "" : f.g("Avatar")).c("Open");
			}
			return x.c("Opens").end();
		}
		case "user.phonefriends.checking.get": {
			Rec u = st.user(p.g("UserName"));
			List<String> nums = p.list("PhoneNumbers");
			x.e("Count", nums.size()).o("Phones");
			for (String n : nums) {
				Rec f = null;
				for (Rec c : st.users.values())
					if (!n.isEmpty() && c.g("Contract").equals(n) && c != u)
						f = c;
				int state = f == null ? 2 : u != null && st.isFriend(u.g("UserName"), f.g("UserName")) ? 3 : 1;
				x.o("Phone").e("PhoneNum", n).e("State", state);
				x.e("UserName", f == null ? "" : f.g("UserName")).e("Avatar", f == null ? "" : f.g("Avatar")).e("Sex", f == null ? "" : f.g("Sex")).c("Phone");
			}
			return x.c("Phones").end();
		}
		case "user.dynamics.get": {
			Rec u = st.user(p.g("UserName"));
			List<Rec> l = u == null ? new ArrayList<Rec>() : u.sub("Dynamics");
			x.e("Count", l.size()).o("Items");
			for (Rec d : page(l, p)) {
				x.o("Item").f(d, "targettype,targetID,time,title,name,content");
				for (String k : new String[] { "img", "voice" })
					if (d.containsKey(k))
						x.e("type", k).e("url", d.g(k));
				x.e("descript", d.g("descript")).c("Item");
			}
			return x.c("Items").end();
		}
		default:
			return activities(method, x, p);
		}
	}

	private String activities(String method, Xml x, P p) {
		switch (method.toLowerCase(Locale.ROOT)) {
		case "activities.get":
		case "user.activities.get": {
			boolean mine = method.toLowerCase().startsWith("user");
			String who = p.g("UserName");
			List<String> stores = p.list("StoreId");
			List<Rec> l = new ArrayList<Rec>();
			for (Rec a : st.list("activity")) {
				boolean in = mine ? follows(a).contains(who) || commented(a, who)
						: (stores.isEmpty() || stores.contains("0") || stores.contains(a.g("StoreId")))
								&& (!p.g("isRecomend").equals("Y") || a.g("isRecomend").equals("Y"));
				if (in)
					l.add(a);
			}
			x.e("Count", l.size()).o("Activities");
			for (Rec a : page(l, p))
				activity(x, a, who);
			return x.c("Activities").end();
		}
		case "activity.get":
			activity(x, activity(p), p.g("UserName"));
			return x.end();
		case "activity.follow.add":
		case "activity.follow.delete": {
			Rec u = me(p, true), a = activity(p);
			if (a.g("IsForbidden").equals("Y"))
				throw new Err(3106, "该活动已被禁用");
			if (method.toLowerCase().endsWith("add")) {
				if (follows(a).add(u.g("UserName")))
					st.dyn(u, "activityAction", a.g("DetailPage"), "关注了活动", a.g("Title"), "").s("img", a.g("CoverUrl"));
			} else
				follows(a).remove(u.g("UserName"));
			return ok(x);
		}
		case "activity.comment.add":
		case "group.topic.replies.add":
		case "fund.product.comment.add": {
			Rec u = me(p, true), on;
			String m = method.toLowerCase();
			if (m.startsWith("activity"))
				on = activity(p);
			else if (m.startsWith("group"))
				on = topic(p.g("TopicId"));
			else if ((on = st.find("fund", "FundId", p.g("FundId"))) == null)
				throw new Err(3107, "该基金不存在");
			String body = p.g("Body"), img = null, voice = null;
			if (p.files.containsKey("comment.jpg"))
				body = body.replace("comment.jpg", img = st.save(p.files.get("comment.jpg"), false));
			if (p.files.containsKey("comment.amr"))
				body = body.replace("comment.amr", voice = st.save(p.files.get("comment.amr"), true));
			on.sub("Comments").add(new Rec().s("UserName", u.g("UserName")).s("Body", body).s("Time", State.now()));
			String text = body.replaceAll("\\[(image|voice)\\].*?\\[/\\1\\]", "");
			Rec d = null;
			if (m.startsWith("activity"))
				d = st.dyn(u, "comment", on.g("DetailPage"), "评论了活动", on.g("Title"), text);
			else if (m.startsWith("group")) {
				on.s("ReplyCount", on.sub("Comments").size());
				d = st.dyn(u, "reply", topicPage(on), "回复了话题", on.g("Content"), text);
			}
			if (d != null && img != null)
				d.s("img", img + "," + img);
			if (d != null && voice != null)
				d.s("voice", voice).s("descript", body.replaceAll("(?s).*\\[voice\\][^,]*,([^\\[]*)\\[/voice\\].*", "$1"));
			return ok(x);
		}
		case "user.invite.friend.add": {
			Rec u = me(p, true);
			Rec a = st.find("activity", "ActivityId", p.g("ContentId"));
			if (a == null)
				throw new Err(3108, "该活动不存在");
			String url = Base64.getEncoder().encodeToString(a.g("DetailPage").getBytes(java.nio.charset.StandardCharsets.UTF_8));
			for (String f : p.list("FriendUserNames"))
				if (st.user(f) != null)
					st.msg("Notify", u.g("UserName"), st.user(f).g("UserName"), u.g("NickName") + "邀请您参加活动:" + a.g("Title"), "",
							"OpType=OpenActivity&Id=" + a.g("ActivityId") + "&" + a.g("Title").replace("&", "") + "&Url=" + url + "_end_");
			return ok(x);
		}
		default:
			return groups(method, x, p);
		}
	}

	private String groups(String method, Xml x, P p) {
		switch (method.toLowerCase(Locale.ROOT)) {
		case "group.category.get":
			x.o("Categories");
			for (Rec c : st.list("gcat"))
				x.o("Category").f(c, "Code,Name,Pic").c("Category");
			return x.c("Categories").end();
		case "groups.v1.1.get":
		case "user.groups.get": {
			Rec u = st.user(p.g("UserName"));
			boolean mine = method.toLowerCase().startsWith("user") || p.g("OrderBy").equalsIgnoreCase("owner");
			if (method.toLowerCase().startsWith("user"))
				u = me(p, true);
			List<Rec> l = new ArrayList<Rec>();
			for (Rec g : groupsBy(p.g("OrderBy")))
				if ((!mine || u != null && member(g.g("ID"), u)) && (p.g("Category").isEmpty() || p.g("Category").equals("0") || g.g("Category").equals(p.g("Category"))))
					l.add(g);
			x.e("ServerTime", State.now()).e("Count", l.size()).o("Groups");
			for (Rec g : page(l, p)) {
				group(x, g, p.g("LastTakeTime"));
				x.e("Role", u == null || !member(g.g("ID"), u) ? "none" : g.g("Owner").equalsIgnoreCase(u.g("UserName")) ? "owner" : "member").c("Group");
			}
			return x.c("Groups").end();
		}
		case "user.group.add":
		case "user.group.delete": {
			Rec u = me(p, true), g = st.find("group", "ID", p.g("GroupId"));
			if (g == null)
				throw new Err(3109, "该圈子不存在");
			boolean add = method.toLowerCase().endsWith("add");
			if (add == member(g.g("ID"), u))
				throw new Err(3208, add ? "3208:您已在该圈子中" : "3208:您不在该圈子中");
			if (add)
				st.members.get(g.g("ID")).add(u.g("UserName"));
			else
				st.members.get(g.g("ID")).remove(u.g("UserName"));
			return ok(x);
		}
		case "groups.sections.get": {
			Rec u = st.user(p.g("username"));
			x.e("ServerTime", State.now()).o("Sections");
			String[][] sections = { { "我的圈子", "owner" }, { "热门圈子", "Hot" }, { "最新圈子", "New" } };
			for (String[] s : sections) {
				x.o("Section").e("Name", s[0]).e("OrderBy", s[1]).o("Groups");
				int n = 0;
				for (Rec g : groupsBy(s[1]))
					if ((!s[1].equals("owner") || u != null && member(g.g("ID"), u)) && n++ < 6)
						group(x, g, p.g("LastTakeTime")).c("Group");
				x.c("Groups").c("Section");
			}
			return x.c("Sections").end();
		}
		case "home.topics.get": {
			Rec u = st.user(p.g("username"));
			boolean has = false;
			for (Rec g : st.list("group"))
				has |= u != null && member(g.g("ID"), u);
			List<String> stores = p.list("storeIds");
			List<Rec> l = new ArrayList<Rec>();
			for (Rec t : st.topics) {
				String at = st.find("group", "ID", t.g("GroupId")).g("StoreIds");
				if ((!has || member(t.g("GroupId"), u)) && (at.isEmpty() || stores.isEmpty() || !Collections.disjoint(stores, List.of(at.split(",")))))
					l.add(0, t);
			}
			x.e("Count", l.size()).e("HasMyGroup", has ? "Y" : "N").o("Topics");
			for (Rec t : page(l, p))
				topic(x, t);
			return x.c("Topics").end();
		}
		case "group.topic.get":
			topic(x, topic(p.g("TopicId")));
			return x.end();
		case "group.topic.add":
		case "group.topic.update": {
			Rec u = me(p, true), t;
			if (method.toLowerCase().endsWith("add")) {
				Rec g = st.find("group", "ID", p.g("groupId"));
				if (g == null || !member(g.g("ID"), u))
					throw new Err(3110, "请先加入该圈子");
				st.topics.add(t = new Rec().s("TopicId", st.next()).s("GroupId", g.g("ID")).s("UserName", u.g("UserName")).s("Time", State.now())
						.s("ReplyCount", 0).s("LikeCount", 0).s("Permission", ""));
			} else if (!(t = topic(p.g("TopicId"))).g("UserName").equalsIgnoreCase(u.g("UserName")))
				throw new Err(3111, "只能修改自己的话题");
			t.s("Content", p.g("Body"));
			t.sub("PicList").clear();
			for (int i = 0; p.files.containsKey(i + ".jpg"); i++)
				t.sub("PicList").add(new Rec().s("url", st.save(p.files.get(i + ".jpg"), false)).s("Size", p.files.get(i + ".jpg").length)
						.s("PicDesc", p.g("ImgDesc" + i)));
			Rec g = st.find("group", "ID", t.g("GroupId"));
			Rec d = st.dyn(u, "group", topicPage(t), "在圈子" + g.g("Name") + "发表了话题", t.g("Content"), t.g("Content"));
			if (!t.sub("PicList").isEmpty())
				d.s("img", t.sub("PicList").get(0).g("url"));
			return ok(x);
		}
		default:
			return shop(method, x, p);
		}
	}

	private String shop(String method, Xml x, P p) {
		switch (method.toLowerCase(Locale.ROOT)) {
		case "ec.stores.get": {
			boolean rec = p.g("isRecomend").equals("Y");
			List<Rec> l = new ArrayList<Rec>();
			for (Rec s : st.list("ecstore"))
				if (rec ? s.g("isRecomend").equals("Y") : s.g("TypeId").equals(p.g("TypeId")))
					l.add(s);
			l.sort(Comparator.comparingInt(s -> s.n("RecomendSort")));
			x.o("Stores");
			for (Rec s : l) {
				List<Rec> ps = new ArrayList<Rec>();
				for (Rec pr : st.list("product"))
					if (pr.g("StoreID").equals(s.g("StoreID")) || st.find("ecstore", "StoreID", pr.g("StoreID")).g("TypeId").equals(s.g("StoreID")))
						ps.add(pr);
				x.o("Store").f(s, "StoreID,Name,Logo,ThemePic").e("ProductCount", ps.size()).f(s, "isRecomend,RecomendSort,isType").o("Products");
				for (Rec pr : ps.subList(0, Math.min(3, ps.size())))
					x.o("Product").f(pr, "ProductID,ProductName,MainPic,Price,OldPrice").c("Product");
				x.c("Products").c("Store");
			}
			return x.c("Stores").end();
		}
		case "ec.store.get":
			return x.o("Store").f(ecStore(p.g("StoreId")), "StoreID,Name,Logo,ThemePic,DescPic,ShortDesc,Desc,TEL,GroupID,CustomerServiceCode").c("Store").end();
		case "ec.store.categories.get":
			x.o("Categories");
			for (Rec c : st.list("ecat"))
				if (c.g("StoreID").equals(ecStore(p.g("StoreId")).g("StoreID")))
					x.o("Category").f(c, "CategoryCode,CategoryName,Logo,SubCategories").c("Category");
			return x.c("Categories").end();
		case "ec.store.products.get": {
			List<Rec> l = new ArrayList<Rec>();
			for (Rec pr : st.list("product"))
				if (pr.g("StoreID").equals(p.g("StoreId")) && (p.g("CategoryCode").isEmpty() || pr.g("CategoryCode").equals(p.g("CategoryCode")))
						&& pr.g("ProductName").contains(p.g("SeachKey")))
					l.add(pr);
			String by = p.g("SortBy");
			Comparator<Rec> c = by.equalsIgnoreCase("Price") ? Comparator.comparingDouble(r -> r.d("Price"))
					: by.equalsIgnoreCase("SaledCount") ? Comparator.comparingInt(r -> r.n("Sales")) : Comparator.comparing(r -> r.g("Time"));
			l.sort(p.g("SortType").equalsIgnoreCase("ASC") ? c : c.reversed());
			x.e("Count", l.size()).o("Products");
			for (Rec pr : page(l, p))
				x.o("Product").f(pr, "ProductID,ProductName,MainPic,Price,OldPrice,Sales").c("Product");
			return x.c("Products").end();
		}
		case "ec.store.product.get": {
			Rec pr = product(p.g("ProductId"));
			x.o("Product").f(pr, "ProductID,ProductName,MainPic,Price,OldPrice,Sales,ShipCosts,ProductDesc,ServiceDesc,CutDown,TEL,IsSaleEnabled,IsEnable").o("Pics");
			for (String u : pr.g("Pics").split(","))
				x.o("Pic").e("Width", 200).e("Height", 200).e("SmallUrl", u).e("BigUrl", u).c("Pic");
			x.c("Pics").o("Attributes");
			for (Rec a : st.list("attr"))
				if (a.g("ProductID").equals(pr.g("ProductID"))) {
					x.o("Attribute").f(a, "AttributeId,AttributeName").o("Options");
					for (String o : a.g("Options").split(","))
						x.o("Option").e("OptionValue", o.split(":")[0]).e("OptionText", o.split(":")[1]).c("Option");
					x.c("Options").c("Attribute");
				}
			x.c("Attributes").o("Stocks");
			for (Rec s : st.list("stock"))
				if (s.g("ProductID").equals(pr.g("ProductID")))
					x.o("Stock").f(s, "StockID,StockAttributes,StockCount").c("Stock");
			return x.c("Stocks").c("Product").end();
		}
		case "ec.product.stock.get":
			return x.e("Result", stock(p.g("ProductId"), p.g("StockId")).n("StockCount")).end();
		default:
			return cart(method, x, p);
		}
	}

	private String cart(String method, Xml x, P p) {
		switch (method.toLowerCase(Locale.ROOT)) {
		case "ec.customer.shoppingcar.item.add": {
			Rec u = me(p, false), pr = product(p.g("ProductId")), s = stock(pr.g("ProductID"), p.g("StockID"));
			int n = p.i("Count", 1);
			Rec it = null;
			for (Rec i : u.sub("Cart"))
				if (i.g("ProductId").equals(pr.g("ProductID")) && i.g("StockId").equals(s.g("StockID")))
					it = i;
			if (it == null)
				u.sub("Cart").add(it = new Rec().s("ItemID", st.next()).s("ProductId", pr.g("ProductID")).s("StockId", s.g("StockID")).s("Count", 0));
			if (n < 1 || it.n("Count") + n > s.n("StockCount"))
				throw new Err(3112, "库存不足");
			it.s("Count", it.n("Count") + n);
			return ok(x);
		}
		case "ec.customer.shoppingcar.item.get": {
			Map<String, List<Rec>> byStore = byStore(me(p, false).sub("Cart"));
			double total = 0;
			for (List<Rec> l : byStore.values())
				for (Rec i : l)
					total += i.g("isEnable").equals("Y") ? i.d("Cost") : 0;
			x.e("TotalCost", money(total)).o("Stores");
			for (Map.Entry<String, List<Rec>> e : byStore.entrySet()) {
				double cost = 0;
				int count = 0;
				for (Rec i : e.getValue()) {
					cost += i.d("Cost");
					count += i.n("Count");
				}
				x.o("Store").e("Name", e.getKey()).e("TotalCost", money(cost)).e("TotalCount", count).o("Items");
				for (Rec i : e.getValue())
					x.o("Item").f(i, ITEM + ",RemainCount,isEnable").c("Item");
				x.c("Items").c("Store");
			}
			return x.c("Stores").end();
		}
		case "ec.customer.shoppingcar.item.update": {
			Rec i = cartItem(me(p, false), p.g("ItemID"));
			Rec s = stock(i.g("ProductId"), p.g("StockID").isEmpty() ? i.g("StockId") : p.g("StockID"));
			if (p.i("Count", 0) < 1 || p.i("Count", 0) > s.n("StockCount"))
				throw new Err(3112, "库存不足");
			i.s("Count", p.i("Count", 0)).s("StockId", s.g("StockID"));
			return ok(x);
		}
		case "ec.customer.shoppingcar.item.delete": {
			Rec u = me(p, false);
			for (String id : p.list("ItemIds"))
				u.sub("Cart").remove(cartItem(u, id));
			return ok(x);
		}
		case "ec.customer.orders.preview.get": {
			Rec u = me(p, false);
			defaultAddress(u);
			Map<String, List<Rec>> groups = byStore(items(u, p));
			if (groups.isEmpty())
				throw new Err(3113, "没有可结算的商品");
			double total = 0, save = 0;
			int count = 0;
			for (List<Rec> l : groups.values())
				for (Rec i : l) {
					total += i.d("Cost");
					save += (i.d("OldPrice") - i.d("Price")) * i.n("Count");
					count += i.n("Count");
				}
			for (List<Rec> l : groups.values())
				total += shipping(l);
			x.e("TotalCost", money(total)).e("TotalCount", count).e("Save", money(save)).e("PointsExchangeRate", RATE).e("Points", u.n("Points"));
			x.e("PointsIsEnabled", u.n("Points") >= POINTS_MIN ? "Y" : "N").e("PointsPayMin", POINTS_MIN).o("Orders");
			for (Map.Entry<String, List<Rec>> e : groups.entrySet()) {
				Rec o = order(u, e.getKey(), e.getValue(), defaultAddress(u), p);
				x.o("Order").f(o, "StoreName,TotalCost,TotalCount,Save,ShippingCost,IsNeedInvoice,Status");
				items(address(x, o), o).c("Order");
			}
			return x.c("Orders").end();
		}
		case "ec.customer.orders.add": {
			Rec u = me(p, false);
			List<Rec> items = items(u, p);
			if (items.isEmpty()) {
				for (Rec o : st.orders)
					if (o.g("UserName").equals(u.g("UserName")) && !p.g("ShoppingCarItemIds").isEmpty() && o.g("ItemIds").equals(p.g("ShoppingCarItemIds")))
						return ok(x);
				throw new Err(3113, "没有可结算的商品");
			}
			Rec a = p.g("AddressID").isEmpty() ? defaultAddress(u) : address(u, p.g("AddressID"));
			int points = p.g("UsePoints").equals("Y") ? p.i("UsePointsCount", 0) : 0;
			if (points > u.n("Points") || points < 0)
				throw new Err(3114, "积分不足");
			for (Rec i : items)
				if (!i.g("isEnable").equals("Y"))
					throw new Err(3112, i.g("ProductName") + "库存不足或已下架");
			for (Map.Entry<String, List<Rec>> e : byStore(items).entrySet()) {
				Rec o = order(u, e.getKey(), e.getValue(), a, p);
				o.s("UsePoints", points > 0 ? "Y" : "N").s("UsePointsCount", points).s("UsePointsCost", money(points / (double) RATE));
				o.s("TotalCost", money(o.d("TotalCost") - points / (double) RATE));
				u.s("Points", u.n("Points") - points);
				points = 0;
				for (Rec i : e.getValue()) {
					Rec s = stock(i.g("ProductId"), i.g("StockId")), pr = product(i.g("ProductId"));
					s.s("StockCount", s.n("StockCount") - i.n("Count"));
					pr.s("Sales", pr.n("Sales") + i.n("Count"));
					if (!i.g("ItemID").isEmpty())
						u.sub("Cart").remove(cartItem(u, i.g("ItemID")));
				}
				st.orders.add(o);
			}
			return ok(x);
		}
		default:
			return orders(method, x, p);
		}
	}

	private String orders(String method, Xml x, P p) {
		switch (method.toLowerCase(Locale.ROOT)) {
		case "ec.customer.orders.get": {
			Rec u = me(p, false);
			List<Rec> l = new ArrayList<Rec>();
			for (Rec o : st.orders)
				if (o.g("UserName").equals(u.g("UserName")) && (p.g("Status").isEmpty() || o.g("Status").equalsIgnoreCase(p.g("Status"))))
					l.add(0, o);
			x.e("Count", l.size()).o("Orders");
			for (Rec o : page(l, p))
				items(x.o("Order").f(o, "ID,Code,StoreName,CreateOn,TotalCost,UsePoints,UsePointsCost,TotalCount,Save,ShippingCost,IsNeedInvoice,Status"), o)
						.c("Order");
			return x.c("Orders").end();
		}
		case "ec.customer.order.get": {
			Rec o = order(me(p, false), p.g("OrderId"));
			x.o("Order").f(o, "ID,Code,StoreName,PayCode,PayChanel,PaidOn,CreateOn,TotalCost,TotalCount,UsePoints,UsePointsCost,Save,ShippingCost");
			x.f(o, "ShippingCode,ShippingBy,Tel,Status,IsNeedInvoice,InvoiceTitle,InvoiceContent,InvoiceType");
			return items(address(x, o), o).c("Order").end();
		}
		case "ec.customer.order.delete": {
			Rec u = me(p, false), o = order(u, p.g("OrderId"));
			if (!"WaitForPay,Close,Finish".contains(o.g("Status")))
				throw new Err(3115, "该订单不能删除");
			if (o.g("Status").equals("WaitForPay")) {
				for (Rec i : o.sub("Items")) {
					Rec s = stock(i.g("ProductId"), i.g("StockId"));
					s.s("StockCount", s.n("StockCount") + i.n("Count"));
				}
				u.s("Points", u.n("Points") + o.n("UsePointsCount"));
			}
			st.orders.remove(o);
			return ok(x);
		}
		case "ec.customer.order.shipping.update": {
			Rec o = order(me(p, false), p.g("OrderId"));
			if (!o.g("Status").equals("WaitForReceive"))
				throw new Err(3116, "该订单还未发货");
			o.s("Status", "Finish");
			return ok(x);
		}
		case "ec.customer.orders.pay.get": {
			Rec u = me(p, false);
			double sum = 0;
			StringBuilder codes = new StringBuilder();
			for (String id : p.list("OrderIds")) {
				Rec o = order(u, id);
				if (!o.g("Status").equals("WaitForPay"))
					throw new Err(3117, "订单" + o.g("Code") + "不是待付款状态");
				o.s("PayChanel", p.g("Platform").equals("2") ? "银联" : "支付宝");
				sum += o.d("TotalCost");
				codes.append(codes.length() == 0 ? "" : ",").append(o.g("Code"));
			}
			if (p.g("Platform").equals("2"))
				return x.e("Result", "TN" + codes.toString().replace(",", "")).end();
			return x.e("Result", "partner=\"stand-in\"&out_trade_no=\"" + codes + "\"&subject=\"订单" + codes + "\"&total_fee=\"" + money(sum) + "\"").end();
		}
		case "ec.customer.orders.pay.update": {
			// The app reports the pay SDK's result here; only the payment provider's notice
			// (paid()) marks an order paid, so this records the report and nothing more.
			Rec u = me(p, false);
			for (String id : p.list("OrderIds"))
				order(u, id).s("PayReport", p.g("Status"));
			return ok(x);
		}
		default:
			return addresses(method, x, p);
		}
	}

	private String addresses(String method, Xml x, P p) {
		switch (method.toLowerCase(Locale.ROOT)) {
		case "ec.customer.deliveryaddresses.get": {
			List<Rec> l = me(p, false).sub("Addresses");
			x.e("Count", l.size()).o("Addresses");
			for (Rec a : l)
				x.o("Address").f(a, ADDRESS + ",ProvinceID,CityID,DistrictID,postCode,isDefault").c("Address");
			return x.c("Addresses").end();
		}
		case "ec.customer.deliveryaddress.get":
			return x.o("Address").f(address(me(p, false), p.g("ID")), ADDRESS + ",ProvinceID,CityID,DistrictID,postCode,isDefault").c("Address").end();
		case "ec.customer.deliveryaddress.add":
		case "ec.customer.deliveryaddress.update": {
			Rec u = me(p, false);
			List<Rec> l = u.sub("Addresses");
			Rec a;
			if (method.toLowerCase().endsWith("add"))
				l.add(a = new Rec().s("ID", st.next()).s("isDefault", "N"));
			else
				a = address(u, p.g("AddressID"));
			a.s("Name", p.g("ReceiverName")).s("Contact", p.g("Contact")).s("Street", p.g("Address")).s("postCode", p.g("postCode"));
			a.s("ProvinceID", p.g("ProvinceID")).s("CityID", p.g("CityID")).s("DistrictID", p.g("DistrictID"));
			a.s("Zone", st.zone(p.g("ProvinceID"), p.g("CityID"), p.g("DistrictID")));
			if (p.g("isDefault").equals("Y") || l.size() == 1) {
				for (Rec o : l)
					o.s("isDefault", "N");
				a.s("isDefault", "Y");
			}
			return ok(x);
		}
		case "ec.customer.deliveryaddress.delete": {
			Rec u = me(p, false);
			List<Rec> l = u.sub("Addresses");
			for (String id : p.list("AddressIDs"))
				l.remove(address(u, id));
			boolean def = false;
			for (Rec a : l)
				def |= a.g("isDefault").equals("Y");
			if (!def && !l.isEmpty())
				l.get(0).s("isDefault", "Y");
			return ok(x);
		}
		case "gift.category.get":
			x.o("Categories");
			for (Rec c : st.list("giftcat"))
				x.o("Category").f(c, "Code,Name,Picture").c("Category");
			return x.c("Categories").end();
		case "gifts.get":
		case "fund.products.get": {
			boolean gifts = method.toLowerCase().startsWith("gift");
			List<String> stores = p.list("storeIds");
			String cat = p.g("Category");
			List<Rec> l = new ArrayList<Rec>();
			for (Rec g : st.list(gifts ? "gift" : "fund"))
				if ((g.g("StoreIds").isEmpty() || stores.isEmpty() || !Collections.disjoint(stores, List.of(g.g("StoreIds").split(","))))
						&& (!gifts || cat.isEmpty() || cat.equals("0") || g.g("CategoryId").equals(cat)))
					l.add(g);
			x.e(gifts ? "count" : "Count", l.size()).o(gifts ? "Gifts" : "Funds");
			for (Rec g : page(l, p))
				if (gifts)
					x.o("Gift").f(g, "GiftId,Name,Description,Point,FundValue,Pic,CategoryId,CategoryName,Mark,MarkValue,Units,Remain").c("Gift");
				else
					x.o("Fund").f(g, "FundId,Name,Description,FundValue,Pic,Status,ValidDate,Remain").c("Fund");
			return x.c(gifts ? "Gifts" : "Funds").end();
		}
		default:
			throw new Err(3100, "未知的方法:" + method);
		}
	}

	// ---- users ----

	/** The acting user; a missing or wrong token or no user is an error (2102 only where the screen can take it). */
	private Rec me(P p, boolean relogin) {
		Rec u = st.user(p.g("UserName"));
		String t = p.g("AccessToken", "Access_Token");
		if (u == null || !t.equals(u.g("AccessToken")))
			throw relogin ? new Err(2102, "登录已失效,请重新登录") : new Err(3102, "请先登录");
		return u;
	}

	private Rec device(P p) {
		return st.devices.computeIfAbsent(p.g("vid"), k -> new Rec().s("vid", k));
	}

	private Rec newUser(String name, String password) {
		if (st.user(name) != null)
			throw new Err(2103, "用户名已存在");
		Rec u = new Rec().s("UserName", name).s("Password", password).s("NickName", name).s("Avatar", st.base + "/Img/seed/avatar.png")
				.s("Sex", "male").s("Birth", "").s("Constellation", "").s("Contract", "").s("AccessToken", java.util.UUID.randomUUID().toString().replace("-", ""))
				.s("SettedStores", "0").s("PointLevel", "普通会员").s("Points", 0).s("FundValue", "0.00").s("CardNum", "");
		st.users.put(name, u);
		return u;
	}

	private Rec auth(P p) {
		String plat = p.g("Platform");
		if (plat.equals("0") || plat.isEmpty()) {
			Rec u = st.user(p.g("UserName"));
			if (u == null || !u.g("Password").equals(p.g("password")))
				throw new Err(2101, "用户名或密码错误");
			return u;
		}
		if (plat.equals("4")) {
			Rec card = st.find("card", "CardNum", p.g("UserName"));
			if (card == null || !card.g("IdLast4").equals(p.g("password")))
				throw new Err(2104, "会员卡号或身份证后四位错误");
			Rec u = st.user("m" + card.g("CardNum"));
			if (u == null)
				(u = newUser("m" + card.g("CardNum"), "")).s("CardNum", card.g("CardNum")).s("Points", card.g("Points")).s("PointLevel", card.g("CardType"));
			return u;
		}
		return st.user(st.openIds.get(p.g("OpenId")));
	}

	private Rec add(P p) {
		String open = p.g("OpenId"), name = p.g("UserName"), pw = p.g("Password");
		if (p.g("optype").equalsIgnoreCase("bind")) {
			Rec u = st.user(name);
			if (u == null || !u.g("Password").equals(pw))
				throw new Err(2101, "用户名或密码错误");
			st.openIds.put(open, u.g("UserName"));
			return u;
		}
		if (!open.isEmpty() && st.openIds.containsKey(open))
			return st.user(st.openIds.get(open));
		if (open.isEmpty() || !name.isEmpty()) {
			if (!name.matches("[A-Za-z0-9]{4,20}") || pw.isEmpty())
				throw new Err(2105, "用户名须为4-20位数字或字母,密码不能为空");
		} else
			name = (p.g("Platform").equals("1") ? "qq" : "wb") + st.next();
		Rec u = newUser(name, pw);
		if (!open.isEmpty()) {
			st.openIds.put(open, name);
			u.s("NickName", p.g("NickName").isEmpty() ? name : p.g("NickName"));
			if (!p.g("Avatar").isEmpty())
				u.s("Avatar", p.g("Avatar"));
		}
		return u;
	}

	private String userInfo(Xml x, P p, Rec u) {
		if (u != null)
			device(p).s("UserName", u.g("UserName"));
		String open = "";
		for (Map.Entry<String, String> e : st.openIds.entrySet())
			if (u != null && e.getValue().equalsIgnoreCase(u.g("UserName")))
				open = e.getKey();
		x.e("UserName", u == null ? "" : u.g("UserName")).e("NickName", u == null ? "" : u.g("NickName")).e("OpenId", open);
		return x.e("AccessToken", u == null ? "" : u.g("AccessToken")).e("SettedStores", u == null ? "" : u.g("SettedStores"))
				.e("Avatar", u == null ? "" : u.g("Avatar")).end();
	}

	private String info(Xml x, P p) {
		Rec u = st.user(p.g("UserName"));
		if (u == null)
			throw new Err(2102, "登录已失效,请重新登录");
		String viewer = p.g("VisitorUserName");
		Rec v = st.user(viewer);
		if (!viewer.isEmpty() && (v == null || !p.g("AccessToken", "Access_Token").equals(v.g("AccessToken"))))
			throw new Err(2102, "登录已失效,请重新登录");
		int acts = 0, groups = 0;
		for (Rec a : st.list("activity"))
			acts += follows(a).contains(u.g("UserName")) || commented(a, u.g("UserName")) ? 1 : 0;
		for (Rec g : st.list("group"))
			groups += member(g.g("ID"), u) ? 1 : 0;
		x.e("username", u.g("UserName")).e("nickname", u.g("NickName")).e("sex", u.g("Sex")).e("constellation", u.g("Constellation"))
				.e("dob", u.g("Birth")).e("contract", u.g("Contract"));
		for (String k : new String[] { "AvatarBig", "AvatarMiddle", "AvatarSmall" })
			x.e(k, u.g("Avatar"));
		x.f(u, "PointLevel,Points,FundValue").e("TrendsCount", u.sub("Dynamics").size()).e("ActivitysCount", acts).e("GroupsCount", groups);
		x.e("FriendsCount", st.friendsOf(u.g("UserName")).size()).e("jid", "bbg_" + u.g("UserName"));
		return x.e("relation", viewer.equalsIgnoreCase(u.g("UserName")) ? "self" : v != null && st.isFriend(viewer, u.g("UserName")) ? "Friend" : "Visitor")
				.end();
	}

	private static String age(Rec u) {
		String b = u.g("Birth");
		return b.length() < 4 ? "" : String.valueOf(java.time.LocalDate.now().getYear() - Integer.parseInt(b.substring(0, 4)));
	}

	private String stores(Xml x, P p) {
		List<Rec> l = st.list("store");
		x.e("Count", l.size()).o("Stores");
		for (Rec s : page(l, p))
			x.o("Store").f(s, "ID,Name,Province,City").c("Store");
		return x.c("Stores").end();
	}

	// ---- activities and groups ----

	private Set<String> follows(Rec a) {
		return st.follows.computeIfAbsent(a.g("ActivityId"), k -> new LinkedHashSet<String>());
	}

	private static boolean commented(Rec a, String who) {
		for (Rec c : a.sub("Comments"))
			if (c.g("UserName").equalsIgnoreCase(who))
				return true;
		return false;
	}

	private Rec activity(P p) {
		Rec a = st.find("activity", "ActivityId", p.g("ActivityId"));
		if (a == null)
			throw new Err(3108, "该活动不存在");
		return a;
	}

	private void activity(Xml x, Rec a, String who) {
		a.s("CommentsCount", a.sub("Comments").size()).s("LikeCount", follows(a).size()).s("MemberCount", follows(a).size());
		String f = follows(a).contains(who) ? "Y" : "N";
		x.o("Activity").f(a.s("IsJoin", f).s("IsFollow", f), ACTIVITY).c("Activity");
	}

	private boolean member(String group, Rec u) {
		Set<String> m = st.members.get(group);
		return u != null && m != null && m.contains(u.g("UserName"));
	}

	private List<Rec> groupsBy(String orderBy) {
		List<Rec> l = new ArrayList<Rec>(st.list("group"));
		if (orderBy.equalsIgnoreCase("Hot"))
			l.sort(Comparator.comparingInt((Rec g) -> st.members.get(g.g("ID")).size()).reversed());
		else if (orderBy.equalsIgnoreCase("New"))
			Collections.reverse(l);
		return l;
	}

	/** Opens a Group element and writes its fields; the caller closes it. */
	private Xml group(Xml x, Rec g, String since) {
		int topics = 0, fresh = 0;
		for (Rec t : st.topics)
			if (t.g("GroupId").equals(g.g("ID"))) {
				topics++;
				fresh += !since.isEmpty() && t.g("Time").compareTo(since) > 0 ? 1 : 0;
			}
		g.s("MemberCount", st.members.get(g.g("ID")).size()).s("TopicCount", topics).s("NewTopicCount", fresh);
		g.s("CategoryName", st.find("gcat", "Code", g.g("Category")) == null ? "" : st.find("gcat", "Code", g.g("Category")).g("Name"));
		return x.o("Group").f(g, GROUP);
	}

	private Rec topic(String id) {
		for (Rec t : st.topics)
			if (t.g("TopicId").equals(id))
				return t;
		throw new Err(3118, "该话题不存在");
	}

	private String topicPage(Rec t) {
		return st.base + "/wap/pages/group/topic.aspx?GroupId=" + t.g("GroupId") + "&TopicId=" + t.g("TopicId");
	}

	private void topic(Xml x, Rec t) {
		Rec g = st.find("group", "ID", t.g("GroupId")), u = st.user(t.g("UserName"));
		x.o("Topic").f(t, "TopicId,GroupId").e("GroupName", g.g("Name")).e("GroupLogo", g.g("Logo")).f(t, "UserName").e("NickName", u.g("NickName"));
		x.f(t, "Content,ReplyCount,LikeCount").e("LikeState", "N").f(t, "Time,Permission").o("PicList");
		for (Rec pic : t.sub("PicList"))
			x.o("pic").f(pic, "url,Size,PicDesc").c("pic");
		x.c("PicList").c("Topic");
	}

	// ---- shop ----

	private Rec ecStore(String id) {
		Rec s = st.find("ecstore", "StoreID", id);
		if (s == null)
			throw new Err(3119, "该店铺不存在");
		return s;
	}

	private Rec product(String id) {
		Rec pr = st.find("product", "ProductID", id);
		if (pr == null)
			throw new Err(3120, "该商品不存在");
		return pr;
	}

	private Rec stock(String product, String id) {
		for (Rec s : st.list("stock"))
			if (s.g("ProductID").equals(product) && s.g("StockID").equals(id))
				return s;
		throw new Err(3121, "请选择商品属性");
	}

	private Rec cartItem(Rec u, String id) {
		for (Rec i : u.sub("Cart"))
			if (i.g("ItemID").equals(id))
				return i;
		throw new Err(3122, "购物车中没有该商品");
	}

	/** Cart lines (or the buy-now line) with product, spec, price and stock filled in. */
	private List<Rec> items(Rec u, P p) {
		List<Rec> l = new ArrayList<Rec>();
		if (!p.g("ShoppingCarItemIds").isEmpty()) {
			for (Rec i : u.sub("Cart"))
				if (p.list("ShoppingCarItemIds").contains(i.g("ItemID")))
					l.add(line(i.g("ItemID"), i.g("ProductId"), i.g("StockId"), i.n("Count")));
		} else if (!p.g("ProductId").isEmpty())
			l.add(line("", p.g("ProductId"), p.g("StockID"), p.i("Count", 1)));
		return l;
	}

	private Rec line(String item, String product, String stock, int count) {
		Rec pr = product(product), s = stock(product, stock);
		StringBuilder spec = new StringBuilder();
		for (String kv : s.g("StockAttributes").split(";"))
			for (Rec a : st.list("attr"))
				if (a.g("ProductID").equals(product) && kv.startsWith(a.g("AttributeId") + ":"))
					for (String o : a.g("Options").split(","))
						if (o.split(":")[0].equals(kv.substring(kv.indexOf(':') + 1)))
							spec.append(spec.length() == 0 ? "" : " ").append(o.split(":")[1]);
		boolean ok = pr.g("IsEnable").equals("Y") && pr.g("IsSaleEnabled").equals("Y") && s.n("StockCount") >= count;
		return new Rec().s("ItemID", item).s("ProductId", product).s("StockId", stock).s("ProductName", pr.g("ProductName")).s("StockUnitName", spec)
				.s("MainPic", pr.g("MainPic")).s("Price", pr.g("Price")).s("OldPrice", pr.g("OldPrice")).s("Count", count)
				.s("Cost", money(pr.d("Price") * count)).s("RemainCount", s.n("StockCount")).s("isEnable", ok ? "Y" : "N").s("StoreID", pr.g("StoreID"));
	}

	/** Lines grouped by the name of their store, cart lines being filled in first. */
	private Map<String, List<Rec>> byStore(List<Rec> lines) {
		Map<String, List<Rec>> m = new LinkedHashMap<String, List<Rec>>();
		for (Rec i : lines) {
			Rec l = i.containsKey("StoreID") ? i : line(i.g("ItemID"), i.g("ProductId"), i.g("StockId"), i.n("Count"));
			m.computeIfAbsent(ecStore(l.g("StoreID")).g("Name"), k -> new ArrayList<Rec>()).add(l);
		}
		return m;
	}

	private double shipping(List<Rec> lines) {
		double s = 0;
		for (Rec i : lines)
			s = Math.max(s, product(i.g("ProductId")).d("ShipCosts"));
		return s;
	}

	/** A new order (not yet stored) of one store's lines. */
	private Rec order(Rec u, String store, List<Rec> lines, Rec address, P p) {
		double cost = 0, save = 0;
		int count = 0;
		for (Rec i : lines) {
			cost += i.d("Cost");
			save += (i.d("OldPrice") - i.d("Price")) * i.n("Count");
			count += i.n("Count");
		}
		String id = st.next();
		Rec s = ecStore(lines.get(0).g("StoreID"));
		Rec o = new Rec().s("ID", id).s("Code", java.time.LocalDate.now().toString().replace("-", "") + id).s("StoreName", store).s("UserName", u.g("UserName"))
				.s("CreateOn", State.now()).s("TotalCost", money(cost + shipping(lines))).s("TotalCount", count).s("Save", money(save))
				.s("ShippingCost", money(shipping(lines))).s("IsNeedInvoice", p.g("IsNeedInvoice").equals("Y") ? "Y" : "N").s("InvoiceType", p.g("InvoiceType"))
				.s("InvoiceTitle", p.g("InvoiceTitle")).s("InvoiceContent", p.g("InvoiceContent")).s("UsePoints", "N").s("UsePointsCost", "0.00")
				.s("Status", "WaitForPay").s("PayCode", "").s("PayChanel", "").s("PaidOn", "").s("ShippingCode", "").s("ShippingBy", "").s("Tel", s.g("TEL"))
				.s("ItemIds", p.g("ShoppingCarItemIds"));
		Rec a = new Rec();
		a.putAll(address);
		o.sub("Address").add(a);
		o.sub("Items").addAll(lines);
		return o;
	}

	private Rec order(Rec u, String id) {
		for (Rec o : st.orders)
			if (o.g("ID").equals(id) && o.g("UserName").equals(u.g("UserName")))
				return o;
		throw new Err(3123, "该订单不存在");
	}

	private Xml address(Xml x, Rec o) {
		return x.o("Address").f(o.sub("Address").get(0), ADDRESS).c("Address");
	}

	private Xml items(Xml x, Rec o) {
		x.o("Items");
		for (Rec i : o.sub("Items"))
			x.o("Item").f(i, ITEM + ",isEnable").c("Item");
		return x.c("Items");
	}

	private Rec defaultAddress(Rec u) {
		for (Rec a : u.sub("Addresses"))
			if (a.g("isDefault").equals("Y"))
				return a;
		throw new Err(3210, "您还没有设置默认收货地址");
	}

	private Rec address(Rec u, String id) {
		for (Rec a : u.sub("Addresses"))
			if (a.g("ID").equals(id))
				return a;
		throw new Err(3124, "该地址不存在");
	}

	void paid(String orderId, String chanel) {
		for (Rec o : st.orders)
			if (o.g("ID").equals(orderId) && o.g("Status").equals("WaitForPay"))
				o.s("Status", "WaitForShipping").s("PayCode", "P" + o.g("Code")).s("PayChanel", chanel).s("PaidOn", State.now());
	}

	void ship(String orderId) {
		for (Rec o : st.orders)
			if (o.g("ID").equals(orderId) && o.g("Status").equals("WaitForShipping"))
				o.s("Status", "WaitForReceive").s("ShippingBy", "示例快递").s("ShippingCode", "SF" + o.g("Code"));
	}

	// ---- helpers ----

	private static String ok(Xml x) {
		return x.e("Result", "OK").end();
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private static <T> List<T> page(List<T> l, P p) {
		int size = p.i("PageSize", 0), from = p.i("PageIndex", 0) * size;
		if (size <= 0)
			return l;
		return from >= l.size() ? new ArrayList<T>() : l.subList(from, Math.min(l.size(), from + size));
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c;
			try {
				c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			} catch (NumberFormatException e) {
				c = 0;
			}
			if (c != 0)
				return c;
		}
		return 0;
	}
}
