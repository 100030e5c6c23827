package api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

// Licence server calls (form posts answered with plain text).
public interface ApiService {

    // Licence activated by code (ActivationDialog): who, where, for how many days, until when.
    @FormUrlEncoded
    @POST("licence/register_activation.php")
    Call<String> registerActivation(@Field("date") String date, @Field("nom") String nom, @Field("prenom") String prenom,
                                    @Field("pays") String pays, @Field("ville") String ville, @Field("entreprise") String entreprise,
                                    @Field("secteur") String secteur, @Field("email") String email, @Field("numero") String numero,
                                    @Field("jours") int jours, @Field("montant") String montant, @Field("fin") String fin);

    // Licence activated by a custom or gift code (ActivationCodeChecker).
    @FormUrlEncoded
    @POST("licence/send_activation.php")
    Call<String> sendActivation(@Field("date") String date, @Field("nom") String nom, @Field("prenom") String prenom,
                                @Field("pays") String pays, @Field("ville") String ville, @Field("entreprise") String entreprise,
                                @Field("secteur") String secteur, @Field("email") String email, @Field("numero") String numero,
                                @Field("jours") int jours, @Field("montant") String montant, @Field("fin") String fin);

    // Licence activated after a web payment (LicenceActivator).
    @FormUrlEncoded
    @POST("licence/register_licence.php")
    Call<String> registerLicence(@Field("date") String date, @Field("nom") String nom, @Field("prenom") String prenom,
                                 @Field("pays") String pays, @Field("ville") String ville, @Field("entreprise") String entreprise,
                                 @Field("secteur") String secteur, @Field("email") String email, @Field("numero") String numero,
                                 @Field("jours") int jours, @Field("montant") String montant, @Field("fin") String fin);

    // Licence purchase request (transfert): the request only, it grants nothing.
    @FormUrlEncoded
    @POST("licence/submit_licence_request.php")
    Call<String> submitLicenceRequest(@Field("nom_complet") String nomComplet, @Field("email") String email, @Field("nom") String nom,
                                      @Field("numero") String numero, @Field("plan") String plan, @Field("secteur") String secteur);
}
