/*
 * Shows a list of ItemImage entries as square image cells in an AdapterView. getView inflates a
 * cell only when none is recycled, keeps its child views in an ItemChooseImageView stored as the
 * view's tag, and on every call re-applies size, selection mark and bitmap from the item at that
 * position, so a reused cell carries no state from its previous item. The list is held by
 * reference, so changes to it show once the owner calls notifyDataSetChanged.
 */
package com.garronex.recorder.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garronex.recorder.R;
import com.garronex.recorder.base.base_interface.ItemImageClick;
import com.garronex.recorder.view.ItemImage;

import java.util.List;

public class ItemImageAdapter extends BaseAdapter {
    private List<ItemImage> lstImage;
    private LayoutInflater inflater;
    ItemImageClick itemImageClick;

    public ItemImageAdapter(Context context, List<ItemImage> lstImage, ItemImageClick itemImageClick) {
        this.lstImage = lstImage;
        this.itemImageClick = itemImageClick;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return lstImage.size();
    }

    @Override
    public Object getItem(int position) {
        return lstImage.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay tied to an item only while the list order
        // does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemChooseImageView holderView;

        // A null convertView means there is no cell to recycle; otherwise the holder is read back
        // from the tag set below instead of looking the child views up again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_image_library, parent, false);
            holderView = new ItemChooseImageView(convertView, lstImage.get(position), itemImageClick);
            convertView.setTag(holderView);
        } else {
            holderView = (ItemChooseImageView) convertView.getTag();
        }
        // Each cell is a square whose side in pixels is the item's getSize value, e.g. 200 gives a
        // 200x200 cell.
        holderView.layoutFather.setLayoutParams(new LinearLayout.LayoutParams(lstImage.get(position).getSize(), lstImage.get(position).getSize()));
        if (lstImage.get(position).isStatusChoose()) {
            holderView.imgChoose.setVisibility(View.VISIBLE);
        } else {
            holderView.imgChoose.setVisibility(View.GONE);
        }
        if (lstImage.get(position).getBitmapValue() != null) {
            holderView.imgValue.setImageBitmap(lstImage.get(position).getBitmapValue());
            // Clearing the background removes the loading placeholder that a recycled cell may
            // still carry.
            holderView.imgValue.setBackground(null);
        } else {
            // The bitmap is cleared so a recycled cell does not keep the previous item's image in
            // front of the placeholder.
            holderView.imgValue.setImageBitmap(null);
            holderView.imgValue.setBackgroundResource(R.drawable.im_load_image);
        }

        return convertView;
    }

    public class ItemChooseImageView {
        public LinearLayout layoutFather;
        public ImageView imgValue, imgChoose;
        ItemImageClick itemImageClick;
        ItemImage itemImage;

        public ItemChooseImageView(View view, ItemImage itemImage, ItemImageClick itemImageClick) {
            this.itemImage = itemImage;
            this.itemImageClick = itemImageClick;
            layoutFather = view.findViewById(R.id.layoutFather);
            imgValue = view.findViewById(R.id.imgValueItemImage);
            imgChoose = view.findViewById(R.id.imgChooseItemImage);

        }
    }
}
