/*
 * Reports a boolean flag read from a flag store addressed by a package URI. The flag is built once
 * at class load, defaults to false and is read again on every isEnabled call.
 */
package app.wire;

import android.net.Uri;

public final class ClickIdFlag implements ClickIdControl {

    public static final Flag clickIdControl;

    @Override
    public final boolean isEnabled() {
        return (Boolean)clickIdControl.get();
    }

    static {
        Uri uri = FlagUris.forPackage("com.google.android.gms.measurement");
        clickIdControl = new FlagFactory(null, uri, false, true)
                .createBoolean("measurement.service.click_identifier_control", false);
    }
}
