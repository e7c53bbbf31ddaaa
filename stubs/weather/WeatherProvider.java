/*
 * Stand-in for the weather app's content provider (authority com.lenovo.ContentProvider.sinaWeather),
 * which the device supplies. It runs only under Robolectric and keeps in memory the rows inserted at
 * .../weatherConditions/cityIndex/N.
 */
package weather;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class WeatherProvider extends ContentProvider {
    public static final String AUTHORITY = "com.lenovo.ContentProvider.sinaWeather";

    private final Map<Long, ContentValues> rows = new HashMap<>();

    /** The row of city index N. */
    public static Uri cityUri(int index) {
        return Uri.parse("content://" + AUTHORITY + "/weatherConditions/cityIndex/" + index);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Keeps the values as the row of the URI's city index, replacing any earlier row. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.put(ContentUris.parseId(uri), new ContentValues(values));
        return uri;
    }

    /** The asked columns of the URI's row; an empty cursor when there is none. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row != null) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
