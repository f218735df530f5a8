/* Stand-in for the Google Maps member the app calls: Google Play services, which draws the real map, is on no machine here. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Keeps the camera, the ground overlays and the click listeners; a tap is given as a LatLng. */
public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public LatLng cameraTarget;
    public float cameraZoom;
    public final List<GroundOverlay> groundOverlays = new ArrayList<>();
    public final List<OnMapClickListener> clickListeners = new ArrayList<>();

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(this, options);
        groundOverlays.add(overlay);
        return overlay;
    }

    /** What a finger on the map would do: every click listener hears the point. */
    public void click(LatLng latLng) {
        for (OnMapClickListener listener : new ArrayList<>(clickListeners)) {
            listener.onMapClick(latLng);
        }
    }
}
