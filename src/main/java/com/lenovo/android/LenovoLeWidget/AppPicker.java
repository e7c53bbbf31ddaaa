/*
 * Lists installed applications so one can be picked for a widget leaf. onCreate derives a pick
 * mode from the suffix of the launching action, prepares a cancellable progress dialog and a click
 * handler on the list, starts an AppLoadTask and registers a package receiver. onDestroy then
 * cancels the task, dismisses the dialog and unregisters the receiver. startLoading is the single
 * entry point for loading and keeps at most one load task alive.
 */
package com.lenovo.android.LenovoLeWidget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

public class AppPicker extends Activity {
    
    private AppLoadTask loadTask = null;
    AppAdapter appAdapter;
    ListView appList;
    int selectedIndex = -1;
    int pickMode = 0;
    
    // Reloads the application list when packages are added, removed or changed.
    private final BroadcastReceiver packageChangeReceiver = new PickerReceiver(this);
    
    ProgressDialog progressDialog;
    
    /**
     * Cancels any running load before starting a new one, so repeated calls never leave two tasks
     * filling the same list.
     */
    final void startLoading() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new AppLoadTask(this);
        loadTask.execute();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_picker);
        
        // Suffixes _1, _2 and _3 give modes 1–3; anything else, including the _0 action
        // Widget44Provider sends for its first leaf, falls to mode 0.
        String param = getIntent().getAction();
        if (param.endsWith("PREF_DEF_PACKAGE_NAME_1")) {
            pickMode = 1;
        }
        else if (param.endsWith("PREF_DEF_PACKAGE_NAME_2")) {
            pickMode = 2;
        }
        else if (param.endsWith("PREF_DEF_PACKAGE_NAME_3")) {
            pickMode = 3;
        }
        else {
            pickMode = 0;
        }
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.waitting));
        progressDialog.setOnCancelListener(new PickerCancelListener(this));
        
        appList = (ListView) findViewById(R.id.appList);
        appList.setOnItemClickListener(new PickerItemClickListener(this));
        
        startLoading();

        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addDataScheme("package");
        registerReceiver(packageChangeReceiver, packageFilter);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops an in-flight load from reaching the finished activity; the receiver
        // must be unregistered because onCreate always registers it.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        progressDialog.dismiss();
        unregisterReceiver(packageChangeReceiver);
    }



}
