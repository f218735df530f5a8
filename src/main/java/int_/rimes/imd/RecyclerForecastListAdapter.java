/*
 * A RecyclerView adapter that shows one row per forecast day, with rain, humidity and minimum and
 * maximum temperature, and lets the user correct a row. Outlook builds it from its parallel
 * arrays, and each holder keeps the values it last bound. Tapping a row's update icon opens a
 * dialog prefilled with those values. Confirming sends them as query parameters of a GET to the
 * feedback endpoint. A quoted "success" reply makes the hosting activity fetch its forecast again.
 * The inflater and district id are static, so the dialog always uses those of the most recently
 * built adapter.
 */
package int_.rimes.imd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class RecyclerForecastListAdapter extends RecyclerView.Adapter<RecyclerForecastListAdapter.ForecastHolder> {

    /**
     * Built like the URLs in Outlook from the "imd.server" property, but the values are sent as
     * query parameters rather than as a path segment.
     */
    private static String FEEDBACK_URL = System.getProperty("imd.server", "http://203.0.113.10") + "/imd-api/index.php/rest_server/feedback/";
    private String[] dates, rain, humidity, tmin, tmax;
    /**
     * Static so the static showUpdateAlert can reach them; each new adapter overwrites both for
     * every holder.
     */
    private static LayoutInflater infl;
    private static String district_id;

    /**
     * The five arrays are stored as given and must all have the same length, since getItemCount
     * reads rain alone and onBindViewHolder indexes every array by the same position.
     */
    public RecyclerForecastListAdapter(String[] dates, String[] rain, String[] humidity, String[] tmin, String[] tmax, LayoutInflater infl, String district_id) {
        this.dates = dates;
        this.rain = rain;
        this.humidity = humidity;
        this.tmin = tmin;
        this.tmax = tmax;
        this.infl = infl;
        this.district_id = district_id;
    }

    @Override
    public ForecastHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_forecast_item_row, parent, false);
        return new ForecastHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(ForecastHolder holder, int position) {
        // Passes one day's values to the holder, which both displays them and remembers them for
        // its update dialog.
        holder.bindForecast(dates[position], rain[position], humidity[position], tmin[position], tmax[position]);
    }

    @Override
    public int getItemCount() {
        // The row count is taken from rain; Outlook sizes all five arrays from the same response,
        // so any of them would give the same count.
        return rain.length;
    }

    public static class ForecastHolder extends RecyclerView.ViewHolder {

        private TextView txt_rain, txt_humidity, txt_tmin, txt_tmax;
        private ImageView iv_update;
        /**
         * The holder is recycled between rows, so these hold whatever bindForecast last set and
         * the click listener reads them at click time, not at creation.
         */
        private String current_date, current_rain, current_humidity, current_tmin, current_tmax;

        public ForecastHolder(View v) {
            super(v);
            txt_rain = v.findViewById(R.id.txt_rain);
            txt_humidity = v.findViewById(R.id.txt_humidity);
            txt_tmax = v.findViewById(R.id.txt_tmax);
            txt_tmin = v.findViewById(R.id.txt_tmin);
            iv_update = v.findViewById(R.id.iv_upd);
            iv_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is built on the clicked view's context, which must be the hosting
                    // activity for the refresh cast after a successful update.
                    showUpdateAlert(view.getContext(), current_date, current_rain, current_humidity, current_tmin, current_tmax);
                }
            });
        }

        /**
         * The date is remembered but not displayed, because the row layout has no date field; it
         * is still needed as the key of the feedback request.
         */
        public void bindForecast(String c_date, String rain, String humidity, String tmin, String tmax) {
            current_date = c_date;
            current_rain = rain;
            current_humidity = humidity;
            current_tmin = tmin;
            current_tmax = tmax;
            txt_rain.setText(rain);
            txt_humidity.setText(humidity);
            txt_tmin.setText(tmin);
            txt_tmax.setText(tmax);
        }
    }

    /**
     * The date field is filled but never read back; the request sends current_date, so only rain,
     * humidity and the two temperatures can be changed.
     */
    private static void showUpdateAlert(final Context c, final String current_date, final String current_rain, final String current_humidity, final String current_tmin, final String current_tmax) {
        AlertDialog.Builder alert_forecast_update = new AlertDialog.Builder(c);
        View layout = infl.inflate(R.layout.dialog, null);
        alert_forecast_update.setView(layout);
        alert_forecast_update.setTitle(R.string.update_forecast);
        EditText editText_date_picker = layout.findViewById(R.id.editText_date_picker);
        editText_date_picker.setText(current_date);
        final EditText editText_rain = layout.findViewById(R.id.editText_rain);
        editText_rain.setText(current_rain);
        final EditText editText_humidity = layout.findViewById(R.id.editText_humidity);
        editText_humidity.setText(current_humidity);
        final EditText editText_tmin = layout.findViewById(R.id.editText_tmin);
        editText_tmin.setText(current_tmin);
        final EditText editText_tmax = layout.findViewById(R.id.editText_tmax);
        editText_tmax.setText(current_tmax);
        alert_forecast_update.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, int i) {
                try {
                    final ProgressDialog pd = new ProgressDialog(c);
                    pd.setMessage("Sending Updates.");
                    pd.show();
                    // Each value is appended as an encoded query parameter, for example
                    // ...feedback/?district_id=12&date=...&rain=5&humidity=80&tmin=20&tmax=31.
                    String uri = String.valueOf(Uri.parse(FEEDBACK_URL).buildUpon()
                            .appendQueryParameter("district_id", district_id)
                            .appendQueryParameter("date", current_date)
                            .appendQueryParameter("rain", String.valueOf(editText_rain.getText()))
                            .appendQueryParameter("humidity", String.valueOf(editText_humidity.getText()))
                            .appendQueryParameter("tmin", String.valueOf(editText_tmin.getText()))
                            .appendQueryParameter("tmax", String.valueOf(editText_tmax.getText()))
                            .build());
                    // A separate queue is made for each update and stopped in both the success and
                    // error callbacks.
                    final RequestQueue queue = Volley.newRequestQueue(c);
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            queue.stop();
                            pd.dismiss();
                            // The reply is trimmed, then its first and last characters are dropped
                            // before comparing; a body of "success" in quotes (9 characters)
                            // becomes substring(1, 8), which is success, whereas a plain success
                            // with no quotes becomes ucces and is treated as an error.
                            response = response.trim();
                            // the server answers with the status wrapped in quotes
                            if (response.length() >= 2 && response.substring(1, response.length() - 1).equals("success")) {
                                Toast.makeText(c, "Forecast Updated", Toast.LENGTH_LONG).show();
                                dialogInterface.cancel();
                                // Refreshes whichever host activity opened the dialog; any context
                                // other than Cp_Outlook is cast to Outlook.
                                if (c instanceof Cp_Outlook) ((Cp_Outlook) c).fetchForecatData(district_id);
                                else ((Outlook) c).fetchForecatData(district_id);
                            } else
                                Toast.makeText(c, "Error on Updating Data", Toast.LENGTH_LONG).show();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The queue is stopped and the dialog dismissed on failure too, and
                            // the edit dialog has already closed, so the user has to reopen it to
                            // retry.
                            queue.stop();
                            pd.dismiss();
                            Toast.makeText(c, "Error on Updating Data", Toast.LENGTH_LONG).show();
                        }
                    });
                    queue.add(stringRequest);
                } catch (Exception e) {

                }
            }
        });
        // Cancel only closes the dialog; nothing is sent.
        alert_forecast_update.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        alert_forecast_update.show();
    }
}
