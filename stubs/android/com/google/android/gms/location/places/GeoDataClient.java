// Stand-in for Google Play services (location.places): the place data client (only made, never used).
package com.google.android.gms.location.places;

public class GeoDataClient {
}
