/*
 * Keeps the widgets' shared settings in the default SharedPreferences and in static fields: the
 * current theme, cached after the first read, the picked shortcut target for each slot, and a
 * table of per-theme icon resources. Writers commit first and then broadcast a change;
 * THEME_CHANGED is the action both widget providers rebuild on. It also owns one process-wide
 * ContentObserver on the system date-format setting, which the clock widget registers and clears
 * from its enable and disable callbacks.
 */
package com.lenovo.android.LenovoLeWidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.util.HashMap;

public final class WidgetSettings {

    public static final int THEME_1 = 1;    // The theme 1
    public static final int THEME_2 = 2;    // The theme 2
    
    /**
     * Keys are "package&class" strings, as built in lookupThemeIcon.
     */
    private static HashMap DEFAULTS = new HashMap();
    
    static {
        DEFAULTS.put("dummy", new IconDefaults());
    }
    
    /**
     * Returns the icon resource for a target in the given theme, or -1 when the component has no
     * entry. THEME_2 uses theme2IconRes and any other theme uses defaultIconRes.
     */
    public static int lookupThemeIcon(ShortcutTarget target, int theme) {
        // Key format matches the DEFAULTS entries; null names become the text "null", e.g.
        // "null&null", which finds no entry.
        String component = target.packageName + "&" + target.className;
    
        IconDefaults iconDefaults = (IconDefaults) DEFAULTS.get(component);

        if (iconDefaults == null) {
            return -1;
        }

        // icon
        int id;
        if (THEME_2 == theme) {
            id = iconDefaults.theme2IconRes;
        } else {
            id = iconDefaults.defaultIconRes;
        }

        return id;
    }
    

    public static ShortcutTarget loadShortcut(Context context, int pick) {

        // The two arrays are parallel defaults indexed by slot, so pick must be 0 to 3; any other
        // value throws ArrayIndexOutOfBoundsException.
        String[] prefDefPackage = {        
                                        "com.tencent.qq", "com.android.music",
                                        "com.android.settings", "com.sina.weibo"
                                   };

        String[] prefDefClass = {
                                     "com.tencent.qq.SplashActivity", "com.android.music.MusicBrowserActivity",
                                     "com.android.settings.Settings", "com.sina.weibo.SplashActivity"
                                };

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Keys are the prefix plus the slot, e.g. slot 2 uses PREF_DEF_PACKAGE_NAME_2 and
        // PREF_DEF_CLASS_NAME_2, matching saveShortcut.
        StringBuilder packageKeyBuilder = new StringBuilder();
        packageKeyBuilder.append("PREF_DEF_PACKAGE_NAME_");
        packageKeyBuilder.append(pick);
        String packageKey = packageKeyBuilder.toString();
        String packageKeyDef = prefDefPackage[pick];

        String packageName = prefs.getString(packageKey, packageKeyDef);

        StringBuilder classKeyBuilder = new StringBuilder();
        classKeyBuilder.append("PREF_DEF_CLASS_NAME_");
        classKeyBuilder.append(pick);
        String classKey = classKeyBuilder.toString();
        String classKeyDef = prefDefClass[pick];

        String className = prefs.getString(classKey, classKeyDef);

        // A stored "--" in either field marks the slot as empty, giving a target whose two names
        // are both null.
        if (packageName.equals("--") || className.equals("--")) {
            packageName = null;
            className = null;
        }

        return new ShortcutTarget(packageName, className);
    }
    
    private static ContentObserver dateFormatObserver = null;
    static Context monitorContext = null;
    public static void unregisterDateFormatMonitor() {
        // Does nothing unless a monitor is registered; otherwise it removes the observer,
        // broadcasts unregisterDataFormatChange so a provider that still has instances can
        // register again, and clears both fields so the next register call starts fresh.
        if (null != monitorContext && null != dateFormatObserver) {
            Log.i("unregisterMonitorDateFormatChange","unregisterMonitorDateFormatChange");
            monitorContext.getContentResolver().unregisterContentObserver(dateFormatObserver);
            Intent intent = new Intent("com.lenovo.android.LenovoLeWidget.unregisterDataFormatChange");
            monitorContext.sendBroadcast(intent);
            dateFormatObserver = null;
            monitorContext = null;
        }
    }
    
    public static void registerDateFormatMonitor(Context appContext) {
        if(appContext == null)
        	return;
        Log.i("registerMonitorDateFormatChange","registerMonitorDateFormatChange");
        // Registers only when no observer is held, so repeated calls from onEnabled and onReceive
        // add no duplicates; the passed context is kept for the later unregister.
        if(monitorContext == null || dateFormatObserver == null)
        {
        	monitorContext = appContext;
        	// new Handler() binds to the calling thread's Looper, so the observer's callbacks run
        	// on that thread.
        	dateFormatObserver = new DateFormatObserver(new Handler());
            appContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.DATE_FORMAT), false, dateFormatObserver);
        }
    }

    public static void saveShortcut(Context context, ShortcutTarget target, int pick) {

        // A null target writes nothing, but the change broadcast is still sent.
        if (target != null) {
            Log.i("setShortcut", target.packageName + "&" + target.className);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor spe = sp.edit();

            StringBuilder packageKeyBuilder = new StringBuilder();
            packageKeyBuilder.append("PREF_DEF_PACKAGE_NAME_");
            packageKeyBuilder.append(pick);
            String packageKey = packageKeyBuilder.toString();

            String packageName = target.packageName;

            spe.putString(packageKey, packageName);

            StringBuilder classKeyBuilder = new StringBuilder();
            classKeyBuilder.append("PREF_DEF_CLASS_NAME_");
            classKeyBuilder.append(pick);
            String classKey = classKeyBuilder.toString();

            String className = target.className;

            spe.putString(classKey, className);

            // commit writes synchronously, so loadShortcut sees the new values as soon as this
            // returns.
            spe.commit();
        }

        Intent intent = new Intent("com.lenovo.android.LenovoLeWidget.prefDefPackageChanged");
        context.sendBroadcast(intent);
    }

    public static int getThemeIndex(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Log.d("ConstData", "getCurThemeIndex start mCurThemeIndex=" + themeIndex);
        // -1 means not yet read; the stored value, or THEME_1 when none is stored, is cached so
        // later reads skip SharedPreferences.
        if (-1 == WidgetSettings.themeIndex) {
            WidgetSettings.themeIndex = sp.getInt("PREF_CUR_THEME_INDEX", THEME_1);
        }
        Log.d("ConstData", "getCurThemeIndex end mCurThemeIndex=" + themeIndex);

        return WidgetSettings.themeIndex;
    }
    
    /**
     * Process-wide cache of the theme; it stays -1 until getThemeIndex or setThemeIndex fills it.
     */
    private static int themeIndex = -1;
    public static void setThemeIndex(Context context, int theme) {
        Log.d("ConstData", "setCurThemeIndex index=" + theme);
        // Values other than THEME_1 and THEME_2 are ignored: nothing is cached, stored or
        // broadcast.
        if (THEME_1 == theme
            || THEME_2 == theme) {
            WidgetSettings.themeIndex = theme;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor spe = sp.edit();
            spe.putInt("PREF_CUR_THEME_INDEX", theme);
            spe.commit();

            Intent intent = new Intent("com.lenovo.android.LenovoLeWidget.THEME_CHANGED");
            context.sendBroadcast(intent);
        }
    }
}
