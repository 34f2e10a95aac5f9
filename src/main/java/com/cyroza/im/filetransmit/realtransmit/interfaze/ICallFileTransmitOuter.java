/*
 * Exposes the single outward file-transfer entry point, an IFileTransmit for message type T,
 * through which the application starts and controls uploads and downloads.
 */
package com.cyroza.im.filetransmit.realtransmit.interfaze;

import com.cyroza.im.model.BaseMsg;

/**
 * 1、下载的时候，应用层肯定是拿到文件消息的消息体才开始下载，因此文件消息对应需要有一个fileDownloadInfo，在这个fileDownloadinfo
 * 中就可以得到文件传送任何你所需要的相关东西；
 * 2、因此来了一个文件消息，需要一个FileDownloadInfo对象存起来。然后调用下载接口
 * 3、上传则同理。文件消息需要一个FileUploadinfo对象，然后调用上传接口
 * 4、用户只需要捕获文件消息包，然后调用相应的，已经开放出来的，上传或者下载接口
 *
 * 此接口下只做“外部调用”的实现类，即逻辑最上领域的任务调用
 */

public interface ICallFileTransmitOuter<T extends BaseMsg> {
    IFileTransmit<T> getFileTransmit();
}
