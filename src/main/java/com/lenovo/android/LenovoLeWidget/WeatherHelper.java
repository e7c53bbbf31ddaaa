/*
 * Reads today's weather for one city from a weather content provider and turns it into text,
 * drawable and layout ids, and animation settings for a widget's RemoteViews. Each reader looks up
 * the city index in system settings, queries that city's row and uses its values only when the
 * row's date is today, otherwise returning a placeholder. The numeric icon code from
 * getWeatherIcon is mapped by separate switches in the drawable, layout, index and animation
 * methods. Every reader opens its own cursor, so consecutive calls may see different data or fall
 * on different sides of EVENING_HOUR.
 */
package com.lenovo.android.LenovoLeWidget;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.RemoteViews;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class WeatherHelper {
	
	/**
	 * uri to get data
	 */
	private static final Uri cityIndexUri = Uri
	.parse("content://com.lenovo.ContentProvider.sinaWeather/weatherConditions/cityIndex/");
	/**
	 * get today's weather status.
	 */
	public static String getWeatherStatus(Context context) {
		Calendar calendar;
		Uri cityUri;
		int cityIndex = 0;
		// A single space is returned when nothing is read, unlike the empty string from
		// getFirstTemperature and getSecondTemperature.
		String weather = " ";
		String where = null;
		String[] columns = {"status1","status2","date"};
		// The city index is read from a system setting, defaults to 0 when the setting is absent,
		// and is appended to cityIndexUri as the last path segment.
		cityIndex = Settings.System.getInt(context.getContentResolver(), "WEATHER_SETTING_DEF_CITY_PEF_INDEX", 0);
		cityUri = ContentUris.withAppendedId(cityIndexUri, cityIndex);
		Cursor c = context.getContentResolver().query(cityUri, columns, where, null, null);
		// An empty cursor, or none when the weather app is absent, leaves the " " default in place.
		if (c != null && c.moveToFirst()) {
			// Only the first row is read; a row dated another day gives the default even if it
			// holds status values.
			boolean isToday = isToday(c.getString(c.getColumnIndex("date")));
			calendar = Calendar.getInstance();
			if (isToday) {
				// From EVENING_HOUR onward status2 is used, before it status1. For example, 17:59
				// reads status1 and 18:00 reads status2.
				if (calendar.get(Calendar.HOUR_OF_DAY) >= EVENING_HOUR) {
					weather = c.getString(c.getColumnIndex("status2"));
				} else {
					weather = c.getString(c.getColumnIndex("status1"));
				}
			}
		}
		// The cursor is closed on every normal path, including when the row was not today.
		if (c != null) c.close();
		return weather;
	}

	public static void applyWeatherAnimation(RemoteViews views,Context context)
	{
		// -1 marks codes with no animation; for those, including the 0 that getWeatherIcon returns
		// when no row is read, views is left unchanged.
		int weatherAnimType=-1;
		switch (getWeatherIcon(context)) {
		case 3:
			weatherAnimType=12;
			break;
		case 4:
			weatherAnimType=13;
			break;
		case 6:
			weatherAnimType=14;
			break;
		case 7:
		case 8:
			weatherAnimType=15;
			break;
		case 27:
		case 28:
		case 29:
		case 37:
		case 38:
			weatherAnimType=17;
			break;
		case 33:
		case 34:
		case 35:
		case 36:
			weatherAnimType=16;
			break;
		default:
			break;
		}
		if (weatherAnimType!=-1) {
			// These calls are recorded in views and invoked by method name on the
			// WeatherAnimationViewBig view when the RemoteViews are applied.
			views.setInt(R.id.WeatherAnimationViewBig, "setWeatherDelay", 500);
			views.setInt(R.id.WeatherAnimationViewBig, "setWeatherInterval", 200000);
			views.setInt(R.id.WeatherAnimationViewBig, "setWeatherType", weatherAnimType);
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// startRun is set only while the screen is on; with the screen off the view still gets
			// its delay, interval and type but no start call.
			if (pm.isScreenOn()) {
				views.setBoolean(R.id.WeatherAnimationViewBig, "startRun", true); 
			}
		}
		
	}
	/**
	 * Parses a yyyy-MM-dd string and compares it with the current local day; null, empty or
	 * unparsable input gives false.
	 */
	private static boolean isToday(String date) {
		if (date == null || date.isEmpty()) {
			return false;
		}
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dateReturn = formatter.parse(date);
			// Date.getYear counts from 1900, hence the offset; Date.getMonth and Calendar.MONTH
			// both count January as 0, so months compare directly.
			if (calendar.get(Calendar.YEAR) == 1900+dateReturn.getYear() &&
					calendar.get(Calendar.MONTH) == dateReturn.getMonth()&&
					calendar.get(Calendar.DAY_OF_MONTH) == dateReturn.getDate()	) {
				return true;
			}else {
				return false;
			}
		} catch (ParseException e)
		{
			return false;
		}
		
	}
	public static int getBigThemeDrawable(Context context) {
		// The provider is queried before the theme check, so the query runs even when the theme
		// makes the code irrelevant.
		int iconIndex = getWeatherIcon(context);
		// Codes are mapped only when the theme index equals WidgetSettings.THEME_2; any other
		// theme gets the fallback below.
		if (WidgetSettings.THEME_2 == WidgetSettings.getThemeIndex(context)) {
			switch (iconIndex) {
		case 2:
			return R.drawable.qing_b_theme2;
		case 3:
			return R.drawable.duoyun_b_theme2;
		case 4:
			return R.drawable.yin_b_theme2;
		case 5:
			return R.drawable.youyu_b_theme2;
		case 6:
			return R.drawable.leizhenyu_b_theme2;
		case 7:
		case 8:
			return R.drawable.leizhenyubanyoubingbao_b_theme2;
		case 9:
			return R.drawable.yujiaxue_b_theme2;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
			return R.drawable.youyu_b_theme2;
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
			return R.drawable.youxue_b_theme2;
		case 27:
		case 28:
		case 29:
			return R.drawable.wu_b_theme2;
		case 30:
		case 31:
			return R.drawable.youyu_b_theme2;
		case 32:
			return R.drawable.bingbao_b_theme2;
		case 33:
			return R.drawable.shachenbao_b_theme2;
		case 34:
			return R.drawable.fuchen_b_theme2;
		case 35:
			return R.drawable.yangsha_b_theme2;
		case 36:
			return R.drawable.shachenbao_b_theme2;
		case 37:
			return R.drawable.mai_b_theme2;
		case 38:
			return R.drawable.yan_b_theme2;
		default:
			break;
			}
		}
		// Reached for other themes and for codes outside 2 to 38, including 0 when no row for
		// today was read.
		return R.drawable.duoyun_b_theme2;
	}
	/**
	 * Uses the same code groups as the THEME_2 branch of getBigThemeDrawable, but applies them
	 * whatever the theme, with duoyun_photo_theme2 as the default.
	 */
	public static int getPhotoThemeDrawable(Context context) {
		switch (getWeatherIcon(context)) {
		case 2:
			return R.drawable.qing_photo_theme2;
		case 3:
			return R.drawable.duoyun_photo_theme2;
		case 4:
			return R.drawable.yin_photo_theme2;
		case 5:
			return R.drawable.youyu_photo_theme2;
		case 6:
			return R.drawable.leizhenyu_photo_theme2;
		case 7:
		case 8:
			return R.drawable.leizhenyubanyoubingbao_photo_theme2;
		case 9:
			return R.drawable.yujiaxue_photo_theme2;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
			return R.drawable.youyu_photo_theme2;
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
			return R.drawable.youxue_photo_theme2;
		case 27:
		case 28:
		case 29:
			return R.drawable.wu_photo_theme2;
		case 30:
		case 31:
			return R.drawable.youyu_photo_theme2;
		case 32:
			return R.drawable.bingbao_photo_theme2;
		case 33:
			return R.drawable.shachenbao_photo_theme2;
		case 34:
			return R.drawable.fuchen_photo_theme2;
		case 35:
			return R.drawable.yangsha_photo_theme2;
		case 36:
			return R.drawable.shachenbao_photo_theme2;
		case 37:
			return R.drawable.mai_photo_theme2;
		case 38:
			return R.drawable.yan_photo_theme2;

		default:
			return R.drawable.duoyun_photo_theme2;
		}
	}
	
	/**
	 * get widget layout
	 * 
	 * @return the layout resource matching the current weather
	 */
	public static int getWidgetLayout(Context context) {
		// The default covers code 0 and any code not listed, and matches what code 3 selects.
		int layoutRes = R.layout.weather_widget_duoyun;
		switch (getWeatherIcon(context)) {
		case 2:
			layoutRes = R.layout.weather_widget_qing;
			break;
		case 3:
			layoutRes = R.layout.weather_widget_duoyun;
			break;
		case 4:
			layoutRes = R.layout.weather_widget_yin;
			break;
		case 5:
			layoutRes = R.layout.weather_widget_youyu;
			break;
		case 6:
			layoutRes = R.layout.weather_widget_leizhenyu;
			break;
		case 7:
		case 8:
			layoutRes = R.layout.weather_widget_leizhenyubanyoubingbao;
			break;
		case 9:
			layoutRes = R.layout.weather_widget_yujiaxue;
			break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
			layoutRes = R.layout.weather_widget_youyu;
			break;
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
			layoutRes = R.layout.weather_widget_youxue;
			break;
		case 27:
		case 28:
		case 29:
		// Here 37 and 38 share the layout of 27 to 29, while getWeatherIndex gives them their own
		// index, 11.
		case 37:
		case 38:
			layoutRes = R.layout.weather_widget_wu;
			break;
		case 30:
		case 31:
			layoutRes = R.layout.weather_widget_youyu;
			break;
		case 32:
			layoutRes = R.layout.weather_widget_bingbao;
			break;
		case 33:
		case 34:
		case 35:
		case 36:
			layoutRes = R.layout.weather_widget_shachenbao;
			break;
		default:
			break;
		}
		return layoutRes;
	}
	/**
	 * Maps the current weather icon code to a weather type index.
	 * @param context
	 * @return the weather type index
	 */
	public static int getWeatherIndex(Context context) {
		// Defaults to 1, the same index as code 3, so a missing or stale row cannot be told apart
		// from code 3 by the result.
		int index = 1;
		switch (getWeatherIcon(context)) {
		case 2:
			index = 0;
			break;
		case 3:
			index = 1;
			break;
		case 4:
			index = 2;
			break;
		case 5:
			index = 3;
			break;
		case 6:
			index = 6;
			break;
		case 7:
		case 8:
			index = 7;
			break;
		case 9:
			index = 5;
			break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
			index = 3;
			break;
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
			index = 4;
			break;
		case 27:
		case 28:
		case 29:
			index = 9;
			break;
		case 30:
		case 31:
			index = 3;
			break;
		case 32:
			index = 8;
			break;
		case 33:
		case 34:
		case 35:
		case 36:
			index = 10;
			break;
		case 37:
		case 38:
			index = 11;
			break;
		default:
			break;
		}
		return index;
	}
	/**
	 * Compared with Calendar.HOUR_OF_DAY, a 0 to 23 clock, so hours 18 to 23 select the second
	 * column of each pair.
	 */
	private static final int EVENING_HOUR = 18;

	/**
	 * 
	 * @return String today's temperature; shows "low/high" when a second
	 *         temperature is present, otherwise only the first one.
	 */
	public static String getTemperatureText(Context context) {
		Uri cityUri;
		int cityIndex = 0;
		// A single space is returned when no row for today is read.
		String temperatureText = " ";
		String where = null;
		String[] columns = {"temperature1","temperature2","date"};
		cityIndex = Settings.System.getInt(context.getContentResolver(), "WEATHER_SETTING_DEF_CITY_PEF_INDEX", 0);
		cityUri = ContentUris.withAppendedId(cityIndexUri, cityIndex);
		Cursor c = context.getContentResolver().query(cityUri, columns, where, null, null);
		if (c != null && c.moveToFirst()) {
			boolean isToday = isToday(c.getString(c.getColumnIndex("date")));		
			if(isToday){
				String lowTemp = c.getString(c.getColumnIndex("temperature2"));
				String highTemp = c.getString(c.getColumnIndex("temperature1"));
				// temperature2 is treated as the low value and temperature1 as the high one, and
				// an empty temperature2 shows only the high. For example, temperature2 12 and
				// temperature1 20 give 12, the celsiur text, a slash, 20 and the celsiur text
				// again.
				if (lowTemp.length() == 0) {
					temperatureText = highTemp + context.getString(R.string.celsiur);
				} else {
					temperatureText = lowTemp + context.getString(R.string.celsiur)
					 + "/" + highTemp + context.getString(R.string.celsiur);
				}
			}
		}
		if (c != null) c.close();
		return temperatureText;
	}
	public static String getSecondTemperature(Context context) {
		Uri cityUri;
		int cityIndex = 0;
		// Returns an empty string, not a space, when no row for today is read; a row for today may
		// also hold an empty value, which getTemperatureText treats as having no second
		// temperature.
		String temperature2 = "";
		String where = null;
		String[] columns = {"temperature2","date"};
		cityIndex = Settings.System.getInt(context.getContentResolver(), "WEATHER_SETTING_DEF_CITY_PEF_INDEX", 0);
		cityUri = ContentUris.withAppendedId(cityIndexUri, cityIndex);
		Cursor c = context.getContentResolver().query(cityUri, columns, where, null, null);
		if (c != null && c.moveToFirst()) {
			boolean isToday = isToday(c.getString(c.getColumnIndex("date")));		
			if(isToday){
				temperature2 = c.getString(c.getColumnIndex("temperature2"));
			}
		}
		if (c != null) c.close();
		return temperature2;
	}
	public static String getFirstTemperature(Context context) {
		Uri cityUri;
		int cityIndex = 0;
		// Like getSecondTemperature, starts empty rather than as a space.
		String temperature1 = "";
		String where = null;
		String[] columns = {"temperature1","date"};
		cityIndex = Settings.System.getInt(context.getContentResolver(), "WEATHER_SETTING_DEF_CITY_PEF_INDEX", 0);
		cityUri = ContentUris.withAppendedId(cityIndexUri, cityIndex);
		Cursor c = context.getContentResolver().query(cityUri, columns, where, null, null);
		if (c != null && c.moveToFirst()) {
			boolean isToday = isToday(c.getString(c.getColumnIndex("date")));		
			if(isToday){
				temperature1 = c.getString(c.getColumnIndex("temperature1"));
			}
		}
		if (c != null) c.close();
		return temperature1;
	}

	public static String getCity(Context context) {
		Uri cityUri;
		int cityIndex = 0;
		// Only a row dated today is used, so a city name from an older row is never returned.
		String city = " ";
		String where = null;
		String[] columns = {"city","date"};
		cityIndex = Settings.System.getInt(context.getContentResolver(), "WEATHER_SETTING_DEF_CITY_PEF_INDEX", 0);
		cityUri = ContentUris.withAppendedId(cityIndexUri, cityIndex);
		Cursor c = context.getContentResolver().query(cityUri, columns, where, null, null);
		if (c != null && c.moveToFirst()) {
			boolean isToday = isToday(c.getString(c.getColumnIndex("date")));		
			if(isToday){
				city = c.getString(c.getColumnIndex("city"));
			}
		}
		if (c != null) c.close();
		return city;
	}

	/**
	 * Returns today's numeric icon code, reading icon1 before EVENING_HOUR and icon2 from then on,
	 * like the status columns in getWeatherStatus. The code stays 0 when the cursor is null or
	 * empty or the row is not today; 0 matches no case in the mapping switches, so each of them
	 * falls to its default.
	 */
	private static int getWeatherIcon(Context context) {
		Calendar calendar;
		Uri cityUri;
		int cityIndex = 0;
		int icon = 0;
		String where = null;
		String[] columns = {"icon1","icon2","date"};
		cityIndex = Settings.System.getInt(context.getContentResolver(), "WEATHER_SETTING_DEF_CITY_PEF_INDEX", 0);
		cityUri = ContentUris.withAppendedId(cityIndexUri, cityIndex);
		Cursor c = context.getContentResolver().query(cityUri, columns, where, null, null);
		if (c != null && c.moveToFirst()) {
			boolean isToday = isToday(c.getString(c.getColumnIndex("date")));
			calendar = Calendar.getInstance();
			if (isToday) {
				if (calendar.get(Calendar.HOUR_OF_DAY) >= EVENING_HOUR) {
					icon = c.getInt(c.getColumnIndex("icon2"));
				} else {
					icon = c.getInt(c.getColumnIndex("icon1"));
				}
			}
		}
		if (c != null) c.close();
		return icon;
	}
}
