/*
 * Shared constants: the key IMServiceCache passes to SecretUtils, offline message counts (page
 * size 20 * 2 = 40), a reply timeout in milliseconds, the IMService class name and relative API
 * paths.
 */
package com.cyroza.im.constants;

public interface Constants {

    String SECRETKEY = "gome_im";
    int CLIENT_ID = 11;
    int CHATMESSAGETYPE = 3;
    //默认获取离线消息的条数  
    int GETOFFMSGSIZE = 20;
    //离线消息的页大小  
    int GETOFFPAGESIZE = Constants.GETOFFMSGSIZE * 2;
    long MAXMSGTIMEOUT = 20000;//超过20秒没回包

    String ACTION_IM_SERVICE = "com.cyroza.im.IMService";


    interface Address {
        String URL_GET_IMTIME = "gomeplus-im-api/user/getTime.json";

        String URL_GET_IMURL = "gomeplus-im-api/address/getAddress.json";

        String URL_POST_MSGBLOCKED = "gomeplus-im-api/group/shieldGroup.json";

        String UPLOAD_TAG = "/im-upload";
        String DOWNLOAD_TAG = "/v1/img/";
    }
}
