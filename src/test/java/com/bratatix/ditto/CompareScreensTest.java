/*
 * Exercises both compare screens end to end: each test picks two pictures in a fresh MainActivity,
 * presses a compare button, builds the screen from the intent that button started, and then drives
 * the zoom views by drawing them and sending touch events. The views only load and apply scale
 * changes while drawn, so assertions on them follow a call to ready.
 */
package com.bratatix.ditto;

import static com.bratatix.ditto.AppTestSupport.clickDialogOk;
import static com.bratatix.ditto.AppTestSupport.idleUntil;
import static com.bratatix.ditto.AppTestSupport.launch;
import static com.bratatix.ditto.AppTestSupport.pick;
import static com.bratatix.ditto.AppTestSupport.writePicture;
import static com.bratatix.ditto.AppTestSupport.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.time.Duration;

import app.compare.base.BaseCompareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics makes Bitmap compression, decoding and Canvas drawing produce real pixels, which
 * the picture files and view drawing rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompareScreensTest {

    @Test
    public void sideBySideTurnsByExifAndKeepsBothViewsAlignedAcrossRecreation() throws Exception {
        Uri plain = writePng("plain.png");
        // A 180-degree tag on the JPEG and no tag on the PNG cover both the rotated and the
        // default branch of orientationOf.
        Uri turned = writePicture("turned.jpg", Color.BLUE, ExifInterface.ORIENTATION_ROTATE_180);
        ActivityController<SideComparerActivity> controller =
                openCompare(SideComparerActivity.class, R.id.button_compare_side, plain, turned);
        BaseCompareActivity screen = controller.get();
        SubsamplingScaleImageView first = screen.firstView();
        SubsamplingScaleImageView second = screen.secondView();
        assertTrue(ready(first) && ready(second));
        assertEquals(SubsamplingScaleImageView.ORIENTATION_0, first.getOrientation());
        assertEquals(SubsamplingScaleImageView.ORIENTATION_180, second.getOrientation());

        // Tripling the scale about the picture's centre, (600, 400) on a 1200 by 800 picture,
        // leaves room to pan, so the drag below moves the centre.
        first.setScaleAndCenter(first.getScale() * 3, new PointF(600, 400));
        ready(first);
        PointF before = first.getCenter();
        drag(first);
        assertNotEquals(before, first.getCenter());
        // Drawing the second view lets it apply the scale and centre copied to it; only x is
        // compared because the drag moves only horizontally.
        ready(second);
        assertEquals(first.getScale(), second.getScale(), 0.001f);
        assertEquals(first.getCenter().x, second.getCenter().x, 0.5f);

        float scale = second.getScale();
        PointF center = second.getCenter();
        // Recreation goes through onSaveInstanceState, which stores each view's state; the
        // assertions show the second view returns at the same scale and centre.
        BaseCompareActivity recreated = controller.recreate().visible().get();
        assertTrue(ready(recreated.secondView()));
        assertEquals(scale, recreated.secondView().getScale(), 0.001f);
        assertEquals(center.x, recreated.secondView().getCenter().x, 0.5f);
    }

    @Test
    public void unreadableOrientationToastsAndStillLoads() throws Exception {
        // A file URI with nothing behind it makes the orientation read fail; the test expects the
        // error toast while the screen stays open.
        Uri missing = Uri.parse("file:///nowhere/missing.png");
        BaseCompareActivity screen =
                openCompare(OverlayCompareActivity.class, R.id.button_compare_overlay, missing, missing).get();
        assertEquals(screen.getString(R.string.error_orientation), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void overlayHelpShowsOnceAndTapsSwitchThePictures() throws Exception {
        Uri first = writePng("first.png");
        Uri second = writePicture("second.jpg", Color.GREEN, ExifInterface.ORIENTATION_NORMAL);
        BaseCompareActivity screen =
                openCompare(OverlayCompareActivity.class, R.id.button_compare_overlay, first, second).get();
        // The overlay shows a help dialog on first open; it is dismissed first so taps reach the
        // views.
        Dialog help = clickDialogOk();

        assertTrue(ready(screen.firstView()) && ready(screen.secondView()));
        // The second view starts on top, and each tap on the visible view flips both.
        assertEquals(View.INVISIBLE, screen.firstView().getVisibility());
        tap(screen.secondView());
        assertEquals(View.VISIBLE, screen.firstView().getVisibility());
        assertEquals(View.INVISIBLE, screen.secondView().getVisibility());
        tap(screen.firstView());
        assertEquals(View.INVISIBLE, screen.firstView().getVisibility());
        assertEquals(View.VISIBLE, screen.secondView().getVisibility());

        // A second open would create a new dialog if help showed again; the latest dialog still
        // being the first one shows it did not.
        openCompare(OverlayCompareActivity.class, R.id.button_compare_overlay, first, second);
        assertEquals(help, ShadowDialog.getLatestDialog());
    }

    private static <T extends BaseCompareActivity> ActivityController<T> openCompare(
            Class<T> screen, int button, Uri first, Uri second) {
        MainActivity main = launch().get();
        pick(main, R.id.imageView_compare_one_preview, first);
        pick(main, R.id.imageView_compare_two_preview, second);
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // visible() attaches the screen's window so its views get a size, which ready needs for
        // its bitmap.
        return Robolectric.buildActivity(screen, intent).setup().visible();
    }

    /** The view only gets ready, and applies a new scale, when it is drawn. */
    private static boolean ready(SubsamplingScaleImageView view) throws InterruptedException {
        // Sized to the view; Bitmap.createBitmap rejects a zero width or height, so the view must
        // already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        return idleUntil(() -> {
            view.draw(new Canvas(bitmap));
            return view.isReady() && view.isImageLoaded();
        });
    }

    private static void drag(View view) {
        long down = SystemClock.uptimeMillis();
        // Holding y at half the height keeps the drag horizontal: x goes from 100 to 50 in five
        // 10-pixel steps 20 ms apart, with ACTION_UP at 120 ms.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int step = 1; step <= 5; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, 100 - step * 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 50, y, 0));
    }

    private static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        // Idling a second lets callbacks the view delays after the tap run before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
