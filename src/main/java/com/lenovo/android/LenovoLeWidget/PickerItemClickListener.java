/*
 * Handles a tap on a picker row: it moves the selection mark to the tapped row, records the new
 * selectedIndex, saves that app as the shortcut for the picker's pickMode slot and then finishes
 * the picker.
 */
package com.lenovo.android.LenovoLeWidget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Stores the clicked app as the shortcut target and closes the picker.
 */
final class PickerItemClickListener implements AdapterView.OnItemClickListener {

    private AppPicker picker;

    PickerItemClickListener(AppPicker app) {
        picker = app;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Tapping the row that is already selected does nothing; items that are null or marked
        // selected are also ignored.
        if (position != picker.selectedIndex) {
            AppInfo item = (AppInfo) picker.appAdapter.getItem(position);
            if (item == null || item.selected) {
                return;
            }
            AppViewHolder currentHolder = picker.appAdapter.getSelectedHolder();
            if (currentHolder != null) {
                currentHolder.icon.setVisibility(View.INVISIBLE);
            }
            // A fresh holder wraps just the tapped row's icon, since only that icon's visibility
            // is changed later.
            AppViewHolder holder = new AppViewHolder(picker);
            holder.icon = (ImageView) view.findViewById(R.id.piSelIcon);
            holder.icon.setImageResource(R.drawable.ic_sel_on);
            holder.icon.setVisibility(View.VISIBLE);
            picker.appAdapter.setSelectedHolder(holder);
            picker.selectedIndex = position;

            // Save the shortcut settings.
            WidgetSettings.saveShortcut(picker, new ShortcutTarget(item.packageName, item.className), picker.pickMode);

            // Close the picker once the target is saved.
            picker.finish();
        }
    }
}
