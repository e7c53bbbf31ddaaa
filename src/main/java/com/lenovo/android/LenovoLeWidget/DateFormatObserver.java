/*
 * When notified of a change, sends a broadcast with the
 * com.lenovo.android.LenovoLeWidget.dataFormatChanged action through the shared
 * WidgetSettings.monitorContext. The Handler passed to the constructor decides which thread
 * onChange runs on.
 */
package com.lenovo.android.LenovoLeWidget;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

final class DateFormatObserver extends ContentObserver {
        DateFormatObserver(final Handler handler) {
            super(handler);
        }
    
        @Override
        public final void onChange(final boolean userChange) {
            Log.i("registerMonitorDateFormatChange", "on DATE_FORMAT onChange");
            // With no WidgetSettings.monitorContext the change is only logged and no broadcast is
            // sent.
            if (WidgetSettings.monitorContext != null) {
                // The intent carries only its action, with no extras or target component.
                final Intent intent = new Intent("com.lenovo.android.LenovoLeWidget.dataFormatChanged");
                WidgetSettings.monitorContext.sendBroadcast(intent);
            } else {
                Log.e("registerMonitorDateFormatChange", "on DATE_FORMAT onChange mContext=null");
            }
        }
    }
