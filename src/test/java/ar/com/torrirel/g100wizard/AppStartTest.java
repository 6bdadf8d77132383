/*
 * Walks the launch path through real activities. ActivityBienvenida is built and its start button
 * fires an Intent, which is then used to build ActivityMain. ActivityMain must show the licence
 * alert before the device-selection step. Native graphics mode and the fixed qualifiers give a
 * real-sized window, so the decor view can be drawn into a bitmap and written as a PNG under
 * target.
 */
package ar.com.torrirel.g100wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.g100.ui.SelectDeviceStep;

/**
 * The start: the launcher screen, "Comenzar", then the wizard on "Equipo a programar".
 * It is also the README's start command; it saves a picture of the screen as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherOpensTheWizardOnDeviceSelection() throws Exception {
        ActivityBienvenida welcome = Robolectric.buildActivity(ActivityBienvenida.class).setup().get();
        assertEquals("Versión: 2.9.4", ((TextView) welcome.findViewById(R.id.textViewVersion)).getText().toString());
        welcome.findViewById(R.id.buttonComenzar).performClick();
        // Robolectric records the started activity instead of launching it, so the test builds
        // ActivityMain from this Intent itself.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        // Idling the main looper lets the licence alert posted during setup appear.
        TestApp.idle();
        // The licence agreement shows first; the user accepts it.
        assertNotNull(TestApp.latestAlert());
        TestApp.press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(main.currentStep instanceof SelectDeviceStep);
        assertEquals(main.getString(R.string.equipo_a_programar), main.getSupportActionBar().getTitle().toString());
        assertNotNull(main.findViewById(R.id.drawerLayout));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lblEstadoProgramador).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lblEstadoEquipo).getVisibility());

        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which comes from the @Config
        // qualifiers.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // A non-empty file shows that compress wrote the image.
        assertTrue(out.length() > 0);
    }
}
