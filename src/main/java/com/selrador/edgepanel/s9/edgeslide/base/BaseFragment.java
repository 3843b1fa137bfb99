package com.selrador.edgepanel.s9.edgeslide.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    protected Activity activity;

    // keeps the context passed in as the host activity
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        // Cleared here, so activity is null after onDetach() runs and subclasses must check it before
        // use.
        activity = null;
        super.onDetach();
    }


}
