/*
 * Holds the generic communicator configuration that the GPRS and WiFi settings classes share:
 * message channels, user codes, the periodic test, alerts, outputs, IP endpoints and six phone
 * sections. The constructor fills the phone map and then calls setDefaults. load reads each field
 * from SharedPreferences, save writes the same keys back and applies them, and isValid checks the
 * values. Subclasses override setDefaults, load, isValid and save, and the CallSuper annotations
 * require them to call the super method. The hex getters and setters turn a phone section into
 * two-digit flag bytes and back, looked up by the map keys "telefonoA" to "telefonoF".
 */
package app.config;

import android.content.SharedPreferences;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import app.core.StoredSettings;
import app.device.setup.SectionState;

import app.util.AppUtils;

import org.jetbrains.annotations.Contract;

import java.util.Collection;
import java.util.HashMap;

import model.DeviceModel;

// Generic configuration params
// device-specific params live in the subclasses
public abstract class ConfigSettings extends StoredSettings {
    /** A port: empty, or 1 to 65535 without a leading zero. */
    public static final String PORT_PATTERN = "|[1-5][0-9]{4}|6[0-4][0-9]{3}|65[0-4][0-9]{2}|655[0-2][0-9]|6553[0-5]|[1-9][0-9]{3}|[1-9][0-9]{2}|[1-9][0-9]|[1-9]";

    /**
     * Six phone sections keyed "telefonoA" to "telefonoF". Every stateRef parameter below must be
     * one of these keys: HashMap.get returns null for any other key, and the field access that
     * follows throws NullPointerException. Entries are only added in the constructor, so load and
     * save always walk these six sections.
     */
    public final HashMap<String, SectionState> phones = new HashMap<>();

    // Message channels
    public String channel1Message, channel2Message, channel3Message;

    public boolean restoreNoticeCh1, restoreNoticeCh2, restoreNoticeCh3;

    /**
     * Four-character codes checked in isValid. mainUser must be decimal and not "0000", while
     * monitorUser may use hexadecimal digits.
     */
    public String mainUser, secondaryUser, monitorUser;

    // Test communication params
    public boolean periodicTestEnabled;
    public String periodicTestPeriod;
    public boolean periodicTestInDays;

    public boolean
            lowBatteryAlert, batteryRestoreAlert,
            busErrorAlert, confirmExtraCmds,
            inputStopsCycle, output1PulseMode, output2PulseMode;

    /**
     * Four-digit pulse lengths. isValid rejects "0000" and anything that is not exactly four
     * digits.
     */
    public String pulseTime1, pulseTime2;

    public boolean autoAckOutput1, autoAckOutput2;

    public boolean ipEnabled;
    /**
     * Endpoints are kept as text. The ports are checked against PORT_PATTERN by the GPRS
     * validation, and they are empty after setDefaults.
     */
    public String ipPrimary, portPrimary, ipSecondary, portSecondary;

    // Uses the secondary IP address as backup
    public boolean backupIpEnabled, secondaryIpAsBackup;

    // Default of secondaryIpAsBackup for setDefaults and load (the WiFi communicator sets false)
    public boolean secondaryIpAsBackupDefault = true;

    // Install type "con panel" (InstallTypeFragment); block 0 byte 29 bit 3. Not stored.
    public boolean hasPanel;

    // Tab shown by PhonesFragment (UI state only)
    public int currentPhoneTab;

    public int retries = 0;

    /**
     * Builds the six sections before any reset, because setDefaults walks the phone map to reset
     * each section.
     */
    public ConfigSettings() {
        phones.put("telefonoA", new SectionState("A"));
        phones.put("telefonoB", new SectionState("B"));
        phones.put("telefonoC", new SectionState("C"));
        phones.put("telefonoD", new SectionState("D"));
        phones.put("telefonoE", new SectionState("E"));
        phones.put("telefonoF", new SectionState("F"));

        // setDefaults can be overridden, so a subclass override runs here, before the subclass
        // constructor body. secondaryIpAsBackupDefault is already true at this point because field
        // initializers run before this body.
        setDefaults();
    }

    /**
     * Returns the section's output format. setOutputFormat and setFormatHex keep it within 0 to 3.
     */
    public final int getOutputFormat(final @NonNull String stateRef) {
        return phones.get(stateRef).index;
    }

    /**
     * Returns the number text as stored. setPhoneNumber stores it without checks, and isValid is
     * where its format is tested.
     */
    public final @NonNull String getPhone(final @NonNull String stateRef) {
        return phones.get(stateRef).text;
    }

    // Get the event inclusion/exclusion flags as a hexadecimal string
    @Contract(pure = true)
    public final @NonNull String getEventFlagsHex(final @NonNull String stateRef) {
        // Integer.toHexString gives lowercase digits with no padding: mode 0x3F becomes "3f" and
        // mode 5 becomes "5" before padHex is asked for two characters. A negative mode would give
        // eight digits.
        return AppUtils.padHex(Integer.toHexString(phones.get(stateRef).mode), 2);
    }

    @Contract(pure = true)
    public final @NonNull String getFormatHex(final @NonNull String stateRef) {
        // Starts from zero, so only the four fields below add bits. Nothing above the bit with
        // value 16 is ever set.
        int bitMask = 0;
        final SectionState state = phones.get(stateRef);

        // Bits 0 and 1 hold the output format, so index must stay within 0 to 3 or it spills into
        // the flag bits. enabled and programmingEnabled are stored inverted. Example: index 3, disabled and
        // allEvents gives 3|4|16 = 23, which is "17".
        bitMask = bitMask | state.index;
        if (!state.enabled) bitMask = bitMask | 4;
        if (!state.programmingEnabled) bitMask = bitMask | 8;
        if (state.allEvents) bitMask = bitMask | 16;

        return AppUtils.padHex(Integer.toHexString(bitMask), 2);
    }

    /**
     * True as soon as any section has output format 3 and a non-empty number. A format-3 section
     * with an empty number does not count, so with all six numbers empty the result is false.
     */
    public final boolean hasActiveNumber() {
        final Collection<SectionState> states = phones.values();

        // Check if there is at least one number set with output format 3
        for (SectionState state : states) {
            if (state.index == 3 && !state.text.equals("")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Restores the base fields and resets each phone section. installerCode and bidiCode are
     * assigned here even though they are inherited from the superclass.
     */
    @CallSuper
    public void setDefaults() {
        channel1Message = "Disparo Canal 1";
        channel2Message = "Disparo Canal 2";
        channel3Message = "Disparo Canal 3";

        restoreNoticeCh1 = false;
        restoreNoticeCh2 = false;
        restoreNoticeCh3 = false;

        // The main user defaults to "1234". The other codes default to "0000", which isValid
        // accepts for them but would reject for mainUser.
        mainUser = "1234";
        secondaryUser = "0000";

        bidiCode = "0000";
        installerCode = "8000";
        monitorUser = "0000";

        periodicTestEnabled = true;
        periodicTestPeriod = "07";
        periodicTestInDays = true;

        lowBatteryAlert = true;
        batteryRestoreAlert = false;
        busErrorAlert = false;
        confirmExtraCmds = true;
        inputStopsCycle = false;

        output1PulseMode = false;
        output2PulseMode = true;
        pulseTime1 = "0002";
        pulseTime2 = "0002";

        autoAckOutput1 = false;
        autoAckOutput2 = false;

        // IP communication starts off with every endpoint empty. Empty IP and port pairs pass the
        // GPRS both-or-neither check.
        ipEnabled = false;
        ipPrimary = "";
        portPrimary = "";
        ipSecondary = "";
        portSecondary = "";

        backupIpEnabled = false;
        // Reads the per-instance default rather than a constant, so once WifiDevice sets it to
        // false, a later reset keeps the secondary IP out of backup use. During construction it is
        // still true.
        secondaryIpAsBackup = secondaryIpAsBackupDefault;

        final Collection<SectionState> states = phones.values();

        for (SectionState state : states) {
            state.reset();
        }
    }

    /**
     * Reads each base field under the same key that save writes. A missing key falls back to the
     * value setDefaults uses, so an empty store gives the same base values as a fresh reset. The
     * phone sections use the fallbacks written in the loop below. A key renamed here must also be
     * renamed in save, or stored values are silently replaced by the fallbacks.
     */
    @CallSuper
    public void load(final SharedPreferences prefs) {
        // Fallback for text fields with no factory value: IP endpoints and phone numbers load as
        // empty when absent.
        final String KEY_FALLBACK = "";

        // Message channels
        channel1Message = prefs.getString("mensajeCanal1", "Disparo Canal 1");
        channel2Message = prefs.getString("mensajeCanal2", "Disparo Canal 2");
        channel3Message = prefs.getString("mensajeCanal3", "Disparo Canal 3");

        restoreNoticeCh1 = prefs.getBoolean("enviaRestauracionCanal1", false);
        restoreNoticeCh2 = prefs.getBoolean("enviaRestauracionCanal2", false);
        restoreNoticeCh3 = prefs.getBoolean("enviaRestauracionCanal3", false);

        installerCode = prefs.getString("claveDeInstalador", "8000");

        mainUser = prefs.getString("usuarioPrincipal", "1234");
        secondaryUser = prefs.getString("usuarioSecundario", "0000");

        bidiCode = prefs.getString("claveBidi", "0000");
        // This key string matches save character for character. Changing its spelling in only one
        // place would leave the stored value unread.
        monitorUser = prefs.getString("usuarioMopnitoreo", "0000");

        // Test communication params
        periodicTestEnabled = prefs.getBoolean("enviaTestPeriodico", true);
        periodicTestPeriod = prefs.getString("periodoTestPeriodico", "07");
        periodicTestInDays = prefs.getBoolean("testPeriodicoEnDias", true);

        lowBatteryAlert = prefs.getBoolean("enviarBateriaBaja", true);
        batteryRestoreAlert = prefs.getBoolean("enviarRestauracionBateria", false);
        busErrorAlert = prefs.getBoolean("enviarErrorBusDeDatos", false);
        confirmExtraCmds = prefs.getBoolean("enviarConfirmacionCmdAdicionales", true);
        inputStopsCycle = prefs.getBoolean("entradaDetieneCicloMensajes", false);
        output1PulseMode = prefs.getBoolean("salida1ModoPulsos", false);
        output2PulseMode = prefs.getBoolean("salida2ModoPulsos", true);

        pulseTime1 = prefs.getString("tiempoPulsoSalida1", "0002");
        pulseTime2 = prefs.getString("tiempoPulsoSalida2", "0002");

        autoAckOutput1 = prefs.getBoolean("enviaRtaAutomaticaSalida1", false);
        autoAckOutput2 = prefs.getBoolean("enviaRtaAutomaticaSalida2", false);

        ipEnabled = prefs.getBoolean("comunicacionIpHabilitada", false);
        ipPrimary = prefs.getString("ipPrincipal", KEY_FALLBACK);
        portPrimary = prefs.getString("puertoIpPrincipal", KEY_FALLBACK);
        ipSecondary = prefs.getString("ipSecundaria", KEY_FALLBACK);
        portSecondary = prefs.getString("puertoIpSecundaria", KEY_FALLBACK);

        backupIpEnabled = prefs.getBoolean("backupIpHabilitado", false);
        // The fallback is the per-instance default, so a WiFi communicator loads false when no
        // value is stored.
        secondaryIpAsBackup = prefs.getBoolean("ipSecundariaComoRespaldo", secondaryIpAsBackupDefault);

        final Collection<SectionState> states = phones.values();

        // Phone formats
        for (SectionState state : states) {
            // Preference keys are built by appending the section key, so section A's number is
            // stored under "nroTelefonoA".
            final String stateRef = state.key;

            state.text = prefs.getString("nroTelefono" + stateRef, KEY_FALLBACK);
            // Only section A falls back to 0x3F, the six low event bits set. The other sections
            // fall back to 0.
            state.mode = prefs.getInt("flagsEventos" + stateRef, stateRef.equals("A") ? 0x3F : 0x00);
            // Loaded directly rather than through setOutputFormat, so the 0 to 3 range is not
            // rechecked here.
            state.index = prefs.getInt("flagsFormatoSalida" + stateRef, 0);
            state.enabled = prefs.getBoolean("enviaCmdActivacion" + stateRef, true);
            state.programmingEnabled = prefs.getBoolean("enviaCmdProgramacion" + stateRef, true);
            state.allEvents = prefs.getBoolean("enviaTodosLosEventos" + stateRef, false);
        }
    }

    // Set the given event inclusion/exclusion flags
    public final void setEventFlags(final @NonNull String stateRef, final @NonNull String value) {
        final SectionState state = phones.get(stateRef);

        // Parses hexadecimal, so "3f" and "3F" both give 63. A non-hex value throws
        // NumberFormatException and leaves mode unchanged.
        state.mode = Integer.parseInt(value, 16);
    }

    public final void setFormatHex(final @NonNull String stateRef, final @NonNull String value) {
        final SectionState state = phones.get(stateRef);

        // This is the inverse of getFormatHex, and bits above 16 are ignored. For example, "17"
        // gives index 3, enabled false, programmingEnabled true and allEvents true.
        final int bitMask = Integer.parseInt(value, 16);

        // Only the low two bits are kept, so index is always 0 to 3 after this call.
        state.index = bitMask & 3;
        // The bits with values 4 and 8 are set when the feature is off, mirroring getFormatHex, so
        // a clear bit means enabled.
        state.enabled = (bitMask & 4) == 0;
        state.programmingEnabled = (bitMask & 8) == 0;
        state.allEvents = (bitMask & 16) != 0;
    }

    public final void setOutputFormat(final @NonNull String stateRef, final int mode) {
        final SectionState state = phones.get(stateRef);

        // Only formats 0 to 3 are accepted
        switch (mode) {
            // Any other value is ignored and the previous format stays, which keeps getFormatHex's
            // low two bits from spilling into the flag bits.
            case 0:
            case 1:
            case 2:
            case 3:
                state.index = mode;
                break;
        }
    }

    /**
     * The arguments come number first, then section key, the reverse of the other accessors. The
     * text is stored without any check.
     */
    public final void setPhoneNumber(final @NonNull String phone, final @NonNull String stateRef) {
        phones.get(stateRef).text = phone;
    }

    // Check if configuration is fully valid for the given communications module
    @CallSuper
    public boolean isValid(final @NonNull DeviceModel deviceModel) {
        // Runs for every model, before the WiFi early return. Only two digits from "01" to "99"
        // pass, so "00", "7" and "100" fail.
        if (!periodicTestPeriod.matches("0[1-9]|[1-9][0-9]|[1-9]{2}")) return false;

        // WiFi device only checks the installer code and the monitor user
        if (deviceModel == DeviceModel.COMUNICADOR_WIFI) {
            // monitorUser accepts hexadecimal digits such as "A1F0", while installerCode must be
            // four decimal digits.
            return installerCode.matches("[0-9]{4}") && monitorUser.matches("[0-9a-fA-F]{4}");
        }

        // A message passes if it has at least one non-whitespace character, so "" and "   " fail
        // while " Alarm 1 " passes. mainUser and the pulse times must be four digits that are not
        // all zero. A phone number may be empty or six or more digits, "*", "#", "+" or ",";
        // "12345" fails and "*123#5" passes.
        return channel1Message.matches("((\\s+)?\\S{1,}(\\s+)?)+") &&
                channel2Message.matches("((\\s+)?\\S{1,}(\\s+)?)+") &&
                channel3Message.matches("((\\s+)?\\S{1,}(\\s+)?)+") &&
                mainUser.matches("000[1-9]|00[1-9][0-9]|0[1-9][0-9]{2}|[1-9][0-9]{3}|[1-9]{4}") &&
                secondaryUser.matches("[0-9]{4}") &&
                installerCode.matches("[0-9]{4}") &&

                bidiCode.matches("[0-9]{4}") &&
                monitorUser.matches("[0-9a-fA-F]{4}") &&
                pulseTime1.matches("000[1-9]|00[1-9][0-9]|0[1-9][0-9]{2}|[1-9][0-9]{3}|[1-9]{4}") &&
                pulseTime2.matches("000[1-9]|00[1-9][0-9]|0[1-9][0-9]{2}|[1-9][0-9]{3}|[1-9]{4}") &&
                phones.get("telefonoA").text.matches("|[0-9*#+,]{6,}") &&
                phones.get("telefonoB").text.matches("|[0-9*#+,]{6,}") &&
                phones.get("telefonoC").text.matches("|[0-9*#+,]{6,}") &&
                phones.get("telefonoD").text.matches("|[0-9*#+,]{6,}") &&
                phones.get("telefonoE").text.matches("|[0-9*#+,]{6,}") &&
                phones.get("telefonoF").text.matches("|[0-9*#+,]{6,}");
    }

    /**
     * Writes the keys load reads, then applies them. Subclasses put their own keys after
     * super.save and call apply again, which queues a second write.
     */
    @CallSuper
    public void save(final SharedPreferences.Editor editor) {
        // Message channels
        editor.putString("mensajeCanal1", channel1Message);
        editor.putString("mensajeCanal2", channel2Message);
        editor.putString("mensajeCanal3", channel3Message);

        editor.putBoolean("enviaRestauracionCanal1", restoreNoticeCh1);
        editor.putBoolean("enviaRestauracionCanal2", restoreNoticeCh2);
        editor.putBoolean("enviaRestauracionCanal3", restoreNoticeCh3);

        editor.putString("claveDeInstalador", installerCode);

        editor.putString("usuarioPrincipal", mainUser);
        editor.putString("usuarioSecundario", secondaryUser);

        editor.putString("claveBidi", bidiCode);
        editor.putString("usuarioMopnitoreo", monitorUser);

        // Test communication params
        editor.putBoolean("enviaTestPeriodico", periodicTestEnabled);
        editor.putString("periodoTestPeriodico", periodicTestPeriod);
        editor.putBoolean("testPeriodicoEnDias", periodicTestInDays);

        editor.putBoolean("enviarBateriaBaja", lowBatteryAlert);
        editor.putBoolean("enviarRestauracionBateria", batteryRestoreAlert);
        editor.putBoolean("enviarErrorBusDeDatos", busErrorAlert);
        editor.putBoolean("enviarConfirmacionCmdAdicionales", confirmExtraCmds);
        editor.putBoolean("entradaDetieneCicloMensajes", inputStopsCycle);
        editor.putBoolean("salida1ModoPulsos", output1PulseMode);
        editor.putBoolean("salida2ModoPulsos", output2PulseMode);

        editor.putString("tiempoPulsoSalida1", pulseTime1);
        editor.putString("tiempoPulsoSalida2", pulseTime2);

        editor.putBoolean("enviaRtaAutomaticaSalida1", autoAckOutput1);
        editor.putBoolean("enviaRtaAutomaticaSalida2", autoAckOutput2);

        editor.putBoolean("comunicacionIpHabilitada", ipEnabled);
        editor.putString("ipPrincipal", ipPrimary);
        editor.putString("puertoIpPrincipal", portPrimary);
        editor.putString("ipSecundaria", ipSecondary);
        editor.putString("puertoIpSecundaria", portSecondary);

        editor.putBoolean("backupIpHabilitado", backupIpEnabled);
        editor.putBoolean("ipSecundariaComoRespaldo", secondaryIpAsBackup);

        final Collection<SectionState> states = phones.values();

        // Phone formats
        for (SectionState state : states) {
            final String stateRef = state.key;

            editor.putString("nroTelefono"+stateRef, state.text);
            editor.putInt("flagsEventos"+stateRef, state.mode);
            editor.putInt("flagsFormatoSalida"+stateRef, state.index);
            editor.putBoolean("enviaCmdActivacion"+stateRef, state.enabled);
            editor.putBoolean("enviaCmdProgramacion"+stateRef, state.programmingEnabled);
            editor.putBoolean("enviaTodosLosEventos"+stateRef, state.allEvents);
        }

        // apply updates the in-memory preferences at once, writes to disk asynchronously and
        // reports no failure.
        editor.apply();
    }
}
