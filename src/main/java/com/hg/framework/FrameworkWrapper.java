/*
 * Exposes Android platform services to the native game layer as static calls: dialogs, toasts, URL
 * opening, HTTP GETs, permissions, local notifications, sharing, device queries and a stored GDPR
 * consent level. Results go back to native code through NativeMessageHandler.fireNativeCallback
 * using the caller's callbackObject/callbackMethod pair, usually after the work has been posted to
 * the UI thread of the activity that getActivity returns. Shared state lives in static fields and
 * in the "frameworkData" preferences: the consent cache (0 means not yet loaded), pending
 * permission callbacks keyed by request code, cached package and version names, and the news
 * last-viewed time and version. startup seeds the news keys and, on API 26+, creates the
 * notification channel that scheduleNotification posts to.
 */
package com.hg.framework;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.util.Utils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.hg.android.cocos2dx.Application;
import com.hg.framework.core.R;
import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.InterstitialManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FrameworkWrapper {

	/**
	 * Runs on the caller's thread, unlike setKeepScreenOn, so it must be called from the UI thread
	 * like any view change.
	 */
	public static void addView(View view) {
		Application.getApplicationInstance().getLayout().addView(view);
	}
	
	/**
	 * Posts to the UI thread, requests the news URL with "&itemCount" appended, and reports [news,
	 * updates] as decimal strings. A non-200 status, a missing body or a body of 255 bytes or more
	 * reports ["0", "0"].
	 */
	public static void checkNewsItems(final int callbackObject, final int callbackMethod, final String platform, final String url) {
		Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				final String newsPageUrl = getNewsPageUrl(url, platform) + "&itemCount";
				// fetchUrlAsync invokes this from its worker thread, so parsing and the native
				// callback run off the UI thread.
				HttpRequestCallback requestCallback = new HttpRequestCallback() {
					@Override
					public void onRequestFinished(int statusCode, byte[] data) {
						int news = 0;
						int updates = 0;
						
						if(statusCode == 200) {
							if(data != null && data.length < 255) {
								String jsonString = new String(data);
								// The count must be a quoted decimal string, and DOTALL lets ".*"
								// span line breaks. For example, {"news":"3","updates":"1"} gives
								// news 3. An unquoted value such as "news":3 does not match and
								// leaves 0.
								Pattern pattern = Pattern.compile(".*\"news\"\\s*:\\s*\"(\\d+)\".*", Pattern.DOTALL);
								Matcher matcher = pattern.matcher(jsonString);
								try {
									if(matcher.matches() == true && matcher.groupCount() > 0) {
										news = Integer.parseInt(matcher.group(1));
									}
								} catch (Exception e) {
									logError("Failed to extract news items from http response: " + e.getMessage());
									news = 0;
								}
								matcher = Pattern.compile(".*\"updates\"\\s*:\\s*\"(\\d+)\".*", Pattern.DOTALL).matcher(jsonString);
								try {
									if(matcher.matches() == true && matcher.groupCount() > 0) {
										updates = Integer.parseInt(matcher.group(1));
									}
								} catch (Exception e) {
									logError("Failed to extract update items from http response: " + e.getMessage());
									updates = 0;
									news = 0;
								}
							}
						}
						NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "", new String[] {
								""+news, ""+updates});
					}
				};
				fetchUrlAsync(requestCallback, newsPageUrl);
			}
		});
	}
	
	//
	// PERMISSIONS
	//
	
	static public class PermissionData implements IPermissionCallback {
		private int callbackObject;
		private int callbackMethod;
		private String explanation;

		/**
		 * Turns a permission result into a native callback: [permission, "1"] when granted and
		 * [permission, "0"] when denied. explanation is the text of the rationale dialog in
		 * onRequestPermissionsResult; null or empty skips that dialog.
		 */
		public PermissionData(int callbackObject, int callbackMethod, String explanation) {
			this.callbackObject = callbackObject;
			this.callbackMethod = callbackMethod;
			this.explanation = explanation;
		}

		@Override
		public void OnPermissionDenied(String permission) {
			NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "", new String[] {
					permission, ""+0});
		}

		@Override
		public void OnPermissionGranted(String permission) {
			NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "", new String[] {
					permission, ""+1});
		}

		@Override
		public String getExplanation() {
			return explanation;
		}
	}
	
	/**
	 * Holds pending requests keyed by the request code passed to
	 * ActivityCompat.requestPermissions. onRequestPermissionsResult removes an entry once it
	 * handles it.
	 */
	private static SparseArray<IPermissionCallback> permissionCallbacks = new SparseArray<IPermissionCallback>();
	/**
	 * The counter only grows, so each request gets a new code starting at 1 and the codes rise,
	 * which is the case SparseArray.append handles fastest.
	 */
	private static int permissionRequestCounter = 0;

	/**
	 * Returns false when no activity exists yet, so this case looks the same as a denial.
	 */
	public static boolean checkPermission(String permission) {
		Activity activity = getActivity();
		if(activity == null) {
			return false;
		}
		
		int permSt = ContextCompat.checkSelfPermission(activity, permission);
		return (permSt == PackageManager.PERMISSION_GRANTED);
	}
	
	/**
	 * Uses the Material builder from API 21 and the plain AppCompat builder below that; both are
	 * AlertDialog.Builder, so callers use one API.
	 */
	public static AlertDialog.Builder createAlertDialogBuilder(Activity activity) {
		AlertDialog.Builder bld;
		
		if(Build.VERSION.SDK_INT < 21) {
			bld = new AlertDialog.Builder(activity);
		} else {
			bld = new MaterialAlertDialogBuilder(activity);
		}
		
		return bld;
	}

	/**
	 * Shows a consent dialog whose only button is the negative one; it reports the checkbox state
	 * as "1" or "0". alreadyGiven sets the box's starting state. When adsActive is false the
	 * button is enabled only while the box is checked; when it is true the button is always
	 * enabled.
	 */
	public static void displayGDPRDialog(final int callbackObject, final int callbackMethod, final boolean alreadyGiven, final boolean adsActive) {
		final Activity activity = FrameworkWrapper.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View info = activity.getLayoutInflater().inflate(R.layout.a, null);

				AlertDialog.Builder builder = createAlertDialogBuilder(activity);

				builder.setView(info);

				Button agbButton = (Button) info.findViewById(R.id.h);
				Button privacyButton = (Button) info.findViewById(R.id.j);
				final CheckBox checkBox = (CheckBox) info.findViewById(R.id.d);

				builder.setNegativeButton(R.string.k, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean current_setting = checkBox.isChecked();
						NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "", new String[] {
								(current_setting ? "1" : "0")});
					}
				});

				final AlertDialog alert = builder.create();

				agbButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openURL("http://play.publisher.example/privacy/agb.html");
					}
				});

				privacyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Passes the package name and the getCurrentLocale string, such as
						// "de_AT", as query parameters.
						openURL("http://play.publisher.example/privacy/?app=" + FrameworkWrapper.getPackageName() + "&lng=" + FrameworkWrapper.getCurrentLocale().toString());
					}
				});

				checkBox.setChecked(alreadyGiven);

				// With cancelling disabled and no positive button, the negative button is the only
				// way to close the dialog.
				alert.setCancelable(false);
				alert.setCanceledOnTouchOutside(false);
				
				alert.show();

				// getButton returns the button only after show(), which is why this comes after
				// it.
				if(adsActive == false) {
					alert.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(checkBox.isChecked());
					
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton button, boolean isChecked) {
							alert.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(isChecked);
						}
					});
				}
				
				if(adsActive == true) {
					alert.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
				}
			}
		});
	}

	/**
	 * A callbackObject of 0 makes the dialog fire-and-forget: the buttons still close it, but
	 * nothing reaches native code. The positive button sends "1" and the negative sends "0".
	 * Cancelling with back sends "0" when a negative button exists and "1" when it does not, so a
	 * one-button dialog treats cancel as acknowledgement.
	 */
	public static void displaySystemDialog(
			final int callbackObject,
			final int callbackMethod,
			final String title,
			final String message,
			final String positiveLabel,
			final String negativeLabel) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(Application.getInstance());

				builder.setTitle(title);
				builder.setMessage(message);

				builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(callbackObject == 0) {
							return;
						}
						NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "", new String[] { "1" });
					}
				});

				// A null negativeLabel gives a dialog with one button.
				if(negativeLabel != null) {
					builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(callbackObject == 0) {
								return;
							}
							NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "", new String[] { "0" });
						}
					});
				}

				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						String cancelResult = (negativeLabel == null) ? "1" : "0";
						if(callbackObject == 0) {
							return;
						}
						NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "", new String[] { cancelResult });
					}
				});

				builder.create();
				builder.show();
			}
		});
	}

	/**
	 * A duration of 0 maps to a short toast and 1 to a long one.
	 */
	public static void displayToast(final String message, final int duration) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int platformDuration = Toast.LENGTH_LONG;

				switch(duration) {
				case 0:
					platformDuration = Toast.LENGTH_SHORT;
					break;
				case 1:
					platformDuration = Toast.LENGTH_LONG;
					break;
				default:
				    platformDuration = (duration > 2000) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
					break;
				}

				Toast.makeText(FrameworkWrapper.getActivity(), message, platformDuration).show();
			}
		});
	}

	/**
	 * Cached consent level. 0 means not yet read from preferences, 1 means the first toggle is
	 * off, 2 means the first is on and the second off, and 3 means both are on. consentFromToggles
	 * defines this mapping.
	 */
	private static int gdprConsent = 0;
	/**
	 * Set before the dialog is posted and cleared on dismiss, so calls made while a dialog is
	 * pending or open are ignored.
	 */
	private static boolean gdprDialogShowing = false;
	/**
	 * When true, the triplet dialog hides the first toggle, forces it on and cannot be cancelled.
	 */
	private static boolean adsRequired = false;
	/**
	 * Together with adsRequired, selects one of four header strings in the triplet dialog.
	 */
	private static boolean hasRewarded = false;
	/**
	 * When true, getGDPRConsent returns 3 without reading preferences or prompting.
	 */
	private static boolean oldConsentHandling = false;
	/**
	 * When false, setGDPRConsent notifies the ad managers only when consent drops.
	 */
	private static boolean initOnConsent = true;

	public static void displayTripletGDPRDialog() {
		displayTripletGDPRDialog(null);
	}
	
	/**
	 * A null activity falls back to getActivity. The guard below turns overlapping calls into
	 * no-ops.
	 */
	public static void displayTripletGDPRDialog(Activity activity) {
		if(gdprDialogShowing == true) {
			return;
		}
		gdprDialogShowing = true;
		
		final Activity dialogActivity = (activity != null) ? activity : FrameworkWrapper.getActivity();
		
		dialogActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View info = dialogActivity.getLayoutInflater().inflate(R.layout.b, null);

				// Light text on a dark grey background with mid-grey buttons; each colour is
				// applied view by view below.
				int colorWhite = Color.rgb(250, 250, 250);
				int colorBG = Color.rgb(64, 64, 64);
				int colorButton = Color.rgb(96, 96, 96);

				info.setBackgroundColor(colorBG);
				
				AlertDialog.Builder builder = createAlertDialogBuilder(dialogActivity);

				builder.setView(info);

				final TextView headLabel = (TextView)info.findViewById(R.id.g);
				headLabel.setTextColor(colorWhite);
				// The header text comes from the 2x2 combination of adsRequired and hasRewarded.
				headLabel.setText(adsRequired ? (hasRewarded ? R.string.j : R.string.h) : (hasRewarded ? R.string.i : R.string.g));

				Button agbButton = (Button)info.findViewById(R.id.h);
				agbButton.setTextColor(colorWhite);
				agbButton.setBackgroundColor(colorButton);
				Button privacyButton = (Button)info.findViewById(R.id.j);
				privacyButton.setTextColor(colorWhite);
				privacyButton.setBackgroundColor(colorButton);
				final Button okButton = (Button)info.findViewById(R.id.c);
				okButton.setTextColor(colorWhite);
				okButton.setBackgroundColor(colorButton);
				final String okString = dialogActivity.getString(R.string.e);
				okButton.setText(okString);
				final String exitString = dialogActivity.getString(R.string.f);
				final TextView updateLabel = (TextView)info.findViewById(R.id.f);
				updateLabel.setTextColor(colorWhite);
				// The update label starts hidden; the listeners below show it only for the
				// specific level changes they handle.
				updateLabel.setEnabled(false);
				updateLabel.setVisibility(View.INVISIBLE);
				final CheckBox checkBox1 = (CheckBox)info.findViewById(R.id.b);
				checkBox1.setTextColor(colorWhite);
				final CheckBox checkBox2 = (CheckBox)info.findViewById(R.id.e);
				checkBox2.setTextColor(colorWhite); 

				// The starting toggles mirror the stored level. 3 checks both; 2 checks only the
				// first; 1 (also what is reported when nothing is stored) clears both and disables
				// the second, since the second only counts while the first is on.
				if(getGDPRConsent() >= 3) {
					checkBox1.setChecked(true);
					checkBox2.setChecked(true);
					checkBox2.setEnabled(true);
				} else {
					if(getGDPRConsent() < 2) {
						checkBox1.setChecked(false);
						checkBox2.setChecked(false);
						checkBox2.setEnabled(false);
					} else {
						checkBox1.setChecked(true);
						checkBox2.setChecked(false);
						checkBox2.setEnabled(true);
					}
				}

				final AlertDialog dialog = builder.create();

				agbButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openURL("http://play.publisher.example/privacy/agb.html");
					}
				});

				privacyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openURL("http://play.publisher.example/privacy/?app=" + FrameworkWrapper.getPackageName() + "&lng=" + FrameworkWrapper.getCurrentLocale().toString());
					}
				});

				// With ads required, the first toggle is forced on and hidden, and cancelling is
				// disabled, so the OK button is the only way out.
				if(adsRequired) {
					checkBox1.setEnabled(false);
					checkBox1.setChecked(true);
					checkBox1.setVisibility(View.GONE);
					checkBox2.setEnabled(true);
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
				}

				// The listeners are attached only after all starting states are set, so the
				// setChecked calls during setup trigger none of this logic.
				CompoundButton.OnCheckedChangeListener listener;
				checkBox1.setOnCheckedChangeListener(listener = new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button, boolean isChecked) {
						// Turning the first toggle off also clears and disables the second, so
						// level 3 can't be reached without the first. While adsRequired is set,
						// hgAssert throws if this branch is reached.
						if(isChecked == false) {
							hgAssert(adsRequired == false, "Opting out of ads is forbidden and should be impossible in this app!");
							checkBox2.setChecked(false);
							checkBox2.setEnabled(false);
						} else {
							checkBox2.setEnabled(true);
						}
						// A level below the stored one shows the update label and switches OK to
						// the exit text, because confirming it ends the app. For example, stored 3
						// with the first toggle turned off gives 1 < 3.
						if(consentFromToggles(checkBox1.isChecked(), checkBox2.isChecked()) < getGDPRConsent()) {
							updateLabel.setEnabled(true);
							updateLabel.setVisibility(View.VISIBLE);
							okButton.setText(exitString);
						} else {
							updateLabel.setEnabled(false);
							updateLabel.setVisibility(View.INVISIBLE);
							okButton.setText(okString);
						}
					}
				});

				checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button, boolean isChecked) {
						if(consentFromToggles(checkBox1.isChecked(), checkBox2.isChecked()) < getGDPRConsent()) {
							updateLabel.setEnabled(true);
							updateLabel.setVisibility(View.VISIBLE);
							okButton.setText(exitString);
						} else {
							// Raising the level from 2 to 3 shows the label but keeps the normal
							// OK text, since this change does not end the app.
							if(consentFromToggles(checkBox1.isChecked(), checkBox2.isChecked()) == 3
									&& getGDPRConsent() == 2) {
								updateLabel.setEnabled(true);
								updateLabel.setVisibility(View.VISIBLE);
							} else {
								updateLabel.setEnabled(false);
								updateLabel.setVisibility(View.INVISIBLE);
							}
							okButton.setText(okString);
						}
					}
				});

				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The new level is saved before any exit. Stored 2 with both toggles on
						// gives 3, which is saved and the dialog closes. Stored 3 with the second
						// toggle off gives 2, which is saved, and then the task and the process
						// end.
						int newConsent = consentFromToggles(checkBox1.isChecked(), checkBox2.isChecked());
						boolean needToExit = newConsent < getGDPRConsent();
						setGDPRConsent(newConsent);
						if(needToExit == true) {
							getActivity().finishAffinity();
							Utils.exit(0);
						}
						dialog.dismiss();
					}
				});

				// Clearing the flag on dismiss, rather than in the OK handler, also covers a
				// cancel when adsRequired is false.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						gdprDialogShowing = false;
					}
				});
				
				dialog.show();
			}
		});
	}

	/**
	 * timestamp is milliseconds since the epoch; it is formatted as a short date only, using the
	 * default locale and time zone.
	 */
	public static String formatTimestampToLocalizedDate(long timestamp) {
		java.text.DateFormat formatter = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);
		return formatter.format(new Date(timestamp));
	}
	
	/**
	 * Takes the same input and gives a long date plus a short time.
	 */
	public static String formatTimestampToLocalizedDateLong(long timestamp) {
		java.text.DateFormat formatter = java.text.DateFormat.getDateTimeInstance(
				java.text.DateFormat.LONG, java.text.DateFormat.SHORT);
		return formatter.format(new Date(timestamp));
	}
	
	/**
	 * The first toggle off gives 1 whatever the second is; first on gives 2; both on gives 3.
	 */
	private static int consentFromToggles(boolean toggle0, boolean toggle1) {
		int newConsent = 2;
		if(toggle0 == false) {
			newConsent = 1;
		} else {
			if(toggle1 == true) {
				newConsent = 3;
			}
		}
		return newConsent;
	}

	/**
	 * Only checkPermission checks this result for null; other methods use it directly.
	 */
	public static Activity getActivity() {
		return Application.getInstance();
	}

	public static boolean getAdsRequired() {
		return adsRequired;
	}

	public static AssetManager getAssetManager() {
		return getActivity().getAssets();
	}

	/**
	 * A missing key returns defVal. A present value goes through Boolean.parseBoolean, which gives
	 * true only for "true" in any letter case and false for anything else, never defVal.
	 */
	public static boolean getBooleanProperty(String key, HashMap<String, String> properties, boolean defVal) {
		String val = getStringProperty(key, properties, null);
		if(val == null) {
			return defVal;
		}

		boolean bVal = defVal;
		try {
			bVal = Boolean.parseBoolean(val);
		} catch(NumberFormatException e) {

		}

		return bVal;
	}

	/**
	 * Builds "language_COUNTRY" and maps the legacy codes Java can report for Indonesian, Yiddish
	 * and Hebrew to their current forms. For example, language "iw" with country "IL" gives
	 * "he_IL". With no country, the result ends in "_", such as "en_".
	 */
	public static String getCurrentLocale() {
		Locale loc = Locale.getDefault();
		String currentLang = loc.getLanguage();
		if("in".equals(currentLang)) {
			// Convert legacy Indonesian code
			currentLang = "id";
		} else if("ji".equals(currentLang)) {
			// Convert legacy Yiddish code
			currentLang = "yi";
		} else if("iw".equals(currentLang)) {
			// Convert legacy Hebrew code
			currentLang = "he";
		}
		return currentLang + "_" + loc.getCountry();
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static int getDisplayDensity() {
		DisplayMetrics metrics = getDisplayMetrics();

		return metrics.densityDpi;
	}

	@SuppressLint("NewApi")
	public static DisplayMetrics getDisplayMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();

		// Below API 17 only getMetrics exists, and it excludes system bars; from 17 on,
		// getRealMetrics reports the full physical display.
		if(Build.VERSION.SDK_INT < 17) {
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		} else {
			getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		}

		return metrics;
	}

	/**
	 * Path of the app-specific pictures directory on external storage.
	 */
	public static String getExternalImageDirectory() {
		return getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
	}

	public static String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * A missing key or an unparsable value gives defVal. For example, "1.5" gives 1.5f and "abc"
	 * gives defVal.
	 */
	public static float getFloatProperty(String key, HashMap<String, String> properties, float defVal) {
		String val = getStringProperty(key, properties, null);
		if(val == null) {
			return defVal;
		}

		float iVal = defVal;
		try {
			iVal = Float.parseFloat(val);
		} catch(NumberFormatException e) {

		}

		return iVal;
	}

	public static int getGDPRConsent() {
		return getGDPRConsent(false);
	}
	
	/**
	 * Returns the cached level, reading "GDPRUserConsent" from preferences once. A stored value
	 * outside 1..3, or none (read as -1), returns 1 without caching, so the next call reads
	 * preferences again. With countMissingConsentAsDeny set, that case also opens the triplet
	 * dialog.
	 */
	public static int getGDPRConsent(boolean countMissingConsentAsDeny) {
		if(oldConsentHandling) {
			return 3;
		}
		
		if(gdprConsent == 0) {
			SharedPreferences prefs = getActivity().getSharedPreferences("frameworkData", Activity.MODE_PRIVATE);
			int consent = prefs.getInt("GDPRUserConsent", -1);
			if(consent <= 0 || consent > 3) {
				if(countMissingConsentAsDeny) {
					displayTripletGDPRDialog();
				}
				return 1;
			}
			gdprConsent = consent;
		}
		
		return gdprConsent;
	}
	
	/**
	 * Same rules as getFloatProperty. For example, "42" gives 42, while "4.2" gives defVal because
	 * parseInt rejects decimals.
	 */
	public static int getIntegerProperty(String key, HashMap<String, String> properties, int defVal) {
		String val = getStringProperty(key, properties, null);
		if(val == null) {
			return defVal;
		}

		int iVal = defVal;
		try {
			iVal = Integer.parseInt(val);
		} catch(NumberFormatException e) {

		}

		return iVal;
	}

	/**
	 * Long variant with the same missing-key and parse-failure rules.
	 */
	public static long getLongProperty(String key, HashMap<String, String> properties, long defVal) {
		String val = getStringProperty(key, properties, null);
		if(val == null) {
			return defVal;
		}

		long lVal = defVal;
		try {
			lVal = Long.parseLong(val);
		} catch(NumberFormatException e) {

		}

		return lVal;
	}

	@SuppressLint("NewApi")
	public static long getMemorySize() {
		// Returns total device RAM in bytes, from ActivityManager.MemoryInfo.totalMem.
		ActivityManager activityManager = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		return info.totalMem;
	}

	/**
	 * Builds the news URL with query parameters. platform defaults to "android", url defaults to
	 * the built-in newsletter page, and version defaults to the current app version. "since" is
	 * the last-viewed time in seconds that startup and showNewsPage store, or "0" if none is
	 * stored.
	 */
	public static String getNewsPageUrl(String url, String platform) {
		final SharedPreferences prefs = getActivity().getSharedPreferences("frameworkData", Activity.MODE_PRIVATE);
		String lastViewedString = prefs.getString("framework.news.lastviewed", "0");
		String versionNumber = prefs.getString("framework.news.lastviewed.version", getVersionNumber());
		String newsUrl = ((url != null) && (url.length() > 0)) ? url : "https://www.publisher.example/newsletter/";
		String myLocale = "?webview"
				+ "&platform=" + ((platform != null && platform.length() > 0) ? platform : "android")
				+ "&lang=" + getCurrentLocale()
				+ "&app=" + getPackageName()
				+ "&version=" + versionNumber
				+ "&since=" + lastViewedString;
		return (newsUrl + myLocale);
	}
	
	/**
	 * Returns the payload that scheduleNotification put on the launch intent, but only when the
	 * app was started from such a notification. It returns null otherwise, and also when there is
	 * no intent.
	 */
	public static String getNotificationData() {
		String result = null;
		Intent i = Application.getApplicationInstance().getApplicationIntent();

		if(i == null) {
			return result;
		}

		if(i.getBooleanExtra("com.hg.framework.STARTED_FROM_NOTIFICATION", false) == true) {
			result = i.getStringExtra("com.hg.framework.NOTIFICATION_PAYLOAD");
		}

		return result;
	}

	/**
	 * Read once and cached, since the package name does not change while the app runs.
	 */
	private static String cachedPackageName;
	public static String getPackageName() {
		if(cachedPackageName == null) {
			cachedPackageName = getActivity().getPackageName();
		}
		return cachedPackageName;
	}

	public static String getRandomUUID()
	{
		UUID uuid = UUID.randomUUID();

		return uuid.toString();
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * properties must not be null. A key mapped to null counts as missing.
	 */
	public static String getStringProperty(String key, HashMap<String, String> properties, String defVal) {
		String val = properties.get(key);
		if(val != null) {
			return val;
		}

		return defVal;
	}

	/**
	 * Worker threads are reported as "name/id"; for example, a thread named "worker" with id 27
	 * gives "worker/27".
	 */
	public static String getThreadInfo() {
		if(isRunningOnMainThread()) {
			return "UI Thread";
		} else {
			return (Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
		}
	}

	/**
	 * A random UUID is created once and stored under "UniqueIdent" in the "options" preferences,
	 * so it stays the same across launches until app data is cleared. commit writes synchronously,
	 * so the id is on disk before it is returned.
	 */
	public static String getUniqueInstallationID() {
		SharedPreferences prefs = getActivity().getSharedPreferences("options", Activity.MODE_PRIVATE);
		String result = prefs.getString("UniqueIdent", null);
		if(result == null) {
			result = getRandomUUID();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("UniqueIdent", result);
			editor.commit();
		}

		return result;
	}

	public static String getVendorName() {
		return Build.MANUFACTURER;
	}

	private static String cachedVersionName;
	/**
	 * Cached after the first lookup. If the app's own package can't be found, "1.0.0" is cached
	 * and returned instead.
	 */
	public static String getVersionNumber() {
		if(cachedVersionName == null) {
			Activity activity = getActivity();
			PackageManager packageManager = activity.getPackageManager();
			PackageInfo packageInfo = null;
			try {
				packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
				Utils.filterPackageInfo(packageInfo);
				cachedVersionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				cachedVersionName = "1.0.0";
			}
		}
		return cachedVersionName;
	}

	/**
	 * Copies src over dst, truncating any existing dst, in 1 KB chunks. Returns false on any
	 * IOException, including a missing src; whatever streams were opened are closed in the finally
	 * block.
	 */
	private static boolean copyFile(File src, File dst) {
		FileInputStream inStream = null;
		FileOutputStream outStream = null;

		try {
			inStream = new FileInputStream(src);
			outStream = new FileOutputStream(dst, false);
			byte[] buffer = new byte[1024];
			int read;
			while((read = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, read);
			}
		} catch (IOException e) {
			return false;
		} finally {
			if(inStream != null) {
				try {
					inStream.close();
				} catch (IOException e1) {

				}
			}
			if(outStream != null) {
				try {
					outStream.close();
				} catch (IOException e1) {

				}
			}
		}

		return true;
	}

	/**
	 * True only when the launch intent carries the flag that scheduleNotification's launch intent
	 * sets.
	 */
	public static boolean hasPendingNotification() {
		Intent i = Application.getApplicationInstance().getApplicationIntent();

		if(i == null) {
			return false;
		}

		return i.getBooleanExtra("com.hg.framework.STARTED_FROM_NOTIFICATION", false);
	}
	
	/**
	 * Throws a RuntimeException carrying reason when cond is false.
	 */
	public static void hgAssert(boolean cond, String reason) {
		if(cond == false) {
			throw new RuntimeException(reason);
		}
	}

	/**
	 * Sends native code [statusCode as text] plus the raw body bytes. Status 0 with null data
	 * means the request failed before a body could be read.
	 */
	public static void httpGetRequest(final int callbackObject, final int callbackMethod, String url) {
		HttpRequestCallback requestCallback = new HttpRequestCallback() {
			@Override
			public void onRequestFinished(int statusCode, byte[] data) {
				NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "", new String[] {
						""+statusCode}, data);
			}
		};

		fetchUrlAsync(requestCallback, url);
	}

	/**
	 * Stores callback under the next counter value and returns that value for use as the request
	 * code.
	 */
	private static int registerPermissionCallback(IPermissionCallback callback) {
		int permissionIndex = ++permissionRequestCounter;
		permissionCallbacks.append(permissionIndex, callback);
		return permissionIndex;
	}

	/**
	 * myLooper is null on threads without a looper, and null never equals the main looper, so such
	 * threads count as off the main thread.
	 */
	public static boolean isRunningOnMainThread() {
		return Looper.getMainLooper().equals(Looper.myLooper());
	}

	private static boolean vibraChecked;
	private static boolean vibraSupported;

	/**
	 * The first call decides and caches the result. It is false without the VIBRATE permission,
	 * without a vibrator service, or when the device has no vibrator. Later permission changes are
	 * not picked up.
	 */
	@SuppressLint("NewApi")
	public static boolean isVibraSupported() {
		if(vibraChecked == false) {
			vibraChecked = true;
			vibraSupported = true;
			if(FrameworkWrapper.checkPermission(Manifest.permission.VIBRATE) == true) {
				Vibrator v = (Vibrator)FrameworkWrapper.getActivity().getSystemService(Activity.VIBRATOR_SERVICE);
				if(v != null) {
					if(v.hasVibrator() == false) {
						vibraSupported = false;
					}
				} else {
					vibraSupported = false;
				}
			} else {
				vibraSupported = false;
			}
		}
		return vibraSupported;
	}

	/**
	 * Runs a GET on an AsyncTask worker and calls back from that worker thread. Success gives
	 * (status, body); a malformed URL or an IOException gives (0, null). HttpURLConnection's
	 * getInputStream throws for error statuses such as 404, so those also arrive as (0, null).
	 */
	static void fetchUrlAsync(final HttpRequestCallback callback, final String url) {
		AsyncTask<Void, Void, Void> downloader = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void...params) {
				InputStream in = null;
				ByteArrayOutputStream buffer = null;
				HttpURLConnection urlCon = null;
				URL targetURL = null;
				int statusCode;
				byte[] data = null;

				try {
					String workingUrl = url;
					if(workingUrl.contains("://") == false) {
						workingUrl = "http://" + workingUrl;
					}

					targetURL = new URL(workingUrl);
					urlCon = (HttpURLConnection)targetURL.openConnection();

					// Read timeout is 10 s and connect timeout is 15 s; a timeout surfaces as an
					// IOException and is reported as (0, null).
					urlCon.setReadTimeout(10000);
					urlCon.setConnectTimeout(15000);
					urlCon.setRequestMethod("GET");
					urlCon.setDoInput(true);
					urlCon.setInstanceFollowRedirects(true);

					urlCon.connect();

					statusCode = urlCon.getResponseCode();
					in = urlCon.getInputStream();

					if(in != null) {
						buffer = new ByteArrayOutputStream();

						int nRead;
						byte[] chunk = new byte[4096];

						while((nRead = in.read(chunk, 0, chunk.length)) != -1) {
							buffer.write(chunk, 0, nRead);
						}

						buffer.flush();
						data = buffer.toByteArray();
					}

					callback.onRequestFinished(statusCode, data);
				} catch(MalformedURLException e) {
					e.printStackTrace();

					callback.onRequestFinished(0, null);
				} catch (IOException e) {
					e.printStackTrace();

					callback.onRequestFinished(0, null);
				} finally {
					if(in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
						try {
							buffer.close();
						} catch (IOException e) {
						}
					}
				}
				return null;
			}
		};

		downloader.execute();
	}

	/**
	 * Last fallback for openURL: a dialog holding a WebView, closed by a single button labelled
	 * okButton.
	 */
	private static void showWebPageDialog(final String title, final String url, final String okButton) {
		final Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				if(title != null) {
					builder.setTitle(title);
				}

				WebView webView = new WebView(activity);
				webView.loadUrl(url);

				// Loading the link into the same view and returning true keeps followed links
				// inside the dialog instead of handing them to another app.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});

				builder.setView(webView);

				builder.setNegativeButton(okButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.show();
			}
		});
	}

	/**
	 * The levels passed to nativeLog rise with severity: 0 verbose, 1 debug, 2 info, 3 warning, 4
	 * error.
	 */
	public static void logDebug(String message) {
		FrameworkWrapperPlatform.nativeLog(1, message);
	}

	public static void logError(String message) {
		FrameworkWrapperPlatform.nativeLog(4, message);
	}

	public static void logInfo(String message) {
		FrameworkWrapperPlatform.nativeLog(2, message);
	}

	public static void logVerbose(String message) {
		FrameworkWrapperPlatform.nativeLog(0, message);
	}

	public static void logWarning(String message) {
		FrameworkWrapperPlatform.nativeLog(3, message);
	}
	
	/**
	 * Handles permission results passed in for request codes issued by requestPermission. An
	 * unknown code or empty result arrays return early, and in the empty case the entry stays
	 * registered. Only the first permission and its result are looked at.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		final IPermissionCallback callback = permissionCallbacks.get(requestCode);
		if(callback == null) {
			return;
		}

		if((permissions.length == 0) || (grantResults.length == 0)) {
			return;
		}
		// Removed before any callback runs, so a retry from the rationale dialog registers under a
		// new code.
		permissionCallbacks.remove(requestCode);

		if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			callback.OnPermissionGranted(permissions[0]);
			return;
		}

		// The rationale dialog appears only when the platform asks for a rationale and the
		// callback has a non-empty explanation. Its positive button re-runs requestPermission; its
		// negative button or a cancel reports denial.
		if(ActivityCompat.shouldShowRequestPermissionRationale(FrameworkWrapper.getActivity(), permissions[0])) {
			final String cbExplanation = callback.getExplanation();
			if(cbExplanation != null && cbExplanation.length() != 0) {
				final Activity activity = getActivity();
				AlertDialog.Builder builder = new AlertDialog.Builder(Application.getInstance());

				builder.setTitle(activity.getString(R.string.c));

				builder.setMessage(cbExplanation);

				builder.setPositiveButton(activity.getString(R.string.a), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FrameworkWrapper.requestPermission(permissions[0], callback);
					}
				});

				builder.setNegativeButton(activity.getString(R.string.b), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.OnPermissionDenied(permissions[0]);
					}
				});

				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.OnPermissionDenied(permissions[0]);
					}
				});

				builder.create();
				builder.show();
				return;
			}
		}

		callback.OnPermissionDenied(permissions[0]);
	}

	public static void openAppDetailsSettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", getPackageName(), null));

		StartActivity.startActivity(getActivity(), intent);
	}

	/**
	 * Returns null when the asset can't be opened, for example when it is missing or stored
	 * compressed.
	 */
	public static AssetFileDescriptor openAssetFileDescriptor(String path) {
		try {
			return FrameworkWrapper.getActivity().getAssets().openFd(path);
		} catch(IOException e) {
			return null;
		}
	}

	/**
	 * A null or empty url falls back to a market: URI for this package.
	 */
	public static void openRateMe(String url) {
		String targetURL = (url == null || url.isEmpty())?("market://details?id=" + getPackageName()):(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetURL));
		StartActivity.startActivity(getActivity(), intent);
	}

	/**
	 * On the UI thread, tries up to three ways in order: a direct ACTION_VIEW start, then a start
	 * whose resolved handler is checked first, then the in-app WebView dialog. The first two are
	 * skipped when the boolean resource is true or the device matches the hard-coded manufacturer
	 * and "AFT" model check. Any exception in them just moves on to the next way.
	 */
	public static void openURL(final String url) {
		final Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;

				if(!success) {
					try {
						Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(url) );
						intent.addFlags(512);

						boolean isFireTV = (Build.MANUFACTURER.equals("Amazon") && Build.MODEL.startsWith("AFT"));

						if((activity.getResources().getBoolean(R.bool.b) == false)
								&& (isFireTV == false)) {
							StartActivity.startActivity(activity, intent);
							success = true;
						}
					} catch( Exception e) {
						
					}
				}

				if(!success) {
					try {
						Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
						// resolveActivity gives the component that would handle the intent. A
						// handler whose name contains "BrowserStub" is passed over, which leads to
						// the WebView dialog.
						ComponentName ballCmp = viewIntent.resolveActivity(Application.getInstance().getPackageManager());

						boolean isFireTV = (Build.MANUFACTURER.equals("Amazon") && Build.MODEL.startsWith("AFT"));

						if((activity.getResources().getBoolean(R.bool.b) == false)
								&& !ballCmp.toShortString().contains("BrowserStub")
								&& (isFireTV == false)) {
							StartActivity.startActivity(activity, viewIntent);
							success = true;
						}
					} catch( Exception e) {

					}
				}

				if(!success) {
					// Falls back to "Ok" if the platform string can't be found.
					String okButton = "Ok";
					try {
						okButton = activity.getResources().getString(android.R.string.ok);
					} catch(Resources.NotFoundException e) {
						// ignore
					}

					showWebPageDialog(null, url.toString(), okButton);
				}
			}
		});
	}

	/**
	 * Cancels all shown notifications, then each alarm whose id scheduleNotification recorded in
	 * the "alarm" preference, then empties that list. To cancel, a PendingIntent must match the
	 * scheduled one in request code and intent (extras are ignored when matching), so the same
	 * NotificationReceiver intent is rebuilt. For example, "123;-456;" splits into "123" and
	 * "-456"; an empty list splits into one empty string, which is skipped.
	 */
	public static void removeAllNotifications() {
		final Activity c = getActivity();
		c.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Context context = Application.getInstance();
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancelAll();

				AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				SharedPreferences preferences = Application.getInstance().getPreferences(Activity.MODE_PRIVATE);
				String notificationsToRemove = preferences.getString("alarm", "");
				String[] idToRemove = notificationsToRemove.split(";");
				for(int i = 0; i < idToRemove.length; i++)
				{
					try
					{
						int currentIntId;
						if(idToRemove[i].length() == 0) continue;
						currentIntId = Integer.parseInt(idToRemove[i]);
						Intent notificationIntent = new Intent(c.getApplicationContext(), NotificationReceiver.class);
						PendingIntent pendingIntent;
						// FLAG_IMMUTABLE exists only from API 23, hence the version branch.
						if(android.os.Build.VERSION.SDK_INT < 23)
							pendingIntent = PendingIntent.getBroadcast(c, currentIntId, notificationIntent, 0);
						else pendingIntent = PendingIntent.getBroadcast(c, currentIntId, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
						pendingIntent.cancel();
						alarmManager.cancel(pendingIntent);
					}
					catch(NumberFormatException ex)
					{
						FrameworkWrapper.logError("Error Unscheduling alarm: " + idToRemove[i]);
					}
				}
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("alarm", "");
				editor.commit();
			}
		});
	}

	public static void removeView(View view) {
		Application.getApplicationInstance().getLayout().removeView(view);
	}

	/**
	 * Wraps the native callback pair in a PermissionData and delegates.
	 */
	public static void requestPermission(final int callbackObject, final int callbackMethod, String permission, String explanation) {
		requestPermission(permission, new PermissionData(callbackObject, callbackMethod, explanation));
	}

	/**
	 * If the permission is already granted, the callback runs at once on the caller's thread.
	 * Otherwise the system prompt is shown and the answer arrives later through
	 * onRequestPermissionsResult.
	 */
	public static void requestPermission(String permission, IPermissionCallback callback) {
		if(checkPermission(permission) == true) {
			callback.OnPermissionGranted(permission);
		} else {
			final String[] permissions = {permission};
			ActivityCompat.requestPermissions(FrameworkWrapper.getActivity(), permissions, registerPermissionCallback(callback));
		}
	}

	/**
	 * Builds the notification now and has AlarmManager deliver it to NotificationReceiver after
	 * the given number of seconds. It also records the id for removeAllNotifications.
	 */
	public static void scheduleNotification(final String notificationTitle, final String notificationText, final String soundFile, final String iconFile, final boolean allowVibration, final int seconds, final String notificationData) {
		Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The long multiplier avoids int overflow for large delays; for example, 3,000,000
				// s would overflow in int arithmetic.
				long notificationDate = System.currentTimeMillis() + seconds * 1000L;

				// With null text, every notification gets id 0. Since FLAG_UPDATE_CURRENT and
				// AlarmManager.set both reuse a matching PendingIntent, a later one replaces the
				// earlier alarm and payload.
				int identifier = 0;
				if(notificationText != null) {
					identifier = (notificationText + notificationDate).hashCode();
				}

				// create notification
				Context context = Application.getInstance();
				String packageName = Application.getInstance().getComponentName().flattenToString();

				int iconRef = 0;
				// iconFile names a drawable resource. An unknown name gives 0, which falls back to
				// the app icon.
				if(iconFile != null) {
					iconRef = context.getResources().getIdentifier(iconFile, "drawable", context.getPackageName());
				}
				if(iconRef == 0) {
					iconRef = context.getApplicationInfo().icon;
				}

				// Targets the current activity component and carries the flag and payload that
				// hasPendingNotification and getNotificationData read back.
				Intent launchIntent = new Intent(Intent.ACTION_MAIN);
				launchIntent.setComponent(ComponentName.unflattenFromString(packageName));
				launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				launchIntent.putExtra("com.hg.framework.STARTED_FROM_NOTIFICATION", true);
				if(notificationData != null) {
					launchIntent.putExtra("com.hg.framework.NOTIFICATION_PAYLOAD", notificationData);
				}
				PendingIntent pendingIntent = null;
				// The identifier is the request code, so each scheduled notification keeps its own
				// payload.
				if(android.os.Build.VERSION.SDK_INT < 23)
					pendingIntent = PendingIntent.getActivity(context, identifier, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				else pendingIntent = PendingIntent.getActivity(context, identifier, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				// The channel id must match the one startup creates on API 26+.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context,FrameworkWrapper.getPackageName()+".notificationChannel")
						.setContentTitle(notificationTitle)
						.setContentText(notificationText)
						.setSmallIcon(iconRef)
						.setAutoCancel(true)
						.setContentIntent(pendingIntent);

				// A given sound file is played from res/raw by name; otherwise the default sound
				// is added to the default lights.
				int defaultFlags = Notification.DEFAULT_LIGHTS;
				if(soundFile != null && !soundFile.equals("")) {
					Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundFile);
					builder.setSound(uri);
				} else {
					defaultFlags |= Notification.DEFAULT_SOUND;
				}
				builder.setDefaults(defaultFlags);
				builder.setWhen(notificationDate);

				Notification notification = builder.build();

				//schedule notification
				Intent notificationIntent = new Intent(context.getApplicationContext(), NotificationReceiver.class);
				// NotificationReceiver gets the built Notification and its identifier as extras.
				notificationIntent.putExtra("com.hg.framework.NOTIFICATION_IDENTIFIER", identifier);
				notificationIntent.putExtra("com.hg.framework.NOTIFICATION_DATA", notification);

				PendingIntent pendingIntent2 = null;
				// FLAG_IMMUTABLE exists only from API 23, hence the version branch.
				if(android.os.Build.VERSION.SDK_INT < 23)
					pendingIntent2 = PendingIntent.getBroadcast(context, identifier, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				else pendingIntent2 = PendingIntent.getBroadcast(context, identifier, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

				// The elapsed-realtime clock counts from boot, so wall-clock changes don't shift
				// the alarm, and the WAKEUP type wakes the device when it fires.
				long futureInMillis = SystemClock.elapsedRealtime() + seconds * 1000L;
				AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent2);

				// The id is stored as "id;" in the semicolon-separated "alarm" list, and skipped
				// if the list already contains that text.
				String idString = identifier + ";";
				SharedPreferences preferences = Application.getInstance().getPreferences(Activity.MODE_PRIVATE);
				String notificationsSet = preferences.getString("alarm", "");
				if(!notificationsSet.contains(idString)) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("alarm", notificationsSet + idString);
					editor.commit();
				}
			}
		});
	}

	public static void setAdsRequired(boolean required) {
		adsRequired = required;
	}

	/**
	 * Saves the level and reacts to the change measured against the in-memory value, which is 0
	 * until getGDPRConsent loads it. A first save of 1 counts as no change. Any other change
	 * notifies the ad managers when initOnConsent is true or the change is negative, and a
	 * negative change then ends the task and exits. For example, 0 to 3 gives +3, and 3 to 2 gives
	 * -1, which notifies and exits.
	 */
	public static void setGDPRConsent(int consent) {
		int change = consent - gdprConsent;

		if(gdprConsent == 0) {
			if(consent == 1) {
				change = 0;
			}
		}

		gdprConsent = consent;

		SharedPreferences prefs = getActivity().getSharedPreferences("frameworkData", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("GDPRUserConsent", gdprConsent);
		// commit is synchronous, so the value is on disk before a possible exit below.
		edit.commit();
		
		if(change != 0) {
			if(initOnConsent || change < 0) {
				InterstitialManager.onConsentChanged(change);
				AdManager.onConsentChanged(change);
			}
			if(change < 0) {
				getActivity().finishAffinity();
				Utils.exit(0);
			}
		}
	}
	
	public static void setHasRewarded(boolean rewarded) {
		hasRewarded = rewarded;
	}
	
	public static void setInitOnConsent(boolean init) {
		initOnConsent = init;
	}

	/**
	 * Posted to the UI thread because view flags must be changed there.
	 */
	public static void setKeepScreenOn(final boolean keepOn) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Application.getApplicationInstance().getLayout().setKeepScreenOn(keepOn);
			}
		});
	}
	
	public static void setUseOldConsentHandling(boolean useOld) {
		oldConsentHandling = useOld;
	}

	public static void share(final int callbackObject, final int callbackMethod, String subject, String body, String filePath)
	{
		if(subject == null && body == null && filePath == null) {
			return;
		}

		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		File sharedFile = null;
		if(filePath != null) {
			final Activity context = getActivity();
			final Resources resources = context.getResources();
			// Backslashes become slashes, so the name after the last separator is found with
			// either style; for example, a\b\pic.png gives pic.png.
			String filePathAdapted = filePath.replace("\\", "/");

			File cachePath = new File(context.getCacheDir(), "hgutil_shared");
			if(cachePath.exists() != true) {
				cachePath.mkdirs();
			}
			String fileName = filePathAdapted.substring(filePathAdapted.lastIndexOf("/") + 1);

			File file = new File(filePathAdapted);
			sharedFile = new File(cachePath, fileName);
			copyFile(file, sharedFile);

			Uri uri = FileProvider.getUriForFile(context, resources.getString(R.string.l), sharedFile);
			shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		}

		if(sharedFile == null) {
			shareIntent.setType("text/plain");
		}

		if(subject != null) {
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}

		if(body != null) {
			shareIntent.putExtra(Intent.EXTRA_TEXT, body);
		}

		ShareActivityCallback ss = new ShareActivityCallback(callbackObject, callbackMethod, sharedFile);
		ss.startActivity(Intent.createChooser(shareIntent, null));
	}

	/**
	 * Opens NewsPageActivity with the callback pair, platform and url as extras. It then stores
	 * the current time in seconds and the app version as last viewed, so later getNewsPageUrl and
	 * checkNewsItems calls count only items after this point.
	 */
	public static void showNewsPage(final int callbackObject, final int callbackMethod, String platform, String url)
	{
		final String f_platform = platform;
		final String f_url = url;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(FrameworkWrapper.getActivity(), NewsPageActivity.class);
				//Pass callbacks
				i.putExtra("com.hg.news.extra.callbackObject", callbackObject);
				i.putExtra("com.hg.news.extra.callbackMethod", callbackMethod);
				i.putExtra("com.hg.news.extra.platform", f_platform);
				i.putExtra("com.hg.news.extra.url", f_url);
				StartActivity.startActivity(FrameworkWrapper.getActivity(), i);

				// Stored in seconds, matching the "since" parameter that getNewsPageUrl sends.
				String currentTimeString = String.valueOf(System.currentTimeMillis() / 1000);
				final SharedPreferences.Editor editor = FrameworkWrapper.getActivity().getSharedPreferences("frameworkData", Activity.MODE_PRIVATE).edit();
				editor.putString("framework.news.lastviewed", currentTimeString);
				editor.putString("framework.news.lastviewed.version", FrameworkWrapper.getVersionNumber());
				editor.commit();
			}
		});
	}

	/**
	 * On first launch, stores the current time in seconds as the news last-viewed time, and stores
	 * the current version if none is saved yet. On API 26+ it creates the notification channel
	 * that scheduleNotification uses. Creating a channel that already exists leaves it in place,
	 * so this can run on every launch.
	 */
	public static void startup() {
		FrameworkWrapperPlatform.startup();

		final SharedPreferences prefs = getActivity().getSharedPreferences("frameworkData", Activity.MODE_PRIVATE);

		String lastViewed = prefs.getString("framework.news.lastviewed", "-1");

		// "-1" marks a missing key. Storing now means a fresh install counts no news dated before
		// its first launch.
		if(lastViewed.equals("-1")) {
			//App's First launch - write current timestamp to lastViewedDate
			lastViewed = String.valueOf(System.currentTimeMillis() / 1000);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("framework.news.lastviewed", lastViewed);
			edit.commit();
		}

		String versionNumber = prefs.getString("framework.news.lastviewed.version", null);
		if(versionNumber == null) {
			// No version stored yet, write current version number
			versionNumber = getVersionNumber();
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("framework.news.lastviewed.version", versionNumber);
			edit.commit();
		}
		
		// NotificationChannel exists only from API 26.
		if(android.os.Build.VERSION.SDK_INT >= 26) {
			NotificationManager notificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

			String CHANNEL_ID = getPackageName() + ".notificationChannel";

			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getActivity().getResources().getString(R.string.d), NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableVibration(true);
			channel.enableLights(true);
			notificationManager.createNotificationChannel(channel);
		}
	}

	public static void updateDeviceGallery(String path) {
		File file = new File(path);
		getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	/**
	 * Converts seconds to milliseconds, so 0.25 gives 250 ms. Does nothing when isVibraSupported
	 * found no usable vibrator.
	 */
	public static void vibrate(float durationInSeconds) {
		if(!vibraChecked) {
			isVibraSupported();
		}
		if(vibraSupported) {
			Vibrator v = (Vibrator)FrameworkWrapper.getActivity().getSystemService(Activity.VIBRATOR_SERVICE);
			v.vibrate((long)(durationInSeconds * 1000.0f));
		}
	}

}
