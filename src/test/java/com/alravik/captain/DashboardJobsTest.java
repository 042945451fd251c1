/*
 * Robolectric tests that take the captain app's dashboard and the screens it reaches through full
 * flows against the Host server: ride-request pushes, trip start, future rides, reports, tabs and
 * the waiting-passenger map. Each test registers a fresh driver in the setup method and logs in
 * through the login screen. It then feeds location fixes, pushes and clock advances, and checks
 * both the UI and the server records read back through find and state. The helpers share the
 * payload of the last requested ride and the future-ride list view, so id, trip and row work only
 * after ride, and row only after takeFutureRide.
 */
package com.alravik.captain;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alravik.captain.model.Trip;
import com.alravik.captain.ui.CaptainActivity;
import com.alravik.captain.ui.DashboardActivity;
import com.alravik.captain.ui.EarningActivity;
import com.alravik.captain.ui.FutureRideActivity;
import com.alravik.captain.ui.LoginSignupActivity;
import com.alravik.captain.ui.MapFeatureActivity;
import com.alravik.captain.ui.OnTripActivity;
import com.alravik.captain.ui.ReferalActivity;
import com.alravik.captain.ui.ReportActivity;
import com.alravik.captain.ui.RideRequestNotificationActivity;
import com.alravik.captain.ui.SettingsActivity;
import com.alravik.captain.ui.TripStartActivity;
import com.alravik.captain.utils.Constant;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.OnClearFromRecentService;
import com.alravik.captain.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.maps.android.ui.IconGenerator;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.stream.Stream;

import stubhost.Host;

import static com.alravik.captain.Steps.PASSWORD;
import static com.alravik.captain.Steps.app;
import static com.alravik.captain.Steps.close;
import static com.alravik.captain.Steps.listeners;
import static com.alravik.captain.Steps.field;
import static com.alravik.captain.Steps.find;
import static com.alravik.captain.Steps.logIn;
import static com.alravik.captain.Steps.map;
import static com.alravik.captain.Steps.quiet;
import static com.alravik.captain.Steps.register;
import static com.alravik.captain.Steps.state;
import static com.alravik.captain.Steps.text;
import static com.alravik.captain.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each test has a verified car driver of its own (phone), registered on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardJobsTest {
    /**
     * Each array is a latitude, longitude pair, in the order fix passes them to Host.feedLocation.
     */
    private static final double[] BANANI = {23.7937, 90.4043}, GULSHAN = {23.7946, 90.4143}, BANASREE = {23.7490, 90.4417};
    /**
     * Static so it survives across the test instances JUnit creates in one JVM; each new instance
     * increments it before building its phone.
     */
    private static int drivers;
    /**
     * The counter is padded to four digits, so the third instance ends its phone in 0003 and no
     * two instances share a driver.
     */
    private final String phone = String.format(Locale.US, "0181800%04d", ++drivers);
    /**
     * Set by ride to the push payload of the latest requested ride; id, trip and requestScreen all
     * read it, so they must run after a ride call.
     */
    private JSONObject payload;
    /**
     * Set by takeFutureRide; row searches its adapter, and the later-push test closes the activity
     * that owns it.
     */
    private ListView futures;

    @Before
    public void driver() throws Exception {
        Host.device();
        // These statics on DakoApplication and Utils outlive one test in the same JVM, so each is
        // reset here; otherwise a location, callback, player or trip state from an earlier test
        // would leak into the next.
        DakoApplication.mLastKnownLocation = null;
        DakoApplication.locationSaveTime = 0;
        DakoApplication.notificationCallback = null;
        DakoApplication.currentActivity = null;
        DakoApplication.futureRideNotificationHandler = null;
        DakoApplication.mediaPlayer = null;
        DakoApplication.currentAddress = null;
        Utils.tripState = Utils.TripState.NOTRIP;
        OneSignal.getTags().clear();
        // Version 0 is the baseline; only the first test raises it and expects the update dialog.
        FirebaseRemoteConfig.getInstance().setValue("current_version_code_captain", "0");
        register(phone, "Karim", true);
    }

    @Test
    public void dashboardStartDrawsSurgeAreasGeocodesTheFirstFixAndRegistersForPushes() throws Exception {
        // Added on the server before login, so the dashboard's start-up fetch shows a count of 1
        // in the badge.
        sim("sim/add_notification", "phone", phone, "message", "Welcome");
        // Raised before login so the dashboard's start-up version check sees it and shows the
        // update dialog checked below.
        FirebaseRemoteConfig.getInstance().setValue("current_version_code_captain", "29");
        Activity dash = login();
        assertEquals("1", text(dash, R.id.notificationTv));
        assertEquals("01700-000001", DataManager.getConfigResponse(dash).config.dakoBkash);
        // Push registration stores the OneSignal user id on the server as cm_id.
        assertEquals(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId(), me().getString("cm_id"));
        assertEquals("car", OneSignal.getTags().get("v_type"));
        // Notification 1 carries the driver's registered name as its text.
        Notification entry = shadowOf((NotificationManager) dash.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Karim", String.valueOf(entry.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(dash.getString(R.string.update_app_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        List<LatLng> drawn = new ArrayList<>();
        // Only the first point of each drawn polygon is kept, which is enough to tell the areas
        // apart.
        for (Object area : map(dash, "polygons")) drawn.add(((PolygonOptions) area).getPoints().get(0));
        assertFalse(drawn.contains(new LatLng(23.735, 90.365)) || drawn.contains(new LatLng(23.795, 90.345)));
        // The expected surge label is built the same way the dashboard builds it: the surge
        // percent from a ride requested inside the area, truncated to an int, then a line break
        // and the earn-more text, rendered to a bitmap.
        TextView label = (TextView) View.inflate(dash, R.layout.earn_more_marker, null);
        label.setText((int) ride("start_lat", "23.795", "start_lon", "90.400").getDouble("surge_amount") + "%\n"
                + dash.getString(R.string.earn_more_from_area));
        // indexOf on the polygon list selects the marker, which relies on markers and polygons
        // being added in the same order.
        assertTrue(icon(map(dash, "markers").get(drawn.indexOf(new LatLng(23.785, 90.395)))).sameAs(Utils.createDrawableFromView(dash, label)));

        // The first fix is geocoded; the city then has to reach local storage, the server record
        // and the OneSignal tags.
        fix(BANANI);
        assertTrue(DakoApplication.currentAddress.formatterAddress.startsWith("Banani Road 11"));
        assertEquals("Dhaka", DataManager.getUser(dash).cityName);
        assertEquals("Dhaka", me().getString("city_name"));
        assertEquals("Dhaka", OneSignal.getTags().get("city_name"));
        close(dash);
        // Closing the dashboard has to remove every listener it registered.
        assertEquals(0, listeners());
    }

    @Test
    public void liveLastTripReopensTripStartOrOnTrip() throws Exception {
        String token = DataManager.getUser(login()).token;
        ride();
        // Accepted directly on the server, so the app only learns of the live trip when it is
        // reopened.
        sim("driver/trip/accept", "token", token, "trips_id", id(), "accept_lat", "23.79", "accept_lon", "90.40");
        relaunch(TripStartActivity.class);
        // The stored current-trip response is the one the relaunched dashboard read, now in the
        // accepted state.
        assertTrue(current().contains("\"accepted\""));
        // Moving the server trip to started makes the next launch go to OnTripActivity instead.
        sim("driver/trip/update_trip_state", "token", token, "trips_id", id(), "trip_state", "started");
        relaunch(OnTripActivity.class);
    }

    @Test
    public void onlineSwitchesSendStatusWithPositionCityAndArea() throws Exception {
        Activity dash = login();
        fix(BANANI);
        // After login the driver is online, so this click takes them offline; the server record
        // then holds is_online 0, Banani's latitude, area 2 and Dhaka.
        dash.findViewById(R.id.online_offline_switch).performClick();
        quiet();
        JSONObject me = me();
        assertEquals("0,23.7937,2,Dhaka", me.getInt("is_online") + "," + me.getString("lat") + "," + me.getInt("area_id") + "," + me.getString("city_name"));
        // Each tab screen has its own switch. Whichever way the click turns it, the server value
        // and the local flag must match its checked state.
        for (int tab : new int[]{R.id.captain_btn, R.id.earning_btn, R.id.refreal_btn}) {
            Activity screen = Host.start(tap(dash, tab).get(0));
            quiet();
            Switch online = screen.findViewById(R.id.online_offline_switch);
            online.performClick();
            quiet();
            assertEquals(online.isChecked() ? 1 : 0, me().getInt("is_online"));
            assertEquals(online.isChecked(), DataManager.isUserOnline(screen));
        }
    }

    @Test
    public void suspendedDriverStaysOfflineBehindThePanel() throws Exception {
        // Suspended before login, so the dashboard starts with the suspended panel and refuses to
        // go online.
        sim("sim/suspend_driver", "phone", phone);
        Activity dash = login();
        assertEquals(View.VISIBLE, dash.findViewById(R.id.suspendedLayout).getVisibility());
        Switch online = dash.findViewById(R.id.online_offline_switch);
        online.performClick();
        quiet();
        assertFalse(online.isChecked());
        assertEquals(0, me().getInt("is_online"));
    }

    @Test
    public void fixReachesUpdateLatLngWithItsAreaAndADashboardOutsideEveryAreaTagsNoArea() throws Exception {
        login();
        // With no fix yet, the server position is still zero.
        assertEquals("0.0", me().getString("lat"));
        fix(GULSHAN);
        JSONObject me = me();
        assertEquals("23.7946,90.4143,1", me.getString("lat") + "," + me.getString("lng") + "," + me.getInt("area_id"));
        // Tags are cleared so the null check at the end sees only tags written after the Banasree
        // fix.
        OneSignal.getTags().clear();
        // The clock moves on between the two fixes; the Banasree fix and a fresh dashboard start
        // then record its latitude with area 0 and write no area tag.
        pass(5);
        fix(BANASREE);
        Host.start(new Intent(app(), DashboardActivity.class));
        quiet();
        // The latitude comes back as 23.749 because the trailing zero of 23.7490 is dropped.
        assertEquals("23.749,0", me().getString("lat") + "," + me().getInt("area_id"));
        assertNull(OneSignal.getTags().get("area_id"));
    }

    @Test
    public void rideRequestPushShowsTheRequestAndAcceptOpensTripStart() throws Exception {
        login();
        // requestScreen leaves the driver's last fix at Gulshan, which the duration check below
        // depends on.
        Activity request = requestScreen();
        JSONObject trip = payload.getJSONObject("trip");
        assertEquals(trip.getString("start_addr"), text(request, R.id.pickup_tv_notification));
        assertEquals(trip.getString("dest_addr"), text(request, R.id.drop_off_tv_notification));
        assertEquals(View.VISIBLE, request.findViewById(R.id.destLayout).getVisibility());
        String fare = text(request, R.id.fareDistanceTv);
        // Distance is shown to two decimals with km, and the fare is rounded to whole taka, both
        // in the default locale as the screen formats them.
        assertTrue(fare, fare.startsWith(String.format(Locale.getDefault(), "%.2fkm", trip.getDouble("estimated_distance_km"))));
        assertTrue(fare, fare.endsWith(String.format(Locale.getDefault(), "৳%.0f", trip.getDouble("calculated_fare"))));
        // The expected duration comes from the same directions endpoint, from the Gulshan fix to
        // the pickup. Integer division gives whole minutes, so 430 seconds shows as 7.
        JSONObject route = new JSONObject(new Scanner(new URL(Constant.GOOGLE_BASE_URL + "directions/json?origin=" + GULSHAN[0] + "," + GULSHAN[1]
                + "&destination=" + trip.getDouble("start_lat") + "," + trip.getDouble("start_lon")).openStream(), "UTF-8").useDelimiter("\\A").next());
        int seconds = route.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONObject("duration").getInt("value");
        // A later fix at the same spot makes the screen recompute the duration from the route.
        pass(3);
        fix(GULSHAN);
        assertEquals(String.valueOf(seconds / 60), text(request, R.id.durationTv));
        assertTrue(DakoApplication.mediaPlayer.isPlaying());

        // Accepting opens TripStart with the route attached, marks the trip accepted on the server
        // and releases the ring player to null.
        request.findViewById(R.id.rideRequestAcceptBtn).performClick();
        assertTrue(opens(TripStartActivity.class).hasExtra("googleRouteResponse"));
        assertEquals("accepted", trip().getString("trip_state"));
        assertNull(DakoApplication.mediaPlayer);
        // Closing the request screen has to drop exactly the one listener it held.
        int listening = listeners();
        close(request);
        assertEquals(listening - 1, listeners());
    }

    @Test
    public void ignoredOrTimedOutRequestIsIgnoredAndDashboardOpens() throws Exception {
        login();
        // Declining goes back to the dashboard, marks the trip req_ignored and stores no current
        // trip.
        requestScreen().findViewById(R.id.rideRequestCancelBtn).performClick();
        opens(DashboardActivity.class);
        assertEquals("req_ignored", trip().getString("trip_state"));
        assertNull(current());

        requestScreen();
        // After 19 seconds the request is still open and ringing; one more second ends the
        // 20-second window and ignores it like a decline.
        pass(19);
        assertEquals("requested", trip().getString("trip_state"));
        assertTrue(DakoApplication.mediaPlayer.isPlaying());
        pass(1);
        opens(DashboardActivity.class);
        assertEquals("req_ignored", trip().getString("trip_state"));
    }

    @Test
    public void acceptingARideTheRiderCancelledStaysOffTripStart() throws Exception {
        login();
        Activity request = requestScreen();
        // The rider cancels on the server before the driver accepts, so accepting shows the cancel
        // toast, finishes the screen and starts nothing.
        sim("sim/cancel_ride", "trips_id", id());
        request.findViewById(R.id.rideRequestAcceptBtn).performClick();
        quiet();
        assertEquals(request.getString(R.string.passenger_cancel_message), ShadowToast.getTextOfLatestToast());
        assertTrue(request.isFinishing());
        assertTrue(drain().isEmpty());
    }

    @Test
    public void requestPushWhileNobodyIsLoggedInIsDroppedAndFutureRidesOpenLogin() throws Exception {
        // Logging in on the server only leaves the app with no user, so the push has nobody to
        // show it to.
        String token = sim("driver/login", "phone", phone, "password", "secret1").getString("token");
        // The driver is made online at Banani on the server so the ride request can be sent while
        // nobody is logged in.
        sim("driver/change_status", "token", token, "is_online", "1", "lat", "23.7937", "lng", "90.4043");
        ride();
        OneSignal.deliver(payload, false);
        Host.idle();
        assertTrue(drain().isEmpty());
        // A dropped push starts no activity and no ringing.
        assertNull(DakoApplication.mediaPlayer);
        Host.start(new Intent(app(), FutureRideActivity.class));
        opens(LoginSignupActivity.class);
    }

    @Test
    public void riderCancelPushClearsTheTripAndOpensTheDashboard() throws Exception {
        login();
        requestScreen().findViewById(R.id.rideRequestAcceptBtn).performClick();
        opens(TripStartActivity.class);
        assertTrue(current().contains("\"trips_id\":" + id()));
        // The rider's cancel arrives as a push while TripStart is open.
        push("sim/cancel_ride", "trips_id", id());
        // The dashboard is opened with CLEAR_TASK, so no trip screen stays behind it, and the
        // stored trip is gone.
        assertTrue((opens(DashboardActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(current());
    }

    @Test
    public void futureRideAcceptedByTheRiderOnPollOpensTripStart() throws Exception {
        // The driver has taken the ride and the waiting dialog is open; the rider's acceptance is
        // set on the server and found by the screen's poll.
        takeFutureRide(true);
        sim("sim/future_outcome", "trips_id", id(), "outcome", "accepted");
        pass(5);
        opens(TripStartActivity.class);
        assertTrue(current().contains("\"trips_id\":" + id()));
        // The waiting dialog is closed once TripStart opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void futureRideMarkedLaterByPushReloadsTheList() throws Exception {
        takeFutureRide(true);
        // The old adapter is kept so the check below can show that the push made the list reload.
        Object before = futures.getAdapter();
        push("sim/future_outcome", "trips_id", id(), "outcome", "later");
        quiet();
        assertEquals(app().getString(R.string.future_trip_marked_later), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotSame(before, futures.getAdapter());
        // The ride marked later is still listed, so tapping its row again reopens the waiting
        // dialog.
        assertTrue(row() >= 0);
        futures.getAdapter().getView(row(), null, futures).findViewById(R.id.futureRideRowBtn).performClick();
        quiet();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Closing the list screen has to dismiss the dialog and clear the shared handler.
        close((Activity) futures.getContext());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(DakoApplication.futureRideNotificationHandler);
    }

    @Test
    public void takingAFutureRideTheRiderCancelledShowsTheServerMessage() throws Exception {
        // The rider cancels before the driver taps, so the server's message is shown as a toast
        // and no handler is kept.
        takeFutureRide(false);
        assertTrue(ShadowToast.showedToast("The rider cancelled this ride."));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(DakoApplication.futureRideNotificationHandler);
    }

    @Test
    public void waitingPassengersMapDrawsEachAreaWithItsCount() throws Exception {
        Activity dash = login();
        // A requested ride leaves at least the first area with a waiting rider, as asserted below.
        ride();
        int listeners = listeners();
        dash.findViewById(R.id.new_trip_btn_dashboard).performClick();
        Activity map = Host.start(opens(MapFeatureActivity.class));
        quiet();
        // The expected areas are read straight from the server with the same token and city.
        JSONArray areas = sim("driver/online_passengers_stats", "token", DataManager.getUser(dash).token, "city_name", "dhaka")
                .getJSONObject("online_stats").getJSONArray("area_lat_lng");
        List<?> markers = map(map, "markers");
        assertEquals(areas.length(), map(map, "polygons").size());
        assertEquals(areas.length(), markers.size());
        assertTrue(areas.getJSONObject(0).getInt("online") > 0);
        for (int i = 0; i < areas.length(); i++) {
            // Each expected icon is built like the app's, with the count capped at 10, so an area
            // with 14 waiting riders shows 10.
            IconGenerator count = new IconGenerator(map);
            count.setBackground(map.getResources().getDrawable(R.drawable.passenger_count_bg));
            count.setTextAppearance(R.style.PassengerCountText);
            assertTrue(icon(markers.get(i)).sameAs(count.makeIcon(String.valueOf(Math.min(10, areas.getJSONObject(i).getInt("online"))))));
        }
        // Closing the map must leave the listener count as it was before the map opened.
        close(map);
        assertEquals(listeners, listeners());
    }

    @Test
    public void reportsFromTheDashboardAndFromAHistoryRowReachTheServer() throws Exception {
        Activity dash = login();
        Activity report = report(dash);
        // A report from the dashboard has no trip attached, so the trip category is hidden.
        assertEquals(View.GONE, report.findViewById(R.id.tripBtn).getVisibility());
        type(report, R.id.amountField, "50");
        // An amount without a payment option is refused with a toast, and nothing reaches the
        // server.
        report.findViewById(R.id.sendReport).performClick();
        quiet();
        assertEquals(report.getString(R.string.choose_payment_option), ShadowToast.getTextOfLatestToast());
        assertTrue(reports().isEmpty());
        report.findViewById(R.id.rocketRadioBtn).performClick();
        type(report, R.id.sentMobileField, "01700000000");
        type(report, R.id.somthingField, "paid today");
        send(report);
        // Each pair is a category button and its detail field; the detail text carries the
        // button's resource id so each stored report can be told apart.
        for (int[] category : new int[][]{{R.id.techBtn, R.id.techDetailField}, {R.id.otherBtn, R.id.otherDetailField}}) {
            report = report(dash);
            report.findViewById(category[0]).performClick();
            type(report, category[1], "About " + category[0]);
            send(report);
        }
        // A trip accepted on the server gives the history list a first row whose edit button opens
        // a trip report.
        ride();
        sim("driver/trip/accept", "token", DataManager.getUser(dash).token, "trips_id", id(), "accept_lat", "23.79", "accept_lon", "90.40");
        Activity earning = Host.start(tap(dash, R.id.earning_btn).get(0));
        earning.findViewById(R.id.tripHistoryTv).performClick();
        quiet();
        ListView rows = earning.findViewById(R.id.tripHistoryListView);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.editBtnImgView).performClick();
        report = Host.start(opens(ReportActivity.class));
        assertEquals(View.VISIBLE, report.findViewById(R.id.tripLayout).getVisibility());
        type(report, R.id.tripDetailField, "Rider was late");
        send(report);
        // Reports are listed in the order they were sent; those without a trip store trips_id 0.
        assertEquals("[due|Amount: 50,Payment: Rocket,Sent to Mobile: 01700000000,Details: paid today|0, technical|About " + R.id.techBtn
                + "|0, other|About " + R.id.otherBtn + "|0, trip|Rider was late|" + id() + "]", reports().toString());
    }

    @Test
    public void eachTabOpensItsScreenOnce() throws Exception {
        Activity dash = login();
        // tabs and screens line up by index: tab i opens screens[i].
        int[] tabs = {R.id.home_btn, R.id.captain_btn, R.id.refreal_btn, R.id.earning_btn, R.id.settings_btn};
        Class<?>[] screens = {DashboardActivity.class, CaptainActivity.class, ReferalActivity.class, EarningActivity.class, SettingsActivity.class};
        // Holds the intent each tab started, so the outer loop can start that screen; a later
        // screen's tap replaces an earlier one.
        Intent[] opened = new Intent[tabs.length];
        for (int on = 0; on < tabs.length; on++) {
            // Screen 0 is the logged-in dashboard itself; each other screen is started from an
            // intent captured on an earlier pass.
            Activity screen = on == 0 ? dash : Host.start(opened[on]);
            quiet();
            for (int t = 0; t < tabs.length; t++) {
                List<Intent> started = tap(screen, tabs[t]);
                // Tapping the tab of the screen already shown starts nothing, and every other tab
                // starts exactly one screen.
                assertEquals(screens[on].getSimpleName() + " tab " + t, t == on ? 0 : 1, started.size());
                if (t != on) {
                    assertEquals(screens[t].getName(), started.get(0).getComponent().getClassName());
                    opened[t] = started.get(0);
                }
            }
        }
    }

    @Test
    public void swipingTheAppAwaySendsOffline() throws Exception {
        login();
        assertEquals(1, me().getInt("is_online"));
        // Calling onTaskRemoved on a started service acts as the app being swiped from recents,
        // which has to take the driver offline.
        Robolectric.buildService(OnClearFromRecentService.class).create().startCommand(0, 1).get().onTaskRemoved(new Intent());
        quiet();
        assertEquals(0, me().getInt("is_online"));
    }

    /** A future ride taken from the list that the dashboard opens: answered ok, or failed as the rider cancelled it first. */
    private void takeFutureRide(boolean open) throws Exception {
        // The Banani fix before the request puts the driver's position near the future ride's
        // pickup.
        Activity dash = login();
        fix(BANANI);
        // future_ride with a fixed time makes the server list this ride under future rides instead
        // of pushing a live request.
        ride("order_type", "future_ride", "future_ride_date_time", "2031-01-01 09:30:00");
        dash.findViewById(R.id.future_ride_btn_dashboard).performClick();
        futures = Host.start(started()).findViewById(R.id.futureRideListView);
        quiet();
        // When open is false, the rider cancels on the server before the driver taps the row.
        if (!open) sim("sim/cancel_ride", "trips_id", id());
        futures.getAdapter().getView(row(), null, futures).findViewById(R.id.futureRideRowBtn).performClick();
        quiet();
        // The shared handler is set only when taking the ride succeeded, and that success also
        // moves the trip to driver_accepted.
        assertEquals(open, DakoApplication.futureRideNotificationHandler != null);
        if (open) assertEquals("driver_accepted", trip().getString("trip_state"));
    }

    private int row() throws Exception {
        // Linear search of the adapter for the trip of the latest ride, by tripsId; returns -1
        // when it is not listed.
        for (int i = 0; i < futures.getAdapter().getCount(); i++) if (String.valueOf(((Trip) futures.getAdapter().getItem(i)).tripsId).equals(id())) return i;
        return -1;
    }

    private static Activity report(Activity dash) {
        // The dashboard's share button opens the report screen.
        dash.findViewById(R.id.share_btn_dashboard).performClick();
        return Host.start(opens(ReportActivity.class));
    }

    private static void send(Activity report) {
        report.findViewById(R.id.sendReport).performClick();
        quiet();
        // Success shows this toast and finishes the report screen.
        assertEquals(report.getString(R.string.successfully_send), ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
    }

    /** This driver's reports on the server, as type|message|trips_id. */
    private List<String> reports() throws Exception {
        // All reports on the server are shared by the tests, so only this driver's rows, matched
        // by drivers_id, are kept.
        int me = me().getInt("drivers_id");
        JSONArray all = state("reports");
        List<String> mine = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (r.getInt("drivers_id") == me) mine.add(r.getString("type") + "|" + r.getString("message") + "|" + r.getString("trips_id"));
        }
        return mine;
    }

    /** A rider's request near the driver, its push, the request screen it opens, and a fix there. */
    private Activity requestScreen() throws Exception {
        // The first fix is where the driver stands when the request is matched; the second, after
        // the screen opens, lets it compute the pickup duration.
        fix(BANANI);
        ride();
        OneSignal.deliver(payload, false);
        Host.idle();
        Activity request = Host.start(opens(RideRequestNotificationActivity.class));
        fix(GULSHAN);
        return request;
    }

    /** A rider asks this driver for a ride from Gulshan to Dhanmondi, or as the extra fields say; answers the trip pushed. */
    private JSONObject ride(String... extra) throws Exception {
        // Key and value pairs in order; extra pairs are appended after these defaults.
        String[] at = {"phone", phone, "start_lat", "23.7806", "start_lon", "90.4166", "dest_lat", "23.754", "dest_lon", "90.376"};
        JSONObject answer = sim("sim/request_ride", Stream.concat(Arrays.stream(at), Arrays.stream(extra)).toArray(String[]::new));
        // Any answer other than ok fails the test with the whole answer as the message.
        assertEquals(answer.toString(), "ok", answer.getString("status"));
        payload = answer.getJSONObject("payload");
        return payload.getJSONObject("trip");
    }

    private String id() throws Exception {
        // Reads the id from the stored payload, so it needs a prior ride call.
        return String.valueOf(payload.getJSONObject("trip").getInt("trips_id"));
    }

    private JSONObject trip() throws Exception {
        return find("trips", "trips_id", id());
    }

    private JSONObject me() throws Exception {
        return find("drivers", "phone", phone);
    }

    private static JSONObject sim(String path, String... params) throws Exception {
        // Host.server answers with a JSON string, parsed here into an object.
        return new JSONObject(Host.server(path, params));
    }

    private static void push(String path, String... params) throws Exception {
        // The server builds the payload; it is handed to OneSignal as an incoming notification,
        // and Host.idle then lets its handlers run.
        OneSignal.deliver(sim(path, params).getJSONObject("payload"), false);
        Host.idle();
    }

    /** Logs in on the login screen and waits on the dashboard until its start-up calls are answered. */
    private Activity login() {
        logIn(phone, PASSWORD);
        // Host.follow on the dashboard lets any screen it opens at start-up be reached.
        Activity dash = Host.follow(Host.start(opens(DashboardActivity.class)));
        quiet();
        // Starts queued during login and dashboard start-up are discarded, so later opens and tap
        // calls see only new ones.
        drain();
        return dash;
    }

    /** Reopens the app from the launcher; the new dashboard opens the given screen. */
    private static void relaunch(Class<?> screen) {
        // The launcher intent opens the app's entry screen, which in turn opens the dashboard,
        // which opens the screen given.
        Host.start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        Host.start(opens(DashboardActivity.class));
        quiet();
        opens(screen);
    }

    private static void fix(double[] at) {
        // fix, pass and tap all finish with quiet or Host.idle, so the callbacks they trigger have
        // run before the caller asserts.
        Host.feedLocation(at[0], at[1]);
        quiet();
    }

    private static void pass(int seconds) {
        // Advancing the paused main looper's clock runs any delayed posts due in that span, such
        // as the request timeout and the future-ride poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        quiet();
    }

    private static List<Intent> tap(Activity screen, int tab) {
        // Draining before and after the tap returns only the starts the tab caused.
        drain();
        screen.findViewById(R.id.tab_bar).findViewById(tab).performClick();
        Host.idle();
        return drain();
    }

    private static String current() {
        return DataManager.getCurrentTripResponse(app());
    }

    private static List<Intent> drain() {
        List<Intent> started = new ArrayList<>();
        // Starts with no component are skipped, so only intents naming a screen are returned.
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) if (next.getComponent() != null) started.add(next);
        return started;
    }

    private static Intent started() {
        List<Intent> started = new ArrayList<>();
        // Keeps draining until at least one start is collected, since addAll returns true once it
        // adds anything.
        Host.waitFor(() -> started.addAll(drain()) || !started.isEmpty());
        // Only the first start is returned; any others drained with it are dropped.
        return started.get(0);
    }

    private static Intent opens(Class<?> screen) {
        Intent next = started();
        // Fails when the next started screen is not the expected class.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Bitmap icon(Object marker) throws Exception {
        // Reads the marker's icon through its private fields, then the bitmap inside that icon.
        return field(field(marker, "icon"), "bitmap");
    }
}
