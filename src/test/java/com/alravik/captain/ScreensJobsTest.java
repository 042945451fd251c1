/*
 * Runs screen journeys under Robolectric against the host server. Each test signs a captain in to
 * the dashboard through the app, taps buttons, drawer rows and list rows, and checks both what the
 * screens show and what the server records. The helpers below script rides through direct server
 * calls (taken, trip), and paid, cut and earned recompute expected amounts from the trip JSON the
 * server returns. tap and drawerRow idle the main looper and follow to the activity that was
 * started; the suspended-captain test relies on this answering the same activity when a tap opens
 * nothing.
 */
package com.alravik.captain;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alravik.captain.ui.DashboardActivity;
import com.alravik.captain.ui.EarningActivity;
import com.alravik.captain.ui.LoginSignupActivity;
import com.alravik.captain.ui.NotificationActivity;
import com.alravik.captain.ui.ReportActivity;
import com.alravik.captain.ui.SettingsActivity;
import com.alravik.captain.ui.TestYourAppActivity;
import com.alravik.captain.ui.WebViewActivity;
import com.alravik.captain.utils.DataManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Locale;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import stubhost.Host;

import static com.alravik.captain.Steps.app;
import static com.alravik.captain.Steps.driver;
import static com.alravik.captain.Steps.find;
import static com.alravik.captain.Steps.loggedIn;
import static com.alravik.captain.Steps.pickAndCrop;
import static com.alravik.captain.Steps.row;
import static com.alravik.captain.Steps.tapRow;
import static com.alravik.captain.Steps.text;
import static com.alravik.captain.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {
    @Before
    public void device() {
        Host.device();
        // The location is a static field, so without this a location left by an earlier test could
        // carry into this one.
        DakoApplication.mLastKnownLocation = null;
    }

    @Test
    public void earningsShowTodayLifetimeAndTripRowsWhoseEditIconOpensTheReport() throws Exception {
        // The token as a query suffix makes each driver endpoint below act as this captain.
        String as = "?token=" + register("01202000001");
        // A third ride is accepted and then cancelled with a reason, so the history list later
        // shows three rows while the completed count stays at two.
        Host.server("driver/trip/cancel" + as, "trips_id", taken("01202000001", as), "cancellation_report", "Rider not found");
        JSONObject[] trips = {trip("01202000001", as), trip("01202000001", as)};
        Activity earning = tap(dashboard("01202000001"), R.id.earning_btn);
        // The earning screen fills its figures asynchronously, so the test waits for the count of
        // completed trips before reading the amounts.
        Host.waitFor(() -> text(earning, R.id.tripCompleteAmountTv).equals("2"));
        assertEquals("৳ " + money(paid(trips)), text(earning, R.id.totalFareAmountTv));
        assertEquals("৳ " + money(earned(trips)), text(earning, R.id.todayEarnAmountTv));
        assertEquals("100% / 33%", text(earning, R.id.confirmCancelAmountTv));

        earning.findViewById(R.id.lifetimeHistoryTv).performClick();
        Host.waitFor(() -> text(earning, R.id.lifeTimeTripCompleteAmountTv).equals("2"));
        assertEquals("৳ " + money(cut(trips)), text(earning, R.id.dueTotalAmountChangedTv));
        // getValue runs from 1 for Monday to 7 for Sunday, and (v + 1) % 7 maps it onto this
        // Saturday-first array: Saturday 6 gives 0, Sunday 7 gives 1, Monday 1 gives 2, Friday 5
        // gives 6.
        View today = earning.findViewById(new int[]{R.id.satBarTv, R.id.sunBarTv, R.id.monBarTv, R.id.tueBarTv, R.id.wedBarTv,
                R.id.thuBarTv, R.id.friBarTv}[(LocalDate.now().getDayOfWeek().getValue() + 1) % 7]);
        // The bar weight is the rounded day's earnings times 0.6 over 6000, compared within 1e-6.
        // For example, earnings of 300 give 300 * 0.6 / 6000 = 0.03.
        assertEquals(Math.round(earned(trips)) * 0.6f / 6000, ((LinearLayout.LayoutParams) today.getLayoutParams()).weight, 1e-6);

        earning.findViewById(R.id.tripHistoryTv).performClick();
        ListView list = earning.findViewById(R.id.tripHistoryListView);
        Host.waitFor(() -> list.getAdapter() != null);
        // Three rows: the two completed trips and the cancelled ride. The list runs newest first,
        // so the cancelled ride, taken before both trips, sits at position 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("● " + earning.getString(R.string.status) + earning.getString(R.string.cancel_by_captain_for) + " Rider not found",
                text(row(list, 2), R.id.statusTv));
        View newest = row(list, 0);
        // This row formats its fare with the default locale, unlike money, which always uses
        // Locale.US.
        assertEquals(String.format(Locale.getDefault(), "● Fare ৳ %.2f", paid(trips[1])), text(newest, R.id.fareTv));
        newest.findViewById(R.id.editBtnImgView).performClick();
        Activity report = Host.follow(earning);
        assertEquals(ReportActivity.class, report.getClass());
        // The report screen receives the trip as a JSON string extra, and its id must match the
        // newest trip.
        assertEquals(trips[1].getInt("trips_id"), new JSONObject(report.getIntent().getStringExtra("trip")).getInt("trips_id"));
    }

    @Test
    public void aWalletPromoPaysPartOfEachTripShownOnTheWalletEarningsAndDues() throws Exception {
        // Ending the promo a week ahead keeps it valid for the whole test.
        String as = "?token=" + register("01202000002"), till = LocalDate.now().plusDays(7).toString();
        Host.server("sim/wallet_promo", "phone", "01202000002", "type", "cashback", "code", "EID30", "amount", "100",
                "per_transaction", "30", "valid_till", till, "terms", "Car trips only");
        // The promo pays 30 per transaction, so two trips take 60 off the commission owed. For
        // example, commissions of 25 and 35 leave a due of 0.
        double due = cut(trip("01202000002", as), trip("01202000002", as)) - 60;
        Activity earning = tap(dashboard("01202000002"), R.id.earning_btn);
        earning.findViewById(R.id.lifetimeHistoryTv).performClick();
        // 60.00 is two transactions of 30 each.
        Host.waitFor(() -> text(earning, R.id.walletAmountTv).equals("৳ 60.00"));
        assertEquals("৳ " + money(due), text(earning, R.id.dueTotalAmountChangedTv));
        Activity dues = tap(earning, R.id.dueLLayout);
        ListView rows = dues.findViewById(R.id.transactionListView);
        Host.waitFor(() -> rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(text(row(rows, 0), R.id.walletPromoTv).endsWith(String.format(Locale.getDefault(), "৳%.2f", 60.0)));
        // The due row reads as the previous balance minus the current due. For example, a due of
        // 40 ends in "(pre)৳0.00 - (now)৳40.00 = ৳-40.00".
        assertTrue(text(row(rows, 0), R.id.DakoDueTv).endsWith(String.format(Locale.getDefault(), "(pre)৳0.00 - (now)৳%.2f = ৳%.2f", due, -due)));

        dues.findViewById(R.id.back_button).performClick();
        // The back button finishes the dues screen, leaving the earning screen to open the wallet
        // from.
        assertTrue(dues.isFinishing());
        Activity wallet = tap(earning, R.id.wallerLLayout);
        ListView uses = wallet.findViewById(R.id.transactionListView);
        Host.waitFor(() -> uses.getAdapter() != null);
        // One wallet use per trip. Row 1 shows the 30 paid on one trip, and row 0 names the promo
        // code.
        assertEquals(2, uses.getAdapter().getCount());
        assertEquals("৳30", text(row(uses, 1), R.id.totalEarn));
        assertEquals(wallet.getString(R.string.promo_code) + " EID30", text(row(uses, 0), R.id.comissionAvgrTv));
        assertEquals("* Running: cashback, Amount: ৳ 100, Valid : " + till + ", Per Transaction ৳ 30\nT&C: Car trips only",
                text(wallet, R.id.lastActiveDetailsTv));
    }

    @Test
    public void topTenRanksTheCitysCaptainsOfTheDayByEarningAndByTrips() throws Exception {
        // A second captain with one trip in the same city is registered first, so the ranking
        // compares two entries.
        JSONObject[] theirs = {trip("01202000013", "?token=" + register("01202000013"))};
        String as = "?token=" + register("01202000003");
        JSONObject[] mine = {trip("01202000003", as), trip("01202000003", as)};
        Activity captain = tap(dashboard("01202000003"), R.id.captain_btn);
        ListView top = captain.findViewById(R.id.topListView);
        Host.waitFor(() -> top.getAdapter() != null);
        View me = ranked(top, "Rahim 0003"), they = ranked(top, "Rahim 0013");
        // Two trips earn more than one, so this captain must hold the smaller serial number.
        assertTrue(Integer.parseInt(text(me, R.id.serialTv)) < Integer.parseInt(text(they, R.id.serialTv)));
        assertEquals("৳" + money(earned(mine)), text(me, R.id.amountTv));
        assertEquals("৳" + money(earned(theirs)), text(they, R.id.amountTv));

        captain.findViewById(R.id.topTripTv).performClick();
        // The trip tab replaces amounts with trip counts: 2 for this captain and 1 for the other.
        Host.waitFor(() -> text(ranked(top, "Rahim 0003"), R.id.amountTv).equals("2"));
        assertEquals("1", text(ranked(top, "Rahim 0013"), R.id.amountTv));
    }

    @Test
    public void aSuspendedCaptainReachesOnlyTheEarningsFromTheTabBarAndNoDrawer() throws Exception {
        register("01202000010");
        // The suspension is set on the server before login, so the dashboard opens already
        // suspended.
        Host.server("sim/suspend_driver", "phone", "01202000010");
        Activity home = dashboard("01202000010");
        // Each of these taps must leave the dashboard in front, so none of them opens a screen or
        // the drawer.
        for (int id : new int[]{R.id.captain_btn, R.id.refreal_btn, R.id.settings_btn, R.id.menu_button}) {
            assertSame(home, tap(home, id));
        }
        // A drawer list without an adapter has no rows to tap.
        assertNull(((ListView) home.findViewById(R.id.menu_list_view)).getAdapter());
        assertEquals(EarningActivity.class, tap(home, R.id.earning_btn).getClass());
    }

    @Test
    public void referralShowsTheCodeAndInviteHandsOnAShare() throws Exception {
        Activity referral = tap(dashboard("01202000004"), R.id.refreal_btn);
        assertEquals(driver("01202000004").getString("referral_code"), text(referral, R.id.referal_code_tv));
        referral.findViewById(R.id.invite_btn).performClick();
        // getNextStartedActivity removes the share intent from the queue as it reads it.
        Intent share = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.rideapp.example"));
    }

    @Test
    public void settingsStoreTheProfileAndRefuseAnEmptyName() throws Exception {
        Activity settings = tap(dashboard("01202000005"), R.id.settings_btn);
        type(settings, R.id.location_field_profile, "Chattogram");
        type(settings, R.id.alert_contact_no_tv, "01900000005");
        settings.findViewById(R.id.save_button_profile).performClick();
        Host.waitFor(() -> "Profile updated.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        JSONObject stored = driver("01202000005");
        // The city is stored in lower case.
        assertEquals("chattogram", stored.getString("city_name"));
        assertEquals("01900000005", stored.getString("alert_phone"));
        assertEquals("01900000005", DataManager.getUser(settings).alertPhone);

        type(settings, R.id.alert_contact_no_tv, "01900000099");
        type(settings, R.id.location_field_profile, "");
        settings.findViewById(R.id.save_button_profile).performClick();
        Host.idle();
        // This save fails on the empty city before any server call.
        assertEquals(settings.getString(R.string.enter_a_city_name), ShadowToast.getTextOfLatestToast());
        type(settings, R.id.name_field_profile, "");
        settings.findViewById(R.id.save_button_profile).performClick();
        Host.idle();
        // Both the name and the city are empty at this point, yet the toast asks for a name, so
        // the name is checked before the city. The server's alert phone stays at the first value,
        // so neither refused save reached the server.
        assertEquals(settings.getString(R.string.enter_a_name), ShadowToast.getTextOfLatestToast());
        assertEquals("01900000005", driver("01202000005").getString("alert_phone"));
    }

    @Test
    public void settingsUploadThePhotoAndPapersPickedAndCroppedAndTellWhichAreUploaded() throws Exception {
        String phone = "01202000015";
        File jpeg = jpeg();
        String token = register(phone);
        MultipartBody.Part part = MultipartBody.Part.createFormData("paper", "picked.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg));
        // The NID photo and one vehicle paper are uploaded before the screen opens, so the screen
        // starts with one photo and one paper already marked uploaded.
        DakoApplication.getNetApi().uploadPhotoPapers(token, part, RequestBody.create(null, "nid_or_passport_photo")).execute();
        DakoApplication.getNetApi().addVehiclePaper(token, part, RequestBody.create(null, "2")).execute();
        String fitness = paperUrl(phone, 1);
        Activity settings = tap(dashboard(phone), R.id.settings_btn);
        View screen = settings.getWindow().getDecorView();
        // An uploaded entry has " uploaded" appended to its label, while the driving license,
        // never sent, shows the bare label.
        assertEquals("NID / Passport Photo uploaded", text(labelled(screen, "NID / Passport Photo")));
        assertEquals("Driving License Photo", text(labelled(screen, "Driving License Photo")));

        Intent gallery = new Intent().setData(Uri.fromFile(jpeg));
        // The button for each paper is the second child of the label's parent. Passing false for
        // camera picks the gallery item, which is item 1 in the dialog.
        pickAndCrop(settings, ((ViewGroup) labelled(screen, "Vehicle registration").getParent()).getChildAt(1)::performClick, false, gallery, false);
        Host.waitFor(() -> paperUrl(phone, 0) != null);
        // quiet waits for pending calls to finish so that the toast read next is the one from this
        // upload.
        Steps.quiet();
        assertEquals("Paper uploaded.", ShadowToast.getTextOfLatestToast());
        pickAndCrop(settings, ((ViewGroup) labelled(screen, "Fitness certificate uploaded").getParent()).getChildAt(1)::performClick, false, gallery, false);
        // Uploading again to an existing paper must replace its url.
        Host.waitFor(() -> !fitness.equals(paperUrl(phone, 1)));

        // The camera result carries its picture as a Bitmap under "data".
        Intent camera = new Intent().putExtra("data", BitmapFactory.decodeFile(jpeg.getPath()));
        pickAndCrop(settings, settings.findViewById(R.id.camera_button_profile)::performClick, true, camera, false);
        Host.waitFor(() -> !driver(phone).isNull("profile_photo"));
        assertTrue(Host.server("files/" + driver(phone).getString("profile_photo")).length() > 0);
    }

    @Test
    public void notificationsMarkTheUnreadAndATapReadsOneSoTheBadgeFollows() throws Exception {
        String phone = "01202000006";
        register(phone);
        Host.server("sim/add_notification", "phone", phone, "message", "Your papers are checked.");
        Host.server("sim/add_notification", "phone", phone, "message", "Surge in Chattogram tonight.");
        Activity home = dashboard(phone);
        // The badge counts the two unread notifications.
        Host.waitFor(() -> text(home, R.id.notificationTv).equals("2"));
        Activity shown = tap(home, R.id.menu_notification_button);
        assertEquals(NotificationActivity.class, shown.getClass());
        ListView list = shown.findViewById(R.id.listView);
        Host.waitFor(() -> list.getAdapter() != null);
        assertEquals("Surge in Chattogram tonight.", text(row(list, 0), R.id.notiDescriptionTv));
        // Unread rows have the semi-orange background, and the list puts the newest first.
        assertEquals(shown.getResources().getColor(R.color.colorSemiOrange), background(row(list, 1)));
        list.performItemClick(row(list, 0), 0, 0);
        Host.idle();
        assertEquals(shown.getResources().getColor(R.color.colorWhite), background(row(list, 0)));
        // Reading one notification marks only that one on the server; the other stays unread.
        Host.waitFor(() -> find("notifications", "message", "Surge in Chattogram tonight.").getString("is_read").equals("1"));
        assertEquals("0", find("notifications", "message", "Your papers are checked.").getString("is_read"));

        // Drawer row 0 leads back to the dashboard, where the badge now counts one.
        Activity back = drawerRow(shown, 0);
        assertEquals(DashboardActivity.class, back.getClass());
        Host.waitFor(() -> text(back, R.id.notificationTv).equals("1"));
        Activity again = tap(back, R.id.menu_notification_button);
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void drawerHelpAndAboutRowsShowTheirOwnPages() throws Exception {
        // Rows 3 and 4 load their pages in a WebView; the drawer is also reachable from the help
        // screen.
        Activity help = drawerRow(dashboard("01202000007"), 3);
        assertEquals(WebViewActivity.class, help.getClass());
        assertEquals("http://rideapp.example/help_center", shadowOf((android.webkit.WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
        Activity about = drawerRow(help, 4);
        assertEquals("http://rideapp.example/about", shadowOf((android.webkit.WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void testYourAppTicksInternetAndGpsAndTheTestPushReachesThisDevice() throws Exception {
        Activity test = drawerRow(dashboard("01202000008"), 5);
        assertEquals(TestYourAppActivity.class, test.getClass());
        test.findViewById(R.id.testBtn).performClick();
        // Idling the looper for 12 seconds lets the delayed checks finish and set their marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(R.drawable.check_, mark(test, R.id.internetCheckImgView));
        assertEquals(R.drawable.check_, mark(test, R.id.gpsCheckImgView));
        // With location turned off, the internet check still passes but the GPS check shows a
        // cross.
        Settings.Secure.putInt(test.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        test.findViewById(R.id.testBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(R.drawable.check_, mark(test, R.id.internetCheckImgView));
        assertEquals(R.drawable.cross_, mark(test, R.id.gpsCheckImgView));
        test.findViewById(R.id.notiCheckTv).performClick();
        Host.idle();
        assertEquals("Notification sent!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pushes("Rydo Notification Test!"));
        test.findViewById(R.id.testBtn).performClick();
        // Starting a new test run leaves no test push showing in the bar.
        assertEquals(0, pushes("Rydo Notification Test!"));
    }

    @Test
    public void drawerOpensFromTheMenuButtonShowsTheDriverAndItsRowsDoTheirPart() throws Exception {
        String phone = "01202000009";
        Activity home = dashboard(phone);
        // Row 0 on the dashboard opens nothing, so the same activity stays in front.
        assertSame(home, drawerRow(home, 0));
        home.findViewById(R.id.menu_button).performClick();
        // One second of looper time lets the drawer finish opening before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.screenshot(home, "target/drawer.png");
        Host.idle();
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        assertEquals("Rahim 0009", text(home, R.id.menu_user_name_textview));
        assertEquals(phone, text(home, R.id.menu_user_phone_textview));
        assertEquals(home.getString(R.string.active_state), text(home, R.id.menu_user_status_textview));
        Activity settings = tap(home, R.id.profile_edit_button_drawer);
        assertEquals(SettingsActivity.class, settings.getClass());

        Activity notifications = drawerRow(settings, 1);
        assertEquals(NotificationActivity.class, notifications.getClass());
        notifications.findViewById(R.id.drive_dako_tv).performClick();
        // With no rider app installed, the tap opens the store page. Once a launcher activity for
        // that package is registered, the same tap starts it directly.
        assertEquals("market://details?id=com.alravik.rider", shadowOf(app()).getNextStartedActivity().getDataString());
        ComponentName rider = new ComponentName("com.alravik.rider", "com.alravik.rider.Start");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(rider);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(rider, launcher);
        notifications.findViewById(R.id.drive_dako_tv).performClick();
        assertEquals(rider, shadowOf(app()).getNextStartedActivity().getComponent());
        // Row 2 switches the language, first to Bangla and then back to English; it reopens the
        // current screen each time.
        Activity bangla = drawerRow(notifications, 2);
        assertEquals(NotificationActivity.class, bangla.getClass());
        assertEquals("bn", DataManager.getUserLocale(bangla));
        Activity english = drawerRow(bangla, 2);
        assertEquals("English", text(row(bangla.findViewById(R.id.menu_list_view), 2), R.id.menuTitleTv));
        assertEquals("en", DataManager.getUserLocale(english));

        // Row 6 logs out: the user is cleared locally, the login screen follows, and the server
        // drops the token.
        Activity out = drawerRow(english, 6);
        Host.waitFor(() -> DataManager.getUser(out) == null);
        assertEquals(LoginSignupActivity.class, Host.follow(out).getClass());
        assertTrue(driver(phone).isNull("token"));
    }

    /** Registers a car captain named after the phone's last four digits; answers the token. */
    private static String register(String phone) throws Exception {
        return Steps.register(phone, "Rahim " + phone.substring(7), true);
    }

    /** A verified captain logs in through the app as the README starts it; answers the dashboard. */
    private static Activity dashboard(String phone) throws Exception {
        register(phone);
        Activity shown = loggedIn(phone);
        assertEquals(DashboardActivity.class, shown.getClass());
        // Waiting for the config keeps later screens from starting before the dashboard has stored
        // it.
        Host.waitFor(() -> DataManager.getConfigResponse(shown) != null);
        return shown;
    }

    /** The captain (as "?token=...") online in Chattogram, a city of this class alone, takes a ride; answers its id. */
    private static String taken(String phone, String as) throws Exception {
        Host.server("driver/change_status" + as, "is_online", "1", "city_name", "Chattogram");
        // The trip id comes from the request's payload.trip object and is then accepted as this
        // captain.
        String id = new JSONObject(Host.server("sim/request_ride", "phone", phone, "start_lat", "22.359", "start_lon", "91.8217",
                "dest_lat", "22.33", "dest_lon", "91.81")).getJSONObject("payload").getJSONObject("trip").getString("trips_id");
        Host.server("driver/trip/accept" + as, "trips_id", id);
        return id;
    }

    /** The captain takes a ride, drives 5 km and ends it; answers the completed trip. */
    private static JSONObject trip(String phone, String as) throws Exception {
        String id = taken(phone, as);
        // The trip is started and then completed over 5 km, and the completion answer carries the
        // priced trip.
        Host.server("driver/trip/update_trip_state" + as, "trips_id", id, "trip_state", "started");
        return new JSONObject(Host.server("driver/trip/update_trip_state" + as, "trips_id", id, "trip_state", "completed",
                "distance_km", "5")).getJSONObject("trip");
    }

    /** Riders' pay, commission and the captain's share of these trips, worked out as the server does. */
    private static double paid(JSONObject... trips) {
        // optDouble gives NaN for a missing key, so a trip without any of these fields makes the
        // whole sum NaN.
        return Stream.of(trips).mapToDouble(t -> t.optDouble("calculated_fare") + t.optDouble("fee") + t.optDouble("cancellation_fee")
                - t.optDouble("promotion_amount")).sum();
    }

    private static double cut(JSONObject... trips) {
        // Each commission is rounded to cents before summing. For example, a fare of 101.23 at 15%
        // gives 15.1845, and 1518.45 rounds to 1518, so 15.18.
        return Stream.of(trips).mapToDouble(t -> Math.round(t.optDouble("calculated_fare") * t.optDouble("commission_percent") / 100 * 100) / 100.0).sum();
    }

    private static double earned(JSONObject... trips) {
        // The captain's share is everything the rider paid minus the rounded commission.
        return paid(trips) - cut(trips);
    }

    private static String money(double v) {
        // Locale.US keeps the decimal point a dot whatever the default locale is.
        return String.format(Locale.US, "%.2f", v);
    }

    private static String paperUrl(String phone, int paper) throws Exception {
        JSONObject p = driver(phone).getJSONArray("papers").getJSONObject(paper);
        // A JSON null url means the paper has not been uploaded, and is answered as null.
        return p.isNull("paper_url") ? null : p.getString("paper_url");
    }

    private static Activity tap(Activity shown, int id) {
        shown.findViewById(id).performClick();
        // Idling first runs the work the click queued, so any activity it starts can be followed.
        Host.idle();
        return Host.follow(shown);
    }

    /** Opens the drawer with the menu button and taps its row at this position. */
    private static Activity drawerRow(Activity shown, int position) {
        shown.findViewById(R.id.menu_button).performClick();
        Host.idle();
        tapRow(shown.findViewById(R.id.menu_list_view), position);
        return Host.follow(shown);
    }

    /** The top ten's row of the captain with this name. */
    private static View ranked(ListView top, String name) {
        // The loop has no bound, so the name must be among the list's rows.
        for (int i = 0; ; i++) {
            View row = row(top, i);
            if (text(row, R.id.nameTv).equals(name)) return row;
        }
    }

    private static int background(View row) {
        // The row's background must be a plain ColorDrawable for its color to be read.
        return ((ColorDrawable) row.findViewById(R.id.bgLayout).getBackground()).getColor();
    }

    /** The notifications in the status bar that show this text. */
    private static long pushes(String text) {
        NotificationManager bar = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // String.valueOf turns a missing text into "null", so a notification without text is
        // simply not counted.
        return shadowOf(bar).getAllNotifications().stream().filter(n -> text.equals(String.valueOf(n.extras.get(Notification.EXTRA_TEXT)))).count();
    }

    private static int mark(Activity test, int id) {
        // The resource id the drawable was created from tells check_ from cross_.
        return shadowOf(((ImageView) test.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The text view whose text starts with this label. */
    private static TextView labelled(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(label)) return (TextView) view;
        // The search is depth-first in child order and returns the first match, or null if no text
        // view matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = labelled(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    /** A real JPEG picture made on this machine. */
    private static File jpeg() throws Exception {
        // The picture is 64 by 48 with its left half filled, written as a JPEG to the app's cache
        // directory.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.createGraphics().fillRect(0, 0, 32, 48);
        File file = new File(app().getCacheDir(), "picked.jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
