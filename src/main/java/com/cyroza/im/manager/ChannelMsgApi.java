/*
 * Wraps the HTTP endpoints of a channel messaging service. Each public method puts its arguments
 * into a map of request fields and sends it to a relative endpoint through the inherited post or
 * bytePost, then returns the APIResponse as it comes back. Each endpoint is resolved against
 * getHost, which reads the channel URL prefix from PreferenceCache. Every request also carries
 * query parameters from publicUrlParame or publicUrlChannelParame. These stamp the current time
 * and an MD5 signature built from the cached app id, bs token, IM uid and that time, so
 * PreferenceCache must hold those values before any call. The channel management calls use the
 * plain parameter set, and the message and file calls use the set that adds platform.
 */
package com.cyroza.im.manager;

import android.text.TextUtils;

import com.cyroza.im.model.APIResponse;
import com.cyroza.im.utils.HttpBaseApi;
import com.cyroza.im.utils.PreferenceCache;
import com.cyroza.im.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ChannelMsgApi extends HttpBaseApi {
    /**
     * 频道 addChannel
     */
    private final static String URL_ADD_CHANNEL = "channel/addChannel?";
    /**
     * 修改频道信息(editChannel?
     */
    private final static String URL_CHANNEL_EDIT = "channel/editChannel?";

    /**
     * 加入频道(joinChannel?
     */
    private final static String URL_JOIN_CHANNEL = "channel/joinChannel?";

    /**
     * 退出频道(quitChannel?
     */
    private final static String URL_QUIT_CHANNEL = "channel/quitChannel?";

    /**
     * 获取频道信息(getChannelInfo?
     */
    private final static String URL_GET_CHANNEL_INFO = "channel/getChannelInfo?";

    /**
     * 获取频道列表(channelList?
     */
    private final static String URL_CHANNEL_LIST = "message/channelList?";

    /**
     * 拉取频道消息(pullChannelMsg?
     */
    private final static String URL_PULL_CHANNEL_MSG = "message/pullChannelMsg?";
    /**
     * 拉取频道特殊消息
     */
    private final static String URL_PULL_SPECIAL_MSG = "message/pullSpecialMsg?";
    /**
     * 消息点赞(likeMsg
     */
    private final static String URL_PRAISE_FORMESSAGE = "message/likeMsg?";

    /**
     * 查看消息点赞列表(likeMsgList
     */
    private final static String URL_GET_PRAISE_LIST = "message/likeMsgList?";
    /**
     * 查看多端是否已读
     */
    private final static String URL_PULL_MARK_READLIST = "message/pullMarkReadList?";
    /**
     * 分页拉取消息(pullAitSpecialMsg?
     */
    private final static String URL_GET_ALTMESSAGE_LIST = "message/pullAitSpecialMsg?";

    /**
     * 频道传输文件（addChannelFile?
     */
    private final static String URL_TRANSMIT_FILE = "channel/addChannelFile?";

    /**
     * 根据id删除频道文件(deleteFile?
     */
    private final static String URL_CHANNEL_DELETE_FILE = "channel/deleteFile?";

    /**
     * 获取频道文件列表(getFileList?
     */
    private final static String URL_GET_FILE_LIST = "channel/getFileList?";
    /**
     * The base path ends in a slash and none of the endpoint constants start with one, so joining
     * the two gives a single path. The prefix is read again on every call, so a change in
     * PreferenceCache affects the next request.
     */
    @Override
    public String getHost() {
        return PreferenceCache.getChannelURLPrefix()+"/gomeplus-oa-channel/";
    }


    /**
     * Joins appId, bsToken, IM uid and timestamp with "|" and hashes the result with Utils.md5.
     * The timestamp is passed in rather than read here, so the signature covers exactly the value
     * sent in the "timestamp" parameter.
     */
    private static String getSignature(long timestamp) {
        String signature = PreferenceCache.getAPPID()+ "|"
                + PreferenceCache.getBsToken() + "|"
                + PreferenceCache.getIMUid()+ "|" + timestamp;
        return Utils.md5(signature);
    }

    /**
     * 创建频道
     * @param capacity 群容量
     * @param channelDesc 群频道描述（介绍
     * @param channelMembers 群频道成员内容的表情一起传递（标注群主
     * @param channelName 频道名称
     * @param channelType  频道类型头像（0-未设置，1-系统文件，2-用户文件
     * @param extra 扩展字段
     * @param isAudit 是否开启进群邀请审核 0否 1是
     * @param notice 公告
     * @param isRecieveMsg 是否开启消息通知
     * @param archived  是否归档）0否 1是
     * @param silence 是否禁言  0-否 1-全体禁言 2-局部禁言
     */
    public APIResponse addChannel(String channelId,int capacity,String channelDesc,Long[] channelMembers,
                                  String channelName,int channelType,String extra,int isAudit,String notice,
                                  int isRecieveMsg,int archived,int silence){

        // Unlike editChannel, every field is put into the body without checks, so zero values and
        // null strings or members are sent as they are. A null value still creates its key in the
        // HashMap.
        Map<String,Object> reqBodyDataList = new HashMap<>();
        reqBodyDataList.put("channelId",channelId);
        reqBodyDataList.put("capacity",capacity);
        reqBodyDataList.put("channelDesc",channelDesc);
        reqBodyDataList.put("channelMembers",channelMembers);
        reqBodyDataList.put("channelName",channelName);
        reqBodyDataList.put("channelType",channelType);
        reqBodyDataList.put("extra",extra);
        reqBodyDataList.put("isAudit",isAudit);
        reqBodyDataList.put("notice",notice);
        reqBodyDataList.put("isRecieveMsg",isRecieveMsg);
        reqBodyDataList.put("archived",archived);
        reqBodyDataList.put("silence",silence);
        // Sends with publicUrlParame, the parameter set without platform, as do the other channel
        // management calls in this class.
        APIResponse apiResponse = post(URL_ADD_CHANNEL,null, publicUrlParame(),reqBodyDataList);
        return apiResponse;
    }

    /**
     * 修改频道信息
     * @param capacity 群容量
     * @param channelDesc 群频道描述（介绍
     * @param channelMembers 群频道成员内容的表情一起传递（标注群主
     * @param channelName 频道名称
     * @param channelType  频道类型头像（0-未设置，1-系统文件，2-用户文件
     * @param extra 扩展字段
     * @param isAudit 是否开启进群邀请审核 0否 1是
     * @param notice 公告
     * @param isRecieveMsg 是否开启消息通知
     * @param archived  是否归档）0否 1是
     * @param silence 是否禁言  0-否 1-全体禁言 2-局部禁言
     */
    public APIResponse editChannel(String channelId,int capacity,String channelDesc,Long[] channelMembers,
                                   String channelName,int channelType,String extra,int isAudit,String notice,
                                   int isRecieveMsg,int archived,int silence){
        // Builds a partial update in which only channelId is always sent. capacity and channelType
        // are sent only when above 0, strings only when non-empty, and members only when the array
        // is non-null with at least one entry, so this method cannot clear a text field or set
        // capacity to 0. For example, editChannel("c1", 0, "", null, "New", 0, null, -1, null, -1,
        // -1, 1) sends only channelId, channelName and silence.
        Map<String,Object> reqBodyDataList = new HashMap<>();
        reqBodyDataList.put("channelId",channelId);
        if (capacity > 0){
            reqBodyDataList.put("capacity",capacity);
        }
        if (!TextUtils.isEmpty(channelDesc)){
            reqBodyDataList.put("channelDesc",channelDesc);
        }
        if (channelMembers!= null && channelMembers.length >0){
            reqBodyDataList.put("channelMembers",channelMembers);
        }
        if (!TextUtils.isEmpty(channelName)){
            reqBodyDataList.put("channelName",channelName);
        }
        if (channelType > 0){
            reqBodyDataList.put("channelType",channelType);
        }
        if (!TextUtils.isEmpty(extra)){
            reqBodyDataList.put("extra",extra);
        }
        // isAudit, isRecieveMsg, archived and silence are sent from 0 up, so each can be set back
        // to 0 here. Passing a negative value leaves the field out.
        if (isAudit >= 0){
            reqBodyDataList.put("isAudit",isAudit);
        }
        if (isRecieveMsg >= 0){
            reqBodyDataList.put("isRecieveMsg",isRecieveMsg);
        }
        if (archived >= 0){
            reqBodyDataList.put("archived",archived);
        }
        if (silence >= 0){
            reqBodyDataList.put("silence",silence);
        }
        // notice follows the same non-empty rule as the other strings. Its place after the flag
        // checks has no effect, because the map is unordered.
        if (!TextUtils.isEmpty(notice)){
            reqBodyDataList.put("notice",notice);
        }
        APIResponse apiResponse = post(URL_CHANNEL_EDIT,null, publicUrlParame(),reqBodyDataList);
        return apiResponse;

    }

    /**
     * 加入频道
     */
    public APIResponse joinChannel(String channelId){
        Map<String,Object> reqBodyDataList = new HashMap<>();
        reqBodyDataList.put("channelId",channelId);
        APIResponse apiResponse = post(URL_JOIN_CHANNEL,null, publicUrlParame(),reqBodyDataList);
        return apiResponse;
    }

    /**
     * 退出频道
     */
    public APIResponse quitChannel(String channelId){
        Map<String,Object> reqBodyDataList = new HashMap<>();
        reqBodyDataList.put("channelId",channelId);
        APIResponse apiResponse = post(URL_QUIT_CHANNEL,null, publicUrlParame(),reqBodyDataList);
        return apiResponse;
    }

    /**
     * 获取频道信息
     */
    public APIResponse getChannelInfo(String channelId){
        Map<String,Object> reqBodyDataList = new HashMap<>();
        reqBodyDataList.put("channelId",channelId);
        APIResponse apiResponse = post(URL_GET_CHANNEL_INFO,null, publicUrlParame(),reqBodyDataList);
        return apiResponse;
    }

    /**
     * 获取频道列表  /  获取频道最后一条消息
     */
    public APIResponse getChannelList(){
        // Sends no body at all, only the channel URL parameters, so the server picks out the
        // user's channels from userId and the signature alone.
        APIResponse apiResponse = bytePost(URL_CHANNEL_LIST,null,publicUrlChannelParame(),null);
        return apiResponse;
    }

    /**
     * 拉取频道消息
     * @param sendTime -2、频道高度： 获取当前频道高度。
     * 0、频道底部： 获取最后一条消息–默认值。
     * 0以上数字－表示指定时间时间戳相关的消息
     * @param msgSeqId  -2、频道高度： 获取当前频道高度。
     * 0、频道底部： 获取最后一条消息–默认值。
     * 0以上数字－表示指定序列号相关消息
     * @param pageSize 页数低于10或没有传，页数以10为默认值
     * @param upOrDown 查询方式 1：（向上滑动）表示时间晚的，2：（向下滑动）查询时间早的）
     */
    public APIResponse pullChannelMsg(String channelId,long sendTime,long msgSeqId,int pageSize,int upOrDown){
        // All four numbers are forwarded unchanged. The -2 and 0 meanings of sendTime and msgSeqId
        // and the default page size described above are handled by the server, not checked here.
        // For example, sendTime 0, msgSeqId 0, pageSize 20 and upOrDown 2 asks for 20 older
        // messages starting from the bottom of the channel.
        Map<String,Object> reqBodyDataList = new HashMap<>();
        reqBodyDataList.put("channelId",channelId);
        reqBodyDataList.put("sendTime",sendTime);
        reqBodyDataList.put("msgSeqId",msgSeqId);
        reqBodyDataList.put("pageSize",pageSize);
        reqBodyDataList.put("upOrDown",upOrDown);
        APIResponse apiResponse = bytePost(URL_PULL_CHANNEL_MSG,null,publicUrlChannelParame(),reqBodyDataList);
        return apiResponse;
    }

    /**
     * 拉取频道特殊消息
     */
    public APIResponse pullSpecialMsgList(String channelId){
        // Only the channel id goes in the body, and the response comes back through bytePost like
        // the other reads here.
        Map<String,Object> reqBodyDataList = new HashMap<>();
        reqBodyDataList.put("channelId",channelId);
        APIResponse apiResponse = bytePost(URL_PULL_SPECIAL_MSG,null,publicUrlChannelParame(),reqBodyDataList);
        return apiResponse;
    }

    /**
     * 消息点赞
     */
    public APIResponse praiseForMessageById(String channelId,long msgSeqId,String msgId){
        // Goes through post rather than bytePost. The same holds for pullMarkReadList and the
        // three file calls, while the list and pull reads use bytePost.
        Map<String,Object> reqBodyDataList = new HashMap<>();
        reqBodyDataList.put("channelId",channelId);
        reqBodyDataList.put("msgSeqId",msgSeqId);
        reqBodyDataList.put("msgId",msgId);
        APIResponse apiResponse = post(URL_PRAISE_FORMESSAGE,null,publicUrlChannelParame(),reqBodyDataList);
        return apiResponse;
    }

    /**
     *  查看消息点赞列表
     */
    public APIResponse getPraiseUserList(String channelId,String msgId){
        // Names the message only by msgId, unlike the praise call, which also sends msgSeqId.
        Map<String,Object> reqBodyDataList = new HashMap<>();
        reqBodyDataList.put("channelId",channelId);
        reqBodyDataList.put("msgId",msgId);
        APIResponse apiResponse = bytePost(URL_GET_PRAISE_LIST,null,publicUrlChannelParame(),reqBodyDataList);
        return apiResponse;
    }

    /**
     * 查看多端是否已读消息
     */
    public APIResponse pullMarkReadList(String channelId,String msgId){
        // Sends the same two fields as getPraiseUserList but through post, so the two responses
        // are read in different ways.
        Map<String,Object> reqBodyDataList = new HashMap<>();
        reqBodyDataList.put("channelId",channelId);
        reqBodyDataList.put("msgId",msgId);
        APIResponse apiResponse = post(URL_PULL_MARK_READLIST,null,publicUrlChannelParame(),reqBodyDataList);
        return apiResponse;
    }

    /**
     * 分页获取消息
     */
    public APIResponse getAltMessageListForPage(long sendTime,int pageSize){
        // Sends no channelId, so the server can only scope the page by the userId in the URL
        // parameters. sendTime sets the paging point and pageSize the count.
        Map<String,Object> reqBodyDataList = new HashMap<>();
        reqBodyDataList.put("sendTime",sendTime);
        reqBodyDataList.put("pageSize",pageSize);
        APIResponse apiResponse = bytePost(URL_GET_ALTMESSAGE_LIST,null,publicUrlChannelParame(),reqBodyDataList);
        return apiResponse;
    }

    /**
     * 传输文件
     */
    public APIResponse transmitChannelFile(String hashValue,String fileName,long fileSize,long createTime,String groupId,
                                           String msgId){
        // The channel is sent under the key groupId, not channelId as in the other calls, together
        // with the file's hash, name, size, creation time and the message id it belongs to.
        Map<String,Object> reqBodyDataList = new HashMap<>();
        reqBodyDataList.put("hashValue",hashValue);
        reqBodyDataList.put("fileName",fileName);
        reqBodyDataList.put("fileSize",fileSize);
        reqBodyDataList.put("createTime",createTime);
        reqBodyDataList.put("groupId",groupId);
        reqBodyDataList.put("msgId",msgId);
        APIResponse apiResponse = post(URL_TRANSMIT_FILE,null,publicUrlChannelParame(),reqBodyDataList);
        return apiResponse;
    }

    /**
     * 删除频道文件
     */
    public APIResponse deleteChannelFile(String channelId,String msgId){
        // Removes a file by the msgId of the message that carried it, within the given channel.
        Map<String,Object> reqBodyDataList = new HashMap<>();
        reqBodyDataList.put("channelId",channelId);
        reqBodyDataList.put("msgId",msgId);
        APIResponse apiResponse = post(URL_CHANNEL_DELETE_FILE,null,publicUrlChannelParame(),reqBodyDataList);
        return apiResponse;
    }

    /**
     * 获取频道文件列表
     */
    public APIResponse getFileListById(String channelId){
        // Asks for the file list with just the channel id, using the channel parameter set.
        Map<String, Object> reqBodyDataList = new HashMap<>();
        reqBodyDataList.put("channelId",channelId);
        APIResponse apiResponse = post(URL_GET_FILE_LIST,null,publicUrlChannelParame(),reqBodyDataList);
        return apiResponse;
    }


    /**
     * Builds a new map on each call, so a caller may change the result without affecting later
     * requests. For example, at time T it holds appId, userId, timestamp=T and
     * signature=md5(appId|bsToken|uid|T).
     */
    public static Map<String,String> publicUrlParame(){
        // The clock is read once, so the timestamp parameter and the signed timestamp always
        // match.
        long timestamp = System.currentTimeMillis();
        HashMap<String, String>  urlParams = new HashMap<>();
        urlParams.put("appId", String.valueOf(PreferenceCache.getAPPID()));
        urlParams.put("userId", String.valueOf(PreferenceCache.getIMUid()));
        urlParams.put("timestamp",String.valueOf(timestamp));
        urlParams.put("signature",getSignature(timestamp));
        return urlParams;
    }

    /**
     * Holds the same four entries as publicUrlParame plus platform set to "1", and it also reads
     * the clock once per call.
     */
    public static Map<String,String> publicUrlChannelParame(){
        long timestamp = System.currentTimeMillis();
        HashMap<String, String>  urlParams = new HashMap<>();
        urlParams.put("appId", String.valueOf(PreferenceCache.getAPPID()));
        urlParams.put("userId", String.valueOf(PreferenceCache.getIMUid()));
        urlParams.put("timestamp",String.valueOf(timestamp));
        urlParams.put("signature",getSignature(timestamp));
        urlParams.put("platform","1");
        return urlParams;
    }
}
