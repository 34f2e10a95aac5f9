/*
 * Consumes a queue fed by the Netty receiver: run blocks on the queue, maps each frame's command
 * to a parse of its protobuf body, and passes the resulting Data to ReceiveProtoMsgCallback on
 * this same thread. stop ends the loop by clearing the flag and queueing a dummy frame that wakes
 * the blocked take.
 */
package com.cyroza.im.filetransmit.realtransmit.protodatahandler;

import com.cyroza.im.data.Data;
import com.cyroza.im.filetransmit.realtransmit.pb.FileProtocol;
import com.cyroza.im.filetransmit.realtransmit.pb.FileUpload;
import com.cyroza.im.utils.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 消息处理器
 */
public class IMFileProtocolProcessor implements Runnable {
    private BlockingQueue<FileProtocol> list = new LinkedBlockingQueue<>();
    private boolean run = false;

    /**
     * 负责将解包后数据 向上抛
     */
    ReceiveProtoMsgCallback receiveProtoMsgCallback;
    public IMFileProtocolProcessor(ReceiveProtoMsgCallback receiveProtoMsgCallback){
        this.receiveProtoMsgCallback = receiveProtoMsgCallback;
    }

    @Override
    public void run() {
        run = true;
        while (run) {
            if (!run) continue;
            try {
                FileProtocol msg = list.take();
                // Re-checked after take returns, so that once stop has run, the frame taken
                // (normally stop's wake-up entry) is not dispatched.
                if (!run) continue;
                // 具体消息业务处理
                short cmd = msg.command;
                // 结果非零时把服务端错误打印出来，日志都包含traceId
                if(msg.getResult()!=0){
                    //服务端错误
                    Logger.eToServer("command:"+(int) cmd+" result:"+(int) msg.getResult()+" traceid:"+msg.getTraceId());
                }
                Data appSenData = null;
                // Only the four commands below produce Data; any other leaves it null and the
                // frame is dropped. A body that fails to parse throws, the catch logs it, and the
                // loop goes on to the next frame.
                switch (cmd) {
                    case 4097:
                        appSenData = IMFileUnPacketFactory.uploadQueryResult(msg, FileUpload.UploadQueryResult.parseFrom(msg.body));//包含文件信息
                        break;
                    case 4099:
                        appSenData = IMFileUnPacketFactory.uploadResult(msg, FileUpload.UploadFileResult.parseFrom(msg.body));//包含文件信息
                        break;
                    case 4101:
                        appSenData = IMFileUnPacketFactory.downloadQueryResult(msg, FileUpload.DownloadQueryResult.parseFrom(msg.body));
                        break;
                    case 4103:
                        appSenData = IMFileUnPacketFactory.downloadResult(msg, FileUpload.DownloadFileResult.parseFrom(msg.body));
                        break;
                    default:
                        break;
                }
                /**
                 *  回调数据，只处理正常的数据包，未知的命令不处理
                 */
                if(appSenData != null){

                    receiveProtoMsgCallback.onReceive(appSenData);
                }
            } catch (Exception e) {
                Logger.e("IMFileProcessor ", e);
                e.printStackTrace();
            }
        }
        run = false;
    }

    /**
     * 队列无界，会不断增加数据 关注OOM
     * @param fileProtocol 文件传输协议
     */
    public void add(FileProtocol fileProtocol) {
        list.add(fileProtocol);
    }


    public void stop() {
        run = false;
        // The empty frame only unblocks take; it is skipped if run is already false when it is
        // taken.
        list.add(new FileProtocol());
    }

}
