/*
 * Launches one WeChat request (authorization, payment or webpage share) from the extras of its
 * starting intent, and returns WeChat's answer to the caller as an activity result. onCreate
 * registers an observer on the WXObservable singleton, checks the app id and request type, and
 * hands off to auth, pay or share. Each of these builds an SDK request and passes it to
 * sendRequest. A BaseResp published through WXObservable is copied into a result intent and ends
 * the activity with RESULT_OK. If the user comes back without a response, onRestart and onResume
 * finish it with no result set.
 */
package com.renvelia.weixinpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renvelia.weixinpay.model.Preferences;
import com.renvelia.weixinpay.observable.WXObservable;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Observable;
import java.util.Observer;

public class WeixinApiActivity extends Activity {

    private static final String TAG = "WeixinApiActivity";

    /**
     * Becomes true once the activity returns from being stopped or is recreated from saved state;
     * onResume then finishes it.
     */
    private boolean restarted;

    /**
     * Runs for every object published through WXObservable while this activity is registered.
     * Anything that is not a BaseResp is ignored, so the activity keeps waiting.
     */
    private Observer observer = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            Log.d(TAG, "Response: " + data);
            if (!(data instanceof BaseResp)) {
                return;
            }
            BaseResp resp = (BaseResp) data;
            Intent intent = new Intent();
            intent.putExtra(WeiXinConstantsAPI.KEY_RESULT_CODE, resp.errCode);
            intent.putExtra(WeiXinConstantsAPI.KEY_RESULT_ERR_STR, resp.errStr);
            intent.putExtra(WeiXinConstantsAPI.KEY_RESULT_TRANSACTION, resp.transaction);

            // SendAuth.Resp and PayResp are both BaseResp subclasses, so the common fields above
            // are already set and these checks only add type-specific extras. A share response
            // gets the common fields only.
            if (data instanceof SendAuth.Resp) {
                //授权信息
                SendAuth.Resp authResp = (SendAuth.Resp) data;
                intent.putExtra(WeiXinConstantsAPI.KEY_AUTH_CODE, authResp.code);
                intent.putExtra(WeiXinConstantsAPI.KEY_AUTH_STATE, authResp.state);
                intent.putExtra(WeiXinConstantsAPI.KEY_AUTH_URL, authResp.url);
                intent.putExtra(WeiXinConstantsAPI.KEY_AUTH_LANG, authResp.lang);
                intent.putExtra(WeiXinConstantsAPI.KEY_AUTH_COUNTRY, authResp.country);
            } else if (data instanceof PayResp) {
                //支付信息
                PayResp payResp = (PayResp) data;
                intent.putExtra(WeiXinConstantsAPI.KEY_PAY_PREPAYID, payResp.prepayId);
                intent.putExtra(WeiXinConstantsAPI.KEY_PAY_EXT_DATA, payResp.extData);
                intent.putExtra(WeiXinConstantsAPI.KEY_PAY_RETURN_KEY, payResp.returnKey);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the early returns below, and removed again in onDestroy.
        WXObservable.getInstance().addObserver(observer);
        // Recreated after the request was sent (WeChat was in front): do not send it again, and
        // behave as back from WeChat.
        if (savedInstanceState != null) {
            restarted = true;
            return;
        }

        Intent intent = getIntent();
        if (intent == null) {
            Toast.makeText(this, R.string.text_no_pay_data, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String appId = intent.getStringExtra(WeiXinConstantsAPI.REQUEST_APPID);
        if (TextUtils.isEmpty(appId)) {
            Toast.makeText(this, R.string.text_no_pay_data, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // A missing extra yields -1, which matches none of the three types, so the activity
        // finishes without contacting WeChat.
        int requestType = intent.getIntExtra(WeiXinConstantsAPI.KEY_REQUEST_TYPE, -1);
        if (requestType == WeiXinConstantsAPI.TYPE_AUTH) {
            auth(appId);
        } else if (requestType == WeiXinConstantsAPI.TYPE_PAY) {
            pay(intent);
        } else if (requestType == WeiXinConstantsAPI.TYPE_SHARE){
            share(intent, appId);
        }else {
            finish();
        }
    }

    /**
     * 分享到微信
     * */
    private void share(Intent intent, String appId) {
        WXWebpageObject webpage = new WXWebpageObject(intent.getStringExtra(WeiXinConstantsAPI.SHARE_REQUEST_URL));
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = intent.getStringExtra(WeiXinConstantsAPI.SHARE_REQUEST_TITLE);
        msg.description = intent.getStringExtra(WeiXinConstantsAPI.SHARE_REQUEST_DESCRIPTION);
        msg.thumbData = intent.getByteArrayExtra(WeiXinConstantsAPI.SHARE_REQUEST_THUMB_DATA);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // With no scene extra, the share goes to WXSceneSession (0).
        req.scene = intent.getIntExtra(WeiXinConstantsAPI.SHARE_REQUEST_SCENE,
                WeiXinConstantsAPI.WXSceneSession);
        sendRequest(req, appId);
    }


    /**
     * 请求授权
     */
    private void auth(String appId) {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        sendRequest(req, appId);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        WXObservable.getInstance().deleteObserver(observer);
        // Drops the app id stored by sendRequest, so it is kept only while this activity exists.
        Preferences.clearSign(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart: ");
        // Set after the activity was stopped (or recreated, see onCreate), meaning WeChat opened and
        // the user came back.
        restarted = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // The first onResume after onCreate sees false, so the activity stays open while WeChat
        // handles the request. If no response reached the observer before the user returned,
        // finishing here without setResult gives the caller RESULT_CANCELED.
        if (restarted) {
            finish();
        }
    }

    /**
     * 请求微信支付
     */
    private void pay(Intent intent) {
        PayReq req = new PayReq();
        req.appId = intent.getStringExtra(WeiXinConstantsAPI.REQUEST_APPID);
        req.partnerId = intent.getStringExtra(WeiXinConstantsAPI.PAY_REQUEST_PARTNERID);
        req.prepayId = intent.getStringExtra(WeiXinConstantsAPI.PAY_REQUEST_PREPAYID);
        req.nonceStr = intent.getStringExtra(WeiXinConstantsAPI.PAY_REQUEST_NONCESTR);
        req.timeStamp = intent.getStringExtra(WeiXinConstantsAPI.PAY_REQUEST_TIMESTAMP);
        req.packageValue = intent.getStringExtra(WeiXinConstantsAPI.PAY_REQUEST_PACKAGEVALUE);
        req.sign = intent.getStringExtra(WeiXinConstantsAPI.PAY_REQUEST_SIGN);
        // The app id comes from the same REQUEST_APPID extra that onCreate already checked is
        // non-empty.
        sendRequest(req, req.appId);
    }

    /**
     * 发起特定操作的请求
     */
    private void sendRequest(BaseReq req, String appId) {
        // Stored under the sign key before the request leaves; onDestroy clears it.
        Preferences.setSign(this, appId);
        final IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
        // False means the SDK could not hand the request to WeChat. The installed check then picks
        // which message to show before finishing with no result.
        boolean sendReq = api.sendReq(req);
        Log.d(TAG, "sendRequest: " + sendReq);
        if (!sendReq) {
            if (api.isWXAppInstalled()) {
                Toast.makeText(this, R.string.text_open_wechat_fail, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.text_install_wechat, Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }
}
