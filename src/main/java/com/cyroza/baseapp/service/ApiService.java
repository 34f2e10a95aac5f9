/*
 * Declares the Retrofit endpoints for the app's backend as an RxJava interface that Retrofit
 * implements at runtime. Every method sends a form-encoded POST to the same relative path
 * "gopapi", so the server can only tell the operations apart by the fields in the params map the
 * caller supplies. Each call returns an Observable of the entity type that the response body is
 * converted into. With an RxJava call adapter, the request goes out when the Observable is
 * subscribed to. Retrofit rejects a null map, or a null key or value inside it, with
 * IllegalArgumentException.
 */
package com.cyroza.baseapp.service;

import com.cyroza.baseapp.entity.BillMsgListInfo;
import com.cyroza.baseapp.entity.CheckUpdateInfo;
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

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Apart from the return type, only orderStatusExecute differs from the rest: it also sets an
 * explicit UTF-8 form Content-Type header. Adding an endpoint means adding a method with the same
 * annotations and a new response entity, and documenting which map fields select the operation.
 */
public interface ApiService {

    /**
     * 检查更新
     * @param params
     * @return 业务返回的实体类
     *
     */
    @FormUrlEncoded
    @POST("gopapi")
    Observable<CheckUpdateInfo.ReportDataInfoRsp> checkUpdate(@FieldMap Map<String, String> params);

    /**
     * 获得账单信息
     *
     * @return 实体数据
     */
    @FormUrlEncoded
    @POST("gopapi")
    Observable<BillMsgListInfo.BillMsgListInfoRsp> getBillMsg(@FieldMap Map<String, String> params);

    /**
     * 搜索代安订单
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("gopapi")
    Observable<DaiAnSearchInfo.DaiAnSearchInfoRsp> getSearchDaiAnOrder(@FieldMap Map<String, String> params);

    /**
     * 获得代安订单
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("gopapi")
    Observable<DaiAnOrderInfo.DaiAnOrderInfoRsp> getDaiAnOrderInfo(@FieldMap Map<String, String> params);

    /**
     * 获得代安订单门店数量
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("gopapi")
    Observable<DaiAnStoreNumInfo.DaiAnStoreNumInfoRsp> getDaiAnStoreNumInfo(@FieldMap Map<String, String> params);

    /**
     * 获得快递信息
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("gopapi")
    Observable<DaiAnOrderKDInfo.ResponseDataDicInfo> getKdInfo(@FieldMap Map<String, String> params);

    /**
     * 代安订单状态执行
     *
     * @param map 请求参数
     * @return 实体信息流
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("gopapi")
    Observable<DaiAnOrderStatusInfo.ResponseDataDicInfo> orderStatusExecute(@FieldMap Map<String, String> map);

    /**
     * 获得问题解决方案列表信息
     *
     * @return 实体数据
     */
    @FormUrlEncoded
    @POST("gopapi")
    Observable<IssueSolutionInfo.IssueSolutionInfoRsp> getIssueList(@FieldMap Map<String, String> params);

    /**
     * 获得推送消息信息
     *
     * @return 实体数据
     */
    @FormUrlEncoded
    @POST("gopapi")
    Observable<PushMsgInfo.PushMsgInfoRsp> getPushMsg(@FieldMap Map<String, String> params);

    /**
     * 获得在线客户信息
     *
     * @return 实体数据
     */
    @FormUrlEncoded
    @POST("gopapi")
    Observable<OnlineCustomerInfo.OnlineCustomerInfoRsp> getOnlineCustomer(@FieldMap Map<String, String> params);

    /**
     * 获得报件数据字典
     *
     * @return 实体数据
     */
    @FormUrlEncoded
    @POST("gopapi")
    Observable<ReportDataDicInfo.ReportDataDicInfoRsp> getReportDataDic(@FieldMap Map<String, String> params);

    /**
     * 获得报件数据列表
     *
     * @return 实体数据
     */
    @FormUrlEncoded
    @POST("gopapi")
    Observable<ReportListInfo.ReportListInfoRsp> getReportDataList(@FieldMap Map<String, String> params);

    /**
     * 刷新IM Token信息
     *
     * @return 实体数据
     */
    @FormUrlEncoded
    @POST("gopapi")
    Observable<IMTokenInfo.IMTokenInfoRsp> refreshImToken(@FieldMap Map<String, String> params);
}
