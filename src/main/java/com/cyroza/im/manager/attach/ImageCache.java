/*
 * Maps message ids to the HTTP progress listeners of their image transfers, so a listener
 * registered for a message can be found and removed later by that id. One lazily created instance
 * is shared by all callers.
 */
package com.cyroza.im.manager.attach;

import android.text.TextUtils;

import com.cyroza.im.utils.HttpListener;

import java.util.HashMap;
import java.util.Map;

public class ImageCache {

    private static ImageCache _imgUtil;
    Map<String, HttpListener> imageProgressListenersMap = new HashMap<String, HttpListener>();

    public static ImageCache getInstance() {
        if (_imgUtil == null) {
            _imgUtil = new ImageCache();
        }
        return _imgUtil;
    }

    public void addImageProgressListener(String messageId, HttpListener listener) {
        if (listener != null) {
            // A null listener is ignored; registering a second listener for the same id replaces
            // the first.
            imageProgressListenersMap.put(messageId, listener);
        }
    }

    public HttpListener getImageProgressListener(String messageId) {
        return imageProgressListenersMap.get(messageId);
    }

    public void removeImageProgressListener(String messageId) {
        // A null or empty id returns without touching the map.
        if (TextUtils.isEmpty(messageId))
            return;
        imageProgressListenersMap.remove(messageId);
    }
}
