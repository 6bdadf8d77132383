/*
 * Drives one SMS-mode Bluetooth session through ActivityMain under Robolectric. BluetoothSteps
 * opens and fills the step, and the permissions are granted through the app's own dialog. The SMS
 * intent is checked and answered as sent. The shared BluetoothSteps helpers then run the search,
 * read, write and final disconnect against a BluetoothStandIn. Each helper after openStep relies
 * on the screen and connection state the previous one left, so the order of calls is fixed.
 */
package app.g100.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;
import ar.com.torrirel.g100wizard.TestApp;
import standin.BluetoothStandIn;

/** Programming over Bluetooth in SMS mode: the SMS to the device, then the search, read, write. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSmsTest {

    @Test
    public void smsModeSendsTheSmsThenConnectsReadsWritesAndDisconnectsAtTheEnd() {
        // The licence accepted at start also opens the step (one key): permissions come first.
        ActivityMain main = TestApp.startMain();
        // The shadow adapter is switched on before the step opens, so the whole flow runs with
        // Bluetooth enabled.
        shadowOf(main.bluetoothAdapter).setEnabled(true);
        BluetoothConnectionFragment step = BluetoothSteps.openStep(main, "1234", "1155550000");
        // Choosing SMS mode is what makes the device phone field visible. That number, not the SIM
        // phone given to openStep, becomes the SMS recipient.
        step.getView().findViewById(R.id.radioButtonSms).performClick();
        assertEquals(View.VISIBLE, step.g100PhoneEditText.getVisibility());
        step.g100PhoneEditText.setText("1166660000");
        step.connectButton.performClick();
        TestApp.idle();
        BluetoothSteps.grantThroughDialog(main);

        ShadowActivity.IntentForResult sms = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SENDTO, sms.intent.getAction());
        assertEquals("smsto:1166660000", sms.intent.getDataString());
        // The body is the installer key typed in openStep ("1234") followed by a fixed suffix.
        assertEquals("1234PG53", sms.intent.getStringExtra("sms_body"));
        // Answering the SMS intent with RESULT_OK plays the messaging app reporting the SMS as
        // sent. The app responds with the msg_sms_enviado dialog checked next.
        shadowOf(main).receiveResult(sms.intent, Activity.RESULT_OK, null);
        TestApp.idle();
        assertEquals(main.getString(R.string.msg_sms_enviado), BluetoothSteps.message());
        // Accepting that dialog is what starts the search that answerSearch waits for.
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        BluetoothStandIn device = BluetoothSteps.answerSearch(main, step);

        BluetoothSteps.read(main);
        // "Desconectar al finalizar" stays checked: the write's end closes the link.
        BluetoothSteps.waitForDisconnect(main, BluetoothSteps.write(main, device, true));
    }
}
