/*
 * Builds a small loading dialog entirely in code, with no layout file: a centred vertical column
 * holding a spinner with the text below it.
 */
package com.bradania.library.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small "loading" dialog: a spinner above the text 加载中….
 */
public class CustomLoadingDialog2 extends Dialog {

    public CustomLoadingDialog2(Context context, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key closes it only when cancelable is true; a tap outside never closes it.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);

        // Converts 16 dp to pixels: at density 2.0 this gives 32 px of padding, and the text sits
        // 16 px below the spinner.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setText("加载中…");
        message.setPadding(0, padding / 2, 0, 0);
        layout.addView(message);
        setContentView(layout);
    }
}
