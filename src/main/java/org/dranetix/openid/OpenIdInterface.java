/*
 * Declares a binder interface with one call that sends a package name, signature and type to a
 * remote service and returns a string. asInterface uses the local object when the binder is in
 * this process and otherwise wraps the binder in a proxy. The proxy writes the interface token and
 * the three strings into a parcel, sends transaction code 1 and reads back either the remote
 * exception or the result.
 */
package org.dranetix.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface OpenIdInterface extends IInterface {
    String getOpenId(String packageName, String signature, String type);

    public static abstract class OpenIdStub extends Binder implements OpenIdInterface {
        public static OpenIdInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.heytap.openid.IOpenID");
            // A local object that is not an OpenIdInterface also gets a proxy, so calls still go
            // through transact.
            return (localInterface == null || !(localInterface instanceof OpenIdInterface)) ? new OpenIdProxy(binder) : (OpenIdInterface) localInterface;
        }

        public static class OpenIdProxy implements OpenIdInterface {
            public IBinder remote;

            public OpenIdProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getOpenId(String packageName, String signature, String type) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.heytap.openid.IOpenID");
                        data.writeString(packageName);
                        data.writeString(signature);
                        data.writeString(type);
                        this.remote.transact(1, data, reply, 0);
                        // Rethrows any exception the service wrote into the reply before the
                        // string is read.
                        reply.readException();
                        return reply.readString();
                    } finally {
                        // Both parcels are recycled even when transact or a read throws.
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    // Lets RemoteException escape unwrapped although the method declares no
                    // checked exceptions.
                    throw sneakyThrow(thrown);
                }
            }

            // Rethrows checked exceptions such as RemoteException without declaring them
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }
}
