/*
 * Builds a single Retrofit client for the licence API with only the scalars converter, so calls
 * carry plain strings. getInstance creates the client on first use and reads the base URL property
 * at that moment, so a later change of the property does not affect the instance already made.
 * getService creates the service proxy once per client.
 */
package api;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

// Retrofit holder of the licence server API. Base URL: system property "comptable.api.url"
// (set by the local stand-in), otherwise the licence server.
public class ApiClient {

    public static final String DEFAULT_BASE_URL = "https://ledger-app.example/";

    public static ApiClient instance;
    public final Retrofit retrofit;
    private ApiService service;

    public ApiClient() {
        String baseUrl = System.getProperty("comptable.api.url", DEFAULT_BASE_URL);
        // Retrofit rejects a base URL whose path does not end in '/'.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public ApiService getService() {
        if (service == null) {
            service = retrofit.create(ApiService.class);
        }
        return service;
    }
}
