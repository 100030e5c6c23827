/*
 * Prints the app's screens, as a user would step through them from launch, and saves the last one
 * as an image. run resolves the launcher activity and builds each started activity in turn, then
 * prints it and fills in the typed and selected values. It then clicks queued views until one
 * starts the next activity. The click queue lasts across every screen of one run, and each run
 * builds it anew.
 */
package app.norvilia.com.comptable;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * The start command (README): mvn -q test -Dtest=StartApp [-Dtype=id=text,...] [-Dselect=id=item,...]
 * [-Dclicks=id1,id2] [-Dshot=file.png] [-Druns=2].
 * Starts the manifest's LAUNCHER activity under Robolectric, follows the activities it starts, prints each screen
 * (activity and visible texts, and the dialog it shows), types the -Dtype texts, picks the -Dselect spinner items
 * and clicks the -Dclicks views (an app id, or a dialog's button1/button2) in order where the screen or its dialog
 * has them, and saves a screenshot of the last screen. -Druns=2 starts the app a second time on the same data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started once; every run then uses the same servers.
        servers.LocalServers.start(); // the app's HTTP and FTP servers, on 127.0.0.1 (stubs/servers)
        for (int run = 1; run <= Integer.parseInt(System.getProperty("runs", "1")); run++) {
            System.out.println("#### start " + run);
            run();
        }
    }

    private void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An ACTION_MAIN, CATEGORY_LAUNCHER intent limited to this package resolves to the
        // manifest's launcher activity, whose name then becomes the explicit target.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Intent intent = new Intent(main).setClassName(app, launcher.activityInfo.name);
        // Clicks are used in order; one not found on the current screen stays at the head of the
        // queue for later screens.
        Deque<String> clicks = new ArrayDeque<>(Arrays.asList(System.getProperty("clicks", "").split(",")));
        String[] typed = System.getProperty("type", "").split(",");
        String[] selected = System.getProperty("select", "").split(",");
        Activity shown = null;
        // Ends when no activity has been started, or after 20 steps, so screens that keep starting
        // one another cannot loop forever.
        for (int step = 0; intent != null && step < 20; step++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Lets work posted while the activity was created run before its texts are printed.
            shadowOf(Looper.getMainLooper()).idle();
            shown = activity;
            print(activity);
            for (String pair : typed) {
                // The limit of 2 keeps any '=' inside the typed text.
                View field = find(activity, pair.split("=", 2)[0]);
                if (field instanceof EditText) ((EditText) field).setText(pair.split("=", 2)[1]);
            }
            for (String pair : selected) {
                View field = find(activity, pair.split("=", 2)[0]);
                if (!(field instanceof Spinner)) continue;
                Spinner spinner = (Spinner) field;
                for (int i = 0; i < spinner.getCount(); i++) {
                    if (String.valueOf(spinner.getItemAtPosition(i)).equals(pair.split("=", 2)[1])) spinner.setSelection(i);
                }
                // Idles after each selection so that selection listeners run before the next step.
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A screen that starts another on its own is followed without any click.
            intent = shadowOf(activity).getNextStartedActivity();
            while (intent == null && !clicks.isEmpty()) {
                View view = find(activity, clicks.peek());
                // A view that cannot be found stops the clicks for this screen only.
                if (view == null) break;
                System.out.println("  click " + clicks.pop());
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Prints the dialog that a click opened, when one is showing.
                if (dialog != null && dialog.isShowing()) texts(dialog.getWindow().getDecorView(), "  [dialog] ");
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        if (shown != null) {
            View root = shown.getWindow().getDecorView();
            // The size is at least 1 by 1, because a decor view that was never laid out has zero
            // width and height, which createBitmap does not accept.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File shot = new File(System.getProperty("shot", "target/screen.png")).getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(shot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + shot);
        }
    }

    private static View find(Activity activity, String name) {
        // The name is looked up as an app id first, then as a platform id, so dialog buttons such
        // as button1 and button2 resolve too.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) id = activity.getResources().getIdentifier(name, "id", "android");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The showing dialog is searched before the activity, since it lies on top of it.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        for (View in : new View[] {root, activity.getWindow().getDecorView()}) {
            // When the name is not an id, only the text search is used.
            View view = in == null ? null : id != 0 ? in.findViewById(id) : null;
            if (view == null && in != null) view = byText(in, name);
            if (view != null) return view;
        }
        return null;
    }

    /** The shown view whose text is the given one (for a button that has no id). */
    private static View byText(View view, String text) {
        // Hidden subtrees are skipped, and texts match without regard to case, so a label given in
        // any case finds its button.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        texts(activity.getWindow().getDecorView(), "  ");
    }

    private static void texts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Only views with a positive id get their resource name printed; the others print
            // their text alone.
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
            System.out.println(indent + id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
