/*
 * Holds two icon resource ids, each initialized to R.drawable.icon.
 */
package com.lenovo.android.LenovoLeWidget;

public final class IconDefaults {
    int defaultIconRes = R.drawable.icon;
    int theme2IconRes = R.drawable.icon;

    IconDefaults() {
    }
}
