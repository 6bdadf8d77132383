/*
 * Adds an APN name and user to the base settings, stored under the same "apn" and "usuarioApn"
 * keys as the GPRS settings. It also cuts the secondary IP endpoint and the APN into fixed-width
 * parts.
 */
package app.config;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.util.AppUtils;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

// WiFi device settings container
public final class WifiSettings extends ConfigSettings {
    public String apn, apnUser;

    @Override
    public final void setDefaults() {
        super.setDefaults();

        // APN params
        apn = "";
        apnUser = "";
    }

    @Override
    public final void load(final SharedPreferences prefs) {
        super.load(prefs);

        // APN params
        apn = prefs.getString("apn", "");
        apnUser = prefs.getString("usuarioApn", "");
    }

    @Override
    public final void save(final SharedPreferences.Editor editor) {
        super.save(editor);

        // APN params
        editor.putString("apn", apn);
        editor.putString("usuarioApn", apnUser);
        editor.apply();
    }

    @Contract(pure = true)
    public final @NonNull String getIpPart(final int part) {
        final int LENGHT = 32;
        // The fields are joined as "ip,port". When both are empty, the bare comma is replaced by
        // "" before encoding. Part 1 is the first 32 characters and any other part is the next 32,
        // so the encoded result must be at least 64 characters long.
        @NotNull String ipPacket = ipSecondary + "," + portSecondary;
        ipPacket = AppUtils.encodeFixed(LENGHT, ipPacket.matches(",") ? "" : ipPacket);

        if (part == 1) return ipPacket.substring(0, LENGHT);
        else return ipPacket.substring(LENGHT, LENGHT + LENGHT);
    }

    @Contract(pure = true)
    public final @NonNull String getApnPart(final int part) {
        // The parts split at 52: part 0 returns 52 characters, and any other part returns the 32
        // characters after them, ending at 84.
        final int LENGHT = 42, CUT = LENGHT + 10;
        @NotNull String apnPacket = apn + "," + apnUser;
        apnPacket = AppUtils.encodeFixed(LENGHT, apnPacket.matches(",") ? "" : apnPacket);

        if (part == 0) {
            return apnPacket.substring(0, CUT);
        } else {
            return apnPacket.substring(CUT, LENGHT + LENGHT);
        }
    }
}
