/*
 * Shows the subscription plans with prices that scale with the number of sales points stored in
 * the local database, in dollars or FCFA depending on the language resource. Regular prices are
 * filled in at creation, and a Firebase listener can replace them with promotional ones whenever
 * the remote "promo" value reads "oui". Each plan handler passes the plan label and the displayed
 * amount to the transfert screen and closes this one. Pressing back asks why the user is not
 * subscribing, then posts that reason, with stock, cash, country and company figures, to a web
 * endpoint in the background. A shared Handler schedules the runnables that hide and show the
 * full-screen controls.
 */
package app.norvilia.com.comptable.LICENCE;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.norvilia.com.comptable.R;

import app.database.ComptableDbHelper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import validation.FieldValidator;

/**
 * Fields filled in onCreate, such as language, the counts, country and company, are read later by
 * the plan handlers and by SubscriptionLogTask.
 */
public class abonnement extends AppCompatActivity{
	public static final int DEFAULT_FLAGS =0;
	public View controlsView;
	public View fullscreenContent;
	public boolean controlsVisible;
	/**
	 * All delayed runnables go through this one Handler, so each can be cancelled with
	 * removeCallbacks before it is posted again.
	 */
	public final Handler handler = new Handler();
	public abonnement(){}
	public final Runnable hideSystemUiRunnable =
	    new Runnable(){
	        @SuppressLint("InlinedApi")
	        @Override
	        public void run(){
	            // Hides the status and navigation bars. The sticky immersive flag lets a swipe
	            // from the edge show them for a while, after which they hide again without leaving
	            // full screen.
	            fullscreenContent.setSystemUiVisibility(DEFAULT_FLAGS | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);}
	};
	public final Runnable showControlsRunnable=new Runnable(){
		@Override
		public void run(){
			ActionBar actionBar=getSupportActionBar();
			if(actionBar!=null){
				actionBar.show();}
			controlsView.setVisibility(View.VISIBLE);}
	};
	public final Runnable hideControlsRunnable=new Runnable(){
		@Override
		public void run(){
			hideControls();}
	};
	public final View.OnTouchListener touchListener=new View.OnTouchListener(){
		@Override
		public boolean onTouch(View view,MotionEvent motionEvent){
			// Every touch cancels the pending hide and restarts a 3000 ms countdown, so the
			// controls stay up while the user keeps touching. Returning false leaves the touch
			// unconsumed, so the button's own handling still runs.
			handler.removeCallbacks(hideControlsRunnable);
			handler.postDelayed(hideControlsRunnable, 3000);
			return false;
		}
	};
	@Override
	public void onPostCreate(Bundle savedInstanceState){
		super.onPostCreate(savedInstanceState);
		// Hides the controls 100 ms after creation finishes, so the screen settles into
		// full-screen mode.
		handler.removeCallbacks(hideControlsRunnable);
		handler.postDelayed(hideControlsRunnable, 100);
	}
	public final void hideControls(){
		ActionBar actionBar=getSupportActionBar();
		if(actionBar!=null){
			actionBar.hide();}
		controlsView.setVisibility(View.GONE);
		// With controlsVisible false, the next click on the content shows the controls again. A
		// pending show is cancelled so it cannot undo this hide, and the system bars are hidden
		// 300 ms later.
		controlsVisible=false;
 		handler.removeCallbacks(showControlsRunnable);
		handler.postDelayed(hideSystemUiRunnable, 300);
	}
	public TextView oneMonthPrice,threeMonthsPrice, oneYearPrice, unlimitedPrice,oneMonthUsdPrice,threeMonthsUsdPrice,oneYearUsdPrice,unlimitedUsdPrice, oneMonthMonthly, threeMonthsMonthly, oneYearMonthly, unlimitedMonthly,licenceCountView,titleView;
	public String language;
	public double cashBalance;
	/**
	 * pointCount is replaced in onCreate by the database count, raised to at least 1. stockCount
	 * and cashBalance are only reported in the reason log.
	 */
	public int stockCount,pointCount=0;
	public String motif="",comment="",country="",company="";
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.activity_abonnement);
			controlsVisible=true;
			controlsView= findViewById(R.id.fullscreen_content_controls);
			fullscreenContent= findViewById(R.id.fullscreen_content);
			oneMonthPrice=(TextView)findViewById(R.id.unmois);
			oneMonthUsdPrice=(TextView)findViewById(R.id.unmois1);
			oneMonthMonthly=(TextView)findViewById(R.id.unmois2);
			threeMonthsPrice=(TextView)findViewById(R.id.troismois);
			threeMonthsUsdPrice=(TextView)findViewById(R.id.troismois1);
			threeMonthsMonthly=(TextView)findViewById(R.id.troismois2);
			oneYearPrice=(TextView)findViewById(R.id.unan);
			oneYearUsdPrice=(TextView)findViewById(R.id.unan1);
			oneYearMonthly=(TextView)findViewById(R.id.unan2);
			unlimitedPrice=(TextView)findViewById(R.id.illimite);
			unlimitedUsdPrice=(TextView)findViewById(R.id.illimite1);
			unlimitedMonthly=(TextView)findViewById(R.id.illimite2);
			licenceCountView=(TextView)findViewById(R.id.entreprise_nbre);
			titleView=(TextView)findViewById(R.id.titre);
			Context context=getApplication();
			SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
			// Both preferences default to "none" when unset, and that text is sent as it is in the
			// reason log.
			country=preferences.getString("pays","none");
			company=preferences.getString("entreprise","none");
			ComptableDbHelper perDb=ComptableDbHelper.getInstance(getApplicationContext());
			perDb.openReadableDatabase();
			// The counts are read once, here. pointCount drives every price on the screen.
			stockCount=perDb.getProductNames().size();
			cashBalance=perDb.getCaisseBalance();
			pointCount=perDb.countBoutiques();
			// Zero sales points is treated as one, so every (pointCount-1) term drops out and each
			// plan shows its base price.
			if(pointCount==0){
				pointCount=1;}
			// Only "en" and "fr" set any price. With another value the price views keep their
			// layout text, and the plan handlers put no "montant" extra in the intent.
			language=getString(R.string.language);
			if(language.equals("en")){
				licenceCountView.setText("Licence "+pointCount+" business");
				// These views hold the higher list prices that are struck through further down.
				// Each price grows linearly with every extra point: with 3 points the English
				// month price is 2*2+2.55 = 6.55, and the French one is 1500+1000*2 = 3500 FCFA.
				oneMonthUsdPrice.setText("$ "+(2*(pointCount-1)+2.55)+"");
				threeMonthsUsdPrice.setText("$ "+(3*(pointCount-1)+6.75)+"");
				oneYearUsdPrice.setText("$ "+(18+(6*(pointCount-1))));
				unlimitedUsdPrice.setText("$ "+(68+(25*(pointCount-1))+""));
			}
			else if(language.equals("fr")){
				licenceCountView.setText("Licence "+pointCount+" points de vente");
				oneMonthUsdPrice.setText((1500+(1000*(pointCount-1))+" FCFA"));
				threeMonthsUsdPrice.setText((4000+(2000*(pointCount-1))+" FCFA"));
				oneYearUsdPrice.setText((10000+(4000*(pointCount-1))+" FCFA"));
				unlimitedUsdPrice.setText((35000+(15000*(pointCount-1))+" FCFA"));
			}
			if(language.equals("en")){
				licenceCountView.setText("Licence "+pointCount+" business");
				// The English selling prices are doubles appended with Java's default
				// double-to-string conversion, so they are not rounded to cents.
				oneMonthPrice.setText("$ "+((pointCount-1)*1.18+2.3)+"");
				threeMonthsPrice.setText("$ "+((pointCount-1)*1.6+5.95)+"");
				oneYearPrice.setText("$ "+((pointCount-1)*3.39+15)+"");
				unlimitedPrice.setText("$ "+(53+(17*(pointCount-1)))+"");
			}
			else if(language.equals("fr")){
				licenceCountView.setText("Licence "+pointCount+" points de vente");
				// With 3 points, the French one-month price is 1350+700*2 = 2750 FCFA.
				oneMonthPrice.setText(((1350+(700*(pointCount-1)))+" FCFA"));
				threeMonthsPrice.setText((((3500+(1500*(pointCount-1)))+" FCFA")));
				oneYearPrice.setText(((9000+(3000*(pointCount-1)))+" FCFA"));
				unlimitedPrice.setText((31000+(10000*(pointCount-1))+" FCFA"));
				// The monthly figures use integer division, so any remainder is dropped. With 3
				// points, three months cost 3500+1500*2 = 6500 FCFA and show 2166 FCFA per month.
				// These views are only set in French.
				threeMonthsMonthly.setText((((3500+(1500*(pointCount-1)))/3)+" FCFA par mois"));
				oneYearMonthly.setText((((9000+(3000*(pointCount-1)))/12)+" FCFA par mois"));
				oneMonthMonthly.setText(((1350+(700*(pointCount-1)))+" FCFA par mois"));
				unlimitedMonthly.setText((((9000+(3000*(pointCount-1)))/12)+" FCFA par mois"));
			}
			// The listener is attached to the database root. addValueEventListener delivers the
			// current snapshot and then a new one after every change until it is removed, so promo
			// prices can appear while the screen is open.
			DatabaseReference arriereReference=FirebaseDatabase.getInstance().getReference();
			// Applies the promotional prices when the remote "promo" value is "oui"
			ValueEventListener listenerArriere=new ValueEventListener(){
				@Override
				public void onDataChange(DataSnapshot dataSnapshot){
					try{
						// Any exception here is swallowed, for example a missing "promo" child
						// that makes getValue return null. In that case the prices already shown
						// stay as they are.
						if(dataSnapshot.child("promo").getValue().toString().equals("oui")){
							// The English promo values are the same as the regular ones set in
							// onCreate, so only the French amounts change. For example, one month
							// with 3 points becomes 900+400*2 = 1700 FCFA.
							if(language.equals("en")){
								licenceCountView.setText("Licence "+pointCount+" business");
								oneMonthPrice.setText("$ "+((pointCount-1)*1.18+2.3)+"");
								threeMonthsPrice.setText("$ "+((pointCount-1)*1.6+5.95)+"");
								oneYearPrice.setText("$ "+((pointCount-1)*3.39+15)+"");
								unlimitedPrice.setText("$ "+(53+(17*(pointCount-1)))+"");
							}
							else if(language.equals("fr")){
								licenceCountView.setText("Licence "+pointCount+" points de vente");
								oneMonthPrice.setText(((900+(400*(pointCount-1)))+" FCFA"));
								threeMonthsPrice.setText((((2500+(1000*(pointCount-1)))+" FCFA")));
								oneYearPrice.setText(((8400+(2500*(pointCount-1)))+" FCFA"));
								unlimitedPrice.setText((28000+(9000*(pointCount-1))+" FCFA"));
								threeMonthsMonthly.setText((((2500+(1000*(pointCount-1)))/3)+" FCFA par mois"));
								oneYearMonthly.setText((((8400+(2500*(pointCount-1)))/12)+" FCFA par mois"));
								oneMonthMonthly.setText(((900+(400*(pointCount-1)))+" FCFA par mois"));
								unlimitedMonthly.setText((((8400+(2500*(pointCount-1)))/12)+" FCFA par mois"));
							}
							titleView.setText("Profitez de nos offres exceptionnelles valablent seulement quelques jours");
						}
					}
					catch(Exception e){
						// ignored
					}
				}
				@Override
				public void onCancelled(DatabaseError databaseError){
				}
			};
			arriereReference.addValueEventListener(listenerArriere);
			// Strike through the regular prices
			oneMonthUsdPrice.setPaintFlags(oneMonthPrice.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
			oneYearUsdPrice.setPaintFlags(oneYearUsdPrice.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
			threeMonthsUsdPrice.setPaintFlags(threeMonthsUsdPrice.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
			unlimitedUsdPrice.setPaintFlags(threeMonthsUsdPrice.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
			// The database is only needed for the counts read above, so it is closed once they are
			// taken.
			perDb.close();
			fullscreenContent.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// A click toggles the controls. When they are shown, it hides them. Otherwise
					// it restores the layout flags, cancels any pending system-UI hide and shows
					// the controls 300 ms later.
					if(controlsVisible){
						hideControls();}else{
						fullscreenContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
						controlsVisible = true;
						handler.removeCallbacks(hideSystemUiRunnable);
						handler.postDelayed(showControlsRunnable, 300);
					}
				}
			});
			findViewById(R.id.dummy_button).setOnTouchListener(touchListener);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	public void illimite(View view){
		// Each plan handler sends its label under "plan" and the displayed price under "montant".
		// English strips the "$ " prefix, leaving only the number. French keeps the suffix, for
		// example "31000 FCFA" for one point. The handler then calls finish, which takes this
		// screen off the back stack.
		Intent p=new Intent(getBaseContext(),transfert.class);
		p.putExtra("plan","ILLIMITE");
		if(language.equals("en")){
			String price=unlimitedPrice.getText().toString().replace("$ ","");
			p.putExtra("montant",price);
		}
		else if(language.equals("fr")){
			String price=unlimitedPrice.getText().toString();
			p.putExtra("montant",price);
		}
		startActivity(p);
		finish();
	}
	@Override
	public void onBackPressed(){
		// The dialog offers three reasons. Only "later" logs at once; the other two collect a
		// comment first.
		final Dialog dialog=new Dialog(this);
		dialog.setContentView(R.layout.dialog_abonnement_hold_client);
		Button laterButton=(Button)dialog.findViewById(R.id.later);
		Button notSuitableButton=(Button)dialog.findViewById(R.id.convient_pas);
		Button notInterestedButton=(Button)dialog.findViewById(R.id.pas_interrest);
		laterButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				motif="J'achete plus tard";
				// "Later" sends the comment field as it currently stands, which is empty unless an
				// earlier comment dialog set it.
				new SubscriptionLogTask(motif,comment).execute(new String[0]);
				dialog.dismiss();
				// Hands the back press to the activity's back dispatcher, so normal back
				// navigation goes ahead after the reason is logged.
				getOnBackPressedDispatcher().onBackPressed();}
		});
		notSuitableButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				motif="Me convient pas";
				showCommentDialog();
				dialog.dismiss();}
		});
		notInterestedButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				motif="Pas interressé";
				showCommentDialog();
				dialog.dismiss();}
		});
		dialog.show();}
	/**
	 * As an inner class, the task reads the activity's stockCount, cashBalance, country and
	 * company when it runs. motif and comment are copied at construction, so later changes to the
	 * activity's fields do not alter a log that is already queued.
	 */
	public class SubscriptionLogTask extends AsyncTask{
		public final String motif;
		public final String comment;
		public SubscriptionLogTask(String motifParam,String commentParam){
			this.motif = motifParam;
			this.comment = commentParam;}
		@Override
		public void onPreExecute(){
		}
		@Override
		public Object doInBackground(Object[] strings){
			try{
				URL url=new URL("https://subscriptions.example/logs_abonnements.php");
				HttpURLConnection connection=(HttpURLConnection)url.openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setDoInput(true);
				OutputStream outputStream=connection.getOutputStream();
				BufferedWriter writer=new BufferedWriter(new java.io.OutputStreamWriter(outputStream,"UTF-8"));
				// The body is form-encoded: key=value pairs joined by "&", each encoded as UTF-8.
				// String.valueOf turns a null comment into the text "null".
				String data = URLEncoder.encode("motif", "UTF-8") + "=" + URLEncoder.encode(this.motif, "UTF-8") + "&" +
						URLEncoder.encode("stock", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(stockCount), "UTF-8") + "&" +
						URLEncoder.encode("caisse", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(cashBalance), "UTF-8") + "&" +
						URLEncoder.encode("commentaire", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(this.comment), "UTF-8") + "&" +
						URLEncoder.encode("pays", "UTF-8") + "=" + URLEncoder.encode(country, "UTF-8") + "&" +
						URLEncoder.encode("entreprise", "UTF-8") + "=" + URLEncoder.encode(company, "UTF-8");
				writer.write(data);
				writer.flush();
				writer.close();
				outputStream.close();
				// getInputStream throws an IOException for an HTTP error status, which ends in the
				// catch blocks below.
				InputStream inputStream=connection.getInputStream();
				// The reply is decoded as ISO-8859-1, and its lines are joined without separators
				// before being returned.
				BufferedReader reader=new BufferedReader(new java.io.InputStreamReader(inputStream,"iso-8859-1"));
				String response="";
				String d;
				while((d=reader.readLine())!=null){
					response+=d;
				}
				reader.close();
				inputStream.close();
				connection.disconnect();
				return response;}
			catch(MalformedURLException e){
				// Failures only print a stack trace, and null is returned, so the user sees
				// nothing either way.
				e.printStackTrace();}
			catch(IOException e){
				e.printStackTrace();}
			return null;}

		@Override
		public void onPostExecute(Object result) {
			String response = (String) result;
		}
	}

	public void trois_mois(View view){
		Intent q=new Intent(getBaseContext(),transfert.class);
		q.putExtra("plan","3 MOIS");
		if(language.equals("en")){
			String price=threeMonthsPrice.getText().toString().replace("$ ","");
			q.putExtra("montant",price);
		}
		else if(language.equals("fr")){
			String price=threeMonthsPrice.getText().toString();
			q.putExtra("montant",price);
		}
		startActivity(q);
		finish();}
	public void un_an(View view){
		Intent p=new Intent(getBaseContext(),transfert.class);
		p.putExtra("plan","1 AN");
		if(language.equals("en")){
			String price=oneYearPrice.getText().toString().replace("$ ","");
			p.putExtra("montant",price);
		}
		else if(language.equals("fr")){
			String price=oneYearPrice.getText().toString();
			p.putExtra("montant",price);
		}
		startActivity(p);
		finish();
	}
	public void un_mois(View view){
		Intent p=new Intent(getBaseContext(),transfert.class);
		p.putExtra("plan","1 MOIS");
		if(language.equals("en")){
			String price=oneMonthPrice.getText().toString().replace("$ ","");
			p.putExtra("montant",price);
		}
		else if(language.equals("fr")){
			String price=oneMonthPrice.getText().toString();
			p.putExtra("montant",price);
		}
		startActivity(p);
		finish();
	}
	public void showCommentDialog(){
		final Dialog dialog=new Dialog(this);
		dialog.setContentView(R.layout.dialog_abonnement_commentaire);
		Button commentButton=(Button)dialog.findViewById(R.id.commentaire);
		EditText commentText=(EditText)dialog.findViewById(R.id.comment_text);
		commentButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// An empty field, as judged by the validator, sends an empty comment. The log then
				// goes out with the motif chosen in the back dialog, and the screen is left the
				// same way as with the "later" button.
				if(!FieldValidator.isEmpty(commentText)){
					comment=commentText.getText().toString();}else{
					comment="";}
				new SubscriptionLogTask(motif,comment).execute(new String[0]);
				dialog.dismiss();
				getOnBackPressedDispatcher().onBackPressed();}
		});
		dialog.show();}}
