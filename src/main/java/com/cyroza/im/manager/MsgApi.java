/*
 * Builds the request bodies for the IM server's HTTP endpoints: message pulls, group pin and mute
 * settings, read lists, call notices, online status and address lookups. Every signed call reads
 * the clock once and passes that one timestamp to getHeaderParam and publicUrlParame. The
 * signature is then the MD5 of appId, token, IM user id and the timestamp. The URL parameters
 * carry the same appId, userId and timestamp. The requests go out through the inherited post,
 * bytePost or get. Each method takes its host from getHost and returns the base class's
 * APIResponse unchanged.
 */
package com.cyroza.im.manager;

import com.cyroza.im.model.APIResponse;
import com.cyroza.im.utils.HttpBaseApi;
import com.cyroza.im.utils.PreferenceCache;
import com.cyroza.im.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgApi extends HttpBaseApi{

    /**
     * Every endpoint constant is a path relative to getHost(), not a full URL.
     */
    private static final String URL_PULL_OFFLINE_NOTICE = "pull/pullOfflineNoticeMsg.json";

    private static final String URL_PULL_OFFLINE_MSG= "pull/pullMsg.json";

    private static final String URL_PULL_GROUP = "pull/listGroup.json";

    private static final String URL_POST_PULL_MSESSAGE_BY_IDS = "pull/listMsgsByMsgIds.json";

    private static final String URL_SHIELD_GROUP = "group/shieldGroup.json";

    private static final String URL_GET_GROUPSHIELDLIST = "group/getGroupShieldsByGroupIds.json";
    private static final String URL_GET_GROUPTOPLIST = "group/getIsStickieByGroupIds.json";
    private static final String URL_GET_GROUPTOP = "group/stickieGroup.json";

    private static final String URL_GET_SERVER_TIME = "user/getTime.json";

    private static final String URL_GET_TELEPHONECALL_ADDRESS = "video/sendVideoNotice.json";

    private static final String URLGET_ONLINE_STATE_LIST = "onlineStatus/getOnlineStatus2.json";
    private static final String URL_GROUP_IS_SHIELD = "group/getIsShield.json";
    private static final String URL_GET_CONNECT_FILE_ADDRESS = "address/getAddress.json";
    private static final String URL_GET_MSG_READER_LIST = "pull/pullMarkReadList.json";//获取群消息已读列表

    @Override
    public String getHost() {
        // The prefix is read from PreferenceCache each time getHost is called, so a changed prefix
        // applies to the next request without rebuilding this object.
        return PreferenceCache.getURLPrefix()+"gomeplus-im-api/";
    }

    /**
     * 客户服务端：查询离线通知
     */
    public APIResponse pullOfflineNotice(long pullNODModuleId, int clientTpye) {
        // The arguments go under other keys: pullNODModuleId is sent as "time" and clientTpye as
        // "pageSize", while "clientId" is always the fixed value 11.
        Map<String,Object> map =  new HashMap<String, Object>();
        map.put("clientId", 11);
        map.put("time", pullNODModuleId);
        map.put("pageSize", clientTpye);
        // One timestamp serves both the signature header and the "timestamp" URL parameter.
        // Reading the clock twice could give two different values in the same request.
        long timestamp =System.currentTimeMillis();
        return bytePost(
                URL_PULL_OFFLINE_NOTICE ,
                getHeaderParam(timestamp),
                publicUrlParame(timestamp),
                map);
    }

    /**
     * 客户服务端：查询离线消息
     */

    public APIResponse pullOfflineMsg(String id , long seqid , int counts){
        Map<String,Object> map =  new HashMap<String, Object>();
        // seqid is sent as "msgSeqId", counts as "pageSize" and id as "groupId".
        map.put("msgSeqId", seqid);
        map.put("pageSize", counts);
        map.put("groupId", id);
        long timestamp =System.currentTimeMillis();
        return bytePost(
                URL_PULL_OFFLINE_MSG ,
                getHeaderParam(timestamp),
                publicUrlParame(timestamp),
                map);
    }

    /**
     * 客户服务端：获取未读会话列表
     */

    public APIResponse pullConversationList(long time){
        Map<String,Object> map =  new HashMap<String, Object>();
        // Only the time value and the same fixed clientId 11 used by pullOfflineNotice are sent;
        // no page size is given.
        map.put("time", time);
        map.put("clientId", 11);
        long timestamp =System.currentTimeMillis();
        return bytePost(
                URL_PULL_GROUP ,
                getHeaderParam(timestamp),
                publicUrlParame(timestamp),
                map);
    }

    /**
     * 客户服务端:设置群聊置顶
     */

    public APIResponse setGroupTopToServer(String gourpId,boolean flag){
        Map<String,Object> map =  new HashMap<String, Object>();
        map.put("groupId", gourpId);
        // The boolean is encoded as an integer, so true sends stickie=1 and false sends stickie=0.
        map.put("stickie", flag==true?1:0);
        long timestamp =System.currentTimeMillis();
        return post(
                URL_GET_GROUPTOP ,
                getHeaderParam(timestamp),
                publicUrlParame(timestamp),
                map);
    }

    /**
     * 获取群组置顶列表
     */

    public APIResponse getGroupTopListByGrpIds(List<String> list){
        Map<String,Object> map =  new HashMap<String, Object>();
        // The list object itself is placed in the map; turning it into the request body is left to
        // post.
        map.put("groupIds", list);
        long timestamp =System.currentTimeMillis();
        return post(
                URL_GET_GROUPTOPLIST ,
                getHeaderParam(timestamp),
                publicUrlParame(timestamp),
                map);
    }

    /**
     * The request has the same shape as getGroupTopListByGrpIds, a single "groupIds" list, and
     * goes to the shield list endpoint.
     */
    public APIResponse getGroupShiledListByGrpIds(List<String> list){
        Map<String,Object> map =  new HashMap<String, Object>();
        map.put("groupIds", list);
        long timestamp =System.currentTimeMillis();
        return post(
                URL_GET_GROUPSHIELDLIST ,
                getHeaderParam(timestamp),
                publicUrlParame(timestamp),
                map);
    }

    //是否屏蔽该群
    public APIResponse getIsShield(String groupId,int grouptype){
        Map<String,Object> map =  new HashMap<String, Object>();
        map.put("groupId", groupId);
        // grouptype is sent under the key "chatType".
        map.put("chatType", grouptype);
        long timestamp =System.currentTimeMillis();
        return post(
                URL_GROUP_IS_SHIELD ,
                getHeaderParam(timestamp),
                publicUrlParame(timestamp),
                map);
    }

    /**
     * isShield is passed through as a raw int, unlike setGroupTopToServer, which converts a
     * boolean to 1/0.
     */
    public APIResponse shieldGroup(String groupId,int isShield,int groupType){
        Map<String,Object> map =  new HashMap<String, Object>();
        map.put("groupId", groupId);
        map.put("isShield", isShield);
        map.put("chatType",groupType);
        long timestamp =System.currentTimeMillis();
        return post(
                URL_SHIELD_GROUP ,
                getHeaderParam(timestamp),
                publicUrlParame(timestamp),
                map);
    }

    /**
     * 查看已读列表
     */
    public APIResponse getMsgReaderList(String groupId, String msgId) {
        Map<String,Object> map =  new HashMap<String, Object>();
        map.put("groupId", groupId);
        map.put("msgId", msgId);
        long timestamp =System.currentTimeMillis();
        // The method sends through bytePost, as the pull endpoints do, not through post like the
        // group setting calls.
        return bytePost(
                URL_GET_MSG_READER_LIST ,
                getHeaderParam(timestamp),
                publicUrlParame(timestamp),
                map);
    }

    //获取服务器时间
    public APIResponse getServerTime() {
        // Only appId goes in the query and the header map is null, so this request has no
        // signature, userId or timestamp.
        Map<String,String> basesub = new HashMap<String,String>();
        basesub.put("appId", String.valueOf(PreferenceCache.getAPPID()));
        return get(URL_GET_SERVER_TIME,null,basesub);
    }

    /**
     * 通知接口(视频,语音)
     */
    public APIResponse requestTelephoneCall(String groupId, int groupType, List<String> memberIds, String title, String content, String extra) {
        Map<String,Object> map =  new HashMap<String, Object>();
        map.put("groupId", groupId);
        // groupType is sent as "msgType", memberIds as "userIds" and title as "nickName"; extra is
        // passed through as a string.
        map.put("msgType", groupType);
        map.put("userIds", memberIds);
        map.put("nickName", title);
        map.put("content", content);
        map.put("extra", extra);

        long timestamp =System.currentTimeMillis();
        return post(
                URL_GET_TELEPHONECALL_ADDRESS ,
                getHeaderParam(timestamp),
                publicUrlParame(timestamp),
                map);
    }

    //获取在线状态列表
    public APIResponse getOnlineSateList(List<Long> uids){
        Map<String,Object> map =  new HashMap<String, Object>();
        map.put("uids",uids);
        // A trace id from Utils.getPBTraceId is fetched for each call and sent with the uid list.
        map.put("traceId", Utils.getPBTraceId());
        long timestamp =System.currentTimeMillis();
        return post(
                URLGET_ONLINE_STATE_LIST,
                getHeaderParam(timestamp),
                publicUrlParame(timestamp),
                map);
    }

    //获取网络文件传输地址
    public APIResponse getConnectFileAddress(){
        // This signed GET sends only the common URL parameters and no body.
        long timestamp =System.currentTimeMillis();
        return get(
                URL_GET_CONNECT_FILE_ADDRESS,
                getHeaderParam(timestamp),
                publicUrlParame(timestamp));
    }

    /**
     * 按消息ID批量拉取消息
     */
    public APIResponse getMessagesByIds(String groupId, long userId, List<String> ids){
        long timestamp =System.currentTimeMillis();
        // userId is sent under the key "senderId".
        Map<String, Object> maps = new HashMap<>();
        maps.put("groupId",groupId);
        maps.put("msgIds",ids);
        maps.put("senderId",userId);
        return bytePost(
                URL_POST_PULL_MSESSAGE_BY_IDS,
                getHeaderParam(timestamp),
                publicUrlParame(timestamp),
                maps);
    }

    /**
     * The timestamp must be the same value given to getHeaderParam, because the signature covers
     * appId, IM uid and timestamp, and this method sends them again as plain parameters.
     */
    private static Map<String, String> publicUrlParame(long timestamp) {
        Map<String, String> res = new HashMap<>();
        res.put("appId",String.valueOf(PreferenceCache.getAPPID()));
        res.put("userId",String.valueOf(PreferenceCache.getIMUid()));
        res.put("timestamp",String.valueOf(timestamp));
        return res;
    }

    /**
     * The header map holds a single "signature" entry.
     */
    private static Map<String, String> getHeaderParam(long timestamp) {
        Map<String, String> res = new HashMap<>();
        res.put("signature", getSignature(timestamp));
        return res;
    }

    private static String getSignature(long timestamp) {
        // The parts are joined with "|" in a fixed order. For example, appId 5, token "abc", uid
        // 42 and timestamp 1000 give md5("5|abc|42|1000").
        return Utils.md5(PreferenceCache.getAPPID() + "|" + PreferenceCache.getBsToken() + "|" + PreferenceCache.getIMUid() + "|" + timestamp);
    }
}
