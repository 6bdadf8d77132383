/*
 * Drives ActivityMain under Robolectric the way a user would: startMain builds the activity and
 * accepts the licence dialog, next and drawer move through the wizard, and press answers whichever
 * dialog came last. Every helper ends by idling the main looper so that posted UI work has run
 * before the caller asserts. waitFor repeats that idling with short sleeps until a condition
 * holds. frames advances the looper clock and draws the decor view so the drawer's slide animation
 * can finish.
 */
package ar.com.torrirel.g100wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: start the wizard as a user does, wait on the main looper, answer dialogs. */
public final class TestApp {

    private TestApp() {
    }

    /** ActivityMain after "Comenzar", with the licence agreement accepted by the user. */
    public static ActivityMain startMain() {
        // setup() takes the activity through create, start and resume; the licence dialog appears
        // only once queued work has run, so the looper is idled before looking for it.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        AlertDialog eula = latestAlert();
        // Null or not showing when the licence was accepted on an earlier start, so the click is
        // skipped then.
        if (eula != null && eula.isShowing()) {
            eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        return main;
    }

    /** "Siguiente" the given number of times. */
    public static void next(ActivityMain main, int times) {
        for (int i = 0; i < times; i++) {
            // Idling after each click lets the step change finish before the next click is made.
            main.nextButton.performClick();
            idle();
        }
    }

    public static void idle() {
        // Runs every task queued on the main looper whose time has come; without it, posted UI
        // work stays pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after the given time. */
    public static void waitFor(String what, long millis, BooleanSupplier condition) {
        // The deadline uses the wall clock because the condition may wait on work outside the main
        // looper; with millis 5000 the loop gives up after about five seconds.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that becomes true on
            // the last pass still passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // The short sleep gives other threads time to post their results before the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The last androidx AlertDialog shown, or null. */
    public static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Platform dialogs give null here; press handles both kinds.
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    /** Presses a button of the last dialog shown, an androidx or a platform AlertDialog. */
    public static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog is showing", dialog != null && dialog.isShowing());
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        idle();
    }

    /**
     * Opens the drawer and picks an item as the user does, with the slide animated: Robolectric
     * draws no frames by itself, so frames are drawn until the drawer has opened and then closed
     * (the choice is handled once it has closed).
     */
    public static void drawer(ActivityMain main, int item) {
        main.drawerLayout.openDrawer(GravityCompat.START);
        frames(main, true);
        // performIdentifierAction returns true only when something handled the item, so an item
        // with no handler fails here.
        assertTrue(main.navigationView.getMenu().performIdentifierAction(item, 0));
        frames(main, false);
        idle();
    }

    private static void frames(ActivityMain main, boolean open) {
        // The canvas only gives draw() a target; its single pixel is never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // At most 60 frames of 17 ms, about one second of looper time; the loop stops once both
        // open and visible match the target, so closing needs both to be false.
        for (int i = 0; i < 60 && !(main.drawerLayout.isDrawerOpen(GravityCompat.START) == open
                && main.drawerLayout.isDrawerVisible(GravityCompat.START) == open); i++) {
            // Moves the looper clock forward by one frame's time, so timed animation work becomes
            // due before the draw.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            main.getWindow().getDecorView().draw(canvas);
        }
        // Fails when 60 frames were not enough for the drawer to reach the wanted state.
        assertEquals(open, main.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    /** Picks a drawer item; the drawer opens and closes without animation (Robolectric draws no frames). */
    public static void menu(ActivityMain main, int itemId) {
        // With animation off, the drawer changes state at once and needs no frames; unlike
        // drawer(), the item's result is not checked.
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        main.navigationView.getMenu().performIdentifierAction(itemId, 0);
        main.drawerLayout.closeDrawer(GravityCompat.START, false);
        idle();
    }
}
