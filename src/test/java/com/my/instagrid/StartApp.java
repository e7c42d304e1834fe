/*
 * Drives the first two screens of the app on a real photo named by the image system property. The
 * picker's answer is that file's URI, and the second screen is built from the intent MainActivity
 * starts, whatever its class. Each screen is drawn from its decor view into a PNG under
 * target/screens, and the path is printed.
 */
package com.my.instagrid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here, where Robolectric is its host: `mvn -q test -Dtest=StartApp -Dimage=PHOTO`.
 * Does the host's part only: opens MainActivity, presses its button, answers the picker with the
 * given photo, starts the screen that MainActivity asks for, and writes a PNG of each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static File screenshot(Activity activity, String name) throws Exception {
        // Idles first, so pending layout and posted work finish before the decor view is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Sized from the decor view, which must already be laid out; a width or height of 0 makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing " + activity.getClass().getSimpleName() + ": " + file);
        return file;
    }

    @Test
    public void start() throws Exception {
        String image = System.getProperty("image");
        // Fails at once, with the way to pass the photo, when -Dimage is missing.
        assertTrue("Give the photo to open: -Dimage=<path>", image != null);
        File photo = new File(image).getAbsoluteFile();
        assertTrue("Can't read the photo " + photo, photo.isFile() && photo.canRead());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        screenshot(main, "1-main");
        main.findViewById(R.id.select).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent next = shadowOf(main).getNextStartedActivity();
        // The class is read from the intent, so whichever activity MainActivity starts is built,
        // with that intent as its own.
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        screenshot(shown, "2-" + shown.getClass().getSimpleName());
    }
}
