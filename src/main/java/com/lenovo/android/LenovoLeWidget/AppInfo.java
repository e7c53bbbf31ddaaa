/*
 * Captures one launchable activity for the app picker: its label, an icon resized to the system
 * app icon size, its package and class name, and a selection flag that starts false.
 */
package com.lenovo.android.LenovoLeWidget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class AppInfo {
    private static IconResizer iconResizer;

    CharSequence label;
    Drawable icon;
    String packageName;
    String className;

    boolean selected;

    AppInfo(final Context context, final PackageManager pm, final ResolveInfo info) {
        this.label = info.loadLabel(pm);

        // If the package manager gives no label, the activity class name is shown instead.
        if (this.label == null && info.activityInfo != null) {
            this.label = info.activityInfo.name;
        }

        // The resizer is shared by every instance and sized once from the first context's
        // app_icon_size dimension; later contexts reuse that size.
        if (iconResizer == null) {
            final Resources resources = context.getResources();
            final int size = (int) resources.getDimension(android.R.dimen.app_icon_size);
            iconResizer = new IconResizer(size, size, resources.getDisplayMetrics());
        }

        this.icon = iconResizer.resize(info.loadIcon(pm));
        this.packageName = info.activityInfo.applicationInfo.packageName;
        this.className = info.activityInfo.name;
        this.selected = false;
    }
}
