/*
 * Closes the picker when its dialog is cancelled, without saving any shortcut.
 */
package com.lenovo.android.LenovoLeWidget;

import android.content.DialogInterface;

final class PickerCancelListener implements DialogInterface.OnCancelListener {

    private AppPicker picker;

    PickerCancelListener(AppPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        picker.finish();
    }
}
