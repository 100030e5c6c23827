package app.norvilia.com.comptable;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

import app.database.ComptableDbHelper;
import servers.LocalServers;

/** What the Robolectric tests share: a fresh install, the setup as a new user does it, and the screens it opens. */
public final class Screens {

    private Screens() {
    }

    /**
     * Forgets what an earlier test left in static state: the database helper, the Firebase stand-ins, the days left
     * of the licence check, and FileProvider's roots (found in an earlier test's own directory). The server
     * stand-ins run for every test, so that no test reaches out for the app's hosts.
     */
    public static void freshInstall() {
        LocalServers.start();
        FirebaseApp.clearInstancesForTest();
        ComptableDbHelper.instance = null;
        control_access.calculatedValue = -2;
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A new user's setup through the real screens; returns the screen shown after the trial notice. */
    public static Activity setUp(String businessType) {
        Activity welcome = Robolectric.buildActivity(welcome.class).setup().get();
        welcome.findViewById(R.id.btn_next).performClick();

        Activity configuration = next(welcome);
        configuration.findViewById(R.id.option_telephone).performClick();
        Spinner types = configuration.findViewById(R.id.type_entreprise);
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i).equals(businessType)) types.setSelection(i);
        }
        byText(configuration, "Continuer").performClick();

        Activity userInfo = next(configuration);
        type(userInfo, R.id.entreprise, "Boutique Awa");
        type(userInfo, R.id.ville, "Cotonou");
        type(userInfo, R.id.numero, "22997000000");
        type(userInfo, R.id.nom, "Koffi");
        type(userInfo, R.id.prenom, "Awa");
        byText(userInfo, "Continuer").performClick();

        Activity firstboot = next(userInfo);
        firstboot.findViewById(R.id.btn_next).performClick();
        idle();
        AlertDialog trialNotice = (AlertDialog) ShadowDialog.getLatestDialog();
        trialNotice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return next(firstboot);
    }

    public static Activity next(Activity activity) {
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen started by " + activity.getClass().getSimpleName(), intent);
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static View byText(Activity activity, String text) {
        return byText(activity.getWindow().getDecorView(), text);
    }

    public static View byText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
