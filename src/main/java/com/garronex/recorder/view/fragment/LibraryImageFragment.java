/*
 * Shows the images in the capture folder as a three-column grid and lets the user open,
 * multi-select, delete or save them. init wires the views and starts a background thread. That
 * thread lists the folder, sorts it by modification time and hands the list to the grid on the
 * main thread. It then decodes small thumbnails into the same item objects. The typeClick mode,
 * the breakClick counter and the shared lstImage list tie the tap, long-press and button handlers
 * together, and a sticky TranferReloadFile event starts the same load again.
 */
package com.garronex.recorder.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garronex.recorder.R;
import com.garronex.recorder.base.BaseAction;
import com.garronex.recorder.base.BaseFragment;
import com.garronex.recorder.base.FileUntil;
import com.garronex.recorder.base.MyApplication;
import com.garronex.recorder.base.base_interface.DeleteMediaSuccess;
import com.garronex.recorder.base.base_interface.IReloadFileDelete;
import com.garronex.recorder.base.base_interface.ItemImageClick;
import com.garronex.recorder.model.tranfer.TranferItemSelect;
import com.garronex.recorder.model.tranfer.TranferReloadFile;
import com.garronex.recorder.view.ItemImage;
import com.garronex.recorder.view.MyDialog;
import com.garronex.recorder.view.activity.ViewImageActivity;
import com.garronex.recorder.view.adapter.ItemImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ItemImageClick only with empty bodies; grid taps and long presses are handled by the
 * listeners that init sets on the GridView.
 */
public class LibraryImageFragment extends BaseFragment implements ItemImageClick {
    View rootView;
    GridView gridView;
    RelativeLayout layoutControl;
    TextView tvCountChoose;
    ImageView btnRechoose, btnDelete;
    Button btnDown;
    TextView tvEmpty;
    ArrayList<ItemImage> lstImage;
    ItemImageAdapter itemImageAdapter;
    double lastPosition = 0;
    /**
     * Cell widths for one to five columns, filled in init: on a 1080-pixel-wide screen it holds
     * 1080, 540, 360, 270 and 216.
     */
    int[] lstSizeItem = new int[5];
    float lastYLocationTouch = -1;
    /**
     * Static, so it is shared by every instance and outlives this one; init, the dialogs, the
     * adapters and the folder lookup all read it.
     */
    static Context context;
    int countGridView = 3;
    int WIDTH_SCREEN = 0;
    /**
     * Holds TYPE_VIEW, where a tap opens the viewer, or TYPE_CHOOSE, where a tap toggles the
     * item's selection.
     */
    int typeClick;
    private final static int TYPE_VIEW = 0;
    private final static int TYPE_CHOOSE = 1;

    /**
     * Static, and replaced on each save; the dialog and the path list are passed on to
     * BaseAction.SaveFiles2Picture.
     */
    private static ProgressDialog mSaveDialog;
    private static List<String> mLstImageDown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container, the static context keeps whatever an earlier instance stored.
        if (container != null)
            context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_library_image, container, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // init registers this fragment as the click listener for the delete, re-choose and save
        // buttons.
        switch (v.getId()) {
            case R.id.btnDeleteLibraryImage:
                // Paths of the chosen items, captured before the dialog opens; the confirmation
                // text shows their count.
                ArrayList<String> lstChoose = new ArrayList<>();
                for (ItemImage itemImage : lstImage) {
                    if (itemImage.isStatusChoose()) {
                        lstChoose.add(itemImage.getPathImage());
                    }
                }
                MyDialog myDialog = new MyDialog(context)
                        .setContentText(getString(R.string.del_img_confirm, lstChoose.size()))
                        .setDetermineOnClickListener(() -> {
                            DeleteMediaSuccess deleteMediaSuccess = new DeleteMediaSuccess() {
                                @Override
                                public void deleteSuccess(boolean isSuccess, int quantity, ArrayList<String> lstPath) {
                                    // Only a reported success leaves choose mode and hides the
                                    // bar; the toast and the list update run either way, using
                                    // quantity and lstPath from the callback.
                                    if (isSuccess) {
                                        typeClick = TYPE_VIEW;
                                        breakClick = 0;
                                        layoutControl.setVisibility(View.GONE);
                                    }
                                    Toast.makeText(context, getString(R.string.del_file_success, quantity), Toast.LENGTH_SHORT).show();
                                    // With [a, b, c] and lstPath [a, b], index 0 drops a, steps
                                    // back and then drops b from the same index, leaving [c].
                                    for (int i = 0; i < lstImage.size(); i++) {
                                        for (String s : lstPath) {
                                            if (lstImage.get(i).getPathImage().equals(s)) {
                                                lstImage.remove(i);
                                                // stay on this index, the next item has moved into it
                                                i--;
                                                break;
                                            }
                                        }
                                    }

                                    // A new adapter is built over the same list instead of
                                    // notifying the old one.
                                    itemImageAdapter = new ItemImageAdapter(context, lstImage, LibraryImageFragment.this);
                                    gridView.setAdapter(itemImageAdapter);
                                }
                            };
                            // A fresh builder with nothing enabled, so this replaces the process
                            // VM policy with one that checks nothing before the files are deleted.
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                            BaseAction.deleteBA(context, deleteMediaSuccess, lstChoose);
                        });
                myDialog.show();
                break;
            case R.id.btnRechooseLibraryImage:
                // Clears every selection and returns to view mode; breakClick goes back to 0, so
                // the next long press again swallows the tap that follows it.
                for (ItemImage itemImage : lstImage) {
                    itemImage.setStatusChoose(false);
                }
                typeClick = TYPE_VIEW;
                breakClick = 0;
                if (itemImageAdapter != null) {
                    itemImageAdapter.notifyDataSetChanged();
                }
                layoutControl.setVisibility(View.GONE);
                break;
            case R.id.btnDownLibraryImage:
                mLstImageDown = new ArrayList<>();
                for (ItemImage itemImage : lstImage) {
                    if (itemImage.isStatusChoose()) {
                        mLstImageDown.add(itemImage.getPathImage());
                    }
                }
                // When nothing is chosen, no dialog shows and nothing is saved; otherwise an
                // indeterminate dialog is passed on together with the path list.
                if (mLstImageDown.size() > 0) {
                    mSaveDialog = ProgressDialog.show(context, "保存图片", "图片正在保存中，请稍等...", true);
                    BaseAction.SaveFiles2Picture(mLstImageDown, context, 100, mSaveDialog);
                }
                break;
        }
    }

    @Override
    public void onItemImageClick(ItemImage itemImage) {

    }

    @Override
    public void onItemImageLongClick(ItemImage itemImage) {

    }

    @Override
    protected void init() {
        // Uses rootView, so init must run after onCreateView has inflated the layout.
        MyApplication.mSdk.loadBanner(getActivity(), rootView.findViewById(R.id.banner_container), "AD_ID_PLACEHOLDER", "APP_ID_PLACEHOLDER");
        typeClick = TYPE_VIEW;
        Point size = new Point();
        // Screen width in pixels from the default display; it sets the cell sizes here and the
        // item widths in getListFile.
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        w.getDefaultDisplay().getSize(size);
        WIDTH_SCREEN = size.x;
        for (int i = 1; i <= 5; i++) {
            int w_loop = WIDTH_SCREEN / i;
            lstSizeItem[i - 1] = w_loop;
        }
        gridView = rootView.findViewById(R.id.gridViewLibraryImage);
        tvCountChoose = rootView.findViewById(R.id.tvCountChooseLibraryImage);
        btnRechoose = rootView.findViewById(R.id.btnRechooseLibraryImage);
        btnDelete = rootView.findViewById(R.id.btnDeleteLibraryImage);
        btnDown = rootView.findViewById(R.id.btnDownLibraryImage);
        layoutControl = rootView.findViewById(R.id.layoutControlLibraryImage);
        layoutControl.setVisibility(View.GONE);
        tvEmpty = rootView.findViewById(R.id.tvEmptyLibraryImage);
        tvEmpty.setVisibility(View.GONE);
        btnDelete.setOnClickListener(this);
        btnRechoose.setOnClickListener(this);
        btnDown.setOnClickListener(this);

        // The grid starts empty; the background load refills this same list object, so the adapter
        // does not have to be replaced here.
        lstImage = new ArrayList<>();
        itemImageAdapter = new ItemImageAdapter(context, lstImage, LibraryImageFragment.this);
        gridView.setAdapter(itemImageAdapter);
        gridView.setNumColumns(countGridView);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemImage itemImage = lstImage.get(position);
                if (typeClick == TYPE_VIEW) {
                    // Lets ViewImageActivity remove the item at this position after a delete; a
                    // position past the end of the list is ignored.
                    IReloadFileDelete reloadFileDelete = new IReloadFileDelete() {
                        @Override
                        public void reload(int position) {
                            if (lstImage != null) {
                                if (position < lstImage.size()) {
                                    lstImage.remove(position);
                                    if (itemImageAdapter != null) {
                                        itemImageAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    };
                    // Posted sticky before startActivity, so the activity can still receive it
                    // after it has started.
                    EventBus.getDefault().postSticky(new TranferItemSelect(reloadFileDelete, position));
                    Intent intent = new Intent(context, ViewImageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    String path = itemImage.getPathImage();
                    intent.setData(Uri.parse(path));
                    startActivity(intent);
                    isClickView = true;
                } else {
                    // In choose mode a tap toggles the item; when the count drops to zero the bar
                    // hides and view mode returns, and the first chosen item shows the bar.
                    if (itemImage.isStatusChoose()) {
                        Log.d("asc", "onItemClick: " + breakClick);
                        // the click that follows the long press which started choosing is ignored once
                        if (breakClick != 1) {
                            itemImage.setStatusChoose(false);
                            int count = countSelect();
                            if (count == 0) {
                                Log.d("asc", "onItemClick: ");
                                layoutControl.setVisibility(View.GONE);
                                typeClick = TYPE_VIEW;
                            } else {
                                tvCountChoose.setText(getString(R.string.so_luong_da_chon_anh, count));
                            }
                        } else {
                            breakClick++;
                        }
                    } else {
                        itemImage.setStatusChoose(true);
                        int count = countSelect();
                        if (count == 1) {
                            layoutControl.setVisibility(View.VISIBLE);
                        }
                        tvCountChoose.setText(getString(R.string.so_luong_da_chon_anh, count));
                    }
                    if (itemImageAdapter != null) {
                        itemImageAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Counted on every long press in either mode; returning false below leaves the
                // press unconsumed, so the tap that follows reaches the item-click listener.
                breakClick++;
                Log.d("asc", "onItemLongClick: ");
                // In view mode a long press enters choose mode with this item chosen; in choose
                // mode it opens the viewer instead.
                if (typeClick == TYPE_VIEW) {
                    typeClick = TYPE_CHOOSE;
                    lstImage.get(position).setStatusChoose(true);
                    int count = countSelect();
                    layoutControl.setVisibility(View.VISIBLE);
                    tvCountChoose.setText(getString(R.string.so_luong_da_chon_anh, count));
                    if (itemImageAdapter != null) {
                        itemImageAdapter.notifyDataSetChanged();
                    }
                } else {
                    IReloadFileDelete reloadFileDelete = new IReloadFileDelete() {
                        @Override
                        public void reload(int position) {
                            if (lstImage != null) {
                                if (position < lstImage.size()) {
                                    lstImage.remove(position);
                                    if (itemImageAdapter != null) {
                                        itemImageAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    };
                    EventBus.getDefault().postSticky(new TranferItemSelect(reloadFileDelete, position));
                    Intent intent = new Intent(context, ViewImageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    String path = lstImage.get(position).getPathImage();
                    intent.setData(Uri.parse(path));
                    startActivity(intent);
                }
                return false;
            }
        });
        // Listing and decoding run off the main thread, and both hand their results to the grid
        // through the main looper.
        new Thread(){
            @Override
            public void run() {
                super.run();
                getThumbnail(getListFile());
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on the loader thread and writes each bitmap into the item objects that the grid already
     * holds. inSampleSize 8 decodes a 4000x3000 file at 500x375, which is then stretched to
     * 120x120 without keeping the aspect ratio or filtering. A file that fails to decode keeps no
     * bitmap and posts no refresh, and each success posts one notifyDataSetChanged.
     */
    private void getThumbnail(List<ItemImage> items) {
        for (int i = 0; i < items.size(); i++) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            Bitmap bitmapOrigin = BitmapFactory.decodeFile(items.get(i).getPathImage(), options);
            if (bitmapOrigin != null) {
                Bitmap thumbnail = Bitmap.createScaledBitmap(bitmapOrigin,
                        120, 120, false);
                items.get(i).setBitmapValue(thumbnail);
                if (itemImageAdapter != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            itemImageAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * Sorts in place by comparing the creation times as decimal strings, second item against
     * first, so the order is descending by text: "1700000000000" comes before "1600000000000", and
     * with equal digit counts this puts the newest first.
     */
    public void sapXepList(List<ItemImage> list) {
        Collections.sort(list, new Comparator<ItemImage>() {
            @Override
            public int compare(ItemImage itemImage1, ItemImage itemImage2) {
                String s1 = String.valueOf(itemImage2.getTimeCreate());
                String s2 = String.valueOf(itemImage1.getTimeCreate());
                return s1.compareTo(s2);
            }
        });
    }

    /** Reads the folder off the main thread; the grid's list takes the result on the main thread. */
    private List<ItemImage> getListFile() {
        // Builds one item per directory entry; each path is joined to the name directly, so the
        // folder path must already end with a separator.
        ArrayList<ItemImage> found = new ArrayList<>();
        String path = FileUntil.getFolder(context, FileUntil.TYPE_FOLDER_CAPTURE);
        File directory = new File(path);
        File[] files = directory.listFiles();
        // listFiles returns null when the path is not a readable directory.
        if (files == null) {
            files = new File[0]; // no folder: the hand-over below shows the empty grid
        }
        for (int i = 0; i < files.length; i++) {
            String pathImage = path + files[i].getName();
            long dateCreate = files[i].lastModified();
            // Item width is WIDTH_SCREEN / countGridView, for example 360 on a 1080-pixel screen
            // with three columns.
            ItemImage itemImage = new ItemImage(pathImage, false, WIDTH_SCREEN / countGridView, 0, dateCreate);
            found.add(itemImage);
        }
        // Sorted before the hand-over, so the grid never shows the unsorted listing.
        sapXepList(found);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Cleared and refilled rather than reassigned, because the adapter and the
                // listeners hold this list object; any selections go with the old items.
                lstImage.clear();
                lstImage.addAll(found);
                if (itemImageAdapter != null) {
                    itemImageAdapter.notifyDataSetChanged();
                }
                // Both branches hide the selection bar, since reloaded items all start unchosen.
                if (lstImage.isEmpty()) {
                    tvEmpty.setVisibility(View.VISIBLE);
                    layoutControl.setVisibility(View.GONE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                    layoutControl.setVisibility(View.GONE);
                }
            }
        });
        // Returns the same objects just posted to the grid, so the thumbnails decoded next appear
        // in lstImage.
        return found;
    }

    /**
     * Full scan on every call; the tap and long-press handlers use the result for the bar text and
     * for leaving choose mode.
     */
    private int countSelect() {
        int count = 0;
        for (ItemImage itemImage : lstImage) {
            if (itemImage.isStatusChoose()) {
                count++;
            }
        }
        return count;
    }

    /**
     * breakClick counts long presses since the last reset to 0; isClickView is set when a tap
     * opens the viewer.
     */
    int breakClick = 0;
    boolean isClickView = false;

    /**
     * Delivered on the main thread; because it is sticky, an event posted before registration is
     * also delivered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void checkReloadFile(TranferReloadFile tranferReloadFile) {
        if (tranferReloadFile != null) {
            Log.d("Image", "checkReloadFile: ");
            // Reloads only when the event asks for it and carries media type 1300.
            if (tranferReloadFile.isReload() && tranferReloadFile.getTypeMedia() == 1300) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        getThumbnail(getListFile());
                    }
                }.start();
            }
            // Removed whether or not it caused a reload, so it is not delivered again on a later
            // registration.
            EventBus.getDefault().removeStickyEvent(tranferReloadFile);
        }
    }
}
