/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), a push service that no registry serves:
 * a plain stand-in for a service this machine lacks. A pushed message; a test fills it with the
 * setters and delivers it through PushMessageReceiver.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String messageId;
    private int messageType;
    private String content;
    private String alias;
    private String topic;
    private String userAccount;
    private int notifyType;
    private boolean notified;
    private String description;
    private String title;
    private String category;
    private HashMap<String, String> extra = new HashMap<String, String>();

    /**
     * messageId, messageType, topic, userAccount, notifyType and category have no setter here, so
     * they stay null or 0; the Xiaomi SDK fills them from the push.
     */
    public String getMessageId() { return messageId; }

    public int getMessageType() { return messageType; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }

    public String getTopic() { return topic; }

    public String getUserAccount() { return userAccount; }

    public int getNotifyType() { return notifyType; }

    /** True for a notification the user clicked, false for a pass-through message. */
    public boolean isNotified() { return notified; }
    public void setNotified(boolean notified) { this.notified = notified; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getCategory() { return category; }

    public Map<String, String> getExtra() { return extra; }

    @Override
    public String toString() {
        return "MiPushMessage{messageId=" + messageId + ", messageType=" + messageType
                + ", title=" + title + ", description=" + description + ", content=" + content
                + ", alias=" + alias + ", topic=" + topic + ", userAccount=" + userAccount
                + ", category=" + category + ", notifyType=" + notifyType + ", notified=" + notified
                + ", extra=" + extra + "}";
    }
}
