/*
 * Draws a home-screen digital clock widget, rebuilding its whole view tree on each update.
 * buildWidgetViews reads the theme from WidgetSettings, picks a layout, splits the current hour
 * and minute into four digit images, fills in the date and weekday text and an AM/PM marker, adds
 * a lunar date for THEME_2, and wraps the result in the widget_init container. onUpdate and the
 * time, timezone, date-format and theme broadcasts handled in onReceive all push that tree to the
 * instances of this provider. Enabling and disabling the provider registers and unregisters the
 * shared date-format monitor in WidgetSettings.
 */
package com.lenovo.android.LenovoLeWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

public class WidgetDigitalClock42 extends AppWidgetProvider {

    /**
     * Maps one decimal digit to its image for the given theme; THEME_2 uses the theme2 set and
     * every other mode the plain set, and any index outside 0 to 9 falls back to the zero image.
     */
    private static int getDigitDrawable(int index, int mode) {
        int drawableId = 0;

        if (WidgetSettings.THEME_2 == mode) {
            if (0 == index) {
                drawableId = R.drawable.digital_0_theme2;
            } else if (1 == index) {
                drawableId = R.drawable.digital_1_theme2;
            } else if (2 == index) {
                drawableId = R.drawable.digital_2_theme2;
            } else if (3 == index) {
                drawableId = R.drawable.digital_3_theme2;
            } else if (4 == index) {
                drawableId = R.drawable.digital_4_theme2;
            } else if (5 == index) {
                drawableId = R.drawable.digital_5_theme2;
            } else if (6 == index) {
                drawableId = R.drawable.digital_6_theme2;
            } else if (7 == index) {
                drawableId = R.drawable.digital_7_theme2;
            } else if (8 == index) {
                drawableId = R.drawable.digital_8_theme2;
            } else if (9 == index) {
                drawableId = R.drawable.digital_9_theme2;
            } else {
                // 0
                drawableId = R.drawable.digital_0_theme2;                
            }
        } else {
            if (0 == index) {
                drawableId = R.drawable.digital_0;
            } else if (1 == index) {
                drawableId = R.drawable.digital_1;
            } else if (2 == index) {
                drawableId = R.drawable.digital_2;
            } else if (3 == index) {
                drawableId = R.drawable.digital_3;
            } else if (4 == index) {
                drawableId = R.drawable.digital_4;
            } else if (5 == index) {
                drawableId = R.drawable.digital_5;
            } else if (6 == index) {
                drawableId = R.drawable.digital_6;
            } else if (7 == index) {
                drawableId = R.drawable.digital_7;
            } else if (8 == index) {
                drawableId = R.drawable.digital_8;
            } else if (9 == index) {
                drawableId = R.drawable.digital_9;
            } else {
                // 0
                drawableId = R.drawable.digital_0;
            }
        }

        return drawableId;
    }

    private static RemoteViews buildWidgetViews(Context context) {
        // The theme is read once here and drives the layout, the digit images, the background and
        // the extra THEME_2 fields below.
        int mode = WidgetSettings.getThemeIndex(context);

        RemoteViews views = null;
        if (WidgetSettings.THEME_2 == mode) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_digital_clock_42_theme2);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_digital_clock_42);
        }

        Time now = new Time();
        now.setToNow();
        
        // The Calendar is set from the Time's millis so that HOUR can be read in 12-hour form.
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(now.toMillis(false));
        int hour = 0;
        // In 12-hour mode Calendar.HOUR runs 0 to 11, so 0 becomes 12: at 00:30 the display shows
        // 12, and at 15:07 it shows 3.
        if (!DateFormat.is24HourFormat(context)) {  
            hour = time.get(Calendar.HOUR);
            if (0 == hour) {
                hour = 12;
            }
        } else {
            hour = time.get(Calendar.HOUR_OF_DAY);
        }

        // The hour is split into tens and units: 15 gives 1 and 5, while 3 gives 0 and 3, so a
        // single-digit hour still fills both images with a leading zero.
        int h1 = hour / 10;
        int h2 = hour % 10;

        int m1 = now.minute / 10;
        int m2 = now.minute % 10;

        // Time.weekDay counts from Sunday as 0, matching the Time day constants used in the switch
        // below.
        int dayOfWeek = now.weekDay;

        // Only THEME_1 swaps the background by time of day, and it uses the 24-hour now.hour
        // whatever the display format is.
        if (WidgetSettings.THEME_1 == mode) {
            if (now.hour >= 5 && now.hour <= 7) {
                // 5:00-7:59
                views.setInt(R.id.widgetDigitalClockLayout, "setBackgroundResource", R.drawable.digital_clock_bg_morning);
            } else if (now.hour >= 8 && now.hour <= 10) {
                // 8:00-10:59
                views.setInt(R.id.widgetDigitalClockLayout, "setBackgroundResource", R.drawable.digital_clock_bg_am);
            } else if (now.hour >= 11 && now.hour <= 12) {
                // 11:00-12:59
                views.setInt(R.id.widgetDigitalClockLayout, "setBackgroundResource", R.drawable.digital_clock_bg_midday);
            } else if (now.hour >= 13 && now.hour <= 16) {
                // 13:00-16:59
                views.setInt(R.id.widgetDigitalClockLayout, "setBackgroundResource", R.drawable.digital_clock_bg_pm);
            } else if (now.hour >= 17 && now.hour <= 19) {
                // 17:00-19:59
                views.setInt(R.id.widgetDigitalClockLayout, "setBackgroundResource", R.drawable.digital_clock_bg_dusk);
            } else {
                // 20:00-4:59
                views.setInt(R.id.widgetDigitalClockLayout, "setBackgroundResource", R.drawable.digital_clock_bg_night);
            }            
        }
        // The date text uses the device's short date format applied to a new Date, not the Time
        // captured above.
        views.setTextViewText(R.id.widgetDigitalClockDateText, DateFormat.getDateFormat(context).format(new Date()));
        String week = null;
        switch (dayOfWeek) {
            case Time.SUNDAY:
                week = context.getString(R.string.sunday);
                break;
            case Time.MONDAY:
                week = context.getString(R.string.monday);
                break;
            case Time.TUESDAY:
                week = context.getString(R.string.tuesday);
                break;
            case Time.WEDNESDAY:
                week = context.getString(R.string.wednesday);
                break;
            case Time.THURSDAY:
                week = context.getString(R.string.thursday);
                break;
            case Time.FRIDAY:
                week = context.getString(R.string.friday);
                break;
            case Time.SATURDAY:
                week = context.getString(R.string.saturday);
                break;
            // An unexpected weekday value shows the Sunday label.
            default:
                week = context.getString(R.string.sunday);
                break;
        }
        views.setTextViewText(R.id.widgetDigitalClockWeekText, week);

        views.setImageViewResource(R.id.widgetDigitalClockHour01Image, getDigitDrawable(h1, mode));
        views.setImageViewResource(R.id.widgetDigitalClockHour02Image, getDigitDrawable(h2, mode));
        
        views.setImageViewResource(R.id.widgetDigitalClockMinute01Image, getDigitDrawable(m1, mode));
        views.setImageViewResource(R.id.widgetDigitalClockMinute02Image, getDigitDrawable(m2, mode));

        // The AM/PM marker is an image in THEME_2 and text otherwise, and both are hidden with
        // GONE in 24-hour mode. Hours 12 to 23 count as PM, so noon shows PM and midnight shows
        // AM.
        if (WidgetSettings.THEME_2 == mode) {
            if (!DateFormat.is24HourFormat(context)) {
                views.setViewVisibility(R.id.widgetDigitalClockAPMImage, View.VISIBLE);
                if (now.hour > 11) {
                    views.setImageViewResource(R.id.widgetDigitalClockAPMImage, R.drawable.digital_pm_theme2);
                } else {
                    views.setImageViewResource(R.id.widgetDigitalClockAPMImage, R.drawable.digital_am_theme2);
                }
            } else {
                views.setViewVisibility(R.id.widgetDigitalClockAPMImage, View.GONE);
            }
    
            LunarCalendar lunarCalendar = new LunarCalendar();
            // Time.month is 0-based, so 1 is added to give January as 1.
            lunarCalendar.setSolarDate(now.year, now.month + 1, now.monthDay);
            lunarCalendar.calculateDays();
            lunarCalendar.calculateLunarDate();
    
            // Lunar month and day are treated as 1-based when indexing the chineseMonths and
            // chineseDays arrays, so lunar month 1 selects element 0.
            String chineseMonth = context.getResources().getStringArray(R.array.chineseMonths)[lunarCalendar.getLunarMonth() - 1];
            String chineseDay = context.getResources().getStringArray(R.array.chineseDays)[lunarCalendar.getLunarDay() - 1];
            
            views.setTextViewText(R.id.widgetDigitalClockChineseDateText, chineseMonth + chineseDay);
        } else {
            if (!DateFormat.is24HourFormat(context)) {
                views.setViewVisibility(R.id.widgetDigitalClockAPmText, View.VISIBLE);
                if (now.hour > 11) {
                    views.setTextViewText(R.id.widgetDigitalClockAPmText, "PM");
                } else {
                    views.setTextViewText(R.id.widgetDigitalClockAPmText, "AM");
                }
            } else {
                views.setViewVisibility(R.id.widgetDigitalClockAPmText, View.GONE);
            }
        }

        // Tapping the clock opens the system date settings; NEW_TASK is required because the
        // activity is started from outside an activity.
        Intent settingsIntent = new Intent();
        settingsIntent.setAction(android.provider.Settings.ACTION_DATE_SETTINGS);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent settingsPending = PendingIntent.getActivity(context, 0, settingsIntent, 0);

        views.setOnClickPendingIntent(R.id.widgetDigitalLayout, settingsPending);

        // The clock layout is placed as the only child of the widget_init container, which is what
        // gets sent to the widget host.
        RemoteViews updateView = new RemoteViews(context.getPackageName(), R.layout.widget_init);
        updateView.removeAllViews(R.id.widgetInitLayout);
        updateView.addView(R.id.widgetInitLayout, views);

        return updateView;
    }

    @Override
    public void onDisabled(Context context) {
        Log.i("WidgetDigitalClock42", "onDisabled");
        super.onDisabled(context);

        // Called when the last instance is removed; clears the shared date-format observer.
        WidgetSettings.unregisterDateFormatMonitor();
    }

    @Override
    public void onEnabled(Context context) {
        Log.i("WidgetDigitalClock42", "onEnabled");
        super.onEnabled(context);

        // Called when the first instance is added; starts the observer on the system date-format
        // setting.
        WidgetSettings.registerDateFormatMonitor(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Each of these broadcasts rebuilds the views and applies them to all instances of this
        // provider at once through its ComponentName.
        if (action.equals("android.lenovo.action.TIME_TICK")
            || action.equals(Intent.ACTION_TIMEZONE_CHANGED)
            || action.equals(Intent.ACTION_TIME_CHANGED)
            || action.equals("com.lenovo.android.LenovoLeWidget.dataFormatChanged")
            || action.equals("com.lenovo.android.LenovoLeWidget.THEME_CHANGED")) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.updateAppWidget(new ComponentName(context, WidgetDigitalClock42.class), buildWidgetViews(context));
        } else if (action.equals("com.lenovo.android.LenovoLeWidget.unregisterDataFormatChange")) {
            Log.i("WidgetDigitalClock42", "onReceive ACTION_LEWIDGET_UNREGISTER_DATE_FORMAT_CHANGED");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName widgetComponentName = new ComponentName(context, getClass());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponentName);
            if (0 < appWidgetIds.length) {
                Log.i("WidgetDigitalClock42", "onReceive registerMonitorDateFormatChange");
                WidgetSettings.registerDateFormatMonitor(context);
            }
        } else {
            // Anything else goes to the base class, which dispatches the standard widget
            // broadcasts to onUpdate, onEnabled and onDisabled.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.i("WidgetDigitalClock42", "onUpdate");
        RemoteViews updateView = buildWidgetViews(context);
        
        // A null tree is only logged; the update below still runs.
        if (null == updateView) {
            Log.e("WidgetDigitalClock42", "onUpdate updateView = null");
        }
        appWidgetManager.updateAppWidget(appWidgetIds, updateView);
        
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
