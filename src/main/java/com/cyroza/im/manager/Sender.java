/*
 * Bridges the app process to the IM service through AIDL. One shared Sender binds the service,
 * keeps the IMRemote proxy it gets back, and registers itself so the service can call onMessage
 * with every incoming Data packet. Requests that expect a reply register a PacketCollector under
 * the request's trace id before remote.send, then block for up to 20 seconds. onMessage passes
 * reply-type packets to those collectors through processRecvMessage; push packets go to the DAOs
 * and to the Muc, ChannelMuc and CommonSender listeners. Work asked for before the service is
 * bound goes into callBacks and runs in onServiceConnected, so init, then doParam, then connect is
 * the usual call order.
 */
package com.cyroza.im.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyroza.im.IMAidlCallback;
import com.cyroza.im.IMRemote;
import com.cyroza.im.constants.ConnectState;
import com.cyroza.im.data.Data;
import com.cyroza.im.db.DatabaseHelper;
import com.cyroza.im.db.dao.ChannelMessageDao;
import com.cyroza.im.db.dao.XConversationDao;
import com.cyroza.im.db.dao.XMessageDao;
import com.cyroza.im.db.dao.XReadMsgDao;
import com.cyroza.im.manager.attach.resend.DelaySend;
import com.cyroza.im.manager.base.ChannelMuc;
import com.cyroza.im.manager.base.IMCallBack;
import com.cyroza.im.manager.base.IMMessageListener;
import com.cyroza.im.manager.base.Muc;
import com.cyroza.im.manager.thread.XExecutorFactory;
import com.cyroza.im.model.XConversation;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.model.XReadMsg;
import com.cyroza.im.model.XResult;
import com.cyroza.im.model.channebean.ChannelMessage;
import com.cyroza.im.model.channebean.ChannelMsgNotify;
import com.cyroza.im.protobuf.Protocol;
import com.cyroza.im.utils.ChannelSenderUtil;
import com.cyroza.im.utils.HttpListener;
import com.cyroza.im.utils.HttpUtil;
import com.cyroza.im.utils.LogUploadUtil;
import com.cyroza.im.utils.Logger;
import com.cyroza.im.utils.NetUtils;
import com.cyroza.im.utils.PreferenceCache;
import com.cyroza.im.utils.ResponseHandler;
import com.cyroza.im.utils.SenderUtil;
import com.cyroza.im.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Plays both sides of the service link: as a ServiceConnection it receives the binder, and as an
 * IMAidlCallback stub it is handed to remote.registerCallback so that the service calls onMessage
 * and onProtocol on it.
 */
public class Sender extends IMAidlCallback.Stub implements ServiceConnection {

    private static final String TAG = Sender.class.getSimpleName();
    /**
     * Single shared instance, created lazily in getSender.
     */
    private static Sender sender;
    /**
     * IM user id. init loads it from PreferenceCache and doParam overwrites it. While it is 0,
     * initUserInfo skips database setup.
     */
    private long userId;

    private Sender() {
        // The shared PacketConnection keeps the collectors that every blocking send waits on, and
        // processRecvMessage feeds the same collectors.
        pconn = PacketConnection.getInstance();
        Logger.e("Sender sender init");
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, so later
     * calls return without synchronizing.
     */
    public static Sender getSender() {
        if (sender == null) {
            synchronized (Sender.class) {
                if (sender == null) {
                    sender = new Sender();
                }
            }
        }
        return sender;
    }

    /**
     * Adds a send-receipt listener once. Null is ignored, and a listener already in the list (by
     * equals) is not added again. The logged count is the size before the add.
     */
    protected void setSendMsgCallBack(IMCallBack callBack) {
        if (callBack == null) return;
        if (!IMsgListeners.contains(callBack)) {
            Logger.d("sendMsgCallBack 设置发送消息回执监听，当前监听个数:" + IMsgListeners.size());
            IMsgListeners.add(callBack);
        }
    }

    /**
     * Removes a listener only if it is present. A null or unknown listener leaves the list
     * unchanged.
     */
    protected void removeSendMsgCallBack(IMCallBack callBack) {
        if (callBack == null) return;
        if (IMsgListeners.contains(callBack)) {
            Logger.d("sendMsgCallBack 取消发送消息回执监听，当前监听个数:" + IMsgListeners.size());
            IMsgListeners.remove(callBack);
        }
    }

    /**
     * Plain ArrayList with no synchronization. getIMsgListeners returns this same list, so callers
     * that change it change the registrations.
     */
    private final List<IMCallBack> IMsgListeners = new ArrayList<IMCallBack>();


    private PacketConnection pconn = null;

    /**
     * Last connection state handled by loginAuthenticated. Starting at -1 means the first reported
     * state is always treated as a change.
     */
    private int lgState = -1;//初始化登录状态

    // ================init param and connect===
    private Context context;

    public List<IMCallBack> getIMsgListeners() {
        return IMsgListeners;
    }

    /**
     * Deferred action that needs a live remote. It is queued while the service is unbound and run
     * once onServiceConnected has set remote.
     */
    private interface RemoteConnCallBack {
        void onConnect();
    }

    /**
     * Filled by every method that finds remote null, in call order. onServiceConnected runs the
     * entries in that order and then clears the list.
     */
    private List<RemoteConnCallBack> callBacks = new ArrayList<Sender.RemoteConnCallBack>();

    // ================init param and connect===

    /**
     * 初始化底层参数
     *
     * @param context
     * @param dbEncrypt 数据库是否加密
     * @param logEncrypt 是否开启日志输出
     */
    public void init(Context context, boolean dbEncrypt, boolean logEncrypt) {
        // Only the application context is kept on the singleton. PreferenceCache still receives
        // the context exactly as passed.
        this.context = context.getApplicationContext();
        PreferenceCache.setContext(context);
        // The logEncrypt flag turns logging on or off here. If the service is not yet bound, this
        // also queues a callback and starts a bind before the explicit bindService below.
        setLoggerEnable(logEncrypt);
        //设置数据库加密开关
        int encryptState = PreferenceCache.getDbEncrypt();
        // A stored value of 0 means the choice was never made. The first init records 1 for
        // encrypted or 2 for plain, and later inits only log a mismatch. Example: a first call
        // with true stores 1; a later call with false logs and the database stays encrypted.
        if (encryptState == 0) {
            PreferenceCache.setDbEncrypt(dbEncrypt ? 1 : 2);
        } else {
            boolean _dbEncrypt = encryptState == 1;
            if (dbEncrypt != _dbEncrypt) {
                Logger.d("数据库开关已设置，不可修改");
            }
        }

        // Restores the last saved uid so a restart can open that user's database before doParam
        // runs. If the value is 0, initUserInfo returns early.
        userId = PreferenceCache.getIMUid();
        ImBusiness.getInstence().setUserId(userId);
        bindService(context);//绑定服务
        initUserInfo();
    }

    /**
     * 初始化参数
     *
     * @param userId 用户id
     * @param appId 应用id
     * @param urlPrefix IM接口地址前缀
     * @param bsToken 鉴权Token
     * @param validity 应用有效性，时间戳
     */
    public boolean doParam(long userId, int appId, String urlPrefix, String bsToken, long validity) {
        Logger.d("doParam :" + userId + " " + appId + " " + validity);
        // If the uid or appId is 0, or the URL prefix or token is empty, the method returns false
        // before anything is stored. validity is saved without any check.
        if (userId == 0 || appId == 0 || TextUtils.isEmpty(urlPrefix) || TextUtils.isEmpty(bsToken)){
            Logger.d("初始化参数错误");
            return false;
        }

        // The field must be set before initLoginParam, which copies this.userId into the login
        // map.
        this.userId = userId;
        ImBusiness.getInstence().setUserId(userId);
        PreferenceCache.setLoginParam(userId, appId, urlPrefix, bsToken, validity);//保存参数
        initLoginParam();
        initUserInfo();
        return true;
    }

    private void initUserInfo() {
        if (userId == 0) {
            Logger.d("userId=0, plase init userId in doParam later");
            return;
        }
        //初始化数据库
        SQLiteDatabase.loadLibs(context);

        int encryptState = PreferenceCache.getDbEncrypt();
        // Opens a database keyed by the uid. It is encrypted only when the stored state is 1, so a
        // stored state of 0 or 2 gives a plain database.
        DatabaseHelper.changeDb(String.valueOf(userId), encryptState == 1 ? true : false);
        // Switches every message still in sending state to failed, then asks for the server time
        // that isTokenEffect later compares against.
        ImBusiness.getInstence().setAllSendingMessageToFail();//所有发送中消息更改为失败状态
        ImBusiness.getInstence().getServerTime();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns true only if a token exists and its validity is strictly later than the current
     * server time. Example: validity 1000 and server time 1000 gives false.
     */
    public boolean isTokenEffect() {
        String token = PreferenceCache.getBsToken();//token
        long timeLong = PreferenceCache.getBsTokenValidity();//token有效期
        long curTime = ImBusiness.getInstence().getIMServerCurTime();//当前服务器时间
        if (TextUtils.isEmpty(token) || timeLong <= curTime) {
            return false;
        }
        return true;
    }


    /**
     * Proxy to the bound service. It is set in onServiceConnected and cleared in
     * onServiceDisconnected, and null means unbound.
     */
    private IMRemote remote;
    /**
     * Set by doConnect and cleared when a state packet reports anything other than CONNECT_INING,
     * or when the service disconnects. While it is true, further connect attempts are dropped.
     */
    private boolean isConnecting;//是否正在连接

    private void initLoginParam() {
        // The map holds the uid, appid and token. The Data is final so the queued callback can
        // capture it if the service has to be bound first.
        final Data data = new Data();
        Map<String, Object> _map = new HashMap<String, Object>();
        _map.put("uid", userId);
        _map.put("appid", PreferenceCache.getAPPID());
        _map.put("token", PreferenceCache.getBsToken());
        data.setData(_map);
        if (remote != null) {
            remoteInitLogin(data);
        } else {
            callBacks.add(new RemoteConnCallBack() {
                @Override
                public void onConnect() {
                    remoteInitLogin(data);
                }
            });
            bindService(context);
        }
    }

    private void remoteInitLogin(Data data) {
        try {
            // Remote failures are printed and swallowed, and the caller gets no signal.
            remote.initLoginParam(data);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void loginout(IMCallBack iLoginOut) {
        Data data = new Data();
        // Request type 109 with a fresh trace id. The map value is only a non-null placeholder.
        // Because sendRequest is used, the callback runs on a background thread.
        data.setType(109);
        data.setTraceid(Utils.getPBTraceId());
        Map<String, Object> _map = new HashMap<String, Object>();
        _map.put("logout", "logout");// 不为null即可
        data.setData(_map);
        sendRequest(data, iLoginOut);//发送
    }

    /**
     * Rebuilds an image URL for a size. The attach URL is cut back to its base by removing either
     * the _Small suffix onward or the extension, and a suffix is then added by size type. Example:
     * "a/b_Small.jpg" becomes "a/b"; type 1 gives "a/b.jpg", type 2 gives "a/b_Middle.jpg", and
     * type 3 keeps the original URL. Any other type leaves the base without an extension.
     */
    public String getServerImagePath(XMessage message, int imageSizeType) {

        String path = "";
        String extName = "";

        String filename = message.getAttachUrl();

        if (filename != null && !TextUtils.isEmpty(filename)) {
            if (filename.contains(".")) {
                extName = filename.substring(filename.lastIndexOf("."));
            }
            if (filename.contains("_Small")) {
                path = filename.replace(filename.substring(filename.lastIndexOf("_Small")), "");
            } else if (filename.contains(extName)) {
                // replace removes every occurrence of the extension text. With no dot, extName is
                // "" and the name is left unchanged.
                path = filename.replace(extName, "");
            }
        }
        switch (imageSizeType) {
            case 1:
                path += extName;
                break;
            case 2:
                path += "_Middle" + extName;//拼接连接
                break;
            case 3:
                path = message.getAttachUrl();
                break;
        }

        // The download path prefix from ImBusiness is joined to the result.
        return ImBusiness.getInstence().getImFileDownPath() + path;
    }


    /**
     * Moves the blocking sendRequestMessage off the calling thread, because it can wait up to 20
     * seconds for a reply.
     */
    protected void sendRequest(final Data data, final IMCallBack listener) {
        XExecutorFactory.getCacheExecutor().executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                sendRequestMessage(data, listener);
            }
        });
    }

    /**
     * Blocking request and reply. It fails at once with Error(-1, request payload) when the
     * service is unbound, the network is down, or the remote link is not connected. Otherwise it
     * waits for the packet with the same trace id.
     */
    protected void sendRequestMessage(Data data, IMCallBack listener) {
        if (remote == null) {
            if (listener != null)
                listener.Error(-1, data.getData());
            return;
        }
        // isConnected can itself start a bind when remote is null.
        if (!(NetUtils.isNetAvailable(context) && isConnected())) {
            if (listener != null)
                listener.Error(-1, data.getData());
            return;
        }
        long packetId = data.getTraceid();
        PacketCollector collector = null;
        try {
            // The collector is registered before send, so a reply that arrives before nextResult
            // is called is still caught by it.
            collector = pconn.CreateAddPacketCollector(packetId);
            remote.send(data);//发送消息
            // A null result means nothing matched within 20000 ms, and the listener gets
            // Error(-1).
            Data received = collector.nextResult(20000L);
            if (received == null) {
                if (listener != null)
                    listener.Error(-1, data.getData());
            } else {
                // Reply types with no branch below complete with state 0 and a null result.
                int state = 0;
                Object result = null;
                switch (received.getType()) {
                    case 5:
                    case 49:
                        Logger.d("loginOut receive.......type" + received.getType());
                        XResult xresult = JSON.parseObject(received.getData(), XResult.class);
                        result = xresult.getVal();
                        state = xresult.state;
                        break;
                    case 15:
                    case 24:
                        XResult result_xresult = JSON.parseObject(received.getData(), XResult.class);
                        result = result_xresult.getVal();
                        state = result_xresult.state;
                        break;
                    case 23:
                        result = "NOTICE_OFFLINE_MSG";// 通知离线消息
                        break;
                    case 27:
                        // The payload is JSON text, so the literal "null" means no list and leaves
                        // result null.
                        if (!received.getData().equals("null")) {
                            result = JSON.parseArray(received.getData(), XReadMsg.class);
                        }
                        break;
                    case 28:
                        if (!received.getData().equals("null")) {
                            List<XReadMsg> readList = JSON.parseArray(
                                    received.getData(), XReadMsg.class);
                            Map<String, Integer> readAckList = new HashMap<String, Integer>();
                            // Each entry updates the stored read state. The result maps message id
                            // to unread count, and a repeated id keeps its last count.
                            for (XReadMsg readMsg : readList) {
                                readAckList.put(readMsg.getMessageid(),
                                        readMsg.getUnreadnum());
                                XMessageDao.updateOfflineMessageReadState(
                                        readMsg.getGroupId(),
                                        readMsg.getMessageid(),
                                        readMsg.getUnreadnum());
                            }
                            result = readAckList;
                        }
                        break;

                    case 6:
                        result = "GROUP_CONVERSATION";
                        break;
                    case 16:
                        // An empty payload leaves result null instead of parsing.
                        if (!received.getData().equals("")) {
                            result = JSON.parseObject(received.getData(), XConversation.class);
                        }
                        break;
                    case 30:
                    case 38:
                    case 40:
                    case 42:
                    case 44:
                            XResult g_result_xresult = JSON.parseObject(
                                    received.getData(), XResult.class);

                        result = g_result_xresult.getVal();
                        state = g_result_xresult.state;
                        break;
                    default:
                        break;
                }
                if (listener != null)
                    listener.Complete(state, result);
            }
        } catch (Exception e) {
            if (listener != null)
                listener.Error(-1, data.getData());
            e.printStackTrace();
            Logger.e("sendRequestMessage Failed to send request or process response:" + e.getMessage());
        } finally {
            // Runs on every exit path, whether success, timeout or exception, so each request's
            // collector is cancelled.
            if (collector != null) {
                collector.cancel();
            }
        }
    }


    /**
     * Offers the packet to every registered collector. The blocking senders wait on the collector
     * created for their own trace id.
     */
    public void processRecvMessage(Data pData) {
        if (pData == null) return;
        for (PacketCollector collector : pconn.getPacketCollectors()) {
            collector.processPacket(pData);
        }
    }

    /**
     * Reports false when unbound and starts a bind as a side effect. Exceptions from the remote
     * also yield false.
     */
    public boolean isConnected() {
        try {
            if (remote != null) {
                return remote.isConnected();
            } else {
                bindService(context);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Re-fetches the IM server addresses when any cached value is empty or zero, or when the last
     * fetch is older than 24 hours (86,400,000 ms). Example: a fetch 25 hours ago triggers a new
     * one. On failure the error is only logged and no connection is attempted.
     */
    public void connect() {
        //1.获取连接im资源
        if (TextUtils.isEmpty(PreferenceCache.getImIp())
                || PreferenceCache.getImPort() == 0
                || TextUtils.isEmpty(PreferenceCache.getImLoadFileUrl())
                || TextUtils.isEmpty(PreferenceCache.getImUploadFileUrl())
                || TextUtils.isEmpty(PreferenceCache.getLargeFileUrl())
                || TextUtils.isEmpty(PreferenceCache.getChannelURLPrefix())
                || ((System.currentTimeMillis() - PreferenceCache.getImSourceTime()) > 24 * 60 * 60 * 1000)) {//连接im 资源没有超过一天 不在请求获取
            ImBusiness.getInstence().getConnectFileAddress(new ResponseHandler() {

                @Override
                public void onSuccess(Object obj) {
                    // The fetch time is recorded only on success, so a failed fetch is retried on
                    // the next connect call.
                    PreferenceCache.setImSourceTime(System.currentTimeMillis());
                    remoteConnect();
                }

                @Override
                public void onFailure(Throwable throwable, String content, long errorCode) {
                    Logger.d("获取im资源失败");
                }
            });
        } else {
            //2.aidl连接
            remoteConnect();
        }
    }

    /**
     * Connects now if the service is bound. Otherwise it queues doConnect and binds.
     */
    private void remoteConnect() {
        if (remote != null) {
            doConnect();
        } else {
            callBacks.add(new RemoteConnCallBack() {
                @Override
                public void onConnect() {
                    doConnect();
                }
            });
            bindService(context);
        }
    }

    private void doConnect() {
        try {
            // Drops overlapping attempts. The flag stays true until a state packet other than
            // CONNECT_INING arrives in onMessage, or until the service disconnects.
            if (isConnecting) {
                Logger.d("连接正在进行，放弃本次连接");
                return;
            }
            isConnecting = true;
            Logger.d("connect begin。。。");
            Data data = new Data();
            Map<String, Object> _map = new HashMap<String, Object>();
            _map.put("imIp", PreferenceCache.getImIp());
            _map.put("imPort", PreferenceCache.getImPort());
            _map.put("imLoadFileUrl", PreferenceCache.getImLoadFileUrl());
            data.setData(_map);
            remote.connect(data);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Clears the in-memory group and channel maps and all stored preferences before logging out.
     * The remote disconnect runs from both Complete and Error, so it happens even when logout
     * fails or times out.
     */
    public void disConnectAndClear() {
        Muc.getInstance().mapGroupList.clear();
        ChannelMuc.getInstance().mapChannelList.clear();
        PreferenceCache.clearAll();
        loginout(new IMCallBack() {
            @Override
            public void Complete(int state, Object result) {
                //loginout 完成
                disRemoteConnect();
            }

            @Override
            public void Error(int errorCode, Object errorContent) {
                disRemoteConnect();
            }
        });
    }

    /**
     * Same deferral as remoteConnect: disconnect now, or queue it until the service binds.
     */
    private void disRemoteConnect() {
        if (remote != null) {
            remoteDisConnectAndClear();
        } else {
            callBacks.add(new RemoteConnCallBack() {
                @Override
                public void onConnect() {
                    remoteDisConnectAndClear();
                }
            });
            bindService(context);
        }
    }

    private void remoteDisConnectAndClear() {
        try {
            remote.disConnectAndClear();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    @Override
    public void onProtocol(Protocol pro) {
        // Only logs the command byte.
        Logger.d("onProtocol" + (int) pro.command);
    }

    @Override
    public void onMessage(Data data) {
        try {
            int type = data.getType();
            Logger.d("onMessage onMessage getType:" + type);
            if (type == 5 ||
                    type == 2 ||
                    type == 6 ||
                    type == 16 ||
                    type == 31 ||
                    type == 15 ||
                    type == 20 ||
                    type == 24 ||
                    type == 23 ||
                    type == 25 ||
                    type == 27 ||
                    type == 28 ||
                    type == 30 ||
                    type == 49 ||
                    type == 38 ||
                    type == 40 ||
                    type == 42 ||
                    type == 44 ||
                    type == 46) {

                processRecvMessage(data);
            }

            switch (type) {
                case 0://新消息
                case 21:

                    XMessage message = JSON.parseObject(data.getData(), XMessage.class);
                    int ret = XMessageDao.saveOrUpdate(message);
                    // The group unread count grows by one only when saveOrUpdate returns 1 and the
                    // message status is -4.
                    if (ret == 1 && message.getStatus() == -4) {
                        Muc.getInstance().addUnReadNum(message.getGroupId(), 1);
                    }
                    //处理会话
                    if (!SenderUtil.isMessageHidden(message)) {
                        XConversationDao.saveOrUpdate(message);
                    }
                    Muc.getInstance().fireMessageChangeListener(message);//消息更改监听
                    //发送消息确认ack
                    CommonSender.getCommonSender().sendNoticeMessageAck(message.getGroupId(), "", message.getMsgSeqId(), new IMCallBack() {
                        @Override
                        public void Complete(int state, Object result) {
                            Logger.d("MESSAGE_NEWMESSAGE sendNoticeMessageAck ok");
                        }

                        @Override
                        public void Error(int errorCode, Object errorContent) {
                            Logger.d("MESSAGE_NEWMESSAGE sendNoticeMessageAck error");
                        }
                    });
                    if (Muc.getInstance().getGlobleListener() != null) {
                        Muc.getInstance().getGlobleListener().onNewMessageComming(message);
                    }
                    break;
                case 1:
                    // The message is stored and its conversation updated without any hidden check,
                    // and global listeners get onNoticeComming.
                    message = JSON.parseObject(data.getData(), XMessage.class);
                    XMessageDao.saveOrUpdate(message);
                    XConversationDao.saveOrUpdate(message);
                    fireListener(type, data.getData());
                    break;
                case 3://im连接状态改变
                    XResult result_t = JSON.parseObject(data.getData(), XResult.class);//结果
                    // Listeners hear about the state change before isConnecting is reset and
                    // before the login follow-up runs.
                    fireListener(type, data.getData());
                    if (result_t.getState() != ConnectState.CONNECT_INING.ordinal()) {//不为链接状体
                        isConnecting = false;
                    }
                    loginAuthenticated(result_t.getState());
                    break;
                case 2://消息接收完成ack接口
                case 20:
                    // Reply that a sent message was accepted. It updates the stored message and
                    // its conversation.
                    message = JSON.parseObject(data.getData(), XMessage.class);
                    XMessageDao.saveOrUpdateACKMessage(message);
                    XConversationDao.updateConversationOnACKMessage(message);
                    break;
                case 19:
                    final String kickMessage = data.getData();
                    fireListener(type, kickMessage);
                    break;
                case 9:
                    fireListener(type, data.getData());
                    break;
                case 22://收到通知消息
                    message = JSON.parseObject(data.getData(), XMessage.class);//收到通知消息
                    CommonSender.getCommonSender().handleNoticeMsg(message);
                    break;
                case 23://收到多条通知消息
                    // Each element of the array is converted and handled on its own. The same
                    // packet also completes any waiting request with "NOTICE_OFFLINE_MSG".
                    JSONArray noticeArray = JSON.parseArray(data.getData());
                    for (int i = 0; i < noticeArray.size(); i++) {
                        CommonSender.getCommonSender()
                                .handleNoticeMsg(JSONObject.toJavaObject(noticeArray.getJSONObject(i), XMessage.class));
                    }
                    break;
                case 26://已读回执ack
                    XReadMsg recvReadMsg = JSON.parseObject(data.getData(), XReadMsg.class);
                    Logger.d("sendReadReportBySuc sync recvReadMsg msgid:" + recvReadMsg.getMessageid()
                            + " grpid:" + recvReadMsg.getGroupId());
                    // Marks the message as read with state 1, then notifies onMessageReaded.
                    XMessageDao.updateMessageReadState(recvReadMsg.getGroupId(), recvReadMsg.getMessageid(), 1);
                    fireListener(type, data.getData());
                    break;
                case 27://未读消息回执
                    /*收到离线已读回执消息*/
                    if (data.getData() != null && data.getData().length() > 0) {
                        List<XReadMsg> readList = JSON.parseArray(data.getData(), XReadMsg.class);
                        XReadMsgDao.saveOrUpdate(readList);
                    }
                    break;
                case 16://收到群会话更新消息
                    String conv = data.getData();
                    if (!TextUtils.isEmpty(conv)) {
                        XConversation xConv = JSON.parseObject(conv, XConversation.class);
                        // Only the conversation's sequence id is updated, and only when the
                        // payload is non-empty.
                        XConversationDao.updateConversationSeqID(xConv);
                    }
                    break;
                case 14:
                    JSONObject jsonObject = JSON.parseObject(data.getData());
                    if (jsonObject != null) {
                        String groupId = jsonObject.getString("groupId");
                        // fastjson returns 0 for a missing readSeqId, and that 0 is passed on to
                        // the sync.
                        long readSeqId = jsonObject.getLongValue("readSeqId");
                        SenderUtil.syncConversationList(groupId, readSeqId);
                    }
                    break;
                case 29://收到服务器时间
                    // The payload is parsed twice. A non-numeric value throws into the outer
                    // catch, and nothing is stored.
                    Logger.d("SERVER_DIFF_TIME::::" + Long.parseLong(data.getData()));
                    PreferenceCache.setIMServerDiffTime(Long.parseLong(data.getData()));
                    break;
                case 32:// 连接im登录图片服务器接口
                    String resultJson = data.getData();
                    if (!TextUtils.isEmpty(resultJson)) {
                        JSONObject fileObject = JSON.parseObject(resultJson);
                        String load = fileObject.getString("im_loadfileurl");
                        String upload = fileObject.getString("im_serverfile");
                        // These URLs feed the cache check in connect, so storing them can spare a
                        // later address fetch.
                        PreferenceCache.setImLoadFileUrl(load);
                        PreferenceCache.setImUploadFileUrl(upload);
                    }
                    break;
                case 37:
                    ChannelMsgNotify cmn = JSON.parseObject(data.getData(), ChannelMsgNotify.class);
                    ChannelSenderUtil.handleChannelMsgNotify(cmn);
                    break;
                case 39:
                    ChannelMsgNotify cRMn = JSON.parseObject(data.getData(), ChannelMsgNotify.class);
                    ChannelSenderUtil.handleChannelReadSeqNotify(cRMn);
                    break;
                case 41://频道消息编辑
                    cmn = JSON.parseObject(data.getData(), ChannelMsgNotify.class);
                    ChannelMuc.getInstance().fireChannelNoticeListener(cmn);
                    break;
                case 43://频道编辑回调
                    ChannelMsgNotify cesn = JSON.parseObject(data.getData(), ChannelMsgNotify.class);

                    // Asks for the edited message by its sequence id, and the channel listeners
                    // see the new content after that pull.
                    ChannelSenderUtil.pullEditChannelMsgBySeqId(1, cesn.getChannelId(),
                            cesn.getMsgSeqId()); //拉取编辑后的消息
                    break;
                case 45://频道删除回调
                    cmn = JSON.parseObject(data.getData(), ChannelMsgNotify.class);

                    ChannelMuc.getInstance().fireChannelNoticeListener(cmn);
                    break;
                case 48://频道编辑回调
                    ChannelMsgNotify csn = JSON.parseObject(data.getData(), ChannelMsgNotify.class);

                    ChannelMuc.getInstance().fireChannelNoticeListener(csn);
                    break;
                case 47:

                    ChannelMessage channelMessage = JSON.parseObject(data.getData(), ChannelMessage.class);
                    IMMessageListener imMessageListener = ChannelMuc.getInstance()
                            .getChannelIMMessageListener(channelMessage.getChannelId());

                    if (imMessageListener != null) {
                        // An echo of the user's own channel message goes to sendOutMessage, and
                        // any other sender goes to newMessageComing. A channel with no registered
                        // listener drops the message.
                        if (channelMessage.getFromUid() == IMManager.getManager().getIMUid()) {
                            imMessageListener.sendOutMessage(0, channelMessage);
                        } else {
                            imMessageListener.newMessageComing(0,
                                    channelMessage);
                        }
                    }
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.e("onMessage error:", e);
            e.printStackTrace();
        }
    }

    /**
     * Turns a packet into a call on the global listener. Every branch checks that the listener
     * exists, except the CONNECT_FAILED conversation refresh, which runs regardless.
     */
    private void fireListener(int type, String data) {
        Object object;
        switch (type) {
            case 1:
                object = JSON.parseObject(data, XMessage.class);
                if (Muc.getInstance().getGlobleListener() != null)
                    Muc.getInstance().getGlobleListener().onNoticeComming((XMessage) object);
                break;
            case 3://im连接状态改变
                XResult result_t = JSON.parseObject(data, XResult.class);//结果
                if (result_t.getState() == ConnectState.CONNECT_FAILED.ordinal()) {// 连接失败
                    ImBusiness.getInstence().refreshConvListNum();
                }
                if (Muc.getInstance().getGlobleListener() != null)
                    Muc.getInstance().getGlobleListener().onImConnectChanged(result_t);
                break;
            case 9:
                Logger.d("ReceiveType.KICK_USER run....");
                if (Muc.getInstance().getGlobleListener() != null)
                    Muc.getInstance().getGlobleListener().onKickUser();
                break;
            case 19:// token回调提示
                XResult xResult = JSON.parseObject(data, XResult.class);
                if (Muc.getInstance().getGlobleListener() != null) {
                    // A value of -2 calls onTokenError and -4 calls onTokenTimeOut. Any other
                    // value notifies nobody.
                    if (xResult.getVal() == -2)
                        Muc.getInstance().getGlobleListener().onTokenError();
                    else if (xResult.getVal() == -4)
                        Muc.getInstance().getGlobleListener().onTokenTimeOut();
                }
                break;
            case 26://已读回执ack
                XReadMsg recvReadMsg = JSON.parseObject(data, XReadMsg.class); //已读回执
                if (Muc.getInstance().getGlobleListener() != null)
                    Muc.getInstance().getGlobleListener().onMessageReaded(recvReadMsg);
                break;
        }
    }

    private void loginAuthenticated(final int state) {
        // Runs only on a change of state. Example: success then success runs the login sync once,
        // while success, failed, success runs it twice.
        if (lgState == state) return;
        lgState = state;
        if (state == ConnectState.CONNECT_SUCCESS.ordinal()) {//im连接接口，消息登陆成功
            Logger.e("onMessage ReceiveType.LOGIN ok");

            // After a successful login, both the common and the channel sync steps run before
            // onImLogin. An exception from the listener is caught.
            SenderUtil.loginAuthenticatedByCommon();
            ChannelSenderUtil.loginAuthenticatedByChannel();
            if (Muc.getInstance().getGlobleListener() != null)
                try {
                    Muc.getInstance().getGlobleListener().onImLogin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } else if (state == ConnectState.CONNECT_NOT.ordinal()) {//未连接
        }
        Logger.e("state connect :" + state);
    }

    //-----------------LogUp log-------------

    public void readyToUpLoadErrorLog() {
        // Compresses the log folder, uploads the zip with a log-type message, and deletes the zip
        // only when the upload finishes. A failed upload leaves the file in place, and a result
        // that is not a String is ignored.
        final XMessage message = XMessage.createSendMessage(70);//log消息
        LogUploadUtil.compressLogFile(Logger.hiddenPath, new IMCallBack() {
            @Override
            public void Complete(int state, Object result) {
                if (result instanceof String) {//zip 文件
                    final String zipFile = (String) result;
                    Logger.d("compressLogFile zip file:" + zipFile);
                    try {
                        HttpUtil.toUpLoadAttach(context, userId, message, zipFile,
                                new HttpListener() {

                                    @Override
                                    public void transferred(long num, long transfered) {
                                    }

                                    @Override
                                    public void transferFinished(int flag, String url, String oldPath) {
                                        try {
                                            File per_zip = new File(zipFile);
                                            if (per_zip.exists()) {
                                                per_zip.delete();//删除单个日志zip文件
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void transferFailed(int flag, String url) {
                                    }
                                });
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void Error(int errorCode, Object errorContent) {
                Logger.e("compressLogFile zip file error");
            }
        });
    }
    //===========================aidl service binder & unbinder ======================
    public void setLoggerEnable(boolean enable) {
        // Applies the flag to the local logger now. The service side gets it immediately if bound,
        // otherwise through a queued callback.
        PreferenceCache.setLoggerLock(enable);
        Logger.setIsToCommand(enable);
        Logger.setCurrentLevel(enable ? 0 : 8);//日志输出等级
        if (remote != null) {
            try {
                remote.setAidlLogState(enable);

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            callBacks.add(new RemoteConnCallBack() {
                @Override
                public void onConnect() {
                    try {
                        remote.setAidlLogState(enable);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
            bindService(context);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Wraps the binder, registers this object for callbacks, and then runs the queued actions
        // in the order they were added.
        remote = IMRemote.Stub.asInterface(service);//远程服务
        try {
            remote.registerCallback(this);

            Logger.d("onServiceConnected 等待service回调个数:" + callBacks.size());

            if (callBacks.size() > 0) {
                for (RemoteConnCallBack callBack : callBacks) {
                    callBack.onConnect();
                }
            }
            // If registration or an action throws, control skips this clear and the remaining
            // entries stay queued for the next connection.
            callBacks.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.e("IManager onServiceConnected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.e("IManager onServiceDisConnected");
        try {
            // The finally block repeats the reset and the rebind, so they happen even when
            // unregisterCallback throws on a dead binder.
            remote.unregisterCallback(this);
            remote = null;
            isConnecting = false;
            bindService(context);// 服务断开，重新绑定
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            remote = null;
            isConnecting = false;
            bindService(context);// 服务断开，重新绑定
        }

    }

    public void bindService(Context context) {
        try {
            // setPackage limits the intent to this app's own service, and BIND_AUTO_CREATE starts
            // the service if it is not running. Many paths call this method, and errors are only
            // logged.
            Intent intent = new Intent();
            intent.setAction("com.cyroza.im.IMService");//  内部跳转
            intent.setPackage(context.getPackageName());
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Logger.e("bind service exception", e);
        }
    }


    //=======================remote =================================

    public void sendIMMessage(Data data, XMessage message) {
        // A missing sender id or group id reports onImParamError(-1). A quit group or an unbound
        // service fails the message with -1 and no resend. No network or no link, or a reply
        // timeout, goes to fireListenerReSend. A receipt completes with 0, and an exception
        // reports -99. The calling thread blocks up to 20 seconds.
        if (!(message.getSenderId() > 0 && !TextUtils.isEmpty(message.getGroupId()))) {
            if (Muc.getInstance().getGlobleListener() != null)
                Muc.getInstance().getGlobleListener().onImParamError(-1);
            return;
        }
        XConversation xConv = Muc.getInstance().mapGroupList.get(message.getGroupId());
        if ((xConv != null && xConv.getIsQuit() == 1) || remote == null) {
            CommonSender.getCommonSender().fireListener(-1, message);
            return;
        }
        if (!(NetUtils.isNetAvailable(context) && isConnected())) {
            CommonSender.getCommonSender().fireListenerReSend(-1, message);
            return;
        }
        long packetId = data.getTraceid();
        PacketCollector collector = null;
        try {
            collector = pconn.CreateAddPacketCollector(packetId);

                remote.send(data);//发送消息

            Data received = collector.nextResult(20000L);//获取返回结果


            if (received == null) {
                CommonSender.getCommonSender().fireListenerReSend(-1, message);
            } else {
                XMessage recvMessage = JSON.parseObject(received.getData(), XMessage.class); //发送回执
                CommonSender.getCommonSender().fireListener(0, message, recvMessage);
            }
        } catch (Exception e) {
            CommonSender.getCommonSender().fireListener(-99, message);
            e.printStackTrace();
            Logger.e("sendIMMessage Failed to send request or process response:" + e.toString());
        } finally {
            if (collector != null) {
                collector.cancel();
            }
        }
    }

    public void sendChannelIMMessage(Data data, ChannelMessage message) {

        if (!(message.getFromUid() > 0 && !TextUtils.isEmpty(message.getChannelId()))) {
            if (Muc.getInstance().getGlobleListener() != null)
                Muc.getInstance().getGlobleListener().onImParamError(-1);
            return;
        }

        // The message is stored before any network check, so it is persisted even when it only
        // goes to the delay pool.
        ChannelMessageDao.saveOrUpdate(message);

        // An unbound service makes isConnected false, so the message waits in DelaySend rather
        // than failing.
        if (!(NetUtils.isNetAvailable(context) && isConnected())) {
            DelaySend.getInstance().putMessageInPool(message);
            return;
        }
        long packetId = data.getTraceid();
        PacketCollector collector = null;
        try {
            collector = pconn.CreateAddPacketCollector(packetId);
            Logger.d("send channelmessage : "+data);
            remote.send(data);//发送消息

            Data received = collector.nextResult(20000L);//获取返回结果

            if (received == null) {
                // A timeout also hands the message to DelaySend instead of calling the error
                // listener. Only an exception reports -99.
                DelaySend.getInstance().putMessageInPool(message);
            } else {
                ChannelMessage channelMessage = JSON.parseObject(received.getData(), ChannelMessage.class); //发送回执
                ChannelSender.getChannelSender().fireSuccessListener(message, channelMessage);
            }
        } catch (Exception e) {
            ChannelSender.getChannelSender().fireErrorListener(-99, message);
            e.printStackTrace();
            Logger.e("sendChannelIMMessage Failed to send request or process response:", e);
        } finally {
            if (collector != null) {
                collector.cancel();
            }
        }
    }

}
