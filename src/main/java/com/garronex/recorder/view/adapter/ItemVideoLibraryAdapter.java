/*
 * Binds ItemVideo entries to library rows with name, size, duration, thumbnail and a selection
 * mark, plus four buttons. Delete, long click and plain click are forwarded to the
 * OnClickButtonItem given to setOnClickButtonItem, which must be set before any of them fire;
 * share, rename and the button that starts VideoTrimActivity are handled here. Selection mode
 * lives in isChoose and count, shared by all rows: a long click turns it on, and while it is on a
 * plain click toggles items as well as reporting them. context is static, so every instance uses
 * the context passed to the most recent constructor.
 */
package com.garronex.recorder.view.adapter;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garronex.recorder.R;
import com.garronex.recorder.base.BaseAction;
import com.garronex.recorder.model.tranfer.TranferReloadFile;
import com.garronex.recorder.model.tranfer.TranferReloadFileEdit;
import com.garronex.recorder.service.MyService;
import com.garronex.recorder.view.ItemVideo;
import com.garronex.recorder.view.MyDialog;
import com.garronex.recorder.view.activity.VideoTrimActivity;
import com.perfectgames.mysdk.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ItemVideoLibraryAdapter extends RecyclerView.Adapter<ItemVideoLibraryAdapter.ItemVideoHolder> {
    private static ProgressDialog mSaveDialog;
    private final LayoutInflater inflate;
    private static Context context;
    /**
     * True while items chosen through this adapter's clicks remain; set back to false whenever
     * count returns to 0.
     */
    public boolean isChoose = false;
    /**
     * Counts selections made through this adapter's long clicks and clicks, starting at 0; choose
     * flags already set on the list's items when the adapter was built are not counted.
     */
    int count = 0;
    private OnClickButtonItem onClickButtonItem;
    /**
     * Passed back unchanged in every callback so the listener can tell which list the event came
     * from.
     */
    private int typeListVideoFile;
    private ArrayList<ItemVideo> lstVideo;

    public ItemVideoLibraryAdapter(Context context, ArrayList<ItemVideo> lstVideo, int typeListVideoFile) {
        ItemVideoLibraryAdapter.context = context;
        this.inflate = LayoutInflater.from(context);
        this.lstVideo = lstVideo;
        this.typeListVideoFile = typeListVideoFile;
    }

    @NonNull
    @Override
    public ItemVideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflate.inflate(R.layout.item_video_select_library, parent, false);
        return new ItemVideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemVideoHolder holder, final int position) {

        // Any exception thrown while binding is rethrown wrapped in a RuntimeException rather than
        // swallowed.
        try {
            final String[] value = lstVideo.get(position).getPathVideo().split("/");
            final String nameVideo = value[value.length - 1];
            holder.tvVideoName.setText(nameVideo);
            final String sizeV, sizeOther;
            final String pathVideo = lstVideo.get(position).getPathVideo();
            File video = new File(lstVideo.get(position).getPathVideo());
            // The size is cut to two decimals and trailing zeros dropped: 5,242,880 bytes gives
            // first 5, percent 0, "5.00", shown as "5.0".
            float fileSizeInMB = video.length() / 1024f / 1024f;
            int first = (int) (fileSizeInMB);
            int percent = (int) (fileSizeInMB * 100) - (first * 100);
            sizeOther = String.valueOf(first);
            String sizeVideo = sizeOther + "." + String.format(Locale.US, "%02d", percent);
            sizeV = Float.parseFloat(sizeVideo) + "";
            holder.tvVideoSize.setText(context.getString(R.string.size_video, sizeV));

            // Only IllegalArgumentException from an unreadable path is caught here, leaving
            // durationMilis empty; the retriever is then released before the value is used.
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            String durationMilis = "";
            try {
                metaRetriever.setDataSource(lstVideo.get(position).getPathVideo());
                durationMilis = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            metaRetriever.release();

            // extractMetadata can return null when the key is missing, and the string stays empty
            // when setDataSource failed; both show "00:00". Otherwise milliseconds are cut to
            // whole seconds, e.g. "65900" becomes 65.
            if (durationMilis != null) {
                if (!durationMilis.equals("")) {
                    long millisecond = Long.parseLong(durationMilis);
                    int second = (int) (millisecond / 1000);
                    String info = MyService.changeCountTimeToString(second);
                    holder.valueTimeVitaul.setText(info);
                } else {
                    holder.valueTimeVitaul.setText("00:00");
                }
            } else {
                holder.valueTimeVitaul.setText("00:00");
            }
            if (lstVideo.get(position).getBitmap() != null) {
                holder.imgThumnail.setImageBitmap(lstVideo.get(position).getBitmap());
            }
            if (lstVideo.get(position).isChoose()) {
                holder.imgIsChoose.setVisibility(View.VISIBLE);
            } else {
                holder.imgIsChoose.setVisibility(View.GONE);
            }
            // [0]: a long click just happened, [1]: long click already handled
            boolean[] temp = {false, false};

            // The share call takes a list of paths, so this row's single path is wrapped in one.
            ArrayList<String> tempString = new ArrayList<>();
            tempString.add(lstVideo.get(position).getPathVideo());

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One listener serves all four row buttons and branches on the id of the
                    // clicked view.
                    switch (view.getId()) {
                        case R.id.btnDeleteItemVideo:
                            // An empty VmPolicy replaces the process-wide VM policy, turning off
                            // any VM checks set earlier; the same is done before sharing and after
                            // a rename.
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                            onClickButtonItem.clickButton(OnClickButtonItem.TYPE_BUTTON_DELETE, position, lstVideo.get(position).getPathVideo(), typeListVideoFile);
                            break;
                        case R.id.btnShareSelectVideo:
                            StrictMode.VmPolicy.Builder builder1 = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder1.build());
                            // Sharing runs here with request code 101 and does not go through
                            // onClickButtonItem.
                            BaseAction.shareBA(context, 101, tempString, false);
                            break;
                        case R.id.btnEditItemVideo:
                            MyDialog dialog = new MyDialog(context);
                            dialog.setTitleText("请输入视频的标题");
                            dialog.setContentText(null);
                            dialog.setBackOnClickListener(dialog::dismiss);
                            dialog.setDetermineOnClickListener(() -> {
                                String contentEdit = dialog.getEdit().trim();

                                // After trimming, an empty name only shows a toast and leaves the
                                // dialog open, and a name equal to the current file name closes
                                // it. nameVideo includes the extension, so typing "clip" for
                                // clip.mp4 does not match here, builds the same path below and is
                                // stopped by the exists check.
                                if (contentEdit.length() == 0) {
                                    Util.showRedToast("请输入一个有效的文件名");
                                } else if (contentEdit.equals(nameVideo)) {
                                    //要修改的文件名和原文件名相同
                                    dialog.dismiss();
                                } else {
                                    // Rebuilds the folder from the split path with a trailing
                                    // slash, e.g. /sdcard/Movies/clip.mp4 gives /sdcard/Movies/.
                                    String oldPath = "";
                                    for (int i = 0; i < value.length - 1; i++) {
                                        oldPath += value[i];
                                        oldPath += "/";
                                    }
                                    // Dots are removed from the typed name and ".mp4" appended, so
                                    // "my.clip" becomes myclip.mp4 in the same folder.
                                    String newPath = oldPath + contentEdit.replace(".", "") + ".mp4";
                                    try {
                                        File newFile = new File(newPath);
                                        // An existing target is refused with a toast, and the
                                        // dialog stays open for another name.
                                        if (newFile.exists()) {
                                            Toast.makeText(context, "改文件名已存在，请换一个名字!", Toast.LENGTH_LONG).show();
                                        } else {
                                            // A failed rename throws into the catch below, which
                                            // shows the failure toast and closes the dialog.
                                            if (!video.renameTo(newFile)) throw new IOException("rename failed: " + pathVideo);
                                            Toast.makeText(context, "重命名成功", Toast.LENGTH_LONG).show();

                                            //更新,重新加载lst
                                            EventBus.getDefault().post(new TranferReloadFile(true, 1301));
                                            // A sticky event stays held by EventBus after posting,
                                            // so a subscriber that registers later still receives
                                            // it.
                                            EventBus.getDefault().postSticky(new TranferReloadFileEdit(true));

                                            StrictMode.VmPolicy.Builder builder2 = new StrictMode.VmPolicy.Builder();
                                            StrictMode.setVmPolicy(builder2.build());
                                            // The MediaStore row whose DATA equals the old path
                                            // gets the new name and path, so media queries find
                                            // the file under its new name.
                                            ContentValues values = new ContentValues(9);
                                            values.put(MediaStore.Video.Media.DISPLAY_NAME, newFile.getName());
                                            values.put(MediaStore.Video.Media.DATA, newPath);
                                            context.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Video.Media.DATA + " = ?", new String[]{pathVideo});

                                            dialog.dismiss();
                                        }
                                    } catch (Exception ex) {
                                        Toast.makeText(context, "重命名失败，请稍后再试!", Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                    }

                                }
                            });

                            dialog.show();
                            break;
                        case R.id.btnCutVideo:
                            Intent intent = new Intent(context, VideoTrimActivity.class);
                            intent.putExtra("video", pathVideo);
                            // The duration in milliseconds comes from getMediaDuration, which
                            // gives 0 if the player cannot open the path.
                            intent.putExtra("info", getMediaDuration(Uri.parse(pathVideo)));
                            context.startActivity(intent);
                            break;
                    }
                }
            };

            holder.btnDelete.setOnClickListener(onClickListener);
            holder.btnEdit.setOnClickListener(onClickListener);
            holder.btnShare.setOnClickListener(onClickListener);
            holder.btnCut.setOnClickListener(onClickListener);

            // Long click and click share the temp flags of this bind. A long click with temp[1]
            // false toggles the item, adjusts count and isChoose, sets both flags and reports
            // longClick; one arriving while temp[1] is still set only clears it.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!temp[1]) {
                        if (!lstVideo.get(position).isChoose()) {
                            Log.d("rtrt", "onLongClick: 222");
                            lstVideo.get(position).setChoose(true);
                            holder.imgIsChoose.setVisibility(View.VISIBLE);
                            isChoose = true;
                            count++;
                        } else {
                            Log.d("rtrt", "onLongClick: 333");
                            lstVideo.get(position).setChoose(false);
                            holder.imgIsChoose.setVisibility(View.GONE);
                            count--;
                        }
                        if (count == 0) {
                            isChoose = false;
                        }
                        temp[0] = true;
                        temp[1] = true;
                        onClickButtonItem.longClick(position, lstVideo.get(position).getPathVideo(), typeListVideoFile);
                    } else {
                        temp[1] = false;
                    }

                    // Returning false leaves the long press unconsumed, so the click listener also
                    // fires when the finger lifts; temp[0] lets that click skip its own handling.
                    return false;
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("rtrt", "onLongClick: 000__" + position);
                    // A click right after a handled long click is swallowed here; both flags are
                    // cleared either way, so the next click is handled normally. In selection mode
                    // a click toggles the item and ends the mode when count reaches 0; clickItem
                    // is reported in both modes.
                    if (!temp[0]) {
                        Log.d("rtrt", "onLongClick: 111");
                        if (isChoose) {
                            if (!lstVideo.get(position).isChoose()) {
                                Log.d("rtrt", "onLongClick: 2222");
                                lstVideo.get(position).setChoose(true);
                                count++;
                                holder.imgIsChoose.setVisibility(View.VISIBLE);
                            } else {
                                lstVideo.get(position).setChoose(false);
                                Log.d("rtrt", "onLongClick: 3333");
                                holder.imgIsChoose.setVisibility(View.GONE);
                                count--;
                            }
                            if (count == 0) {
                                isChoose = false;
                            }
                        }
                        onClickButtonItem.clickItem(position, lstVideo.get(position).getPathVideo(), typeListVideoFile);
                    }
                    temp[0] = false;
                    temp[1] = false;

                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setOnClickButtonItem(OnClickButtonItem onClickButtonItem) {
        this.onClickButtonItem = onClickButtonItem;
    }

    @Override
    public int getItemCount() {
        return lstVideo.size();
    }

    /**
     * MediaPlayer.create returns null when the media cannot be opened; the NullPointerException
     * that follows is caught and 0 returned. The player is released only after a successful read.
     */
    public int getMediaDuration(Uri uriOfFile) {
        int duration = 0;
        MediaPlayer mp = MediaPlayer.create(context, uriOfFile);
        try {
            duration = mp.getDuration();
            mp.release();
        } catch (NullPointerException e) {

        }
        return duration;
    }

    public interface OnClickButtonItem {
        /**
         * These values are passed as clickButton's type; of them this adapter sends only
         * TYPE_BUTTON_DELETE.
         */
        int TYPE_BUTTON_SHARE = 180, TYPE_BUTTON_EDIT = 181, TYPE_BUTTON_DELETE = 182;

        void longClick(int position, String pathVideo, int typeListVideoFile);

        void clickItem(int position, String pathVideo, int typeListVideoFile);

        void clickButton(int type, int position, String pathVideo, int typeListVideoFile);

        void clickView(int position, String pathVideo, int typeListVideoFile);
    }

    public class ItemVideoHolder extends RecyclerView.ViewHolder {
        TextView tvVideoName, tvVideoSize;
        ImageView imgThumnail, imgIsChoose, btnDelete, btnCut, btnEdit, btnShare;
        TextView valueTimeVitaul;

        public ItemVideoHolder(@NonNull View itemView) {
            super(itemView);
            tvVideoName = itemView.findViewById(R.id.videoNameItemVideo);
            tvVideoSize = itemView.findViewById(R.id.videoZiseItemVideo);
            btnCut = itemView.findViewById(R.id.btnCutVideo);
            btnShare = itemView.findViewById(R.id.btnShareSelectVideo);
            btnEdit = itemView.findViewById(R.id.btnEditItemVideo);
            imgIsChoose = itemView.findViewById(R.id.imgChooseItemVideo);
            btnDelete = itemView.findViewById(R.id.btnDeleteItemVideo);
            valueTimeVitaul = itemView.findViewById(R.id.tvSumTimeItemVideo);
            imgThumnail = itemView.findViewById(R.id.imgThumnail);
        }
    }

}
