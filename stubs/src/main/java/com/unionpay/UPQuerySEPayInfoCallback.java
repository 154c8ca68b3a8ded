/*
 * Stand-in for the UnionPay payment plug-in SDK (com.unionpay), a billing service that no registry
 * serves: a plain stand-in for a service this machine lacks. Answer to UPPayAssistEx.getSEPayInfo.
 */
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {
    void onResult(String seName, String seType, int cardNumber, Bundle extra);

    void onError(String seName, String seType, String errorCode, String errorDesc);
}
