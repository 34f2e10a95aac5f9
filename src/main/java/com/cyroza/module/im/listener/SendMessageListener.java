package com.cyroza.module.im.listener;

/**
 * Sends what the chat keyboard produced. Content per type: 1 String, 2 String path (with playTime),
 * 3 List&lt;String&gt; paths, 6 List&lt;File&gt;, 100001 text.
 */
public interface SendMessageListener {
    void sendMessage(int messageType, Object msgContent);

    /**
     * Used for type 2, where playTime goes with the path.
     */
    void sendMessage(int messageType, Object msgContent, int playTime);
}
