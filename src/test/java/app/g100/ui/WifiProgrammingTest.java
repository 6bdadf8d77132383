package app.g100.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.device.setup.PasswordsFragment;
import app.ui.WaitStep;
import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;
import ar.com.torrirel.g100wizard.TestApp;
import standin.DeviceMemory;
import standin.WifiStandIn;

/** Programming over Wi-Fi from the UI ("Programación por WiFi"), against the Wi-Fi stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WifiProgrammingTest {

    /**
     * This is the only permission answerPermission expects as the first item of the request.
     */
    private static final String WIFI_PERMISSION = "android.permission.NEARBY_WIFI_DEVICES";
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;
    private WifiStandIn standIn;

    @After
    public void tearDown() throws Exception {
        if (main != null && main.connection != null)
            main.connection.requestCancel(true);
        if (standIn != null)
            standIn.close();
    }

    /** ActivityMain with the licence accepted, the communicator and its Wi-Fi programmer chosen, on "Programación por WiFi". */
    private void startOnConnectStep(int port) {
        // setup() takes the activity through create, start and resume. The positive press that
        // follows accepts the licence.
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
        TestApp.idle();
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        ((SharedPreferences) ActivityMain.prefs.value).edit()
                .putString("wifiHost", "127.0.0.1").putInt("wifiPort", port).apply();
        // Choosing the Wi-Fi communicator must select the Wi-Fi programmer by itself, which the
        // next line checks.
        main.findViewById(R.id.radioButtonComunicadorWf).performClick();
        TestApp.idle();
        assertTrue(((RadioButton) main.findViewById(R.id.radioButtonWifi)).isChecked());
        TestApp.next(main, 2);
        assertTrue(main.currentStep instanceof ConnectWifiStep);
        assertEquals("Programación por WiFi", main.getSupportActionBar().getTitle().toString());
    }

    private static String message() {
        return ((TextView) TestApp.latestAlert().findViewById(android.R.id.message)).getText().toString();
    }

    private void connectButton() {
        main.findViewById(R.id.btnConectarWifi).performClick();
        TestApp.idle();
    }

    private void drawer(int item) {
        TestApp.menu(main, item);
        // A null pendingMenuItem shows the drawer choice was acted on, not held back for later.
        assertNull(main.pendingMenuItem);
    }

    /** The user's answer to the permission request the connect button made. */
    private void answerPermission(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(WIFI_PERMISSION, request.requestedPermissions[0]);
        if (grant)
            shadowOf(main.getApplication()).grantPermissions(WIFI_PERMISSION);
        // Denying both leaves the shadow without the permission and reports PERMISSION_DENIED.
        // Granting records the permission in the shadow, so later connects see it held and skip
        // the request.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        TestApp.idle();
    }

    /** The notice, the system Wi-Fi picker and the way back; the app then connects to the stand-in. */
    private void noticeAndPicker() {
        assertEquals(main.getString(R.string.connect_to_ap_msg), message());
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        // The picker is only recorded, not shown. Pausing, stopping, restarting and resuming the
        // controller plays the user's return to the app, which is when the app connects.
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(main).getNextStartedActivity().getAction());
        controller.pause().stop();
        controller.restart().resume();
        TestApp.waitFor("the device to be identified", 10000, () -> main.connection.hub.deviceState == 8
                && !main.findViewById(R.id.btnConectarWifi).isEnabled());
    }

    /** Runs a read or write session and returns its log. */
    private String session(Runnable start, String what) {
        start.run();
        // The session is captured before waiting, because the field is nulled when it ends, while
        // its log must still be read afterwards.
        WaitStep session = main.readWriteSession;
        TestApp.waitFor(what, 15000, () -> main.readWriteSession == null);
        return session.logView.getText().toString();
    }

    @Test
    public void connectReadChangeWriteAndDisconnect() throws Exception {
        standIn = new WifiStandIn(0, 0xCC, 0x21);
        byte[] block0 = standIn.memory.read(0);
        // Two key bytes 0x12, 0x34 read back as installer key "1234".
        block0[0] = 0x12; // installer key 1234
        block0[1] = 0x34;
        standIn.memory.write(0, block0, DeviceMemory.checksum(0, block0));
        startOnConnectStep(standIn.getPort());

        // Connect: the permission's explanation, the user grants it.
        connectButton();
        // The first dialog is the permission explanation. Its positive button leads to the system
        // request answered next.
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        answerPermission(true);
        noticeAndPicker();

        // Read from the drawer: each block is logged, the settings screens show the device's values.
        drawer(R.id.itemLeerG100);
        String log = session(() -> TestApp.press(DialogInterface.BUTTON_POSITIVE), "the read");
        assertTrue(log, log.contains("Leyendo bloque [3]...\n<Correcto>\n¡¡ Lectura exitosa !!"));
        // After the read, one "Siguiente" press reaches the keys step.
        TestApp.next(main, 1);
        PasswordsFragment keys = (PasswordsFragment) main.currentStep;
        assertEquals("1234", keys.keyInstaller.getText().toString());
        keys.keyInstaller.setText("4321");

        // Write from the write step after its confirmation, then "Desconectar al finalizar".
        drawer(R.id.itemEscribirEquipo);
        assertTrue(((CheckBox) main.findViewById(R.id.chkBoxDesconectar)).isChecked());
        log = session(() -> {
            main.findViewById(R.id.btnEscribir).performClick();
            TestApp.idle();
            TestApp.press(DialogInterface.BUTTON_POSITIVE);
        }, "the write");
        assertTrue(log, log.contains("Escribiendo bloque [3]...\n¡¡ Escritura exitosa !!"));
        // Key 4321 is stored as 0x43, 0x21 in the first two bytes of block 0.
        assertEquals(0x43, standIn.memory.read(0)[0]);
        assertEquals(0x21, standIn.memory.read(0)[1]);
        // The write ends with the link closed because "Desconectar al finalizar" was checked.
        TestApp.waitFor("the disconnection", 5000, () -> !main.connection.isProgrammerConnected());
        assertEquals(10, main.connection.hub.deviceState);

        // Connect again (the permission is held now) and disconnect from the drawer, confirmed.
        drawer(R.id.itemConectar);
        // No permission dialog appears this time, because the permission granted earlier is still
        // held.
        connectButton();
        noticeAndPicker();
        drawer(R.id.itemDesconectar);
        // The drawer's disconnect asks for confirmation first, and only the positive answer closes
        // the link.
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor("the disconnection", 5000, () -> !main.connection.isProgrammerConnected());
        assertEquals(10, main.connection.hub.deviceState);
    }

    @Test
    public void refusedPermissionLeadsToExplanationOrSettings() {
        // Port 9 is stored, but nothing connects in this test, because every round stops at the
        // permission.
        startOnConnectStep(9);
        // Never asked: the explanation, then the request; the user refuses and nothing connects.
        connectButton();
        // The permission has never been requested, so the explanation comes first.
        assertEquals(main.getString(R.string.loc_permission_dialog_message), message());
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        answerPermission(false);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Programmer state 5 means no link was opened after the refusal.
        assertEquals(5, main.connection.hub.programmerState);

        // Asked and refused: the way to the app's settings.
        connectButton();
        // Once asked and refused, with no rationale advised, the app offers its settings page
        // instead of asking again.
        assertEquals(main.getString(R.string.loc_permission_not_granted_message), message());
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The settings intent targets this app's own package.
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        // Refused, but Android advises to explain: the explanation again.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(WIFI_PERMISSION, true);
        connectButton();
        assertEquals(main.getString(R.string.loc_permission_dialog_message), message());
    }
}
