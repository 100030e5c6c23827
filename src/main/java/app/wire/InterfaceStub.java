/*
 * Binder base that registers itself as the local implementation for a descriptor. It checks each
 * incoming transaction and then routes it to dispatchTransact.
 */
package app.wire;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceStub extends Binder implements IInterface {
    public InterfaceStub(String string) {
        this.attachInterface(this, string);
    }

    public boolean dispatchTransact(int code, Parcel parcel, Parcel parcel2, int flags) {
        throw null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel parcel, Parcel parcel2, int flags) throws RemoteException {
        // Codes above the user range are offered to Binder first.
        if (code > 0xFFFFFF) {
            if (super.onTransact(code, parcel, parcel2, flags)) {
                return true;
            }
        } else {
            // A call in the user range must carry this descriptor as its interface token, and
            // enforceInterface throws SecurityException on a mismatch.
            parcel.enforceInterface(this.getInterfaceDescriptor());
        }
        // Also reached when Binder does not handle a high code.
        return this.dispatchTransact(code, parcel, parcel2, flags);
    }
}
