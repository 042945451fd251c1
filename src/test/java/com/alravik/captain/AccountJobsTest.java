package com.alravik.captain;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alravik.captain.model.User;
import com.alravik.captain.model.response.RegistrationResponse;
import com.alravik.captain.network.NetApi;
import com.alravik.captain.ui.DashboardActivity;
import com.alravik.captain.ui.EditUploadPhotoActivity;
import com.alravik.captain.ui.LoginSignupActivity;
import com.alravik.captain.ui.TutorialActivity;
import com.alravik.captain.ui.UploadDocActivity;
import com.alravik.captain.utils.Constant;
import com.alravik.captain.utils.DataManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.function.Consumer;

import stubhost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String PASS = "secret1";

    @Before
    public void device() {
        Host.device();
    }

    /** A stored driver whom the server hasn't verified starts into the tutorial: the tutorial tests begin so. */
    @Test
    public void startOpensTheLoginForANewUserAndTheDashboardForAVerifiedDriver() throws Exception {
        assertEquals(LoginSignupActivity.class, Host.launch().getClass());
        store(register("01717000001", true), true);
        assertEquals(DashboardActivity.class, Host.launch().getClass());
    }

    @Test
    public void loginRefusesAWrongPasswordAndAShortPhoneAndSendsAnUnverifiedDriverToTheTutorial() throws Exception {
        logIn(register("01717000003", false), "wrong1");
        Host.waitFor(() -> "Wrong phone number or password.".equals(toast()));
        assertEquals(text(R.string.phone_validation), phoneMessage(logIn("0171700000", PASS)));
        assertNull(stored());
        Activity shown = reach(logIn("01717000003", PASS), TutorialActivity.class);
        assertEquals(text(R.string.un_verified_msg), toast());
        assertFalse(DataManager.isUserLoggedIn(shown));
    }

    @Test
    public void signupSendsItsFieldsAndOpensTheUploadWizard() throws Exception {
        String code = driver(register("01717000005", true)).get("referral_code").getAsString();
        reach(signUp("01717000006", R.id.radioButtonBike, "Karim", code), UploadDocActivity.class);
        JsonObject d = driver("01717000006");
        assertEquals("bike", d.get("v_type").getAsString());
        assertEquals("Karim", d.get("name").getAsString());
        assertEquals(driver("01717000005").get("drivers_id"), d.get("referred_by"));
        assertEquals("ok", new JsonParser().parse(Host.server("driver/login", "phone", "01717000006", "password", PASS))
                .getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void signupRefusesNoVehicleAnEmptyNameAndATakenPhone() throws Exception {
        signUp(register("01717000009", false), 0, null, null);
        assertEquals(text(R.string.vehicle_type_selection_validation), toast());
        Activity complete = signUp("01717000009", R.id.radioButtonCar, "", "");
        assertEquals(text(R.string.enter_a_name), toast());
        type(complete, R.id.password_field, "Rahim");
        click(complete, R.id.save_btn);
        Host.waitFor(() -> text(R.string.user_id_already_taken).equals(toast()));
        assertSame(complete, Host.follow(complete));
    }

    @Test
    public void forgottenPasswordIsResetAfterTheSmsCheck() throws Exception {
        Activity login = Host.launch();
        click(login, R.id.forgetPassTv);
        Activity forget = Host.follow(login);
        type(forget, R.id.emailTv, "0171700000");
        click(forget, R.id.resetPassBtn);
        assertEquals(text(R.string.enter_valid_phone_number), toast());
        type(forget, R.id.emailTv, register("01717000007", false));
        click(forget, R.id.resetPassBtn);
        answer(forget, kit -> { });
        Host.waitFor(forget::isFinishing);
        assertEquals(text(R.string.passsword_change_message), toast());
    }

    @Test
    public void uploadWizardSendsEachPageAndEndsInTheTutorial() throws Exception {
        Activity wizard = reach(signUp("01717000008", R.id.radioButtonCar, "Jamal", ""), UploadDocActivity.class);
        String id = driver("01717000008").get("drivers_id").getAsString();
        for (int page = 1; page <= 3; page++) {
            pick(wizard, () -> click(wizard, R.id.doc_upload_btn), page == 1, page == 1);
            assertFalse("Next after one pick of two on page " + page, wizard.findViewById(R.id.doc_next_btn).isEnabled());
            pick(wizard, () -> click(wizard, R.id.doc_upload_btn2), false, false);
            assertTrue(wizard.findViewById(R.id.doc_next_btn).isEnabled());
            int files = 2 * page;
            Host.waitFor(() -> uploads(id) == files);
            click(wizard, R.id.doc_next_btn);
        }
        reach(wizard, TutorialActivity.class);
        JsonObject d = driver("01717000008");
        Bitmap turned = file(d.get("profile_photo").getAsString());
        assertEquals("20x40", turned.getWidth() + "x" + turned.getHeight());
        assertTrue(d.get("driving_license_photo").isJsonPrimitive());
        for (JsonElement paper : d.getAsJsonArray("papers")) {
            JsonObject p = paper.getAsJsonObject();
            assertEquals(p.get("is_enabled").getAsInt() == 1, p.get("paper_url").isJsonPrimitive());
        }
    }

    @Test
    public void tutorialPlaysTheTrainingVideoAndChecksTheStatus() throws Exception {
        store(register("01717000010", false), false);
        tutorial(Host.launch());
        Activity tutorial = tutorial(Host.launch());
        click(tutorial, R.id.youtube_view);
        Host.waitFor(() -> "1".equals(driver("01717000010").get("seen_video").getAsString()));
        ShadowToast.reset();
        click(tutorial, R.id.checkStatusBtn);
        Host.waitFor(() -> text(R.string.un_verified_msg).equals(toast()));
        assertSame(tutorial, Host.follow(tutorial));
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
        pick(edit, () -> click(edit, R.id.doc_upload_btn), false, false);
        Host.waitFor(() -> stored().profilePhoto != null);
        assertEquals(driver("01717000011").get("profile_photo").getAsString(), stored().profilePhoto);
        pick(edit, () -> tap(rows, 3), false, false);
        Host.waitFor(() -> stored().papers.get(0).paperUrl != null);
        String added = stored().papers.get(0).paperUrl;
        pick(edit, () -> tap(rows, 3), true, false);
        Host.waitFor(() -> !added.equals(stored().papers.get(0).paperUrl));
        JsonObject paper = driver("01717000011").getAsJsonArray("papers").get(0).getAsJsonObject();
        assertEquals(paper.get("paper_url").getAsString(), stored().papers.get(0).paperUrl);
    }

    @Test
    public void tutorialShowsTheOfficeSwitchesLanguageAndLogsOut() throws Exception {
        store(register("01717000012", false), false);
        Activity tutorial = tutorial(Host.launch());
        click(tutorial, R.id.seeLocationBtn);
        assertEquals(text(R.string.please_install_google_map), toast());
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(app().getPackageManager()).installPackage(maps);
        click(tutorial, R.id.seeLocationBtn);
        Intent navigation = shadowOf(app()).getNextStartedActivity();
        assertEquals("google.navigation:q=23.749027,90.441701", navigation.getDataString());
        assertEquals(maps.packageName, navigation.getPackage());
        for (String language : new String[]{"bn", "en"}) {
            click(tutorial, language.equals("bn") ? R.id.banTv : R.id.engTv);
            tutorial = tutorial(tutorial);
            assertEquals(in(language, R.string.tutorial_instruction), ((TextView) tutorial.findViewById(R.id.instructionTv)).getText().toString());
        }
        click(tutorial, R.id.log_out_btn);
        reach(tutorial, LoginSignupActivity.class);
        assertNull(stored());
    }

    @Test
    public void loginScreenLanguageStaysAfterARestart() throws Exception {
        Activity login = Host.launch();
        for (String language : new String[]{"bn", "en"}) {
            click(login, language.equals("bn") ? R.id.banTv : R.id.engTv);
            Activity again = Host.follow(login);
            assertNotSame(login, again);
            assertEquals(in(language, R.string.phone_validation), phoneMessage(again));
            login = restart();
            assertEquals(in(language, R.string.phone_validation), phoneMessage(login));
        }
    }

    @Test
    public void drawerSwitchesLanguageAndLogsOutOnTheServer() throws Exception {
        Activity dashboard = reach(logIn(register("01717000013", true), PASS), DashboardActivity.class);
        tap(menu(dashboard), 2);
        Activity bangla = Host.follow(dashboard);
        assertNotSame(dashboard, bangla);
        ListView rows = menu(bangla);
        assertEquals(in("bn", R.string.menu_home), rows.getAdapter().getItem(0));
        settle();
        assertEquals(1, driver("01717000013").get("is_online").getAsInt());
        tap(rows, 6);
        reach(bangla, LoginSignupActivity.class);
        Host.waitFor(() -> driver("01717000013").get("token").isJsonNull());
        assertEquals(0, driver("01717000013").get("is_online").getAsInt());
        assertNull(stored());
        assertFalse(DataManager.isUserLoggedIn(app()));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(int id) {
        return app().getString(id);
    }

    private static User stored() {
        return DataManager.getUser(app());
    }

    private static String in(String language, int id) {
        Configuration configuration = new Configuration(app().getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return app().createConfigurationContext(configuration).getString(id);
    }

    /** The app's process starts anew on an English device: its Application, then the launcher. */
    private static Activity restart() {
        Locale.setDefault(Locale.US);
        Configuration device = new Configuration(app().getResources().getConfiguration());
        device.setLocale(Locale.US);
        app().getResources().updateConfiguration(device, app().getResources().getDisplayMetrics());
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

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void tap(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Host.idle();
    }

    private static String register(String phone, boolean verified) throws Exception {
        Host.server("driver/register", "phone", phone, "name", "Rahim", "password", PASS, "v_type", "car", "referral_code", "");
        Host.server("sim/verify_driver", "phone", phone, "verified", verified ? "1" : "0");
        return phone;
    }

    /** Keeps the driver as an earlier session of the app left it. */
    private static void store(String phone, boolean loggedIn) throws Exception {
        RegistrationResponse r = new Gson().fromJson(Host.server("driver/login", "phone", phone, "password", PASS), RegistrationResponse.class);
        r.user.token = r.token;
        DataManager.saveUser(app(), r.user);
        DataManager.setUserLoggedIn(app(), loggedIn);
    }

    private static JsonObject state() throws Exception {
        return new JsonParser().parse(Host.server("sim/state")).getAsJsonObject();
    }

    private static JsonObject driver(String phone) throws Exception {
        for (JsonElement d : state().getAsJsonArray("drivers")) {
            if (phone.equals(d.getAsJsonObject().get("phone").getAsString())) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    private static int uploads(String driverId) throws Exception {
        int n = 0;
        for (JsonElement f : state().getAsJsonArray("files")) {
            n += f.getAsJsonObject().get("path").getAsString().startsWith("drivers/" + driverId + "/") ? 1 : 0;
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
        settle();
        return tutorial;
    }

    /** Waits until the app has no server call under way and has handled the answers. */
    private static void settle() {
        OkHttpClient client = (OkHttpClient) NetApi.retrofit.callFactory();
        Host.waitFor(() -> client.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static Activity logIn(String phone, String password) {
        Activity login = Host.launch();
        type(login, R.id.loginPhoneTv, phone);
        type(login, R.id.loginPassTv, password);
        click(login, R.id.login_btn);
        Host.idle();
        return login;
    }

    /** Runs the screen that the caller started for a result, as the user does there, and hands its result back. */
    private static void answer(Activity caller, Consumer<Activity> use) {
        Intent request;
        while ((request = shadowOf(app()).getNextStartedActivity()).getComponent() == null) {
        }
        Activity callee = Host.start(request);
        use.accept(callee);
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        Host.idle();
    }

    /** Picks a 40x20 picture by camera or gallery through the app's dialog, turns it left in the editor if asked, takes it. */
    private static void pick(Activity screen, Runnable open, boolean camera, boolean turn) throws Exception {
        open.run();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Intent result = new Intent().putExtra("data", picture);
        if (!camera) {
            File file = new File(app().getCacheDir(), "picked.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            result = new Intent().setData(Uri.fromFile(file));
        }
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, result);
        Host.idle();
        answer(screen, editor -> {
            if (turn) {
                click(editor, R.id.rotate_left_iv);
            }
            click(editor, R.id.take_image);
        });
    }

    /** Signs up on the login screen; with a vehicle, through the SMS check on to the name screen, which it saves. */
    private static Activity signUp(String phone, int vehicle, String name, String code) {
        Activity login = Host.launch();
        type(login, R.id.phoneTv, phone);
        type(login, R.id.signupPassTv, PASS);
        if (vehicle == 0) {
            click(login, R.id.signupBtn);
            return login;
        }
        click(login, vehicle);
        click(login, R.id.signupBtn);
        answer(login, kit -> { });
        Activity complete = Host.follow(login);
        type(complete, R.id.password_field, name);
        type(complete, R.id.referal_code_field, code);
        click(complete, R.id.save_btn);
        Host.idle();
        return complete;
    }
}
