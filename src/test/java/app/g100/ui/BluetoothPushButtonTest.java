/*
 * Runs one push-button Bluetooth session from start to end: the licence is refused when the app
 * starts, so the connection step asks for it again before anything else. After the licence is
 * accepted and permissions are granted, the BluetoothSteps helpers answer the device search, read
 * the settings, write them back, and wait for the disconnect chosen from the menu.
 */
package app.g100.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.BluetoothChannel;
import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;
import ar.com.torrirel.g100wizard.TestApp;
import standin.BluetoothStandIn;

/** Programming over Bluetooth in push-button mode, from "Programación por Bluetooth" to disconnecting. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPushButtonTest {

    @Test
    public void pushButtonModeConnectsReadsWritesAndDisconnects() {
        // The licence is refused at start, so the step's own licence gate comes first.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TestApp.idle();
        // Cancel on the licence shown at start leaves it unaccepted.
        TestApp.press(DialogInterface.BUTTON_NEGATIVE);
        // The adapter is switched on beforehand, so the step does not ask the user to enable it.
        shadowOf(main.bluetoothAdapter).setEnabled(true);
        BluetoothConnectionFragment step = BluetoothSteps.openStep(main, "1234", "1155550000");
        step.connectButton.performClick();
        TestApp.idle();
        assertEquals(main.getString(R.string.aceptar_eula), BluetoothSteps.message());
        // The first Aceptar opens the agreement and the second accepts it, which stores the flag
        // checked below.
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(((SharedPreferences) ActivityMain.prefs.value).getBoolean("com.example.devuser.eula", false));

        BluetoothSteps.grantThroughDialog(main);
        assertEquals(main.getString(R.string.nota_programar_bluetooth), BluetoothSteps.message());
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        BluetoothStandIn device = BluetoothSteps.answerSearch(main, step);
        // The greeting command is built from the installer key and the SIM phone given to
        // openStep.
        assertEquals("A-1234-1155550000-", ((BluetoothChannel) main.connection).machine.greetingCommand);

        BluetoothSteps.read(main);
        WriteDeviceStep write = BluetoothSteps.write(main, device, false);
        TestApp.menu(main, R.id.itemDesconectar);
        // The menu's disconnect asks for confirmation, and Aceptar confirms it.
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        BluetoothSteps.waitForDisconnect(main, write);
    }
}
