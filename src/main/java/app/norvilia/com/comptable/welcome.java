/*
 * Decides which screen to open at launch, and otherwise shows a one-page intro. onCreate first
 * starts an asynchronous install-referrer lookup, then writes sales defaults and routes. An
 * install marked as initialised goes to the password, real-time webview, multi-shop or
 * access-control screen. A stored false IsFirstTimeLaunch flag goes to gerant_main. Otherwise the
 * slide pager is built, and either selecting a page or tapping next opens configuration.
 * updateDots and SlidePagerAdapter both read layouts, so layouts must be assigned before either is
 * used.
 */
package app.norvilia.com.comptable;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.norvilia.com.comptable.GERANT.gerant_main;
import app.norvilia.com.comptable.GERANT.multi_boutique;
import app.norvilia.com.comptable.LICENCE.paiement_webview;
import app.norvilia.com.comptable.SECURITE.starting_password;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import app.database.ComptableDbHelper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import app.prefs.AppPreferences;

public class welcome extends AppCompatActivity{
	public ViewPager view$page;
	public LinearLayout dots$;
	public SharedPreferences prefs;
	/**
	 * Static, so it outlives this activity instance. It stays empty until the referrer callback
	 * succeeds.
	 */
	public static String installReferrer="";
	public AppPreferences prefManager;
	public TextView[] dots;
	public int[] layouts;
	public Button nextButton;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		prefs=getApplicationContext().getSharedPreferences("app.norvilia.com.comptable",MODE_PRIVATE);
		final String init=prefs.getString("init","");
		final String mode=prefs.getString("mode","");
		try{
			// The referrer result arrives later through the callback, so the routing below does
			// not wait for it. The referrer may be saved after this activity has already finished.
			final InstallReferrerClient client= InstallReferrerClient.newBuilder(this).build();
			client.startConnection(new InstallReferrerStateListener(){
					@Override
					public void onInstallReferrerSetupFinished(int responseCode){
						// A response code of 0 is InstallReferrerResponse.OK. Any other code
						// leaves the referrer unset, and the connection is not ended here.
						if(responseCode==0){
							try{
								installReferrer=client.getInstallReferrer().getInstallReferrer();
								if(installReferrer!=null)
									prefs.edit().putString("parrain",installReferrer).apply();
								// close the referrer client connection
								client.endConnection();
							}catch(Exception be){be.printStackTrace();}
						}
					}

					@Override
					public void onInstallReferrerServiceDisconnected(){}
				});
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Credit sales are switched on at every launch, overwriting any earlier choice.
			sp.edit().putBoolean("vente_a_credit",true).apply();
			try{
				// The boolean stored under prix_mode selects which price-mode label string is
				// written back under that same key. Any exception here is printed and startup
				// continues.
				if(!sp.getBoolean("prix_mode",false))
					sp.edit().putString("prix_mode",getString(R.string.fixes_non_n_gociable)).apply();
				else
					sp.edit().putString("prix_mode",getString(R.string.prixdeventenegociable)).apply();
			}catch(Exception e){
				e.printStackTrace();
			}
			// An "init" value of "initialisé" marks completed setup. Exactly one next screen is
			// chosen, in this priority: the secure password flag, then the realtime mode, then the
			// shop count.
			if(init.equals("initialisé")){
				Intent i=null;
				if(sp.getBoolean("secure",false))
					i=new Intent(this,starting_password.class);
				else if(mode.equals("realtime")){
					i= new Intent(getBaseContext(),paiement_webview.class);
					i.putExtra("url","https://rt.desktop-app.example");
					i.putExtra("titre","Version realtime");
				}else{
					// More than one shop in the local database opens multi_boutique. Zero or one
					// opens control_access.
					ComptableDbHelper dbHelper=ComptableDbHelper.getInstance(getApplicationContext());
					dbHelper.openReadableDatabase();
					if(dbHelper.countBoutiques() >1)
						i=new Intent(this,multi_boutique.class);
					else
						i=new Intent(this,control_access.class);
				}
				startActivity(i);
				finish();
				return;
			}
			prefManager=new AppPreferences(this);
			// The default of true means a missing key shows the intro. Only an explicitly stored
			// false skips straight to gerant_main.
			if(!prefManager.preferences.getBoolean("IsFirstTimeLaunch",true)){
				prefManager.editor.putBoolean("IsFirstTimeLaunch",false);
				prefManager.editor.commit();
				startActivity(new Intent(this,gerant_main.class));
				finish();
				finish();
				return;
			}int Apilevel=Build.VERSION.SDK_INT;
			
			// On API 21 and above, content is laid out behind the status bar, which is made
			// transparent further down.
			if(Apilevel >=Build.VERSION_CODES.LOLLIPOP)
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
															   View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			setContentView(R.layout.activity_welcome);
			view$page=(ViewPager) findViewById(R.id.view_pager);
			dots$=(LinearLayout) findViewById(R.id.layoutDots);
			Button skipButton=(Button) findViewById(R.id.btn_skip);
			nextButton=(Button) findViewById(R.id.btn_next);
			getLayoutInflater();
			// A single slide is used. updateDots(0) must come after layouts is assigned because it
			// sizes the dots from it.
			layouts=new int[]{R.layout.slide1};updateDots(0);
			if(Apilevel >=Build.VERSION_CODES.LOLLIPOP){
				Window window=getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.TRANSPARENT);
			}SlidePagerAdapter sp0=new SlidePagerAdapter();
			view$page.setAdapter(sp0);
			view$page.addOnPageChangeListener(pageChangeListener);
			nextButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						startActivity(new Intent(getApplicationContext(),configuration.class));
						finish();
					}
				});
		}catch(Exception e){
			// Any exception during routing or setup is shown as a toast and the activity stays
			// open.
			e.printStackTrace();Toast.makeText(this,"erreur "+e,Toast.LENGTH_LONG).show();}
	}public ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener(){
		@Override
		public void onPageScrolled(int position, float position0ffset, int position0ffsetPixels){}

		@Override
		public void onPageScrollStateChanged(int position){}

		@Override
		public void onPageSelected(int position){updateDots(position);
			startActivity(new Intent(getApplicationContext(),configuration.class));
			finish();
		}
	};public void commercant(View v){
		// Click handler that goes to splash and closes this screen.
		startActivity(new Intent(this,splash.class));
		finish();
	}public final void updateDots(int currentPage){
		// The dots are rebuilt from scratch on each call, one per layout.
		dots=new TextView[layouts.length];
		int[] dotsActive=getResources().getIntArray(R.array.array_dot_active);
		int[] dotsInactive=getResources().getIntArray(R.array.array_dot_inactive);
		dots$.removeAllViews();
		for(int i=0;i < dots.length;i++){
			dots[i]=new TextView(this);
			dots[i].setText(Html.fromHtml("&#8226;"));
			dots[i].setTextSize(35);
			// Colours are indexed by currentPage, not by dot. For example, with currentPage 0
			// every dot first gets dotsInactive[0] and then dot 0 gets dotsActive[0]. Both arrays
			// need at least layouts.length entries.
			dots[i].setTextColor(dotsInactive[currentPage]);
			dots$.addView(dots[i]);
		}if(dots.length >0)
			dots[currentPage].setTextColor(dotsActive[currentPage]);
	}public class SlidePagerAdapter extends PagerAdapter{
		@Override
		public Object instantiateItem(ViewGroup container,int position){
			// Inflates layouts[position] without attaching it, adds it to the container itself,
			// and returns the view as the page key.
			LayoutInflater layoutInflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view=layoutInflater.inflate(layouts[position],container,false);
			container.addView(view);
			return view;
		}

		@Override
		public int getCount(){
			return layouts.length;
		}@Override
		public boolean isViewFromObject(View view,Object obj){
			// The page key is the view itself, so identity comparison is enough.
			return view == obj;
		}@Override
		public void destroyItem(ViewGroup container,int position,Object object){
			// Removes the view that instantiateItem added for this page.
			View view=(View) object;
			container.removeView(view);
		}
	}
}
