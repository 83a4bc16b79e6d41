/*
 * Shows a floating preview of a just-recorded video in an overlay dialog, with playback, share,
 * edit, delete and back controls. run() builds the dialog and loads a thumbnail on a worker
 * thread. It then reads the clip's size and duration, and fits the video surface to its container
 * once the container is laid out. One MediaPlayer, kept in a one-element array, is shared by the
 * surface callback, the playback controller and the player listeners. Whichever releases the
 * player sets the slot to null, and the callbacks check for null first. The dialog is shown only
 * at the end, after the player has its source and listeners.
 */
package com.garronex.recorder.service;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garronex.recorder.R;
import com.garronex.recorder.base.BaseAction;
import com.garronex.recorder.base.base_interface.DeleteMediaSuccess;
import com.garronex.recorder.view.MyDialog;
import com.garronex.recorder.view.activity.MainActivity;
import com.garronex.recorder.view.library_video.ResizeSurfaceView;
import com.garronex.recorder.view.library_video.VideoControllerView;
import com.perfectgames.mysdk.Util;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Each run() call builds a fresh dialog and MediaPlayer, so running the same instance twice shows
 * two independent previews.
 */
class RecordingPreview implements Runnable {
    /**
     * Supplies the context for the dialog, views, strings and toasts, and starts the edit
     * activity.
     */
    final MyService myService;
    /**
     * Path of the recorded video, used for the thumbnail, the metadata, playback, and as the
     * single entry passed to share and delete.
     */
    final String pathFile;

    RecordingPreview(MyService myService, String pathFile) {
        this.myService = myService;
        this.pathFile = pathFile;
    }

    @Override
    public void run() {
        // The dialog is built on the service's context rather than an activity, so it needs the
        // overlay window type set below before it can be shown.
        Dialog dialog = new Dialog(myService.context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_finish_recoder_video);

        // Edits the window attributes in place before show(), so the dialog opens at full width
        // instead of wrapping its content.
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;

        // Android 8.0 (API 26) and later accept only TYPE_APPLICATION_OVERLAY for app overlay
        // windows, while older releases use TYPE_SYSTEM_ALERT. Both need the overlay permission to
        // be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        ImageView imgThumnail = dialog.findViewById(R.id.imgThumnailDialog);
        ImageView backButton = dialog.findViewById(R.id.btnBackPreview);
        ImageView shareButton = dialog.findViewById(R.id.btnSharePreview);
        ImageView editButton = dialog.findViewById(R.id.btnEditPreview);
        ImageView deleteButton = dialog.findViewById(R.id.btnDeletePreview);
        ImageView imgThumnailUn = dialog.findViewById(R.id.frameBackgroundVideo);

        // Decoding a frame can be slow, so it runs on a worker thread. The bitmap is posted to the
        // main looper because views may only be changed on the UI thread. If decoding fails, the
        // bitmap is null and the image is simply cleared.
        new Thread(){
            @Override
            public void run() {
                super.run();
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(pathFile, MediaStore.Images.Thumbnails.MINI_KIND);
                Handler handler =  new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imgThumnail.setImageBitmap(bitmap);
                    }
                });
            }
        }.start();

        FrameLayout videoSurfaceContainer = dialog.findViewById(R.id.videoSurfaceContainer);

        // One-element arrays let the anonymous callbacks below read and replace these values,
        // since captured locals must be effectively final. Setting mediaPlayers[0] to null marks
        // the player as released.
        MediaPlayer[] mediaPlayers = {new MediaPlayer()};
        // True from playback completion until the next start() or onPrepared. The controller reads
        // it through isComplete().
        boolean[] complete = {false};
        ResizeSurfaceView videoSurface = dialog.findViewById(R.id.videoPreview);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String duration = "";
        int[] videoWidth = new int[1];
        int[] videoHeight = new int[1];
        // Integer.valueOf on a missing key throws NumberFormatException, which is a subclass of
        // IllegalArgumentException. That exception is caught here like a bad data source, leaving
        // both sizes at zero.
        try {
            retriever.setDataSource(pathFile);
            videoWidth[0] = Integer.valueOf( retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight[0] = Integer.valueOf( retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Stays zero unless the duration string parses, for example when the metadata could not be
        // read above.
        long timeInMilliSec = 0L;
        try {
            timeInMilliSec = Long.parseLong(duration);
        }catch (NumberFormatException e){
            // an unreadable duration is shown as zero
        }
        // release() is declared to throw IOException here. It is wrapped in an unchecked exception
        // so run() keeps its plain signature.
        try {
            retriever.release();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Converts to whole seconds and drops the remainder, so 65432 ms becomes 65.
        String time = MyService.changeCountTimeToString((int) (timeInMilliSec / 1000));

        int[] runWidth = {0};
        int[] runHeight = {0};
        // Posted to the container so it runs after layout, when getWidth() and getHeight() hold
        // the real size.
        videoSurfaceContainer.post(new Runnable() {
            @Override
            public void run() {
                runWidth[0] = videoSurfaceContainer.getWidth();
                runHeight[0] = videoSurfaceContainer.getHeight();

                // Fits the video inside the container while keeping its aspect ratio, with temp
                // being height over width. Landscape or square clips fill the width first, then
                // shrink if the height overflows. Example: a 1920x1080 clip in a 1000x800
                // container gives temp 0.5625, width 1000 and height 562, which fits.
                float temp = (float) videoHeight[0] / videoWidth[0];
                // Portrait clips fill the height first, then shrink if the width overflows.
                // Example: 1080x1920 in 1000x800 gives temp about 1.778, height 800 and width 450.
                if (videoHeight[0] > videoWidth[0]){
                    videoHeight[0] = runHeight[0];
                    videoWidth[0] = (int) (videoHeight[0] / temp);
                    if (videoWidth[0] > runWidth[0]){
                        videoWidth[0] = runWidth[0];
                        videoHeight[0] = (int) (videoWidth[0] * temp);
                    }
                }else {
                    videoWidth[0] = runWidth[0];
                    videoHeight[0] = (int) (videoWidth[0] * temp);
                    if (videoHeight[0] > runHeight[0]){
                        videoHeight[0] = runHeight[0];
                        videoWidth[0] = (int) (videoHeight[0] / temp);
                    }
                }

                Log.d("MyService", "surfaceChanged:showDialogPreview " + videoWidth[0]+"_"+videoHeight[0]+"_"+runWidth[0]+"+"+runHeight[0]);
                videoSurface.adjustSize(runWidth[0], runHeight[0], videoWidth[0], videoHeight[0]);
            }
        });
        // The player can only be prepared once a surface exists to draw on, so preparation starts
        // in surfaceCreated rather than right after setDataSource.
        videoSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mediaPlayers[0] == null) return; // released with the last surface, or the file could not be opened
                mediaPlayers[0].setDisplay(holder);
                // prepareAsync returns at once. onPrepared later makes the surface visible, but
                // nothing in it starts playback; that waits for the controller's start().
                mediaPlayers[0].prepareAsync();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d("MyService", "surfaceChanged: " + width+"_"+height);

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Once the surface is gone, the player is reset, released and cleared. A later
                // surfaceCreated then skips it, and the controller methods fall back to their
                // defaults.
                if (mediaPlayers[0] != null) {
                    mediaPlayers[0].reset();
                    mediaPlayers[0].release();
                    mediaPlayers[0] = null;
                }
            }
        });

        // Every controller method null-checks the player because it may already have been released
        // by surfaceDestroyed, exit() or a failed setup.
        final VideoControllerView controller = new VideoControllerView.Builder(myService.context, new VideoControllerView
                .MediaPlayerControlListener() {
            @Override
            public void start() {
                if (mediaPlayers[0] != null) {
                    mediaPlayers[0].start();
                    // Hiding the thumbnail reveals the video surface beneath it, and the
                    // completion flag is cleared so a replay is not reported as finished.
                    imgThumnail.setVisibility(View.GONE);
                    complete[0] = false;
                }
            }

            @Override
            public void pause() {
                if (mediaPlayers[0] != null) {
                    mediaPlayers[0].pause();
                }
            }

            @Override
            public int getDuration() {
                if (mediaPlayers[0] != null) {
                    return mediaPlayers[0].getDuration();
                } else {
                    return 0;
                }

            }

            @Override
            public int getCurrentPosition() {
                if (mediaPlayers[0] != null) {
                    return mediaPlayers[0].getCurrentPosition();
                } else {
                    return 0;
                }
            }

            @Override
            public void seekTo(int time) {
                if (mediaPlayers[0] != null) {
                    mediaPlayers[0].seekTo(time);
                }
            }

            @Override
            public boolean isPlaying() {
                if (mediaPlayers[0] != null) {
                    return mediaPlayers[0].isPlaying();
                } else {
                    return false;
                }
            }

            @Override
            public int getBufferPercentage() {
                // Always zero, since the source is a local file path and no buffering is reported.
                return 0;
            }

            @Override
            public boolean isComplete() {
                return complete[0];
            }

            @Override
            public void exit() {
                // Uses the same release sequence as surfaceDestroyed. Whichever runs first leaves
                // the slot null, so the second one does nothing.
                if (mediaPlayers[0] != null) {
                    mediaPlayers[0].reset();
                    mediaPlayers[0].release();
                    mediaPlayers[0] = null;
                }
            }
        }).withVideoSurfaceView(videoSurface)
                .canSeekVideo(true)
                .pauseIcon(R.drawable.bt_pause)
                .playIcon(R.drawable.bt_play)
                .build(dialog.findViewById(R.id.videoSurfaceContainer));

        // Sets the total length label from the metadata duration, before the player is prepared
        // and could report its own.
        controller.setTimeLengthVideo(time);

        try {
            // Use the media player to play the current selected file.

            mediaPlayers[0].setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            // Listeners are attached here, before the surface exists, so they are in place by the
            // time surfaceCreated calls prepareAsync.
            mediaPlayers[0].setDataSource(pathFile);
            mediaPlayers[0].setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    videoSurface.setVisibility(View.VISIBLE);
                    complete[0] = false;
                }
            });

            mediaPlayers[0].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    complete[0] = true;
                }
            });
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
            // On any setup failure the player is released and cleared, so surfaceCreated and the
            // controller treat it as absent.
            mediaPlayers[0].release();
            mediaPlayers[0] = null;
        }

        videoSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                controller.toggleControllerView();
                // Returning false leaves the touch unconsumed, so toggling the controls does not
                // swallow the event.
                return false;
            }
        });

        imgThumnailUn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                controller.toggleControllerView();
                return false;
            }
        });

        // Single-entry list, since share and delete both take a list of paths.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(pathFile);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.btnSharePreview) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    BaseAction.shareBA(myService.context, 101, paths, true);
                } else if (id == R.id.btnEditPreview) {
                    Intent intent = new Intent(myService.context, MainActivity.class);
                    intent.setAction("Edit");
                    // NEW_TASK is required to start an activity from a service context. CLEAR_TASK
                    // drops any existing task, so MainActivity starts fresh with the Edit action
                    // before the preview is dismissed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    myService.startActivity(intent);

                    dialog.dismiss();
                } else if (id == R.id.btnDeletePreview) {
                    // Deletion runs only after the user confirms. The result callback shows a
                    // success or failure toast with the count, and the preview stays open either
                    // way.
                    new MyDialog(myService.context, true)
                            .setContentText(myService.getString(R.string.del_one_confirm))
                            .setTitleText("提示")
                            .setDetermineOnClickListener(() -> {
                                DeleteMediaSuccess deleteMediaSuccess = new DeleteMediaSuccess() {
                                    @Override
                                    public void deleteSuccess(boolean isSuccess, int count, ArrayList<String> pathDeletes) {
                                        if (isSuccess) {
                                            Util.showGreenToast(myService.getString(R.string.del_file_success, count));
                                        } else {
                                            Util.showRedToast(myService.getString(R.string.del_file_fail, count));
                                        }
                                    }
                                };

                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                StrictMode.setVmPolicy(builder.build());
                                BaseAction.deleteBA(myService.context, deleteMediaSuccess, paths);
                            })
                            .show();
                } else {
                    // Of the four buttons wired below, only the back button reaches this branch,
                    // and it just dismisses the dialog. The player is then released through
                    // surfaceDestroyed when the window goes away.
                    dialog.dismiss();
                }
            }
        };

        backButton.setOnClickListener(onClickListener);
        deleteButton.setOnClickListener(onClickListener);
        editButton.setOnClickListener(onClickListener);
        shareButton.setOnClickListener(onClickListener);

        // Showing the dialog last means the surface is created only after the player has its data
        // source and listeners.
        dialog.show();
    }
}
