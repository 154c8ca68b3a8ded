/*
 * Connects the ID service to its owner. On connect it stores the binder's interface in
 * openIdService and wakes one thread waiting on the owner's lock. On disconnect it clears the
 * field.
 */
package org.dranetix.openid.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.dranetix.openid.OpenIdInterface;

public class OpenIdServiceConnection implements ServiceConnection {

    public final OpenIdClient owner;

    public OpenIdServiceConnection(OpenIdClient owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.owner.openIdService = OpenIdInterface.OpenIdStub.asInterface(binder);
        synchronized (this.owner.lock) {
            this.owner.lock.notify();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.owner.openIdService = null;
    }
}
