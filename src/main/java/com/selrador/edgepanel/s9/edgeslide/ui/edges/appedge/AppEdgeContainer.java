/*
 * Shows a panel of app shortcut slots placed by absolute margins inside a RelativeLayout, sized
 * from fractions of the screen. The constructor measures the screen, reads the saved apps from
 * DataManager and adds one icon view per slot, plus a name label for each slot that already holds
 * an app. Tapping a filled slot launches its app; tapping an empty one opens AppSelectActivity,
 * and the returned choice is bound to that slot's icon, labelled and saved. Icons and labels share
 * the same grid arithmetic, so each label stays centred under its icon.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.edges.appedge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import activity.result.launcher.ActivityResultData;
import activity.result.launcher.ResultLauncher;
import io.reactivex.functions.Consumer;

import com.selrador.edgepanel.s9.edgeslide.R;
import com.selrador.edgepanel.s9.edgeslide.model.AppInfo;
import com.selrador.edgepanel.s9.edgeslide.model.DataItem;
import com.selrador.edgepanel.s9.edgeslide.model.SlotInfo;
import com.selrador.edgepanel.s9.edgeslide.analytics.AnalyticsLogger;
import com.selrador.edgepanel.s9.edgeslide.data.DataManager;
import com.selrador.edgepanel.s9.edgeslide.ui.EdgeTheme;
import com.selrador.edgepanel.s9.edgeslide.ui.activity.AppSelectActivity;
import com.selrador.edgepanel.s9.edgeslide.ui.views.AppEdgeIconImageView;
import com.selrador.edgepanel.s9.edgeslide.util.AppLauncher;
import com.selrador.edgepanel.s9.edgeslide.util.DisplayUtils;
import com.selrador.edgepanel.s9.edgeslide.util.IconBitmaps;
import com.selrador.edgepanel.s9.edgeslide.widget.MarqueeTextView;

import java.util.List;

public class AppEdgeContainer extends RelativeLayout {

    /**
     * Number of icons stacked top to bottom before the grid moves on to the next column; it also
     * divides the free height into rowGap.
     */
    private int columnCount = 5;
    /**
     * Slot count; the constructor overwrites this default before populateIcons reads it.
     */
    private int itemCount = 10;
    private int topOffset;
    private int bottomOffset;

    private int columnGap;
    private int rowGap;
    private int iconSize;

    private int screenWidth;
    private int screenHeight;
    private int leftOffset;

    // 2: icons are mirrored and laid out from the right edge
    private int layoutDirection = 2;

    /**
     * Saved apps, read once in the constructor; findItem matches slots against this list by
     * position.
     */
    private List<DataItem> items;

    /**
     * The context must be an Activity, because initMetrics casts it. Metrics are computed first
     * because populateIcons positions every view from them.
     */
    public AppEdgeContainer(Context context, int itemCount) {
        super(context);
        initMetrics(context);
        this.itemCount = itemCount;
        items = DataManager.getInstance().getApps();
        populateIcons(context);
    }

    /**
     * Dispatches on the tag that populateIcons set: an AppInfo launches the app and a SlotInfo
     * opens the picker for that slot; any other tag does nothing.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override public void onClick(View view) {
            Object tag = view.getTag();
            Bundle data = new Bundle();
            if (tag instanceof AppInfo) {
                data.putString("click", "open_app");
                AnalyticsLogger.INSTANCE.logEventWithParams("edge_app", data);
                AppInfo itemInfo = (AppInfo) tag;
                launchApp(itemInfo);
            }
            else if (tag instanceof SlotInfo) {
                SlotInfo slotInfo = (SlotInfo) tag;
                Intent intent = new Intent(getContext(), AppSelectActivity.class);
                // The slot index goes to AppSelectActivity and comes back in the result's
                // "position" extra, which onAppPicked reads.
                intent.putExtra("position", slotInfo.getPosition());

                data.putString("click", "select_app");
                AnalyticsLogger.INSTANCE.logEventWithParams("edge_app", data);

                ResultLauncher.start((Activity) getContext(), intent, 11)
                        .subscribe(new Consumer<ActivityResultData>() {
                            @Override public void accept(ActivityResultData result) {
                                onAppPicked(result);
                            }
                        });
            }
        }
    };

    /**
     * Uses the picker result only when its code is 12 and its "data" extra is non-empty. A
     * duplicate app shows a toast and leaves the slot unchanged. Otherwise the slot's icon gets a
     * new label on its first fill or a relabel after that, and then the app is bound and saved.
     * Nothing is saved when no icon is found for the position.
     */
    private void onAppPicked(final ActivityResultData result) {

        if (result == null) return;

        if (result.getResultCode() == 12) {
            Intent data = result.getData();

            String info = data.getStringExtra("data");
            // Falls back to slot 0 when the extra is absent.
            int position = data.getIntExtra("position", 0);

            if (!TextUtils.isEmpty(info)) {
                AppInfo itemInfo = new AppInfo(info, position);
                // check duplicate
                if (DataManager.getInstance().containsItem(itemInfo)) {
                    Toast.makeText(getContext(), R.string.already_add_app, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                itemInfo.setColor(EdgeTheme.colorAt(position));

                AppEdgeIconImageView iconView = findIconAt(position);

                if (iconView != null) {
                    if (iconView.getNameTv() == null) {
                        // create label at first time
                        TextView nameTv = createLabel(getContext(), itemInfo.getName(), position);
                        addView(nameTv);
                        iconView.setNameTv(nameTv);
                    }
                    else {
                        iconView.getNameTv().setText(itemInfo.getName());
                    }
                    iconView.bindData(itemInfo);
                    // save the data
                    DataManager.getInstance().addApp(itemInfo);
                }
            }
        }
    }

    /**
     * Walks the children in order, skipping labels, and stops at the icon whose position matches.
     */
    private AppEdgeIconImageView findIconAt(int position) {
        int childCount = getChildCount();
        AppEdgeIconImageView iconView = null;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof AppEdgeIconImageView) {

                iconView = (AppEdgeIconImageView) child;
                if (iconView.getPosition() == position) {
                    break;
                }
            }
        }
        return iconView;
    }

    /**
     * Does nothing when the stored component name cannot be parsed.
     */
    private void launchApp(final AppInfo itemInfo) {
        if (itemInfo == null) return;
        ComponentName componentName = itemInfo.parseComponentName();
        if (componentName != null) {
            AppLauncher.launch(getContext(), componentName);
        }
    }

    /**
     * Returns the first saved item at this slot, or null for an empty slot, which populateIcons
     * then tags with a SlotInfo.
     */
    private AppInfo findItem(int position) {
        if (items != null && items.size() > 0) {
            //遍历对比
            for (DataItem item : items) {
                if (position == item.getPosition()) {
                    return (AppInfo) item;
                }
            }
        }
        return null;
    }

    @Override protected void onVisibilityChanged(View changedView, int visibility) {
        Log.d("AppEdgeContainer", "onVisibilityChanged: " + (visibility == VISIBLE));
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * On a 1080x2220 screen this gives iconSize 138, topOffset 300 and bottomOffset 326. The free
     * height is then 2220-300-326-5*138 = 904, so rowGap = 904/4 = 226, and columnGap and
     * leftOffset are both 100. Each cast truncates.
     */
    private void initMetrics(final Context context) {
        Point screenSize = DisplayUtils.getScreenSize((Activity) context);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;

        // 设置UI参数，图标尺寸，上下缩进，图标间距
        iconSize = (int) (screenWidth * 0.128f);

        topOffset = (int) (screenHeight * 0.1354f);
        bottomOffset = (int) (screenHeight * 0.1469f);

        int occupyHeight = screenHeight - topOffset - bottomOffset - iconSize * columnCount;

        // Divides by columnCount - 1 because five stacked icons have four gaps between them.
        rowGap = occupyHeight / (columnCount - 1);

        columnGap = (int) (screenWidth * 0.0926f);

        leftOffset = (int) (screenWidth * 0.093f);

    }

    public AppEdgeIconImageView createIconView(Context context, AppInfo itemInfo, Drawable blank, int index) {
        // Empty slots show the blank drawable; filled slots load their package's icon.
        Drawable iconDrawable = blank;
        if (itemInfo != null) {
            iconDrawable = IconBitmaps.getAppIcon(context, itemInfo.getPackageName());
        }
        AppEdgeIconImageView iconView = new AppEdgeIconImageView(context, index, iconSize, iconDrawable);
        iconView.setLayoutParams(iconLayoutParams(index));
        return iconView;
    }

    /**
     * Returns null for a negative index or an empty label. The label is labelViewWidth wide, so
     * its left edge moves left by half the width difference to centre it under the icon. Its top
     * sits 8dp below the icon's bottom.
     */
    public TextView createLabel(Context context, String label, int index) {
        if (index < 0 || TextUtils.isEmpty(label)) {
            return null;
        }
        Resources resources = context.getResources();
        int labelViewWidth =
                resources.getDimensionPixelSize(R.dimen.drag_icon_tv_width);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(labelViewWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        int topMargin =
                topOffset + iconSize * (index % columnCount) + rowGap * (index % columnCount)
                        + iconSize + DisplayUtils.dpToPx(context, 8.0f);
        int leftMargin = leftOffset + index / columnCount * (iconSize + columnGap);

        if (2 == layoutDirection) {
            // Mirrors the label the same way iconLayoutParams mirrors the icon, then applies the
            // centring shift.
            layoutParams.leftMargin = screenWidth - leftMargin - iconSize - (labelViewWidth - iconSize) / 2;
        }
        else {
            layoutParams.leftMargin = leftMargin - (labelViewWidth - iconSize) / 2;

        }
        layoutParams.topMargin = topMargin;
        MarqueeTextView labelTV = new MarqueeTextView(context);
        labelTV.setLayoutParams(layoutParams);
        labelTV.setMaxLines(1);
        labelTV.setTextSize(14);
        labelTV.setSingleLine();
        labelTV.setTextColor(Color.WHITE);

        labelTV.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        labelTV.setMarqueeRepeatLimit(-1);

        labelTV.setText(label);
        labelTV.setGravity(Gravity.CENTER);
        return labelTV;
    }

    /**
     * The row is index % columnCount and the column is index / columnCount. With the 1080x2220
     * metrics, index 7 is row 2, column 1. Its topMargin is 300 + 2*138 + 2*226 = 1028 and its
     * leftMargin is 100 + 238 = 338, mirrored to 1080 - 338 - 138 = 604.
     */
    public LayoutParams iconLayoutParams(int index) {
        LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        int topMargin = topOffset + iconSize * (index % columnCount) + rowGap * (index % columnCount);
        int leftMargin = leftOffset + (index / columnCount) * (iconSize + columnGap);

        if (2 == layoutDirection) {
            iconLayoutParams.leftMargin = screenWidth - leftMargin - iconSize;
        }
        else {
            iconLayoutParams.leftMargin = leftMargin;
        }
        iconLayoutParams.topMargin = topMargin;
        return iconLayoutParams;
    }

    /**
     * Adds views in slot order; for a filled slot the label is added just before its icon. Every
     * icon gets the shared click listener, and bindData receives null for an empty slot.
     */
    private void populateIcons(Context context) {
        Drawable blank = getResources().getDrawable(R.drawable.ic_app_edge_blank);
        for (int i = 0; i < itemCount; i++) {
            AppInfo itemInfo = findItem(i);
            AppEdgeIconImageView iconView = createIconView(context, itemInfo, blank, i);
            if (itemInfo == null) {
                iconView.setTag(new SlotInfo(99, i));
            }
            else {
                //配置项不为空 绑定并会有数据显示
                Log.d("AppEdgeContainer", "initChildView: " + itemInfo.getName());
                TextView labelTV = createLabel(context, itemInfo.getName(), i);
                iconView.setNameTv(labelTV);
                iconView.setTag(itemInfo);
                addView(labelTV);
            }
            iconView.setOnClickListener(itemClickListener);
            iconView.bindData(itemInfo);
            addView(iconView);
        }
    }
}
