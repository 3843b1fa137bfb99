/*
 * Inflates the app edge layout as the fragment's view and keeps the integer argument under
 * "arg_param", which is 2 when absent.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrador.edgepanel.s9.edgeslide.R;
import com.selrador.edgepanel.s9.edgeslide.base.BaseFragment;

public class AppEdgeFragment extends BaseFragment {

    private ViewGroup rootView;
    private int argParam = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is null when the fragment was created without a Bundle, so arguments must
        // be set before the view is made.
        argParam = getArguments().getInt("arg_param", 2);
        rootView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_edge_app, container, false);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
