/*
 * Adds a state-changing pause of all transfers and a restart of all transfers to the inner
 * listener's pause.
 */
package com.cyroza.im.filetransmit.netandtransmiteventhandler.interfaze.inner;

public interface ITransmitEventListenerOuter extends ITransmitEventListenerInner {

    /**
     * 暂停所有 改变既有转态
     *
     */
    void onPauseAllChangeState();

    void onRestartAll();
}
