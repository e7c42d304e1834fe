/*
 * Keeps one Matrix that maps the photo into the view and one RectF crop frame centred in the view.
 * fit() rebuilds both from the view size and the aspect ratio on a size change, on a new ratio and
 * after a replaced photo. Drags and pinches post changes onto the matrix, and keepCovering() then
 * pulls the photo back so it still fills the frame. getCroppedImage() inverts the same matrix to
 * turn the frame back into photo pixels, and onDraw shades everything outside the frame and draws
 * the grid over it.
 */
package com.my.instagrid.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a photo under a crop frame of a set aspect ratio, with the grid the tiles are cut on. One
 * finger moves the photo and a pinch zooms it; the photo always covers the frame.
 */
public class ImageCropView extends AppCompatImageView {
    /**
     * The photo as decoded, in its own pixels; getCroppedImage cuts from this bitmap, not from the
     * scaled drawing.
     */
    private Bitmap bitmap;
    /**
     * Photo-to-view mapping shared by fit, keepCovering, the touch handling and getCroppedImage;
     * each change is posted onto it and then passed to setImageMatrix.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Crop frame in view pixels; it stays empty until the first fit after a layout.
     */
    private final RectF frame = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The frame's ratio is aspectX:aspectY, and rows is the number of horizontal grid bands;
     * onDraw always draws three columns.
     */
    private int aspectX = 1, aspectY = 1, rows = 3;
    /**
     * True from a replaced photo until the next onLayout, which refits and clears it; isRotate
     * reports it.
     */
    private boolean rotate;
    /**
     * The tracked finger's position at the previous event, so each move translates by the
     * difference.
     */
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;

    public ImageCropView(Context context) {
        super(context);
        init(context);
    }
    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public ImageCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // MATRIX scale type makes the drawable follow setImageMatrix exactly; any other scale type
        // would apply its own fit.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' focus, so the point under the fingers stays put. The
                // photo is never null here, because onTouchEvent returns before feeding the
                // detector when there is no photo.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                keepCovering();
                return true;
            }
        });
    }

    /** Opens the photo at the given URI (content:// or file://) and shows it. */
    public void setImageFilePath(String path) {
        // Any URI the content resolver can open is accepted. A stream that cannot be opened gives
        // a null photo, and so does a stream that decodeStream cannot decode.
        try (InputStream in = getContext().getContentResolver().openInputStream(Uri.parse(path))) {
            setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            setImageBitmap(null);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A replaced photo counts as rotating until the next layout has fitted it to the frame.
        rotate = bitmap != null;
        // The first photo leaves rotate false, because bitmap was still null; the first layout
        // fits it anyway, since its size has changed.
        bitmap = bm;
        super.setImageBitmap(bm);
        // Fitting waits for onLayout, where the view's size is known. A new photo does not change
        // that size, so only the rotate flag makes that layout refit.
        requestLayout();
    }

    public Bitmap getViewBitmap() {
        return bitmap;
    }

    public boolean isRotate() {
        return rotate;
    }

    public boolean isChangingScale() {
        return scaleDetector.isInProgress();
    }

    /**
     * Refits at once, which drops any drag or zoom. Before the first layout the width and height
     * are 0 and the frame is empty, until onLayout fits again.
     */
    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        fit();
    }

    /**
     * Only redraws; the frame's shape comes from setAspectRatio alone, so this changes the grid
     * lines and not the frame.
     */
    public void ToSetNumberOfRows(int rows) {
        this.rows = rows;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A size change or a replaced photo refits; any other layout pass keeps the user's drag
        // and zoom.
        if (changed || rotate) {
            fit();
        }
        rotate = false;
    }

    /** Sets the frame to the largest centred aspectX:aspectY rectangle and the photo to cover it. */
    private void fit() {
        // Example: a 1080x1500 view at 3:1 gives scale = min(360, 1500) = 360, so the frame is
        // 1080x360 with its top at (1500 - 360) / 2 = 570.
        float w = getWidth(), h = getHeight();
        float scale = Math.min(w / aspectX, h / aspectY);
        frame.set((w - aspectX * scale) / 2, (h - aspectY * scale) / 2, (w + aspectX * scale) / 2, (h + aspectY * scale) / 2);
        if (bitmap != null) {
            // The larger ratio makes the photo cover the frame in both directions and overhang in
            // the other. Example: a 1200x600 photo in a 1080x1080 frame gets cover = max(0.9, 1.8)
            // = 1.8, is shown 2160x1080, and hangs 540 out on each side.
            float cover = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
            matrix.setScale(cover, cover);
            // Centres the scaled photo on the frame, so the first crop is the middle of the photo.
            matrix.postTranslate(frame.centerX() - bitmap.getWidth() * cover / 2, frame.centerY() - bitmap.getHeight() * cover / 2);
            setImageMatrix(matrix);
        }
        invalidate();
    }

    /** Zooms in and moves the photo where it would leave part of the frame empty. */
    private void keepCovering() {
        // Maps the whole photo through the matrix to find where it is drawn now.
        RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(shown);
        // A factor above 1 means the photo is narrower or shorter than the frame. Scaling about
        // the frame's centre by it makes the photo exactly fill that direction, and the bounds are
        // then mapped again.
        float grow = Math.max(frame.width() / shown.width(), frame.height() / shown.height());
        if (grow > 1) {
            matrix.postScale(grow, grow, frame.centerX(), frame.centerY());
            shown.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(shown);
        }
        // Moves only as far as the gap. A left edge inside the frame is pulled to frame.left;
        // otherwise a right edge inside is pulled to frame.right. After the grow above, the photo
        // is at least as wide as the frame, so both edges cannot be inside at once; the same holds
        // for dy.
        float dx = shown.left > frame.left ? frame.left - shown.left : shown.right < frame.right ? frame.right - shown.right : 0;
        float dy = shown.top > frame.top ? frame.top - shown.top : shown.bottom < frame.bottom ? frame.bottom - shown.bottom : 0;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // The detector sees every event first so it can track a pinch, and the drag below is
        // skipped while the pinch runs.
        scaleDetector.onTouchEvent(event);
        int index = 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only one-finger moves drag. After a pinch, the move starts from lastX and lastY,
                // which the pointer-up case keeps on the finger that stays down.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepCovering();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Goes on from the finger that stays down.
                index = event.getActionIndex() == 0 ? 1 : 0;
                break;
        }
        // Saved on every event, ACTION_DOWN included, so the next move has a starting point.
        lastX = event.getX(index);
        lastY = event.getY(index);
        // Returns true even for events it does not use, so the view keeps receiving the rest of
        // the gesture.
        return true;
    }

    /** The photo's pixels inside the frame, or null when there is no photo. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Matrix inverse = new Matrix();
        // The inverse maps view pixels back to photo pixels, so the frame becomes the source
        // rectangle in the photo.
        matrix.invert(inverse);
        RectF src = new RectF(frame);
        inverse.mapRect(src);
        // Rounded, then clamped to the photo's bounds, so a frame edge that falls just outside the
        // photo cannot make createBitmap throw. The tests allow the crop to be one pixel off the
        // frame's size because of this rounding.
        int left = Math.max(0, Math.round(src.left));
        int top = Math.max(0, Math.round(src.top));
        int right = Math.min(bitmap.getWidth(), Math.round(src.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(src.bottom));
        // Cut from the full-resolution photo; a centred 1200x600 photo under a 1:1 frame gives a
        // 600x600 crop at x 300 to 900, whatever the view's size.
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Four bands shade the area around the frame and never over it, so the photo inside the
        // frame shows unshaded.
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        canvas.drawRect(frame, paint);
        paint.setStrokeWidth(1);
        // Always three columns, while the rows follow ToSetNumberOfRows: 3 gives a 3x3 grid, and 1
        // gives three cells in one band with no horizontal lines.
        for (int i = 1; i < 3; i++) {
            float x = frame.left + frame.width() * i / 3;
            canvas.drawLine(x, frame.top, x, frame.bottom, paint);
        }
        for (int i = 1; i < rows; i++) {
            float y = frame.top + frame.height() * i / rows;
            canvas.drawLine(frame.left, y, frame.right, y, paint);
        }
    }
}
