package com.selrador.edgepanel.s9.edgeslide.widget.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class LeftTransformer implements ViewPager.PageTransformer {
  @Override
  public void transformPage(View page, float position) {
    int pageWidth = page.getWidth();
    if (position < -1) {
      page.setAlpha(0);
    } else if (position <= 0) {// [-1,0]
      // Use the default slide transition when moving to the left page
      page.setVisibility(View.VISIBLE);
      page.setAlpha(1);
      page.setTranslationX(0);
      page.setScaleX(1);
      page.setScaleY(1);
      // Within 0.1 of a full page away the page is GONE, and within 0.1 of centre it is VISIBLE.
      if (Math.abs(position + 1) < 0.1) {
        page.setVisibility(View.GONE);
      }
      if (Math.abs(position - 0) < 0.1) {
        page.setVisibility(View.VISIBLE);
      }

    } else if (position <= 1) { // (0,1]
      // Fade the page out.
      page.setVisibility(View.VISIBLE);
      page.setAlpha(1 - position);

      // Counteract the default slide transition
      page.setTranslationX(pageWidth * -position);

      // Scale the page down (between 0.75 and 1)
      float scaleFactor = 0.75f + (1 - 0.75f) * (1 - Math.abs(position));
      page.setScaleX(scaleFactor);
      page.setScaleY(scaleFactor);

      if (Math.abs(position - 1) < 0.1) {
        page.setVisibility(View.GONE);
      }
      if (Math.abs(position - 0) < 0.1) {
        page.setVisibility(View.VISIBLE);
      }

    } else { // (1,+Infinity]
      page.setAlpha(0);
    }
  }
}
