/*
 * Checks the launch dialogs of CameraSceneActivity: the promotion dialog, the notification dialog
 * that has no link, and the rate dialog counted over launches. Each test seeds the
 * glib_preferences file and launches the activity one or more times, idling the main looper so
 * that posted dialogs are shown. Preferences persist between launches within a test, which lets a
 * test see a dialog once and then not again. A promotion image is placed in the cache beforehand,
 * under a file name made from its URL, so no download is needed.
 */
package jp.co.pelnovia.oreda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchDialogsTest {

    /**
     * The cached file's name is made from the MD5 of this URL.
     */
    private static final String IMAGE = "https://cdn.example/promo.png";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the dialogs read and update. Robolectric gives each test a fresh
     * application, so it starts empty.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("glib_preferences", 0);

    /**
     * Each call is a new launch and counts toward the rate dialog.
     */
    private static CameraSceneActivity launch() {
        CameraSceneActivity activity = Robolectric.buildActivity(CameraSceneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Fills the image cache under the rule of GImageDownloader: the url's MD5 in hex names the file. */
    private void cacheImage() throws Exception {
        File dir = new File(context.getFilesDir(), "info_image");
        dir.mkdirs();
        // BigInteger with signum 1 reads the digest as positive, and %032x keeps leading zeros, so
        // the name always has 32 hex digits.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(IMAGE.getBytes(StandardCharsets.UTF_8));
        FileOutputStream out = new FileOutputStream(new File(dir, String.format("%032x", new BigInteger(1, md5))));
        // 120×80, so the width check below proves the cached file is what the dialog shows.
        Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static String label(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvLook)).getText().toString();
    }

    @Test
    public void promotionShowsLabelAndImageOpensLinkAndIsSeenOnce() throws Exception {
        // A complete promotion with id 7.
        prefs.edit().putString("pre_key_promotion_url", "https://shop.example/sale")
                .putString("pre_key_promotion_image_url", IMAGE)
                .putString("pre_key_promotion_label", "セールを見る")
                .putInt("pre_key_promotion_id", 7).commit();
        cacheImage();

        CameraSceneActivity activity = launch();
        LaunchAdDialog dialog = (LaunchAdDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.hasImageCache(activity));
        assertEquals("セールを見る", label(dialog));
        ImageView image = (ImageView) dialog.findViewById(R.id.ivInfoImage);
        assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // Tapping the label must open the promotion link as ACTION_VIEW and dismiss the dialog.
        dialog.findViewById(R.id.tvLook).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://shop.example/sale", view.getDataString());
        assertFalse(dialog.isShowing());
        // A second launch must not open a new dialog, so the latest dialog is still the same
        // object, and the same promotion no longer counts as new.
        launch();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(new LaunchAdDialog(activity, LaunchAdDialog.DialogType.Promotion).hasNewPromotion());
    }

    @Test
    public void gcmWithoutLinkOnlyClosesAndShowsWhileFlagged() {
        // Only an image URL and the display flag are set, with no link. The label is then expected
        // to be the fixed close text.
        prefs.edit().putString("pre_key_local_notification_image_url", IMAGE)
                .putBoolean("pre_key_info_dialog_disp_flag", true).commit();

        CameraSceneActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("閉じる", label(dialog));
        dialog.findViewById(R.id.tvLook).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(dialog.isShowing());
        // The tap clears the display flag, so the next launch shows nothing.
        assertFalse(prefs.getBoolean("pre_key_info_dialog_disp_flag", true));
        launch();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** The rate dialog shown by this launch, or null. */
    private static AlertDialog rateDialogOfLaunch() {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest AlertDialog can be left over from an earlier launch or be another kind, so
        // both its type and isShowing are checked.
        return dialog instanceof RateThisAppDialog && dialog.isShowing() ? dialog : null;
    }

    private static void assertShownOnlyOnThirdLaunch(int which) {
        // The first two launches show no rate dialog and the third does. The given button is then
        // pressed.
        assertNull(rateDialogOfLaunch());
        assertNull(rateDialogOfLaunch());
        AlertDialog dialog = rateDialogOfLaunch();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateDialogEveryThirdLaunchUntilNever() {
        prefs.edit().putString("pre_key_review_please_message", "評価をお願いします").commit();

        assertShownOnlyOnThirdLaunch(DialogInterface.BUTTON_NEGATIVE);
        // The negative button stores 1 and lets the cycle start again.
        assertEquals(1, prefs.getInt("pre_key_review_select", 0));
        assertShownOnlyOnThirdLaunch(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the app's store page, started from the application context.
        assertEquals("market://details?id=jp.co.pelnovia.oreda",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertShownOnlyOnThirdLaunch(DialogInterface.BUTTON_NEUTRAL);
        // The neutral button stores 2, after which no launch shows the dialog again.
        assertEquals(2, prefs.getInt("pre_key_review_select", 0));

        for (int i = 0; i < 3; i++) {
            assertNull(rateDialogOfLaunch());
        }
    }

    @Test
    public void offlineLaunchesAreNotCounted() {
        prefs.edit().putString("pre_key_review_please_message", "評価をお願いします").commit();
        // A null active network means offline. Launches then neither count nor show the dialog,
        // and the count stays 0.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        for (int i = 0; i < 3; i++) {
            assertNull(rateDialogOfLaunch());
        }
        assertEquals(0, prefs.getInt("pre_key_review_kidou_count", 0));
    }
}
