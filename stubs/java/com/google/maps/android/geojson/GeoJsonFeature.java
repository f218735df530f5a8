/* Stand-in for the android-maps-utils GeoJSON member the app calls: the real layer draws only onto the Google map, which no machine here has. */
package com.google.maps.android.geojson;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Map;

/** One feature: its properties as strings and its polygons' rings as [longitude, latitude] pairs. */
public class GeoJsonFeature {
    private final Map<String, String> properties;
    private final List<double[][]> rings;
    public GeoJsonPolygonStyle polygonStyle;

    GeoJsonFeature(Map<String, String> properties, List<double[][]> rings) {
        this.properties = properties;
        this.rings = rings;
    }

    public String getProperty(String property) {
        return properties.get(property);
    }

    public void setPolygonStyle(GeoJsonPolygonStyle polygonStyle) {
        this.polygonStyle = polygonStyle;
    }

    /** Even-odd ray casting over every ring, so a hole leaves its points outside. */
    boolean contains(LatLng point) {
        boolean inside = false;
        for (double[][] ring : rings) {
            for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
                if ((ring[i][1] > point.latitude) != (ring[j][1] > point.latitude)
                        && point.longitude < (ring[j][0] - ring[i][0]) * (point.latitude - ring[i][1])
                        / (ring[j][1] - ring[i][1]) + ring[i][0]) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }
}
