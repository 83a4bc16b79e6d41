/*
 * Builds a dialog that lists two screen orientations as single-choice rows. The builder takes a
 * title and the current orientation and preselects the matching row. A tap stores the choice
 * through FileUntil and closes the dialog.
 */
package com.garronex.recorder.base.base_interface;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garronex.recorder.R;
import com.garronex.recorder.SingleChoiceAdapter;
import com.garronex.recorder.base.FileUntil;

public class ImageChoiceDialog extends Dialog {

    public ImageChoiceDialog(Context context) {
        super(context);
    }

    /**
     * 竖屏/横屏选择对话框, 选择后写入 setting_screen_oriention (true = 横屏)
     */
    public static class Builder {
        private final Context context;
        private String title;
        /**
         * Picks the preselected row: false checks row 0 and true checks row 1.
         */
        private boolean isHorizontal;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOri(boolean isHorizontal) {
            this.isHorizontal = isHorizontal;
            return this;
        }

        public ImageChoiceDialog create() {
            final ImageChoiceDialog dialog = new ImageChoiceDialog(context);
            // Touching outside closes the dialog without writing any setting.
            dialog.setCanceledOnTouchOutside(true);
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_choice_dialog_layout, null);
            ((TextView) layout.findViewById(R.id.custom_choice_dialog_title)).setText(title);
            // Row order matters, because index 1 is both the row preselected for true and the row
            // that stores true.
            String[] items = {context.getString(R.string.screen_portrait), context.getString(R.string.screen_horizontal)};
            ListView listView = layout.findViewById(R.id.listView_choice);
            listView.setAdapter(new SingleChoiceAdapter(context, items, isHorizontal ? 1 : 0));
            listView.setOnItemClickListener((parent, view, position, id) -> {
                // Writes on every tap, even on the row already checked, and closes straight away,
                // so the adapter's check mark is never moved.
                new FileUntil(context).writeFileBoolean(FileUntil.FILE_SETTING_SCREEN_ORIENTION, position == 1);
                dialog.dismiss();
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
