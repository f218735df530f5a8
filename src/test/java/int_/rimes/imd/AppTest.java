/*
 * Drives the app under Robolectric against an HTTP server whose address is the imd.server system
 * property, which startServer sets once per class unless it is already given. Tests start from
 * MainActivity, or build Outlook, Graph and Cp_Outlook from the intent the previous screen
 * started. They then compare what is shown with what get and server fetch from the same server.
 * Screens fill in only after the server answers, so every check on them goes through waitFor,
 * which advances the main looper. finishFetches then holds each test until no progress dialog is
 * left showing.
 */
package int_.rimes.imd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.google.android.gms.maps.model.LatLng;

import imdserver.ImdServer;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs, each from the launcher as the app joins its screens, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * REST prefix for the JSON the tests compare against, for example API + "dates" or API +
     * "forecast/id/1".
     */
    private static final String API = "/imd-api/index.php/rest_server/";

    @BeforeClass
    public static void startServer() throws Exception {
        // -Dimd.server points the run at a server already started, as the README does
        if (System.getProperty("imd.server") == null) {
            // Started with port 0 and the CSV under stubs/server; the URL is built from
            // server.port(), not from the 0 passed in.
            ImdServer server = new ImdServer(0, "stubs/server/imd-data.csv");
            System.setProperty("imd.server", "http://127.0.0.1:" + server.port());
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 15 s of wall time. Each round advances Robolectric's main looper by 20
        // ms so posted runnables run, then checks the condition, then sleeps 20 ms of real time so
        // background work can go on. An exception from the condition ends the wait at once.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
        }
        throw new AssertionError("timed out");
    }

    static void waitForToast(String text) throws Exception {
        // Only the latest toast counts, so a matching toast that was followed by another never
        // satisfies the wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String get(String path) throws Exception {
        try (InputStream in = new URL(System.getProperty("imd.server") + path).openStream()) {
            // The \A delimiter makes the whole body one token; an empty body makes next() throw
            // NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Starts the launcher and waits for its forecast tab to load, so no fetch outlives the test. */
    static MainActivity launch() throws Exception {
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        forecastTab(main);
        return main;
    }

    @After
    public void finishFetches() throws Exception {
        // If a ProgressDialog is still showing after 15 s, the test fails here in teardown.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    static TabFragment_Forecast forecastTab(MainActivity main) throws Exception {
        // The tag is the one MainActivity gives the tab, and the wait lasts until the fragment has
        // set its overlay field.
        TabFragment_Forecast tab = (TabFragment_Forecast) main.getSupportFragmentManager().findFragmentByTag("forecast");
        waitFor(() -> tab.overlay != null);
        return tab;
    }

    static TabFragment_Outlook outlookTab(MainActivity main) throws Exception {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Selecting index 1 does not make the fragment findable at once, so the lookup itself is
        // polled before waiting for the layer field to be set.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("outlook") != null);
        TabFragment_Outlook tab = (TabFragment_Outlook) main.getSupportFragmentManager().findFragmentByTag("outlook");
        waitFor(() -> tab.layer != null);
        return tab;
    }

    /** Taps Maharashtra on the Outlook tab and returns the intent that opens its outlook. */
    static Intent tapMaharashtra() throws Exception {
        MainActivity main = launch();
        // On the map stub, click hands the point to every map click listener, here the GeoJSON
        // layer's, which reports the state polygon holding it; the test expects this point to be
        // Maharashtra.
        outlookTab(main).mMap.click(new LatLng(19.0, 76.0));
        // Robolectric records the started intent without opening the screen, and callers build
        // Outlook from it.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Picks the district in the screen's AutoCompleteTextView and waits for forecast and pentads. */
    static void pickDistrict(Activity screen, String name) throws Exception {
        choose(screen, name);
        // table_layout_button turning visible is the signal that the district's data has been
        // shown.
        waitFor(() -> screen.findViewById(R.id.table_layout_button).getVisibility() == View.VISIBLE);
    }

    static void choose(Activity screen, String name) {
        AutoCompleteTextView picker = screen.findViewById(R.id.autoCompleteTextView);
        // The dropdown is never shown, so a ListView over the same adapter is passed as the
        // AdapterView the listener receives.
        ListView list = new ListView(screen);
        list.setAdapter(picker.getAdapter());
        int position = 0;
        while (!name.equals(picker.getAdapter().getItem(position))) position++;
        // Calls the listener directly, with the position also used as the row id.
        picker.getOnItemClickListener().onItemClick(list, null, position, position);
    }

    static View row(Activity screen, int position) throws Exception {
        RecyclerView list = screen.findViewById(R.id.recyclerView_forecast_list);
        // A holder exists only once the RecyclerView has laid out that row, so the lookup is
        // polled.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static Bitmap overlayImage(TabFragment_Forecast tab) {
        // Reads the bitmap through the public fields of the map stub's overlay options.
        return tab.overlay.options.image.bitmap;
    }

    @Test
    public void launcherShowsToolbarAndBothTabs() throws Exception {
        MainActivity main = launch();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // Robolectric's TabHost keeps the tab specs itself instead of drawing their indicators
        assertEquals("Forecast", shadowOf(shadowOf(tabs).getSpecByTag("forecast")).getIndicatorLabel());
        assertEquals("Outlook", shadowOf(shadowOf(tabs).getSpecByTag("outlook")).getIndicatorLabel());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("forecast") instanceof TabFragment_Forecast);
        assertTrue(outlookTab(main) instanceof TabFragment_Outlook);
        assertTrue(main.findViewById(R.id.toolbar_main).isShown());
    }

    @Test
    public void forecastTabShowsStartDateAndDayOneMap() throws Exception {
        TabFragment_Forecast tab = forecastTab(launch());
        JSONArray dates = new JSONArray(get(API + "dates"));
        // The heading must be the first date from /dates and the map must match rain_1; images are
        // compared only by the colour of pixel (0,0).
        assertEquals(dates.getString(0), text(tab.getView(), R.id.textView_forecast_heading));
        assertEquals(overlayImage(tab).getPixel(0, 0), server("rain_1").getPixel(0, 0));
    }

    static Bitmap server(String image) throws Exception {
        // For example, server("rain_9") decodes .../imd_gfs_images_daily/rain_9.png with
        // BitmapFactory.
        try (InputStream in = new URL(System.getProperty("imd.server") + "/agro-new/DATA/imd_gfs_images_daily/" + image + ".png").openStream()) {
            return android.graphics.BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void arrowsStepDaysAndStopAtBothEnds() throws Exception {
        TabFragment_Forecast tab = forecastTab(launch());
        View view = tab.getView();
        view.findViewById(R.id.textView_left).performClick();
        // On the first day the left arrow only toasts, and the toast is read at once without
        // waiting.
        assertEquals("First day reached!", ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.textView_right).performClick();
        // Rain image names follow 8 × (day − 1) + 1: day 2 gives rain_9, day 9 gives rain_65 and
        // day 10 gives rain_73. The image changes only after its fetch, hence the wait.
        waitFor(() -> overlayImage(tab).getPixel(0, 0) == server("rain_9").getPixel(0, 0));
        assertEquals("2025-07-02", text(view, R.id.textView_forecast_heading));
        // Eight more clicks take day 2 to day 10. The heading is checked without waiting, so it
        // changes on the click itself.
        for (int day = 2; day < 10; day++) view.findViewById(R.id.textView_right).performClick();
        assertEquals("2025-07-10", text(view, R.id.textView_forecast_heading));
        waitFor(() -> overlayImage(tab).getPixel(0, 0) == server("rain_73").getPixel(0, 0));
        // Past the last day the click only toasts and the heading stays.
        view.findViewById(R.id.textView_right).performClick();
        assertEquals("Last day reached!", ShadowToast.getTextOfLatestToast());
        assertEquals("2025-07-10", text(view, R.id.textView_forecast_heading));
        view.findViewById(R.id.textView_left).performClick();
        assertEquals("2025-07-09", text(view, R.id.textView_forecast_heading));
        waitFor(() -> overlayImage(tab).getPixel(0, 0) == server("rain_65").getPixel(0, 0));
    }

    @Test
    public void parameterButtonsSwitchImageColourBarAndHighlight() throws Exception {
        TabFragment_Forecast tab = forecastTab(launch());
        View view = tab.getView();
        view.findViewById(R.id.textView_right).performClick();
        view.findViewById(R.id.button_humidity).performClick();
        // The right click had moved to day 2, yet after the parameter switch the heading shows the
        // first date and the image is rh_1.
        assertEquals("2025-07-01", text(view, R.id.textView_forecast_heading));
        waitFor(() -> overlayImage(tab).getPixel(0, 0) == server("rh_1").getPixel(0, 0));
        ImageView colorbar = view.findViewById(R.id.imageView_colorbar);
        assertEquals(R.drawable.rh_cbar, shadowOf(colorbar.getDrawable()).getCreatedFromResId());
        // The selected button is made unclickable, which is the highlight checked here, while the
        // others stay clickable.
        assertTrue(view.findViewById(R.id.button_rain).isClickable());
        assertTrue(!view.findViewById(R.id.button_humidity).isClickable());
        view.findViewById(R.id.button_tmax).performClick();
        waitFor(() -> overlayImage(tab).getPixel(0, 0) == server("tmax_1").getPixel(0, 0));
        assertEquals(R.drawable.tmax_cbar, shadowOf(colorbar.getDrawable()).getCreatedFromResId());
        // Guards the pixel test: if tmax_1 and tmin_1 shared pixel (0,0), the tmax wait above
        // could pass on the wrong image.
        assertNotEquals(server("tmax_1").getPixel(0, 0), server("tmin_1").getPixel(0, 0));
    }

    @Test
    public void stateTapOpensOutlookWithItsDistrictsOrElseToasts() throws Exception {
        Intent intent = tapMaharashtra();
        assertEquals(Outlook.class.getName(), intent.getComponent().getClassName());
        assertEquals("Maharashtra", intent.getStringExtra("int_.rimes.imd.stateName"));
        // Names come sorted and the ids follow them index for index: Nagpur 2, Pune 1, Satara 5.
        assertEquals("[Nagpur, Pune, Satara]", java.util.Arrays.toString(intent.getStringArrayExtra("int_.rimes.imd.stateDistricts")));
        assertEquals("[2, 1, 5]", java.util.Arrays.toString(intent.getStringArrayExtra("int_.rimes.imd.stateDistrictIDs")));

        // tapMaharashtra does not return its launcher, so a new one is started for the second tap.
        MainActivity main = launch();
        // For this point the app must toast and start no activity.
        outlookTab(main).mMap.click(new LatLng(15.3, 74.0));
        assertEquals("State not available", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void districtPickShowsForecastListAndPentads() throws Exception {
        Outlook outlook = Robolectric.buildActivity(Outlook.class, tapMaharashtra()).setup().get();
        pickDistrict(outlook, "Pune");
        JSONArray days = new JSONArray(get(API + "forecast/id/1"));
        JSONArray pentads = new JSONArray(get(API + "pentad/id/1"));
        // The heading spans the first and last forecast dates.
        assertEquals("2025-07-01 - 2025-07-10", text(outlook.getWindow().getDecorView(), R.id.textView_heading_forecast));
        assertEquals(days.length(), ((RecyclerView) outlook.findViewById(R.id.recyclerView_forecast_list)).getAdapter().getItemCount());
        // Rows and pentad cells must show the server's strings unchanged: row 2 is the third day,
        // and pentad1 and pentad2 are the first two pentad objects.
        assertEquals(days.getJSONObject(2).getString("rainfall"), text(row(outlook, 2), R.id.txt_rain));
        assertEquals(pentads.getJSONObject(0).getString("rainfall"), text(outlook.findViewById(R.id.table_layout_pentad1), R.id.textView_rain_pentad1));
        assertEquals(pentads.getJSONObject(1).getString("spell_type"), text(outlook.findViewById(R.id.table_layout_pentad2), R.id.textView_spell_pentad2));
        assertTrue(outlook.findViewById(R.id.button_graph).isShown());

        // Satara has no forecast yet: the failure releases the screen and Graph can't show Pune's days
        choose(outlook, "Satara");
        // String.valueOf turns a missing toast into "null", so the check cannot throw while no
        // toast exists yet.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("java.lang.ArrayIndexOutOfBoundsException"));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertTrue(!outlook.findViewById(R.id.button_graph).isShown());
    }

    /** Opens the row's update dialog, enters the values and presses Update. */
    static void update(Activity screen, int position, String rain, String tmax) throws Exception {
        row(screen, position).findViewById(R.id.iv_upd).performClick();
        // The latest dialog is the one that iv_upd just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_rain)).setText(rain);
        ((EditText) dialog.findViewById(R.id.editText_tmax)).setText(tmax);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void updateSendsEditedValuesAndListReloads() throws Exception {
        Outlook outlook = Robolectric.buildActivity(Outlook.class, tapMaharashtra()).setup().get();
        pickDistrict(outlook, "Nagpur");
        update(outlook, 3, "55.5", "36.5");
        waitForToast("Forecast Updated");
        // The list reloads from the server, so the row is polled. /forecast/id/2 is Nagpur's id,
        // and its raw JSON must hold the value as a quoted string.
        waitFor(() -> "55.5".equals(text(row(outlook, 3), R.id.txt_rain)));
        assertEquals("36.5", text(row(outlook, 3), R.id.txt_tmax));
        assertTrue(get(API + "forecast/id/2").contains("\"rainfall\":\"55.5\""));

        // A non-numeric rainfall must end in the error toast and leave the row at 55.5.
        update(outlook, 3, "heavy", "36.5");
        waitForToast("Error on Updating Data");
        assertEquals("55.5", text(row(outlook, 3), R.id.txt_rain));
    }

    @Test
    public void unknownDistrictShowsFetchError() throws Exception {
        // The names stay Maharashtra's, but position 0 now pairs with id 999, which the server is
        // expected not to know.
        Intent intent = new Intent(tapMaharashtra()).putExtra("int_.rimes.imd.stateDistrictIDs", new String[] {"999", "998"});
        Outlook outlook = Robolectric.buildActivity(Outlook.class, intent).setup().get();
        AutoCompleteTextView picker = outlook.findViewById(R.id.autoCompleteTextView);
        ListView list = new ListView(outlook);
        list.setAdapter(picker.getAdapter());
        // choose matches by name, so position 0 is clicked directly here.
        picker.getOnItemClickListener().onItemClick(list, null, 0, 0);
        waitForToast("Error fetching data.");
        assertEquals(View.GONE, outlook.findViewById(R.id.table_layout_foreast).getVisibility());
    }

    @Test
    public void graphPlotsRainTemperatureAndHumidity() throws Exception {
        Outlook outlook = Robolectric.buildActivity(Outlook.class, tapMaharashtra()).setup().get();
        pickDistrict(outlook, "Pune");
        outlook.findViewById(R.id.button_graph).performClick();
        // Graph is built from the intent that the Graph button started.
        Graph graph = Robolectric.buildActivity(Graph.class, shadowOf(outlook).getNextStartedActivity()).setup().get();
        JSONArray days = new JSONArray(get(API + "forecast/id/1"));
        LineChart chart = graph.findViewById(R.id.linechart);
        LineData data = chart.getData();
        // By default there is one rainfall set. Entry 4 is day 5, compared as a float within
        // 0.001, and the x labels run from Day 1 to Day 10, so index 9 is Day 10.
        assertEquals(1, data.dataSets.size());
        assertEquals("Rainfall (mm)", data.dataSets.get(0).label);
        assertEquals((float) days.getJSONObject(4).getDouble("rainfall"), data.dataSets.get(0).entries.get(4).val, 0.001);
        assertEquals("Day 10", data.xVals.get(9));

        graph.findViewById(R.id.button_graph_temp).performClick();
        // The button replaces the chart's data, so it is read again: Tmin at index 0 and Tmax at
        // index 1.
        data = chart.getData();
        assertEquals("Tmin (\u00B0C)", data.dataSets.get(0).label);
        assertEquals("Tmax (\u00B0C)", data.dataSets.get(1).label);
        assertEquals((float) days.getJSONObject(0).getDouble("temperature_max"), data.dataSets.get(1).entries.get(0).val, 0.001);

        graph.findViewById(R.id.button_graph_humidity).performClick();
        assertEquals("Humidity (%)", chart.getData().dataSets.get(0).label);
        assertEquals((float) days.getJSONObject(0).getDouble("humidity"), chart.getData().dataSets.get(0).entries.get(0).val, 0.001);
    }

    @Test
    public void cpOutlookDatePickerAndRowUpdate() throws Exception {
        Outlook outlook = Robolectric.buildActivity(Outlook.class, tapMaharashtra()).setup().get();
        pickDistrict(outlook, "Pune");
        outlook.findViewById(R.id.button_update_forecast).performClick();
        Intent intent = shadowOf(outlook).getNextStartedActivity();
        // Update forecast on Outlook opens Cp_Outlook, which has its own district picker, so Pune
        // is picked again below.
        assertEquals(Cp_Outlook.class.getName(), intent.getComponent().getClassName());
        Cp_Outlook cp = Robolectric.buildActivity(Cp_Outlook.class, intent).setup().get();
        pickDistrict(cp, "Pune");

        cp.findViewById(R.id.button_update_forecast).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText date = dialog.findViewById(R.id.editText_date_picker);
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 6 is July, and the field must show 07/04/25 as
        // month/day/two-digit year.
        picker.updateDate(2025, 6, 4);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07/04/25", date.getText().toString());
        dialog.dismiss();

        // Row 0 of Pune on Cp_Outlook goes through the same update dialog as on Outlook.
        update(cp, 0, "7.5", "31.0");
        waitForToast("Forecast Updated");
        waitFor(() -> "7.5".equals(text(row(cp, 0), R.id.txt_rain)));

        choose(cp, "Satara");
        // Satara fails here as it does on Outlook, and the Graph button stays hidden.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("java.lang.ArrayIndexOutOfBoundsException"));
        assertTrue(!cp.findViewById(R.id.button_graph).isShown());
    }
}
