package org.dranetix.openid.connection;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.dranetix.openid.OpenIdInterface;

import java.security.MessageDigest;

/**
 * Binds the OpenID service through an OpenIdServiceConnection, waits on the lock until the
 * connection hands over the service, and asks it for an id. Call it off the main thread: the
 * connection callback arrives on the main thread.
 */
public class OpenIdClient {
    public static final String SERVICE_PACKAGE = "com.heytap.openid";
    public static final String SERVICE_ACTION = "action.com.heytap.openid.OPEN_ID_SERVICE";
    private static final long BIND_TIMEOUT_MS = 3000;

    /**
     * Set once the service is handed over. Volatile so a thread reading it outside the lock sees
     * the value.
     */
    public volatile OpenIdInterface openIdService;
    public final Object lock = new Object();
    private final Context context;
    private OpenIdServiceConnection connection;

    public OpenIdClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns the id of the given type ("OUID", "DUID", "AUID"), or null when the service cannot
     * be bound or does not answer.
     */
    public String getOpenId(String type) {
        // Skips the lock once the service is known.
        if (openIdService == null) {
            synchronized (lock) {
                // Only one bind is issued, and later callers wait on the same connection.
                if (connection == null) {
                    connection = new OpenIdServiceConnection(this);
                    Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
                    if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                        // A failed bind leaves no connection, so the next call tries again.
                        connection = null;
                        return null;
                    }
                }
                try {
                    // The service may have arrived before this point. Checking first avoids
                    // waiting the whole timeout, and wait releases the lock meanwhile.
                    if (openIdService == null) {
                        lock.wait(BIND_TIMEOUT_MS);
                    }
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag. The call then returns null unless the service
                    // arrived.
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Read once into a local, so the check and the call see the same value.
        OpenIdInterface service = openIdService;
        if (service == null) {
            return null;
        }
        String packageName = context.getPackageName();
        return service.getOpenId(packageName, signatureSha1(packageName), type);
    }

    private String signatureSha1(String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                // The service gets an empty string whenever no signature can be read or hashed.
                return "";
            }
            // Only the first signing certificate is hashed, giving 40 lowercase hex characters.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
