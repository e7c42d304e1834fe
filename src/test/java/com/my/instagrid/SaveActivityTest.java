/*
 * Tests SaveActivity on tiles written the way the crop screen leaves them. open() writes count
 * single-colour JPEGs into NineCrop and starts the screen with their paths in extra "a". The tests
 * then check which rows of image views show and with which tile, what each share toggle sends,
 * what save does when it fails and when it succeeds, and that leaving the screen empties NineCrop.
 * tap() and screensAfterToast() turn the main looper themselves, because save's outcome arrives
 * only after several turns.
 */
package com.my.instagrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {
    static File nineCrop() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/NineCrop");
    }

    /** The colour of tile i, one a tile. */
    static int colour(int i) {
        // Tile 0 is pure blue, and each later tile adds 25 red and drops 25 blue; for example,
        // tile 8 is rgb(200, 0, 55).
        return Color.rgb(25 * i, 0, 255 - 25 * i);
    }

    /** Writes count JPEG tiles into NineCrop, as the crop screen does, and opens the save screen on them. */
    static ActivityController<SaveActivity> open(int count) throws Exception {
        nineCrop().mkdirs();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Bitmap tile = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
            tile.eraseColor(colour(i));
            // Files are named tile0.jpg, tile1.jpg and so on, which the share test's path check
            // relies on.
            File file = new File(nineCrop(), "tile" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                tile.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            paths.add(file.getAbsolutePath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class);
        intent.putStringArrayListExtra("a", paths);
        return Robolectric.buildActivity(SaveActivity.class, intent).setup();
    }

    static boolean shows(SaveActivity activity, int viewId, int tile) {
        // Reads the bitmap that the SqureImageView holds and samples it at (15, 15), the centre of
        // a 30x30 tile.
        Bitmap shown = ((BitmapDrawable) ((SqureImageView) activity.findViewById(viewId)).getDrawable()).getBitmap();
        return CropActivityTest.near(colour(tile), shown.getPixel(15, 15));
    }

    @Test
    public void rowsFollowTheTileCount() throws Exception {
        // Three tiles hide firstRow and Secondrow. Six show Secondrow, with tiles 3 to 5 in views
        // four to six. Nine show both rows, with tiles 6 to 8 in seven to nine.
        SaveActivity three = open(3).get();
        assertEquals(View.GONE, three.findViewById(R.id.firstRow).getVisibility());
        assertEquals(View.GONE, three.findViewById(R.id.Secondrow).getVisibility());
        assertTrue(shows(three, R.id.one, 0) && shows(three, R.id.three, 2));

        SaveActivity six = open(6).get();
        assertEquals(View.GONE, six.findViewById(R.id.firstRow).getVisibility());
        assertEquals(View.VISIBLE, six.findViewById(R.id.Secondrow).getVisibility());
        assertTrue(shows(six, R.id.four, 3) && shows(six, R.id.six, 5));

        SaveActivity nine = open(9).get();
        assertEquals(View.VISIBLE, nine.findViewById(R.id.firstRow).getVisibility());
        assertTrue(shows(nine, R.id.seven, 6) && shows(nine, R.id.nine, 8));
    }

    @Test
    public void toggleSharesItsTileToInstagramOrAsksForIt() throws Exception {
        SaveActivity activity = open(3).get();
        // TTwo shares tile 1 as an ACTION_SEND aimed at Instagram's package, with a FileProvider
        // content URI instead of a file URI.
        activity.findViewById(R.id.TTwo).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.my.instagrid.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/DCIM/Camera/NineCrop/tile1.jpg"));

        // With checkActivities on, Robolectric throws for an intent that no activity resolves, as
        // on a device without the app. The screen must then show the install toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.Tone).performClick();
        assertEquals("Please Install Instagram Application", ShadowToast.getTextOfLatestToast());
    }

    /** A finger's tap: unlike performClick, it does nothing on a disabled button. */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The click itself is posted on ACTION_UP, so idling the looper is what runs it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast, then a second more, and returns the screens asked for meanwhile. */
    static List<Intent> screensAfterToast(SaveActivity activity) throws Exception {
        List<Intent> started = new ArrayList<>();
        int afterToast = 0;
        // After the first toast it counts 100 more rounds of about 10 ms each, about a second, to
        // catch a screen started just after the toast. The whole wait is capped at 2000 rounds.
        for (int i = 0; i < 2000 && afterToast < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
            if (ShadowToast.shownToastCount() > 0) {
                afterToast++;
            }
        }
        return started;
    }

    @Test
    public void saveWritesEveryTileOnceAndGoesBackToTheStartOrSaysItFailed() throws Exception {
        SaveActivity activity = open(6).get();
        View save = activity.findViewById(R.id.Toolsave);
        // Save writes the tiles into "9Square InstaPost" under the public DCIM directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "9Square InstaPost");
        // A plain file where the folder goes: no tile can be written.
        saved.getParentFile().mkdirs();
        saved.createNewFile();
        tap(save);
        // After a failure no screen is started and save stays enabled, so the user can try again.
        assertTrue(screensAfterToast(activity).isEmpty());
        assertEquals("Image Can't be saved", ShadowToast.getTextOfLatestToast());
        assertTrue(save.isEnabled());
        assertFalse(activity.isFinishing());

        saved.delete();
        ShadowToast.reset();
        // Two taps: the second one lands on a button that save has already disabled, so only six
        // files are written and only one MainActivity is started.
        tap(save);
        tap(save);
        List<Intent> next = screensAfterToast(activity);
        assertEquals(1, next.size());
        assertEquals(MainActivity.class.getName(), next.get(0).getComponent().getClassName());
        assertEquals(6, saved.list().length);
        assertEquals("Save sucessfully.. ", ShadowToast.getTextOfLatestToast());
        assertFalse(save.isEnabled());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesAndLeavingEmptiesNineCrop() throws Exception {
        ActivityController<SaveActivity> controller = open(3);
        controller.get().findViewById(R.id.Toolback).performClick();
        assertTrue(controller.get().isFinishing());
        // Taking the activity through destroy is what empties NineCrop; finishing alone is not
        // checked for it.
        controller.pause().stop().destroy();
        assertEquals(0, nineCrop().list().length);
    }
}
