// Stand-in server for the app's backend and Google's geocode and directions web services: state and rules.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.StubServer.GSON;
import static stubserver.StubServer.obj;

/**
 * Drivers, passengers, trips, papers, notifications, reports, wallet promos and sent SMS kept in memory,
 * with the rules that move trips through their states and work out fares, wallet uses and earnings. Ids are list positions plus one.
 */
class Backend {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] WEEK = {"sat", "sun", "mon", "tue", "wed", "thu", "fri"};
    private static final Type PAPERS = new TypeToken<List<Paper>>() {}.getType();

    static class Rates {
        double baseFare, perKmFare, perMinuteFare, commissionPercent;
    }

    static class Bonus {
        int trips;
        double amount;
        String term;
    }

    static class Paper {
        int vehicleRequiredPapersId, isEnabled, isEditable;
        String fileTypeName, paperUrl, iconImage;
    }

    /** config.json: the config the app reads, and the rates, fees, speed, bonus and papers behind it. */
    static class Data {
        JsonObject config;
        Map<String, Rates> rates;
        Map<String, Double> fees;
        double citySpeedKmh;
        Bonus bonus;
        Map<String, List<Paper>> papers;
        JsonArray advertises;
    }

    static class Point {
        int idAreasLatLngs, fkAreasId;
        double lat, lng;
    }

    static class Surge {
        int isDisabled, surgeDisabled, surgeOnEstimate, surgeOnFixed, surgeOnBook, fkAreasId, ratioPassengerOnline, ratioDriverAvailable;
        String surgeType, cityName, ratio;
        double reqRatio, ratioOnline;
        @SerializedName("8am_11am") int am8;
        @SerializedName("11am_4pm") int am11;
        @SerializedName("4pm_11pm") int pm4;
        @SerializedName("11pm_8am") int pm11;
    }

    static class Area {
        int areasId;
        String areaName, cityName, aIsDisabled = "0";
        @SerializedName("latLngs") List<Point> latLngs;
        Surge surge;
        Integer online;
    }

    /** areas.json: the points of each city and the areas inside it. */
    static class Areas {
        List<JsonObject> cityLatLng;
        List<Area> areas;
    }

    static class Driver {
        int driversId, isVerified, isDisabled, isOnline, isOnTrip, areaId;
        String name, phone, vType, dakoVType = "dako", referralCode, cityName, email, alertPhone, driverPhone,
                priorityType, seenVideo = "0", profilePhoto, nidOrPassportPhoto, drivingLicensePhoto, lat, lng,
                cmId, token, createdAt, updatedAt;
        Integer referredBy;
        double avgRating;
        Map<String, Object> editRules;
        List<Paper> papers;
        transient String password;
        transient Set<String> dutyDays = new TreeSet<>();
    }

    static class Passenger {
        int passengersId;
        String name, phone, profilePhoto = "icons/passenger.png", cityName, fkAreasId;
        double avgRating, lat, lng;
    }

    static class Trip {
        int tripsId, fkPassengersIdRequestedBy, requestedTo;
        String fkDriversIdAcceptedBy, tripState, fareType, orderType, reqFor, fnfRidePhone, futureRideDateTime,
                startAddr, destAddr, endAddr, fkAreasId, cityName, acceptTime, arrivedTime, startTime, endTime,
                tripCancelTime, reqCancelTime, cancellationReport, rateByDriver, rateByPassenger, createdAt, updatedAt;
        double startLat, startLon, destLat, destLon, endLat, endLon, acceptLat, acceptLon, baseFare, perKmFare,
                perMinuteFare, commissionPercent, estimatedDistanceKm, estimatedTimeMin, estimatedFare, calculatedFare,
                surgeAmount, promotionAmount, fee, cancellationFee;
        Double distanceKm;
    }

    /** A wallet promo the admin grants a captain, in whole taka since the app reads a use's amount as a whole number. */
    static class WalletPromo {
        int walletPromosId, driversId, amount, perTransaction;
        String type, code, validTill, terms;
    }

    /** What a completed trip took from a promo; a bonus promo's uses are the captain's wallet bonus. */
    static class WalletUse {
        int walletPromosId, driversId, tripsId, amount;
        String type, code, promoUseDate;
    }

    final Data data = load("config.json", Data.class);
    final Areas map = load("areas.json", Areas.class);
    final Geo geo = new Geo(load("places.json", Geo.Place[].class), data.citySpeedKmh);
    final Map<String, byte[]> files = new TreeMap<>();
    private final List<Driver> drivers = new ArrayList<>();
    private final List<Passenger> passengers = new ArrayList<>();
    private final List<Trip> trips = new ArrayList<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final List<Map<String, Object>> notifications = new ArrayList<>();
    private final List<WalletPromo> promos = new ArrayList<>();
    private final List<WalletUse> walletUses = new ArrayList<>();
    private final List<Map<String, Object>> sms = new ArrayList<>();

    Backend() {
        int n = 0;
        for (Area a : map.areas) {
            a.surge.fkAreasId = a.areasId;
            a.surge.cityName = a.cityName;
            for (Point p : a.latLngs) {
                p.fkAreasId = a.areasId;
                p.idAreasLatLngs = ++n;
            }
        }
    }

    private static <T> T load(String name, Class<T> type) {
        return GSON.fromJson(new InputStreamReader(Backend.class.getResourceAsStream("/stubserver/" + name), UTF_8), type);
    }

    private static Map<String, Object> ok(String message) {
        return obj("status", "ok", "message", message);
    }

    private static Map<String, Object> failed(String message) {
        return obj("status", "failed", "message", message);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static boolean has(String s) {
        return s != null && !s.isEmpty();
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean in(String state, String states) {
        return Arrays.asList(states.split(" ")).contains(state);
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static double avg(Stream<String> ratings) {
        return round2(ratings.filter(Objects::nonNull).mapToDouble(Double::parseDouble).average().orElse(0));
    }

    private Stream<Trip> trips(Predicate<Trip> test) {
        return trips.stream().filter(test);
    }

    // ---- drivers ----

    Driver byToken(String token) {
        return token == null ? null : drivers.stream().filter(d -> token.equals(d.token)).findFirst().orElse(null);
    }

    private Driver byPhone(String phone) {
        return drivers.stream().filter(d -> d.phone.equals(phone)).findFirst().orElse(null);
    }

    private static boolean by(Trip t, Driver d) {
        return String.valueOf(d.driversId).equals(t.fkDriversIdAcceptedBy);
    }

    /** The user object with its rating and edit rules worked out now: an unverified driver may edit everything. */
    private Driver fresh(Driver d) {
        d.avgRating = avg(trips(t -> by(t, d)).map(t -> t.rateByPassenger));
        d.editRules = obj();
        for (String k : new String[]{"name", "phone", "gender", "home_address", "email", "office_address",
                "nid_or_passport_no", "driving_license_no", "money_account"}) d.editRules.put(k, 1 - d.isVerified);
        return d;
    }

    Map<String, Object> user(Driver d, String message) {
        return obj("status", "ok", "message", message, "token", d.token, "user", fresh(d));
    }

    Map<String, Object> register(Map<String, String> p) {
        String phone = p.get("phone"), name = p.get("name"), vType = p.get("v_type");
        if (!has(phone) || !has(name) || !has(p.get("password"))) return failed("Phone, name and password are needed.");
        if (!"car".equals(vType) && !"bike".equals(vType)) return failed("The vehicle type is car or bike.");
        if (byPhone(phone) != null) return failed("This phone number is already registered.");
        Driver d = new Driver();
        d.driversId = drivers.size() + 1;
        d.phone = phone;
        d.name = name;
        d.password = p.get("password");
        d.vType = vType;
        String letters = name.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.US);
        d.referralCode = (letters.isEmpty() ? "CAP" : letters.substring(0, Math.min(4, letters.length()))) + d.driversId;
        drivers.stream().filter(o -> o.referralCode.equalsIgnoreCase(p.get("referral_code"))).findFirst()
                .ifPresent(o -> d.referredBy = o.driversId);
        d.papers = GSON.fromJson(GSON.toJsonTree(data.papers.get(vType)), PAPERS);
        d.createdAt = d.updatedAt = now();
        d.token = UUID.randomUUID().toString().replace("-", "");
        drivers.add(d);
        return user(d, "Registered.");
    }

    Map<String, Object> login(Map<String, String> p) {
        Driver d = byPhone(p.get("phone"));
        if (d == null || !d.password.equals(p.get("password"))) return failed("Wrong phone number or password.");
        d.token = UUID.randomUUID().toString().replace("-", "");
        return user(d, "Logged in.");
    }

    /** A new password of six digits is set and sent by SMS to the captain's phone; the SMS is kept. */
    Map<String, Object> resetPassword(Map<String, String> p) {
        Driver d = byPhone(p.get("phone"));
        if (d == null) return failed("No captain has this phone number.");
        d.password = String.format(Locale.US, "%06d", ThreadLocalRandom.current().nextInt(1000000));
        d.updatedAt = now();
        sms.add(obj("phone", d.phone, "text", "Your new captain password is " + d.password + ".", "sent_at", d.updatedAt));
        return ok("A new password has been sent to your phone.");
    }

    /** driver/logout: the session ends and the driver is offline. */
    Map<String, Object> logout(Driver d) {
        d.token = null;
        d.isOnline = 0;
        return ok("Logged out.");
    }

    /** driver/update: every field that comes with a value is kept; a phone of another driver is refused. */
    Map<String, Object> update(Driver d, Map<String, String> p) {
        String phone = p.get("phone");
        if (has(phone) && !phone.equals(d.phone) && byPhone(phone) != null) return failed("This phone number is already registered.");
        if (has(phone)) d.phone = phone;
        if (has(p.get("name"))) d.name = p.get("name");
        if (has(p.get("city_name"))) d.cityName = p.get("city_name");
        if (has(p.get("email"))) d.email = p.get("email");
        if (has(p.get("alert_phone"))) d.alertPhone = p.get("alert_phone");
        if (has(p.get("driver_phone"))) d.driverPhone = p.get("driver_phone");
        if (has(p.get("priority_type"))) d.priorityType = p.get("priority_type");
        if (has(p.get("seen_video"))) d.seenVideo = p.get("seen_video");
        if (has(p.get("password"))) d.password = p.get("password");
        d.updatedAt = now();
        return user(d, "Profile updated.");
    }

    private void place(Driver d, Map<String, String> p) {
        if (has(p.get("city_name"))) d.cityName = p.get("city_name");
        if (has(p.get("lat")) && has(p.get("lng"))) {
            d.lat = p.get("lat");
            d.lng = p.get("lng");
            d.areaId = (int) num(p.get("area_id"));
        }
        if (d.isOnline == 1) d.dutyDays.add(today());
    }

    Map<String, Object> changeStatus(Driver d, Map<String, String> p) {
        boolean online = "1".equals(p.get("is_online")) || "true".equalsIgnoreCase(p.get("is_online"));
        if (online && d.isDisabled == 1) return failed("Your account is suspended.");
        d.isOnline = online ? 1 : 0;
        place(d, p);
        return user(d, online ? "You are online." : "You are offline.");
    }

    Map<String, Object> updateLatLng(Driver d, Map<String, String> p) {
        place(d, p);
        return ok("Location updated.");
    }

    Map<String, Object> setNotOnCall(Driver d) {
        d.isOnTrip = 0;
        return ok("Not on a call.");
    }

    Map<String, Object> updateCmId(Driver d, Map<String, String> p) {
        d.cmId = p.get("cm_id");
        return ok("Push id kept.");
    }

    /** The three fixed photos go by field_key, the vehicle papers by vehicle_required_papers_id. */
    Map<String, Object> upload(Driver d, String key, boolean vehicle, String fileName, byte[] file) {
        if (file == null) return failed("No file in the paper part.");
        String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
        String path = "drivers/" + d.driversId + "/" + (vehicle ? "paper_" : "") + key + "_" + (files.size() + 1) + ext;
        if (vehicle) {
            Paper paper = d.papers.stream().filter(x -> x.vehicleRequiredPapersId == (int) num(key)).findFirst().orElse(null);
            if (paper == null) return failed("No such paper for this vehicle.");
            paper.paperUrl = path;
        } else if ("profile_photo".equals(key)) {
            d.profilePhoto = path;
        } else if ("nid_or_passport_photo".equals(key)) {
            d.nidOrPassportPhoto = path;
        } else if ("driving_license_photo".equals(key)) {
            d.drivingLicensePhoto = path;
        } else {
            return failed("Unknown field_key.");
        }
        files.put(path, file);
        d.updatedAt = now();
        return ok("Paper uploaded.");
    }

    // ---- areas and surge ----

    private static boolean inside(List<Point> poly, double lat, double lng) {
        boolean in = false;
        for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
            Point a = poly.get(i), b = poly.get(j);
            if ((a.lat > lat) != (b.lat > lat) && lng < (b.lng - a.lng) * (lat - a.lat) / (b.lat - a.lat) + a.lng) in = !in;
        }
        return in;
    }

    private Area areaAt(double lat, double lng) {
        return map.areas.stream().filter(a -> inside(a.latLngs, lat, lng)).findFirst().orElse(null);
    }

    private static boolean waiting(Trip t) {
        return !"future_ride".equals(t.orderType) && in(t.tripState, "requested req_ignored");
    }

    /** Passengers waiting in the area against captains online there. */
    private Surge surgeNow(Area a) {
        Surge s = a.surge;
        s.ratioPassengerOnline = (int) trips(t -> waiting(t) && String.valueOf(a.areasId).equals(t.fkAreasId)).count();
        s.ratioDriverAvailable = (int) drivers.stream().filter(d -> d.isOnline == 1 && d.areaId == a.areasId).count();
        s.ratioOnline = round2((double) s.ratioPassengerOnline / Math.max(1, s.ratioDriverAvailable));
        s.ratio = String.valueOf(s.ratioOnline);
        return s;
    }

    /** The surge percent of the area at this hour, by the same rule the app's map draws. */
    private double surgePercent(Area a, String fareType) {
        if (a == null) return 0;
        Surge s = surgeNow(a);
        boolean applies = s.isDisabled == 0 && s.surgeDisabled == 0 && (!"auto".equalsIgnoreCase(s.surgeType) || s.reqRatio <= s.ratioOnline);
        int on = "book".equals(fareType) ? s.surgeOnBook : "fixed".equals(fareType) ? s.surgeOnFixed : s.surgeOnEstimate;
        if (!applies || on != 1) return 0;
        int hm = LocalDateTime.now().getHour() * 100 + LocalDateTime.now().getMinute();
        return hm >= 800 && hm < 1100 ? s.am8 : hm >= 1100 && hm < 1600 ? s.am11 : hm >= 1600 && hm < 2300 ? s.pm4 : s.pm11;
    }

    Map<String, Object> areas(String city, boolean online) {
        List<Area> list = new ArrayList<>();
        for (Area a : map.areas) {
            if (!a.cityName.equalsIgnoreCase(city)) continue;
            Surge s = surgeNow(a);
            a.online = online ? s.ratioPassengerOnline : null;
            list.add(a);
        }
        List<JsonObject> points = map.cityLatLng.stream()
                .filter(c -> c.get("city_name").getAsString().equalsIgnoreCase(city)).collect(Collectors.toList());
        return obj("status", "ok", "message", list.isEmpty() ? "No areas in " + city + "." : null,
                online ? "online_stats" : "locations", obj("city_lat_lng", points, "area_lat_lng", list));
    }

    // ---- trips ----

    private Trip trip(Map<String, String> p) {
        int id = (int) num(p.get("trips_id"));
        return id > 0 && id <= trips.size() ? trips.get(id - 1) : null;
    }

    private Trip mine(Driver d, Map<String, String> p) {
        Trip t = trip(p);
        return t != null && by(t, d) ? t : null;
    }

    private Passenger fresh(Passenger r) {
        r.avgRating = avg(trips(x -> x.fkPassengersIdRequestedBy == r.passengersId).map(x -> x.rateByDriver));
        return r;
    }

    private Passenger passenger(Trip t) {
        return fresh(passengers.get(t.fkPassengersIdRequestedBy - 1));
    }

    private Map<String, Object> ride(Trip t) {
        return obj("trip", t, "passenger", passenger(t));
    }

    private Map<String, Object> ride(Trip t, Map<String, Object> status) {
        status.putAll(ride(t));
        return status;
    }

    /** base + per km + per minute, raised by the trip's surge percent. */
    private static double fare(Trip t, double km, double minutes) {
        return round2((t.baseFare + t.perKmFare * km + t.perMinuteFare * minutes) * (100 + t.surgeAmount) / 100);
    }

    private static double paid(Trip t) {
        return t.calculatedFare + t.fee + t.cancellationFee - t.promotionAmount;
    }

    private static double cut(Trip t) {
        return round2(t.calculatedFare * t.commissionPercent / 100);
    }

    private static double sum(List<Trip> l, ToDoubleFunction<Trip> f) {
        return round2(l.stream().mapToDouble(f).sum());
    }

    private static double earned(List<Trip> l) {
        return round2(sum(l, Backend::paid) - sum(l, Backend::cut));
    }

    Map<String, Object> lastTrip(Driver d) {
        Trip t = trips(x -> by(x, d)).reduce((a, b) -> b).orElse(null);
        return t == null ? obj("trip", null, "passenger", null) : ride(t);
    }

    Map<String, Object> findPassenger(Map<String, String> p) {
        Trip t = trip(p);
        return t == null ? failed("No such trip.") : ride(t);
    }

    Map<String, Object> accept(Driver d, Map<String, String> p) {
        Trip t = trip(p);
        String why = t == null ? "No such trip." : "cancelled_by_rider".equals(t.tripState) ? "The rider cancelled this ride."
                : t.fkDriversIdAcceptedBy != null ? "Another captain has taken this ride."
                : !in(t.tripState, "requested req_ignored later") ? "This ride is no longer open." : null;
        if (why != null) return failed(why);
        boolean future = "future_ride".equals(t.orderType);
        t.tripState = future ? "driver_accepted" : "accepted";
        t.fkDriversIdAcceptedBy = String.valueOf(d.driversId);
        t.acceptTime = t.updatedAt = now();
        t.acceptLat = num(p.get("accept_lat"));
        t.acceptLon = num(p.get("accept_lon"));
        if (!future) d.isOnTrip = 1;
        Map<String, Object> a = ok(future ? "Waiting for the rider to confirm." : "Ride accepted.");
        a.put("passenger", passenger(t));
        return a;
    }

    Map<String, Object> ignore(Driver d, Map<String, String> p) {
        Trip t = trip(p);
        if (t == null || t.requestedTo != d.driversId || !"requested".equals(t.tripState)) return failed("Nothing to ignore.");
        t.tripState = "req_ignored";
        t.updatedAt = now();
        return ok("Request ignored.");
    }

    /** accepted -> arrived -> started -> completed; on completed the fare is worked out from distance_km. */
    Map<String, Object> updateTripState(Driver d, Map<String, String> p) {
        Trip t = mine(d, p);
        if (t == null) return failed("Not your trip.");
        String to = String.valueOf(p.get("trip_state"));
        String from = "arrived".equals(to) ? "accepted" : "started".equals(to) ? "accepted arrived" : "completed".equals(to) ? "started" : "";
        if (!in(t.tripState, from)) {
            return ride(t, failed("The trip is " + t.tripState + "; it cannot become " + to + "."));
        }
        t.tripState = to;
        t.updatedAt = now();
        if ("arrived".equals(to)) t.arrivedTime = t.updatedAt;
        if ("started".equals(to)) t.startTime = t.updatedAt;
        if ("completed".equals(to)) {
            t.endTime = t.updatedAt;
            t.distanceKm = num(p.get("distance_km"));
            double minutes = Math.ceil(Duration.between(LocalDateTime.parse(t.startTime, TIME), LocalDateTime.now()).getSeconds() / 60.0);
            boolean metered = "estimated".equalsIgnoreCase(t.fareType);
            t.calculatedFare = fare(t, metered ? t.distanceKm : Math.max(t.distanceKm, t.estimatedDistanceKm),
                    metered ? minutes : t.estimatedTimeMin);
            d.isOnTrip = 0;
            WalletPromo w = runningPromo(d);
            if (w != null) {
                WalletUse u = new WalletUse();
                u.walletPromosId = w.walletPromosId;
                u.driversId = d.driversId;
                u.tripsId = t.tripsId;
                u.amount = Math.min(w.perTransaction, balance(w));
                u.type = w.type;
                u.code = w.code;
                u.promoUseDate = t.endTime;
                walletUses.add(u);
            }
        }
        return ride(t, ok("Trip " + to + "."));
    }

    /** Completes the started trip from distance as update_trip_state does; answers the fare it came to as the trip's fare type's quote. */
    Map<String, Object> recalculateFare(Driver d, Map<String, String> p) {
        Map<String, String> end = new TreeMap<>(p);
        end.put("trip_state", "completed");
        end.put("distance_km", p.get("distance"));
        Map<String, Object> a = updateTripState(d, end);
        Trip t = mine(d, p);
        if (!"ok".equals(a.get("status"))) return failed((String) a.get("message"));
        Map<String, Object> quote = obj("base", t.baseFare, "common", t.calculatedFare, "per_km_fare", t.perKmFare,
                "per_minute_rate", t.perMinuteFare, "surge", t.surgeAmount);
        return obj("status", "ok", "message", "Fare recalculated.", "fare", obj(d.dakoVType, obj(t.fareType, quote), "promo_applied", t.promotionAmount > 0 ? 1 : 0));
    }

    Map<String, Object> updateTripEnd(Driver d, Map<String, String> p) {
        Trip t = mine(d, p);
        if (t == null) return failed("Not your trip.");
        t.endAddr = p.get("end_addr");
        t.endLat = num(p.get("end_lat"));
        t.endLon = num(p.get("end_lon"));
        return ride(t, ok("End address kept."));
    }

    Map<String, Object> cancel(Driver d, Map<String, String> p) {
        Trip t = mine(d, p);
        if (t == null || !in(t.tripState, "accepted arrived")) return failed("This trip cannot be cancelled now.");
        t.tripState = "cancelled_by_driver";
        t.cancellationReport = p.get("cancellation_report");
        t.tripCancelTime = t.updatedAt = now();
        d.isOnTrip = 0;
        return ok("Trip cancelled.");
    }

    Map<String, Object> ratePassenger(Driver d, Map<String, String> p) {
        Trip t = mine(d, p);
        if (t == null) return failed("Not your trip.");
        t.rateByDriver = String.valueOf(num(p.get("rate_by_driver")));
        return ok("Rating kept.");
    }

    Map<String, Object> changeFixedToBook(Driver d, Map<String, String> p) {
        Trip t = mine(d, p);
        if (t == null) return failed("Not your trip.");
        if (!in(t.tripState, "accepted arrived started")) return failed("The trip is " + t.tripState + "; its fare cannot change.");
        t.fareType = "book";
        t.fee = data.fees.getOrDefault("book", 0.0);
        t.updatedAt = now();
        return ride(t, ok("Changed to book fare."));
    }

    Map<String, Object> report(Driver d, Map<String, String> p) {
        reports.add(obj("reports_id", reports.size() + 1, "drivers_id", d.driversId, "type", p.get("type"),
                "message", p.get("message"), "trips_id", p.get("trips_id"), "created_at", now()));
        return ok("Report received.");
    }

    Map<String, Object> futureTrips(Driver d) {
        return obj("status", "ok", "trips", trips(t -> "future_ride".equals(t.orderType) && t.fkDriversIdAcceptedBy == null
                && in(t.tripState, "requested later") && t.reqFor.equals(d.vType)).collect(Collectors.toList()));
    }

    // ---- history ----

    private List<Trip> done(Driver d, String when) {
        return trips(t -> by(t, d) && "completed".equals(t.tripState) && t.endTime.startsWith(when)).collect(Collectors.toList());
    }

    /** Confirm rate: requests to the driver that they took; cancel rate: taken trips they cancelled. */
    private String confirmCancel(Driver d) {
        long asked = trips(t -> t.requestedTo == d.driversId).count();
        long took = trips(t -> t.requestedTo == d.driversId && by(t, d)).count();
        long dropped = trips(t -> by(t, d) && "cancelled_by_driver".equals(t.tripState)).count();
        return String.format(Locale.US, "%d%% / %d%%", asked == 0 ? 0 : took * 100 / asked, took == 0 ? 0 : dropped * 100 / took);
    }

    private static Map<String, Object> page(List<?> data, String path) {
        return obj("current_page", 1, "data", data, "from", data.isEmpty() ? 0 : 1, "last_page", 1, "next_page_url", null,
                "path", path, "per_page", data.size(), "prev_page_url", null, "to", data.size(), "total", data.size());
    }

    Map<String, Object> todayHistory(Driver d) {
        List<Trip> l = done(d, today());
        return obj("status", "ok", "today_history", obj("commission_bonus", money(0), "today_earn", money(earned(l)),
                "average_commission", money(sum(l, Backend::cut)), "total_fare", money(sum(l, Backend::paid)),
                "priority_commission", money(0), "trip_complete", String.valueOf(l.size()),
                "bonus", money(l.size() >= data.bonus.trips ? data.bonus.amount : 0), "bonus_term", data.bonus.term,
                "confirm_cancel_rate", confirmCancel(d)));
    }

    Map<String, Object> lifetimeHistory(Driver d) {
        List<Trip> all = done(d, "");
        int wallet = wallet(d, "", x -> true);
        String month = today().substring(0, 7), last = LocalDate.now().minusMonths(1).toString().substring(0, 7);
        LocalDate sat = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SATURDAY));
        Map<String, Object> week = obj();
        for (int i = 0; i < 7; i++) week.put(WEEK[i], (int) Math.round(earned(done(d, sat.plusDays(i).toString()))));
        return obj("status", "ok", "life_time_history", obj("due_total", money(sum(all, Backend::cut) - wallet),
                "this_month_earn", money(earned(done(d, month))), "last_month_earn", money(earned(done(d, last))),
                "life_time_earning", money(earned(all)), "wallet", money(wallet), "rating", fresh(d).avgRating,
                "trip_complete", String.valueOf(all.size()), "confirm_cancel_rate", confirmCancel(d),
                "last_and_this_month_duty", obj("count_prev_month", d.dutyDays.stream().filter(x -> x.startsWith(last)).count(),
                        "count_this_month", d.dutyDays.stream().filter(x -> x.startsWith(month)).count()),
                "week_stats", week));
    }

    /** One row a day of completed trips, with the commission less the wallet's part due before that day. */
    Map<String, Object> dueDetails(Driver d) {
        Map<String, List<Trip>> days = done(d, "").stream()
                .collect(Collectors.groupingBy(t -> t.endTime.substring(0, 10), TreeMap::new, Collectors.toList()));
        List<Map<String, Object>> rows = new ArrayList<>();
        double due = 0;
        for (Map.Entry<String, List<Trip>> e : days.entrySet()) {
            List<Trip> l = e.getValue();
            int used = wallet(d, e.getKey(), x -> !"bonus".equals(x)), bonus = wallet(d, e.getKey(), "bonus"::equals);
            rows.add(obj("fk_drivers_id", d.driversId, "the_date", e.getKey(), "prevDue", round2(due),
                    "total_earn", sum(l, Backend::paid), "total_avg_comm", sum(l, Backend::cut), "total_prio_comm", 0,
                    "total_passenger_promo", sum(l, t -> t.promotionAmount),
                    "total_wallet_used", used, "total_wallet_bonus", bonus,
                    "total_reduced", sum(l, t -> t.cancellationFee), "pass_back_total", 0,
                    "trip_ids", l.stream().map(t -> String.valueOf(t.tripsId)).collect(Collectors.joining(","))));
            due += sum(l, Backend::cut) - used - bonus;
        }
        return obj("status", "ok", "daily_balance", rows, "due_total", round2(due), "last_balance", round2(due));
    }

    /** The captain's newest promo that is valid today and has a balance. */
    private WalletPromo runningPromo(Driver d) {
        return promos.stream().filter(w -> w.driversId == d.driversId && w.validTill.compareTo(today()) >= 0 && balance(w) > 0)
                .reduce((a, b) -> b).orElse(null);
    }

    private int balance(WalletPromo w) {
        return w.amount - walletUses.stream().filter(u -> u.walletPromosId == w.walletPromosId).mapToInt(u -> u.amount).sum();
    }

    /** What the captain's trips took from promos of these types on the day ("" for all). */
    private int wallet(Driver d, String when, Predicate<String> type) {
        return walletUses.stream().filter(u -> u.driversId == d.driversId && u.promoUseDate.startsWith(when) && type.test(u.type))
                .mapToInt(u -> u.amount).sum();
    }

    /** The captain's wallet uses, newest first, and the promo running now with its balance. */
    Map<String, Object> walletDetails(Driver d) {
        List<Map<String, Object>> l = walletUses.stream().filter(u -> u.driversId == d.driversId)
                .map(u -> obj("amount", u.amount, "code", u.code, "promo_use_date", u.promoUseDate)).collect(Collectors.toList());
        Collections.reverse(l);
        WalletPromo w = runningPromo(d);
        return obj("status", "ok", "wallet_uses", page(l, "driver/wallet_details"), "last_valid_wallet_promo", w == null ? null
                : obj("type", w.type, "amount", w.amount, "balance", balance(w), "per_transaction", w.perTransaction,
                "valid_till", w.validTill, "terms", w.terms));
    }

    Map<String, Object> tripHistory(Driver d) {
        List<Trip> l = trips(t -> by(t, d)).collect(Collectors.toList());
        Collections.reverse(l);
        return obj("status", "ok", "trips", page(l, "driver/trip"));
    }

    /** Today's completed trips in the city, by captain, ranked by earning or by count. */
    Map<String, Object> topTen(String city, boolean byTrips) {
        Map<String, List<Trip>> by = trips(t -> "completed".equals(t.tripState) && t.endTime.startsWith(today())
                && t.cityName != null && t.cityName.equalsIgnoreCase(city))
                .collect(Collectors.groupingBy(t -> t.fkDriversIdAcceptedBy));
        ToDoubleFunction<List<Trip>> score = byTrips ? List::size : Backend::earned;
        List<Map<String, Object>> rows = by.entrySet().stream()
                .sorted((a, b) -> Double.compare(score.applyAsDouble(b.getValue()), score.applyAsDouble(a.getValue())))
                .limit(10)
                .map(e -> obj("drivers_id", e.getKey(), "name", drivers.get(Integer.parseInt(e.getKey()) - 1).name,
                        "total_earn", money(earned(e.getValue())), "count", String.valueOf(e.getValue().size())))
                .collect(Collectors.toList());
        return obj("status", "ok", "trips", rows);
    }

    // ---- notifications ----

    Map<String, Object> notifications(Driver d) {
        List<Map<String, Object>> l = notifications.stream().filter(n -> n.get("drivers_id").equals(d.driversId)).collect(Collectors.toList());
        Collections.reverse(l);
        return obj("status", "ok", "notifications", page(l, "driver/screen_notifications"));
    }

    Map<String, Object> readNotification(Driver d, Map<String, String> p) {
        int id = (int) num(p.get("fk_dako_notifications_id"));
        if (id < 1 || id > notifications.size() || !notifications.get(id - 1).get("drivers_id").equals(d.driversId)) {
            return failed("No such notification.");
        }
        notifications.get(id - 1).put("is_read", "1");
        return ok("Read.");
    }

    // ---- the passenger's and the admin's side (/sim/) ----

    private Map<String, Object> push(Trip t, Driver d) {
        return obj("status", "ok", "cm_id", d.cmId, "payload", ride(t));
    }

    /** A rider asks for a ride near the driver with this phone: the trip is made and the push for the driver answered. */
    Map<String, Object> requestRide(Map<String, String> p) {
        Driver d = byPhone(p.get("phone"));
        boolean future = "future_ride".equals(p.get("order_type"));
        String why = d == null ? "No captain has this phone number."
                : !Stream.of("start_lat", "start_lon", "dest_lat", "dest_lon").allMatch(k -> has(p.get(k))) ? "start_lat, start_lon, dest_lat and dest_lon are needed."
                : future ? (has(p.get("future_ride_date_time")) ? null : "future_ride_date_time is needed.")
                : d.isOnline != 1 ? "The captain is offline." : d.isOnTrip == 1 ? "The captain is on a trip." : null;
        if (why != null) return failed(why);
        Passenger r = passengers.stream().filter(x -> x.phone.equals(p.get("passenger_phone"))).findFirst().orElse(null);
        if (r == null) {
            r = new Passenger();
            r.passengersId = passengers.size() + 1;
            r.name = has(p.get("passenger_name")) ? p.get("passenger_name") : "Rider " + r.passengersId;
            r.phone = has(p.get("passenger_phone")) ? p.get("passenger_phone") : String.format(Locale.US, "0190000%04d", r.passengersId);
            passengers.add(r);
        }
        Trip t = new Trip();
        t.tripsId = trips.size() + 1;
        t.fkPassengersIdRequestedBy = r.passengersId;
        t.requestedTo = d.driversId;
        t.reqFor = d.vType;
        t.fareType = has(p.get("fare_type")) ? p.get("fare_type") : "estimated";
        t.orderType = has(p.get("order_type")) ? p.get("order_type") : "normal";
        t.futureRideDateTime = p.get("future_ride_date_time");
        t.fnfRidePhone = p.get("fnf_ride_phone");
        t.startLat = r.lat = num(p.get("start_lat"));
        t.startLon = r.lng = num(p.get("start_lon"));
        t.destLat = num(p.get("dest_lat"));
        t.destLon = num(p.get("dest_lon"));
        Geo.Place from = geo.nearest(t.startLat, t.startLon);
        t.startAddr = Geo.address(from);
        t.destAddr = Geo.address(geo.nearest(t.destLat, t.destLon));
        Area area = areaAt(t.startLat, t.startLon);
        t.fkAreasId = r.fkAreasId = area == null ? null : String.valueOf(area.areasId);
        t.cityName = r.cityName = area == null ? from.city : area.cityName;
        Rates rates = data.rates.get(d.vType);
        t.baseFare = rates.baseFare;
        t.perKmFare = rates.perKmFare;
        t.perMinuteFare = rates.perMinuteFare;
        t.commissionPercent = rates.commissionPercent;
        Geo.Route route = geo.route(t.startLat, t.startLon, t.destLat, t.destLon);
        t.estimatedDistanceKm = round2(route.metres / 1000.0);
        t.estimatedTimeMin = Geo.minutes(route.seconds);
        t.fee = data.fees.getOrDefault(t.orderType, 0.0);
        t.tripState = "requested";
        t.createdAt = t.updatedAt = now();
        trips.add(t);
        t.surgeAmount = surgePercent(area, t.fareType);
        t.estimatedFare = t.calculatedFare = fare(t, t.estimatedDistanceKm, t.estimatedTimeMin);
        return push(t, d);
    }

    Map<String, Object> cancelRide(Map<String, String> p) {
        Trip t = trip(p);
        if (t == null || !in(t.tripState, "requested req_ignored later driver_accepted accepted arrived")) {
            return failed("This ride cannot be cancelled now.");
        }
        Driver d = drivers.get((t.fkDriversIdAcceptedBy == null ? t.requestedTo : Integer.parseInt(t.fkDriversIdAcceptedBy)) - 1);
        if (by(t, d)) d.isOnTrip = 0;
        t.tripState = "cancelled_by_rider";
        t.reqCancelTime = t.updatedAt = now();
        return push(t, d);
    }

    /** The rider's answer to a future ride a captain took: accepted keeps the captain, later puts it back on the list. */
    Map<String, Object> futureOutcome(Map<String, String> p) {
        Trip t = trip(p);
        String outcome = p.get("outcome");
        if (t == null || !"driver_accepted".equals(t.tripState)) return failed("No captain is waiting on this ride.");
        if (!"accepted".equals(outcome) && !"later".equals(outcome)) return failed("The outcome is accepted or later.");
        Driver d = drivers.get(Integer.parseInt(t.fkDriversIdAcceptedBy) - 1);
        t.tripState = outcome;
        t.updatedAt = now();
        if ("accepted".equals(outcome)) d.isOnTrip = 1;
        else t.fkDriversIdAcceptedBy = t.acceptTime = null;
        return push(t, d);
    }

    Map<String, Object> rateDriver(Map<String, String> p) {
        Trip t = trip(p);
        if (t == null || !"completed".equals(t.tripState)) return failed("Only a completed trip can be rated.");
        t.rateByPassenger = String.valueOf(num(p.get("rating")));
        return ok("Rating kept.");
    }

    /** verified -> is_verified, disabled -> is_disabled (a suspended captain goes offline); value 1 unless given. */
    Map<String, Object> flag(Map<String, String> p, String name) {
        Driver d = byPhone(p.get("phone"));
        if (d == null) return failed("No captain has this phone number.");
        int v = has(p.get(name)) ? (int) num(p.get(name)) : 1;
        if ("verified".equals(name)) d.isVerified = v;
        else d.isDisabled = v;
        if (d.isDisabled == 1) d.isOnline = 0;
        return user(d, null);
    }

    Map<String, Object> addNotification(Map<String, String> p) {
        Driver d = byPhone(p.get("phone"));
        if (d == null || !has(p.get("message"))) return failed("phone of a captain and message are needed.");
        Map<String, Object> n = obj("dako_notifications_id", notifications.size() + 1, "drivers_id", d.driversId,
                "message", p.get("message"), "is_read", "0", "city", d.cityName, "v_type", d.vType, "receiver", d.phone,
                "created_at", now());
        notifications.add(n);
        Map<String, Object> a = ok("Notification added.");
        a.put("notification", n);
        return a;
    }

    /** The admin grants the captain with this phone a wallet promo, valid through valid_till (yyyy-MM-dd). */
    Map<String, Object> grantWalletPromo(Map<String, String> p) {
        Driver d = byPhone(p.get("phone"));
        if (d == null || !Stream.of("type", "code", "amount", "per_transaction", "valid_till").allMatch(k -> has(p.get(k)))) {
            return failed("phone of a captain, type, code, amount, per_transaction and valid_till are needed.");
        }
        WalletPromo w = new WalletPromo();
        w.walletPromosId = promos.size() + 1;
        w.driversId = d.driversId;
        w.type = p.get("type");
        w.code = p.get("code");
        w.amount = (int) num(p.get("amount"));
        w.perTransaction = (int) num(p.get("per_transaction"));
        w.validTill = LocalDate.parse(p.get("valid_till")).toString();
        w.terms = p.get("terms");
        promos.add(w);
        Map<String, Object> a = ok("Wallet promo granted.");
        a.put("wallet_promo", w);
        return a;
    }

    Map<String, Object> state() {
        drivers.forEach(this::fresh);
        passengers.forEach(this::fresh);
        return obj("drivers", drivers, "passengers", passengers, "trips", trips, "reports", reports, "notifications", notifications,
                "wallet_promos", promos, "wallet_uses", walletUses, "sms", sms,
                "files", files.entrySet().stream().map(e -> obj("path", e.getKey(), "size", e.getValue().length)).collect(Collectors.toList()));
    }
}
