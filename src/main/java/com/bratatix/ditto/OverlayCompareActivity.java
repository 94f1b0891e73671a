/*
 * Shows the two chosen images stacked in one screen so the user can switch between them. Each view
 * gets an OverlayTouchListener with index 0 or 1, the first view starts invisible, and clicks on
 * the second go to a CompareToggleListener. A help dialog appears on the first visit, gated by a
 * preference flag that is cleared right after. The orientation of each view is then set, and the
 * images are loaded either fresh or with the view state saved in the bundle.
 */
package com.bratatix.ditto;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.compare.base.BaseCompareActivity;
import app.compare.base.CompareToggleListener;
import app.compare.base.DismissListener;
import app.compare.base.OverlayTouchListener;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;

import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

import timber.log.Timber;

public final class OverlayCompareActivity extends BaseCompareActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_overlay);

        // Assigns fields inherited from BaseCompareActivity; this has to happen after
        // setContentView and before any firstView() or secondView() call.
        firstImageView = findViewById(R.id.imageView_compare_one);
        secondImageView = findViewById(R.id.imageView_compare_two);

        firstView().setOnTouchListener(new OverlayTouchListener(0, this));
        secondView().setOnTouchListener(new OverlayTouchListener(1, this));

        // Only the second image is visible at first.
        firstView().setVisibility(View.INVISIBLE);

        secondView().setOnClickListener(new CompareToggleListener(this));

        // The preference file and the key share one name; the default true makes the dialog show
        // on the first visit.
        SharedPreferences pref = getSharedPreferences("KEY_PREF_HELP_DIALOG_SHOW", MODE_PRIVATE);
        boolean showDialogAgain = pref.getBoolean("KEY_PREF_HELP_DIALOG_SHOW", true);
        if (showDialogAgain) {
            String title = getString(R.string.txt_help_tap_to_switch);
            String message = getString(R.string.txt_help_tap_to_switch_full);
            String okLabel = getString(R.string.txt_Ok);
            DialogButton okButton = new DialogButton(okLabel, R.drawable.ic_done_white_18px, DismissListener.INSTANCE);
            MaterialDialog helpDialog = new MaterialDialog.Builder(this).setTitle(title).setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(okButton.getTitle(), okButton.getIcon(), okButton.getOnClickListener())
                    .setAnimation(R.raw.lottie_single_tap).build();
            helpDialog.show();
        }
        // Written on every create, whether or not the dialog was shown, so the help appears only
        // while the flag is still unset; commit writes synchronously.
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("KEY_PREF_HELP_DIALOG_SHOW", false);
        editor.commit();

        // A NullPointerException here only produces a toast and a log entry; image loading below
        // still runs.
        try {
            firstView().setOrientation(orientationOf(firstImageUri()));
            secondView().setOrientation(orientationOf(secondImageUri()));
        } catch (NullPointerException e) {
            Toast.makeText(this, R.string.error_orientation, Toast.LENGTH_SHORT).show();
            // Hand the error to every planted log tree.
            Timber.e(e);
        }

        /*
        * Set up the image view.
        * If newly created, create a new image.
        * Else, restore image state.
        * */
        if (savedInstanceState == null) {
            firstView().setImage(ImageSource.uri(firstImageUri()));
            secondView().setImage(ImageSource.uri(secondImageUri()));
        } else {
            // The restored state is read from the bundle under BUNDLE_STATE_IMAGE_1 and
            // BUNDLE_STATE_IMAGE_2 and cast to ImageViewState, the subscaleview library's saved
            // scale and position.
            firstView().setImage(ImageSource.uri(firstImageUri()), (ImageViewState) savedInstanceState.getSerializable("BUNDLE_STATE_IMAGE_1"));
            secondView().setImage(ImageSource.uri(secondImageUri()), (ImageViewState) savedInstanceState.getSerializable("BUNDLE_STATE_IMAGE_2"));
        }


    }

}
