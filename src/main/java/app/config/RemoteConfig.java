/*
 * Holds tunable timings and ad weights as static fields, plus per-instance typefaces and localized
 * strings. The constructor picks the fonts, loads the strings, applies the plist from
 * Configuration.getConfigutation() through applyConfig, and then posts a fetch to the UI thread.
 * On a background thread, the fetcher first overlays values saved in preferences, then applies
 * each downloaded plist with the same applyConfig. Back on the UI thread, it writes all values to
 * preferences and asks the main group to init ads and virtual currency. Because the fields are
 * static, each later step overwrites the earlier ones.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.cloudsandsheep.MainGroup;

import java.io.BufferedInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Set;

/**
 * This class acts as a central place for all settings that might need to be changed remotely.
 */
public class RemoteConfig
{
	/*
	 * The following values contain the defaults for the respective settings
	 */
	
	/** Refresh time for interstitials (in seconds) */
	public static int interstitialRefresh = 15 * 60;
	/** Pause (in seconds) before the Facebook question is shown again */
	public static int facebookQuestionPause = 30;
	/** Start delay (in seconds) for rewarded videos */
	public static int rewardedVideoStart = 60;
	/** Time in seconds, after which a rewarded video may be shown */
	public static int rewardedVideoTimer = 10 * 60;
	
	// interstitial ad provider weights
	/** Weight for AdMob interstitials */
	public static int admobWeight = 2;
	/** Weight for SponsorPay interstitials */
	public static int sponsorpayWeight = 0;
	/** Weight for Chartboost interstitials */
	public static int chartboostWeight = 3;
	/** Weight for AdColony interstitials */
	public static int adcolonyWeight = 5;
	
	// offerwall weights
	public static int offerwallSponsorpayWeight = 1;
	public static int offerwallSupersonicWeight = 1;
	
	/** Address of the remote settings plist; the system property of this name replaces it. */
	public static final String CONFIG_URL_PROPERTY = "cloudsandsheep.config.url";
	/**
	 * Used only when the system property named by CONFIG_URL_PROPERTY is unset.
	 */
	private static final String CONFIG_URL = "http://config.example/cloudsandsheep/android/config.plist";

	/** Localized labels */
	public String[] labels;
	/** Localized descriptions */
	public String[] descriptions;
	
	/**
	 * There are only two distinct faces, title and body. The constructor assigns every other
	 * typeface and font field as a copy of one of these two.
	 */
	public Typeface titleTypeface;
	public Typeface bodyTypeface;
	public Typeface buttonTypeface;
	public Typeface headerTypeface;
	public Typeface labelTypeface;
	public Typeface captionTypeface;
	public Typeface hudTypeface;
	public Typeface smallTypeface;
	/** The same faces under the names the scenes, notifications and shop read. */
	public Typeface textFont, titleFont, headlineFont, labelFont, captionFont, itemTitleFont, itemTextFont, defaultFont, regular;
	
	public RemoteConfig(MainGroup activity)
	{
		// init typefaces
		if(activity.isHighResolution() && !"tr".equals(Locale.getDefault().getLanguage()))
		{
			// Asset fonts are used only on high resolution and when the default locale language is
			// not "tr". Otherwise the platform default faces below are used.
			titleTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/komika.ttf");
			bodyTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/suplexmentary_comic_nc.ttf");
		}
		else
		{
			titleTypeface = Typeface.DEFAULT;
			bodyTypeface = Typeface.DEFAULT_BOLD;
		}
		// From here on, every field is an alias. headlineFont, labelFont and captionFont copy
		// headerTypeface, labelTypeface and captionTypeface, so those three must be assigned
		// first.
		buttonTypeface = bodyTypeface;
		headerTypeface = titleTypeface;
		labelTypeface = titleTypeface;
		captionTypeface = bodyTypeface;
		hudTypeface = titleTypeface;
		smallTypeface = titleTypeface;
		textFont = bodyTypeface;
		titleFont = titleTypeface;
		headlineFont = headerTypeface;
		labelFont = labelTypeface;
		captionFont = captionTypeface;
		itemTitleFont = titleTypeface;
		itemTextFont = bodyTypeface;
		defaultFont = bodyTypeface;
		regular = bodyTypeface;
		
		// init localized strings
		loadStrings();
		
		// Applied before the fetch is scheduled, so these values are in effect until the
		// background task overwrites them.
		applyConfig(Configuration.getConfigutation());
		fetchRemoteConfig(activity);
	}
	
	private void loadStrings()
	{
		// Both arrays hold 50 entries read from consecutive resource ids. Entry i reads its base
		// id plus i, so i = 0 reads the base itself and i = 49 reads the id 49 past it.
		labels = new String[ 50 ];
		descriptions = new String[ 50 ];
		// both string groups are stored under consecutive resource ids
		for(int i = 0; i < 50; i++)
		{
			labels[i] = ResHandler.getString(2131755553 + i);
			descriptions[i] = ResHandler.getString(2131755503 + i);
		}
	}
	
	private void fetchRemoteConfig(final MainGroup activity)
	{
		// AsyncTask.execute must be called on the UI thread, so the task is created and started
		// inside a posted Runnable.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				try {
					// A system property with this name overrides the built-in address. A malformed
					// address is caught below, and the current values stay as they are.
					URL u = new URL(System.getProperty(CONFIG_URL_PROPERTY, CONFIG_URL));
					ConfigFetcher fetch = new ConfigFetcher();
					fetch.setActivity(activity);
					fetch.execute(u);
				} catch(MalformedURLException ex) {
					// we'll just use the hard coded values here
				}
			}
		});
	}
	
	public void applyConfig(NSDictionary plist)
	{
        // -1 marks a value absent from the plist. The keys are looked up in three
        // sub-dictionaries: rewarded.video, interstitial.manager and facebook.
        int refresh = -1;
        int pause = -1;
        int videoStart = -1;
        int videoTimer = -1;
        NSDictionary subdict;
        if(plist.hasKey("rewarded.video"))
        {
        	subdict = (NSDictionary)plist.objectForKey("rewarded.video");
        	if(subdict.hasKey("rewarded.video.start"))
        		videoStart = subdict.getIntValue("rewarded.video.start");
        	if(subdict.hasKey("rewarded.video.timer"))
        		videoTimer = subdict.getIntValue("rewarded.video.timer");
        }
        if(plist.hasKey("interstitial.manager"))
        {
        	subdict = (NSDictionary)plist.objectForKey("interstitial.manager");
        	if(subdict.hasKey("interstitial.refresh"))
        		refresh = subdict.getIntValue("interstitial.refresh");
        }
        if(plist.hasKey("facebook"))
        {
        	subdict = (NSDictionary)plist.objectForKey("facebook");
        	if(subdict.hasKey("question.pause"))
        		pause = subdict.getIntValue("question.pause");
        }
        // The refresh is always written. A plist without a positive interstitial.refresh sets it
        // to -1; for example, a refresh of 0 or a missing key both give -1.
        if(refresh > 0)
        	interstitialRefresh = refresh;
        else
        	interstitialRefresh = -1;
        if(pause > 0)
        	facebookQuestionPause = pause;
        // Zero is accepted for the video start and timer, while the pause needs a positive number.
        // A rewarded.video.timer of 0 makes RewardedInterstitial.canShowRewarded return false.
        if(videoStart >= 0) 
        	rewardedVideoStart = videoStart;
        if(videoTimer >= 0) 
        	rewardedVideoTimer = videoTimer;
        // The interstitial weights come from the same interstitial.manager dictionary that also
        // holds the refresh.
        applyInterstitialWeights(plist);
        applyOfferwallWeights(plist);
	}
	
    public void applyInterstitialWeights(NSDictionary plist) {
        if(plist == null) return;
        Object mgrObj = plist.objectForKey("interstitial.manager");
        
        // A missing key, or a value that is not a dictionary, leaves all four weights unchanged.
        // Keys match case-insensitively. A NumberFormatException for one key is ignored without
        // stopping the loop, so the other weights still apply.
        if(mgrObj instanceof NSDictionary) {
            NSDictionary imDict = (NSDictionary)mgrObj;
            Set<String> keys = imDict.getKeys();
            for(String key : keys) {
                try
                {
                    if("admob".equalsIgnoreCase(key)) admobWeight = imDict.getIntValue(key);
                    else if("sponsorpay".equalsIgnoreCase(key)) sponsorpayWeight = imDict.getIntValue(key);
                    else if("chartboost".equalsIgnoreCase(key)) chartboostWeight = imDict.getIntValue(key);
                    else if("adcolony".equalsIgnoreCase(key)) adcolonyWeight = imDict.getIntValue(key);
                }
                catch(NumberFormatException e) { }
            }
        }
    }
    
    public void applyOfferwallWeights(NSDictionary plist) {
        if(plist == null) return;
        Object mgrObj = plist.objectForKey("offerwall");
        
        // Same pattern as applyInterstitialWeights, but only the two full weight key names under
        // offerwall are recognized; any other key is ignored.
        if(mgrObj instanceof NSDictionary) {
            NSDictionary imDict = (NSDictionary)mgrObj;
            Set<String> keys = imDict.getKeys();
            for(String key : keys) {
                try
                {
                    if("Offerwall.SponsorpayOfferwall.weight".equalsIgnoreCase(key)) offerwallSponsorpayWeight = imDict.getIntValue(key);
                    else if("Offerwall.SupersonicOfferwall.weight".equalsIgnoreCase(key)) offerwallSupersonicWeight = imDict.getIntValue(key);
                }
                catch(NumberFormatException e) { }
            }
        }
    }
    
	/**
	 * Runs loadPreferences and the downloads off the UI thread and savePreferences on it.
	 * setActivity must be called before execute, because both preference methods use activity.
	 */
	private class ConfigFetcher extends AsyncTask<URL, Void, Void>
	{
		private MainGroup activity;
		
		/**
		 * Loads persistent values
		 */
		private void loadPreferences()
		{
            SharedPreferences prefs = activity.getSharedPreferences("EXTRA_VALUES", Context.MODE_PRIVATE);
            // Each stored value is read with the current static as its default, so a key that was
            // never saved keeps the value applyConfig set.
            interstitialRefresh = prefs.getInt("InterstitialRefresh", interstitialRefresh);
            facebookQuestionPause = prefs.getInt("FacebookQuestionPause", facebookQuestionPause);
            rewardedVideoStart = prefs.getInt("RewardedVideoStart", rewardedVideoStart);
            rewardedVideoTimer = prefs.getInt("RewardedVideoTimer", rewardedVideoTimer);
            admobWeight = prefs.getInt("InterstitialWAM", admobWeight);
            sponsorpayWeight = prefs.getInt("InterstitialWSP", sponsorpayWeight);
            chartboostWeight = prefs.getInt("InterstitialWCB", chartboostWeight);
            adcolonyWeight = prefs.getInt("InterstitialWAC", adcolonyWeight);
            offerwallSponsorpayWeight = prefs.getInt("OfferwallWSP", offerwallSponsorpayWeight);
            offerwallSupersonicWeight = prefs.getInt("OfferwallWSS", offerwallSupersonicWeight);
		}
		
		/**
		 * Saves changed values
		 */
		private void savePreferences()
		{
            SharedPreferences.Editor editor = activity.getSharedPreferences("EXTRA_VALUES", Context.MODE_PRIVATE).edit();
            editor.putInt("InterstitialRefresh", interstitialRefresh);
            editor.putInt("FacebookQuestionPause", facebookQuestionPause);
            editor.putInt("RewardedVideoStart", rewardedVideoStart);
            editor.putInt("RewardedVideoTimer", rewardedVideoTimer);
            editor.putInt("InterstitialWAM", admobWeight);
            editor.putInt("InterstitialWSP", sponsorpayWeight);
            editor.putInt("InterstitialWCB", chartboostWeight);
            editor.putInt("InterstitialWAC", adcolonyWeight);
            editor.putInt("OfferwallWSP", offerwallSponsorpayWeight);
            editor.putInt("OfferwallWSS", offerwallSupersonicWeight);
            // commit stores the values before the init calls run, and those calls come only after
            // the remote values have been applied.
            editor.commit();
            MainGroup.getMainGroup().initAdsIfEnabled();
            MainGroup.getMainGroup().initVirtualCurrency();
		}
		
		@Override
		protected Void doInBackground(URL... params) {
			// Saved values are loaded before any download. A successful fetch therefore replaces
			// them, and a failed one leaves the saved values in force.
			loadPreferences();
			
			for (int i = 0; i < params.length; i++)
			{
				// Each URL is handled on its own. An exception from opening, parsing or applying
				// one is swallowed, and the loop moves on to the next.
				try
				{
					URL url = params[i];
					BufferedInputStream stream = new BufferedInputStream(url.openStream());
					NSDictionary rootDict = NSDictionary.dictionaryWithInputStream(activity, stream);
					stream.close();
					applyConfig(rootDict);
				}
				catch (Exception e)
				{
					// we simply don't care about any kind of error here
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// Runs even when every fetch failed, so the current values are written back and the
			// init calls happen either way.
			savePreferences();
		}
		
		void setActivity(MainGroup activity)
		{
			this.activity = activity;
		}
	}
}
