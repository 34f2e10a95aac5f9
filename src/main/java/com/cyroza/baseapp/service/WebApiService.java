/*
 * Builds the app's signed API requests, sends them, and passes the results back through listener
 * callbacks. Each public request method fills a CommonInfoReq subclass in the same order. First,
 * assembleCommonReqData stamps the version, request time, device id and stored ticket. Next, the
 * method sets a business method name, wraps its parameters in a wrapper and proxy pair, replaces
 * imei with SystemUtils.getUUID() and calls assembleSign. Then buildRequestBody flattens the
 * request into a string map for the matching ApiService call, whose result is observed on the
 * Android main thread and routed to the listener. The ticket stored by setTicket is shared state
 * copied into every later request, and checkUpdate then blanks it.
 */
package com.cyroza.baseapp.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyroza.baseapp.entity.BaseInfoRsp;
import com.cyroza.baseapp.entity.BillMsgListInfo;
import com.cyroza.baseapp.entity.CheckUpdateInfo;
import com.cyroza.baseapp.entity.CommonInfoReq;
import com.cyroza.baseapp.entity.CommonInfoRsp;
import com.cyroza.baseapp.entity.DaiAnOrderInfo;
import com.cyroza.baseapp.entity.DaiAnOrderKDInfo;
import com.cyroza.baseapp.entity.DaiAnOrderStatusInfo;
import com.cyroza.baseapp.entity.DaiAnSearchInfo;
import com.cyroza.baseapp.entity.DaiAnStoreNumInfo;
import com.cyroza.baseapp.entity.IMTokenInfo;
import com.cyroza.baseapp.entity.IssueSolutionInfo;
import com.cyroza.baseapp.entity.OnlineCustomerInfo;
import com.cyroza.baseapp.entity.PushMsgInfo;
import com.cyroza.baseapp.entity.ReportDataDicInfo;
import com.cyroza.baseapp.entity.ReportListInfo;
import com.cyroza.utils.CommonUtils;
import com.cyroza.utils.GsonUtil;
import com.cyroza.utils.SystemUtil;
import com.orhanobut.logger.Logger;
import com.bradania.library.develop.utils.main.AppUtils;
import com.bradania.library.develop.utils.main.SystemUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements IWebApiService with one request-building method per endpoint; apart from the ticket,
 * the instance keeps no per-call state between requests.
 */
public class WebApiService implements IWebApiService {


    /**
     * Application context taken from the constructor argument, used for the version name and
     * device id lookups in assembleCommonReqData.
     */
    public Context context;
    /**
     * Endpoint interface obtained once from the RetrofitManager singleton in the constructor;
     * every request method sends through it.
     */
    private ApiService mApiService;
    /**
     * Pattern for req_time: date and time joined by an underscore, nineteen characters long, in
     * the device's default time zone.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
    /**
     * Session ticket, null until setTicket is called; while it is null or empty, buildRequestBody
     * leaves the ticket key out of the request.
     */
    private String mTicket;

    /**
     * Calls getApplicationContext on the argument, so a null argument throws here, and the stored
     * context is the application one rather than the passed component.
     */
    public WebApiService(Context t) {
        this.context = t.getApplicationContext();
        this.mApiService = RetrofitManager.getInstance().getService(ApiService.class);
    }

    /**
     * Affects only requests built after this call, because assembleCommonReqData reads mTicket at
     * build time.
     */
    @Override
    public void setTicket(String mTicket) {
        this.mTicket = mTicket;
    }

    /**
     * Flattens a prepared request into the form fields the ApiService calls take. Values are put
     * as they are, so a null field becomes a null map value. biz_param carries the per-endpoint
     * parameters as the JSON of the nested param object.
     */
    private Map<String, String> buildRequestBody(CommonInfoReq request) {
        Map<String, String> stringMap = new HashMap<String, String>();
        stringMap.put("app_key", request.appKey);
        stringMap.put("access_token", request.accessToken);
        stringMap.put("format", request.format);
        stringMap.put("imei_code", request.imei);
        stringMap.put("biz_method", request.method);
        // request.param must be fully filled before this call, since the JSON string is fixed here
        // and later changes to the object are not reflected.
        stringMap.put("biz_param", GsonUtil.objectToJson(request.param));
        stringMap.put("sign", request.sign);
        stringMap.put("req_time", request.timestamp);
        // A null or empty ticket leaves the key out entirely; for example, checkUpdate sets its
        // ticket to empty, so its body has no ticket field, while the other calls send the stored
        // one.
        if (!TextUtils.isEmpty(request.ticket)) {
            stringMap.put("ticket", request.ticket);
        }
        stringMap.put("version", request.version);
        // credentials are left out of the log
        Map<String, String> logMap = new HashMap<String, String>(stringMap);
        logMap.remove("access_token");
        logMap.remove("sign");
        logMap.remove("ticket");
        // Logged at error level through Logger, once per request built.
        Logger.e("入参-> " + logMap.toString());
        return stringMap;
    }

    /**
     * Stamps the fields every request shares and must run before the endpoint-specific fields are
     * set. Callers then overwrite imei (every caller) and ticket (checkUpdate). The timestamp
     * records when the request was built.
     */
    private void assembleCommonReqData(CommonInfoReq reqEntity) {
        reqEntity.version = CommonUtils.getVersionName(context);
        reqEntity.timestamp = mSimpleDateFormat.format(new Date(System.currentTimeMillis()));
        reqEntity.imei = SystemUtil.getDeviceID(context);
        reqEntity.ticket = mTicket;
    }

    /**
     * Sends DAIAN_ORDER_QUERY with the caller's request object placed unchanged under
     * APP_DAIAN_ORDER_QUERY_PARAM; the listener receives the whole response object through
     * MyObserverOK.
     */
    @Override
    public void getDaiAnCodeInfo(DaiAnOrderInfo.Request request, IResponseListener<DaiAnOrderInfo.DaiAnOrderInfoRsp> listener) {
        DaiAnOrderInfo.ReportDataDicInfoReq reportDataDicInfoReq = new DaiAnOrderInfo.ReportDataDicInfoReq();

        assembleCommonReqData(reportDataDicInfoReq);
        reportDataDicInfoReq.method = "DAIAN_ORDER_QUERY";
        // Both the wrapper and the inner proxy must exist before the parameter is assigned, or
        // that assignment would dereference null.
        reportDataDicInfoReq.param = new DaiAnOrderInfo.RequestProxyImplWrapper();
        reportDataDicInfoReq.param.request = new DaiAnOrderInfo.RequestProxyImpl();
        // Overrides the device id set by assembleCommonReqData, so imei_code carries this UUID
        // value instead.
        reportDataDicInfoReq.imei = SystemUtils.getUUID();
        reportDataDicInfoReq.param.request.APP_DAIAN_ORDER_QUERY_PARAM = request;
        // Called after every field is set, as the last step before buildRequestBody reads the
        // request, including its sign field.
        reportDataDicInfoReq.assembleSign();
        // The result is delivered on the Android main thread; emitted values go to MyObserverOK
        // and a failed call goes to MyObserverError.
        mApiService.getDaiAnOrderInfo(buildRequestBody(reportDataDicInfoReq))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserverOK(listener), new MyObserverError(listener));
    }


    /**
     * Queries APP_ORDER_STATUS_NUM_QUERY for one login name, building the Request here rather than
     * taking one from the caller.
     */
    @Override
    public void getDaiAnSuppCode(String loginName, IResponseListener<DaiAnStoreNumInfo.DaiAnStoreNumInfoRsp> listener) {
        DaiAnStoreNumInfo.ReportDataDicInfoReq reportDataDicInfoReq = new DaiAnStoreNumInfo.ReportDataDicInfoReq();


        assembleCommonReqData(reportDataDicInfoReq);
        reportDataDicInfoReq.method = "APP_ORDER_STATUS_NUM_QUERY";
        reportDataDicInfoReq.param = new DaiAnStoreNumInfo.RequestProxyImplWrapper();
        reportDataDicInfoReq.param.request = new DaiAnStoreNumInfo.RequestProxyImpl();
        reportDataDicInfoReq.imei = SystemUtils.getUUID();

        DaiAnStoreNumInfo.Request request = new DaiAnStoreNumInfo.Request();
        request.loginName = loginName;


        reportDataDicInfoReq.param.request.APP_REQUEST_PARAM = request;
        reportDataDicInfoReq.assembleSign();
        mApiService.getDaiAnStoreNumInfo(buildRequestBody(reportDataDicInfoReq))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserverOK(listener), new MyObserverError(listener));
    }

    /**
     * Sends DAIAN_STORE_LISTEN_MESSAGE_QUERY with pageNo and loginName copied as given, with no
     * validation or conversion.
     */
    @Override
    public void getPushMsg(String pageNo, String loginName, IResponseListener<PushMsgInfo.PushMsgInfoRsp> listener) {
        PushMsgInfo.PushMsgInfoReq pushMsgInfoReq = new PushMsgInfo.PushMsgInfoReq();


        assembleCommonReqData(pushMsgInfoReq);
        pushMsgInfoReq.method = "DAIAN_STORE_LISTEN_MESSAGE_QUERY";
        pushMsgInfoReq.param = new PushMsgInfo.RequestProxyImplWrapper();
        pushMsgInfoReq.param.request = new PushMsgInfo.RequestProxyImpl();
        pushMsgInfoReq.imei = SystemUtils.getUUID();

        PushMsgInfo.Request request = new PushMsgInfo.Request();
        request.pageNo = pageNo;
        request.loginName = loginName;

        pushMsgInfoReq.param.request.DAIAN_STORE_LISTEN_MESSAGE_QUERY_PARAM = request;
        pushMsgInfoReq.assembleSign();
        mApiService.getPushMsg(buildRequestBody(pushMsgInfoReq))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserverOK(listener), new MyObserverError(listener));
    }


    /**
     * Same flow for APP_BILL_MESSAGE_QUERY; unlike getPushMsg, the parameters carry only a page
     * number and no login name.
     */
    @Override
    public void getBillMsg(String pageNo, IResponseListener<BillMsgListInfo.BillMsgListInfoRsp> listener) {
        BillMsgListInfo.BillMsgListInfoReq billMsgListInfoReq = new BillMsgListInfo.BillMsgListInfoReq();

        assembleCommonReqData(billMsgListInfoReq);
        billMsgListInfoReq.method = "APP_BILL_MESSAGE_QUERY";
        billMsgListInfoReq.param = new BillMsgListInfo.RequestProxyImplWrapper();
        billMsgListInfoReq.param.request = new BillMsgListInfo.RequestProxyImpl();
        billMsgListInfoReq.imei = SystemUtils.getUUID();

        BillMsgListInfo.Request request = new BillMsgListInfo.Request();
        request.pageNo = pageNo;

        billMsgListInfoReq.param.request.BILL_MESSAGE_QUERY_PARAM = request;
        billMsgListInfoReq.assembleSign();
        mApiService.getBillMsg(buildRequestBody(billMsgListInfoReq))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserverOK(listener), new MyObserverError(listener));
    }

    /**
     * Sends APP_DAIAN_ORDER_STATUS_EXECUTE with the caller's request. Here the parameter is
     * assigned before the imei override, and the order between the two does not matter because
     * both come before assembleSign.
     */
    @Override
    public void orderStatusExecute(DaiAnOrderStatusInfo.Request request, final IResponseListener<DaiAnOrderStatusInfo.ResponseDataDicInfo> listener) {


        DaiAnOrderStatusInfo.RequestDataDicInfo reportListInfoReq = new DaiAnOrderStatusInfo.RequestDataDicInfo();
        assembleCommonReqData(reportListInfoReq);
        reportListInfoReq.method = "APP_DAIAN_ORDER_STATUS_EXECUTE";
        reportListInfoReq.param = new DaiAnOrderStatusInfo.RequestProxyImplWrapper();
        reportListInfoReq.param.request = new DaiAnOrderStatusInfo.RequestProxyImpl();
        reportListInfoReq.param.request.APP_DAIAN_ORDER_STATUS_EXECUTE_PARAM = request;
        reportListInfoReq.imei = SystemUtils.getUUID();
        reportListInfoReq.assembleSign();
        mApiService.orderStatusExecute(buildRequestBody(reportListInfoReq))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserverOK(listener), new MyObserverError(listener));
    }

    @Override
    public void getDaiAnSearchInfoRsp(DaiAnSearchInfo.Request request, IResponseListener<DaiAnSearchInfo.DaiAnSearchInfoRsp> listener) {

    }

    /**
     * Sends APP_LOGISTICS_COMPARE_QUERY with the caller's request under APP_REQUEST_CODE_PARAM;
     * otherwise built exactly like orderStatusExecute.
     */
    @Override
    public void getKdInfo(DaiAnOrderKDInfo.Request request, IResponseListener<DaiAnOrderKDInfo.ResponseDataDicInfo> listener) {
        DaiAnOrderKDInfo.RequestDataDicInfo reportListInfoReq = new DaiAnOrderKDInfo.RequestDataDicInfo();
        assembleCommonReqData(reportListInfoReq);
        reportListInfoReq.method = "APP_LOGISTICS_COMPARE_QUERY";
        reportListInfoReq.param = new DaiAnOrderKDInfo.RequestProxyImplWrapper();
        reportListInfoReq.param.request = new DaiAnOrderKDInfo.RequestProxyImpl();
        reportListInfoReq.param.request.APP_REQUEST_CODE_PARAM = request;
        reportListInfoReq.imei = SystemUtils.getUUID();
        reportListInfoReq.assembleSign();
        mApiService.getKdInfo(buildRequestBody(reportListInfoReq))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserverOK(listener), new MyObserverError(listener));

    }

    /**
     * Asks APP_APK_UPDATE about the installed build, filling the version name, version code, app
     * type and device id from AppUtils rather than from caller arguments.
     */
    @Override
    public void checkUpdate(IResponseListener<CheckUpdateInfo.ReportDataInfoRsp> listener) {
        CheckUpdateInfo.ReportDataDicInfoReq reportListInfoReq = new CheckUpdateInfo.ReportDataDicInfoReq();
        assembleCommonReqData(reportListInfoReq);
        reportListInfoReq.method = "APP_APK_UPDATE";
        reportListInfoReq.param = new CheckUpdateInfo.RequestProxyImplWrapper();
        reportListInfoReq.param.request = new CheckUpdateInfo.RequestProxyImpl();
        reportListInfoReq.imei = SystemUtils.getUUID();
        CheckUpdateInfo.Request request = new CheckUpdateInfo.Request();
        request.appVersion = AppUtils.getAppVersionName();
        // Concatenating an empty string turns the version code into text; for example, 42 becomes
        // "42".
        request.appVersionCode = AppUtils.getAppVersionCode() + "";
        request.appType = AppUtils.getAppType();
        request.appDeviceId = AppUtils.getDeviceId();

        reportListInfoReq.param.request.APP_APK_UPDATE_PARAM = request;
        // Blanks the ticket copied by assembleCommonReqData, so buildRequestBody omits the ticket
        // key for this call even when a ticket is stored.
        reportListInfoReq.ticket = "";
        reportListInfoReq.assembleSign();
        mApiService.checkUpdate(buildRequestBody(reportListInfoReq))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserverOK(listener), new MyObserverError(listener));
    }


    /**
     * Sends REPORT_RESIDUAL; the six filter and paging arguments are copied straight into the
     * Request, all as strings, with no defaults for null.
     */
    @Override
    public void getReportList(String type, String name, String regionCode, String categoryCode, String pageIndex, String pageSize, IResponseListener<ReportListInfo.ReportListInfoRsp> listener) {

        ReportListInfo.ReportListInfoReq reportListInfoReq = new ReportListInfo.ReportListInfoReq();
        assembleCommonReqData(reportListInfoReq);
        reportListInfoReq.method = "REPORT_RESIDUAL";
        reportListInfoReq.param = new ReportListInfo.RequestProxyImplWrapper();
        reportListInfoReq.param.request = new ReportListInfo.RequestProxyImpl();
        reportListInfoReq.imei = SystemUtils.getUUID();
        ReportListInfo.Request request = new ReportListInfo.Request();
        request.categoryCode = categoryCode;
        request.type = type;
        request.name = name;
        request.pageIndex = pageIndex;
        request.pageSize = pageSize;
        request.regionCode = regionCode;


        reportListInfoReq.param.request.RESIDUAL_PARAM = request;
        reportListInfoReq.assembleSign();
        mApiService.getReportDataList(buildRequestBody(reportListInfoReq))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserverOK(listener), new MyObserverError(listener));
    }


    /**
     * Sends REPORT_MAIN_REGION with a freshly constructed Request that is given no values, so
     * biz_param holds the wrapper structure around an unset parameter object.
     */
    @Override
    public void getReportDataDicList(IResponseListener<ReportDataDicInfo.ReportDataDicInfoRsp> listener) {
        ReportDataDicInfo.ReportDataDicInfoReq reportDataDicInfoReq = new ReportDataDicInfo.ReportDataDicInfoReq();


        assembleCommonReqData(reportDataDicInfoReq);
        reportDataDicInfoReq.method = "REPORT_MAIN_REGION";
        reportDataDicInfoReq.param = new ReportDataDicInfo.RequestProxyImplWrapper();
        reportDataDicInfoReq.param.request = new ReportDataDicInfo.RequestProxyImpl();
        reportDataDicInfoReq.imei = SystemUtils.getUUID();

        ReportDataDicInfo.Request request = new ReportDataDicInfo.Request();

        reportDataDicInfoReq.param.request.MAIN_REGION_PARAM = request;
        reportDataDicInfoReq.assembleSign();
        mApiService.getReportDataDic(buildRequestBody(reportDataDicInfoReq))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserverOK(listener), new MyObserverError(listener));
    }

    /**
     * Sends APP_QUESTION_QUERY; the int paging arguments become strings through String.valueOf, so
     * pageNo 1 and pageSize 20 are sent as "1" and "20".
     */
    @Override
    public void getIssueList(int pageNo, int pageSize, IResponseListener<IssueSolutionInfo.IssueSolutionInfoRsp> listener) {
        IssueSolutionInfo.IssueSolutionInfoReq reportDataDicInfoReq = new IssueSolutionInfo.IssueSolutionInfoReq();


        assembleCommonReqData(reportDataDicInfoReq);
        reportDataDicInfoReq.method = "APP_QUESTION_QUERY";
        reportDataDicInfoReq.param = new IssueSolutionInfo.RequestProxyImplWrapper();
        reportDataDicInfoReq.param.request = new IssueSolutionInfo.RequestProxyImpl();
        reportDataDicInfoReq.imei = SystemUtils.getUUID();

        IssueSolutionInfo.Request request = new IssueSolutionInfo.Request();

        request.pageNo = String.valueOf(pageNo);
        request.pageSize = String.valueOf(pageSize);

        reportDataDicInfoReq.param.request.QUESTION_QUERY_PARAM = request;
        reportDataDicInfoReq.assembleSign();
        mApiService.getIssueList(buildRequestBody(reportDataDicInfoReq))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserverOK(listener), new MyObserverError(listener));

    }

    /**
     * Sends APP_GET_IM_TOKEN for one user id; the listener gets the response object exactly as it
     * is emitted.
     */
    @Override
    public void refreshToken(String userId, IResponseListener<IMTokenInfo.IMTokenInfoRsp> listener) {
        IMTokenInfo.IMTokenInfoReq reportDataDicInfoReq = new IMTokenInfo.IMTokenInfoReq();


        assembleCommonReqData(reportDataDicInfoReq);
        reportDataDicInfoReq.method = "APP_GET_IM_TOKEN";
        reportDataDicInfoReq.param = new IMTokenInfo.RequestProxyImplWrapper();
        reportDataDicInfoReq.param.request = new IMTokenInfo.RequestProxyImpl();
        reportDataDicInfoReq.imei = SystemUtils.getUUID();

        IMTokenInfo.Request request = new IMTokenInfo.Request();

        request.userId = userId;

        reportDataDicInfoReq.param.request.IM_TOKEN_PARAM = request;
        reportDataDicInfoReq.assembleSign();
        mApiService.refreshImToken(buildRequestBody(reportDataDicInfoReq))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserverOK(listener), new MyObserverError(listener));

    }

    /**
     * Sends APP_GET_CUSTOM_SERVICE for one user id, built the same way as refreshToken.
     */
    @Override
    public void getOnlineCustomer(String userId, IResponseListener<OnlineCustomerInfo.OnlineCustomerInfoRsp> listener) {
        OnlineCustomerInfo.OnlineCustomerInfoReq reportDataDicInfoReq = new OnlineCustomerInfo.OnlineCustomerInfoReq();


        assembleCommonReqData(reportDataDicInfoReq);
        reportDataDicInfoReq.method = "APP_GET_CUSTOM_SERVICE";
        reportDataDicInfoReq.param = new OnlineCustomerInfo.RequestProxyImplWrapper();
        reportDataDicInfoReq.param.request = new OnlineCustomerInfo.RequestProxyImpl();
        reportDataDicInfoReq.imei = SystemUtils.getUUID();

        OnlineCustomerInfo.Request request = new OnlineCustomerInfo.Request();

        request.userId = userId;

        reportDataDicInfoReq.param.request.CUSTOM_SERVICE_PARAM = request;
        reportDataDicInfoReq.assembleSign();
        mApiService.getOnlineCustomer(buildRequestBody(reportDataDicInfoReq))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserverOK(listener), new MyObserverError(listener));

    }

    /**
     * Success consumer used by every request method. The raw listener type lets one class serve
     * all response types, and the value is passed to onSuccess without unwrapping. Any status
     * carried inside the response body is left for the listener to check.
     */
    static class MyObserverOK<T> implements Consumer<T> {
        public IResponseListener mResponseListener;

        public MyObserverOK(IResponseListener listener) {
            this.mResponseListener = listener;
        }

        @Override
        public void accept(T commonInfoRsp) throws Exception {
            // With a null listener the result is dropped without any callback.
            if (mResponseListener != null) {
                mResponseListener.onSuccess(commonInfoRsp);
            }
        }
    }


    static class BaseObserverOK<T> implements Consumer<CommonInfoRsp<BaseInfoRsp<T>>> {
        public IResponseListener<T> mResponseListener;

        public BaseObserverOK(IResponseListener<T> listener) {
            this.mResponseListener = listener;
        }

        @Override
        public void accept(CommonInfoRsp<BaseInfoRsp<T>> commonInfoRsp) throws Exception {
            if (mResponseListener != null && commonInfoRsp != null && commonInfoRsp.response != null) {
                if (commonInfoRsp.response.isSuccess()) {
                    mResponseListener.onSuccess(commonInfoRsp.response.data);
                } else {
                    mResponseListener.onError("", commonInfoRsp.response.message);
                }
            }
        }
    }

    /**
     * Error consumer for a failed call: the code argument is always an empty string and the
     * message is the throwable's own message, which can be null; a null listener drops the error.
     */
    static class MyObserverError implements Consumer<Throwable> {
        public IResponseListener mResponseListener;

        public MyObserverError(IResponseListener listener) {
            this.mResponseListener = listener;
        }


        @Override
        public void accept(Throwable err) throws Exception {
            if (mResponseListener != null) {
                mResponseListener.onError("", err.getMessage());
            }
        }

    }

}
