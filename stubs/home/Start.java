/*
 * The start, run by the README's start command under Robolectric (the Android host here). It plays
 * the home screen: it gives the weather stand-in a row for today from the -D properties city,
 * status1, status2, temperature1, temperature2, icon1 and icon2, places the three widgets, sends
 * each the APPWIDGET_ENABLED that a host sends, and prints what each widget shows.
 */
package home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.lenovo.widget.WeatherAnimationView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.android.LenovoLeWidget.R;
import com.lenovo.android.LenovoLeWidget.Widget44Provider;
import com.lenovo.android.LenovoLeWidget.WidgetDigitalClock42;
import com.lenovo.android.LenovoLeWidget.WidgetWeather42;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import weather.WeatherProvider;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // The device's clock, which android.text.format.Time reads under Robolectric.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Robolectric.setupContentProvider(WeatherProvider.class, WeatherProvider.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        for (String column : new String[] {"city", "status1", "status2", "temperature1", "temperature2"}) {
            row.put(column, System.getProperty(column, ""));
        }
        row.put("icon1", System.getProperty("icon1", "0"));
        row.put("icon2", System.getProperty("icon2", "0"));
        app.getContentResolver().insert(WeatherProvider.cityUri(0), row);

        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        for (Class<? extends AppWidgetProvider> provider
                : List.of(Widget44Provider.class, WidgetDigitalClock42.class, WidgetWeather42.class)) {
            int id = home.createWidget(provider, R.layout.widget_init);
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, provider));
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(provider.getSimpleName() + ":");
            print(home.getViewFor(id));
        }
    }

    /** The resource name of the image that an ImageView shows, "colour" for a plain one, or null. */
    public static String imageName(ImageView view) {
        Drawable image = view.getDrawable();
        if (image == null) {
            return null;
        }
        int id = shadowOf(image).getCreatedFromResId();
        return id == 0 ? "colour" : view.getResources().getResourceEntryName(id);
    }

    /** Prints the shown views: texts, image names, weather animation types and layout tags. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            System.out.println("  " + name + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && imageName((ImageView) view) != null) {
            System.out.println("  " + name + ": " + imageName((ImageView) view));
        } else if (view instanceof WeatherAnimationView) {
            System.out.println("  " + name + ": type " + ((WeatherAnimationView) view).getWeatherType());
        } else if (view.getTag() instanceof String) {
            System.out.println("  layout: " + view.getTag());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
