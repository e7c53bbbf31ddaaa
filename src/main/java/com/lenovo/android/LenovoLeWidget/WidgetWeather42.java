/*
 * Draws a weather widget whose content comes from WeatherHelper: THEME_2 shows a single photo
 * image, other themes an animated icon layout, and both show the weather text, city and
 * temperature. The view tree is rebuilt from scratch and pushed to all instances on
 * weather-refresh, default-city, time-tick and theme broadcasts, as well as in onUpdate.
 */
package com.lenovo.android.LenovoLeWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

public class WidgetWeather42 extends AppWidgetProvider {

    private static RemoteViews buildWeatherViews(Context context) {
        int mode = WidgetSettings.getThemeIndex(context);
        RemoteViews views = null;
        if (WidgetSettings.THEME_2 == mode) {
            views = new RemoteViews(context.getPackageName(), R.layout.weather_42_theme2);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.weather_42);
        }

        // Any exception from WeatherHelper is logged and swallowed, so the widget still updates
        // with whatever fields were set before the failure and with its tap action.
        try {
            if (WidgetSettings.THEME_2 == mode) {
                views.setImageViewResource(R.id.weatherPhotoId, WeatherHelper.getPhotoThemeDrawable(context));
            } else {
                int layoutId = WeatherHelper.getWidgetLayout(context);
    
                // Clearing the container first leaves the new icon layout as its only child.
                views.removeAllViews(R.id.weather42IconLayout);
                RemoteViews iconView = new RemoteViews(context.getPackageName(), layoutId);
    
                WeatherHelper.applyWeatherAnimation(iconView, context);
                views.addView(R.id.weather42IconLayout, iconView);
            }
    
            views.setTextViewText(R.id.widgetWeatherText, WeatherHelper.getWeatherStatus(context));
            views.setTextViewText(R.id.widgetCityNameText, WeatherHelper.getCity(context));
    
            views.setTextViewText(R.id.widgetTemperatureText, WeatherHelper.getTemperatureText(context));
        } catch (Exception e) {
            Log.e("WidgetWeather42", e.toString());
        }

        // Tapping the widget launches a fixed activity in a separate weather app, named by
        // explicit component.
        Intent startLewIntent = new Intent();
        ComponentName comp = new ComponentName("com.lenovo.android.LenovoSinaWeather", "com.lenovo.android.LenovoSinaWeather.WelcomeActivity");
        startLewIntent.setComponent(comp);
        startLewIntent.setAction(Intent.ACTION_MAIN);
        startLewIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startLewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent startLewPending = PendingIntent.getActivity(context, 0, startLewIntent, 0);
        views.setOnClickPendingIntent(R.id.weather42Layout, startLewPending);

        // As in the clock widget, the themed layout is wrapped as the only child of widget_init.
        RemoteViews updateView = new RemoteViews(context.getPackageName(), R.layout.widget_init);
        updateView.removeAllViews(R.id.widgetInitLayout);
        updateView.addView(R.id.widgetInitLayout, views);

        return updateView;
    }

    /**
     * Enable and disable only delegate; unlike the clock widget, this provider sets up no monitor.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // These four actions rebuild the views and apply them to every instance at once; all other
        // actions go to the base class.
        if (action.equals("com.lenovo.android.LenovoSinaWeather.refreshed")
            || action.equals("com.lenovo.android.LenovoSinaWeather.defCityChanged")
            || action.equals("android.lenovo.action.TIME_TICK")
            || action.equals("com.lenovo.android.LenovoLeWidget.THEME_CHANGED")) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.updateAppWidget(new ComponentName(context, WidgetWeather42.class), buildWeatherViews(context));
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Rebuilds once and applies the same tree to each requested id.
        appWidgetManager.updateAppWidget(appWidgetIds, buildWeatherViews(context));
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
