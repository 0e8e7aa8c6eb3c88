/*
 * Robolectric tests that start WeixinApiActivity with request intents and check its toasts, the
 * request it sends to com.tencent.mm, and the result it leaves for its caller. Each test builds
 * its intent with request or payRequest and launches it with start or an ActivityController. Tests
 * that reach WeChat first call WeChatStandIn.install(), read the outgoing request with
 * sentToWeChat, then pass a response to answer. answer has WeChatStandIn send the response back
 * through the SDK, runs the WXEntryActivity that receives it, and checks the caller's result.
 */
package com.renvelia.weixinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.renvelia.weixinpay.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeixinApiActivityTest {

    /**
     * Every request carries the app id "wxapp", which the pay test later expects to see in the
     * PayReq sent to WeChat; missingAppIdToastsAndCancels removes it again.
     */
    private static Intent request(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), WeixinApiActivity.class)
                .putExtra(WeiXinConstantsAPI.KEY_REQUEST_TYPE, type)
                .putExtra(WeiXinConstantsAPI.REQUEST_APPID, "wxapp");
    }

    /**
     * setup() drives the activity through create, start and resume, so whatever it does on launch
     * has already happened when get() returns.
     */
    private static Activity start(Intent intent) {
        return Robolectric.buildActivity(WeixinApiActivity.class, intent).setup().get();
    }

    @Test
    public void missingAppIdToastsAndCancels() {
        Intent intent = request(WeiXinConstantsAPI.TYPE_PAY);
        // The intent keeps its type but loses the app id; the activity is expected to toast,
        // finish and report RESULT_CANCELED.
        intent.removeExtra(WeiXinConstantsAPI.REQUEST_APPID);
        Activity activity = start(intent);
        assertEquals("The request carries no data", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void unknownTypeFinishesQuietly() {
        // 42 matches none of the TYPE_ constants; the activity must finish without a toast and
        // without setting a result Intent.
        Activity activity = start(request(42));
        assertTrue(activity.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void payWithoutWeChatAsksToInstallIt() {
        // WeChatStandIn.install() is not called, so no com.tencent.mm package exists and the
        // activity asks for WeChat to be installed.
        Activity activity = start(request(WeiXinConstantsAPI.TYPE_PAY));
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    private static Intent payRequest() {
        Intent intent = request(WeiXinConstantsAPI.TYPE_PAY);
        for (String key : new String[] {WeiXinConstantsAPI.PAY_REQUEST_PARTNERID,
                WeiXinConstantsAPI.PAY_REQUEST_PREPAYID, WeiXinConstantsAPI.PAY_REQUEST_NONCESTR,
                WeiXinConstantsAPI.PAY_REQUEST_TIMESTAMP, WeiXinConstantsAPI.PAY_REQUEST_PACKAGEVALUE,
                WeiXinConstantsAPI.PAY_REQUEST_SIGN}) {
            // Each pay key gets its own value plus "-value". For example PAY_REQUEST_SIGN becomes
            // "pay_request_sign-value", which the pay test expects to find in req.sign.
            intent.putExtra(key, key + "-value");
        }
        return intent;
    }

    /** The request that WeixinApiActivity sent to WeChat. */
    private static Bundle sentToWeChat() {
        // Takes the started Intent from the application's record and checks that it went to the
        // com.tencent.mm package; its extras are what the SDK request classes parse.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return sent.getExtras();
    }

    /** WeChat answers resp; the entry it starts hands it on; returns the caller's result. */
    private static Intent answer(Activity activity, BaseResp resp) {
        // A fixed transaction lets the check below confirm that the result carries WeChat's
        // transaction under KEY_RESULT_TRANSACTION.
        resp.transaction = "transaction-1";
        Intent entry = WeChatStandIn.answer(resp);
        ActivityInfo info = activity.getPackageManager().resolveActivity(entry, 0).activityInfo;
        // If the entry is declared as an activity-alias, targetActivity holds the real class. This
        // lets the WXPayEntryActivity name used for a PayResp resolve to WXEntryActivity.
        assertEquals(WXEntryActivity.class.getName(), info.targetActivity == null ? info.name : info.targetActivity);
        // Only create() is needed, because WXEntryActivity handles the intent and finishes in
        // onCreate. The asserts that follow expect this handoff to make the waiting activity
        // finish with RESULT_OK.
        Robolectric.buildActivity(WXEntryActivity.class, entry).create();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // 99 is only the fallback for a missing extra, so a result without a code fails for the
        // codes these tests send.
        assertEquals(resp.errCode, result.getIntExtra(WeiXinConstantsAPI.KEY_RESULT_CODE, 99));
        assertEquals("transaction-1", result.getStringExtra(WeiXinConstantsAPI.KEY_RESULT_TRANSACTION));
        return result;
    }

    @Test
    public void payRunsThroughWeChatAndReturnsItsAnswer() throws Exception {
        WeChatStandIn.install();
        Activity activity = start(payRequest());
        PayReq req = new PayReq();
        // fromBundle rebuilds the PayReq from the sent extras, showing that each value from
        // payRequest reached WeChat unchanged.
        req.fromBundle(sentToWeChat());
        assertEquals("wxapp", req.appId);
        assertEquals("pay_request_partnerId-value", req.partnerId);
        assertEquals("pay_request_prepayId-value", req.prepayId);
        assertEquals("pay_request_nonceStr-value", req.nonceStr);
        assertEquals("pay_request_timeStamp-value", req.timeStamp);
        assertEquals("pay_request_packageValue-value", req.packageValue);
        assertEquals("pay_request_sign-value", req.sign);

        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The response echoes the request's prepayId; the caller's result must carry it, extData
        // and returnKey.
        resp.prepayId = req.prepayId;
        resp.extData = "ext";
        resp.returnKey = "key";
        Intent result = answer(activity, resp);
        assertEquals(req.prepayId, result.getStringExtra(WeiXinConstantsAPI.KEY_PAY_PREPAYID));
        assertEquals("ext", result.getStringExtra(WeiXinConstantsAPI.KEY_PAY_EXT_DATA));
        assertEquals("key", result.getStringExtra(WeiXinConstantsAPI.KEY_PAY_RETURN_KEY));
    }

    @Test
    public void authRunsThroughWeChatAndReturnsItsAnswer() throws Exception {
        WeChatStandIn.install();
        Activity activity = start(request(WeiXinConstantsAPI.TYPE_AUTH));
        SendAuth.Req req = new SendAuth.Req(sentToWeChat());
        // The intent from request carries no scope, so the activity itself must supply
        // "snsapi_userinfo".
        assertEquals("snsapi_userinfo", req.scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code";
        resp.state = req.state;
        resp.url = "url";
        resp.lang = "zh_CN";
        resp.country = "CN";
        Intent result = answer(activity, resp);
        assertEquals("code", result.getStringExtra(WeiXinConstantsAPI.KEY_AUTH_CODE));
        assertEquals("wechat_sdk_demo_test", result.getStringExtra(WeiXinConstantsAPI.KEY_AUTH_STATE));
        assertEquals("url", result.getStringExtra(WeiXinConstantsAPI.KEY_AUTH_URL));
        assertEquals("zh_CN", result.getStringExtra(WeiXinConstantsAPI.KEY_AUTH_LANG));
        assertEquals("CN", result.getStringExtra(WeiXinConstantsAPI.KEY_AUTH_COUNTRY));
    }

    @Test
    public void shareRunsThroughWeChatAndReturnsItsAnswer() throws Exception {
        WeChatStandIn.install();
        Activity activity = start(request(WeiXinConstantsAPI.TYPE_SHARE)
                .putExtra(WeiXinConstantsAPI.SHARE_REQUEST_URL, "https://example.com/page")
                .putExtra(WeiXinConstantsAPI.SHARE_REQUEST_TITLE, "title")
                .putExtra(WeiXinConstantsAPI.SHARE_REQUEST_DESCRIPTION, "description")
                .putExtra(WeiXinConstantsAPI.SHARE_REQUEST_SCENE, WeiXinConstantsAPI.WXSceneTimeline));
        SendMessageToWX.Req req = new SendMessageToWX.Req(sentToWeChat());
        // A share is sent as a webpage object, so the media object is cast to WXWebpageObject to
        // read the URL.
        assertEquals("https://example.com/page", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("title", req.message.title);
        assertEquals("description", req.message.description);
        assertEquals(WeiXinConstantsAPI.WXSceneTimeline, req.scene);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // A user cancel inside WeChat is still an answer: answer expects RESULT_OK with the cancel
        // code passed on. Returning with no answer, as in backFromWeChatWithoutAnswerCancels,
        // gives RESULT_CANCELED instead.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(activity, resp);
    }

    @Test
    public void payMissingAFieldCannotOpenWeChat() throws Exception {
        WeChatStandIn.install();
        // WeChat is installed, but a null sign must stop the launch, with a toast saying WeChat
        // could not be opened.
        Activity activity = start(payRequest().putExtra(WeiXinConstantsAPI.PAY_REQUEST_SIGN, (String) null));
        assertEquals("WeChat could not be opened", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromWeChatWithoutAnswerCancels() throws Exception {
        WeChatStandIn.install();
        ActivityController<WeixinApiActivity> controller =
                Robolectric.buildActivity(WeixinApiActivity.class, payRequest()).setup();
        // After launching WeChat, the activity must stay open while it waits for an answer.
        assertFalse(controller.get().isFinishing());
        // This lifecycle sequence mimics leaving for WeChat and coming back; with no response
        // delivered in between, the activity must cancel.
        controller.pause().stop().restart().start().resume();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void recreatedWhileInWeChatDoesNotSendAgain() throws Exception {
        WeChatStandIn.install();
        ActivityController<WeixinApiActivity> controller =
                Robolectric.buildActivity(WeixinApiActivity.class, payRequest()).setup();
        // The first request is consumed here, so the null check below can only see a second send.
        sentToWeChat();
        // recreate() builds a new instance from the saved state; that instance must neither send
        // again nor keep waiting.
        controller.pause().stop().recreate();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void entryIgnoresIntentNotFromWeChat() throws Exception {
        WeChatStandIn.install();
        Activity activity = start(request(WeiXinConstantsAPI.TYPE_AUTH));
        PayResp forged = new PayResp();
        Bundle extras = new Bundle();
        forged.toBundle(extras);
        // The bundle is put on a plain Intent without the extras that MMessageActV2.send adds,
        // such as "wx_token_key". The caller must therefore stay open with no result.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).create();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
