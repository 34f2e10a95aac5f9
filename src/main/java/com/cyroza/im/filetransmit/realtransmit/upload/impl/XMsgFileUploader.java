/*
 * Binds the shared base uploader to XMessage; type filtering is done by XMsgFileUploaderInstance.
 */
package com.cyroza.im.filetransmit.realtransmit.upload.impl;

import com.cyroza.im.model.XMessage;

public class XMsgFileUploader extends BaseFileUploader<XMessage> {
}
