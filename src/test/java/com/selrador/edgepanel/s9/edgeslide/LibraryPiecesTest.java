/*
 * Checks three separate pieces under Robolectric: the count box with a caret, the LikeContent
 * parcelable and the app edge fragment. The box test draws into a real bitmap, so native graphics
 * mode is needed for its pixels to hold what was drawn. The fragment test hosts the fragment in a
 * FragmentActivity and reads its private fields by reflection.
 */
package com.selrador.edgepanel.s9.edgeslide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.facebook.share.internal.LikeBoxCountView;
import com.facebook.share.internal.LikeContent;
import com.selrador.edgepanel.s9.edgeslide.ui.Fragment.AppEdgeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The caret count box, the parcelable value and the app edge fragment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryPiecesTest {

    @Test
    public void caretBox_drawsItsOutlineWithCaret_aroundItsText() {
        LikeBoxCountView box = new LikeBoxCountView(RuntimeEnvironment.getApplication());
        box.setText("42");
        // Exact 120x40 specs give the drawing a known size, and the bitmap matches them so pixel
        // coordinates line up with the view.
        box.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        box.layout(0, 0, 120, 40);
        Bitmap bitmap = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
        box.draw(new Canvas(bitmap));

        assertEquals("42", ((TextView) box.getChildAt(0)).getText().toString());
        // (0,20) is the left edge at mid-height, which only the default left caret's tip reaches;
        // the top border is checked on row 0 or 1 at x 60, since its stroke may fall on either.
        assertTrue(bitmap.getPixel(0, 20) != 0);            // the caret's tip on the left
        assertTrue(bitmap.getPixel(60, 0) != 0 || bitmap.getPixel(60, 1) != 0); // the top border
        // (0,2) lies near the top-left corner, outside the rounded outline, so it stays fully
        // transparent.
        assertEquals(0, bitmap.getPixel(0, 2));             // outside the rounded outline
    }

    @Test
    public void caretBox_padsItsTextOnTheCaretSideOnly() {
        LikeBoxCountView box = new LikeBoxCountView(RuntimeEnvironment.getApplication());
        TextView text = (TextView) box.getChildAt(0);
        // The top padding is the base, and by default the left side has the extra caret padding on
        // top of it, so the difference is the caret padding.
        int padding = text.getPaddingTop();
        int caretPadding = text.getPaddingLeft() - padding;
        assertTrue(caretPadding > 0);
        // Each caret position moves the extra padding to its own side and returns the side that
        // had it before to the base.
        box.setCaretPosition(LikeBoxCountView.LikeBoxCountViewCaretPosition.BOTTOM);
        assertEquals(padding + caretPadding, text.getPaddingBottom());
        assertEquals(padding, text.getPaddingLeft());
        box.setCaretPosition(LikeBoxCountView.LikeBoxCountViewCaretPosition.RIGHT);
        assertEquals(padding + caretPadding, text.getPaddingRight());
        assertEquals(padding, text.getPaddingBottom());
        box.setCaretPosition(LikeBoxCountView.LikeBoxCountViewCaretPosition.TOP);
        assertEquals(padding + caretPadding, text.getPaddingTop());
        assertEquals(padding, text.getPaddingRight());
    }

    @Test
    public void parcelableValue_survivesAParcelRoundTrip() {
        LikeContent value = new LikeContent.Builder().setObjectId("first").setObjectType("second").build();
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinding to 0 is needed before reading, or createFromParcel would start past the
        // written data.
        parcel.setDataPosition(0);
        LikeContent back = LikeContent.CREATOR.createFromParcel(parcel);
        assertEquals("first", back.getObjectId());
        assertEquals("second", back.getObjectType());
        parcel.recycle();
    }

    @Test
    public void appEdgeFragment_inflatesTheAppEdgeLayout_withItsArgument() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppEdgeFragment fragment = new AppEdgeFragment();
        Bundle args = new Bundle();
        args.putInt("arg_param", 5);
        fragment.setArguments(args);
        // commitNow adds the fragment at once, so getView is ready for the assertions.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The root's first child shows the apps title, the value under "arg_param" lands in
        // argParam, and the host is kept in activity.
        assertEquals(host.getString(R.string.title_apps),
                ((TextView) ((android.view.ViewGroup) fragment.getView()).getChildAt(0)).getText().toString());
        assertEquals(5, (int) ReflectionHelpers.getField(fragment, "argParam"));
        assertEquals(host, ReflectionHelpers.getField(fragment, "activity"));
    }
}
