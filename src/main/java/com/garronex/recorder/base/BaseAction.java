/*
 * Media helpers for recordings and screenshots: registering a file in the system media store,
 * sharing files through a chooser, deleting files along with their media store rows, a short
 * vibration, and copying images into the public Pictures collection. Throughout, a path ending in
 * .mp4 counts as video and any other path counts as an image. The singleton only holds a context
 * set by init; insertVideo and the static helpers use the context passed to them.
 */
package com.garronex.recorder.base;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.garronex.recorder.R;
import com.garronex.recorder.base.base_interface.DeleteMediaSuccess;
import com.perfectgames.mysdk.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class BaseAction {
    private static final String TAG = "BaseAction";
    private static BaseAction instance;
    private Context context;

    public static BaseAction getInstance() {
        if (instance == null) {
            instance = new BaseAction();
        }
        return instance;
    }

    public void init(Context appContext) {
        context = appContext;
    }

    /**
     * Chooses the table by extension alone. "a.mp4" goes to the video collection, while "a.png"
     * and "a.MP4" go to the images collection, because endsWith is case-sensitive.
     */
    private static Uri collection(String path) {
        return path.endsWith(".mp4") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * 把新文件登记到媒体库
     */
    public void insertVideo(Context context, String path) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // Stores the full path in DATA, which is the column deleteBA later matches to find the row
        // again.
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.MIME_TYPE, path.endsWith(".mp4") ? "video/mp4" : "image/png");
        try {
            context.getContentResolver().insert(collection(path), values);
        } catch (Exception e) {
            Log.e(TAG, "insertVideo: " + e.getMessage());
        }
    }

    /**
     * @param type 100: 图片, 101: 视频
     */
    public static void shareBA(Context context, int type, List<String> paths, boolean fromService) {
        // Each path becomes a content URI under the authority "package name + .fileprovider".
        // getUriForFile throws for a file outside that provider's configured roots, and the
        // exception ends the whole share.
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path)));
        }
        // Exactly one file uses ACTION_SEND with a single stream. Any other count, including zero,
        // uses ACTION_SEND_MULTIPLE with a list.
        Intent share = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        // Any type other than 100 is shared as video, so 101 and unknown codes behave the same.
        share.setType(type == 100 ? "image/*" : "video/*");
        if (uris.size() == 1) {
            share.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(share, "分享到");
        // A service context has no task, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (fromService) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static void deleteBA(Context context, DeleteMediaSuccess deleteMediaSuccess, List<String> paths) {
        ArrayList<String> deleted = new ArrayList<>();
        for (String path : paths) {
            // A path is counted, and its media row removed, only when the file deletion succeeds.
            // A file that is already missing stays out of deleted.
            if (new File(path).delete()) {
                deleted.add(path);
                try {
                    context.getContentResolver().delete(collection(path), MediaStore.MediaColumns.DATA + " = ?", new String[]{path});
                } catch (Exception e) {
                    Log.e(TAG, "deleteBA: " + e.getMessage());
                }
            }
        }
        if (deleteMediaSuccess != null) {
            // Success means every path was deleted, so an empty list gives true with count 0. With
            // three paths and one failure, the listener gets false, 3, and two deleted paths.
            boolean isSuccess = deleted.size() == paths.size();
            int count = paths.size();
            // Posted to the main looper, so the listener may touch views even when deleteBA runs
            // on a worker thread.
            new Handler(Looper.getMainLooper()).post(() -> deleteMediaSuccess.deleteSuccess(isSuccess, count, deleted));
        }
    }

    public static void playVibrator(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists from API 26; older devices use the plain millisecond overload.
        // Both vibrate for 200 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(200);
        }
    }

    /**
     * 把截图复制到系统相册
     */
    public static void SaveFiles2Picture(List<String> paths, Context context, int type, ProgressDialog dialog) {
        // Copies each file in as a PNG and counts it only when its copy finishes without an
        // exception. Failures are logged and skipped, so the toast shows how many files succeeded.
        ContentResolver resolver = context.getContentResolver();
        int saved = 0;
        for (String path : paths) {
            String name = new File(path).getName();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // From API 29 the store places the file by RELATIVE_PATH. Earlier versions get an
            // explicit DATA path in the public Pictures folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            } else {
                values.put(MediaStore.Images.Media.DATA, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name).getPath());
            }
            try {
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                try (InputStream in = new FileInputStream(path); OutputStream out = resolver.openOutputStream(uri)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // Copies in 8 KB chunks and writes only the bytes read. A 20,000-byte file
                    // goes in chunks of 8192, 8192 and 3616.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                saved++;
            } catch (Exception e) {
                Log.e(TAG, "SaveFiles2Picture: " + e.getMessage());
            }
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        Util.showGreenToast(context.getString(R.string.saved_to_gallery, saved));
    }
}
