/*
 * Long-running service that owns the floating edge view and opens EdgeActivity when the view is
 * tapped. On creation it puts itself in the foreground through DaemonService and schedules a
 * restart: JobService on API 21 and up, the keepalive restarter below that. It then builds the
 * view controller, shows the view unless this is the first launch, and starts watching for the
 * home key. Bound clients reach show and hide through EdgeBinder, and a home-key press shows the
 * view again. Every show checks that the controller still exists and that the edge is enabled in
 * preferences.
 */
package com.selrador.edgepanel.s9.edgeslide.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import com.selrador.edgepanel.s9.edgeslide.service.daemon.DaemonService;
import com.selrador.edgepanel.s9.edgeslide.service.daemon.JobService;
import com.selrador.edgepanel.s9.edgeslide.ui.EdgeActivity;
import com.selrador.edgepanel.s9.edgeslide.util.PrefsHelper;
import com.selrador.edgepanel.s9.edgeslide.widget.edgeview.EdgeViewController;
import com.selrador.edgepanel.s9.edgeslide.widget.edgeview.EdgeViewControllerImpl;

/**
 * 启动一屏窗口界面的服务，此服务需要长期运行。
 */
public class EdgeService extends Service implements HomeKeyListener
{
    private Context             appContext;
    /**
     * The same instance is returned from every onBind.
     */
    private EdgeBinder binder = new EdgeBinder();
    private EdgeViewController edgeFloatView;
    public HomeKeyWatcher homeKeyWatcher;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Puts this service in the foreground before the view and the watcher are built.
        DaemonService.startDaemon(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobService.scheduleJob(this);
        } else {
            com.keepalive.service.ServiceRestarter.schedule(this, EdgeService.class, 120);
        }

        // 设置窗口可点击
        appContext = EdgeService.this.getApplicationContext();
        // Tapping the floating view opens EdgeActivity through openEdgeActivity.
        edgeFloatView = new EdgeViewControllerImpl(appContext, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEdgeActivity();
            }
        });

        // On first launch nothing is shown here; the view appears later through showEdgeFloatView,
        // from a binder call or a home-key press.
        if (!PrefsHelper.isFirstLaunch(getApplicationContext())) {
            showEdgeFloatView();
        }

        // The watcher registers its receiver in its constructor, so onDestroy must unregister it
        // with this same service as context.
        homeKeyWatcher = new HomeKeyWatcher(this, this);
    }

    /**
     * Starts EdgeActivity from the service through a PendingIntent. NEW_TASK is required because a
     * Service is not an Activity and has no task of its own. A cancelled PendingIntent is only
     * logged.
     */
    private void openEdgeActivity() {
        Intent intent = new Intent(appContext, EdgeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, 0);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        // The view's window is removed first; with the view nulled, later show and hide calls do
        // nothing. The listener is detached before the receiver is unregistered.
        hideEdgeFloatView();
        edgeFloatView = null;
        homeKeyWatcher.detachListener();
        homeKeyWatcher.unregister(this);
        super.onDestroy();
    }

    /**
     * Shows the view only when the controller still exists (not after onDestroy), the edge is
     * enabled in preferences, and the view is not already shown. Repeated calls from the binder
     * and the home key therefore add it once.
     */
    public void showEdgeFloatView() {
        if (edgeFloatView != null && PrefsHelper.isEdgeEnabled(getApplicationContext())) {
            if (!edgeFloatView.isShown())
                edgeFloatView.show();
        }
    }

    /**
     * Hides only a view that is shown, so calling it again, or after onDestroy, does nothing.
     */
    public void hideEdgeFloatView() {
        Log.d("EdgeService", "hideEdgeFloatView: ");
        if (edgeFloatView != null && edgeFloatView.isShown()) {
            edgeFloatView.hide();
        }
    }

    /**
     * Handed to bound clients such as EdgeActivity. Its calls go straight to the service's own
     * show and hide, so the same checks apply.
     */
    public class EdgeBinder extends Binder {

        public void showEdgeFloatView() {
            EdgeService.this.showEdgeFloatView();
        }

        public void hideEdgeFloatView() {
            EdgeService.this.hideEdgeFloatView();
        }
    }

    /**
     * Called by homeKeyWatcher; whether the view actually appears is decided by
     * showEdgeFloatView's checks.
     */
    @Override
    public void onHomeKeyPressed() {
        Log.d("EdgeService", "receiveHomeClick: ");
        showEdgeFloatView();
    }
}
