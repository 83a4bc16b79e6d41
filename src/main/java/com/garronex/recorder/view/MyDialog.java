/*
 * Builds a confirm dialog from the dialog_confirm layout. It either shows fixed content text or,
 * when no content is set, an input field whose text getEdit returns. The public setters only store
 * values and return this for chaining; the views are filled from those values once, in onCreate,
 * so all settings must be made before show(). Both buttons call their optional listener and then
 * dismiss the dialog.
 */
package com.garronex.recorder.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garronex.recorder.R;

public class MyDialog extends Dialog {

    //标题
    private String titleText;
    //内容
    private String contentText;
    //确定文本
    private String determineText = "确定";
    //取消文本
    private String cancelText = "取消";
    //输入提示
    private String hint = "请输入标题...";
    //取消按钮是否隐藏
    boolean isCancelHide = false;

    /**
     * Optional hook run at the end of onCreate, after all views are filled, so it can adjust them
     * further.
     */
    private Runnable onCreate;

    //确定按钮回调
    private determineOnClickListener determineOnClickListener;
    //返回按钮回调
    private backOnClickListener backOnClickListener;

    private TextView title;
    private TextView content;
    private EditText editText;
    private Button cancel;
    private Button determine;

    /**
     * When true, onCreate gives the window an overlay type so it can appear over other apps; it is
     * set only through the two-argument constructor.
     */
    private boolean addFlag = false;

    //点击事件获取
    public interface determineOnClickListener {
        void onDetermineClick();
    }

    public interface backOnClickListener {
        void onBackClick();
    }

    public MyDialog(Context context) {
        super(context);
    }

    public MyDialog(Context context, boolean flag) {
        super(context);
        addFlag = flag;
    }

    public MyDialog setDetermineOnClickListener(MyDialog.determineOnClickListener onClickListener) {
        determineOnClickListener = onClickListener;
        return this;
    }

    public MyDialog setBackOnClickListener(MyDialog.backOnClickListener backOnClickListener) {
        this.backOnClickListener = backOnClickListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);

        if (addFlag) {
            //窗口支持overlay
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8.0 this overlay type replaces TYPE_SYSTEM_ALERT, which older
                // versions still use.
                getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }

        setCanceledOnTouchOutside(false);
        title = findViewById(R.id.dialog_title);
        content = findViewById(R.id.dialog_content);
        editText = findViewById(R.id.dialog_editText);
        cancel = findViewById(R.id.dialog_cancel);
        determine = findViewById(R.id.dialog_determine);
        // The views must be looked up before these calls, since each call writes into a field set
        // just above.
        initEvent();
        setTitle();
        setDetermine();
        setHint();
        setCancel();
        setContent();

        if (onCreate != null) {
            onCreate.run();
        }
    }


    private void initEvent() {
        // The listener runs before dismiss, so it can still read getEdit while the input is
        // visible.
        determine.setOnClickListener(v -> {
            if (determineOnClickListener != null) {
                determineOnClickListener.onDetermineClick();
            }
            dismiss();
        });

        cancel.setOnClickListener(v -> {
            if (backOnClickListener != null) {
                backOnClickListener.onBackClick();
            }
            dismiss();
        });
    }

    private MyDialog setTitle() {
        title.setText(titleText);
        return this;
    }

    private MyDialog setDetermine() {
        determine.setText(determineText);
        return this;
    }

    private MyDialog setCancel() {
        if (isCancelHide) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
        }

        cancel.setText(cancelText);
        return this;
    }

    /**
     * A null contentText selects input mode: the message is hidden and the EditText shown. Any
     * non-null text, even an empty one, shows the message instead.
     */
    private MyDialog setContent() {
        if (contentText == null) {
            content.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
        } else {
            editText.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            content.setText(contentText);
        }
        return this;
    }

    private MyDialog setHint() {
        editText.setHint(hint);
        return this;
    }

    public String getEdit() {
        // Returns null in message mode, since the EditText is hidden there; in input mode it
        // returns the typed text, which may be empty.
        if (editText.getVisibility() == View.VISIBLE) {
            return editText.getText().toString();
        } else {
            return null;
        }
    }

    /**
     * Like the other public setters, this changes nothing on screen once onCreate has run.
     */
    public MyDialog setTitleText(String title) {
        this.titleText = title;
        return this;
    }

    public MyDialog setContentText(String content) {
        this.contentText = content;
        return this;
    }

    public MyDialog setDetermineText(String text) {
        this.determineText = text;
        return this;
    }

    public MyDialog setCancelText(String text) {
        this.cancelText = text;
        return this;
    }

    public MyDialog setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public MyDialog hideCancelButton() {
        this.isCancelHide = true;
        return this;
    }

    /**
     * setCancelable(false) stops the back key from closing the dialog; touches outside are already
     * blocked in onCreate.
     */
    public MyDialog setBackDisable() {
        setCancelable(false);
        return this;
    }

    public void setOnCreate(Runnable runnable) {
        onCreate = runnable;
    }
}
