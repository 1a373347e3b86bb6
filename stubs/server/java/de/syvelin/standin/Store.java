/*
 * Stand-in for the shop's web service (test/dev only, not shipped with the app):
 * the state and the endpoints behind StandInServer. The catalog is read from catalog.json;
 * users, tokens, purchases (Buy records), reading states and likes live in memory.
 *
 * No payment can be made here: Buy records only products whose first price is 0, and the old
 * shop's checkout only items of price 0; paid ones are refused.
 */
package de.syvelin.standin;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.syvelin.standin.StandInServer.Request;
import de.syvelin.standin.StandInServer.Response;

/**
 * Routes each request by its first path segment. WRAPv0.9 issues access tokens, tracker keeps
 * posted JSON payloads, and Content serves generated files. StoreService, ShopService and
 * VelaStoreService go to service(), and any other segment is tried as an old XML page call. handle
 * is synchronized, so users, tokens, buys, reading states and ratings are changed by one request
 * at a time. In service(), every operation after the first switch needs the user that the
 * Authorization header's access_token maps to in tokens. The counters the app reads add the
 * in-memory state to the catalog's figures: Likes adds liked ratings, while Download and
 * NrSoldDuringPeriod add Buy records.
 */
final class Store {
	private static final String[] STRINGS = { "Age", "Author", "Coloring", "CoverArtist", "Description", "Drawings",
			"Inking", "Language", "MarketID", "OriginalTitle", "Publisher", "Serie", "Subtitle", "Teaser", "Textadaption",
			"Title", "Translator" };
	private static final String[] INTS = { "ID", "Download", "LastReadPage", "LastReadPanel", "LastTimeRead", "LastUpdate",
			"Likes", "NrSoldDuringPeriod", "Pages", "PublisherId", "RateCount", "ReleaseDate", "SerieId",
			"SeriesCurrentParts", "SeriesTotalParts", "Version" };
	private static final String[] BOOLS = { "Direction", "FlatAllowed", "HasFear", "HasSex", "HasSounds", "HasViolence",
			"IsColored", "IsLocked", "IsPhysical", "IsTrail", "NeedsAgeVerification", "Rated" };
	private static final String[] ARRAYS = { "AssociatedComics", "AssociatedProducts", "Genres", "PartsOfMultipartComic",
			"PhysicalExtensionSet", "PriceList", "TerritoryExceptions", "VideoUrls" };
	/** Catalog fields only the server uses. */
	private static final List<String> SERVER_ONLY = List.of("Trial", "Featured", "Color");
	private static final String[] PROFILE = { "AgeVerifyStatus", "AllowAppBuy", "AppBuyMethodId", "AppBuyPayLoad", "Birthday",
			"City", "Country", "Firstname", "Gender", "Lastname", "Newsletter", "Nickname", "Street", "Title", "Zipcode" };
	private static final Pattern TOKEN = Pattern.compile("access_token=\"?([^\"]*)\"?");

	static final class User {
		int id;
		String email, password, language = "DE", forename = "", name = "", accountNr = "", accountBlz = "";
		boolean locked;
		long modifiedOn;
		final Map<String, Object> profile = new LinkedHashMap<>();
	}

	static final class Buy {
		int id, userId, productId;
		long date;
		String type, currency;
		double price;
	}

	private final long lastUpdate;
	private final List<Map<String, Object>> products = new ArrayList<>();
	private final List<Map<String, Object>> genres, territories;
	private final Map<String, Object> texts;
	private final List<Map<String, Object>> shopItems;
	private final List<String> shopBought = new ArrayList<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Integer> tokens = new HashMap<>();
	private final List<Buy> buys = new ArrayList<>();
	private final Map<String, int[]> reading = new HashMap<>();
	private final Map<Integer, Map<Integer, Boolean>> ratings = new HashMap<>();
	private final List<Object> tracked = new ArrayList<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextUser = 1, nextBuy = 1;

	@SuppressWarnings("unchecked")
	Store(File catalog) throws IOException {
		Map<String, Object> c = Json.parseObject(Files.readString(catalog.toPath()));
		lastUpdate = ((Number) c.get("LastUpdate")).longValue();
		for (Object o : (List<Object>) c.get("Products"))
			products.add((Map<String, Object>) o);
		genres = (List<Map<String, Object>>) (List<?>) c.get("Genres");
		territories = (List<Map<String, Object>>) (List<?>) c.get("Territories");
		texts = (Map<String, Object>) c.get("Texts");
		shopItems = (List<Map<String, Object>>) (List<?>) c.get("ShopItems");
	}

	static Response error(int status, int code, String message) {
		return Response.json(status, map("ErrorCode", code, "Message", message));
	}

	private static Response ok(Object... kv) {
		Map<String, Object> m = map("ErrorCode", 0);
		m.putAll(map(kv));
		return Response.json(200, m);
	}

	synchronized Response handle(Request r) {
		String[] s = r.path.replaceAll("^/+", "").split("/");
		String svc = s[0], op = s.length > 1 ? s[1] : "", arg = s.length > 2 ? decode(s[2]) : null;
		switch (svc) {
		case "WRAPv0.9":
			return token(r);
		case "tracker":
			return tracker(r);
		case "Content":
			return content(s);
		case "ProductService":
			if (op.equals("QueryProductDetails")) {
				Map<String, Object> p = product(num(arg));
				return p == null ? error(404, 2, "No such product") : ok("Product", out(r, p, null));
			}
			break;
		case "StoreService":
		case "ShopService":
		case "VelaStoreService":
			return service(r, op, arg);
		default:
			Response x = oldXml(r, svc, op);
			if (x != null)
				return x;
		}
		return error(404, 404, "Unknown path " + r.path);
	}

	private Response service(Request r, String op, String arg) {
		switch (op) {
		case "QueryProducts":
			return ok("Products", list(r, publisher(arg), null));
		case "QueryNewProducts": {
			List<Map<String, Object>> l = publisher(arg);
			l.sort(Comparator.comparingLong((Map<String, Object> p) -> num(p.get("ReleaseDate"))).reversed());
			return ok("Products", list(r, l.subList(0, Math.min(20, l.size())), null));
		}
		case "QueryTopDownloadProducts":
			return ok("Products", list(r, top(publisher(arg), "Download"), null));
		case "QueryTopRatingProducts":
			return ok("Products", list(r, top(publisher(arg), "Likes"), null));
		case "QueryFeatureProducts": {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> p : publisher(arg))
				if (Boolean.TRUE.equals(p.get("Featured"))) {
					Map<String, Object> o = out(r, p, null);
					List<Object> images = new ArrayList<>();
					for (String size : new String[] { "720x270", "594x368", "219x125" })
						images.add(map("Type", "FeatureDE" + size, "URL", url(r, p, "feature" + size + ".png")));
					o.put("Images", images);
					l.add(o);
				}
			return ok("Products", l);
		}
		case "QueryProductDetails": {
			Map<String, Object> p = product(num(arg));
			if (p == null)
				return error(404, 2, "No such product");
			List<Map<String, Object>> l = new ArrayList<>();
			l.add(p);
			for (Object id : (List<?>) p.getOrDefault("AssociatedProducts", List.of()))
				if (product(num(id)) != null)
					l.add(product(num(id)));
			return ok("Products", list(r, l, null));
		}
		case "QueryProductsVersions": {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> p : publisher(arg))
				l.add(map("ID", p.get("ID"), "Version", p.getOrDefault("Version", 1L), "LastUpdate",
						p.getOrDefault("LastUpdate", lastUpdate), "NrSoldDuringPeriod", sold(p), "HasSpecialMarket", false));
			return ok("Products", map("LastUpdate", lastUpdate, "List", l));
		}
		case "QueryGenres": {
			String lang = arg == null ? "EN" : arg.toUpperCase(Locale.ROOT);
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> g : genres)
				l.add(map("ID", g.get("ID"), "Title", genreTitle(g, lang)));
			return ok("Genres", l);
		}
		case "QueryTerritories":
			return ok("Territories", territories);
		case "LoadProductTrial":
			return load(r, product(num(arg)), true);
		case "Register":
			return register(r);
		case "Deregister":
			return deregister(r);
		case "ChangeProfile":
			return changeProfile(r);
		case "LoginUser":
		case "AddNewUser":
		case "CheckoutShopItem":
		case "GetTextByAppByTyp":
			return oldShop(op, body(r));
		case "ResetPassword": {
			User u = users.get(key(r.text().trim()));
			return u == null ? error(200, 1, "Unknown email") : ok("Message", "A reset mail would be sent now");
		}
		default:
		}
		// everything below needs the token's user
		User u = user(r);
		if (u == null)
			return error(401, 401, "Unauthorized");
		switch (op) {
		case "Login":
			return ok("User", map("Email", u.email, "IsDeleted", "false", "IsLocked", String.valueOf(u.locked), "Language",
					u.language, "Password", u.password, "Registration", "true"));
		case "QueryBoughtProducts": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> p : products)
				if (owns(u, num(p.get("ID"))))
					l.add(p);
			return ok("BoughtProducts", list(r, l, u).get("List"));
		}
		case "LoadProduct": {
			Map<String, Object> p = product(num(arg));
			if (p == null)
				return error(404, 2, "No such product");
			return owns(u, num(arg)) ? load(r, p, false) : error(200, 5, "Product not bought");
		}
		case "Buy":
			return buy(u, body(r));
		case "QueryUserProfile":
			return ok("Userprofile", profile(u));
		case "UpdateUserProfile": {
			// the app sends its whole profile, leaving out empty and false fields: those go back to their defaults
			Map<String, Object> b = body(r);
			u.profile.clear();
			for (String k : PROFILE)
				if (b.containsKey(k))
					u.profile.put(k, b.get(k));
			u.modifiedOn = now();
			return ok();
		}
		case "ChangePassword": {
			Map<String, Object> b = body(r);
			if (!u.email.equalsIgnoreCase(str(b.get("EmailAddress"))) || !u.password.equals(str(b.get("OldPassword")))
					|| str(b.get("NewPassword")).isEmpty())
				return error(200, 3, "Old password or email wrong");
			u.password = str(b.get("NewPassword"));
			return ok();
		}
		case "QueryTransactionLog": {
			Map<String, Object> b = body(r);
			long from = num(b.getOrDefault("FromDate", 0L)), to = num(b.getOrDefault("ToDate", Long.MAX_VALUE));
			List<Object> l = new ArrayList<>();
			for (Buy t : buys)
				if (t.userId == u.id && t.date >= from && t.date <= to)
					l.add(map("ID", t.id, "Country", "DE", "Currency", t.currency, "Date", t.date, "EURPrice", t.price,
							"NumberOf", 1, "Platform", "Android", "Price", t.price, "ProdExtID", 0, "ProductID", t.productId,
							"PublisherID", product(t.productId).get("PublisherId"), "Receipt", "", "SetNumber", 0, "Tax", 0,
							"Type", t.type, "UserID", t.userId));
			return ok("CustomerTransactions", l);
		}
		case "SaveReadingState": {
			Map<String, Object> b = body(r);
			int id = (int) num(b.get("ProductID"));
			if (product(id) == null)
				return error(404, 2, "No such product");
			reading.put(u.id + ":" + id, new int[] { (int) num(b.get("LastReadPage")), (int) num(b.get("LastReadPanel")) });
			return ok();
		}
		case "LoadReadingState": {
			int[] st = reading.get(u.id + ":" + num(arg));
			return st == null ? ok() : ok("ReadingState", map("ProductID", num(arg), "LastReadPage", st[0], "LastReadPanel", st[1]));
		}
		case "RateProduct": {
			Map<String, Object> b = body(r);
			int id = (int) num(b.get("ProductID"));
			if (product(id) == null)
				return error(404, 2, "No such product");
			ratings.computeIfAbsent(id, k -> new HashMap<>()).put(u.id, Boolean.parseBoolean(str(b.get("Like"))));
			return ok("Likes", likes(product(id)));
		}
		default:
			return error(404, 404, "Unknown operation " + op);
		}
	}

	// ---- users and tokens

	private Response token(Request r) {
		Map<String, String> f = new HashMap<>();
		for (String kv : r.text().split("&")) {
			int e = kv.indexOf('=');
			if (e > 0)
				f.put(decode(kv.substring(0, e)), decode(kv.substring(e + 1)));
		}
		User u = users.get(key(f.get("wrap_name")));
		if (u == null || !u.password.equals(f.get("wrap_password")))
			return Response.text(401, "text/plain", "Error:Code:401:SubCode:T0:Detail:wrong email or password");
		byte[] b = new byte[24];
		random.nextBytes(b);
		String t = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
		tokens.put(t, u.id);
		// The reply names a fixed expiry of 3600 seconds, but the token stays in tokens until
		// Deregister removes that user's tokens, so it never expires here.
		return Response.text(200, "application/x-www-form-urlencoded",
				"wrap_access_token=" + URLEncoder.encode(t, StandardCharsets.UTF_8) + "&wrap_access_token_expires_in=3600");
	}

	private User user(Request r) {
		String h = r.header("authorization");
		if (h == null)
			return null;
		Matcher m = TOKEN.matcher(h);
		Integer id = m.find() ? tokens.get(m.group(1)) : null;
		return id == null ? null : byId(id);
	}

	private User byId(int id) {
		for (User u : users.values())
			if (u.id == id)
				return u;
		return null;
	}

	private static String key(String email) {
		return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
	}

	private User newUser(String email, String password) {
		User u = new User();
		u.id = nextUser++;
		u.email = email.trim();
		u.password = password;
		u.modifiedOn = now();
		users.put(key(email), u);
		return u;
	}

	private Response register(Request r) {
		Map<String, Object> b = body(r);
		String email = str(b.get("Email")), pw = str(b.get("Password"));
		if (!email.contains("@") || pw.isEmpty())
			return error(200, 1, "Email and password needed");
		if (users.containsKey(key(email)))
			return error(200, 2, "This address is already registered");
		User u = newUser(email, pw);
		if (!str(b.get("Language")).isEmpty())
			u.language = str(b.get("Language"));
		return ok("User", map("ID", u.id, "Email", u.email, "Language", u.language, "Registration", "true", "IsLocked", "false",
				"CreatedApp", str(b.get("CreatedApp")), "CreatedDevice", str(b.get("CreatedDevice")), "CreatedPlatform",
				str(b.get("CreatedPlatform"))));
	}

	private Response deregister(Request r) {
		Map<String, Object> b = body(r);
		User byToken = user(r), u = users.get(key(str(b.get("Email"))));
		if (r.header("authorization") != null && byToken == null)
			return error(401, 401, "Unauthorized");
		if (u == null || (byToken != u && !u.password.equals(str(b.get("Password")))))
			return error(200, 1, "Unknown user or wrong password");
		users.remove(key(u.email));
		tokens.values().removeIf(id -> id == u.id);
		buys.removeIf(t -> t.userId == u.id);
		shopBought.removeIf(k -> k.startsWith(u.id + ":"));
		reading.keySet().removeIf(k -> k.startsWith(u.id + ":"));
		for (Map<Integer, Boolean> m : ratings.values())
			m.remove(u.id);
		return ok();
	}

	private Response changeProfile(Request r) {
		Map<String, Object> b = body(r);
		User u = users.get(key(str(b.get("Email"))));
		if (u == null || !u.password.equals(str(b.get("Password"))))
			return error(200, 1, "Unknown user or wrong password");
		return ok("Userprofile", profile(u));
	}

	private Map<String, Object> profile(User u) {
		Map<String, Object> m = map("AgeVerifyStatus", 0, "AllowAppBuy", false, "AppBuyMethodId", 0, "AppBuyPayLoad", "",
				"Birthday", "", "City", "", "Country", "", "Firstname", u.forename, "Gender", "", "ID", u.id, "Lastname",
				u.name, "ModifiedOn", u.modifiedOn, "Newsletter", false, "Nickname", "", "Street", "", "Title", "",
				"UserId", u.id, "Zipcode", "");
		m.putAll(u.profile);
		return m;
	}

	// ---- purchases

	private boolean owns(User u, long productId) {
		for (Buy t : buys)
			if (t.userId == u.id && t.productId == productId)
				return true;
		return false;
	}

	private static boolean free(Map<String, Object> p) {
		List<?> prices = (List<?>) p.get("PriceList");
		return prices == null || prices.isEmpty() || ((Number) ((Map<?, ?>) prices.get(0)).get("Value")).doubleValue() == 0;
	}

	/** Records a Buy for a free product; a paid one cannot be paid here. */
	private Response buy(User u, Map<String, Object> b) {
		Map<String, Object> p = product(num(b.get("ProductID")));
		if (p == null)
			return error(200, 2, "No such product");
		if (!free(p))
			return error(200, 4, "Payment could not be verified");
		if (!owns(u, num(p.get("ID")))) {
			Buy t = new Buy();
			t.id = nextBuy++;
			t.userId = u.id;
			t.productId = (int) num(p.get("ID"));
			t.date = now();
			t.type = str(b.getOrDefault("TransactionType", "AndroidMarketplace"));
			t.currency = "EUR";
			buys.add(t);
		}
		return ok();
	}

	private long sold(Map<String, Object> p) {
		long n = 0;
		for (Buy t : buys)
			if (t.productId == num(p.get("ID")))
				n++;
		return n;
	}

	private long likes(Map<String, Object> p) {
		long n = num(p.getOrDefault("Likes", 0L));
		for (Boolean b : ratings.getOrDefault((int) num(p.get("ID")), Map.of()).values())
			if (b)
				n++;
		return n;
	}

	// ---- catalog

	private Map<String, Object> product(long id) {
		for (Map<String, Object> p : products)
			if (num(p.get("ID")) == id)
				return p;
		return null;
	}

	private List<Map<String, Object>> publisher(String pub) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> p : products)
			if (pub == null || pub.equals("0") || String.valueOf(p.get("PublisherId")).equals(pub))
				l.add(p);
		return l;
	}

	private List<Map<String, Object>> top(List<Map<String, Object>> l, String by) {
		l.sort(Comparator.comparingLong((Map<String, Object> p) -> by.equals("Likes") ? likes(p)
				: num(p.getOrDefault("Download", 0L)) + sold(p)).reversed());
		return l.subList(0, Math.min(20, l.size()));
	}

	private Map<String, Object> list(Request r, List<Map<String, Object>> l, User u) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> p : l)
			out.add(out(r, p, u));
		return map("LastUpdate", String.valueOf(lastUpdate), "List", out);
	}

	/** The product as the app reads it: every field present, URLs and counters filled in. */
	private Map<String, Object> out(Request r, Map<String, Object> p, User u) {
		Map<String, Object> o = new LinkedHashMap<>(p);
		SERVER_ONLY.forEach(o::remove);
		for (String k : STRINGS)
			o.putIfAbsent(k, "");
		for (String k : INTS)
			o.putIfAbsent(k, 0L);
		for (String k : BOOLS)
			o.putIfAbsent(k, false);
		for (String k : ARRAYS)
			o.putIfAbsent(k, new ArrayList<>());
		long id = num(p.get("ID"));
		o.put("CoverURL", url(r, p, "cover.png"));
		o.put("CoverThumbURL", url(r, p, "coverthumb.png"));
		o.put("Likes", likes(p));
		o.put("RateCount", num(o.get("RateCount")) + ratings.getOrDefault((int) id, Map.of()).size());
		o.put("Download", num(o.get("Download")) + sold(p));
		o.put("NrSoldDuringPeriod", sold(p));
		List<Object> series = new ArrayList<>();
		for (Map<String, Object> q : products)
			if (q != p && num(q.get("SerieId")) != 0 && num(q.get("SerieId")) == num(p.get("SerieId")))
				series.add(map("ID", q.get("ID"), "Subtitle", str(q.get("Subtitle")), "Title", str(q.get("Title"))));
		o.put("AssociatedComics", series);
		if (u != null) {
			o.put("Rated", Boolean.TRUE.equals(ratings.getOrDefault((int) id, Map.of()).get(u.id)));
			int[] st = reading.get(u.id + ":" + id);
			if (st != null) {
				o.put("LastReadPage", st[0]);
				o.put("LastReadPanel", st[1]);
			}
		}
		return o;
	}

	private String url(Request r, Map<String, Object> p, String file) {
		return r.base() + "Content/" + p.get("ID") + "/" + file;
	}

	private String genreTitle(Map<String, Object> g, String lang) {
		Map<?, ?> t = (Map<?, ?>) g.get("Title");
		Object s = t.get(lang);
		return str(s != null ? s : t.get("EN"));
	}

	private String genreNames(Map<String, Object> p) {
		StringBuilder b = new StringBuilder();
		for (Object id : (List<?>) p.getOrDefault("Genres", List.of()))
			for (Map<String, Object> g : genres)
				if (num(g.get("ID")) == num(id))
					b.append(b.length() > 0 ? ", " : "").append(genreTitle(g, "DE"));
		return b.toString();
	}

	// ---- content

	private static int pages(Map<String, Object> p) {
		return (int) Math.max(1, num(p.getOrDefault("Pages", 1L)));
	}

	/** LoadProduct / LoadProductTrial: where the page list, pages, thumbs and sounds lie. A trial names the first five pages (parseTextTrial keeps those and the free page 0). */
	private Response load(Request r, Map<String, Object> p, boolean trial) {
		if (p == null)
			return error(404, 2, "No such product");
		if (trial && !Boolean.TRUE.equals(p.get("Trial")))
			return error(200, 6, "This product has no trial");
		List<Object> text = List.of(map("URL", url(r, p, "comicexport"))), img = new ArrayList<>(), th = new ArrayList<>(),
				snd = new ArrayList<>();
		for (int i = 0; i < pages(p); i++)
			if (!trial || i < 5) {
				img.add(map("URL", url(r, p, "image_" + i + ".png"), "Index", i));
				th.add(map("URL", url(r, p, "thumb_" + i + ".png"), "Index", i));
			}
		if (Boolean.TRUE.equals(p.get("HasSounds")))
			snd.add(map("URL", url(r, p, "sound_0.wav"), "Index", 0));
		return ok("LoadProduct", map("MarketID", str(p.get("MarketID")), "ProductID", p.get("ID"), "Version",
				p.getOrDefault("Version", 1L), "TextfileURLs", text, "ImageURLs", img, "ThumbnailURLs", th, "SoundURLs", snd));
	}

	/** GET /Content/<id>/<file>: the files named by LoadProduct and the store images. */
	private Response content(String[] s) {
		Map<String, Object> p = s.length == 3 ? product(num(s[1])) : null;
		if (p == null)
			return error(404, 2, "No such file");
		String f = s[2];
		byte[] b = files.get(s[1] + "/" + f);
		// Each file is made on its first request and then served from files for as long as the
		// process runs.
		if (b == null) {
			Matcher m = Pattern.compile("(image|thumb)_(\\d+)\\.png|sound_0\\.wav|comicexport|cover\\.png|coverthumb\\.png"
					+ "|feature(720|594|219)x(270|368|125)\\.png").matcher(f);
			if (!m.matches())
				return error(404, 2, "No such file");
			int n = m.group(2) == null ? -1 : Integer.parseInt(m.group(2));
			if (n >= pages(p))
				return error(404, 2, "No such page");
			if (n >= 0)
				b = m.group(1).equals("image") ? Media.png(Media.page(p, n), Media.PAGE_W, Media.PAGE_H)
						: Media.png(Media.page(p, n), Media.PAGE_W / 4, Media.PAGE_H / 4);
			else if (f.equals("sound_0.wav"))
				b = Media.wav();
			else if (f.equals("comicexport"))
				b = Media.comicExport(p, pages(p), genreNames(p)).getBytes(StandardCharsets.UTF_8);
			else if (m.group(3) != null)
				b = Media.png(Media.sub(p), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
			else
				b = f.equals("cover.png") ? Media.png(Media.main(p), 240, 360) : Media.png(Media.main(p), 80, 120);
			files.put(s[1] + "/" + f, b);
		}
		String type = f.endsWith(".png") ? "image/png" : f.endsWith(".wav") ? "audio/wav" : "text/plain";
		return new Response(200, type, b);
	}

	// ---- tracker

	private Response tracker(Request r) {
		for (String kv : r.text().split("&"))
			if (kv.startsWith("payload=")) {
				tracked.add(Json.parse(decode(kv.substring(8))));
				return ok("Tracked", tracked.size());
			}
		return error(400, 1, "payload missing");
	}

	// ---- old XML page service

	private Response oldXml(Request r, String op, String arg) {
		String[] a = decode(arg).split("_");
		Map<String, Object> p = a[0].matches("\\d+") ? product(Long.parseLong(a[0])) : null;
		int page = a.length > 1 && a[1].matches("\\d+") ? Integer.parseInt(a[1]) : -1;
		String xml;
		switch (op) {
		case "GetHPanel":
			if (page >= 0 || !a[0].matches("\\d+"))
				return null;
			xml = Media.panelsXml(Integer.parseInt(a[0]));
			break;
		case "GetBookInfo":
		case "GetPages":
		case "GetPublisher":
			if (p == null)
				return error(404, 2, "No such book");
			xml = op.equals("GetBookInfo") ? Media.bookXml(p, genreNames(p))
					: op.equals("GetPages") ? Media.pagesXml(p, pages(p)) : Media.publisherXml(p);
			break;
		case "getpagebloburl":
		case "getminipagebloburl":
		case "GetPageImageByPageNr":
		case "GetImageMiniByPageNr":
		case "GetPicturePartJson":
			if (p == null || page < 0 || page >= pages(p))
				return error(404, 2, "No such page");
			boolean mini = op.startsWith("getmini") || op.startsWith("GetImageMini");
			String name = (mini ? "thumb_" : "image_") + page + ".png";
			if (op.endsWith("bloburl")) {
				xml = Media.stringXml(url(r, p, name));
				break;
			}
			byte[] img = content(new String[] { "Content", String.valueOf(p.get("ID")), name }).body;
			if (op.equals("GetPicturePartJson")) {
				if (a.length < 4)
					return error(400, 1, "Expected <book>_<page>_<part>_<max>");
				// <book>_<page>_<part>_<max>: part of max+1 equal slices of the image's Base64 text
				String all = Base64.getEncoder().encodeToString(img);
				int part = Integer.parseInt(a[2]), max = Integer.parseInt(a[3]), len = (all.length() + max) / (max + 1);
				String slice = all.substring(Math.min(all.length(), part * len), Math.min(all.length(), (part + 1) * len));
				return Response.json(200, map("part", slice));
			}
			xml = Media.imageXml(name, img);
			break;
		default:
			return null;
		}
		return Response.text(200, "text/xml", xml);
	}

	// ---- the old shop (ShopConnection): ShopService/LoginUser, AddNewUser, CheckoutShopItem, GetTextByAppByTyp

	private Response oldShop(String op, Map<String, Object> b) {
		switch (op) {
		case "LoginUser": {
			User u = users.get(key(str(b.get("EMail"))));
			if (u == null || !u.password.equals(md5(str(b.get("Password")))))
				return error(401, 1, "Wrong email or password");
			return ok("User", shopUser(u));
		}
		case "AddNewUser": {
			String email = str(b.get("EMail")), pw = str(b.get("Password"));
			if (!email.contains("@") || pw.isEmpty())
				return error(200, 1, "Email and password needed");
			if (users.containsKey(key(email)))
				return error(200, 3, "This address is already registered");
			User u = newUser(email, md5(pw));
			u.forename = str(b.get("Forename"));
			u.name = str(b.get("Name"));
			u.accountNr = str(b.get("AccountNr"));
			u.accountBlz = str(b.get("AccountBLZ"));
			return ok("User", shopUser(u));
		}
		case "CheckoutShopItem": {
			User u = byId((int) num(b.get("UserId")));
			Map<String, Object> item = shopItem(str(b.get("ItemId")));
			if (item == null)
				return error(200, 5, "Unknown item");
			if (u == null)
				return error(401, 1, "Unknown user");
			if (((Number) item.get("Price")).doubleValue() != 0)
				return error(200, 7, "payment required");
			shopBought.add(u.id + ":" + item.get("ID"));
			return ok("Item", map("ID", item.get("ID"), "Downloaded", false));
		}
		case "GetTextByAppByTyp":
			return texts(str(b.get("AppId")), str(b.get("Typ")));
		default:
			return null;
		}
	}

	private Map<String, Object> shopItem(String id) {
		for (Map<String, Object> i : shopItems)
			if (i.get("ID").equals(id))
				return i;
		return null;
	}

	private static Map<String, Object> shopUser(User u) {
		return map("ID", u.id, "EMail", u.email, "Forename", u.forename, "Name", u.name);
	}

	/**
	 * Text blocks: for a shop item or a catalog product its detail (title, text, price or cover),
	 * for any other app id the catalog's "Texts" of that type (imprint, terms).
	 */
	private Response texts(String app, String type) {
		Map<String, Object> item = shopItem(app), p = app.matches("\\d+") ? product(Long.parseLong(app)) : null;
		if (item != null)
			return ok("Textblocks", List.of(block(1, "Textblock", str(item.get("Title")), "20"),
					block(2, "Textblock", str(item.get("Detail")), "14"),
					block(3, "Textblock", "Price: " + item.get("Price") + " EUR", "14")));
		if (p != null) {
			byte[] cover = content(new String[] { "Content", app, "coverthumb.png" }).body;
			return ok("Textblocks", List.of(block(1, "Textblock", str(p.get("Title")), "20"),
					block(2, "Textblock", str(p.get("Teaser")), "14"),
					block(3, "Image", Base64.getEncoder().encodeToString(cover), "")));
		}
		if (app.isEmpty() || app.matches("\\d+") || app.startsWith("de.syvelin.shopitem."))
			return error(200, 5, "unknown");
		for (Map.Entry<String, Object> e : texts.entrySet())
			if (e.getKey().equalsIgnoreCase(type)) {
				List<Object> l = new ArrayList<>();
				for (Object t : (List<?>) e.getValue())
					l.add(block(l.size() + 1, "Textblock", t + " (" + app + ")", l.isEmpty() ? "20" : "14"));
				return ok("Textblocks", l);
			}
		return error(200, 5, "No texts of type " + type);
	}

	private static Map<String, Object> block(int nr, String type, String content, String size) {
		return map("AnzeigeNr", String.valueOf(nr), "Content", content, "TextblockType", type, "Color", "", "Font", "",
				"Fontsize", size, "Fontstyle", "", "Margin", "");
	}

	// ---- helpers

	private static Map<String, Object> body(Request r) {
		String t = r.text().trim();
		return t.isEmpty() ? new LinkedHashMap<>() : Json.parseObject(t);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	private static long num(Object o) {
		if (o instanceof Number)
			return ((Number) o).longValue();
		try {
			return o == null ? 0 : Long.parseLong(o.toString().trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("number expected: " + o);
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String decode(String s) {
		return s == null ? "" : URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
