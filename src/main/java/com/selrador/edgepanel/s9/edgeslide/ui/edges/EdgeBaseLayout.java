package com.selrador.edgepanel.s9.edgeslide.ui.edges;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrador.edgepanel.s9.edgeslide.R;
import com.selrador.edgepanel.s9.edgeslide.ui.views.DragBezierView;
import com.selrador.edgepanel.s9.edgeslide.util.DisplayUtils;
import com.selrador.edgepanel.s9.edgeslide.widget.MarqueeTextView;

/**
 * Base layout for edges. Holds the common helpers: createEdgeView, layout params for
 * the edge views and labels with a marquee effect.
 */
public abstract class EdgeBaseLayout extends RelativeLayout {
    /**
     * Drawer side. 1 for right, anything else for left
     */
    protected int side = 1;
    /**
     * The edge contains icon items. This field records the number of items.
     */
    protected int itemCount = 6;
    protected int screenHeight;
    protected int screenWidth;
    /**
     * Indicate Icon size.
     */
    private int iconSize;
    /**
     * Vertical gap between the icons.
     */
    private int verticalGap;
    /**
     * Horizontal gap between the columns.
     */
    private int horizontalGap;
    /**
     * Column size of icons.
     */
    private int columns = 6;
    /**
     * Offset to the bottom of the drawer.
     */
    private int bottomOffset;
    /**
     * Offset to the top of the drawer.
     */
    private int topOffset;
    /**
     * Offset to the side edges.
     */
    private int sideOffset;


    /**
     * itemCount is set before the dimensions are computed. The context must be an Activity because
     * initDimensions casts it.
     */
    public EdgeBaseLayout(Context context, int itemCount) {
        super(context);
        this.itemCount = itemCount;
        initDimensions(context);
    }

    /**
     * Init the Dimensions of the top, bottom and sides of the icon edges
     */
    private void initDimensions(Context context) {
        Point point = DisplayUtils.getScreenSize((Activity) context);
        screenHeight = point.y;
        screenWidth = point.x;
        iconSize = (int) (screenWidth * 0.128F);
        topOffset = (int) (screenHeight * 0.1354F);
        bottomOffset = (int) (screenHeight * 0.1469F);
        // Fills the height left between the offsets with six icons and five gaps. For example,
        // 1080x1920 gives icon 138, top 259, bottom 282 and gap (1920-259-282-828)/5 = 110.
        // columns must stay above 1.
        verticalGap = (screenHeight - topOffset - bottomOffset - iconSize * columns) / (columns - 1);
        horizontalGap = (int) (screenWidth * 0.0926F);
        sideOffset = (int) (screenWidth * 0.093F);

    }

    /**
     * Create edge view
     */
    public DragBezierView createEdgeView(Context context, int itemNumber, int type) {
        DragBezierView edgeView = new DragBezierView(context, itemNumber, type, iconSize);
        edgeView.setLayoutParams(createLayoutParams(itemNumber));
        return edgeView;
    }

    /**
     * Create label below the icon. Returns null for a negative id or an empty label name.
     */
    public TextView createLabel(Context context, String labelName, int id) {
        TextView label = null;
        if (id >= 0 && !TextUtils.isEmpty(labelName)) {
            int vWidth = context.getResources().getDimensionPixelSize(
                    R.dimen.drag_icon_tv_width);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(vWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Places the label 8dp below the bottom edge of the icon, in the same slot as
            // createLayoutParams.
            int topMargin = topOffset
                    + (id % columns) * (verticalGap + iconSize) + iconSize
                    + DisplayUtils.dpToPx(context, 8.0F);
            int leftMargin = sideOffset
                    + (id / columns) * (horizontalGap + iconSize);
            if (1 == side) {
                // Centres the wider label under the icon. For example, a width of 200 with an icon
                // of 138 starts the label 31px left of the icon.
                lp.leftMargin = screenWidth - leftMargin - iconSize
                        - (vWidth - iconSize) / 2;
            } else {
                lp.leftMargin = leftMargin - (vWidth - iconSize) / 2;
            }
            lp.topMargin = topMargin;
            label = new MarqueeTextView(context);
            label.setLayoutParams(lp);
            label.setMaxLines(1);
            label.setTextSize(14);
            label.setSingleLine();
            label.setTextColor(Color.WHITE);
            label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // -1 repeats the marquee without limit.
            label.setMarqueeRepeatLimit(-1);
            label.setText(labelName);
            label.setGravity(Gravity.CENTER);
        }
        return label;
    }


    /**
     * Create the layout parameters for the edge view at the given index.
     */
    public RelativeLayout.LayoutParams createLayoutParams(int id) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        // id % columns is the row and id / columns is the column, so items fill top to bottom
        // first. For example, id 7 with 6 per column is row 1 of the second column.
        int topMargin = topOffset + (id % columns)
                * (verticalGap + iconSize);
        int leftMargin = sideOffset + (id / columns)
                * (horizontalGap + iconSize);

        if (1 == side) {
            // With side 1 the columns are mirrored, counted in from the right screen edge.
            lp.leftMargin = screenWidth - leftMargin - iconSize;
        } else {
            lp.leftMargin = leftMargin;
        }
        lp.topMargin = topMargin;
        return lp;
    }
}
