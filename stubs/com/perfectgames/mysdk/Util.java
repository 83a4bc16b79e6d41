// Stand-in for the maker's own SDK (com.perfectgames), which is not served here.
// Toasts (red and green alike) and logs, with the application context that new SDK(app) hands over.
package com.perfectgames.mysdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Util {
    @SuppressLint("StaticFieldLeak")
    static Context context;

    public static void showRedToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showGreenToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void LOGI(String message) {
        Log.i("SDK", message);
    }
}
