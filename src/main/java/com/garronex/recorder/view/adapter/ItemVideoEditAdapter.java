/*
 * Binds ItemVideo entries to rows showing a thumbnail, the file name, the size in MB and, when
 * isMerge is true, a selection mark. A tap flips the item's choose flag only when isMerge is true,
 * and every tap is then reported through the OnClickItem given to setOnClickItem, which must be
 * set before the first tap. The list is held by reference, so the choose flags written here are
 * seen by whoever owns it.
 */
package com.garronex.recorder.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garronex.recorder.R;
import com.garronex.recorder.view.ItemVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ItemVideoEditAdapter extends RecyclerView.Adapter<ItemVideoEditAdapter.ItemVideoHolder> {
    Context context;
    LayoutInflater layoutInflater;
    ArrayList<ItemVideo> lstVideo;
    OnClickItem onClickItem;
    boolean isMerge = false;

    public ItemVideoEditAdapter(Context context, ArrayList<ItemVideo> lstVideo, boolean isMerge) {
        this.context = context;
        this.lstVideo = lstVideo;
        layoutInflater = LayoutInflater.from(context);
        this.isMerge = isMerge;
    }

    @NonNull
    @Override
    public ItemVideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_video_selecct_edit_video, parent, false);
        return new ItemVideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemVideoHolder holder, int position) {
        // With no bitmap the row shows the default thumbnail, and the image is cleared so a
        // recycled holder does not keep the previous item's picture.
        if (lstVideo.get(position).getBitmap() != null) {
            holder.imgThumbnail.setImageBitmap(lstVideo.get(position).getBitmap());
            holder.imgThumbnail.setBackgroundResource(R.drawable.background_black);
        } else {
            holder.imgThumbnail.setImageBitmap(null);
            holder.imgThumbnail.setBackgroundResource(R.drawable.default_video_thumbnail);
        }
        String urlVideo = lstVideo.get(position).getPathVideo();
        // The shown name is the text after the last slash of the path; a path with no slash is
        // shown whole.
        String[] value = urlVideo.split("/");
        holder.tvVideoName.setText(value[value.length - 1]);
        String sizeV, sizeOther;

        // size in MB, shown with two decimals
        float size = new File(urlVideo).length() / 1024f / 1024f;
        int first = (int) (size);
        // percent is the pair of hundredths digits, cut off rather than rounded: for 1,572,864
        // bytes size is 1.5, first is 1, percent is 150 - 100 = 50, giving "1.50".
        int percent = (int) (size * 100) - (first * 100);
        sizeOther = String.valueOf(first);
        sizeV = sizeOther + "." + String.format(Locale.US, "%02d", percent);

        // Parsing and printing the value again drops trailing zeros, so "1.50" becomes "1.5" and
        // "2.00" becomes "2.0".
        sizeV = Float.parseFloat(sizeV) + "";
        holder.tvVideoSize.setText(context.getString(R.string.size_video, sizeV));

        // When isMerge is false the mark is hidden whatever the item's flag says.
        if (isMerge) {
            if (lstVideo.get(position).isChoose()) {
                holder.imgSattusVideo.setVisibility(View.VISIBLE);
                lstVideo.get(position).setChoose(true);
            } else {
                holder.imgSattusVideo.setVisibility(View.GONE);
                lstVideo.get(position).setChoose(false);
            }
        } else {
            holder.imgSattusVideo.setVisibility(View.GONE);
        }

        // The listener is created again on every bind, so it uses the position and path of this
        // holder's latest bind; when isMerge is true it flips the flag and the mark together
        // before reporting the tap.
        holder.itemView.setOnClickListener(view -> {
            if (isMerge) {
                if (!lstVideo.get(position).isChoose()) {
                    holder.imgSattusVideo.setVisibility(View.VISIBLE);
                    lstVideo.get(position).setChoose(true);
                } else {
                    holder.imgSattusVideo.setVisibility(View.GONE);
                    lstVideo.get(position).setChoose(false);
                }
            }
            onClickItem.clickItem(position, urlVideo);
        });

    }

    public void setOnClickItem(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    @Override
    public int getItemCount() {
        return lstVideo.size();
    }

    public interface OnClickItem {
        void clickItem(int position, String urlVideo);
    }

    public class ItemVideoHolder extends RecyclerView.ViewHolder {
        ImageView imgThumbnail, imgSattusVideo;
        TextView tvVideoName, tvVideoSize;

        public ItemVideoHolder(@NonNull View itemView) {
            super(itemView);
            tvVideoName = itemView.findViewById(R.id.tvNameItemVideoEdit);
            tvVideoSize = itemView.findViewById(R.id.tvSizeItemImage);
            imgSattusVideo = itemView.findViewById(R.id.imgChooseItemVideoEdit);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnailItemVideoEdit);

        }
    }
}
