/*
 * Callback-style service contract. Each request method takes typed arguments plus an
 * IResponseListener and returns void. Its outcome arrives later through onSuccess or
 * onError(errCode, errMsg) rather than as a return value. Each listener's type parameter matches
 * the response type of the corresponding ApiService method, so an implementation can hand the
 * parsed entity straight to the listener. setTicket is the only method without a listener, and the
 * caller gets nothing back from it.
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

/**
 * Arguments are either plain values, such as getIssueList's int page index and size, or nested
 * Request types for the DaiAn order calls. getReportList takes six Strings in a row, so swapping
 * two of them still compiles; callers must follow the declared order of type, pollDataId, channel,
 * tableName, httpName and userId.
 */
public interface IWebApiService {

    /*
     * 检查更新
     *
     */
    void checkUpdate(IResponseListener<CheckUpdateInfo.ReportDataInfoRsp> response);

    /**
     * 获取账单
     * 请求成功后获取实体信息类
     * BillMsgListInfoRsp
     *
     * @param response
     */
    void getBillMsg(String msgDataTime, IResponseListener<BillMsgListInfo.BillMsgListInfoRsp> response);

    /**
     * 获取问题解决方案列表
     * 请求成功后获取实体信息类
     * IssueSolutionInfoRsp
     *
     * @param response
     * @param pageIndex
     */
    void getIssueList(int pageIndex, int pageSize, IResponseListener<IssueSolutionInfo.IssueSolutionInfoRsp> response);

    /**
     * 获取推送消息
     * 请求成功后获取实体信息类
     * PushMsgInfoRsp
     *
     * @param pushDataTime
     * @param response
     */
    void getPushMsg(String pushDataTime, String moreMsgFlag, IResponseListener<PushMsgInfo.PushMsgInfoRsp> response);

    /**
     * 获取在线客户
     * 请求成功后获取实体信息类
     * OnlineCustomerInfoRsp
     *
     * @param userName
     * @param response
     */
    void getOnlineCustomer(String userName, IResponseListener<OnlineCustomerInfo.OnlineCustomerInfoRsp> response);

    /**
     * 获取报件数据字典表
     * 请求成功后获取实体信息类
     * ReportDataDicInfoRsp
     *
     * @param response
     */
    void getReportDataDicList(IResponseListener<ReportDataDicInfo.ReportDataDicInfoRsp> response);

    /**
     * 获取报件列表
     * 请求成功后获取实体信息类
     * ReportListInfoRsp
     *
     * @param response
     */
    void getReportList(String type, String pollDataId, String channel, String tableName, String httpName, String userId, IResponseListener<ReportListInfo.ReportListInfoRsp> response);

    /**
     * 更新会话凭证
     *
     * @param ticket
     */
    void setTicket(String ticket);

    /**
     * 从服务器获得会话凭证
     *
     * @param response
     */
    void refreshToken(String userId, IResponseListener<IMTokenInfo.IMTokenInfoRsp> response);

    /**
     * 执行订单状态
     *
     * @param response
     */
    void orderStatusExecute(DaiAnOrderStatusInfo.Request params, IResponseListener<DaiAnOrderStatusInfo.ResponseDataDicInfo> response);

    /**
     * 获取代安订单详情
     *
     * @param response
     */
    void getDaiAnCodeInfo(DaiAnOrderInfo.Request params, IResponseListener<DaiAnOrderInfo.DaiAnOrderInfoRsp> response);

    /**
     *
     * 获取搜索代安订单详情
     * @param params
     * @param response
     */
    void getDaiAnSearchInfoRsp(DaiAnSearchInfo.Request params, IResponseListener<DaiAnSearchInfo.DaiAnSearchInfoRsp> response);

    /**
     * 获取代安门店信息
     *
     * @param suppCode
     * @param response
     */
    void getDaiAnSuppCode(String suppCode, IResponseListener<DaiAnStoreNumInfo.DaiAnStoreNumInfoRsp> response);

    /**
     * 获取代安快递信息
     *
     * @param params
     * @param response
     */
    void getKdInfo(DaiAnOrderKDInfo.Request params, IResponseListener<DaiAnOrderKDInfo.ResponseDataDicInfo> response);
}
