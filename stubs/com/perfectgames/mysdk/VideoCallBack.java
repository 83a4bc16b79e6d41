// Stand-in for the maker's own SDK (com.perfectgames), which is not served here.
package com.perfectgames.mysdk;

public interface VideoCallBack {
    void onVideoFinished();
}
