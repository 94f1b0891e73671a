/*
 * Base for both compare screens: it holds the two zoomable views, reads both picture URIs back
 * from the string extras of the intent that started the screen, maps each picture's EXIF
 * orientation onto the view's rotation constants, and saves each view's zoom state under its own
 * bundle key. A subclass must assign both view fields before the listeners or state saving reach
 * them through firstView and secondView.
 */
package app.compare.base;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the two image views of a compare screen and the picture URIs that MainActivity hands in.
 */
public abstract class BaseCompareActivity extends AppCompatActivity {

    /**
     * Unset here; onSaveInstanceState and both touch listeners dereference these through the
     * accessors, so a subclass sets them first.
     */
    public SubsamplingScaleImageView firstImageView;
    public SubsamplingScaleImageView secondImageView;

    public final SubsamplingScaleImageView firstView() {
        return firstImageView;
    }

    public final SubsamplingScaleImageView secondView() {
        return secondImageView;
    }

    public final Uri firstImageUri() {
        return Uri.parse(getIntent().getStringExtra("FIRST_IMAGE_URI"));
    }

    public final Uri secondImageUri() {
        return Uri.parse(getIntent().getStringExtra("SECOND_IMAGE_URI"));
    }

    /**
     * Turns the picture's EXIF orientation into the view's. A picture that can't be read throws a
     * NullPointerException, which the screens catch.
     */
    public final int orientationOf(Uri uri) {
        // Try-with-resources closes the stream even when ExifInterface fails; a missing file makes
        // openInputStream throw FileNotFoundException, an IOException, so it lands in the catch
        // below.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return SubsamplingScaleImageView.ORIENTATION_90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return SubsamplingScaleImageView.ORIENTATION_180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return SubsamplingScaleImageView.ORIENTATION_270;
                // No tag reads as ORIENTATION_NORMAL and lands here, as do any flipped or
                // transposed values, so they all show unrotated. Example: a ROTATE_180 tag returns
                // ORIENTATION_180.
                default:
                    return SubsamplingScaleImageView.ORIENTATION_0;
            }
        } catch (IOException e) {
            // initCause keeps the IOException as the cause; the cast is needed because initCause
            // returns Throwable.
            throw (NullPointerException) new NullPointerException("Cannot read " + uri).initCause(e);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The super call keeps the framework's own saved state; the two keys are the only handle
        // on each view's zoom, so any restore must read the same strings.
        super.onSaveInstanceState(outState);
        outState.putSerializable("BUNDLE_STATE_IMAGE_1", firstView().getState());
        outState.putSerializable("BUNDLE_STATE_IMAGE_2", secondView().getState());
    }
}
