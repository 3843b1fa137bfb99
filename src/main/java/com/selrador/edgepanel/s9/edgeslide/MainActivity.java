/*
 * Runs the main settings screen. In onCreate it starts and binds EdgeService, then hides the
 * service's floating edge view while this screen is open and shows it again in onDestroy. The
 * binder arrives asynchronously, so every use of edgeBinder checks for null first. A switch stores
 * the edge-enabled preference and keeps its on/off label in step. Taps on the setting rows are
 * routed through onClick to the contact and app settings screens, feedback, the rate dialog or
 * EdgeActivity.
 */
package com.selrador.edgepanel.s9.edgeslide;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selrador.edgepanel.s9.edgeslide.analytics.AnalyticsLogger;
import com.selrador.edgepanel.s9.edgeslide.base.BaseActivity;
import com.selrador.edgepanel.s9.edgeslide.rate.RateUsDialog;
import com.selrador.edgepanel.s9.edgeslide.service.EdgeService;
import com.selrador.edgepanel.s9.edgeslide.ui.EdgeActivity;
import com.selrador.edgepanel.s9.edgeslide.ui.activity.SettingAppActivity;
import com.selrador.edgepanel.s9.edgeslide.ui.activity.SettingContactActivity;
import com.selrador.edgepanel.s9.edgeslide.util.AppLauncher;
import com.selrador.edgepanel.s9.edgeslide.util.PrefsHelper;
import com.kyleduo.switchbutton.SwitchButton;
import com.zig.A;
import com.zig.ZikZak;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Stays null until onServiceConnected runs, and is reset to null in onDestroy.
	 */
	private EdgeService.EdgeBinder edgeBinder;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// Only the service's own binder type is accepted; any other binder leaves edgeBinder
			// null, so the float view is never hidden or shown.
			if (iBinder instanceof EdgeService.EdgeBinder) {
				edgeBinder = (EdgeService.EdgeBinder) iBinder;
				edgeBinder.hideEdgeFloatView();
				// Runs on every successful connection, after the float view has been hidden.
				PrefsHelper.markFirstLaunchDone(getApplicationContext());
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZikZak.init(this);
		A.f(this);
		setContentView(R.layout.activity_main);
		initBaseViews();
		// lay out the content behind the system bars
		findViewById(R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		                                                 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		// Must follow setContentView, because findViewById returns null before the layout is set
		// and setOnClickListener would then throw.
		initListeners();
		Intent bindIntent = new Intent(this, EdgeService.class);
		// Started as well as bound, so the service and its handle outlive this screen's unbind.
		startService(bindIntent);
		// The binder arrives later in onServiceConnected, so edgeBinder can still be null during
		// the first onResume.
		bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
		AnalyticsLogger.INSTANCE.logEvent("main");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the float view again each time the screen returns to the front. On the first
		// resume the binder is usually still null, and onServiceConnected does the hiding instead.
		if (edgeBinder != null) edgeBinder.hideEdgeFloatView();
	}

	private void initListeners() {
		findViewById(R.id.setting_contact).setOnClickListener(this);
		findViewById(R.id.setting_app).setOnClickListener(this);
		findViewById(R.id.setting_feedback).setOnClickListener(this);
		findViewById(R.id.setting_rate).setOnClickListener(this);
		findViewById(R.id.btn_goto_edge).setOnClickListener(this);

		SwitchButton edgeSwitch = findViewById(R.id.edge_switch);
		TextView switchText = findViewById(R.id.switch_text);
		// The initial state is set before the listener is attached, so restoring it does not fire
		// onCheckedChanged or write the preference back.
		if (PrefsHelper.isEdgeEnabled(getApplicationContext())) {
			edgeSwitch.setCheckedImmediately(true);
			switchText.setText(R.string.switch_on);
		} else {
			edgeSwitch.setCheckedImmediately(false);
			switchText.setText(R.string.switch_off);
		}
		edgeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Every toggle is saved at once, and the label follows the new state.
				PrefsHelper.setEdgeEnabled(getApplicationContext(), isChecked);
				if (isChecked) {
					switchText.setText(R.string.switch_on);
				} else {
					switchText.setText(R.string.switch_off);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids not listed fall through to default and do
		// nothing.
		switch (v.getId()) {
			case R.id.setting_contact:
				openContactSettings();
				break;
			case R.id.setting_app:
				openAppSettings();
				break;
			case R.id.setting_feedback:
				sendFeedback(this);
				break;
			case R.id.setting_rate:
				showRateDialog();
				break;
			case R.id.btn_goto_edge:
				openEdgeActivity();
				break;
			default:
				break;
		}
	}

	private void openEdgeActivity() {
		Intent edgeIntent = new Intent(this, EdgeActivity.class);
		// EdgeActivity receives handleFloat=false when it is opened from this button.
		edgeIntent.putExtra("handleFloat", false);
		startActivity(edgeIntent);
	}

	/** open rate dialog */
	private void showRateDialog() {
		new RateUsDialog(this).show();
	}

	private void sendFeedback(Context context) {
		AppLauncher.launch(context);
	}

	/** open SettingAppActivity for app customization */
	private void openAppSettings() {
		startActivity(new Intent(this, SettingAppActivity.class));
	}

	/** open SettingContactActivity for contact customization */
	private void openContactSettings() {
		startActivity(new Intent(this, SettingContactActivity.class));
	}

	@Override
	protected void onDestroy() {
		// Shows the float view that this screen hid. If the connection never completed there is
		// nothing to restore.
		if (edgeBinder != null) {
			edgeBinder.showEdgeFloatView();
			Log.d(TAG, "onDestroy: show floatView");
			edgeBinder = null;
		}
		// Unbinds after the binder call, while the connection is still live; bindService was
		// always called in onCreate.
		unbindService(serviceConnection);
		super.onDestroy();
	}
}
