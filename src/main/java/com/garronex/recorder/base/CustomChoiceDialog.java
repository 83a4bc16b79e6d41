package com.garronex.recorder.base;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garronex.recorder.R;
import com.garronex.recorder.SingleChoiceAdapter;

/**
 * Dialog with a title and a single-choice list, built through Builder.
 */
public class CustomChoiceDialog extends Dialog {

    public CustomChoiceDialog(Context context) {
        super(context);
    }

    public CustomChoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;

        private String title;

        private String[] mItems;
        private SingleChoiceAdapter adapter;
        private AdapterView.OnItemClickListener onItemClickListener;
        private int currIndex;
        protected ListView mListView;


        /**
         * Constructor using a context for this builder and the {@link CustomChoiceDialog} it creates.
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
         * Set a list of items to be displayed in the dialog as the content, you will be notified of the
         * selected item via the supplied listener.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setItems(String[] items, int currIndex) {
            // If setItems is never called, create() leaves the list unwired and no item can be
            // picked. The adapter is built here, with currIndex marked as the selected item.
            this.mItems = items;
            this.currIndex = currIndex;
            adapter = new SingleChoiceAdapter(context, items, currIndex);
            return this;
        }

        /**
         * Set a listener to be invoked when an item in the list is selected.
         */
        public Builder setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            // Required whenever items are set, because an item click calls it without a null
            // check.
            this.onItemClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public CustomChoiceDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog
            final CustomChoiceDialog dialog = new CustomChoiceDialog(context);
            // Tapping outside the dialog dismisses it.
            dialog.setCanceledOnTouchOutside(true);
            View layout = inflater.inflate(R.layout.custom_choice_dialog_layout, null);
            // The minimum width is the screen width minus 180 raw pixels, not dp. Example: a 1080
            // px wide screen gives 900 px.
            layout.setMinimumWidth(context.getApplicationContext().getResources().getDisplayMetrics().widthPixels-180);

            dialog.addContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.custom_choice_dialog_title)).setText(title);
            // set the listview choices
            if (mItems != null) {
                mListView = layout.findViewById(R.id.listView_choice);
                mListView.setAdapter(adapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter's selection is updated before the listener runs. The
                        // listener runs while the dialog is still showing, and the dialog is
                        // dismissed after it returns.
                        currIndex = position;
                        adapter.setSelectItem(position);
                        onItemClickListener.onItemClick(parent, view, position, id);
                        dialog.dismiss();
                    }
                });
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
