package com.selrador.edgepanel.s9.edgeslide.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.k;

public class BaseFragment extends k {

    protected Activity activity;

    // keeps the context passed in as the host activity
    @Override
    public void a(Context context) {
        super.a(context);
        activity = (Activity) context;
    }

    @Override
    public void c() {
        // Cleared here, so activity is null after c() runs and subclasses must check it before
        // use.
        activity = null;
        super.c();
    }


}
