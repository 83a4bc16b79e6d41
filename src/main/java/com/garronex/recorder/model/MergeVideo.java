/*
 * Concatenates several MP4 files into one on a background thread while a progress dialog the user
 * cannot dismiss is shown, then reports the outcome over EventBus. The constructor fixes the
 * output path and sets up the dialog, onPreExecute shows it, and doInBackground parses every input
 * path, joins all audio tracks end to end and all video tracks end to end, and writes the result
 * to that path. The status field carries a failure from doInBackground to onPostExecute, which
 * posts the success event and shows a toast only when nothing failed; the failure event is posted
 * from doInBackground itself.
 */
package com.garronex.recorder.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.garronex.recorder.base.FileUntil;
import com.garronex.recorder.model.tranfer.TranferReloadFile;
import com.garronex.recorder.model.tranfer.TranferSuccessMergeVideo;
import com.perfectgames.mysdk.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The single ArrayList passed to execute holds the input file paths, and the String result is the
 * output path.
 */
public class MergeVideo extends AsyncTask<ArrayList<String>, Integer, String>
{


    Context context;
    int typeTranfer;
    ProgressDialog progressDialog;
    boolean status = true;
    /**
     * Output path, chosen once per task from typeTranfer; it is also the value doInBackground
     * returns to onPostExecute.
     */
    String filePath;
    public MergeVideo(Context context, boolean isBubbleOpen, int typeTranfer)
    {
        this.context = context;
        this.typeTranfer = typeTranfer;
        progressDialog = new ProgressDialog(context);
        // Showing a dialog above other apps needs an overlay window type: from Android O on
        // TYPE_APPLICATION_OVERLAY is used, and older versions use TYPE_SYSTEM_ALERT.
        if (isBubbleOpen)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Both calls stop the user from closing the dialog during the merge; it is dismissed only
        // by doInBackground's failure path or by onPostExecute.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("\u8bf7\u7a0d\u540e");
        filePath = FileUntil.getFileName(context, typeTranfer);
        Log.d("00099", "MergeVideo: ");
    }

    @Override
    protected void onPreExecute()
    {
        progressDialog.show();
    }

    @Override
    protected String doInBackground(ArrayList<String>... arrayLists)
    {
        try
        {
            Log.d("00099", "doInBackground: 0");
            // Only the first argument given to execute is read; each path is parsed into a Movie,
            // and one path that fails to parse ends the whole merge in the catch blocks below.
            Movie[] inMovies = new Movie[arrayLists[0].size()];

            for (int i = 0; i < arrayLists[0].size(); i++)
            {
                inMovies[i] = MovieCreator.build(arrayLists[0].get(i));
            }

            List<Track> videoTracks = new LinkedList<Track>();
            List<Track> audioTracks = new LinkedList<Track>();

            for (int j = 0; j < inMovies.length; j++)
            {
                for (Track t : inMovies[j].getTracks())
                {
                    // MP4 handler types sort the tracks, soun for audio and vide for video; tracks
                    // with any other handler are left out of the result.
                    if (t.getHandler().equals("soun"))
                    {
                        audioTracks.add(t);
                    }
                    if (t.getHandler().equals("vide"))
                    {
                        videoTracks.add(t);
                    }
                }
            }
            Movie result = new Movie();
            // AppendTrack joins tracks in list order, so with inputs A then B the merged audio is
            // A's audio followed by B's. A kind with no tracks at all is skipped instead of
            // building an empty AppendTrack.
            if (audioTracks.size() > 0)
            {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            if (videoTracks.size() > 0)
            {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }

            // The builder lays out the merged movie as an MP4 box tree; try-with-resources closes
            // the channel even when writing throws, and that IOException reaches the catch below.
            Container out = new DefaultMp4Builder().build(result);
            try (FileChannel fc = new RandomAccessFile(filePath, "rw").getChannel()) {
                out.writeContainer(fc);
            }
            Log.d("00099", "doInBackground: 1");

        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before its parent IOException; both paths mark the
            // task failed and post a failure event tagged with the merge type that matches
            // typeTranfer.
            Log.d("00099", "doInBackground: 3");
            status = false;
            progressDialog.dismiss();
            if (typeTranfer == FileUntil.TYPE_FOLDER_RECODER)
                EventBus.getDefault().post(new TranferSuccessMergeVideo(false, filePath, TranferSuccessMergeVideo.TYPE_MERGE_RECODER));
            else {
                EventBus.getDefault().post(new TranferSuccessMergeVideo(false, filePath, TranferSuccessMergeVideo.TYPE_MERGE));
            }
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("00099", "doInBackground: 4");
            status = false;
            progressDialog.dismiss();
            if (typeTranfer == FileUntil.TYPE_FOLDER_RECODER)
                EventBus.getDefault().post(new TranferSuccessMergeVideo(false, filePath, TranferSuccessMergeVideo.TYPE_MERGE_RECODER));
            else {
                EventBus.getDefault().post(new TranferSuccessMergeVideo(false, filePath, TranferSuccessMergeVideo.TYPE_MERGE));
            }
            e.printStackTrace();
        }
        // This runs after success and failure alike, stamping the output file with the current
        // time, and the path is returned either way; onPostExecute tells the cases apart by
        // status, not by the result.
        File file = new File(filePath);
        file.setLastModified(System.currentTimeMillis());
        return filePath;
    }

    @Override

    protected void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);

    }

    @Override
    protected void onPostExecute(String s)
    {
        super.onPostExecute(s);
        Log.d("00099", "onPostExecute: ");
        // status stays true only when no exception was caught, so after a failure, which already
        // dismissed the dialog and posted its event, nothing happens here.
        if (status)
        {
            //emit back
            if (typeTranfer == FileUntil.TYPE_FOLDER_RECODER)
            {
                Log.d("00099", "onPostExecute:2 ");
                EventBus.getDefault().post(new TranferSuccessMergeVideo(true, filePath, TranferSuccessMergeVideo.TYPE_MERGE_RECODER));
            } else {
                Log.d("00099", "onPostExecute:3 ");
                // For other folder types a sticky reload event is posted instead, so a subscriber
                // that registers later still receives it.
                EventBus.getDefault().postSticky(new TranferReloadFile(true, 1301));
            }
            progressDialog.dismiss();
            Util.showGreenToast("\u89c6\u9891\u5408\u5e76\u6210\u529f\uff0c\u8bf7\u524d\u5f80\u76f8\u518c\u67e5\u770b");
        }
        Log.d("00099", "onPostExecute:4 ");

    }
}
