/*
 * Tests the file deletion helper and the capture service's share and delete actions, using real
 * empty files made in folder 160. deleteBA runs twice, once on files that all exist and once with
 * a missing path, and each callback stores its ok, count and deleted values for comparison after
 * idle(). The service test first sends a null intent, then share and delete intents whose data is
 * the file path. It checks the chooser, the content URI, the file on disk and the toast.
 */
package com.garronex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.garronex.recorder.base.BaseAction;
import com.garronex.recorder.base.FileUntil;
import com.garronex.recorder.service.ServiceHandlingCapture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class BaseActionTest extends AppTestBase {

    /**
     * Makes an empty file of the given name in folder 160 and returns its path; a file that
     * already has that name is cut to zero bytes.
     */
    private String file(String name) throws Exception {
        File file = new File(FileUntil.getFolder(app, 160), name);
        new FileOutputStream(file).close();
        return file.getPath();
    }

    @Test
    public void deleteReportsWhatWasDeleted() throws Exception {
        String a = file("a.jpg"), b = file("b.jpg"), c = file("c.jpg");
        String missing = new File(FileUntil.getFolder(app, 160), "gone.jpg").getPath();
        // One row per deleteBA call, so each callback writes its own row and the two runs can be
        // compared separately.
        Object[][] result = new Object[2][];
        BaseAction.deleteBA(app, (ok, count, deleted) -> result[0] = new Object[]{ok, count, deleted}, Arrays.asList(a, b));
        BaseAction.deleteBA(app, (ok, count, deleted) -> result[1] = new Object[]{ok, count, deleted}, Arrays.asList(c, missing));
        idle();
        // Both paths existed, so ok is true, count is 2 and deleted lists a and b in the order
        // given, compared as an ArrayList.
        assertEquals(Arrays.asList(true, 2, new ArrayList<>(Arrays.asList(a, b))), Arrays.asList(result[0]));
        // One path exists and one does not: ok is false, count is still 2 (the number of paths
        // asked for) and deleted holds only c.
        assertEquals(Arrays.asList(false, 2, new ArrayList<>(Arrays.asList(c))), Arrays.asList(result[1]));
        assertFalse(new File(a).exists() || new File(b).exists() || new File(c).exists());
    }

    @Test
    public void screenshotNotificationSharesAndDeletes() throws Exception {
        String shot = file("shot_1.jpg");
        ServiceHandlingCapture service = Robolectric.buildService(ServiceHandlingCapture.class).create().get();
        service.onStartCommand(null, 0, 1); // restarted by the system after it was killed
        service.onStartCommand(new Intent(ServiceHandlingCapture.ACTION_SHARE).setData(Uri.parse(shot)), 0, 1);
        // Handling the share command stops the service by itself, before the chooser is looked at.
        assertTrue(shadowOf(service).isStoppedBySelf());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // An activity started from a service has no task to join, so the chooser needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file path becomes a content URI under the app's file provider authority, and the
        // file name is kept.
        assertEquals("content://com.garronex.recorder.fileprovider/recorder/images/shot_1.jpg", uri.toString());

        service.onStartCommand(new Intent(ServiceHandlingCapture.ACTION_DELETE).setData(Uri.parse(shot)), 0, 1);
        idle();
        assertFalse(new File(shot).exists());
        // The success toast carries the number of deleted files, 1 here.
        assertEquals(app.getString(R.string.del_file_success, 1), ShadowToast.getTextOfLatestToast());
    }
}
