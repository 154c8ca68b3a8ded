/* Stand-in for the UMeng push SDK's message (see com.umeng.message.PushAgent): the fields the app reads. */
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

    public String title;
    public String text;
    public String after_open;
    public Map<String, String> extra;
}
