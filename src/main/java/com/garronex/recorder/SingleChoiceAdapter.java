/*
 * Backs a ListView of plain strings with the platform single-choice row layout. It checks the row
 * whose index equals the stored selection, and no row if that index is out of range.
 */
package com.garronex.recorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

public class SingleChoiceAdapter extends BaseAdapter {
    private final Context context;
    private final String[] items;
    /**
     * Index of the checked row. It is never range-checked, so -1 or a value past the end leaves
     * every row unchecked.
     */
    private int selectItem;

    public SingleChoiceAdapter(Context context, String[] items, int currIndex) {
        this.context = context;
        this.items = items;
        this.selectItem = currIndex;
    }

    public void setSelectItem(int position) {
        selectItem = position;
        // Without this call, rows already on screen keep their old check state until they are
        // rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; text and check state are both set again below, so
        // a reused row keeps nothing stale.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        CheckedTextView textView = (CheckedTextView) convertView;
        textView.setText(items[position]);
        textView.setChecked(position == selectItem);
        return convertView;
    }
}
