/*
 * Sets the toolbar as the action bar and fills a FragmentTabHost with two tabs, each of which
 * creates its fragment class with no arguments.
 */
package int_.rimes.imd;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher: a toolbar over two tabs, the forecast map and the state map of the outlooks.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar_main));
        FragmentTabHost tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        // The tags "forecast" and "outlook" are the names under which the fragment manager later
        // finds each tab's fragment, and setup must run before addTab.
        tabHost.addTab(tabHost.newTabSpec("forecast").setIndicator("Forecast"), TabFragment_Forecast.class, null);
        tabHost.addTab(tabHost.newTabSpec("outlook").setIndicator("Outlook"), TabFragment_Outlook.class, null);
    }
}
