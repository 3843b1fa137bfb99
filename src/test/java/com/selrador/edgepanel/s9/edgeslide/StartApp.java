/*
 * Finds the launcher activity through the package manager's launch intent, so the test follows
 * whatever the manifest declares rather than a named class. The service's binder is registered
 * before the activity is built, so a bind made while the activity starts finds it. After the main
 * looper is idled, the decor view is drawn into an ARGB_8888 bitmap and written out as PNG.
 */
package com.selrador.edgepanel.s9.edgeslide;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selrador.edgepanel.s9.edgeslide.service.EdgeService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README: mvn -B test -Dtest=StartApp). Starts the app as Android would and draws the
 * started screen into target/start.png. Robolectric does not create a bound service by itself, so
 * this does the host's part: it creates EdgeService and hands its binder to the bind.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Null if the manifest declares no launcher activity, and then reading its component
        // throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        ServiceController<EdgeService> service = Robolectric.buildService(EdgeService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EdgeService.class), service.get().onBind(null));

        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The launch intent is passed so the activity's getIntent() sees the same action and
        // category.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // The decor's laid-out size sets the bitmap size; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("started " + launch.getComponent().flattenToShortString()
                + "; screen drawn to " + png.getAbsolutePath());
    }
}
