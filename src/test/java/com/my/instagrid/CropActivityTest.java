/*
 * Tests CropActivity through its views with Robolectric. Each test writes a coloured PNG, opens
 * the crop screen on its file URI, and checks what ImageCropView shows, how the grid choices shape
 * the frame, and what pressing tick hands on to SaveActivity. tick() presses the button and then
 * turns the main looper until a next screen is asked for or a toast is shown, because the outcome
 * may arrive only after several turns. near() compares colours loosely, because the tiles are read
 * back from lossy JPEG files.
 */
package com.my.instagrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;


import com.my.instagrid.android.helloyako.imagecrop.view.ImageCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    /** Writes a PNG of w x h cut into the given number of columns, and rows enough for the colours. */
    static File photo(int w, int h, int columns, int... colours) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int rows = colours.length / columns;
        for (int i = 0; i < colours.length; i++) {
            paint.setColor(colours[i]);
            int row = i / columns, column = i % columns;
            canvas.drawRect(w * column / columns, h * row / rows, w * (column + 1) / columns, h * (row + 1) / rows, paint);
        }
        // deleteOnExit removes the temporary file when the test JVM ends.
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static CropActivity open(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class);
        intent.setData(Uri.fromFile(photo));
        // setup() takes the activity through create, start, resume and visible before the test
        // reads its views.
        return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    static ImageCropView cropView(CropActivity activity) {
        return activity.findViewById(R.id.image);
    }

    /** Presses tick and waits for the next screen to be asked for, or for a toast. */
    static Intent tick(CropActivity activity) throws Exception {
        activity.findViewById(R.id.Tooltick).performClick();
        // At most 2000 rounds of 10 ms, about 20 seconds. Any toast ends the wait, and null is
        // then returned.
        for (int i = 0; i < 2000 && ShadowToast.shownToastCount() == 0; i++) {
            // Runs work posted to the main looper each round, so results handed back to the main
            // thread can arrive.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** True when every channel of the pixel lies within 40 of the colour's (JPEG blurs a little). */
    static boolean near(int colour, int pixel) {
        // Each channel must lie within 40 on the 0 to 255 scale; alpha is not compared.
        return Math.abs(Color.red(colour) - Color.red(pixel)) < 40 && Math.abs(Color.green(colour) - Color.green(pixel)) < 40
                && Math.abs(Color.blue(colour) - Color.blue(pixel)) < 40;
    }

    @Test
    public void showsThePhotoAndCropsTheSquareFrameUntilItIsDragged() throws Exception {
        // A 2:1 photo, red on the left and blue on the right. The square frame covers photo pixels
        // x 300 to 900, so the crop starts in red and ends in blue.
        ImageCropView view = cropView(open(photo(1200, 600, 2, Color.RED, Color.BLUE)));
        assertEquals(1200, view.getViewBitmap().getWidth());

        Bitmap crop = view.getCroppedImage();
        // A delta of 1 allows for the rounding of the frame's edges in getCroppedImage.
        assertEquals(600, crop.getWidth(), 1);
        assertEquals(600, crop.getHeight(), 1);
        assertTrue(near(Color.RED, crop.getPixel(5, 300)));
        assertTrue(near(Color.BLUE, crop.getPixel(crop.getWidth() - 5, 300)));

        // Dragged far to the right, the photo stops with its left edge on the frame's.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // A single move from x 10 to the view's right edge goes well past the 300 photo pixels of
        // slack, so keepCovering stops the photo with its left edge on the frame. The crop is then
        // photo x 0 to 600, all red.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, view.getWidth(), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, view.getWidth(), y, 0));
        crop = view.getCroppedImage();
        assertEquals(600, crop.getWidth(), 1);
        assertTrue(near(Color.RED, crop.getPixel(crop.getWidth() - 5, 300)));
    }

    @Test
    public void gridChoiceShapesTheFrame() throws Exception {
        CropActivity activity = open(photo(600, 600, 2, Color.RED, Color.BLUE));
        // radio_1 makes the frame 3:1 and radio_2 makes it 3:2, whatever the photo's own shape.
        activity.findViewById(R.id.radio_1).performClick();
        Bitmap crop = cropView(activity).getCroppedImage();
        assertEquals(3.0, crop.getWidth() / (double) crop.getHeight(), 0.02);

        activity.findViewById(R.id.radio_2).performClick();
        crop = cropView(activity).getCroppedImage();
        assertEquals(1.5, crop.getWidth() / (double) crop.getHeight(), 0.02);
    }

    @Test
    public void pictureTooSmallForTheGridIsNotCropped() throws Exception {
        // A photo 2 pixels wide: a 3:1 crop of it is 2 pixels wide and under one pixel high, and
        // the screen answers with the can_not_crop toast.
        CropActivity activity = open(photo(2, 900, 1, Color.RED));
        activity.findViewById(R.id.radio_1).performClick();
        assertEquals(activity.getString(R.string.can_not_crop), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tickWithoutAPictureOrAPlaceForTheTilesSaysSo() throws Exception {
        // A file URI with nothing behind it leaves the view without a photo. tick then starts no
        // screen and shows the null-image toast.
        CropActivity activity = open(new File("/no/such/photo.png"));
        assertNull(tick(activity));
        assertEquals("Image Can't be null", ShadowToast.getTextOfLatestToast());

        // A plain file where the tiles' folder goes: no tile can be written.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/NineCrop");
        folder.getParentFile().mkdirs();
        folder.createNewFile();
        // Clears the earlier toast; otherwise tick would stop waiting at once.
        ShadowToast.reset();
        assertNull(tick(open(photo(30, 30, 1, Color.RED))));
        assertEquals("Image Can't be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeavesTheScreen() throws Exception {
        CropActivity activity = open(photo(30, 30, 1, Color.RED));
        activity.findViewById(R.id.Toolback).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotateTurnsThePhotoClockwise() throws Exception {
        CropActivity activity = open(photo(1200, 600, 2, Color.RED, Color.BLUE));
        ImageCropView view = cropView(activity);
        // Rotating replaces the view's bitmap with one turned 90 degrees, so 1200x600 becomes
        // 600x1200.
        activity.findViewById(R.id.rotateiv).performClick();
        Bitmap turned = view.getViewBitmap();
        assertEquals(600, turned.getWidth());
        assertEquals(1200, turned.getHeight());
        // The left half (red) turns clockwise into the top half.
        assertTrue(near(Color.RED, turned.getPixel(300, 100)));
        assertTrue(near(Color.BLUE, turned.getPixel(300, 1100)));

        // Until the view has fitted the turned photo, tick does nothing.
        assertTrue(view.isRotate());
        // Pressed while isRotate is true, tick starts nothing. Idling the looper then lets the
        // pending layout fit the turned photo and clear the flag.
        activity.findViewById(R.id.Tooltick).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.isRotate());
    }

    @Test
    public void tickCutsNineTilesAndHandsThemOnBottomRightFirst() throws Exception {
        // Four quadrants: red top-left, green top-right, blue bottom-left and yellow bottom-right.
        // With the default 3x3 grid, the first tile handed on comes from the bottom-right corner
        // (yellow) and the ninth from the top-left (red).
        CropActivity activity = open(photo(600, 600, 2, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW));
        Intent next = tick(activity);
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        // Extra "a" carries the tiles' file paths, all of them directly inside
        // DCIM/Camera/NineCrop on external storage.
        ArrayList<String> paths = new ArrayList<>(next.getStringArrayListExtra("a"));
        assertEquals(9, paths.size());
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/NineCrop");
        for (String path : paths) {
            assertEquals(folder, new File(path).getParentFile());
        }
        Bitmap first = BitmapFactory.decodeFile(paths.get(0));
        assertTrue(near(Color.YELLOW, first.getPixel(first.getWidth() / 2, first.getHeight() / 2)));
        Bitmap last = BitmapFactory.decodeFile(paths.get(8));
        assertTrue(near(Color.RED, last.getPixel(last.getWidth() / 2, last.getHeight() / 2)));

        // A second tick hands on only its own tiles.
        assertEquals(9, tick(activity).getStringArrayListExtra("a").size());
    }

    @Test
    public void tickOnThreeByTwoCutsSixTilesTwoRowsHigh() throws Exception {
        CropActivity activity = open(photo(600, 600, 2, Color.RED, Color.BLUE));
        // At 3:2 the 600x600 photo crops to 600x400, cut into two rows of three, so each tile is
        // about 200 high; the check allows 2 pixels either way.
        activity.findViewById(R.id.radio_2).performClick();
        ArrayList<String> paths = tick(activity).getStringArrayListExtra("a");
        assertEquals(6, paths.size());
        Bitmap tile = BitmapFactory.decodeFile(paths.get(0));
        assertEquals(400, tile.getHeight() * 2, 2);
    }

    @Test
    public void threeByOneMiddleTileStartsAtAThirdOfTheWidth() throws Exception {
        // A 900x300 photo, red in its left third and blue in the rest. At 3:1 the crop is the
        // whole photo, so the middle tile's first column must already be blue, which means that
        // tile starts at x 300.
        CropActivity activity = open(photo(900, 300, 3, Color.RED, Color.BLUE, Color.BLUE));
        activity.findViewById(R.id.radio_1).performClick();
        ArrayList<String> paths = tick(activity).getStringArrayListExtra("a");
        assertEquals(3, paths.size());
        Bitmap middle = BitmapFactory.decodeFile(paths.get(1));
        assertNotNull(middle);
        assertTrue(near(Color.BLUE, middle.getPixel(1, 150)));
    }
}
