package app.config;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import model.DeviceModel;

import app.util.AppUtils;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

// Gprs device settings container
public final class GprsSettings extends ConfigSettings {
    public String apn, apnUser, apnPassword;

    @Override
    public final void setDefaults() {
        super.setDefaults();

        // GPRS specifics
        apn = "";
        apnUser = "";
        apnPassword = "";
    }

    @Override
    public final void load(final SharedPreferences prefs) {
        super.load(prefs);

        // GPRS specifics
        apn = prefs.getString("apn", "");
        apnUser = prefs.getString("usuarioApn", "");
        apnPassword = prefs.getString("claveApn", "");
    }

    @Override
    public final boolean isValid(final @NonNull DeviceModel deviceModel) {
        if (super.isValid(deviceModel)) {
            boolean isValid = false;

            // APN, user and password: all given or all empty
            final int apnLenght = apn.length(),
                    apnUserLenght = apnUser.length(),
                    apnPasswordLenght = apnPassword.length();

            // This holds only when all three fields are empty or all three are non-empty. An empty
            // field forces the other two to be empty.
            if ((apnLenght != 0 || (apnUserLenght <= 0 && apnPasswordLenght <= 0)) && (apnUserLenght != 0 || (apnLenght <= 0 && apnPasswordLenght <= 0)) && (apnPasswordLenght != 0 || (apnLenght <= 0 && apnUserLenght <= 0))) {
                // No whitespace, 40 characters at most all together
                if ((apnLenght + apnUserLenght + apnPasswordLenght) <= 40 && apn.matches("|[\\S]+") && apnUser.matches("|[\\S]*") && apnPassword.matches("|[\\S]*")) {
                    isValid = true;
                }
            }
            if (!isValid) return false;

            // The primary pair is checked only when IP is enabled. The secondary pair below is
            // always checked.
            if (ipEnabled) {
                isValid = false;
                // IP and port: both given or both empty
                if ((ipPrimary.length() != 0 || portPrimary.length() <= 0) && (ipPrimary.length() <= 0 || portPrimary.length() != 0)) {
                    // Ports 1 to 65535 pass only without a leading zero, so 16000 and 65535 pass
                    // and 65536 fails.
                    // An empty port also passes. At most 31 characters plus the comma fills
                    // getIpPart's 32.
                    final int ipLenght = ipPrimary.length(),
                            portLenght = portPrimary.length();
                    // IP without whitespace, port without leading zero, 31 characters at most together
                    if ((ipLenght + portLenght) <= 31 && ipPrimary.matches("|[\\S]+") && portPrimary.matches(PORT_PATTERN)) {
                        isValid = true;
                    }
                }
                if (!isValid) return false;
            }

            // IP and port: both given or both empty
            if ((ipSecondary.length() != 0 || portSecondary.length() <= 0) && (ipSecondary.length() <= 0 || portSecondary.length() != 0)) {
                final int ipLenght = ipSecondary.length(),
                        portLenght = portSecondary.length();
                // IP without whitespace, port without leading zero, 31 characters at most together
                return (ipLenght + portLenght) <= 31 && ipSecondary.matches("|[\\S]+") && portSecondary.matches(PORT_PATTERN);
            }
        }
        // This is reached when the base checks fail, or when the secondary address and port are
        // not both given or both empty.
        return false;
    }

    @Override
    public final void save(final SharedPreferences.Editor editor) {
        super.save(editor);

        // GPRS specifics
        editor.putString("apn", apn);
        editor.putString("usuarioApn", apnUser);
        editor.putString("claveApn", apnPassword);
        editor.apply();
    }

    @Contract(pure = true)
    public final @NonNull String getApnPart(final int part) {
        final int LENGHT = 42, CUT = LENGHT + 10;
        @NotNull String apnPacket = apn + "," + apnUser + "," + apnPassword;
        // matches needs the whole string, so only all-empty fields are encoded as an empty string
        // instead of ",,".
        apnPacket = AppUtils.encodeFixed(LENGHT, apnPacket.matches(",,") ? "" : apnPacket);

        // Part 0 is characters 0 to 51, and any other part is 52 to 83. The encoded packet needs
        // at least 84 characters, or substring throws.
        if (part == 0) {
            return apnPacket.substring(0, CUT);
        } else {
            return apnPacket.substring(CUT, LENGHT + LENGHT);
        }
    }

    @Contract(pure = true)
    public final @NonNull String getIpPart(final int part) {
        final int LENGHT = 32;
        @NotNull String ipPacket = ipSecondary + "," + portSecondary;
        ipPacket = AppUtils.encodeFixed(LENGHT, ipPacket.matches(",") ? "" : ipPacket);

        // Part 1 selects the first 32 characters here, unlike getApnPart, where the first half is
        // part 0.
        if (part == 1) return ipPacket.substring(0, LENGHT);
        else return ipPacket.substring(LENGHT, LENGHT + LENGHT);
    }
}
