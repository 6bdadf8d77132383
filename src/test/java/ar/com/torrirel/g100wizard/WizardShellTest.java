/*
 * Exercises the wizard shell of ActivityMain under Robolectric by clicking its own views, sending
 * back keys and firing the connection's events, then reading labels, radio buttons, drawer items,
 * the current step and the latest dialog. Each test either starts through TestApp.startMain or
 * builds the activity itself and presses the licence dialog. The private helpers wrap view lookups
 * and settle the main looper after each action. Effects of connection events are awaited with
 * TestApp.waitFor rather than a single idle. Some tests destroy one activity and start another to
 * check which choices persist between starts.
 */
package ar.com.torrirel.g100wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.ConfigHolder;
import app.config.ConfigSettings;
import app.g100.ui.DataSourceStep;
import app.g100.ui.SelectDeviceStep;
import app.g100.ui.WizardStep;
import app.g100.ui.WriteDeviceStep;
import app.net.BluetoothChannel;
import app.net.CommChannel;
import app.net.SmsChannel;
import app.net.UsbProgrammerDevice;
import app.net.WifiConnection;
import app.ui.WaitStep;

/**
 * The wizard shell through ActivityMain's own views: model, programmer and data source choices,
 * Siguiente / Anterior / back / drawer moves, the connection guards, closing, help and notices.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardShellTest {

    /**
     * Background colours the label checks compare against: GREEN marks a connected programmer or
     * an identified device, and GREY the device label after a disconnection event.
     */
    private static final int GREEN = Color.rgb(76, 175, 80), GREY = Color.rgb(117, 117, 117);

    private static void settle() {
        TestApp.idle();
    }

    /**
     * Settling after the click runs the queued step or dialog work before the test reads the
     * views.
     */
    private static void click(ActivityMain main, int id) {
        main.findViewById(id).performClick();
        settle();
    }

    private static String step(ActivityMain main) {
        // Steps are compared by simple class name, such as "PasswordsFragment".
        return main.currentStep.getClass().getSimpleName();
    }

    private static void backKey(ActivityMain main) {
        // Sends a full key press, down then up, as the hardware key does.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    private static void drawer(ActivityMain main, int item) {
        TestApp.drawer(main, item);
    }

    private static String text(ActivityMain main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static boolean checked(ActivityMain main, int id) {
        return ((RadioButton) main.findViewById(id)).isChecked();
    }

    /** Message of the dialog showing last (androidx or platform AlertDialog). */
    private static String dialogMessage() {
        // The message is read through android.R.id.message for both androidx and platform
        // AlertDialogs.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog is showing", d != null && d.isShowing());
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Returns false instead of failing when no dialog shows, so waitFor can poll it. A prefix is
     * matched because some messages carry more text, such as the mismatch alert with its question
     * appended.
     */
    private static boolean showing(String start) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && dialogMessage().startsWith(start);
    }

    private static void pressOnDialog(int which) {
        TestApp.press(which);
        settle();
    }

    private static int background(ActivityMain main, int id) {
        // Assumes the label's background is a plain ColorDrawable; any other drawable throws a
        // ClassCastException here.
        return ((ColorDrawable) main.findViewById(id).getBackground()).getColor();
    }

    /**
     * Collects only items of the itemsDevice group, in menu order, so both the count and the order
     * can be compared with stepTitles.
     */
    private static List<String> deviceMenu(ActivityMain main) {
        List<String> titles = new ArrayList<>();
        Menu menu = main.navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == R.id.itemsDevice) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }

    private static List<String> stepTitles(ActivityMain main) {
        List<String> titles = new ArrayList<>();
        for (WizardStep s : main.configHolder.steps) {
            titles.add(main.getString(s.getTitleResId()));
        }
        return titles;
    }

    private static int iconOf(ActivityMain main, int item) {
        // getCreatedFromResId gives the drawable resource the icon was loaded from, so icons are
        // compared by R.drawable id.
        return shadowOf(main.navigationView.getMenu().findItem(item).getIcon()).getCreatedFromResId();
    }

    /** A programmer connected, told by the channel's own event path (code 2). */
    private static void programmerConnects(ActivityMain main) {
        main.connection.fireProgrammerConnectionEvent(2, "");
        // Waits for the label to turn GREEN, then checks that the channel itself reports the
        // programmer as connected.
        TestApp.waitFor("programmer connected", 5000, () -> background(main, R.id.lblEstadoProgramador) == GREEN);
        assertTrue(main.connection.isProgrammerConnected());
    }

    @Test
    public void startShowsTheShellAndTheDefaultChoices() {
        ActivityMain main = TestApp.startMain();
        settle();
        assertEquals(main.getString(R.string.app_name) + " - v2.9.4", main.getSupportActionBar().getSubtitle().toString());
        assertEquals(main.getString(R.string.equipo_a_programar), main.getSupportActionBar().getTitle().toString());
        assertEquals("G100 2G-GPRS", text(main, R.id.lblEstadoEquipo));
        assertEquals(main.getString(R.string.bluetooth), text(main, R.id.lblEstadoProgramador));
        assertTrue(checked(main, R.id.radioButton2g) && checked(main, R.id.radioButtonBluetooth));
        assertTrue(main.connection instanceof BluetoothChannel);
        assertEquals(Arrays.asList("Tipo de instalación", "Claves", "Números telefónicos", "Canales de disparo",
                "Salidas auxiliares", "Habilitaciones generales", "Comunicación IP"), deviceMenu(main));
        assertTrue(main.navigationView.getMenu().findItem(R.id.itemConectar).isVisible());
        assertTrue(main.navigationView.getMenu().findItem(R.id.itemEquipoAProgramar).isChecked());
    }

    @Test
    public void licenceIsAskedOnEveryStartUntilAccepted() {
        // The licence is declined on the first start and accepted on the second, so only the third
        // start must show no dialog.
        Robolectric.buildActivity(ActivityMain.class).setup();
        TestApp.idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.texto_eula), dialogMessage());
        TestApp.press(DialogInterface.BUTTON_NEGATIVE);
        // Clearing the recorded dialogs means the next check sees only dialogs of the new
        // activity.
        ShadowDialog.reset();
        Robolectric.buildActivity(ActivityMain.class).setup();
        TestApp.idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.texto_eula), dialogMessage());
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        ShadowDialog.reset();
        Robolectric.buildActivity(ActivityMain.class).setup();
        TestApp.idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void choosingTheModelRebuildsTheDrawerAndTheProgrammerRadios() {
        // The controller is kept so this activity can be destroyed before the next start reads the
        // saved model.
        ActivityController<ActivityMain> first = Robolectric.buildActivity(ActivityMain.class).setup();
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        ActivityMain main = first.get();
        click(main, R.id.radioButtonComunicadorWf);
        assertEquals("Comunicador WIFI-CM", text(main, R.id.lblEstadoEquipo));
        // The WIFI-CM model has four data steps, and the drawer lists them in the same order as
        // the step table.
        assertEquals(4, deviceMenu(main).size());
        assertEquals(stepTitles(main), deviceMenu(main));
        RadioButton bt = main.findViewById(R.id.radioButtonBluetooth), wifi = main.findViewById(R.id.radioButtonWifi);
        // For this model Bluetooth is disabled and relabelled, while Wi-Fi is enabled, checked and
        // becomes the channel.
        assertFalse(bt.isEnabled());
        assertEquals(main.getString(R.string.bluetooth_no_compatible), bt.getText().toString());
        assertTrue(wifi.isEnabled() && wifi.isChecked());
        assertTrue(main.connection instanceof WifiConnection);

        click(main, R.id.radioButton4g);
        assertEquals("G100 4G-LTE", text(main, R.id.lblEstadoEquipo));
        assertEquals(stepTitles(main), deviceMenu(main));
        assertEquals(6, deviceMenu(main).size());
        // G100 4G with no USB host feature leaves no usable programmer: both radios are off, the
        // label shows "(sin programador)" and Conectar is hidden.
        assertFalse(bt.isEnabled() || wifi.isEnabled() || bt.isChecked() || wifi.isChecked());
        assertEquals("(sin programador)", text(main, R.id.lblEstadoProgramador));
        assertFalse(main.navigationView.getMenu().findItem(R.id.itemConectar).isVisible());
        // Without Wi-Fi and USB host, Bluetooth is the model's programmer.
        click(main, R.id.radioButton2g);
        assertTrue(bt.isEnabled() && bt.isChecked() && main.connection instanceof BluetoothChannel);

        // The two models with no id code are chosen as G100 4G is, and come back on the next start.
        for (int radio : new int[]{R.id.radioButton4gdt, R.id.radioButtonPanelCelular}) {
            click(main, radio);
            assertEquals(((TextView) main.findViewById(radio)).getText().toString(), text(main, R.id.lblEstadoEquipo));
            assertEquals(stepTitles(main), deviceMenu(main));
            assertEquals(6, deviceMenu(main).size());
            assertFalse(bt.isEnabled() || wifi.isEnabled());
        }
        // After destruction, the new activity must come back with the last model picked, Panel
        // celular.
        first.pause().stop().destroy();
        ActivityMain next = TestApp.startMain();
        assertEquals("Panel celular", text(next, R.id.lblEstadoEquipo));
        assertTrue(checked(next, R.id.radioButtonPanelCelular));
    }

    @Test
    public void theProgrammerChoiceSetsTheChannelAndBothChoicesComeBackOnTheNextStart() {
        ActivityController<ActivityMain> first = Robolectric.buildActivity(ActivityMain.class).setup();
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        ActivityMain main = first.get();
        click(main, R.id.radioButton2g_wf);
        assertTrue(main.connection instanceof WifiConnection);
        assertEquals(R.drawable.ic_wifi, iconOf(main, R.id.itemConectar));
        CommChannel wifiChannel = main.connection;
        click(main, R.id.radioButtonBluetooth);
        assertTrue(main.connection instanceof BluetoothChannel);
        // Switching channels must remove the activity from both of the old channel's listener
        // lists and register it on the new channel's hub.
        assertFalse(wifiChannel.hub.listeners.contains(main) || ((List<?>) wifiChannel.eventSink.listeners).contains(main));
        assertTrue(main.connection.hub.listeners.contains(main));
        assertEquals(R.drawable.ic_bluetooth, iconOf(main, R.id.itemConectar));
        assertEquals(main.getString(R.string.bluetooth), text(main, R.id.lblEstadoProgramador));
        click(main, R.id.radioButtonProgSMS);
        assertTrue(main.connection instanceof SmsChannel);
        assertEquals(main.getString(R.string.sms), text(main, R.id.lblEstadoProgramador));
        assertTrue(main.navigationView.getMenu().findItem(R.id.itemConectar).isVisible());
        first.pause().stop().destroy();

        // Both come back, the programmer too though the model alone would preselect Wi-Fi.
        ActivityMain next = TestApp.startMain();
        assertEquals("G100 2G-WIFI", text(next, R.id.lblEstadoEquipo));
        assertTrue(checked(next, R.id.radioButton2g_wf) && checked(next, R.id.radioButtonProgSMS));
        assertTrue(next.connection instanceof SmsChannel);
        assertEquals(next.getString(R.string.sms), text(next, R.id.lblEstadoProgramador));
    }

    @Test
    public void dataSourceKeepsOrLoadsAfterConfirmationAndReadsOnConnect() {
        ActivityMain main = TestApp.startMain();
        // The same settings object is kept, so each load below is seen in its fields. Storage
        // holds "1111", the live value becomes "2222" and the defaults give "8000", so each source
        // can be told apart.
        ConfigSettings settings = main.configHolder.getSettings();
        settings.installerCode = "1111";
        android.content.SharedPreferences.Editor saved = main.getSharedPreferences("G100_2G_GPRS", Context.MODE_PRIVATE).edit();
        settings.save(saved);
        saved.commit();
        settings.installerCode = "2222";
        // A device identified while the wizard opens the data source: "read on connect" is off.
        main.connection.fireDeviceConnectionEvent(8, "");
        TestApp.waitFor("device identified", 5000, () -> background(main, R.id.lblEstadoEquipo) == GREEN);
        click(main, R.id.buttonSiguiente);
        assertTrue(main.currentStep instanceof DataSourceStep);
        assertTrue(checked(main, R.id.rBtnKeepActual));
        assertFalse(main.findViewById(R.id.rBtnReadWhenConnect).isEnabled());
        main.connection.fireDeviceConnectionEvent(10, "");
        TestApp.waitFor("device disconnected", 5000, () -> main.findViewById(R.id.rBtnReadWhenConnect).isEnabled());

        click(main, R.id.rBtnLoadDefault);
        assertEquals(main.getString(R.string.msg_sobrescribir_datos), dialogMessage());
        // Declining the overwrite keeps the "keep" radio checked and leaves the value untouched.
        pressOnDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(checked(main, R.id.rBtnKeepActual));
        assertEquals("2222", settings.installerCode);
        click(main, R.id.rBtnLoadDefault);
        pressOnDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("8000", settings.installerCode);
        click(main, R.id.rBtnLoadFromStorage);
        pressOnDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1111", settings.installerCode);

        // The "read when connect" radio sets autoRead, and choosing "keep" clears it.
        click(main, R.id.rBtnReadWhenConnect);
        assertTrue(settings.autoRead);
        click(main, R.id.rBtnKeepActual);
        assertFalse(settings.autoRead);
    }

    @Test
    public void siguienteAnteriorAndBackWalkTheStepTable() {
        ActivityMain main = TestApp.startMain();
        ConfigHolder device = main.configHolder;
        List<String> forward = new ArrayList<>(), backward = new ArrayList<>();
        // Eleven steps for the default model: the first pass records the starting step, and the
        // other ten each follow a Siguiente.
        for (int i = 0; i < 11; i++) {
            if (i > 0) {
                click(main, R.id.buttonSiguiente);
            }
            forward.add(step(main));
            // Each step shows its title and is the checked drawer item.
            assertEquals(main.currentStep.getTitle(), main.getSupportActionBar().getTitle().toString());
            MenuItem checkedItem = main.navigationView.getCheckedItem();
            assertEquals(main.currentStep.getMenuItemId(), checkedItem.getItemId());
        }
        assertTrue(main.currentStep instanceof WriteDeviceStep);
        // Ten moves back alternate Anterior (even i) with the back key (odd i). Prepending each
        // step rebuilds the forward order, so backward must equal the first ten forward steps.
        for (int i = 0; i < 10; i++) {
            if (i % 2 == 0) {
                click(main, R.id.buttonAnterior);
            } else {
                backKey(main);
            }
            backward.add(0, step(main));
        }
        assertEquals(Arrays.asList("SelectDeviceStep", "DataSourceStep", "BluetoothConnectionFragment",
                "InstallTypeFragment", "PasswordsFragment", "PhonesFragment", "TriggerChannelsFragment",
                "OutputsFragment", "EnablementsFragment", "GprsIpFragment", "WriteDeviceStep"), forward);
        assertEquals(forward.subList(0, 10), backward);
        // Back on the device choice the same model is chosen again: its holder and data stay.
        assertSame(device, main.configHolder);
        // On the first step both buttons stay enabled.
        assertTrue(main.previousButton.isEnabled() && main.nextButton.isEnabled());
        // Back on the first step asks to close the app; "No" keeps it open.
        backKey(main);
        assertEquals("¿Desea cerrar el asistente?", dialogMessage());
        pressOnDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
    }

    @Test
    public void withoutAConnectStepSiguienteAndAnteriorSkipIt() {
        ActivityMain main = TestApp.startMain();
        // G100 4G without USB host: no programmer fits, none is set.
        click(main, R.id.radioButton4g);
        click(main, R.id.buttonSiguiente);
        click(main, R.id.buttonSiguiente);
        assertEquals("PasswordsFragment", step(main));
        click(main, R.id.buttonAnterior);
        assertEquals("DataSourceStep", step(main));
        // SMS is a programmer with no connect step; G100 4G keeps it when chosen after it.
        click(main, R.id.buttonAnterior);
        click(main, R.id.radioButton2g_wf);
        click(main, R.id.radioButtonProgSMS);
        click(main, R.id.radioButton4g);
        assertTrue(checked(main, R.id.radioButtonProgSMS) && main.connection instanceof SmsChannel);
        click(main, R.id.buttonSiguiente);
        click(main, R.id.buttonSiguiente);
        assertEquals("PasswordsFragment", step(main));
        click(main, R.id.buttonAnterior);
        assertEquals("DataSourceStep", step(main));
        // Siguiente on the write step enters the data steps at their end.
        drawer(main, R.id.itemEscribirEquipo);
        click(main, R.id.buttonSiguiente);
        assertEquals("GprsIpFragment", step(main));
        assertEquals(5, main.configHolder.stepIndex);
    }

    @Test
    public void withUsbHostTheModelPreselectsWifiOrElseUsb() {
        // The feature is set before startMain so the first activity already sees a USB host.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.usb.host", true);
        ActivityMain main = TestApp.startMain();
        RadioButton usb = main.findViewById(R.id.radioButtonUSB);
        assertTrue(usb.isEnabled());
        assertEquals(main.getString(R.string.interfaz_usb_map), usb.getText().toString());
        // A model with Wi-Fi preselects WifiConnection; switching back to G100 2G then picks USB
        // rather than Bluetooth.
        click(main, R.id.radioButton4gwf);
        assertTrue(main.connection instanceof WifiConnection);
        click(main, R.id.radioButton2g);
        assertTrue(usb.isChecked() && main.connection instanceof UsbProgrammerDevice);
        assertEquals(R.drawable.ic_usb, iconOf(main, R.id.itemConectar));
    }

    @Test
    public void theDrawerJumpsToAStepAndSiguienteAnteriorGoOnFromThere() {
        ActivityMain main = TestApp.startMain();
        // Index 4 of the default model's step table is OutputsFragment.
        drawer(main, main.configHolder.steps[4].getMenuItemId());
        assertEquals("OutputsFragment", step(main));
        click(main, R.id.buttonSiguiente);
        assertEquals("EnablementsFragment", step(main));
        // Two Anterior from EnablementsFragment go back past OutputsFragment to
        // TriggerChannelsFragment.
        click(main, R.id.buttonAnterior);
        click(main, R.id.buttonAnterior);
        assertEquals("TriggerChannelsFragment", step(main));
        drawer(main, R.id.itemEscribirEquipo);
        assertTrue(main.currentStep instanceof WriteDeviceStep);
        drawer(main, R.id.itemDataSource);
        assertTrue(main.currentStep instanceof DataSourceStep);
        drawer(main, R.id.itemConectar);
        assertEquals("BluetoothConnectionFragment", step(main));
        drawer(main, R.id.itemEquipoAProgramar);
        assertTrue(main.currentStep instanceof SelectDeviceStep);
        assertTrue(main.navigationView.getMenu().findItem(R.id.itemEquipoAProgramar).isChecked());
    }

    @Test
    public void leavingTheDataSourceWhileConnectedIsNotAllowed() {
        ActivityMain main = TestApp.startMain();
        click(main, R.id.buttonSiguiente);
        programmerConnects(main);
        // With a programmer connected, Anterior is blocked by a dialog; "No" keeps the data source
        // step, and the drawer route meets the same guard.
        click(main, R.id.buttonAnterior);
        assertTrue(dialogMessage().startsWith("No se puede acceder a la selección de equipo con una conexión activa."));
        pressOnDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.currentStep instanceof DataSourceStep);
        drawer(main, R.id.itemEquipoAProgramar);
        assertTrue(dialogMessage().startsWith("No se puede acceder"));
        pressOnDialog(DialogInterface.BUTTON_POSITIVE);
        // "Cerrar conexión": the channel is asked to disconnect and the device selection shows.
        assertTrue(main.currentStep instanceof SelectDeviceStep);
        // The disconnect request shows as the hub's deviceState reaching 9, the value the drawer's
        // disconnect also waits for, with a wait dialog on the device selection step.
        TestApp.waitFor("disconnect requested", 5000, () -> main.connection.hub.deviceState == 9 && main.currentStep.dialog != null);
    }

    @Test
    public void theDrawerClosesTheConnectionAndTheApp() {
        ActivityMain main = TestApp.startMain();
        // With nothing connected, Desconectar only tells the user so.
        drawer(main, R.id.itemDesconectar);
        assertEquals(main.getString(R.string.msg_sin_equipo_conectado), dialogMessage());
        pressOnDialog(DialogInterface.BUTTON_POSITIVE);
        programmerConnects(main);
        drawer(main, R.id.itemDesconectar);
        assertEquals(main.getString(R.string.msg_cerrar_conexion), dialogMessage());
        pressOnDialog(DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor("disconnect requested", 5000, () -> main.connection.hub.deviceState == 9);

        programmerConnects(main);
        // Closing while connected disconnects first and finishes on the device's disconnection.
        drawer(main, R.id.itemCerrarApp);
        assertEquals(main.getString(R.string.nota_cerrar_app_con_conexion), dialogMessage());
        pressOnDialog(DialogInterface.BUTTON_POSITIVE);
        // While connected, confirming the close does not finish the activity; it finishes only
        // after the device's disconnection event 10.
        assertFalse(main.isFinishing());
        main.connection.fireDeviceConnectionEvent(10, "");
        TestApp.waitFor("finish on disconnection", 5000, main::isFinishing);

        // A second activity with no connection gets the plain close prompt and finishes at once
        // when the user confirms.
        ActivityMain other = TestApp.startMain();
        drawer(other, R.id.itemCerrarApp);
        assertEquals("¿Desea cerrar el asistente?", dialogMessage());
        pressOnDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(other.isFinishing());
    }

    @Test
    public void connectionEventsShowOnTheLabelsAndInAlerts() {
        ActivityMain main = TestApp.startMain();
        programmerConnects(main);
        // autoRead and connection.device are set before event 8, so identification starts the read
        // session: a WaitStep and a timeout task.
        main.configHolder.getSettings().autoRead = true;
        main.connection.device = main.configHolder; // as the connect step does before connecting
        main.connection.fireDeviceConnectionEvent(8, "");
        // Identified with "read on connect": the labels turn green and the read session starts.
        TestApp.waitFor("read session", 5000, () -> main.currentStep instanceof WaitStep);
        assertEquals(GREEN, background(main, R.id.lblEstadoEquipo));
        assertNotNull(main.timeoutTask);
        // Connection error (a device event), programmer error and timeout (programmer events).
        String[][] alerts = {{"d12", "sin respuesta", "sin respuesta"},
                {"p4", "programador con error", "programador con error"},
                {"p13", "30 segundos", "No se ha detectado transferencia de datos por mas de 30 segundos."}};
        for (String[] a : alerts) {
            // The code is the number after the leading letter, for example "p13" gives 13.
            int code = Integer.parseInt(a[0].substring(1));
            if (a[0].startsWith("d")) {
                main.connection.fireDeviceConnectionEvent(code, a[1]);
            } else {
                main.connection.fireProgrammerConnectionEvent(code, a[1]);
            }
            TestApp.waitFor("alert " + a[0], 5000, () -> showing(a[2]));
        }
        main.connection.fireDeviceConnectionEvent(10, "");
        // Event 10 turns the device label GREY.
        TestApp.waitFor("disconnected", 5000, () -> background(main, R.id.lblEstadoEquipo) == GREY);
        // The session ends with the disconnection and the last step comes back.
        assertTrue(main.currentStep instanceof SelectDeviceStep);
    }

    @Test
    public void theMismatchAlertOffersToChangeTheDevice() {
        ActivityMain main = TestApp.startMain();
        click(main, R.id.buttonSiguiente);
        programmerConnects(main);
        // The mismatch text comes back in the alert with a question appended, which is why only
        // its start is matched.
        main.connection.fireDeviceConnectionEvent(11, "El equipo conectado no es un G100 2G-GPRS");
        TestApp.waitFor("mismatch alert", 5000, () -> showing("El equipo conectado no es un G100 2G-GPRS\n\n¿Desea cambiar"));
        // "Cambiar": the device selection shows and the disconnect's wait dialog shows on it.
        pressOnDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.currentStep instanceof SelectDeviceStep);
        TestApp.waitFor("disconnect requested", 5000, () -> main.currentStep.dialog != null);
    }

    @Test
    public void theRestartNoticeShowsAfterTheActivityIsRecreated() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        // Recreating through the same controller gives a new instance that shows the restart
        // notice and begins at the device selection step.
        controller.recreate();
        settle();
        assertEquals(controller.get().getString(R.string.msg_dialogo_reinicio_app), dialogMessage());
        assertTrue(controller.get().currentStep instanceof SelectDeviceStep);
    }

    @Test
    public void helpShowsTheStepHelpOrTheGeneralHelp() {
        ActivityMain main = TestApp.startMain();
        click(main, R.id.buttonSiguiente);
        // On the data source step, the toolbar help shows that step's help; the drawer's Ayuda
        // item shows the general help.
        click(main, R.id.ic_ayuda_toolbar);
        assertEquals(main.getString(R.string.ayuda_datos_del_asistente), dialogMessage());
        pressOnDialog(DialogInterface.BUTTON_POSITIVE);
        drawer(main, R.id.itemAyuda);
        assertEquals(main.getString(R.string.texto_ayuda_general), dialogMessage());
    }

    @Test
    public void messagesShowFromAnyThread() throws Exception {
        ActivityMain main = TestApp.startMain();
        // showMessage is called from a background thread and joined. The toast appears only after
        // the main looper runs the posted work, so it is awaited with waitFor.
        Thread t = new Thread(() -> main.showMessage("Datos guardados!", false));
        t.start();
        t.join();
        TestApp.waitFor("toast", 5000, () -> "Datos guardados!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
