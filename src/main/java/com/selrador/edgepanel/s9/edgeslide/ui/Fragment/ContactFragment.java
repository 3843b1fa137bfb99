package com.selrador.edgepanel.s9.edgeslide.ui.Fragment;

import android.os.Bundle;
import android.support.v4.app.k;

/**
 * Passes the saved state to the superclass and adds nothing of its own.
 */
public class ContactFragment extends k {
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }
}
