/*
 * Exercises ActivityMain and ActivityAcercaDe through clicks on their real views, then checks the
 * dialogs, toasts, preferences and static flags that result. Connection behaviour is driven by
 * firing events on the activity's CommChannel. identified() raises the programmer and device
 * states so that ActivityMain schedules its idle timeout. The session test fires MESSAGE,
 * FIN_LECTURA and ERROR_ESCRITURA to fill and end the read/write screen. The helpers read titles
 * and messages by the AppCompat and framework view ids; the licence helper returns a dialog only
 * while it is showing with the licence title.
 */
package ar.com.torrirel.g100wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.g100.ui.WizardStep;
import app.g100.ui.WriteDeviceStep;
import app.net.CommChannel;
import app.net.CommState;
import app.ui.WaitStep;

/**
 * The About screen (its licence link, privacy policy and debug switch), the read/write session
 * screen and the idle timeout, driven from the activities' real views. The welcome screen is in
 * AppStartTest; the first-run licence, restart notice and help are in WizardShellTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    private static String title(Dialog dialog) {
        // AppCompat alerts put their title in the appcompat alertTitle view, not the framework
        // one.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The licence dialog if it is showing, else null. */
    private static AlertDialog licence(android.app.Activity activity) {
        AlertDialog d = TestApp.latestAlert();
        // Also null when another alert is the latest, so a check after dismissal sees no licence.
        return d != null && d.isShowing() && title(d).equals(activity.getString(R.string.acuerdo_de_licencia)) ? d : null;
    }

    private static boolean eulaFlag() {
        // Defaults to false, so a missing key reads as not yet accepted.
        return ((SharedPreferences) ActivityMain.prefs.value).getBoolean("com.example.devuser.eula", false);
    }

    @Test
    public void aboutLicenceLinkShowsTheAgreementAgain() {
        // startMain leaves the licence already accepted, which the flag check confirms.
        TestApp.startMain();
        assertTrue(eulaFlag());
        ActivityAcercaDe about = Robolectric.buildActivity(ActivityAcercaDe.class).setup().get();
        about.findViewById(R.id.linkEula).performClick();
        TestApp.idle();
        assertEquals(about.getString(R.string.texto_eula), message(licence(about)));
        // Rejected there, the flag is cleared and the wizard asks again on its next start.
        TestApp.press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(licence(about));
        assertFalse(eulaFlag());
        // A fresh ActivityMain reads the cleared flag and shows the agreement at start.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TestApp.idle();
        assertEquals(main.getString(R.string.texto_eula), message(licence(main)));
    }

    @Test
    public void aboutFromTheDrawerShowsVersionPolicyAndTogglesDebug() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        TestApp.idle();
        // Accepts the licence shown at start so the drawer can be used.
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        ActivityMain main = controller.get();
        assertEquals("Asistente G100 - v2.9.4", main.getSupportActionBar().getSubtitle().toString());

        TestApp.drawer(main, R.id.itemAcercaDe);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAcercaDe.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping main takes it to the background, as opening the About screen does;
        // restart().resume() later brings it back.
        controller.pause().stop();
        ActivityAcercaDe about = Robolectric.buildActivity(ActivityAcercaDe.class, intent).setup().get();
        TextView version = about.findViewById(R.id.lblVersion);
        assertEquals("Versión: 2.9.4", version.getText().toString());

        about.findViewById(R.id.linkPoliticaDePrivacidad).performClick();
        TestApp.idle();
        AlertDialog policy = TestApp.latestAlert();
        assertEquals(about.getString(R.string.politica_de_privacidad), title(policy));
        // The policy is a custom view: its first child is a ViewGroup whose first child holds the
        // text.
        ViewGroup body = (ViewGroup) ((ViewGroup) policy.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals(about.getString(R.string.texto_politica_de_privacidad), ((TextView) body.getChildAt(0)).getText().toString());
        TestApp.press(DialogInterface.BUTTON_POSITIVE);

        // A long press on the logo asks first, then switches debug mode on.
        assertTrue(about.findViewById(R.id.logoG100).performLongClick());
        TestApp.idle();
        AlertDialog ask = TestApp.latestAlert();
        assertEquals(about.getString(R.string.modo_debug), title(ask));
        assertEquals(about.getString(R.string.nota_debug_on), message(ask));
        assertEquals(about.getString(R.string.activar), ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        // Confirming sets the debug preference and the static debugEnabled flag, and adds the
        // marker to the version line.
        assertEquals(about.getString(R.string.debug_activado), ShadowToast.getTextOfLatestToast());
        assertEquals("Versión: 2.9.4 (Modo Debug)", version.getText().toString());
        assertTrue(((SharedPreferences) ActivityMain.prefs.value).getBoolean("com.example.devuser.debug", false));
        assertTrue(ActivityMain.debugEnabled);

        // Back on the wizard the subtitle carries the marker.
        about.finish();
        // The new subtitle is checked only after main has been restarted and resumed.
        controller.restart().resume();
        TestApp.idle();
        assertEquals("Asistente G100 - v2.9.4 - (Debug)", main.getSupportActionBar().getSubtitle().toString());

        // A second long press switches it off again.
        about.findViewById(R.id.logoG100).performLongClick();
        TestApp.idle();
        // The same long press now shows the off note, chosen by the current flag.
        assertEquals(about.getString(R.string.nota_debug_off), message(TestApp.latestAlert()));
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(about.getString(R.string.debug_desactivado), ShadowToast.getTextOfLatestToast());
        assertEquals("Versión: 2.9.4", version.getText().toString());
        assertFalse(ActivityMain.debugEnabled);
    }

    /** The programmer connected and the device identified, as the connect steps leave the channel. */
    private static CommChannel identified(ActivityMain main) {
        CommChannel channel = main.connection;
        channel.device = main.configHolder;
        // Fires state 2 and then 8, programmer connected and device identified; the activity
        // answers by scheduling timeoutTask, which is what the wait checks.
        channel.fireProgrammerConnectionEvent(2, "");
        channel.fireDeviceConnectionEvent(8, "");
        TestApp.waitFor("device identified", 5000, () -> main.timeoutTask != null);
        return channel;
    }

    private static String log(ActivityMain main) {
        // Reads the session fragment's view, so this works only while readWriteSession is set.
        return ((TextView) main.readWriteSession.getView().findViewById(R.id.log)).getText().toString();
    }

    @Test
    public void readAndWriteSessionsShowTheLogAndClose() {
        ActivityMain main = TestApp.startMain();
        CommChannel channel = identified(main);
        WizardStep before = main.currentStep;

        // Read: drawer "Leer", then "Sí".
        TestApp.drawer(main, R.id.itemLeerG100);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the read dialog replaces the current step with the wait screen.
        TestApp.idle();
        WaitStep session = main.readWriteSession;
        assertSame(session, main.currentStep);
        assertEquals("Leyendo Equipo Asociado", ((TextView) session.getView().findViewById(R.id.titulo)).getText().toString());
        AnimationDrawable logo = (AnimationDrawable) session.getView().findViewById(R.id.logoAnimado).getBackground();
        // While a session is open the animated logo runs and the drawer is locked closed; both are
        // undone when it ends.
        assertTrue(logo.isRunning());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout.getDrawerLockMode(GravityCompat.START));
        // The first log line is the request message, written as the session starts.
        assertEquals(main.getString(R.string.solicitando_datos) + "\n", log(main));
        channel.fireCommunicationEvent(CommState.MESSAGE, "Bloque 1 recibido");
        // Events reach the log asynchronously, so each log line is polled for.
        TestApp.waitFor("log line", 5000, () -> log(main).endsWith("Bloque 1 recibido\n"));
        channel.fireCommunicationEvent(CommState.FIN_LECTURA, "Lectura finalizada");
        TestApp.waitFor("end of the read", 5000, () -> main.readWriteSession == null);
        assertFalse(logo.isRunning());
        // Ending the read returns to the step shown before it and toasts the event text.
        assertSame(before, main.currentStep);
        assertEquals("Lectura finalizada", ShadowToast.getTextOfLatestToast());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.drawerLayout.getDrawerLockMode(GravityCompat.START));

        // Write: "Escribir" on the write step, then "Sí"; an error ends it with an alert.
        TestApp.drawer(main, R.id.itemEscribirEquipo);
        WizardStep write = main.currentStep;
        assertTrue(write instanceof WriteDeviceStep);
        // On the write step the session starts from its own button and confirmation dialog.
        write.getView().findViewById(R.id.btnEscribir).performClick();
        TestApp.idle();
        TestApp.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Grabando Equipo Asociado", ((TextView) main.readWriteSession.getView().findViewById(R.id.titulo)).getText().toString());
        channel.fireCommunicationEvent(CommState.MESSAGE, "Escribiendo bloque 1");
        TestApp.waitFor("log line", 5000, () -> log(main).endsWith("Escribiendo bloque 1\n"));
        // A write error closes the session, returns to the write step and shows the event text in
        // a "Lectura/Escritura" alert.
        channel.fireCommunicationEvent(CommState.ERROR_ESCRITURA, "Sin respuesta del equipo");
        TestApp.waitFor("end of the write", 5000, () -> main.readWriteSession == null);
        assertSame(write, main.currentStep);
        AlertDialog error = TestApp.latestAlert();
        assertTrue(error.isShowing());
        assertEquals("Lectura/Escritura", title(error));
        assertEquals("Sin respuesta del equipo", message(error));
    }

    @Test
    public void idleTimeoutClosesTheConnectionUnlessNavigationRestartsIt() throws Exception {
        ActivityMain main = TestApp.startMain();
        CommChannel channel = identified(main);
        ScheduledFuture<?> first = main.timeoutTask;
        long delay = first.getDelay(TimeUnit.SECONDS);
        // The idle timeout is 900 seconds; the lower bound of 890 allows for the time between
        // scheduling and getDelay.
        assertTrue("delay " + delay, delay > 890 && delay <= 900);

        // Navigation ("Siguiente") restarts the count.
        main.findViewById(R.id.buttonSiguiente).performClick();
        TestApp.idle();
        // A restart cancels the old future and schedules a new one with the full delay.
        assertTrue(first.isCancelled());
        ScheduledFuture<?> second = main.timeoutTask;
        assertNotSame(first, second);
        delay = second.getDelay(TimeUnit.SECONDS);
        assertTrue("delay " + delay, delay > 890 && delay <= 900);

        // 900 s without navigation: the scheduler runs the task on its own thread.
        Thread scheduler = new Thread((Runnable) second);
        scheduler.start();
        scheduler.join();
        // State 9 plus a dialog on the current step means the device was disconnected and the
        // disconnect dialog is up.
        TestApp.waitFor("disconnection", 5000, () -> channel.hub.deviceState == 9 && main.currentStep.dialog != null);
        assertTrue(main.currentStep.dialog.isShowing());
        assertEquals("Desconectar Equipo", ((TextView) main.currentStep.dialog.findViewById(R.id.textViewTitulo)).getText().toString());
    }
}
