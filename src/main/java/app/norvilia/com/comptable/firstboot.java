/*
 * Runs the onboarding shown on first launch: a ViewPager of slide layouts with dot indicators and
 * next/skip buttons. Once the IsFirstTimeLaunch flag is false, onCreate calls completeSetup
 * straight away and finishes without showing slides. completeSetup clears the flag and seeds
 * finances with zeros. It also stores a 7-day trial end in prefs and the database and shows the
 * licence registration dialog. restore sends the user to the backup restore screen when
 * "authentification" is "yes", otherwise to the login screen.
 */
package app.norvilia.com.comptable;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.norvilia.com.comptable.BACKUP.sdcard.sqlite_back_restore;
import app.norvilia.com.comptable.AUTHENTIFICATION.connexion;

import app.database.ComptableDbHelper;

import licence.LicenceRegistrationTask;

import app.prefs.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class firstboot extends AppCompatActivity {
    public ViewPager pager;
    public LinearLayout dotsLayout;
    public TextView[] dots;
    public int[] slideLayouts;
    public Button skipButton, nextButton;
    public AppPreferences prefsHelper;
    public static final int defaultPage = 0;
    public SharedPreferences prefs;
    public ComptableDbHelper db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefsHelper = new AppPreferences(this);
        // The flag defaults to true, so a fresh install shows the slides.
        if (!prefsHelper.preferences.getBoolean("IsFirstTimeLaunch", true)) {
            completeSetup();
            finish();
            return;

        }
        //make notification bar transparent

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_firstboot);
        pager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);


        // layouts of all welcome sliders
        slideLayouts = new int[]{
                R.layout.slide11
                };

        // adding bottom dots
        updateDots(defaultPage);
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            SlidePagerAdapter myadapter = new SlidePagerAdapter();
            pager.setAdapter(myadapter);
            pager.addOnPageChangeListener(pageChangeListener);

            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With one slide, the first tap gives slideNbr 1, which is not below length 1,
                    // so completeSetup runs.
                    int slideNbr = pager.getCurrentItem() + 1;
                    if (slideNbr < slideLayouts.length) {
                        pager.setCurrentItem(slideNbr);
                    } else {
                        completeSetup();
                    }
                }
            });


    }

    /**
     * Button handler. The shared preferences are loaded here because prefs is set nowhere else
     * before completeSetup.
     */
    public void restore(View view){
        Context context = getApplicationContext();
        prefs = context.getSharedPreferences(
                "app.norvilia.com.comptable", Context.MODE_PRIVATE);

        String defaultValue = "";
        String  isAuthorized = prefs.getString("authentification", defaultValue);


        Intent open_test;
        if(isAuthorized.equals("yes")) {
             open_test = new Intent(getBaseContext(), sqlite_back_restore.class);
        }
        else {
             open_test = new Intent(getBaseContext(), connexion.class);
             // The login screen is given section "boot_restore" as an extra.
             open_test.putExtra("section", "boot_restore");

        }

         startActivity(open_test);

        finish();
    }

    //  viewpager change listener
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            // changing the dot color
            updateDots(position);
            // On the last page the button reads "start" and skip is hidden.
            if (position == slideLayouts.length - 1) {
                
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Rebuilds every dot on each call. Both color arrays are indexed by currentPage, so they need
     * at least as many entries as there are slides; with one slide, index 0 is used.
     */
    public final void updateDots(int currentPage) {
        dots = new TextView[slideLayouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        // removing the previous dot
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // The guard avoids indexing an empty array when there are no slides.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);

    }

    // marks the first launch as done, starts the trial period and shows the licence dialog
    public final void completeSetup() {
        prefsHelper.editor.putBoolean("IsFirstTimeLaunch", false);
        // commit() writes synchronously, so the flag is saved before the database setup that
        // follows.
        prefsHelper.editor.commit();
        Context context = getApplicationContext();
        prefs = context.getSharedPreferences(
                "app.norvilia.com.comptable", Context.MODE_PRIVATE);
        db = ComptableDbHelper.getInstance(getApplication());
        db.openWritableDatabase();

        long tresor = 0, beneficef = 0;
        db.insertFinances(tresor, beneficef);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date d = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // The trial ends 7 days from now. It is written as dd-MM-yyyy, the format control_access
        // parses.
        c.add(Calendar.DATE,  7);  // number of days to add
        String date_trial  = sdf.format(c.getTime());
        prefs.edit().putString("licence", getString(R.string.periode_essai)).apply();
        prefs.edit().putString("periode_end", date_trial).apply();

        db.insertTrialLicence(date_trial);
        db.database.close();

        FragmentManager fragmentManager = getSupportFragmentManager();
        new LicenceRegistrationTask().show(fragmentManager, "");
    }


    /**
     * Each page view is inflated from slideLayouts and added to the container. isViewFromObject
     * compares by identity because instantiateItem returns the view itself.
     */
    public class SlidePagerAdapter extends PagerAdapter {

        public SlidePagerAdapter() {
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);

            View view = layoutInflater.inflate(slideLayouts[position], container, false);

            container.addView(view);

            return view;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
