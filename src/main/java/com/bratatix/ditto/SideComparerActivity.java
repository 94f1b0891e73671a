/*
 * Shows the two chosen images in the side comparison layout, giving each view a SideTouchListener
 * indexed 0 or 1. It then sets each view's orientation, reporting a NullPointerException by toast
 * and log, and loads the images either fresh or with the view state restored from the bundle.
 */
package com.bratatix.ditto;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;

import app.compare.base.BaseCompareActivity;
import app.compare.base.SideTouchListener;

public final class SideComparerActivity extends BaseCompareActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_side);

        // Fills the inherited fields after setContentView so that the firstView() and secondView()
        // calls below have views to use.
        firstImageView = findViewById(R.id.imageView_compare_one);
        secondImageView = findViewById(R.id.imageView_compare_two);

        firstView().setOnTouchListener(new SideTouchListener(0, this));
        secondView().setOnTouchListener(new SideTouchListener(1, this));

        try {
            firstView().setOrientation(orientationOf(firstImageUri()));
            secondView().setOrientation(orientationOf(secondImageUri()));
        } catch (NullPointerException e) {
            Toast.makeText(this, R.string.error_orientation, Toast.LENGTH_SHORT).show();
            // Logs under the literal tag "javaClass"; execution continues, so the images still
            // load.
            Log.e("javaClass", Log.getStackTraceString(e));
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
            // Restores each view's saved ImageViewState from the bundle keys BUNDLE_STATE_IMAGE_1
            // and BUNDLE_STATE_IMAGE_2.
            firstView().setImage(ImageSource.uri(firstImageUri()), (ImageViewState) savedInstanceState.getSerializable("BUNDLE_STATE_IMAGE_1"));
            secondView().setImage(ImageSource.uri(secondImageUri()), (ImageViewState) savedInstanceState.getSerializable("BUNDLE_STATE_IMAGE_2"));
        }


    }

}
