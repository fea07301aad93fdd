/*
 * Shows a live camera preview on a SurfaceView and takes one JPEG at a time into the app's files
 * folder. The camera is opened in onResume and released in onPause, and the surface comes and goes
 * through the SurfaceHolder callbacks in its own order. The preview starts only when both the open
 * camera and the surface holder are present, so whichever of openCamera and surfaceCreated runs
 * second is the one that starts it. A capture is a chain of callbacks: autofocus, then the JPEG
 * callback, then writing the file, restarting the preview and calling the caller's callback.
 */
package jp.co.pelnovia.oreda;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the preview of the camera of the current facing, open while resumed, and takes pictures
 * into the app's files folder.
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback {

    /**
     * InCamera selects the front-facing camera, and every other value selects the back-facing one.
     */
    public enum Facing {
        InCamera,
        OutCamera,
    }

    /**
     * When no camera is open, a capture request returns at once and this callback is never called.
     */
    public interface OnSavePictureCallback {
        /**
         * The picture is the file that was written, whether or not the write succeeded.
         */
        public void onSavePicture(boolean success, File picture);
    }

    /**
     * Kept across release and reopen, because openCamera reads it each time.
     */
    private Facing facing = Facing.OutCamera;
    /**
     * Non-null only from a successful open until releaseCamera. It stays null when no camera has
     * the wanted facing.
     */
    private Camera camera;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed.
     */
    private SurfaceHolder holder;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SurfaceView view = new SurfaceView(getActivity());
        view.getHolder().addCallback(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        // Releasing before super.onPause frees the device while the fragment is paused, because an
        // open Camera is held exclusively.
        releaseCamera();
        super.onPause();
    }

    public Facing getFacing() {
        return facing;
    }

    /**
     * While paused the camera is null, so only the field changes and the next onResume opens the
     * new facing.
     */
    public void setFacing(Facing facing) {
        this.facing = facing;
        if (camera != null) {
            // The old camera is stopped and released before the other one is opened, so two
            // devices are never held at once.
            releaseCamera();
            openCamera();
        }
    }

    public void takePictureUsingAutoFocus(final OnSavePictureCallback callback) {
        if (camera == null) {
            return;
        }
        // A fixed name, so each shot replaces the previous one.
        final File picture = new File(getActivity().getFilesDir(), "picture.jpg");
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera focused) {
                // The picture is taken whether or not focusing succeeded. Only the JPEG callback
                // is given, because shutter and raw are null.
                focused.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera taken) {
                        // Any IOException turns this to false, whether it comes from opening,
                        // writing or closing the stream.
                        boolean saved = true;
                        try {
                            FileOutputStream out = new FileOutputStream(picture);
                            try {
                                out.write(data);
                            } finally {
                                out.close();
                            }
                        } catch (IOException e) {
                            saved = false;
                        }
                        // The preview stops when a picture is taken.
                        taken.startPreview();
                        // Called even when saving failed, with the same File, which may then hold
                        // partial or older data.
                        callback.onSavePicture(saved, picture);
                    }
                });
            }
        });
    }

    /**
     * Takes the first camera id whose facing matches, for example the front one for InCamera. If
     * none matches, the field is left as it was.
     */
    private void openCamera() {
        int wanted = facing == Facing.InCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // One CameraInfo is reused and overwritten for each id.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == wanted) {
                camera = Camera.open(id);
                startPreview();
                return;
            }
        }
    }

    private void startPreview() {
        // Returning early here is harmless, because the later of openCamera and surfaceCreated
        // calls this again once both are present.
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // After a failure the camera is released and null, so takePictureUsingAutoFocus does
            // nothing until the next open.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        // The null check makes repeated calls harmless, for example onPause after a reopen that
        // found no camera.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    /**
     * Size changes do not restart the preview.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open, and only the preview stops, until onPause. A new surface restarts
        // the preview through surfaceCreated.
        this.holder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
