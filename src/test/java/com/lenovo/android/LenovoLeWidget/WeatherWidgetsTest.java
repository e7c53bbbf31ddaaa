/*
 * Robolectric tests for the weather parts of the 4x4 widget and the 4x2 weather widget, which read
 * rows from the weather provider. Each row is written with Host.weather for a city index and dated
 * today(). Setup puts the local hour at 10, before the evening cut-over, so the first status and
 * icon of a row are read. Theme 1 draws temperatures as digit images, and theme 2 as text with
 * themed images and photos. The tests also cover stale rows, a missing provider, taps, refresh
 * broadcasts, the choice of default city and the fallbacks of the code tables.
 */
package com.lenovo.android.LenovoLeWidget;

import static com.lenovo.android.LenovoLeWidget.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.lenovo.widget.WeatherAnimationView;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import weather.WeatherProvider;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetsTest {

    @Before
    public void setUp() throws Exception {
        // Hour 10 comes before the change at 18, so statuses read here have no " night" suffix.
        atLocalHour(10);
        weatherApp();
        WidgetSettings.setThemeIndex(app(), WidgetSettings.THEME_1);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void widget44ShowsTodaysWeatherAsDigitsAndAnimationInTheme1() {
        weather(0, today(), "Beijing", "Sunny", "-5", "12", 4);
        View widget = place(Widget44Provider.class);

        assertEquals("Beijing", text(widget, R.id.widgetCityNameText));
        assertEquals("Sunny", text(widget, R.id.widgetWeatherText));
        // A low of -5 shows the minus sign and only a units digit, temp_5; a high of 12 has no
        // sign and shows the digits 1 and 2.
        assertTrue(shown(widget, R.id.widgetTemperatureLSignImage));
        assertFalse(shown(widget, R.id.widgetTemperatureL01Image));
        assertEquals("temp_5", image(widget, R.id.widgetTemperatureL02Image));
        assertTrue(shown(widget, R.id.widgetTemperatureToImage));
        assertFalse(shown(widget, R.id.widgetTemperatureHSignImage));
        assertEquals("temp_1", image(widget, R.id.widgetTemperatureH01Image));
        assertEquals("temp_2", image(widget, R.id.widgetTemperatureH02Image));
        WeatherAnimationView animation = widget.findViewById(R.id.WeatherAnimationView);
        // The animation type should match WeatherHelper's index for the row; for icon code 4 the
        // test expects type 2, already running.
        assertEquals(WeatherHelper.getWeatherIndex(app()), animation.getWeatherType());
        assertEquals(2, animation.getWeatherType());
        assertTrue(animation.isRunning());
    }

    @Test
    public void widget44ShowsTemperatureTextAndThemedImageInTheme2() {
        weather(0, today(), "Beijing", "Sunny", "-5", "12", 4);
        WidgetSettings.setThemeIndex(app(), WidgetSettings.THEME_2);
        View widget = place(Widget44Provider.class);

        assertEquals("Sunny", text(widget, R.id.widgetWeatherText));
        // Theme 2 renders both temperatures as text in the form low°C/high°C.
        assertEquals("-5°C/12°C", text(widget, R.id.widgetTemperatureText));
        assertEquals("yin_b_theme2", image(widget, R.id.widgetWeatherImage));
    }

    @Test
    public void aRowOfAnotherDayLeavesTheWeatherBlank() {
        // The row's date is not today, so the widget expects a single space for city and status
        // and hides the temperatures.
        weather(0, "2001-01-01", "Beijing", "Sunny", "-5", "12", 4);
        View widget = place(Widget44Provider.class);

        assertEquals(" ", text(widget, R.id.widgetCityNameText));
        assertEquals(" ", text(widget, R.id.widgetWeatherText));
        assertFalse(shown(widget, R.id.widgetTemperatureLayout));
    }

    @Test
    public void withoutTheWeatherAppBothWidgetsShowBlankWeather() {
        // Registering null for the authority removes the weather provider, so every query finds
        // nothing.
        ShadowContentResolver.registerProviderInternal(WeatherProvider.AUTHORITY, null);
        View widget44 = place(Widget44Provider.class);
        View weather42 = place(WidgetWeather42.class);

        assertEquals(" ", text(widget44, R.id.widgetCityNameText));
        assertFalse(shown(widget44, R.id.widgetTemperatureLayout));
        // Without data, the 4x2 widget is expected to fall back to the duoyun icon layout,
        // identified by its first child's tag.
        assertEquals("duoyun", ((ViewGroup) weather42.findViewById(R.id.weather42IconLayout)).getChildAt(0).getTag());
        assertEquals(" ", text(weather42, R.id.widgetTemperatureText));
    }

    @Test
    public void tappingTheWeatherStartsTheWeatherApp() {
        View widget = place(Widget44Provider.class);
        widget.findViewById(R.id.widgetWeatherLayout).performClick();

        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.lenovo.android.LenovoSinaWeather.WelcomeActivity", started.getComponent().getClassName());
    }

    @Test
    public void weather42ShowsTheIconLayoutForTheCodeWithItsAnimation() {
        // An empty low is expected to leave only the high, giving "30°C".
        weather(0, today(), "Shanghai", "Storm", "", "30", 6);
        View widget = place(WidgetWeather42.class);

        ViewGroup icons = widget.findViewById(R.id.weather42IconLayout);
        assertEquals("leizhenyu", icons.getChildAt(0).getTag());
        assertEquals(14, ((WeatherAnimationView) widget.findViewById(R.id.WeatherAnimationViewBig)).getWeatherType());
        assertEquals("Storm", text(widget, R.id.widgetWeatherText));
        assertEquals("Shanghai", text(widget, R.id.widgetCityNameText));
        assertEquals("30°C", text(widget, R.id.widgetTemperatureText));
        widget.findViewById(R.id.weather42Layout).performClick();
        assertEquals("com.lenovo.android.LenovoSinaWeather", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void weather42ShowsThePhotoInTheme2() {
        // In theme 2 the 4x2 widget shows a photo chosen from the icon code instead of the icon
        // layout.
        weather(0, today(), "Shanghai", "Snow", "-3", "1", 20);
        WidgetSettings.setThemeIndex(app(), WidgetSettings.THEME_2);
        View widget = place(WidgetWeather42.class);

        assertEquals("youxue_photo_theme2", image(widget, R.id.weatherPhotoId));
        assertEquals("-3°C/1°C", text(widget, R.id.widgetTemperatureText));
    }

    @Test
    public void weatherBroadcastsRedrawThePlacedWeatherWidgets() {
        weather(0, today(), "Beijing", "Sunny", "-5", "12", 2);
        View widget44 = place(Widget44Provider.class);
        View weather42 = place(WidgetWeather42.class);

        // The row is rewritten with no redraw; only the refreshed broadcast should bring the new
        // status and the high of 8.
        weather(0, today(), "Beijing", "Rain", "3", "8", 5);
        broadcast(new Intent("com.lenovo.android.LenovoSinaWeather.refreshed"));
        assertEquals("Rain", text(widget44, R.id.widgetWeatherText));
        assertEquals("temp_8", image(widget44, R.id.widgetTemperatureH02Image));
        assertEquals("Rain", text(weather42, R.id.widgetWeatherText));

        weather(1, today(), "Guangzhou", "Fog", "20", "25", 27);
        // The system setting selects which city index the widgets read, so after defCityChanged
        // both widgets move to city 1's row.
        Settings.System.putInt(app().getContentResolver(), "WEATHER_SETTING_DEF_CITY_PEF_INDEX", 1);
        broadcast(new Intent("com.lenovo.android.LenovoSinaWeather.defCityChanged"));
        assertEquals("Guangzhou", text(widget44, R.id.widgetCityNameText));
        assertEquals("Guangzhou", text(weather42, R.id.widgetCityNameText));
        assertEquals("wu", ((ViewGroup) weather42.findViewById(R.id.weather42IconLayout)).getChildAt(0).getTag());
    }

    @Test
    public void evening18OnReadsTheSecondStatusAndIcon() throws Exception {
        // atLocalHour changes the zone, which can also change the local date, so each step writes
        // the row again with today's date.
        atLocalHour(17);
        weather(0, today(), "Beijing", "Sunny", "", "12", 2);
        assertEquals("Sunny", WeatherHelper.getWeatherStatus(app()));
        // From hour 18 the second status, written by Host.weather with " night" added, is the one
        // expected.
        atLocalHour(18);
        weather(0, today(), "Beijing", "Sunny", "", "12", 2);
        assertEquals("Sunny night", WeatherHelper.getWeatherStatus(app()));
    }

    @Test
    public void codeTablesDivergeAndFallBackAsTheyShould() {
        weather(0, today(), "Beijing", "Haze", "", "12", 37);
        // For code 37, the layout, index, photo and big-image lookups are expected to give
        // different names, so each table is checked on its own.
        assertEquals(R.layout.weather_widget_wu, WeatherHelper.getWidgetLayout(app()));
        assertEquals(11, WeatherHelper.getWeatherIndex(app()));
        assertEquals(R.drawable.mai_photo_theme2, WeatherHelper.getPhotoThemeDrawable(app()));
        // The big image for code 37 depends on the theme: duoyun_b_theme2 in theme 1 and
        // mai_b_theme2 in theme 2.
        assertEquals(R.drawable.duoyun_b_theme2, WeatherHelper.getBigThemeDrawable(app()));
        WidgetSettings.setThemeIndex(app(), WidgetSettings.THEME_2);
        assertEquals(R.drawable.mai_b_theme2, WeatherHelper.getBigThemeDrawable(app()));

        // An unknown code, 99, is expected to fall back to the duoyun entries in every table.
        weather(0, today(), "Beijing", "Unknown", "", "12", 99);
        assertEquals(R.layout.weather_widget_duoyun, WeatherHelper.getWidgetLayout(app()));
        assertEquals(1, WeatherHelper.getWeatherIndex(app()));
        assertEquals(R.drawable.duoyun_photo_theme2, WeatherHelper.getPhotoThemeDrawable(app()));
        assertEquals(R.drawable.duoyun_b_theme2, WeatherHelper.getBigThemeDrawable(app()));

        WidgetSettings.setThemeIndex(app(), WidgetSettings.THEME_1);
        weather(0, today(), "Beijing", "Sunny", "", "12", 2);
        View widget = place(WidgetWeather42.class);
        assertEquals("qing", ((ViewGroup) widget.findViewById(R.id.weather42IconLayout)).getChildAt(0).getTag());
        // For code 2 the big animation view of the 4x2 widget is expected to report type -1.
        assertEquals(-1, ((WeatherAnimationView) widget.findViewById(R.id.WeatherAnimationViewBig)).getWeatherType());
    }
}
