package com.lenovo.android.LenovoLeWidget;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a picker row's label and its selection icon.
 */
final class AppViewHolder {

    /**
     * label is null in holders created by the click listener, which set only icon.
     */
    TextView label;
    ImageView icon;
    private AppPicker picker;

    AppViewHolder(AppPicker app) {
        picker = app;
    }
}
