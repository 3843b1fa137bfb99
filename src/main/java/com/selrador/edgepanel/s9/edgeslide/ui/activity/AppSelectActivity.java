/*
 * Lists apps from DataManager for the user to pick one, and returns the choice to the caller.
 * loadApps asks DataManager for the app list; its callback hands the list to the adapter and hides
 * the loading layout. A tap on a row whose tag is an AppInfo returns it as one "#"-joined string
 * under "data", with result code 12. That result travels in the intent that started this screen,
 * so the caller's extras come back too. Any other tap just finishes, and each onPause calls the
 * adapter's disposeAll.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.reactivex.functions.Consumer;

import com.selrador.edgepanel.s9.edgeslide.R;
import com.selrador.edgepanel.s9.edgeslide.base.BaseActivity;
import com.selrador.edgepanel.s9.edgeslide.data.DataManager;
import com.selrador.edgepanel.s9.edgeslide.model.AppInfo;
import com.selrador.edgepanel.s9.edgeslide.ui.Adapter.AppSelectAdapter;
import com.selrador.edgepanel.s9.edgeslide.ui.views.LoadingLayout;

import java.util.List;

public class AppSelectActivity extends BaseActivity {
    private AppSelectAdapter adapter;
    private RecyclerView appList;
    private LoadingLayout loadingLayout;
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_app);

        // initViews must run first: the load callback uses adapter and loadingLayout, which
        // initViews creates.
        initViews();
        loadApps();
    }

    private void loadApps() {
        DataManager.getInstance().loadApps(getApplicationContext(), new Consumer<List<AppInfo>>() {
            @Override
            public void accept(List<AppInfo> appInfos) {
                // loaded turns true only in this callback, once the list has arrived.
                loaded = true;
                adapter.setData(appInfos);
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    private void initViews() {
        loadingLayout = findViewById(R.id.loading_layout);
        appList = findViewById(R.id.app_list_rv);
        adapter = new AppSelectAdapter(this, null);
        appList.setLayoutManager(new LinearLayoutManager(this));
        adapter.setClickListener(itemClickListener);
        appList.setAdapter(adapter);
    }

    private void finishWithApp(final AppInfo appInfo) {
        // Reusing the starting intent returns its extras, such as the "position" put by
        // SettingAppActivity, together with the result.
        Intent data = getIntent();
        // Result format: packageName#startClassName#name
        data.putExtra("data", new StringBuffer().append(appInfo.getPackageName()).append("#").append(appInfo.getStartClassName()).append("#").append(appInfo.getName()).toString());
        setResult(12, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.disposeAll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();

            if (object instanceof AppInfo) {
                finishWithApp((AppInfo) object);
            } else {
                // No setResult call is made here, so the caller gets RESULT_CANCELED and no data.
                finish();
            }
        }
    };
}
