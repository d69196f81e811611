/*
 * ArrayAdapter over raw maps that binds each row of ResultLogActivity's list: two text values, an
 * optional icon and a check box. View ids are resolved by name at bind time through the activity's
 * getResourceId. Every row gets a fresh CheckedChangeListener tied to this adapter.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.StringTable;
import com.WellaVik.mVaccine.b2b2c.data.CheckRemoteOption;

import java.util.ArrayList;
import java.util.Map;

/**
 * Raw Map rows hold both strings and a Drawable, so each value is cast where it is read.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
final class ScanItemAdapter extends ArrayAdapter<Map> {
    final ResultLogActivity activity;
    final int rowLayout;

    ScanItemAdapter(ResultLogActivity resultLogActivity, Context context, int rowLayout, ArrayList rows) {
        super(context, rowLayout, rows);
        this.activity = resultLogActivity;
        this.rowLayout = rowLayout;
    }

    @Override // android.widget.ArrayAdapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(this.rowLayout, parent, false);
        }
        Map item = getItem(position);
        ((TextView) row.findViewById(id())).setText((String) item.get(CheckRemoteOption.key("")));
        ((TextView) row.findViewById(id())).setText((String) item.get(StringTable.text("")));
        Object icon = item.get(StringTable.text(""));
        // A missing or non-Drawable icon is skipped rather than cast, which would throw
        // ClassCastException.
        if (icon instanceof Drawable) {
            ((ImageView) row.findViewById(id())).setImageDrawable((Drawable) icon);
        }
        CheckBox checkBox = (CheckBox) row.findViewById(id());
        // The position tag lets the listener map a check change back to the row's item.
        checkBox.setTag(position);
        checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this));
        return row;
    }

    // Resolved on every call through ResultLogActivity.getResourceId, by name and type.
    private int id() {
        return this.activity.getResourceId(StringTable.text(""), CheckRemoteOption.key(""));
    }
}
