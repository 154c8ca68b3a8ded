/* Stand-in for the UMeng push SDK's registration callback (see PushAgent). */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String description);
}
