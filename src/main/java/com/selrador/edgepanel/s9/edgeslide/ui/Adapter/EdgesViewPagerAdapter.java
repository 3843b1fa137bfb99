/*
 * Supplies a ViewPager with three fixed pages, contact, app and compass, chosen by position from
 * PAGE_TYPES. instantiateItem inflates each page, adds an edge container to the first two, and
 * records the root view in pages; destroyItem removes it and empties its entry. The remaining
 * methods reach into pages by fixed index, 0 for contact and 2 for compass, to query or hide the
 * contact info and to stop or start the compass. While the page they need is not instantiated,
 * they return false or do nothing.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.Adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.selrador.edgepanel.s9.edgeslide.R;
import com.selrador.edgepanel.s9.edgeslide.ui.EdgeTheme;
import com.selrador.edgepanel.s9.edgeslide.ui.edges.CompassEdge.CompassLayout;
import com.selrador.edgepanel.s9.edgeslide.ui.edges.appedge.AppEdgeContainer;
import com.selrador.edgepanel.s9.edgeslide.ui.edges.contact.ContactEdgeContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class EdgesViewPagerAdapter extends PagerAdapter {

    /**
     * The order here fixes page positions, and it must match the indices 0 and 2 that the contact
     * and compass methods read.
     */
    private static final String[] PAGE_TYPES = new String[] {"contact", "app", "compass"};


    // The page views at their positions; null where a page is not instantiated.
    private List<View> pages = new ArrayList<View>(Arrays.asList(new View[PAGE_TYPES.length]));
    private Context context;

    public EdgesViewPagerAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getCount() {
        return PAGE_TYPES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page's root view is itself the key object returned by instantiateItem, so an
        // identity comparison is enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
        // The page's entry is emptied, so the other pages keep their positions.
        int index = pages.indexOf(object);
        if (index >= 0) {
            pages.set(index, null);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = null;
        Log.d("EdgesViewPagerAdapter", "instantiateItem: " + position );
        // A position outside PAGE_TYPES throws ArrayIndexOutOfBoundsException; each case inflates
        // without a parent and attaches the view itself.
        switch(PAGE_TYPES[position]) {
            case "contact":
                view = View.inflate(context, R.layout.layout_edge_contact, null);
                // The contact container is appended after the inflated layout's own children;
                // isContactInfoShown and hideContactInfo look for it at child index 1.
                ContactEdgeContainer contactContainer = new ContactEdgeContainer(context, 6);
                ((ViewGroup)view).addView(contactContainer);
                // Each page is added to the container and recorded in pages at its position,
                // whatever order the pager instantiates them in.
                container.addView(view);
                pages.set(position, view);
                break;
            case "app":
                view = View.inflate(context, R.layout.layout_edge_app, null);
                // The app container is sized by EdgeTheme.getSlotCount().
                AppEdgeContainer appContainer = new AppEdgeContainer(context, EdgeTheme.getSlotCount());
                ((ViewGroup)view).addView(appContainer);
                container.addView(view);
                pages.set(position, view);
                break;
            case "compass":
                // No container is added here; pauseCompass and resumeCompass act only if this
                // inflated root is a CompassLayout.
                view = View.inflate(context, R.layout.layout_edge_compass, null);
                container.addView(view);
                pages.set(position, view);
                break;
        }
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // A view still recorded keeps its index as its position; any object that is not a View
        // gets POSITION_NONE.
        if (object instanceof View) {
            return pages.indexOf(object);
        }
        return POSITION_NONE;
    }

    /**
     * Reads the contact page, pages entry 0, and expects a ContactEdgeContainer at child index 1;
     * anything else, a page not instantiated included, yields false.
     */
    public boolean isContactInfoShown() {
        View contactLayout = pages.get(0);
        if (contactLayout == null) return false;
        View contactContainer = ((ViewGroup)contactLayout).getChildAt(1);
        if (contactContainer != null && contactContainer instanceof ContactEdgeContainer) {
           return ((ContactEdgeContainer) contactContainer).isContactInfoShown();
        }
        return false;
    }

    /**
     * Uses the same lookup as isContactInfoShown; a missing page, or a child of another type,
     * leaves nothing hidden.
     */
    public void hideContactInfo() {
        View contactLayout = pages.get(0);
        if (contactLayout == null) return;
        View contactContainer = ((ViewGroup)contactLayout).getChildAt(1);
        if (contactContainer != null && contactContainer instanceof ContactEdgeContainer) {
            ((ContactEdgeContainer) contactContainer).hideContactInfo();
        }
    }

    public void pauseCompass() {
        // It only acts when the third entry, the compass page, is an instantiated CompassLayout.
        if (pages == null || pages.size() <= 2) return;
        View compass = pages.get(2);
        if (compass instanceof CompassLayout) {
            ((CompassLayout) compass).stop();
        }
    }

    /**
     * Mirrors pauseCompass, starting the same view instead of stopping it.
     */
    public void resumeCompass() {
        if (pages == null || pages.size() <= 2) return;
        View compass = pages.get(2);
        if (compass instanceof CompassLayout) {
            ((CompassLayout) compass).start();
        }
    }
}
