/*
 * Shows a camera screen that hosts a child CameraFragment and offers back, shutter, switch-camera
 * and gallery buttons. A picture taken with the shutter, or an image picked from the gallery and
 * decoded in the background, is handed as a Bitmap to the hosting activity through
 * CameraSceneCallback. If the activity does not implement that callback, the result is dropped.
 * The four button fields are set in onCreateView and shared by the click handlers and
 * setButtonsEnable, which disables them when a capture or gallery decode starts.
 */
package jp.co.pelnovia.oreda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CameraSceneFragment extends Fragment {

    /**
     * Request code that onActivityResult matches to tell the gallery result apart; any other code
     * goes to the superclass.
     */
    protected static final int REQ_GALLERY = 10000;

    private View shutterButton;
    private View switchButton;
    private View galleryButton;
    private View backButton;

    /**
     * The fragment checks the activity with instanceof before each call, so a host without this
     * interface receives no events.
     */
    public interface CameraSceneCallback {
        public void onChoosePicture(@Nullable Bitmap bitmap);
        public void onTapBackKey();
    }

    public static CameraSceneFragment newInstance() {
        CameraSceneFragment fragment = new CameraSceneFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_scene, null, false);

        // The child manager ties the camera fragment's lifecycle to this fragment.
        // A recreated view gets back the camera fragment that the child manager kept or restored.
        FragmentManager fm = this.getChildFragmentManager();
        if (fm.findFragmentById(R.id.camera) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.camera, new CameraFragment());
            ft.commit();
        }

        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof CameraSceneCallback) {
                    CameraSceneCallback callback = (CameraSceneCallback)activity;
                    callback.onTapBackKey();
                }
            }
        });

        shutterButton = view.findViewById(R.id.shoot);
        shutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child is looked up on each press rather than kept in a field, so it is the
                // instance the child manager currently holds; a null lookup makes the press do
                // nothing.
                CameraFragment fragment = (CameraFragment)getChildFragmentManager().findFragmentById(R.id.camera);
                if (fragment != null) {
                    fragment.takePictureUsingAutoFocus(new CameraFragment.OnSavePictureCallback() {
                        @Override
                        public void onSavePicture(boolean success, File picture) {
                            // Buttons come back on when the saved file is reported, then the file
                            // is decoded from its path and passed to the host.
                            setButtonsEnable(true);
                            Bitmap bitmap = BitmapFactory.decodeFile(picture.getAbsolutePath());
                            callbackChoosePicture(bitmap);
                        }
                    });
                    // Disabling after the capture request stops further shutter, switch, gallery
                    // or back presses while the picture is being taken.
                    setButtonsEnable(false);
                }
            }
        });

        switchButton= view.findViewById(R.id.switch_camera);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraFragment fragment = (CameraFragment)getChildFragmentManager().findFragmentById(R.id.camera);
                if (fragment != null) {
                    CameraFragment.Facing facing = fragment.getFacing();
                    // InCamera goes to OutCamera, and any other value goes to InCamera.
                    if (facing == CameraFragment.Facing.InCamera) {
                        fragment.setFacing(CameraFragment.Facing.OutCamera);
                    }
                    else {
                        fragment.setFacing(CameraFragment.Facing.InCamera);
                    }
                }
            }
        });

        galleryButton = view.findViewById(R.id.gallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Only JPEG content is requested from the picker; the chosen item comes back as a
                // Uri in the result Intent.
                intent.setType("image/jpeg");
                startActivityForResult(intent, REQ_GALLERY);
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
        case REQ_GALLERY:
            // A cancelled pick, or any result code other than RESULT_OK, is ignored without
            // calling the host.
            if (resultCode == Activity.RESULT_OK) {
                // Decoding runs off the main thread, and onPostExecute delivers the result on it.
                // The application context stays usable if the fragment detaches meanwhile.
                final Context context = getActivity().getApplicationContext();
                new AsyncTask<Void, Void, Void>() {
                    private Bitmap bitmap = null;

                    @Override
                    protected void onPreExecute() {
                        // Runs on the main thread before the background work, so the buttons are
                        // disabled before decoding starts.
                        setButtonsEnable(false);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        InputStream in = null;

                        // First pass reads only the bounds to pick a sample size
                        int sampleSize = 0;
                        try {
                            in = context.getContentResolver().openInputStream(data.getData());
                            BitmapFactory.Options opts = new BitmapFactory.Options();

                            // inJustDecodeBounds fills outWidth and outHeight without allocating
                            // pixels; the stream is consumed by this pass, so it is closed and
                            // opened again for the real decode.
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeStream(in, null, opts);

                            int w = opts.outWidth;
                            int h = opts.outHeight;
                            int size = w < h ? w : h;
                            sampleSize = getSampleSize(size);
                        }
                        catch (FileNotFoundException e) {
                            // If the Uri cannot be opened, the task ends with bitmap still null,
                            // so onPostExecute hands null to the host.
                            return null;
                        }
                        finally {
                            if (in != null) {
                                try {
                                    in.close();
                                    in = null;
                                }
                                catch (IOException e) {
                                }
                            }
                        }

                        // Reopens the same Uri and decodes with the computed sample size; a
                        // failure here also leaves bitmap null.
                        try {
                            in = context.getContentResolver().openInputStream(data.getData());
                            BitmapFactory.Options opts = new BitmapFactory.Options();

                            opts.inSampleSize = sampleSize;
                            bitmap = BitmapFactory.decodeStream(in, null, opts);
                        }
                        catch (FileNotFoundException e) {
                        }
                        finally {
                            if (in != null) {
                                try {
                                    in.close();
                                }
                                catch (IOException e) {
                                }
                            }
                        }

                        if (bitmap == null) {
                            return null;
                        }

                        OutputStream out = null;
                        try {
                            // The decoded bitmap is also written as temp_face.png in the app's
                            // files directory, overwriting any earlier file; PNG is lossless, so
                            // the quality value 100 has no effect.
                            out = new FileOutputStream(new File(context.getFilesDir(), "temp_face.png"));
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        catch (FileNotFoundException e) {
                        }
                        finally {
                            if (out != null) {
                                try {
                                    out.close();
                                    out = null;
                                }
                                catch (IOException e) {
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // bitmap is the field set in doInBackground, so the host receives either
                        // the sampled image or null.
                        callbackChoosePicture(bitmap);
                    }

                }.execute();
            }
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    // Largest power of two that keeps the shorter side at about 720px or more
    private int getSampleSize(int size) {
        // Example: a shorter side of 3000 gives 4.17, log2 about 2.06, floor 2, sample size 4,
        // decoding to 750. A side of 1000 gives floor 0 and size 1, and 500 gives floor -1, so 0.5
        // is cast to 0, which BitmapFactory treats as 1.
        float pixel = size / 720.0f;
        int sampleSize = (int)Math.pow(2, Math.floor(Math.log(pixel) / Math.log(2)));
        return sampleSize;
    }

    private void callbackChoosePicture(Bitmap bitmap) {
        // The activity is fetched at call time, so a detached fragment gets null, fails the
        // instanceof test and delivers nothing.
        FragmentActivity activity = getActivity();
        if (activity instanceof CameraSceneCallback) {
            CameraSceneCallback callback = (CameraSceneCallback)activity;
            callback.onChoosePicture(bitmap);
        }
    }

    private void setButtonsEnable(boolean b) {
        // All four buttons are switched together; the fields are only set in onCreateView, so this
        // must run after the view exists.
        shutterButton.setEnabled(b);
        switchButton.setEnabled(b);
        galleryButton.setEnabled(b);
        backButton.setEnabled(b);
    }
}
