package com.cyroza.im;

import com.cyroza.im.data.Data;
import com.cyroza.im.protobuf.Protocol;

/**
 * Service -> client: replies and pushes (Data), raw frames (Protocol).
 */
interface IMAidlCallback {
    void onMessage(in Data data);

    void onProtocol(in Protocol pro);
}
