/*
 * Stand-in for the UnionPay payment plug-in SDK (com.unionpay), a billing service that no registry
 * serves: a plain stand-in for a service this machine lacks. It never takes or reports a payment:
 * startPay and startSEPay start nothing and return PLUGIN_NOT_FOUND; getSEPayInfo answers onError
 * (SE pay not ready) unless a test set a ready answer with setSEPayInfoForTest.
 */
package com.unionpay;

import android.content.Context;
import android.os.Bundle;

public class UPPayAssistEx {
    /** The payment plug-in is not installed: nothing was started and nothing was paid. */
    public static final int PLUGIN_NOT_FOUND = -1;

    static final String SE_NOT_READY_CODE = "-1";
    static final String SE_NOT_READY_DESC = "SE pay not ready: no UnionPay plug-in on this device";

    private static volatile String testSEName;
    private static volatile String testSEType;
    private static volatile int testCardNumber;

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        return PLUGIN_NOT_FOUND;
    }

    public static int startSEPay(Context context, String spId, String sysProvider, String tn, String mode,
                                 String seType) {
        return PLUGIN_NOT_FOUND;
    }

    public static void getSEPayInfo(Context context, UPQuerySEPayInfoCallback callback) {
        if (callback == null) {
            return;
        }
        String seName = testSEName;
        if (seName != null) {
            callback.onResult(seName, testSEType, testCardNumber, new Bundle());
        } else {
            callback.onError("", "", SE_NOT_READY_CODE, SE_NOT_READY_DESC);
        }
    }

    /** Test hook: a non-null seName makes getSEPayInfo answer onResult; null restores the error answer. */
    public static void setSEPayInfoForTest(String seName, String seType, int cardNumber) {
        testSEType = seType;
        testCardNumber = cardNumber;
        testSEName = seName;
    }
}
