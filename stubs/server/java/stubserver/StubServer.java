// Stand-in server for the app's backend and Google's geocode and directions web services: HTTP plumbing and routes.
package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Listens on 127.0.0.1 at the port of the captain.server setting, the address the app's Constant
 * reads. Requests are handled one at a time on the server's own thread.
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).serializeNulls().create();
    private static final String RUNNING = "captain.server.running";
    private static final List<String> OPEN = Arrays.asList("driver/register", "driver/login", "driver/reset_password");
    private static StubServer instance;

    private final HttpServer http;
    private final String base;
    private final Map<String, Route> routes = new HashMap<>();
    private volatile boolean outage;

    interface Route {
        Object answer(Req r);
    }

    /** One request: query and form or multipart fields, the uploaded file and the driver its token names. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        String fileName;
        byte[] file;
        Backend.Driver me;
    }

    /** Starts the server once per class loader; a port held by this server from another loader counts as running. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer(URI.create(System.getProperty("captain.server", "http://localhost:8089/")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    public static void main(String[] args) {
        start();
        System.out.println("Stand-in server listening on 127.0.0.1:" + System.getProperty(RUNNING));
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            System.clearProperty(RUNNING);
        }
        instance = null;
    }

    private StubServer(URI uri) throws IOException {
        int port = uri.getPort() < 0 ? 80 : uri.getPort();
        base = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (BindException e) {
            if (!String.valueOf(port).equals(System.getProperty(RUNNING))) throw e;
            server = null;
        }
        http = server;
        if (http == null) return;
        Backend b = new Backend();
        on("POST driver/register", r -> b.register(r.p));
        on("POST driver/login", r -> b.login(r.p));
        on("POST driver/reset_password", r -> b.resetPassword(r.p));
        on("POST driver/profile", r -> b.user(r.me, null));
        on("POST driver/update", r -> b.update(r.me, r.p));
        on("GET driver/logout", r -> b.logout(r.me));
        on("POST driver/change_status", r -> b.changeStatus(r.me, r.p));
        on("POST driver/update_lat_lng", r -> b.updateLatLng(r.me, r.p));
        on("GET driver/set_not_on_call", r -> b.setNotOnCall(r.me));
        on("POST driver/add_drivers_paper", r -> b.upload(r.me, r.p.get("field_key"), false, r.fileName, r.file));
        on("POST driver/add_vehicle_paper", r -> b.upload(r.me, r.p.get("vehicle_required_papers_id"), true, r.fileName, r.file));
        on("POST driver/update_vehicle_paper", r -> b.upload(r.me, r.p.get("vehicle_required_papers_id"), true, r.fileName, r.file));
        on("GET driver/get_config", r -> obj("status", "ok", "config", b.data.config));
        on("POST driver/locations", r -> b.areas(r.p.get("city_name"), false));
        on("POST driver/online_passengers_stats", r -> b.areas(r.p.get("city_name"), true));
        on("GET driver/wallet_details", r -> b.walletDetails(r.me));
        on("GET driver/due_details", r -> b.dueDetails(r.me));
        on("POST driver/today_history", r -> b.todayHistory(r.me));
        on("POST driver/lifetime_history", r -> b.lifetimeHistory(r.me));
        on("GET driver/trip", r -> b.tripHistory(r.me));
        on("POST driver/today_top_ten_earners", r -> b.topTen(r.p.get("city_name"), false));
        on("POST driver/today_top_ten_trips", r -> b.topTen(r.p.get("city_name"), true));
        on("GET driver/screen_notifications", r -> b.notifications(r.me));
        on("POST driver/read_screen_notification", r -> b.readNotification(r.me, r.p));
        on("POST driver/update_cm_id", r -> b.updateCmId(r.me, r.p));
        on("GET driver/trip/future_trips", r -> b.futureTrips(r.me));
        on("GET advertises", r -> obj("status", "ok", "advertises", b.data.advertises));
        on("POST driver/trip/last", r -> b.lastTrip(r.me));
        on("POST driver/trip/accept", r -> b.accept(r.me, r.p));
        on("POST driver/trip/ignore", r -> b.ignore(r.me, r.p));
        on("POST driver/trip/update_trip_state", r -> b.updateTripState(r.me, r.p));
        on("POST driver/trip/update_trip_end_address", r -> b.updateTripEnd(r.me, r.p));
        on("POST driver/trip/cancel", r -> b.cancel(r.me, r.p));
        on("POST driver/trip/find_passenger", r -> b.findPassenger(r.p));
        on("POST driver/trip/report", r -> b.report(r.me, r.p));
        on("POST driver/trip/rate_passenger", r -> b.ratePassenger(r.me, r.p));
        on("POST driver/trip/recalculate_fare", r -> b.recalculateFare(r.me, r.p));
        on("POST driver/trip/change_fixed_to_book", r -> b.changeFixedToBook(r.me, r.p));
        on("GET maps/api/geocode/json", r -> b.geo.geocode(r.p.get("latlng")));
        on("GET maps/api/directions/json", r -> b.geo.directions(r.p.get("origin"), r.p.get("destination")));
        on("ANY sim/request_ride", r -> b.requestRide(r.p));
        on("ANY sim/cancel_ride", r -> b.cancelRide(r.p));
        on("ANY sim/future_outcome", r -> b.futureOutcome(r.p));
        on("ANY sim/rate_driver", r -> b.rateDriver(r.p));
        on("ANY sim/verify_driver", r -> b.flag(r.p, "verified"));
        on("ANY sim/suspend_driver", r -> b.flag(r.p, "disabled"));
        on("ANY sim/add_notification", r -> b.addNotification(r.p));
        on("ANY sim/wallet_promo", r -> b.grantWalletPromo(r.p));
        on("ANY sim/state", r -> b.state());
        on("ANY sim/outage", r -> obj("status", "ok", "outage", outage = "1".equals(r.p.get("on"))));
        http.createContext("/", ex -> handle(ex, b));
        http.start();
        System.setProperty(RUNNING, String.valueOf(port));
    }

    private void on(String key, Route route) {
        routes.put(key, route);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private void handle(HttpExchange ex, Backend b) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            path = path.startsWith(base) ? path.substring(base.length()) : path;
            if (path.startsWith("files/")) {
                byte[] file = b.files.get(path.substring(6));
                InputStream in = file != null ? null : StubServer.class.getResourceAsStream("/stubserver/" + path);
                if (in != null) file = read(in);
                String type = URLConnection.guessContentTypeFromName(path);
                send(ex, file == null ? 404 : 200, type == null ? "application/octet-stream" : type, file == null ? new byte[0] : file);
                return;
            }
            Req r = new Req();
            fields(r, ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = read(ex.getRequestBody());
            if (type.startsWith("application/x-www-form-urlencoded")) fields(r, new String(body, UTF_8));
            else if (type.startsWith("multipart/form-data")) parts(r, type.substring(type.indexOf("boundary=") + 9), body);
            Route route = routes.get(ex.getRequestMethod() + " " + path);
            if (route == null) route = routes.get("ANY " + path);
            boolean open = !path.startsWith("driver/") && !path.equals("advertises") || OPEN.contains(path);
            if (!open) r.me = b.byToken(r.p.get("token"));
            if (route == null) json(ex, 404, obj("status", "failed", "message", "No route for " + ex.getRequestMethod() + " " + path));
            else if (outage && !path.startsWith("sim/")) json(ex, 503, obj("status", "failed", "message", "Down for maintenance."));
            else if (!open && r.me == null) json(ex, 401, obj("status", "failed", "message", "Unknown or missing token."));
            else json(ex, 200, route.answer(r));
        } catch (RuntimeException e) {
            json(ex, 500, obj("status", "failed", "message", e.toString()));
        }
    }

    private static void fields(Req r, String form) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            r.p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Splits a multipart body at its boundary; a part with a filename is the upload, the others are fields. */
    private static void parts(Req r, String boundary, byte[] body) {
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            byte[] content = part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1);
            Matcher name = NAME.matcher(part.substring(0, head));
            Matcher file = FILENAME.matcher(part.substring(0, head));
            if (file.find()) {
                r.fileName = file.group(1);
                r.file = content;
            } else if (name.find()) {
                r.p.put(name.group(1), new String(content, UTF_8));
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int code, Object answer) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
