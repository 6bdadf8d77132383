// Test stand-in, not app code: the memory of the alarm communicator that the app programs. The
// device itself is not rebuilt; the stand-ins in this folder answer the app's protocols from
// this state.
package standin;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Four 64-byte memory blocks. Block 0 byte 37 is the model's id code and byte 16 the version
 * byte; everything else starts at 0 and holds what the app writes. A block travels with its
 * checksum: XOR of the block number and the 64 data bytes.
 */
public final class DeviceMemory {

    private static final Pattern WRITE_PLAIN =
            Pattern.compile("^3-([0-9A-F])([0-9A-F]{128})([0-9A-F]{2})-([0-9A-F]{2})-$");
    private static final Pattern WRITE_HEX =
            Pattern.compile("^3-([0-9A-F]{2})([0-9A-F]{3})([0-9A-F]{128})([0-9A-F]{2})-([0-9A-F]{2})-$");

    private final byte[][] blocks = new byte[4][64];

    public DeviceMemory(int modelCode, int version) {
        blocks[0][37] = (byte) modelCode;
        blocks[0][16] = (byte) version;
    }

    /** A copy of block n. */
    public synchronized byte[] read(int n) {
        return blocks[n].clone();
    }

    /** Stores block n if the checksum fits; returns whether it was stored. */
    public synchronized boolean write(int n, byte[] data, int checksum) {
        if (n < 0 || n >= blocks.length || data.length != 64 || checksum(n, data) != checksum)
            return false;
        blocks[n] = data.clone();
        return true;
    }

    public synchronized int modelCode() {
        return blocks[0][37] & 0xFF;
    }

    public synchronized int version() {
        return blocks[0][16] & 0xFF;
    }

    public static int checksum(int n, byte[] data) {
        int sum = n;
        for (byte b : data)
            sum ^= b & 0xFF;
        return sum & 0xFF;
    }

    public static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data)
            sb.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
        return sb.toString();
    }

    public static byte[] bytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return data;
    }

    /**
     * The reply to a block line of the Wi-Fi and Bluetooth protocols, or null for other lines.
     * "2-n-" (or "2-nn-", two hex digits: the Wi-Fi hex addressing) gets the block:
     * "2-" n data checksum "-" (or "2-" nn "040" data checksum "-"); an unknown block gets "B-".
     * "3-" n data checksum "-" version "-" (or with nn and a 3-hex size) is stored and gets "1-";
     * a wrong checksum gets "7-" (the app sends the block again), a version byte other than the
     * device's "8-".
     */
    public String answerBlockLine(String line) {
        if (line.matches("^2-[0-9A-F]{1,2}-$")) {
            String number = line.substring(2, line.length() - 1);
            int n = Integer.parseInt(number, 16);
            if (n >= blocks.length)
                return "B-";
            byte[] data = read(n);
            String size = number.length() == 2 ? "040" : "";
            return "2-" + number + size + hex(data) + String.format(Locale.ROOT, "%02X", checksum(n, data)) + "-";
        }
        Matcher m = WRITE_PLAIN.matcher(line);
        boolean plain = m.matches();
        if (!plain) {
            m = WRITE_HEX.matcher(line);
            if (!m.matches())
                return null;
            if (Integer.parseInt(m.group(2), 16) != 64)
                return "B-";
        }
        int n = Integer.parseInt(m.group(1), 16);
        int group = plain ? 2 : 3;
        if (n >= blocks.length)
            return "B-";
        if (Integer.parseInt(m.group(group + 2), 16) != version())
            return "8-";
        boolean stored = write(n, bytes(m.group(group)), Integer.parseInt(m.group(group + 1), 16));
        return stored ? "1-" : "7-";
    }
}
