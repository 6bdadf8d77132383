/*
 * Tests, without a device, how configuration settings are encoded into the four 64-byte blocks and
 * decoded back. Settings are filled and prepareWrite builds the write blocks. readBack then wraps
 * each block as a device read reply, parses it into fresh settings and finishes the read. Round
 * trips are compared through what save() writes, captured by a proxy Editor, so every saved key
 * must survive encoding. Each test runs for both settings types, 0 and 1.
 */
package app.device.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import app.config.ConfigSettings;
import app.config.DeviceSettings;
import app.config.GprsSettings;
import app.config.WifiSettings;
import app.device.setup.SectionState;
import model.DeviceModel;

/** The settings in the four 64-byte blocks: the write encoding and the read decoding. */
public class BlockCodecTest {

    /** The reply pattern of a read block (ProtocolMachine / authenticated Wi-Fi). */
    static final String READ_REPLY = "^2-([0-9A-F])()([0-9A-F]{128})([0-9A-F]{2})-$";

    /**
     * Type 0 pairs with a cellular model and type 1 with a Wi-Fi model, the same pairing
     * createDevice uses.
     */
    static DeviceSettings device(int type) {
        return new DeviceSettings(type == 0 ? DeviceModel.G100_2G_GPRS : DeviceModel.G100_2G_WIFI, type);
    }

    static String data(HexBlock block) {
        // bytes holds one two-digit hex string per byte, so joining the 64 of them gives a block's
        // 128 hex characters.
        return String.join("", block.bytes);
    }

    /** What save() stores of the settings, key by key. */
    static Map<String, Object> saved(ConfigSettings s) {
        Map<String, Object> values = new TreeMap<>();
        // The proxy records every two-argument call, such as putString or putBoolean, as key and
        // value. Boolean-returning methods such as commit get true, and every other method returns
        // the proxy so chained calls keep working.
        s.save((SharedPreferences.Editor) Proxy.newProxyInstance(BlockCodecTest.class.getClassLoader(), new Class<?>[] {SharedPreferences.Editor.class},
                (proxy, method, args) -> {
                    // remove and clear take fewer than two arguments, so they are not recorded.
                    if (args != null && args.length == 2) values.put((String) args[0], args[1]);
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : proxy;
                }));
        return values;
    }

    /** Sends the written blocks back as a device's read replies and decodes them into new settings. */
    static ConfigSettings readBack(DeviceSettings written) {
        // A fresh device of the same type, so decoding starts from defaults rather than from the
        // written values.
        DeviceSettings read = device(written.type);
        for (int i = 0; i < 4; i++) {
            HexBlock out = written.handler.writeBlocks()[i];
            // The reply is "2-", the block number as one hex digit, the 128 data digits, the
            // checksum and "-", which READ_REPLY matches with an empty second group.
            assertTrue(read.handler.getBlock(i).parseAndVerify("2-" + i + data(out) + out.checksum + "-", READ_REPLY));
        }
        read.handler.finishRead();
        return read.getSettings();
    }

    static void fill(ConfigSettings s) {
        s.installerCode = "1357"; s.mainUser = "2468"; s.secondaryUser = "0001"; s.bidiCode = "9999"; s.monitorUser = "0AF3";
        s.setPhoneNumber("0115551234", "telefonoA");
        s.setFormatHex("telefonoA", "05");
        s.setPhoneNumber("*12#34+5,6", "telefonoB");
        s.setFormatHex("telefonoB", "1B");
        // mode is phone B's event mask: 0x25 sets the events with masks 1, 4 and 0x20 (bits 0, 2
        // and 5).
        s.phones.get("telefonoB").mode = 0x25;
        // The non-ASCII letters and the 21-character message must come back unchanged, as the
        // saved-values comparison checks.
        s.channel1Message = "Alarma ñandú"; s.channel2Message = "123456789012345678901"; s.channel3Message = "x";
        s.restoreNoticeCh1 = true; s.restoreNoticeCh3 = true;
        s.periodicTestEnabled = false; s.periodicTestPeriod = "23"; s.periodicTestInDays = false;
        s.lowBatteryAlert = false; s.batteryRestoreAlert = true; s.busErrorAlert = true; s.confirmExtraCmds = false;
        s.inputStopsCycle = true; s.output1PulseMode = true; s.output2PulseMode = false;
        s.pulseTime1 = "9999"; s.pulseTime2 = "0130"; s.autoAckOutput1 = true;
        // A host name instead of an address, and port 65535, the largest 16-bit value, must also
        // survive the round trip.
        s.ipEnabled = true; s.ipPrimary = "10.0.0.1"; s.portPrimary = "5000"; s.ipSecondary = "host.b"; s.portSecondary = "65535";
        s.backupIpEnabled = true; s.secondaryIpAsBackup = false; s.hasPanel = true;
    }

    @Test
    public void settingsEncodeIntoFourBlocksAndDecodeBack() {
        for (int type = 0; type < 2; type++) {
            DeviceSettings d = device(type);
            ConfigSettings s = d.getSettings();
            fill(s);
            // The casts rely on type 0 settings being GprsSettings and type 1 settings being
            // WifiSettings.
            if (type == 0) {
                GprsSettings g = (GprsSettings) s;
                g.apn = "internet.gprs.com.ar"; g.apnUser = "usuario"; g.apnPassword = "clave12345";
            } else {
                WifiSettings w = (WifiSettings) s;
                w.apn = "MiRed"; w.apnUser = "secreto";
            }
            // Write password (byte 16-17) and device id (32-37) as the last read left them.
            String[] last = d.handler.getBlock(0).bytes;
            // These bytes come from the last read, not from the settings, so prepareWrite has to
            // carry them into the write block; byte n sits at hex offset 2n, which puts them at
            // 32-36 and 64-76 below.
            last[16] = "5A"; last[17] = "A5"; last[32] = "01"; last[37] = "96";
            d.handler.prepareWrite();

            String block0 = data(d.handler.writeBlocks()[0]);
            assertEquals(128, block0.length());
            // Bytes 0-9 hold the five codes at four digits each, then byte 10 and byte 11 are the
            // format bytes of phones A and B: 1357 2468 0001 9999 0AF3 05 1B.
            assertEquals("13572468000199990AF3051B", block0.substring(0, 24));
            assertEquals("5AA5", block0.substring(32, 36));
            // Byte 32 "01" and byte 37 "96" are kept, with bytes 33-36 at 00 between them.
            assertEquals("010000000096", block0.substring(64, 76));
            ConfigSettings back = readBack(d);
            // Equal maps mean every saved key decoded to the value that was written.
            assertEquals(saved(s), saved(back));
            assertTrue(back.hasPanel);
        }
    }

    /**
     * Index i is the bit number across bytes 29-31: bits 0-7 are in byte 29, 8-15 in byte 30 and
     * 16-18 in byte 31; null marks bit 7, which no flag uses.
     */
    static final String[] FLAGS = {
            "output1PulseMode", "output2PulseMode", "inputStopsCycle", "hasPanel", "busErrorAlert",
            "periodicTestEnabled", "periodicTestInDays", null,
            "autoAckOutput1", "autoAckOutput2", "lowBatteryAlert", "batteryRestoreAlert",
            "restoreNoticeCh1", "restoreNoticeCh2", "restoreNoticeCh3", "confirmExtraCmds",
            "ipEnabled", "backupIpEnabled", "secondaryIpAsBackup"};

    /** Stored inverted: the bit is set when the option is off. */
    static final String INVERTED = "output1PulseMode output2PulseMode periodicTestInDays secondaryIpAsBackup";

    /** Sets every flag so that its bit is clear, except the one given (null: none). */
    static void onlyBit(ConfigSettings s, String flag) throws Exception {
        for (String f : FLAGS) {
            // Each flag is set to INVERTED.contains(f), which clears its bit, and the chosen flag
            // flips that value so that only its bit is set; the substring test is enough because
            // no other flag name occurs inside INVERTED.
            if (f != null) ConfigSettings.class.getField(f).setBoolean(s, INVERTED.contains(f) != f.equals(flag));
        }
    }

    @Test
    public void eachFlagHasItsOwnBitInBytes29To31() throws Exception {
        // k covers both types for each i from -1 to FLAGS.length - 1, with i = -1 as the all-clear
        // case. Example: k = 9 gives type 1, i = 3, hasPanel, and expected 0x000008.
        for (int k = 0; k < 2 * (FLAGS.length + 1); k++) {
            int type = k % 2, i = k / 2 - 1;
            String flag = i < 0 ? null : FLAGS[i];
            // The unused bit 7 is skipped.
            if (i >= 0 && flag == null) continue;
            DeviceSettings d = device(type);
            onlyBit(d.getSettings(), flag);
            d.handler.prepareWrite();
            int expected = i < 0 ? 0 : 1 << i;
            String[] bytes = d.handler.writeBlocks()[0].bytes;
            // Bytes are joined high to low (31, 30, 29) into one 24-bit number; for example, bit
            // 16, ipEnabled, prints as "010000".
            assertEquals(flag, String.format("%06X", expected), bytes[31] + bytes[30] + bytes[29]);

            // Decoding must give every flag its own value back, which also shows that no bit leaks
            // into another flag.
            ConfigSettings back = readBack(d);
            for (String f : FLAGS) {
                if (f != null) {
                    boolean value = INVERTED.contains(f) != f.equals(flag);
                    assertEquals(flag + " → " + f, value, ConfigSettings.class.getField(f).getBoolean(back));
                }
            }
        }
    }

    @Test
    public void phoneBytesFormatEventsAndDigits() {
        for (int type = 0; type < 2; type++) {
            phoneBytes(device(type));
        }
    }

    static void phoneBytes(DeviceSettings d) {
        ConfigSettings s = d.getSettings();
        // Contains every symbol the digit code maps, plus a leading 0 that must become A.
        s.setPhoneNumber("0*#+,9", "telefonoA");
        // Seventeen digits, one more than the 16 a phone field holds.
        s.setPhoneNumber("12345678901234567", "telefonoF");
        s.setOutputFormat("telefonoC", 3);
        // enabled false is stored as the no-commands bit 4, so C's format byte becomes 3 + 4 + 16
        // = 0x17.
        s.phones.get("telefonoC").enabled = false;
        s.phones.get("telefonoC").allEvents = true;
        s.setOutputFormat("telefonoD", 2);
        // D's format byte is 2 + 8 = 0x0A.
        s.phones.get("telefonoD").programmingEnabled = false;
        // B's events 0, 2 and 5 add bit 1 to event bytes 18, 20 and 23, which then read 03; the
        // other bytes keep only A's bit 0.
        s.phones.get("telefonoB").mode = 0x25;
        d.handler.prepareWrite();

        String[] b0 = d.handler.writeBlocks()[0].bytes;
        // Format byte: bits 0-1 format, 4 = no commands, 8 = no programming, 16 = all events.
        assertArrayEquals(new String[] {"00", "00", "17", "0A", "00", "00"}, Arrays.copyOfRange(b0, 10, 16));
        // Event bits transposed: byte 18+j bit i = phone i has event j (A has all six, B has 1, 4, 0x20).
        assertArrayEquals(new String[] {"03", "01", "03", "01", "01", "03"}, Arrays.copyOfRange(b0, 18, 24));
        // Digits: 0 is A, * B, # C, + D, comma E; F pads to 16 digits, longer numbers are cut.
        String b2 = data(d.handler.writeBlocks()[2]);
        // Block 2 gives each phone 8 bytes starting at byte 16: A is at hex 32-48, B at 48-64 and
        // F at 112-128.
        assertEquals("ABCDE9FFFFFFFFFF", b2.substring(32, 48));
        assertEquals("FFFFFFFFFFFFFFFF", b2.substring(48, 64));
        // F's 17 digits are cut to the first 16, with the 0 written as A.
        assertEquals("123456789A123456", b2.substring(112, 128));

        ConfigSettings back = readBack(d);
        assertEquals("0*#+,9", back.getPhone("telefonoA"));
        // An unset phone, all F, reads back as an empty string.
        assertEquals("", back.getPhone("telefonoB"));
        // The cut digit is lost, so reading gives only 16 digits.
        assertEquals("1234567890123456", back.getPhone("telefonoF"));
        for (String key : new String[] {"telefonoA", "telefonoB", "telefonoC", "telefonoD"}) {
            SectionState a = s.phones.get(key), b = back.phones.get(key);
            // Every field that the format and event bytes carry must come back as it was set.
            assertEquals(key, Arrays.asList(a.mode, a.index, a.enabled, a.programmingEnabled, a.allEvents),
                    Arrays.asList(b.mode, b.index, b.enabled, b.programmingEnabled, b.allEvents));
        }
    }

    @Test
    public void checksumIsTheXorOfBlockNumberAndData() {
        HexBlock one = new HexBlock(1);
        // The data is the bytes 10 and 03 followed by 62 zero bytes.
        StringBuilder data = new StringBuilder("1003");
        while (data.length() < 128) data.append("00");
        // With no expected value the checksum is computed: 1 (the block number) ^ 0x10 ^ 0x03 =
        // 0x12, and valid is true.
        one.computeChecksum(data.toString(), null);
        assertEquals("12", one.checksum);
        assertTrue(one.valid);
        // With AB in place of 10: 1 ^ 0xAB ^ 0x03 = 0xA9, which equals the expected value given,
        // so the block is valid.
        one.computeChecksum("AB" + data.substring(2), "A9");
        assertEquals("A9", one.checksum);
        assertTrue(one.valid);
        // The expected 13 differs from the computed 12, so valid is false.
        one.computeChecksum(data.toString(), "13");
        assertFalse(one.valid);

        String reply = "2-1" + data + "12-";
        assertTrue(new HexBlock(1).parseAndVerify(reply, READ_REPLY));
        assertFalse("wrong checksum", new HexBlock(1).parseAndVerify("2-1" + data + "13-", READ_REPLY));
        // The block number in the reply must match the HexBlock's own, so block 2 rejects block
        // 1's reply.
        assertFalse("other block", new HexBlock(2).parseAndVerify(reply, READ_REPLY));
        // This pattern adds a second group, "41", which matches the data length in bytes in hex:
        // 65 against the 64 bytes present, so it fails; the block 10 case below passes with "040",
        // which is 64, and checksum 0x0A ^ 0x10 ^ 0x03 = 0x19.
        assertFalse("other size", new HexBlock(1).parseAndVerify("2-0141" + data + "12-",
                "^2-([0-9A-F]{2})([0-9A-F]{2})([0-9A-F]{128})([0-9A-F]{2})-$"));
        // A reply that does not match the pattern gives false rather than throwing.
        assertFalse("no match", new HexBlock(1).parseAndVerify("2-1-", READ_REPLY));

        // Block numbers are hex, in the checksum too: block 10 is "0A".
        assertTrue(new HexBlock(10).parseAndVerify("2-0A040" + data + "19-",
                "^2-([0-9A-F]{2})([0-9A-F]{3})([0-9A-F]{128,4096})([0-9A-F]{2})-$"));
    }
}
