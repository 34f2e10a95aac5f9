/*
 * Opens PhotoPickerActivity with PHOTO_TYPE set to 2 when its keyboard function runs, and hands
 * the icon resource id and name straight to the base class.
 */
package com.cyroza.module.im.emoticon.factory;

import android.content.Context;
import android.content.Intent;

import com.cyroza.baseapp.view.PhotoPickerActivity;
import com.cyroza.module.im.factory.ChatKeyboardFuncFactory;

/**
 * <pre>
 *
 * desc   : 拍照
 *
 * </pre>
 */
public class CaptureFuncFactory extends ChatKeyboardFuncFactory {

    public CaptureFuncFactory(int imgRId, String fname) {
        super(imgRId, fname);
    }

    @Override
    public void doFunction(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PhotoPickerActivity.class);
        //photo
        intent.putExtra("PHOTO_TYPE", 2);
        context.startActivity(intent);
    }
}
