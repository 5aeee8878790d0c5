package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import shop.Catalogue.Product;
import shop.Catalogue.Restaurant;
import shop.Catalogue.Section;
import shop.Catalogue.Tag;

/**
 * A small working replacement of the shop API server, for tests and local runs.
 *
 * Every call is a POST to /api/PATH with a form body; the reply is JSON with err_code "0" on
 * success or a non-zero err_code and a readable err_message. Replies are computed from the
 * catalogue (stubs/shop/catalogue.txt, or the file named by the system property shop.data) and
 * from the state this instance keeps in memory: sessions, members, balances and orders.
 * GET /img/NAME.png answers a plain one-colour placeholder picture.
 */
public final class ShopServer {
    static final int LOCATION_PAGE = 10, SEARCH_PAGE = 6, MIN_TOPUP = 10000;

    private final Catalogue cat;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Member> members = new LinkedHashMap<>();   // member_id -> member
    private final Map<String, Order> orders = new LinkedHashMap<>();     // reservation_code -> order
    private final List<Map<String, Object>> topups = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int nextMemberId = 1, orderCount;

    static final class Session { Member member; Order pending; }

    static final class Member {
        String id, code, first, last, email, password, mobile, mobileArea = "+62", phoneArea = "", phone = "",
                birthdate = "", gender = "", categoryCode = "REG", categoryName = "Regular", parentId = "0", parentRef = "";
        boolean agent;
        int balance;
        final Set<String> promosUsed = new HashSet<>();
        final List<String[]> history = new ArrayList<>(); // {date, in, out, current, description}
    }

    static final class Line { Product product; int qty; String status = "DEFAULT"; }

    static final class Order {
        String type, email, first, last, mobileArea, mobile, eat = "", address = "", regencyName = "", villageName = "",
                addressNote = "", deliveryNow = "0", deliveryTime = "", dineInTime = "", pickUpTime = "", notes = "";
        String reservation, code, date, statusPayment, statusTransaction, statusDelivery, method, bank = "",
                paymentCode = "", maxPaymentDate = "";
        Restaurant restaurant;
        Member member;
        final List<Line> lines = new ArrayList<>();
        int basic, tax, service, addition, deliveryFee, total, charge;
        Map<String, Object> confirmation;
    }

    /** An application error: answered as HTTP 200 with this err_code and message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        Fail(String code, String message) { super(message); this.code = code; }
    }

    static Fail fail(String message) { return new Fail("1", message); }

    private ShopServer(int port) throws IOException {
        java.nio.file.Path data = Paths.get(System.getProperty("shop.data", "stubs/shop/catalogue.txt"));
        if (!java.nio.file.Files.isRegularFile(data))
            throw new IOException("No catalogue at " + data.toAbsolutePath() + ": run from the repository root or set -Dshop.data=FILE");
        cat = new Catalogue(data);
        for (Section s : cat.of("member")) {
            Member m = new Member();
            m.id = s.id;
            m.code = s.need("member_code");
            m.first = s.need("first_name");
            m.last = s.get("last_name", "");
            m.email = s.need("email");
            m.password = s.need("password");
            m.mobile = s.get("mobile", "");
            String[] phone = Catalogue.phone(s.get("phone", null));
            if (phone != null) { m.phoneArea = phone[0]; m.phone = phone[1]; }
            m.birthdate = s.get("birthdate", "");
            m.gender = s.get("gender", "");
            m.balance = Integer.parseInt(s.get("balance", "0"));
            String[] c = Catalogue.fields(s.get("category", "REG | Regular"), 2);
            m.categoryCode = c[0];
            m.categoryName = c[1];
            m.agent = s.get("is_agent", "FALSE").equalsIgnoreCase("TRUE");
            if (m.balance > 0) m.history.add(new String[]{now(), "-", "-", String.valueOf(m.balance), "Saldo awal"});
            members.put(m.id, m);
            nextMemberId = Math.max(nextMemberId, Integer.parseInt(m.id) + 1);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/img/", this::image);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/api/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void api(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> form = new LinkedHashMap<>();
            if (ex.getRequestURI().getRawQuery() != null) form.putAll(form(ex.getRequestURI().getRawQuery()));
            form.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            int status = 200;
            Map<String, Object> reply;
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                status = 405;
                reply = error("1", "Use POST for " + path);
            } else {
                try {
                    synchronized (lock) { reply = call(path, form); }
                    if (reply == null) { status = 404; reply = error("1", "Unknown endpoint: " + path); }
                } catch (Fail e) {
                    reply = error(e.code, e.getMessage());
                }
            }
            send(ex, status, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", json(error("99", "Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void image(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/img/".length());
            byte[] png;
            synchronized (lock) {
                png = images.get(name);
                if (png == null) images.put(name, png = png(name));
            }
            send(ex, 200, "image/png", png);
        } finally {
            ex.close();
        }
    }

    private static byte[] png(String name) throws IOException {
        int size = 96, rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.35f, 0.9f);
        BufferedImage im = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[size * size];
        java.util.Arrays.fill(pixels, rgb);
        im.setRGB(0, 0, size, size, pixels, 0, size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Reads k=v&... as a form; a value that is not valid percent-encoding is kept as sent. */
    static Map<String, String> form(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- endpoints

    private Map<String, Object> call(String path, Map<String, String> f) {
        switch (path) {
            case "session": return session(f);
            case "data/home": return home();
            case "data/location": return location(f);
            case "data/filter": return filter();
            case "data/search": return search(f);
            case "data/restaurantDetail": return restaurantDetail(f);
            case "data/login": return login(f);
            case "data/register": return register(f);
            case "data/logout": session(f, true).member = null; return ok("data", obj("message", "Logged out"));
            case "data/changePassword": return changePassword(f);
            case "data/changeProfile": return changeProfile(f);
            case "data/getProfile": return ok("data", memberRecord(member(f)));
            case "data/voucher": return promo(f);
            case "data/memberReference": return memberReference(f);
            case "data/balanceHistory": return balanceHistory(f);
            case "data/topup": return topup(f);
            case "data/paymentData": return paymentData();
            case "transaction/sell": return sell(f);
            case "transaction/payment": return payment(f);
            case "data/getTransaction": return ok("data", record(order(f)));
            case "transaction/confirmationPayment": return confirmationPayment(f);
            case "transaction/unvalidateVoucherResto": return unvalidateVoucher(f);
            default: return null;
        }
    }

    private Map<String, Object> session(Map<String, String> f) {
        if (!cat.shop.get("api_username", "").equals(f.get("username")) || !cat.shop.get("api_password", "").equals(f.get("password")))
            throw fail("Wrong API username or password");
        String id = token(32, "0123456789abcdef");
        sessions.put(id, new Session());
        return ok("session_id", id);
    }

    private Map<String, Object> home() {
        Section h = cat.first("home");
        List<Object> slides = new ArrayList<>(), foods = new ArrayList<>(), news = new ArrayList<>();
        for (String s : h.all("slide")) slides.add(obj("image_url", img(s)));
        for (String s : h.all("new_food")) {
            String[] v = Catalogue.fields(s, 3);
            foods.add(obj("image_url", img(v[0]), "title", v[1], "description", v[2]));
        }
        for (String id : h.all("new_restaurant")) {
            Restaurant r = cat.restaurants.get(id);
            news.add(obj("image_url", img(r.image), "restaurant_id", r.id, "restaurant_name", r.name));
        }
        return ok("data", obj("slides", slides, "new_foods", foods, "new_restaurants", news));
    }

    private Map<String, Object> location(Map<String, String> f) {
        String q = opt(f, "q").toLowerCase();
        List<Object> all = new ArrayList<>();
        for (Map.Entry<String, String> e : cat.locations.entrySet())
            if (e.getValue().toLowerCase().contains(q)) all.add(obj("id", e.getKey(), "text", e.getValue()));
        int page = Math.max(1, number(opt(f, "page"), 1));
        return ok("data", obj("items", page(all, page, LOCATION_PAGE), "total_data", all.size(),
                "total_page", (all.size() + LOCATION_PAGE - 1) / LOCATION_PAGE, "page", page));
    }

    private Map<String, Object> filter() {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String[] c : Catalogue.CATEGORIES) {
            Map<String, Object> items = new LinkedHashMap<>();
            for (Tag t : cat.tags.get(c[1]).values()) {
                Map<String, Object> item = obj("slug", t.slug, "name", t.name);
                if (c[2] != null) {
                    Map<String, Object> subs = new LinkedHashMap<>();
                    for (Tag s : t.subs) subs.put(s.id, obj("slug", s.slug, "name", s.name));
                    item.put(c[2], subs);
                }
                items.put(t.id, item);
            }
            data.put(c[1], items);
        }
        return ok("data", data);
    }

    private Map<String, Object> search(Map<String, String> f) {
        String loc = opt(f, "loc"), q = opt(f, "q");
        List<Restaurant> found = new ArrayList<>();
        for (Restaurant r : cat.restaurants.values()) {
            if (!isNull(loc) && !r.location.equals(loc)) continue;
            if (!r.name.toLowerCase().contains(q.toLowerCase())) continue;
            boolean match = true;
            for (String[] c : Catalogue.CATEGORIES)
                for (String slug : Catalogue.list(opt(f, c[1]))) match &= r.has(c[1], slug);
            if (match) found.add(r);
        }
        found.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        if (opt(f, "sord").equalsIgnoreCase("za")) java.util.Collections.reverse(found);
        final double lat = decimal(opt(f, "lat")), lng = decimal(opt(f, "long"));
        boolean near = opt(f, "qopts").equalsIgnoreCase("nearme") && !Double.isNaN(lat) && !Double.isNaN(lng);
        if (near) found.sort((a, b) -> Double.compare(km(lat, lng, a.lat, a.lng), km(lat, lng, b.lat, b.lng)));
        List<Object> items = new ArrayList<>();
        for (Restaurant r : found) {
            Map<String, Object> item = obj("restaurant_id", r.id, "restaurant_code", r.code, "restaurant_name", r.name,
                    "image_url", img(r.image), "latitude", String.valueOf(r.lat), "longitude", String.valueOf(r.lng),
                    "address", r.address);
            if (near) item.put("distance", String.format(java.util.Locale.ROOT, "%.2f", km(lat, lng, r.lat, r.lng)));
            items.add(item);
        }
        int page = Math.max(1, number(opt(f, "p"), 1));
        return ok("data", obj("q", q, "total", found.size(), "page", page, "restaurants", page(items, page, SEARCH_PAGE)));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> restaurantDetail(Map<String, String> f) {
        Restaurant r = cat.restaurants.get(opt(f, "restaurant_id"));
        if (r == null) throw fail("Restaurant not found: " + opt(f, "restaurant_id"));
        Calendar now = Calendar.getInstance(cat.timeZone);
        Map<String, Object> d = obj("restaurant_id", r.id, "restaurant_code", r.code, "restaurant_name", r.name,
                "image_url", img(r.image), "address", r.address, "province_name", r.province, "regency_name", r.regency,
                "district_name", r.district, "full_phone1", full(r.phone1), "full_phone2", full(r.phone2),
                "full_mobile1", full(r.mobile1), "full_mobile2", full(r.mobile2),
                "latitude", String.valueOf(r.lat), "longitude", String.valueOf(r.lng), "open_now", flag(r.openAt(now)));
        for (String k : new String[]{"have_transaction", "delivery_order", "reservation_room", "pick_up", "dine_in"})
            d.put(k, flag(r.offers(k)));
        List<Object> areas = new ArrayList<>(), images = new ArrayList<>(), times = new ArrayList<>();
        for (Catalogue.Area a : r.areas) {
            List<Object> villages = new ArrayList<>();
            for (Map.Entry<String, String> v : a.villages.entrySet()) villages.add(obj("village_id", v.getKey(), "village_name", v.getValue()));
            areas.add(obj("regency_id", a.regencyId, "regency_name", a.regencyName, "villages", villages));
        }
        d.put("delivery_area", areas);
        images.add(obj("image_url_show", img(r.image)));
        for (String i : r.images) images.add(obj("image_url_show", img(i)));
        d.put("images", images);
        d.put("cuisines", tagList(r, "cuisine", "cuisine_slug", "cuisine_name", "cuisine_type_name"));
        d.put("food", tagList(r, "food", "food_slug", "food_name", "food_category_name"));
        d.put("restaurant_type", tagList(r, "restaurant_types", null, "restaurant_type_name", null));
        d.put("facilities", tagList(r, "facilities", null, "facility_name", null));
        String[] today = r.hoursOn(now);
        d.put("all_day", flag(r.daily != null));
        d.put("open_time", today == null ? "" : today[0]);
        d.put("closed_time", today == null ? "" : today[1]);
        if (r.daily != null) {
            for (int i = 1; i <= 7; i++) times.add(obj("day", Catalogue.DAYS.get(i % 7), "open_time", r.daily[0], "close_time", r.daily[1]));
        } else {
            for (Map.Entry<String, String[]> e : r.days.entrySet())
                times.add(obj("day", e.getKey(), "open_time", e.getValue()[0], "close_time", e.getValue()[1]));
        }
        d.put("operation_time", times);
        Map<String, Object> menues = new LinkedHashMap<>();
        for (Product p : r.menu) {
            Map<String, Object> c = (Map<String, Object>) menues.get(p.category);
            if (c == null) menues.put(p.category, c = obj("name", p.categoryName, "products", new ArrayList<>()));
            ((List<Object>) c.get("products")).add(obj("restaurant_product_id", p.id, "name", p.name,
                    "price", String.valueOf(p.price), "discount", String.valueOf(p.discount)));
        }
        d.put("menues", menues);
        List<Object> vouchers = new ArrayList<>();
        long t = System.currentTimeMillis();
        for (Product p : r.vouchers) {
            if (cat.millis(p.end) < t) continue;
            vouchers.add(obj("restaurant_product_id", p.id, "name", p.name, "price", String.valueOf(p.price),
                    "discount", String.valueOf(p.discount), "image_url", img("voucher-" + p.id), "start_date", p.start,
                    "end_date", p.end, "percentage", String.valueOf(Math.round(p.discount * 100.0 / p.price)),
                    "description", p.description, "term_cond", p.terms));
        }
        d.put("vouchers", vouchers);
        d.put("info_transaction", new LinkedHashMap<String, Object>(r.fees));
        return ok("data", d);
    }

    private static List<Object> tagList(Restaurant r, String category, String slugKey, String nameKey, String parentKey) {
        List<Object> out = new ArrayList<>();
        for (Tag t : r.tags.get(category)) {
            Map<String, Object> m = new LinkedHashMap<>();
            if (slugKey != null) m.put(slugKey, t.slug);
            m.put(nameKey, t.name);
            if (parentKey != null) m.put(parentKey, t.parent != null ? t.parent.name : t.name);
            out.add(m);
        }
        return out;
    }

    // ---------------------------------------------------------------- members

    private Map<String, Object> login(Map<String, String> f) {
        Session s = session(f, true);
        Member m = byEmail(opt(f, "email"));
        if (m == null || !m.password.equals(f.get("password"))) throw fail("Wrong email or password");
        s.member = m;
        Map<String, Object> data = memberRecord(m);
        data.put("message", "Welcome, " + m.first);
        return ok("data", data);
    }

    private Map<String, Object> register(Map<String, String> f) {
        String email = opt(f, "email"), password = f.containsKey("password") ? f.get("password") : "";
        if (opt(f, "first_name").isEmpty()) throw fail("First name is required");
        checkEmail(email, null);
        if (opt(f, "mobile_number").isEmpty()) throw fail("Mobile number is required");
        checkPassword(password, f.get("confirm_password"));
        Member parent = null;
        if (!isNull(opt(f, "reference_code"))) {
            parent = byCode(opt(f, "reference_code"));
            if (parent == null) throw fail("Unknown reference code: " + opt(f, "reference_code"));
        }
        Member m = new Member();
        m.id = String.valueOf(nextMemberId++);
        m.code = String.format("MB%05d", Integer.parseInt(m.id));
        m.first = opt(f, "first_name");
        m.last = opt(f, "last_name");
        m.email = email;
        m.password = password;
        m.mobile = opt(f, "mobile_number");
        if (parent != null) { m.parentId = parent.id; m.parentRef = parent.code; }
        members.put(m.id, m);
        return ok("data", obj("message", "Registration succeeded, please log in", "member_code", m.code));
    }

    private Map<String, Object> changePassword(Map<String, String> f) {
        Member m = member(f);
        checkPassword(f.containsKey("password") ? f.get("password") : "", f.get("confirm_password"));
        m.password = f.get("password");
        return ok("data", obj("message", "Password changed"));
    }

    private Map<String, Object> changeProfile(Map<String, String> f) {
        Member m = member(f);
        String email = opt(f, "email"), gender = opt(f, "gender"), birthdate = opt(f, "birthdate");
        if (opt(f, "first_name").isEmpty()) throw fail("First name is required");
        checkEmail(email, m);
        if (opt(f, "mobile_number").isEmpty()) throw fail("Mobile number is required");
        if (!gender.isEmpty() && !gender.equals("man") && !gender.equals("woman")) throw fail("Gender must be man or woman");
        if (!birthdate.isEmpty() && parse(birthdate, "yyyy-MM-dd") == null) throw fail("Birthdate must be yyyy-MM-dd");
        m.first = opt(f, "first_name");
        m.last = opt(f, "last_name");
        m.email = email;
        m.mobile = opt(f, "mobile_number");
        if (!gender.isEmpty()) m.gender = gender;
        if (!birthdate.isEmpty()) m.birthdate = birthdate;
        return ok("data", obj("message", "Profile changed"));
    }

    private Map<String, Object> promo(Map<String, String> f) {
        Member m = member(f);
        String code = opt(f, "voucher_code").toUpperCase();
        Integer amount = cat.promos.get(code);
        if (amount == null) throw fail("Unknown voucher code: " + opt(f, "voucher_code"));
        if (!m.promosUsed.add(code)) throw fail("Voucher code " + code + " has already been used");
        move(m, amount, "Voucher " + code);
        return ok("data", obj("message", "Voucher credited", "amount", String.valueOf(amount), "balance_idr", String.valueOf(m.balance)));
    }

    private Map<String, Object> memberReference(Map<String, String> f) {
        Member m = member(f);
        checkMemberId(f, m);
        Member parent = byCode(opt(f, "reference_code"));
        if (parent == null) throw fail("Unknown reference code: " + opt(f, "reference_code"));
        if (parent == m) throw fail("You cannot use your own reference code");
        if (!m.parentId.equals("0")) throw fail("Your account is already linked to a reference code");
        m.parentId = parent.id;
        m.parentRef = parent.code;
        return ok("data", obj("message", "Reference code linked"));
    }

    private Map<String, Object> balanceHistory(Map<String, String> f) {
        Member m = member(f);
        checkMemberId(f, m);
        Date from = parse(opt(f, "start_date"), "yyyy-MM-dd"), to = parse(opt(f, "end_date"), "yyyy-MM-dd");
        if (from == null || to == null) throw fail("start_date and end_date must be yyyy-MM-dd");
        if (from.after(to)) throw fail("start_date is after end_date");
        String first = opt(f, "start_date") + " 00:00:00", last = opt(f, "end_date") + " 23:59:59";
        List<Object> out = new ArrayList<>();
        for (String[] h : m.history)
            if (h[0].compareTo(first) >= 0 && h[0].compareTo(last) <= 0)
                out.add(obj("history_date", h[0], "balance_in", h[1], "balance_out", h[2], "balance_current", h[3], "description", h[4]));
        return ok("data", obj("histories", out));
    }

    private Map<String, Object> topup(Map<String, String> f) {
        Member m = member(f);
        checkMemberId(f, m);
        Section bank = null;
        for (Section b : cat.banks) if (b.need("bank_id").equals(opt(f, "bank_id"))) bank = b;
        if (bank == null) throw fail("Unknown bank_id: " + opt(f, "bank_id"));
        if (opt(f, "acc_name").isEmpty() || opt(f, "bank_name").isEmpty()) throw fail("Bank name and account name are required");
        String amount = opt(f, "amount");
        if (!amount.matches("\\d{1,9}")) throw fail("The amount must be a whole number of rupiah");
        if (Integer.parseInt(amount) < MIN_TOPUP) throw fail("The smallest top-up is " + MIN_TOPUP);
        topups.add(obj("member_id", m.id, "bank_id", opt(f, "bank_id"), "bank_name", opt(f, "bank_name"),
                "acc_name", opt(f, "acc_name"), "amount", amount, "date", now()));
        return ok("data", obj("message", "Top-up request of Rp " + amount + " received; transfer it to " + bank.id.toUpperCase()
                + " " + bank.need("account_number") + " and it will be credited once checked"));
    }

    private Map<String, Object> paymentData() {
        List<Object> banks = new ArrayList<>();
        for (Section b : cat.banks)
            banks.add(obj("bank", b.id, "bank_id", b.need("bank_id"), "account_number", b.need("account_number"),
                    "account_holder", b.need("account_holder")));
        Map<String, Object> va = new LinkedHashMap<>();
        for (Section g : cat.of("guide")) va.put(g.id, obj("guide_content", String.join("<br/>", g.all("step"))));
        return ok("data", obj("bank_transfer", obj("items", banks), "virtual_account", obj("items", va)));
    }

    private Map<String, Object> memberRecord(Member m) {
        return obj("member_category_code", m.categoryCode, "member_category_name", m.categoryName, "member_id", m.id,
                "member_code", m.code, "first_name", m.first, "last_name", m.last, "birthdate", m.birthdate,
                "gender", m.gender, "email1", m.email, "phone_area_code1", m.phoneArea, "phone1", m.phone,
                "full_phone1", full(m.phone.isEmpty() ? null : new String[]{m.phoneArea, m.phone}), "username", m.email,
                "balance_idr", String.valueOf(m.balance), "mobile1", m.mobile, "mobile_area_code1", m.mobileArea,
                "member_parent_id", m.parentId, "member_parent_reference", m.parentRef, "is_agent", m.agent ? "TRUE" : "FALSE");
    }

    /** Adds (amount > 0) or takes (amount < 0) balance and writes the history entry. */
    private void move(Member m, int amount, String description) {
        m.balance += amount;
        m.history.add(new String[]{now(), String.valueOf(Math.max(amount, 0)), String.valueOf(Math.max(-amount, 0)),
                String.valueOf(m.balance), description});
    }

    private Session session(Map<String, String> f, boolean required) {
        Session s = sessions.get(opt(f, "session_id"));
        if (s == null && required) throw new Fail("2", "Session is unknown or expired, please open a new session");
        return s;
    }

    private Member member(Map<String, String> f) {
        Session s = session(f, true);
        if (s.member == null) throw new Fail("2", "Please log in first");
        return s.member;
    }

    private static void checkMemberId(Map<String, String> f, Member m) {
        String id = opt(f, "member_id");
        if (!isNull(id) && !id.equals(m.id)) throw fail("member_id does not match the logged-in member");
    }

    private void checkEmail(String email, Member self) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("A valid email is required");
        Member other = byEmail(email);
        if (other != null && other != self) throw fail("The email " + email + " is already registered");
    }

    private static void checkPassword(String password, String confirm) {
        if (password.length() < 6) throw fail("The password needs at least 6 characters");
        if (!password.equals(confirm)) throw fail("The passwords do not match");
    }

    private Member byEmail(String email) {
        for (Member m : members.values()) if (m.email.equalsIgnoreCase(email.trim())) return m;
        return null;
    }

    private Member byCode(String code) {
        for (Member m : members.values()) if (m.code.equalsIgnoreCase(code.trim())) return m;
        return null;
    }

    // ---------------------------------------------------------------- orders

    private static final Pattern PRODUCT = Pattern.compile("products\\[(\\d+)\\]\\[restaurant_product_id\\]");

    private Map<String, Object> sell(Map<String, String> f) {
        Session s = session(f, true);
        Order o = new Order();
        o.type = opt(f, "product_type").toUpperCase();
        if (!o.type.equals("FO") && !o.type.equals("VO")) throw fail("product_type must be FO or VO");
        Restaurant r = o.restaurant = cat.restaurants.get(opt(f, "restaurant_id"));
        if (r == null) throw fail("Restaurant not found: " + opt(f, "restaurant_id"));
        if (!r.offers("have_transaction")) throw fail(r.name + " does not take online orders");
        if (!isNull(opt(f, "member_id"))) {
            o.member = members.get(opt(f, "member_id"));
            if (o.member == null) throw fail("Unknown member_id: " + opt(f, "member_id"));
        }
        o.first = opt(f, "first_name");
        o.last = opt(f, "last_name");
        o.email = opt(f, "email");
        o.mobileArea = opt(f, "mobile_area_code").isEmpty() ? "+62" : opt(f, "mobile_area_code");
        o.mobile = opt(f, "mobile_number");
        if (o.first.isEmpty() || o.mobile.isEmpty()) throw fail("Name and mobile number are required");
        if (!o.email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("A valid email is required");
        boolean voucher = o.type.equals("VO");
        TreeMap<Integer, String> ids = new TreeMap<>();
        for (String k : f.keySet()) {
            Matcher mt = PRODUCT.matcher(k);
            if (mt.matches()) ids.put(Integer.parseInt(mt.group(1)), f.get(k).trim());
        }
        Map<String, Line> lines = new LinkedHashMap<>();
        for (Map.Entry<Integer, String> e : ids.entrySet()) {
            int qty = number(opt(f, "products[" + e.getKey() + "][qty]"), Integer.MIN_VALUE);
            if (qty < 0) throw fail("Invalid qty for product " + e.getValue());
            Product p = r.product(e.getValue(), voucher);
            if (p == null) throw fail("Product " + e.getValue() + " is not " + (voucher ? "a voucher" : "on the menu") + " of " + r.name);
            if (qty == 0) continue;
            if (voucher) {
                long now = System.currentTimeMillis();
                if (cat.millis(p.start) > now || cat.millis(p.end) < now) throw fail(p.name + " is not on sale now");
            }
            Line l = lines.get(p.id);
            if (l == null) { lines.put(p.id, l = new Line()); l.product = p; }
            l.qty += qty;
        }
        if (lines.isEmpty()) throw fail("The order is empty");
        o.lines.addAll(lines.values());
        for (Line l : o.lines) o.basic += l.product.sellPrice() * l.qty;
        o.total = o.basic;
        if (!voucher) {
            o.eat = opt(f, "eat_method");
            String offer = o.eat.equals("delivery") ? "delivery_order" : o.eat.equals("dine_in") ? "dine_in" : o.eat.equals("pick_up") ? "pick_up" : null;
            if (offer == null) throw fail("eat_method must be delivery, dine_in or pick_up");
            if (!r.offers(offer)) throw fail(r.name + " does not offer " + o.eat.replace('_', ' '));
            o.notes = opt(f, "notes");
            if (o.eat.equals("delivery")) {
                o.address = opt(f, "address");
                o.addressNote = opt(f, "address_note");
                if (o.address.isEmpty()) throw fail("A delivery address is required");
                for (Catalogue.Area a : r.areas)
                    if (a.regencyId.equals(opt(f, "regency_id")) && a.villages.containsKey(opt(f, "village_id"))) {
                        o.regencyName = a.regencyName;
                        o.villageName = a.villages.get(opt(f, "village_id"));
                    }
                if (o.regencyName.isEmpty()) throw fail("The address is outside the delivery area of " + r.name);
                o.deliveryNow = opt(f, "delivery_now").equals("1") ? "1" : "0";
                o.deliveryTime = o.deliveryNow.equals("1") ? now() : when(opt(f, "delivery_datetime"), "delivery");
            } else if (o.eat.equals("dine_in")) {
                o.dineInTime = when(opt(f, "dine_in_datetime"), "dine-in");
            } else {
                o.pickUpTime = when(opt(f, "pick_up_datetime"), "pick-up");
            }
            // The times the eat method does not use are answered in the same form: what the app
            // sent for them, or else the order's own time.
            String time = o.deliveryTime + o.dineInTime + o.pickUpTime;
            if (o.deliveryTime.isEmpty()) o.deliveryTime = sentOr(opt(f, "delivery_datetime"), time);
            if (o.dineInTime.isEmpty()) o.dineInTime = sentOr(opt(f, "dine_in_datetime"), time);
            if (o.pickUpTime.isEmpty()) o.pickUpTime = sentOr(opt(f, "pick_up_datetime"), time);
            price(o);
        }
        s.pending = o;
        return ok("data", obj("delivery_fee", String.valueOf(o.deliveryFee), "channel_sell_price", String.valueOf(o.total),
                "basic_fare", String.valueOf(o.basic), "addition_min_order", String.valueOf(o.addition),
                "tax_total", String.valueOf(o.tax), "service_charge_total", String.valueOf(o.service),
                "total_product", String.valueOf(o.lines.size()), "total_qty", String.valueOf(totalQty(o))));
    }

    /** Prices a menu order as the app's cart does (CartMenu.calculateOrder with Restaurant.prepareOrder). */
    private static void price(Order o) {
        Restaurant r = o.restaurant;
        boolean byShop = r.fees.get("delivery_by").equalsIgnoreCase("seltavio");
        int minOrder = r.fee(byShop ? "min_order_seltavio" : "min_order");
        int fee = byShop ? r.fee(o.member != null && o.member.agent ? "delivery_fee_agent" : "delivery_fee_seltavio") : r.fee("delivery_fee");
        int ppn = r.fee("ppn"), serviceCharge = r.fee("service_charge");
        int addition = minOrder - o.basic;
        int total = addition > 0 ? minOrder : o.basic;
        o.addition = Math.max(addition, 0);
        o.tax = (int) Math.ceil((ppn / 100.00) * total);
        total += o.tax;
        o.service = (int) Math.ceil((serviceCharge / 100.00) * total);
        total += o.service;
        o.deliveryFee = o.eat.equals("delivery") ? fee : 0;
        o.total = total + o.deliveryFee;
    }

    private Map<String, Object> payment(Map<String, String> f) {
        Session s = session(f, true);
        Order o = s.pending;
        if (o == null) throw fail("There is no order to pay in this session");
        String method = opt(f, "payment_method"), bank = opt(f, "bank");
        int charge = 0;
        if (method.equals("virtual_account")) {
            if (bank.equals("atm_bca")) charge = 5000;
            else if (bank.equals("mandiri")) charge = 3000;
            else if (!bank.equals("bniva")) throw fail("Choose a virtual account bank");
        } else if (method.equals("finpay")) {
            charge = 4900;
        } else if (!method.equals("bank_transfer") && !method.equals("balance")) {
            throw fail("Unknown payment method: " + method);
        }
        o.date = now();
        if (method.equals("balance")) {
            if (o.member == null) throw fail("Paying with balance needs a logged-in member");
            if (o.member.balance < o.total) throw fail("Your balance (Rp " + o.member.balance + ") is less than Rp " + o.total);
        }
        o.method = method;
        o.bank = method.equals("virtual_account") ? bank : "";
        o.charge = charge;
        o.reservation = token(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
        while (orders.containsKey(o.reservation)) o.reservation = token(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
        o.code = "TRX" + o.date.substring(0, 10).replace("-", "") + String.format("%04d", ++orderCount);
        o.statusDelivery = o.eat.equals("delivery") ? "pending" : "-";
        if (method.equals("balance")) {
            move(o.member, -o.total, "Pembayaran pesanan " + o.reservation);
            o.statusPayment = o.statusTransaction = "success";
            o.maxPaymentDate = o.date;
        } else {
            o.statusPayment = o.statusTransaction = "pending";
            o.paymentCode = (method.equals("finpay") ? "02" : method.equals("bank_transfer") ? "10" : "88") + token(12, "0123456789");
            o.maxPaymentDate = format(new Date(System.currentTimeMillis() + 24L * 3600 * 1000));
        }
        orders.put(o.reservation, o);
        s.pending = null;
        return ok("data", record(o));
    }

    private Map<String, Object> confirmationPayment(Map<String, String> f) {
        Order o = order(f);
        if (!o.method.equals("bank_transfer") || !o.statusPayment.equals("pending"))
            throw fail("Order " + o.reservation + " is not a bank transfer waiting for payment");
        if (!opt(f, "total_transfer").matches("\\d{1,9}")) throw fail("total_transfer must be a whole number of rupiah");
        if (opt(f, "bank_account_name").isEmpty() || opt(f, "bank_name").isEmpty()) throw fail("Bank name and account name are required");
        o.statusPayment = "CONFIRM";
        o.confirmation = obj("bank_id", opt(f, "bank_id"), "bank_name", opt(f, "bank_name"), "bank_account", opt(f, "bank_account"),
                "bank_account_name", opt(f, "bank_account_name"), "total_transfer", opt(f, "total_transfer"), "date", now());
        return ok("data", record(o));
    }

    private Map<String, Object> unvalidateVoucher(Map<String, String> f) {
        Order o = order(f);
        if (!o.restaurant.validationPassword.equals(f.get("password"))) throw fail("Wrong validation password");
        if (!o.statusPayment.equals("success")) throw fail("Order " + o.reservation + " is not paid yet");
        List<Line> chosen = new ArrayList<>();
        for (int i = 0; f.containsKey("vouchers[" + i + "]"); i++) {
            String id = opt(f, "vouchers[" + i + "]");
            Line found = null;
            for (Line l : o.lines) if (l.product.id.equals(id)) found = l;
            if (found == null) throw fail("Product " + id + " is not in order " + o.reservation);
            if (!found.status.equals("DEFAULT")) throw fail(found.product.name + " has already been used");
            chosen.add(found);
        }
        if (chosen.isEmpty()) throw fail("No voucher chosen");
        for (Line l : chosen) l.status = "VALIDATED";
        return ok("data", record(o));
    }

    /** The stored order named by email and reservation_code. */
    private Order order(Map<String, String> f) {
        Order o = orders.get(opt(f, "reservation_code").toUpperCase());
        String email = opt(f, "email");
        if (o == null || !o.email.equalsIgnoreCase(email))
            throw fail("No order with that email and reservation code");
        return o;
    }

    private Map<String, Object> record(Order o) {
        Restaurant r = o.restaurant;
        List<Object> products = new ArrayList<>();
        for (Line l : o.lines)
            products.add(obj("restaurant_product_id", l.product.id, "qty", l.qty, "restaurant_product_name", l.product.name,
                    "vendor_sell_price", String.valueOf(l.product.price), "discount", String.valueOf(l.product.discount),
                    "status_validate", l.status));
        String label = o.method.equals("bank_transfer") ? "Transfer Bank" : o.method.equals("balance") ? "Saldo"
                : o.method.equals("finpay") ? "Finpay"
                : "Virtual Account " + (o.bank.equals("atm_bca") ? "BCA" : o.bank.equals("mandiri") ? "Mandiri" : "BNI");
        String status = o.statusPayment.equals("success") ? "Pembayaran Berhasil"
                : o.statusPayment.equals("CONFIRM") ? "Menunggu Verifikasi Pembayaran" : "Menunggu Pembayaran";
        String[] phone = r.phone1 != null ? r.phone1 : r.mobile1 != null ? r.mobile1 : new String[]{"", ""};
        Map<String, Object> d = obj("product_type", o.type, "email", o.email, "reservation_code", o.reservation,
                "transaction_date", o.date, "code", o.code, "basic_fare", String.valueOf(o.basic),
                "tax_total", String.valueOf(o.tax), "service_charge_total", String.valueOf(o.service),
                "addition_min_order", String.valueOf(o.addition), "delivery_fee", String.valueOf(o.deliveryFee),
                "payment_charge_value", String.valueOf(o.charge), "channel_sell_price", String.valueOf(o.total),
                "total_product", String.valueOf(o.lines.size()), "total_qty", String.valueOf(totalQty(o)),
                "status_payment", o.statusPayment, "status_transaction", o.statusTransaction,
                "status_delivery", o.statusDelivery, "status_label", status, "first_name", o.first, "last_name", o.last,
                "mobile_area_code1", o.mobileArea, "mobile1", o.mobile, "address", o.address,
                "delivery_by", r.fees.get("delivery_by"), "delivery_now", o.deliveryNow, "eat_method", o.eat,
                "method_notes", o.addressNote, "payment_method", o.method, "payment_method_label", label,
                "village_name", o.villageName, "regency_name", o.regencyName, "delivery_time", o.deliveryTime,
                "dine_in_time", o.dineInTime, "pick_up_time", o.pickUpTime, "notes", o.notes);
        d.put("restaurant", obj("restaurant_id", r.id, "restaurant_name", r.name, "address", r.address,
                "district_name", r.district, "regency_name", r.regency, "phone_area_code1", phone[0], "phone1", phone[1]));
        d.put("products", products);
        d.put("payment", obj("payment_code", o.paymentCode, "max_payment_date", o.maxPaymentDate));
        return d;
    }

    private static int totalQty(Order o) {
        int n = 0;
        for (Line l : o.lines) n += l.qty;
        return n;
    }

    /** A date/time the app sends (d-M-yyyy HH:mm from its pickers, or yyyy-MM-dd HH:mm[:ss]) as yyyy-MM-dd HH:mm:ss. */
    private String when(String v, String what) {
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "d-M-yyyy HH:mm", "d-M-yyyy HH:mm:ss"}) {
            Date d = parse(v, p);
            if (d != null) return format(d);
        }
        throw fail("Invalid " + what + " date and time: " + v);
    }

    private String sentOr(String v, String time) {
        try { return when(v, ""); } catch (Fail e) { return time; }
    }

    // ---------------------------------------------------------------- helpers

    private Date parse(String v, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        f.setTimeZone(cat.timeZone);
        ParsePosition pos = new ParsePosition(0);
        Date d = f.parse(v, pos);
        return d != null && pos.getIndex() == v.length() ? d : null;
    }

    private String format(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(cat.timeZone);
        return f.format(d);
    }

    private String now() { return format(new Date()); }

    private String img(String name) { return "http://127.0.0.1:" + port() + "/img/" + name + ".png"; }

    private String token(int length, String alphabet) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return b.toString();
    }

    private static String full(String[] phone) { return phone == null ? "" : (phone[0] + " " + phone[1]).trim(); }

    private static String flag(boolean b) { return b ? "1" : "0"; }

    private static String opt(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null ? "" : v.trim();
    }

    private static boolean isNull(String v) { return v.isEmpty() || v.equalsIgnoreCase("null"); }

    private static int number(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double decimal(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static List<Object> page(List<Object> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ---------------------------------------------------------------- JSON

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("err_code", "0", "err_message", "");
        m.putAll(obj(kv));
        return m;
    }

    static Map<String, Object> error(String code, String message) {
        return obj("err_code", code, "err_message", message, "data", obj("message", message));
    }

    static String json(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(sep);
                sep = ",";
                string(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (v instanceof Collection) {
            b.append('[');
            String sep = "";
            for (Object o : (Collection<?>) v) {
                b.append(sep);
                sep = ",";
                write(b, o);
            }
            b.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            string(b, v.toString());
        }
    }

    private static void string(StringBuilder b, String s) {
        b.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        b.append('"');
    }
}
