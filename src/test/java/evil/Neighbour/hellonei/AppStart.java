/*
 * Launches the app's launcher activity under Robolectric with native graphics, then follows it for
 * up to 30 s of wall time. The main looper is run in short slices; each newly shown dialog and
 * each activity the current one starts is set up in turn. Every screen is saved as a numbered PNG.
 * The run stops early once another activity is current and the launcher is finishing.
 */
package evil.Neighbour.hellonei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorvero.android.service.VmaxServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app on Robolectric as a device would: the launcher activity, then each activity that
 * the app asks for, running the main looper, with a screenshot of each screen under target/screens/.
 * Not part of the tests: run it with mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Draws the view into a bitmap of its current size, so the view must already be laid out; a
     * zero width or height makes createBitmap throw.
     */
    private static void screenshot(View view, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(VmaxServiceManager.class).setup().get();
        screenshot(launcher.getWindow().getDecorView(), "1-" + launcher.getClass().getSimpleName());

        Activity current = launcher;
        Dialog shown = null;
        int screens = 1;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !(current != launcher && launcher.isFinishing())) {
            // The condition never holds, so this just runs the looper for about 200 ms.
            Pump.until(() -> false, 200);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a dialog that has not been saved yet and is still showing gets a shot, so each
            // dialog gives one screen.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                screenshot(dialog.getWindow().getDecorView(), ++screens + "-ad");
            }
            // Each call takes the next recorded start, so every started activity is handled once.
            Intent intent = shadowOf(current).getNextStartedActivity();
            if (intent != null) {
                System.out.println("startActivity: " + intent.getComponent().getClassName());
                // Built with the intent that started it and taken through create, start and
                // resume; a further second of looping lets it draw before its numbered shot.
                current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                Pump.until(() -> false, 1000);
                screenshot(current.getWindow().getDecorView(), ++screens + "-" + current.getClass().getSimpleName());
            }
        }
    }
}
