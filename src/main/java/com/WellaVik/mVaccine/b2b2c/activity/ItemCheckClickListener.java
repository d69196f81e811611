/*
 * Click handler for a result list row that looks up the row's item map by position and flips one
 * entry between the empty literal and a resolved value. It then sets the row view's selected state
 * from the entry it just wrote.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

import com.WellaVik.mVaccine.b2b2c.util.ItemKeyStrings;
import com.runtime.strings.table.ItemStateStrings;

import java.util.Map;

final class ItemCheckClickListener implements View.OnClickListener {
    final ResultListAdapter adapter;

    ItemCheckClickListener(ResultListAdapter resultListAdapter) {
        this.adapter = resultListAdapter;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        boolean wasChecked;
        // The view's tag must hold an Integer position into the adapter, or the cast fails.
        Map<String, String> item = this.adapter.getItem(((Integer) view.getTag()).intValue());
        // The read uses the key from ItemStateStrings, while the write and the selection check
        // below use the key from ItemKeyStrings.
        if (item.get(ItemStateStrings.resolve("")).equals("")) {
            wasChecked = true;
        } else {
            wasChecked = false;
        }
        // If the value read was empty, the resolved value is stored. Otherwise the empty literal
        // is stored.
        item.put(ItemKeyStrings.resolve((Object) ""), !wasChecked ? "" : ItemStateStrings.resolve(""));
        view.setSelected(item.get(ItemKeyStrings.resolve((Object) "")).equals(""));
    }
}
