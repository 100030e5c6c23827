/*
 * Decides which licence an entered activation code unlocks by comparing it with code values read
 * from a database snapshot. Firebase calls onDataChange with that snapshot; the text typed in the
 * dialog is matched against fixed child nodes and then against every child of the lists under
 * ACTIVATION_CODE. Most fixed-duration matches hand off to the dialog's activate method. Gift,
 * custom and unlimited codes instead update preferences, the local database and the remote nodes
 * directly. Every path works through state held on the dialog: the busy flag, activationCount,
 * prefs, database, dbRef and the progress and status views.
 */
package app.licence;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import api.ApiClient;
import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Listener bound to one dialog; it keeps no state of its own beyond the dialog and three key
 * strings, so each snapshot delivery is evaluated fresh against the dialog's current fields.
 */
public class ActivationCodeChecker implements ValueEventListener {
    /**
     * Dialog that owns the input field, preferences, database handle and remote reference used by
     * every branch.
     */
    public final ActivationDialog activity;
    /**
     * Passed to activate for annual and ACTIVATION_CODE/custom matches, and written over the
     * backup_illimite and code_gift_days/code nodes after those codes are used.
     */
    public final String annualKey;
    /**
     * Passed to activate for every three-month match.
     */
    public final String quarterKey;
    /**
     * Passed to activate for monthly matches and written over custom_code/code after a custom
     * activation.
     */
    public final String monthlyKey;

    public ActivationCodeChecker(ActivationDialog activity, String annualKey, String quarterKey,
            String monthlyKey) {
        this.activity = activity;
        this.annualKey = annualKey;
        this.quarterKey = quarterKey;
        this.monthlyKey = monthlyKey;
    }

    @Override
    public void onDataChange(DataSnapshot dataNode) {
        try {
            // Company name and country go into dialog fields, while city stays local; all three
            // feed the activation message written to the remote "message" node.
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(activity.requireContext());
            activity.companyName = prefs.getString("entreprise", "NA");
            String city = prefs.getString("ville", "NA");
            activity.country = prefs.getString("pays", "NA");

            // String.valueOf turns an absent child into the text "null", so each of these strings
            // is non-null and safe to call equals on.
            String one3MonthsCode = String.valueOf(dataNode.child("backup_3mois").getValue());
            String alt3MonthsCode1 = String.valueOf(dataNode.child("backup_3mois_1").getValue());
            String alt3MonthsCode2 = String.valueOf(dataNode.child("backup_3mois_2").getValue());
            String oneYearCode = String.valueOf(dataNode.child("backup_1an").getValue());
            String alt1YearCode1 = String.valueOf(dataNode.child("backup_1an_1").getValue());
            String alt1YearCode2 = String.valueOf(dataNode.child("backup_1an_2").getValue());
            String unlimitedCode = String.valueOf(dataNode.child("backup_illimite").getValue());
            String one1MonthCode = String.valueOf(dataNode.child("licence_1mois").getValue());
            String one1MonthAltCode = String.valueOf(dataNode.child("licence_1mois_1").getValue());
            // A child path containing a slash reaches a nested node, here the code and day count
            // stored under custom_code.
            String customCode = String.valueOf(dataNode.child("custom_code/code").getValue());
            String customCodeJours =
                    String.valueOf(dataNode.child("custom_code/jours").getValue());
            String codeGiftDays = String.valueOf(dataNode.child("code_gift_days/code").getValue());
            String codeGiftDaysJours =
                    String.valueOf(dataNode.child("code_gift_days/jours").getValue());

            // These four are lists of codes; their children are walked after the fixed-code
            // checks, one child per issued code.
            DataSnapshot annuel = dataNode.child("ACTIVATION_CODE/annuel");
            DataSnapshot trimestre = dataNode.child("ACTIVATION_CODE/trimestre");
            DataSnapshot mensuel = dataNode.child("ACTIVATION_CODE/mensuel");
            DataSnapshot custom = dataNode.child("ACTIVATION_CODE/custom");

            // Trimmed so leading or trailing spaces typed by the user do not stop a match.
            String code_entre = activity.codeField.getText().toString().trim();
            activity.statusText.setText("Vérification du code ..." + activity.activationCount);

            // an absent node reads "null": that text is no code
            if (activity.activationCount < 1 && !code_entre.equals(String.valueOf((Object) null))) {
                // The first equal fixed code wins; the order decides which node name is reported
                // to activate if two stored codes happen to hold the same text.
                if (oneYearCode.equals(code_entre)) {
                    // Setting busy is what keeps the "incorrect code" toast at the end from
                    // showing for this entry.
                    activity.busy = true;
                    activity.activate(366, "backup_1an", activity.getString(R.string.licence_annuel), annualKey);
                } else if (alt1YearCode1.equals(code_entre)) {
                    activity.busy = true;
                    activity.activate(366, "backup_1an_1", activity.getString(R.string.licence_annuel), annualKey);
                } else if (alt1YearCode2.equals(code_entre)) {
                    activity.busy = true;
                    activity.activate(366, "backup_1an_2", activity.getString(R.string.licence_annuel), annualKey);
                } else if (one3MonthsCode.equals(code_entre)) {
                    activity.busy = true;
                    activity.activate(90, "backup_3mois", activity.getString(R.string.trimestre), quarterKey);
                } else if (alt3MonthsCode1.equals(code_entre)) {
                    activity.busy = true;
                    activity.activate(90, "backup_3mois_1", activity.getString(R.string.trimestre), quarterKey);
                } else if (alt3MonthsCode2.equals(code_entre)) {
                    activity.busy = true;
                    activity.activate(90, "backup_3mois_2", activity.getString(R.string.trimestre), quarterKey);
                } else if (codeGiftDays.equals(code_entre)) {
                    activity.busy = true;
                    // End date is startDate plus the gift day count, e.g. a start of the 10th with
                    // jours "15" gives the 25th of the same month, formatted with the dialog's
                    // dateFormat.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(activity.startDate);
                    // A missing or non-numeric jours value makes parseInt throw, which lands in
                    // the outer catch and shows the error status.
                    cal.add(Calendar.DAY_OF_MONTH, Integer.parseInt(codeGiftDaysJours));
                    String dateFin = activity.dateFormat.format(cal.getTime());

                    // The gift can be taken once per install: a "yes" flag in preferences blocks
                    // reuse, and busy was already set so the incorrect-code toast also stays
                    // hidden.
                    if (activity.prefs.getString("code_gift_days", "").equals("yes")) {
                        Toast.makeText(activity.requireContext(),
                                "Vous avez déjà bénéficié d'un code d'activation gratuit",
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The new end date is stored both in preferences and in the local
                        // database, then MODE switches the app to licence mode.
                        activity.prefs.edit().putString("periode_end", dateFin).apply();
                        activity.database = ComptableDbHelper.getInstance(activity.requireActivity());
                        activity.database.openWritableDatabase();
                        activity.database.updateTrialLicence(dateFin);
                        activity.prefs.edit().putString("MODE", "licence").apply();

                        // Flag is written before anything else can fail, so a later exception
                        // still counts the gift as used.
                        activity.prefs.edit().putString("code_gift_days", "yes").apply();

                        // Per-shop licence rows are touched only when more than one shop exists.
                        int nombreBoutiques = activity.database.countBoutiques();

                        // Gifts of up to 90 days are labelled as a quarterly licence and longer
                        // ones as annual, e.g. 60 days gives trimestre and 120 gives
                        // licence_annuel.
                        if (Integer.parseInt(codeGiftDaysJours) <= 90) {
                            activity.prefs.edit().putString("licence", activity.getString(R.string.trimestre)).apply();
                            if (nombreBoutiques > 1) {
                                String selectedEntreprise = multi_boutique.selectedEntreprise;
                                activity.database.updateBoutiqueLicence(activity.getString(R.string.trimestre));
                            }
                        } else {
                            activity.prefs.edit().putString("licence", activity.getString(R.string.licence_annuel)).apply();
                            if (nombreBoutiques > 1) {
                                String selectedEntreprise = multi_boutique.selectedEntreprise;
                                activity.database.updateBoutiqueLicence(activity.getString(R.string.licence_annuel));
                            }
                        }
                        // Closed only after every database call in this branch, including
                        // countBoutiques and updateBoutiqueLicence.
                        activity.database.closeDatabase();

                        // Replaces the stored gift code with annualKey, so the code just used no
                        // longer matches on later checks unless it equals annualKey.
                        activity.dbRef.child("code_gift_days/code").setValue(annualKey);
                        Toast.makeText(activity.requireContext(), R.string.active, Toast.LENGTH_LONG).show();
                        // Raising the count past zero makes the guard skip all code matching on
                        // any later snapshot for this dialog.
                        activity.activationCount++;
                        activity.showRestartDialog();

                        activity.progressBar.setVisibility(View.GONE);
                        activity.statusText.setVisibility(View.GONE);
                    }

                } else if (customCode.equals(code_entre)) {
                    activity.busy = true;
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(activity.startDate);
                    // Same end-date rule as the gift branch, but using custom_code/jours.
                    cal.add(Calendar.DAY_OF_MONTH, Integer.parseInt(customCodeJours));
                    String dateFin = activity.dateFormat.format(cal.getTime());
                    activity.prefs.edit().putString("periode_end", dateFin).apply();
                    activity.database = ComptableDbHelper.getInstance(activity.requireActivity());
                    activity.database.openWritableDatabase();
                    activity.database.updateTrialLicence(dateFin);
                    activity.prefs.edit().putString("MODE", "licence").apply();

                    // The stored point-of-sale limit, defaulting to 1, is written to the licence
                    // row as text.
                    int pv_max = activity.prefs.getInt("pv_max", 1);
                    activity.database.updateLicence("" + pv_max);

                    int nombreBoutiques = activity.database.countBoutiques();

                    // Day count picks the label: up to 30 is monthly, 31 to 90 quarterly, above
                    // that annual, e.g. 45 days gives trimestre.
                    if (Integer.parseInt(customCodeJours) <= 30) {
                        activity.prefs.edit().putString("licence", activity.getString(R.string.mensuelle)).apply();
                        if (nombreBoutiques > 1) {
                            String selectedEntreprise = multi_boutique.selectedEntreprise;
                            activity.database.updateBoutiqueLicence(activity.getString(R.string.mensuelle));
                        }

                    } else if (Integer.parseInt(customCodeJours) <= 90) {
                        activity.prefs.edit().putString("licence", activity.getString(R.string.trimestre)).apply();
                        if (nombreBoutiques > 1) {
                            String selectedEntreprise = multi_boutique.selectedEntreprise;
                            activity.database.updateBoutiqueLicence(activity.getString(R.string.trimestre));
                        }
                    } else {
                        activity.prefs.edit().putString("licence", activity.getString(R.string.licence_annuel)).apply();
                        if (nombreBoutiques > 1) {
                            String selectedEntreprise = multi_boutique.selectedEntreprise;
                            activity.database.updateBoutiqueLicence(activity.getString(R.string.licence_annuel));
                        }
                    }
                    activity.database.closeDatabase();
                    // Records the activation with its day count through the dialog's asynchronous
                    // logging task.
                    activity.new LogActivationTask(
                            " licence custom " + Integer.parseInt(customCodeJours) + "jours activée", "")
                            .execute();

                    // Overwrites the custom code node with monthlyKey so the same custom code
                    // cannot be reused.
                    activity.dbRef.child("custom_code/code").setValue(monthlyKey);

                    activity.dbRef.child("message").setValue("Activation " + activity.companyName
                            + " depuis le " + activity.country + "(" + city + ")");

                    // Day count is passed on so the dialog can record the length of the
                    // activation.
                    activity.saveActivation(Integer.parseInt(customCodeJours));
                    Toast.makeText(activity.requireContext(), R.string.active, Toast.LENGTH_LONG).show();
                    activity.activationCount++;

                    // Sends registration details, the day count and end date to the HTTP service;
                    // the restart dialog appears only once a response arrives, whatever its body.
                    ApiClient.getInstance().getService().sendActivation(activity.dateFormat.format(activity.startDate),
                            activity.lastName, activity.firstName, activity.country, activity.city,
                            activity.enterpriseName, activity.sector, activity.email, activity.phone,
                            Integer.parseInt(customCodeJours), activity.amount, dateFin).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            String reponse = response.body();
                            activity.showRestartDialog();
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                        }
                    });

                    activity.progressBar.setVisibility(View.GONE);
                    activity.statusText.setVisibility(View.GONE);

                } else if (one1MonthCode.equals(code_entre)) {
                    activity.busy = true;
                    activity.activate(30, "licence_1mois", activity.getString(R.string.mensuelle), monthlyKey);
                } else if (one1MonthAltCode.equals(code_entre)) {
                    activity.busy = true;
                    activity.activate(30, "licence_1mois_1", activity.getString(R.string.mensuelle), monthlyKey);
                } else if (unlimitedCode.equals(code_entre)) {
                    // An unlimited licence stores the illimite label text as its end "date"
                    // instead of a formatted date.
                    activity.busy = true;
                    activity.prefs.edit().putString("licence", activity.getString(R.string.illimite)).apply();
                    activity.prefs.edit().putString("periode_end", activity.getString(R.string.illimite)).apply();
                    activity.database = ComptableDbHelper.getInstance(activity.requireActivity());
                    activity.database.openWritableDatabase();
                    activity.database.updateTrialLicence(activity.getString(R.string.illimite));

                    int pv_max = activity.prefs.getInt("pv_max", 1);
                    activity.database.updateLicence("" + pv_max);

                    if (activity.database.countBoutiques() > 1) {
                        String selectedEntreprise = multi_boutique.selectedEntreprise;
                        activity.database.updateBoutiqueLicence(activity.getString(R.string.illimite));
                    }

                    activity.database.closeDatabase();
                    activity.new LogActivationTask(" licence illimitée activé", "").execute();
                    // Replaces the unlimited code node with annualKey so it stops matching the
                    // entered text.
                    activity.dbRef.child("backup_illimite").setValue(annualKey);

                    activity.dbRef.child("message").setValue("Activation " + activity.companyName
                            + " depuis le " + activity.country + "(" + city + ")");

                    // 9999 is the day count recorded for an unlimited activation.
                    activity.saveActivation(9999);
                    activity.prefs.edit().putString("MODE", "licence").apply();
                    activity.activationCount++;

                    // Reports 0 days and the text "illimité" as the end, since there is no end
                    // date.
                    ApiClient.getInstance().getService().sendActivation(activity.dateFormat.format(activity.startDate),
                            activity.lastName, activity.firstName, activity.country, activity.city,
                            activity.enterpriseName, activity.sector, activity.email, activity.phone, 0,
                            activity.amount, "illimité").enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            String reponse = response.body();

                            Toast.makeText(activity.requireContext(), R.string.licence_illimit, Toast.LENGTH_LONG).show();
                            activity.showRestartDialog();
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                        }
                    });

                    activity.progressBar.setVisibility(View.GONE);
                    activity.statusText.setVisibility(View.GONE);
                }

                // Codes listed under ACTIVATION_CODE are checked in every case
                for (DataSnapshot item : annuel.getChildren()) {
                    // Each child is guarded on its own, so one bad entry is printed and the rest
                    // of the list is still checked.
                    try {
                        String key = String.valueOf(item.getValue());
                        String value = String.valueOf(item.getKey());

                        if (key.equals(code_entre)) {
                            activity.busy = true;
                            activity.activate(366, "ACTIVATION_CODE/annuel/" + value,
                                    activity.getString(R.string.licence_annuel), annualKey);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Quarterly list, matched the same way and activated for 90 days with the
                // quarterly key.
                for (DataSnapshot item : trimestre.getChildren()) {
                    try {
                        String key = String.valueOf(item.getValue());
                        String value = String.valueOf(item.getKey());

                        if (key.equals(code_entre)) {
                            activity.busy = true;
                            activity.activate(90, "ACTIVATION_CODE/trimestre/" + value,
                                    activity.getString(R.string.trimestre), quarterKey);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Monthly list, activated for 30 days with the monthly key.
                for (DataSnapshot item : mensuel.getChildren()) {
                    try {
                        String key = String.valueOf(item.getValue());
                        String value = String.valueOf(item.getKey());

                        if (key.equals(code_entre)) {
                            activity.busy = true;
                            activity.activate(30, "ACTIVATION_CODE/mensuel/" + value,
                                    activity.getString(R.string.mensuelle), monthlyKey);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Label for custom-list matches, recomputed for every child.
                String typeDeMode;
                for (DataSnapshot item : custom.getChildren()) {
                    try {
                        String key = String.valueOf(item.getValue());
                        String value = String.valueOf(item.getKey());

                        // The label is chosen from the top-level custom_code/jours value, using
                        // the same 30 and 90 day thresholds as the custom branch above.
                        if (Integer.parseInt(customCodeJours) <= 30) {
                            typeDeMode = activity.getString(R.string.mensuelle);
                        } else if (Integer.parseInt(customCodeJours) <= 90) {
                            typeDeMode = activity.getString(R.string.trimestre);
                        } else {
                            typeDeMode = activity.getString(R.string.licence_annuel);
                        }

                        if (key.equals(code_entre)) {
                            activity.busy = true;
                            // Days come from the matched child's own key, e.g. a child keyed "45"
                            // activates 45 days, while its value is the code itself.
                            activity.activate(Integer.parseInt(value), "ACTIVATION_CODE/custom/" + value,
                                    typeDeMode, annualKey);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reached whether or not the guard ran; if no branch set busy, the entry is reported
            // as incorrect and the failed attempt is logged.
            if (!activity.busy) {
                Toast.makeText(activity.requireContext(), R.string.code_incorrect, Toast.LENGTH_LONG).show();
                activity.new LogActivationTask(" Code licence incorrect", "").execute();
            }

            // Hides the progress views once checking ends, including after a match that already
            // hid them.
            activity.progressBar.setVisibility(View.GONE);
            activity.statusText.setVisibility(View.GONE);

        } catch (Exception e) {
            // Any failure, such as a non-numeric day count, stops the check, hides the progress
            // bar and leaves an error message in the status text.
            e.printStackTrace();
            activity.progressBar.setVisibility(View.GONE);
            activity.statusText.setText("erreur .... ");
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
