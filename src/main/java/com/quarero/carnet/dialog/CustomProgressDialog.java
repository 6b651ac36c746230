/*
 * Shows a themed, indeterminate progress spinner with one line of text. The constructors only
 * store the message and cancel settings. The layout is set in onCreate, which runs on the first
 * show, and show then writes the message.
 */
package com.quarero.carnet.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.quarero.carnet.m.main.avn.R;

public class CustomProgressDialog extends ProgressDialog {

    public Context context;
    public TextView messageView;
    public String message;

    public CustomProgressDialog(Context context) {
        super(context, R.style.dialogTheme);
        setIndeterminate(true);
        setCancelable(true);
    }

    public CustomProgressDialog(Context context, String message) {
        super(context, R.style.dialogTheme);
        this.message = message;
        setIndeterminate(true);
        setCancelable(true);
    }

    public CustomProgressDialog(Context context, String message, DialogInterface.OnCancelListener onCancelListener) {
        super(context, R.style.dialogTheme);
        this.message = message;
        setIndeterminate(true);
        setCancelable(true);
        setOnCancelListener(onCancelListener);
    }

    /**
     * This is the only constructor that can turn off back-key cancelling; the others always leave
     * the dialog cancelable.
     */
    public CustomProgressDialog(Context context, String message, boolean isCancel) {
        super(context, R.style.dialogTheme);
        this.message = message;
        setIndeterminate(true);
        setCancelable(isCancel);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);
    }

    /**
     * The message view is looked up once and then reused, so this must only be called after
     * onCreate has set the layout.
     */
    public void setText(String text) {
        if (messageView == null) messageView = findViewById(com.blankj.utilcode.R.id.message);
        messageView.setText(text);
    }

    @Override
    public void show() {
        super.show();
        if (TextUtils.isEmpty(message)) message = getContext().getString(R.string.progress_wait);
        setText(message);
    }
}
