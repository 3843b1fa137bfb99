/*
 * Callback through which HomeKeyWatcher reports a home-key press; EdgeService implements it.
 */
package com.selrador.edgepanel.s9.edgeslide.service;

public interface HomeKeyListener {
    void onHomeKeyPressed();
}
