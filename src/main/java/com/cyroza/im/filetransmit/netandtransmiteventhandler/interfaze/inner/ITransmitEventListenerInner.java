/*
 * Declares one callback for pausing all transfers without changing their existing state.
 */
package com.cyroza.im.filetransmit.netandtransmiteventhandler.interfaze.inner;

public interface ITransmitEventListenerInner {

    /**
     * 暂停所有 不改变既有转态
     *
     */
    void onPauseAllNotChangeState();

}
