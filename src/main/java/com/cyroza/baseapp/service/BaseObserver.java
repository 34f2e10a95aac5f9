/*
 * Bridges RxJava Observer callbacks for responses wrapped as CommonInfoRsp<BaseInfoRsp<S>> to an
 * IResponseListener. Any stream error is reported as a readable message from RxExceptionUtil, with
 * an empty error code.
 */
package com.cyroza.baseapp.service;

import com.cyroza.baseapp.entity.BaseInfoRsp;
import com.cyroza.baseapp.entity.CommonInfoRsp;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * <p/>
 * 功能说明 Observer观察者模式
 */

public class BaseObserver<S> implements Observer<CommonInfoRsp<BaseInfoRsp<S>>> {
    /**
     * Must be non-null, because onError calls it without a check.
     */
    private IResponseListener<S> listener;

    public BaseObserver(IResponseListener<S> resp) {
        this.listener = resp;
    }

    @Override
    public void onError(Throwable t) {
        listener.onError("", RxExceptionUtil.exceptionHandler(t));
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onNext(CommonInfoRsp<BaseInfoRsp<S>> tCommonInfoRsp) {
    }

    @Override
    public void onSubscribe(Disposable d) {

    }
}
