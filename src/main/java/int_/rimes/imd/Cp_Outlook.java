package int_.rimes.imd;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a district's daily forecast list and two pentad summaries for one state, then hands the
 * daily values to Graph. District ids and names arrive as parallel arrays: index i in one matches
 * index i in the other.
 */
public class Cp_Outlook extends AppCompatActivity implements View.OnClickListener {

    //    end_point for api's
    private static String FORECAST_URL = System.getProperty("imd.server", "http://203.0.113.14") + "/imd-api/index.php/rest_server/forecast/id/";
    private static String PENTAD_URL = System.getProperty("imd.server", "http://203.0.113.14") + "/imd-api/index.php/rest_server/pentad/id/";

    //    board for editing forecast
    Calendar myCalendar;
    DatePickerDialog.OnDateSetListener date;
    EditText editText_date_picker;

    //    buttons
    private Button button_graph;
    private Button button_insert_obs;
    private Button button_update_forecast;

    //    linear layout for recycler view
    private LinearLayoutManager mLinearLayoutManager;
    //    adapter for recycler view
    private RecyclerForecastListAdapter mAdapter;
    //    recycler view for forecast list
    private RecyclerView mRecyclerView_forecast_list;

    private TextView textView_heading_forecast;
    private TextView textView_heading_pentad1;
    private TextView textView_heading_pentad2;

    private TextView textView_rain_forecast;
    private TextView textView_temp_max_forecast;
    private TextView textView_temp_min_forecast;
    private TextView textView_humidity_forecast;

    private TextView textView_rain_pentad1;
    private TextView textView_temp_max_pentad1;
    private TextView textView_temp_min_pentad1;
    private TextView textView_humidity_pentad1;
    private TextView textView_rainy_days_pentad1;
    private TextView textView_spell_pentad1;

    private TextView textView_rain_pentad2;
    private TextView textView_temp_max_pentad2;
    private TextView textView_temp_min_pentad2;
    private TextView textView_humidity_pentad2;
    private TextView textView_rainy_days_pentad2;
    private TextView textView_spell_pentad2;

    private TableLayout table_layout_forecast;
    private TableLayout table_layout_pentad1;
    private TableLayout table_layout_pentad2;
    private TableLayout table_layout_button;

    //    store values for passing to graph activity
    private String[] forecast_dates;
    private String[] forecast_rain;
    private String[] forecast_humidity;
    private String[] forecast_tmin;
    private String[] forecast_tmax;

    //    store district name and id
    private String district = null;
    private String district_id = null;

    //    one request queue for the screen, stopped when it is destroyed
    private RequestQueue queue;

    /**
     * The calling intent must carry extras with the state name, the district id array and the
     * district name array. getExtras() and both arrays are used without null checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //        getting values from the calling activity
        String state = this.getIntent().getExtras().getString("int_.rimes.imd.stateName");
//        array of district ids in state matching with corresponding name of the districts
        final String district_ids[] = this.getIntent().getExtras().getStringArray("int_.rimes.imd.stateDistrictIDs");
//        all the names of the districts in state
        final String district_names[] = this.getIntent().getExtras().getStringArray("int_.rimes.imd.stateDistricts");

        setContentView(R.layout.outlook);

        mRecyclerView_forecast_list = findViewById(R.id.recyclerView_forecast_list);
        mLinearLayoutManager = new LinearLayoutManager(this);

        mRecyclerView_forecast_list.setLayoutManager(mLinearLayoutManager);

        button_graph = findViewById(R.id.button_graph);
        button_update_forecast = findViewById(R.id.button_update_forecast);

        button_graph.setOnClickListener(this);
        button_update_forecast.setOnClickListener(this);

        table_layout_forecast = findViewById(R.id.table_layout_foreast);
        table_layout_pentad1 = findViewById(R.id.table_layout_pentad1);
        table_layout_pentad2 = findViewById(R.id.table_layout_pentad2);
        table_layout_button = findViewById(R.id.table_layout_button);

        textView_heading_forecast = findViewById(R.id.textView_heading_forecast);
        textView_heading_pentad1 = findViewById(R.id.textView_heading_pentad1);
        textView_heading_pentad2 = findViewById(R.id.textView_heading_pentad2);

        textView_rain_forecast = findViewById(R.id.textView_rain_forecast);
        textView_temp_max_forecast = findViewById(R.id.textView_temp_max_forecast);
        textView_temp_min_forecast = findViewById(R.id.textView_temp_min_forecast);
        textView_humidity_forecast = findViewById(R.id.textView_humidity_forecast);

        textView_rain_pentad1 = findViewById(R.id.textView_rain_pentad1);
        textView_temp_max_pentad1 = findViewById(R.id.textView_temp_max_pentad1);
        textView_temp_min_pentad1 = findViewById(R.id.textView_temp_min_pentad1);
        textView_humidity_pentad1 = findViewById(R.id.textView_humidity_pentad1);
        textView_rainy_days_pentad1 = findViewById(R.id.textView_rainy_days_pentad1);
        textView_spell_pentad1 = findViewById(R.id.textView_spell_pentad1);

        textView_rain_pentad2 = findViewById(R.id.textView_rain_pentad2);
        textView_temp_max_pentad2 = findViewById(R.id.textView_temp_max_pentad2);
        textView_temp_min_pentad2 = findViewById(R.id.textView_temp_min_pentad2);
        textView_humidity_pentad2 = findViewById(R.id.textView_humidity_pentad2);
        textView_rainy_days_pentad2 = findViewById(R.id.textView_rainy_days_pentad2);
        textView_spell_pentad2 = findViewById(R.id.textView_spell_pentad2);

        Toolbar toolbar = findViewById(R.id.toolbar_outlook);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(state);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AutoCompleteTextView autoCompleteTextView_select_district = findViewById(R.id.autoCompleteTextView);
//        disable keyboard suggestions for auto complete text view
        autoCompleteTextView_select_district.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
//        setting hint text as white color
        autoCompleteTextView_select_district.setHintTextColor(Color.WHITE);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, district_names);
//        threshold as 0, minimum characters required to display the suggestion
        autoCompleteTextView_select_district.setThreshold(0);
        // AutoCompleteTextView raises any threshold of 0 or below to 1, so the dropdown still
        // needs one typed character.
        autoCompleteTextView_select_district.setAdapter(adapter);

//        on item click code responsible for fetching data and then populating list view using recycler view
        autoCompleteTextView_select_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
//                remove the soft keyboard from auto complete text view
                View focussed_view = getCurrentFocus();
                if (focussed_view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focussed_view.getWindowToken(), 0);
                }

//                getting the name of the district which user has selected
                district = (String) parent.getItemAtPosition(position);
//                index of the district in array of district_names same is the index of correspoinding id in array of district_ids, and thus is truly capable of representing which id to fetch data from
                district_id = district_ids[Arrays.asList(district_names).indexOf(district)];

                // district_id is looked up by name rather than by position because position
                // indexes the filtered dropdown, not district_names. indexOf returns the first
                // match, so two districts with the same name both resolve to the first id.
                fetchForecatData(district_id);
            }
        });

//        responsible for popping out the calendar and then setting the date according to the selected one
        date = new DatePickerDialog.OnDateSetListener() {
            // myCalendar is null until the update dialog is opened. This listener only runs from
            // the date field inside that dialog, so by then the calendar has been created.
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                // DatePicker passes a 0-based month, the same base as Calendar.MONTH, so no offset
                // is applied.
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };

    }

    public void fetchForecatData(String district_id){

        if (queue == null) queue = Volley.newRequestQueue(Cp_Outlook.this);
        // The district id is appended directly to the base URL. The buttons are hidden until this
        // district's forecast and pentads are shown, so Graph never gets another district's data.
        table_layout_button.setVisibility(View.GONE);
        JsonArrayRequest forecastRequest = new JsonArrayRequest(Request.Method.GET, FORECAST_URL + district_id, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The arrays below are replaced before parsing, so they always hold values from
                // the most recent response that reached this point.
                if (response != null)
                    try {
                        //                arrays sized to the number of forecast days returned
                        forecast_dates = new String[response.length()];
                        forecast_rain = new String[response.length()];
                        forecast_tmax = new String[response.length()];
                        forecast_tmin = new String[response.length()];
                        forecast_humidity = new String[response.length()];

//                    string containing all the values together with \n delimiter for showing
                        String fcst_dates = null;
                        String fcst_rains = null;
                        String fcst_tmins = null;
                        String fcst_tmaxs = null;
                        String fcst_humiditys = null;

                        // An empty response skips this loop. The heading below then reads index 0
                        // of a zero-length array, which throws into the catch, so only the
                        // exception toast appears and neither the adapter nor the pentad request
                        // is set up.
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject day_forecast = response.getJSONObject(i);

//                        updating forecast arrays for graph and other activities
                            forecast_dates[i] = day_forecast.getString("forecast_date");
                            forecast_rain[i] = day_forecast.getString("rainfall");
                            forecast_humidity[i] = day_forecast.getString("humidity");
                            forecast_tmax[i] = day_forecast.getString("temperature_max");
                            forecast_tmin[i] = day_forecast.getString("temperature_min");

//                        appending \n at the end of each new line for making next value appear in the next new line
                            if (i == 0) {
                                fcst_dates = day_forecast.getString("forecast_date");
                                fcst_rains = day_forecast.getString("rainfall");
                                fcst_humiditys = day_forecast.getString("humidity");
                                fcst_tmaxs = day_forecast.getString("temperature_max");
                                fcst_tmins = day_forecast.getString("temperature_min");
                            }
//                        entering next value in the next new line
                            else {
                                fcst_dates = fcst_dates + "\n" + day_forecast.getString("forecast_date");
                                fcst_rains = fcst_rains + "\n" + day_forecast.getString("rainfall");
                                fcst_humiditys = fcst_humiditys + "\n" + day_forecast.getString("humidity");
                                fcst_tmaxs = fcst_tmaxs + "\n" + day_forecast.getString("temperature_max");
                                fcst_tmins = fcst_tmins + "\n" + day_forecast.getString("temperature_min");
                            }
                        }

//                    updating the textview for forecast heading i.e., first and last forecast dates
                        textView_heading_forecast.setText(forecast_dates[0] + " - " + forecast_dates[response.length() - 1]);
//                    passing forecdast details to recycler view to handle
                        mAdapter = new RecyclerForecastListAdapter(forecast_dates, forecast_rain, forecast_humidity, forecast_tmin, forecast_tmax, getLayoutInflater(), district_id);
                        mRecyclerView_forecast_list.setAdapter(mAdapter);
//                    showing heading and then table layout
                        textView_heading_forecast.setVisibility(View.VISIBLE);
                        table_layout_forecast.setVisibility(View.VISIBLE);
//                        once forecast data is fetched and populated, start fectching pentad data
                        fetchPentadData(district_id);
                    } catch (Exception e) {
                        // A missing key (JSONException) or the empty-array index failure lands
                        // here. fetchPentadData is never called, so the button table stays hidden
                        // and Graph cannot be opened from this response.
                        Toast.makeText(Cp_Outlook.this, e.toString(), Toast.LENGTH_LONG).show();
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Cp_Outlook.this, "Error fetching data.", Toast.LENGTH_LONG).show();
            }
        });
        queue.add(forecastRequest);
    }

    //    responsible for fetching pentad
    private void fetchPentadData(String district_id){
        // Requested only after the forecast has been shown, so the button table becomes visible
        // only once both have been populated.
        JsonArrayRequest pentadRequest = new JsonArrayRequest(Request.Method.GET, PENTAD_URL + district_id, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (response != null)
                    try {
                        // Only the first two entries are shown, and any further ones are ignored.
                        // With a single entry, the second pentad table stays hidden.
                        textView_heading_pentad2.setVisibility(View.GONE);
                        table_layout_pentad2.setVisibility(View.GONE);
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject pentad = response.getJSONObject(i);
                            if (i == 0) {
                                textView_rain_pentad1.setText(pentad.getString("rainfall"));
                                textView_humidity_pentad1.setText(pentad.getString("humidity"));
                                textView_temp_max_pentad1.setText(pentad.getString("temp_max"));
                                textView_temp_min_pentad1.setText(pentad.getString("temp_min"));
                                textView_rainy_days_pentad1.setText(pentad.getString("num_rainy_days"));
                                textView_spell_pentad1.setText(pentad.getString("spell_type"));

                                textView_heading_pentad1.setVisibility(View.VISIBLE);
                                table_layout_pentad1.setVisibility(View.VISIBLE);

                            } else if (i == 1) {
                                textView_rain_pentad2.setText(pentad.getString("rainfall"));
                                textView_humidity_pentad2.setText(pentad.getString("humidity"));
                                textView_temp_max_pentad2.setText(pentad.getString("temp_max"));
                                textView_temp_min_pentad2.setText(pentad.getString("temp_min"));
                                textView_rainy_days_pentad2.setText(pentad.getString("num_rainy_days"));
                                textView_spell_pentad2.setText(pentad.getString("spell_type"));

                                textView_heading_pentad2.setVisibility(View.VISIBLE);
                                table_layout_pentad2.setVisibility(View.VISIBLE);

                            }
                        }
//                        once forecast and pentad data is populated, showing the buttons so that users can navigate to next activity through them
                        table_layout_button.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        // A failure here comes after the forecast has been shown but before the
                        // button table is made visible, so the graph and update buttons stay
                        // hidden.
                        Toast.makeText(Cp_Outlook.this, e.toString(), Toast.LENGTH_LONG).show();
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Cp_Outlook.this, "Error fetching data.", Toast.LENGTH_LONG).show();
            }
        });
        queue.add(pentadRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) queue.stop();
    }

    /**
     * Handles the graph button, the update button, and the date field inside the update dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This button sits in table_layout_button, which becomes visible only after a forecast
            // and a pentad response have both parsed. By then the forecast arrays are set and hold
            // at least one date.
            case R.id.button_graph:
                Intent graph_intent = new Intent(Cp_Outlook.this, Graph.class);

                //        create a bundle object for sending data to next activity
                Bundle bundle_for_graph = new Bundle();
//        putting the forecast data into bundle using key value pair
                bundle_for_graph.putStringArray("int_rimes.imd.bundle_for_graph.dates", forecast_dates);
                // These inner keys, with the "int_rimes" prefix, and the outer extra key, with
                // "int_.rimes", must match Graph's reads character for character.
                bundle_for_graph.putStringArray("int_rimes.imd.bundle_for_graph.rainfall", forecast_rain);
                bundle_for_graph.putStringArray("int_rimes.imd.bundle_for_graph.humidity", forecast_humidity);
                bundle_for_graph.putStringArray("int_rimes.imd.bundle_for_graph.tmin", forecast_tmin);
                bundle_for_graph.putStringArray("int_rimes.imd.bundle_for_graph.tmax", forecast_tmax);
                bundle_for_graph.putString("int_rimes.imd.bundle_for_graph.district", district);

//        putting the values into intent object
                graph_intent.putExtra("int_.rimes.imd.bundle_for_graph", bundle_for_graph);
                startActivity(graph_intent);
                break;

            case R.id.button_update_forecast:
//                inflating date picker layout as dialog
                myCalendar = Calendar.getInstance();
                // Each opening of the dialog resets myCalendar to the current time, so the picker
                // always starts at today rather than at a date picked earlier.
                AlertDialog.Builder alert_forecast_update = new AlertDialog.Builder(Cp_Outlook.this);
                View layout = getLayoutInflater().inflate(R.layout.dialog, null);
                editText_date_picker = layout.findViewById(R.id.editText_date_picker);
                // Clicks on the date field come back to this activity's onClick under the
                // editText_date_picker case, which opens the picker.
                editText_date_picker.setOnClickListener(this);
                alert_forecast_update.setView(layout);
                alert_forecast_update.setTitle(R.string.update_forecast);
                alert_forecast_update.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(Cp_Outlook.this, "Forecast Updated", Toast.LENGTH_LONG).show();
                        dialog.cancel();
                    }
                });
                alert_forecast_update.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
//                        showing the inflated alertt dialog
                alert_forecast_update.show();
                break;

            case R.id.editText_date_picker:
                // The picker opens on myCalendar's current value, which is today or the date last
                // picked in this dialog.
                new DatePickerDialog(Cp_Outlook.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
        }
    }

    private void updateLabel() {

        String myFormat = "MM/dd/yy";
        // Locale.US keeps ASCII digits regardless of the device locale. MM/dd/yy zero-pads each
        // field to two digits, giving eight characters.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        editText_date_picker.setText(sdf.format(myCalendar.getTime()));
    }

}
