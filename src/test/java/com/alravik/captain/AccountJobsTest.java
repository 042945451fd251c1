/*
 * Robolectric tests that drive the account screens end to end against a server reached through
 * Host.server: login, signup, password reset, document upload, tutorial, language and logout. Each
 * test registers its own phone number, so no two tests share a driver record. Screens are stepped
 * through with Host.launch and Host.follow. Results are checked both in the app, through toasts
 * and the stored session, and on the server, through driver, find and state. Host.waitFor guards
 * every check whose answer arrives asynchronously.
 */
package com.alravik.captain;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alravik.captain.model.User;
import com.alravik.captain.model.response.RegistrationResponse;
import com.alravik.captain.ui.DashboardActivity;
import com.alravik.captain.ui.EditUploadPhotoActivity;
import com.alravik.captain.ui.LoginSignupActivity;
import com.alravik.captain.ui.TutorialActivity;
import com.alravik.captain.ui.UploadDocActivity;
import com.alravik.captain.utils.Constant;
import com.alravik.captain.utils.DataManager;
import com.facebook.accountkit.AccountKitLoginResult;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import stubhost.Host;

import static com.alravik.captain.Steps.PASSWORD;
import static com.alravik.captain.Steps.answer;
import static com.alravik.captain.Steps.app;
import static com.alravik.captain.Steps.click;
import static com.alravik.captain.Steps.driver;
import static com.alravik.captain.Steps.find;
import static com.alravik.captain.Steps.logIn;
import static com.alravik.captain.Steps.pickAndCrop;
import static com.alravik.captain.Steps.quiet;
import static com.alravik.captain.Steps.state;
import static com.alravik.captain.Steps.tapRow;
import static com.alravik.captain.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Before
    public void device() {
        Host.device();
    }

    /** A stored driver whom the server hasn't verified starts into the tutorial: the tutorial tests begin so. */
    @Test
    public void startOpensTheLoginForANewUserAndTheDashboardForAVerifiedDriver() throws Exception {
        // With nothing stored, the launcher ends on the login screen.
        assertEquals(LoginSignupActivity.class, Host.launch().getClass());
        // After a verified, logged-in driver is stored, the same launch ends on the dashboard.
        store(register("01717000001", true), true);
        assertEquals(DashboardActivity.class, Host.launch().getClass());
    }

    @Test
    public void loginRefusesAWrongPasswordAndAShortPhoneAndSendsAnUnverifiedDriverToTheTutorial() throws Exception {
        // The driver is registered unverified and first logs in with a wrong password; the
        // server's refusal is shown as a toast.
        logIn(register("01717000003", false), "wrong1");
        Host.waitFor(() -> "Wrong phone number or password.".equals(toast()));
        // During an outage the correct login must only show the failure toast.
        outage(() -> logIn("01717000003", PASSWORD));
        // Ten digits, one short, fail the phone check on the screen itself.
        assertEquals(text(R.string.phone_validation), phoneMessage(logIn("0171700000", PASSWORD)));
        // None of the failed attempts stored a user.
        assertNull(stored());
        // With the right password, an unverified driver is sent to the tutorial with a warning and
        // is not marked logged in.
        Activity shown = reach(logIn("01717000003", PASSWORD), TutorialActivity.class);
        assertEquals(text(R.string.un_verified_msg), toast());
        assertFalse(DataManager.isUserLoggedIn(shown));
    }

    @Test
    public void signupSendsItsFieldsAndOpensTheUploadWizard() throws Exception {
        // The referrer's code is read from the server's record of that driver.
        String code = driver(register("01717000005", true)).getString("referral_code");
        reach(signUp("01717000006", R.id.radioButtonBike, "Karim", code), UploadDocActivity.class);
        JSONObject d = driver("01717000006");
        assertEquals("bike", d.getString("v_type"));
        assertEquals("Karim", d.getString("name"));
        // referred_by holds the referrer's drivers_id, which shows the code was resolved on the
        // server.
        assertEquals(driver("01717000005").get("drivers_id"), d.get("referred_by"));
        // The new account can log in with the password given at signup.
        assertEquals("ok", new JSONObject(Host.server("driver/login", "phone", "01717000006", "password", PASSWORD)).getString("status"));
    }

    @Test
    public void signupRefusesNoVehicleAnEmptyNameAndATakenPhone() throws Exception {
        // A vehicle of 0 taps no radio button, so signUp stops on the login screen.
        signUp(register("01717000009", false), 0, null, null);
        assertEquals(text(R.string.vehicle_type_selection_validation), toast());
        Activity complete = signUp("01717000009", R.id.radioButtonCar, "", "");
        assertEquals(text(R.string.enter_a_name), toast());
        // On the complete-profile screen, password_field is the name field, as signUp fills it.
        type(complete, R.id.password_field, "Rahim");
        click(complete, R.id.save_btn);
        // The phone already has an account, so the save is refused.
        Host.waitFor(() -> text(R.string.user_id_already_taken).equals(toast()));
        outage(() -> click(complete, R.id.save_btn));
        // Neither refusal nor the outage moved the app off the complete-profile screen.
        assertSame(complete, Host.follow(complete));
    }

    @Test
    public void forgottenPasswordIsResetAfterTheSmsCheckAndOnlyTheNewOneLogsIn() throws Exception {
        Activity login = Host.launch();
        click(login, R.id.forgetPassTv);
        Activity forget = Host.follow(login);
        // Ten digits are refused before the SMS check starts.
        type(forget, R.id.emailTv, "0171700000");
        click(forget, R.id.resetPassBtn);
        assertEquals(text(R.string.enter_valid_phone_number), toast());
        type(forget, R.id.emailTv, register("01717000007", false));
        click(forget, R.id.resetPassBtn);
        answer(forget, kit -> { });
        Host.waitFor(forget::isFinishing);
        assertEquals(text(R.string.passsword_change_message), toast());
        // The new password is the digits of the SMS that the server recorded for this phone.
        String sent = find("sms", "phone", "01717000007").getString("text").replaceAll("\\D", "");
        click(login, R.id.forgetPassTv);
        Activity cancelled = Host.follow(login);
        type(cancelled, R.id.emailTv, "01717000007");
        click(cancelled, R.id.resetPassBtn);
        // A cancelled SMS check, even one with a login result attached, must not reset the
        // password again.
        shadowOf(cancelled).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_CANCELED,
                new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResult(true)));
        // Pending requests are let finish, so a reset sent by mistake would have landed before the
        // old password is tried.
        quiet();
        logIn("01717000007", PASSWORD);
        Host.waitFor(() -> "Wrong phone number or password.".equals(toast()));
        reach(logIn("01717000007", sent), TutorialActivity.class);
    }

    @Test
    public void uploadWizardSendsEachPageAndEndsInTheTutorial() throws Exception {
        Activity wizard = reach(signUp("01717000008", R.id.radioButtonCar, "Jamal", ""), UploadDocActivity.class);
        String id = driver("01717000008").getString("drivers_id");
        // Three pages of two slots each. Page 1 uses the camera and turns the picture, and page 3
        // picks its first slot twice.
        for (int page = 1; page <= 3; page++) {
            pick(wizard, () -> click(wizard, R.id.doc_upload_btn), page == 1, page == 1);
            if (page == 3) pick(wizard, () -> click(wizard, R.id.doc_upload_btn), false, false);
            // Next stays off until both slots of the page have a picture.
            assertFalse("Next with one slot of two picked on page " + page, wizard.findViewById(R.id.doc_next_btn).isEnabled());
            pick(wizard, () -> click(wizard, R.id.doc_upload_btn2), false, false);
            assertTrue(wizard.findViewById(R.id.doc_next_btn).isEnabled());
            // The agreement text shows only on the last page.
            assertEquals(page == 3 ? View.VISIBLE : View.INVISIBLE, wizard.findViewById(R.id.agreeTv).getVisibility());
            // Each page adds two files, and page 3 adds one more for the repeated pick, giving 2,
            // 4 and then 7 files under the driver's folder.
            int files = 2 * page + (page == 3 ? 1 : 0);
            Host.waitFor(() -> uploads(id) == files);
            click(wizard, R.id.doc_next_btn);
        }
        reach(wizard, TutorialActivity.class);
        JSONObject d = driver("01717000008");
        // The camera picture was 40x20 and turned left, so the stored profile photo is 20x40.
        Bitmap turned = file(d.getString("profile_photo"));
        assertEquals("20x40", turned.getWidth() + "x" + turned.getHeight());
        assertTrue(d.get("driving_license_photo") instanceof String);
        JSONArray papers = d.getJSONArray("papers");
        for (int i = 0; i < papers.length(); i++) {
            JSONObject p = papers.getJSONObject(i);
            // Every enabled paper has a URL and no disabled paper has one.
            assertEquals(p.getInt("is_enabled") == 1, p.get("paper_url") instanceof String);
        }
    }

    @Test
    public void tutorialPlaysTheTrainingVideoAndChecksTheStatus() throws Exception {
        // The driver is stored but not logged in, so the launch ends on the tutorial.
        store(register("01717000010", false), false);
        Activity tutorial = tutorial(Host.launch());
        click(tutorial, R.id.youtube_view);
        // Opening the video marks it as seen on the server.
        Host.waitFor(() -> "1".equals(driver("01717000010").getString("seen_video")));
        ShadowToast.reset();
        click(tutorial, R.id.checkStatusBtn);
        // The driver is still unverified, so the check only shows the warning and stays on the
        // tutorial.
        Host.waitFor(() -> text(R.string.un_verified_msg).equals(toast()));
        assertSame(tutorial, Host.follow(tutorial));
        // Once the server marks the driver verified, the next check opens the dashboard, logged in
        // and online.
        Host.server("sim/verify_driver", "phone", "01717000010");
        click(tutorial, R.id.checkStatusBtn);
        Activity shown = reach(tutorial, DashboardActivity.class);
        assertTrue(DataManager.isUserLoggedIn(shown));
        assertTrue(DataManager.isUserOnline(shown));
    }

    @Test
    public void editDocumentsReuploadsAndRefreshesTheProfile() throws Exception {
        store(register("01717000011", false), false);
        Activity tutorial = tutorial(Host.launch());
        click(tutorial, R.id.doc_edit_btn);
        Activity edit = reach(tutorial, EditUploadPhotoActivity.class);
        ListView rows = edit.findViewById(R.id.photoListView);
        // The first slot is the profile photo, and its new server path reaches the stored user.
        pick(edit, () -> click(edit, R.id.doc_upload_btn), false, false);
        Host.waitFor(() -> stored().profilePhoto != null);
        assertEquals(driver("01717000011").getString("profile_photo"), stored().profilePhoto);
        // Row 3 holds the first paper: a gallery pick adds it here, and the camera pick below
        // replaces it.
        pick(edit, () -> tapRow(rows, 3), false, false);
        Host.waitFor(() -> stored().papers.get(0).paperUrl != null);
        String added = stored().papers.get(0).paperUrl;
        pick(edit, () -> tapRow(rows, 3), true, false);
        // The wait ends only once the stored URL differs from the first upload.
        Host.waitFor(() -> !added.equals(stored().papers.get(0).paperUrl));
        JSONObject paper = driver("01717000011").getJSONArray("papers").getJSONObject(0);
        assertEquals(paper.getString("paper_url"), stored().papers.get(0).paperUrl);
    }

    @Test
    public void tutorialShowsTheOfficeSwitchesLanguageAndLogsOut() throws Exception {
        store(register("01717000012", false), false);
        Activity tutorial = tutorial(Host.launch());
        click(tutorial, R.id.seeLocationBtn);
        // Without the maps app installed, the office location cannot be shown.
        assertEquals(text(R.string.please_install_google_map), toast());
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(app().getPackageManager()).installPackage(maps);
        click(tutorial, R.id.seeLocationBtn);
        Intent navigation = shadowOf(app()).getNextStartedActivity();
        // Once the maps app is installed, navigation to the office's coordinates is handed to that
        // package.
        assertEquals("google.navigation:q=23.749027,90.441701", navigation.getDataString());
        assertEquals(maps.packageName, navigation.getPackage());
        for (String language : new String[]{"bn", "en"}) {
            click(tutorial, language.equals("bn") ? R.id.banTv : R.id.engTv);
            // Each language switch recreates the tutorial, so the newest screen is reached again
            // before its texts are read.
            tutorial = tutorial(tutorial);
            assertEquals(in(language, R.string.tutorial_instruction), ((TextView) tutorial.findViewById(R.id.instructionTv)).getText().toString());
            assertEquals(in(language, R.string.edit_documents), ((TextView) tutorial.findViewById(R.id.doc_edit_btn)).getText().toString());
        }
        click(tutorial, R.id.log_out_btn);
        reach(tutorial, LoginSignupActivity.class);
        // Logging out clears the stored user.
        assertNull(stored());
    }

    @Test
    public void loginScreenLanguageStaysAfterARestart() throws Exception {
        Activity login = Host.launch();
        for (String language : new String[]{"bn", "en"}) {
            // The switch recreates the login screen in the chosen language.
            click(login, language.equals("bn") ? R.id.banTv : R.id.engTv);
            Activity again = Host.follow(login);
            assertNotSame(login, again);
            assertEquals(in(language, R.string.phone_validation), phoneMessage(again));
            // After a restart on an English device, the saved language still applies.
            login = restart();
            assertEquals(in(language, R.string.phone_validation), phoneMessage(login));
        }
    }

    @Test
    public void drawerSwitchesLanguageAndLogsOutOnTheServer() throws Exception {
        Activity dashboard = reach(logIn(register("01717000013", true), PASSWORD), DashboardActivity.class);
        // Row 2 of the drawer switches to Bangla and recreates the dashboard.
        tapRow(menu(dashboard), 2);
        Activity bangla = Host.follow(dashboard);
        assertNotSame(dashboard, bangla);
        ListView rows = menu(bangla);
        assertEquals(in("bn", R.string.menu_home), rows.getAdapter().getItem(0));
        quiet();
        assertEquals(1, driver("01717000013").getInt("is_online"));
        // Row 6 logs out: the server clears the token and sets the driver offline, and the local
        // session is cleared.
        tapRow(rows, 6);
        reach(bangla, LoginSignupActivity.class);
        Host.waitFor(() -> driver("01717000013").isNull("token"));
        assertEquals(0, driver("01717000013").getInt("is_online"));
        assertNull(stored());
        assertFalse(DataManager.isUserLoggedIn(app()));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Does the step while the server answers 503; the app tells the user the request failed. */
    private static void outage(Runnable step) throws Exception {
        Host.server("sim/outage", "on", "1");
        try {
            step.run();
            // The finally block turns the outage off even if this wait fails, so later steps and
            // tests get normal answers.
            Host.waitFor(() -> text(R.string.request_failed).equals(toast()));
        } finally {
            Host.server("sim/outage", "on", "0");
        }
    }

    private static String text(int id) {
        return app().getString(id);
    }

    private static User stored() {
        return DataManager.getUser(app());
    }

    private static String in(String language, int id) {
        // The string is read through a copy of the configuration, so the app's own locale stays
        // untouched.
        Configuration configuration = new Configuration(app().getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return app().createConfigurationContext(configuration).getString(id);
    }

    /** The app's process starts anew on an English device: its Application, then the launcher. */
    private static Activity restart() {
        // The default locale and the resources both go to US English, so only the app's saved
        // choice can make the screen Bangla.
        Locale.setDefault(Locale.US);
        Configuration device = new Configuration(app().getResources().getConfiguration());
        device.setLocale(Locale.US);
        app().getResources().updateConfiguration(device, app().getResources().getDisplayMetrics());
        // onCreate is run again on the same application object to act as a fresh process start.
        app().onCreate();
        return Host.launch();
    }

    /** What the login screen says to a phone under 11 digits. */
    private static String phoneMessage(Activity login) {
        click(login, R.id.login_btn);
        return toast();
    }

    private static ListView menu(Activity dashboard) {
        click(dashboard, R.id.menu_button);
        return dashboard.findViewById(R.id.menu_list_view);
    }

    private static String register(String phone, boolean verified) throws Exception {
        Steps.register(phone, "Rahim", verified);
        return phone;
    }

    /** Keeps the driver as an earlier session of the app left it. */
    private static void store(String phone, boolean loggedIn) throws Exception {
        RegistrationResponse r = new Gson().fromJson(Host.server("driver/login", "phone", phone, "password", PASSWORD), RegistrationResponse.class);
        // The login answer carries the token beside the user, so it is copied into the user before
        // saving, because userWithToken requires it there.
        r.user.token = r.token;
        DataManager.saveUser(app(), r.user);
        // With loggedIn false, the stored driver is not logged in, which is how the tutorial tests
        // start.
        DataManager.setUserLoggedIn(app(), loggedIn);
    }

    private static int uploads(String driverId) throws Exception {
        int n = 0;
        JSONArray files = state("files");
        for (int i = 0; i < files.length(); i++) {
            // Counts the server's files whose path lies under drivers/<id>/; for example,
            // drivers/42/a.jpg counts for id 42.
            n += files.getJSONObject(i).getString("path").startsWith("drivers/" + driverId + "/") ? 1 : 0;
        }
        return n;
    }

    /** The picture that the server keeps at the path. */
    private static Bitmap file(String path) throws Exception {
        try (InputStream in = new URL(Constant.FILE_URL + path).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Follows the screens that the app opens until it shows the given one. */
    private static Activity reach(Activity from, Class<? extends Activity> screen) {
        // A one-element array lets the lambda update the screen it is following.
        Activity[] shown = {from};
        try {
            Host.waitFor(() -> screen.isInstance(shown[0] = Host.follow(shown[0])));
        } catch (AssertionError e) {
            assertEquals(screen, shown[0].getClass());
        }
        return shown[0];
    }

    /** The tutorial that the app shows next, once the app is done with the server. */
    private static Activity tutorial(Activity from) {
        Activity tutorial = reach(from, TutorialActivity.class);
        quiet();
        return tutorial;
    }

    /** Picks a 40x20 picture by camera or gallery through the app's dialog, turns it left in the editor if asked, takes it. */
    private static void pick(Activity screen, Runnable open, boolean camera, boolean turn) throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // A camera result carries the bitmap in the "data" extra; for a gallery pick this is
        // replaced by a file URI.
        Intent result = new Intent().putExtra("data", picture);
        if (!camera) {
            // The gallery picture is written as a PNG into the cache folder so the app can open it
            // through a file URI.
            File file = new File(app().getCacheDir(), "picked.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            result = new Intent().setData(Uri.fromFile(file));
        }
        pickAndCrop(screen, open, camera, result, turn);
    }

    /** Signs up on the login screen; with a vehicle, through the SMS check on to the name screen, which it saves. */
    private static Activity signUp(String phone, int vehicle, String name, String code) {
        Activity login = Host.launch();
        type(login, R.id.phoneTv, phone);
        type(login, R.id.signupPassTv, PASSWORD);
        if (vehicle == 0) {
            click(login, R.id.signupBtn);
            return login;
        }
        click(login, vehicle);
        click(login, R.id.signupBtn);
        // The SMS check is answered before the name screen opens.
        answer(login, kit -> { });
        Activity complete = Host.follow(login);
        type(complete, R.id.password_field, name);
        type(complete, R.id.referal_code_field, code);
        click(complete, R.id.save_btn);
        // Waits until the save has been handled before returning the screen.
        Host.idle();
        return complete;
    }
}
