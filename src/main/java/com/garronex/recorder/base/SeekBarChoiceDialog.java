/*
 * Builds a dialog with three SignSeekBars for recording resolution, bitrate and frame rate.
 * setParams maps the current setting strings to indexes in the matching label arrays; create()
 * sets each bar to its index. When a bar is released, the label at the new index is written to the
 * matching FileUntil preference. Settings are saved as the user moves the bars, with no confirm
 * step, and the stored label strings are the same form setParams accepts.
 */
package com.garronex.recorder.base;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garronex.recorder.R;
import com.zhouyou.view.seekbar.SignSeekBar;

public class SeekBarChoiceDialog extends Dialog {

    public SeekBarChoiceDialog(Context context) {
        super(context);
    }

    public SeekBarChoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;

        private String title;
        /**
         * Label-array indexes for the three bars; they stay 0 unless setParams is called before
         * create.
         */
        private int res_pos,bitrate_pos,fps_pos;

        private SignSeekBar seekbar_fps,seekbar_res,seekbar_bitrate;
        private FileUntil fileUntil;
        /**
         * Constructor using a context for this builder and the {@link SeekBarChoiceDialog} it creates.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog title
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }



        /**
         * Set the current resolution, bitrate and fps shown on the seek bars.
         */
        public Builder setParams(String resolution,String bitrate,String fps) {
            // Each value is looked up in its own string array, so a resolution string is only
            // matched against labels_resolution and so on.
            res_pos=getSeekBarPosition(context,R.array.labels_resolution,resolution);
            bitrate_pos=getSeekBarPosition(context,R.array.labels_bitrate,bitrate);
            fps_pos=getSeekBarPosition(context,R.array.labels_fps,fps);
            return this;
        }

        /**
         * Returns the first matching index, or 0 when the value is absent or null, so an unknown
         * saved setting shows as the first label.
         */
        private int getSeekBarPosition(Context context,int resId,String param){
            int position=0;
            String[] str_array=context.getResources().getStringArray(resId);
            for (int i=0;i<str_array.length;i++){
                if (str_array[i].equals(param)){
                    position=i;
                    break;
                }
            }
            return position;
        }

        /**
         * Create the custom dialog
         */
        public SeekBarChoiceDialog create() {
            // The preference wrapper is made only here, so the bar listeners below depend on
            // create() having run.
            fileUntil=new FileUntil(this.context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog
            final SeekBarChoiceDialog dialog = new SeekBarChoiceDialog(context);
            dialog.setCanceledOnTouchOutside(true);
            View layout = inflater.inflate(R.layout.seekbar_choice_dialog_layout, null);
            // The dialog is at least the screen width minus 180 pixels wide, so on a
            // 1080-pixel-wide screen it is at least 900 pixels.
            layout.setMinimumWidth(context.getApplicationContext().getResources().getDisplayMetrics().widthPixels-180);

            dialog.addContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.custom_choice_dialog_title)).setText(title);
            // set up the seek bars; each one saves its choice when released
            seekbar_res=layout.findViewById(R.id.seekbar_res);
            // Progress is set straight to the array index, so the bar's range in the layout must
            // run from 0 to the label count minus one.
            seekbar_res.setProgress(res_pos);
            seekbar_res.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
                @Override
                public void onProgressChanged(SignSeekBar signSeekBar, int i, float v, boolean b) {

                }

                @Override
                public void getProgressOnFinally(SignSeekBar signSeekBar, int i, float v, boolean b) {
                    // The progress value i is used directly as an index, and the label string, not
                    // the number, is what gets saved; for example, releasing at 2 stores the third
                    // resolution label.
                    String[] str_array=context.getResources().getStringArray(R.array.labels_resolution);
                    fileUntil.writeFileString(fileUntil.FILE_SETTING_RESOLUTION,str_array[i]);
                }

                @Override
                public void getProgressOnActionUp(SignSeekBar signSeekBar, int i, float v) {

                }
            });
            seekbar_bitrate=layout.findViewById(R.id.seekbar_bitrate);
            seekbar_bitrate.setProgress(bitrate_pos);
            seekbar_bitrate.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
                @Override
                public void onProgressChanged(SignSeekBar signSeekBar, int i, float v, boolean b) {

                }

                @Override
                public void getProgressOnFinally(SignSeekBar signSeekBar, int i, float v, boolean b) {
                    // Same index-to-label save as the resolution bar, under FILE_SETTING_BIT_RATE.
                    String[] str_array=context.getResources().getStringArray(R.array.labels_bitrate);
                    fileUntil.writeFileString(fileUntil.FILE_SETTING_BIT_RATE,str_array[i]);
                }

                @Override
                public void getProgressOnActionUp(SignSeekBar signSeekBar, int i, float v) {

                }
            });
            seekbar_fps=layout.findViewById(R.id.seekbar_fps);
            seekbar_fps.setProgress(fps_pos);
            seekbar_fps.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
                @Override
                public void onProgressChanged(SignSeekBar signSeekBar, int i, float v, boolean b) {

                }

                @Override
                public void getProgressOnFinally(SignSeekBar signSeekBar, int i, float v, boolean b) {
                    // Same index-to-label save again, under FILE_SETTING_FPS; only this
                    // final-progress callback saves, and the other two callbacks do nothing.
                    String[] str_array=context.getResources().getStringArray(R.array.labels_fps);
                    fileUntil.writeFileString(fileUntil.FILE_SETTING_FPS,str_array[i]);
                }

                @Override
                public void getProgressOnActionUp(SignSeekBar signSeekBar, int i, float v) {

                }
            });
            // The same layout view was already added through addContentView above; this call sets
            // it as the dialog's whole content.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
