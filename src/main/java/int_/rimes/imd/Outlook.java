/*
 * Shows the weather outlook for one district of a state: the user picks a district from an
 * auto-complete list, and the activity then loads a daily forecast followed by up to two pentad
 * summaries. The two requests run in a chain. The forecast callback fills five parallel arrays,
 * builds the list adapter and only then starts the pentad request. The pentad request shares the
 * same Volley queue and progress dialog. Only a successful pentad response dismisses the dialog
 * and reveals the button row. The graph button then hands the stored arrays to Graph, and the
 * update button reopens the same intent as Cp_Outlook.
 */
package int_.rimes.imd;

import android.app.ProgressDialog;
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
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class Outlook extends AppCompatActivity implements View.OnClickListener {

    /**
     * The server root comes from the "imd.server" system property, with a built-in default, and
     * the district id is appended to the path; for id "12" the request goes to
     * ".../forecast/id/12", and the same applies to PENTAD_URL below.
     */
    private static String FORECAST_URL = System.getProperty("imd.server", "http://203.0.113.10") + "/imd-api/index.php/rest_server/forecast/id/";
    private static String PENTAD_URL = System.getProperty("imd.server", "http://203.0.113.10") + "/imd-api/index.php/rest_server/pentad/id/";
    private RecyclerView mRecyclerView_forecast_list;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerForecastListAdapter mAdapter;
    private TableLayout table_layout_forecast, table_layout_pentad1, table_layout_pentad2, table_layout_button;
    private Button button_graph;
    /**
     * Set together with district_id when a district is picked; district is passed to Graph as its
     * name, and district_id is passed to the adapter so feedback updates name the district.
     */
    private String district = null;
    private String district_id = null;
    /**
     * Parallel arrays indexed by forecast day, so index i of each describes the same date; they
     * are rebuilt on every forecast response and read back by the graph button.
     */
    private String[] forecast_dates, forecast_rain, forecast_humidity, forecast_tmin, forecast_tmax;
    private TextView textView_heading_forecast, textView_rain_forecast, textView_temp_max_forecast, textView_temp_min_forecast, textView_humidity_forecast, textView_heading_pentad1, textView_rain_pentad1, textView_temp_max_pentad1, textView_temp_min_pentad1, textView_rainy_days_pentad1, textView_spell_pentad1, textView_humidity_pentad1, textView_heading_pentad2, textView_rain_pentad2, textView_temp_max_pentad2, textView_temp_min_pentad2, textView_rainy_days_pentad2, textView_spell_pentad2, textView_humidity_pentad2;
    /**
     * One dialog spans both chained requests: fetchForecatData shows it, and the pentad success
     * path or any error or exception path dismisses it.
     */
    private ProgressDialog pd;
    /**
     * Created lazily on the first fetch and reused by every later forecast and pentad request
     * until onDestroy stops it.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry the state name plus two parallel arrays, district ids
        // and district names, where index k of one matches index k of the other.
        String state = getIntent().getExtras().getString("int_.rimes.imd.stateName");
        String[] district_ids = getIntent().getExtras().getStringArray("int_.rimes.imd.stateDistrictIDs");
        String[] district_names = getIntent().getExtras().getStringArray("int_.rimes.imd.stateDistricts");
        setContentView(R.layout.outlook);
        mRecyclerView_forecast_list = findViewById(R.id.recyclerView_forecast_list);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView_forecast_list.setLayoutManager(mLinearLayoutManager);
        button_graph = findViewById(R.id.button_graph);
        button_graph.setOnClickListener(this);
        findViewById(R.id.button_update_forecast).setOnClickListener(this);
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
        // Enables the toolbar's up arrow, and the navigation listener below simply finishes this
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(state);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AutoCompleteTextView autoCompleteTextView = findViewById(R.id.autoCompleteTextView);
        autoCompleteTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        autoCompleteTextView.setHintTextColor(Color.WHITE);
        // The dropdown lists only the district names; the matching id is recovered from the
        // parallel id array when an item is clicked.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, district_names);
        autoCompleteTextView.setThreshold(0);
        autoCompleteTextView.setAdapter(adapter);
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Hides the soft keyboard, if a view has focus, so the results below the search
                // box are not covered.
                View focussed_view = Outlook.this.getCurrentFocus();
                if (focussed_view != null) {
                    InputMethodManager imm = (InputMethodManager) Outlook.this.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focussed_view.getWindowToken(), 0);
                }
                district = (String) adapterView.getItemAtPosition(i);
                // The picked name is mapped back to its position in the names array to read the id
                // at that index; with names ["A","B"] and ids ["11","12"], picking "B" gives index
                // 1 and id "12", and a repeated name always resolves to its first occurrence.
                district_id = district_ids[Arrays.asList(district_names).indexOf(district)];
                fetchForecatData(district_id);
            }
        });
    }

    /**
     * Public because the feedback dialog in RecyclerForecastListAdapter calls it again after a
     * successful update so the list shows the saved values.
     */
    public void fetchForecatData(final String district_id) {
        // A new progress dialog replaces the field's previous one on each call.
        pd = new ProgressDialog(this);
        pd.setMessage("Fetching data.");
        pd.show();
        // the buttons come back with this district's data, so Graph never gets another's
        table_layout_button.setVisibility(View.GONE);
        // The queue must exist before fetchPentadData runs, because that method adds to it without
        // checking; calling fetchForecatData first guarantees this.
        if (queue == null) queue = Volley.newRequestQueue(this);
        JsonArrayRequest forecastRequest = new JsonArrayRequest(FORECAST_URL + district_id,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            if (response != null) {
                                // Fresh arrays sized to this response replace the old ones, so a
                                // shorter response never leaves stale days at the end.
                                int n = response.length();
                                forecast_dates = new String[n];
                                forecast_rain = new String[n];
                                forecast_tmax = new String[n];
                                forecast_tmin = new String[n];
                                forecast_humidity = new String[n];
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject day_forecast = response.getJSONObject(i);
                                    forecast_dates[i] = day_forecast.getString("forecast_date");
                                    forecast_rain[i] = day_forecast.getString("rainfall");
                                    forecast_humidity[i] = day_forecast.getString("humidity");
                                    forecast_tmax[i] = day_forecast.getString("temperature_max");
                                    forecast_tmin[i] = day_forecast.getString("temperature_min");
                                }
                                // Heading runs from the first to the last date; an empty array
                                // makes forecast_dates[0] throw, which lands in the catch below
                                // and is shown as a toast.
                                textView_heading_forecast.setText(forecast_dates[0] + " - " + forecast_dates[response.length() - 1]);
                                // specify an adapter
                                mAdapter = new RecyclerForecastListAdapter(forecast_dates, forecast_rain, forecast_humidity, forecast_tmin, forecast_tmax, getLayoutInflater(), district_id);
                                // The adapter receives references to the same arrays that the
                                // graph button later bundles.
                                mRecyclerView_forecast_list.setAdapter(mAdapter);

                                textView_heading_forecast.setVisibility(View.VISIBLE);
                                table_layout_forecast.setVisibility(View.VISIBLE);
                                // The pentad request starts only after the forecast has been
                                // parsed and shown, so the progress dialog stays up across both
                                // requests.
                                fetchPentadData(district_id);
                            }
                        } catch (Exception e) {
                            // Any JSON key missing from a day or an index error ends the chain
                            // here, so pentad data is not requested.
                            pd.dismiss();
                            Toast.makeText(Outlook.this, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure also ends the chain; the buttons stay hidden because
                // only the pentad success path shows them.
                pd.dismiss();
                Toast.makeText(Outlook.this, "Error fetching data.", Toast.LENGTH_LONG).show();
            }
        }
        );
        queue.add(forecastRequest);
    }

    private void fetchPentadData(String district_id) {
        // Reuses the queue created in fetchForecatData.
        JsonArrayRequest pentadRequest = new JsonArrayRequest(PENTAD_URL + district_id,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            if (response != null) {
                                // The second pentad table is hidden first, so a response with only
                                // one entry does not leave an older district's second pentad on
                                // screen.
                                textView_heading_pentad2.setVisibility(View.GONE);
                                table_layout_pentad2.setVisibility(View.GONE);
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject pentad = response.getJSONObject(i);
                                    // Only the first two entries are used, filling pentad 1 and
                                    // pentad 2 respectively; any further entries are read but
                                    // ignored.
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
                                // Reached only after every entry has parsed, so the graph and
                                // update buttons appear only when both requests have succeeded.
                                pd.dismiss();
                                table_layout_button.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            pd.dismiss();
                            Toast.makeText(Outlook.this, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(Outlook.this, "Error fetching data.", Toast.LENGTH_LONG).show();
            }
        }
        );
        queue.add(pentadRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is null if no district was ever picked, since it is created only on the first
        // fetch.
        if (queue != null) queue.stop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The arrays and district name go into a nested Bundle stored under a single extra
            // key, so Graph must unpack that bundle and then read each array by its own key.
            case R.id.button_graph:
                Intent graph_intent = new Intent(this, Graph.class);
                Bundle bundle_for_graph = new Bundle();
                bundle_for_graph.putStringArray("int_rimes.imd.bundle_for_graph.dates", forecast_dates);
                bundle_for_graph.putStringArray("int_rimes.imd.bundle_for_graph.rainfall", forecast_rain);
                bundle_for_graph.putStringArray("int_rimes.imd.bundle_for_graph.humidity", forecast_humidity);
                bundle_for_graph.putStringArray("int_rimes.imd.bundle_for_graph.tmin", forecast_tmin);
                bundle_for_graph.putStringArray("int_rimes.imd.bundle_for_graph.tmax", forecast_tmax);
                bundle_for_graph.putString("int_rimes.imd.bundle_for_graph.district", district);
                graph_intent.putExtra("int_.rimes.imd.bundle_for_graph", bundle_for_graph);
                startActivity(graph_intent);
                break;
            case R.id.button_update_forecast:
                // Copies this activity's launching intent, with its state and district extras, and
                // redirects it to Cp_Outlook.
                startActivity(new Intent(getIntent()).setClass(this, Cp_Outlook.class));
                break;
            default:
                break;
        }
    }
}
