/*
 * Builds the objects the connection and device screens start from, and converts configuration text
 * to and from the fixed-width hex of the device blocks. createChannel and createDevice each map an
 * enum value to a new instance. containsId scans a table of vendor/product ids packed into longs.
 * encodeFixed, hexToString and encodeDigits produce or read upper-case hex, with padHex doing the
 * zero padding. No method keeps state, so the calls need no order.
 */
package app.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import app.config.DeviceSettings;
import app.config.WifiDevice;
import app.net.BluetoothChannel;
import app.net.CommChannel;
import app.net.ConnectionType;
import app.net.SmsChannel;
import app.net.UsbProgrammerDevice;
import app.net.WifiConnection;

import model.DeviceModel;

/**
 * Static helpers: the channel and device factories, the USB id lookup and the text/hex encodings
 * of the configuration blocks.
 */
public final class AppUtils {
    private AppUtils() {
    }

    /** A new channel of the given kind; null for null. */
    public static CommChannel createChannel(Context context, ConnectionType type) {
        if (type == null) return null;
        switch (type) {
            case BLUETOOTH:
                return new BluetoothChannel(context);
            case WIFI:
                return new WifiConnection(context);
            case USB:
                return new UsbProgrammerDevice(context);
            case SMS:
                return new SmsChannel(context);
            default:
                return null;
        }
    }

    /**
     * New settings for the model, with its steps built; null for null. G100_4G_DATOS and
     * PANEL_CELULAR have no known id code, so a device read against them never matches.
     */
    public static DeviceSettings createDevice(DeviceModel model) {
        if (model == null) return null;
        DeviceSettings settings;
        switch (model) {
            case G100_2G_GPRS:
            case G100_4G:
            case G100_4G_DATOS:
            case PANEL_CELULAR:
                // The second argument is the settings type: 0 for these models and 1 for the two
                // below, the same pairing the block tests use when they build a device by type.
                settings = new DeviceSettings(model, 0);
                break;
            case G100_2G_WIFI:
            case G100_4G_WIFI:
                settings = new DeviceSettings(model, 1);
                break;
            case COMUNICADOR_WIFI:
                settings = new WifiDevice();
                break;
            default:
                return null;
        }
        // Steps are built only after the switch, so every branch, the WifiDevice one included,
        // gets them from its own createSteps; the model test expects 7, 6 or 4 steps depending on
        // the model.
        settings.steps = settings.createSteps();
        return settings;
    }

    /** True when the table holds the key ((long) vid << 32) | pid. */
    public static boolean containsId(long[] ids, int vid, int pid) {
        // The mask stops a negative pid from sign-extending over the vid half: vid 2 with pid -1
        // gives 0x00000002FFFFFFFF, where without the mask all 64 bits would be set.
        final long key = ((long) vid << 32) | (pid & 0xFFFFFFFFL);
        for (long id : ids) {
            if (id == key) return true;
        }
        return false;
    }

    /** Left-pads with '0' to width n (never truncates) and upper-cases. */
    public static String padHex(String s, int n) {
        StringBuilder sb = new StringBuilder();
        // Pads only while shorter than n: padHex("a", 2) gives "0A", while padHex("abc", 2) stays
        // "ABC".
        for (int i = s.length(); i < n; i++) sb.append('0');
        return sb.append(s).toString().toUpperCase(Locale.ROOT);
    }

    /**
     * The text as upper-case hex, one byte per character (ISO-8859-1), padded with "00" and cut
     * to exactly n bytes (2n hex characters).
     */
    public static String encodeFixed(int n, String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.ISO_8859_1)) {
            // b & 0xFF turns a negative byte into 0-255, so toHexString yields at most two digits;
            // 'ñ' (byte -15) becomes "F1".
            sb.append(padHex(Integer.toHexString(b & 0xFF), 2));
        }
        while (sb.length() < 2 * n) sb.append("00");
        // Pad first, then cut: encodeFixed(3, "AB") gives "414200", and encodeFixed(1, "AB") gives
        // "41".
        return sb.substring(0, 2 * n);
    }

    /** Inverse of encodeFixed: decodes byte pairs up to the first "00" (or the end). */
    public static String hexToString(String hex) {
        StringBuilder sb = new StringBuilder();
        // The i + 2 bound drops a trailing odd digit instead of failing; a non-hex pair makes
        // parseInt throw NumberFormatException.
        for (int i = 0; i + 2 <= hex.length(); i += 2) {
            int b = Integer.parseInt(hex.substring(i, i + 2), 16);
            // Stopping at the first 00 drops the padding that encodeFixed adds: "414200" gives
            // "AB".
            if (b == 0) break;
            sb.append((char) b);
        }
        return sb.toString();
    }

    /**
     * Phone digits (already mapped * to B, # to C, + to D, comma to E) as 16 nibbles: '0' becomes
     * 'A', the rest is padded with 'F' and cut at 16.
     */
    public static String encodeDigits(String s) {
        // Example: the mapped input "0B1" becomes "AB1" followed by 13 'F', which is 16 nibbles.
        StringBuilder sb = new StringBuilder(s.replace('0', 'A'));
        while (sb.length() < 16) sb.append('F');
        return sb.substring(0, 16);
    }
}
