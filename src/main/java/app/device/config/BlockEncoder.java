/*
 * Turns the ConfigApplier's target settings into the hex text of write blocks 0 to 3, and lists
 * blocks 0 to 3 for both reading and writing. BlockHandler.prepareWrite calls blockData once per
 * write block. blockData casts this to ConfigApplier, so only that subclass can run it, and it
 * reads the target as WifiSettings for a nonzero mode and as GprsSettings for 0. Block 0 copies
 * eight bytes from read block 0, so whatever the last read left there is written back. The two
 * static helpers pack the per-phone event flag bytes.
 */
package app.device.config;


import app.config.GprsSettings;
import app.config.ConfigSettings;
import app.config.WifiSettings;

import java.util.List;

import app.util.AppUtils;

/**
 * Builds the hex payloads for configuration blocks 0 to 3 from the applier's settings. The mode
 * picks WiFi or GPRS settings.
 */
public abstract class BlockEncoder extends BlockHandler {

    /**
     * Picks one bit for the phone key, with A to F mapping to 1 to 32 and unknown keys also using
     * 32. It then gathers that bit from bytes 0 to 5 into result bits 0 to 5. Example: telefonoB
     * with bytes 02,00,03,00,00,02 gives bits 0, 2 and 5, which is "25".
     */
    public static String eventFlagsFor(String key, String[] bytes) {
        int bit;
        switch (key) {
            case "telefonoA":
                bit = 1;
                break;
            case "telefonoB":
                bit = 2;
                break;
            case "telefonoC":
                bit = 4;
                break;
            case "telefonoD":
                bit = 8;
                break;

            case "telefonoE":
                bit = 16;
                break;

            case "telefonoF":
                bit = 32;
                break;
            default:
                bit = 32;
                break;
        }
        // Each of the first six entries must be hex text, or parseInt throws
        // NumberFormatException; fewer than six entries throw ArrayIndexOutOfBoundsException.
        int a0 = Integer.parseInt(bytes[0], 16);
        int a1 = Integer.parseInt(bytes[1], 16);
        int a2 = Integer.parseInt(bytes[2], 16);
        int a3 = Integer.parseInt(bytes[3], 16);
        int a4 = Integer.parseInt(bytes[4], 16);
        int a5 = Integer.parseInt(bytes[5], 16);
        int b = 0;
        // The result equals one column of the decodeBits transpose: for telefonoB (bit 2) it is
        // the same number as decodeBits(bytes)[1], and unknown keys give column 5, like telefonoF.
        int b0 = a0 & bit;
        int b1 = a1 & bit;
        int b2 = a2 & bit;
        int b3 = a3 & bit;
        int b4 = a4 & bit;
        int b5 = a5 & bit;
        if (b0 != 0) b |= 1;
        if (b1 != 0) b |= 2;
        if (b2 != 0) b |= 4;
        if (b3 != 0) b |= 8;
        if (b4 != 0) b |= 16;
        if (b5 != 0) b |= 32;

        // b is at most 63, so it has at most two hex digits; toHexString writes letters in lower
        // case, so 42 gives 2a.
        String e = Integer.toHexString(b);
        e = AppUtils.padHex(e, 2);
        return e;
    }

    /**
     * Transposes a 6x6 bit matrix: bit j of input byte i becomes bit i of output j. Bits 6 and 7
     * of each input are ignored. Example: input 0 = "05" and the rest "00" gives outputs 0 and 2
     * equal to 1 and all others 0. bytes needs at least six entries.
     */
    public static int[] decodeBits(String[] bytes) {
        int c0 = 0;
        int c1 = 0;
        int c2 = 0;
        int c3 = 0;
        int c4 = 0;
        int c5 = 0;
        //   bit 0(LSB) = for  TELEFONO A  bit 5(MSB) = for  TELEFONO F.

        for (int i = 0; i < 6; i++) {
            // Row i comes from input i, so the order of bytes fixes which phone each output bit
            // stands for.
            int b = Integer.parseInt(bytes[i], 16);
            // The switch below sets bit to 1 << i for each i the loop reaches, so i = 3 gives 8.
            int bit = 16;
            switch (i) {
                case 0:
                    bit = 1;
                    break;
                case 1:
                    bit = 2;
                    break;
                case 2:
                    bit = 4;
                    break;
                case 3:
                    bit = 8;
                    break;
                case 4:
                    bit = 16;
                    break;
                case 5:
                    bit = 32;
                    break;
            }
            // Each set bit j of input i adds bit i to output j; input 2 = "21" sets bit 2 in
            // outputs 0 and 5.
            if ((b & 1) != 0) c0 = c0 | bit;
            if ((b & 2) != 0) c1 = c1 | bit;
            if ((b & 4) != 0) c2 = c2 | bit;
            if ((b & 8) != 0) c3 = c3 | bit;
            if ((b & 16) != 0) c4 = c4 | bit;
            if ((b & 32) != 0) c5 = c5 | bit;
        }
        return new int[]{c0, c1, c2, c3, c4, c5};
    }

    @Override
    public final String blockData(int id) {
        String dataStr = null;
        if (id == 0) {
            // ClassCastException here if this is not a ConfigApplier; ids 1 to 3 repeat the same
            // cast.
            ConfigApplier applier = (ConfigApplier) this;
            final int mode = applier.mode;
            ConfigSettings activeConfig = applier.target;
            // Any nonzero mode selects the WiFi settings type; only 0 selects GPRS.
            if (mode != 0) {
                // Bytes 16-17 and 32-37 are taken as-is from applier.getBlock(0) and written back at the
                // same positions; the settings object does not supply them.
                String[] blockBytes = applier.getBlock(0).bytes;
                // In this branch the target must really be a WifiSettings, or the cast throws
                // ClassCastException.
                WifiSettings config = ((WifiSettings) activeConfig);
                // Indexes up to 37 are read, so the read block's byte array needs at least 38
                // entries.
                String h0 = blockBytes[16];
                String h1 = blockBytes[17];
                String h2 = blockBytes[32];
                String h3 = blockBytes[33];
                String h4 = blockBytes[34];
                String h5 = blockBytes[35];
                String h6 = blockBytes[36];
                String h7 = blockBytes[37];
                // The six flag strings become rows A to F for decodeBits, and each must be hex
                // text.
                String phA = config.getEventFlagsHex("telefonoA");
                String phB = config.getEventFlagsHex("telefonoB");
                String phC = config.getEventFlagsHex("telefonoC");
                String phD = config.getEventFlagsHex("telefonoD");
                String phE = config.getEventFlagsHex("telefonoE");
                String phF = config.getEventFlagsHex("telefonoF");
                String[] eventsFilter = {phA, phB, phC, phD, phE, phF};
                // After transposing, each byte lists, for one flag bit, which phones have it: bit
                // 0 is phone A and bit 5 is phone F.
                int eventBytes[] = decodeBits(eventsFilter);
                int b;

                // The first four characters are read as a decimal number and written as four hex
                // digits, high byte first. Example: "0130" gives 130, which is "0082". Values up
                // to 9999 fit in four hex digits.
                int pulse = Integer.parseInt(config.pulseTime1.substring(0, 2) + config.pulseTime1.substring(2, 4));
                String hexPulse1 = Integer.toHexString(pulse);
                hexPulse1 = AppUtils.padHex(hexPulse1, 4);

                // Like pulseTime1, pulseTime2 needs four leading decimal digits, or substring or
                // parseInt throws.
                pulse = Integer.parseInt(config.pulseTime2.substring(0, 2) + config.pulseTime2.substring(2, 4));
                String hexPulse2 = Integer.toHexString(pulse);
                hexPulse2 = AppUtils.padHex(hexPulse2, 4);

                // The period is decimal text written as two hex digits, so 0 to 255 fit. Example:
                // "24" becomes "18".
                b = Integer.parseInt(config.periodicTestPeriod);
                String hexTestPeriod = Integer.toHexString(b);
                hexTestPeriod = AppUtils.padHex(hexTestPeriod, 2);

                // Counting from the start of the block, the fields appended before h0 must fill 32
                // hex characters so that h0 and h1 land back on bytes 16 and 17, where they were
                // read.
                StringBuilder channels = new StringBuilder();
                // The append order is the byte order of the block. computeChecksum reads 128 hex
                // characters, so each field must keep its width.
                channels.append(config.installerCode).append(config.mainUser).
                        append(config.secondaryUser).append(config.bidiCode).
                        append(config.monitorUser).append(config.getFormatHex("telefonoA")).
                        append(config.getFormatHex("telefonoB")).append(config.getFormatHex("telefonoC")).
                        append(config.getFormatHex("telefonoD")).append(config.getFormatHex("telefonoE")).
                        append(config.getFormatHex("telefonoF"));
                channels.append(h0).append(h1);
                // These six transposed flag bytes take positions 18 to 23.
                channels.append(AppUtils.padHex(Integer.toHexString(eventBytes[0]), 2))
                        .append(AppUtils.padHex(Integer.toHexString(eventBytes[1]), 2))
                        .append(AppUtils.padHex(Integer.toHexString(eventBytes[2]), 2))
                        .append(AppUtils.padHex(Integer.toHexString(eventBytes[3]), 2))
                        .append(AppUtils.padHex(Integer.toHexString(eventBytes[4]), 2))
                        .append(AppUtils.padHex(Integer.toHexString(eventBytes[5]), 2));
                // Bytes 24-25 and 26-27 go high byte first, so "0082" is written as 00 then 82;
                // these substrings need the four padded digits.
                channels.append(hexPulse1.substring(0, 2)).append(hexPulse1.substring(2, 4));
                channels.append(hexPulse2.substring(0, 2)).append(hexPulse2.substring(2, 4));
                // The test period is byte 28, followed by three option bytes at 29, 30 and 31.
                channels.append(hexTestPeriod);

                // Example: both outputs in pulse mode, a panel, and a periodic test that is
                // enabled and counted in days gives 8 | 32 = 40, written as 28.
                b = 0;
                // Bits 0, 1 and 6 are set when their option is false. With every option false this
                // byte is 43, not 00.
                if (!config.output1PulseMode) b |= 1;
                if (!config.output2PulseMode) b |= 2;
                if (config.inputStopsCycle) b |= 4;
                if (config.hasPanel) b |= 8;
                if (config.busErrorAlert) b |= 16;
                if (config.periodicTestEnabled) b |= 32;
                if (!config.periodicTestInDays) b |= 64;
                // Bit 7 is never set here, so b is at most 127 and needs two digits at most.
                String hexVal = Integer.toHexString(b);
                hexVal = AppUtils.padHex(hexVal, 2);
                channels.append(hexVal);

                // Example: only lowBatteryAlert and confirmExtraCmds set gives 4 | 128 = 132,
                // written as 84.
                b = 0;
                // All eight bits are used; the highest value, FF, still fits two digits.
                if (config.autoAckOutput1) b |= 1;
                if (config.autoAckOutput2) b |= 2;
                if (config.lowBatteryAlert) b |= 4;
                if (config.batteryRestoreAlert) b |= 8;
                if (config.restoreNoticeCh1) b |= 16;
                if (config.restoreNoticeCh2) b |= 32;
                if (config.restoreNoticeCh3) b |= 64;
                if (config.confirmExtraCmds) b |= 128;
                hexVal = Integer.toHexString(b);
                hexVal = AppUtils.padHex(hexVal, 2);
                channels.append(hexVal);

                // Byte 31 uses bits 0 to 2 only; IP enabled, no backup IP and the secondary IP
                // used as backup gives 01.
                b = 0;
                if (config.ipEnabled) b |= 1;
                if (config.backupIpEnabled) b |= 2;
                // Bit 2 is set when the secondary IP is not used as backup.
                if (!config.secondaryIpAsBackup) b |= 4;
                hexVal = Integer.toHexString(b);
                hexVal = AppUtils.padHex(hexVal, 2);
                channels.append(hexVal);

                // h2 to h7 return to bytes 32 to 37, so getApnPart(0) must supply the last 26
                // bytes, 52 hex characters, for a total of 128.
                channels.append(h2).append(h3).append(h4)
                        .append(h5).append(h6).append(h7)
                        .append(config.getApnPart(0));
                dataStr = channels.toString();
            } else {
                // Same layout as the WiFi branch, with only the settings type differing; a change
                // to one branch must be made to the other too.
                String[] blockBytes = applier.getBlock(0).bytes;
                // A target that is not a GprsSettings throws ClassCastException, so mode and
                // target type must agree in both branches.
                GprsSettings config = ((GprsSettings) activeConfig);
                String h0 = blockBytes[16];
                String h1 = blockBytes[17];
                String h2 = blockBytes[32];
                String h3 = blockBytes[33];
                String h4 = blockBytes[34];
                String h5 = blockBytes[35];
                String h6 = blockBytes[36];
                String h7 = blockBytes[37];
                String phA = config.getEventFlagsHex("telefonoA");
                String phB = config.getEventFlagsHex("telefonoB");
                String phC = config.getEventFlagsHex("telefonoC");
                String phD = config.getEventFlagsHex("telefonoD");
                String phE = config.getEventFlagsHex("telefonoE");
                String phF = config.getEventFlagsHex("telefonoF");
                String[] eventsFilter = {phA, phB, phC, phD, phE, phF};
                int eventBytes[] = decodeBits(eventsFilter);
                int b;

                int pulse = Integer.parseInt(config.pulseTime1.substring(0, 2) + config.pulseTime1.substring(2, 4));
                String hexPulse1 = Integer.toHexString(pulse);
                hexPulse1 = AppUtils.padHex(hexPulse1, 4);

                pulse = Integer.parseInt(config.pulseTime2.substring(0, 2) + config.pulseTime2.substring(2, 4));
                String hexPulse2 = Integer.toHexString(pulse);
                hexPulse2 = AppUtils.padHex(hexPulse2, 4);

                b = Integer.parseInt(config.periodicTestPeriod);
                String hexTestPeriod = Integer.toHexString(b);
                hexTestPeriod = AppUtils.padHex(hexTestPeriod, 2);

                StringBuilder channels = new StringBuilder();
                channels.append(config.installerCode).append(config.mainUser).
                        append(config.secondaryUser).append(config.bidiCode).
                        append(config.monitorUser).append(config.getFormatHex("telefonoA")).
                        append(config.getFormatHex("telefonoB")).append(config.getFormatHex("telefonoC")).
                        append(config.getFormatHex("telefonoD")).append(config.getFormatHex("telefonoE")).
                        append(config.getFormatHex("telefonoF"));
                channels.append(h0).append(h1);
                channels.append(AppUtils.padHex(Integer.toHexString(eventBytes[0]), 2))
                        .append(AppUtils.padHex(Integer.toHexString(eventBytes[1]), 2))
                        .append(AppUtils.padHex(Integer.toHexString(eventBytes[2]), 2))
                        .append(AppUtils.padHex(Integer.toHexString(eventBytes[3]), 2))
                        .append(AppUtils.padHex(Integer.toHexString(eventBytes[4]), 2))
                        .append(AppUtils.padHex(Integer.toHexString(eventBytes[5]), 2));
                channels.append(hexPulse1.substring(0, 2)).append(hexPulse1.substring(2, 4));
                channels.append(hexPulse2.substring(0, 2)).append(hexPulse2.substring(2, 4));
                channels.append(hexTestPeriod);

                b = 0;
                if (!config.output1PulseMode) b |= 1;
                if (!config.output2PulseMode) b |= 2;
                if (config.inputStopsCycle) b |= 4;
                if (config.hasPanel) b |= 8;
                if (config.busErrorAlert) b |= 16;
                if (config.periodicTestEnabled) b |= 32;
                if (!config.periodicTestInDays) b |= 64;
                String hexVal = Integer.toHexString(b);
                hexVal = AppUtils.padHex(hexVal, 2);
                channels.append(hexVal);

                b = 0;
                if (config.autoAckOutput1) b |= 1;
                if (config.autoAckOutput2) b |= 2;
                if (config.lowBatteryAlert) b |= 4;
                if (config.batteryRestoreAlert) b |= 8;
                if (config.restoreNoticeCh1) b |= 16;
                if (config.restoreNoticeCh2) b |= 32;
                if (config.restoreNoticeCh3) b |= 64;
                if (config.confirmExtraCmds) b |= 128;
                hexVal = Integer.toHexString(b);
                hexVal = AppUtils.padHex(hexVal, 2);
                channels.append(hexVal);

                b = 0;
                if (config.ipEnabled) b |= 1;
                if (config.backupIpEnabled) b |= 2;
                if (!config.secondaryIpAsBackup) b |= 4;
                hexVal = Integer.toHexString(b);
                hexVal = AppUtils.padHex(hexVal, 2);
                channels.append(hexVal);

                channels.append(h2).append(h3).append(h4)
                        .append(h5).append(h6).append(h7)
                        .append(config.getApnPart(0));
                dataStr = channels.toString();

            }
        } else if (id == 1) {
            // Block 1 follows the same mode rule, so a target of the wrong type throws at its
            // cast.
            ConfigApplier applier = (ConfigApplier) this;
            final int mode = applier.mode;
            ConfigSettings activeConfig = applier.target;
            if (mode != 0) {
                WifiSettings config = ((WifiSettings) activeConfig);
                StringBuilder configStr = new StringBuilder();
                // Block 1 holds the second APN part, the primary address and port in a 32-wide
                // field, then getIpPart(1).
                configStr.append(config.getApnPart(1));
                // For address "host" and port "5000" this gives "host,5000"; if only one part is
                // empty, the leading or trailing comma is kept.
                String ipStr = config.ipPrimary + "," + config.portPrimary;
                // When both address and port are empty the string is a lone comma. It is blanked
                // so the field carries no separator.
                if (ipStr.matches(",")) ipStr = "";
                configStr.append(AppUtils.encodeFixed(32, ipStr));

                configStr.append(config.getIpPart(1));
                // Returns directly, so dataStr stays null for this id.
                return configStr.toString();
            } else {
                // Same layout as the WiFi branch; keep both in step.
                GprsSettings config = ((GprsSettings) activeConfig);
                StringBuilder configStr = new StringBuilder();
                configStr.append(config.getApnPart(1));
                String ipStr = config.ipPrimary + "," + config.portPrimary;
                if (ipStr.matches(",")) ipStr = "";
                configStr.append(AppUtils.encodeFixed(32, ipStr));

                configStr.append(config.getIpPart(1));
                return configStr.toString();

            }
        } else if (id == 2) {
            ConfigApplier applier = (ConfigApplier) this;
            final int mode = applier.mode;
            String dataResult = "";
            ConfigSettings activeConfig = applier.target;
            if (mode != 0) {
                WifiSettings config = ((WifiSettings) activeConfig);
                String tele1 = config.getPhone("telefonoA");
                String tele2 = config.getPhone("telefonoB");
                String tele3 = config.getPhone("telefonoC");
                String tele4 = config.getPhone("telefonoD");
                String tele5 = config.getPhone("telefonoE");
                String tele6 = config.getPhone("telefonoF");
                // replace some chars
                tele1 = tele1.replaceAll("\\*", "B");
                tele1 = tele1.replaceAll("#", "C");
                tele1 = tele1.replaceAll("\\+", "D");
                tele1 = tele1.replaceAll(",", "E");

                tele2 = tele2.replaceAll("\\*", "B");
                tele2 = tele2.replaceAll("#", "C");
                tele2 = tele2.replaceAll("\\+", "D");
                tele2 = tele2.replaceAll(",", "E");

                tele3 = tele3.replaceAll("\\*", "B");
                tele3 = tele3.replaceAll("#", "C");
                tele3 = tele3.replaceAll("\\+", "D");
                tele3 = tele3.replaceAll(",", "E");

                tele4 = tele4.replaceAll("\\*", "B");
                tele4 = tele4.replaceAll("#", "C");
                tele4 = tele4.replaceAll("\\+", "D");
                tele4 = tele4.replaceAll(",", "E");

                tele5 = tele5.replaceAll("\\*", "B");
                tele5 = tele5.replaceAll("#", "C");
                tele5 = tele5.replaceAll("\\+", "D");
                tele5 = tele5.replaceAll(",", "E");

                tele6 = tele6.replaceAll("\\*", "B");
                tele6 = tele6.replaceAll("#", "C");
                tele6 = tele6.replaceAll("\\+", "D");
                tele6 = tele6.replaceAll(",", "E");
                // getIpPart(2) comes first, then the six numbers in order from A to F.
                dataResult += config.getIpPart(2);
                // encodeDigits receives the rewritten number, which may hold the letters B to E in
                // place of the four symbols.
                dataResult += AppUtils.encodeDigits(tele1);
                dataResult += AppUtils.encodeDigits(tele2);
                dataResult += AppUtils.encodeDigits(tele3);
                dataResult += AppUtils.encodeDigits(tele4);
                dataResult += AppUtils.encodeDigits(tele5);
                dataResult += AppUtils.encodeDigits(tele6);
            } else {
                // Same content as the WiFi branch; keep both in step.
                GprsSettings config = ((GprsSettings) activeConfig);
                String tele1 = config.getPhone("telefonoA");
                String tele2 = config.getPhone("telefonoB");
                String tele3 = config.getPhone("telefonoC");
                String tele4 = config.getPhone("telefonoD");
                String tele5 = config.getPhone("telefonoE");
                String tele6 = config.getPhone("telefonoF");
                // replace some chars
                tele1 = tele1.replaceAll("\\*", "B");
                tele1 = tele1.replaceAll("#", "C");
                tele1 = tele1.replaceAll("\\+", "D");
                tele1 = tele1.replaceAll(",", "E");

                tele2 = tele2.replaceAll("\\*", "B");
                tele2 = tele2.replaceAll("#", "C");
                tele2 = tele2.replaceAll("\\+", "D");
                tele2 = tele2.replaceAll(",", "E");

                tele3 = tele3.replaceAll("\\*", "B");
                tele3 = tele3.replaceAll("#", "C");
                tele3 = tele3.replaceAll("\\+", "D");
                tele3 = tele3.replaceAll(",", "E");

                tele4 = tele4.replaceAll("\\*", "B");
                tele4 = tele4.replaceAll("#", "C");
                tele4 = tele4.replaceAll("\\+", "D");
                tele4 = tele4.replaceAll(",", "E");

                tele5 = tele5.replaceAll("\\*", "B");
                tele5 = tele5.replaceAll("#", "C");
                tele5 = tele5.replaceAll("\\+", "D");
                tele5 = tele5.replaceAll(",", "E");

                tele6 = tele6.replaceAll("\\*", "B");
                tele6 = tele6.replaceAll("#", "C");
                tele6 = tele6.replaceAll("\\+", "D");
                tele6 = tele6.replaceAll(",", "E");

                dataResult += config.getIpPart(2);
                dataResult += AppUtils.encodeDigits(tele1);
                dataResult += AppUtils.encodeDigits(tele2);
                dataResult += AppUtils.encodeDigits(tele3);
                dataResult += AppUtils.encodeDigits(tele4);
                dataResult += AppUtils.encodeDigits(tele5);
                dataResult += AppUtils.encodeDigits(tele6);
            }

            // Returned without a width check, so getIpPart(2) and the six encoded numbers together
            // must come to 128 characters.
            return dataResult;

        } else if (id == 3) {
            ConfigApplier applier = (ConfigApplier) this;
            final int mode = applier.mode;
            ConfigSettings activeConfig = applier.target;
            // Only ConfigSettings fields are read. The casts only make a target that does not
            // match the mode throw ClassCastException.
            ConfigSettings config;
            if (mode != 0) {
                config = ((WifiSettings) activeConfig);
            } else {
                config = ((GprsSettings) activeConfig);
            }
            // three fixed-width text fields followed by a zero byte
            String dataRetrieve = AppUtils.encodeFixed(21, config.channel1Message)
                    + AppUtils.encodeFixed(21, config.channel2Message)
                    + AppUtils.encodeFixed(21, config.channel3Message) + "00";

            return dataRetrieve;
        }
        // Only id 0 reaches here with dataStr set; ids outside 0 to 3 return null.
        return dataStr;
    }

    @Override
    public final void addBlocks(List inputList, List outputList) {
        // Runs from the BlockHandler constructor. Each list gets its own four HexBlocks, ids 0 to
        // 3 at positions 0 to 3, so the write blocks are separate objects from the read copies and
        // getBlock(i) and blockData(i) line up with the list position.
        inputList.add(new HexBlock(0));
        inputList.add(new HexBlock(1));
        inputList.add(new HexBlock(2));
        inputList.add(new HexBlock(3));
        outputList.add(new HexBlock(0));
        outputList.add(new HexBlock(1));
        outputList.add(new HexBlock(2));
        outputList.add(new HexBlock(3));
    }

    /**
     * writeList must hold at least four blocks, or get() throws IndexOutOfBoundsException.
     */
    public final HexBlock[] writeBlocks() {
        // Returns the write-list entries themselves, not copies, so changes made through the array
        // reach writeList.
        HexBlock[] blocks = new HexBlock[4];
        blocks[0] = writeList.get(0);
        blocks[1] = writeList.get(1);
        blocks[2] = writeList.get(2);
        blocks[3] = writeList.get(3);
        return blocks;
    }

    public final HexBlock[] allBlocks() {
        // These are the read copies, fetched through getBlock, so the read list needs four entries
        // or get throws.
        return new HexBlock[]{
                getBlock(0), getBlock(1), getBlock(2), getBlock(3)
        };
    }

    public final HexBlock[] firstBlock() {
        // An array holding read block 0 alone.
        return new HexBlock[]{getBlock(0)};
    }
}
