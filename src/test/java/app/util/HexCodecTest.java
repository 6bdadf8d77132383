/*
 * Checks AppUtils' hex helpers with small literal cases. padHex pads and upper-cases but never
 * truncates. encodeFixed writes exactly n Latin-1 bytes, zero-filled or cut. hexToString stops at
 * the first zero byte, so text sent through a wider field comes back unchanged.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The text/hex encodings the blocks are built from. */
public class HexCodecTest {

    @Test
    public void padHexLeftPadsWithZerosUpperCasesAndNeverCuts() {
        assertEquals("0A", AppUtils.padHex("a", 2));
        assertEquals("3F", AppUtils.padHex("3f", 2));
        assertEquals("0007", AppUtils.padHex("7", 4));
        assertEquals("00", AppUtils.padHex("", 2));
        // Input longer than the width passes through whole.
        assertEquals("12345", AppUtils.padHex("12345", 4));
    }

    @Test
    public void encodeFixedGivesExactlyNBytesOfLatin1Hex() {
        assertEquals("616200", AppUtils.encodeFixed(3, "ab"));
        assertEquals("6162", AppUtils.encodeFixed(2, "abc"));
        // Latin-1 keeps ñ to a single byte, so the two characters fill exactly two bytes.
        assertEquals("F12C", AppUtils.encodeFixed(2, "ñ,"));
        assertEquals("0000", AppUtils.encodeFixed(2, ""));
    }

    @Test
    public void hexToStringReadsUpToTheFirstZeroByte() {
        assertEquals("ab", AppUtils.hexToString("6162006300"));
        assertEquals("", AppUtils.hexToString("0000"));
        assertEquals("ñ,", AppUtils.hexToString("F12C"));
        assertEquals("Disparo Canal 1", AppUtils.hexToString(AppUtils.encodeFixed(21, "Disparo Canal 1")));
    }
}
