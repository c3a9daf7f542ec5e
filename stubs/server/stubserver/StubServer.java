/*
 * Stand-in for every remote service the app calls, answered on this machine (127.0.0.1, port 80 for http
 * and 443 for https; stubs/hosts maps the app's hosts here): the listings service
 * (www.listings-portal.example/bfs-data.aspx, XML, and its business photos), the app's PHP services
 * (MainActivity.urlPrefix), the franchise services (MainActivity.urlPrefixFranchise, and the franchise
 * logos), the lead service (leadservices.php), IP geolocation (usa.cloud.netacuity.com), IP echo
 * (ifconfig.me, ifcfg.me), and the FAQ, privacy, Facebook and "sell your business" pages. Every answer is
 * computed from the files in stubs/server/data (System property stub.data) and from what was sent; carts,
 * alerts, devices, feedback, quiz answers and leads are kept in memory.
 */
package stubserver;

import com.sun.net.httpserver.*;
import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;
import javax.net.ssl.*;
import org.json.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer implements HttpHandler {
	/** What was sent, in JDK collections only: every copy of this class shares the one of home(). */
	private static final Map<String, Object> S = shared();
	private static boolean started;
	private static final String[] PROFILE = ("listId heading overview features market reasonForSelling city state county industry"
			+ " secondaryIndustry askingPrice monthlyPayroll annualRevenue annualNetProfit annualCashFlow totalDebt ffe annualEBITDA"
			+ " annualGrossIncome realEstate yearEstablished employees propertyOwned training homeBased bankrupt franchise webSiteUrl"
			+ " ownerFinancingDetails listingNumber broker brokerLicense keyword contactName contactEmail contactPhone featuredListing"
			+ " listingDate active").split(" ");

	private final List<JSONObject> frans, biz;
	private final List<String> messages;
	private final List<String[]> table = new ArrayList<>();

	private StubServer(Path dir) throws IOException, JSONException {
		frans = objects(new String(Files.readAllBytes(dir.resolve("franchises.json")), UTF_8));
		biz = objects(new String(Files.readAllBytes(dir.resolve("businesses.json")), UTF_8));
		messages = Files.readAllLines(dir.resolve("messages.txt"), UTF_8);
		for (String line : Files.readAllLines(dir.resolve("tables.tsv"), UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) table.add(line.split("\t"));
		}
	}

	/** Starts the server once in this JVM; ports already bound (another copy, a running main) count as started. */
	public static synchronized void ensureStarted() {
		if (started) return;
		try {
			if (home() != StubServer.class) home().getMethod("ensureStarted").invoke(null);
			else start();
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
		started = true;
	}

	public static void main(String[] args) throws Exception {
		if (!start()) System.exit(1);
		System.out.println("stub server listening on 127.0.0.1 ports 80 and 443");
		new CountDownLatch(1).await();
	}

	private static boolean start() throws Exception {
		final StubServer handler = new StubServer(Paths.get(System.getProperty("stub.data", "stubs/server/data")));
		final HttpServer http = HttpServer.create();
		final HttpsServer https = HttpsServer.create();
		try {
			// Binds only the loopback interface, so only clients on this machine reach these
			// services. Ports 80 and 443 are below 1024, and many systems let only privileged
			// processes bind them; that refusal also ends in the BindException branch.
			http.bind(new InetSocketAddress("127.0.0.1", 80), 50);
			https.bind(new InetSocketAddress("127.0.0.1", 443), 50);
		} catch (BindException e) {
			http.stop(0);
			System.err.println("stub server: ports 80/443 taken (" + e.getMessage() + "), so taken as running");
			return false;
		}
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-key.p12"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		// Robolectric puts Conscrypt ahead of the JDK's providers, with which the JDK's TLS cannot set itself up: do it now without.
		List<Provider> ahead = new ArrayList<>();
		for (Provider p : Security.getProviders()) {
			if (p.getName().equals("SUN")) break;
			ahead.add(p);
		}
		for (Provider p : ahead) Security.removeProvider(p.getName());
		try {
			ssl.createSSLEngine();
		} finally {
			for (int i = 0; i < ahead.size(); i++) Security.insertProviderAt(ahead.get(i), i + 1);
		}
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		// The servers' dispatcher threads take their daemon flag from the thread that starts them.
		Thread starter = new Thread(() -> {
			for (HttpServer s : new HttpServer[]{http, https}) {
				s.createContext("/", handler);
				s.setExecutor(pool);
				s.start();
			}
		});
		starter.setDaemon(true);
		starter.start();
		starter.join();
		return true;
	}

	/** Robolectric may load this class again in its sandbox: the copy on the system class path is the one that runs. */
	private static Class<?> home() {
		try {
			return ClassLoader.getSystemClassLoader().loadClass(StubServer.class.getName());
		} catch (ClassNotFoundException e) {
			return StubServer.class;
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> shared() {
		if (home() == StubServer.class) return new HashMap<>();
		try {
			Field f = home().getDeclaredField("S");
			f.setAccessible(true);
			return (Map<String, Object>) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	// What was stored, for tests. Stored maps and lists of answers are never changed once stored.
	public static List<Map<String, String>> feedback() {
		return copy(st("feedback"));
	}

	public static List<Map<String, String>> leads() {
		return copy(st("leads"));
	}

	public static List<Map<String, String>> cart(String sessionId) {
		Map<String, Map<String, Map<String, String>>> carts = st("carts");
		synchronized (S) {
			return copy(carts.getOrDefault(sessionId, new HashMap<>()).values());
		}
	}

	public static List<Map<String, String>> alerts(String udid) {
		Map<String, List<Map<String, String>>> alerts = st("alerts");
		synchronized (S) {
			return copy(alerts.getOrDefault(udid, new ArrayList<>()));
		}
	}

	public static Map<String, List<Integer>> quizAnswers() {
		synchronized (S) {
			return new LinkedHashMap<>(StubServer.<Map<String, List<Integer>>>st("quiz"));
		}
	}

	public static Map<String, Map<String, String>> devices() {
		synchronized (S) {
			return new LinkedHashMap<>(StubServer.<Map<String, Map<String, String>>>st("devices"));
		}
	}

	/** Every request's host, path and query, in the order they came. */
	public static List<String> requests() {
		return copy(st("requests"));
	}

	/** For tests: the next requests whose host, path and query contain match get these bodies, one each (null: a 500). */
	public static void answerNext(String match, String... bodies) {
		synchronized (S) {
			StubServer.<Map<String, List<String>>>st("answers").computeIfAbsent(match, k -> new ArrayList<>()).addAll(Arrays.asList(bodies));
		}
	}

	private static <T> List<T> copy(Collection<T> c) {
		synchronized (S) {
			return new ArrayList<>(c);
		}
	}

	/** The stored "feedback", "leads" and "requests" are lists, the rest maps. */
	@SuppressWarnings("unchecked")
	private static <T> T st(String key) {
		synchronized (S) {
			return (T) S.computeIfAbsent(key, k -> k.matches("feedback|leads|requests") ? new ArrayList<>() : new LinkedHashMap<>());
		}
	}

	private static int next(String counter) {
		return StubServer.<Map<String, Integer>>st("ids").merge(counter, 1, Integer::sum);
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		String type = "text/plain; charset=utf-8";
		byte[] body;
		int code = 200;
		try {
			URI u = x.getRequestURI();
			String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
			String path = u.getRawPath();
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = x.getRequestBody().read(buf)) > 0; ) in.write(buf, 0, n);
			String sent = new String(in.toByteArray(), UTF_8);
			Map<String, String> p = query(u.getRawQuery(), false);
			if (String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).contains("form-urlencoded")) p.putAll(query(sent, true));
			Object a = null;
			synchronized (S) {
				String whole = host + path + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
				StubServer.<List<String>>st("requests").add(whole);
				List<String> given = null;
				for (Map.Entry<String, List<String>> e : StubServer.<Map<String, List<String>>>st("answers").entrySet()) {
					if (whole.contains(e.getKey()) && !e.getValue().isEmpty()) given = e.getValue();
				}
				if (given != null && (a = given.remove(0)) == null) throw new IOException("answered as a failure");
				if (given == null) a = route(host, path, p, sent, x.getRemoteAddress().getAddress().getHostAddress());
			}
			if (a instanceof byte[]) {
				type = "image/png";
				body = (byte[]) a;
			} else if (a == null) {
				code = 404;
				body = ("not found: " + host + path).getBytes(UTF_8);
			} else {
				String s = a.toString();
				type = (a instanceof JSONObject ? "application/json" : s.startsWith("<?xml") ? "text/xml"
						: s.startsWith("<!") ? "text/html" : "text/plain") + "; charset=utf-8";
				body = s.getBytes(UTF_8);
			}
		} catch (Exception e) {
			code = 500;
			body = String.valueOf(e).getBytes(UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	/** The app does not encode its query values: %XX is decoded where present, the rest kept as sent. */
	private static Map<String, String> query(String q, boolean form) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String kv : q == null || q.isEmpty() ? new String[0] : q.split("&")) {
			int i = kv.indexOf('=');
			m.put(decode(i < 0 ? kv : kv.substring(0, i), form), i < 0 ? "" : decode(kv.substring(i + 1), form));
		}
		return m;
	}

	private static String decode(String s, boolean form) {
		byte[] b = (form ? s.replace('+', ' ') : s).getBytes(UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < b.length; i++) {
			int hi = i + 2 < b.length ? Character.digit(b[i + 1], 16) : -1, lo = hi < 0 ? -1 : Character.digit(b[i + 2], 16);
			out.write(b[i] == '%' && lo >= 0 ? hi * 16 + lo : b[i]);
			if (b[i] == '%' && lo >= 0) i += 2;
		}
		return new String(out.toByteArray(), UTF_8);
	}

	/** The answer: a JSONObject, a String (XML, HTML or text), PNG bytes, or null (not found). */
	private Object route(String host, String path, Map<String, String> p, String sent, String ip) throws Exception {
		switch (host) {
			case "www.listings-portal.example":
				if (path.matches("/photos/[^/]+\\.png")) return png(path);
				return path.equals("/bfs-data.aspx") ? bfs(p) : null;
			case "www.listings.example":
			case "www.franchise.example":
				return service(path.replaceFirst("^/(services/|fran/)?", ""), p, sent);
			case "www.facebook.example":
				StringBuilder li = new StringBuilder();
				for (JSONObject b : biz) if (b.optBoolean("featuredListing")) li.append("<li>").append(esc(b.optString("heading"))).append("</li>");
				return page("Business Broker", "<p>Featured businesses for sale:</p><ul>" + li + "</ul>");
			case "usa.cloud.netacuity.com":
				return path.equals("/webservice/query") ? geo(g(p, "ip"), g(p, "trans_id")) : null;
			case "ifconfig.me":
				return path.equals("/ip") ? ip : null;
			case "ifcfg.me":
				return path.equals("/json") ? obj("ip", ip) : null;
			default:
				return null;
		}
	}

	private Object service(String s, Map<String, String> p, String sent) throws Exception {
		if (s.matches("logos/[^/]+\\.png")) return png(s);
		switch (s) {
			case "searchservices_new.php":
				return search(p);
			case "searchservices_num.php":
				int n = franSearch(g(p, "category"), g(p, "mincapital"), g(p, "maxcapital"), g(p, "statecode"), "").size();
				return obj("franCount", String.valueOf(n), "franPercent", String.valueOf(100 * n / Math.max(1, active().size())));
			case "quiz/quiz_response.php":
				JSONObject q = new JSONObject(sent);
				JSONArray given = q.has("quiz_answers") ? q.getJSONArray("quiz_answers") : new JSONArray();
				List<Integer> answers = new ArrayList<>();
				for (int i = 0; i < given.length(); i++) answers.add(given.optInt(i));
				Map<String, List<Integer>> quiz = st("quiz");
				quiz.put(q.optString("udid"), answers);
				return obj("status", "success", "quiz_campaign_id", 1 + new ArrayList<>(quiz.keySet()).indexOf(q.optString("udid")));
			case "scripts/helped_last_month.php":
				Set<String> people = new HashSet<>(StubServer.<Map<String, List<Integer>>>st("quiz").keySet());
				for (Map<String, String> l : StubServer.<List<Map<String, String>>>st("leads")) people.add(l.get("udid"));
				return obj("persons", String.valueOf(Integer.parseInt(row("helped", 0, "helped")[1]) + people.size()));
			case "cart.php":
				Map<String, Map<String, String>> cart = StubServer.<Map<String, Map<String, Map<String, String>>>>st("carts")
						.computeIfAbsent(g(p, "session_id"), k -> new LinkedHashMap<>());
				if (g(p, "type").equals("add") && !g(p, "fbo_id").isEmpty()) cart.put(g(p, "fbo_id"), pick(p, "fbo_id", "name", "min_capital", "status"));
				else if (g(p, "type").equals("delete")) cart.remove(g(p, "fbo_id"));
				else return obj("status", "fail", "message", "Unknown type.");
				return obj("status", "success", "session_id", g(p, "session_id"), "count", cart.size());
			case "feedback.php":
				if (g(p, "feedback").isEmpty()) return obj("status", "fail", "message", "Please type your feedback first.");
				Map<String, String> f = pick(p, "udid", "feedback", "OS");
				f.put("time", date("yyyy-MM-dd HH:mm:ss", 0));
				StubServer.<List<Map<String, String>>>st("feedback").add(f);
				return obj("status", "success", "message", "Thank you for your feedback.");
			case "useraccount.php":
				StubServer.<Map<String, Map<String, String>>>st("devices").put(g(p, "udid"),
						pick(p, "udid", "token", "device_type", "source", "version", "device_name", "resolution", "isTablet"));
				return obj("status", "success");
			case "franchisealertservices.php":
				return alert(p);
			case "geoLocate.php":
				String[] best = null;
				for (String[] r : rows("place")) if (best == null || dist(r, p) < dist(best, p)) best = r;
				return obj("zipcode", best[7], "state", best[4].toUpperCase(), "state_name", best[5], "city", best[6]);
			case "generalservices.php":
				if (!g(p, "name").equals("privacy")) return obj("results", new JSONArray(messages));
				return page("Privacy Policy", "<p>We keep what you send: device id, My List, requests, alerts and feedback. A request goes"
						+ " only to the ones you pick of our " + biz.size() + " sellers and " + active().size() + " franchises.</p>");
			case "leadservices.php":
				return lead(p);
			case "faq.html":
				StringBuilder cats = new StringBuilder();
				for (String[] c : rows("category")) cats.append(cats.length() == 0 ? "" : ", ").append(esc(c[2]));
				return page("FAQ", "<h3>What is listed?</h3><p>" + active().size() + " franchises (" + cats + ") and " + biz.size()
						+ " businesses for sale.</p><h3>How do I ask for information?</h3><p>Add up to 10 items to My List, then tap Request Information.</p>");
			case "sell_page2.aspx":
				return page("Sell Your Business", "<p>Buyers are looking at " + biz.size() + " businesses here. List yours with us.</p>");
			default:
				JSONObject v = franchise(s.replaceFirst("^videos/(\\w+)\\.html$", "$1"));
				return v == null || !s.startsWith("videos/") ? null : page(esc(v.optString("FranName")), "<p>" + esc(v.optString("longDesc")) + "</p>");
		}
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
				+ title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}

	/** A 48 x 48 PNG of one colour, taken from the file name. */
	private static byte[] png(String path) throws IOException {
		int h = path.replaceFirst(".*/", "").hashCode() * 0x9E3779B1, w = 48;
		byte[] raw = new byte[w * (1 + 3 * w)];
		for (int i = 0; i < raw.length; i++) {
			int col = i % (1 + 3 * w);
			raw[i] = col == 0 ? 0 : (byte) (64 + ((h >> (8 * (col % 3) + 3)) & 127));
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream(), o = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		DataOutputStream d = new DataOutputStream(o);
		d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
		chunk(d, "IDAT", z.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return o.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(UTF_8));
		crc.update(data);
		d.writeInt(data.length);
		d.write(type.getBytes(UTF_8));
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	/** The listings service: XML, which the app turns into JSON with org.json.XML (repeated elements become arrays). */
	private String bfs(Map<String, String> p) throws JSONException {
		JSONObject x;
		switch (g(p, "type").toLowerCase()) {
			case "bfsvariables-industries":
				x = obj("bfsVariables-industries", obj("industries", obj("industry", table(rows("industry"), "industryId", "name"))));
				break;
			case "bfsvariables-sort":
				x = obj("bfsVariables-sorts", obj("sorts", obj("sort", table(rows("sort"), "description", "value"))));
				break;
			case "bfsvariables-states":
				x = obj("bfsVariables-states", obj("states", obj("state", table(rows("state"), "stateId", "abbrev", "name"))));
				break;
			case "bfsvariables-regions":
				x = obj("bfsVariables-countries", obj("countries", obj("country", table(rows("country"), "countryId", "name"))));
				break;
			case "bfsvariables-counties":
				List<String[]> counties = new ArrayList<>();
				for (String[] r : rows("county")) if (r[1].equals(g(p, "stateid"))) counties.add(Arrays.copyOfRange(r, 1, 4));
				x = obj("bfsVariables-counties", obj("counties", obj("county", table(counties, "countyId", "name"))));
				break;
			case "bfslist":
				x = obj("bfsListings", listings(p));
				break;
			case "bfslist-summary":
				JSONArray l = new JSONArray(), r = new JSONArray();
				for (String id : ids(g(p, "idlist"))) {
					JSONObject b = business(id), f = franchise(id);
					if (b != null) l.put(obj("listingId", id, "heading", b.optString("heading"), "askingPrice", b.optLong("askingPrice")));
					if (f != null && f.optBoolean("active", true)) r.put(obj("fbo_id", id, "FranName", f.optString("FranName"), "MinCapital", money(f.optLong("min"))));
				}
				x = obj("bfsListingsSummary", obj("count", l.length() + r.length(), "listing", l, "results", r));
				break;
			case "bfslisting":
				JSONObject b = business(g(p, "id"));
				if (b == null) return null;
				JSONObject o = obj("photos", obj("photo", obj("url", photo(b))));
				for (String k : PROFILE) {
					Object v = b.optString(k);
					if (k.equals("listId")) v = b.optString("id");
					else if (k.equals("county")) v = cell(row("county", 2, b.optString(k)), 3);
					else if (k.equals("industry")) v = cell(row("industry", 1, b.optString(k)), 2);
					else if (k.matches("askingPrice|annualRevenue|annualCashFlow")) v = b.optLong(k);
					else if (k.matches("annualNetProfit|totalDebt")) v = b.has(k) ? (Object) b.optLong(k) : "Not Disclosed";
					else if (k.equals("listingDate")) v = date("MM/dd/yyyy", b.optInt("daysListed"));
					else if (k.matches("featuredListing|active")) v = b.optBoolean(k, true);
					o.put(k, v);
				}
				x = obj("bfsListing", o);
				break;
			default:
				return null;
		}
		String root = (String) x.keys().next();
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml(root, x.get(root));
	}

	/** An object as an element, an array as repeated elements, anything else as text. */
	private static String xml(String name, Object v) throws JSONException {
		StringBuilder s = new StringBuilder();
		if (v instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) v).length(); i++) s.append(xml(name, ((JSONArray) v).get(i)));
			return s.toString();
		}
		if (!(v instanceof JSONObject)) return "<" + name + ">" + esc(String.valueOf(v)) + "</" + name + ">";
		for (Iterator<?> k = ((JSONObject) v).keys(); k.hasNext(); ) {
			String key = (String) k.next();
			s.append(xml(key, ((JSONObject) v).get(key)));
		}
		return "<" + name + ">" + s + "</" + name + ">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String photo(JSONObject b) {
		return "https://www.listings-portal.example/photos/" + b.optString("id") + ".png";
	}

	/** Business search: filter, sort and page the businesses, plus the franchises such a search can match. */
	private JSONObject listings(Map<String, String> p) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		// an empty AskPriceHigh is no upper bound
		double low = num(g(p, "AskPriceLow")), high = num(g(p, "AskPriceHigh"));
		String state = zero(g(p, "StateId")) ? null : cell(row("state", 1, g(p, "StateId")), 2);
		String word = g(p, "Keyword").toLowerCase(), days = g(p, "TimeFrame"), county = g(p, "CountyId"), number = g(p, "ListNumber");
		for (JSONObject b : biz) {
			double price = b.optDouble("askingPrice", 0);
			if (same(g(p, "IndustryId"), b.optString("industry")) && (state == null || state.equals(b.optString("state")))
					&& same(g(p, "RegionId"), b.optString("country")) && words(b, "heading overview keyword city").contains(word)
					&& b.optString("city").toLowerCase().contains(g(p, "City").toLowerCase())
					// CountyId can be a spinner position when a search is restored: only a known county filters
					&& (row("county", 2, county) == null || county.equals(b.optString("county")))
					&& (number.isEmpty() || number.equalsIgnoreCase(b.optString("listingNumber")) || number.equals(b.optString("id")))
					&& (num(days) <= 0 || b.optInt("daysListed") <= num(days))
					&& (!g(p, "FranchiseResale").equals("1") || b.optString("franchise").equals("Yes"))
					&& (!g(p, "OwnerFinance").equals("1") || !b.optString("ownerFinancingDetails").isEmpty())
					&& price >= low && (high <= 0 || price <= high)) {
				rows.add(obj("listingId", b.optString("id"), "recordType", 1, "heading", b.optString("heading"), "shortDescription", b.optString("overview"),
						"askingPrice", b.optLong("askingPrice"), "cashFlow", b.optLong("annualCashFlow"), "annualRevenue", b.optLong("annualRevenue"),
						"city", b.optString("city"), "state", b.optString("state"), "featuredListing", b.optBoolean("featuredListing"), "logo", photo(b),
						"daysListed", b.optInt("daysListed")));
			}
		}
		// franchises have no place below the state, no listing number, date, resale or owner financing
		if (g(p, "IncludeFranchises").equals("1") && number.isEmpty() && g(p, "City").isEmpty() && zero(county) && num(days) <= 0
				&& !g(p, "FranchiseResale").equals("1") && !g(p, "OwnerFinance").equals("1") && same(g(p, "RegionId"), cell(row("country", 2, "USA"), 1))) {
			for (JSONObject f : active()) {
				double min = f.optDouble("min", 0);
				if (same(g(p, "IndustryId"), f.optString("industry")) && (state == null || inState(f, state))
						&& words(f, "FranName ShortDesc longDesc").contains(word) && min >= low && (high <= 0 || min <= high)) {
					rows.add(obj("listingId", f.optString("fbo_id"), "recordType", 0, "heading", f.optString("FranName"), "shortDescription", f.optString("ShortDesc"),
							"askingPrice", f.optLong("min"), "cashFlow", 0, "annualRevenue", f.optLong("min"), "city", "", "state", "",
							"featuredListing", f.optBoolean("hot"), "logo", "https://www.franchise.example/logos/" + f.optString("fbo_id") + ".png"));
				}
			}
		}
		String[] sort = g(p, "SortBy").split("\\s+");
		Comparator<JSONObject> order = (a, b) -> Boolean.compare(b.optBoolean("featuredListing"), a.optBoolean("featuredListing"));
		order = sort[0].isEmpty() ? order.thenComparing(by("daysListed")) : by(sort[0]);
		rows.sort(sort.length > 1 && sort[1].equalsIgnoreCase("desc") ? order.reversed() : order);
		int start = Math.max(1, (int) num(g(p, "StartingRec"))), count = (int) num(g(p, "ReturnRecCount"));
		JSONArray page = new JSONArray();
		for (int i = start - 1; i < rows.size() && (count <= 0 || i < start - 1 + count); i++) page.put(rows.get(i));
		return obj("totalCount", rows.size(), "listing", page);
	}

	private String words(JSONObject o, String keys) {
		StringBuilder s = new StringBuilder(cell(row("industry", 1, o.optString("industry")), 2) + " " + cell(row("category", 1, o.optString("category")), 2));
		for (String k : keys.split(" ")) s.append(' ').append(o.optString(k));
		return s.toString().toLowerCase();
	}

	/** The franchise services: JSON. */
	private JSONObject search(Map<String, String> p) throws JSONException {
		switch (g(p, "name")) {
			case "category":
				return obj("results", table(rows("category"), "category_id", "category_name"));
			case "states":
				return obj("results", table(rows("state"), "state_id", "state_code", "state_name"));
			case "get_search_values":
				return obj("results", table(rows("capital"), "min_value", "max_value", "display_value"));
			case "bbn_id":
				JSONArray bbn = new JSONArray();
				for (String id : ids(g(p, "site_franchise_id"))) {
					for (JSONObject f : frans) if (id.equals(f.optString("site_franchise_id"))) bbn.put(obj("site_franchise_id", id, "fbo_id", f.optString("fbo_id")));
				}
				return obj("results", bbn);
			case "fboid":
				// asked-for ids: available ones in "results", withdrawn ones in "deleted", unknown ones in "remove"
				JSONArray found = new JSONArray(), deleted = new JSONArray(), remove = new JSONArray();
				for (String id : ids(g(p, "idlist"))) {
					JSONObject f = franchise(id);
					if (f == null) remove.put(id);
					else if (!f.optBoolean("active", true)) deleted.put(id);
					else found.put(franRow(f));
				}
				return obj("results", found, "deleted", deleted, "remove", remove);
			case "leadclients":
				return rowsOf(similar(ids(g(p, "rlist")), new HashSet<String>()));
			case "userrecommendations2":
				return rowsOf(recommend(g(p, "udid")));
			case "searchresults":
			case "searchresults2":
				List<JSONObject> r = new ArrayList<>();
				if (p.containsKey("suggest")) {
					String word = g(p, "suggest").toLowerCase();
					for (JSONObject f : active()) if (!word.isEmpty() && words(f, "FranName ShortDesc longDesc").contains(word)) r.add(f);
					return rowsOf(r);
				}
				if (g(p, "hot").equals("yes")) {
					r = active();
					r.sort((a, b) -> Boolean.compare(b.optBoolean("hot"), a.optBoolean("hot")));
					return rowsOf(r);
				}
				String cat = g(p, "category"), min = g(p, "mincapital"), max = g(p, "maxcapital"), state = g(p, "statecode");
				r = franSearch(cat, min, max, state, g(p, "excludelist"));
				// With no filters left every available franchise matches: never answer an empty list.
				if (r.isEmpty() && zero(cat) && num(min) == 0 && num(max) == 0 && state.isEmpty()) r = active();
				if (!g(p, "sorttype").isEmpty()) {
					Comparator<JSONObject> c = by(g(p, "sorttype").equals("franname") ? "FranName" : "min");
					r.sort(g(p, "sortorder").equals("desc") ? c.reversed() : c);
				}
				return rowsOf(r).put("total", r.size());
			default:
				throw new IllegalArgumentException("unknown name " + g(p, "name"));
		}
	}

	private List<JSONObject> franSearch(String cat, String min, String max, String state, String exclude) {
		double low = num(min), high = num(max);
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject f : active()) {
			double m = f.optDouble("min", 0);
			if (same(cat, f.optString("category")) && m >= low && (high <= 0 || high >= 999999 || m <= high)
					&& (state.isEmpty() || inState(f, state)) && !ids(exclude).contains(f.optString("fbo_id"))) r.add(f);
		}
		return r;
	}

	/** Available franchises other than the given ones: those of the categories first, then by closeness of investment. */
	private List<JSONObject> similar(Set<String> given, Set<String> cats) {
		double sum = 0;
		for (String id : given) {
			JSONObject f = franchise(id);
			if (f != null) cats.add(f.optString("category"));
			sum += f == null ? 0 : f.optDouble("min", 0) / given.size();
		}
		final double avg = sum;
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject f : active()) if (!given.contains(f.optString("fbo_id"))) r.add(f);
		r.sort(Comparator.<JSONObject>comparingInt(f -> cats.contains(f.optString("category")) ? 0 : 1)
				.thenComparingDouble(f -> Math.abs(f.optDouble("min", 0) - avg)));
		return r;
	}

	/** For a device: the categories and investment range of its quiz answers and leads, less what it asked about. */
	private List<JSONObject> recommend(String udid) {
		Set<String> cats = new HashSet<>(), asked = new HashSet<>();
		double low = 0, high = 0;
		for (int code : StubServer.<Map<String, List<Integer>>>st("quiz").getOrDefault(udid, new ArrayList<>())) {
			String[] c = row("quizcat", 1, "" + code), range = row("quizcap", 1, "" + code);
			if (c != null) cats.add(c[2]);
			low = range == null ? low : num(range[2]);
			high = range == null ? high : num(range[3]);
		}
		for (Map<String, String> l : StubServer.<List<Map<String, String>>>st("leads")) {
			if (udid.equals(l.get("udid"))) asked.addAll(ids(l.get("fbo_ids")));
		}
		List<JSONObject> r = new ArrayList<>(), near = similar(asked, cats);
		for (JSONObject f : near) {
			double m = f.optDouble("min", 0);
			if ((cats.isEmpty() || cats.contains(f.optString("category"))) && m >= low && (high <= 0 || m <= high)) r.add(f);
		}
		return r.isEmpty() ? near : r;
	}

	private JSONObject rowsOf(List<JSONObject> fs) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject f : fs) a.put(franRow(f));
		return obj("results", a);
	}

	/** A franchise as the app reads it: the data file's fields and the computed ones. */
	private JSONObject franRow(JSONObject f) throws JSONException {
		String id = f.optString("fbo_id"), logos = "https://www.franchise.example/logos/" + id;
		JSONObject r = new JSONObject(f.toString()).put("MinCapital", money(f.optLong("min"))).put("MaxCapital", money(f.optLong("max")))
				.put("GraphicPath", "www.franchise.example/logos/").put("GraphicFileName", id + ".png")
				.put("category_name", cell(row("category", 1, f.optString("category")), 2)).put("charts", f.optString("charts"));
		JSONArray units = f.optJSONArray("units"), co = f.optJSONArray("co_units");
		for (int i = 0; i < 5; i++) r.put("fr_units_" + (2013 - i), units.optString(i));
		r.put("co_units_2013", co.optString(0)).put("co_units_2012", co.optString(1)).put("company_units", co.optString(0));
		JSONArray photos = new JSONArray().put(obj("url", logos + "-1.png")).put(obj("url", logos + "-2.png"));
		JSONArray videos = new JSONArray().put(obj("url", "https://www.franchise.example/videos/" + id + ".html", "image_url", logos + "-video.png", "title", f.optString("FranName")));
		return r.put("media", obj("photos", photos, "videos", videos));
	}

	private static JSONObject obj(Object... pairs) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) o.put((String) pairs[i], pairs[i + 1]);
		return o;
	}

	private static JSONArray table(List<String[]> rows, String... fields) throws JSONException {
		JSONArray a = new JSONArray();
		for (String[] r : rows) {
			JSONObject o = new JSONObject();
			for (int i = 0; i < fields.length; i++) o.put(fields[i], r[i + 1]);
			a.put(o);
		}
		return a;
	}

	/** Franchise alerts, kept per device (udid). */
	private JSONObject alert(Map<String, String> p) throws JSONException {
		String udid = g(p, "udid"), id = g(p, "id");
		List<Map<String, String>> mine = StubServer.<Map<String, List<Map<String, String>>>>st("alerts")
				.computeIfAbsent(udid, k -> new ArrayList<>());
		Map<String, String> status = st("alertStatus");
		switch (g(p, "action")) {
			case "status":
				status.put(udid, g(p, "status").equals("A") ? "A" : "I");
				return result(status.get(udid), "");
			case "getStatus":
				return result(status.getOrDefault(udid, "A"), "");
			case "list":
				JSONArray a = new JSONArray();
				for (Map<String, String> m : mine) a.put(new JSONObject(m));
				return obj("results", a);
			case "delete":
				boolean gone = mine.removeIf(m -> m.get("id").equals(id));
				return result(gone ? "Success" : "Failure", gone ? "The alert was deleted." : "There is no such alert.");
			case "add":
				Map<String, String> add = pick(p, "title", "category", "mininvestment", "maxinvestment", "statecode");
				for (Map<String, String> m : mine) {
					if (pick(m, "category", "mininvestment", "maxinvestment", "statecode").equals(pick(add, "category", "mininvestment", "maxinvestment", "statecode"))) {
						return result("Failure", messages.get(14));
					}
				}
				add.put("id", String.valueOf(next("alertId")));
				add.put("created", date("yyyy-MM-dd", 0));
				mine.add(add);
				return result("Success", "Your alert was saved.");
			default:
				throw new IllegalArgumentException("unknown action " + g(p, "action"));
		}
	}

	private static JSONObject result(String status, String message) throws JSONException {
		return obj("results", obj("status", status, "message", message));
	}

	/** The lead service: an answer for each business and franchise asked about; the same email asking again is a duplicate. */
	private JSONObject lead(Map<String, String> p) throws JSONException {
		JSONArray business = new JSONArray(), franchise = new JSONArray();
		JSONObject answer = obj("lead_response", business, "lead_response_franchise", franchise);
		String first = g(p, "first_name"), email = g(p, "email");
		if (first.isEmpty() || !email.contains("@")) return answer.put("status", "fail").put("message", messages.get(first.isEmpty() ? 20 : 21));
		List<Map<String, String>> leads = st("leads");
		Set<String> before = new HashSet<>(), sent = new LinkedHashSet<>();
		for (Map<String, String> l : leads) if (email.equalsIgnoreCase(l.get("email"))) before.addAll(ids(l.get("sent")));
		String leadId = String.valueOf(1000 + next("leadId"));
		for (String id : ids(g(p, "listing_ids"))) {
			JSONObject b = business(id);
			String status = b == null ? "fail" : before.contains(id) ? "duplicate" : "success";
			if (status.equals("success")) sent.add(id);
			business.put(obj("itemId", id, "status", status, "heading", b == null ? "" : b.optString("heading"), "askingPrice", b == null ? "" : "" + b.optLong("askingPrice"),
					"message", status.equals("fail") ? "This listing is no longer available." : status.equals("duplicate") ? "You already asked about this listing." : "Sent."));
		}
		for (String id : ids(g(p, "fbo_ids"))) {
			JSONObject f = franchise(id);
			String name = f == null ? id : f.optString("FranName"), status = "fail", message = name + " is no longer available.";
			if (f != null && f.optBoolean("active", true)) {
				if (before.contains(id)) {
					status = "duplicate";
					message = "You already asked " + name + ".";
				} else if (num(g(p, "min_capital")) > 0 && num(g(p, "min_capital")) < f.optDouble("min", 0)) {
					message = "Your investment level is below the minimum investment of " + name + ".";
				} else {
					status = "success";
					message = "Sent.";
					sent.add(id);
				}
			}
			franchise.put(obj("fbo_id", id, "franname", name, "status", status, "message", message, "investment_level", f == null ? "" : money(f.optLong("min")),
					"rate", f == null ? "0" : f.optString("rate"), "site_id", f == null ? "" : f.optString("site_id"), "lead_id", leadId));
		}
		Map<String, String> l = new LinkedHashMap<>(p);
		l.put("lead_id", leadId);
		l.put("sent", String.join(",", sent));
		l.put("time", date("yyyy-MM-dd HH:mm:ss", 0));
		leads.add(l);
		return answer.put("status", "success").put("lead_id", leadId).put("message", "Thank you, " + first + ". Your request went to "
				+ sent.size() + " of " + (business.length() + franchise.length()) + ".");
	}

	/** IP geolocation from the place table; an address not in it gets the "*" row. */
	private JSONObject geo(String ip, String trans) throws JSONException {
		String[] r = row("place", 1, ip) != null ? row("place", 1, ip) : row("place", 1, "*");
		return obj("response", obj("trans-id", trans, "ip", ip, "edge-country", r[2], "edge-two-letter-country", r[3], "edge-region", r[4].toUpperCase(),
				"edge-city", r[6].toLowerCase(), "edge-postal-code", r[7], "edge-latitude", dbl(r[8]), "edge-longitude", dbl(r[9]), "edge-continent-code", r[10]));
	}

	private static double dist(String[] place, Map<String, String> p) {
		return Math.pow(dbl(g(p, "lat")) - dbl(place[8]), 2) + Math.pow(dbl(g(p, "lng")) - dbl(place[9]), 2);
	}

	private List<String[]> rows(String kind) {
		List<String[]> r = new ArrayList<>();
		for (String[] t : table) if (t[0].equals(kind)) r.add(t);
		return r;
	}

	private String[] row(String kind, int col, String value) {
		for (String[] t : rows(kind)) if (t.length > col && t[col].equals(value)) return t;
		return null;
	}

	private static String cell(String[] row, int col) {
		return row == null ? "" : row[col];
	}

	private List<JSONObject> active() {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject f : frans) if (f.optBoolean("active", true)) r.add(f);
		return r;
	}

	private JSONObject franchise(String id) {
		for (JSONObject f : frans) if (f.optString("fbo_id").equals(id)) return f;
		return null;
	}

	private JSONObject business(String id) {
		for (JSONObject b : biz) if (b.optString("id").equals(id)) return b;
		return null;
	}

	private static boolean inState(JSONObject f, String code) {
		return f.optString("states").isEmpty() || Arrays.asList(f.optString("states").split(",")).contains(code.toUpperCase());
	}

	private static List<JSONObject> objects(String json) throws JSONException {
		JSONArray a = new JSONArray(json);
		List<JSONObject> r = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) r.add(a.getJSONObject(i));
		return r;
	}

	/** A parameter as sent, trimmed; missing and "null" read as "". */
	private static String g(Map<String, String> p, String key) {
		String v = p.get(key) == null ? "" : p.get(key).trim();
		return v.equals("null") ? "" : v;
	}

	private static Map<String, String> pick(Map<String, String> p, String... keys) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String k : keys) m.put(k, g(p, k));
		return m;
	}

	private static boolean zero(String v) {
		return v.isEmpty() || v.equals("0");
	}

	/** A filter value matches everything when empty or "0", else only itself. */
	private static boolean same(String filter, String value) {
		return zero(filter) || filter.equals(value);
	}

	private static Set<String> ids(String csv) {
		Set<String> r = new LinkedHashSet<>();
		for (String s : String.valueOf(csv).split(",")) if (!s.trim().isEmpty() && !s.trim().equals("null")) r.add(s.trim());
		return r;
	}

	/** The digits of an amount: "$150,000" is 150000, none is 0. */
	private static double num(String s) {
		return dbl(String.valueOf(s).replaceAll("[^0-9.]", ""));
	}

	private static double dbl(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String money(long v) {
		return v <= 0 ? "N/A" : String.format(Locale.US, "$%,d", v);
	}

	private static String date(String format, int daysAgo) {
		return new SimpleDateFormat(format, Locale.US).format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
	}

	private static Comparator<JSONObject> by(String key) {
		return (a, b) -> {
			Object x = a.opt(key), y = b.opt(key);
			if (x == null || y == null) return x == null ? (y == null ? 0 : 1) : -1;
			if (x instanceof Number && y instanceof Number) return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
			return String.valueOf(x).compareToIgnoreCase(String.valueOf(y));
		};
	}
}
