/*
 * Shared string keys and integer codes for the intents exchanged with WeixinApiActivity. Callers
 * put the request type, app id and share or pay fields into the starting intent, and the activity
 * puts result, auth and pay fields into the intent it returns.
 */
package com.renvelia.weixinpay;

public interface WeiXinConstantsAPI {
    /**
     * 跳转到微信的请求类型
     */
    String KEY_REQUEST_TYPE = "REQUEST_TYPE";
    /**
     * These are the values read from KEY_REQUEST_TYPE; any other value, or a missing extra, makes
     * the activity finish without sending anything.
     */
    int TYPE_AUTH = 1;
    int TYPE_PAY = 5;
    int TYPE_SHARE = 6;

    //===== 跳转到微信的信息
    String REQUEST_APPID = "pay_request_appId";

    //微信分享参数
    String SHARE_REQUEST_SCENE = "share_request_scene";
    String SHARE_REQUEST_URL = "share_request_url";
    String SHARE_REQUEST_TITLE = "share_request_title";
    String SHARE_REQUEST_DESCRIPTION = "share_request_description";
    String SHARE_REQUEST_THUMB_DATA = "share_request_thumb_data";

    //微信支付的参数
    String PAY_REQUEST_NONCESTR = "pay_request_nonceStr";
    String PAY_REQUEST_PACKAGEVALUE = "pay_request_packageValue";
    String PAY_REQUEST_PARTNERID = "pay_request_partnerId";
    String PAY_REQUEST_PREPAYID = "pay_request_prepayId";
    String PAY_REQUEST_SIGN = "pay_request_sign";
    String PAY_REQUEST_TIMESTAMP = "pay_request_timeStamp";

    //SendMessageToWX.Req.WXSceneSession  会话
    int WXSceneSession = 0;
    //SendMessageToWX.Req.WXSceneTimeline  朋友圈
    int WXSceneTimeline = 1;
    //SendMessageToWX.Req.WXSceneFavorite  收藏
    int WXSceneFavorite = 2;

    //返回值
    String KEY_RESULT_CODE = "RESULT_CODE";
    String KEY_RESULT_ERR_STR = "RESULT_ERR_STR";
    String KEY_RESULT_TRANSACTION = "RESULT_TRANSACTION";

    /**
     * These are filled only when the response is a SendAuth.Resp.
     */
    String KEY_AUTH_CODE = "AUTH_CODE";
    String KEY_AUTH_STATE = "AUTH_STATE";
    String KEY_AUTH_URL = "AUTH_URL";
    String KEY_AUTH_LANG = "AUTH_LANG";
    String KEY_AUTH_COUNTRY = "AUTH_COUNTRY";

    /**
     * These are filled only when the response is a PayResp.
     */
    String KEY_PAY_PREPAYID = "PAY_PREPAYID";
    String KEY_PAY_EXT_DATA = "PAY_EXT_DATA";
    String KEY_PAY_RETURN_KEY = "PAY_RETURN_KEY";
}
