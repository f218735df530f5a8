/*
 * Shows a map with clickable state outlines. When the map is ready, a background task loads the
 * state GeoJSON, adds it with a black outline style, and registers a click listener. Tapping a
 * state looks up its districts in the local database and opens the `Outlook` activity with the
 * state name and the district names and ids.
 */
package int_.rimes.imd;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.google.maps.android.geojson.GeoJsonLayer;
import com.google.maps.android.geojson.GeoJsonPolygonStyle;

public class TabFragment_Outlook extends Fragment implements OnMapReadyCallback {
    GoogleMap mMap;
    GeoJsonPolygonStyle poly_style;
    /**
     * Held by the fragment so that the background task can fill it and `onPostExecute` can add it.
     */
    GeoJsonLayer layer=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_fragment_outlook, container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SupportMapFragment mapFragment=(SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        poly_style=new GeoJsonPolygonStyle();
        poly_style.setStrokeWidth(4);
        poly_style.setStrokeColor(Color.BLACK);
        mMap=googleMap;
        // The outline loads in the background while the camera is moved, so the camera position
        // does not wait for the layer.
        new OutlineAsyncTask().execute();
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.59,82.00), 4));
    }
    public class OutlineAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A failure while reading the raw resource leaves `layer` null, which
                // `onPostExecute` reports with "Error Loading Map.".
                layer = new GeoJsonLayer(mMap, R.raw.india_states,
                        getActivity().getApplicationContext());
            } catch (Exception e) {
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (layer!=null){
                // Adding and restyling must happen on the UI thread, which is why this is in
                // `onPostExecute` rather than `doInBackground`.
                layer.addLayerToMap();
                Iterable<GeoJsonFeature> geojsonfeatures = layer.getFeatures();
                for (GeoJsonFeature gfeature : geojsonfeatures)
                {
                    gfeature.setPolygonStyle(poly_style);
                }
                // Each tap opens a fresh database helper, looks up the districts by the feature's
                // Cen_ST_ID (which closes it again), and passes the name and both arrays to Outlook.
                layer.setOnFeatureClickListener(new GeoJsonLayer.GeoJsonOnFeatureClickListener() {
                    @Override
                    public void onFeatureClick(GeoJsonFeature geoJsonFeature) {
                        try {
                            DataBaseHelper dbHelper = new DataBaseHelper(getActivity());
                            dbHelper.openDataBase();
                            // Both values come from properties of the tapped feature: `ST_NM` is
                            // passed on as the display name, and `Cen_ST_ID` is the key for the
                            // district lookup.
                            String stateName=geoJsonFeature.getProperty("ST_NM");
                            String stateID=geoJsonFeature.getProperty("Cen_ST_ID");

                            Bundle district_bundle = dbHelper.getDistrictsInfo(stateID);
                            // The district ids and names are read from the returned bundle under
                            // fixed keys and passed as parallel arrays.
                            String[] district_ids = district_bundle.getStringArray(
                                    "int_.rimes.imd.district_ids");
                            String[] district_names = district_bundle.getStringArray(
                                    "int_.rimes.imd.district_names");
                            Intent intent=new Intent(getActivity(),Outlook.class);
                            intent.putExtra("int_.rimes.imd.stateName",stateName);
                            intent.putExtra("int_.rimes.imd.stateDistricts",district_names);
                            intent.putExtra("int_.rimes.imd.stateDistrictIDs",district_ids);
                            startActivity(intent);

                        }
                        catch (Exception e){
                            // Any exception in opening the database, the lookup or starting the
                            // activity ends here, so the user sees this message and no screen
                            // opens.
                            Toast.makeText(getActivity(),"State not available",Toast.LENGTH_LONG).show();
                        }

                    }
                });

            }
            else{
                Toast.makeText(getActivity(),"Error Loading Map.",Toast.LENGTH_LONG).show();
            }

        }
    }
}
