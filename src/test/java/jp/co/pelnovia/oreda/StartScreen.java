/*
 * Launches an activity under Robolectric and dumps its windows. The activity's decor view comes
 * first, followed by the decor view of each dialog still showing. Each window is printed as an
 * indented tree by the recursive print method and drawn into a bitmap that is saved as a numbered
 * PNG. Index 0 is always the activity, and dialogs follow in the order they were shown.
 */
package jp.co.pelnovia.oreda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the activity named by -Dactivity as the launcher does, prints each visible
 * view of its screen and its dialogs, and writes a PNG of each window under target/.
 * mvn test skips it; run it with mvn -q test -Dtest=StartScreen -Dactivity=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", CameraSceneActivity.class.getName());
        // The class named by the property must extend Activity, or asSubclass throws
        // ClassCastException.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        // Idles the main looper so that dialogs posted during launch are shown before windows are
        // collected.
        shadowOf(Looper.getMainLooper()).idle();

        List<View> windows = new ArrayList<View>();
        windows.add(activity.getWindow().getDecorView());
        // getShownDialogs also returns dialogs already dismissed, so only those still showing are
        // kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        for (int i = 0; i < windows.size(); i++) {
            View root = windows.get(i);
            System.out.println(i == 0 ? "== " + name : "== dialog " + i);
            print(root, "");
            // The path is relative to the working directory, so target/ must exist there for the
            // write to succeed.
            String file = "target/screen-" + i + ".png";
            // A view that was never laid out has zero size, and createBitmap rejects zero sides,
            // so each side is at least 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("(picture: " + file + ")");
        }
    }

    private static void print(View view, String indent) {
        // Views that are not visible are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id get an empty name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Only text views and views with an id are printed. Unnamed layouts are still walked, and
        // their children are indented one level deeper.
        if (view instanceof TextView || !id.isEmpty()) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
