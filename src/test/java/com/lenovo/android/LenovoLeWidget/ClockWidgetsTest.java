/*
 * Robolectric tests for the clock parts of the 4x4 widget and the 4x2 digital clock: digit images,
 * AM/PM, date, weekday, the lunar date in theme 2, taps, time broadcasts and the 12- or 24-hour
 * setting. Setup moves the device into a whole-hour zone where the local hour is 13, so the hour
 * digits are fixed. Minutes depend on when the test runs and are read from Host.minute() instead.
 * Expected date and weekday strings are built from the same device clock and settings. tearDown
 * restores the zone captured when Host loaded.
 */
package com.lenovo.android.LenovoLeWidget;

import static com.lenovo.android.LenovoLeWidget.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetsTest {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since that field runs from 1 for Sunday to 7 for
     * Saturday.
     */
    private static final String[] WEEKDAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    @Before
    public void setUp() throws Exception {
        // 13 o'clock reads 01 PM in 12-hour form, which the tests expect as the digits 0 and 1
        // with a PM marker.
        atLocalHour(13);
        weatherApp();
        WidgetSettings.setThemeIndex(app(), WidgetSettings.THEME_1);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(ZONE);
    }

    private static String date() {
        // Formats with the app's own date-format setting, the string the widgets are expected to
        // show.
        return DateFormat.getDateFormat(app()).format(new Date());
    }

    private static String weekday() {
        // For example, Tuesday has DAY_OF_WEEK 3 and maps to index 2.
        return WEEKDAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** Today's lunar month and day names. */
    private static String lunarDate() {
        Calendar today = Calendar.getInstance();
        LunarCalendar lunar = new LunarCalendar();
        // The month is made 1-based here because LunarCalendar takes months 1 to 12.
        lunar.setSolarDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        // The three calls must come in this order: calculateDays reads the solar date, and
        // calculateLunarDate reads the millis it stores.
        lunar.calculateDays();
        lunar.calculateLunarDate();
        // Month and day are 1-based, so lunar month 11, day 8 reads chineseMonths[10] followed by
        // chineseDays[7].
        return app().getResources().getStringArray(R.array.chineseMonths)[lunar.getLunarMonth() - 1]
                + app().getResources().getStringArray(R.array.chineseDays)[lunar.getLunarDay() - 1];
    }

    @Test
    public void widget44ShowsTimeDateAndWeekday() {
        View widget = place(Widget44Provider.class);

        assertEquals("time_0", image(widget, R.id.widgetHour01Image));
        assertEquals("time_1", image(widget, R.id.widgetHour02Image));
        // The minute splits into tens and units, so minute 47 expects time_4 and time_7.
        assertEquals("time_" + minute() / 10, image(widget, R.id.widgetMinute01Image));
        assertEquals("time_" + minute() % 10, image(widget, R.id.widgetMinute02Image));
        assertEquals("pm", image(widget, R.id.widgetAPMImage));
        assertEquals(date(), text(widget, R.id.widgetDateText));
        assertEquals(weekday(), text(widget, R.id.widgetWeekText));
    }

    @Test
    public void widget44AddsTheLunarDateInTheme2() {
        // The theme is set before placing, so the first draw already uses the theme 2 images and
        // adds the lunar date.
        WidgetSettings.setThemeIndex(app(), WidgetSettings.THEME_2);
        View widget = place(Widget44Provider.class);

        assertEquals("time_1_theme2", image(widget, R.id.widgetHour02Image));
        assertEquals("pm_theme2", image(widget, R.id.widgetAPMImage));
        assertEquals(lunarDate(), text(widget, R.id.widgetChineseDateText));
    }

    @Test
    public void tappingTheTimeOpensDateSettings() {
        View widget = place(Widget44Provider.class);
        widget.findViewById(R.id.widgetTimeLayout).performClick();

        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void clock42ShowsDigitsAndTheHoursBackgroundInTheme1() {
        View widget = place(WidgetDigitalClock42.class);

        assertEquals("digital_0", image(widget, R.id.widgetDigitalClockHour01Image));
        assertEquals("digital_1", image(widget, R.id.widgetDigitalClockHour02Image));
        assertEquals("digital_" + minute() % 10, image(widget, R.id.widgetDigitalClockMinute02Image));
        assertEquals("PM", text(widget, R.id.widgetDigitalClockAPmText));
        assertEquals(date(), text(widget, R.id.widgetDigitalClockDateText));
        assertEquals(weekday(), text(widget, R.id.widgetDigitalClockWeekText));
        // getCreatedFromResId gives the resource id that the background was loaded from, which
        // shows the afternoon background was picked.
        int background = shadowOf(widget.findViewById(R.id.widgetDigitalClockLayout).getBackground()).getCreatedFromResId();
        assertEquals(R.drawable.digital_clock_bg_pm, background);
        // The 4x2 clock's own tap target is expected to open date settings like the 4x4 widget
        // does.
        widget.findViewById(R.id.widgetDigitalLayout).performClick();
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void clock42ShowsTheAmPmImageAndLunarDateInTheme2() {
        WidgetSettings.setThemeIndex(app(), WidgetSettings.THEME_2);
        View widget = place(WidgetDigitalClock42.class);

        assertEquals("digital_1_theme2", image(widget, R.id.widgetDigitalClockHour02Image));
        assertEquals("digital_pm_theme2", image(widget, R.id.widgetDigitalClockAPMImage));
        assertEquals(lunarDate(), text(widget, R.id.widgetDigitalClockChineseDateText));
    }

    @Test
    public void timeBroadcastsRedrawTheClocks() throws Exception {
        View widget44 = place(Widget44Provider.class);
        View clock42 = place(WidgetDigitalClock42.class);

        // Three minutes ahead always changes the units digit, since 3 is not a multiple of 10, so
        // a widget that was not redrawn would fail the check.
        advance(3);
        broadcast(new Intent("android.lenovo.action.TIME_TICK"));
        assertEquals("time_" + minute() % 10, image(widget44, R.id.widgetMinute02Image));
        assertEquals("digital_" + minute() % 10, image(clock42, R.id.widgetDigitalClockMinute02Image));

        // advance counts from the real time, not from the last call, so this lands three minutes
        // past the previous step.
        advance(6);
        broadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals("time_" + minute() % 10, image(widget44, R.id.widgetMinute02Image));
        assertEquals("digital_" + minute() % 10, image(clock42, R.id.widgetDigitalClockMinute02Image));

        // The zone is changed without a redraw; only the timezone broadcast should bring the hour
        // digit to 3.
        atLocalHour(15);
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals("time_3", image(widget44, R.id.widgetHour02Image));
        assertEquals("digital_3", image(clock42, R.id.widgetDigitalClockHour02Image));
    }

    @Test
    public void hoursFollowThe12Or24HourSetting() throws Exception {
        // Hour 0 in 12-hour form reads 12 AM, so the digits expected are 1 and 2 with the AM
        // image.
        atLocalHour(0);
        View widget44 = place(Widget44Provider.class);
        assertEquals("time_1", image(widget44, R.id.widgetHour01Image));
        assertEquals("time_2", image(widget44, R.id.widgetHour02Image));
        assertEquals("am", image(widget44, R.id.widgetAPMImage));

        atLocalHour(13);
        // The 24-hour setting is written before the clock is placed, so 13 shows as 1 and 3 and
        // the AM/PM text is hidden.
        Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "24");
        View clock42 = place(WidgetDigitalClock42.class);
        assertEquals("digital_1", image(clock42, R.id.widgetDigitalClockHour01Image));
        assertEquals("digital_3", image(clock42, R.id.widgetDigitalClockHour02Image));
        assertFalse(shown(clock42, R.id.widgetDigitalClockAPmText));
    }

    @Test
    public void lunarCalendarConvertsSolarDates() {
        LunarCalendar lunar = new LunarCalendar();
        // The expected values are the lunar month and day for this solar date: month 11, day 8.
        lunar.setSolarDate(2026, 12, 16);
        lunar.calculateDays();
        lunar.calculateLunarDate();
        assertEquals(11, lunar.getLunarMonth());
        assertEquals(8, lunar.getLunarDay());

        // The same object is reused, and each set-and-calculate sequence overwrites every field;
        // this date is a lunar new year's day, so month 1, day 1.
        lunar.setSolarDate(2026, 2, 17);
        lunar.calculateDays();
        lunar.calculateLunarDate();
        assertEquals(1, lunar.getLunarMonth());
        assertEquals(1, lunar.getLunarDay());
    }
}
