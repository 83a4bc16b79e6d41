package com.garronex.recorder.view.fragment.library_video;

import android.view.View;
import android.widget.Toast;

import com.garronex.recorder.R;
import com.garronex.recorder.base.base_interface.DeleteMediaSuccess;
import com.garronex.recorder.model.tranfer.TranferUpdateListVideo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

class HomeLibraryVideoFragmentClosure implements DeleteMediaSuccess {
    final HomeLibraryVideoFragment homeFragment;
    HomeLibraryVideoFragmentClosure(HomeLibraryVideoFragment fragment) {
        this.homeFragment = fragment;
    }
    @Override
    public void deleteSuccess(boolean isSuccess, int count, ArrayList<String> lstPathChoose) {
        // 206: the listed videos were deleted
        EventBus.getDefault().post(new TranferUpdateListVideo(homeFragment.location, 206, lstPathChoose));
        homeFragment.count = homeFragment.lstVideoChoose.size() - count;
        homeFragment.layoutControl.setVisibility(View.GONE);
        Toast.makeText(homeFragment.context, isSuccess ? homeFragment.context.getString(R.string.del_file_success, count)
                : homeFragment.context.getString(R.string.del_file_fail, count - lstPathChoose.size()), Toast.LENGTH_SHORT).show();
        for (String path : lstPathChoose) {
            for (int i = 0; i < HomeLibraryVideoFragment.lstPathAllVideo.size(); i++) {
                if (HomeLibraryVideoFragment.lstPathAllVideo.get(i).getPathVideo().equals(path)) {
                    HomeLibraryVideoFragment.lstPathAllVideo.remove(i);
                    break;
                }
            }
            for (int i = 0; i < HomeLibraryVideoFragment.lstPathEditVideo.size(); i++) {
                if (HomeLibraryVideoFragment.lstPathEditVideo.get(i).getPathVideo().equals(path)) {
                    HomeLibraryVideoFragment.lstPathEditVideo.remove(i);
                    break;
                }
            }
            for (int i = 0; i < HomeLibraryVideoFragment.lstPathOriginVideo.size(); i++) {
                if (HomeLibraryVideoFragment.lstPathOriginVideo.get(i).getPathVideo().equals(path)) {
                    HomeLibraryVideoFragment.lstPathOriginVideo.remove(i);
                    break;
                }
            }
        }
    }
}
