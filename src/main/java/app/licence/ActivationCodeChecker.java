package app.licence;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import app.api.ApiClient;
import app.database.ComptableDbHelper;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.R;

import java.util.Calendar;

import jb.y_2;

import s7.a_2;
import s7.o_2;

public class ActivationCodeChecker implements o_2 {
    public final ActivationDialog activity;
    public final String annualKey;
    public final String quarterKey;
    public final String monthlyKey;

    public ActivationCodeChecker(ActivationDialog activity, String annualKey, String quarterKey,
            String monthlyKey) {
        this.activity = activity;
        this.annualKey = annualKey;
        this.quarterKey = quarterKey;
        this.monthlyKey = monthlyKey;
    }

    @Override
    public void a(a_2 dataNode) {
        try {
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(activity.m());
            activity.companyName = prefs.getString("entreprise", "NA");
            String city = prefs.getString("ville", "NA");
            activity.country = prefs.getString("pays", "NA");

            String one3MonthsCode = String.valueOf(dataNode.a("backup_3mois").d());
            String alt3MonthsCode1 = String.valueOf(dataNode.a("backup_3mois_1").d());
            String alt3MonthsCode2 = String.valueOf(dataNode.a("backup_3mois_2").d());
            String oneYearCode = String.valueOf(dataNode.a("backup_1an").d());
            String alt1YearCode1 = String.valueOf(dataNode.a("backup_1an_1").d());
            String alt1YearCode2 = String.valueOf(dataNode.a("backup_1an_2").d());
            String unlimitedCode = String.valueOf(dataNode.a("backup_illimite").d());
            String one1MonthCode = String.valueOf(dataNode.a("licence_1mois").d());
            String one1MonthAltCode = String.valueOf(dataNode.a("licence_1mois_1").d());
            String customCode = String.valueOf(dataNode.a("custom_code/code").d());
            String customCodeJours =
                    String.valueOf(dataNode.a("custom_code/jours").d());
            String codeGiftDays = String.valueOf(dataNode.a("code_gift_days/code").d());
            String codeGiftDaysJours =
                    String.valueOf(dataNode.a("code_gift_days/jours").d());

            a_2 annuel = dataNode.a("ACTIVATION_CODE/annuel");
            a_2 trimestre = dataNode.a("ACTIVATION_CODE/trimestre");
            a_2 mensuel = dataNode.a("ACTIVATION_CODE/mensuel");
            a_2 custom = dataNode.a("ACTIVATION_CODE/custom");

            String code_entre = activity.codeField.getText().toString().trim();
            activity.statusText.setText("Vérification du code ..." + activity.activationCount);

            if (activity.activationCount < 1) {
                if (oneYearCode.equals(code_entre)) {
                    activity.busy = true;
                    activity.activate(366, "backup_1an", activity.y(R.string.licence_annuel), annualKey);
                } else if (alt1YearCode1.equals(code_entre)) {
                    activity.busy = true;
                    activity.activate(366, "backup_1an_1", activity.y(R.string.licence_annuel), annualKey);
                } else if (alt1YearCode2.equals(code_entre)) {
                    activity.busy = true;
                    activity.activate(366, "backup_1an_2", activity.y(R.string.licence_annuel), annualKey);
                } else if (one3MonthsCode.equals(code_entre)) {
                    activity.busy = true;
                    activity.activate(90, "backup_3mois", activity.y(R.string.trimestre), quarterKey);
                } else if (alt3MonthsCode1.equals(code_entre)) {
                    activity.busy = true;
                    activity.activate(90, "backup_3mois_1", activity.y(R.string.trimestre), quarterKey);
                } else if (alt3MonthsCode2.equals(code_entre)) {
                    activity.busy = true;
                    activity.activate(90, "backup_3mois_2", activity.y(R.string.trimestre), quarterKey);
                } else if (codeGiftDays.equals(code_entre)) {
                    activity.busy = true;
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(activity.startDate);
                    cal.add(Calendar.DAY_OF_MONTH, Integer.parseInt(codeGiftDaysJours));
                    String dateFin = activity.dateFormat.format(cal.getTime());

                    if (activity.prefs.getString("code_gift_days", "").equals("yes")) {
                        Toast.makeText(activity.m(),
                                "Vous avez déjà bénéficié d'un code d'activation gratuit",
                                Toast.LENGTH_LONG).show();
                    } else {
                        activity.prefs.edit().putString("periode_end", dateFin).apply();
                        activity.database = ComptableDbHelper.getInstance(activity.i());
                        activity.database.openWritableDatabase();
                        activity.database.updateTrialLicence(dateFin);
                        activity.prefs.edit().putString("MODE", "licence").apply();

                        activity.prefs.edit().putString("code_gift_days", "yes").apply();

                        int nombreBoutiques = activity.database.countBoutiques();

                        if (Integer.parseInt(customCodeJours) <= 90) {
                            activity.prefs.edit().putString("licence", activity.y(R.string.trimestre)).apply();
                            if (nombreBoutiques > 1) {
                                String selectedEntreprise = multi_boutique.selectedEntreprise;
                                activity.database.updateBoutiqueLicence(activity.y(R.string.trimestre));
                            }
                        } else {
                            activity.prefs.edit().putString("licence", activity.y(R.string.licence_annuel)).apply();
                            if (nombreBoutiques > 1) {
                                String selectedEntreprise = multi_boutique.selectedEntreprise;
                                activity.database.updateBoutiqueLicence(activity.y(R.string.licence_annuel));
                            }
                        }
                        activity.database.closeDatabase();

                        activity.dbRef.d("code_gift_days/code").f(annualKey);
                        Toast.makeText(activity.m(), R.string.active, Toast.LENGTH_LONG).show();
                        activity.activationCount++;
                        activity.showRestartDialog();

                        activity.progressBar.setVisibility(View.GONE);
                        activity.statusText.setVisibility(View.GONE);
                    }

                } else if (customCode.equals(code_entre)) {
                    activity.busy = true;
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(activity.startDate);
                    cal.add(Calendar.DAY_OF_MONTH, Integer.parseInt(customCodeJours));
                    String dateFin = activity.dateFormat.format(cal.getTime());
                    activity.prefs.edit().putString("periode_end", dateFin).apply();
                    activity.database = ComptableDbHelper.getInstance(activity.i());
                    activity.database.openWritableDatabase();
                    activity.database.updateTrialLicence(dateFin);
                    activity.prefs.edit().putString("MODE", "licence").apply();

                    int pv_max = activity.prefs.getInt("pv_max", 1);
                    activity.database.updateLicence("" + pv_max);

                    int nombreBoutiques = activity.database.countBoutiques();

                    if (Integer.parseInt(customCodeJours) <= 30) {
                        activity.prefs.edit().putString("licence", activity.y(R.string.mensuelle)).apply();
                        if (nombreBoutiques > 1) {
                            String selectedEntreprise = multi_boutique.selectedEntreprise;
                            activity.database.updateBoutiqueLicence(activity.y(R.string.mensuelle));
                        }

                    } else if (Integer.parseInt(customCodeJours) <= 90) {
                        activity.prefs.edit().putString("licence", activity.y(R.string.trimestre)).apply();
                        if (nombreBoutiques > 1) {
                            String selectedEntreprise = multi_boutique.selectedEntreprise;
                            activity.database.updateBoutiqueLicence(activity.y(R.string.trimestre));
                        }
                    } else {
                        activity.prefs.edit().putString("licence", activity.y(R.string.licence_annuel)).apply();
                        if (nombreBoutiques > 1) {
                            String selectedEntreprise = multi_boutique.selectedEntreprise;
                            activity.database.updateBoutiqueLicence(activity.y(R.string.licence_annuel));
                        }
                    }
                    activity.database.closeDatabase();
                    activity.new ReportTask(
                            " licence custom " + Integer.parseInt(customCodeJours) + "jours activée", "")
                            .execute();

                    activity.dbRef.d("custom_code/code").f(monthlyKey);

                    activity.dbRef.d("message").f("Activation " + activity.companyName
                            + " depuis le " + activity.country + "(" + city + ")");

                    ActivationDialog.saveActivationFor(activity, Integer.parseInt(customCodeJours));
                    Toast.makeText(activity.m(), R.string.active, Toast.LENGTH_LONG).show();
                    activity.activationCount++;

                    ApiClient.getInstance().getService().sendActivation(activity.dateFormat.format(activity.startDate),
                            activity.lastName, activity.firstName, activity.country, activity.city,
                            activity.enterpriseName, activity.sector, activity.email, activity.phone,
                            Integer.parseInt(customCodeJours), activity.amount, dateFin).C(new jb.d_2<String>() {
                        @Override
                        public void b(jb.b_2<String> call, y_2<String> response) {
                            String reponse = response.b;
                            activity.showRestartDialog();
                        }

                        @Override
                        public void a(jb.b_2<String> call, Throwable t) {
                        }
                    });

                    activity.progressBar.setVisibility(View.GONE);
                    activity.statusText.setVisibility(View.GONE);

                } else if (one1MonthCode.equals(code_entre)) {
                    activity.busy = true;
                    activity.activate(30, "licence_1mois", activity.y(R.string.mensuelle), monthlyKey);
                } else if (one1MonthAltCode.equals(code_entre)) {
                    activity.busy = true;
                    activity.activate(30, "licence_1mois_1", activity.y(R.string.mensuelle), monthlyKey);
                } else if (unlimitedCode.equals(code_entre)) {
                    activity.busy = true;
                    activity.prefs.edit().putString("licence", activity.y(R.string.illimite)).apply();
                    activity.prefs.edit().putString("periode_end", activity.y(R.string.illimite)).apply();
                    activity.database = ComptableDbHelper.getInstance(activity.i());
                    activity.database.openWritableDatabase();
                    activity.database.updateTrialLicence(activity.y(R.string.illimite));

                    int pv_max = activity.prefs.getInt("pv_max", 1);
                    activity.database.updateLicence("" + pv_max);

                    if (activity.database.countBoutiques() > 1) {
                        String selectedEntreprise = multi_boutique.selectedEntreprise;
                        activity.database.updateBoutiqueLicence(activity.y(R.string.illimite));
                    }

                    activity.database.closeDatabase();
                    activity.new ReportTask(" licence illimitée activé", "").execute();
                    activity.dbRef.d("backup_illimite").f(annualKey);

                    activity.dbRef.d("message").f("Activation " + activity.companyName
                            + " depuis le " + activity.country + "(" + city + ")");

                    ActivationDialog.saveActivationFor(activity, 9999);
                    activity.prefs.edit().putString("MODE", "licence").apply();
                    activity.activationCount++;

                    ApiClient.getInstance().getService().sendActivation(activity.dateFormat.format(activity.startDate),
                            activity.lastName, activity.firstName, activity.country, activity.city,
                            activity.enterpriseName, activity.sector, activity.email, activity.phone, 0,
                            activity.amount, "illimité").C(new jb.d_2<String>() {
                        @Override
                        public void b(jb.b_2<String> call, y_2<String> response) {
                            String reponse = response.b;

                            Toast.makeText(activity.m(), R.string.licence_illimit, Toast.LENGTH_LONG).show();
                            activity.showRestartDialog();
                        }

                        @Override
                        public void a(jb.b_2<String> call, Throwable t) {
                        }
                    });

                    activity.progressBar.setVisibility(View.GONE);
                    activity.statusText.setVisibility(View.GONE);
                }

                // Codes listed under ACTIVATION_CODE are checked in every case
                for (a_2 item : annuel.b()) {
                    try {
                        String key = String.valueOf(item.d());
                        String value = String.valueOf(item.c());

                        if (key.equals(code_entre)) {
                            activity.busy = true;
                            activity.activate(366, "ACTIVATION_CODE/annuel/" + value,
                                    activity.y(R.string.licence_annuel), annualKey);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                for (a_2 item : trimestre.b()) {
                    try {
                        String key = String.valueOf(item.d());
                        String value = String.valueOf(item.c());

                        if (key.equals(code_entre)) {
                            activity.busy = true;
                            activity.activate(90, "ACTIVATION_CODE/trimestre/" + value,
                                    activity.y(R.string.trimestre), quarterKey);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                for (a_2 item : mensuel.b()) {
                    try {
                        String key = String.valueOf(item.d());
                        String value = String.valueOf(item.c());

                        if (key.equals(code_entre)) {
                            activity.busy = true;
                            activity.activate(30, "ACTIVATION_CODE/mensuel/" + value,
                                    activity.y(R.string.mensuelle), monthlyKey);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String typeDeMode;
                for (a_2 item : custom.b()) {
                    try {
                        String key = String.valueOf(item.d());
                        String value = String.valueOf(item.c());

                        if (Integer.parseInt(customCodeJours) <= 30) {
                            typeDeMode = activity.y(R.string.mensuelle);
                        } else if (Integer.parseInt(customCodeJours) <= 90) {
                            typeDeMode = activity.y(R.string.trimestre);
                        } else {
                            typeDeMode = activity.y(R.string.licence_annuel);
                        }

                        if (key.equals(code_entre)) {
                            activity.busy = true;
                            activity.activate(Integer.parseInt(value), "ACTIVATION_CODE/custom/" + value,
                                    typeDeMode, annualKey);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (!activity.busy) {
                Toast.makeText(activity.m(), R.string.code_incorrect, Toast.LENGTH_LONG).show();
                activity.new ReportTask(" Code licence incorrect", "").execute();
            }

            activity.progressBar.setVisibility(View.GONE);
            activity.statusText.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
            activity.progressBar.setVisibility(View.GONE);
            activity.statusText.setText("erreur .... ");
        }
    }

    @Override
    public void b(s7.b_2 databaseError) {
    }
}
