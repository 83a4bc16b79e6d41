/*
 * Presents a feedback form in which the back button closes the screen and submit only checks that
 * the text box is non-empty before thanking the user and finishing.
 */
package com.garronex.recorder.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.garronex.recorder.R;
import com.perfectgames.mysdk.Util;

public class AdviseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advise);
        findViewById(R.id.advise_back).setOnClickListener((v)->finish());
        EditText context=findViewById(R.id.advise_context);
        findViewById(R.id.advise_submit).setOnClickListener((v)->{
            // Only the length is checked; an empty box keeps the screen open with an error toast,
            // and any text closes it.
            if(context.getText().length()==0)
            {
                Util.showRedToast("内容不能为空!");
            }else{
                Util.showGreenToast("感谢您的建议！");
                finish();
            }
        });
    }
}
