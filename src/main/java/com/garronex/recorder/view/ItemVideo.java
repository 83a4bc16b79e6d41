/*
 * Holds one video entry: file path, an int status, a thumbnail Bitmap, total and played time
 * counters, a long date, and play and chosen flags. The three TYPE_ constants are public int
 * values, but nothing in this class compares status against them, so callers decide what status
 * holds.
 */
package com.garronex.recorder.view;

import android.graphics.Bitmap;

public class ItemVideo {
    String pathVideo;
    int status;
    Bitmap bitmap;
    /**
     * Both time counters start at 0 and change only through their setters.
     */
    int timeVideo = 0;
    int timePlaying = 0;
    long date;
    boolean isPlay = false;
    boolean isChoose = false;

    public static final int TYPE_STOP = 190;
    public static final int TYPE_PAUSE = 191;
    public static final int TYPE_PLAY = 192;

    /**
     * Copies path, status, bitmap, both times and date; isPlay and isChoose are not copied and
     * start as false in the copy. The Bitmap reference is shared with the source.
     */
    public ItemVideo(ItemVideo itemVideo){
        this.pathVideo = itemVideo.getPathVideo();
        this.status = itemVideo.getStatus();
        this.bitmap = itemVideo.getBitmap();
        this.timeVideo = itemVideo.getTimeVideo();
        this.timePlaying = itemVideo.getTimePlaying();
        this.date = itemVideo.getDate();
    }

    public ItemVideo(String pathVideo, int status, long date) {
        this.pathVideo = pathVideo;
        this.status = status;
        this.date = date;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public int getTimeVideo() {
        return timeVideo;
    }

    public void setTimeVideo(int timeVideo) {
        this.timeVideo = timeVideo;
    }

    public int getTimePlaying() {
        return timePlaying;
    }

    public void setTimePlaying(int timePlaying) {
        this.timePlaying = timePlaying;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getPathVideo() {
        return pathVideo;
    }

    public void setPathVideo(String pathVideo) {
        this.pathVideo = pathVideo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
