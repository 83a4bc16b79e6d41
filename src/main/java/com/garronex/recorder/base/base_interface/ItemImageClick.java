/*
 * Listener for taps and long presses on an ItemImage view.
 */
package com.garronex.recorder.base.base_interface;

import com.garronex.recorder.view.ItemImage;

public interface ItemImageClick {
    void onItemImageClick(ItemImage itemImage);

    void onItemImageLongClick(ItemImage itemImage);
}
