/*
 * Shows a guide layout as a dialog sized to 80% of the default display in each direction, on a
 * transparent window background, and closes it when the user touches outside.
 */
package com.quarero.avn.filetransfer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.quarero.carnet.m.main.avn.R;

public class GuideDialog extends Dialog {

    public GuideDialog(@NonNull Context context) {
        //使用自定义的style实现的Dialog
        super(context, R.style.TransferDialog);
        setContentView(R.layout.dialog_guide);
        setCanceledOnTouchOutside(true);
        WindowManager wm = (WindowManager) context.
                getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            Window dialogWindow = this.getWindow();
            if (dialogWindow != null) {
                //调整dialog背景大小
                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                // For example, a 1080×1920 display gives an 864×1536 dialog; the cast truncates
                // any fraction.
                params.width = (int) (size.x * 0.8);
                params.height = (int) (size.y * 0.8);
                dialogWindow.setAttributes(params);
                //透明背景
                dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

}
