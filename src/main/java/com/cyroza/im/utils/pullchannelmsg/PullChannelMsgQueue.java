/*
 * Buffers the id ranges a channel still has to pull and works through them one at a time on its
 * own thread. addMsg, synchronized on the queue, cuts the gap between the channel's stored
 * received id and the notified id into groups of at most six, or extends the newest group. run
 * takes each group, skips or trims ids already received, and requests that page through
 * ChannelBusiness. On success it advances the channel's stored received id and hands the messages
 * to the listeners; on failure it puts the group back at the head of the deque.
 */
package com.cyroza.im.utils.pullchannelmsg;

import com.cyroza.im.manager.ChannelBusiness;
import com.cyroza.im.manager.IMManager;
import com.cyroza.im.manager.base.ChannelMuc;
import com.cyroza.im.manager.base.ILoadChannelCallBack;
import com.cyroza.im.manager.base.IMMessageListener;
import com.cyroza.im.model.channebean.ChannelInfo;
import com.cyroza.im.model.channebean.ChannelMessage;
import com.cyroza.im.model.channebean.ChannelMsgNotify;
import com.cyroza.im.utils.Logger;

import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 存放队列数据
 */
public class PullChannelMsgQueue implements Runnable {
    private BlockingDeque<PullChannelMsgGroupBean> blockingDeque;
    private boolean isRun=true;
    private final int ONCE_PULL_SIZE=6;
    private String channelId;
    public PullChannelMsgQueue(String channelId) {
        blockingDeque=new LinkedBlockingDeque<>();
        this.channelId=channelId;
    }

    public synchronized void addMsg(ChannelMsgNotify msgNotify){
        if(blockingDeque.isEmpty()){
            long receivedSeqId = PullMsgUtils.getLastReceivedSeqId(msgNotify.getChannelId());//已接受到的最大id
            // With no known received id, nothing before the notice is fetched; the group holds
            // only the notified id.
            if(receivedSeqId<=0l){
                addNewGroupItem( msgNotify);
            }else {

                //一次6 的分组算法
                long firstId=receivedSeqId+1;
                long lastId=msgNotify.getMsgSeqId();
                // The notified id is already covered by what was received, so no group is queued.
                if(lastId<firstId){
                    Logger.e("channel msg have bean pulled");
                    return;
                }
                // Number of whole groups of six. For example, received 10 and notified 24 give
                // firstId 11 and diff 13/6 = 2, which makes groups 11-16 and 17-22.
                long diff=(lastId-firstId)/(long)ONCE_PULL_SIZE;
                if(diff>0){
                    long lastSeqId = firstId+(long) ONCE_PULL_SIZE-1l;
                    for (long i = 0; i < diff; i++) {
                        long start=firstId+i*(long)ONCE_PULL_SIZE;
                        lastSeqId=start+(long)ONCE_PULL_SIZE-1l;
                        PullChannelMsgGroupBean item = new PullChannelMsgGroupBean(start, lastSeqId,msgNotify.getSendTime());
                        blockingDeque.offerLast(item);
                    }
                    // The remainder after the whole groups: in the example, 22 < 24, so a final
                    // group 23-24 is queued.
                    if(lastSeqId<lastId){
                        PullChannelMsgGroupBean item = new PullChannelMsgGroupBean(lastSeqId+1l, lastId,msgNotify.getSendTime());
                        blockingDeque.offerLast(item);
                    }
                }else {
                    // A gap of six or fewer ids fits in one group; for example, received 10 and
                    // notified 15 give 11-15.
                    PullChannelMsgGroupBean item = new PullChannelMsgGroupBean(firstId, lastId,msgNotify.getSendTime());
                    blockingDeque.offerLast(item);
                }
            }
        }else {
            PullChannelMsgGroupBean msgGroupBean = blockingDeque.peekLast();
            if(msgGroupBean==null){
                return;
            }
            // The newest group absorbs the notice while it has room, with its range now ending at
            // the notified id.
            boolean isSuccess = msgGroupBean.addItem(msgNotify);
            if(!isSuccess){
                //分组满了 重新分组
                long gapStart=msgGroupBean.getLastMsgSeqId()+1l;
                long gapEnd=msgNotify.getMsgSeqId()-1l;
                // Fills the ids skipped between the full group and the notice with groups of up to
                // six. For example, last 16 and notice 30 give 17-22, 23-28 and 29-29. If the
                // notice is 17, gapEnd 16 is below gapStart, so no group is made.
                for (long start = gapStart; start <= gapEnd; start += (long) ONCE_PULL_SIZE) {
                    long end=Math.min(start+(long)ONCE_PULL_SIZE-1l, gapEnd);
                    blockingDeque.offerLast(new PullChannelMsgGroupBean(start, end, msgNotify.getSendTime()));
                }
                // The notified id itself goes in a fresh group after the gap groups.
                addNewGroupItem(msgNotify);
            }
        }
    }

    private void addNewGroupItem(ChannelMsgNotify msgNotify){
        // The empty constructor leaves the first id at 0, so addItem sets both ends of the range
        // to the notified id.
        PullChannelMsgGroupBean item = new PullChannelMsgGroupBean();
        item.addItem(msgNotify);
        blockingDeque.offerLast(item);
    }
    public boolean isEmpty(){
       return blockingDeque.isEmpty();
    }
    public void stop(){
        isRun=false;
    }

    @Override
    public void run() {
        // Set at entry, so run can start again after stop.
        isRun=true;
        while (isRun){
            if(!isRun){
                continue;
            }
            try {
                // Blocks until addMsg or a failed pull offers a group.
                PullChannelMsgGroupBean item= blockingDeque.take();
                long firstMsgSeqId;
                long lastMsgSeqId;
                // Reads the range under the queue's monitor, the same lock addMsg holds while it
                // extends the newest group.
                synchronized (this){
                    firstMsgSeqId = item.getFirstMsgSeqId();
                    lastMsgSeqId = item.getLastMsgSeqId();
                }
                long receivedSeqId = PullMsgUtils.getLastReceivedSeqId(channelId);
                Logger.e("pullChannel： "+channelId+" receivedseqid :"+receivedSeqId+" firstMsgSeqId="+firstMsgSeqId+" lastMsgSeqId="+lastMsgSeqId);
                // The whole range is already held locally, so the group is dropped without a
                // request.
                if(receivedSeqId>=lastMsgSeqId){
                    Logger.e("msg group have been pulled task cancel"+" receivedSeqId="+receivedSeqId+" LastMsgSeqId="+lastMsgSeqId);
                    continue;
                }
                if(receivedSeqId>=firstMsgSeqId){
                    Logger.e("reset msg group firstMsgSeqId"+" receivedSeqId="+receivedSeqId+" firstMsgSeqId="+firstMsgSeqId+" lastMsgSeqId="+lastMsgSeqId);
                    // Trims the ids already received. For example, group 11-16 with received 13
                    // becomes 14-16, and getSize then gives 3.
                    item.setFirstMsgSeqId(receivedSeqId+1l);
                }
                final int queueSize = item.getSize();
                Logger.e("PullChannelMsgQueue queueSize="+queueSize+" lastSeqId="+lastMsgSeqId);

                // Asks for queueSize messages ending at lastMsgSeqId, anchored at the group's last
                // send time.
                ChannelBusiness.getInstance().pullChannelMsgForPage(channelId, item.getLastMsgSendTime(), lastMsgSeqId, queueSize, 0, new ILoadChannelCallBack() {
                    @Override
                    public void onSuccess(List<ChannelMessage> result, boolean needClearChat) {
                        //修改频道存储的接受消息id
                        ChannelInfo channelInfo = ChannelMuc.getInstance().mapChannelList.get(channelId);
                        if(channelInfo!=null){
                            // Moving the stored received id to this range's end lets later groups,
                            // and later addMsg calls, skip ids up to it.
                            channelInfo.setLocalReceiveSeqId(lastMsgSeqId);
                            Logger.e("pullChannel： modify receivedseqid :"+lastMsgSeqId);
                            ChannelMuc.getInstance().mapChannelList.put(channelId,channelInfo);
                        }
                        //fireCallBack
                        if(result!=null){
                            IMMessageListener channelIMMessageListener = ChannelMuc.getInstance().getChannelIMMessageListener(channelId);
                            for (ChannelMessage message :
                                    result) {
                                // Timely messages also reach the timely listener, in addition to
                                // the normal dispatch below.
                                if(message.getIsTimelyMsg()==1){
                                    ChannelMuc.getInstance().fireChannelTimelyMsgListener(message);
                                }
                                // A message whose sender is this client goes to sendOutMessage,
                                // and any other to newMessageComing. Both calls are skipped when
                                // no listener is registered for the channel.
                                if(message.getFromUid()==IMManager.getManager().getIMUid()){
                                    //自己发
                                    if(channelIMMessageListener!=null){
                                        channelIMMessageListener.sendOutMessage(0,message);
                                    }
                                }else {
                                    if(channelIMMessageListener!=null){
                                        channelIMMessageListener.newMessageComing(0,message);
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // Putting the group back at the head means it is retried before any later
                        // group, keeping its trimmed first id.
                        blockingDeque.offerFirst(item);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        System.out.println("stop");
        isRun=false;
    }
}
