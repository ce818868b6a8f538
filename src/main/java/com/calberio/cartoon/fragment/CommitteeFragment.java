/*
 * Shows the parents' committee page as a static layout with no logic of its own.
 */
package com.calberio.cartoon.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calberio.cartoon.R;

/**
 * 家长委员会：介绍审核内容的家长委员会
 */
public class CommitteeFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout parameters on its root element are
        // not applied.
        return inflater.inflate(R.layout.fragment_committee, null);
    }
}
