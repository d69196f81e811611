/*
 * Shows how many findings are still installed and, when its button is tapped, reports an outcome
 * code through ResultHelper and closes the hosting activity. newInstance packs the count and the
 * index array into the arguments bundle. onCreateView reads the count back twice, once for the
 * text and once to pick the code, so the arguments must be set before the view is built, as
 * newInstance does.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.StringTable;
import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.data.ScanOption;
import com.WellaVik.mVaccine.b2b2c.util.ResultHelper;

/**
 * UiScanActivity's finish screen: shows how many found apps are still there; closing reports the outcome.
 */
public class UiScanFinishFragment extends Fragment {
    static final String RESULT_COUNT = "resultCount";
    static final String RESULT_INDEX = "resultIndex";

    /**
     * Passes values through setArguments rather than the constructor, because the framework
     * recreates fragments from that bundle.
     */
    public static UiScanFinishFragment newInstance(int resultCount, int[] resultIndex) {
        UiScanFinishFragment fragment = new UiScanFinishFragment();
        Bundle args = new Bundle();
        args.putInt(RESULT_COUNT, resultCount);
        args.putIntArray(RESULT_INDEX, resultIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(id(), container, false);
        ((TextView) view.findViewById(id())).setText(String.valueOf(getArguments().getInt(RESULT_COUNT)));
        view.findViewById(id()).setOnClickListener(new View.OnClickListener() {
            // 1001 while found apps are still there, else 1000
            @Override
            public void onClick(View v) {
                int code = getArguments().getInt(RESULT_COUNT) > 0 ? 1001 : 1000;
                ResultHelper.reportEvent(getActivity(), code, new String[0]);
                getActivity().finish();
            }
        });
        return view;
    }

    /**
     * Every layout and view lookup in this fragment resolves its resource id at run time through
     * UiScanActivity, not through generated constants.
     */
    private int id() {
        return UiScanActivity.resolveResId(getActivity(), ScanOption.value(""), StringTable.get(""));
    }
}
