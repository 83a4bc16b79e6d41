/*
 * Started service that handles one share or delete request for a single item whose URI arrives as
 * the intent's data. The share action hands the URI to BaseAction.shareBA and stops at once. The
 * delete action runs BaseAction.deleteBA, shows a result toast and stops from the callback, then
 * asks subscribers to reload files. Any non-null action also posts an event to remove the
 * notification popup.
 */
package com.garronex.recorder.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import com.garronex.recorder.R;
import com.garronex.recorder.base.BaseAction;
import com.garronex.recorder.base.base_interface.DeleteMediaSuccess;
import com.garronex.recorder.model.tranfer.TranferReloadFile;
import com.garronex.recorder.model.tranfer.TranferRemovePopupNotifi;
import com.perfectgames.mysdk.Util;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ServiceHandlingCapture extends Service {
    /**
     * Action strings the caller must set on the start intent. Any other non-null action only
     * triggers the popup-removal event.
     */
    public static final String ACTION_SHARE = "share_image";
    public static final String ACTION_DELETE = "delete_image";
    Context context;
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, so the action is read with
        // a null check.
        String action= intent != null ? intent.getAction() : null;
        Log.d("vah", "onStartCommand: "+action);
        context = getApplicationContext();
        if (action!=null){
            if (action.equals(ACTION_SHARE)){
                List<String> listPath = new ArrayList<>();
                Uri uri = intent.getData();
                if (uri!=null){
                    listPath.add(uri.toString());
                    Log.d("vah", "onStartCommand: "+listPath.get(0));
                    // 100 is the request code passed to share. The service stops right after
                    // handing off and does not wait for the share to finish.
                    BaseAction.shareBA(context,100, listPath, true);
                    stopSelf();
                }
            }

            if (action.equals(ACTION_DELETE)){
                List<String> path = new ArrayList<>();
                if (intent.getData()!=null){
                    path.add(intent.getDataString());
                    DeleteMediaSuccess deleteMediaSuccess = new DeleteMediaSuccess() {
                        @Override
                        public void deleteSuccess(boolean isSuccess, int count, ArrayList<String> pathDeletes) {
                            // Toasts and stopSelf are posted to the main looper in case the
                            // callback arrives on another thread. Stopping from the callback, not
                            // after deleteBA returns, keeps the service alive until the result is
                            // known.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (isSuccess) {
                                    Util.showGreenToast(getString(R.string.del_file_success, count));
                                } else {
                                    Util.showRedToast(getString(R.string.del_file_fail, count));
                                }
                                ServiceHandlingCapture.this.stopSelf();
                            });
                        }
                    };

                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    BaseAction.deleteBA(context,deleteMediaSuccess,path);
                    // Posted right after the delete is started, not from its callback. The value
                    // 1300 is passed through to subscribers unchanged.
                    EventBus.getDefault().post(new TranferReloadFile(true, 1300));
                }
            }
            // Posted for every non-null action, including unrecognised ones.
            EventBus.getDefault().post(new TranferRemovePopupNotifi(true));
        }
        // Returns the default start mode. A restarted service can therefore receive a null intent,
        // which the check above handles.
        return super.onStartCommand(intent, flags, startId);
    }
}
