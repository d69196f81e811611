/*
 * Copies a checkbox's state into the adapter item at the position held in the button's tag,
 * storing one of two values under a resolved key.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.widget.CompoundButton;

import com.shared.text.codec.StringCodec;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ScanItemAdapter adapter;

    CheckedChangeListener(ScanItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag must be an Integer position, because any other tag type throws
        // ClassCastException here.
        this.adapter.getItem((Integer) buttonView.getTag()).put(StringCodec.get(""), isChecked ? "" : StringCodec.get(""));
    }
}
