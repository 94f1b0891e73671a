/*
 * Lets the user pick two images through the system document picker, shows them as previews, and
 * opens a side-by-side or overlay comparison screen with both URIs. On creation it asks for the
 * external storage write permission, first explaining why in a dialog when the platform reports
 * that a rationale is due. It may also show a rating bottom sheet when counters stored by the
 * rating library meet fixed thresholds. The two picked URIs live in fields that are saved to and
 * restored from the instance-state bundle, and both previews are reloaded whenever either URI
 * changes. A denied permission leads to a dialog whose OK button closes the activity.
 */
package com.bratatix.ditto;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;
import coil.target.ImageViewTarget;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

import ratebottomsheet.RateBottomSheet;
import ratebottomsheet.RateConditions;

public final class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes 0 and 1 tell onActivityResult which preview slot a picker result belongs to; 2
     * marks the permission request in onRequestPermissionsResult.
     */
    private static final int FIRST_IMAGE_REQUEST_CODE = 0;
    private static final int SECOND_IMAGE_REQUEST_CODE = 1;
    private static final int STORAGE_PERM_REQUEST = 2;
    /**
     * Bundle keys for the picked URIs; onClick writes the same literal strings as intent extra
     * names for the compare screens.
     */
    private static final String FIRST_IMAGE_URI = "FIRST_IMAGE_URI";
    private static final String SECOND_IMAGE_URI = "SECOND_IMAGE_URI";
    public ImageView firstPreviewImageView;
    public ImageView secondPreviewImageView;
    public ImageView shareAppImageView;
    public AppCompatButton compareButtonSide;
    public AppCompatButton compareButtonOverlay;
    /**
     * Both stay null until the user picks an image, and the compare buttons do nothing but show a
     * toast while either is null.
     */
    public Uri firstImageUri, secondImageUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The rationale check is true when the user has already denied the permission once, so the
        // explanation dialog is shown with finishOnOk false, and its OK button asks again;
        // otherwise the permission is requested directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStoragePermissionDialog(false);
            } else {
                requestStoragePermission(this);
            }
        }

        firstPreviewImageView = findViewById(R.id.imageView_compare_one_preview);
        secondPreviewImageView = findViewById(R.id.imageView_compare_two_preview);
        shareAppImageView = findViewById(R.id.image_view_share_app);
        compareButtonSide = findViewById(R.id.button_compare_side);
        compareButtonOverlay = findViewById(R.id.button_compare_overlay);

        // One listener serves all five views, and onClick tells them apart by view id.
        compareButtonSide.setOnClickListener(this);
        compareButtonOverlay.setOnClickListener(this);
        firstPreviewImageView.setOnClickListener(this);
        secondPreviewImageView.setOnClickListener(this);
        shareAppImageView.setOnClickListener(this);


        /*
        * ASK USER FOR A RATING
        * */
        Context applicationContext = getApplicationContext();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reads the rating library's preferences directly under its own keys, and the sheet
        // appears only when all four checks pass.
        RateConditions rateConditions = new RateConditions(applicationContext);
        boolean agreedToShow = rateConditions.preferences.getBoolean("pref_rate_is_agree_show_bottom_sheet", true);
        boolean installDaysPassed = rateConditions.daysPassed(rateConditions.preferences.getLong("pref_rate_install_days", 0L), 3);
        // A missing counter reads as 0, so a fresh install fails this check; for example, a stored
        // count of 4 gives false and no sheet, and 5 gives true.
        boolean launchTimesReached = rateConditions.preferences.getInt("pref_rate_cpt_launch_times", 0) >= 5;
        boolean remindIntervalPassed = rateConditions.daysPassed(rateConditions.preferences.getLong("pref_rate_remind_interval", 0L), 2);
        if (agreedToShow && launchTimesReached && installDaysPassed && remindIntervalPassed) {
            new RateBottomSheet(null).show(fragmentManager, "askRateBottomSheet");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty result array occurs when the request is interrupted, and it is treated the same
        // as a denial; passing true makes the dialog's OK button finish the activity.
        if (requestCode == STORAGE_PERM_REQUEST
                && (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED)) {
            showStoragePermissionDialog(true);
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        firstImageUri = savedInstanceState.getParcelable(FIRST_IMAGE_URI);
        secondImageUri = savedInstanceState.getParcelable(SECOND_IMAGE_URI);
        // Missing bundle entries come back as null URIs, and those are passed to loadPreview
        // unchanged.
        loadPreview(firstPreviewImageView, firstImageUri);
        loadPreview(secondPreviewImageView, secondImageUri);

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored before the super call so both URIs are in the bundle that the system keeps; a
        // null URI is stored as null.
        outState.putParcelable(FIRST_IMAGE_URI, firstImageUri);
        outState.putParcelable(SECOND_IMAGE_URI, secondImageUri);
        super.onSaveInstanceState(outState);
    }

    /**
     * Enqueues an asynchronous load on the loader tied to the view's context, and the
     * ImageViewTarget puts the result into the given view when it arrives.
     */
    public final void loadPreview(final ImageView previewView, final Uri uri) {
        Context context = previewView.getContext();
        ImageLoader imageLoader = Coil.imageLoader(context);
        // HARDWARE bitmaps exist only from API 26 (O), so older devices fall back to ARGB_8888.
        Bitmap.Config config = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Bitmap.Config.HARDWARE : Bitmap.Config.ARGB_8888;
        // Load the image into the view with a short crossfade.
        imageLoader.enqueue(new ImageRequest.Builder(context).data(uri).target(new ImageViewTarget(previewView))
                .crossfade(100).bitmapConfig(config).build());
    }

    /**
     * Static and given the activity explicitly; the answer comes back to
     * onRequestPermissionsResult under code 2.
     */
    public static final void requestStoragePermission(@NonNull MainActivity mainActivity) {
        ActivityCompat.requestPermissions(mainActivity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                STORAGE_PERM_REQUEST);
    }

    /**
     * finishOnOk picks what OK does: true closes the activity after a denial, false requests the
     * permission again.
     */
    public final void showStoragePermissionDialog(final boolean finishOnOk) {
        String title = getString(R.string.permission_request_title_storage);
        String message = getString(R.string.permission_request_reason_storage);
        String okLabel = getString(R.string.txt_Ok);
        AbstractDialog.OnClickListener okListener = new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialogInterface, int id) {
                if (finishOnOk) {
                    finish();
                } else {
                    requestStoragePermission(MainActivity.this);
                }
                dialogInterface.dismiss();
            }
        };
        DialogButton okButton = new DialogButton(okLabel, R.drawable.ic_done_white_18px, okListener);
        // Not cancelable, so the user cannot dismiss it with back or an outside tap; OK is the
        // only way out.
        MaterialDialog storagePermDialog = new MaterialDialog.Builder(this).setTitle(title).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(okButton.getTitle(), okButton.getIcon(), okButton.getOnClickListener())
                .setAnimation(R.raw.lottie_storage_error).build();
        // Skips showing the dialog once the activity is already finishing.
        if (!isFinishing()) {
            storagePermDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Boxed so that a null view gives null, and then every branch below is skipped.
        Integer viewId = v != null ? v.getId() : null;
        if (viewId != null && viewId == R.id.imageView_compare_one_preview) {
            Intent pickImage = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pickImage.addCategory(Intent.CATEGORY_OPENABLE);
            pickImage.setType("image/*");
            startActivityForResult(pickImage, FIRST_IMAGE_REQUEST_CODE);
        } else if (viewId != null && viewId == R.id.imageView_compare_two_preview) {
            Intent pickImage = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pickImage.addCategory(Intent.CATEGORY_OPENABLE);
            pickImage.setType("image/*");
            startActivityForResult(pickImage, SECOND_IMAGE_REQUEST_CODE);
        } else if (viewId != null && viewId == R.id.image_view_share_app) {
            // Sends the app name as subject and the share text through a chooser titled with
            // share_with.
            final Intent shareAppIntent = new Intent();
            shareAppIntent.setAction(Intent.ACTION_SEND);
            shareAppIntent.setType("text/plain");
            shareAppIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareAppIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app));
            startActivity(Intent.createChooser(shareAppIntent, getText(R.string.share_with)));
        } else if (viewId != null && viewId == R.id.button_compare_side
                || viewId != null && viewId == R.id.button_compare_overlay) {
            if (firstImageUri != null && secondImageUri != null) {
                // The clicked id chooses the target: the side button opens SideComparerActivity,
                // and the overlay button opens OverlayCompareActivity.
                Intent compareIntent = new Intent(this,
                        v.getId() == R.id.button_compare_side ?
                                SideComparerActivity.class : OverlayCompareActivity.class);
                // The URIs travel as strings, not as Uri objects.
                compareIntent.putExtra("FIRST_IMAGE_URI", String.valueOf(firstImageUri));
                compareIntent.putExtra("SECOND_IMAGE_URI", String.valueOf(secondImageUri));
                startActivity(compareIntent);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                // Returning here keeps the error toast for the case where an image is missing.
                return;
            }
            Toast.makeText(this, R.string.error_select_two_image, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only a successful result for one of the two picker codes that carries data is handled; a
        // cancelled pick leaves both URIs unchanged.
        if (resultCode == RESULT_OK
                && (requestCode == FIRST_IMAGE_REQUEST_CODE ||
                requestCode == SECOND_IMAGE_REQUEST_CODE) &&
                resultData != null) {
            Uri uri = resultData.getData();
            // A result without a data URI is ignored.
            if (uri != null) {
                if (requestCode == FIRST_IMAGE_REQUEST_CODE) {
                    firstImageUri = uri;
                } else if (requestCode == SECOND_IMAGE_REQUEST_CODE) {
                    secondImageUri = uri;
                }
                // Both previews are reloaded even though only one slot changed, so the slot not
                // yet picked is loaded with a null URI.
                loadPreview(firstPreviewImageView, firstImageUri);
                loadPreview(secondPreviewImageView, secondImageUri);
            }
        }
    }
}
