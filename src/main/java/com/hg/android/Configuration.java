/*
 * Loads a property-list asset into one static dictionary and answers lookups against it from any
 * code. init must run before any getter returns data; until then, and after purge, every getter
 * returns null. Project-wide strings come from the nested "project.configuration" dictionary. Each
 * feature's settings live in a top-level dictionary keyed by one of the FEATURE_ constants and are
 * read through getFeature or getFeatureConfigString.
 */
package com.hg.android;

import android.content.Context;

import com.hg.android.CoreTypes.NSDictionary;

/**
 * Simplified access to the config.plist that contains all project specific configurations. It is accesed statically from anywhere.
 */
public class Configuration {
	
	/**
	 * Top-level keys that name per-feature dictionaries in the loaded configuration; pass them to
	 * getFeature or getFeatureConfigString.
	 */
	public static final String FEATURE_GOOGLE_PLAY_SERVICES			= "google.play.services";
	public static final String FEATURE_OPENFEINT					= "openfeint";
	public static final String FEATURE_TWITTER						= "twitter";
	public static final String FEATURE_YOUTUBE						= "youtube";
	public static final String FEATURE_FACEBOOK						= "facebook";
	public static final String FEATURE_SUPERSONIC					= "supersonic";
	public static final String FEATURE_SPONSOR_PAY					= "sponsorpay";
	public static final String FEATURE_PHOTO_SHARING				= "photo.sharing";
	public static final String FEATURE_VIBRATION_DISABLED			= "vibration.disabled";
	public static final String FEATURE_INTERSTITIAL_MANAGER			= "interstitial.manager";
	public static final String FEATURE_OFFERWALL_MANAGER			= "offerwall.manager";
	public static final String FEATURE_KEEPSCREENON_DISABLED		= "keepscreenon.disabled";
	public static final String FEATURE_MOREGAMES_IMMERSIVE_MODE		= "moregames.immersive.mode";
	public static final String FEATURE_MOREGAMES_POPUP				= "moregames.popup";
	public static final String FEATURE_PRIVACY_POLICY				= "privacy.policy";
    public static final String FEATURE_REMOVEADS_POPUP              = "removeads";
    public static final String FEATURE_TEASER                       = "teaser";
    public static final String FEATURE_INGAME_INTERSTITIALS         = "interstitials.ingame";
    public static final String FEATURE_RATEME_POPUP                 = "rateme";
    public static final String FEATURE_FLURRY_ANALYTICS             = "flurry.analytics";
    public static final String FEATURE_GOOGLE_ANALYTICS             = "google.analytics";
    public static final String FEATURE_SOCIAL_BUTTONS               = "social.buttons";
    public static final String FEATURE_INAPP_PURCHASE               = "inapp.purchase";
    
	/**
	 * Root dictionary shared by all static methods; null before init and after purge.
	 */
	private static NSDictionary config;
	
	public static void init(Context context){
		// Reloads the whole asset on every call, replacing any earlier dictionary.
		config = NSDictionary.dictionaryWithAsset(context, "config.plist");
	}
	
	public static void purge(){
		config = null;
	}
	
	public static String getConfigString(String key){
		// The lookup goes root, then the "project.configuration" sub-dictionary, then key; a null
		// root or a null sub-dictionary yields null.
		if(config == null) return null;
		NSDictionary projectConfig = (NSDictionary)config.objectForKey(NSDictionary.class, "project.configuration");
		return projectConfig == null ? null : projectConfig.getStringValue(key);
	}
	
	public static NSDictionary getConfigutation(){
        return config;
	}
	
	public static NSDictionary getFeature(String feature){
		if(getConfigutation() == null)
			return null;
		if(feature == null)
			return null;

		// Reads the feature's dictionary straight from the root, not from the project
		// configuration section.
		return (NSDictionary) getConfigutation().objectForKey(NSDictionary.class, feature);
	}
	
	public static String getFeatureConfigString(String feature, String key){
		// Returns null when either the configuration or the feature dictionary is absent, so
		// callers need only one null check.
		NSDictionary featureConfig = getFeature(feature);
		return featureConfig == null ? null : featureConfig.getStringValue(key);
	}
}
