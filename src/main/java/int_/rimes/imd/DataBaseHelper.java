/*
 * Holds one table of state ids, district ids and district names. The first open of districts.db
 * fills it from the bundled CSV. getDistrictsInfo turns the rows of one state into two parallel
 * string arrays in a Bundle. Call openDataBase before every getDistrictsInfo, because each query
 * ends by closing the helper.
 */
package int_.rimes.imd;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The districts of each state, in a SQLite database built on first open from assets/districts.csv
 * (state_id,district_id,district_name).
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private final Context context;
    private SQLiteDatabase db;

    public DataBaseHelper(Context context) {
        // Schema version 1 with no cursor factory. onCreate runs only while districts.db does not
        // exist yet, so the CSV is read once per install.
        super(context, "districts.db", null, 1);
        this.context = context;
    }

    public void openDataBase() {
        db = getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE districts (state_id TEXT, district_id TEXT, district_name TEXT)");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("districts.csv"), "UTF-8"));
            // Skips the header row.
            reader.readLine();
            for (String line; (line = reader.readLine()) != null; ) {
                // Blank lines are skipped. The split limit of 3 keeps any further commas inside
                // the district name, so the line a,b,c,d binds the name "c,d".
                if (!line.trim().isEmpty())
                    db.execSQL("INSERT INTO districts VALUES (?, ?, ?)", line.split(",", 3));
            }
            reader.close();
        } catch (IOException e) {
            // onCreate cannot throw the checked IOException, so it is rethrown as the unchecked
            // SQLException, and the open that triggered creation fails.
            throw new SQLException("Cannot read districts.csv", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** District ids and names of a state, in matching order; a state with none throws. Closes the database. */
    public Bundle getDistrictsInfo(String stateID) {
        // Sorting by name orders both arrays the same way, so index i pairs an id with its name,
        // for example names [Nagpur, Pune, Satara] with ids [2, 1, 5].
        Cursor cursor = db.rawQuery("SELECT district_id, district_name FROM districts WHERE state_id = ? ORDER BY district_name",
                new String[] {stateID});
        try {
            // With zero rows this throws, and the finally block still closes both the cursor and
            // the database.
            if (cursor.getCount() == 0)
                throw new SQLException("No districts for state " + stateID);
            String[] ids = new String[cursor.getCount()];
            String[] names = new String[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                ids[i] = cursor.getString(0);
                names[i] = cursor.getString(1);
            }
            Bundle bundle = new Bundle();
            bundle.putStringArray("int_.rimes.imd.district_ids", ids);
            bundle.putStringArray("int_.rimes.imd.district_names", names);
            return bundle;
        } finally {
            cursor.close();
            close();
        }
    }
}
