/*
 * Wraps the private "RecordScreen" SharedPreferences file with typed read and write helpers keyed
 * by the FILE_ constants, and builds storage paths for screenshots and videos. getFolder makes
 * sure the type's directory exists; getFileName builds on it with a timestamped name and registers
 * the path with BaseAction before returning it.
 */
package com.garronex.recorder.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUntil {
    Context context;
    SharedPreferences sharedPreferences;
    public static final String PREFS_NAME = "RecordScreen";

    public static final String FILE_SETTING_INTENT_CAPTURE = "setting_intent_capture";
    public static final String FILE_SETTING_CUSTOM_HEIGHT = "setting_custom_height";
    public static final String FILE_OPEN_SETTING_TIME = "open_setting_time";
    public static final String FILE_SETTING_SCREEN_ORIENTION = "setting_screen_oriention";
    public static final String FILE_FIRST_OPEN = "first_open";


    public static final String FILE_SETTING_RESOLUTION = "setting_resolution";
    public static final String FILE_SETTING_BIT_RATE = "setting_bit_rate";
    public static final String FILE_SETTING_FPS = "setting_fps";
    public static final String FILE_SETTING_COUNT_DOWN = "setting_count_down";
    public static final String FILE_SETTING_ENABLE_AUDIO = "setting_enable_audio";
    public static final String FILE_SETTING_CAN_SHAKE = "setting_can_shake";
    public static final String FILE_SETTING_HIDE_WINDOW = "setting_hide_window";
    public static final String FILE_SETTING_NOCLOSE_REMOTE = "setting_noclose_remote";
    public static final String FILE_SETTING_NO_POPUP_WHEN_CAPTURE = "setting_no_popup_when_capture";

    public static final String FILE_SETTING_OPEN_FLOAT = "open_float";

    /**
     * Type codes choose the subfolder, prefix and extension in getFolder and getFileName.
     */
    public static final int TYPE_FOLDER_CAPTURE = 0xa0;
    public static final int TYPE_FOLDER_RECODER = 0xa1;
    public static final int TYPE_FOLDER_EDIT_VIDEO = 0xa2;

    public FileUntil(Context context){
        this.context=context;
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        sharedPreferences=context.getSharedPreferences(PREFS_NAME, 0);
    }

    public String readFileString(String tag){
        // A missing key reads as an empty string here and as false in readFileBoolean without a
        // default.
        return sharedPreferences.getString(tag,"");
    }

    public String readFileString(String tag,String dfStr){
        return sharedPreferences.getString(tag,dfStr);
    }

    public void writeFileString(String tag,String value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(tag, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // reads right after a write already see the new value.
        editor.apply();
    }

    public Boolean readFileBoolean(String tag){
        return sharedPreferences.getBoolean(tag,false);
    }

    public Boolean readFileBoolean(String tag,boolean dfval){
        return sharedPreferences.getBoolean(tag,dfval);
    }

    public void writeFileBoolean(String tag,boolean value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(tag, value);
        editor.apply();
    }

    public int getInt(String tag, int dfval){
        return sharedPreferences.getInt(tag,dfval);
    }

    public void saveInt(String tag, int value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(tag, value);
        editor.apply();
    }

    /**
     * The path is the app's external files directory plus NBRecorder/ and a type folder: capture
     * goes to images/, recorder and edit both go to videos/, and any other type stays in
     * NBRecorder/. Missing directories are created on each call.
     */
    public static String getFolder(Context context,int type){
        String tmp=context.getExternalFilesDir("")
                +File.separator+"NBRecorder"+File.separator;
        switch (type){
                case FileUntil.TYPE_FOLDER_CAPTURE:
                    tmp +="images"+File.separator;
                    break;
                case FileUntil.TYPE_FOLDER_RECODER:
                    tmp +="videos"+File.separator;
                    break;
                case FileUntil.TYPE_FOLDER_EDIT_VIDEO:
                    tmp +="videos"+File.separator;
                    break;
            }
        File f=new File(tmp);
        if (!f.exists()){
            f.mkdirs();
        }
        return tmp;
    }

    public static String getFileName(Context context,int type) {
        // Month, day, hour, minute, second and milliseconds: a recording at 14:05:09.123 on 7
        // March gives ".../videos/recoder_0307140509123.mp4".
        String str = new SimpleDateFormat("MMddHHmmssSSS").format(new Date());
        StringBuffer sb=new StringBuffer(FileUntil.getFolder(context,type));
        switch (type){
            case FileUntil.TYPE_FOLDER_CAPTURE:
                sb.append("shot");
                break;
            case FileUntil.TYPE_FOLDER_RECODER:
                sb.append("recoder");
                break;
            case FileUntil.TYPE_FOLDER_EDIT_VIDEO:
                sb.append("edit");
                break;
        }
        sb.append("_");
        sb.append(str);
        switch (type){
            case FileUntil.TYPE_FOLDER_CAPTURE:
                sb.append(".jpg");
                break;
            case FileUntil.TYPE_FOLDER_RECODER:
                sb.append(".mp4");
                break;
            case FileUntil.TYPE_FOLDER_EDIT_VIDEO:
                sb.append(".mp4");
                break;
        }
        // Every generated path, images included, is passed to BaseAction.insertVideo before the
        // file itself exists.
        BaseAction.getInstance().insertVideo(context,sb.toString());
        return sb.toString();
    }
}
