/*
 * Decodes bitmaps either from files in the app's assets or from drawable resources, using the
 * resources of the context from getContext(). Two methods pass BitmapFactory.Options with a
 * caller-chosen Bitmap.Config. The "WithDoNothing" pair decode with default options, and one
 * helper wraps a bitmap in a BitmapDrawable.
 */
package com.bradania.library.ui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bradania.library.develop.base.UtilsBase;
import com.bradania.library.develop.utils.other.LogUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从assets或资源文件生成位图，可指定Bitmap.Config
 */

public class BitmapUtils extends UtilsBase {
    /**
     * Opens the named asset and decodes it with the given preferred config. Returns null when the
     * asset cannot be opened or the stream is not a decodable image; the IOException is only
     * printed.
     */
    public static Bitmap getBitmapByNameAndConfig(String resName, Bitmap.Config config) {

        Bitmap bmp = null;
        BitmapFactory.Options builder1 = new BitmapFactory.Options();
        builder1.inPreferredConfig = config;
        builder1.inPurgeable = true;
        builder1.inInputShareable = true;
        InputStream is = null;
        try {
            is = getContext().getResources().getAssets().open(resName);
            bmp = BitmapFactory.decodeStream(is, null, builder1);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * The config must not be null, because its name is logged before decoding starts.
     */
    public static Bitmap getBitmapByIdAndConfig(int id, Bitmap.Config config) {
        LogUtils.d("BitmapTest", "config name" + config.name());
        BitmapFactory.Options builder1 = new BitmapFactory.Options();
        builder1.inPreferredConfig = config;
        //提醒系统回收位图占用的内存
        builder1.inPurgeable = true;
        builder1.inInputShareable = true;
        Bitmap originalBitmap = null;
        originalBitmap = BitmapFactory.decodeResource(getContext().getResources(), id, builder1);
        // The logged size is in whole kilobytes by integer division: a 100x100 ARGB_8888 bitmap
        // has 40000 bytes and is logged as 39.
        LogUtils.d("BitmapTest", "生成的位图大小为：" + originalBitmap.getByteCount() / 1024);
        return originalBitmap;
    }

    /**
     * @param bitmap 位图
     * @return Drawable
     */
    public static Drawable changeBitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(getContext().getResources(), bitmap);
    }

    /**
     * Uses default decode options, so BitmapFactory chooses the pixel config itself.
     */
    public static Bitmap getBitmapByIdWithDoNothing(int id) {
        return BitmapFactory.decodeResource(getContext().getResources(), id);
    }

    /**
     * Uses the same asset lookup as getBitmapByNameAndConfig but with default options, and returns
     * null on a failed open or decode.
     */
    public static Bitmap getBitmapByNameWithDoNothing(String resName) {
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeStream(getContext().getResources().getAssets().open(resName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

}
