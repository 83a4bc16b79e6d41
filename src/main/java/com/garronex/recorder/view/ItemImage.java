/*
 * Holds one image entry: its file path, a chosen flag, a size, two long timestamps and an optional
 * decoded Bitmap. The fields are package-private, so code in this package can read them without
 * the getters.
 */
package com.garronex.recorder.view;

import android.graphics.Bitmap;

public class ItemImage {
    String pathImage;
    long timeCreate;
    long timeTouch;
    boolean statusChoose;
    Bitmap bitmapValue;
    int size;

    /**
     * The bitmap is not taken here and stays null until setBitmapValue is called.
     */
    public ItemImage(String pathImage, boolean statusChoose, int size, long timeTouch, long timeCreate) {
        this.pathImage = pathImage;
        this.statusChoose = statusChoose;
        this.size = size;
        this.timeTouch = timeTouch;
        this.timeCreate = timeCreate;
    }

    /**
     * Copies all six fields through the source's getters; the Bitmap reference is shared, so both
     * items point at the same bitmap object.
     */
    public ItemImage(ItemImage itemImage){
        this.pathImage = itemImage.getPathImage();
        this.statusChoose = itemImage.isStatusChoose();
        this.bitmapValue = itemImage.getBitmapValue();
        this.size = itemImage.getSize();
        this.timeTouch = itemImage.getTimeTouch();
        this.timeCreate = itemImage.getTimeCreate();
    }

    public long getTimeCreate() {
        return timeCreate;
    }

    public void setTimeCreate(long timeCreate) {
        this.timeCreate = timeCreate;
    }

    public long getTimeTouch() {
        return timeTouch;
    }

    public void setTimeTouch(long timeTouch) {
        this.timeTouch = timeTouch;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getPathImage() {
        return pathImage;
    }

    public void setPathImage(String pathImage) {
        this.pathImage = pathImage;
    }

    public boolean isStatusChoose() {
        return statusChoose;
    }

    public void setStatusChoose(boolean statusChoose) {
        this.statusChoose = statusChoose;
    }

    public Bitmap getBitmapValue() {
        return bitmapValue;
    }

    public void setBitmapValue(Bitmap bitmapValue) {
        this.bitmapValue = bitmapValue;
    }
}
