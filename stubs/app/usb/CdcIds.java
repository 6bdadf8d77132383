// A small replacement, written from its caller (UsbConnectionFragment), for an id table of the
// published USB-serial library that the package registries don't serve. Despite its name this is
// the CP210x table: UsbConnectionFragment pairs it with Cp21xxDriver.
package app.usb;

/** Vendor and product ids, each as ((long) vid << 32) | pid, for AppUtils.containsId. */
public final class CdcIds {

    public static final long[] ids = {
            0x10C4L << 32 | 0xEA60,
            0x10C4L << 32 | 0xEA70,
            0x10C4L << 32 | 0xEA71,
    };

    private CdcIds() {
    }
}
