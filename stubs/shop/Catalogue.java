package shop;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The shop's fixed data (locations, filter tags, restaurants with menus and vouchers, seeded
 * members, promo codes, banks, guides, home screen), read from the line-based file described at
 * the top of catalogue.txt. Nothing here changes after loading.
 */
final class Catalogue {
    /** Filter categories: section type in the file, key in the API, key of the sub-items. */
    static final String[][] CATEGORIES = {
            {"cuisine", "cuisine", "cuisines"}, {"food", "food", "foods"},
            {"restaurant_type", "restaurant_types", null}, {"facility", "facilities", null}};
    /** Day names as the app shows them, indexed by Calendar.DAY_OF_WEEK - 1. */
    static final List<String> DAYS = Arrays.asList("Minggu", "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu");

    /** One "[type id]" record and its "key = value" lines, in file order. */
    static final class Section {
        final String type, id;
        final List<String[]> entries = new ArrayList<>();
        Section(String type, String id) { this.type = type; this.id = id; }
        String get(String key, String def) {
            for (String[] e : entries) if (e[0].equals(key)) return e[1];
            return def;
        }
        String need(String key) {
            String v = get(key, null);
            if (v == null) throw new IllegalStateException("catalogue: [" + type + " " + id + "] has no " + key);
            return v;
        }
        List<String> all(String key) {
            List<String> out = new ArrayList<>();
            for (String[] e : entries) if (e[0].equals(key)) out.add(e[1]);
            return out;
        }
    }

    static final class Tag {
        final String id, slug, name; final Tag parent;
        final List<Tag> subs = new ArrayList<>();
        Tag(String id, String slug, String name, Tag parent) { this.id = id; this.slug = slug; this.name = name; this.parent = parent; }
    }

    static final class Product {
        String id, name, category, categoryName, start, end, description, terms;
        int price, discount;
        boolean voucher;
        Restaurant restaurant;
        int sellPrice() { return price - discount; }
    }

    static final class Area {
        final String regencyId, regencyName;
        final Map<String, String> villages = new LinkedHashMap<>();
        Area(String id, String name) { regencyId = id; regencyName = name; }
    }

    static final class Restaurant {
        String id, code, name, location, image, address, province, regency, district, validationPassword;
        String[] phone1, phone2, mobile1, mobile2; // {area code, number} or null
        double lat, lng;
        String[] daily;                                     // same hours every day, or null
        final Map<String, String[]> days = new LinkedHashMap<>(); // day name -> {open, close}
        final Set<String> offers = new HashSet<>();
        final List<String> images = new ArrayList<>();
        final List<Area> areas = new ArrayList<>();
        final Map<String, List<Tag>> tags = new LinkedHashMap<>(); // API category -> tags
        final Map<String, String> fees = new LinkedHashMap<>();
        final List<Product> menu = new ArrayList<>(), vouchers = new ArrayList<>();

        boolean offers(String flag) { return offers.contains(flag); }

        /** A tag asked for in a search is had when listed, or when one of its sub-items is. */
        boolean has(String category, String slug) {
            for (Tag t : tags.get(category))
                if (t.slug.equalsIgnoreCase(slug) || (t.parent != null && t.parent.slug.equalsIgnoreCase(slug))) return true;
            return false;
        }

        /** Today's {open, close}, or null when closed all day. */
        String[] hoursOn(Calendar c) { return daily != null ? daily : days.get(DAYS.get(c.get(Calendar.DAY_OF_WEEK) - 1)); }

        boolean openAt(Calendar c) {
            String[] h = hoursOn(c);
            if (h == null) return false;
            int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE), o = minutes(h[0]), cl = minutes(h[1]);
            return cl > o ? now >= o && now < cl : now >= o || now < cl;
        }

        int fee(String key) {
            String v = fees.get(key);
            return v == null || v.equalsIgnoreCase("null") ? 0 : Integer.parseInt(v);
        }

        Product product(String productId, boolean voucher) {
            for (Product p : voucher ? vouchers : menu) if (p.id.equals(productId)) return p;
            return null;
        }
    }

    static final String[] FEE_KEYS = {"delivery_by", "min_order", "min_order_seltavio", "delivery_fee",
            "delivery_fee_seltavio", "delivery_fee_agent", "commission_include", "commission_exclude",
            "commission_exclude_agent", "ppn", "service_charge", "delivery_time", "delivery_time_seltavio"};

    final List<Section> sections = new ArrayList<>();
    final Section shop;
    final TimeZone timeZone;
    final Map<String, String> locations = new LinkedHashMap<>();
    final Map<String, Map<String, Tag>> tags = new LinkedHashMap<>(); // API category -> tag id -> tag
    final Map<String, Restaurant> restaurants = new LinkedHashMap<>();
    final Map<String, Integer> promos = new LinkedHashMap<>();
    final List<Section> banks = new ArrayList<>();

    Catalogue(Path file) throws IOException {
        Section current = null;
        int n = 0;
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                String[] head = line.substring(1, line.length() - 1).trim().split("\\s+", 2);
                current = new Section(head[0], head.length > 1 ? head[1] : "");
                sections.add(current);
            } else {
                int eq = line.indexOf('=');
                if (eq < 0 || current == null) throw new IllegalStateException("catalogue line " + n + ": " + line);
                current.entries.add(new String[]{line.substring(0, eq).trim(), line.substring(eq + 1).trim()});
            }
        }
        shop = first("shop");
        timeZone = TimeZone.getTimeZone(shop.get("timezone", "Asia/Jakarta"));
        for (Section s : of("location")) locations.put(s.id, s.need("name"));
        for (String[] c : CATEGORIES) {
            Map<String, Tag> m = new LinkedHashMap<>();
            for (Section s : of(c[0])) {
                Tag t = new Tag(s.id, s.need("slug"), s.need("name"), null);
                for (String sub : s.all("sub")) {
                    String[] f = fields(sub, 3);
                    t.subs.add(new Tag(f[0], f[1], f[2], t));
                }
                m.put(s.id, t);
            }
            tags.put(c[1], m);
        }
        for (Section s : of("restaurant")) restaurants.put(s.id, restaurant(s));
        for (Section s : of("promo")) promos.put(s.id.toUpperCase(), Integer.parseInt(s.need("amount")));
        banks.addAll(of("bank"));
    }

    List<Section> of(String type) {
        List<Section> out = new ArrayList<>();
        for (Section s : sections) if (s.type.equals(type)) out.add(s);
        return out;
    }

    Section first(String type) {
        List<Section> l = of(type);
        return l.isEmpty() ? new Section(type, "") : l.get(0);
    }

    private Restaurant restaurant(Section s) {
        Restaurant r = new Restaurant();
        r.id = s.id;
        r.code = s.get("code", "R" + s.id);
        r.name = s.need("name");
        r.location = s.need("location");
        r.image = s.need("image");
        r.address = s.get("address", "");
        r.province = s.get("province", "");
        r.regency = s.get("regency", "");
        r.district = s.get("district", "");
        r.validationPassword = s.need("validation_password");
        r.phone1 = phone(s.get("phone1", null));
        r.phone2 = phone(s.get("phone2", null));
        r.mobile1 = phone(s.get("mobile1", null));
        r.mobile2 = phone(s.get("mobile2", null));
        r.lat = Double.parseDouble(s.need("latitude"));
        r.lng = Double.parseDouble(s.need("longitude"));
        r.images.addAll(list(s.get("images", "")));
        String hours = s.need("hours");
        if (hours.startsWith("daily ")) {
            r.daily = hours.substring(6).trim().split("-");
        } else {
            for (String d : list(hours)) {
                String[] f = d.split("\\s+");
                if (!DAYS.contains(f[0])) throw new IllegalStateException("catalogue: unknown day " + f[0]);
                r.days.put(f[0], f[1].split("-"));
            }
        }
        r.offers.addAll(Arrays.asList(s.get("offers", "").split("\\s+")));
        for (String a : s.all("area")) {
            String[] f = fields(a, 3);
            Area area = new Area(f[0], f[1]);
            for (String v : list(f[2])) {
                String[] kv = v.split(":", 2);
                area.villages.put(kv[0].trim(), kv[1].trim());
            }
            r.areas.add(area);
        }
        for (String[] c : CATEGORIES) {
            List<Tag> mine = new ArrayList<>();
            for (String slug : list(s.get(c[0], ""))) mine.add(tag(c[1], slug));
            r.tags.put(c[1], mine);
        }
        for (String k : FEE_KEYS) r.fees.put(k, k.equals("delivery_by") ? "merchant" : "0");
        for (String kv : s.get("fees", "").split("\\s+")) {
            if (kv.isEmpty()) continue;
            String[] f = kv.split("=", 2);
            r.fees.put(f[0], f[1]);
        }
        for (String m : s.all("menu")) {
            String[] f = fields(m, 6);
            Product p = product(r, f[2], f[3], f[4], f[5]);
            p.category = f[0];
            p.categoryName = f[1];
            r.menu.add(p);
        }
        for (String v : s.all("voucher")) {
            String[] f = fields(v, 8);
            Product p = product(r, f[0], f[1], f[2], f[3]);
            p.voucher = true;
            p.start = date(f[4]);
            p.end = date(f[5]);
            p.description = f[6];
            p.terms = f[7];
            r.vouchers.add(p);
        }
        return r;
    }

    private Tag tag(String category, String slug) {
        for (Tag t : tags.get(category).values()) {
            if (t.slug.equals(slug)) return t;
            for (Tag sub : t.subs) if (sub.slug.equals(slug)) return sub;
        }
        throw new IllegalStateException("catalogue: unknown " + category + " slug " + slug);
    }

    private static Product product(Restaurant r, String id, String name, String price, String discount) {
        Product p = new Product();
        p.restaurant = r;
        p.id = id;
        p.name = name;
        p.price = Integer.parseInt(price);
        p.discount = Integer.parseInt(discount);
        return p;
    }

    /** "today+N HH:mm:ss" (N may be negative) or an absolute "yyyy-MM-dd HH:mm:ss". */
    private String date(String v) {
        if (!v.startsWith("today")) return v;
        String[] f = v.split("\\s+", 2);
        Calendar c = Calendar.getInstance(timeZone);
        if (f[0].length() > 5) c.add(Calendar.DATE, Integer.parseInt(f[0].substring(5).replace("+", "")));
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
        d.setTimeZone(timeZone);
        return d.format(c.getTime()) + " " + (f.length > 1 ? f[1] : "00:00:00");
    }

    long millis(String dateTime) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(timeZone);
        try {
            return f.parse(dateTime).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("catalogue: bad date " + dateTime);
        }
    }

    static int minutes(String hhmm) {
        String[] f = hhmm.trim().split(":");
        return Integer.parseInt(f[0]) * 60 + Integer.parseInt(f[1]);
    }

    static String[] phone(String v) {
        if (v == null || v.isEmpty()) return null;
        String[] f = v.split("\\s+", 2);
        return f.length == 2 ? f : new String[]{"", f[0]};
    }

    static String[] fields(String v, int n) {
        String[] f = v.split("\\|", -1);
        if (f.length != n) throw new IllegalStateException("catalogue: expected " + n + " fields in: " + v);
        for (int i = 0; i < n; i++) f[i] = f[i].trim();
        return f;
    }

    static List<String> list(String v) {
        List<String> out = new ArrayList<>();
        for (String s : v.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }
}
