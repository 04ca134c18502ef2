package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend web API: one HTTP (port 80) and one HTTPS (port 443) server on
 * 127.0.0.1 answering every operation the app calls, computed from the catalogue data file
 * (backend/catalogue.json) and from the state earlier calls made (users, devices, lists,
 * subscriptions, orders, rentals). Routed by operation name, whatever the host or prefix.
 */
public final class Backend {

    private static final long DAY = 86400000L;
    private static final String JSON = "application/json; charset=utf-8";

    private static HttpServer http;
    private static HttpsServer https;

    private static Map<String, Object> cat;
    private static final Map<Integer, Map<String, Object>> shows = new LinkedHashMap<>();
    private static final Map<String, Integer> people = new HashMap<>();
    private static final Map<Integer, User> users = new LinkedHashMap<>();
    private static final Map<String, Map<String, Object>> orders = new HashMap<>();
    private static final Set<String> receipts = new HashSet<>();
    private static final List<Object> log = new ArrayList<>();
    private static int lastUser, lastDevice, lastOrder;

    private static final class User {
        int id;
        String email, password, name, city, mobile, gender, age, country;
        boolean social;
        Object socialDetails;
        final List<Map<String, Object>> devices = new ArrayList<>();
        final LinkedList<Integer> watch = new LinkedList<>(), later = new LinkedList<>(), recent = new LinkedList<>();
        final List<Sub> subs = new ArrayList<>();
        final List<Rental> rentals = new ArrayList<>();
        final Map<Integer, Boolean> notify = new HashMap<>();
    }

    private static final class Sub {
        Map<String, Object> plan;
        long start, end;
        String promo, mode;
    }

    private static final class Rental {
        int show;
        long start, end;
        String order, amount, mode;
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private Backend() {
    }

    /** Starts both servers once; later calls do nothing. */
    public static synchronized void start() {
        if (http != null) return;
        try {
            load();
            ThreadFactory daemons = new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "backend");
                    t.setDaemon(true);
                    return t;
                }
            };
            HttpHandler handler = new HttpHandler() {
                @Override
                public void handle(HttpExchange x) {
                    serve(x);
                }
            };
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pw = "changeit".toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("backend.tls.dir") + "/server.p12")) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            HttpsServer hs = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            hs.setHttpsConfigurator(new HttpsConfigurator(ssl));
            final HttpServer[] servers = {h, hs};
            for (HttpServer s : servers) {
                s.createContext("/", handler);
                s.setExecutor(Executors.newCachedThreadPool(daemons));
            }
            // Started from a daemon thread so the servers' own dispatcher threads are daemons too.
            Thread starter = daemons.newThread(new Runnable() {
                @Override
                public void run() {
                    for (HttpServer s : servers) s.start();
                }
            });
            starter.start();
            starter.join();
            http = h;
            https = hs;
        } catch (Exception e) {
            throw new IllegalStateException("backend did not start", e);
        }
    }

    /** Back to the initial state: catalogue reloaded, everything calls made forgotten. */
    public static synchronized void reset() {
        load();
    }

    /** What the logging operations (registration, tokens, feedback, download logs) received, in order. */
    public static synchronized List<Object> log() {
        return new ArrayList<>(log);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.sleep(Long.MAX_VALUE);
    }

    private static void load() {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/catalogue.json")) {
            cat = map(Json.parse(new String(readAll(in), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("catalogue not readable", e);
        }
        shows.clear();
        people.clear();
        for (Object o : list(cat.get("Shows"))) {
            Map<String, Object> s = map(o);
            shows.put(num(s, "ShowID"), s);
            for (Object names : map(s.get("Cast")).values()) {
                for (Object n : list(names)) {
                    if (!people.containsKey(n)) people.put((String) n, people.size() + 1);
                }
            }
        }
        users.clear();
        orders.clear();
        receipts.clear();
        log.clear();
        lastUser = 0;
        lastDevice = 0;
        lastOrder = 0;
    }

    // ---- transport

    private static void serve(HttpExchange x) {
        try {
            String body = new String(readAll(x.getRequestBody()), StandardCharsets.UTF_8);
            String host = x.getRequestHeaders().getFirst("Host");
            String self = (x instanceof HttpsExchange ? "https://" : "http://") + host + x.getRequestURI().getRawPath();
            Reply r;
            synchronized (Backend.class) {
                try {
                    r = dispatch(x.getRequestURI().getRawPath(), x.getRequestURI().getRawQuery(), body, self);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    r = json(err(500, "Server error: " + e));
                }
            }
            if (r.type != null) x.getResponseHeaders().set("Content-Type", r.type);
            if (r.body == null || "HEAD".equals(x.getRequestMethod())) {
                x.sendResponseHeaders(r.status, -1);
            } else {
                x.sendResponseHeaders(r.status, r.body.length);
                try (OutputStream out = x.getResponseBody()) {
                    out.write(r.body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            x.close();
        }
    }

    private static Reply dispatch(String rawPath, String rawQuery, String rawBody, String self) {
        List<String> segs = new ArrayList<>(Arrays.asList(rawPath.split("/", -1)));
        if (segs.size() > 2 && segs.get(1).equalsIgnoreCase("media")) return media(segs);
        int k = 0;
        while (k < segs.size() && !segs.get(k).equalsIgnoreCase("WebAPI") && !segs.get(k).equalsIgnoreCase("PMMWebAPI")) k++;
        if (k + 1 >= segs.size()) return new Reply(404, null, null);
        String op = decode(segs.get(k + 1)).toLowerCase();
        List<String> a = new ArrayList<>();
        for (String s : segs.subList(k + 2, segs.size())) a.add(decode(s));
        if (rawPath.endsWith("/") && !a.isEmpty()) a.remove(a.size() - 1);
        String page = null;
        if (rawQuery != null) {
            for (String p : rawQuery.split("&")) {
                int eq = p.indexOf('=');
                if (eq > 0 && p.substring(0, eq).equalsIgnoreCase("pageNumber")) page = decode(p.substring(eq + 1));
            }
        }
        Map<String, Object> b = new LinkedHashMap<>();
        String t = rawBody.trim();
        if (t.startsWith("{")) b = map(Json.parse(t));
        return json(operation(op, a, page, b, self));
    }

    private static Reply json(Map<String, Object> envelope) {
        return new Reply(200, JSON, Json.write(envelope).getBytes(StandardCharsets.UTF_8));
    }

    // ---- operations

    private static Map<String, Object> operation(String op, List<String> a, String page, Map<String, Object> b, String self) {
        User u;
        Map<String, Object> show;
        switch (op) {
            case "validateuser": {
                int n = a.size();
                if (n < 5) return err(400, "Incomplete sign-in request");
                u = byEmail(a.get(0));
                String pw = String.join("/", a.subList(1, n - 4));
                if (u == null || !pw.equals(u.password)) {
                    return ok(row("IsSuccess", false, "UserID", "0", "Message", "Invalid email or password"));
                }
                if (!addDevice(u, a.get(n - 3), a.get(n - 1), a.get(n - 2), a.get(n - 4))) {
                    return ok(row("IsSuccess", false, "UserID", "" + u.id, "Message", deviceLimitMessage()));
                }
                return ok(row("IsSuccess", true, "UserID", "" + u.id, "Message", "Signed in successfully"));
            }
            case "registeruser": {
                String email = str(b, "UserEmail");
                if (email == null || email.isEmpty()) {
                    return ok(row("IsSuccess", false, "RecordID", 0, "Message", "An email address is needed to register"));
                }
                boolean social = bool(b, "IsSocialLogin");
                u = byEmail(email);
                if (u != null && !social) {
                    return ok(row("IsSuccess", false, "RecordID", 0, "Message", "This email is already registered"));
                }
                if (u == null) {
                    u = new User();
                    u.id = ++lastUser;
                    u.email = email;
                    u.social = social;
                    u.socialDetails = get(b, "UserSocialDetails");
                    update(u, b);
                    users.put(u.id, u);
                }
                if (!addDevice(u, str(b, "DeviceCode"), str(b, "DeviceName"), str(b, "Token"), str(b, "DeviceType"))) {
                    return ok(row("IsSuccess", false, "RecordID", u.id, "Message", deviceLimitMessage()));
                }
                return ok(row("IsSuccess", true, "RecordID", u.id, "Message", social ? "Signed in successfully" : "Registered successfully"));
            }
            case "getprofile":
                u = user(arg(a, 0));
                if (u == null) return err(404, "User not found");
                return ok(row("UserID", "" + u.id, "UserEmail", u.email, "Name", u.name, "City", u.city,
                        "MobileNo", u.mobile, "Gender", u.gender, "Age", u.age, "Country", u.country));
            case "addupdateuserdetails": {
                u = users.get(num(b, "Id"));
                if (u == null) return err(404, "User not found");
                User other = byEmail(str(b, "UserEmail"));
                if (other != null && other != u) return err(409, "This email is already registered");
                if (str(b, "UserEmail") != null) u.email = str(b, "UserEmail");
                update(u, b);
                return ok(row("RecordID", u.id, "Message", "Profile updated successfully"));
            }
            case "deleteuser":
                u = user(arg(a, 0));
                if (u == null) return err(404, "User not found");
                users.remove(u.id);
                return ok(row("Message", "Your account has been deleted"));
            case "forgotpassword":
                if (byEmail(arg(a, 0)) == null) return err(404, "This email is not registered");
                log.add(row("ForgotPassword", arg(a, 0)));
                return ok(row("Message", "Password reset instructions have been sent to " + arg(a, 0)));
            case "getshows_v3":
                return shows(user(arg(a, 0)), arg(a, 2), arg(a, 3), arg(a, 4), page, self);
            case "coverflowvideo": {
                u = user(arg(a, 0));
                List<Object> items = new ArrayList<>();
                for (Map<String, Object> s : shows.values()) {
                    if (bool(s, "Cover") && available(s, arg(a, 2))) items.add(item(s, u));
                }
                return ok(items);
            }
            case "getmoviedetails_v4":
                u = user(arg(a, 0));
                show = show(arg(a, 1));
                if (show == null || !available(show, arg(a, 3))) return err(404, "This show is not available");
                return ok(details(show, u, arg(a, 3)));
            case "getspecialvideo": {
                show = show(arg(a, 0));
                if (show == null || !available(show, arg(a, 2))) return err(404, "This show is not available");
                List<Object> items = new ArrayList<>();
                List<Object> specials = list(show.get("Specials"));
                for (int i = 0; i < specials.size(); i++) items.add(special(show, i + 1));
                return ok(items);
            }
            case "getmenuitemdetails":
                return ok(row("Languages", cat.get("Languages")));
            case "searchmovies":
                return ok(search(arg(a, 0), arg(a, 1)));
            case "userwatchlist":
            case "userviewlaterlist":
            case "userrecentlyviewed": {
                u = user(arg(a, 0));
                if (u == null) return err(404, "User not found");
                List<Object> items = new ArrayList<>();
                for (int id : op.equals("userwatchlist") ? u.watch : op.equals("userviewlaterlist") ? u.later : u.recent) {
                    items.add(item(shows.get(id), u));
                }
                return ok(items);
            }
            case "addupdateuserwatchlist":
            case "addupdateuserviewlaterlist":
            case "addupdaterecentlyviewed": {
                u = user(arg(a, 0));
                show = show(arg(a, 1));
                if (u == null) return err(401, "Please sign in first");
                if (show == null) return err(404, "This show is not available");
                Integer id = num(show, "ShowID");
                LinkedList<Integer> l = op.equals("addupdateuserwatchlist") ? u.watch
                        : op.equals("addupdateuserviewlaterlist") ? u.later : u.recent;
                String what = l == u.watch ? "watch list" : l == u.later ? "view later list" : "recently viewed";
                l.remove(id);
                if ("true".equalsIgnoreCase(arg(a, 2))) return ok(row("Message", "Removed from " + what));
                l.addFirst(id);
                return ok(row("Message", "Added to " + what));
            }
            case "usersubscription":
            case "subscriptionhistory": {
                u = user(arg(a, 0));
                List<Object> items = new ArrayList<>();
                if (u != null) {
                    for (int i = u.subs.size() - 1; i >= 0; i--) {
                        Map<String, Object> r = subscription(u.subs.get(i));
                        if (op.equals("subscriptionhistory") || num(r, "RemainingDays") > 0) items.add(r);
                    }
                }
                return ok(items);
            }
            case "availablesubscriptionupdated": {
                List<Object> items = new ArrayList<>();
                for (Object o : list(cat.get("Plans"))) {
                    Map<String, Object> p = map(o);
                    if (p.get("Country").toString().equalsIgnoreCase(arg(a, 1))) {
                        Map<String, Object> r = new LinkedHashMap<>(p);
                        r.put("DeviceType", arg(a, 0));
                        items.add(r);
                    }
                }
                return ok(items);
            }
            case "newaddupdateusersubscription":
            case "subscriptionreceiptrecovery": {
                String receipt = str(b, "Receipt");
                if (receipt == null || receipt.isEmpty()) return err(400, "The purchase receipt is missing");
                if (receipts.contains(receipt)) return ok(row("Message", "Subscription already recorded"));
                u = users.get(num(b, "UserID"));
                if (u == null) return err(404, "User not found");
                Map<String, Object> plan = plan("SubscriptionID", num(b, "SubscriptionID"));
                if (plan == null) plan = plan("ProductCode", str(b, "ProductCode"));
                if (plan == null) return err(404, "Subscription plan not found");
                receipts.add(receipt);
                addSub(u, plan, "Google Play", str(b, "PromoCode"));
                return ok(row("Message", "Subscription activated"));
            }
            case "genratechecksum_live": {
                if (user(str(b, "CUST_ID")) == null) return err(404, "User not found");
                String order = "ORD" + (100000 + ++lastOrder);
                orders.put(order, b);
                String hash = sha256(order + "|" + str(b, "CUST_ID") + "|" + str(b, "SHOWID") + "|" + str(b, "TXN_AMOUNT"));
                return ok(row("OrderID", order, "CheckSumHash", hash));
            }
            case "saveonlinereceipt_live": {
                String id = str(b, "ORDERID") != null ? str(b, "ORDERID") : str(b, "ORDER_ID");
                Map<String, Object> order = orders.get(id);
                if (order == null) return err(404, "Unknown order");
                if (!"TXN_SUCCESS".equalsIgnoreCase(str(b, "STATUS"))) return err(402, "The payment was not completed");
                return grant("paytm:" + id, user(str(order, "CUST_ID")), str(order, "SHOWID"), str(order, "TXN_AMOUNT"),
                        "Paytm", id, null, str(b, "SubscriptionId"));
            }
            case "savefortumoonlinereceipt":
                if (!"2".equals(str(b, "billing_status"))) return err(402, "The payment was not completed");
                return grant("fortumo:" + str(b, "message_id"), user(str(b, "user_id")), str(b, "SHOWID"), str(b, "price_amount"),
                        "Fortumo", str(b, "message_id"), str(b, "service_id"), str(b, "SubscriptionId"));
            case "checkcarriedbillingstatus": {
                boolean telco = false;
                for (Map<String, Object> s : shows.values()) telco |= s.get("Fortumo") != null;
                return ok(row("IsTelecoConfigured", telco ? "yes" : "no"));
            }
            case "getusertransactiondetails": {
                u = user(arg(a, 0));
                if (u == null) return err(404, "User not found");
                List<Object> items = new ArrayList<>();
                for (int i = u.rentals.size() - 1; i >= 0; i--) {
                    Rental r = u.rentals.get(i);
                    Map<String, Object> m = item(shows.get(r.show), u);
                    m.putAll(row("OrderID", r.order, "TransactionAmount", r.amount, "PaymentMode", r.mode,
                            "TransactionStartDate", date(r.start), "TransactionExpiryDate", date(r.end),
                            "IsTransactionDone", true, "RemainingDays", remaining(r.end)));
                    items.add(m);
                }
                return ok(items);
            }
            case "userdevicelist": {
                u = user(arg(a, 0));
                if (u == null) return err(404, "User not found");
                return ok(new ArrayList<Object>(u.devices));
            }
            case "removeuserdevice": {
                u = user(arg(a, 0));
                if (u == null) return err(404, "User not found");
                int before = u.devices.size();
                List<String> codes = arg(a, 1) == null ? Collections.<String>emptyList() : Arrays.asList(arg(a, 1).split(";"));
                for (int i = u.devices.size() - 1; i >= 0; i--) {
                    if (codes.contains(u.devices.get(i).get("DeviceCode"))) u.devices.remove(i);
                }
                String msg = (before - u.devices.size()) + " device(s) removed";
                if (str(b, "DeviceCode") != null) {
                    if (!addDevice(u, str(b, "DeviceCode"), str(b, "DeviceName"), str(b, "Token"), str(b, "DeviceType"))) {
                        return err(403, deviceLimitMessage());
                    }
                    msg += ", this device is now signed in";
                }
                return ok(row("Message", msg));
            }
            case "notificationsetting": {
                u = user(arg(a, 0));
                if (u == null) return err(404, "User not found");
                List<Object> items = new ArrayList<>();
                for (Object o : list(cat.get("NotificationTypes"))) {
                    Map<String, Object> r = new LinkedHashMap<>(map(o));
                    Boolean allow = u.notify.get(num(r, "TypeID"));
                    if (allow != null) r.put("Allow", allow);
                    items.add(r);
                }
                return ok(items);
            }
            case "addupdatenotificationsetting": {
                int saved = 0;
                for (Object o : list(get(b, "notificationAPIModel"))) {
                    Map<String, Object> m = map(o);
                    u = users.get(num(m, "UserID"));
                    if (u == null) return err(404, "User not found");
                    u.notify.put(num(m, "TypeID"), bool(m, "Allow"));
                    saved++;
                }
                if (saved == 0) return err(400, "No settings were sent");
                return ok(row("Message", "Notification settings saved"));
            }
            case "registration":
            case "addupdatenotificationtoken":
            case "feedback":
            case "movielogdownload":
                log.add(row(op, b));
                return ok(row("Message", op.equals("feedback") ? "Thank you for your feedback" : "Saved"));
            case "companyinfo":
                return ok(row("AboutUs", cat.get("AboutUs"), "TermsCondition", cat.get("TermsCondition")));
            default:
                return err(404, "Unknown operation " + op);
        }
    }

    private static Map<String, Object> shows(User u, String country, String lang, String genres, String page, String self) {
        LinkedHashMap<String, List<Object>> rows = new LinkedHashMap<>();
        List<String> wanted = null;
        if (genres != null) {
            wanted = new ArrayList<>();
            for (String g : genres.split(",")) wanted.add(g.trim());
        }
        // A signed-in user's recently viewed shows come first, as "Continue Watching" (the app draws their resume bars).
        List<Object> watching = new ArrayList<>();
        for (int id : u == null ? new LinkedList<Integer>() : u.recent) {
            if (!available(shows.get(id), country)) continue;
            Map<String, Object> m = item(shows.get(id), u);
            m.put("ShowType", "Continue Watching");
            watching.add(m);
        }
        if (!watching.isEmpty()) rows.put("Continue Watching", watching);
        for (Map<String, Object> s : shows.values()) {
            if (!available(s, country)) continue;
            if (lang != null && !lang.isEmpty() && !lang.equals("0") && !lang.equals(str(s, "Language"))) continue;
            if (wanted != null && Collections.disjoint(wanted, strings(s.get("Genres")))) continue;
            String type = str(s, "ShowType");
            if (!rows.containsKey(type)) rows.put(type, new ArrayList<Object>());
            rows.get(type).add(item(s, u));
        }
        int per = num(cat, "RowsPerPage");
        int p;
        try {
            p = Integer.parseInt(page);
        } catch (NumberFormatException e) {
            p = -1;
        }
        List<Object> items = new ArrayList<>();
        List<String> types = new ArrayList<>(rows.keySet());
        boolean next = p >= 0 && (p + 1) * per < types.size();
        for (int i = p * per; p >= 0 && i < Math.min((p + 1) * per, types.size()); i++) items.addAll(rows.get(types.get(i)));
        Map<String, Object> env = ok(items);
        env.put("IsNextPageExists", next);
        env.put("NextPageLink", next ? self + "?pageNumber=" + (p + 1) : null);
        return env;
    }

    private static List<Object> search(String text, String type) {
        List<Object> items = new ArrayList<>();
        if (text == null || text.trim().isEmpty()) return items;
        String t = text.trim().toLowerCase();
        for (Map<String, Object> s : shows.values()) {
            boolean hit = false;
            if (type == null) {
                for (String k : new String[]{"Name", "ShowName", "EpisodeName", "Tags"}) {
                    hit |= str(s, k) != null && str(s, k).toLowerCase().contains(t);
                }
            } else {
                Map<String, Object> fields = new LinkedHashMap<>(map(s.get("Cast")));
                fields.putAll(information(s));
                for (Map.Entry<String, Object> e : fields.entrySet()) {
                    if (!e.getKey().replace('_', ' ').equalsIgnoreCase(type.replace('_', ' '))) continue;
                    List<String> values = e.getValue() instanceof String
                            ? Arrays.asList(((String) e.getValue()).split(",")) : strings(e.getValue());
                    for (String v : values) hit |= v.trim().equalsIgnoreCase(t);
                }
            }
            if (hit) items.add(item(s, null));
        }
        return items;
    }

    // ---- catalogue views

    private static Map<String, Object> item(Map<String, Object> s, User u) {
        int id = num(s, "ShowID");
        String srt = s.get("Subtitles") != null ? media(id, "show", ".srt") : null;
        return row("ShowID", id, "Name", str(s, "Name"),
                "ShowName", str(s, "ShowName") != null ? str(s, "ShowName") : str(s, "Name"),
                "EpisodeName", str(s, "EpisodeName"), "EpisodeID", s.get("EpisodeID"), "Season", str(s, "Season"),
                "ShowType", str(s, "ShowType"), "Description", str(s, "Description"), "Tags", str(s, "Tags"),
                "PreviewImageUrl", media(id, "show", ".jpg"), "MediaURL", stream(s), "SrtURL", srt,
                "IsImage", false, "IsVideo", true, "IsTrailor", false, "IsCoverShow", bool(s, "Cover"),
                "IsPaid", bool(s, "Paid"), "IsTVOD", s.get("TVODPrice") != null && rental(u, id) == null);
    }

    private static Map<String, Object> special(Map<String, Object> s, int n) {
        int id = num(s, "ShowID");
        Map<String, Object> sp = map(list(s.get("Specials")).get(n - 1));
        String srt = sp.get("Subtitles") != null ? media(id, "special" + n, ".srt") : null;
        return row("ShowID", id, "Name", str(sp, "Name"), "ShowName", str(s, "Name"), "EpisodeName", str(sp, "Name"),
                "EpisodeID", n, "ShowType", "Special Video", "PreviewImageUrl", media(id, "special" + n, ".jpg"),
                "MediaURL", media(id, "special" + n, ".ism/manifest(format=m3u8-aapl)"), "SrtURL", srt,
                "IsImage", false, "IsVideo", true, "IsTrailor", true, "IsCoverShow", false, "IsPaid", false, "IsTVOD", false);
    }

    private static Map<String, Object> details(Map<String, Object> s, User u, String country) {
        Map<String, Object> r = item(s, u);
        int id = num(s, "ShowID");
        Rental rent = rental(u, id);
        long subEnd = 0;
        if (u != null) for (Sub sub : u.subs) subEnd = Math.max(subEnd, sub.end);
        String expiry = rent != null ? date(rent.end)
                : s.get("TVODPrice") == null && subEnd > System.currentTimeMillis() ? date(subEnd) : null;
        Map<String, Object> fortumo = map(s.get("Fortumo"));
        Map<String, Object> md = row("ShowID", id, "Name", r.get("Name"), "ShowName", r.get("ShowName"),
                "EpisodeID", s.get("EpisodeID") == null ? null : str(s, "EpisodeID"), "Description", r.get("Description"),
                "PreviewImageUrl", r.get("PreviewImageUrl"), "MediaURL", r.get("MediaURL"), "SrtURL", r.get("SrtURL"),
                "Season", r.get("Season"), "Tags", r.get("Tags"), "Country", country,
                "IsPaid", r.get("IsPaid"), "IsTVOD", r.get("IsTVOD"), "IsOfflineDownload", bool(s, "Download"),
                "TVODPrice", s.get("TVODPrice") != null ? str(s, "TVODPrice") : "0.00", "TransactionExpiryDate", expiry,
                "IsFavourite", u != null && u.watch.contains(id) ? 1 : 0, "IsViewLater", u != null && u.later.contains(id) ? 1 : 0,
                "DeepLinkShortURL", cat.get("LinkBase") + "" + id, "DeepLinkLongURL", cat.get("LinkBase") + "" + id,
                "ServiceID", fortumo.containsKey("ServiceID") ? fortumo.get("ServiceID") : "",
                "ServiceName", fortumo.containsKey("ServiceName") ? fortumo.get("ServiceName") : "",
                "InApplicationSecret", fortumo.containsKey("InApplicationSecret") ? fortumo.get("InApplicationSecret") : "");
        Map<String, Object> cast = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map(s.get("Cast")).entrySet()) {
            List<Object> heads = new ArrayList<>();
            for (String n : strings(e.getValue())) {
                heads.add(row("Id", people.get(n), "id", people.get(n), "Name", n, "name", n));
            }
            cast.put(e.getKey(), heads);
        }
        List<Object> recommended = new ArrayList<>();
        for (String rid : strings(s.get("Recommended"))) {
            Map<String, Object> other = show(rid);
            if (other != null && available(other, country)) recommended.add(item(other, u));
        }
        r.put("MovieDetails", md);
        r.put("CastCrew", cast);
        r.put("MovieInformation", information(s));
        r.put("RecommendedMovie", recommended);
        return r;
    }

    private static Map<String, Object> information(Map<String, Object> s) {
        Map<String, Object> info = new LinkedHashMap<>();
        List<String> genres = strings(s.get("Genres"));
        for (Object o : list(cat.get("Languages"))) {
            Map<String, Object> lang = map(o);
            if (!str(lang, "id").equals(str(s, "Language"))) continue;
            info.put("Language", lang.get("Name"));
            StringBuilder names = new StringBuilder();
            for (Object g : list(lang.get("Genres"))) {
                if (genres.contains(str(map(g), "Id"))) names.append(names.length() > 0 ? ", " : "").append(map(g).get("Name"));
            }
            info.put("Genre", names.toString());
        }
        info.put("Duration", str(s, "Minutes") + " min");
        info.putAll(map(s.get("Info")));
        return info;
    }

    private static String stream(Map<String, Object> s) {
        return s.get("YouTube") != null ? str(s, "YouTube") : media(num(s, "ShowID"), "show", ".ism/manifest(format=m3u8-aapl)");
    }

    private static String media(int id, String asset, String suffix) {
        return cat.get("MediaBase") + "" + id + "/" + asset + suffix;
    }

    private static Map<String, Object> show(String id) {
        try {
            return shows.get(Integer.valueOf(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean available(Map<String, Object> s, String country) {
        List<String> where = strings(s.get("Countries"));
        if (where.isEmpty() || country == null || country.isEmpty()) return true;
        for (String c : where) if (c.equalsIgnoreCase(country)) return true;
        return false;
    }

    private static Map<String, Object> plan(String key, Object value) {
        for (Object o : list(cat.get("Plans"))) {
            Map<String, Object> p = map(o);
            if (value != null && String.valueOf(value).equals(str(p, key))) return p;
        }
        return null;
    }

    // ---- users, devices, purchases

    private static User user(String id) {
        try {
            return users.get(Integer.valueOf(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private static void update(User u, Map<String, Object> b) {
        if (str(b, "Name") != null) u.name = str(b, "Name");
        if (str(b, "Password") != null && !str(b, "Password").isEmpty()) u.password = str(b, "Password");
        if (str(b, "City") != null) u.city = str(b, "City");
        if (str(b, "ContactNumber") != null) u.mobile = str(b, "ContactNumber");
        if (str(b, "Gender") != null) u.gender = str(b, "Gender");
        if (str(b, "Age") != null) u.age = str(b, "Age");
        if (str(b, "Country") != null) u.country = decode(str(b, "Country"));
    }

    /** Signs the device in for the user; false when the device limit is reached. */
    private static boolean addDevice(User u, String code, String name, String token, String type) {
        for (Map<String, Object> d : u.devices) {
            if (Objects.equals(d.get("DeviceCode"), code)) {
                d.putAll(row("DeviceName", name, "Token", token, "DeviceType", type));
                return true;
            }
        }
        if (u.devices.size() >= num(cat, "DeviceLimit")) return false;
        u.devices.add(row("UserDeviceId", ++lastDevice, "DeviceCode", code, "DeviceName", name, "DeviceType", type, "Token", token));
        return true;
    }

    private static String deviceLimitMessage() {
        return "This account is already signed in on " + num(cat, "DeviceLimit") + " devices. Remove one to sign in here.";
    }

    private static Rental rental(User u, int show) {
        if (u == null) return null;
        for (Rental r : u.rentals) if (r.show == show && r.end > System.currentTimeMillis()) return r;
        return null;
    }

    private static void addSub(User u, Map<String, Object> plan, String mode, String promo) {
        Sub s = new Sub();
        s.plan = plan;
        s.start = System.currentTimeMillis();
        s.end = s.start + num(plan, "Days") * DAY;
        s.mode = mode;
        s.promo = promo == null ? "" : promo;
        u.subs.add(s);
    }

    private static Map<String, Object> subscription(Sub s) {
        Map<String, Object> r = new LinkedHashMap<>(s.plan);
        r.putAll(row("DeviceType", "Android", "PromoCode", s.promo, "PaymentMode", s.mode,
                "SubscriptionDate", date(s.start), "SubscriptionEndDate", date(s.end),
                "TotalDays", num(s.plan, "Days"), "RemainingDays", remaining(s.end)));
        return r;
    }

    /** Records a paid rental (show id other than 0) or subscription once the payment matches the price. */
    private static Map<String, Object> grant(String receipt, User u, String showId, String amount, String mode,
                                             String order, String service, String planId) {
        if (u == null) return err(404, "User not found");
        if (receipts.contains(receipt)) return ok(row("Message", "Receipt already saved"));
        Map<String, Object> s = show(showId);
        Map<String, Object> p = plan("SubscriptionID", planId);
        Map<String, Object> target = s != null ? s : p;
        if (target == null) return err(404, "Nothing to pay for");
        String price = str(target, s != null ? "TVODPrice" : "Price");
        String wantService = s != null ? str(map(s.get("Fortumo")), "ServiceID") : str(p, "ServiceID");
        if (price == null || amount == null || Double.parseDouble(amount) != Double.parseDouble(price)
                || (service != null && !service.equals(wantService))) {
            return err(402, "The payment does not match the price");
        }
        receipts.add(receipt);
        if (s == null) {
            addSub(u, p, mode, "");
            return ok(row("Message", "Subscription activated"));
        }
        Rental r = new Rental();
        r.show = num(s, "ShowID");
        r.start = System.currentTimeMillis();
        r.end = r.start + num(cat, "RentalDays") * DAY;
        r.order = order;
        r.amount = price;
        r.mode = mode;
        u.rentals.add(r);
        return ok(row("Message", "Rental saved", "TransactionExpiryDate", date(r.end)));
    }

    // ---- media files: streams, quality manifests, subtitles, downloads

    private static Reply media(List<String> segs) {
        Map<String, Object> s = segs.size() > 3 ? show(segs.get(2)) : null;
        if (s == null) return new Reply(404, null, null);
        String file = decode(segs.get(3));
        int minutes = num(s, "Minutes");
        StringBuilder b = new StringBuilder();
        if (file.endsWith(".ism") && segs.size() == 5) {
            String asset = file.substring(0, file.length() - 4);
            b.append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n");
            for (int i = 0; i < minutes * 6; i++) b.append("#EXTINF:10.0,\n").append(asset).append("_seg").append(i).append(".ts\n");
            return text("application/vnd.apple.mpegurl", b.append("#EXT-X-ENDLIST\n"));
        }
        if (file.equals("show_manifest.xml") && bool(s, "Download")) {
            String duration = "PT" + minutes / 60 + "H" + minutes % 60 + "M0S";
            b.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<AssetFiles>\n");
            for (Object o : list(cat.get("Ladder"))) {
                List<String> l = strings(o);
                long kbps = Long.parseLong(l.get(2));
                b.append("<AssetFile Name=\"show_").append(l.get(0)).append('x').append(l.get(1)).append('_').append(kbps)
                        .append(".mp4\" Size=\"").append((kbps + 128) * 125 * 60 * minutes)
                        .append("\" Duration=\"").append(duration).append("\">\n<Sources><Source Name=\"show.mp4\"/></Sources>\n")
                        .append("<VideoTracks><VideoTrack Id=\"1\" FourCC=\"avc1\" Profile=\"High\" Level=\"4\" Width=\"")
                        .append(l.get(0)).append("\" Height=\"").append(l.get(1))
                        .append("\" DisplayAspectRatioNumerator=\"16\" DisplayAspectRatioDenominator=\"9\" Framerate=\"25\"")
                        .append(" TargetFramerate=\"25\" Bitrate=\"").append(kbps).append("\" TargetBitrate=\"").append(kbps)
                        .append("\"/></VideoTracks>\n<AudioTracks><AudioTrack Id=\"2\" Codec=\"AacLc\" Language=\"und\"")
                        .append(" Channels=\"2\" SamplingRate=\"48000\" BitsPerSample=\"16\" Bitrate=\"128\"/></AudioTracks>\n")
                        .append("</AssetFile>\n");
            }
            return text("application/xml; charset=utf-8", b.append("</AssetFiles>\n"));
        }
        if (file.endsWith(".srt")) {
            String asset = file.substring(0, file.length() - 4);
            Map<String, Object> owner = asset.equals("show") ? s : null;
            List<Object> specials = list(s.get("Specials"));
            for (int i = 0; i < specials.size(); i++) if (asset.equals("special" + (i + 1))) owner = map(specials.get(i));
            if (owner == null || owner.get("Subtitles") == null) return new Reply(404, null, null);
            List<String> lines = strings(owner.get("Subtitles"));
            for (int i = 0; i < lines.size(); i++) {
                b.append(i + 1).append('\n').append(clock(1 + 4 * i)).append(",000 --> ").append(clock(4 + 4 * i))
                        .append(",500\n").append(lines.get(i)).append("\n\n");
            }
            return text("text/plain; charset=utf-8", b);
        }
        if (file.endsWith(".ts")) return new Reply(200, "video/mp2t", filler(new byte[]{0x47, 0x1f, (byte) 0xff, 0x10}, 188, 7));
        if (file.startsWith("show_") && file.endsWith(".mp4") && bool(s, "Download")) {
            byte[] ftyp = "\0\0\0\u0018ftypisom\0\0\0\u0001isommp41\0\0\u0040\0free".getBytes(StandardCharsets.ISO_8859_1);
            return new Reply(200, "video/mp4", filler(ftyp, 16408, 1));
        }
        return new Reply(404, null, null);
    }

    /** Repeats a header padded with 0xff to the given unit length, count times (MPEG-TS null packets; an MP4 ftyp + free box). */
    private static byte[] filler(byte[] head, int unit, int count) {
        byte[] out = new byte[unit * count];
        Arrays.fill(out, (byte) 0xff);
        for (int i = 0; i < count; i++) System.arraycopy(head, 0, out, i * unit, head.length);
        return out;
    }

    private static String clock(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static Reply text(String type, StringBuilder b) {
        return new Reply(200, type, b.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- small helpers

    private static Map<String, Object> ok(Object list) {
        return row("StatusCode", 200, "ResponseStatus", true, "ErrorMessage", null,
                "ReturnObject", list instanceof List ? list : Collections.singletonList(list),
                "IsNextPageExists", false, "NextPageLink", null);
    }

    private static Map<String, Object> err(int code, String message) {
        return row("StatusCode", code, "ResponseStatus", false, "ErrorMessage", message,
                "ReturnObject", new ArrayList<Object>(), "IsNextPageExists", false, "NextPageLink", null);
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    private static List<String> strings(Object o) {
        List<String> l = new ArrayList<>();
        for (Object e : list(o)) l.add(e instanceof Number ? String.valueOf(((Number) e).longValue()) : String.valueOf(e));
        return l;
    }

    /** Value of a key, matched case-insensitively (the app's bodies use PascalCase, some keys differ in case). */
    private static Object get(Map<String, Object> m, String key) {
        if (m.containsKey(key)) return m.get(key);
        for (Map.Entry<String, Object> e : m.entrySet()) if (e.getKey().equalsIgnoreCase(key)) return e.getValue();
        return null;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = get(m, key);
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) v = ((Double) v).longValue();
        return v == null ? null : v.toString();
    }

    private static Integer num(Map<String, Object> m, String key) {
        try {
            return Integer.valueOf(str(m, key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean bool(Map<String, Object> m, String key) {
        return "true".equalsIgnoreCase(str(m, key));
    }

    /** Path argument; the literal "null" the app sends for an absent value counts as absent. */
    private static String arg(List<String> a, int i) {
        return i < a.size() && !a.get(i).equals("null") ? a.get(i) : null;
    }

    private static String date(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    private static int remaining(long end) {
        long left = end - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + DAY - 1) / DAY);
    }

    private static String decode(String s) {
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            if (in[i] == '%' && i + 2 < in.length) {
                out.write(Integer.parseInt(new String(in, i + 1, 2, StandardCharsets.ISO_8859_1), 16));
                i += 2;
            } else {
                out.write(in[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
