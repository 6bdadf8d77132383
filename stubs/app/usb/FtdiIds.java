// A small replacement, written from its caller (UsbConnectionFragment), for an id table of the
// published USB-serial library that the package registries don't serve. Despite its name this is
// the CH34x table: UsbConnectionFragment pairs it with the CH34x driver (class FtdiDriver).
package app.usb;

/** Vendor and product ids, each as ((long) vid << 32) | pid, for AppUtils.containsId. */
public final class FtdiIds {

    public static final long[] ids = {
            0x1A86L << 32 | 0x5523,
            0x1A86L << 32 | 0x7523,
    };

    private FtdiIds() {
    }
}
