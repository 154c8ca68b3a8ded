/* Stand-in for the string helper of the UMeng push SDK's network layer (anet.channel), which comes
 * with the push SDK (see com.umeng.message.PushAgent): the one member the app calls. */
package anet.channel.util;

public class StringUtils {
    public static boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }
}
