package com.hg.android;

/**
 * String resource ids used by the library code.
 */
public final class R {

	private R(){}

	public final static class string {
		private string(){}
		
		public static final int T_AD_CONTINUE = 2131755059;
		public static final int T_AD_MESSAGE= 2131755060;
		public static final int T_AD_PURCHASE= 2131755061;
		public static final int T_AD_WARNING= 2131755062;
		public static final int T_APACHE_LICENSE= 2131755072;
		public static final int T_CROSS_PROMO_HEADER = 2131755281;
		public static final int T_CROSS_PROMO_LATER= 2131755282;
		public static final int T_CROSS_PROMO_NO= 2131755283;
		public static final int T_CROSS_PROMO_TEXT= 2131755284;
		public static final int T_CROSS_PROMO_YES= 2131755285;
		public static final int T_FB_LIKE_HEADER= 2131755297;
		public static final int T_FB_LIKE_TEXT= 2131755298;
		public static final int T_FLURRY_ANALYTICS_DISCLAIMER= 2131755316;
		public static final int T_GOOGLE_ANALYTICS_DISCLAIMER= 2131755321;
		public static final int T_GOOGLE_ANALYTICS_NO= 2131755322;
		public static final int T_GOOGLE_ANALYTICS_TEXT= 2131755323;
		public static final int T_GOOGLE_ANALYTICS_TITLE= 2131755324;
		public static final int T_GOOGLE_ANALYTICS_YES= 2131755325;
		public static final int T_INAPP_BUY= 2131755331;
		public static final int T_INAPP_BUY_SHORT= 2131755332;
		public static final int T_INAPP_OK= 2131755333;
		public static final int T_INAPP_PURCHASE_POPUP= 2131755334;
		public static final int T_INAPP_THANKS= 2131755335;
		public static final int T_INFO_LEGAL_NOTICE= 2131755345;
		public static final int T_INNAPP_REMOVE_ADS= 2131755351;
		public static final int T_INTERSTITIAL_COUNTDOWN= 2131755352;
		public static final int T_MORE_GAMES= 2131755501;
		public static final int T_MORE_GAMES_ASCII= 2131755502;
		public static final int T_PRIVACY_POLICY= 2131755634;
		public static final int T_RATING_HEADER= 2131755635;
		public static final int T_RATING_LATER= 2131755636;
		public static final int T_RATING_NO= 2131755637;
		public static final int T_RATING_TEXT= 2131755638;
		public static final int T_RATING_YES= 2131755639;
		public static final int T_REMOVE_ADS_NO= 2131755640;
		public static final int T_REMOVE_ADS_QUESTION= 2131755641;
		public static final int T_REMOVE_ADS_YES_FREE= 2131755642;
		public static final int T_REMOVE_ADS_YES_PAY= 2131755643;
		public static final int T_SPONSORPAY_DISCLAIMER= 2131755801;
	}
	
}
