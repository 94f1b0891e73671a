/*
 * Drives MainActivity from a launcher start through its permission dialogs, the two picture slots
 * and their survival across recreation, the share chooser, the compare buttons and the rating
 * sheet. Each test begins with launch, which has already discarded the permission request's
 * started activity, so the next started activity a test reads comes from its own click.
 */
package com.bratatix.ditto;

import static com.bratatix.ditto.AppTestSupport.clickDialogOk;
import static com.bratatix.ditto.AppTestSupport.idleUntil;
import static com.bratatix.ditto.AppTestSupport.launch;
import static com.bratatix.ditto.AppTestSupport.pick;
import static com.bratatix.ditto.AppTestSupport.writePng;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * The one permission the activity requests on launch, as the first test asserts.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void deniedStoragePermissionShowsDialogWhoseOkClosesTheScreen() {
        MainActivity activity = launch().get();
        assertArrayEquals(new String[]{STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Request code 2 is the code the activity uses for this request, as the rationale test
        // confirms; a denial brings up a dialog whose OK finishes the activity.
        activity.onRequestPermissionsResult(2, new String[]{STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        clickDialogOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rationaleDialogOkAsksAgain() {
        // With the rationale flag set, launch requests nothing and shows a dialog instead;
        // pressing OK then issues the request with code 2.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(STORAGE, true);
        MainActivity activity = launch().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        clickDialogOk();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickedPictureShowsInItsSlotAndCancelKeepsIt() throws Exception {
        MainActivity activity = launch().get();
        Uri picture = writePng("first.png");
        Intent picker = pick(activity, R.id.imageView_compare_one_preview, picture);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // The preview loads asynchronously, so the test polls until a drawable arrives and then
        // checks it has a real width.
        assertTrue(idleUntil(() -> activity.firstPreviewImageView.getDrawable() != null));
        assertTrue(activity.firstPreviewImageView.getDrawable().getIntrinsicWidth() > 0);

        activity.findViewById(R.id.imageView_compare_one_preview).performClick();
        picker = shadowOf(activity).getNextStartedActivity();
        // A cancelled result carries no data intent; the slot keeps the earlier URI rather than
        // clearing it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(picture, activity.firstImageUri);
    }

    @Test
    public void recreationKeepsBothPicks() throws Exception {
        ActivityController<MainActivity> controller = launch();
        Uri first = writePng("first.png");
        Uri second = writePng("second.png");
        pick(controller.get(), R.id.imageView_compare_one_preview, first);
        pick(controller.get(), R.id.imageView_compare_two_preview, second);
        MainActivity recreated = controller.recreate().get();
        assertEquals(first, recreated.firstImageUri);
        assertEquals(second, recreated.secondImageUri);
        // The preview is loaded again after recreation, so the second slot is polled for its
        // drawable.
        assertTrue(idleUntil(() -> recreated.secondPreviewImageView.getDrawable() != null));
    }

    @Test
    public void shareOpensChooserForTextWithSubject() {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.image_view_share_app).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent under EXTRA_INTENT; subject and text come from
        // string resources.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.share_app), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void compareButtonsOpenTheirScreenWithBothPicks() throws Exception {
        MainActivity activity = launch().get();
        Uri first = writePng("first.png");
        Uri second = writePng("second.png");
        pick(activity, R.id.imageView_compare_one_preview, first);
        pick(activity, R.id.imageView_compare_two_preview, second);
        int[] buttons = {R.id.button_compare_side, R.id.button_compare_overlay};
        Class<?>[] screens = {SideComparerActivity.class, OverlayCompareActivity.class};
        // The same activity serves both buttons; each getNextStartedActivity call takes one intent
        // off the queue, so the loop checks them in click order.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent compare = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), compare.getComponent().getClassName());
            // The extras are URI strings, which BaseCompareActivity parses back.
            assertEquals(first.toString(), compare.getStringExtra("FIRST_IMAGE_URI"));
            assertEquals(second.toString(), compare.getStringExtra("SECOND_IMAGE_URI"));
        }
    }

    @Test
    public void compareWithOnePickToastsAndStartsNothing() throws Exception {
        MainActivity activity = launch().get();
        pick(activity, R.id.imageView_compare_one_preview, writePng("first.png"));
        for (int button : new int[]{R.id.button_compare_side, R.id.button_compare_overlay}) {
            activity.findViewById(button).performClick();
            // Null means no activity was started; the toast is checked after each button.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(activity.getString(R.string.error_select_two_image), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void ratingSheetShowsOnceConditionsAreMetAndNotAfterLater() {
        // Four stored launches with an install time four days back are enough for the sheet on the
        // next launch.
        storeRateConditions(4);
        DialogFragment sheet = ratingSheet(launch().get());
        assertNotNull(sheet);
        ((ViewGroup) sheet.getView()).getChildAt(2).performClick();
        // Drains work posted by the click on the sheet root's third child; the next launch then
        // finds no sheet although the stored conditions still hold.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ratingSheet(launch().get()));
    }

    @Test
    public void ratingSheetWaitsForEnoughLaunches() {
        storeRateConditions(2);
        // Two stored launches are not enough, so no sheet appears although the install time is
        // four days old.
        assertNull(ratingSheet(launch().get()));
    }

    /** Stores the launches so far and an install time four days ago. */
    private static void storeRateConditions(int launches) {
        // 4 * 24 * 3600 * 1000L is 345,600,000 ms, four days, and the long last factor makes the
        // product long; commit writes synchronously, so the values are stored before the next
        // launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("rate_bottom_sheet", Context.MODE_PRIVATE)
                .edit()
                .putInt("pref_rate_cpt_launch_times", launches)
                .putLong("pref_rate_install_days", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L)
                .commit();
    }

    private static DialogFragment ratingSheet(MainActivity activity) {
        // Runs queued fragment transactions so a sheet shown during launch can be found;
        // findFragmentByTag returns null when none was added.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("askRateBottomSheet");
    }
}
