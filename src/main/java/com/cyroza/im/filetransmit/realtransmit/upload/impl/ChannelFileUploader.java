/*
 * Binds the shared base uploader to ChannelMessage without adding anything.
 */
package com.cyroza.im.filetransmit.realtransmit.upload.impl;

import com.cyroza.im.model.channebean.ChannelMessage;

public class ChannelFileUploader extends BaseFileUploader<ChannelMessage> {
}
