/*
 * Queues chat and channel attachments for upload on one background HandlerThread owned by a lazily
 * created singleton. uploadAttach posts the message to that thread, whose handler picks the common
 * or channel upload by runtime type. Each upload forwards progress to the listener ImageCache
 * holds for the attachment URL. When it finishes, a non-empty JSON response is parsed into the
 * message's attach, the status is set to SUCCESS and the message is handed to its sender;
 * otherwise the message is marked failed. Transport failures put the message in DelaySend's
 * delayed-resend pool.
 */
package com.cyroza.im.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.cyroza.im.constants.ProgressState;
import com.cyroza.im.manager.ChannelSender;
import com.cyroza.im.manager.CommonSender;
import com.cyroza.im.manager.Sender;
import com.cyroza.im.manager.attach.ImageCache;
import com.cyroza.im.manager.attach.resend.DelaySend;
import com.cyroza.im.model.XAttach;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.model.channebean.ChannelMessage;

/**
 * 聊天文件上传
 */

public class AttachUploadUtils {

    /**
     * Volatile so a thread that sees a non-null reference in the unlocked check of getInstance
     * also sees the fully constructed object.
     */
    private static volatile AttachUploadUtils mInstance;
    /**
     * Constructing this thread also starts it, so the instance owns a running looper thread from
     * creation.
     */
    private AttachUploadUtils.UploadLoadHandlerThread uploadHandlerThread = new UploadLoadHandlerThread("UploadLoadHandlerThread");

    private AttachUploadUtils() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once created, and the inner check
     * stops two threads that both saw null from building two instances.
     */
    public static AttachUploadUtils getInstance() {
        if (mInstance == null) {
            synchronized (AttachUploadUtils.class) {
                if (mInstance == null) {
                    mInstance = new AttachUploadUtils();
                }
            }
        }
        return mInstance;
    }

    /*
    * 上传图片、语音、文件
    * */
    public <T extends XAttach> void uploadAttach(T message) {

        if (message == null) {
            return;
        }

        // A thread built here is already started by its constructor before uploadAttach is called
        // on it.
        if (uploadHandlerThread == null) {
            uploadHandlerThread = new UploadLoadHandlerThread("UploadLoadHandlerThread");
        }
        // Only queues the message; the upload itself begins later on the handler thread.
        uploadHandlerThread.uploadAttach(message);
    }

    /*
    * 上传
    * */
    private synchronized void toUpLoadCommonMessageAttach(final XMessage xMessage) {
        if (xMessage == null) {
            return;
        }

        String attachUrl = xMessage.getAttachUrl();
        // Without a local attachment URL there is nothing to upload, so the message is marked
        // failed with an empty URL and no HTTP request is made.
        if (TextUtils.isEmpty(attachUrl)) {
            CommonSender.getCommonSender().transferFailedState(xMessage, "");
            return;
        }

        // Fetched once before the request. It is whatever listener ImageCache holds for this URL
        // and may be null, which each callback checks.
        final HttpListener progressListener = ImageCache.getInstance().getImageProgressListener(attachUrl);

        //上传
        HttpUtil.toUpLoadAttach(Sender.getSender().getContext(), PreferenceCache.getIMUid(), xMessage, attachUrl, new HttpListener() {
            @Override
            public void transferred(long transferred, long total) {
                //传递给聊天界面
                if (progressListener != null) {
                    progressListener.transferred(transferred,total);
                }
            }

            @Override
            public void transferFinished(int status, String data, String attachUrl) {
                // The listener is unregistered before the final event is forwarded; the channel
                // path forwards first and then unregisters.
                ImageCache.getInstance().removeImageProgressListener(attachUrl);
                if (progressListener != null) {
                    progressListener.transferFinished(status,data,attachUrl);
                }

                // Success is judged only from the response body, not from status: a non-empty body
                // that parses into an XMessage becomes the attach and the message is sent, while
                // an empty body or a null parse result falls through to the failed state.
                if (!TextUtils.isEmpty(data)) {
                    XMessage tempMessage = JSON.parseObject(data, XMessage.class);
                    if (tempMessage != null) {
                        xMessage.setAttach(tempMessage);
                        xMessage.setAttachStatus(ProgressState.SUCCESS.ordinal());

                        //发送附件消息
                        CommonSender.getCommonSender().sendIMMessage_File(xMessage);
                        // Returning here keeps a sent message from also being marked failed.
                        return;
                    }
                }
                //失败
                CommonSender.getCommonSender().transferFailedState(xMessage,attachUrl);
            }

            @Override
            public void transferFailed(int status, String attachUrl) {
                // A transport failure does not mark the message failed; it goes to DelaySend's
                // pool instead, and this listener stays registered in ImageCache.
                if (progressListener != null) {
                    progressListener.transferFailed(status,attachUrl);
                }
                //放入延迟重发池
                DelaySend.getInstance().putMessageInPool(xMessage);
            }
        });
    }


    //上传频道附件
    private synchronized void toUpLoadChannelAttach(final ChannelMessage xMessage) {
        if (xMessage == null) {
            return;
        }

        String attachUrl = xMessage.getAttachUrl();
        if (TextUtils.isEmpty(attachUrl)) {
            ChannelSender.getChannelSender().transferFailedState(xMessage, "");
            return;
        }

        // Same flow as the common path, but the response is parsed as a ChannelMessage and sent
        // through ChannelSender.
        final HttpListener progressListener = ImageCache.getInstance().getImageProgressListener(attachUrl);

        //上传
        HttpUtil.toUpLoadAttach(Sender.getSender().getContext(), PreferenceCache.getIMUid(), xMessage, attachUrl, new HttpListener() {
            @Override
            public void transferred(long transferred, long total) {
                //传递给聊天界面
                if (progressListener != null) {
                    progressListener.transferred(transferred,total);
                }
            }

            @Override
            public void transferFinished(int status, String data, String attachUrl) {
                if (progressListener != null) {
                    progressListener.transferFinished(status,data,attachUrl);
                }
                ImageCache.getInstance().removeImageProgressListener(attachUrl);

                if (!TextUtils.isEmpty(data)) {
                    ChannelMessage tempMessage = JSON.parseObject(data, ChannelMessage.class);
                    if (tempMessage != null) {
                        xMessage.setAttach(tempMessage);
                        xMessage.setAttachStatus(ProgressState.SUCCESS.ordinal());

                        //发送附件消息
                        ChannelSender.getChannelSender().sendIMChannelAttachMessage(xMessage);
                        return;
                    }
                }
                //失败
                ChannelSender.getChannelSender().transferFailedState(xMessage,attachUrl);
            }

            @Override
            public void transferFailed(int status, String attachUrl) {
                if (progressListener != null) {
                    progressListener.transferFailed(status,attachUrl);
                }
                // Unlike the common path, this one removes the progress listener before handing
                // the message to DelaySend.
                ImageCache.getInstance().removeImageProgressListener(attachUrl);
                //放入延迟重发池
                DelaySend.getInstance().putMessageInPool(xMessage);
            }
        });
    }



    /**
     * 上传附件线程
     */
    private class UploadLoadHandlerThread extends HandlerThread {
        private static final int ATTACH_UPLOAD_WHAT = 1;
        private Handler uploadHandler;

        public UploadLoadHandlerThread(String name) {
            this(name, 5);
        }

        public UploadLoadHandlerThread(String name, int priority) {
            super(name, priority);
            // Starting here lets getLooper() in uploadAttach return this thread's looper;
            // HandlerThread.getLooper blocks until that looper is prepared.
            this.start();
        }

        /**
         * Synchronized so concurrent callers cannot create two handlers. The handler is made on
         * first use and bound to this thread's looper, so handleMessage runs here, not on the
         * caller's thread.
         */
        public synchronized <T extends XAttach> void uploadAttach(T message) {
            if (message == null) {
                return;
            }

            if (uploadHandler == null) {
                uploadHandler = new Handler(getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        if (msg == null) {
                            return;
                        }
                        // An exception from an upload is logged and swallowed, so it does not
                        // propagate out of the looper and end this thread.
                        try {
                            if (msg.what == ATTACH_UPLOAD_WHAT) {
                                // The payload type picks the path: ChannelMessage is tested before
                                // XMessage, so an object of both types takes the channel upload,
                                // and any other type is only logged.
                                Object obj = msg.obj;
                                if (obj == null) {
                                    return;
                                }
                                //频道消息
                                if (obj instanceof ChannelMessage) {
                                    ChannelMessage message = (ChannelMessage) obj;
                                    Logger.e("upload attach channel message " + " id : " + message.getMsgId() + " attach url " + message.getAttachUrl() + " attachOrigiImg: " + message.getAttachOrigiImg());
                                    toUpLoadChannelAttach(message);
                                } else if (obj instanceof XMessage) {
                                    XMessage message = (XMessage) obj;
                                    Logger.e("upload attach channel message " + " id : " + message.getMsgId() + " attach url " + message.getAttachUrl() + " attachOrigiImg: " + message.getAttachOrigiImg());
                                    toUpLoadCommonMessageAttach(message);
                                } else {
                                    Logger.e("upload message obj is not support");
                                }

                            }
                        } catch (Exception e) {
                            Logger.e("upload attach ", e);
                        }
                    }
                };
            }

            // obtainMessage reuses a pooled Message; queued messages are handled one at a time, in
            // send order, on this thread.
            Message msg = uploadHandler.obtainMessage();
            msg.what = ATTACH_UPLOAD_WHAT;
            msg.obj = message;
            uploadHandler.sendMessage(msg);
        }
    }


}
