/*
 * Drives the real settings steps of the wizard and checks each field against the values it must
 * flag and the values it must take. It also checks that each restore icon puts back the stored
 * text, and that the IP steps refuse Siguiente with one message per fault. The typing and clicking
 * helpers come from SettingsStepsTest, and each one idles the app after acting so that watchers
 * and listeners have run before anything is read. A field's tag is its error flag: non-null means
 * the field is in error. Both tests start at the first step, so the counts passed to next and prev
 * decide which step is on screen.
 */
package app.device.setup;

import static app.device.setup.SettingsStepsTest.click;
import static app.device.setup.SettingsStepsTest.dismissAlert;
import static app.device.setup.SettingsStepsTest.page;
import static app.device.setup.SettingsStepsTest.prev;
import static app.device.setup.SettingsStepsTest.tabIcon;
import static app.device.setup.SettingsStepsTest.type;
import static ar.com.torrirel.g100wizard.TestApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;
import ar.com.torrirel.g100wizard.TestApp;

/** The rules of the settings fields and steps, typed into the real fields. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FieldRulesTest {

    /** Types each value ("/"-separated lists) and checks that the field marks it as an error or takes it. */
    static void rule(ActivityMain m, int id, String rejected, String accepted) {
        // The same View is reused for every value, so each type call overwrites the text left by
        // the previous one and its watcher re-validates it.
        View field = m.findViewById(id);
        for (int ok = 0; ok < 2; ok++) {
            // The limit of -1 keeps empty pieces. So "/a" yields "" and "a", and an empty list ""
            // yields one empty value; rule(m, id, "", "b") therefore checks that empty text is
            // flagged.
            for (String v : (ok == 0 ? rejected : accepted).split("/", -1)) {
                type(field, v);
                // ok == 0 walks the rejected list and expects a tag; ok == 1 walks the accepted
                // list and expects none. The failure message names the field's resource entry and
                // the value.
                assertEquals(m.getResources().getResourceEntryName(id) + " \"" + v + "\"", ok == 1, field.getTag() == null);
            }
        }
    }

    /** Pairs of (restore icon, field): after a change, the icon puts the stored text back. */
    static void restores(ActivityMain m, int... iconAndField) {
        for (int i = 0; i < iconAndField.length; i += 2) {
            EditText field = m.findViewById(iconAndField[i + 1]);
            // The text is read before the change, so it is whatever the step loaded. Appending "9
            // " makes it differ from that text, which gives the icon something to undo.
            String stored = field.getText().toString();
            type(field, stored + "9 ");
            click(m, iconAndField[i]);
            assertEquals(m.getResources().getResourceEntryName(iconAndField[i]), stored, field.getText().toString());
        }
    }

    /** Siguiente is refused with the message of the given string. */
    static void refused(ActivityMain m, int message) {
        // The step object is kept by identity so that assertSame proves Siguiente did not move on.
        Object step = m.currentStep;
        next(m, 1);
        assertSame(step, m.currentStep);
        // dismissAlert also presses Aceptar, so the next call starts with no alert open.
        assertEquals(m.getString(message), dismissAlert());
    }

    /**
     * The entries are icon, field, icon, field, in the order restores reads them. The GPRS/IP step
     * and the Wi-Fi step use the same ids, so both checks use this array.
     */
    static final int[] IP_ICONS_AND_FIELDS = {
            R.id.imageViewRecuperarIpPrimaria, R.id.editTextIpPrimaria, R.id.imageViewRecuperarPuertoPrimario, R.id.editTextPuertoPrimario,
            R.id.imageViewRecuperarIpSecundaria, R.id.editTextIpSecundaria, R.id.imageViewRecuperarPuertoSecundario, R.id.editTextPuertoSecundario};

    @Test
    public void eachFieldPatternAcceptsAndRejectsAndItsIconRestoresIt() {
        ActivityMain m = TestApp.startMain();
        // Four presses of Siguiente reach the passwords step (device, data source, Bluetooth,
        // installation type).
        next(m, 4);
        // restores runs before rule, so the text it stores is still the loaded one and not a value
        // typed by rule.
        restores(m, R.id.imageViewRecuperarClavePrincipal, R.id.editTextClaveUsrPrincipal,
                R.id.imageViewRecuperarClaveSecundaria, R.id.editTextClaveUsrSecundario,
                R.id.imageViewRecuperarClaveInstalador, R.id.editTextClaveInstalador,
                R.id.imageViewRecuperarClaveBidi, R.id.editTextClaveBidi,
                R.id.imageViewRecuperarUsrMonitoreo, R.id.editTextUsrMonitoreo);
        // "0000" is flagged here but taken by the secondary key on the next line. "123" is too
        // short and "12a4" holds a letter.
        rule(m, R.id.editTextClaveUsrPrincipal, "0000/123/12a4", "0001/9999");
        rule(m, R.id.editTextClaveUsrSecundario, "123/12a4", "0000");
        rule(m, R.id.editTextClaveInstalador, "12345", "0000");
        rule(m, R.id.editTextClaveBidi, "abcd", "0000");
        // Lower- and upper-case letters up to F are taken and G is flagged, as is a
        // three-character value.
        rule(m, R.id.editTextUsrMonitoreo, "0aG3/123", "0aF3/FFFF");
        next(m, 1);

        // Phones: empty, or six or more of 0-9 * # + and comma; format GPRS shows its icon.
        PhonesFragment phones = (PhonesFragment) m.currentStep;
        // The page is found by its phone key, not by its tab position.
        View phone = page(phones, "telefonoA").findViewById(R.id.editTextTelefono);
        // Each bad value, five digits or a letter, turns tab 0's icon into the error icon and
        // leaves errorFlags at 1 while only this tab is in error.
        for (String bad : new String[] {"12345", "12a456"}) {
            type(phone, bad);
            assertEquals(R.drawable.ic_error, tabIcon(phones, 0));
            assertEquals(1, phones.errorFlags);
        }
        // Empty text is valid here and shows the no-phone icon rather than the error icon.
        type(phone, "");
        assertEquals(R.drawable.ic_sin_telefono, tabIcon(phones, 0));
        click(m, R.id.radioButtonGPRS);
        // Seven characters, all of them allowed, with the GPRS format chosen first.
        type(phone, "*0#9+1,");
        assertEquals(R.drawable.ic_gprs, tabIcon(phones, 0));
        assertEquals(0, phones.errorFlags);
        next(m, 1);

        restores(m, R.id.imageViewRecuperarMsgCanal1, R.id.editTextMensajeCanal1,
                R.id.imageViewRecuperarMsgCanal2, R.id.editTextMensajeCanal2,
                R.id.imageViewRecuperarMsgCanal3, R.id.editTextMensajeCanal3);
        // The empty string and a run of blanks are flagged; text with blanks around a word is
        // taken.
        rule(m, R.id.editTextMensajeCanal1, "/   ", " Fuego /a");
        rule(m, R.id.editTextMensajeCanal2, "", "b");
        rule(m, R.id.editTextMensajeCanal3, " ", "c");
        next(m, 1);

        restores(m, R.id.imageViewRecuperarTiempoSalida1, R.id.editTextTiempo1,
                R.id.imageViewRecuperarTiempoSalida2, R.id.editTextTiempo2);
        // For time 1, "0000" and the single digit "1" are flagged; time 2 takes "9999".
        rule(m, R.id.editTextTiempo1, "0000/1", "0050");
        rule(m, R.id.editTextTiempo2, "0000", "9999");
        next(m, 1);

        // Periodic test: 01-99 days or 01-23 hours; switching re-checks the text. "No" locks the period.
        restores(m, R.id.imageViewRecuperarPeriodoTest, R.id.editTextPeriodoTest);
        rule(m, R.id.editTextPeriodoTest, "00/5", "01/99");
        // The last value rule typed was "99", which is valid as days but over 23 as hours.
        // Switching units re-validates the text and flags it without any new typing.
        click(m, R.id.radioButtonHoras);
        assertTrue(m.findViewById(R.id.editTextPeriodoTest).getTag() != null);
        rule(m, R.id.editTextPeriodoTest, "24/00", "23");
        // "No" disables the period field and the unit radios; "Sí" is clicked again so the step
        // leaves with the valid "23" in hours.
        click(m, R.id.radioButtonTestNo);
        assertFalse(m.findViewById(R.id.editTextPeriodoTest).isEnabled());
        assertFalse(m.findViewById(R.id.radioButtonDias).isEnabled());
        click(m, R.id.radioButtonTestSi);
        next(m, 1);

        // GPRS/IP: no blanks; ports 1-65535 without a leading zero; SMS backup needs a GPRS phone.
        assertTrue(m.findViewById(R.id.radioButtonUsarBackUpSmsSi).isEnabled());
        restores(m, IP_ICONS_AND_FIELDS);
        // In this layout the APN password sits in editTextClaveWifi, the same id the Wi-Fi step
        // uses for the network key.
        restores(m, R.id.imageViewRecuperarApn, R.id.editTextApn, R.id.imageViewRecuperarUsrApn, R.id.editTextUsrApn,
                R.id.imageViewRecuperarClaveApn, R.id.editTextClaveWifi);
        // Each of the three APN fields takes empty text and flags only a blank.
        rule(m, R.id.editTextApn, "a b", "/a.b");
        rule(m, R.id.editTextUsrApn, "a b", "/u");
        rule(m, R.id.editTextClaveWifi, "a b", "/p");
        for (int id : new int[] {R.id.editTextIpPrimaria, R.id.editTextIpSecundaria}) {
            rule(m, id, "1 2", "/10.0.0.1");
        }
        for (int id : new int[] {R.id.editTextPuertoPrimario, R.id.editTextPuertoSecundario}) {
            // Ports are flagged for 0, for a leading zero (080) and for values above 65535. Empty
            // text is taken at field level; the second test checks emptiness on Siguiente.
            rule(m, id, "0/080/65536/70000/99999", "/1/8080/12345/16000/65535");
        }
    }

    @Test
    public void theIpStepsNameTheirFault() {
        ActivityMain m = TestApp.startMain();
        // Nine presses pass device, data source, Bluetooth, installation type, passwords, phones,
        // channels, outputs and periodic test.
        next(m, 9);
        assertTrue(m.currentStep instanceof GprsIpFragment);
        type(m, R.id.editTextApn, "apn");
        // An APN with an empty user and password is refused.
        refused(m, R.string.msg_apn_usr_clave_vacios);
        type(m, R.id.editTextUsrApn, "12345678901234567890");
        type(m, R.id.editTextClaveWifi, "123456789012345678");
        // The three texts add up to 3 + 20 + 18 = 41 characters, and the step answers with its
        // 40-character message.
        refused(m, R.string.msg_apn_40_caracteres);
        type(m, R.id.editTextClaveWifi, "a b");
        // Lengths are now within the limit, so the blank in the password brings the format
        // message.
        refused(m, R.string.msg_error_apn_usr_clave);
        type(m, R.id.editTextClaveWifi, "p");

        // The primary pair counts only while "IP" is ticked; the secondary pair always.
        type(m, R.id.editTextIpPrimaria, "10.0.0.1");
        type(m, R.id.editTextIpSecundaria, "10.0.0.2");
        // "IP" is still unticked, so the primary IP without a port passes, but the secondary IP
        // without a port is refused.
        refused(m, R.string.msg_ip_puerto_secundario_vacios);
        type(m, R.id.editTextPuertoSecundario, "12345678901234567890123456");
        refused(m, R.string.msg_ip_secundaria_31_caracteres);
        type(m, R.id.editTextPuertoSecundario, "0");
        refused(m, R.string.msg_error_ip_secundaria);
        type(m, R.id.editTextPuertoSecundario, "16000");
        click(m, R.id.chkBoxHabilitarWifi);
        refused(m, R.string.msg_ip_puerto_primario_vacios);
        type(m, R.id.editTextPuertoPrimario, "123456789012345678901234");
        refused(m, R.string.msg_ip_primaria_31_caracteres);
        // A leading zero in the port brings the format message rather than a length or empty-field
        // message.
        type(m, R.id.editTextPuertoPrimario, "080");
        refused(m, R.string.msg_error_ip_primaria);
        type(m, R.id.editTextPuertoPrimario, "12345");
        next(m, 1);
        assertFalse(m.currentStep instanceof GprsIpFragment);
        // After leaving the step, the settings pass the model's own validity check.
        assertTrue(m.configHolder.getSettings().isValid(m.configHolder.model));

        // Wi-Fi/IP of the communicator: a key needs a network name, 40 characters at most, no blanks.
        prev(m, 10);
        click(m, R.id.radioButtonComunicadorWf);
        // The Wi-Fi communicator has fewer steps, so six presses reach its Wi-Fi/IP step.
        next(m, 6);
        assertTrue(m.currentStep instanceof WifiConfigFragment);
        restores(m, IP_ICONS_AND_FIELDS);
        for (int id : new int[] {R.id.editTextPuertoPrimario, R.id.editTextPuertoSecundario}) {
            // The Wi-Fi step keeps the same port range: 65536 is flagged and 16000 is taken.
            rule(m, id, "65536", "16000");
        }
        restores(m, R.id.imageViewRecuperarSid, R.id.editTextSid, R.id.imageViewRecuperarClaveWifi, R.id.editTextClaveWifi);
        // A key with no network name is refused.
        type(m, R.id.editTextClaveWifi, "clave");
        refused(m, R.string.msg_apn_nombre_wifi_vacio);
        // 37 characters of network name plus the 5 of the key is 42, above 40.
        type(m, R.id.editTextSid, "1234567890123456789012345678901234567");
        refused(m, R.string.msg_wifi_40_caracteres);
        // A blank in the network name brings the format message.
        type(m, R.id.editTextSid, "Mi Red");
        refused(m, R.string.msg_error_red_clave);
        type(m, R.id.editTextSid, "MiRed");
        // Once "IP" is ticked, a primary port without an IP is refused as a missing primary pair.
        click(m, R.id.chkBoxHabilitarWifi);
        type(m, R.id.editTextPuertoPrimario, "80");
        refused(m, R.string.msg_ip_puerto_primario_vacios);
        type(m, R.id.editTextIpPrimaria, "10.0.0.1");
        // A secondary port without an IP is refused; clearing it leaves the secondary pair fully
        // empty, and the step then lets the user go on.
        type(m, R.id.editTextPuertoSecundario, "80");
        refused(m, R.string.msg_ip_puerto_secundario_vacios);
        type(m, R.id.editTextPuertoSecundario, "");
        next(m, 1);
        assertFalse(m.currentStep instanceof WifiConfigFragment);
    }
}
