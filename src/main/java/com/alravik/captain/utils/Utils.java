/*
 * Holds the process-wide trip state and a set of static helpers. Each network helper reads the
 * stored user through userWithToken and sends nothing without a token. It finds the driver's
 * service area through currentAreaForLatLong and enqueues the request with NoReply, so the answer
 * is dropped. Address lookups go through NetApiGoogle and are written into
 * DakoApplication.currentAddress. The remaining helpers cover views, display and system settings
 * and keep no state, except the two fonts, which are loaded once and then cached.
 */
package com.alravik.captain.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.model.Address;
import com.alravik.captain.model.AddressPart;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.AreaResponse;
import com.alravik.captain.model.response.GoogleCoordinateReponse;
import com.alravik.captain.model.response.ImageUploadResponse;
import com.alravik.captain.model.response.RegistrationResponse;
import com.alravik.captain.network.NetApiGoogle;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Process-wide trip flags and helpers shared by the screens.
 */
public class Utils {

    public enum VehicleType {CAR, BIKE}

    public enum TripState {NOTRIP, ACCEPTED, STARTED, COMPLETED}

    /**
     * This is a plain static starting at NOTRIP, so every screen reads and changes one shared
     * value.
     */
    public static TripState tripState = TripState.NOTRIP;
    public static boolean isFutureTripAccepted;
    public static int notificationCounter;

    /**
     * Location reports closer together than this are dropped.
     */
    private static final long LOCATION_REPORT_INTERVAL = 5000;

    /**
     * Both fonts stay null until their getter is first called, then the same Typeface is reused
     * for the life of the process.
     */
    private static Typeface arialNarrowRegular;
    private static Typeface robotoBold;

    /**
     * For requests whose answer nobody reads.
     */
    private static class NoReply<T> implements Callback<T> {
        /**
         * Every answer is ignored, error statuses included.
         */
        @Override
        public void onResponse(Call<T> call, Response<T> response) {
        }

        /**
         * Failures are dropped as well, so a lost status or location report is not retried.
         */
        @Override
        public void onFailure(Call<T> call, Throwable t) {
        }
    }

    /**
     * The stored user, or null when there is none or it has no token.
     */
    private static User userWithToken(Context context) {
        User user = DataManager.getUser(context);
        // An empty token counts as no token, so a user saved without one sends nothing.
        return user == null || TextUtils.isEmpty(user.token) ? null : user;
    }

    /**
     * The area's city, else the user's, else "dhaka", the fallback the dashboard uses.
     */
    private static String cityName(User user, AreaResponse.AreaLatLng area) {
        // The area's city wins over the user's. With no area city and no user city, the result is
        // "dhaka".
        if (area != null && area.cityName != null) {
            return area.cityName;
        }
        // user must not be null here; both callers pass the user only after userWithToken returned
        // one.
        return user.cityName != null ? user.cityName : "dhaka";
    }

    /**
     * Sends the status only; callers keep DataManager's online flag themselves. Nothing is sent
     * without a stored user and token. The position is the application-wide last location, 0,0
     * while none is known.
     */
    public static void updateUserStatus(Context context, boolean isOnline) {
        User user = userWithToken(context);
        if (user == null) {
            return;
        }
        // The location is read once, so latitude and longitude come from the same fix.
        Location location = DakoApplication.mLastKnownLocation;
        double lat = location == null ? 0 : location.getLatitude();
        double lng = location == null ? 0 : location.getLongitude();
        // Outside every stored area this is null, and the request then carries area id 0.
        AreaResponse.AreaLatLng area = currentAreaForLatLong(context, lat, lng);
        // The version stays empty if the package lookup fails, so the status is still sent.
        String version = "";
        try {
            version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The status goes to the server as the string "1" for online or "0" for offline.
        DakoApplication.getNetApi().updateDriverStatus(user.token, isOnline ? "1" : "0", cityName(user, area),
                String.valueOf(area == null ? 0 : area.areasId), lat, lng, version)
                .enqueue(new NoReply<RegistrationResponse>());
    }

    /**
     * Reports at most one location per LOCATION_REPORT_INTERVAL, timed by
     * DakoApplication.locationSaveTime. DakoApplication.mLastKnownLocation is left as it is.
     */
    public static void updateLocation(Context context, Location location) {
        User user = userWithToken(context);
        long now = System.currentTimeMillis();
        // For example, with the last report at 10000 ms, a fix at 14999 ms is dropped and one at
        // 15000 ms is sent.
        if (user == null || now - DakoApplication.locationSaveTime < LOCATION_REPORT_INTERVAL) {
            return;
        }
        // The time is stamped before the request goes out, so even a failed send holds off the
        // next report for the full interval.
        DakoApplication.locationSaveTime = now;
        AreaResponse.AreaLatLng area = currentAreaForLatLong(context, location.getLatitude(), location.getLongitude());
        DakoApplication.getNetApi().updateLatLon(user.token, String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()), cityName(user, area), area == null ? 0 : area.areasId)
                .enqueue(new NoReply<ImageUploadResponse>());
    }

    public static void setDriverNoOnCall(Context context) {
        // The request is sent only with a stored token, and its answer is ignored.
        User user = userWithToken(context);
        if (user != null) {
            DakoApplication.getNetApi().setDriverNoOnCall(user.token).enqueue(new NoReply<ImageUploadResponse>());
        }
    }

    /**
     * The first stored area whose polygon holds the point, or null outside every area.
     */
    public static AreaResponse.AreaLatLng currentAreaForLatLong(Context context, double lat, double lng) {
        AreaResponse areaResponse = DataManager.getAreaResponse(context);
        // A missing level anywhere in the stored answer means there are no areas, so the point
        // lies in none.
        if (areaResponse == null || areaResponse.locations == null || areaResponse.locations.areaLatLng == null) {
            return null;
        }
        for (AreaResponse.AreaLatLng area : areaResponse.locations.areaLatLng) {
            // Areas without points are skipped instead of being tested as empty polygons.
            if (area.latLngs != null) {
                // PolyUtil takes the maps LatLng type, so the stored points are converted again on
                // every call.
                List<LatLng> polygon = new ArrayList<>();
                for (AreaResponse.LatLng point : area.latLngs) {
                    polygon.add(new LatLng(point.lat, point.lng));
                }
                // With geodesic false, polygon edges are taken as rhumb lines rather than
                // great-circle arcs.
                if (PolyUtil.containsLocation(lat, lng, polygon, false)) {
                    // The first match wins, so where areas overlap, their order in the stored list
                    // decides.
                    return area;
                }
            }
        }
        return null;
    }

    /**
     * Looks the address up in the background and, on success, makes it
     * DakoApplication.currentAddress with the requested coordinates.
     */
    public static void getAddressForLatLong(final double lat, final double lon) {
        // The coordinate is sent as one "lat,lon" string; for example, 23.75 and 90.44 become
        // "23.75,90.44".
        NetApiGoogle.retrofit.create(NetApiGoogle.class).addressForCoordinate(Constant.GOOGLE_API_KEY, lat + "," + lon)
                .enqueue(new Callback<GoogleCoordinateReponse>() {
                    @Override
                    public void onResponse(Call<GoogleCoordinateReponse> call, Response<GoogleCoordinateReponse> response) {
                        GoogleCoordinateReponse coordinateReponse = response.body();
                        // Only the first result is used. A missing body or an empty result list
                        // leaves currentAddress as it was.
                        if (coordinateReponse != null && coordinateReponse.results != null
                                && !coordinateReponse.results.isEmpty() && coordinateReponse.results.get(0) != null) {
                            Address address = getParsedAddress(coordinateReponse.results.get(0));
                            // The requested coordinates overwrite the ones parsed from the
                            // result's geometry, so currentAddress keeps the point that was asked
                            // about.
                            address.latitude = lat;
                            address.longitude = lon;
                            DakoApplication.currentAddress = address;
                        }
                    }

                    @Override
                    public void onFailure(Call<GoogleCoordinateReponse> call, Throwable t) {
                    }
                });
    }

    /**
     * Parts are taken from the address components by type, the first one of each kind. The title
     * is the first component's name.
     */
    public static Address getParsedAddress(GoogleCoordinateReponse.Result result) {
        Address address = new Address();
        address.formatterAddress = result.formattedAddress;
        address.fullAddress = result.formattedAddress;
        address.placeId = result.placeId;
        if (result.geometry != null && result.geometry.location != null) {
            address.latitude = result.geometry.location.lat;
            address.longitude = result.geometry.location.lng;
        }
        AddressPart part = new AddressPart();
        if (result.addressComponents != null) {
            for (GoogleCoordinateReponse.AddressComponent component : result.addressComponents) {
                // This check runs before the types check, so a component with no types can still
                // become the title.
                if (address.addressTitle == null) {
                    address.addressTitle = component.longName;
                }
                List<String> types = component.types;
                if (types == null) {
                    continue;
                }
                // The else-if chain fills at most one part per component. A component typed both
                // route and locality fills only road when road is empty, and once a part is
                // filled, later components of that kind fall through to the next checks.
                if (part.name == null && (types.contains("premise") || types.contains("point_of_interest")
                        || types.contains("establishment") || types.contains("street_number"))) {
                    part.name = component.longName;
                } else if (part.road == null && types.contains("route")) {
                    part.road = component.longName;
                } else if (part.area == null && (types.contains("sublocality") || types.contains("neighborhood"))) {
                    part.area = component.longName;
                } else if (part.city == null && types.contains("locality")) {
                    part.city = component.longName;
                } else if (part.division == null && types.contains("administrative_area_level_1")) {
                    part.division = component.longName;
                } else if (part.zipCode == null && types.contains("postal_code")) {
                    part.zipCode = component.longName;
                }
            }
        }
        address.addressPart = part;
        return address;
    }

    /**
     * Decodes Google's encoded polyline format.
     */
    public static List<LatLng> decodePoly(String encoded) {
        return PolyUtil.decode(encoded);
    }

    /**
     * Location.distanceBetween measures on the WGS84 ellipsoid and gives a float, which is widened
     * to double.
     */
    public static double distInMetersFrom(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    /**
     * Measures the view at its wrapped size and draws it into a bitmap, e.g. for a map marker.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        // Wrap-content params with UNSPECIFIED specs let the view take its natural size.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Layout must run before draw, or the view and its children keep empty bounds.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // A view that measures 0 wide or high makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Typeface fontArialNarrowRegular() {
        if (arialNarrowRegular == null) {
            // The application context is used, so the cached typeface is not tied to any activity.
            arialNarrowRegular = Typeface.createFromAsset(DakoApplication.getContext().getAssets(), "fonts/ArialNarrow_Regular.ttf");
        }
        return arialNarrowRegular;
    }

    public static Typeface fontRobotoBold() {
        if (robotoBold == null) {
            robotoBold = Typeface.createFromAsset(DakoApplication.getContext().getAssets(), "fonts/Roboto_Bold.ttf");
        }
        return robotoBold;
    }

    public static int getStatusBarHeight(Context context) {
        // The system dimension is looked up by name, and the result is 0 when the platform defines
        // none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True while a network is attached or connecting; says nothing about reaching a host.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * An app cannot switch GPS itself, so this opens the location settings for the user.
     */
    public static void turnGPSOn(Context context, boolean isOn) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets a context that is not an activity start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
