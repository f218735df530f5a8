/* Stand-in for the Google Maps member the app calls: Google Play services, which draws the real map, is on no machine here. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
