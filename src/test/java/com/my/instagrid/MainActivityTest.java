/*
 * Tests MainActivity on its own through Robolectric's shadow: the permission request at start, the
 * picker intent its button sends, and what a cancelled and a successful pick start. receiveResult
 * feeds each answer back through onActivityResult. getNextStartedActivity pops the started intents
 * in order, so each check consumes one.
 */
package com.my.instagrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pickedPhotoOpensInTheCropScreenAndACancelOpensNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Shared storage, where the tiles go, is asked for at start.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        activity.findViewById(R.id.select).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED with null data fails the check in onActivityResult, so nothing is
        // started.
        assertNull(shadow.getNextStartedActivity());

        // MainActivity never opens the URI and only passes it on, so any content URI serves here.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo, crop.getData());
    }
}
