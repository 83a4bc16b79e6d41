// Stand-in for the maker's own SDK (com.perfectgames), which is not served here.
// The two pages ship in stubs/assets.
package com.perfectgames.ui;

public class PrivacyDialog {
    public static String getPrivacyUrl() {
        return "file:///android_asset/privacy.html";
    }

    public static String getUserUrl() {
        return "file:///android_asset/user.html";
    }
}
