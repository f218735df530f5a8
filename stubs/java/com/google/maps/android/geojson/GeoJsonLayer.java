/* Stand-in for the android-maps-utils GeoJSON member the app calls: the real layer draws only onto the Google map, which no machine here has. */
package com.google.maps.android.geojson;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** Parses a GeoJSON FeatureCollection resource; a click on the map reaches the feature holding the point. */
public class GeoJsonLayer {
    public interface GeoJsonOnFeatureClickListener {
        void onFeatureClick(GeoJsonFeature feature);
    }

    private final GoogleMap map;
    private final List<GeoJsonFeature> features = new ArrayList<>();
    private GeoJsonOnFeatureClickListener clickListener;

    public GeoJsonLayer(GoogleMap map, int resourceId, Context context) throws IOException, JSONException {
        this.map = map;
        InputStream in = context.getResources().openRawResource(resourceId);
        String text;
        try {
            text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
        JSONArray jsonFeatures = new JSONObject(text).getJSONArray("features");
        for (int i = 0; i < jsonFeatures.length(); i++) {
            JSONObject feature = jsonFeatures.getJSONObject(i);
            Map<String, String> properties = new HashMap<>();
            JSONObject jsonProperties = feature.optJSONObject("properties");
            if (jsonProperties != null) {
                for (Iterator<String> keys = jsonProperties.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    properties.put(key, jsonProperties.isNull(key) ? null : jsonProperties.get(key).toString());
                }
            }
            List<double[][]> rings = new ArrayList<>();
            JSONObject geometry = feature.optJSONObject("geometry");
            if (geometry != null) {
                JSONArray coordinates = geometry.getJSONArray("coordinates");
                // Only Polygon and MultiPolygon rings are kept, so a point or line feature can
                // never be hit here, whereas the real layer draws those and reports clicks on them
                // too.
                if ("Polygon".equals(geometry.getString("type"))) {
                    addRings(coordinates, rings);
                } else if ("MultiPolygon".equals(geometry.getString("type"))) {
                    for (int p = 0; p < coordinates.length(); p++) {
                        addRings(coordinates.getJSONArray(p), rings);
                    }
                }
            }
            features.add(new GeoJsonFeature(properties, rings));
        }
    }

    private static void addRings(JSONArray polygon, List<double[][]> rings) throws JSONException {
        for (int r = 0; r < polygon.length(); r++) {
            JSONArray ring = polygon.getJSONArray(r);
            double[][] points = new double[ring.length()][];
            for (int k = 0; k < ring.length(); k++) {
                points[k] = new double[] {ring.getJSONArray(k).getDouble(0), ring.getJSONArray(k).getDouble(1)};
            }
            rings.add(points);
        }
    }

    /**
     * Here this only hooks map taps and draws nothing, whereas the real layer adds every feature
     * to the map as shapes.
     */
    public void addLayerToMap() {
        map.clickListeners.add(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                for (GeoJsonFeature feature : features) {
                    if (clickListener != null && feature.contains(latLng)) {
                        clickListener.onFeatureClick(feature);
                        return;
                    }
                }
            }
        });
    }

    public Iterable<GeoJsonFeature> getFeatures() {
        return features;
    }

    public void setOnFeatureClickListener(GeoJsonOnFeatureClickListener listener) {
        clickListener = listener;
    }
}
