package app.norvilia.com.comptable;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * The start command (README): mvn -q test -Dtest=StartApp [-Dclicks=id1,id2] [-Dtype=id=text,...] [-Dshot=file.png].
 * Starts the manifest's LAUNCHER activity under Robolectric, follows the activities it starts, prints each screen
 * (activity and visible texts), types the -Dtype texts and clicks the -Dclicks views where the screen has them,
 * and saves a screenshot of the last screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Intent intent = new Intent(main).setClassName(app, launcher.activityInfo.name);
        Deque<String> clicks = new ArrayDeque<>(Arrays.asList(System.getProperty("clicks", "").split(",")));
        String[] typed = System.getProperty("type", "").split(",");
        Activity shown = null;
        for (int step = 0; intent != null && step < 20; step++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            shown = activity;
            print(activity);
            for (String pair : typed) {
                View field = find(activity, pair.split("=", 2)[0]);
                if (field instanceof EditText) ((EditText) field).setText(pair.split("=", 2)[1]);
            }
            intent = shadowOf(activity).getNextStartedActivity();
            while (intent == null && !clicks.isEmpty()) {
                View view = find(activity, clicks.peek());
                if (view == null) break;
                clicks.pop();
                System.out.println("  click " + activity.getResources().getResourceEntryName(view.getId()));
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        if (shown != null) {
            View root = shown.getWindow().getDecorView();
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
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        texts(activity.getWindow().getDecorView(), "  ");
    }

    private static void texts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
            System.out.println(indent + id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
