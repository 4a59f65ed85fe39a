/*
 * Hosts the libGDX game and implements GameTracker, through which the game sends integer codes
 * that drive banner and interstitial ads. onCreate sets up analytics, a fullscreen window and the
 * layout holding the game view, then, if a banner id is configured, starts a task that builds and
 * loads the banner AdView. trackScreen and trackEvent both post their code to a Handler whose
 * handleMessage shows or hides the banner container and starts or shows interstitials. The
 * stillLoading flag stops initInterstitial from starting a new load while one is pending.
 */
package evil.Neighbour.hellonei;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.melvevio.games.superplatformer.SuperPlatformer;
import com.melvevio.games.superplatformer.tracker.GameTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class SuperPlatformerAndroid extends AndroidApplication implements GameTracker {
	private Tracker tracker;
	private AdView adView;
	private RelativeLayout.LayoutParams adParams;
	private ViewGroup bannerView;
	/**
	 * True while an interstitial load is pending; it is cleared when loading fails or when an ad
	 * is shown.
	 */
	private boolean stillLoading;
	private InterstitialAd interstitial;
	private AdRequest interstitialRequest;
	private RelativeLayout mainLayout;
	/**
	 * Created with the activity, so messages are handled on the thread that created it, where
	 * views may be changed.
	 */
	private Handler handler = new HandlerExtension();
	private AdListener bannerListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			Gdx.app.log("SuperPlatformerAndroid", "banner loaded");
			RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			adViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			// The AdView is added to the container only once; later loads reuse the view that is
			// already attached.
			if (adView.getParent() == null)
				bannerView.addView(adView, adViewParams);

			super.onAdLoaded();
		}
	};
	
	/**
	 * Listener for interstitials; clearing stillLoading on failure lets the next code 3 start a
	 * new load.
	 */
	private AdListener adListener = new AdListener() {
		@Override
	    public void onAdFailedToLoad(int errorCode) {
	        Gdx.app.log("SuperPlatformerAndroid", "onAdFailedToLoad, code = " +errorCode);
	        stillLoading = false;
	    }
		
		@Override
		public void onAdLoaded() {
			Gdx.app.log("SuperPlatformerAndroid", "onAdLoaded");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Google Analytic Part
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

		analytics.setLocalDispatchPeriod(1800);
		tracker = analytics.newTracker("UA-00000000-0");
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);

		// requestWindowFeature must be called before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		mainLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.main,
				null);
		setContentView(mainLayout);

		
		View gameView = this.initializeForView(new SuperPlatformer(this));

		mainLayout.addView(gameView);

		adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Added after the game view, the banner container sits at top center and is drawn over the
		// game.
		adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// The container stays detached until showBanner attaches it, and the AdView is placed
		// inside it once loaded, so show and hide work before or after a banner arrives.
		bannerView = new LinearLayout(this);
		
		// With an empty banner id no AdView is created and adView stays null, which onDestroy
		// checks.
		if(!getString(R.string.admob_banner_id).equals(""))
			new AdmobBannerTask().execute();
	}

	private AdRequest getAdRequest() {
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		return adRequestBuilder.build();
	}
	
	/**
	 * The parent check makes repeated show calls harmless; hideBanner uses the same check in
	 * reverse.
	 */
	private void showBanner() {
		Gdx.app.log("SuperPlatformerAndroid", "show banner");
		
		if (bannerView.getParent() == null) {
			mainLayout.addView(bannerView, adParams);
		}
	}

	private void hideBanner() {
		Gdx.app.log("SuperPlatformerAndroid", "hide banner");
		
		if (bannerView.getParent() != null) {
			mainLayout.removeView(bannerView);
		}
		
	}
	
	private void showInterstitials() {
		if (interstitial != null) {
			Gdx.app.log("SuperPlatformerAndroid", "showInterstitials");
			
			if (interstitial.isLoaded()) {
				interstitial.show();
				// Clearing the flag after showing lets the next code 3 load a new interstitial.
				stillLoading = false;
			}else{
				Gdx.app.log("SuperPlatformerAndroid", "showInterstitials not loaded yet");
			}
		
		}
	}
	
	private void initInterstitial() {
		if (!stillLoading) {
			new AdmobInterstitialsTask().execute();
			stillLoading = true;
		}
	}
	
	@Override
	public void trackScreen(int resourceId) {
		Gdx.app.log("SuperPlatformerAndroid", "trackScreen, id="+resourceId);
		// Both tracking methods only forward the code, so calls made from the game's thread reach
		// the views through the handler.
		handler.sendEmptyMessage(resourceId);
	}

	@Override
	public void trackEvent(int resourceId) {
		Gdx.app.log("SuperPlatformerAndroid", "trackEvent, id="+resourceId);
		handler.sendEmptyMessage(resourceId);
	}
	
	@Override
	protected void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}
	
	private class AdmobBannerTask extends AsyncTask<Void, Void, AdView> {

		@Override
		protected AdView doInBackground(Void... params) {
			Gdx.app.log("SuperPlatformerAndroid", "inside asynctask , loadAdmobBanner");
			
			
			// Setup and loading of the view happen in onPostExecute, on the main thread.
			return new AdView(SuperPlatformerAndroid.this);
		}

		@Override
		protected void onPostExecute(AdView result) {
			adView = result;
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getString(R.string.admob_banner_id));

			// Marks the emulator as a test device, so ads loaded there are test ads.
			AdRequest ar = new AdRequest.Builder().addTestDevice(
					AdRequest.DEVICE_ID_EMULATOR).build();
			adView.setAdListener(bannerListener);
			adView.loadAd(ar);
		}
	}
	
	private class AdmobInterstitialsTask extends
			AsyncTask<Void, Void, AdRequest> {

		@Override
		protected AdRequest doInBackground(Void... params) {

			// With an empty interstitial id, null skips loading and stillLoading stays true, so
			// later code 3 messages start nothing.
			if (getString(R.string.admob_interstitials_id).equals("")){
				return null;
			}
				
			Gdx.app.log("SuperPlatformerAndroid", "initInterstitial");
			interstitial = new InterstitialAd(SuperPlatformerAndroid.this);
			interstitial.setAdUnitId(getString(R.string.admob_interstitials_id));

			interstitialRequest = getAdRequest();
			return interstitialRequest;
		}

		@Override
		protected void onPostExecute(AdRequest result) {
			if(result != null){
				interstitial.loadAd(result);
				interstitial.setAdListener(adListener);
			}
		}

	}
	
	private final class HandlerExtension extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// Codes 1 and 104 hide the banner; 101, 102 and 103 show it; 2 shows the banner and
			// any loaded interstitial; 3 hides the banner and starts an interstitial load; any
			// other code is ignored.
			if (msg.what == 1 )
				hideBanner();
			else if (msg.what == 2) {
				showBanner();
				showInterstitials();
			}else if (msg.what == 3 ){
				hideBanner();
				initInterstitial();
			}else if ( msg.what == 102 ){
				showBanner();
			}else if ( msg.what == 101){
				showBanner();
			}else if ( msg.what == 103){
				showBanner();
			}else if ( msg.what == 104){
				hideBanner();
			}

		}
	}

}
