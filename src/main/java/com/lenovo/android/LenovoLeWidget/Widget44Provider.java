/*
 * Renders a home-screen widget that combines weather, a clock drawn with digit images, the date,
 * the weekday, an optional lunar date and four app-shortcut leaves. Every refresh path, onUpdate
 * and the broadcasts handled in onReceive, calls buildRemoteViews. It reads the stored theme and
 * weather data, builds the whole view tree from scratch and wraps it in the widget_init container.
 * bindLotusLeaf wires each leaf either to a launch broadcast handled by StartLotusActivityReceiver
 * or, when its shortcut cannot be resolved, to AppPicker. onEnabled and onDisabled tie the
 * date-format monitor to the first and last widget instance.
 */
package com.lenovo.android.LenovoLeWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

public class Widget44Provider extends AppWidgetProvider {

    /**
     * Maps a temperature digit 0–9 to its drawable; any other value falls back to temp_0.
     */
    private static int getDigitImage(int digit) {
        if (0 == digit) {
            return R.drawable.temp_0;
        } else if (1 == digit) {
            return R.drawable.temp_1;
        } else if (2 == digit) {
            return R.drawable.temp_2;
        } else if (3 == digit) {
            return R.drawable.temp_3;
        } else if (4 == digit) {
            return R.drawable.temp_4;
        } else if (5 == digit) {
            return R.drawable.temp_5;
        } else if (6 == digit) {
            return R.drawable.temp_6;
        } else if (7 == digit) {
            return R.drawable.temp_7;
        } else if (8 == digit) {
            return R.drawable.temp_8;
        } else if (9 == digit) {
            return R.drawable.temp_9;
        } else {
            return R.drawable.temp_0;
        }
    }
    
    /**
     * Same digit mapping for the clock: the theme2 images are used only for THEME_2, the plain set
     * for every other theme value, and out-of-range digits show zero.
     */
    private static int getTimeDigitImage(int theme, int digit) {
        int resId;
        if(WidgetSettings.THEME_2 == theme){
            switch (digit) {
            case 0:
                resId = R.drawable.time_0_theme2;
                break;
            case 1:
                resId = R.drawable.time_1_theme2;
                break;
            case 2:
                resId = R.drawable.time_2_theme2;
                break;
            case 3:
                resId = R.drawable.time_3_theme2;
                break;
            case 4:
                resId = R.drawable.time_4_theme2;
                break;
            case 5:
                resId = R.drawable.time_5_theme2;
                break;
            case 6:
                resId = R.drawable.time_6_theme2;
                break;
            case 7:
                resId = R.drawable.time_7_theme2;
                break;
            case 8:
                resId = R.drawable.time_8_theme2;
                break;
            case 9:
                resId = R.drawable.time_9_theme2;
                break;
            default:
                resId = R.drawable.time_0_theme2;
                break;
            }
        }else{
            switch (digit) {
            case 0:
                resId = R.drawable.time_0;
                break;
            case 1:
                resId = R.drawable.time_1;
                break;
            case 2:
                resId = R.drawable.time_2;
                break;
            case 3:
                resId = R.drawable.time_3;
                break;
            case 4:
                resId = R.drawable.time_4;
                break;
            case 5:
                resId = R.drawable.time_5;
                break;
            case 6:
                resId = R.drawable.time_6;
                break;
            case 7:
                resId = R.drawable.time_7;
                break;
            case 8:
                resId = R.drawable.time_8;
                break;
            case 9:
                resId = R.drawable.time_9;
                break;
            default:
                resId = R.drawable.time_0;
                break;
            }
        } 
        return resId;
    }

    /**
     * Builds the complete widget content from current settings. The weather section sits in a try,
     * so a bad weather value leaves those views partly set while the clock, date and leaves are
     * still filled.
     */
    private static RemoteViews buildRemoteViews(Context context) {
        RemoteViews views;
        // The theme read here picks the layout and is passed to every themed lookup below, so all
        // parts of one build agree on the theme.
        int theme = WidgetSettings.getThemeIndex(context);
        if(WidgetSettings.THEME_2 == theme)
            views = new RemoteViews(context.getPackageName(), R.layout.widget44_theme2);
        else
            views = new RemoteViews(context.getPackageName(), R.layout.widget44);
        
        try {
            // update weather widget
            String tempLStr;
            String tempHStr;
            views.setTextViewText(R.id.widgetWeatherText, WeatherHelper.getWeatherStatus(context));
            views.setTextViewText(R.id.widgetCityNameText, WeatherHelper.getCity(context));
            // THEME_2 shows the temperature as text beside a large weather image; the other themes
            // compose each temperature from sign and digit images.
            if(WidgetSettings.THEME_2 == theme){
                // change weather image and temperature
                views.setTextViewText(R.id.widgetTemperatureText, WeatherHelper.getTemperatureText(context));
                views.setImageViewResource(R.id.widgetWeatherImage, WeatherHelper.getBigThemeDrawable(context));
            }else{            
                tempLStr = WeatherHelper.getSecondTemperature(context);
                tempHStr = WeatherHelper.getFirstTemperature(context);
                Log.d("lewidget44", "tempLStr = " + tempLStr);
                Log.d("lewidget44", "tempHStr = " + tempHStr);
                
                // The separator image between the two values shows only when both exist; the whole
                // temperature block shows when at least one does.
                if (tempLStr.length() > 0 && tempHStr.length() > 0) {
                    views.setViewVisibility(R.id.widgetTemperatureToImage, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.widgetTemperatureToImage, View.GONE);
                }            
                if (tempLStr.length() > 0 || tempHStr.length() > 0) {
                    views.setViewVisibility(R.id.widgetTemperatureLayout, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.widgetTemperatureLayout, View.GONE);
                }
                if (tempLStr.length() > 0) {
                    views.setViewVisibility(R.id.widgetTemperatureLLayout, View.VISIBLE);
                    // Integer.parseInt throws on non-numeric text; the catch below logs it and
                    // skips the rest of the weather section.
                    int tempL = Integer.parseInt(tempLStr);
                    Log.d("lewidget44", "tempL = " + tempL);
                    if (tempL < 0) {
                        views.setViewVisibility(R.id.widgetTemperatureLSignImage, View.VISIBLE);
                    } else {
                        views.setViewVisibility(R.id.widgetTemperatureLSignImage, View.GONE);
                    }                
                    tempL = Math.abs(tempL);
                    // Example: "-7" shows the minus sign, hides the tens image because 7/10 is 0,
                    // and shows temp_7; "-15" shows the sign, tens 1 and ones 5.
                    if (tempL / 10 > 0) {
                        views.setViewVisibility(R.id.widgetTemperatureL01Image, View.VISIBLE);
                        views.setImageViewResource(R.id.widgetTemperatureL01Image, getDigitImage(tempL / 10));
                    } else {
                        views.setViewVisibility(R.id.widgetTemperatureL01Image, View.GONE);
                    }
                    views.setImageViewResource(R.id.widgetTemperatureL02Image, getDigitImage(tempL % 10));
                } else {
                    views.setViewVisibility(R.id.widgetTemperatureLLayout, View.GONE);
                }
                // Same composition for the first temperature; for example "23" hides the sign and
                // shows tens 2 and ones 3.
                if (tempHStr.length() > 0) {
                    views.setViewVisibility(R.id.widgetTemperatureHLayout, View.VISIBLE);
                    int tempH = Integer.parseInt(tempHStr);
                    Log.d("lewidget44", "tempH = " + tempH);
                    if (tempH < 0) {
                        views.setViewVisibility(R.id.widgetTemperatureHSignImage, View.VISIBLE);
                    } else {
                        views.setViewVisibility(R.id.widgetTemperatureHSignImage, View.GONE);
                    }                
                    tempH = Math.abs(tempH);
                    if (tempH / 10 > 0) {
                        views.setViewVisibility(R.id.widgetTemperatureH01Image, View.VISIBLE);
                        views.setImageViewResource(R.id.widgetTemperatureH01Image, getDigitImage(tempH / 10));
                    } else {
                        views.setViewVisibility(R.id.widgetTemperatureH01Image, View.GONE);
                    }
                    views.setImageViewResource(R.id.widgetTemperatureH02Image, getDigitImage(tempH % 10));
                } else {
                    views.setViewVisibility(R.id.widgetTemperatureHLayout, View.GONE);
                }
            }
            // The animation view is configured only for THEME_1; RemoteViews calls the named
            // setters on the view by reflection when the widget is applied.
            if(WidgetSettings.THEME_1 == theme){
                int weatherAnimationType = WeatherHelper.getWeatherIndex(context);            
                views.setInt(R.id.WeatherAnimationView, "setWeatherDelay", 500);
                views.setInt(R.id.WeatherAnimationView, "setWeatherInterval", 200000);
                views.setInt(R.id.WeatherAnimationView, "setWeatherType", weatherAnimationType);
                
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // The animation is started only while the screen is on; otherwise this build sends
                // no startRun.
                if(powerManager.isScreenOn()){
                    views.setBoolean(R.id.WeatherAnimationView, "startRun",true);
                }
            }
        } catch (Exception ex) {
            Log.e("lewidget44", ex.toString());
        }
       
        // Tapping the weather area opens the weather app's launcher activity in a new task.
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.lenovo.android.LenovoSinaWeather", "com.lenovo.android.LenovoSinaWeather.WelcomeActivity");
        intent.setComponent(cn);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent activity = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widgetWeatherLayout, activity);
        
        // update time widget
        intent = new Intent();
        // Tapping the time area opens the system date settings; request code 0 is reused, but the
        // intent differs from the weather one, so the two PendingIntents stay separate.
        intent.setAction(Settings.ACTION_DATE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        activity = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widgetTimeLayout, activity);
        
        Time currTime = new Time();
        int currHourTens;
        int currHourOnes;
        int currMinuteTens;
        int currMinuteOnes;
        int currWeekday;
        currTime.setToNow();
        // The hour comes from a Calendar set to the same instant as currTime, so hour, minutes and
        // weekday all describe one moment.
        boolean is24h = DateFormat.is24HourFormat(context);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currTime.toMillis(false));
        int calHour;
        if (false == is24h) {
            // 12 hours format
            calHour = cal.get(Calendar.HOUR);
            // Calendar.HOUR runs 0–11, so midnight and noon become 12; for example 13:05 gives
            // HOUR 1, which splits into tens 0 and ones 1.
            if (0 == calHour) {
                calHour = 12;
            }
        } else {
            // 24 hours format
            calHour = cal.get(Calendar.HOUR_OF_DAY);
        }
        // Tens and ones are split for the digit images; a 24-hour value of 9 gives 0 and 9.
        currHourTens = calHour / 10;
        currHourOnes = calHour % 10;
        currMinuteTens = currTime.minute / 10;
        currMinuteOnes = currTime.minute % 10;
        currWeekday = currTime.weekDay;
        // The date text uses the user's date format, applied to a fresh Date rather than to
        // currTime.
        String dateFormatString = DateFormat.getDateFormat(context).format(new Date());
        views.setTextViewText(R.id.widgetDateText, dateFormatString);            
        // update weekday
        String weekday;
        switch (currWeekday)
        {
        // The default branch shares the Sunday case, so an unexpected weekday value still gets a
        // label.
        default:
        case Time.SUNDAY:
            weekday = context.getString(R.string.sunday);
            break;
        case Time.MONDAY:
            weekday = context.getString(R.string.monday);
            break;
        case Time.TUESDAY:
            weekday = context.getString(R.string.tuesday);
            break;
        case Time.WEDNESDAY:
            weekday = context.getString(R.string.wednesday);
            break;
        case Time.THURSDAY:
            weekday = context.getString(R.string.thursday);
            break;
        case Time.FRIDAY:
            weekday = context.getString(R.string.friday);
            break;
        case Time.SATURDAY:
            weekday = context.getString(R.string.saturday);
            break;
        }
        views.setTextViewText(R.id.widgetWeekText, weekday);
        
        
        // The hour tens image is made visible on every build, so a leading zero is drawn, e.g. 1
        // o'clock shows as 01.
        views.setViewVisibility(R.id.widgetHour01Image, View.VISIBLE);
        views.setImageViewResource(R.id.widgetHour01Image, getTimeDigitImage(theme, currHourTens));
        views.setImageViewResource(R.id.widgetHour02Image, getTimeDigitImage(theme, currHourOnes));
        views.setImageViewResource(R.id.widgetMinute01Image, getTimeDigitImage(theme, currMinuteTens));
        views.setImageViewResource(R.id.widgetMinute02Image, getTimeDigitImage(theme, currMinuteOnes));
        
        int amImg;
        int pmImg;
        if (WidgetSettings.THEME_2 == theme){
            amImg = R.drawable.am_theme2;
            pmImg = R.drawable.pm_theme2;
        }else{
            amImg = R.drawable.am;
            pmImg = R.drawable.pm;
        }
        // The AM/PM image appears only in 12-hour mode and is chosen from the 24-hour field: hours
        // 12–23 give PM, 0–11 give AM.
        if (false == DateFormat.is24HourFormat(context)) {
            views.setViewVisibility(R.id.widgetAPMImage, View.VISIBLE);
            if (currTime.hour > 11) {
                views.setImageViewResource(R.id.widgetAPMImage, pmImg);
            } else {
                views.setImageViewResource(R.id.widgetAPMImage, amImg);
            }
        } else {
            views.setViewVisibility(R.id.widgetAPMImage, View.GONE);
        }
        
        // lunar date is only shown by the second theme
        if(WidgetSettings.THEME_2 == theme){
            LunarCalendar lunarCalendar = new LunarCalendar();
            // Time.month is zero-based, so one is added to pass a calendar month.
            lunarCalendar.setSolarDate(currTime.year, currTime.month + 1, currTime.monthDay);
            lunarCalendar.calculateDays();
            lunarCalendar.calculateLunarDate();
            String [] chinesemonth = context.getResources().getStringArray(R.array.chineseMonths);
            String [] chineseday = context.getResources().getStringArray(R.array.chineseDays);
            // The lunar month and day are one-based, so one is subtracted from each to index the
            // name arrays.
            String str = chinesemonth[lunarCalendar.getLunarMonth() - 1] + chineseday[lunarCalendar.getLunarDay() - 1];
            views.setTextViewText(R.id.widgetChineseDateText, str);            
        }
        
        // update 4 leaves
        bindLotusLeaf(context, views, 0, R.id.lotusLeafLeftUpButton, R.id.lotusLeafLeftUpImageView,
                R.id.lotusLeafLeftUpTextView);
        // Leaves are indexed 0–3 in the order left-up, right-up, left-down, right-down; the index
        // keys both the stored shortcut and the leaf's broadcast extra.
        bindLotusLeaf(context, views, 1, R.id.lotusLeafRightUpButton, R.id.lotusLeafRightUpImageView,
                R.id.lotusLeafRightUpTextView);
        bindLotusLeaf(context, views, 2, R.id.lotusLeafLeftDownButton, R.id.lotusLeafLeftDownImageView,
                R.id.lotusLeafLeftDownTextView);
        bindLotusLeaf(context, views, 3, R.id.lotusLeafRightDownButton, R.id.lotusLeafRightDownImageView,
                R.id.lotusLeafRightDownTextView);
        
        // The container is cleared before the themed layout is added as its child, so each update
        // replaces the content rather than appending to it.
        RemoteViews updateView = new RemoteViews(context.getPackageName(), R.layout.widget_init);
        updateView.removeAllViews(R.id.widgetInitLayout);
        updateView.addView(R.id.widgetInitLayout, views);
        return updateView;
    }

    /**
     * Fills one leaf from its saved shortcut; any exception along the way, such as no saved
     * shortcut or an activity that is no longer installed, switches the leaf to the add button
     * instead.
     */
    private static void bindLotusLeaf(Context context, RemoteViews views, int index, int buttonId, int imageId,
            int labelId) {
        try {
            ShortcutTarget shortcut = WidgetSettings.loadShortcut(context, index);
            PackageManager pm = context.getPackageManager();
            ComponentName cn = new ComponentName(shortcut.packageName, shortcut.className);
            ActivityInfo actInfo = pm.getActivityInfo(cn, 0);
            
            views.setTextViewText(labelId, actInfo.loadLabel(pm));
            
            // lookupThemeIcon returns -1 when no themed icon applies; the app's own icon is then
            // drawn into a bitmap at its intrinsic size, because RemoteViews carries a bitmap
            // rather than a Drawable.
            int themeIcon = WidgetSettings.lookupThemeIcon(shortcut, WidgetSettings.getThemeIndex(context));
            if (-1 == themeIcon) {
                Drawable icon = actInfo.loadIcon(pm);
                Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                icon.draw(new Canvas(bitmap));
                views.setImageViewBitmap(imageId, bitmap); 
            } else {
                views.setImageViewResource(imageId, themeIcon);
            }
            
            Intent intent = new Intent("com.lenovo.android.LenovoLeWidget.startActivity");
            Bundle extra = new Bundle();
            extra.putInt("KEY_LOTUS_INDEX", index); 
            intent.putExtras(extra);
            
            // The leaf index serves as the request code. The four intents differ only in their
            // extras, which PendingIntent matching ignores, so a shared code with
            // FLAG_UPDATE_CURRENT would make every leaf send the last index.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(buttonId, broadcast);
        }
        catch (Exception ex) {
            Log.e("lewidget44", ex.toString());
            
            views.setImageViewResource(imageId, R.drawable.add_icon);
            views.setTextViewText(labelId, context.getString(R.string.add));
            
            // The picker action ends with the leaf index, which AppPicker reads to choose its pick
            // mode; because the actions differ, these PendingIntents stay separate despite sharing
            // request code 0.
            Intent intent = new Intent(context, AppPicker.class);
            intent.setAction("PREF_DEF_PACKAGE_NAME_" + Integer.toString(index));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            
            PendingIntent activity = PendingIntent.getActivity(context, 0, intent, 0);
            views.setOnClickPendingIntent(buttonId, activity);
        }
    }

    @Override
    public void onDisabled(Context context) {
        Log.i("lewidget44", "onDisabled");
        super.onDisabled(context);

        WidgetSettings.unregisterDateFormatMonitor();
    }

    @Override
    public void onEnabled(Context context) {
        Log.i("lewidget44", "onEnabled");
        super.onEnabled(context);

        WidgetSettings.registerDateFormatMonitor(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Weather, clock, time-zone, date-format and leaf-preference broadcasts all trigger a full
        // rebuild; updating by ComponentName pushes the same views to every instance of this
        // provider.
        if (action.equals("com.lenovo.android.LenovoSinaWeather.refreshed")
            || action.equals("com.lenovo.android.LenovoSinaWeather.defCityChanged")
            || action.equals("android.lenovo.action.TIME_TICK")
            || action.equals(Intent.ACTION_TIMEZONE_CHANGED)
            || action.equals(Intent.ACTION_TIME_CHANGED)
            || action.equals("com.lenovo.android.LenovoLeWidget.dataFormatChanged")
            || action.equals("com.lenovo.android.LenovoLeWidget.prefDefPackageChanged")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, Widget44Provider.class);
            appWidgetManager.updateAppWidget(cn, buildRemoteViews(context));
        } else if (action.equals("com.lenovo.android.LenovoLeWidget.unregisterDataFormatChange")) {
            Log.i("lewidget44", "onReceive ACTION_LEWIDGET_UNREGISTER_DATE_FORMAT_CHANGED");

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, getClass());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);
            if (appWidgetIds.length > 0) {
                Log.i("lewidget44", "onReceive registerMonitorDateFormatChange");
                WidgetSettings.registerDateFormatMonitor(context);
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED) || action.equals(Intent.ACTION_PACKAGE_REPLACED) || action.equals(Intent.ACTION_PACKAGE_ADDED)
                || action.equals(Intent.ACTION_PACKAGE_CHANGED) || action.equals(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE) || action.equals(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE)
                || action.equals("com.lenovo.android.LenovoLeWidget.THEME_CHANGED")) {
            Log.i("lewidget44", "onReceive " + action);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, Widget44Provider.class);
            appWidgetManager.updateAppWidget(cn, buildRemoteViews(context));
        } else {
            // Other actions go to the base class, which dispatches the standard update, enable,
            // disable and delete callbacks.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.i("lewidget44", "onUpdate");
        // The same views go to every id passed in, since the content does not depend on the widget
        // id.
        RemoteViews updateView = buildRemoteViews(context);
        if (null == updateView)
        {
            Log.e("lewidget44", "onUpdate updateView = null" );
        }
        appWidgetManager.updateAppWidget(appWidgetIds, updateView);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
