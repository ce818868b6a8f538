/*
 * Shows the about page and fills in its version line with the app's version name.
 */
package com.calberio.cartoon.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calberio.cartoon.R;
import com.calberio.cartoon.utils.CommonUtils;

/**
 * 关于：应用介绍及当前版本
 */
public class ControlAboutFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_control_about, null);
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_about_version);
        // The version name from CommonUtils.getVersionName is the format argument of the
        // about_version string resource, which places it in the text.
        tvVersion.setText(getActivity().getString(R.string.about_version, CommonUtils.getVersionName(getActivity())));
        return rootView;
    }
}
