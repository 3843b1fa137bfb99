/*
 * Callback through which a colour picker reports the chosen colour and its view.
 */
package com.selrador.edgepanel.s9.edgeslide.widget;

import android.view.View;

public interface OnColorChangeListener {
    void onColorChange(View view, int oldColor, int newColor);
}
