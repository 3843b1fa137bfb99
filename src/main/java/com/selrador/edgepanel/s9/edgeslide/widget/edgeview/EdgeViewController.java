/*
 * Contract for showing, hiding and querying a floating view.
 */
package com.selrador.edgepanel.s9.edgeslide.widget.edgeview;

public interface EdgeViewController {
  void show();

  void hide();

  boolean isShown();
}
