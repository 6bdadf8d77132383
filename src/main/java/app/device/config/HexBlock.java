/*
 * Holds one fixed 64-byte block, stored as two-digit hex strings, with its block number, and
 * checks a hex response against it. parseAndVerify matches the response with a caller-supplied
 * regex, then checks the block number and size, then hands the data and checksum groups to
 * computeChecksum. That call fills the bytes, sets checksum, and sets valid, which parseAndVerify
 * returns.
 */
package app.device.config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.AppUtils;

public final class HexBlock {

    public final int number;
    public final String hexNumber;
    public final int size;
    public final String[] bytes;
    public String checksum;
    public boolean valid;

    public HexBlock(int num) {
        number = num;
        // Stored in hex so computeChecksum can parse it back into the number that starts the XOR.
        hexNumber = Integer.toHexString(num).toUpperCase();
        size = 64;
        bytes = new String[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = "00";
        }
        checksum = "00";
        valid = false;
    }

    /**
     * Reads the first 128 characters of dataHex as 64 byte pairs; a shorter string throws
     * StringIndexOutOfBoundsException after some bytes have already been overwritten.
     */
    public final void computeChecksum(String dataHex, String expectedChecksum) {
        int i = 0;
        int sp = 0, ep = 2;
        while (i < size) {
            bytes[i] = dataHex.substring(sp, ep);
            i++;
            sp += 2;
            ep += 2;
        }
        int hbyte = 0;
        if (hexNumber != null) {
            hbyte = Integer.parseInt(hexNumber, 16);
        }
        // XOR of the block number and all data bytes
        for (String hex1 : bytes) {
            int byt = Integer.parseInt(hex1, 16);
            hbyte = hbyte ^ byt;
        }
        String finalHex = Integer.toHexString(hbyte);
        finalHex = AppUtils.padHex(finalHex, 2);
        checksum = finalHex;
        // A null expected checksum counts as valid; otherwise the comparison is an exact,
        // case-sensitive string match.
        valid = expectedChecksum == null || expectedChecksum.equals(checksum);

    }

    /**
     * The regex must have four groups: block number, size, data and checksum, all in hex. An empty
     * size group means the default of 64. Any exception, including a null group or a failed parse,
     * yields false.
     */
    public final boolean parseAndVerify(String responseHex, String regex) {
        Pattern pat = Pattern.compile(regex);
        Matcher mat = pat.matcher(responseHex);
        if (!mat.find()) return false;

        try {
            int num = Integer.parseInt(mat.group(1), 16);
            if (num != number) return false;
            String hexNum = mat.group(2);
            int s1=size;
            if (!hexNum.isEmpty()) {
                s1 = Integer.parseInt(hexNum, 16);
            }
            if (s1 != size) return false;

            String contents = mat.group(3);
            String sum = mat.group(4);
            if (contents == null || sum == null || contents.isEmpty() || sum.isEmpty()) return false;
            computeChecksum(contents, sum);
            return valid;
        } catch (Exception e) {
            return false;
        }
    }

}// end block class
