// Stand-in for the app's JSON server, which can't be had here: its state (in memory) and its actions.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Objects are kept as JSON with the keys of the app's entities. Stored relationships, entries,
 * comments and praises also hold the internal keys uid, bid and jid, which replies leave out.
 */
class Store {

	/** An action's failure; code is the reply's Result (see the app's BaseException). */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code) {
			super(code);
			this.code = code;
		}
	}

	private static final String[] PICS = { "jpg", "jpeg", "png", "gif" };

	private final Gson gson = new Gson();
	private final JsonObject seed;
	private final List<JsonObject> users = new ArrayList<JsonObject>();
	private final List<JsonObject> babies = new ArrayList<JsonObject>();
	private final List<JsonObject> rels = new ArrayList<JsonObject>();
	private final List<JsonObject> jours = new ArrayList<JsonObject>();
	private final List<JsonObject> comments = new ArrayList<JsonObject>();
	private final List<JsonObject> praises = new ArrayList<JsonObject>();
	private final List<JsonObject> suggestions = new ArrayList<JsonObject>();
	private final Map<String, Integer> codes = new HashMap<String, Integer>();
	final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<String, byte[]>(); // also read by GETs
	private int seq = 0;

	Store(JsonObject seed) {
		this.seed = seed;
		// the seed names the ads' pictures; paint a plain one for each
		for (JsonElement e : seed.getAsJsonArray("ads")) {
			String pic = s(e.getAsJsonObject(), "picUrl");
			if (pic != null && !pic.isEmpty()) {
				files.put(pic, picture(pic.hashCode()));
			}
		}
	}

	// ---- actions

	synchronized String act(String action, JsonObject account, String content) {
		JsonObject me = account(account);
		switch (action) {
		case "GetInfo":
			return json(info(area(content, true), null));
		case "GetWeather":
			return json(area(content, true));
		case "GetAds":
			return json(seed.get("ads"));
		case "GetConfigs":
			return json(seed.get("configs"));
		case "GetTags":
			return json(seed.get("tags"));
		case "GetNews":
			return json(seed.get("news"));
		case "Register":
			return json(userOut(register(obj(content))));
		case "Login":
			return json(userOut(loggedIn(me)));
		case "LoginGetInfo":
			loggedIn(me);
			JsonObject a = area(content, false);
			if (a == null) {
				a = o(me, "area") != null ? o(me, "area") : seed.getAsJsonArray("areas").get(0).getAsJsonObject();
			}
			return json(info(a, me));
		}
		if (me == null) {
			throw new Fail("E010");
		}
		switch (action) {
		case "GetUInfo":
			return json(userOut(me));
		case "UpdateUInfo":
			return json(userOut(updateUser(me, obj(content))));
		case "AddSuggestion":
			suggestions.add(make("uid", id(me), "content", content, "createTime", now()));
			return "";
		case "AddBaby":
			return json(shown(addBaby(me, obj(content))));
		case "GetBabies":
			return json(relsOut("uid", id(me)));
		case "GetBaby":
			return json(shown(member(me, num(content))));
		case "UpdateBaby":
			JsonObject ub = obj(content);
			put(creator(me, i(ub, "id")), ub, "nickname", "isFemale", "birthday");
			return "";
		case "GetBabyFriends":
			return json(relsOut("bid", i(member(me, num(content)), "bid")));
		case "GetInvitation":
			return code(member(me, i(me, "defaultBabyId")));
		case "addBabyFriend":
			Integer b = codes.get(content == null ? "" : content.trim());
			if (b == null) {
				throw new Fail("E015");
			}
			return json(babyOut(find(babies, b)));
		case "SetRelationship":
			join(me, obj(content));
			return "";
		case "SetDefaultBaby":
			JsonObject f = obj(content);
			member(me, i(f, "babyId"));
			me.addProperty("defaultBabyId", i(f, "babyId"));
			return json(paged(search(me, f), o(f, "page")));
		case "SeachJours":
			JsonObject sf = obj(content);
			return json(paged(search(me, sf), o(sf, "page")));
		case "GetJourSearchFactor":
			List<JsonObject> found = search(me, obj(content));
			return json(make("timeList", times(found, 0), "tagList", tagSums(found, 0)));
		case "GetJourTags":
			// factor.tagId carries a tag family (fId): all its tags with their counts
			JsonObject tf = obj(content);
			int fid = i(tf, "tagId");
			tf.remove("tagId");
			return json(make("timeList", new JsonArray(), "tagList", tagSums(search(me, tf), fid)));
		case "SeachPics":
			return json(photos(search(me, obj(content))));
		case "GetPicMonths":
			return json(times(withPhotos(search(me, obj(content))), 0));
		case "GetPicDays":
			return json(times(withPhotos(search(me, obj(content))), 1));
		case "GetJour":
			return json(jourOut(visible(me, num(content))));
		case "AddJour":
			return "" + addJour(me, obj(content));
		case "UpdateJour":
			updateJour(me, obj(content));
			return "";
		case "DelJour":
			JsonObject dead = written(me, num(content));
			jours.remove(dead);
			comments.removeIf(c -> l(c, "jid") == l(dead, "id"));
			praises.removeIf(p -> l(p, "jid") == l(dead, "id"));
			return "";
		case "AddJComment":
			JsonObject c = obj(content);
			JsonObject jc = visible(me, l(o(c, "jour"), "id"));
			comment(me, jc, i(c, "isText") == 1 ? 1 : 0, s(c, "content"), s(c, "audioUrl"));
			return "";
		case "AddJPraise":
			praise(me, visible(me, num(content)));
			return "";
		case "GetCommentPraises":
			long cpj = l(visible(me, num(content)), "id");
			return json(make("clist", withUsers(comments, cpj), "plist", withUsers(praises, cpj)));
		}
		throw new Fail("E999");
	}

	/** A multipart upload: text fields and files (file name, data). Returns the stored names. */
	synchronized List<String> upload(Map<String, String> fields, List<Map.Entry<String, byte[]>> parts) {
		JsonObject me = find(users, (int) num(fields.get("UserId")));
		if (me == null || !s(me, "password").equals(fields.get("UserPsd"))) {
			throw new Fail("E010");
		}
		int usefor = fields.get("usefor") == null ? 0 : (int) num(fields.get("usefor"));
		JsonObject target = null;
		if (usefor == 2) {
			target = creator(me, (int) num(fields.get("BId")));
		} else if (usefor == 3) {
			target = visible(me, num(fields.get("jourId")));
		} else if (usefor != 1) {
			target = written(me, num(fields.get("jourId")));
		}
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, byte[]> p : parts) {
			String ext = ext(p.getKey());
			String name = System.currentTimeMillis() + "" + (++seq) + (ext.isEmpty() ? "" : "." + ext);
			files.put(name, p.getValue());
			names.add(name);
			if (usefor == 1) {
				me.addProperty("portraitUrl", name);
			} else if (usefor == 2) {
				target.addProperty("portraitUrl", name);
			} else if (usefor == 3) {
				comment(me, target, 0, null, name);
			} else if (Arrays.asList(PICS).contains(ext)) {
				target.getAsJsonArray("photo").add(make("id", ++seq, "mUrl", name, "sUrl", name));
			} else {
				target.addProperty("mediaUrl", name);
			}
		}
		return names;
	}

	// ---- users and areas

	private JsonObject account(JsonObject account) {
		String name = s(account, "UserName");
		for (JsonObject u : users) {
			if (s(u, "name").equals(name) && s(u, "password").equals(s(account, "UserPsd"))) {
				return u;
			}
		}
		return null;
	}

	private JsonObject loggedIn(JsonObject me) {
		if (me == null) {
			throw new Fail("E018");
		}
		return me;
	}

	/** The seed area with that id; unknown: E020 when strict, else null. */
	private JsonObject area(String id, boolean strict) {
		for (JsonElement e : seed.getAsJsonArray("areas")) {
			if (id != null && id.trim().equals(s(e.getAsJsonObject(), "id"))) {
				return e.getAsJsonObject();
			}
		}
		if (strict) {
			throw new Fail("E020");
		}
		return null;
	}

	private JsonObject info(JsonObject area, JsonObject me) {
		JsonObject r = me == null ? null : rel(id(me), i(me, "defaultBabyId"));
		return make("user", me == null ? null : userOut(me), "defaultBaby", r == null ? null : shown(r), "area", area,
				"ads", seed.get("ads"), "configs", seed.get("configs"));
	}

	private JsonObject register(JsonObject u) {
		String name = s(u, "name") == null ? "" : s(u, "name").trim();
		if (name.isEmpty() || s(u, "password") == null) {
			throw new Fail("E999");
		}
		for (JsonObject x : users) {
			if (s(x, "name").equals(name)) {
				throw new Fail("E012");
			}
		}
		JsonObject n = make("id", ++seq, "name", name, "password", s(u, "password"), "nickname", name,
				"createTime", now(), "defaultBabyId", 0, "level", 1, "scores", 0);
		users.add(n);
		return updateUser(n, u);
	}

	private JsonObject updateUser(JsonObject me, JsonObject u) {
		put(me, u, "nickname", "isFemale", "email", "mobile", "portraitUrl");
		if (o(u, "area") != null) {
			me.add("area", area(s(o(u, "area"), "id"), true));
		}
		return me;
	}

	private JsonObject userOut(JsonObject u) {
		JsonObject out = u.deepCopy();
		out.remove("password");
		out.addProperty("jourNum", count(jours, "uid", id(u)));
		return out;
	}

	private JsonObject userBrief(JsonObject u) {
		JsonObject out = new JsonObject();
		put(out, u, "id", "nickname", "portraitUrl", "isFemale");
		return out;
	}

	// ---- babies and families

	private JsonObject addBaby(JsonObject me, JsonObject r) {
		JsonObject b = o(r, "baby") == null ? new JsonObject() : o(r, "baby");
		JsonObject baby = make("id", ++seq);
		put(baby, b, "nickname", "isFemale", "birthday");
		babies.add(baby);
		JsonObject rel = newRel(me, baby, r);
		rel.addProperty("isCreater", 1);
		return rel;
	}

	/** Adds me to the baby of r (isCreater 0) or updates my role there; it becomes my default. */
	private void join(JsonObject me, JsonObject r) {
		JsonObject baby = find(babies, i(o(r, "baby"), "id"));
		if (baby == null) {
			throw new Fail("E023");
		}
		JsonObject old = rel(id(me), id(baby));
		rels.remove(old);
		JsonObject rel = newRel(me, baby, r);
		rel.addProperty("isCreater", old == null ? 0 : i(old, "isCreater"));
	}

	private JsonObject newRel(JsonObject me, JsonObject baby, JsonObject r) {
		JsonObject rel = make("id", ++seq, "uid", id(me), "bid", id(baby));
		put(rel, r, "roleType", "roleName", "isFamily", "isParent");
		rels.add(rel);
		me.addProperty("defaultBabyId", id(baby));
		return rel;
	}

	private JsonObject rel(int uid, int bid) {
		for (JsonObject r : rels) {
			if (i(r, "uid") == uid && i(r, "bid") == bid) {
				return r;
			}
		}
		return null;
	}

	private JsonArray relsOut(String key, int value) {
		JsonArray out = new JsonArray();
		for (JsonObject r : rels) {
			if (i(r, key) == value) {
				out.add(shown(r));
			}
		}
		return out;
	}

	private JsonObject member(JsonObject me, long bid) {
		JsonObject r = rel(id(me), (int) bid);
		if (r == null) {
			throw new Fail("E023");
		}
		return r;
	}

	/** The baby, when me created it; else E023. */
	private JsonObject creator(JsonObject me, int bid) {
		if (i(member(me, bid), "isCreater") != 1) {
			throw new Fail("E023");
		}
		return find(babies, bid);
	}

	private String code(JsonObject r) {
		for (Map.Entry<String, Integer> e : codes.entrySet()) {
			if (e.getValue() == i(r, "bid")) {
				return e.getKey();
			}
		}
		String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		Random rnd = new Random();
		StringBuilder sb = new StringBuilder();
		while (sb.length() < 16) {
			sb.append(abc.charAt(rnd.nextInt(abc.length())));
		}
		codes.put(sb.toString(), i(r, "bid"));
		return sb.toString();
	}

	private JsonObject babyOut(JsonObject b) {
		JsonObject out = b.deepCopy();
		out.addProperty("recordNum", count(jours, "bid", id(b)));
		return out;
	}

	/** A stored relationship, entry, comment or praise as replies show it: with its user (and baby). */
	private JsonObject shown(JsonObject x) {
		JsonObject out = x.deepCopy();
		for (String k : new String[] { "uid", "bid", "jid" }) {
			out.remove(k);
		}
		out.add("user", userBrief(find(users, i(x, "uid"))));
		if (x.has("bid")) {
			out.add("baby", babyOut(find(babies, i(x, "bid"))));
		}
		return out;
	}

	// ---- journal entries

	private long addJour(JsonObject me, JsonObject j) {
		int bid = i(o(j, "baby"), "id");
		member(me, bid);
		JsonObject n = make("id", ++seq, "uid", id(me), "bid", bid, "createTime", now(), "photo", new JsonArray());
		jours.add(n);
		setJour(n, j);
		return l(n, "id");
	}

	private void updateJour(JsonObject me, JsonObject j) {
		JsonObject old = written(me, l(j, "id"));
		if (j.get("photo") instanceof JsonArray) {
			// photos not in the sent list were removed by the writer
			List<String> kept = new ArrayList<String>();
			for (JsonElement e : j.getAsJsonArray("photo")) {
				kept.add(s(e.getAsJsonObject(), "mUrl"));
				kept.add(s(e.getAsJsonObject(), "sUrl"));
			}
			for (Iterator<JsonElement> it = old.getAsJsonArray("photo").iterator(); it.hasNext();) {
				if (!kept.contains(s(it.next().getAsJsonObject(), "mUrl"))) {
					it.remove();
				}
			}
		}
		setJour(old, j);
	}

	private void setJour(JsonObject n, JsonObject j) {
		n.addProperty("type", i(j, "type"));
		n.addProperty("textDesp", s(j, "textDesp"));
		n.addProperty("jourWhen", when(s(j, "jourWhen")));
		n.addProperty("visibleRange", i(j, "visibleRange"));
		n.addProperty("mediaUrl", s(j, "mediaUrl"));
		n.remove("tag");
		for (JsonElement t : seed.getAsJsonArray("tags")) {
			if (o(j, "tag") != null && i(t.getAsJsonObject(), "id") == i(o(j, "tag"), "id")) {
				n.add("tag", t);
			}
		}
	}

	/** The entry, if me may see it: a family member, and the writer, or everyone (0), or a parent (-2). */
	private JsonObject visible(JsonObject me, long jid) {
		JsonObject j = find(jours, jid);
		JsonObject r = j == null ? null : rel(id(me), i(j, "bid"));
		int range = j == null ? 0 : i(j, "visibleRange");
		if (r == null || !(range == 0 || i(j, "uid") == id(me) || (range == -2 && i(r, "isParent") == 1))) {
			throw new Fail("E024");
		}
		return j;
	}

	private JsonObject written(JsonObject me, long jid) {
		JsonObject j = visible(me, jid);
		if (i(j, "uid") != id(me)) {
			throw new Fail("E024");
		}
		return j;
	}

	private void comment(JsonObject me, JsonObject j, int isText, String text, String audio) {
		comments.add(make("id", ++seq, "jid", l(j, "id"), "uid", id(me), "isText", isText, "content", text,
				"audioUrl", audio, "createTime", now()));
	}

	private void praise(JsonObject me, JsonObject j) {
		for (JsonObject p : praises) {
			if (l(p, "jid") == l(j, "id") && i(p, "uid") == id(me)) {
				throw new Fail("E025");
			}
		}
		praises.add(make("id", ++seq, "jid", l(j, "id"), "uid", id(me), "createTime", now()));
	}

	private JsonArray withUsers(List<JsonObject> list, long jid) {
		JsonArray out = new JsonArray();
		for (JsonObject x : list) {
			if (l(x, "jid") == jid) {
				out.add(shown(x));
			}
		}
		return out;
	}

	private JsonObject jourOut(JsonObject j) {
		JsonObject out = shown(j);
		out.addProperty("commentNum", count(comments, "jid", l(j, "id")));
		out.addProperty("praiseNum", count(praises, "jid", l(j, "id")));
		return out;
	}

	// ---- searches

	/** The baby's entries me may see that match the factor, newest jourWhen first. */
	private List<JsonObject> search(JsonObject me, JsonObject f) {
		member(me, i(f, "babyId"));
		JsonObject t = o(f, "time");
		String word = s(f, "word");
		String from = day(s(f, "fromDateStr"));
		String to = day(s(f, "toDateStr"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject j : jours) {
			String w = s(j, "jourWhen");
			String text = s(j, "textDesp") == null ? "" : s(j, "textDesp");
			if (i(j, "bid") != i(f, "babyId") || (t != null && !inTime(t, w))
					|| (word != null && !text.contains(word))
					|| (from != null && w.substring(0, 10).compareTo(from) < 0)
					|| (to != null && w.substring(0, 10).compareTo(to) > 0)
					|| (i(f, "tagId") > 0 && i(o(j, "tag"), "id") != i(f, "tagId"))) {
				continue;
			}
			try {
				list.add(visible(me, l(j, "id")));
			} catch (Fail hidden) {
			}
		}
		list.sort((a, b) -> {
			int c = s(b, "jourWhen").compareTo(s(a, "jourWhen"));
			return c != 0 ? c : Long.compare(l(b, "id"), l(a, "id"));
		});
		return list;
	}

	private static boolean inTime(JsonObject t, String w) {
		int y = Integer.parseInt(w.substring(0, 4));
		int m = Integer.parseInt(w.substring(5, 7));
		int d = Integer.parseInt(w.substring(8, 10));
		int type = i(t, "type");
		return y == i(t, "year") && (type == 2 || m == i(t, "month")) && (type != 1 || d == i(t, "day"));
	}

	private JsonObject paged(List<JsonObject> list, JsonObject page) {
		int size = i(page, "pageSize") > 0 ? i(page, "pageSize") : 10;
		int num = Math.max(1, page == null ? 1 : i(page, "pageNum"));
		JsonArray items = new JsonArray();
		for (int k = (num - 1) * size; k < Math.min(list.size(), num * size); k++) {
			items.add(jourOut(list.get(k)));
		}
		return make("list", items, "page", make("pageNum", num, "pageSize", size, "totalCount", list.size(),
				"totalPageCount", (list.size() + size - 1) / size));
	}

	/** PhotoTimes of the entries' months (type 0) or days (type 1), in the list's order. */
	private static JsonArray times(List<JsonObject> list, int type) {
		Map<String, JsonObject> seen = new LinkedHashMap<String, JsonObject>();
		for (JsonObject j : list) {
			String w = s(j, "jourWhen");
			String key = w.substring(0, type == 1 ? 10 : 7);
			if (!seen.containsKey(key)) {
				seen.put(key, make("type", type, "year", Integer.parseInt(w.substring(0, 4)), "month",
						Integer.parseInt(w.substring(5, 7)), "day", type == 1 ? Integer.parseInt(w.substring(8, 10)) : 0));
			}
		}
		JsonArray out = new JsonArray();
		seen.values().forEach(out::add);
		return out;
	}

	private static List<JsonObject> withPhotos(List<JsonObject> list) {
		list.removeIf(j -> j.getAsJsonArray("photo").size() == 0);
		return list;
	}

	private static JsonArray photos(List<JsonObject> list) {
		JsonArray out = new JsonArray();
		for (JsonObject j : list) {
			for (JsonElement e : j.getAsJsonArray("photo")) {
				JsonObject p = e.getAsJsonObject().deepCopy();
				p.addProperty("photoWhen", s(j, "jourWhen").substring(0, 10));
				p.addProperty("index", out.size());
				out.add(p);
			}
		}
		return out;
	}

	/** TagSums over the entries: every tag of family fid, or (fid 0) the tags in use. */
	private JsonArray tagSums(List<JsonObject> list, int fid) {
		JsonArray sums = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("tags")) {
			JsonObject sum = e.getAsJsonObject().deepCopy();
			int n = 0;
			for (JsonObject j : list) {
				n += i(o(j, "tag"), "id") == i(sum, "id") ? 1 : 0;
			}
			sum.addProperty("sum", n);
			if (fid == 0 ? n > 0 : i(sum, "fId") == fid) {
				sums.add(sum);
			}
		}
		return sums;
	}

	// ---- helpers

	/** An object from key, value pairs (values: JSON, numbers, text or null). */
	private static JsonObject make(Object... kv) {
		JsonObject o = new JsonObject();
		for (int k = 0; k < kv.length; k += 2) {
			Object v = kv[k + 1];
			o.add((String) kv[k], v instanceof JsonElement ? (JsonElement) v : v instanceof Number
					? new JsonPrimitive((Number) v) : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
		}
		return o;
	}

	/** Copies the keys that from holds (not null) to to. */
	private static void put(JsonObject to, JsonObject from, String... keys) {
		for (String k : keys) {
			if (from != null && from.has(k) && !from.get(k).isJsonNull()) {
				to.add(k, from.get(k));
			}
		}
	}

	private String json(JsonElement e) {
		return gson.toJson(e);
	}

	private static JsonObject obj(String content) {
		try {
			return JsonParser.parseString(content).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Fail("E999");
		}
	}

	private static long num(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (RuntimeException e) {
			throw new Fail("E999");
		}
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static int i(JsonObject o, String k) {
		return (int) l(o, k);
	}

	static long l(JsonObject o, String k) {
		String v = s(o, k);
		return v == null || v.isEmpty() ? 0 : (long) Double.parseDouble(v);
	}

	static JsonObject o(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
	}

	private static int id(JsonObject o) {
		return i(o, "id");
	}

	private static JsonObject find(List<JsonObject> list, long id) {
		for (JsonObject x : list) {
			if (l(x, "id") == id) {
				return x;
			}
		}
		return null;
	}

	private static int count(List<JsonObject> list, String k, long v) {
		int n = 0;
		for (JsonObject x : list) {
			if (l(x, k) == v) {
				n++;
			}
		}
		return n;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A date or date-time as "yyyy-MM-dd HH:mm:ss"; now when missing or unreadable. */
	private static String when(String text) {
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat(f).parse(text.trim()));
			} catch (Exception e) {
			}
		}
		return now();
	}

	/** A date as "yyyy-MM-dd"; null when missing or unreadable. */
	private static String day(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-MM-dd").parse(text.trim()));
		} catch (Exception e) {
			return null;
		}
	}

	static String ext(String file) {
		String ext = file.substring(file.lastIndexOf('.') + 1).toLowerCase();
		return file.contains(".") && ext.matches("[a-z0-9]{1,5}") ? ext : "";
	}

	private static byte[] picture(int seed) {
		try {
			BufferedImage img = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(new Color(0x808080 | (seed & 0x7f7f7f)));
			g.fillRect(0, 0, 480, 320);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
