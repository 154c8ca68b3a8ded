/*
 * Checks that YXPayment.startPayment returns the same error text whether the activity or the order
 * id is null. In neither case is any activity started for a result.
 */
package com.elnovik.pos.yxpaymentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.elnovik.pos.yxpaymentsdk.utils.YXPayment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YXPaymentTest {

    @Test
    public void aMissingArgumentIsAnError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("参数错误", YXPayment.getInstance().startPayment(activity, null));
        assertEquals("参数错误", YXPayment.getInstance().startPayment(null, "ORDER-1"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
