/*
 * Restarts the picker's loading whenever any broadcast it is registered for arrives, ignoring the
 * intent's contents.
 */
package com.lenovo.android.LenovoLeWidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PickerReceiver extends BroadcastReceiver {

    private AppPicker picker;

    PickerReceiver(AppPicker app) {
        picker = app;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        picker.startLoading();
    }
}
