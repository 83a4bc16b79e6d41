/*
 * Starts MainActivity from the package's launcher intent under Robolectric, checks that a privacy
 * dialog is showing and writes the screen with the dialog drawn over it to a PNG. It then clicks
 * the dialog's agree button. It checks the defaults saved on first start, the title of the next
 * dialog and that MyService is the first service started.
 */
package com.garronex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.garronex.recorder.base.MyApplication;
import com.garronex.recorder.service.MyService;
import com.garronex.recorder.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does and writes a picture of its first screen to target/first-screen.png.
 * The README's start command runs this class alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherIntentOpensMainScreenWithPrivacyDialog() throws Exception {
        // Fails if the manifest does not name MyApplication as the application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garronex.recorder");
        assertNotNull(launch);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // Drawn before agreeing, while the privacy dialog is still on top.
        writePicture(activity.getWindow().getDecorView(), privacy.getWindow().getDecorView());

        // agreeing goes on to the defaults and starts the service
        View agree = ((android.view.ViewGroup) ((android.view.ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        agree.performClick();
        // first start: the default settings, then the overlay-permission dialog
        com.garronex.recorder.base.FileUntil settings = new com.garronex.recorder.base.FileUntil(activity);
        assertEquals("240P", settings.readFileString("setting_resolution"));
        assertEquals("3秒", settings.readFileString("setting_count_down"));
        assertEquals("打开悬浮窗", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(MyService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    private static void writePicture(View screen, View dialog) throws Exception {
        // The canvas matches the activity window's size; drawing real pixels relies on the native
        // graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        canvas.drawARGB(100, 0, 0, 0);
        // Centres the dialog: a 1080 px wide screen and an 800 px wide dialog shift it right by
        // 140.
        canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
        dialog.draw(canvas);
        // Relative to the working directory; FileOutputStream throws if the target folder does not
        // exist.
        File out = new File("target/first-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
