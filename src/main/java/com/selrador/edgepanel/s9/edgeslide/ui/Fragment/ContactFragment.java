/*
 * A support-library fragment whose only behavior is forwarding onCreate to Fragment; it holds no
 * state.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ContactFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
