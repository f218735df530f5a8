package int_.rimes.imd;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

/**
 * Plots one forecast parameter at a time from the parallel string arrays sent by Cp_Outlook, with
 * index i in every array referring to the same day.
 */
public class Graph extends AppCompatActivity implements View.OnClickListener {

    String dates[];
    String rain[];
    String humidity[];
    String tmin[];
    String tmax[];

    /**
     * Legend for the blue line. It is read when a dataset is built, so it must be set before
     * setupGraph. It starts as rainfall to match the default plot.
     */
    String parameter_name = "Rainfall (mm)";
    /**
     * Legend for the red line only. It stays null until temperature is chosen.
     */
    String parameter_name2 = null;

    Button button_graph_rain;
    Button button_graph_temp;
    Button button_graph_humidity;

    LineChart graph_chart;

    /**
     * Set as a side effect of getLineDataSet and read by getXAxisValues, so the axis labels follow
     * the length of the last dataset built.
     */
    int axis_count;

    int primary_color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        primary_color = ContextCompat.getColor(this, R.color.colorPrimary);

//        get the array of forecast and also array of dates from the previous activity
        Bundle bundle = this.getIntent().getExtras().getBundle("int_.rimes.imd.bundle_for_graph");

//        store district name
        String district = bundle.getString("int_rimes.imd.bundle_for_graph.district");

//        store all dates on which forecasting is there
        dates = bundle.getStringArray("int_rimes.imd.bundle_for_graph.dates");

//        storing rain details
        rain = bundle.getStringArray("int_rimes.imd.bundle_for_graph.rainfall");
//        storing humidity details
        humidity = bundle.getStringArray("int_rimes.imd.bundle_for_graph.humidity");
//        storing tmin details
        tmin = bundle.getStringArray("int_rimes.imd.bundle_for_graph.tmin");
//        storing tmax details
        tmax = bundle.getStringArray("int_rimes.imd.bundle_for_graph.tmax");

        setContentView(R.layout.graph);

//        setting up toolbar
        Toolbar toolbar = findViewById(R.id.toolbar_graph);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(district);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // dates[0] needs at least one date. Cp_Outlook exposes the graph button only after its own
        // heading has read index 0 of the same array.
        TextView textView_graph_desc = findViewById(R.id.textView_graph_desc);
//        concatenating the first day date value of forecast and last day date value of forecst
        textView_graph_desc.setText(dates[0] + " - " + dates[dates.length-1]);

        button_graph_rain = findViewById(R.id.button_graph_rain);
        button_graph_temp = findViewById(R.id.button_graph_temp);
        button_graph_humidity = findViewById(R.id.button_graph_humidity);

//        adding the click listeners to the buttons for choosing graph
        button_graph_rain.setOnClickListener(this);
        button_graph_temp.setOnClickListener(this);
        button_graph_humidity.setOnClickListener(this);

        graph_chart = findViewById(R.id.linechart);

//        plotting rain graph as the by default graph when the page loads
        setupGraph(rain, null);
//        setting up the buttons in initial state
        intialParameterButtonSetup();
//        in the end setting up the highlighted parameter
        finalParameterButtonSetup(button_graph_rain);
    }

    //    return true if plotted else false
    public boolean setupGraph(String[] forecast_data, String[] forecast_data2) {
        // Float.parseFloat throws on any non-numeric value. That lands in the catch, returns false
        // and leaves the chart showing its previous data, so onClick keeps the previous highlight.
        try {
            if (forecast_data2 == null) {
//                single blue line for rain or humidity
                LineDataSet linedataset = getLineDataSet(forecast_data, Color.BLUE);
//                getting dataset of line which is to be plotted
                LineData linedata = new LineData(getXAxisValues(), linedataset);
//                plotting the line
                graph_chart.setData(linedata);
//                setting graph description as null to remove it
                graph_chart.setDescription(null);
//                refreshing the line chart
                graph_chart.invalidate();
            } else {
//                create a dynamic ArrayList of LineDataSet for storing two lines for temperature parameter
                ArrayList<LineDataSet> linedatasets = new ArrayList<>();
                // Both datasets are built before getXAxisValues runs, so axis_count comes from
                // tmax. The labels fit both lines only when tmin and tmax have equal lengths.
                LineDataSet linedataset1 = getLineDataSet(forecast_data, Color.BLUE);
                linedatasets.add(linedataset1);
                LineDataSet linedataset2 = getLineDataSet(forecast_data2, Color.RED);
                linedatasets.add(linedataset2);

//                plotting the two lines
                graph_chart.setData(new LineData(getXAxisValues(), linedatasets));
                graph_chart.invalidate();
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private LineDataSet getLineDataSet(String[] data, int color) {


        ArrayList<Entry> entrySet = new ArrayList<>();

//        getting the number of entries in the forecast
        axis_count = data.length;

        for (int i = 0; i < axis_count; i++) {
//            adding the values in the line set with y as the forecast value and x being index of the forecast in the array
            Entry entry = new Entry(Float.parseFloat(data[i]), i);
            // Entry takes the value first and the x index second.
            entrySet.add(entry);
        }

//        plotting the data set as a line
        LineDataSet lineDataSet;
        // The colour doubles as the legend selector. Only a red line takes parameter_name2, and
        // any other colour takes parameter_name.
        if(color == Color.RED)
//        both temperature lines are to be plotted with different parameter names i.e., legend names
            lineDataSet = new LineDataSet(entrySet, parameter_name2);
        else
            lineDataSet = new LineDataSet(entrySet, parameter_name);
//        the color of the line in the graph
        lineDataSet.setColor(color);
//        circles of the line with a colour
        lineDataSet.setCircleColor(Color.BLACK);

        return lineDataSet;
    }

    //    plot the x axis
    private ArrayList<String> getXAxisValues() {
        ArrayList<String> xAxis = new ArrayList<>();
        xAxis.clear();
//        adding all the days from 1 to n where n is the number of entries of the forecast
        for (int i = 0; i < axis_count; i++) {
            // With 5 entries the labels run from "Day 1" to "Day 5".
            xAxis.add("Day " + String.valueOf(i+1));
        }
        return xAxis;
    }

    /**
     * Resets all three buttons. It must run before finalParameterButtonSetup, or it would undo the
     * highlight.
     */
    public void intialParameterButtonSetup() {
        button_graph_rain.setTextColor(Color.WHITE);
        button_graph_temp.setTextColor(Color.WHITE);
        button_graph_humidity.setTextColor(Color.WHITE);

        button_graph_rain.setBackgroundColor(primary_color);
        button_graph_temp.setBackgroundColor(primary_color);
        button_graph_humidity.setBackgroundColor(primary_color);

        button_graph_rain.setClickable(true);
        button_graph_temp.setClickable(true);
        button_graph_humidity.setClickable(true);

    }

    public void finalParameterButtonSetup(Button button) {
        // The selected button is made unclickable, so tapping the current parameter again does
        // nothing until another one is chosen.
        button.setClickable(false);
        button.setBackgroundColor(Color.WHITE);
        button.setTextColor(primary_color);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_graph_rain:
                parameter_name = "Rainfall (mm)";
                if (!setupGraph(rain, null)) break;
//                setting up the buttons in initial state
                intialParameterButtonSetup();
//                in the end setting up the highlighted parameter
                finalParameterButtonSetup(button_graph_rain);
                break;
            case R.id.button_graph_temp:
//                setting up tmin line
                parameter_name = "Tmin (\u00B0C)";
//                setting up tmax line with red color and tmin analogous to parameter_name but with tmax parameter_name
                parameter_name2 = "Tmax (\u00B0C)";
                // Both legends are set before this call because each dataset reads its label while
                // it is built. Tmin is drawn in blue and Tmax in red.
                if (!setupGraph(tmin, tmax)) break;
//                setting up the buttons in initial state
                intialParameterButtonSetup();
//                in the end setting up the highlighted parameter
                finalParameterButtonSetup(button_graph_temp);
                break;
            case R.id.button_graph_humidity:
                parameter_name = "Humidity (%)";
                if (!setupGraph(humidity, null)) break;
//                setting up the buttons in initial state
                intialParameterButtonSetup();
//                in the end setting up the highlighted parameter
                finalParameterButtonSetup(button_graph_humidity);
                break;

        }
    }
}
