/*
 * Shows the app slots and lets the user fill, clear and reorder them. Tapping a row tagged with a
 * SlotInfo opens AppSelectActivity for request 19 with the slot's position. onActivityResult turns
 * the returned "packageName#startClassName#name" string and that position into an AppInfo. It
 * stores the AppInfo in both the adapter and DataManager unless DataManager already holds it. The
 * delete button removes an AppInfo from both. Rows drag up and down through touchHelper, and the
 * adapter commits the order in onDestroy.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.selrador.edgepanel.s9.edgeslide.R;
import com.selrador.edgepanel.s9.edgeslide.analytics.AnalyticsLogger;
import com.selrador.edgepanel.s9.edgeslide.base.BaseActivity;
import com.selrador.edgepanel.s9.edgeslide.data.DataManager;
import com.selrador.edgepanel.s9.edgeslide.model.AppInfo;
import com.selrador.edgepanel.s9.edgeslide.model.SlotInfo;
import com.selrador.edgepanel.s9.edgeslide.ui.Adapter.AppEdgeSettingAdapter;

public class SettingAppActivity extends BaseActivity {

    private AppEdgeSettingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_setting_app);

        adapter = new AppEdgeSettingAdapter(this, DataManager.getInstance().getApps());
        RecyclerView appsView = findViewById(R.id.app_setting_rv);
        appsView.setLayoutManager(new LinearLayoutManager(this));
        appsView.setAdapter(adapter);
        // One listener serves both the row and its delete button; onClick tells them apart by view
        // id.
        adapter.setClickListener(itemClickListener);

        AnalyticsLogger.INSTANCE.logEvent("setting_app");
        touchHelper.attachToRecyclerView(appsView);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drag moves only call adapter.moveItem; commitOrder runs here, before super.onDestroy.
        adapter.commitOrder();
        super.onDestroy();
    }

    private void openAppPicker(int position) {
        Intent intent = new Intent(this, AppSelectActivity.class);
        // AppSelectActivity returns its own starting intent, so this extra comes back as data's
        // "position" in onActivityResult.
        intent.putExtra("position", position);
        startActivityForResult(intent, 19);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 19 is openAppPicker's request code and 12 is the result code AppSelectActivity sets with
        // an app. A back press, or a tap on a row without an AppInfo, yields RESULT_CANCELED and
        // nothing changes.
        if (requestCode == 19 && resultCode == 12) {
            String info = data.getStringExtra("data");
            // Falls back to slot 0 if the extra is missing.
            int position = data.getIntExtra("position", 0);

            if (!TextUtils.isEmpty(info)) {
                AppInfo appInfo = new AppInfo(info, position);

                // If DataManager already reports the app, only a toast is shown and neither the
                // adapter nor DataManager changes.
                if (DataManager.getInstance().containsItem(appInfo)) {
                    Toast.makeText(getApplicationContext(), R.string.already_add_app, Toast.LENGTH_SHORT).show();
                } else {
                    // The adapter and DataManager are updated together, so the shown slots and the
                    // stored apps match.
                    adapter.replaceItem(appInfo);
                    DataManager.getInstance().addApp(appInfo);
                }
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();

            // Views with no tag are ignored. The tag's type then decides the action: SlotInfo for
            // an empty slot, AppInfo for delete.
            if (object == null) return;
            Bundle bundle;
            switch (v.getId()) {
                case R.id.setting_app_item:
                    if (object instanceof SlotInfo) {
                        SlotInfo slot = (SlotInfo) object;
                        Log.d("SettingAppActivity", "onClick: position:" + slot.getPosition());
                        bundle = new Bundle();
                        bundle.putString("click", "select_app");
                        AnalyticsLogger.INSTANCE.logEventWithParams("setting_app", bundle);
                        openAppPicker(slot.getPosition());
                    }

                    break;
                case R.id.img_delete:
                    if (object instanceof AppInfo) {
                        bundle = new Bundle();
                        bundle.putString("click", "remove_app");
                        AnalyticsLogger.INSTANCE.logEventWithParams("setting_app", bundle);
                        AppInfo appInfo = (AppInfo) object;
                        adapter.removeItem(appInfo);
                        DataManager.getInstance().removeApp(appInfo);
                    }
                    break;
            }
        }
    };

    /**
     * Built with the activity and attached in onCreate. lastFrom and lastTo live in the callback
     * and carry the last applied move between onMove calls of one drag.
     */
    private ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        private int lastFrom = -1;
        private int lastTo = -1;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // GridLayoutManager extends LinearLayoutManager, so it must be tested first; the list
            // here is linear, which gives up and down only. Swipe flags are 0 in every branch, so
            // rows are never swiped.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            } else {
                // Any other layout manager gets no flags, so dragging is off.
                return 0;
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            Log.d("ItemTouchHelper", "onMove: " + viewHolder.getAdapterPosition() + ", " + target.getAdapterPosition());
            final int fromPos = viewHolder.getAdapterPosition();
            final int toPos = target.getAdapterPosition();

            // A move is applied only when both positions differ from the last applied move of this
            // drag. For example, after 2→3, a report of 3→4 is applied but 2→4 is skipped. True is
            // returned only when the move is applied.
            if (lastFrom != fromPos && lastTo != toPos) {
                adapter.moveItem(fromPos, toPos);
                lastFrom = fromPos;
                lastTo = toPos;
                return true;
            }

            return false;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // The drag is over; the next drag starts with no last move.
            lastFrom = lastTo = -1;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            Log.d("ItemTouchHelper", "onSwiped: ");
        }
    });
}
