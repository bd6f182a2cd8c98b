/*
 * Main game activity. onCreate loads saved options and sets up backends, sound, billing and login,
 * then reports the license as verified. That opens the more-games screen, whose play button builds
 * the OpenGL view and renderer that applicationDidFinishLaunching reads before it starts the
 * loading scene. The cocos2d director is paused and resumed here with the activity lifecycle and
 * window focus. The class owns the per-slot save files, the premium and ads state, and the
 * parental lock; its dialogs are created and reset through numbered showDialog ids. Most settings
 * live in the "cloudsandsheep_options" preferences, while coin values per slot, gift time and the
 * ads flag use the activity's own preferences.
 */
package com.hg.cloudsandsheep;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.buongiorno.wrapper.util.Utils;
import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.UI.UIAccelerometer;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.GLSurfaceView;
import com.hg.android.cocos2d.support.IApplication;
import com.hg.android.cocos2dx.Application;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.offline.pid.R;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.listener.IAdBackendListener;
import com.hg.framework.listener.ILicenseVerificationBackendListener;
import com.hg.framework.listener.IMoreGamesBackendListener;
import com.hg.framework.listener.IVirtualCurrencyBackendListener;
import com.hg.framework.manager.AdError;
import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;
import com.hg.framework.manager.InterstitialManager;
import com.hg.framework.manager.MoreGamesManager;
import com.hg.framework.manager.VirtualCurrencyManager;

import app.audio.SoundManager;
import app.config.BackendRegistry;
import app.config.RemoteConfig;
import app.config.RewardedInterstitial;
import app.config.SpriteCache;
import debug.DebugDialog;
import app.friends.ui.GamesManager;
import app.game.Pasture;
import app.game.ScenarioManager;
import app.game.ScreenshotScene;
import app.loading.LoadingScene2;
import app.loading.MainMenuScene;
import app.loading.PauseMenuLayer;
import app.loading.ProfileSelectScene;
import app.shop.HalloweenItems;
import app.shop.PartyItems;
import app.shop.PropItems;
import app.shop.RomanceItems;
import app.shop.ProgressRegistry;
import app.shop.ShopItems;
import app.shop.WinterItems;
import timesync.TimeSync;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

/**
 * Registers itself with GameConfig in onCreate and removes itself in onDestroy, so onConfigChanged
 * only fires while the activity exists. getMainGroup reads Application.instance back as this
 * class.
 */
public class MainGroup extends Application implements IApplication, GameConfig.ConfigListener
{
    private boolean initialized = true;
    /**
     * Set by setFpsEnabled. When true, onStop schedules the gift notification, provided the user
     * allows system notifications.
     */
    private boolean notifyOnStop = false;
    /**
     * Set at the top of onStart and cleared by clearStarted at its end, so it is true only while
     * onStart runs.
     */
    private boolean started = false;

    /** The OpenGL surface view. */
    private GLSurfaceView         glView        = null;

    /** The OpenGL renderer. */
    private GLRenderer            glRenderer    = null;

    /**
     * Found in startGlView. setLoaderVisibility only touches it after hideLoaderPermanently has
     * run.
     */
    private LinearLayout          loaderLayout  = null;

    /** Controls for the game state. */
    private ImageView             pauseButton   = null;
    /**
     * Single-step control, visible only while the director is paused; see setPauseControlsVisible
     * and onButtonClick.
     */
    private ImageView             nextButton    = null;

    /** Observer registered for changes of the system settings. */
    private GamesClientProvider   settingsObserver;

    /**
     * Passed to setDisplayFPS in applicationDidFinishLaunching; startGlView clears it first
     * through disableFps.
     */
    private boolean showFps = false;
    /**
     * Replaced by GameConfig's alpha in onConfigChanged. It scales the single-step pause delay in
     * onButtonClick.
     */
    private float timeScale = 0.25f;

    /**
     * Accelerometer steering flag. onCreate loads it, defaulting to whether the device counts as
     * high resolution, and startGame passes it to each new Pasture.
     */
    private boolean motionControl = false;
    private boolean systemNotifications = true;

    private boolean useVibration = true;
    /**
     * Ranges from 0 to 2 via the options slider: progress 34, 68 and 102 give 0, 1 and 2. Progress
     * 0 turns useVibration off instead of changing this.
     */
    private int vibrationLevel = 1;

    /**
     * Also gates interstitials through canShowInterstitial. It is persisted under
     * AllowSkipTutorial.
     */
    private boolean allowSkipTutorial = false;

    /**
     * Set once the rate dialog or the remove-ads dialog has been requested. After that,
     * requestDialogOfType treats that dialog as seen and stops forcing it on a click.
     */
    private boolean firstLevelRated;
    private boolean firstRemoveAdsDone;

    /**
     * Null means no lock. Otherwise purchases and offer-wall requests first ask for this value in
     * dialog 6.
     */
    String parentalPassword = null;
    private Dialog menuDialog;
    /**
     * Action held back until dialog 6 accepts the password; it is then posted to the UI thread and
     * cleared.
     */
    private Runnable pendingAction = null;

    private RemoteConfig gameData;
    /**
     * Created in applicationDidFinishLaunching and shared with the menu scene and each game scene.
     */
    private Random random;

    public PurchaseManager  promoController;
    public GamesManager     googleLogin;

    private Pasture gameScene;
    private MainMenuScene storeManager;
    public RewardedInterstitial rewardedVideo;

    /**
     * Holds one of the STATE_ values. updatePremiumFromFramework moves DEFAULT to PREMIUM or FREE.
     * markPremiumPending moves PREMIUM to PENDING. finalizePremium, after a successful save, moves
     * PENDING to RECEIVED. revokePremium moves RECEIVED back to DEFAULT. Only the last two write
     * the value to preferences.
     */
    private int premiumState = STATE_DEFAULT;
    private static int STATE_DEFAULT = 0;
    private static int STATE_FREE = -1;
    private static int STATE_PREMIUM = 1;
    private static int STATE_RECEIVED = 2;
    private static int STATE_PENDING = 3;
    /**
     * Set by startGlView. Until then onPause and resumeGame leave the director alone.
     */
    private boolean glStarted = false;
    /**
     * Slot whose file saveGame writes. getSaveFile and getSaveCopyFile fall back to it for
     * negative slot numbers.
     */
    private int saveSlot = 0;

    /**
     * Starts true; updateCnsState and disableAds settle it. The ad and interstitial entry points
     * check it before doing anything.
     */
    boolean adsEnabled = true;
    /**
     * Slot whose coin value the offer-wall listener credits. startGame sets it to saveSlot, and
     * onCurrencyUpdate sets it to the running game's slot.
     */
    public int activeSlot = 0;

    /**
     * Display density factor, read again on every onStart.
     */
    public float screenDensity = 1;

    /**
     * resumeGame acts only when both this and paused are false, so the game resumes on whichever
     * of onResume and regained focus comes last.
     */
    public boolean windowUnfocused = false;
    public boolean paused = false;
    /**
     * Resumes sound, haptics and, once GL has started, the director. It then re-registers the
     * settings observer that onPause removed.
     */
    private void resumeGame() {
        if (paused || windowUnfocused) return;
        SoundManager.getInstance().resumeAll();
        HapticLayer.getInstance().resume();

        if (glStarted) CCDirector.sharedDirector().resume();

        getMainGroup().registerSettingsObserver();
    }
    private void disableFps() {
        showFps = false;
    }
    /**
     * Builds dialog 6, which guards pendingAction. The OK handler is attached in onShow and
     * replaces the button's default click. A wrong password therefore leaves the dialog open with
     * a toast instead of closing it.
     */
    private Dialog createParentalCheckDialog() {
        View content = getLayoutInflater().inflate(R.layout.dlg_plock_check, null);
        AlertDialog.Builder builder = createAlertBuilder(this);
        builder.setView(content);
        builder.setTitle(R.string.T_PARENTAL_LOCK_DEACTIVATE_TITLE);
        builder.setCancelable(true);

        final EditText passwordEdit = (EditText) content.findViewById(R.id.plock_edit_pword);
        builder.setNegativeButton(R.string.T_MENU_BACK, null);
        builder.setPositiveButton(R.string.T_MENU_OK, null);
        final Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface d) {
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A correct entry runs the held action once and clears it. A later check
                        // with no new action just closes the dialog.
                        if (passwordEdit.getText().toString().equals(parentalPassword)) {
                            if (pendingAction != null) {
                                runOnUiThread(pendingAction);
                                pendingAction = null;
                            }
                            d.dismiss();
                        } else {
                            Toast.makeText(MainGroup.this, R.string.T_PARENTAL_LOCK_PASSWORD_FAIL, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        // Below API 21 a checkbox switches the field between hidden and visible password input;
        // from API 21 on the checkbox is not wired here.
        if (Build.VERSION.SDK_INT < 21) {
            CheckBox check = (CheckBox) content.findViewById(R.id.plock_check_show);
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Combines the text class with one variation; for example, checked gives
                    // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD.
                    int type = InputType.TYPE_CLASS_TEXT | (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEdit.setInputType(type);
                }
            });
        }

        return dialog;
    }

    /**
     * Dialog 3 leads either to setting the lock (dialog 4) or to removing it (dialog 5).
     * onPrepareDialog enables only the button that fits whether a password is set.
     */
    private Dialog createParentalConfigDialog() {
        View content = getLayoutInflater().inflate(R.layout.dlg_plock_config, null);
        AlertDialog.Builder builder = createAlertBuilder(this);
        builder.setView(content);
        builder.setTitle(R.string.T_PARENTAL_LOCK_TITLE);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.T_MENU_OK, null);
        final Dialog dialog = builder.create();

        final Button activateButton = (Button) content.findViewById(R.id.plock_btn_activate);
        final Button deactivateButton = (Button) content.findViewById(R.id.plock_btn_deactivate);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.plock_btn_activate:
                        // This dialog is dismissed after the next one is requested, so only one
                        // parental dialog stays open.
                        showDialog(4);
                        dialog.dismiss();
                        break;
                    case R.id.plock_btn_deactivate:
                        showDialog(5);
                        dialog.dismiss();
                        break;
                }
            }
        };
        activateButton.setOnClickListener(listener);
        deactivateButton.setOnClickListener(listener);

        return dialog;
    }
    /**
     * Dialog 4. Its OK click is handled by ParentalPasswordConfirmListener, attached through the
     * show listener. The editor action listener below only enables or disables that button;
     * onPrepareDialog disables it on API 21 and later each time the dialog opens.
     */
    private Dialog createParentalSetDialog() {
        View content = getLayoutInflater().inflate(R.layout.dlg_plock_set, null);
        AlertDialog.Builder builder = createAlertBuilder(this);
        builder.setView(content);
        builder.setTitle(R.string.T_PARENTAL_LOCK_ACTIVATE_TITLE);
        builder.setCancelable(true);

        final EditText passwordEdit = (EditText) content.findViewById(R.id.plock_edit_pword);
        final EditText repeatEdit = (EditText) content.findViewById(R.id.plock_edit_pword_repeat);

        builder.setNegativeButton(R.string.T_MENU_BACK, null);
        builder.setPositiveButton(R.string.T_MENU_OK, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new ParentalPasswordSetupListener(this, passwordEdit, repeatEdit));

        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs on the keyboard action of either field and changes nothing while one field
                // is empty. Matching entries enable OK; mismatched ones disable it and show a
                // toast. Returning false lets the keyboard's default action go ahead.
                if(passwordEdit.getText().length() > 0 && repeatEdit.getText().length() > 0) {
                    if (passwordEdit.getText().toString().equals(repeatEdit.getText().toString())) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    } else {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        Toast.makeText(MainGroup.this, R.string.T_PARENTAL_LOCK_PASSWORD_NO_MATCH, Toast.LENGTH_LONG).show();
                    }
                }
                return false;
            }
        };
        if (Build.VERSION.SDK_INT < 21) {
            CheckBox check = (CheckBox) content.findViewById(R.id.plock_check_show);
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int type = InputType.TYPE_CLASS_TEXT | (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEdit.setInputType(type);
                    repeatEdit.setInputType(type);
                }
            });
        }
        passwordEdit.setOnEditorActionListener(onEditorActionListener);
        repeatEdit.setOnEditorActionListener(onEditorActionListener);
        return dialog;
    }

    /**
     * Dialog 5. With the right password, the lock is cleared both in memory and in the options
     * preferences. A wrong one keeps the dialog open with a toast, because the OK click replaces
     * the default dismissing handler.
     */
    private Dialog createParentalDeactivateDialog() {
        View content = getLayoutInflater().inflate(R.layout.dlg_plock_check, null);
        AlertDialog.Builder builder = createAlertBuilder(this);
        builder.setView(content);
        builder.setTitle(R.string.T_PARENTAL_LOCK_DEACTIVATE_TITLE);
        builder.setCancelable(true);

        final EditText passwordEdit = (EditText) content.findViewById(R.id.plock_edit_pword);

        builder.setNegativeButton(R.string.T_MENU_BACK, null);
        builder.setPositiveButton(R.string.T_MENU_OK, null);

        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface d) {
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (passwordEdit.getText().toString().equals(parentalPassword)) {
                            parentalPassword = null;
                            SharedPreferences pref = getSharedPreferences("cloudsandsheep_options", MODE_PRIVATE);
                            SharedPreferences.Editor ed = pref.edit();
                            ed.remove("ParentalPassword");
                            ed.commit();

                            d.dismiss();
                            Toast.makeText(MainGroup.this, R.string.T_PARENTAL_LOCK_DEACTIVATED, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(MainGroup.this, R.string.T_PARENTAL_LOCK_PASSWORD_FAIL, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        if (Build.VERSION.SDK_INT < 21) {
            CheckBox check = (CheckBox) content.findViewById(R.id.plock_check_show);
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int type = InputType.TYPE_CLASS_TEXT | (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEdit.setInputType(type);
                }
            });
        }
        return dialog;
    }


    private void showInfoDialog() {
        Resources res = this.getResources();
        AlertDialog.Builder builder = createAlertBuilder(this);
        builder.setTitle(res.getString(R.string.T_MENU_INFO));
        String message = "";
        if (ScenarioManager.googlePlayEnabled)
        {
            message = "\n\n" + res.getString(R.string.T_GOOGLE_TRADEMARK);
        }
        message += "\n\n" + res.getString(R.string.T_LICENSE_KOMIKA) +
                "\n\n" + res.getString(R.string.T_LICENSE_SUPLEXMENTARY);
        builder.setMessage(res.getString(R.string.T_COPYRIGHT) +
                "\n" + res.getString(R.string.T_MENU_INFO_VENDOR) +
                "\n" + res.getString(com.hg.android.cocos2d.R.string.T_APPNAME) + "\nv" + getAppVersionName() +
                message
        );
        builder.setCancelable(true);
        if (!FrameworkWrapper.getBooleanProperty("offline.version", BackendRegistry.getProperties(), false)) {
            builder.setNeutralButton(com.hg.android.R.string.T_PRIVACY_POLICY, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://studio.example/privacy"));
                    startActivity(i);
                }
            });
        }
        builder.setPositiveButton(R.string.T_MENU_OK, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                CCDirector.sharedDirector().resume();
            }
        });
        builder.show();
        getMainGroup().hideActionBar();
    }

    /**
     * Dialog 7 covers motion control, vibration strength and notifications. onPrepareDialog loads
     * the current values before each showing. OK stores them in fields and preferences and resumes
     * the director; Back only resumes it.
     */
    private Dialog createOptionsDialog()
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_config_options,
                (ViewGroup) findViewById(R.id.layoutId_config_options));

        Resources res = this.getResources();

        AlertDialog.Builder builder = createAlertBuilder(this);
        builder.setView(layout);
        builder.setTitle(R.string.T_OPTIONS);
        builder.setView(layout);
        final CheckBox check = (CheckBox) layout.findViewById(R.id.config_options_checkbox_accelerometer);
        check.setText(res.getString(R.string.T_MENU_OPTIONS_MOTION));

        final SeekBar vibrationBar = (SeekBar) layout.findViewById(R.id.config_options_slider_vibration);
        // A maximum of 102 gives four stops, 0, 34, 68 and 102: off plus three levels.
        vibrationBar.setMax(102);
        vibrationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Snaps to the nearest multiple of 34 when the thumb is released. Progress 50
                // gives (50 + 17) / 34 = 1, so 34; progress 52 gives 2, so 68.
                int targetValue = (int) ((seekBar.getProgress() + 17) / 34) * 34;
                seekBar.setProgress(targetValue);
            }
        });
        // The vibration row is hidden on devices without a vibrator or when haptics are turned
        // off.
        if (!hasVibrator() || !HapticLayer.enabled) {
            vibrationBar.setVisibility(View.GONE);
            layout.findViewById(R.id.config_options_text_vibration).setVisibility(View.GONE);
        }
        final CheckBox check_notifications = (CheckBox) layout.findViewById(R.id.config_options_checkbox_notifications);
        check_notifications.setText(res.getString(R.string.T_OPTIONS_NOTIFICATION));

        builder.setPositiveButton(res.getString(R.string.T_MENU_OK), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                motionControl = check.isChecked();
                systemNotifications = check_notifications.isChecked();

                boolean newUseVibe = vibrationBar.getProgress() > 0? true : false;
                // Haptics are released only on the switch from on to off, not on every OK while
                // already off.
                if (newUseVibe != useVibration) {
                    useVibration = newUseVibe;
                    if (!useVibration) {
                        HapticLayer.getInstance().release();
                    }
                }
                if (useVibration) {
                    // Maps stop to level: 34 gives 0, 68 gives 1, 102 gives 2. The level is left
                    // as it was while vibration is off, so the old level returns when it is
                    // switched back on.
                    vibrationLevel = (int)((vibrationBar.getProgress() / 34) - 1);
                }

                SharedPreferences prefs = getSharedPreferences("cloudsandsheep_options", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("SystemNotifications", systemNotifications);
                editor.putBoolean("MotionControl", motionControl);
                editor.putBoolean("UseVibration", useVibration);
                editor.putInt("VibrationLevel", vibrationLevel);

                editor.commit();

                // Applies at once to a running game; later games pick up motionControl in
                // startGame.
                if (gameScene != null) gameScene.setAccelerometerEnabled(motionControl);

                dialog.dismiss();
                CCDirector.sharedDirector().resume();
            }
        });
        builder.setNegativeButton(R.string.T_MENU_BACK, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                CCDirector.sharedDirector().resume();
            }
        });
        return builder.create();
    }
    /**
     * Dialog 1. Moving the slider or ticking the on/off box changes sound immediately. OK records
     * that state with saveState and writes it to preferences; Back calls restoreState to return to
     * the last recorded state.
     */
    private Dialog createSoundDialog()
    {
        SoundManager sm = SoundManager.getInstance();
        boolean soundOn = sm.isSoundEnabled();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_config_sound,
                (ViewGroup) findViewById(R.id.layoutId_config_sound));

        Resources res = this.getResources();

        AlertDialog.Builder builder = createAlertBuilder(this);
        builder.setTitle(R.string.T_MENU_OPTIONS_SOUND);
        builder.setView(layout);

        final SeekBar volumeBar = (SeekBar) layout.findViewById(R.id.config_sound_bar_slider);
        volumeBar.setMax(100);
        volumeBar.setEnabled(soundOn);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Live preview. If the menu scene has no background yet, the resulting
                // NullPointerException is caught and the effect pause is skipped.
                SoundManager.getInstance().setSoundEnabled(volumeBar.isEnabled(), progress);
                try {
                    getStoreManager().getBackground().pauseEffect();
                } catch (NullPointerException ex) {}
            }
        });

        final CheckBox check = (CheckBox) layout.findViewById(R.id.config_sound_checkbox_status);
        check.setText(res.getString(R.string.T_MENU_OPTIONS_SOUND_ON));
        check.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                volumeBar.setEnabled(((CheckBox) v).isChecked());
                SoundManager.getInstance().setSoundEnabled(volumeBar.isEnabled(), -1);
                try {
                    getStoreManager().getBackground().pauseEffect();
                } catch (NullPointerException ex) {}
            }
        });

        // This box, labelled stereo, drives setAmbienceEnabled and the StereoReverse preference.
        final CheckBox reverse = (CheckBox) layout.findViewById(R.id.config_sound_checkbox_stereo);
        reverse.setText(res.getString(R.string.T_MENU_OPTIONS_SOUND_STEREO));


        builder.setPositiveButton(res.getString(R.string.T_MENU_OK), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                SoundManager sm = SoundManager.getInstance();
                int progress = volumeBar.getProgress();
                boolean enable = check.isChecked();
                boolean rev = reverse.isChecked();
                // Applies the values, then records them with saveState, so a later Back restores
                // to these values.
                sm.setSoundEnabled(enable, progress);
                sm.saveState();
                sm.setAmbienceEnabled(rev);

                SharedPreferences prefs = getSharedPreferences("cloudsandsheep_options", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("SoundVolume", sm.getVolumeLevel());
                editor.putBoolean("SoundEnable", sm.isSoundEnabled());
                editor.putBoolean("StereoReverse", sm.isAmbienceEnabled());
                editor.commit();

                dialog.dismiss();
                CCDirector.sharedDirector().resume();
            }
        });
        builder.setNegativeButton(R.string.T_MENU_BACK, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                CCDirector.sharedDirector().resume();
                // Undoes any live slider or box changes made while the dialog was open.
                SoundManager.getInstance().restoreState();
            }
        });
        return builder.create();
    }

    /**
     * Types 0 and 1 set their in-memory flag and persist it. Types 2 and 3 have no flag and return
     * at once.
     */
    private void markFirstTimeFlag(int type) {
        String prefName = "";
        switch (type) {
            case 2:
            case 3:
                return;
            case 0:
                firstLevelRated = true;
                prefName = "FinishedFirstLevelRated";
                break;
            case 1:
                firstRemoveAdsDone = true;
                prefName = "FinishedFirstRemoveAds";
                break;
        }

        // Stored with the options, where onCreate reads them back.
        SharedPreferences prefs = getSharedPreferences("cloudsandsheep_options", MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(prefName, true);
        edit.commit();
    }

    /**
     * Returns true if the device reports at least one vibration effector.
     * @return true if at least one vibration effector is present.
     */
    @TargetApi(11)
    private boolean hasVibrator() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return false;
        return vibrator.hasVibrator();
    }

    /**
     * Keeps the screen on unless the "keepscreenon.disabled" feature is set.
     *
     * @param cocosView the surface view to set to the desired settings.
     */
    private void applyKeepScreenOn(View cocosView) {
        if (cocosView == null) return;

        // Any value for the feature turns keep-screen-on off, not just one particular value.
        boolean keepScreenOn = Configuration.getFeature("keepscreenon.disabled") == null;
        cocosView.setKeepScreenOn(keepScreenOn);
    }

    /**
     * moreGamesListener is registered before init and display, so the play button on that screen
     * reaches startGlView.
     */
    private void showMoreGames() {
        MoreGamesManager.registerBackendListener(moreGamesListener);
        MoreGamesManager.init("MyMoreGames");
        MoreGamesManager.displayMoreGames("MyMoreGames");
    }

    /**
     * Reads the maximum CPU frequency of the CPU. The frequency is read from sys
     * entries using the 'cat' utility.
     *
     * @return the CPU max frequency or -1 if it couldn't be read.
     */
    private int readMaxCpuFreq() {
        int maxFreq = readFirstIntFromFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq");
        // The second file is read only when the scaling limit yields no number.
        if (maxFreq == -1) {
            maxFreq = readFirstIntFromFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        }
        return maxFreq;
    }
    /**
     * Runs cat on the file, joins all its output, keeps only the digit characters and parses them;
     * for example, "1512000\n" gives 1512000. Returns -1 when the command fails, the output has no
     * digits, or the digits do not fit in an int.
     */
    private int readFirstIntFromFile(String filename) {
        int maxFreq = -1;
        InputStream stdout = null;
        String output = "";

        try {
            Process process = new ProcessBuilder(new String[] {"/system/bin/cat", filename}).start();
            stdout = process.getInputStream();

            byte[] buffer = new byte[1024];

            while (stdout.read(buffer) != -1) {
                output += new String(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // stdout stays null if the process never started; whatever close then throws is
            // swallowed.
            try {
                stdout.close();
            } catch (Exception e2) {
            }
        }

        if (output.length() > 0) {
            StringBuffer numbers = new StringBuffer(output.length());
            for (int i=0; i < output.length(); i++) {
                char c = output.charAt(i);
                if (c >= '0' && c <= '9') {
                    numbers.append(c);
                }
            }
            if (numbers.length() > 0) {
                try {
                    maxFreq = Integer.parseInt(numbers.toString());
                } catch (NumberFormatException ex) {
                }
            }
        }

        return maxFreq;
    }

    /**
     * Works only while Application.instance holds this activity; the cast fails for any other
     * type.
     */
    public static MainGroup getMainGroup() {
        return (MainGroup) Application.instance;
    }

    /**
     * Credits offer-wall rewards. A positive amount is added to the current slot's stored coin
     * value, announced in a toast and written back, and restorePurchases runs on the live game.
     * Zero or negative updates are ignored.
     */
    IVirtualCurrencyBackendListener currencyListener = new IVirtualCurrencyBackendListener() {

        @Override
        public void onCurrencyUpdate(String arg0, int arg1) {
            int amount = Math.round(arg1);
            if (amount > 0) {
                // Uses the running game's slot when there is one; otherwise activeSlot keeps its
                // last value.
                int slot = getCurrentSlot();
                if (slot != -1) {
                    activeSlot = slot;
                }

                // The same per-slot key that deleteSave removes and hasTutorialValue checks.
                String key = "TutorialValue" + activeSlot;
                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                int coins = prefs.getInt(key, 0);
                coins = coins + amount;

                Toast toast = Toast.makeText(MainGroup.this, getResources().getString(R.string.T_OFFER_WALL_SUCCESS) + " " + amount, Toast.LENGTH_LONG);
                toast.show();

                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt(key, coins);
                edit.commit();

                Pasture g = getGameScene();
                if (g != null) g.happyPoints.restorePurchases();

                // Sorts the amount into a range label; for example, 150 gives "101-200" and 25
                // gives "21-49".
                String amountStr = "";
                if (amount > 1000) {
                    amountStr = "1000+";
                } else if (amount > 500) {
                    amountStr = "501-1000";
                } else if (amount > 200) {
                    amountStr = "200-500";
                } else if (amount > 100) {
                    amountStr = "101-200";
                } else if (amount > 50) {
                    amountStr = "50-100";
                } else if (amount > 20) {
                    amountStr = "21-49";
                } else {
                    amountStr = "1-20";
                }
                HashMap<String, String> demoEvent = new HashMap<String, String>();
                demoEvent.put("AMOUNT_OF_STARS", amountStr);
            }
        }

        @Override
        public void onOfferwallClosed(String arg0) {
            // Closing the offer wall requests a currency update, which comes back through
            // onCurrencyUpdate.
            VirtualCurrencyManager.requestCurrencyUpdate(arg0);
        }
    };
    /**
     * 0 means not computed yet, 1 is normal and 2 is high resolution; isHighResolution fills it
     * once.
     */
    private int screenTier = 0;
    /**
     * Stays -1 until getScreenWidth first reads the display.
     */
    private int screenWidth = -1;
    boolean loaderDisabled = false;
    private boolean optionsMenuSuppressed = false;
    /**
     * Called directly by verifyLicense; on verification it shows the more-games screen.
     */
    ILicenseVerificationBackendListener licenseListener = new ILicenseVerificationBackendListener() {

        @Override
        public void onLicenseVerified(String arg0) {
            showMoreGames();
        }
    };
    /**
     * The play button on the more-games screen is what builds the GL view and renderer.
     */
    IMoreGamesBackendListener moreGamesListener = new IMoreGamesBackendListener() {
        @Override
        public void onPlayButtonClicked(String arg0)
        {
            startGlView();
        }
    };

    /**
     * Each fixed view id selects one requested orientation; any other id asks for plain landscape.
     */
    private static class OrientationChangeClickListener implements View.OnClickListener {

        private Activity activity;

        public OrientationChangeClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            switch (v.getId()) {
                case 2131296349: requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED; break;
                case 2131296350: requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE; break;
                case 2131296351: requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE; break;
                case 2131296352: requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; break;
                case 2131296353: requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT; break;
                case 2131296354: requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT; break;
                case 2131296355: requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR; break;
                default: break;
            }
            activity.setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * Only the remove-ads button press acts: it animates the button and buys remove_ads behind the
     * parental check. onDestroy unregisters the listener and nulls it.
     */
    IAdBackendListener adListener = new IAdBackendListener() {

        @Override
        public void onRequestAdSuccess(String arg0) {
        }

        @Override
        public void onRequestAdFailure(String arg0, AdError arg1) {
        }

        @Override
        public void onLeaveApplication(String arg0) {
        }

        @Override
        public void onDismissAd(String arg0) {
        }

        @Override
        public void onPresentAd(String arg0) {
        }

        @Override
        public void onPressRemoveAdButton(String arg0) {
            AdManager.startRemoveAdButtonAnimation("MyAds");
            runWithParentalCheck("remove_ads");
        }
    };
    /**
     * Set by the first getElapsedSeconds call; -1 until then.
     */
    private long lastActivityTime = -1;

    /**
     * Reset to 0 in onCreate.
     */
    static public int activeInstances;

    /**
     * -1 means not read yet, 0 off and 1 on; isRewardedVideoEnabled caches the property here.
     */
    private int rewardedVideoState = -1;

    /**
     * Reports verification straight to licenseListener, which opens the more-games screen.
     */
    private void verifyLicense() {
        licenseListener.onLicenseVerified("");
    }

    /**
     * Returns an empty string if the package lookup fails. The info passes through
     * Utils.filterPackageInfo before versionName is read.
     */
    private String getAppVersionName() {
        String ret = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            Utils.filterPackageInfo(pInfo);
            ret = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("C&S", "Version information not found", e);
        }
        return ret;
    }

    /**
     * Cancels all alarms. Called from onCreate and at the start of every onStart.
     */
    private void setupAlarmReceiver() {
        AlarmReceiver.cancelAllAlarms();
    }

    /**
     * The first 21 characters match the length of "com.hg.cloudsandsheep", and the rest is the
     * variant suffix. For example, "com.hg.cloudsandsheepfree" gives "free", so ads stay on unless
     * disableAds stored CNS_A. A suffix without "free", including an empty one, turns ads off.
     * Shorter names leave adsEnabled unchanged.
     */
    private void updateCnsState() {
        String packageName = getPackageName();
        if (packageName.length() >= 21) {
            String versionType = packageName.substring(21);
            if (versionType.contains("free")) {
                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                boolean enabled = !prefs.getBoolean("CNS_A", false);
                adsEnabled = enabled;
            } else {
                adsEnabled = false;
            }
        }
    }

    /**
     * Signs out when the games client is connected; otherwise starts sign-in.
     */
    private void toggleLogin() {
        if (googleLogin.getClient() != null && googleLogin.getClient().isConnected()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("LOGOUT", "Logged out via options!");
            googleLogin.signOut();
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("LOGINS", "Logged in on options button!");
            googleLogin.startSignIn();
        }
    }

    /**
     * Builds the gift title and description from resources and hands them to AlarmReceiver with
     * the fixed values below; onStop calls this.
     */
    private void scheduleGiftNotification() {
        Context context = getApplicationContext();

        Resources res = context.getResources();

        String notificationDesc = res.getString(R.string.T_SYSTEM_NOTIFICATION_GIFT_DESC);
        String notification = res.getString(R.string.T_SYSTEM_NOTIFICATION_GIFT);

        int notifyDelta = 72000;

        AlarmReceiver.scheduleNotification(notification, notificationDesc, "sheep_notify",
                R.drawable.notification_icon, true, notifyDelta, null);
    }

    /**
     * Below API 21 the plain builder is used, otherwise the material builder.
     */
    public static AlertDialog.Builder createAlertBuilder(Activity ctx) {
        if (Build.VERSION.SDK_INT < 21) return new AlertDialog.Builder(ctx);
        return new MaterialAlertDialogBuilder(ctx);
    }

    /**
     * Dialog 8 has one button for each settings dialog, plus login and privacy. The dialog is kept
     * in menuDialog so the login button can close it before toggling. Parental lock is hidden
     * without billing; privacy is hidden in offline, paid or no-tracking builds; login is hidden
     * without Google Play services.
     */
    public Dialog createMenuDialog() {
        View content = getLayoutInflater().inflate(R.layout.layout_config_menu, null);
        AlertDialog.Builder builder = createAlertBuilder(this);
        builder.setView(content);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.T_MENU_OK, null);
        Dialog dialog;

        final Button soundButton = (Button) content.findViewById(R.id.config_sound);
        final Button optionsButton = (Button) content.findViewById(R.id.config_options);
        final Button parentalLockButton = (Button) content.findViewById(R.id.config_parental_lock);
        final Button infoButton = (Button) content.findViewById(com.google.firebase.R.id.info);

        final Button fbButton = (Button) content.findViewById(R.id.logout_facebook);

        final Button privacyButton = (Button) content.findViewById(R.id.privacy_settings);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()) {
                    case R.id.config_parental_lock: showDialog(3); break;
                    case R.id.config_sound: showDialog(1); break;
                    case R.id.config_options: showDialog(7); break;
                    case com.google.firebase.R.id.info: showInfoDialog(); break;
                    case R.id.logout_facebook: menuDialog.dismiss(); toggleLogin(); break;
                    case R.id.privacy_settings:
                        FrameworkWrapper.displayTripletGDPRDialog();
                        break;
                }
            }
        };
        soundButton.setOnClickListener(onClickListener);
        optionsButton.setOnClickListener(onClickListener);
        parentalLockButton.setOnClickListener(onClickListener);
        infoButton.setOnClickListener(onClickListener);
        fbButton.setOnClickListener(onClickListener);
        privacyButton.setOnClickListener(onClickListener);
        if (!BackendRegistry.isBillingBackendEnabled()) parentalLockButton.setVisibility(View.GONE);

        if (BackendRegistry.isOfflineVersion() || !BackendRegistry.isFreeVersion() || BackendRegistry.isNoTrackingPrivacy()) {
            privacyButton.setVisibility(View.GONE);
        }
        if (BackendRegistry.isGooglePlayServicesEnabled()) {
            if (googleLogin.getClient() != null && googleLogin.getClient().isConnected()) {
                fbButton.setText(R.string.T_GOOGLE_LOGOUT);
            } else {
                fbButton.setText(R.string.T_GOOGLE_LOGIN);
            }
        } else {
            fbButton.setVisibility(View.GONE);
        }
        dialog = builder.create();
        menuDialog = dialog;
        return dialog;
    }

    /**
     * Does nothing while ads are off; otherwise it asks the default interstitial placement to
     * load.
     */
    public void requestInterstitial(int type) {
        if (!adsEnabled) return;
        InterstitialManager.requestInterstitial("DefaultInterstitials");
    }

    public void showInterstitial() {
        if (!adsEnabled) return;
        InterstitialManager.showInterstitial("DefaultInterstitials");
    }

    /**
     * Runs the action on the GL thread, or on the UI thread while no renderer exists.
     */
    public void runOnGlThread(Runnable action) {
        if (glRenderer != null) {
            glRenderer.queueEvent(action);
        } else {
            runOnUiThread(action);
        }
    }

    /**
     * Writes the .copy file first, then deletes the save and renames the copy over it, so a write
     * that throws leaves the old save untouched. The profile summary and finalizePremium run only
     * after the rename succeeds. For example, slot 1 writes pasture1.copy, which becomes
     * pasture1.save.
     */
    public void saveGame() {
        if (gameScene == null) return;
        if (gameScene.getAccumulator() <= 0.0f)
        {
            return;
        }
        File f = getSaveFile(saveSlot);
        File fNext = getSaveCopyFile(saveSlot);
        try {
            ProfileSelectScene.SaveProfile profile = ProfileSelectScene.SaveProfile.fromGame(gameScene);

            FileOutputStream fos = new FileOutputStream(fNext);
            gameScene.saveGame(fos);
            fos.flush();
            fos.close();
            // The old save is deleted first because renameTo may refuse to replace an existing
            // file.
            f.delete();
            boolean saved = fNext.renameTo(f);
            if (saved) {
                profile.save(saveSlot, getPreferences(MODE_PRIVATE));
                // A PENDING premium state becomes RECEIVED only once the new save file is in
                // place.
                finalizePremium();
            }

        } catch (FileNotFoundException e) {
            Log.e("C&S", "saving failed!", e);
        } catch (IOException e) {
            Log.e("C&S", "saving failed!", e);
        }

    }

    /**
     * Checks slots 0 to 2. File.lastModified returns 0 for a missing file, so only existing saves
     * count.
     */
    public boolean hasAnySave() {
        for (int i=0; i < 3; i++) {
            if (getSaveTimestamp(i) > 0) return true;
        }
        return false;
    }
    public long getSaveTimestamp(int id) {
        if (id < 0) return 0;
        return getSaveFile(id).lastModified();
    }

    /**
     * The field changes at once; the preference write is posted to the UI thread.
     */
    public void enableTutorialSkip() {
        allowSkipTutorial = true;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                SharedPreferences prefs = getSharedPreferences("cloudsandsheep_options", MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("AllowSkipTutorial", allowSkipTutorial);
                edit.commit();

            }
        });

    }

    /**
     * A negative slot keeps the last saveSlot. This needs gameData, random and storeManager to
     * exist already, because storeManager is read directly rather than through getStoreManager. An
     * existing save is handed to the scene as a stream before startGame, and purchases are
     * restored last.
     */
    public Pasture startGame(int slot) {
        if (slot >= 0) saveSlot = slot;
        activeSlot = saveSlot;
        ProgressRegistry.getInstance().clearStates();
        SoundManager.getInstance().setAmbienceIndex(0);

        gameScene = CCNode.node(Pasture.class);
        gameScene.attachGroup(this, gameData, storeManager.getScreen(), random);
        gameScene.setAccelerometerEnabled(motionControl);
        File f = getSaveFile(saveSlot);
        if (f.exists() && f.isFile()) {
            try {
                gameScene.setSaveStream(new FileInputStream(f));
            } catch (FileNotFoundException e) {
                Log.e("C&S", "Couldn't read save!", e);
            }
        }
        gameScene.startGame(GameConfig.getInstance());
        gameScene.happyPoints.restorePurchases();
        return gameScene;
    }

    /**
     * When showing, pause is always visible and next only while the director is paused. Hiding
     * both also resumes the director, so hidden controls never leave the game paused.
     */
    void setPauseControlsVisible(boolean doShow) {
        CCDirector director = CCDirector.sharedDirector();

        if (doShow) {
            if (director.isPaused()) {
                pauseButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
            }

        } else {
            pauseButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);

            director.resume();
        }
    }

    /**
     * Computed once and cached in screenTier. A 240 dpi screen, or one at least 800 by 480 pixels,
     * counts as high resolution.
     */
    public boolean isHighResolution() {
        if (screenTier == 0) {
            screenTier = 1;

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            if (displaymetrics.densityDpi == 240) {
                screenTier = 2;

            } else if (displaymetrics.widthPixels >= 800 && displaymetrics.heightPixels >= 480) {
                screenTier = 2;
            }
            int cpuMax = readMaxCpuFreq();
            // A low CPU limit forces the normal tier; for example, 600000 divided by 1000 is 600,
            // which is at most 750, so the tier is 1. An unreadable limit (-1) keeps the screen
            // result.
            if (cpuMax >= 0 && (cpuMax / 1000) <= 750) {
                screenTier = 1;
            }
        }
        return screenTier == 2;
    }


    /**
     * Sets notifyOnStop, which onStop uses to decide whether to schedule the gift notification.
     */
    public void setFpsEnabled(boolean enable) {
        notifyOnStop = enable;
    }

    /**
     * Removes the slot's save file and its coin value. Negative slots are ignored here rather than
     * mapped to saveSlot as getSaveFile would map them.
     */
    public void deleteSave(int slot) {
        if (slot < 0) return;
        File f = getSaveFile(slot);
        f.delete();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("TutorialValue" + slot);
        edit.commit();
    }


    /**
     * Takes effect only from PREMIUM; finalizePremium completes the move after the next successful
     * save.
     */
    public void markPremiumPending() {
        if (premiumState == STATE_PREMIUM) {
            premiumState = STATE_PENDING;
        }
    }

    /**
     * Stores CNS_A so updateCnsState keeps ads off on later starts, hides the banner, marks the
     * login overlay stale and removes the ad offset from the game view.
     */
    public void disableAds() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("CNS_A", true);
        edit.commit();
        /* Hide current advertisement. */
        hideAds();
        googleLogin.markOverlayStale();
        adsEnabled = false;
        if (gameScene != null) {
            gameScene.setViewOffset(0, 0, true);
        }
    }

    /**
     * Offsets the game by the ad's size as a fraction of the window; for example, an ad 100 px
     * high in a window 1000 px tall gives 0.1. A game scene must exist.
     */
    public void requestAdLayout() {
        AdManager.requestAd("MyAds");
        float adHeight = AdManager.getAdHeight("MyAds");
        float adWidth = AdManager.getAdWidth("MyAds");
        gameScene.setViewOffset(adWidth / getWindow().getDecorView().getWidth(), adHeight / getWindow().getDecorView().getHeight(), true);
    }

    public void finalizePremium() {
        if (premiumState == STATE_PENDING) {
            premiumState = STATE_RECEIVED;
            SharedPreferences options = getSharedPreferences("cloudsandsheep_options", MODE_PRIVATE);
            SharedPreferences.Editor editor = options.edit();
            editor.putInt("ReceivedPremium", premiumState);
            editor.commit();
        }
    }

    public RemoteConfig getGameData() {
        return gameData;
    }

    /**
     * The received time is multiplied by 1000 and rounded, so 12.3456 becomes 12346. The reward
     * runs on the GL thread and is skipped if the game was cleared in the meantime. Errors are
     * ignored.
     */
    public void startTimeSync() {
        TimeSync.request(new TimeSync.Listener() {

            @Override
            public void onError(Exception ex) {
            }

            @Override
            public void onTimeReceived(double response) {
                final long v = Math.round(response * 1000.0);
                runOnGlThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gameScene == null)
                            return;
                        gameScene.rewardTime(v);
                    }
                });
            }
        });
    }

    public void showInterstitialIfAllowed() {
        if (!canShowInterstitial()) {
            return;
        }
        requestInterstitial(0);
    }

    /**
     * Without a lock, the offers are requested on the calling thread. With one, the request waits
     * in pendingAction, and dialog 6 is shown through the UI thread.
     */
    public void requestVirtualCurrencyOffers() {
        final Runnable run = new Runnable() {

            @Override
            public void run() {
                VirtualCurrencyManager.requestOffers("DefaultVirtualCurrency");
            }
        };
        if (parentalPassword == null) {
            run.run();
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    pendingAction = run;
                    showDialog(6);
                }
            });
        }
    }

    /**
     * Read once and cached in screenWidth.
     */
    public int getScreenWidth() {
        if (screenWidth == -1) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            screenWidth = displaymetrics.widthPixels;
        }
        return screenWidth;
    }

    public void revokePremium() {
        if (premiumState == STATE_RECEIVED) {
            premiumState = STATE_DEFAULT;
            SharedPreferences options = getSharedPreferences("cloudsandsheep_options", MODE_PRIVATE);
            SharedPreferences.Editor editor = options.edit();
            editor.putInt("ReceivedPremium", premiumState);
            editor.commit();
        }
    }

    /**
     * Whole hours since TimeLastGift, rounded down; 7,200,000 ms gives 2. With no stored time the
     * base is 0.
     */
    public long hoursSinceGift(long now) {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        long lastGift = prefs.getLong("TimeLastGift", 0);
        long sinceLast = now - lastGift;
        return sinceLast / (60 * 60 * 1000L);
    }

    /**
     * Titles the login item by the games client's connection state, or hides it when Google Play
     * services are off.
     */
    public void updateLogoutMenuItem(Menu menu) {
        CCScene current = CCDirector.sharedDirector().runningScene();
        if (gameScene != null && current != gameScene) {
            boolean inPauseMenu = current instanceof PauseMenuLayer;
        }

        MenuItem loginItem = menu.findItem(R.id.logout_facebook);
        if (BackendRegistry.isGooglePlayServicesEnabled()) {
            if (googleLogin.getClient() != null && googleLogin.getClient().isConnected()) {
                loginItem.setTitle(R.string.T_GOOGLE_LOGOUT);
                loginItem.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
            } else {
                loginItem.setTitle(R.string.T_GOOGLE_LOGIN);
                loginItem.setIcon(android.R.drawable.ic_menu_my_calendar);
            }

        } else {
            loginItem.setVisible(false);
        }
    }

    public void setLastGiftTime(long currentTimeMillis) {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("TimeLastGift", currentTimeMillis);
        edit.commit();
    }

    /**
     * Created on first call; it uses gameData and random, which applicationDidFinishLaunching
     * creates.
     */
    public MainMenuScene getStoreManager() {
        if (storeManager == null) {
            storeManager = MainMenuScene.create(this, gameData, random);

        }
        return storeManager;
    }

    /**
     * Returns the current save slot that had been selected by {@code startGame}.
     *
     * @return {@code -1} if no game was started yet; otherwise an index of {@code >= 0}.
     */
    public int getCurrentSlot() {
        if (gameScene == null) return -1;
        return saveSlot;
    }

    public Pasture getGameScene() {
        return gameScene;
    }

    /**
     * Files live in the app's files directory as pasture<slot>.save. A negative slot uses
     * saveSlot; for example, with saveSlot 2, slot -1 gives pasture2.save.
     */
    protected File getSaveFile(int slot) {
        String filename = "pasture" + (slot < 0 ? saveSlot : slot) + ".save";
        return new File(this.getFilesDir().getAbsolutePath() + "/" + filename);
    }
    protected File getSaveCopyFile(int slot) {
        String filename = "pasture" + (slot < 0 ? saveSlot : slot) + ".copy";
        return new File(this.getFilesDir().getAbsolutePath() + "/" + filename);
    }

    /**
     * The first call records the current time and returns 0. Later calls return seconds since that
     * first call, because lastActivityTime is not moved here; 2500 ms later gives 2.5.
     */
    public float getElapsedSeconds() {
        long last = lastActivityTime;
        long now = System.currentTimeMillis();
        if (last < 0) {
            lastActivityTime = now;
            return 0.0f;
        }
        float secs = 0.001f * (float)(now - lastActivityTime);
        return secs;
    }


    /**
     * Reads glView and glRenderer, so startGlView must have run first.
     */
    @Override
    public void applicationDidFinishLaunching()
    {
        // Set preferred frames interval
        CCDirector director = CCDirector.sharedDirector();
        // The view delay in seconds; the 20 set in startGlView gives 20 / 1000 = 0.02.
        director.setAnimationInterval(glView.getDelay() / 1000.0f);
        director.setOpenGLView(glRenderer);

        director.enableRetinaDisplay(isHighResolution());

        HalloweenItems.init();
        PartyItems.init();
        PropItems.init();
        RomanceItems.init();
        ShopItems.init();
        WinterItems.init();

        // RemoteConfig and Random are created before the loading scene, and the rewarded video
        // cooldown is reset from the new config.
        gameData = new RemoteConfig(this);
        random = new Random();

        if (rewardedVideo != null) {
            rewardedVideo.resetCooldown(gameData);
        }

        // Start with the loading scene.
        director.runWithScene(LoadingScene2.create(this));

        CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);

        // Turn on multiple touch
        CCTouchDispatcher.sharedDispatcher().setMultipleTouchEnable(true);
        CCTextureCache.sharedTextureCache().addImage("fps_images.png");
        CCDirector.sharedDirector().setDisplayFPS(showFps);

        // 2D projection only
        CCDirector.sharedDirector().setProjection(CCDirector.ccDirectorProjection.kCCDirectorProjection2D);
    }


    public int getVibrationLevel() {
        return vibrationLevel;
    }

    public boolean hasTutorialValue(int slot) {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        return prefs.contains("TutorialValue" + slot);
    }


    public boolean hasParentalPassword() {
        return parentalPassword != null;
    }

    /**
     * Reads use.rewarded.video, default true, only on the first call.
     */
    public boolean isRewardedVideoEnabled() {
        if (rewardedVideoState == -1) {
            if (FrameworkWrapper.getBooleanProperty("use.rewarded.video", BackendRegistry.getProperties(), true)) {
                rewardedVideoState = 1;
            } else {
                rewardedVideoState = 0;
            }
        }
        return rewardedVideoState == 1;
    }


    public boolean areAdsEnabled() {
        return adsEnabled;
    }

    /**
     * Returns false until the GL view exists, whatever the stored setting is.
     */
    public boolean isVibrationActive() {
        if (glView != null) {
            return useVibration;
        }
        return false;
    }
    /**
     * Maps GameConfig onto the activity: paused drives the pause controls, musicEnabled the
     * ambience, alpha timeScale and locked the FPS display.
     */
    @Override
    public void onConfigChanged(GameConfig gc) {
        setPauseControlsVisible(gc.paused);
        SoundManager.getInstance().setAmbienceEnabled(gc.musicEnabled);
        timeScale = gc.alpha;
        CCDirector.sharedDirector().setDisplayFPS(gc.locked);
    }

    @TargetApi(11)
    public void hideActionBar() {
        if (Application.instance.getActionBar() != null) {
            Application.instance.getActionBar().hide();
        }
    }
    public void hideAds() {
        AdManager.setAdVisibility("MyAds", false);
    }

    public void initAdsIfEnabled() {
        if (!adsEnabled) return;
        BackendRegistry.initInterstitials();
    }

    public void initVirtualCurrency() {
        if (FrameworkWrapper.getBooleanProperty("use.virtual.currency", BackendRegistry.getProperties(), false)) {
            BackendRegistry.initVirtualCurrency();
        }
    }

    @TargetApi(11)
    public boolean isActionBarShowing() {
        return Application.instance.getActionBar() != null && Application.instance.getActionBar().isShowing();
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Results are forwarded to the login layer, and any exception it throws is logged rather than
     * passed on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            googleLogin.onActivityResult(requestCode, resultCode, data);

        } catch (Exception ex) {
            Log.w("C&S", "GooglePlus layer reported an error.", ex);
        }
    }
    @Override
    public void onAppResumed() {

    }

    /**
     * Click target of the debug pause and next buttons.
     */
    public void onButtonClick(View v)
    {
        int id = v.getId();

        // Make sure we get the current director
        final CCDirector director = CCDirector.sharedDirector();
        switch (id)
        {
            // Next resumes the director, and a one-shot timer pauses it again after timeScale
            // times 130 ms; 0.25 gives 33 ms. Each click starts its own Timer thread, and the
            // pause runs there.
            case R.id.debug_button_next:
                // Run for a single step
                director.resume();
                // Set new timer, so that the director pauses again shortly after
                TimerTask t = new TimerTask() {

                    @Override
                    public void run()
                    {
                        CCDirector.sharedDirector().pause();
                    }
                };
                Timer timer = new Timer();
                timer.schedule(t, Math.round(timeScale * 130));
                break;

            case R.id.debug_button_pause:

                GameConfig gc = GameConfig.getInstance();
                // Listeners are notified first, so onConfigChanged runs before the toggle below.
                gc.notifyListeners();
                // Pause/Resume the animation sequence
                if (director.isPaused())
                {
                    pauseButton.setImageResource(R.drawable.pause);
                    nextButton.setVisibility(View.GONE);
                    // A zero delta on resume keeps the paused time from being applied as one large
                    // step.
                    director.setNextDeltaTimeZero(true);
                    director.resume();
                }
                else
                {
                    pauseButton.setImageResource(R.drawable.play);
                    nextButton.setVisibility(View.VISIBLE);
                    director.pause();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Textures are reloaded into the new context after the old one is lost.
     */
    @Override
    public void onContextLost(GL10 gl)
    {
        CCDirector.sharedDirector().reloadTextures();
    }

    /**
     * Some later steps read earlier ones: SoundManager.init comes before its getInstance use, and
     * the options are loaded before the sound settings are applied. GamesManager is created before
     * startGlView can connect it. verifyLicense comes last and starts the chain that shows the
     * more-games screen and then the GL view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupAlarmReceiver();

        hideActionBar();
        // API 18 and later follow the user's rotation lock within landscape; older versions use
        // the sensor.
        if (Build.VERSION.SDK_INT >= 18) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        Configuration.init(this);
        BackendRegistry.initBackends();
        DialogManager.init("DefaultDialog");
        VirtualCurrencyManager.registerBackendListener(currencyListener);

        activeInstances = 0;

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        updateCnsState();
        promoController = new PurchaseManager(this);
        promoController.scheduleInit();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        SoundManager.init(this);
        SharedPreferences prefs = getSharedPreferences("cloudsandsheep_options", MODE_PRIVATE);
        // The default is the high-resolution test, which also fills screenTier early.
        motionControl = prefs.getBoolean("MotionControl", isHighResolution());
        systemNotifications = prefs.getBoolean("SystemNotifications", true);
        useVibration = prefs.getBoolean("UseVibration", useVibration);
        vibrationLevel = prefs.getInt("VibrationLevel", vibrationLevel);

        // finalizePremium and revokePremium write RECEIVED or DEFAULT under this key.
        premiumState = prefs.getInt("ReceivedPremium", STATE_DEFAULT);
        int soundLevel = prefs.getInt("SoundVolume", 100);
        boolean soundEnable = prefs.getBoolean("SoundEnable", true);
        boolean musicReverse = prefs.getBoolean("StereoReverse", false);
        allowSkipTutorial = prefs.getBoolean("AllowSkipTutorial", false);
        firstLevelRated = prefs.getBoolean("FinishedFirstLevelRated", false);
        firstRemoveAdsDone = prefs.getBoolean("FinishedFirstRemoveAds", false);
        parentalPassword = prefs.getString("ParentalPassword", null);

        googleLogin = new GamesManager(this);

        HapticLayer.getInstance().setGroup(this);
        if (FrameworkWrapper.getBooleanProperty("use.rewarded.video", BackendRegistry.getProperties(), true)) {
            rewardedVideo = new RewardedInterstitial(this);
            rewardedVideo.registerListener();
        }
        SoundManager sm = SoundManager.getInstance();
        sm.setSoundEnabled(soundEnable, soundLevel);
        sm.setAmbienceEnabled(musicReverse);
        // Records the loaded sound settings as the state the sound dialog's Back button restores.
        sm.saveState();

        GameConfig.getInstance().addListener(this);

        ResHandler.setup(this, getPackageName());
        verifyLicense();

    }

    /**
     * Builds each numbered dialog on first request; onPrepareDialog refreshes it before every
     * showing. Ids without a case, such as 2, return null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog ret = null;
        switch (id) {
            case 0:
                DebugDialog diag = new DebugDialog(this);
                ret = diag;
                diag.showDeviceInfo(this);
                break;
            case 1:
                ret = createSoundDialog();
                break;
            case 3:
                ret = createParentalConfigDialog();
                break;
            case 4:
                ret = createParentalSetDialog();
                break;
            case 5:
                ret = createParentalDeactivateDialog();
                break;
            case 6:
                ret = createParentalCheckDialog();
                break;
            case 7:
                ret = createOptionsDialog();
                break;
            case 8: ret = createMenuDialog(); break;
        }
        return ret;
    }

    @TargetApi(14)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (optionsMenuSuppressed) return true;

        MenuInflater menuInflater = getMenuInflater();

        // Devices with a hardware menu key get the menu resource without action items.
        if (ViewConfiguration.get(this).hasPermanentMenuKey()) {
            menuInflater.inflate(R.menu.options_menu_no_actions, menu);
        } else {
            menuInflater.inflate(R.menu.options_menu, menu);
        }

        MenuItem parentalLockItem = menu.findItem(R.id.config_parental_lock);
        parentalLockItem.setVisible(!BackendRegistry.isBillingBackendEnabled());

        updateLogoutMenuItem(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Ends the director if a scene runs, then releases billing, the rewarded video, each backend
     * listener and manager instance, sound, resources and configuration. It finishes with
     * Utils.exit(0).
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        GameConfig.getInstance().removeListener(this);
        GameConfig.reset();

        SpriteCache.purgeCache();
        if (CCDirector.sharedDirector().runningScene() != null) {
            CCDirector.sharedDirector().end();
        }

        if (promoController != null) {
            promoController.dispose();
            promoController = null;
        }

        if (rewardedVideo != null) {
            rewardedVideo.disposeRewardedInterstitial();
        }

        // Each listener is nulled after unregistering, so a repeated call skips it.
        if (adListener != null) {
            AdManager.unregisterBackendListener(adListener);
            adListener = null;
        }
        if (moreGamesListener != null) {
            MoreGamesManager.unregisterBackendListener(moreGamesListener);
            moreGamesListener = null;
        }

        if (currencyListener != null)
        {
            VirtualCurrencyManager.unregisterBackendListener(currencyListener);
            currencyListener = null;
        }
        InterstitialManager.dispose("AdColonyInterstitialsRewarded");
        InterstitialManager.dispose("DefaultInterstitials");
        VirtualCurrencyManager.dispose("DefaultVirtualCurrency");
        AdManager.dispose("MyAds");
        MoreGamesManager.dispose("MyMoreGames");

        glRenderer = null;
        glView = null;

        SoundManager.release();
        gameScene = null;
        storeManager = null;

        ResHandler.purge();
        ProgressRegistry.reset();

        Configuration.purge();
        Utils.exit(0);
    }

    /**
     * Before the GL view exists, keys get default handling. Back is consumed unless
     * getLastTouchAge is under 200. Menu, volume and home keys go to super, and every other key is
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (glView == null) {
            return super.onKeyDown(keyCode, event);
        }
        boolean isTouchScreenDown = CCTouchDispatcher.sharedDispatcher() != null && CCTouchDispatcher.sharedDispatcher().getLastTouchAge() < 200;
        CCDirector.sharedDirector();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                return !isTouchScreenDown;
            }

            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_HOME: {
                return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }

    /**
     * After a recent touch (age under 200), key up is reported as unhandled without calling super;
     * otherwise super handles it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (glView == null) {
            return super.onKeyUp(keyCode, event);
        }
        boolean isTouchScreenDown = CCTouchDispatcher.sharedDispatcher() != null && CCTouchDispatcher.sharedDispatcher().getLastTouchAge() < 200;
        if (!isTouchScreenDown) {
            return super.onKeyUp(keyCode, event);

        }
        return false;
    }

    /**
     * Cheat and debug items act only while a game runs; settings items open the numbered dialogs.
     * Info returns before the action bar is hidden, and unknown items go to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {

            case R.id.cheat_happypoints: {
                if (gameScene != null) {
                    if (promoController != null && promoController.inAppSupported) {
                        // Goes through the billing layer when in-app purchases work, tagged with
                        // the slot, for example "#1"; otherwise the points are added directly.
                        promoController.grantItem("bundle_stars_2500", 1, "#" + saveSlot);
                    } else {
                        gameScene.happyPoints.addPoints(2500);
                    }
                }
                break;
            }
            case R.id.cheat_unlockall: {
                if (gameScene != null) {
                    ProgressRegistry.getInstance().refresh();
                }
                break;
            }
            case R.id.cheat_remove_ads: {
                break;
            }
            case R.id.cheat_nextlevel: {
                if (gameScene != null) {
                    // A coin flip chooses between level 15 and the first selected level.
                    if (gameScene.random.nextBoolean()) {
                        gameScene.levelController.transitionToNextLevel(15);
                    } else {
                        int[] levels = gameScene.levelController.getSelectedLevels();
                        gameScene.levelController.transitionToNextLevel(levels[0]);
                    }
                }
                break;
            }
            case R.id.debug: {
                showDialog(0);
                SoundManager.getInstance().pauseAll();
                break;
            }
            case R.id.debug_restart: {
                if (gameScene != null) {
                    gameScene.resetScene();
                }
                break;
            }
            case R.id.config_sound: {
                showDialog(1);
                break;
            }
            case R.id.config_options: {
                showDialog(7);
                break;
            }
            case com.google.firebase.R.id.info: {
                showInfoDialog();
                return ret;
            }
            case R.id.config_parental_lock: {
                showDialog(3);
                break;
            }
            case R.id.logout_facebook: {
                toggleLogin();
                break;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        getMainGroup().hideActionBar();
        return true;
    }

    @TargetApi(14)
    @Override
    public void onOptionsMenuClosed(Menu menu) {
        // Make sure we don't do a dt step on resume.
        CCDirector.sharedDirector().setNextDeltaTimeZero(true);
        CCDirector.sharedDirector().resume();

        if (ViewConfiguration.get(this).hasPermanentMenuKey()) {
            hideActionBar();
        }
    }

    /**
     * Setting paused makes resumeGame wait for onResume. The settings observer registered in
     * onStart or resumeGame is removed here.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        if (glStarted) CCDirector.sharedDirector().pause();
        SoundManager.getInstance().pauseAll();
        HapticLayer.getInstance().pause();

        paused = true;
        getMainGroup().unregisterSettingsObserver();
    }

    /**
     * Resets each reused dialog to the current state before every showing: sound values, which
     * lock button is enabled, empty password fields with focus, and the options values.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        switch (id) {
            case 0: {
                DebugDialog diag = (DebugDialog) d;
                diag.showDeviceInfo(this);
                break;
            }
            case 1: {
                SoundManager sm = SoundManager.getInstance();
                SeekBar volumeBar = (SeekBar) d.findViewById(R.id.config_sound_bar_slider);
                CheckBox check = (CheckBox) d.findViewById(R.id.config_sound_checkbox_status);
                CheckBox reverse = (CheckBox) d.findViewById(R.id.config_sound_checkbox_stereo);
                // The slider still carries the on/off state of the last showing; its listener
                // passes that state on, so it must follow the current one before moving.
                volumeBar.setEnabled(sm.isSoundEnabled());
                volumeBar.setProgress(sm.getVolumeLevel());
                check.setChecked(sm.isSoundEnabled());
                reverse.setChecked(sm.isAmbienceEnabled());
                break;
            }
            case 3: {
                Button act = (Button) d.findViewById(R.id.plock_btn_activate);
                Button deact = (Button) d.findViewById(R.id.plock_btn_deactivate);
                act.setEnabled(parentalPassword == null);
                deact.setEnabled(parentalPassword != null);
                break;
            }

            case 4: {
                EditText edit = (EditText) d.findViewById(R.id.plock_edit_pword);
                EditText edit_r = (EditText) d.findViewById(R.id.plock_edit_pword_repeat);

                edit.setText("");
                edit_r.setText("");

                edit.requestFocus();

                // From API 21, OK starts disabled until the editor action listener sees two
                // matching entries.
                if (Build.VERSION.SDK_INT >= 21) {
                    AlertDialog dia = (AlertDialog) d;
                    Button b = dia.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setEnabled(false);
                }
                break;
            }
            case 5:
            case 6: {
                EditText edit = (EditText) d.findViewById(R.id.plock_edit_pword);
                edit.setText("");
                edit.requestFocus();
                break;
            }
            case 7: {
                CheckBox accelerometerCheck = (CheckBox) d.findViewById(R.id.config_options_checkbox_accelerometer);
                SeekBar vibrationBar = (SeekBar) d.findViewById(R.id.config_options_slider_vibration);
                CheckBox notificationCheck = (CheckBox) d.findViewById(R.id.config_options_checkbox_notifications);

                accelerometerCheck.setChecked(motionControl);
                // The inverse of the OK mapping: levels 0, 1 and 2 give progress 34, 68 and 102,
                // and vibration off gives 0.
                vibrationBar.setProgress(useVibration ? (vibrationLevel + 1) * 34 : 0);
                notificationCheck.setChecked(systemNotifications);

                // The box is hidden on devices without an accelerometer.
                if (!UIAccelerometer.sharedAccelerometer().hasAccelerometer()) {
                    accelerometerCheck.setVisibility(View.GONE);
                }
                break;
            }
        }
        super.onPrepareDialog(id, d);
    }

    /**
     * No menu is shown before the GL view exists.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (glView == null)
            return false;
        if (CCTouchDispatcher.sharedDispatcher() != null && CCTouchDispatcher.sharedDispatcher().getLastTouchAge() < 200) {
            /*
             * Skip preparing the menu when the menu key was pressed in response
             * to a touch event.
             */
            return false;
        }
        updateLogoutMenuItem(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        paused = false;
        resumeGame();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * started is set before super, so isStarted reads true during this call. With a game loaded,
     * this syncs time and arms the stop notification.
     */
    @Override
    protected void onStart()
    {
        setupAlarmReceiver();
        this.started = true;
        super.onStart();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenDensity = metrics.density;


        promoController.onResume();
        // Runs after promoController.onResume, so a bought remove_ads item turns ads off on the
        // next start.
        if(adsEnabled && promoController.isPurchased("remove_ads")) {
            disableAds();
        }

        googleLogin.attachActivity(this);
        Log.d("C&S", "OnStart");
        // started was set at the top of this method, so this amounts to checking for a game scene.
        if (getMainGroup().isStarted() && gameScene != null) {
            startTimeSync();

            getMainGroup().setFpsEnabled(true);
        }
        getMainGroup().clearStarted();
        getMainGroup().registerSettingsObserver();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        SharedPreferences prefs = getSharedPreferences("cloudsandsheep_options", MODE_PRIVATE);
        boolean doNotify = prefs.getBoolean("SystemNotifications", true);
        // Both the flag from setFpsEnabled and the user's notification setting are required.
        if (notifyOnStop && doNotify) {
            scheduleGiftNotification();
        }

        // A game under a pushed scene (pause menu, statistics) is saved too.
        if (gameScene != null) {
            runOnGlThread(new Runnable() {

                @Override
                public void run() {
                    // Checked again on the GL thread because clearGameScene may have run in
                    // between.
                    if (gameScene != null) {
                        saveGame();
                    }
                }
            });
        }

        googleLogin.detachActivity();

        promoController.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        windowUnfocused = !hasFocus;

        if (glView != null) glView.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            resumeGame();
        }
    }

    /**
     * Resolves DEFAULT once from the premium.version property, default false. Other states are
     * kept, so PENDING or RECEIVED return false.
     */
    public boolean updatePremiumFromFramework() {
        if (premiumState == STATE_DEFAULT) {
            premiumState = FrameworkWrapper.getBooleanProperty("premium.version", BackendRegistry.getProperties(), false) ? STATE_PREMIUM : STATE_FREE;
        }
        return premiumState == STATE_PREMIUM;
    }

    public boolean isMainPackage() {
        String packageName = getPackageName();
        return "com.hg.cloudsandsheep".equals(packageName) ||
                "com.hg.cloudsandsheeptnb".equals(packageName);
    }

    /**
     * Sets the flag that setLoaderVisibility checks first, then hides the loader.
     */
    public void hideLoaderPermanently() {
        loaderDisabled = true;
        setLoaderVisibility(false);
    }

    public boolean isTutorialSkipAllowed() {
        return allowSkipTutorial;
    }

    /** The signs' reset takes back the tutorial skip; the saved preference is kept. */
    public void clearTutorialSkip() {
        allowSkipTutorial = false;
    }

    @Override
    public void setLoaderVisibility(final boolean visible) {
        /* Don't do anything before we hid the loader permanently. */
        if (!loaderDisabled) return;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loaderLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Builds the views once: the content layout, GL surface, loader and debug buttons, the
     * renderer and, when ads are on, a top-aligned banner container. Later calls only refresh
     * resources, mark GL as started and rebuild the options menu.
     */
    @SuppressLint("NewApi")
    public void startGlView() {
        if (glView == null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            int height = displaymetrics.heightPixels;
            Rect visibleArea = new Rect(0, 0, width, height);

            // set up content view and retrieve OpenGL view
            setContentView(com.hg.android.cocos2d.R.layout.main);
            glView = (GLSurfaceView)findViewById(R.id.GLSurface);
            loaderLayout = (LinearLayout) findViewById(R.id.Default);

            // Control Elements for sequences
            pauseButton  = (ImageView)findViewById(R.id.debug_button_pause);
            nextButton  = (ImageView)findViewById(R.id.debug_button_next);

            GLRenderer renderer = new GLRenderer(this, visibleArea, glView);
            glRenderer = renderer;
            glView.setEventDelegate(renderer);

            // Read back by applicationDidFinishLaunching as the animation interval.
            glView.setDelay(20);
            disableFps();

            if (adsEnabled) {
                RelativeLayout rl = new RelativeLayout(this);
                // Relativelayout params, for parent view

                FrameLayout.LayoutParams rl_params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rl_params.gravity = Gravity.TOP;
                rl.setVisibility(View.VISIBLE);
                rl.bringToFront();
                addContentView(rl, rl_params);
                getMainGroup().setLayout(rl);
                AdManager.init("MyAds");
                AdManager.registerBackendListener(adListener);
            }

            glView.onWindowFocusChanged(true);
            applyKeepScreenOn(glView);
            if (BackendRegistry.isGooglePlayServicesEnabled()) {
                googleLogin.connect();
                googleLogin.attachActivity(this);
            }
        }

        // Runs on every call, including when the views already exist.
        ProgressRegistry.getInstance().setResources(getResources());
        glStarted = true;

        invalidateOptionsMenu();
    }

    /**
     * Any earlier registration is dropped first, so the single unregister in onPause balances it.
     */
    public void registerSettingsObserver() {
        if (settingsObserver == null) {
            settingsObserver = new GamesClientProvider(new Handler());
        }
        Context ctx = getApplicationContext();
        ctx.getContentResolver().unregisterContentObserver(settingsObserver);
        ctx.getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                settingsObserver);
    }

    /**
     * Afterwards getCurrentSlot returns -1, and saves queued by onStop skip.
     */
    public void clearGameScene() {
        gameScene = null;
        SoundManager.getInstance().stopAmbience();
        SoundManager.getInstance().drainFinishedSounds();
        hideAds();
    }

    @Override
    public void userInteraction() {
        getMainGroup().hideActionBar();
    }

    /**
     * Explains the storage permission. Retry asks the screenshot scene for permission again, and
     * the other button or cancelling deletes its screenshot. Each handler rechecks the running
     * scene, since it may have changed while the dialog was open.
     */
    public void showPermissionDialog(int requestCode, String[] permissions, int[] grantResults) {
        // Useless window if no scene is running
        if (CCDirector.sharedDirector().runningScene() == null) {
            return;
        }
        AlertDialog.Builder alert = MainGroup.createAlertBuilder(Application.getInstance());
        final Activity activity = Application.getInstance();

        // Set dialog texts
        alert.setTitle(activity.getString(com.hg.android.cocos2d.R.string.T_ANDROIDM_PERMISSION_HEADLINE));
        alert.setMessage(activity.getString(com.hg.android.cocos2d.R.string.T_ANDROIDM_PERMISSION_STORAGE_TEXT));

        alert.setPositiveButton(
                activity.getString(com.hg.android.cocos2d.R.string.T_ANDROIDM_PERMISSION_BUTTON_RETRY),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // If no scene is running now we leave
                        CCScene currentScene = CCDirector.sharedDirector().runningScene();
                        if (currentScene == null) {
                            return;
                        }
                        // If the new scene is not of type ScreenshotScene we are out of scope here
                        if (currentScene instanceof ScreenshotScene) {
                            ScreenshotScene scene = (ScreenshotScene) currentScene;
                            scene.requestStoragePermission();
                        }
                    }
                }
        );
        alert.setNegativeButton(
                activity.getString(com.hg.android.cocos2d.R.string.T_ANDROIDM_PERMISSION_BUTTON_SURE),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // If no scene is running now we leave
                        CCScene currentScene = CCDirector.sharedDirector().runningScene();
                        if (currentScene == null) {
                            return;
                        }
                        // If the new scene is not of type ScreenshotScene we are out of scope here
                        if (currentScene instanceof ScreenshotScene) {
                            ScreenshotScene scene = (ScreenshotScene) currentScene;
                            scene.deleteScreenshot();
                        }
                    }
                }
        );
        // If canceled do the same like the dismiss button was pressed
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // If no scene is running now we leave
                CCScene currentScene = CCDirector.sharedDirector().runningScene();
                if (currentScene == null) {
                    return;
                }
                // If the new scene is not of type ScreenshotScene we are out of scope here
                if (currentScene instanceof ScreenshotScene) {
                    ScreenshotScene scene = (ScreenshotScene)currentScene;

                    // Delete the screenshot
                    scene.deleteScreenshot();
                }
            }
        });

        alert.create();
        // The dialog from create() is not used; show() builds and shows the dialog that appears.
        alert.show();
    }

    public boolean canShowInterstitial() {
        return areAdsEnabled() && isTutorialSkipAllowed();
    }


    /**
     * Type 0 is the rate dialog, 1 the purchase dialog (only while ads are on), 2 the like dialog
     * and 3 the default dialog, never forced. For example, type 0 clicked before any rating
     * request is forced and sets firstLevelRated.
     */
    public boolean requestDialogOfType(int type, boolean isClick) {
        String manager = "DefaultDialog";
        boolean isFree = false;
        switch (type) {
            case 0: isFree = firstLevelRated; manager = "MyRateMe"; break;
            case 1: if (!areAdsEnabled()) return false; isFree = firstRemoveAdsDone; manager = "MyPurchaseDialog"; break;
            case 2: manager = "MyFacebookLikeDialog"; break;
            case 3: isClick = false; break;
        }

        boolean ret;
        // A click forces the dialog only while its first-time flag is unset. Otherwise a normal
        // request is made, and the flag is set only if that request succeeds.
        if (isClick && !isFree) {
            markFirstTimeFlag(type);
            ret = DialogManager.requestDialog(manager, DialogRequestType.DIALOG_REQUEST_TYPE_FORCED.ordinal());
        } else {
            ret = DialogManager.requestDialog(manager, DialogRequestType.DIALOG_REQUEST_TYPE_DEFAULT.ordinal());
            if (ret && !isFree) {
                markFirstTimeFlag(type);
            }
        }
        return ret;
    }

    public void clearStarted() {
        this.started = false;
    }

    public void unregisterSettingsObserver() {
        Context ctx = getApplicationContext();
        ctx.getContentResolver().unregisterContentObserver(settingsObserver);
    }

    /**
     * Without a lock, the purchase happens at once. With one, it waits in pendingAction behind
     * dialog 6. Unlike requestVirtualCurrencyOffers, showDialog is called on the caller's thread
     * here.
     */
    public void runWithParentalCheck(final String itemId) {
        final Runnable pro = new Runnable() {

            @Override
            public void run() {
                promoController.purchase(itemId);
            }
        };
        if (parentalPassword == null) {
            pro.run();
        } else {
            pendingAction = pro;
            showDialog(6);
        }
    }
}
