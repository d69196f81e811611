/*
 * ArrayAdapter that renders rows of string maps into a caller-given layout. It writes two map
 * values into text views and marks a toggle button selected based on a third value. View ids are
 * looked up by name at run time through UiScanActivity.resolveResId, not taken from the generated
 * R class.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.StringTable;
import com.WellaVik.mVaccine.b2b2c.data.ScanOption;
import com.WellaVik.mVaccine.b2b2c.util.ItemKeyStrings;

import java.util.List;
import java.util.Map;

public final class ResultListAdapter extends ArrayAdapter<Map<String, String>> {
    final int rowLayout;

    public ResultListAdapter(Context context, int rowLayout, List<Map<String, String>> rows) {
        super(context, rowLayout, rows);
        this.rowLayout = rowLayout;
    }

    @Override // android.widget.ArrayAdapter
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list passes one; inflating with attachToRoot false lets
        // the ListView attach the row itself.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(this.rowLayout, parent, false);
        }
        Map<String, String> item = getItem(position);
        ((TextView) row.findViewById(id())).setText(item.get(StringTable.get("")));
        ((TextView) row.findViewById(id())).setText(item.get(StringTable.get("")));
        ImageButton checkButton = (ImageButton) row.findViewById(id());
        // The row's position is stored as the tag so the click handler can find its item; with
        // recycled rows the tag is reset on every bind.
        checkButton.setTag(position);
        // equals is called on the literal, so a map without that key gives false instead of a
        // NullPointerException.
        checkButton.setSelected("".equals(item.get(ItemKeyStrings.resolve((Object) ""))));
        checkButton.setOnClickListener(new ItemCheckClickListener(this));
        return row;
    }

    /**
     * Resolves the id by name and type on each call, so every findViewById above costs a resource
     * lookup.
     */
    private int id() {
        return UiScanActivity.resolveResId(getContext(), ScanOption.value(""), StringTable.get(""));
    }
}
