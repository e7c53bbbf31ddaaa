/*
 * Supplies one list row per AppInfo, recycling rows through an AppViewHolder kept in each row's
 * tag. The picker's selectedIndex decides which row shows the selection icon, and that row's
 * holder is remembered so a later click can hide its icon.
 */
package com.lenovo.android.LenovoLeWidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Provides the rows for the AppInfo entries shown by the picker.
 */
public final class AppAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List items;
    private AppPicker picker;
    /**
     * Holder of the row now showing the selection mark; null until such a row is bound or clicked.
     */
    private AppViewHolder selectedHolder;

    public AppAdapter(AppPicker app, Context context, List objects) {
        picker = app;
        inflater = LayoutInflater.from(context);
        items = objects;
    }

    public final AppViewHolder getSelectedHolder() {
        return selectedHolder;
    }

    public final void setSelectedHolder(AppViewHolder holder) {
        selectedHolder = holder;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View row, ViewGroup parent) {
        AppViewHolder holder;

        // Views are looked up only when a row is first inflated; recycled rows reuse the cached
        // holder from the tag.
        if (row == null) {
            row = inflater.inflate(R.layout.pick_item, null);

            holder = new AppViewHolder(picker);
            holder.label = (TextView) row.findViewById(R.id.piTextView);
            holder.icon = (ImageView) row.findViewById(R.id.piSelIcon);

            row.setTag(holder);
        } else {
            holder = (AppViewHolder) row.getTag();
        }

        AppInfo item = (AppInfo) items.get(position);

        holder.label.setText(item.label);
        Drawable itemIcon = item.icon;
        holder.label.setCompoundDrawablesWithIntrinsicBounds(itemIcon, null, null, null);

        // Items already marked selected never show the mark; of the rest only the row at
        // selectedIndex does. With selectedIndex 2, row 2 gets ic_sel_on and every other row hides
        // its icon, which also clears marks left on recycled rows.
        if (!item.selected) {
            holder.icon.setVisibility(View.VISIBLE);

            if (picker.selectedIndex == position) {
                holder.icon.setImageResource(R.drawable.ic_sel_on);
                selectedHolder = holder;
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
        }

        return row;
    }
}
