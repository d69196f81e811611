/*
 * Holds a reference to a UiScanActivity and does nothing else with it.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

final class DialogHost {
    final UiScanActivity activity;

    DialogHost(UiScanActivity uiScanActivity) {
        this.activity = uiScanActivity;
    }
}
