// A small replacement, written from its caller (UsbConnectionFragment), for an id table of the
// published USB-serial library that the package registries don't serve. The PL2303 table:
// UsbConnectionFragment pairs it with ProlificDriver.
package app.usb;

/** Vendor and product ids, each as ((long) vid << 32) | pid, for AppUtils.containsId. */
public final class ProlificIds {

    public static final long[] ids = {
            0x067BL << 32 | 0x2303,
            0x067BL << 32 | 0x23A3,
            0x067BL << 32 | 0x23C3,
    };

    private ProlificIds() {
    }
}
