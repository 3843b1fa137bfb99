/*
 * Rounded app icon cell for one slot of the apps edge panel. The constructor taking a slot
 * position, pixel size and drawable sizes that drawable and shows it at once; the XML constructors
 * only apply the corner radius. bindData then either shows an app's icon and name, or turns the
 * cell into an empty slot by tagging it with a SlotInfo and detaching any name label. The label
 * TextView is created elsewhere and handed in through setNameTv.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrador.edgepanel.s9.edgeslide.R;
import com.selrador.edgepanel.s9.edgeslide.model.AppInfo;
import com.selrador.edgepanel.s9.edgeslide.model.SlotInfo;
import com.selrador.edgepanel.s9.edgeslide.util.IconBitmaps;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Imageview for AppIcon in the Apps Edge Panel
 */
public class AppEdgeIconImageView extends RoundedImageView {
    /**
     * Optional label for the bound app; null when none was set, and reset to null once the slot is
     * emptied.
     */
    private TextView nameTv;
    // slot position, stored in the tag when no app is bound
    private int position;
    /**
     * Edge length in pixels used for the square bounds of the drawable passed to the constructor.
     */
    private int iconSize;
    private Drawable icon;

    public AppEdgeIconImageView(Context context, int position, int iconSize, Drawable drawable) {
        super(context);
        this.position = position;
        this.iconSize = iconSize;
        this.icon = drawable;
        init(context);
    }

    private void init(Context context) {
        setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.app_icon_radius));
        // Instances inflated from XML have no drawable here, so only the corner radius is applied
        // to them.
        if (icon != null) {
            icon.setBounds(0,0,iconSize,iconSize);
            setImageDrawable(icon);
        }
    }

    public AppEdgeIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppEdgeIconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void bindData(AppInfo appInfo) {

        // Afterwards the tag is either the bound AppInfo or a SlotInfo built from this slot's
        // position.
        if (appInfo != null) {
            setImageDrawable(IconBitmaps.getAppIcon(getContext(),appInfo.getPackageName()));
            setTag(appInfo);
            if (nameTv != null) {
                nameTv.setText(appInfo.getName());
            }
        } else {
            setTag(new SlotInfo(99, position));
            if (nameTv != null) {
                // The label is detached from whichever ViewGroup holds it before the reference is
                // dropped, so an emptied slot keeps no stale name on screen.
                if (nameTv.getParent() != null) {
                    ((ViewGroup) nameTv.getParent()).removeView(nameTv);
                }
                nameTv = null;
            }
            postInvalidate();
        }
    }

    public void setNameTv(TextView nameTv) {
        this.nameTv = nameTv;
    }

    public TextView getNameTv() {
        return nameTv;
    }

    public int getPosition() {
        return position;
    }
}
