/*
 * Tests push handling on three channels: UMeng, MiPush and JPush. Each channel sends events to the
 * app in a different form: a callback on PushAgent, a MiPush broadcast, or a JPush broadcast. The
 * tests check the bind requests sent to a MockWebServer, the notifications that get posted, and
 * what a notification tap loads and counts. setUp interrupts any UMengPushManager thread still
 * waiting and resets the static registration fields by reflection, because that state would
 * otherwise leak between tests. The request and binds helpers poll the server while idling the
 * main looper, so posted work can send its requests.
 */
package com.braberen.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.braberen.health.receiver.CancelReceiver;
import com.braberen.health.receiver.MyReceiver;
import com.braberen.health.receiver.XiaoMiMessageReceiver;
import com.braberen.health.ui.WebActivity;
import com.braberen.health.utils.UMengPushManager;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Push registration and binding, push messages, notifications and their taps. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The notice page sent as the url extra; query suffixes such as ?a=1 tell the channels apart.
     */
    private static final String PAGE = "https://pla.healthplatform.example/mobileapp/notice.html";
    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The loop below only finds a retry thread while it is inside UMengPushManager code.
        AppHarness.reset();
        // An earlier test's bindUser may still wait out its 30 s in another thread: let it finish
        // now, before this test's state is set up.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (Arrays.toString(t.getStackTrace()).contains("UMengPushManager")) {
                t.interrupt();
                t.join(5000);
            }
        }
        // Static token, pending user and retry count are cleared, so no test sees a registration
        // or a queued bind from another.
        clear(UMengPushManager.class, "deviceToken", null);
        clear(UMengPushManager.class, "pendingUserId", null);
        clear(UMengPushManager.class, "retryCount", 0);
        clear(MyReceiver.class, "registrationId", null);
        clear(XiaoMiMessageReceiver.class, "regId", null);
        // JPushInterface's registration id is reset to an empty string rather than null.
        clear(JPushInterface.class, "registrationId", "");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request, bind or statistics alike, gets an empty JSON object as its
                // answer.
                return new MockResponse().setBody("{}");
            }
        });
        server.start();
        AppHarness.useServer(server.url("/").toString());
        AppHarness.laterRun();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void registrationsBindTheUserOnEachChannel() throws Exception {
        ActivityController<WebActivity> web = AppHarness.startWebActivity();
        // The UMeng token arrives before the user id is set and the other two ids arrive after it,
        // so binding has to work in both orders.
        PushAgent.getInstance(app).getRegisterCallback().onSuccess("um-token");
        AppHarness.bridge(web.get()).appSetUserId("u1");
        JPushInterface.registered(app, "jp-1");
        miPush(register(ErrorCode.SUCCESS, "mi-1"), null);
        // Each body carries the user, a channel number (1 UMeng, 2 MiPush, 3 JPush) and that
        // channel's token; binds sorts them, so arrival order does not matter.
        assertEquals(Arrays.asList("userId=u1&channel=1&deviceToken=um-token",
                "userId=u1&channel=2&deviceToken=mi-1", "userId=u1&channel=3&deviceToken=jp-1"), binds(3));
    }

    @Test
    public void withoutAnIdNothingBindsUntilRegistrationGivesOne() throws Exception {
        // Threads that exist before the calls are remembered, so the search below finds only the
        // retry thread started here.
        java.util.Set<Thread> earlier = new java.util.HashSet<>(Thread.getAllStackTraces().keySet());
        UMengPushManager.bindUser("u2");
        MyReceiver.bindUser("u2");
        XiaoMiMessageReceiver.bindUser("u2");
        // A result code other than ErrorCode.SUCCESS gives MiPush no id, so its bind stays
        // pending.
        miPush(register(1L, "mi-failed"), null);
        // UMeng's retry waits 30 s, then registers again: cut the wait short.
        Thread waiting = null;
        // Searches for up to 5 s for a new thread that is in a timed wait inside UMengPushManager
        // code.
        for (long end = System.currentTimeMillis() + 5000; waiting == null && System.currentTimeMillis() < end; ) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!earlier.contains(t) && t.getState() == Thread.State.TIMED_WAITING
                        && Arrays.toString(t.getStackTrace()).contains("UMengPushManager")) {
                    waiting = t;
                }
            }
        }
        assertNotNull(waiting);
        waiting.interrupt();
        waiting.join(5000);
        PushAgent.getInstance(app).getRegisterCallback().onSuccess("um-late");
        // Only the late UMeng token binds; the check that no request follows within 300 ms shows
        // the other channels sent nothing.
        assertEquals(Collections.singletonList("userId=u2&channel=1&deviceToken=um-late"), binds(1));
        assertEquals(null, server.takeRequest(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void eachServiceMessagePostsANotification() {
        jPush("JP title", "JP text", "{\"noticeId\":\"n1\",\"url\":\"" + PAGE + "?a=1\"}");
        MiPushMessage mi = new MiPushMessage();
        mi.setTitle("Mi title");
        mi.setContent("Mi text");
        mi.getExtra().put("noticeId", "n2");
        mi.getExtra().put("url", PAGE + "?a=2");
        miPush(null, mi);
        // UMeng's text is built by uMessage as the title plus " text".
        PushAgent.getInstance(app).getMessageHandler().dealWithNotificationMessage(app, uMessage("UM title", "n3"));
        List<String> shown = new ArrayList<>();
        for (Notification n : notifications()) {
            // Reads the intent saved in each notification's PendingIntent, which carries the url
            // and noticeId used on tap.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            shown.add(n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT)
                    + "|" + tap.getStringExtra("url") + "|" + tap.getStringExtra("noticeId"));
        }
        Collections.sort(shown);
        assertEquals(Arrays.asList("JP title|JP text|" + PAGE + "?a=1|n1", "Mi title|Mi text|" + PAGE + "?a=2|n2",
                "UM title|UM title text|" + PAGE + "|n3"), shown);
    }

    @Test
    public void aSeenMessageIdIsDroppedAndAJPushMessageNeedsItsExtra() {
        // Notice n7 is posted once; the UMeng message with the same id is then dropped.
        jPush("first", "text", "{\"noticeId\":\"n7\"}");
        PushAgent.getInstance(app).getMessageHandler().dealWithNotificationMessage(app, uMessage("again", "n7"));
        // A JPush message without its extra posts nothing, while a UMeng message with a null extra
        // map is still shown.
        jPush("no extra", "text", null);
        UMessage noExtras = uMessage("no extras", null);
        noExtras.extra = null;
        PushAgent.getInstance(app).getMessageHandler().dealWithNotificationMessage(app, noExtras);
        List<String> titles = new ArrayList<>();
        for (Notification n : notifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        Collections.sort(titles);
        assertEquals(Arrays.asList("first", "no extras"), titles);
    }

    @Test
    public void tappingTheNotificationLoadsItsUrlAndCountsTheNotice() throws Exception {
        ActivityController<WebActivity> web = AppHarness.startWebActivity();
        jPush("title", "text", "{\"noticeId\":\"n5\",\"url\":\"" + PAGE + "\"}");
        // Fires the tap, then delivers the started WebActivity intent to the running activity
        // through newIntent.
        notifications().get(0).contentIntent.send();
        AppHarness.idle();
        web.newIntent(startedWebActivity());
        AppHarness.idle();
        // The page is loaded with an appId query appended, and the notice id is reported to the
        // statistics endpoint.
        assertTrue(AppHarness.loadedUrl(web.get()), AppHarness.loadedUrl(web.get()).startsWith(PAGE + "?appId="));
        assertEquals("/mobileapp/notice/statistics?noticeId=n5&appId=appId123456789&appCode=yctApp",
                request("/notice/statistics").getPath());
    }

    @Test
    public void aUMengTapOnAnotherHostsUrlStartsTheAppThroughTheTipsPage() throws Exception {
        UMessage msg = uMessage("title", "n6");
        // The url points to a host other than the app's own, so the tap opens WebActivity on the
        // app's tips page instead of that url.
        msg.extra.put("url", "https://other.example/page");
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, msg);
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, startedWebActivity()).setup();
        AppHarness.idle();
        assertEquals("https://pla.medapp.example/mobileapp/apptips/apptips.html", AppHarness.loadedUrl(web.get()));
        assertTrue(request("/notice/statistics").getPath().contains("noticeId=n6&"));
    }

    @Test
    public void cancelReceiverLogsItsExtra() {
        app.sendBroadcast(new Intent(CancelReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra(CancelReceiver.cancelNotifyKey, "502"));
        AppHarness.idle();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("health")) {
            // Passes if any log line under the health tag shows the extra.
            logged |= item.msg.equals("result ==> 502");
        }
        assertTrue(logged);
    }

    private void jPush(String title, String message, String extra) {
        // The category and package must both name the app, so the broadcast reaches the app's
        // JPush receiver; idling lets it run.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_TITLE, title)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        AppHarness.idle();
    }

    /**
     * Either argument may be null: a register command arrives without a message, a push message
     * without a command.
     */
    private void miPush(MiPushCommandMessage command, MiPushMessage message) {
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, command).putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        AppHarness.idle();
    }

    private static MiPushCommandMessage register(long resultCode, String regId) {
        MiPushCommandMessage command = new MiPushCommandMessage();
        command.setCommand(MiPushClient.COMMAND_REGISTER);
        command.setResultCode(resultCode);
        // The registration id travels as the only command argument.
        command.setCommandArguments(Collections.singletonList(regId));
        return command;
    }

    /**
     * Each message gets a noticeId and the notice page as its url; a null noticeId is stored as it
     * is.
     */
    private static UMessage uMessage(String title, String noticeId) {
        UMessage msg = new UMessage();
        msg.title = title;
        msg.text = title + " text";
        msg.extra = new java.util.HashMap<>();
        msg.extra.put("noticeId", noticeId);
        msg.extra.put("url", PAGE);
        return msg;
    }

    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private Intent startedWebActivity() {
        // Consumes started activities up to the first WebActivity; intents queued before it are
        // discarded.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (WebActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError("WebActivity not started");
    }


    /** The bodies of the next n bind requests the server saw, sorted. */
    private List<String> binds(int n) throws InterruptedException {
        List<String> bodies = new ArrayList<>();
        while (bodies.size() < n) {
            // request blocks for up to 5 s for each body, so fewer than n binds ends the test with
            // an error.
            bodies.add(request("/push/bindUser").getBody().readUtf8());
        }
        Collections.sort(bodies);
        return bodies;
    }

    private RecordedRequest request(String path) throws InterruptedException {
        // Idles the main looper before each 50 ms wait, so posted work can send its request;
        // requests to other paths are consumed and dropped.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            AppHarness.idle();
            RecordedRequest r = server.takeRequest(50, TimeUnit.MILLISECONDS);
            if (r != null && r.getPath().contains(path)) {
                return r;
            }
        }
        throw new AssertionError("no request to " + path);
    }

    /**
     * Sets a static field by reflection, so it depends on the field names staying as they are.
     */
    private static void clear(Class<?> type, String field, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
