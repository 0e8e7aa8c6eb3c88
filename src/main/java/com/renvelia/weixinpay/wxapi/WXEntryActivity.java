package com.renvelia.weixinpay.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.renvelia.weixinpay.model.Preferences;
import com.renvelia.weixinpay.observable.WXObservable;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Entry that WeChat starts with its answer (also as WXPayEntryActivity); hands the response to
 * WXObservable and closes without showing anything.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * WeChat starts this entry with its answer; nothing is shown, and the Activity closes in
     * onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An Intent that the SDK does not accept never reaches onResp, as the forged one in the
        // tests shows.
        WXAPIFactory.createWXAPI(this, Preferences.getSign(this)).handleIntent(getIntent(), this);
        // This runs whether or not a response was handled.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WXObservable.getInstance().notifyObservers(resp);
    }
}
