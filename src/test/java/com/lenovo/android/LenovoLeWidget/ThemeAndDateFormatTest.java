/*
 * Robolectric tests for theme switching and date-format changes across the widget providers. A
 * launcher theme broadcast is expected to set the stored theme and to redraw the 4x4 widget, the
 * 4x2 clock and the 4x2 weather widget in the new layout. Date-format changes reach the widgets
 * through one content observer on the system date-format setting, which the tests count. Setup
 * clears WidgetSettings.monitorContext, since each test runs under a fresh application.
 */
package com.lenovo.android.LenovoLeWidget;

import static com.lenovo.android.LenovoLeWidget.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeAndDateFormatTest {
    private static final Uri DATE_FORMAT = Settings.System.getUriFor(Settings.System.DATE_FORMAT);

    @Before
    public void setUp() {
        weatherApp();
        WidgetSettings.setThemeIndex(app(), WidgetSettings.THEME_1);
        // The monitor of an earlier test's application is not this one's.
        WidgetSettings.monitorContext = null;
    }

    private static void launcherTheme(String packageName) {
        // The launcher's theme package name travels in the "packagename" extra.
        broadcast(new Intent("com.jiubang.intent.action.THEME_CHANGED").putExtra("packagename", packageName));
    }

    private static int observers() {
        // Counts observers registered on this application's resolver for the date-format URI.
        return shadowOf(app().getContentResolver()).getContentObservers(DATE_FORMAT).size();
    }

    @Test
    public void theLaunchersThemeRedrawsEveryWidgetInIt() {
        View widget44 = place(Widget44Provider.class);
        View clock42 = place(WidgetDigitalClock42.class);
        View weather42 = place(WidgetWeather42.class);

        // This package name is expected to select theme 2; each widget is then checked for a view
        // expected in its theme 2 layout.
        launcherTheme("com.gau.go.launcherex.theme.avatar60_1");
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app()).getInt("PREF_CUR_THEME_INDEX", 0));
        assertNotNull(widget44.findViewById(R.id.widgetChineseDateText));
        assertNotNull(clock42.findViewById(R.id.widgetDigitalClockAPMImage));
        assertNotNull(weather42.findViewById(R.id.weatherPhotoId));

        // Any other package name is expected to return to theme 1, with each widget back on a
        // theme 1 layout view.
        launcherTheme("com.other.theme");
        assertEquals(WidgetSettings.THEME_1, WidgetSettings.getThemeIndex(app()));
        assertNotNull(widget44.findViewById(R.id.WeatherAnimationView));
        assertNotNull(clock42.findViewById(R.id.widgetDigitalClockAPmText));
        assertNotNull(weather42.findViewById(R.id.weather42IconLayout));
    }

    @Test
    public void aDateFormatChangeRedrawsTheDates() {
        View clock42 = place(WidgetDigitalClock42.class);
        View widget44 = place(Widget44Provider.class);
        // Two providers have widgets placed, yet only one observer is registered, so it is shared
        // between them.
        assertEquals(1, observers());
        String before = text(widget44, R.id.widgetDateText);

        // Changing both the locale and the format makes the new date text differ from the old,
        // which assertNotEquals checks before the widgets are read.
        RuntimeEnvironment.setQualifiers("de");
        Settings.System.putString(app().getContentResolver(), Settings.System.DATE_FORMAT, "dd.MM.yyyy");
        app().getContentResolver().notifyChange(DATE_FORMAT, null);
        idle();
        String now = DateFormat.getDateFormat(app()).format(new Date());
        assertNotEquals(before, now);
        assertEquals(now, text(widget44, R.id.widgetDateText));
        assertEquals(now, text(clock42, R.id.widgetDigitalClockDateText));
    }

    @Test
    public void disablingUnregistersAndAProviderWithWidgetsRegistersAgain() {
        place(Widget44Provider.class);
        assertEquals(1, observers());

        // Disables only the clock provider while the 4x4 widget remains placed.
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app(), WidgetDigitalClock42.class));
        // runOneTask handles only the disable broadcast, so the observer count can be checked
        // before any queued work runs.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(0, observers());
        // Running the rest of the queue is expected to register the observer again, because a
        // provider that still has widgets re-registers.
        idle();
        assertEquals(1, observers());
    }
}
