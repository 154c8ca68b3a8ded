/*
 * Checks that OpenIdClient binds the OpenID service named by its action and package, then returns
 * the service's string reply. Robolectric routes the bind to a fake Binder that echoes the call.
 * The first request runs off the main thread while the test idles the main looper, and a second
 * request reuses the binding.
 */
package org.dranetix.openid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.dranetix.openid.connection.OpenIdClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenIdClientTest {

    /** Plays the OpenID service: answers transaction 1 with the three strings it was given. */
    static class FakeOpenIdService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.heytap.openid.IOpenID");
            // The three strings are read in the order they are sent, so the first request yields
            // "1:<package>:true:OUID": code 1, the caller's package, an empty second string and
            // the requested id.
            String answer = code + ":" + data.readString() + ":" + data.readString().isEmpty() + ":" + data.readString();
            // An AIDL-style reply carries the no-exception marker before the result.
            reply.writeNoException();
            reply.writeString(answer);
            return true;
        }
    }

    @Test
    public void bindsTheServiceAndReturnsTheIdItAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(OpenIdClient.SERVICE_ACTION).setPackage(OpenIdClient.SERVICE_PACKAGE),
                new ComponentName(OpenIdClient.SERVICE_PACKAGE, "OpenIdService"), new FakeOpenIdService());

        OpenIdClient client = new OpenIdClient(app);
        // The request runs on another thread so that this thread can idle the main looper, where
        // Robolectric delivers the bind.
        CompletableFuture<String> id = CompletableFuture.supplyAsync(() -> client.getOpenId("OUID"));
        while (!id.isDone()) {
            // Runs pending main-looper tasks, such as the service connection.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("1:" + app.getPackageName() + ":true:OUID", id.get(1, TimeUnit.SECONDS));
        // once bound, the client asks the service directly
        assertEquals("1:" + app.getPackageName() + ":true:DUID", client.getOpenId("DUID"));
    }
}
