/*
 * Draws a TapTargetView spotlight over one control of the given activity, with a short French
 * instruction chosen by a walkthrough key. All the work happens in the constructor: it picks the
 * target view and text, styles the TapTarget and shows it. Creating the object is therefore enough
 * to display the overlay.
 */
package tutorial;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

import app.norvilia.com.comptable.R;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

public class TutorialHighlight {

    public Activity activity;

    public TutorialHighlight(String pref_name,Activity activity) {
        this.activity=activity;
        // Default target and text, kept for any key that matches no branch below, such as
        // tuto_vente or an unknown key.
        String text = "Veuillez cliquer dans la section VENTES";
        View view = activity.findViewById(R.id.tut_vente);
        // Separate ifs rather than else-if; the keys are distinct, so at most one matches and
        // replaces the default view looked up above.
        if (pref_name.equals("tuto_add_stock")) {
            view = activity.findViewById(R.id.tuto_add_stock);
            text="Veuillez cliquer dans la section STOCK pour ajouter vos produits";
        }
        if (pref_name.equals("tuto_vente_sup")) {
            view = activity.findViewById(R.id.tut_vente);
            text="Veuillez cliquer dans la section VENTE";
        }
        if (pref_name.equals("tuto_sup_stock")) {
            // Four keys share the tuto_add_stock target; only tuto_add_stock itself gets the
            // longer wording.
            view = activity.findViewById(R.id.tuto_add_stock);
            text="Veuillez cliquer dans la section STOCK";
        }
        if (pref_name.equals("tuto_cn_stock")) {
            view = activity.findViewById(R.id.tuto_add_stock);
            text="Veuillez cliquer dans la section STOCK";
        }
        if (pref_name.equals("tuto_approv_stock")) {
            view = activity.findViewById(R.id.tuto_add_stock);
            text="Veuillez cliquer dans la section STOCK";
        }
        if (pref_name.equals("tuto_bilan")) {
            view = activity.findViewById(R.id.bilan_detail);
            text="Veuillez cliquer dans la section BILAN";
        }
        if (pref_name.equals("tuto_add_fund")) {
            view = activity.findViewById(R.id.tut_caisse);
            text="Veuillez cliquer dans la section CAISSE";
        }

        if (pref_name.equals("tuto_video")) {
            view = activity.findViewById(R.id.assistant);
            text="Veuillez cliquer sur l'assistant";
        }
        if (pref_name.equals("tuto_activation_code")) {
            view = activity.findViewById(R.id.insertion_code_active);
            text="Cliquez pour insérer votre code d'activation";
        }


        // The empty third argument gives the overlay no description, so only the title text
        // appears.
        TapTarget builder = TapTarget.forView(
                view,
                text,
                ""
        );
        // You can set any of these values to override the default theme color.
        builder.outerCircleColor(R.color.grey_200);
        builder.outerCircleAlpha(0.96f);
        builder.targetCircleColor(R.color.white);
        builder.titleTextSize(18);
        builder.titleTextColor(R.color.white);
        builder.descriptionTextSize(10);
        builder.descriptionTextColor(R.color.redsky);
        // These replace the colours set a few lines above, so title and description both end up in
        // the primary colour.
        builder.titleTextColor(R.color.colorPrimary);
        builder.descriptionTextColor(R.color.colorPrimary);

        // Or if you want to use a custom font
        builder.textTypeface(Typeface.SANS_SERIF);
        builder.dimColor(R.color.black);
        builder.drawShadow(true);
        // With cancelable false, a tap outside the target leaves the overlay up; only tapping the
        // target closes it, through onTargetClick.
        builder.cancelable(false);
        builder.tintTarget(true);
        builder.transparentTarget(true);
        builder.targetRadius(60);
        TapTargetView.showFor(activity, builder, new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView overlay) {
                // Closes the overlay, with true marking the close as a tap on the target.
                overlay.dismiss(true);
            }

        });

    }
}
