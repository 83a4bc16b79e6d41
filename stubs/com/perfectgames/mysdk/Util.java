// Stand-in for the maker's own SDK (com.perfectgames), which is not served here.
// Toasts and logs with the application context that new SDK(app) hands over.
package com.perfectgames.mysdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

public class Util {
    @SuppressLint("StaticFieldLeak")
    static Context context;

    public static void showRedToast(String text) {
        show(text, Color.RED);
    }

    public static void showGreenToast(String text) {
        show(text, Color.rgb(0, 150, 0));
    }

    private static void show(String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setPadding(30, 20, 30, 20);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void LOGI(String message) {
        Log.i("SDK", message);
    }
}
