/*
 * Handles two broadcasts: a leaf tap launches the app saved for that leaf, and a launcher theme
 * change stores which of the two widget themes to use.
 */
package com.lenovo.android.LenovoLeWidget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class StartLotusActivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.lenovo.android.LenovoLeWidget.startActivity")) {            
            Bundle extras = intent.getExtras();
            // The index, 0–3, comes from the extra bindLotusLeaf puts on each leaf's broadcast; a
            // missing extra reads as 0.
            int lotusIndex = extras.getInt("KEY_LOTUS_INDEX");
            // Any failure here, such as no saved shortcut or a component that no longer exists, is
            // logged and shown as a toast, and that leaf's shortcut is then cleared by saving
            // null.
            try {
                ShortcutTarget shortcut = WidgetSettings.loadShortcut(context, lotusIndex);
                
                ComponentName cn = new ComponentName(shortcut.packageName, shortcut.className);
                Intent i = new Intent();
                i.setComponent(cn);
                i.setAction(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(i);
            }
            catch (Exception ex) {
                Log.e("StartLotusActivityReceiver", ex.toString());
                
                Toast.makeText(context, R.string.startActivityError, Toast.LENGTH_SHORT).show();
                WidgetSettings.saveShortcut(context, null, lotusIndex);
            }
        } else if (action.equals("com.jiubang.intent.action.THEME_CHANGED")) {
            String packageName = intent.getExtras().getString("packagename");
            Log.i("StartLotusActivityReceiver", "THEME_CHANGED packagename=" + packageName);
            // Only the one named theme package selects THEME_2; a missing or any other package
            // name selects THEME_1.
            int themeIndex = WidgetSettings.THEME_1;
            if(null != packageName && packageName.equals("com.gau.go.launcherex.theme.avatar60_1"))
                themeIndex = WidgetSettings.THEME_2;
            else
                themeIndex = WidgetSettings.THEME_1;
            WidgetSettings.setThemeIndex(context, themeIndex);
        }
    }

}
