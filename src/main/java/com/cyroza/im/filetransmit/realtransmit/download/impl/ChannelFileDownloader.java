/*
 * Channel-message binding of the shared attachment downloader, with no overrides.
 */
package com.cyroza.im.filetransmit.realtransmit.download.impl;

import com.cyroza.im.model.channebean.ChannelMessage;

public class ChannelFileDownloader extends BaseFileDownloader<ChannelMessage> {
}
