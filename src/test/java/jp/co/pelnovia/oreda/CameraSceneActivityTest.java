/*
 * Drives CameraSceneActivity and its scene fragment through shooting, switching cameras, picking
 * from the gallery, recreation, going back and sharing. The JpegCamera shadow makes a capture
 * return a real JPEG at once, and each test registers two cameras. Background tasks run inline on
 * the calling thread, so saving finishes before the asserts. One test queues them instead, to
 * detach the fragment first. Native graphics mode gives real encoding and decoding, so sizes of
 * saved images can be checked.
 */
package jp.co.pelnovia.oreda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraSceneActivityTest.JpegCamera.class)
public class CameraSceneActivityTest {

    /** The device's part: a camera whose capture gives a real JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The last camera that autoFocus was called on. It is static so that a test can fire that
         * camera's stored focus callback.
         */
        static Camera focusing;
        @RealObject Camera real;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // The superclass keeps the callback, which invokeAutoFocusCallback later calls.
            super.autoFocus(callback);
            focusing = real;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Calls the JPEG callback right away with a 640×480 image and ignores the shutter and
            // raw callbacks, so the whole capture runs synchronously.
            jpeg.onPictureTaken(jpeg(640, 480), real);
        }
    }

    /**
     * The scene's buttons, all expected disabled while a shot is in progress and enabled again
     * afterwards.
     */
    private static final int[] BUTTONS = { R.id.shoot, R.id.switch_camera, R.id.gallery, R.id.back };

    private CameraSceneActivity activity;

    @Before
    public void setUp() {
        // Id 0 faces back and id 1 faces front, so the default back facing opens id 0 and
        // switching opens id 1.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Runs AsyncTask work immediately on the caller's thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps the first test's files folder; each test here has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // setup resumes the activity, so the back camera is already open.
        activity = Robolectric.buildActivity(CameraSceneActivity.class).setup().get();
    }

    static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap compressed at quality 90. Only its size matters to the tests.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private void assertButtonsEnabled(boolean enabled) {
        for (int id : BUTTONS) {
            assertEquals(enabled, activity.findViewById(id).isEnabled());
        }
    }

    private static AlertDialog shownDialog() {
        // Idles the main looper first so that dialogs posted for later are actually shown. An
        // existing dialog that is dismissed counts as none.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void pick(int resultCode) {
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/jpeg", request.intent.getType());
        // The support FragmentActivity puts the fragment's index in the upper 16 bits of the
        // request code, so only the low 16 bits are compared.
        assertEquals(CameraSceneFragment.REQ_GALLERY, request.requestCode & 0xffff);
        Uri uri = Uri.parse("content://gallery.example/photo.jpg");
        // A 1600×1500 JPEG served at the registered content URI.
        byte[] photo = jpeg(1600, 1500);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(photo));
        // The data URI is set even for a cancel, so the result code alone must decide what
        // happens.
        shadowOf(activity).receiveResult(request.intent, resultCode, new Intent().setData(uri));
    }

    @Test
    public void shutterSavesPictureAndHandsItToTheHost() {
        activity.findViewById(R.id.shoot).performClick();
        // The buttons stay disabled from the click until the save callback arrives.
        assertButtonsEnabled(false);

        ((ShadowCamera) Shadow.extract(JpegCamera.focusing)).invokeAutoFocusCallback(true, JpegCamera.focusing);

        assertTrue(new File(activity.getFilesDir(), "picture.jpg").length() > 0);
        assertButtonsEnabled(true);
        assertTrue(new File(activity.getFilesDir(), "share.png").exists());
        assertTrue(shownDialog() != null);
    }

    @Test
    public void switchGoesFrontThenBack() {
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.switch_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.switch_camera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void galleryPickIsSampledSavedAndShared() {
        File face = new File(activity.getFilesDir(), "temp_face.png");
        // A cancel must leave no file, no dialog and the buttons enabled.
        pick(Activity.RESULT_CANCELED);
        assertFalse(face.exists());
        assertNull(shownDialog());
        assertButtonsEnabled(true);

        pick(Activity.RESULT_OK);

        Bitmap saved = BitmapFactory.decodeFile(face.getPath());
        // The saved face is expected at half the picked size on both sides: 1600 gives 800 and
        // 1500 gives 750.
        assertEquals(800, saved.getWidth());
        assertEquals(750, saved.getHeight());
        assertTrue(shownDialog() != null);
    }

    @Test
    public void pickFinishingAfterDetachStillSaves() {
        List<Runnable> background = new ArrayList<>();
        // Background tasks are queued instead of run, so the save can be started after the
        // fragment is gone.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        pick(Activity.RESULT_OK);
        Fragment scene = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        activity.getSupportFragmentManager().beginTransaction().remove(scene).commit();
        // Runs the removal now, so the fragment is detached before the queued save runs.
        activity.getSupportFragmentManager().executePendingTransactions();

        // The queued save must still write the file after detach.
        background.get(0).run();

        assertTrue(new File(activity.getFilesDir(), "temp_face.png").length() > 0);
    }

    @Test
    public void recreatedSceneKeepsOneCamera() {
        CameraSceneActivity recreated = Robolectric.buildActivity(CameraSceneActivity.class).setup().recreate().get();
        Fragment scene = recreated.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // After recreation, the camera container must hold exactly one child.
        assertEquals(1, ((ViewGroup) scene.getView().findViewById(R.id.camera)).getChildCount());
    }

    @Test
    public void backFinishes() {
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareListPutsTwitterAndTwiccaFirstAndAimsThePick() {
        // Registered in mixed order. The expected list puts the two Twitter clients first, then
        // the others in an order different from registration.
        String[] packages = { "org.example.mail", "jp.r246.twicca", "com.example.chat", "com.twitter.android" };
        for (String name : packages) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = name;
            info.activityInfo.name = name + ".Share";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = name;
            info.nonLocalizedLabel = "label " + name;
            // All four answer the same ACTION_SEND image/png intent that onChoosePicture builds.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), info);
        }
        pick(Activity.RESULT_OK);

        ListView list = shownDialog().getListView();
        String[] expected = { "com.twitter.android", "jp.r246.twicca", "com.example.chat", "org.example.mail" };
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            assertEquals("label " + expected[i], title.getText().toString());
        }

        // Position 1 is twicca after reordering. The started intent must name its package, carry
        // FLAG_ACTIVITY_NEW_TASK and hold the share.png content URI.
        list.performItemClick(null, 1, 1);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.r246.twicca", sent.getComponent().getPackageName());
        assertTrue((sent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://jp.co.pelnovia.oreda.fileprovider/files/share.png", stream.toString());
    }
}
