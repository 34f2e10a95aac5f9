/*
 * XMessage binding of the shared attachment downloader, with no overrides.
 */
package com.cyroza.im.filetransmit.realtransmit.download.impl;

import com.cyroza.im.model.XMessage;

public class XMsgFileDownloader extends BaseFileDownloader<XMessage> {
}
