package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The text/hex encodings the blocks are built from. */
public class HexCodecTest {

    @Test
    public void padHexLeftPadsWithZerosUpperCasesAndNeverCuts() {
        assertEquals("0A", ActionBarHelper.padHex("a", 2));
        assertEquals("3F", ActionBarHelper.padHex("3f", 2));
        assertEquals("0007", ActionBarHelper.padHex("7", 4));
        assertEquals("00", ActionBarHelper.padHex("", 2));
        assertEquals("12345", ActionBarHelper.padHex("12345", 4));
    }

    @Test
    public void encodeFixedGivesExactlyNBytesOfLatin1Hex() {
        assertEquals("616200", ActionBarHelper.encodeFixed(3, "ab"));
        assertEquals("6162", ActionBarHelper.encodeFixed(2, "abc"));
        assertEquals("F12C", ActionBarHelper.encodeFixed(2, "ñ,"));
        assertEquals("0000", ActionBarHelper.encodeFixed(2, ""));
    }

    @Test
    public void hexToStringReadsUpToTheFirstZeroByte() {
        assertEquals("ab", ActionBarHelper.hexToString("6162006300"));
        assertEquals("", ActionBarHelper.hexToString("0000"));
        assertEquals("ñ,", ActionBarHelper.hexToString("F12C"));
        assertEquals("Disparo Canal 1", ActionBarHelper.hexToString(ActionBarHelper.encodeFixed(21, "Disparo Canal 1")));
    }
}
