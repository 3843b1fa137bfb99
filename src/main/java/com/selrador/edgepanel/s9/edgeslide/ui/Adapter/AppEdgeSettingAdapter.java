/*
 * RecyclerView adapter for the settings grid of edge slots, with one row per slot. The constructor
 * puts each app from appList on the row matching its stored position, fills every other row with a
 * SlotInfo placeholder, and keeps a copy of that layout in opened. App rows show a delete button
 * and placeholders show an add button. Both send clicks to the one listener from setClickListener,
 * with the row's item as the view's tag. removeItem, replaceItem and moveItem edit items in place.
 * commitOrder saves reordered apps through DataManager and then empties items, which ends the
 * adapter's use.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrador.edgepanel.s9.edgeslide.R;
import com.selrador.edgepanel.s9.edgeslide.data.DataManager;
import com.selrador.edgepanel.s9.edgeslide.model.AppInfo;
import com.selrador.edgepanel.s9.edgeslide.model.DataItem;
import com.selrador.edgepanel.s9.edgeslide.model.SlotInfo;
import com.selrador.edgepanel.s9.edgeslide.ui.EdgeTheme;
import com.selrador.edgepanel.s9.edgeslide.util.IconBitmaps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEdgeSettingAdapter extends RecyclerView.Adapter<AppEdgeSettingAdapter.SettingViewHolder> {
    private Context context;
    /**
     * Read only by the constructor's slot fill and by removeItem's log.
     */
    List<DataItem> appList;
    /**
     * Exactly one entry per slot, indexed by row.
     */
    private List<DataItem> items = new ArrayList<>();
    // 记录是否拖动改变过顺序
    private boolean orderChanged;
    // The rows as the screen opened, each at its stored position; moveItem renumbers the rows.
    private List<DataItem> opened;

    private View.OnClickListener clickListener;

    public AppEdgeSettingAdapter(Context context, List<DataItem> appList) {
        this.appList = appList;
        this.context = context;
        populateSlots();
        opened = new ArrayList<>(items);
    }

    /**
     * Example: with 10 slots and apps stored at positions 0 and 3, rows 0 and 3 get those apps,
     * and rows 1, 2 and 4–9 get placeholders carrying their own index. An app whose position lies
     * outside 0 to slots-1 is never placed. When two apps share a position, the first one in
     * appList wins.
     */
    private void populateSlots() {
        int slots = EdgeTheme.getSlotCount();
        for (int i = 0; i < slots; i++) {
            DataItem info = findItemAtPosition(i);
            if (info == null) {// 填充空槽
                info = new SlotInfo(99, i);
            }
            items.add(i, info);
        }
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_setting_item, parent, false);
        return new SettingViewHolder(view);
    }

    /**
     * A recycled holder may have shown the other kind of row. The app branch therefore clears the
     * layout's tag and click listener, while the placeholder branch hides the delete button rather
     * than clearing it.
     */
    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        DataItem info = items.get(position);
        Log.d("AppEdgeSettingAdapter", "onBindViewHolder: " + position + info);
        if (info instanceof AppInfo) {
            holder.iconView.setImageDrawable(IconBitmaps.getAppIcon(context.getApplicationContext(), ((AppInfo)info).getPackageName()));
            holder.nameView.setText(info.getName());
            holder.deleteView.setVisibility(View.VISIBLE);// 可见
            holder.deleteView.setTag(info);
            holder.itemLayout.setTag(null);
            holder.deleteView.setOnClickListener(clickListener);
            holder.itemLayout.setOnClickListener(null);
        } else {// 空白位置，填充添加按钮
            holder.deleteView.setVisibility(View.GONE);
            holder.itemLayout.setTag(info);
            holder.iconView.setImageResource(R.drawable.ic_setting_app_add);
            holder.nameView.setText(R.string.add_application);
            holder.itemLayout.setOnClickListener(clickListener);
        }
    }


    /**
     * Linear scan of appList that returns the first match. Each match is cast to AppInfo, so a
     * non-AppInfo item at a searched position throws ClassCastException.
     */
    private AppInfo findItemAtPosition(int index) {
        if (appList != null && appList.size() > 0) {
            for (DataItem item : appList) {
                if (item.getPosition() == index) {
                    return (AppInfo) item;
                }
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Reads the same slot count that populateSlots used, so the row count equals the size of
        // items while items is filled.
        return EdgeTheme.getInstance().getInstanceSlotCount();
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    class SettingViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public View itemLayout;
        public ImageView deleteView;

        public SettingViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.setting_app_item);
            iconView = view.findViewById(R.id.app_icon);
            nameView = view.findViewById(R.id.app_name);
            deleteView = view.findViewById(R.id.img_delete);
        }
    }

    /**
     * Swaps the app's row for a fresh placeholder at the same index, so the row count stays the
     * same. When the app is not in items, no row changes, but a change notice is still sent for
     * the app's stored position.
     */
    public void removeItem(AppInfo info) {
        Log.d("AppEdgeSettingAdapter", "removeItem: " + info.getName() + info.getPosition() + appList.size());
        int realPosition = info.getPosition();
        int currentPosition = items.indexOf(info);
        if (currentPosition >= 0) {
            items.remove(currentPosition);
            SlotInfo slotInfo = new SlotInfo(99, currentPosition);
            items.add(currentPosition, slotInfo);
        }
        notifyItemChanged(realPosition);
    }

    /**
     * The app's position must be a valid row index, otherwise remove throws
     * IndexOutOfBoundsException. Whatever that row held, app or placeholder, is replaced.
     */
    public void replaceItem(AppInfo info) {
        int realPosition = info.getPosition();
        items.remove(realPosition);
        items.add(realPosition, info);
        notifyItemChanged(realPosition);
    }

    /**
     * Adjacent swaps shift every row between the two indexes by one. Example: moving from 1 to 4
     * swaps (1,2), (2,3) and (3,4), so the item at 1 ends at 4 and rows 2–4 move up to 1–3.
     * renumberItems then writes each row's index into its item.
     */
    public void moveItem(int fromPosition, int toPosition) {
        orderChanged = true;
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        renumberItems();
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Every item, placeholders included, gets its current row index as its position.
     */
    public void renumberItems() {
        int max = items.size();
        for (int i = 0; i < max; i++) {
            items.get(i).setPosition(i);
        }
    }

    public void commitOrder() {
        // Nothing is saved unless moveItem ran at least once since construction.
        if (orderChanged) {
            List<DataItem> updated = new ArrayList<>();
            int max = items.size();
            for (int i = 0; i < max; i++) {
                DataItem info = items.get(i);
                // Only apps whose index differs from the one they had when the screen opened are
                // saved, and placeholders are never saved.
                if (info instanceof AppInfo && i != opened.indexOf(info)) {
                    info.setPosition(i);
                    updated.add(info);
                }
            }
            if (updated.size() > 0) {
                DataManager.getInstance().updateAll(updated);
            }
        }
        // Runs whether or not anything was saved; getItemCount still reports the slot count
        // afterwards, while items is empty.
        items.clear();
    }
}
