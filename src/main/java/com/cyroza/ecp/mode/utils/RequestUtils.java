/*
 * Builds the parameter map for one API request and signs it. It reads the stored login ticket from
 * preferences and stamps the request with the local time. It then joins the fixed fields, the
 * Base64 form of bizParam and the secret key with '|' and takes the MD5 of that string as the
 * sign. When onlyTicket is true, the nonce and ticket are appended to the signed string and the
 * ticket is added to the map.
 */
package com.cyroza.ecp.mode.utils;

import com.cyroza.ecp.mode.RegisterBean;
import com.cyroza.utils.GsonUtil;
import com.bradania.library.ConstantInfo;
import com.bradania.library.develop.utils.file.PreferenceUtil;
import com.bradania.library.develop.utils.main.SystemUtils;
import com.bradania.library.develop.utils.other.LogUtils;
import com.bradania.library.develop.utils.security.Base64Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xutils.common.util.MD5;

public class RequestUtils
{
    public static Map<String, String> generateRequestBody(String bizParam, String bizMethod, boolean onlyTicket)
    {
        LogUtils.d(bizParam);

        Map<String, String> bodyParams = new HashMap<>();

        // 1. app_key
        String appKey = ConstantInfo.API_APP_KEY;

        // 2. access_token 不变
        String accessToken = ConstantInfo.API_APP_ACCESS_TOKEN;

        // 3. format=JSON 不变

        // 4. version=1.0 不变

        // 5. ticket=从sp取 登录后会变

        Class<RegisterBean.DataEntity> dataClass = RegisterBean.DataEntity.class;
        RegisterBean.DataEntity dataEntity = GsonUtil.jsonToObject(dataClass,
                PreferenceUtil.getInstance().getString("ticket.info", ""));

        // Stays empty when no ticket is stored or it does not parse, so a ticket-signed request
        // then ends its signed string with "|" after the nonce.
        String ticket = "";
        if (dataEntity != null)
        {
            ticket = dataEntity.ticket;
        }

        // 6. req_time=2016-06-27_08:00:00 每次请求都会变，用本地时间

        // 7. biz_method=需要调用的接口对应的方法名

        // 8. biz_param 签名时用BASE64编码, 根据接口不同参数也不同

        // 10. nonce_str = 本地生成的UUID，只参与签名
        String nonce_str = SystemUtils.getUUID();

        // 11. sign计算方式： 用MD5加密(access_token|format|version|req_time|biz_method|biz_param|secret_key)
        //    带ticket时再追加 |nonce_str|ticket

        String reqTime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis()));

        LogUtils.d(reqTime);
        LogUtils.d(Base64Util.encode(bizParam));

        final String secretKey = ConstantInfo.API_APP_SECRET;

        // The field order and the '|' separators are part of the signature, so reordering or
        // changing any piece changes the MD5.
        String source = accessToken + "|" + "JSON" + "|"
                + "1.0" + "|" + reqTime + "|" + bizMethod
                + "|" + Base64Util.encode(bizParam) + "|" + secretKey;

        if (onlyTicket)
        {
            source += "|" + nonce_str + "|" + ticket;
        }

        String md5 = MD5.md5(source);

        LogUtils.d(md5);

        bodyParams.put("app_key", appKey);
        bodyParams.put("access_token", accessToken);
        bodyParams.put("format", "JSON");
        bodyParams.put("version", "1.0");
        bodyParams.put("req_time", reqTime);
        bodyParams.put("biz_method", bizMethod);
        // The body carries bizParam as given; only the signed string uses its Base64 form.
        bodyParams.put("biz_param", bizParam);
        bodyParams.put("sign", md5);

        // The same flag that appended the ticket to the signature adds it here, so the sign and
        // the sent fields stay consistent.
        if (onlyTicket)
        {
            bodyParams.put("ticket", ticket);
        }

        return bodyParams;
    }
}
