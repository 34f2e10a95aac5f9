/*
 * Client-side channel (group chat) operations for the IM SDK, reached through one lazily created
 * shared instance that holds a single channel API client. Most methods check their input on the
 * calling thread, then run the server request on the cached background executor and report through
 * a ResponseHandler, IMCallBack or listener from that background thread. Message fetches decode a
 * protobuf reply into ChannelMessage lists, and a 403 reply fires the global token-timeout hook.
 * pullChannelMsgForPage is the exception: it calls getListChannelMessageForPage synchronously,
 * then merges the server page with locally stored messages from ChannelMessageDao, using the
 * channel data held in ChannelMuc. The path helpers derive local and server file names for image,
 * video and voice attachments from message fields, and the download methods pass those paths to
 * the downloader.
 */
package com.cyroza.im.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cyroza.im.db.dao.ChannelMessageDao;
import com.cyroza.im.manager.attach.download.downloadMain;
import com.cyroza.im.manager.base.ChannelMuc;
import com.cyroza.im.manager.base.IChannelListener;
import com.cyroza.im.manager.base.ILoadChannelCallBack;
import com.cyroza.im.manager.base.ILoadSpecialMessageCallBack;
import com.cyroza.im.manager.base.IMCallBack;
import com.cyroza.im.manager.base.IProgressCallBack;
import com.cyroza.im.manager.base.Muc;
import com.cyroza.im.manager.thread.XExecutorFactory;
import com.cyroza.im.model.APIResponse;
import com.cyroza.im.model.channebean.ChannelInfo;
import com.cyroza.im.model.channebean.ChannelMessage;
import com.cyroza.im.protobuf.ProtoChannel;
import com.cyroza.im.protobuf.UnpackFactory;
import com.cyroza.im.utils.ChannelSenderUtil;
import com.cyroza.im.utils.DataBeanUtils;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utils.ResponseHandler;
import com.cyroza.im.utilsim.ImFilePathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelBusiness {
    /**
     * Every server request in this class goes through this one client, which is created together
     * with the singleton and shared by all methods.
     */
    private ChannelMsgApi channelApi;

    private static ChannelBusiness channelBusiness;

    private ChannelBusiness() {
        channelApi = new ChannelMsgApi();
    }

    /**
     * The instance is created on the first call; the second null check inside the lock stops two
     * threads that both passed the first check from each building an instance.
     */
    public static ChannelBusiness getInstance() {
        if (channelBusiness == null) {
            synchronized (ChannelBusiness.class) {
                if (channelBusiness == null) {
                    channelBusiness = new ChannelBusiness();
                }
            }
        }
        return channelBusiness;
    }

    /**
     * Sends every field unchanged to the channel API on a background thread. On failure the
     * handler gets the server's message and code; on success it gets a message with no payload.
     * When handler is null, nothing is reported either way.
     */
    public void addChannel(String channelId, int intro, String channelDesc, Long[] adminUserIds, String channelName, int channelType, String extentInfo,
                           int isValidation, String theme, int chatFlag, int likeFlag, int messageNum, final ResponseHandler handler) {
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                APIResponse apiResponse = channelApi.addChannel(channelId, intro, channelDesc, adminUserIds, channelName, channelType, extentInfo,
                        isValidation, theme, chatFlag, likeFlag, messageNum);
                if (false == apiResponse.success() && handler != null){
                    handler.sendFailureMessage(null, apiResponse.getMessage(), apiResponse.getCode());
                } else if (handler != null) {
                    handler.sendSuccessMessage();
                }
            }
        });
    }

    /**
     * Follows the same flow as addChannel and differs only in the endpoint; the result is reported
     * from the background thread, not the caller's.
     */
    public void editChannel(String channelId, int intro, String channelDesc, Long[] adminUserIds, String channelName, int channelType, String extentInfo,
                            int isValidation, String theme, int chatFlag, int likeFlag, int messageNum, final ResponseHandler handler) {
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                APIResponse apiResponse = channelApi.editChannel(channelId, intro, channelDesc, adminUserIds, channelName, channelType, extentInfo,
                        isValidation, theme, chatFlag, likeFlag, messageNum);
                if (false == apiResponse.success() && handler != null){
                    handler.sendFailureMessage(null, apiResponse.getMessage(), apiResponse.getCode());
                } else if (handler != null) {
                    handler.sendSuccessMessage();
                }
            }
        });
    }

    /**
     * A null or empty ID is rejected on the calling thread with code -1 before any background work
     * is queued; otherwise the result is reported as in addChannel.
     */
    public void joinChannel(String channelId, final ResponseHandler handler) {
        if (TextUtils.isEmpty(channelId)){
            if (handler != null) {
                handler.sendFailureMessage(null, "channel id is null ", -1L);
            }
            return;
        }
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                APIResponse apiResponse = channelApi.joinChannel(channelId);
                if (false == apiResponse.success() && handler != null){
                    handler.sendFailureMessage(null, apiResponse.getMessage(), apiResponse.getCode());
                } else if (handler != null) {
                    handler.sendSuccessMessage();
                }
            }
        });
    }

    /**
     * Mirrors joinChannel, with the same empty-ID guard and the same result reporting, but calls
     * the quit endpoint.
     */
    public void quitChannel(String channelId, final ResponseHandler handler) {
        if (TextUtils.isEmpty(channelId)){
            if (handler != null) {
                handler.sendFailureMessage(null, "channel id is null ", -1L);
            }
            return;
        }
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                APIResponse apiResponse = channelApi.quitChannel(channelId);
                if (false == apiResponse.success() && handler != null){
                    handler.sendFailureMessage(null, apiResponse.getMessage(), apiResponse.getCode());
                } else if (handler != null) {
                    handler.sendSuccessMessage();
                }
            }
        });
    }

    /**
     * Unlike join and quit, a successful lookup passes the response data to the handler, so the
     * channel details arrive in the success message.
     */
    public void getChannelInfo(String channelId, final ResponseHandler handler) {
        if (TextUtils.isEmpty(channelId)){
            if (handler != null) {
                handler.sendFailureMessage(null, "channel id is null ", -1L);
            }
            return;
        }
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                APIResponse apiResponse = channelApi.getChannelInfo(channelId);
                if (false == apiResponse.success() && handler != null){
                    handler.sendFailureMessage(null, apiResponse.getMessage(), apiResponse.getCode());
                } else if (handler != null) {
                    handler.sendSuccessMessage(apiResponse.getData());
                }
            }
        });
    }

    /**
     * Fetches the user's channel list, decodes the protobuf reply and gives the resulting
     * ChannelInfo list to the listener. Every failure path returns without calling the listener,
     * so callers see no update rather than an error.
     */
    public void getChannelList(final IChannelListener listener) {
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                APIResponse response = channelApi.getChannelList();
                // A 403 code is reported only through the global listener's token-timeout hook,
                // and only when such a listener is registered.
                if (response.getCode() == 403) {
                    if (Muc.getInstance().getGlobleListener() != null) {
                        Muc.getInstance().getGlobleListener().onTokenTimeOut();
                    }
                    return;
                }

                if (response.getCode() == 1) {
                    Logger.d("pullConversationList: 网络访问失败");
                    return;
                }

                ProtoChannel.ChanUserData data = null;
                byte[] byteData = null;
                try {
                    // The body is parsed as protobuf. If that fails, the same bytes are read as
                    // text to check for a plain "-1" or "-2" body, which stops the method here.
                    byteData = response.getByteDate();
                    data = ProtoChannel.ChanUserData.parseFrom(byteData);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (byteData != null) {
                        String errorcode = new String(byteData);
                        Logger.d("pullConversationList:数据解析异常 errorcode:"+ errorcode);
                        if ("-1".equals(errorcode)|| "-2".equals(errorcode)) {
                            return;
                        }
                    }
                }
                // Any other parse failure leaves data null, so the listener is not called. On
                // success the unpacked data is a JSON string, which is converted into ChannelInfo
                // objects.
                if (data != null) {
                    com.cyroza.im.data.Data chanUserData = UnpackFactory.getGroupChannelList(null, data);
                    String jsonData = chanUserData.getData();
                    List<ChannelInfo> resultList = JSON.parseArray(jsonData, ChannelInfo.class);
                    if (listener != null) {
                        listener.onCoversationUpdate(resultList);
                    }
                }
            }
        });
    }

    /**
     * Unlike the other fetches, this runs the request on the calling thread and blocks it until
     * the reply is decoded, so the callback fires on that same thread before the method returns.
     */
    public void getListChannelMessageForPage(String channelId, final long sendTime, final long msgSeqId, int pageSize, int upOrDown, final IMCallBack callBack) {
        if (TextUtils.isEmpty(channelId)){
            if (callBack != null) {
                callBack.Error(-1, "channel id is null ");
            }
            return;
        }

        // sendTime, msgSeqId, pageSize and upOrDown are passed to the API unchanged.
        APIResponse response = channelApi.pullChannelMsg(channelId, sendTime, msgSeqId, pageSize, upOrDown);
        // A 403 fires the global token-timeout hook and also fails the callback with (-1, 0), so
        // the caller is not left waiting for a result.
        if (response.getCode() == 403) {
            if (Muc.getInstance().getGlobleListener() != null) {
                Muc.getInstance().getGlobleListener().onTokenTimeOut();
            }
            if (callBack != null) {
                callBack.Error(-1, 0);
            }

            return;
        }

        if (response.getCode() == 1) {
            Logger.d("getListMessageForPage: 网络访问失败");
            if (callBack != null) {
                callBack.Error(-1, 0);
            }
            return;
        }

        ProtoChannel.ChanUserData data = null;
        byte[] dta = null;
        try {
            // On a parse failure the body is read as text. A literal "-1" or "-2" is passed to
            // Error as the error object; any other unparsable body leaves data null and falls
            // through to the generic failure below.
            dta = response.getByteDate();
            data =  ProtoChannel.ChanUserData.parseFrom(dta);
        } catch (Exception e) {
            e.printStackTrace();
            if (dta != null) {
                String errorcode = new String(dta);
                if ("-1".equals(errorcode) || "-2".equals(errorcode)) {
                    Logger.d("getListMessageForPage:数据解析异常 errorcode:"+ errorcode);
                    if (callBack != null) {
                        callBack.Error(-1, errorcode);
                    }
                    return;
                }
            }
        }
        if (data != null) {
            // The current IM user's ID is passed to the converter that builds ChannelMessage
            // objects. If the converter returns null, the method ends without calling the callback
            // at all.
            List<ChannelMessage> msgList = ChannelSenderUtil.getPageChannelMessage(IMManager.getManager().getIMUid(), data);
            if (msgList != null) {
                Logger.d("getListMessageForPage 获取离线消息成功: beginSeqId:"+msgSeqId + " size:" + msgList.size());
                if (callBack != null) {
                    callBack.Complete(0, msgList);
                }
            }
        } else {
            Logger.d("getListMessageForPage 获取离线消息失败");
            if (callBack != null) {
                callBack.Error(-1, 0);
            }
        }
    }

    /**
     * Loads one page from the server and merges it with the locally stored messages in the same
     * time span, so messages held only locally also appear in the delivered list.
     */
    public void pullChannelMsgForPage(final String channelId, final long startTime, final long beginSeqId, final int pageSum, final int isEnd, final ILoadChannelCallBack callBack) {
        Logger.e("pullChannelMsgForPage 参数 channelId="+channelId+" sendTime "+startTime+" msgSeqId "+beginSeqId+" pageSize "+pageSum+" upOrDown "+isEnd);
        if (TextUtils.isEmpty(channelId)){
            if (callBack != null) {
                callBack.onFail(-1, "channel id is null ");
            }
            return;
        }
        // Turns the raw IMCallBack results of getListChannelMessageForPage into
        // ILoadChannelCallBack calls. Because that method is synchronous, these run on the thread
        // that called pullChannelMsgForPage.
        IMCallBack imCallBack = new IMCallBack() {
            @Override
            public void Error(int executeId, Object error) {
                // Whatever error object arrives, the caller sees only the executeId and a fixed
                // message.
                if (callBack != null) {
                    callBack.onFail(executeId, "网络获取消息失败！！");
                }
                Logger.e("getListMessageForPage commond failed...");
            }

            @Override
            public void Complete(int executeId, Object result) {
                if (result instanceof List) {
                    List<ChannelMessage> channelsServer = (List<ChannelMessage>) result;
                    Logger.e("getListMessageForPage channelsServer.size "+channelsServer.size());
                    List<ChannelMessage> backChannels = new ArrayList<>();
                    // One pass over the server page records the largest sequence ID and the
                    // earliest and latest send times. For an empty page these stay 0, 0 and
                    // Long.MAX_VALUE.
                    long usMsgSeqId = 0;
                    long maxSendTime = 0, minSendTime = Long.MAX_VALUE;
                    for (ChannelMessage channelMessage : channelsServer) {
                        if (channelMessage.getMsgSeqId() > usMsgSeqId) {
                            usMsgSeqId = channelMessage.getMsgSeqId();
                        }
                        long sendTime = channelMessage.getSendTime();
                        if (sendTime > maxSendTime) {
                            maxSendTime = sendTime;
                        }
                        if (sendTime < minSendTime) {
                            minSendTime = sendTime;
                        }
                        backChannels.add(channelMessage);
                    }

                    // When the page's largest sequence ID equals the channel's known maximum, the
                    // page reaches the newest message, so the upper bound is raised to the
                    // server's current time to include newer local messages. For example, a page
                    // with send times 100 to 200 and sequence IDs up to 10, on a channel whose
                    // maximum is 10, with server time 500, gives a local window of 100 to 500.
                    ChannelInfo channel = ChannelMuc.getInstance().mapChannelList.get(channelId);
                    if (channel != null && channel.getMaxSeqId() == usMsgSeqId) {
                        maxSendTime = IMManager.getManager().getIMServerCurTime();
                        // An empty page leaves the minimum at Long.MAX_VALUE, so the channel's
                        // last message time becomes the lower bound instead.
                        if (minSendTime == Long.MAX_VALUE) {
                            minSendTime = channel.getLastMsgTime();
                        }
                    }

                    // The local query runs only when the window is non-empty. An empty page whose
                    // sequence ID 0 does not match the channel maximum keeps 0 below
                    // Long.MAX_VALUE and skips the query.
                    if (maxSendTime > minSendTime) {
                        List<ChannelMessage> channelMessageList = ChannelMessageDao.getChannelMessageByTime(channelId, maxSendTime, minSendTime);
                        if (channelMessageList != null && channelMessageList.size() > 0) {
                            for (ChannelMessage message : channelMessageList) {
                                // Local messages with status -1 or -2 are inserted at the front
                                // and all others appended; the later sort decides the final order.
                                if (message.getStatus() == -2 || message.getStatus() == -1) {
                                    backChannels.add(0, message);
                                } else {
                                    backChannels.add(message);
                                }
                            }
                        }
                    }
                    // The server page and the local messages are combined first, then deduplicated
                    // and sorted by time through DataBeanUtils before delivery.
                    DataBeanUtils.removeRepeatChannelMessage(backChannels);

                    DataBeanUtils.sortChannelListByTime(backChannels);

                    if (callBack != null) {
                        // The second argument is always true on this path.
                        callBack.onSuccess(backChannels, true);
                    }

                }
            }
        };
        getListChannelMessageForPage(channelId, startTime, beginSeqId, pageSum, isEnd, imCallBack);
    }

    /**
     * Fetches the channel's special messages through getSpecialListForPage and forwards the list
     * unchanged. The callback therefore runs on a background thread, and any error reaches the
     * caller as a fixed message.
     */
    public void pullSpecialMessageList(final String channelId, final ILoadSpecialMessageCallBack callBack) {
        if (TextUtils.isEmpty(channelId)){
            if (callBack != null) {
                callBack.onFail(-1, "channel id is null ");
            }
            return;
        }
        IMCallBack imCallBack = new IMCallBack() {
            @Override
            public void Error(int executeId, Object error) {
                if (callBack != null) {
                    callBack.onFail(executeId, "拉取特殊消息失败");
                }
            }

            @Override
            public void Complete(int executeId, Object result) {
                if (result instanceof List) {
                    List<ChannelMessage> messageList = (List<ChannelMessage>) result;

                    if (callBack != null) {
                        callBack.onSuccess(messageList, true);
                    }

                }
            }
        };
        getSpecialListForPage(channelId, imCallBack);
    }

    /**
     * Runs on the cached executor, so the callback fires from a background thread. The response
     * handling mirrors getListChannelMessageForPage, except that the messages are converted
     * without the current user's ID.
     */
    private void getSpecialListForPage(final String channelId, final IMCallBack callBack) {
        if (TextUtils.isEmpty(channelId)){
            if (callBack != null) {
                callBack.Error(-1, "channel id is null ");
            }
            return;
        }
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                APIResponse response = channelApi.pullSpecialMsgList(channelId);
                if (response.getCode() == 403) {
                    if (Muc.getInstance().getGlobleListener() != null) {
                        Muc.getInstance().getGlobleListener().onTokenTimeOut();
                    }
                    if (callBack != null) {
                        callBack.Error(-1, 0);
                    }

                    return;
                }

                if (response.getCode() == 1) {
                    Logger.d("getListMessageForPage: 网络访问失败");
                    if (callBack != null) {
                        callBack.Error(-1, 0);
                    }
                    return;
                }

                ProtoChannel.ChanUserData data = null;
                byte[] dta = null;
                try {
                    // The same "-1" and "-2" text check as in the paged message fetch applies when
                    // protobuf parsing fails.
                    dta = response.getByteDate();
                    data =  ProtoChannel.ChanUserData.parseFrom(dta);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (dta != null) {
                        String errorcode = new String(dta);
                        if ("-1".equals(errorcode) || "-2".equals(errorcode)) {
                            Logger.d("getListMessageForPage:数据解析异常 errorcode:"+ errorcode);
                            if (callBack != null) {
                                callBack.Error(-1, errorcode);
                            }
                            return;
                        }
                    }
                }
                if (data != null) {
                    List<ChannelMessage> msgList = ChannelSenderUtil.getSpecialMessageForPage(data);
                    if (msgList != null) {
                        Logger.d("getListMessageForPage 获取频道特殊消息成功: size:"+msgList.size());
                        if (callBack != null) {
                            callBack.Complete(0, msgList);
                        }
                    }
                } else {
                    Logger.d("getListMessageForPage 获取离线消息失败");
                    if (callBack != null) {
                        callBack.Error(-1, 0);
                    }
                }
            }
        });
    }


    /*
     * getLocalImagePath:获取本地图片路径
     * @param imgTpye 1 原图 2中图（自动压缩） 3小图（自动裁剪）
     * @return
     */
    public String getLocalImagePath(ChannelMessage message, int imgTpye) {
        // The file name is the attachment ID plus the extension after the last dot of the original
        // path, lower-cased. Only the listed image extensions get a leading dot: any other
        // extension text is appended unchanged, and a missing extension falls back to ".jpg". For
        // example, attachId f1 with original path /a/photo.PNG gives f1.png for types 1 and 2 and
        // f1_Small.png for type 3.
        String fileName = "";
        if (message == null){
            return "";
        }
        String fileId = message.getAttachId();
        String folderPath = getLocalFilePath(message.getChannelId());
        String fileFormat = "";
        String extentName = message.getOriginalPath();
        int index = -1;
        if (!TextUtils.isEmpty(extentName)) {
            index = extentName.lastIndexOf(".");
        }
        if (index != -1) {
            fileFormat = extentName.substring(index + 1).toLowerCase();
            if (fileFormat.equals("jpeg") || fileFormat.equals("gif")
                    || fileFormat.equals("png") || fileFormat.equals("jpg")
                    || fileFormat.equals("bmp") || fileFormat.equals("tif")
                    || fileFormat.equals("webp")
                    ) {
                fileFormat = "." + fileFormat;
            }
        }
        if (TextUtils.isEmpty(fileFormat)) {
            fileFormat = ".jpg";
        }

        // Any other imgTpye leaves fileName empty, so only the folder path is returned.
        if (imgTpye == 1 || imgTpye == 2) {
            fileName = fileId + fileFormat;
        } else if (imgTpye == 3) {
            fileName = fileId + "_Small" + fileFormat;
        }
        // A name with a ".." segment makes the method return an empty path, so the file-name part
        // of a returned path never contains such a segment.
        if (containsParentSegment(fileName)) {
            return "";
        }

        return folderPath + fileName;
    }

    /**
     * Splits on both forward and back slashes and returns true only if some segment is exactly
     * "..". So "a/../b" and "a\.." are caught, while "a..b" and null return false.
     */
    private static boolean containsParentSegment(String name) {
        if (name == null) {
            return false;
        }
        for (String segment : name.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty channel ID gives an empty folder, so callers then build a bare file name with no
     * directory.
     */
    private String getLocalFilePath(String channelId) {
        if (TextUtils.isEmpty(channelId)){
            return "";
        }
        String folderPath = ImFilePathUtils.getGroupFolderPath(channelId);
        return  folderPath;
    }



    /**
     * Derives the base name from the attachment URL by removing everything from the last "_Small"
     * onward, or else the extension, then adds the requested variant: type 1 the plain name, type
     * 2 a "_Middle" name, type 3 the stored URL as is. For example, "abc_Small.jpg" gives abc.jpg,
     * abc_Middle.jpg and abc_Small.jpg.
     */
    public String getServerChannelImagePath(ChannelMessage message, int imgTpye) {
        String fileName = "";
        if (message == null){
            return "";
        }
        String fileUrl = message.getAttachUrl();
        String fileFormat = "";
        // A URL without a dot keeps an empty extension. Since every string contains the empty
        // string, the second branch is then taken and leaves the name unchanged.
        if (!(fileUrl == null || TextUtils.isEmpty(fileUrl))) {
            if (fileUrl.contains(".")){
                fileFormat = fileUrl.substring(fileUrl.lastIndexOf("."));
            }
            if (fileUrl.contains("_Small")){
                fileName = fileUrl.replace(fileUrl.substring(fileUrl.lastIndexOf("_Small")), "");
            } else if (fileUrl.contains(fileFormat)){
                fileName = fileUrl.replace(fileFormat, "");
            } else {
                fileName = fileUrl;
            }
        }
        if (imgTpye == 1) {
            fileName = fileName + fileFormat;
        } else if (imgTpye == 2) {
            fileName = fileName + "_Middle" +fileFormat;
        } else if (imgTpye == 3) {
            fileName = message.getAttachUrl();
        }

        // Every variant is resolved against the IM file download base path, including an empty
        // name when the URL is missing.
        return ImBusiness.getInstence().getImFileDownPath() + fileName;
    }

    /**
     * Sends a like for the message identified by both its sequence ID and message ID, on a
     * background thread; only the channel ID is checked before the request.
     */
    public void praiseForMessageById(final String channelId, final long msgSeqId, final String msgId, final ResponseHandler handler) {
        if (TextUtils.isEmpty(channelId)){
            if (handler != null) {
                handler.sendFailureMessage(null, "channel id  is null ", -1L);
            }
            return;
        }
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                APIResponse apiResponse = channelApi.praiseForMessageById(channelId, msgSeqId, msgId);
                if (false == apiResponse.success() && handler != null){
                    handler.sendFailureMessage(null, apiResponse.getMessage(), apiResponse.getCode());
                } else if (handler != null) {
                    handler.sendSuccessMessage();
                }
            }
        });
    }

    /**
     * Reuses the page converter to read the praise reply, but only the first message is used: its
     * channel ID and praising user IDs are returned as a JSON object string, or an empty string
     * when the list is empty.
     */
    public void getPraiseUserList(final String channelId, final String msgId, final IMCallBack callBack) {
        if (TextUtils.isEmpty(channelId)) {
            if (callBack != null) {
                callBack.Error(-1, "channel id is null");
            }
            return;
        }
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                APIResponse response = channelApi.getPraiseUserList(channelId, msgId);
                if (response.getCode() == 1) {
                    Logger.d("getListMessageForPage: 网络访问失败");
                    if (callBack != null) {
                        callBack.Error(-1, 0);
                    }
                    return;
                }

                ProtoChannel.ChanUserData data = null;
                byte[] dta = null;
                try {
                    dta = response.getByteDate();
                    data =  ProtoChannel.ChanUserData.parseFrom(dta);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (dta != null) {
                        String errorcode = new String(dta);
                        if ("-1".equals(errorcode) || "-2".equals(errorcode)) {
                            Logger.d("getListMessageForPage:数据解析异常 errorcode:"+ errorcode);
                            if (callBack != null) {
                                callBack.Error(-1, errorcode);
                            }
                            return;
                        }
                    }
                }
                if (data != null) {
                    List<ChannelMessage> msgList = ChannelSenderUtil.getPageChannelMessage(IMManager.getManager().getIMUid(), data);
                    if (msgList != null) {
                        Logger.d("getListMessageForPage 获取离线消息成功: beginSeqId:"+ " size:" + msgList.size());
                        if (callBack != null && msgList.size() > 0) {
                            ChannelMessage message = msgList.get(0);
                            // The map is serialised with fastjson, so this callback receives a
                            // String, while the other page fetches pass a List.
                            Map map = new HashMap<>();
                            map.put("channelId", message.getChannelId());
                            map.put("praiseUids", message.getPraiseUids());

                            callBack.Complete(0, JSONArray.toJSONString(map));
                        } else if (callBack != null) {
                            callBack.Complete(0, "");
                        }
                    }
                } else {
                    Logger.d("getListMessageForPage 获取离线消息失败");
                    if (callBack != null) {
                        callBack.Error(-1, 0);
                    }
                }
            }
        });
    }

    /**
     * Any unsuccessful response, whatever its code, is reported as Error(-1, 0); on success the
     * read-list data is passed through raw.
     */
    public void pullMarkReadList(final String channelId, final String msgId, final IMCallBack callBack) {
        if (TextUtils.isEmpty(channelId)) {
            if (callBack != null) {
                callBack.Error(-1, "channel id is null");
            }
            return;
        }
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                APIResponse apiResponse = channelApi.pullMarkReadList(channelId, msgId);
                if (false == apiResponse.success()){
                    if (callBack != null) {
                        callBack.Error(-1, 0);
                    }
                } else {
                    if (callBack != null) {
                        callBack.Complete(0, apiResponse.getData());
                    }
                }
            }
        });
    }


    /*
     * getChannelServerVideoAndPicPath:获取服务器上的视频或视频预览图路径
     * @param message
     * @param imgTpye 1 图片 2 视频
     * @return
     */
    public String getChannelServerVideoAndPicPath(ChannelMessage message, int imgTpye) {
        // Server names pair a video with its preview by suffix, "_vedio.mp4" for the video and
        // "_img.jpg" for the preview, so either stored URL yields both paths. For example,
        // "id_img.jpg" gives preview id_img.jpg and video id_vedio.mp4. Any imgTpye other than 1
        // or 2 returns an empty string.
        if (message == null) {
            return "";
        }
        String imageName = message.getAttachUrl();
        if(imageName.toLowerCase().contains("_vedio.mp4")) {
            imageName = imageName.replace("_vedio.mp4", "_img.jpg");
        }
        String videoPath =message.getAttachUrl().replace("_img.jpg", "_vedio.mp4");
        if (imgTpye == 1) {//视频预览图
            return ImBusiness.getInstence().getImFileDownPath() + imageName;
        } else if (imgTpye == 2) {//视频
            return ImBusiness.getInstence().getImFileDownPath() + videoPath;
        }
        return "";

    }

    /*
    * getChannelLocalVideoAndPicPath:获取本地路径
    * @param message
    * @param imgTpye 1 图片 2 视频
    * @return
    */
    public String getChannelLocalVideoAndPicPath(ChannelMessage message, int imgTpye) {
        // Sent and received media are named differently. The current user's own messages use the
        // attachment ID with the fixed suffixes; other users' messages reuse the server URL name,
        // and their video name comes from swapping the preview suffix.
        if (message == null) {
            return "";
        }

        String fileId = message.getAttachId();
        String folderPath = getLocalFilePath(message.getChannelId());
        String picPath;
        String videoPath;

        if (message.getFromUid() == IMManager.getManager().getIMUid()) {
            // The ".." check runs on the name source before any suffix is added, and a rejected
            // name gives an empty path.
            if (containsParentSegment(fileId)) {
                return "";
            }
            picPath = fileId+"_img.jpg";
            videoPath =  fileId + "_vedio.mp4";
            if (imgTpye == 1) {
                return folderPath + picPath;
            } else if (imgTpye == 2) {
                return folderPath + videoPath;
            }
        } else {
            picPath = message.getAttachUrl();
            if (containsParentSegment(picPath)) {
                return "";
            }
            if (imgTpye == 1) {//视频预览图
                return folderPath + picPath;
            } else if (imgTpye == 2) {//视频
                return folderPath + picPath.replace("_img.jpg", "_vedio.mp4");
            }
        }
        return "";
    }

    /**
     * @param message
     * @param callBack
     * 下载群聊视频
     */
    public void downChannelLoadVideoMessage(ChannelMessage message, IProgressCallBack callBack){
        // Pairs the server video URL with the local target path, both built for imgTpye 2, so the
        // download is written where getChannelLocalVideoAndPicPath resolves the video.
        if(message == null) {
            return;
        }
        String url = getChannelServerVideoAndPicPath(message, 2);
        String localPath = getChannelLocalVideoAndPicPath(message, 2);
        downloadMain.getInstance().startDownload(url, localPath, callBack);
    }


    /*
     * getChannelLocalVoicePath:获取本地文件全路径名
     * @param message
     * @return
     */
    public String getChannelLocalVoicePath(ChannelMessage message) {
        // The current user's own voice messages are stored as the attachment ID with an ".amr"
        // extension, and other users' under the server file name, following the same sender split
        // as the video paths.
        if (message == null){
            return "";
        }
        String fileName ;
        if (message.getFromUid() == IMManager.getManager().getIMUid()) {
            fileName = message.getAttachId() + ".amr";
        } else {
            fileName = message.getAttachUrl();
        }
        if (containsParentSegment(fileName)) {
            return "";
        }

        String filePath = getLocalFilePath(message.getChannelId()) + fileName;
        return filePath;
    }

    /**
     * getChannelServerVoicePath:获取服务器路径
     * @param message
     * @return
     */
    public String getChannelServerVoicePath(ChannelMessage message) {
        // Unlike the local path, the server path is the download base plus the attachment URL
        // whatever the sender.
        if (message == null){
            return "";
        }
        String fileName = message.getAttachUrl();
        return ImBusiness.getInstence().getImFileDownPath() + fileName;
    }

    /**
     * @param message
     * @param callBack
     * 下载群聊语音
     */
    public void downChannelLoadVoiceMessage(ChannelMessage message, IProgressCallBack callBack){
        // Uses the server and local voice paths from the two methods above, so the file is written
        // where getChannelLocalVoicePath resolves it.
        if(message == null) {
            return;
        }
        String url = getChannelServerVoicePath(message);
        String localPath = getChannelLocalVoicePath(message);

        downloadMain.getInstance().startDownload(url, localPath, callBack);
    }

    /**
     * Rejects a negative sendTime or a zero pageSize before any request, using the same fixed
     * error text as the channel methods. The reply is decoded with the special-message converter,
     * and 403, network and parse failures are handled as in getSpecialListForPage.
     */
    public void getAltMessageListForPage(final long sendTime, final int pageSize, final IMCallBack callBack) {
        if (sendTime < 0 || pageSize == 0){
            Logger.d("getAltMessageListForPage params is error sendTime: " +sendTime+ " pageSize: " + pageSize);
            if (callBack != null) {
                callBack.Error(-1, "channel id is null ");
            }
            return;
        }
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                int isEnd = -1;
                if (sendTime == 0) {
                    isEnd = 0;
                } else if (sendTime > 0){
                    isEnd = 1;
                }

                APIResponse response = channelApi.getAltMessageListForPage(sendTime, pageSize);
                if (response.getCode() == 403) {
                    if (Muc.getInstance().getGlobleListener() != null) {
                        Muc.getInstance().getGlobleListener().onTokenTimeOut();
                    }
                    if (callBack != null) {
                        callBack.Error(-1, 0);
                    }
                    return;
                }

                if (response.getCode() == 1) {
                    Logger.d("getAltMessageListForPage: 网络访问失败");
                    if (callBack != null) {
                        callBack.Error(-1, 0);
                    }
                    return;
                }

                ProtoChannel.ChanUserData data = null;
                byte[] dta = null;
                try {
                    dta = response.getByteDate();
                    data =  ProtoChannel.ChanUserData.parseFrom(dta);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (dta != null) {
                        String errorcode = new String(dta);
                        if ("-1".equals(errorcode) || "-2".equals(errorcode)) {
                            Logger.d("getAltMessageListForPage:数据解析异常 errorcode:"+ errorcode);
                            if (callBack != null) {
                                callBack.Error(-1, errorcode);
                            }
                            return;
                        }
                    }
                }
                if (data != null) {
                    List<ChannelMessage> msgList = ChannelSenderUtil.getSpecialMessageForPage(data);
                    if (msgList != null) {
                        Logger.d("getAltMessageListForPage 获取频道特殊消息成功: size:"+msgList.size());
                        if (callBack != null) {
                            callBack.Complete(0, msgList);
                        }
                    }
                } else {
                    Logger.d("getAltMessageListForPage 获取离线消息失败");
                    if (callBack != null) {
                        callBack.Error(-1, 0);
                    }
                }
            }
        });
    }

    /**
     * Returns the raw file-list data for the channel; any unsuccessful response is reported as
     * Error(-1, 0) with no further detail.
     */
    public void getChannelFileListById(final String channelId, final IMCallBack callBack) {
        if (TextUtils.isEmpty(channelId)) {
            Logger.d("getChannelFileListById channelId is null");
            if (callBack != null) {
                callBack.Error(-1, "channel id is null");
            }
            return;
        }
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                APIResponse apiResponse = channelApi.getFileListById(channelId);
                if (false == apiResponse.success()){
                    if (callBack != null) {
                        callBack.Error(-1, 0);
                    }
                } else {
                    if (callBack != null) {
                        callBack.Complete(0, apiResponse.getData());
                    }
                }
            }
        });
    }

    /**
     * Only tos must be non-empty; the hash, name, size, time and attachment ID are passed to the
     * API unchanged, and failures are reported as Error(-1, 0).
     */
    public void transmitChannelFile(final String hashValue,final String fileName,final long fileSize,final long time,final String tos, final String attachId, final IMCallBack callBack) {
        if (TextUtils.isEmpty(tos)) {
            if (callBack != null) {
                callBack.Error(-1, "channel id is null");
            }
            return;
        }
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                APIResponse apiResponse = channelApi.transmitChannelFile(hashValue, fileName,fileSize,time,tos,attachId);
                if (false == apiResponse.success()){
                    if (callBack != null) {
                        callBack.Error(-1, 0);
                    }
                } else {
                    if (callBack != null) {
                        callBack.Complete(0, apiResponse.getData());
                    }
                }
            }
        });
    }

    /**
     * fileId and fromType must both be non-empty; otherwise the error is reported on the calling
     * thread before anything is queued.
     */
    public void deleteChannelFile(final String fileId,final String fromType, final IMCallBack callBack) {
        if (TextUtils.isEmpty(fileId)|| TextUtils.isEmpty(fromType)) {
            if (callBack != null) {
                callBack.Error(-1, "channel id is null");
            }
            return;
        }
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                APIResponse apiResponse = channelApi.deleteChannelFile(fileId,fromType);
                if (false == apiResponse.success()){
                    if (callBack != null) {
                        callBack.Error(-1, 0);
                    }
                } else {
                    if (callBack != null) {
                        callBack.Complete(0, apiResponse.getData());
                    }
                }
            }
        });
    }

}
