/*
 * Shows a day-by-day forecast map. When the map is ready, the fragment draws a GeoJSON state
 * outline and fetches a start and end date from the server. It then downloads one PNG per day for
 * the chosen parameter and lays it over the map as a semi-transparent ground overlay. The left and
 * right arrows move `calendar` and `day_count` one day at a time between day 1 and day 10, and
 * each move starts an `OverlayAsyncTask`. The footer buttons switch the parameter and color bar
 * and restart at the start date. The background download reads `base_image_param` and `day_count`
 * when it runs to build its URL.
 */
package int_.rimes.imd;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.google.maps.android.geojson.GeoJsonLayer;
import com.google.maps.android.geojson.GeoJsonPolygonStyle;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;

public class TabFragment_Forecast extends Fragment implements View.OnClickListener,
        OnMapReadyCallback{
    /**
     * The server host comes from the "imd.server" system property, with a built-in default, and
     * both URLs use the same host.
     */
    private static String URL_DATE=System.getProperty("imd.server", "http://203.0.113.14") + "/imd-api/index.php/rest_server/dates";
    private static String BASE_URL_MAP=System.getProperty("imd.server", "http://203.0.113.14") + "/agro-new/DATA/imd_gfs_images_daily/";
    /**
     * Prefix of every overlay file name; the footer sets it to rain, tmax, tmin or rh, and the
     * default matches the rain color bar that `onMapReady` shows first.
     */
    private String base_image_param="rain";
    private ImageView imageView_colorbar=null;
    private TextView text_forecast_heading=null;
    /**
     * Filled from the first element of the dates response; `showData` does nothing while this or
     * `end_date` is null.
     */
    private static String start_date=null;
    private static String end_date=null;
    private SimpleDateFormat dateFormat;
    private Calendar calendar;
    private TextView textView_left;
    private TextView textView_right;
    private Button button_rain,button_humidity,button_tmin,button_tmax;
    /**
     * The single ground overlay currently on the map; each finished download removes it before
     * adding its replacement.
     */
    GroundOverlay overlay = null;
    /**
     * Selects which footer button is highlighted: 1 rain, 2 tmax, 3 tmin, 4 humidity.
     */
    private int forecast_id=1;
    /**
     * One-based number of the day on screen; it is 0 until the first screen is drawn, and the
     * download uses `day_count - 1` as its index into `file_ids`.
     */
    private int day_count=0;
    /**
     * File number for each day, indexed by `day_count - 1`, so days 1 to 10 use indices 0 to 9;
     * for example, day 3 gives 17 and the file "rain_17.png".
     */
    private int[] file_ids=new int[] {1,9,17,25,33,41,49,57,65,73};
    /**
     * While true, the next successful `showData` restyles the footer and then clears the flag, so
     * restyling happens once per parameter change, not on every arrow tap.
     */
    private boolean fixFooter=true;
    private GoogleMap mMap;
    GeoJsonPolygonStyle poly_style;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_fragment_forecast, container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView_colorbar = view.findViewById(R.id.imageView_colorbar);
        text_forecast_heading = view.findViewById(R.id.textView_forecast_heading);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        calendar = Calendar.getInstance();

        //initialize the map
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // All map-dependent loading, including the date fetch, waits for `onMapReady`.
        mapFragment.getMapAsync(this);

        textView_left = view.findViewById(R.id.textView_left);
        textView_left.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/weather.ttf"));
        textView_left.setText(R.string.icon_wind_degrees);

        textView_right = view.findViewById(R.id.textView_right);
        textView_right.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/weather.ttf"));
        textView_right.setText(R.string.icon_wind_degrees);

        textView_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Day 1 is the earliest file, so stepping back from it is refused.
                if (day_count==1){
                    Toast.makeText(getActivity(),"First day reached!",Toast.LENGTH_LONG).show();
                }
                else{
                    showData(-1);
                }
            }
        });

        textView_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 10 is the length of `file_ids`; another step forward would index past the array.
                if (day_count==10){
                    Toast.makeText(getActivity(),"Last day reached!",Toast.LENGTH_LONG).show();
                }
                else{
                    showData(1);
                }
            }
        });
        //for the button footers
        button_rain = view.findViewById(R.id.button_rain);
        button_tmax = view.findViewById(R.id.button_tmax);
        button_tmin = view.findViewById(R.id.button_tmin);
        button_humidity = view.findViewById(R.id.button_humidity);

        button_rain.setOnClickListener(this);
        button_tmax.setOnClickListener(this);
        button_tmin.setOnClickListener(this);
        button_humidity.setOnClickListener(this);


    }
    private void fetchDates(String url){
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        JsonArrayRequest getRequest = new JsonArrayRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The response is expected to hold the start date at index 0 and the end
                        // date at index 1 as "yyyy-MM-dd" strings.
                        if (response!=null){
                            try {
                                // `getString` throws if the array has fewer than two elements,
                                // which lands in the catch and shows "NA".
                                start_date=response.getString(0);
                                end_date=response.getString(1);
                                // The first screen can only be drawn now, because `showData` needs
                                // both dates set.
                                renderFirstScreen();//rendering first screen
                            } catch (Exception e) {
                                text_forecast_heading.setText("NA");
                                Toast.makeText(getActivity(), "Something went wrong.",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP failure the heading shows the Volley error text
                        // instead of a date.
                        text_forecast_heading.setText(error.toString());
                        Toast.makeText(getActivity(), "Error fetching data.",
                                Toast.LENGTH_LONG).show();
                    }
                }
        );
        queue.add(getRequest);
    }
    /**
     * Resets to the start date and day 0 so that `showData(0)` lands on day 1. A parse failure is
     * swallowed, which leaves the screen unchanged.
     */
    private void renderFirstScreen(){
        try {
            day_count=0;
            calendar.setTime(dateFormat.parse(start_date));
            showData(0);
        }
        catch (Exception e){}
    }
    private void showData(int increment){
        // Until both dates are fetched and the map is ready, the arrows do nothing; end_date is only
        // checked here and does not limit navigation.
        if (start_date!=null && end_date!=null && mMap!=null){
            // Example: on day 2 showing the day after the start date, -1 moves the calendar back
            // one day, the heading shows the start date, and `day_count` becomes 1, which loads
            // `file_ids[0]`.
            if (increment==-1){
                calendar.add(Calendar.DATE,-1);
                text_forecast_heading.setText(dateFormat.format(calendar.getTime()));//will show date in heading
                day_count--;
                new OverlayAsyncTask().execute();

            }
            else if(increment==1){
                calendar.add(Calendar.DATE,1);
                text_forecast_heading.setText(dateFormat.format(calendar.getTime()));
                day_count++;
                new OverlayAsyncTask().execute();
            }
            else {
                //this is done for the first day
                text_forecast_heading.setText(dateFormat.format(calendar.getTime()));
                // Going from 0 to 1 makes the first screen load `file_ids[0]`.
                day_count++;
                new OverlayAsyncTask().execute();
            }
            // All four buttons are reset first, then only the selected one is highlighted and
            // disabled.
            if (fixFooter){
                intialForecastButtonSetup();
                finalForecastButtonSetup(forecast_id);
                fixFooter=false;
            }
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The initial color bar is rain, matching the default `base_image_param`.
        imageView_colorbar.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                R.drawable.rain_cbar));

        poly_style=new GeoJsonPolygonStyle();
        poly_style.setStrokeWidth(4);
        poly_style.setStrokeColor(Color.BLACK);

        //initialize the basic map layer
        mMap = googleMap;
        // Centers the camera on this point at zoom level 4 before any layer is added.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.59,82.00), 4));
        //overlay the outline
        new OutlineAsyncTask().execute();
        // the dates draw the first screen, which adds its image to the map, so they wait for it
        fetchDates(URL_DATE);
    }
    /**
     * Parses the outline GeoJSON off the UI thread, then adds it to the map and styles it in
     * `onPostExecute` on the UI thread.
     */
    public class OutlineAsyncTask extends AsyncTask<Void, Void, Void> {
        GeoJsonLayer layer=null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Any failure while loading the raw resource leaves `layer` null, and
                // `onPostExecute` reports it with a toast.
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
                // The layer is added first, and its features are then restyled with the shared
                // black 4-pixel stroke.
                layer.addLayerToMap();
                Iterable<GeoJsonFeature> geojsonfeatures = layer.getFeatures();
                for (GeoJsonFeature gfeature : geojsonfeatures)
                {
                    gfeature.setPolygonStyle(poly_style);
                }
            }
            else{
                Toast.makeText(getActivity(),"Error Loading Map.",Toast.LENGTH_LONG).show();
            }
        }
    }
    public class OverlayAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        Bitmap overlay_image=null;
        LatLngBounds latlngBounds=null;
        // error text kept for the UI thread, toasts cannot be shown from the background
        String error_message=null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each forecast image is stretched over latitudes -51 to 51 and longitudes 0 to 180.
            latlngBounds=new LatLngBounds(
                    new LatLng(-51, 0), new LatLng(51, 180));
            // A dialog is shown for every step and dismissed in `onPostExecute` whether or not the
            // download succeeded.
            progressDialog=new ProgressDialog(getActivity());
            progressDialog.setMessage("Fetching Forecast..");
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Example: on day 3 with tmax selected, the URL is `BASE_URL_MAP` + "tmax_17.png".
                URL url = new URL(BASE_URL_MAP+base_image_param+"_"+file_ids[(day_count-1)]+".png");
                InputStream stream = url.openConnection().getInputStream();
                // `decodeStream` yields null for data it cannot decode; then no overlay is added,
                // although the previous one is still removed.
                overlay_image = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (Exception e) {
                // Any exception keeps its text for the toast and leaves `overlay_image` null.
                error_message=e.toString();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (error_message!=null)
                Toast.makeText(getActivity(),error_message,Toast.LENGTH_LONG).show();
            // Removing before adding keeps at most one forecast image on the map.
            if (overlay!=null)
                overlay.remove();
            if (overlay_image!=null){
                GroundOverlayOptions overlayOptions = new GroundOverlayOptions()
                        .image(BitmapDescriptorFactory.fromBitmap(overlay_image))
                        .positionFromBounds(latlngBounds)
                        .transparency((float) 0.6);
                // The returned overlay is kept so the next step can remove it.
                overlay = mMap.addGroundOverlay(overlayOptions);
            }
            progressDialog.dismiss();
        }
    }
    /**
     * Gives every footer button the same base colors and makes them all clickable again.
     */
    private void intialForecastButtonSetup(){
        button_rain.setTextColor(Color.WHITE);
        button_tmax.setTextColor(Color.WHITE);
        button_tmin.setTextColor(Color.WHITE);
        button_humidity.setTextColor(Color.WHITE);

        button_rain.setBackgroundColor(0xFF0D47A1);
        button_tmax.setBackgroundColor(0xFF0D47A1);
        button_tmin.setBackgroundColor(0xFF0D47A1);
        button_humidity.setBackgroundColor(0xFF0D47A1);

        button_rain.setClickable(true);
        button_tmax.setClickable(true);
        button_tmin.setClickable(true);
        button_humidity.setClickable(true);

    }
    /**
     * Highlights the button for `forecast_id` with inverted colors and disables it. An id outside
     * 1 to 4 styles a new Button that is not on screen, so no footer button is highlighted.
     */
    private void finalForecastButtonSetup(int forecast_id){
        // The new Button is only a fallback that each case from 1 to 4 replaces.
        Button button=new Button(getActivity());
        switch (forecast_id){
            case 1:{
                button=button_rain;
                break;
            }
            case 2:{
                button=button_tmax;
                break;
            }
            case 3:{
                button=button_tmin;
                break;
            }
            case 4:{
                button=button_humidity;
                break;
            }
        }
        button.setClickable(false);
        button.setBackgroundColor(Color.WHITE);
        button.setTextColor(0xFF0D47A1);

    }

//how to handle click events from footer buttons
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_rain:{
                // Setting `fixFooter` before `renderFirstScreen` makes the coming `showData`
                // restyle the footer. Each choice starts again at the start date and day 1.
                fixFooter=true;
                base_image_param="rain";
                forecast_id=1;
                renderFirstScreen();
                imageView_colorbar.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.rain_cbar));
                break;
            }
            case R.id.button_tmax:{
                fixFooter=true;
                base_image_param="tmax";
                forecast_id=2;
                renderFirstScreen();
                imageView_colorbar.setImageDrawable(ContextCompat.getDrawable(getActivity()
                        ,R.drawable.tmax_cbar));
                break;
            }
            case R.id.button_tmin:{
                fixFooter=true;
                base_image_param="tmin";
                forecast_id=3;
                renderFirstScreen();
                imageView_colorbar.setImageDrawable(ContextCompat.getDrawable(getActivity()
                        ,R.drawable.tmin_cbar));
                break;
            }
            case R.id.button_humidity:{
                fixFooter=true;
                // Humidity files use the "rh" prefix.
                base_image_param="rh";
                forecast_id=4;
                renderFirstScreen();
                imageView_colorbar.setImageDrawable(ContextCompat.getDrawable(getActivity()
                        ,R.drawable.rh_cbar));
                break;
            }
            default:break;
        }
    }
}
