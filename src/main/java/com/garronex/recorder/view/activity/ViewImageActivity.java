/*
 * Shows an image file whose path is taken from the intent data, with back and delete buttons. The
 * static deleteAndClose, also used by ActivityPlayVideo, deletes that one path through
 * BaseAction.deleteBA and toasts the outcome with the count the callback reports. When a
 * TranferItemSelect is held, it asks the opening list to reload the deleted position, and it
 * finishes after either outcome.
 */
package com.garronex.recorder.view.activity;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.garronex.recorder.R;
import com.garronex.recorder.base.BaseAction;
import com.garronex.recorder.base.BaseActivity;
import com.garronex.recorder.model.tranfer.TranferItemSelect;
import com.perfectgames.mysdk.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collections;

/**
 * 查看截图, 图片路径在 intent 的 data 里
 */
public class ViewImageActivity extends BaseActivity {
    private String path;
    private TranferItemSelect itemSelect;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        init();
    }

    @Override
    protected void init() {
        // The data Uri's string is used directly as a file path; without data the path is empty.
        path = getIntent().getData() == null ? "" : getIntent().getData().toString();
        ((ImageView) findViewById(R.id.imgViewImage)).setImageBitmap(BitmapFactory.decodeFile(path));
        findViewById(R.id.btnBackViewImage).setOnClickListener(this);
        findViewById(R.id.btnDeleteViewImage).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDeleteViewImage) {
            deleteAndClose(this, path, itemSelect);
        } else {
            finish();
        }
    }

    /**
     * 删除打开的文件后关闭界面; 从列表打开时让列表去掉这一项
     */
    static void deleteAndClose(BaseActivity activity, String path, TranferItemSelect itemSelect) {
        BaseAction.deleteBA(activity, (isSuccess, count, pathDeletes) -> {
            if (isSuccess) {
                Util.showGreenToast(activity.getString(R.string.del_file_success, count));
                // A null itemSelect, as when no list posted one, means only the toast and finish
                // happen.
                if (itemSelect != null) itemSelect.getReloadFileDelete().reload(itemSelect.getPosition());
            } else {
                Util.showRedToast(activity.getString(R.string.del_file_fail, count));
            }
            activity.finish();
        }, Collections.singletonList(path));
    }

    // 从截图列表打开时带着列表的刷新回调; 从通知打开时没有
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getItemSelect(TranferItemSelect event) {
        EventBus.getDefault().removeStickyEvent(event);
        // With action view_image the event is still consumed but not kept, so deleting reloads no
        // list.
        if (!"view_image".equals(getIntent().getAction())) itemSelect = event;
    }
}
