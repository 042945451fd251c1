package com.alravik.captain;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alravik.captain.network.NetApi;
import com.alravik.captain.network.NetApiGoogle;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import okhttp3.OkHttpClient;
import stubhost.Host;

import static org.robolectric.Shadows.shadowOf;

/** Steps that the job tests share: drivers on the stand-in server, the app's screens, its calls and its map. */
final class Steps {
    static final String PASSWORD = "secret1";

    /** The app under test. */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers a car driver of this name with PASSWORD, verified or not; answers the token ("" for a taken phone). */
    static String register(String phone, String name, boolean verified) throws Exception {
        return register(phone, name, verified, "car");
    }

    /** Registers a driver of this name and vehicle ("car" or "bike") with PASSWORD; answers the token. */
    static String register(String phone, String name, boolean verified, String vehicle) throws Exception {
        String answer = Host.server("driver/register", "phone", phone, "name", name, "password", PASSWORD, "v_type", vehicle, "referral_code", "");
        Host.server("sim/verify_driver", "phone", phone, "verified", verified ? "1" : "0");
        return new JSONObject(answer).optString("token");
    }

    /** The server's list of this name. */
    static JSONArray state(String list) throws Exception {
        return new JSONObject(Host.server("sim/state")).getJSONArray(list);
    }

    /** The server's record in this list whose key has this value. */
    static JSONObject find(String list, String key, Object value) throws Exception {
        JSONArray all = state(list);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(key).equals(String.valueOf(value))) return all.getJSONObject(i);
        }
        throw new AssertionError("not on the server: " + key + " " + value);
    }

    /** The server's record of the driver with this phone. */
    static JSONObject driver(String phone) throws Exception {
        return find("drivers", "phone", phone);
    }

    /** Launches the app, types the phone and password on the login screen and taps log in; answers that screen. */
    static Activity logIn(String phone, String password) {
        Activity login = Host.launch();
        type(login, R.id.loginPhoneTv, phone);
        type(login, R.id.loginPassTv, password);
        click(login, R.id.login_btn);
        Host.idle();
        return login;
    }

    /** Logs the driver in with PASSWORD; answers the screen that opens, the dashboard for a verified driver. */
    static Activity loggedIn(String phone) {
        return opened(logIn(phone, PASSWORD));
    }

    /** Taps the view and follows to the screen that the app opens then. */
    static Activity next(Activity shown, int id) {
        click(shown, id);
        return opened(shown);
    }

    /** Waits until the app opens a screen and follows to the last one it opens. */
    static Activity opened(Activity shown) {
        Host.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return Host.follow(shown);
    }

    /** Taps the view with this id. */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Types the text into the field with this id. */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The text that the view shows. */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text of the view with this id in the row. */
    static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    /** The text of the view with this id on the screen. */
    static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    /** The row the list shows at this position. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the list's row at this position. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        Host.idle();
    }

    /** Waits until the app has no call to its server or to Google under way and the main looper has nothing left to run. */
    static void quiet() {
        Host.waitFor(() -> Stream.of(NetApi.retrofit, NetApiGoogle.retrofit)
                .allMatch(r -> ((OkHttpClient) r.callFactory()).dispatcher().runningCallsCount() == 0) && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Closes the screen as Android does once it has finished, or when the device turns: pause, stop, destroy. */
    static void close(Activity screen) {
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(screen);
        android.callActivityOnStop(screen);
        android.callActivityOnDestroy(screen);
        Host.idle();
    }

    /** How many location listeners the device keeps. */
    static int listeners() {
        return shadowOf(Host.locationManager()).getLocationUpdateListeners().size();
    }

    /** Runs the screen that the caller started for a result, as the user does there, and hands its result back. */
    static void answer(Activity caller, Consumer<Activity> use) {
        Intent request;
        while ((request = shadowOf(app()).getNextStartedActivity()).getComponent() == null) {
        }
        Activity callee = Host.start(request);
        use.accept(callee);
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        Host.idle();
    }

    /** Taps open, picks camera or gallery in the app's dialog, answers with the picture, turns it left in the editor if asked, takes it. */
    static void pickAndCrop(Activity screen, Runnable open, boolean camera, Intent picture, boolean turn) {
        open.run();
        Host.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
        Host.idle();
        shadowOf(screen).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_OK, picture);
        Host.idle();
        answer(screen, editor -> {
            if (turn) {
                click(editor, R.id.rotate_left_iv);
            }
            click(editor, R.id.take_image);
        });
    }

    /** What the screen's GoogleMap stand-in keeps under that name. */
    static List<?> map(Activity screen, String kept) throws Exception {
        return field(field(screen, "mMap"), kept);
    }

    /** The value of the owner's field of that name, declared in its class or a superclass. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    field.setAccessible(true);
                    return (T) field.get(owner);
                }
            }
        }
    }
}
