/*
 * Animates ViewPager pages when swiping. A page moving left, with a position from -1 to 0, fades,
 * shrinks toward 0.75 and is pushed right to offset the default slide. A page on the right, from 0
 * to 1, slides at full size. Pages beyond ±1 are transparent, and each page is hidden within 0.15
 * of ±1.
 */
package com.selrador.edgepanel.s9.edgeslide.widget.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class RightTransformer implements ViewPager.PageTransformer {

  @Override
  public void transformPage(View page, float position) {
    int pageWidth = page.getWidth();
    if (position < -1) { // [-Infinity,-1)
      page.setAlpha(0);
    } else if (position <= 0) {// [-1,0]
      page.setVisibility(View.VISIBLE);
      // At -0.5 this gives alpha 0.5, scale 0.875 and a translation of half the page width.
      page.setAlpha(1 + position);
      page.setTranslationX(pageWidth * -position);
      float scaleFactor = 0.75f + (1 - 0.75f) * (1 - Math.abs(position));
      page.setScaleX(scaleFactor);
      page.setScaleY(scaleFactor);
      //接近-1时隐藏，接近0时（0.15以内）显示
      if (Math.abs(position + 1) < 0.15) {
        page.setVisibility(View.GONE);
      }
      if (Math.abs(position - 0) < 0.15) {
        page.setVisibility(View.VISIBLE);
      }
    } else if (position <= 1) {// (0,1]
      page.setVisibility(View.VISIBLE);
      page.setAlpha(1);
      page.setTranslationX(0);
      page.setScaleX(1);
      page.setScaleY(1);
      if (Math.abs(position - 1) < 0.15) {
        page.setVisibility(View.GONE);
      }
      if (Math.abs(position - 0) < 0.15) {
        page.setVisibility(View.VISIBLE);
      }
    } else { // (1,+Infinity]
      page.setAlpha(0);
    }
  }
}
