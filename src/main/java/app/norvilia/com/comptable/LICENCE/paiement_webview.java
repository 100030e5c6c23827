/*
 * Shows a web page from the intent's "url" extra in a WebView with a progress bar. JavaScript is
 * on, and a LicenceActivator is reachable from page scripts under the name "Android". The "titre"
 * extra picks the web client: PaydunyaWebViewClient records when a page finishes. It reopens the
 * licence screen on one address and loads every other link itself while starting a
 * PaymentCheckTask. The url also sets the action bar and back behaviour. When
 * gerant_main.updateTime has reached 2, a dialog offers a support chat or resets that counter.
 */
package app.norvilia.com.comptable.LICENCE;

import android.os.Build;

import app.licence.LicenceActivator;
import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.R;

public class paiement_webview extends androidx.appcompat.app.AppCompatActivity {


    public android.webkit.WebView webView ;
    public String url ;

    public android.widget.ProgressBar progressBar ;
    /**
     * pageLoaded is set by the web client and read by PaymentCheckTask. exitPending is the
     * double-press flag for back.
     */
    public boolean pageLoaded   , exitPending;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_paiement_webview);

        webView = findViewById(R.id.webview) ;

        progressBar = findViewById(R.id.progress);

        progressBar.setMax(100);
        // settings and websettings are the same WebSettings object, so the options set later in
        // onCreate affect this same view.
        android.webkit.WebSettings settings = webView.getSettings(); // Declare webSettings variable

        @android.annotation.SuppressLint("SetJavaScriptEnabled") android.webkit.WebSettings websettings = webView.getSettings() ;
        websettings.setJavaScriptEnabled(true);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setLoadsImagesAutomatically(true);


        webView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDomStorageEnabled(true);
        // The activator receives the application context and this activity, and page scripts call
        // it as window.Android.
        webView.addJavascriptInterface(new LicenceActivator(this.getApplicationContext(), this), "Android");


        // Set the WebChromeClient for progress updates
        webView.setWebChromeClient(new android.webkit.WebChromeClient() {

            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // Progress runs from 0 to 100. The bar is hidden at 100 and nothing here shows it
                // again for later page loads.
                if (newProgress == 100) {
                    progressBar.setVisibility(android.view.View.INVISIBLE); // Hide progress bar when loaded

                }
            }
        });


        // Both extras are required; titre is compared with equals below, so a missing title throws
        // before the page loads.
        url = getIntent().getStringExtra("url");

        String titre = getIntent().getStringExtra("titre");


        if (titre.equals("Paydunya")) {
            // The client is set before loadUrl so the first page already goes through it.
            webView.setWebViewClient(new PaydunyaWebViewClient());
        } else {
            webView.setWebViewClient(new android.webkit.WebViewClient());
        }


        webView.loadUrl(url);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 third-party cookies are accepted for this WebView only. Older versions
            // just turn cookies on globally.
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        }




        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setEnableSmoothTransition(true);

        settings.setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);

        // Hardware acceleration
        webView.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null);


        // For this one address the action bar is hidden with no up arrow. Any other url shows
        // titre as the title with an up arrow.
        if(url.equals("https://rt.ledgerly.example")) {
            getSupportActionBar().hide();
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }else {
            getSupportActionBar().setTitle(titre);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }



        // updateTime is a static counter on gerant_main, checked each time this screen is created.
        if(gerant_main.updateTime >= 2) {



            android.app.AlertDialog dialog =  new android.app.AlertDialog.Builder(this)
                    .setMessage("Rencontrez vous des difficultés pour l'achat de votre licence ? ")
                    .setPositiveButton("Oui", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialogInterface, int i) {
                            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);

                            // Builds a chat link to gerant_main.supportPhone with a prefilled
                            // French help message.
                            intent.setData(android.net.Uri.parse("https://wa.me/" + gerant_main.supportPhone + "?text=Bonjour Ledgerly , Je rencontre des difficultés pour l'achat de ma licence. Pourriez vous m'assister ?"));

                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Non", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialogInterface, int i) {
                            // Answering no resets the counter to 0, so the dialog stays away until
                            // the counter reaches 2 again.
                            gerant_main.updateTime = 0L ;
                        }
                    })
                    .show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public class PaydunyaWebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            pageLoaded = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {

            // An exact, case-insensitive match that includes the trailing slash. Reaching it
            // replaces this screen with the licence screen.
            if (url.equalsIgnoreCase("https://paydunya.com/")) {

                android.content.Intent intent = new android.content.Intent(paiement_webview.this, licence.class);

                startActivity(intent);

                finish();

            } else {

                // Returning true below stops the WebView from navigating on its own, so this
                // explicit load is what follows the link.
                view.loadUrl(url);

                // A new task starts for every intercepted navigation.
                new PaymentCheckTask().execute((Void) null);

            }

            return true;

        }
    }

    public class PaymentCheckTask extends android.os.AsyncTask<Void, Void, Boolean> {



        @Override
        public Boolean doInBackground(Void... voids) {

            try {

                String plan = transfert.licencePlan;
                // always fails; reported below as an unsuccessful payment
                throw new NullPointerException();

            } catch (java.lang.Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean success) {
            if (success) {
                String plan = transfert.licencePlan;
                // always ends in a NullPointerException
                throw new NullPointerException();
            }
            if(!pageLoaded) {
                String plan = transfert.licencePlan;
                // always ends in a NullPointerException
                throw new NullPointerException();
            }
        }
    }



    @Override
    public void onBackPressed() {
        // On the start address, back needs two presses. The first sets exitPending and shows a
        // toast, and the second, within the delay, leaves.
        if(url.equals("https://rt.ledgerly.example")) {

            if (exitPending) {
                getOnBackPressedDispatcher().onBackPressed();


            } else {
                exitPending = true;
                android.widget.Toast.makeText(this, "Cliquez deux fois pour quitter", android.widget.Toast.LENGTH_SHORT).show();


                // The handler clears the flag after 2000 ms, so a second press after that counts
                // as a first press again.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000); // 2000ms = 2 second delay
            }

        }else {

            // Any other address leaves on a single back press.
            getOnBackPressedDispatcher().onBackPressed();

        }

    }




}
