package com.lenovo.android.LenovoLeWidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import home.Start;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPackageManager;

import weather.WeatherProvider;

/** The device around the widgets in tests: clock, weather rows, home screen and broadcasts. */
final class Host {
    static final TimeZone ZONE = TimeZone.getDefault();
    /** The time on the device clock. */
    static long now;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Moves the device to a whole-hour zone where the local hour is now the given one, and sets
     * the clock that android.text.format.Time reads to the real time.
     */
    static void atLocalHour(int hour) throws InterruptedException {
        long inHour = System.currentTimeMillis() % 3600000;
        if (inHour > 3595000) {
            Thread.sleep(3600000 - inHour + 100);
        }
        int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset)));
        advance(0);
    }

    /** Sets the device clock to the given minutes past the real time. */
    static void advance(int minutes) {
        now = System.currentTimeMillis() + minutes * 60000L;
        SystemClock.setCurrentTimeMillis(now);
    }

    /** The minute of the device clock, the same in every whole-hour zone. */
    static int minute() {
        return (int) (now / 60000 % 60);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Registers the weather app's provider. */
    static void weatherApp() {
        Robolectric.setupContentProvider(WeatherProvider.class, WeatherProvider.AUTHORITY);
    }

    /** Writes the row of a city index: status, temperatures low and high, and icon code. */
    static void weather(int cityIndex, String date, String city, String status, String low, String high, int icon) {
        ContentValues row = new ContentValues();
        row.put("date", date);
        row.put("city", city);
        row.put("status1", status);
        row.put("status2", status + " night");
        row.put("temperature2", low);
        row.put("temperature1", high);
        row.put("icon1", icon);
        row.put("icon2", icon);
        app().getContentResolver().insert(WeatherProvider.cityUri(cityIndex), row);
    }

    /** Installs an app with one launcher activity whose label and icon bitmap are given. */
    static void install(String packageName, String className, String label, Bitmap icon) {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        ComponentName component = new ComponentName(packageName, className);
        ActivityInfo activity = pm.addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        activity.icon = 1;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, launcher);
        pm.addDrawableResolution(packageName, 1, new BitmapDrawable(app().getResources(), icon));
    }

    static ShadowAppWidgetManager home() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    /** Places a widget and returns its view on the home screen. */
    static View place(Class<? extends AppWidgetProvider> provider) {
        int id = home().createWidget(provider, R.layout.widget_init);
        idle();
        return home().getViewFor(id);
    }

    static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String image(View root, int id) {
        return Start.imageName((ImageView) root.findViewById(id));
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
