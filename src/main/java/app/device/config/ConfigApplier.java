/*
 * Turns four blocks of hex-text entries, fetched through the inherited getBlock, into fields of a
 * settings object. apply picks the decoding path from mode: 0 runs applyFindme and any other value
 * runs applyAt7. Both paths read the same fixed index ranges and parse or join every value into
 * locals first. Only then do they cast the target to GprsSettings or WifiSettings and write to it.
 * A bad number in the pulse or test entries therefore throws before anything is written, but a bad
 * flag entry throws after some fields are already set.
 */
package app.device.config;

import app.config.ConfigSettings;
import app.config.GprsSettings;
import app.config.WifiSettings;
import app.util.AppUtils;

/**
 * Writes the four configuration blocks into the target {@link ConfigSettings}, using the
 * {@link GprsSettings} layout for mode 0 and the {@link WifiSettings} layout otherwise.
 */
public final class ConfigApplier extends BlockEncoder
{
    /**
     * Set once in the constructor and final, so an applier always decodes with the same layout,
     * however many times apply is called.
     */
    public final int mode; // 0 = findme, otherwise at7
    /**
     * Must be a GprsSettings when mode is 0 and a WifiSettings otherwise. The cast runs without a
     * check after all blocks are read, so a mismatch throws ClassCastException before any write. A
     * null target passes the cast and throws NullPointerException at the first field write.
     */
    public final ConfigSettings target;

    /**
     * Stores both arguments without checking them; a bad mode or target only shows up when apply
     * runs.
     */
    public ConfigApplier(ConfigSettings target, int originDeviceType)
    {
        this.mode = originDeviceType;
        this.target = target;
    }

    /**
     * Each call reads the blocks again through getBlock and overwrites the target's fields, so
     * calling it again after the blocks change writes the new values.
     */
    public final void apply()
    {
        // Only 0 has its own case, so mode 1, 7 or -1 all take the at7 path.
        switch (this.mode)
        {
            case 0: this.applyFindme(); return;
            default: this.applyAt7(); return;
        }
    }

    /**
     * Block 0 holds codes, output formats, event bytes, pulse intervals, flags and the start of the
     * APN field. Block 1 holds the rest of the APN field, the primary address/port field and half
     * the secondary one. Block 2 holds the other half of the secondary one and six phones. Block 3
     * holds three channel lines.
     */
    private void applyFindme()
    {
        String installerCode, mainUser, secondaryUser, bidiCode, monitorUser;

        String bb;
        // All four blocks are fetched up front; their bytes arrays hold hex text, two characters
        // per entry, as the radix-16 parses below assume.
        HexBlock post_block0 = this.getBlock(0);
        HexBlock post_block1 = this.getBlock(1);
        HexBlock post_block2 = this.getBlock(2);
        HexBlock post_block3 = this.getBlock(3);
        // Each code joins two consecutive entries as text, not as a number: "12" and "34" give
        // "1234". Entries 16, 17 and 32 to 37 of block 0 are not read here.
        installerCode = post_block0.bytes[0] + post_block0.bytes[1];
        mainUser = post_block0.bytes[2] + post_block0.bytes[3];
        secondaryUser = post_block0.bytes[4] + post_block0.bytes[5];
        bidiCode = post_block0.bytes[6] + post_block0.bytes[7];
        monitorUser = post_block0.bytes[8] + post_block0.bytes[9];
        // Each output format is a single entry kept as raw hex text. Entry 10 belongs to slot A
        // and so on up to entry 15 for slot F, and each goes to setFormatHex under the key of the
        // same letter.
        String formatA = post_block0.bytes[10];
        String formatB = post_block0.bytes[11];
        String formatC = post_block0.bytes[12];
        String formatD = post_block0.bytes[13];
        String formatE = post_block0.bytes[14];
        String formatF = post_block0.bytes[15];
        // Entries 18 to 23 form one shared array rather than one entry per slot.
        String[] eventBytes = new String[]{post_block0.bytes[18], post_block0.bytes[19], post_block0.bytes[20], post_block0.bytes[21], post_block0.bytes[22], post_block0.bytes[23]};
        // Two entries are joined and parsed as one hex number, and its decimal text goes to padHex
        // with width 4. For example "01" and "2C" give "012C", which parses to 300, so padHex gets
        // "300". A non-hex entry throws NumberFormatException here, before the target is touched.
        String pulseTime1 = AppUtils.padHex(Integer.toString(Integer.parseInt(post_block0.bytes[24] + post_block0.bytes[25], 16)), 4);
        String pulseTime2 = AppUtils.padHex(Integer.toString(Integer.parseInt(post_block0.bytes[26] + post_block0.bytes[27], 16)), 4);
        // A single entry is parsed and its decimal text padded to width 2: "0F" gives 15, so
        // padHex gets "15".
        String testPeriod = AppUtils.padHex(Integer.toString(Integer.parseInt(post_block0.bytes[28], 16)), 2);
        // The three flag entries stay as text here and are parsed only after the other fields have
        // been written.
        String flags1 = post_block0.bytes[29];
        String flags2 = post_block0.bytes[30];
        String flags3 = post_block0.bytes[31];
        StringBuilder tmp2 = new StringBuilder();
        // The APN field spans the last 26 entries of block 0 plus the first 16 of block 1, 42 in
        // all. Blocks are indexed up to 63, so each needs at least 64 entries or this throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 38; i < 64; ++i)
        {
            bb = post_block0.bytes[i];
            tmp2.append(bb);
        }
        for (int i = 0; i < 16; ++i)
        {
            bb = post_block1.bytes[i];
            tmp2.append(bb);
        }
        // The field is still hex text here; it is decoded to characters and split only after the
        // flags are applied.
        String apnField = tmp2.toString();
        StringBuilder tmp3 = new StringBuilder();
        // The primary address/port field spans entries 16 to 47 of block 1, 32 entries.
        for (int i = 16; i < 48; ++i)
        {
            bb = post_block1.bytes[i];
            tmp3.append(bb);
        }
        String primaryIpField = tmp3.toString();
        StringBuilder tmp4 = new StringBuilder();
        // The secondary address/port field spans the last 16 entries of block 1 and the first 16
        // of block 2, 32 entries.
        for (int i = 48; i < 64; ++i)
        {
            bb = post_block1.bytes[i];
            tmp4.append(bb);
        }
        for (int i = 0; i < 16; ++i)
        {
            bb = post_block2.bytes[i];
            tmp4.append(bb);
        }
        // Entries 16 to 63 of block 2 remain and are split into six phone slots of eight entries
        // each.
        String secondaryIpField = tmp4.toString();
        // Phone digits: A-E stand for '0', '*', '#', '+' and ',', F is padding
        tmp2 = new StringBuilder();
        for (int i = 16; i < 24; ++i)
        {
            bb = post_block2.bytes[i];
            tmp2.append(bb);
        }
        String post_phoneA = tmp2.toString();
        // None of the replacement characters is a letter from A to F, so the order of the calls
        // does not change the result. F is removed wherever it appears, not only at the end. For
        // example "12AB34FF" becomes "120B34FF", then "120*34FF", then "120*34".
        StringBuilder TTelefono_A = new StringBuilder(post_phoneA.replaceAll("A", "0").replaceAll("B", "*").replaceAll("C", "#").replaceAll("D", "+").replaceAll("E", ",").replaceAll("F", ""));
        tmp2 = new StringBuilder();
        for (int i = 24; i < 32; ++i)
        {
            bb = post_block2.bytes[i];
            tmp2.append(bb);
        }
        String post_phoneB = tmp2.toString();
        StringBuilder TTelefono_B = new StringBuilder(post_phoneB.replaceAll("A", "0").replaceAll("B", "*").replaceAll("C", "#").replaceAll("D", "+").replaceAll("E", ",").replaceAll("F", ""));
        tmp2 = new StringBuilder();
        for (int i = 32; i < 40; ++i)
        {
            bb = post_block2.bytes[i];
            tmp2.append(bb);
        }
        String post_phoneC = tmp2.toString();
        StringBuilder TTelefono_C = new StringBuilder(post_phoneC.replaceAll("A", "0").replaceAll("B", "*").replaceAll("C", "#").replaceAll("D", "+").replaceAll("E", ",").replaceAll("F", ""));
        tmp2 = new StringBuilder();
        for (int i = 40; i < 48; ++i)
        {
            bb = post_block2.bytes[i];
            tmp2.append(bb);
        }
        String post_phoneD = tmp2.toString();
        StringBuilder TTelefono_D = new StringBuilder(post_phoneD.replaceAll("A", "0").replaceAll("B", "*").replaceAll("C", "#").replaceAll("D", "+").replaceAll("E", ",").replaceAll("F", ""));
        tmp2 = new StringBuilder();
        for (int i = 48; i < 56; ++i)
        {
            bb = post_block2.bytes[i];
            tmp2.append(bb);
        }
        String post_phoneE = tmp2.toString();
        StringBuilder TTelefono_E = new StringBuilder(post_phoneE.replaceAll("A", "0").replaceAll("B", "*").replaceAll("C", "#").replaceAll("D", "+").replaceAll("E", ",").replaceAll("F", ""));
        tmp2 = new StringBuilder();
        for (int i = 56; i < 64; ++i)
        {
            bb = post_block2.bytes[i];
            tmp2.append(bb);
        }
        String post_phoneF = tmp2.toString();
        StringBuilder TTelefono_F = new StringBuilder(post_phoneF.replaceAll("A", "0").replaceAll("B", "*").replaceAll("C", "#").replaceAll("D", "+").replaceAll("E", ",").replaceAll("F", ""));
        // Block 3 is cut into three channel lines of 21 entries each, at 0 to 20, 21 to 41 and 42
        // to 62. Entry 63 is not read.
        StringBuilder tmp1a = new StringBuilder();
        for (int i = 0; i < 21; ++i)
        {
            bb = post_block3.bytes[i];
            tmp1a.append(bb);
        }
        String post_channel_linea_00 = tmp1a.toString();
        StringBuilder tmp1b = new StringBuilder();
        for (int i = 21; i < 42; ++i)
        {
            bb = post_block3.bytes[i];
            tmp1b.append(bb);
        }
        String post_channel_linea_01 = tmp1b.toString();
        StringBuilder tmp1c = new StringBuilder();
        for (int i = 42; i < 63; ++i)
        {
            bb = post_block3.bytes[i];
            tmp1c.append(bb);
        }
        String post_channel_linea_02 = tmp1c.toString();

        // Only this line ties mode 0 to GprsSettings; every write below goes through this cast
        // reference.
        GprsSettings settings = (GprsSettings)this.target;

        // Codes are stored as joined hex text, not parsed into numbers.
        settings.installerCode = installerCode; settings.mainUser = mainUser; settings.secondaryUser = secondaryUser; settings.bidiCode = bidiCode; settings.monitorUser = monitorUser;
        // The key comes first and the value second here, the reverse of setPhoneNumber below.
        settings.setFormatHex("telefonoA", formatA);
        settings.setFormatHex("telefonoB", formatB);
        settings.setFormatHex("telefonoC", formatC);
        settings.setFormatHex("telefonoD", formatD);
        settings.setFormatHex("telefonoE", formatE);
        settings.setFormatHex("telefonoF", formatF);
        // Every slot gets the whole six-entry event byte array with its slot key. Output format,
        // event flags and phone number use the same key strings, "telefonoA" to "telefonoF".
        settings.setEventFlags("telefonoA", eventFlagsFor("telefonoA", eventBytes));
        settings.setEventFlags("telefonoB", eventFlagsFor("telefonoB", eventBytes));
        settings.setEventFlags("telefonoC", eventFlagsFor("telefonoC", eventBytes));
        settings.setEventFlags("telefonoD", eventFlagsFor("telefonoD", eventBytes));
        settings.setEventFlags("telefonoE", eventFlagsFor("telefonoE", eventBytes));
        settings.setEventFlags("telefonoF", eventFlagsFor("telefonoF", eventBytes));
        // These are the padded decimal strings built earlier, not the raw hex entries.
        settings.pulseTime1 = pulseTime1; settings.pulseTime2 = pulseTime2; settings.periodicTestPeriod = testPeriod;
        // This parse runs after the codes, output formats, event flags and pulse intervals have been
        // written. A non-hex flag entry throws here and leaves the target partly updated.
        int nextField = Integer.parseInt(flags1, 16);
        // Bits 0, 1 and 6 are inverted: the flag is true when the bit is clear. Bit 7 is not read.
        // For 0x0A: output1PulseMode true, output2PulseMode false, hasPanel true,
        // periodicTestInDays true, the rest false.
        settings.output1PulseMode = (nextField & 1) == 0;
        settings.output2PulseMode = (nextField & 2) == 0;
        settings.inputStopsCycle = (nextField & 4) != 0;
        settings.hasPanel = (nextField & 8) != 0;
        settings.busErrorAlert = (nextField & 16) != 0;
        settings.periodicTestEnabled = (nextField & 32) != 0;
        settings.periodicTestInDays = (nextField & 64) == 0;
        // All eight bits of the second flag entry map directly, with none inverted. For example,
        // 0x81 sets autoAckOutput1 and confirmExtraCmds and clears the other six.
        nextField = Integer.parseInt(flags2, 16);
        settings.autoAckOutput1 = (nextField & 1) != 0;
        settings.autoAckOutput2 = (nextField & 2) != 0;
        settings.lowBatteryAlert = (nextField & 4) != 0;
        settings.batteryRestoreAlert = (nextField & 8) != 0;
        settings.restoreNoticeCh1 = (nextField & 16) != 0;
        settings.restoreNoticeCh2 = (nextField & 32) != 0;
        settings.restoreNoticeCh3 = (nextField & 64) != 0;
        settings.confirmExtraCmds = (nextField & 128) != 0;
        // Only bits 0 to 2 of the third entry are read, and bit 2 is inverted. For example, 0x03
        // gives ipEnabled true, backupIpEnabled true and secondaryIpAsBackup true, because bit 2
        // is clear.
        nextField = Integer.parseInt(flags3, 16);
        settings.ipEnabled = (nextField & 1) != 0;
        settings.backupIpEnabled = (nextField & 2) != 0;
        settings.secondaryIpAsBackup = (nextField & 4) == 0;
        tmp2 = new StringBuilder(apnField);
        // The hex text is decoded to characters before splitting, so the commas tested below are
        // decoded characters, not hex digits.
        String parsedVal = AppUtils.hexToString(tmp2.toString());
        // All three are cleared before parsing so that values left by an earlier apply do not
        // survive when the field decodes to empty or to ",,".
        settings.apn = "";
        settings.apnUser = "";
        settings.apnPassword = "";
        // Findme keeps up to three comma-separated user entries. String.split drops trailing empty
        // strings, so "a,b," gives two parts and apnPassword stays empty. A leading comma keeps an
        // empty first part: ",b" gives "" and "b". With four or more parts, the first two are
        // still set but apnPassword stays empty because of the exact length test.
        if (!parsedVal.equals(",,") && !parsedVal.isEmpty())
        {
            String[] parsedValues = parsedVal.split(",");
            int length = parsedValues.length;
            if (length >= 1)
            {
                settings.apn = parsedValues[0];
            }
            if (length >= 2)
            {
                settings.apnUser = parsedValues[1];
            }
            if (length == 3)
            {
                settings.apnPassword = parsedValues[2];
            }
        }
        tmp3 = new StringBuilder(primaryIpField);
        parsedVal = AppUtils.hexToString(tmp3.toString());
        settings.ipPrimary = "";
        settings.portPrimary = "";
        // Same split rules as the user entries. portPrimary is set only for exactly two parts,
        // so "a,b,c" sets just ipPrimary.
        if (!parsedVal.equals(",") && !parsedVal.isEmpty())
        {
            String[] parsedValues = parsedVal.split(",");
            int length = parsedValues.length;
            if (length >= 1)
            {
                settings.ipPrimary = parsedValues[0];
            }
            if (length == 2)
            {
                settings.portPrimary = parsedValues[1];
            }
        }
        // The secondary field is built from the tail of block 1 and the head of block 2, but it is
        // decoded and split just like the primary one.
        tmp4 = new StringBuilder(secondaryIpField);
        parsedVal = AppUtils.hexToString(tmp4.toString());
        settings.ipSecondary = "";
        settings.portSecondary = "";
        // portSecondary is set only for exactly two parts, so three or more parts leave it empty.
        if (!parsedVal.equals(",") && !parsedVal.isEmpty())
        {
            String[] parsedValues = parsedVal.split(",");
            int length = parsedValues.length;
            if (length >= 1)
            {
                settings.ipSecondary = parsedValues[0];
            }
            if (length == 2)
            {
                settings.portSecondary = parsedValues[1];
            }
        }
        // Each cleaned phone string is passed as the first argument and the slot key second. The
        // keys match those used for setFormatHex and setEventFlags, so slot A's format, events and
        // number stay together.
        settings.setPhoneNumber(TTelefono_A.toString(), "telefonoA");
        settings.setPhoneNumber(TTelefono_B.toString(), "telefonoB");
        settings.setPhoneNumber(TTelefono_C.toString(), "telefonoC");
        settings.setPhoneNumber(TTelefono_D.toString(), "telefonoD");
        settings.setPhoneNumber(TTelefono_E.toString(), "telefonoE");
        settings.setPhoneNumber(TTelefono_F.toString(), "telefonoF");
        // Channel lines are decoded straight to text with no splitting, so any commas in them
        // remain part of the message.
        tmp2 = new StringBuilder(post_channel_linea_00);
        settings.channel1Message = AppUtils.hexToString(tmp2.toString());
        tmp2 = new StringBuilder(post_channel_linea_01);
        settings.channel2Message = AppUtils.hexToString(tmp2.toString());
        tmp2 = new StringBuilder(post_channel_linea_02);
        settings.channel3Message = AppUtils.hexToString(tmp2.toString());
    }

    /**
     * Same block layout and decoding as applyFindme. Only the APN field differs, with two entries
     * instead of three.
     */
    private void applyAt7()
    {
        // From here to the cast, the index ranges and decoding repeat applyFindme line for line,
        // so a layout change has to be made in both methods.
        String installerCode, mainUser, secondaryUser, bidiCode, monitorUser;

        String bb;
        // Blocks come from the same getBlock calls as in the findme path; only the target type and
        // the user-entry parsing differ.
        HexBlock post_block0 = this.getBlock(0);
        HexBlock post_block1 = this.getBlock(1);
        HexBlock post_block2 = this.getBlock(2);
        HexBlock post_block3 = this.getBlock(3);
        installerCode = post_block0.bytes[0] + post_block0.bytes[1];
        mainUser = post_block0.bytes[2] + post_block0.bytes[3];
        secondaryUser = post_block0.bytes[4] + post_block0.bytes[5];
        bidiCode = post_block0.bytes[6] + post_block0.bytes[7];
        monitorUser = post_block0.bytes[8] + post_block0.bytes[9];
        String formatA = post_block0.bytes[10];
        String formatB = post_block0.bytes[11];
        String formatC = post_block0.bytes[12];
        String formatD = post_block0.bytes[13];
        String formatE = post_block0.bytes[14];
        String formatF = post_block0.bytes[15];
        String[] eventBytes = new String[]{post_block0.bytes[18], post_block0.bytes[19], post_block0.bytes[20], post_block0.bytes[21], post_block0.bytes[22], post_block0.bytes[23]};
        String pulseTime1 = AppUtils.padHex(Integer.toString(Integer.parseInt(post_block0.bytes[24] + post_block0.bytes[25], 16)), 4);
        String pulseTime2 = AppUtils.padHex(Integer.toString(Integer.parseInt(post_block0.bytes[26] + post_block0.bytes[27], 16)), 4);
        String testPeriod = AppUtils.padHex(Integer.toString(Integer.parseInt(post_block0.bytes[28], 16)), 2);
        String flags1 = post_block0.bytes[29];
        String flags2 = post_block0.bytes[30];
        String flags3 = post_block0.bytes[31];
        StringBuilder tmp2 = new StringBuilder();
        for (int i = 38; i < 64; ++i)
        {
            bb = post_block0.bytes[i];
            tmp2.append(bb);
        }
        for (int i = 0; i < 16; ++i)
        {
            bb = post_block1.bytes[i];
            tmp2.append(bb);
        }
        String apnField = tmp2.toString();
        StringBuilder tmp3 = new StringBuilder();
        for (int i = 16; i < 48; ++i)
        {
            bb = post_block1.bytes[i];
            tmp3.append(bb);
        }
        String primaryIpField = tmp3.toString();
        StringBuilder tmp4 = new StringBuilder();
        for (int i = 48; i < 64; ++i)
        {
            bb = post_block1.bytes[i];
            tmp4.append(bb);
        }
        for (int i = 0; i < 16; ++i)
        {
            bb = post_block2.bytes[i];
            tmp4.append(bb);
        }
        String secondaryIpField = tmp4.toString();
        // Phone digits: A-E stand for '0', '*', '#', '+' and ',', F is padding
        tmp2 = new StringBuilder();
        for (int i = 16; i < 24; ++i)
        {
            bb = post_block2.bytes[i];
            tmp2.append(bb);
        }
        String post_phoneA = tmp2.toString();
        // Same digit mapping as in findme: "12AB34FF" ends up as "120*34".
        StringBuilder TTelefono_A = new StringBuilder(post_phoneA.replaceAll("A", "0").replaceAll("B", "*").replaceAll("C", "#").replaceAll("D", "+").replaceAll("E", ",").replaceAll("F", ""));
        tmp2 = new StringBuilder();
        for (int i = 24; i < 32; ++i)
        {
            bb = post_block2.bytes[i];
            tmp2.append(bb);
        }
        String post_phoneB = tmp2.toString();
        StringBuilder TTelefono_B = new StringBuilder(post_phoneB.replaceAll("A", "0").replaceAll("B", "*").replaceAll("C", "#").replaceAll("D", "+").replaceAll("E", ",").replaceAll("F", ""));
        tmp2 = new StringBuilder();
        for (int i = 32; i < 40; ++i)
        {
            bb = post_block2.bytes[i];
            tmp2.append(bb);
        }
        String post_phoneC = tmp2.toString();
        StringBuilder TTelefono_C = new StringBuilder(post_phoneC.replaceAll("A", "0").replaceAll("B", "*").replaceAll("C", "#").replaceAll("D", "+").replaceAll("E", ",").replaceAll("F", ""));
        tmp2 = new StringBuilder();
        for (int i = 40; i < 48; ++i)
        {
            bb = post_block2.bytes[i];
            tmp2.append(bb);
        }
        String post_phoneD = tmp2.toString();
        StringBuilder TTelefono_D = new StringBuilder(post_phoneD.replaceAll("A", "0").replaceAll("B", "*").replaceAll("C", "#").replaceAll("D", "+").replaceAll("E", ",").replaceAll("F", ""));
        tmp2 = new StringBuilder();
        for (int i = 48; i < 56; ++i)
        {
            bb = post_block2.bytes[i];
            tmp2.append(bb);
        }
        String post_phoneE = tmp2.toString();
        StringBuilder TTelefono_E = new StringBuilder(post_phoneE.replaceAll("A", "0").replaceAll("B", "*").replaceAll("C", "#").replaceAll("D", "+").replaceAll("E", ",").replaceAll("F", ""));
        tmp2 = new StringBuilder();
        for (int i = 56; i < 64; ++i)
        {
            bb = post_block2.bytes[i];
            tmp2.append(bb);
        }
        String post_phoneF = tmp2.toString();
        StringBuilder TTelefono_F = new StringBuilder(post_phoneF.replaceAll("A", "0").replaceAll("B", "*").replaceAll("C", "#").replaceAll("D", "+").replaceAll("E", ",").replaceAll("F", ""));
        StringBuilder tmp1a = new StringBuilder();
        // The same three 21-entry channel lines are taken from block 3, and entry 63 is not read
        // here either.
        for (int i = 0; i < 21; ++i)
        {
            bb = post_block3.bytes[i];
            tmp1a.append(bb);
        }
        String post_channel_linea_00 = tmp1a.toString();
        StringBuilder tmp1b = new StringBuilder();
        for (int i = 21; i < 42; ++i)
        {
            bb = post_block3.bytes[i];
            tmp1b.append(bb);
        }
        String post_channel_linea_01 = tmp1b.toString();
        StringBuilder tmp1c = new StringBuilder();
        for (int i = 42; i < 63; ++i)
        {
            bb = post_block3.bytes[i];
            tmp1c.append(bb);
        }
        String post_channel_linea_02 = tmp1c.toString();

        // Any mode other than 0 requires a WifiSettings target; a GprsSettings here throws
        // ClassCastException once all the blocks have been read.
        WifiSettings settings = (WifiSettings)this.target;

        settings.installerCode = installerCode; settings.mainUser = mainUser; settings.secondaryUser = secondaryUser; settings.bidiCode = bidiCode; settings.monitorUser = monitorUser;
        settings.setFormatHex("telefonoA", formatA);
        settings.setFormatHex("telefonoB", formatB);
        settings.setFormatHex("telefonoC", formatC);
        settings.setFormatHex("telefonoD", formatD);
        settings.setFormatHex("telefonoE", formatE);
        settings.setFormatHex("telefonoF", formatF);
        settings.setEventFlags("telefonoA", eventFlagsFor("telefonoA", eventBytes));
        settings.setEventFlags("telefonoB", eventFlagsFor("telefonoB", eventBytes));
        settings.setEventFlags("telefonoC", eventFlagsFor("telefonoC", eventBytes));
        settings.setEventFlags("telefonoD", eventFlagsFor("telefonoD", eventBytes));
        settings.setEventFlags("telefonoE", eventFlagsFor("telefonoE", eventBytes));
        settings.setEventFlags("telefonoF", eventFlagsFor("telefonoF", eventBytes));
        settings.pulseTime1 = pulseTime1; settings.pulseTime2 = pulseTime2; settings.periodicTestPeriod = testPeriod;
        // This parse runs after the codes, output formats, event flags and pulse intervals have been
        // written. A non-hex flag entry throws here and leaves the target partly updated.
        int nextField = Integer.parseInt(flags1, 16);
        // The bit layout matches findme, including the inverted bits 0, 1 and 6 of the first flag
        // entry.
        settings.output1PulseMode = (nextField & 1) == 0;
        settings.output2PulseMode = (nextField & 2) == 0;
        settings.inputStopsCycle = (nextField & 4) != 0;
        settings.hasPanel = (nextField & 8) != 0;
        settings.busErrorAlert = (nextField & 16) != 0;
        settings.periodicTestEnabled = (nextField & 32) != 0;
        settings.periodicTestInDays = (nextField & 64) == 0;
        nextField = Integer.parseInt(flags2, 16);
        settings.autoAckOutput1 = (nextField & 1) != 0;
        settings.autoAckOutput2 = (nextField & 2) != 0;
        settings.lowBatteryAlert = (nextField & 4) != 0;
        settings.batteryRestoreAlert = (nextField & 8) != 0;
        settings.restoreNoticeCh1 = (nextField & 16) != 0;
        settings.restoreNoticeCh2 = (nextField & 32) != 0;
        settings.restoreNoticeCh3 = (nextField & 64) != 0;
        settings.confirmExtraCmds = (nextField & 128) != 0;
        // As in findme, only bits 0 to 2 are read, and bit 2 is inverted.
        nextField = Integer.parseInt(flags3, 16);
        settings.ipEnabled = (nextField & 1) != 0;
        settings.backupIpEnabled = (nextField & 2) != 0;
        settings.secondaryIpAsBackup = (nextField & 4) == 0;
        tmp2 = new StringBuilder(apnField);
        String parsedVal = AppUtils.hexToString(tmp2.toString());
        // Only two fields are cleared and filled here, because this path keeps at most two
        // comma-separated entries.
        settings.apn = "";
        settings.apnUser = "";
        // The skip test here is a single comma, not two as in findme. "a,b,c" sets apn to "a" and
        // apnUser to "b", and the third part is dropped.
        if (!parsedVal.equals(",") && !parsedVal.isEmpty())
        {
            String[] parsedValues = parsedVal.split(",");
            int length = parsedValues.length;
            if (length >= 1)
            {
                settings.apn = parsedValues[0];
            }
            if (length >= 2)
            {
                settings.apnUser = parsedValues[1];
            }
        }
        tmp3 = new StringBuilder(primaryIpField);
        parsedVal = AppUtils.hexToString(tmp3.toString());
        settings.ipPrimary = "";
        settings.portPrimary = "";
        // Same rule as findme: portPrimary is set only when the split gives exactly two parts.
        if (!parsedVal.equals(",") && !parsedVal.isEmpty())
        {
            String[] parsedValues = parsedVal.split(",");
            int length = parsedValues.length;
            if (length >= 1)
            {
                settings.ipPrimary = parsedValues[0];
            }
            if (length == 2)
            {
                settings.portPrimary = parsedValues[1];
            }
        }
        tmp4 = new StringBuilder(secondaryIpField);
        parsedVal = AppUtils.hexToString(tmp4.toString());
        settings.ipSecondary = "";
        settings.portSecondary = "";
        // Three or more parts set ipSecondary alone and leave portSecondary empty.
        if (!parsedVal.equals(",") && !parsedVal.isEmpty())
        {
            String[] parsedValues = parsedVal.split(",");
            int length = parsedValues.length;
            if (length >= 1)
            {
                settings.ipSecondary = parsedValues[0];
            }
            if (length == 2)
            {
                settings.portSecondary = parsedValues[1];
            }
        }
        // The argument order is number then key, the same as in the findme path.
        settings.setPhoneNumber(TTelefono_A.toString(), "telefonoA");
        settings.setPhoneNumber(TTelefono_B.toString(), "telefonoB");
        settings.setPhoneNumber(TTelefono_C.toString(), "telefonoC");
        settings.setPhoneNumber(TTelefono_D.toString(), "telefonoD");
        settings.setPhoneNumber(TTelefono_E.toString(), "telefonoE");
        settings.setPhoneNumber(TTelefono_F.toString(), "telefonoF");
        // Channel messages are decoded without a split, the same as in findme.
        tmp2 = new StringBuilder(post_channel_linea_00);
        settings.channel1Message = AppUtils.hexToString(tmp2.toString());
        tmp2 = new StringBuilder(post_channel_linea_01);
        settings.channel2Message = AppUtils.hexToString(tmp2.toString());
        tmp2 = new StringBuilder(post_channel_linea_02);
        settings.channel3Message = AppUtils.hexToString(tmp2.toString());
    }
}
