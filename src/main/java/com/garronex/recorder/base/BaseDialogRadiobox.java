/*
 * Base for single-choice AlertDialog builders: the constructor sets title and items with a
 * preselected index and routes each selection to the subclass's onClick.
 */
package com.garronex.recorder.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class BaseDialogRadiobox extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    protected BaseDialogRadiobox(Context context,String title,String[] items,int defaultIndex) {
        super(context);
        setTitle(title);
        setSingleChoiceItems(items,defaultIndex,this);
    }

    @Override
    public abstract void onClick(DialogInterface dialog, int which);
}
