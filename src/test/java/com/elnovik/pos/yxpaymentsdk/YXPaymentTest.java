package com.elnovik.pos.yxpaymentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;

import com.elnovik.pos.yxpaymentsdk.utils.YXPayment;

import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class YXPaymentTest {

    @Test
    public void startPaymentStartsThePaymentAppWithTheEncryptedOrder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(YXPayment.getInstance().startPayment(activity, "ORDER-1"));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10000, started.requestCode);
        assertEquals("com.szgx.yxsi.activity.yxpayment.YXPaymentActivity", started.intent.getComponent().getClassName());
        String data = URLDecoder.decode(started.intent.getStringExtra("data"), "UTF-8");
        assertEquals(256, Base64.decode(data, Base64.NO_WRAP).length); // one 2048-bit RSA block
    }

    @Test
    public void aMissingArgumentIsAnError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("参数错误", YXPayment.getInstance().startPayment(activity, null));
        assertEquals("参数错误", YXPayment.getInstance().startPayment(null, "ORDER-1"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
