/*
 * Checks the rules of the Bluetooth connection step. Before connecting, the licence gate, the
 * installer key and phone fields, the SMS path with its contacts picker, and the retry dialogs of
 * a failed search are checked. The checks run through the step's real views, Robolectric's
 * recorded dialogs, toasts and started activities, and broadcasts sent to the activity. The last
 * test holds the protocol machine's lock and ticks it by hand to count the idle link down and to
 * cancel a write on repeated errors.
 */
package app.g100.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.concurrent.ScheduledFuture;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.net.BluetoothChannel;
import app.net.CommState;
import app.net.ProtocolMachine;
import ar.com.torrirel.g100wizard.ActivityMain;
import ar.com.torrirel.g100wizard.R;
import ar.com.torrirel.g100wizard.TestApp;
import ar.com.torrirel.g100wizard.util.CustomEditText;

/** The rules of the Bluetooth step: what is checked before connecting, the retry dialog, the idle link. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothRulesTest {

    private static ActivityMain startWithPermissions(boolean acceptLicence) {
        // The licence dialog is answered at start, and permissions are granted afterwards so that
        // no permission request shows up in the flows below.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TestApp.idle();
        TestApp.press(acceptLicence ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        shadowOf(main.getApplication()).grantPermissions(BluetoothConnectionFragment.requiredPermissions);
        return main;
    }

    /** A contacts provider with one phone number, as the picker's result points to. */
    public static final class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"data1"});
            cursor.addRow(new Object[]{"1166660000"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static void connect(BluetoothConnectionFragment step) {
        step.connectButton.performClick();
        TestApp.idle();
    }

    private static void assertFieldError(CustomEditText field, boolean error) {
        // An error means the tag holds the decimal-value message and a right-end drawable is
        // shown; no error means a null tag and no drawable.
        assertEquals(error ? field.getContext().getString(R.string.msg_error_valor_decimal) : null, field.getTag());
        assertEquals(error, field.getCompoundDrawables()[2] != null);
    }

    @Test
    public void licenceKeyAndPhonesAreCheckedBeforeConnecting() {
        ActivityMain main = startWithPermissions(false);
        BluetoothConnectionFragment step = BluetoothSteps.openStep(main, "1234", "1155550000");
        // The licence gate: "Cancelar", or "Ver acuerdo" then "Rechazar", leave it closed.
        connect(step);
        assertEquals(main.getString(R.string.aceptar_eula), BluetoothSteps.message());
        // Cancelar closes the licence dialog without accepting.
        TestApp.press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        connect(step);
        // "Ver acuerdo" followed by "Rechazar" also leaves the licence unaccepted, and the next
        // connect asks again.
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        TestApp.press(DialogInterface.BUTTON_NEGATIVE);
        connect(step);
        assertEquals(main.getString(R.string.aceptar_eula), BluetoothSteps.message());
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        // "Ver acuerdo" followed by accepting opens the gate, and the step goes on to its
        // programming note.
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.nota_programar_bluetooth), BluetoothSteps.message());

        // Installer key: four digits. The error icon shows the field's message when touched.
        step.installerKeyEditText.setText("12");
        assertFieldError(step.installerKeyEditText, true);
        long now = SystemClock.uptimeMillis();
        // Only an UP event 1 px inside the right edge is sent, and it is enough to show the
        // field's message.
        step.installerKeyEditText.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                step.installerKeyEditText.getWidth() - 1, 1, 0));
        TestApp.idle();
        assertEquals(main.getString(R.string.msg_error_valor_decimal), BluetoothSteps.message());
        connect(step);
        // A key that is in error counts as missing when connecting.
        assertEquals("No se puede iniciar el proceso de conexión.\n\nFalta la clave de instalador.", BluetoothSteps.message());
        step.installerKeyEditText.setText("1234");
        assertFieldError(step.installerKeyEditText, false);

        // SIM phone: empty or at least 10 digits in the field, and never empty to connect.
        step.simPhoneEditText.setText("115555");
        assertFieldError(step.simPhoneEditText, true);
        connect(step);
        assertEquals("No se puede iniciar el proceso de conexión.\n\nFalta el número telefónico.", BluetoothSteps.message());
        // Empty text clears the field's error but is still refused when connecting.
        step.simPhoneEditText.setText("");
        assertFieldError(step.simPhoneEditText, false);
        connect(step);
        assertEquals("No se puede iniciar el proceso de conexión.\n\nFalta el número telefónico.", BluetoothSteps.message());

        // SMS mode: the device's phone needs 10 digits; "No" to "¿SMS enviado?" cancels.
        step.simPhoneEditText.setText("1155550000");
        step.getView().findViewById(R.id.radioButtonSms).performClick();
        // In SMS mode a six-digit device phone brings a toast, and no SMS screen is started.
        step.g100PhoneEditText.setText("116666");
        connect(step);
        assertEquals(main.getString(R.string.error_formato_telefono), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // The device's phone can also come from the contacts picker.
        shadowOf(main.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        // The provider is registered under the authority that the picked URI below points to.
        Robolectric.buildContentProvider(Contacts.class).create("contactos.prueba");
        step.getView().findViewById(R.id.icContactos).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.intent.action.PICK", pick.intent.getAction());
        // The picker's result points at the provider, and the step fills the device phone from the
        // returned "data1" row.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://contactos.prueba/1")));
        TestApp.idle();
        assertEquals("1166660000", step.g100PhoneEditText.getText().toString());
        connect(step);
        ShadowActivity.IntentForResult sms = shadowOf(main).getNextStartedActivityForResult();
        // The SMS screen is opened for the picked number.
        assertEquals("smsto:1166660000", sms.intent.getDataString());
        shadowOf(main).receiveResult(sms.intent, Activity.RESULT_CANCELED, null);
        TestApp.idle();
        // After the SMS screen is cancelled, "No" to the sent question cancels programming, and no
        // search timer is started.
        TestApp.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.programacion_cancelada), ShadowToast.getTextOfLatestToast());
        assertNull(step.timerFuture);
    }

    @Test
    public void failedSearchOffersRetryAndCancelStopsIt() {
        ActivityMain main = startWithPermissions(true);
        BluetoothAdapter adapter = main.bluetoothAdapter;
        BluetoothConnectionFragment step = BluetoothSteps.openStep(main, "1234", "1155550000");
        // The adapter is off: the user is asked to turn it on. "No" ends with a message.
        for (int answer : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            // Each pass asks to turn the adapter on; Aceptar on the prompt starts the system
            // enable request.
            connect(step);
            TestApp.press(DialogInterface.BUTTON_POSITIVE);
            Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
            // The first pass answers cancel and the second answers OK, while the shadow adapter
            // stays off.
            shadowOf(main).receiveResult(request, answer, null);
            TestApp.idle();
        }
        assertEquals("No se pudo habilitar el Bluetooth del dispositivo.", ShadowToast.getTextOfLatestToast());
        // "Sí": the search starts when the adapter is on.
        assertNull(step.timerFuture);
        shadowOf(adapter).setEnabled(true);
        // The STATE_ON broadcast is what starts the search timer.
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        TestApp.idle();
        assertNotNull(step.timerFuture);
        // Waits at most 15000 ms for the adapter to report that discovery is running.
        TestApp.waitFor("the discovery", 15000, adapter::isDiscovering);
        // Discovery ends with no device found, so the step offers to search again with the
        // push-button message.
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        TestApp.idle();
        assertEquals(main.getString(R.string.msg_repetir_busqueda_pulsador), BluetoothSteps.message());

        // "Sí" searches again; the wait dialog's cancel stops that search.
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        // "Sí" starts a new search timer that is still running.
        ScheduledFuture<?> again = step.timerFuture;
        assertFalse(again.isDone());
        // The wait dialog appears only after a delay, so it is polled for up to 5000 ms.
        TestApp.waitFor("the wait dialog", 5000, () -> step.dialog != null);
        step.dialog.closeButton.performClick();
        TestApp.idle();
        // Closing the wait dialog cancels that timer, shows a toast and clears the step's dialog.
        assertTrue(again.isCancelled());
        assertEquals("Operación Cancelada!", ShadowToast.getTextOfLatestToast());
        assertNull(step.dialog);

        // The message follows the mode and the cause; "No" and "Cerrar" search no more. After an
        // error in SMS mode the SMS must be sent again, so only "Cerrar" is offered.
        String[] messages = {main.getString(R.string.msg_repetir_busqueda_error_pulsador),
                main.getString(R.string.msg_repetir_busqueda_sms), main.getString(R.string.msg_repetir_busqueda_error_sms)};
        for (int i = 0; i < 3; i++) {
            if (i == 1) {
                step.getView().findViewById(R.id.radioButtonSms).performClick();
            }
            // The argument is true for passes 0 and 2 and false for pass 1. Pass 0 gives the
            // push-button error message, pass 1 the SMS message and pass 2 the SMS error message.
            step.showRetryDialog(i != 1);
            TestApp.idle();
            assertEquals(messages[i], BluetoothSteps.message());
            // The positive button is hidden only on pass 2, an error in SMS mode.
            assertEquals(i == 2 ? View.GONE : View.VISIBLE,
                    ((androidx.appcompat.app.AlertDialog) BluetoothSteps.shown()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
            TestApp.press(DialogInterface.BUTTON_NEGATIVE);
            // "No" or "Cerrar" leave the cancelled timer in place, so no new search was started.
            assertSame(again, step.timerFuture);
        }

        // The step's view is rebuilt from a back stack, then the step goes: its receivers go once.
        FragmentManager fragments = main.getSupportFragmentManager();
        // Replacing the step and adding the change to the back stack destroys its view; popping
        // the stack builds the view again before the step is removed. No assertion follows, so
        // this passes if these transactions run without an exception.
        fragments.beginTransaction().replace(R.id.contenedorFragments, new Fragment()).addToBackStack(null).commit();
        TestApp.idle();
        fragments.popBackStack();
        TestApp.idle();
        fragments.beginTransaction().remove(step).commit();
        TestApp.idle();
    }

    @Test
    public void idleLinkDisconnectsAfter120TicksAndTheFifthErrorCancelsAWrite() throws Exception {
        ActivityMain main = TestApp.startMain();
        shadowOf(main.bluetoothAdapter).setEnabled(true);
        BluetoothChannel channel = (BluetoothChannel) main.connection;
        // The configuration holder is handed to the channel as its device before connecting.
        channel.device = main.configHolder;
        ProtocolMachine machine = channel.machine;
        // The test holds the machine's lock, so the 500 ms timer skips its ticks and the test ticks.
        machine.lock.lock();
        try {
            channel.connect(main.bluetoothAdapter.getRemoteDevice("00:11:22:33:44:02")
                    .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")), "1234", "1155550000");
            channel.fireProgrammerEvent(2);
            // 119 ticks are one short of the 120 that end an idle link.
            for (int i = 0; i < 119; i++) {
                ProtocolMachine.step(machine);
            }
            // A line from the device starts the count again (and gets the greeting).
            machine.receivedLine = "A-";
            // The received line restarts the idle count, so 119 more ticks still leave the link
            // up.
            ProtocolMachine.step(machine);
            ProtocolMachine.step(machine);
            for (int i = 0; i < 119; i++) {
                ProtocolMachine.step(machine);
            }
            // Both states still hold the values they had before the limit was reached.
            assertEquals(6, channel.hub.deviceState);
            assertEquals(2, channel.hub.programmerState);
            // The 120th tick after the line changes both states and clears the machine's timer
            // task.
            ProtocolMachine.step(machine);
            assertEquals(10, channel.hub.deviceState);
            assertEquals(5, channel.hub.programmerState);
            assertNull(machine.timerTask);

            // During a write, the fifth repeat request ("0-") cancels it as a write.
            channel.fireCommunicationEvent(CommState.ESCRIBIENDO, "");
            machine.sendCommand("3-0", 7);
            // Each pass ticks once to send and then answers the repeat request "0-"; the fifth
            // answer ends the write with a write error.
            for (int i = 0; i < 5; i++) {
                ProtocolMachine.step(machine);
                machine.receivedLine = "0-";
                ProtocolMachine.step(machine);
            }
            assertEquals(CommState.ERROR_ESCRITURA, channel.eventSink.current);
        } finally {
            // The lock is released even when an assertion fails, so the timer can tick again
            // afterwards.
            machine.lock.unlock();
        }
    }
}
