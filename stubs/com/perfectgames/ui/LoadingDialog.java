// Stand-in for the maker's own SDK (com.perfectgames), which is not served here.
package com.perfectgames.ui;

import android.app.Dialog;
import android.content.Context;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
    }
}
