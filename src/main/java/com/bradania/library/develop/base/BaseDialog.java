package com.bradania.library.develop.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * Dialog without a title; subclasses set their content, then find and fill their views.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        // A window feature must be requested before any content is added, and onCreate adds the
        // content later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before initView looks up its views.
        setRootView();
        initView();
        // Runs after initView, so the views are already found when the data fills them.
        initData();
    }

    protected abstract void setRootView();

    protected abstract void initView();

    protected abstract void initData();
}
