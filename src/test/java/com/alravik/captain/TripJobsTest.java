/*
 * Robolectric tests that drive the driver app through a ride, from the request push to the cancel,
 * trip or receipt screens, against the simulated server reached through Host. Each test first
 * calls driver(), which stores the phone, and then acceptRide(), which stores the ride payload, so
 * that call order is required. startTrip() and complete() then click forward through the screens.
 * serverTrip() reads the server's trip row by the id in the stored ride, so it follows whichever
 * ride was accepted last. Timed app behaviour is reached by advancing the main looper clock with
 * idleFor.
 */
package com.alravik.captain;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alravik.captain.model.Fare;
import com.alravik.captain.model.response.CalculateFareResponse;
import com.alravik.captain.model.response.TripNotificationResponse;
import com.alravik.captain.ui.CompleteTripActivity;
import com.alravik.captain.ui.DashboardActivity;
import com.alravik.captain.ui.FareReceiptActivity;
import com.alravik.captain.ui.OnTripActivity;
import com.alravik.captain.ui.TripStartActivity;
import com.alravik.captain.utils.DataManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import stubhost.Host;

import static com.alravik.captain.Steps.app;
import static com.alravik.captain.Steps.close;
import static com.alravik.captain.Steps.listeners;
import static com.alravik.captain.Steps.field;
import static com.alravik.captain.Steps.find;
import static com.alravik.captain.Steps.loggedIn;
import static com.alravik.captain.Steps.map;
import static com.alravik.captain.Steps.next;
import static com.alravik.captain.Steps.opened;
import static com.alravik.captain.Steps.register;
import static com.alravik.captain.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick-up, cancel, on trip, completion with rating, and the fare receipt, from a ride accepted in the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TripJobsTest {
    // Pick-up at Dhanmondi 27 (an area with surge off), destination Mirpur 10 Circle: 6.63 km, 22 min by the server's
    // routes. The driver completes 200 m past it, 6.848 km back to the pick-up.
    private static final double PICK_LAT = 23.754, PICK_LNG = 90.376, DEST_LAT = 23.8069, DEST_LNG = 90.3687, DROP_LAT = 23.8089;
    /**
     * Set by driver() and sent as "phone" with every sim/request_ride call.
     */
    private String phone;
    /**
     * Payload of the last ride request; in the receipt test a second acceptRide replaces it, so
     * serverTrip() then reads the second trip.
     */
    private JSONObject ride;

    @Before
    public void device() {
        // These statics outlive a single test, so they are cleared here; complete() waits for
        // currentAddress to hold DROP_LAT, and a value left over from an earlier test could end
        // that wait too early.
        Host.device();
        DakoApplication.currentAddress = null;
        DakoApplication.mLastKnownLocation = null;
    }

    @Test
    public void driverReachesThePickupWaitsStartsTheTripAndCompletesBeforeAnyFix() throws Exception {
        // 0.0004 degrees of latitude is about 44 m north of the pick-up, close enough that the
        // server trip reaches "arrived" (awaited below).
        Activity start = acceptRide(driver("01919000001"), PICK_LAT + 0.0004);
        assertEquals(TripStartActivity.class, start.getClass());
        // The name is followed by the passenger's rating with two decimals; 249.86 is the estimate
        // that the receipt test breaks down as 60.00 + 145.86 + 44.00.
        assertEquals(ride.getJSONObject("passenger").getString("name") + " (0.00\u2605)", text(start, R.id.passengerNameTv));
        assertEquals(start.getString(R.string.estimated_fare) + "  \u09F3249.86", text(start, R.id.fareEstimateTv));
        assertEquals("6.63km, 22.0min", text(start, R.id.distanceTimeTv));
        // Marker 0 is the driver's fed position and marker 1 is the pick-up; the last polyline of
        // the route must end at the pick-up.
        List<?> markers = map(start, "markers");
        assertTrue(at(field(markers.get(0), "position"), PICK_LAT + 0.0004, PICK_LNG));
        assertTrue(at(field(markers.get(1), "position"), PICK_LAT, PICK_LNG));
        List<?> route = map(start, "polylines");
        assertTrue(at(last((List<?>) field(route.get(route.size() - 1), "points")), PICK_LAT, PICK_LNG));
        Host.waitFor(() -> "arrived".equals(serverTrip().getString("trip_state")));

        // handedOn() clicks and returns the intent the click started.
        Intent call = handedOn(start, R.id.callImgView);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + ride.getJSONObject("passenger").getString("phone"), call.getDataString());

        // 19 s of looper time still leaves the start button disabled; startTrip() adds 20 s more
        // and expects it enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertFalse(start.findViewById(R.id.startTripBtn).isEnabled());
        // Clearing both providers' last fixes means the trip is started and completed with no
        // location known; the server distance then stays at the 6.63 km estimate, within 0.05.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(Host.locationManager()).setLastKnownLocation(provider, null);
        }
        Activity onTrip = startTrip(start);
        assertEquals(OnTripActivity.class, onTrip.getClass());
        assertEquals("started", serverTrip().getString("trip_state"));
        assertEquals(CompleteTripActivity.class, next(onTrip, R.id.complete_btn_on_trip).getClass());
        assertEquals(6.63, serverTrip().getDouble("distance_km"), 0.05);
    }

    @Test
    public void friendsAndFamilyCallGoesToTheirNumberAndNavigationToThePassenger() throws Exception {
        // For a friends-and-family order the call goes to fnf_ride_phone and not to the
        // passenger's phone.
        Activity start = acceptRide(driver("01919000002"), PICK_LAT, "order_type", "fnf", "fnf_ride_phone", "01919000092");
        Intent call = handedOn(start, R.id.callImgView);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01919000092", call.getDataString());
        Intent navigate = handedOn(start, R.id.navigationImgView);
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        assertEquals("google.navigation:q=" + PICK_LAT + "," + PICK_LNG, navigate.getDataString());
        assertEquals("com.google.android.apps.maps", navigate.getPackage());
        // Closing the start screen must remove exactly one listener, the one it registered.
        int listening = listeners();
        close(start);
        assertEquals(listening - 1, listeners());
        // With the screen closed, two hours of looper time must not move the trip away from
        // "arrived".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        Steps.quiet();
        assertEquals("arrived", serverTrip().getString("trip_state"));
    }

    @Test
    public void farFromThePickupNoArrivalAndThePollSeesTheRiderCancel() throws Exception {
        // 0.009 degrees is about 1 km south of the pick-up, too far for arrival, so the trip stays
        // "accepted".
        Activity start = acceptRide(driver("01919000003"), PICK_LAT - 0.009);
        assertEquals("accepted", serverTrip().getString("trip_state"));
        // The simulated rider cancel reaches the app only through its poll; 10 s of looper time is
        // enough for the poll to open the dashboard and clear the stored trip.
        Host.server("sim/cancel_ride", "trips_id", "" + tripId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(DashboardActivity.class, opened(start).getClass());
        assertNull(DataManager.getCurrentTripResponse(start));
    }

    @Test
    public void cancelWithAReasonClearsTheTripAndOpensTheDashboard() throws Exception {
        Activity start = acceptRide(driver("01919000004"), PICK_LAT);
        // The first click only reveals the reasons; choosing "long wait" sends that reason's text
        // as cancellation_report and opens the dashboard.
        start.findViewById(R.id.trip_cancel_btn).performClick();
        assertEquals(View.VISIBLE, start.findViewById(R.id.cancel_reason_layout).getVisibility());
        assertEquals(DashboardActivity.class, next(start, R.id.long_wait_rado_btn).getClass());
        assertEquals("cancelled_by_driver", serverTrip().getString("trip_state"));
        assertEquals(start.getString(R.string.long_waiting_time), serverTrip().getString("cancellation_report"));
        assertNull(DataManager.getCurrentTripResponse(start));
    }

    @Test
    public void onTripTheRouteFollowsFixesFareTurnsBookAndAlertContactIsCalled() throws Exception {
        // The alert_phone set in the driver profile is what the on-trip call button dials, with a
        // "+" prefix (checked below).
        Activity onTrip = startTrip(acceptRide(driver("01919000005", "alert_phone", "01919000095"), PICK_LAT));
        // Two fixes on either side of the route: each must move the driver marker and the first
        // route point to the fix, while the route still ends at the destination.
        for (double lng : new double[]{90.38, 90.372}) {
            Steps.quiet();
            Host.feedLocation(23.77, lng);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Host.waitFor(() -> map(onTrip, "markers").size() == 2 && at(field(map(onTrip, "markers").get(0), "position"), 23.77, lng)
                    && at(((List<?>) field(map(onTrip, "polylines").get(0), "points")).get(0), 23.77, lng));
            assertTrue(at(field(map(onTrip, "markers").get(1), "position"), DEST_LAT, DEST_LNG));
            List<?> route = map(onTrip, "polylines");
            assertTrue(at(last((List<?>) field(route.get(route.size() - 1), "points")), DEST_LAT, DEST_LNG));
        }
        // The fare switch is sent to the server, which changes fare_type to "book".
        onTrip.findViewById(R.id.changeToBookFare).performClick();
        Host.waitFor(() -> "book".equals(serverTrip().getString("fare_type")));
        assertEquals("tel:+01919000095", handedOn(onTrip, R.id.call_img_view).getDataString());
        // A rider cancel is handed straight to the activity, bypassing the server; three hours
        // later the server trip is still "started", so the activity did not change the server on
        // it.
        TripNotificationResponse cancelled = new Gson().fromJson(DataManager.getCurrentTripResponse(onTrip), TripNotificationResponse.class);
        cancelled.trip.tripState = "cancelled_by_rider";
        ((OnTripActivity) onTrip).gotUpdatedTripDetails(cancelled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        Steps.quiet();
        assertEquals("started", serverTrip().getString("trip_state"));
        // The trip is ended through the API with 6.848 km, and the book fare comes back as 254.66.
        CalculateFareResponse end = DakoApplication.getNetApi().endTripWithRecalculateFare(DataManager.getUser(onTrip).token, "" + tripId(), 6.848).execute().body();
        assertEquals("completed", serverTrip().getString("trip_state"));
        assertEquals(254.66, end.fare.dako.book.common, 1e-9);
        onTrip.findViewById(R.id.changeToBookFare).performClick();
        Steps.quiet();
    }

    @Test
    public void completeSendsTheKilometresThenRatingAndDoneReachTheServer() throws Exception {
        Activity onTrip = startTrip(acceptRide(driver("01919000006"), PICK_LAT, "fare_type", "fixed"));
        Activity done = complete(onTrip);
        assertEquals(CompleteTripActivity.class, done.getClass());
        // Closing the on-trip screen must drop exactly the one listener it held.
        int listening = listeners();
        close(onTrip);
        assertEquals(listening - 1, listeners());
        assertEquals("completed", serverTrip().getString("trip_state"));
        // The app sends 6.848 km, measured from the drop point back to the pick-up, in place of
        // the 6.63 km estimate.
        assertEquals(6.848, serverTrip().getDouble("distance_km"), 1e-9);
        // The summary shows the fare rounded to whole taka: 254.66 becomes 255.
        assertEquals("\u09F3 255", text(done, R.id.fare_amount_tv));
        // The end address arrives after completion; it equals the destination address, while
        // end_lat is the drop point that complete() fed.
        Host.waitFor(() -> !serverTrip().isNull("end_addr"));
        assertEquals(serverTrip().getString("dest_addr"), serverTrip().getString("end_addr"));
        assertEquals(DROP_LAT, serverTrip().getDouble("end_lat"), 1e-9);
        assertEquals(DEST_LNG, serverTrip().getDouble("end_lon"), 1e-9);
        ((RatingBar) done.findViewById(R.id.trip_ratingBar)).setRating(5);
        // The rating is posted as soon as it is set, with no Done click, and is stored as "5.0".
        Host.waitFor(() -> "5.0".equals(serverTrip().optString("rate_by_driver")));
        assertTrue(receipt(done).startsWith("Trip fare \u09F3 254.66|"));
        assertEquals(DashboardActivity.class, next(done, R.id.rating_done_btn).getClass());
        assertNull(DataManager.getCurrentTripResponse(done));
    }

    @Test
    public void fareReceiptBreaksDownEstimatedAndFixedFares() throws Exception {
        Activity done = complete(startTrip(acceptRide(driver("01919000007"), PICK_LAT)));
        // 60.00 + 145.86 + 44.00 = 249.86, and the total rounds it to 250.00, which cash repeats.
        assertEquals("Base fare \u09F3 60.00|Distance (6.63km) \u09F3 145.86|Time \u09F3 44.00|Subtotal \u09F3 249.86|"
                + "Total \u09F3 250.00|Cash \u09F3 250.00|", receipt(done));
        Activity dashboard = next(done, R.id.rating_done_btn);
        Steps.quiet();
        // The second ride starts from the dashboard of the same online driver, so phone is
        // unchanged.
        done = complete(startTrip(acceptRide(dashboard, PICK_LAT, "fare_type", "fixed", "order_type", "book")));
        // 254.66 + 20.00 time-lock fee = 274.66, and the total rounds it to 275.00.
        assertEquals("Trip fare \u09F3 254.66|" + done.getString(R.string.time_lock_fee) + " 20.00|Subtotal \u09F3 274.66|Total \u09F3 275.00|"
                + "Cash \u09F3 275.00|", receipt(done));
    }


    /** Registers and verifies a driver near the pick-up, who logs in through the app and is online on the dashboard. */
    private Activity driver(String phone, String... profile) throws Exception {
        this.phone = phone;
        String token = register(phone, "Karim", true);
        // Profile pairs follow the token as key/value strings, such as "alert_phone",
        // "01919000095".
        Host.server("driver/update", Stream.concat(Stream.of("token", token), Arrays.stream(profile)).toArray(String[]::new));
        // The fix comes before login so that the driver goes online at the pick-up.
        Host.feedLocation(PICK_LAT, PICK_LNG);
        Activity dashboard = loggedIn(phone);
        Host.waitFor(() -> find("drivers", "phone", phone).getInt("is_online") == 1);
        return dashboard;
    }

    /** A rider asks for a ride, its push arrives, the driver, standing at lat, accepts it and sees the route to the pick-up. */
    private Activity acceptRide(Activity shown, double lat, String... options) throws Exception {
        // Options are appended as key/value pairs after the route keys; the reply's payload is
        // also what the push carries.
        ride = new JSONObject(Host.server("sim/request_ride", Stream.concat(Stream.of("phone", phone,
                "start_lat", "" + PICK_LAT, "start_lon", "" + PICK_LNG, "dest_lat", "" + DEST_LAT, "dest_lon", "" + DEST_LNG),
                Arrays.stream(options)).toArray(String[]::new))).getJSONObject("payload");
        // Host.idle() lets the app handle the delivered push before the driver's fix and the
        // accept click.
        OneSignal.deliver(ride, false);
        Host.idle();
        // The fix is fed before the accept and again once the start screen is open, so that screen
        // has a position for the driver marker that the wait below expects.
        Host.feedLocation(lat, PICK_LNG);
        Activity start = next(Host.follow(shown), R.id.rideRequestAcceptBtn);
        Host.feedLocation(lat, PICK_LNG);
        Host.waitFor(() -> map(start, "markers").size() == 2);
        return start;
    }

    private static Activity startTrip(Activity start) {
        // 20 s of looper time is what the start button needs before it is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(start.findViewById(R.id.startTripBtn).isEnabled());
        return next(start, R.id.startTripBtn);
    }

    /** Past the destination the driver completes; the summary opens once the address there is known. */
    private static Activity complete(Activity onTrip) {
        // 0.002 degrees of latitude puts the drop point about 220 m north of the destination.
        Host.feedLocation(DROP_LAT, DEST_LNG);
        onTrip.findViewById(R.id.complete_btn_on_trip).performClick();
        // The wait holds until the address lookup for the drop point has finished and the next
        // screen has been started.
        Host.waitFor(() -> DakoApplication.currentAddress != null && DakoApplication.currentAddress.latitude == DROP_LAT
                && shadowOf(app()).peekNextStartedActivity() != null);
        return Host.follow(onTrip);
    }

    private static String receipt(Activity done) {
        Activity receipt = next(done, R.id.info_btn_complete);
        assertEquals(FareReceiptActivity.class, receipt.getClass());
        ListView list = receipt.findViewById(R.id.fareDetailListView);
        StringBuilder rows = new StringBuilder();
        // Each adapter row becomes "title amount|", and rows are joined in list order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Fare fare = (Fare) list.getAdapter().getItem(i);
            rows.append(fare.title).append(' ').append(fare.amount).append('|');
        }
        // The cross button must finish the receipt screen.
        receipt.findViewById(R.id.crossBtn).performClick();
        assertTrue(receipt.isFinishing());
        return rows.toString();
    }

    private static Intent handedOn(Activity shown, int button) {
        shown.findViewById(button).performClick();
        Host.idle();
        // getNextStartedActivity removes the intent it returns, so the next call sees only later
        // starts; the result is null if the click started nothing.
        return shadowOf(app()).getNextStartedActivity();
    }

    private int tripId() throws Exception {
        return ride.getJSONObject("trip").getInt("trips_id");
    }

    private JSONObject serverTrip() throws Exception {
        return find("trips", "trips_id", tripId());
    }

    private static Object last(List<?> points) {
        return points.get(points.size() - 1);
    }

    private static boolean at(Object latLng, double lat, double lng) {
        // A tolerance of 1e-5 degrees is about 1.1 m.
        return Math.abs(((LatLng) latLng).latitude - lat) < 1e-5 && Math.abs(((LatLng) latLng).longitude - lng) < 1e-5;
    }
}
