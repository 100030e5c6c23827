/*
 * Shows a guide menu whose buttons each start an in-app walkthrough on the host activity. A
 * walkthrough button stores its key with the value start in the app's named preferences. It passes
 * the same key to TutorialHighlight to spotlight the matching screen section and then closes the
 * menu. Four stock-related buttons are hidden for two business types read from the default
 * preferences. One button opens the PC installation screen instead of a walkthrough.
 */
package tutorial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import app.norvilia.com.comptable.R;
import app.norvilia.com.comptable.ASSISTANT.install_pc;

public class GuideFragment extends DialogFragment {

    public View frg_view;
    /**
     * Named preferences file where walkthrough keys are marked, separate from the default
     * preferences read for the business type.
     */
    public SharedPreferences sharedpreferences;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returned from onCreateView, this view becomes the fragment's dialog content.
        frg_view = inflater.inflate(R.layout.guide, container, false);
        sharedpreferences = getActivity().getSharedPreferences("app.norvilia.com.comptable", Context.MODE_PRIVATE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The empty default keeps type non-null, so the equals checks below work when the
        // preference was never set.
        String type = prefs.getString("type_entreprise", "");
        // Only these two exact strings hide the buttons; any other value, the empty default
        // included, leaves all of them visible.
        if(type.equals("Prestation de service")||type.equals("Restauration")){
            // GONE lets the remaining buttons close up the space; click handlers are still
            // attached below but cannot be reached.
            frg_view.findViewById(R.id.add).setVisibility(View.GONE);
            frg_view.findViewById(R.id.controle).setVisibility(View.GONE);
            frg_view.findViewById(R.id.app_stock).setVisibility(View.GONE);
            frg_view.findViewById(R.id.sup).setVisibility(View.GONE);

        }
        ((ImageButton)frg_view.findViewById(R.id.bt_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        frg_view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the walkthrough as started under the key the highlight receives; apply()
                // updates the in-memory value at once and saves to disk in the background.
                sharedpreferences.edit().putString("tuto_add_stock","start").apply();
                // Built before dismiss() so getActivity() is read while the fragment is still
                // attached; the highlight shows itself from its constructor, so the instance is
                // not kept.
                new TutorialHighlight("tuto_add_stock",getActivity());
                dismiss();
            }
        });
        frg_view.findViewById(R.id.vente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tuto_vente has no branch of its own in TutorialHighlight, so it gets that
                // class's default sales target and text.
                sharedpreferences.edit().putString("tuto_vente","start").apply();
                new TutorialHighlight("tuto_vente",getActivity());
                dismiss();
            }
        });
        frg_view.findViewById(R.id.sup_vente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedpreferences.edit().putString("tuto_vente_sup","start").apply();
                new TutorialHighlight("tuto_vente_sup",getActivity());
                dismiss();
            }
        });
        frg_view.findViewById(R.id.sup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedpreferences.edit().putString("tuto_sup_stock","start").apply();
                new TutorialHighlight("tuto_sup_stock",getActivity());
                dismiss();
            }
        });
        frg_view.findViewById(R.id.controle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedpreferences.edit().putString("tuto_cn_stock","start").apply();
                new TutorialHighlight("tuto_cn_stock",getActivity());
                dismiss();

            }
        });
        frg_view.findViewById(R.id.app_stock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedpreferences.edit().putString("tuto_approv_stock","start").apply();
                new TutorialHighlight("tuto_approv_stock",getActivity());
                dismiss();

            }
        });
        frg_view.findViewById(R.id.add_fund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedpreferences.edit().putString("tuto_add_fund","start").apply();
                new TutorialHighlight("tuto_add_fund",getActivity());
                dismiss();

            }
        });
        frg_view.findViewById(R.id.instal_pc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, this one starts the install_pc activity and does not
                // dismiss the guide.
                Intent activity3Intent = new Intent(getContext(), install_pc.class);
                startActivity(activity3Intent);

            }
        });
        frg_view.findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the walkthrough to the assistant control on the host screen.
                sharedpreferences.edit().putString("tuto_video","start").apply();
                new TutorialHighlight("tuto_video",getActivity());
                dismiss();

            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        try {
            builder.setView(frg_view)
                    .setTitle(R.string.guide)
                    // Add action buttons
                    .setNegativeButton(R.string.fermer, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frg_view;
    }
}
