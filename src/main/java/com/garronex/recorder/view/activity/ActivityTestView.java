/*
 * Shows the change-speed dialog layout as a full-screen activity and does nothing beyond inflating
 * it.
 */
package com.garronex.recorder.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garronex.recorder.R;

public class ActivityTestView extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_speed_video);
    }


}
