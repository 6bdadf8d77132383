// A small replacement, written from its caller (UsbConnectionFragment), for an id table of the
// published USB-serial library that the package registries don't serve. Despite its name this is
// the FTDI table: UsbConnectionFragment pairs it with the FTDI driver (class Ch34xDriver).
package app.usb;

/** Vendor and product ids, each as ((long) vid << 32) | pid, for AppUtils.containsId. */
public final class SupportedUsbIds {

    public static final long[] ids = {
            0x0403L << 32 | 0x6001,
            0x0403L << 32 | 0x6010,
            0x0403L << 32 | 0x6011,
            0x0403L << 32 | 0x6014,
            0x0403L << 32 | 0x6015,
    };

    private SupportedUsbIds() {
    }
}
