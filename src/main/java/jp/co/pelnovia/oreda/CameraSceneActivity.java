/*
 * Hosts CameraSceneFragment, offers launch dialogs and shares pictures that the fragment hands
 * back. Every onCreate, including one after recreation, asks the rate dialog and each launch ad
 * type whether to show. A chosen bitmap is written as a PNG into the files folder and turned into
 * a FileProvider content URI. That URI goes into an ACTION_SEND intent, which is offered through
 * ShareAppListDialog.
 */
package jp.co.pelnovia.oreda;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start: hosts the camera scene, shows the rate and launch ad dialogs when due and
 * shares the chosen picture.
 */
public class CameraSceneActivity extends FragmentActivity implements CameraSceneFragment.CameraSceneCallback {

    /**
     * getUriForFile builds the share URI under this authority. CameraSceneActivityTest expects the
     * shared URI to use it with the path files/share.png.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "jp.co.pelnovia.oreda.fileprovider";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the scene by itself, so adding it again
        // would give two scenes and two cameras.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, CameraSceneFragment.newInstance())
                    .commit();
        }

        new RateThisAppDialog(this).showIfNeed();

        // Each dialog type is checked on its own, so more than one ad dialog can open on a single
        // launch.
        for (LaunchAdDialog.DialogType type : LaunchAdDialog.DialogType.values()) {
            LaunchAdDialog dialog = new LaunchAdDialog(this, type);
            if (dialog.hasNewPromotion()) {
                dialog.show();
            }
        }
    }

    @Override
    public void onChoosePicture(@Nullable Bitmap bitmap) {
        // A null bitmap shares nothing and shows no dialog.
        if (bitmap == null) {
            return;
        }
        // A fixed name, overwritten on each share.
        File file = new File(getFilesDir(), "share.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // If the write fails, no share dialog is shown.
            return;
        }

        Uri uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        ShareAppListDialog.create(this, intent, new ShareAppListDialog.Listener() {
            @Override
            public void onClick(Intent i) {
                // Starts whichever intent the dialog hands back for the app the user tapped.
                startActivity(i);
            }
        }).show();
    }

    @Override
    public void onTapBackKey() {
        finish();
    }
}
