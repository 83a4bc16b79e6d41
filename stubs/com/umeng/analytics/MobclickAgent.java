// Stand-in for Umeng analytics, which is not served here: it sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onEvent(Context context, String event) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
