/*
 * Serves as the single entry point for message file transfers, held as an enum singleton. It
 * routes each call to one of two managers by the message's runtime class: XMessage goes to the
 * XMessage manager and ChannelMessage to the channel manager. Any other BaseMsg subtype, or null,
 * is dropped without a call or an error. Listener registration is split by message kind and by
 * direction. Download state lookups and the mobile-network permission are shared by both kinds, so
 * they go to the DownloadInstance and NetAndTransmitStateManagerInstance singletons.
 */
package com.cyroza.im.filetransmit;

import com.cyroza.im.filetransmit.interfaze.IFileTransmitManager;
import com.cyroza.im.filetransmit.interfaze.IFileTransmitStateCallBack;
import com.cyroza.im.filetransmit.manager.ChannelFileTransmitManager;
import com.cyroza.im.filetransmit.manager.XMsgFileTransmitManager;
import com.cyroza.im.filetransmit.netandtransmiteventhandler.NetAndTransmitStateManagerInstance;
import com.cyroza.im.filetransmit.realtransmit.download.impl.tools.DownloadInstance;
import com.cyroza.im.model.BaseMsg;
import com.cyroza.im.model.XMessage;
import com.cyroza.im.model.channebean.ChannelMessage;

import java.util.ArrayList;
import java.util.List;

public enum FileTransmitManagerInstance implements IFileTransmitManager{
    INSTANCE;

    /**
     * Both managers are created when the enum constant is initialised, so they exist before init
     * runs, and init then sets each of them up in turn.
     */
    private XMsgFileTransmitManager xMsgFileTransmitManager = new XMsgFileTransmitManager();
    private ChannelFileTransmitManager channelFileTransmitManager = new ChannelFileTransmitManager();

    @Override
    public void init() {
        xMsgFileTransmitManager.init();
        channelFileTransmitManager.init();
    }

    /**
     * Registration is forwarded only to the XMessage manager's download side, so the channel
     * manager never receives this listener.
     */
    @Override
    public void registerXMessageFileDownloadListener(IFileTransmitStateCallBack<XMessage> fileTransmitStateCallBack) {
        xMsgFileTransmitManager.registerFileDownloadListener(fileTransmitStateCallBack);
    }

    @Override
    public void unRegisterXMessageFileDownloadListener(IFileTransmitStateCallBack<XMessage> fileTransmitStateCallBack) {
        xMsgFileTransmitManager.unRegisterFileDownloadListener(fileTransmitStateCallBack);
    }

    @Override
    public void registerXMessageFileUploadListener(IFileTransmitStateCallBack<XMessage> fileTransmitStateCallBack) {
        xMsgFileTransmitManager.registerFileUploadListener(fileTransmitStateCallBack);
    }

    @Override
    public void unRegisterXMessageFileUploadListener(IFileTransmitStateCallBack<XMessage> fileTransmitStateCallBack) {
        xMsgFileTransmitManager.unRegisterFileUploadListener(fileTransmitStateCallBack);
    }

    @Override
    public void registerChannelMessageFileDownloadListener(IFileTransmitStateCallBack<ChannelMessage> fileTransmitStateCallBack) {
        channelFileTransmitManager.registerFileDownloadListener(fileTransmitStateCallBack);
    }

    @Override
    public void unRegisterChannelMessageFileDownloadListener(IFileTransmitStateCallBack<ChannelMessage> fileTransmitStateCallBack) {
        channelFileTransmitManager.unRegisterFileDownloadListener(fileTransmitStateCallBack);
    }

    @Override
    public void registerChannelMessageFileUploadListener(IFileTransmitStateCallBack<ChannelMessage> fileTransmitStateCallBack) {
        channelFileTransmitManager.registerFileUploadListener(fileTransmitStateCallBack);
    }

    @Override
    public void unRegisterChannelMessageFileUploadListener(IFileTransmitStateCallBack<ChannelMessage> fileTransmitStateCallBack) {
        channelFileTransmitManager.unRegisterFileUploadListener(fileTransmitStateCallBack);
    }

    @Override
    public void uploadFile(BaseMsg baseMsg) {
        // instanceof is false for null, so a null message falls through both branches and nothing
        // happens.
        if(baseMsg instanceof XMessage) {
            xMsgFileTransmitManager.uploadFile((XMessage) baseMsg);
        } else if(baseMsg instanceof ChannelMessage) {
            channelFileTransmitManager.uploadFile((ChannelMessage) baseMsg);
        }
    }

    @Override
    public void uploadXMessageList(List<XMessage> xMessageList) {
        // Unlike uploadFile(List), this passes the list straight through with no null or empty
        // check, so how those cases behave is up to the manager.
        xMsgFileTransmitManager.uploadFile(xMessageList);
    }

    @Override
    public void uploadChannelMessageList(List<ChannelMessage> channelMessageList) {
        channelFileTransmitManager.uploadFile(channelMessageList);
    }

    @Override
    public void uploadFile(List<BaseMsg> msgList) {
        // Null or empty input returns before any work, so neither manager is called.
        if(msgList == null || msgList.isEmpty()) {
            return;
        }

        // The lists are created only when needed, so a kind with no messages causes no call to its
        // manager. For example, a mixed list of 3 XMessage and 2 ChannelMessage gives each manager
        // one batch call, with 3 and 2 items in input order.
        List<XMessage> xMessageList = null;
        List<ChannelMessage> channelMessageList = null;
        for(BaseMsg msg : msgList) {
            if(msg instanceof XMessage) {
                if(xMessageList == null) {
                    xMessageList = new ArrayList<>();
                }
                xMessageList.add((XMessage) msg);
            } else if(msg instanceof ChannelMessage) {
                if(channelMessageList == null) {
                    channelMessageList = new ArrayList<>();
                }
                channelMessageList.add((ChannelMessage) msg);
            }
        }
        // The XMessage batch is handed over before the channel batch, and elements of any other
        // BaseMsg subtype were already dropped in the loop above.
        if(xMessageList != null && !xMessageList.isEmpty()) {
            xMsgFileTransmitManager.uploadFile(xMessageList);
        }
        if(channelMessageList != null && !channelMessageList.isEmpty()) {
            channelFileTransmitManager.uploadFile(channelMessageList);
        }
    }

    /**
     * Pause, restart and cancel, for both uploads and downloads, use the same type dispatch, so a
     * message of another type gets no call.
     */
    @Override
    public void pauseUploadFile(BaseMsg baseMsg) {
        if(baseMsg instanceof XMessage) {
            xMsgFileTransmitManager.pauseUploadFile((XMessage) baseMsg);
        } else if(baseMsg instanceof ChannelMessage) {
            channelFileTransmitManager.pauseUploadFile((ChannelMessage) baseMsg);
        }
    }

    @Override
    public void restartUploadFile(BaseMsg baseMsg) {
        if(baseMsg instanceof XMessage) {
            xMsgFileTransmitManager.restartUploadFile((XMessage) baseMsg);
        } else if(baseMsg instanceof ChannelMessage) {
            channelFileTransmitManager.restartUploadFile((ChannelMessage) baseMsg);
        }
    }

    @Override
    public void cancelUploadFile(BaseMsg baseMsg) {
        if(baseMsg instanceof XMessage) {
            xMsgFileTransmitManager.cancelUploadFile((XMessage) baseMsg);
        } else if(baseMsg instanceof ChannelMessage) {
            channelFileTransmitManager.cancelUploadFile((ChannelMessage) baseMsg);
        }
    }

    @Override
    public void downloadFile(BaseMsg baseMsg) {
        if(baseMsg instanceof XMessage) {
            xMsgFileTransmitManager.downloadFile((XMessage) baseMsg);
        } else if(baseMsg instanceof ChannelMessage) {
            channelFileTransmitManager.downloadFile((ChannelMessage) baseMsg);
        }
    }

    @Override
    public void pauseDownloadFile(BaseMsg baseMsg) {
        if(baseMsg instanceof XMessage) {
            xMsgFileTransmitManager.pauseDownloadFile((XMessage) baseMsg);
        } else if(baseMsg instanceof ChannelMessage) {
            channelFileTransmitManager.pauseDownloadFile((ChannelMessage) baseMsg);
        }
    }

    @Override
    public void restartDownloadFile(BaseMsg baseMsg) {
        if(baseMsg instanceof XMessage) {
            xMsgFileTransmitManager.restartDownloadFile((XMessage) baseMsg);
        } else if(baseMsg instanceof ChannelMessage) {
            channelFileTransmitManager.restartDownloadFile((ChannelMessage) baseMsg);
        }
    }

    @Override
    public void cancelDownloadFile(BaseMsg baseMsg) {
        if(baseMsg instanceof XMessage) {
            xMsgFileTransmitManager.cancelDownloadFile((XMessage) baseMsg);
        } else if(baseMsg instanceof ChannelMessage) {
            channelFileTransmitManager.cancelDownloadFile((ChannelMessage) baseMsg);
        }
    }

    @Override
    public int getDownLoadFileState(String localPath) {
        // The state is looked up by local file path rather than by message, so it answers the same
        // way for both message kinds and returns DownloadInstance's value unchanged.
        return DownloadInstance.INSTANCE.getDownLoadFileState(localPath);
    }

    @Override
    public void setTransmitAllowedInMobileNet(boolean allowed) {
        // The mobile-network flag is not stored here but in NetAndTransmitStateManagerInstance, so
        // one setting covers both managers.
        NetAndTransmitStateManagerInstance.INSTANCE.onSetTransmit(allowed);
    }

    @Override
    public boolean isTransmitAllowedInMobileNet() {
        return NetAndTransmitStateManagerInstance.INSTANCE.isTransmitPermitInMobileNet();
    }
}
