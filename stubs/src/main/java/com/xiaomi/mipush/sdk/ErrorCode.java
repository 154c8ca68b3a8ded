/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), a push service that no registry serves:
 * a plain stand-in for a service this machine lacks. Result code of a command.
 */
package com.xiaomi.mipush.sdk;

public class ErrorCode {
    public static final long SUCCESS = 0L;
}
