/*
 * Lists the still-installed findings, asks the system to uninstall each row the user marked, then
 * gives UiScanActivity the finish state. onCreateView loads rows through findings(), which also
 * prunes rows of packages gone from the device. The button runs removeSelected, which fires one
 * uninstall request per marked row. Each request's return, or no request at all, leads to
 * showFinish, which reads the database again and picks the final state from what is left.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.WellaVik.mVaccine.b2b2c.StringTable;
import com.WellaVik.mVaccine.b2b2c.activity.ResultListAdapter;
import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.data.ScanOption;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.ItemKeyStrings;

import java.util.ArrayList;
import java.util.Map;

/**
 * UiScanActivity's result screen: lists the findings, removes the apps the user selected, then shows the finish screen.
 */
public class UiScanResultFragment extends Fragment {
    /**
     * Request code that ties uninstall returns in onActivityResult back to removeSelected.
     */
    static final int REQUEST_REMOVE = 9100;
    /**
     * Snapshot loaded once per onCreateView; removeSelected walks this list, not a fresh read.
     */
    ArrayList<Map<String, String>> rows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(id(), container, false);
        rows = findings();
        ((ListView) view.findViewById(id())).setAdapter(new ResultListAdapter(getActivity(), id(), rows));
        view.findViewById(id()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelected();
            }
        });
        return view;
    }

    void removeSelected() {
        int asked = 0;
        for (Map<String, String> row : rows) {
            // A row is removed only when its value under the resolved key equals the compared
            // literal; the package for the delete URI comes from another column of the same row.
            if ("".equals(row.get(ItemKeyStrings.resolve((Object) "")))) {
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", row.get(StringTable.get("")), null));
                startActivityForResult(intent, REQUEST_REMOVE);
                asked++;
            }
        }
        // With nothing marked no result callback will arrive, so the finish screen is shown at
        // once; otherwise onActivityResult shows it.
        if (asked == 0) {
            showFinish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: whether the user confirmed or cancelled, showFinish
        // reads the database again to see which packages remain.
        if (requestCode == REQUEST_REMOVE) {
            showFinish();
        }
    }

    /** 9003 when every finding is gone, else 9004 with the positions of the apps still there. */
    void showFinish() {
        ArrayList<Map<String, String>> left = findings();
        // The index is simply 0 to n-1 over the remaining rows; two apps left gives {0, 1}.
        int[] index = new int[left.size()];
        for (int i = 0; i < index.length; i++) {
            index[i] = i;
        }
        ((UiScanActivity) getActivity()).setFragment(left.isEmpty() ? UiScanActivity.STATE_FINISH : UiScanActivity.STATE_FINISH_ALT, left.size(), index);
    }

    @SuppressWarnings("unchecked")
    ArrayList<Map<String, String>> findings() {
        // The DBManager singleton ignores these arguments after its first creation, so they only
        // matter on whichever call comes first.
        DBManager dbManager = DBManager.getInstance(getActivity().getApplicationContext(), ScanOption.value(""), null, 2);
        return dbManager.renewalVList(getActivity().getPackageManager(), dbManager.getVList());
    }

    private int id() {
        return UiScanActivity.resolveResId(getActivity(), ScanOption.value(""), StringTable.get(""));
    }
}
