/*
 * Displays the desktop-version guide as a swipeable pager of slide layouts, with a row of dot
 * indicators below it. onCreate fills layouts with a single slide and draws the dots from that
 * array. It then makes the status bar transparent on Lollipop and later, and binds
 * SlidePagerAdapter, whose page count and inflated views come from the same array.
 */
package app.norvilia.com.comptable.ASSISTANT;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.pager.PageAdapter;
import app.norvilia.com.comptable.R;

import androidx.appcompat.app.AppCompatActivity;

public class install_pc extends AppCompatActivity {

    public ViewPager viewPager;
    public LinearLayout dotsLayout;
    public TextView[] dots;
    /**
     * Slide layout ids; both the dot count and the adapter's page count read this array, so it
     * must be filled before addBottomDots and setAdapter.
     */
    public int[] layouts;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_pc);


        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);

        Button btnSkip = (Button) findViewById(R.id.btn_skip);
        Button btnNext = (Button) findViewById(R.id.btn_next);

        // Layouts des slides
        layouts = new int[]{
                R.layout.slide_pc1,
        };

        // Ajout des mini points en bas
        addBottomDots(0);

        // changement du statusbar coloor lorsqu'il est lancé
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        SlidePagerAdapter myPagerAdapter = new SlidePagerAdapter();
        viewPager.setAdapter(myPagerAdapter);

        getSupportActionBar().setTitle(R.string.Version_pc);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /*
      Ajout dynamique de minis points (dots)
     */
    private void addBottomDots(int currentPage) {
        // One dot per slide; the row is cleared first, so repeated calls do not stack extra dots.
        dots = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // Rendered from HTML so the entity shows as a single glyph, enlarged to text size 35.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            // Only the first colour of each resource array is used.
            dots[i].setTextColor(colorsInactive[0]);
            dotsLayout.addView(dots[i]);
        }

        // Highlights dot 0; the length check avoids an index error when layouts is empty.
        if (dots.length > 0)
            dots[0].setTextColor(colorsActive[0]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id= item.getItemId();
        switch (id)
        {
            // The up arrow closes the guide.
            case  android.R.id.home :
                finish();
                break;


            default :
                break;
        }

        return super.onOptionsItemSelected(item);
    }



    public class SlidePagerAdapter extends PageAdapter {

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflates the slide with attachToRoot false, adds it to the container explicitly, and
            // returns the view itself as the page key.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(layouts[position], container, false);
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {

            // The identity check works because instantiateItem returns the view itself as the key.
            return view == o;
        }
    }



}
