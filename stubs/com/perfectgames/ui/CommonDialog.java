// Stand-in for the maker's own SDK (com.perfectgames), which is not served here.
// The privacy-consent dialog: agreeing runs the confirm listener, refusing closes the activity.
package com.perfectgames.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommonDialog extends Dialog {
    private final Activity activity;
    private View.OnClickListener confirmClick;

    public CommonDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public CommonDialog setPricacyDialog() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        TextView text = new TextView(activity);
        text.setText("欢迎使用！请阅读并同意《隐私政策》和《用户协议》后开始使用。");
        Button agree = new Button(activity);
        agree.setText("同意");
        agree.setOnClickListener(v -> {
            dismiss();
            if (confirmClick != null) confirmClick.onClick(v);
        });
        Button refuse = new Button(activity);
        refuse.setText("不同意");
        refuse.setOnClickListener(v -> {
            dismiss();
            activity.finish();
        });
        layout.addView(text);
        layout.addView(agree);
        layout.addView(refuse);
        setContentView(layout);
        setCancelable(false);
        show();
        return this;
    }

    public CommonDialog setConfirmClick(View.OnClickListener listener) {
        confirmClick = listener;
        return this;
    }
}
