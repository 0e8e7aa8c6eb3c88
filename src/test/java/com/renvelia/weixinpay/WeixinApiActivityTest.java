package com.renvelia.weixinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeixinApiActivityTest {

    private static Intent request(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), WeixinApiActivity.class)
                .putExtra(WeiXinConstantsAPI.KEY_REQUEST_TYPE, type)
                .putExtra(WeiXinConstantsAPI.REQUEST_APPID, "wxapp");
    }

    private static Activity start(Intent intent) {
        return Robolectric.buildActivity(WeixinApiActivity.class, intent).setup().get();
    }

    @Test
    public void missingAppIdToastsAndCancels() {
        Intent intent = request(WeiXinConstantsAPI.TYPE_PAY);
        intent.removeExtra(WeiXinConstantsAPI.REQUEST_APPID);
        Activity activity = start(intent);
        assertEquals("The request carries no data", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void unknownTypeFinishesQuietly() {
        Activity activity = start(request(42));
        assertTrue(activity.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void payWithoutWeChatAsksToInstallIt() {
        Activity activity = start(request(WeiXinConstantsAPI.TYPE_PAY));
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
