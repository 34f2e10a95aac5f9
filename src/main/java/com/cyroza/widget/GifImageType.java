/*
 * Three GIF display modes, each carrying an integer code in nativeInt.
 */
package com.cyroza.widget;

public enum GifImageType {
    WAIT_FINISH(0), // 等待完成
    SYNC_DECODER(1), //同步解码
    COVER(2);


    GifImageType(int i) {
        nativeInt = i;
    }

    final int nativeInt;
}
