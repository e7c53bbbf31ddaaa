/*
 * Loads launchable activities on a background thread and hands them to the AppPicker as an
 * AppAdapter, marking the one that matches the saved shortcut. onPreExecute shows the picker's
 * progress dialog. doInBackground then queries the package manager, sorts the results by display
 * name, builds one AppInfo per activity and sets picker.selectedIndex. Last, onPostExecute runs on
 * the UI thread, dismisses the dialog and installs the adapter on picker.appList.
 */
package com.lenovo.android.LenovoLeWidget;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class AppLoadTask extends AsyncTask {
    private List apps = new ArrayList();
    private AppPicker picker;

    AppLoadTask(final AppPicker picker) {
        this.picker = picker;
    }

    private String loadApps() {
        try {
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The list is built locally and published to this.apps only after the loop, so a
            // failure midway leaves the earlier list, initially empty, for onPostExecute.
            final List apps = new ArrayList();
            final PackageManager pm = this.picker.getPackageManager();
            final List listApps = pm.queryIntentActivities(mainIntent, 0);
            // Sorting before the loop makes selectedIndex point into the same order the adapter
            // shows.
            Collections.sort(listApps, new ResolveInfo.DisplayNameComparator(pm));
            final int size = listApps.size();
            boolean checked = false;
            final ShortcutTarget target = WidgetSettings.loadShortcut(this.picker, this.picker.pickMode);
            // Reset first so an earlier selection does not survive when the saved shortcut is no
            // longer among the results.
            this.picker.selectedIndex = -1;

            for (int i = 0; i < size; ++i) {
                final ResolveInfo resolveInfo = (ResolveInfo)listApps.get(i);
                // Only the first matching activity marks the saved shortcut. With no match,
                // selectedIndex stays -1.
                if (!checked && target.packageName != null && target.className != null &&
                        target.packageName.equals(resolveInfo.activityInfo.applicationInfo.packageName) &&
                        target.className.equals(resolveInfo.activityInfo.name)) {
                    this.picker.selectedIndex = i;
                    checked = true;
                }
                apps.add(new AppInfo(this.picker, pm, resolveInfo));
            }

            this.apps = apps;
        } catch (Exception ex) {
            // Failures are only logged; onPostExecute still builds the adapter from whatever
            // this.apps holds.
            Log.e("RefreshAppTask", ex.toString());
        }
        return null;
    }

    @Override
    protected final Object doInBackground(final Object... arg0) {
        return this.loadApps();
    }

    @Override
    protected final void onPostExecute(final Object result) {
        super.onPostExecute(result);
        this.picker.progressDialog.dismiss();
        this.picker.appAdapter = new AppAdapter(this.picker, this.picker, this.apps);
        this.picker.appList.setAdapter(this.picker.appAdapter);
        // Cleared once handed to the adapter; this task does not read the list again.
        this.apps = null;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.picker.progressDialog.show();                
    }
}
