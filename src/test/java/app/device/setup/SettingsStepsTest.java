/*
 * Drives the settings steps of ActivityMain from the screen and checks what reaches the settings
 * object. The static helpers here act on a view or button and then call TestApp.idle, so posted
 * work and text watchers have finished before the caller reads anything; FieldRulesTest imports
 * them. The tests walk the 2G-GPRS steps forward, checking that each Siguiente writes the entries
 * into the same settings object, and then walk back checking that each step shows them again. They
 * also switch to the Wi-Fi communicator, show and clear a field error, and save to
 * SharedPreferences and reload through the data source step.
 */
package app.device.setup;

import static ar.com.torrirel.g100wizard.TestApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.config.GprsSettings;
import app.config.WifiSettings;
import app.g100.ui.DataSourceStep;
import app.g100.ui.WriteDeviceStep;
import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;
import ar.com.torrirel.g100wizard.TestApp;

/** The settings steps as ActivityMain shows them: typing, Siguiente/Anterior, validation, save/load. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsStepsTest {

    static void prev(ActivityMain m, int times) {
        for (int i = 0; i < times; i++) {
            // Each press is idled before the next one, so the fragment change for one step has
            // finished before the next press.
            m.previousButton.performClick();
            TestApp.idle();
        }
    }

    static void click(ActivityMain m, int id) {
        m.findViewById(id).performClick();
        TestApp.idle();
    }

    static void type(View field, String text) {
        ((EditText) field).setText(text);
        TestApp.idle();
    }

    static void type(ActivityMain m, int id, String text) {
        type(m.findViewById(id), text);
    }

    static String text(ActivityMain m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    static boolean checked(ActivityMain m, int id) {
        return ((CompoundButton) m.findViewById(id)).isChecked();
    }

    static int tabIcon(PhonesFragment phones, int tab) {
        // Drawables are compared by the resource they were created from, which the Robolectric
        // shadow records, not by object identity.
        return shadowOf(phones.tabLayout.getTabAt(tab).getIcon()).getCreatedFromResId();
    }

    /** The page of the phone tab with the given key ("telefonoA" to "telefonoF"). */
    static View page(PhonesFragment phones, String key) {
        for (androidx.fragment.app.Fragment f : phones.getChildFragmentManager().getFragments()) {
            // Every child fragment is cast to PhoneTabFragment, so a child of another type fails
            // here with a ClassCastException.
            if (((PhoneTabFragment) f).phoneKey.equals(key)) {
                return f.getView();
            }
        }
        // Reached only when no tab has the key; the key becomes the assertion message.
        throw new AssertionError(key);
    }

    /** The message of the alert on screen; the user then presses Aceptar. */
    static String dismissAlert() {
        // The text is read before Aceptar is pressed, because pressing closes the alert.
        String message = ((TextView) TestApp.latestAlert().findViewById(android.R.id.message)).getText().toString();
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        return message;
    }

    @Test
    public void eachStepKeepsWhatTheUserEnters() {
        ActivityMain m = TestApp.startMain();
        next(m, 3); // device, data source, Bluetooth connection: the G100 2G-GPRS data steps start
        // The cast assumes the default model keeps its settings in a GprsSettings. The later
        // checks read this same object, so each step must write into it rather than replace it.
        GprsSettings s = (GprsSettings) m.configHolder.getSettings();
        assertTrue(m.currentStep instanceof InstallTypeFragment);
        click(m, R.id.radioButtonConPanel);
        next(m, 1);
        // The panel choice reaches the settings only when Siguiente is pressed.
        assertTrue(s.hasPanel);

        type(m, R.id.editTextClaveUsrPrincipal, "4321");
        type(m, R.id.editTextUsrMonitoreo, "0aF3");
        next(m, 1);
        assertEquals("4321", s.mainUser);
        assertEquals("0aF3", s.monitorUser);

        PhonesFragment phones = (PhonesFragment) m.currentStep;
        // A tab with no phone shows the no-phone icon.
        assertEquals(R.drawable.ic_sin_telefono, tabIcon(phones, 0));
        type(m, R.id.editTextTelefono, "0115551234");
        click(m, R.id.radioButtonGSM);
        // A valid number with the GSM format shows the phone icon.
        assertEquals(R.drawable.ic_telefono, tabIcon(phones, 0));
        click(m, R.id.checkboxCanal2);
        click(m, R.id.radioButtonComandosNo);
        phones.tabLayout.getTabAt(1).select();
        TestApp.idle();
        View phoneB = page(phones, "telefonoB").findViewById(R.id.editTextTelefono);
        // Two digits is too short, so tab 1 shows the error icon and the next Siguiente brings the
        // validation alert.
        type(phoneB, "12");
        assertEquals(R.drawable.ic_error, tabIcon(phones, 1));
        next(m, 1);
        assertEquals(m.getString(R.string.error_validacion_nros_telefonicos), dismissAlert());
        type(phoneB, "*12#34+5,6");
        // With a valid number and no format clicked on this tab, the tab shows the SMS icon.
        assertEquals(R.drawable.ic_sms, tabIcon(phones, 1));
        next(m, 1);
        assertTrue(m.currentStep instanceof TriggerChannelsFragment);
        assertEquals("0115551234", s.getPhone("telefonoA"));
        // The GSM choice made on tab 0 is stored as output format 1.
        assertEquals(1, s.getOutputFormat("telefonoA"));
        assertEquals(0x3D, s.phones.get("telefonoA").mode);
        assertFalse(s.phones.get("telefonoA").enabled);
        assertEquals("*12#34+5,6", s.getPhone("telefonoB"));

        type(m, R.id.editTextMensajeCanal1, "Robo");
        click(m, R.id.radioButtonSiCanal2);
        next(m, 1);
        assertEquals("Robo", s.channel1Message);
        assertTrue(s.restoreNoticeCh2);

        click(m, R.id.radioButtonPulsoSalida1);
        type(m, R.id.editTextTiempo1, "0130");
        click(m, R.id.radioButtonBiestableSalida2);
        // Choosing bistable for output 2 disables its time field.
        assertFalse(m.findViewById(R.id.editTextTiempo2).isEnabled());
        next(m, 1);
        assertTrue(s.output1PulseMode);
        // The pulse time is stored as the typed text, leading zero included.
        assertEquals("0130", s.pulseTime1);
        assertFalse(s.output2PulseMode);

        click(m, R.id.radioButtonHoras);
        type(m, R.id.editTextPeriodoTest, "12");
        click(m, R.id.radioButtonBatBajaNo);
        next(m, 1);
        // Choosing hours stores periodicTestInDays as false.
        assertFalse(s.periodicTestInDays);
        assertEquals("12", s.periodicTestPeriod);
        assertFalse(s.lowBatteryAlert);

        click(m, R.id.chkBoxHabilitarWifi);
        type(m, R.id.editTextApn, "apn.x");
        type(m, R.id.editTextUsrApn, "u");
        type(m, R.id.editTextClaveWifi, "p");
        type(m, R.id.editTextIpPrimaria, "10.0.0.1");
        type(m, R.id.editTextPuertoPrimario, "5000");
        click(m, R.id.radioButtonIpSecundariaParaProgramacion);
        next(m, 1);
        // The step after GPRS/IP is the write step.
        assertTrue(m.currentStep instanceof WriteDeviceStep);
        assertTrue(s.ipEnabled);
        assertEquals("apn.x,u,p,10.0.0.1,5000", s.apn + "," + s.apnUser + "," + s.apnPassword + "," + s.ipPrimary + "," + s.portPrimary);
        // Choosing the secondary IP for programming stores secondaryIpAsBackup as false.
        assertFalse(s.secondaryIpAsBackup);

        // Back through the steps: each shows what was entered.
        prev(m, 1);
        assertEquals("apn.x", text(m, R.id.editTextApn));
        assertTrue(checked(m, R.id.chkBoxHabilitarWifi) && checked(m, R.id.radioButtonIpSecundariaParaProgramacion));
        prev(m, 1);
        assertEquals("12", text(m, R.id.editTextPeriodoTest));
        assertTrue(checked(m, R.id.radioButtonHoras) && checked(m, R.id.radioButtonBatBajaNo));
        prev(m, 1);
        assertEquals("0130", text(m, R.id.editTextTiempo1));
        assertTrue(checked(m, R.id.radioButtonPulsoSalida1) && checked(m, R.id.radioButtonBiestableSalida2));
        prev(m, 1);
        assertEquals("Robo", text(m, R.id.editTextMensajeCanal1));
        assertTrue(checked(m, R.id.radioButtonSiCanal2));
        prev(m, 1);
        // currentStep is read again rather than the earlier reference being reused. Tab 0 is
        // selected again because tab 1 was the last one selected.
        phones = (PhonesFragment) m.currentStep;
        phones.tabLayout.getTabAt(0).select();
        TestApp.idle();
        View pageA = page(phones, "telefonoA");
        assertEquals("0115551234", ((TextView) pageA.findViewById(R.id.editTextTelefono)).getText().toString());
        assertTrue(((CompoundButton) pageA.findViewById(R.id.radioButtonGSM)).isChecked());
        assertTrue(((CompoundButton) pageA.findViewById(R.id.radioButtonComandosNo)).isChecked());
        assertFalse(((CheckBox) pageA.findViewById(R.id.checkboxCanal2)).isChecked());
        // Tab 1 gets its SMS icon back from the stored number.
        assertEquals(R.drawable.ic_sms, tabIcon(phones, 1));
        prev(m, 1);
        assertEquals("4321", text(m, R.id.editTextClaveUsrPrincipal));
        prev(m, 1);
        assertTrue(checked(m, R.id.radioButtonConPanel));

        // The Wi-Fi communicator: its own steps and layouts, the network name and key in Wi-Fi/IP.
        prev(m, 3);
        click(m, R.id.radioButtonComunicadorWf);
        next(m, 3);
        assertTrue(m.currentStep instanceof PasswordsFragment);
        // The Wi-Fi model has four steps, so three presses of Siguiente land on passwords.
        assertEquals(4, m.configHolder.steps.length);
        // The Wi-Fi passwords layout hides the main user key but shows the installer key.
        assertFalse(m.findViewById(R.id.editTextClaveUsrPrincipal).isShown());
        assertTrue(m.findViewById(R.id.editTextClaveInstalador).isShown());
        next(m, 3);
        assertTrue(m.currentStep instanceof WifiConfigFragment);
        type(m, R.id.editTextSid, "MiRed");
        type(m, R.id.editTextClaveWifi, "secreto");
        next(m, 1);
        WifiSettings w = (WifiSettings) m.configHolder.getSettings();
        // The Wi-Fi settings keep the network name in apn and the key in apnUser.
        assertEquals("MiRed secreto", w.apn + " " + w.apnUser);
        prev(m, 1);
        assertEquals("MiRed", text(m, R.id.editTextSid));
        assertEquals("secreto", text(m, R.id.editTextClaveWifi));
    }

    @Test
    public void anInvalidFieldShowsItsErrorAndHoldsTheStep() {
        ActivityMain m = TestApp.startMain();
        // Four presses reach the passwords step, which loads the default main key "1234".
        next(m, 4);
        EditText key = m.findViewById(R.id.editTextClaveUsrPrincipal);
        View restore = m.findViewById(R.id.imageViewRecuperarClavePrincipal);
        // The restore icon stays invisible while the text equals the stored one.
        assertEquals(View.INVISIBLE, restore.getVisibility());
        type(key, "0000");
        String fault = m.getString(R.string.msg_error_valor_decimal_sin_0);
        assertEquals(fault, key.getTag());
        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the error icon
        // drawn at the right end.
        assertEquals(R.drawable.ic_error, shadowOf(key.getCompoundDrawables()[2]).getCreatedFromResId());
        assertEquals(View.VISIBLE, restore.getVisibility());

        // A touch on the error icon shows the message.
        long t = SystemClock.uptimeMillis();
        // The touch lands 2 px from the right edge, over the error icon. Both DOWN and UP are sent
        // so the field sees a complete tap.
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, key.getWidth() - 2, 5, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, key.getWidth() - 2, 5, 0));
        TestApp.idle();
        assertEquals(fault, dismissAlert());

        next(m, 1);
        // A field in error keeps the step on screen and brings the missing-data message.
        assertTrue(m.currentStep instanceof PasswordsFragment);
        assertEquals(m.getString(R.string.msg_faltan_datos), dismissAlert());

        restore.performClick();
        TestApp.idle();
        // The icon restores the loaded default "1234" and clears the tag, the error icon and its
        // own visibility.
        assertEquals("1234", key.getText().toString());
        assertNull(key.getTag());
        assertNull(key.getCompoundDrawables()[2]);
        assertEquals(View.INVISIBLE, restore.getVisibility());
        next(m, 1);
        assertTrue(m.currentStep instanceof PhonesFragment);
    }

    @Test
    public void guardarSavesUnderTheModelAndTheDataSourceLoadsOrResets() {
        ActivityMain m = TestApp.startMain();
        next(m, 4);
        type(m, R.id.editTextClaveUsrPrincipal, "4321");
        // Ten presses in all reach the write step, where the Guardar button is.
        next(m, 6);
        click(m, R.id.btnGuardar);
        assertEquals("Datos guardados!", ShadowToast.getTextOfLatestToast());
        // The preferences file is named after the model, and the main key is saved under
        // "usuarioPrincipal".
        assertEquals("4321", m.getSharedPreferences("G100_2G_GPRS", 0).getString("usuarioPrincipal", null));

        // Nine presses of Anterior go back to the data source step.
        prev(m, 9);
        assertTrue(m.currentStep instanceof DataSourceStep);
        click(m, R.id.rBtnLoadDefault);
        // Each source choice asks for confirmation, and Aceptar applies it.
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        // Loading the defaults resets the main key to "1234".
        assertEquals("1234", m.configHolder.getSettings().mainUser);
        click(m, R.id.rBtnLoadFromStorage);
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        // After loading from storage, three presses return to the passwords step, which shows the
        // saved "4321".
        next(m, 3);
        assertEquals("4321", text(m, R.id.editTextClaveUsrPrincipal));
    }
}
