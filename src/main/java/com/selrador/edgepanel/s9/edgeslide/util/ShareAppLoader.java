/*
 * Lists the launchable apps on the device by querying activities for the MAIN intent with the
 * LAUNCHER category. It builds an AppInfo with the label, package and launch activity name for
 * each one and keys the map by package name. Entries for this app's own package are skipped.
 */
package com.selrador.edgepanel.s9.edgeslide.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.selrador.edgepanel.s9.edgeslide.model.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareAppLoader {

    private static List<String> sharePackages;

    static {
        sharePackages = new ArrayList<>();
        sharePackages.add("com.facebook.katana");
        sharePackages.add("com.tencent.mobileqq");
        sharePackages.add("com.tencent.mm");
    }

    public static HashMap<String, AppInfo> loadLauncherApps(Context context) {
        HashMap<String, AppInfo> apps = new HashMap<>();
        PackageManager packageManager = context.getPackageManager();
        Intent it = new Intent(Intent.ACTION_MAIN, null);
        it.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> reslist = packageManager.queryIntentActivities(it, 0);
        for (ResolveInfo resolveInfo : reslist) {
            ActivityInfo info = resolveInfo.activityInfo;
            String pn = info.packageName;
            if (pn != null && !pn.equals(context.getPackageName())) {
                AppInfo appInfo = new AppInfo();
                appInfo.setName(info.loadLabel(context.getPackageManager()).toString());
                appInfo.packageName = pn;
                appInfo.setStartClassName(resolveInfo.activityInfo.name);
                // Keyed by package, so when one package has several launcher activities, the last
                // one returned replaces the earlier ones.
                apps.put(appInfo.packageName, appInfo);
            }
        }
        return apps;
    }
}
