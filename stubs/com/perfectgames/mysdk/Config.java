// Stand-in for the maker's own SDK (com.perfectgames), which is not served here.
package com.perfectgames.mysdk;

public class Config {
    public static String GDT_APP_ID = "";
}
