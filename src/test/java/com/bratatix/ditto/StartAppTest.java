/*
 * Launches the main activity, checks that the two compare previews and the share view are on
 * screen and that both compare buttons carry their string labels, then hands the window's decor
 * view to printTexts and draws the same view into a PNG. printTexts recurses over the view tree,
 * so every visible TextView at any depth is reached.
 */
package com.bratatix.ditto;

import static com.bratatix.ditto.AppTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, prints the texts that the main screen shows and saves a
 * picture of it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void mainScreenShowsTwoSlotsShareAndCompareButtons() throws Exception {
        MainActivity activity = launch().get();
        for (int id : new int[]{R.id.imageView_compare_one_preview, R.id.imageView_compare_two_preview,
                R.id.image_view_share_app}) {
            // isShown is true only when this view and all its ancestors are VISIBLE and it is
            // attached to a window.
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals(activity.getString(R.string.compare_side), activity.compareButtonSide.getText().toString());
        assertEquals(activity.getString(R.string.compare_overlay), activity.compareButtonOverlay.getText().toString());

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // createBitmap throws on a zero width or height, so this relies on the launched screen
        // already being laid out.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and FileOutputStream fails if
        // the target folder does not exist.
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored; compress returns false if writing
            // fails.
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screen saved as " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // The TextView test comes first, so Buttons, being TextViews, print their labels too.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("Text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
