/*
 * Gives the tests one route into the app: they launch MainActivity from the launcher intent, feed
 * it pictures written to the cache directory through the picker's result path, and then pump the
 * main looper, either once after a dialog click or in a polling loop, so that work posted back
 * from image loading becomes visible to assertions.
 */
package com.bratatix.ditto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as the launcher does and writes the pictures that the tests pick. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        // Resolving the launcher intent, rather than building one, proves the launcher entry
        // points at MainActivity; setup then runs the activity through create, start and resume.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // The storage permission request counts as a started activity; the tests look past it.
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    /** Writes a picture of one colour; a JPEG gets the given EXIF orientation. */
    static Uri writePicture(String name, int color, int exifOrientation) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // 1200 by 800 pixels, so the picture's centre is at (600, 400), the point the compare test
        // zooms on.
        Bitmap bitmap = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Any name not ending in .png is written as JPEG at quality 90, and only that branch gets
        // an EXIF tag; a PNG ignores exifOrientation, which is why writePng can pass 0.
        boolean png = name.endsWith(".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (!png) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        }
        return Uri.fromFile(file);
    }

    static Uri writePng(String name) throws Exception {
        return writePicture(name, Color.RED, 0);
    }

    /** Picks the picture for a slot the way the system picker answers; returns the picker's intent. */
    static Intent pick(MainActivity activity, int slotId, Uri uri) {
        activity.findViewById(slotId).performClick();
        // The slot click must have started the picker, because this takes that intent and answers
        // the same request with RESULT_OK and the URI as data.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        return picker;
    }

    /** Presses OK on the MaterialDialog that shows last and returns that dialog. */
    static Dialog clickDialogOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(dev.shreyaspatil.MaterialDialog.R.id.button_positive).performClick();
        // The click's effects may be posted, so the looper is drained before checking that the
        // dialog closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    /** Idles the main looper until background work has posted back. */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline; with 10 ms sleeps that is at most about a thousand polls.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Sleeping lets background threads progress before the next idle; a timeout returns
            // false instead of throwing, so callers wrap it in assertTrue.
            Thread.sleep(10);
        }
        return false;
    }
}
