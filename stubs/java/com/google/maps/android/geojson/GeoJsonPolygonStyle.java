/* Stand-in for the android-maps-utils GeoJSON member the app calls: the real layer draws only onto the Google map, which no machine here has. */
package com.google.maps.android.geojson;

public class GeoJsonPolygonStyle {
    public float strokeWidth;
    public int strokeColor;

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }
}
